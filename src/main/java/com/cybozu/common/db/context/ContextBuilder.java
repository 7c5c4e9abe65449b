package com.cybozu.common.db.context;

import java.util.Properties;

/**
 * @see com.cybozu.common.db.context.Contexts.GeneralContextBuilder
 */
public interface ContextBuilder {

    /**
     * 親 Context を設定する。
     * ContextType.APPLICATION の場合は無効。
     */
    public ContextBuilder setParentContext(Context context);

    /**
     * ドメインIDを設定する。既定値は空文字列。
     */
    public ContextBuilder setDomainId(String domainId);

    /**
     * アプリケーション名を設定する。既定値は空文字列。
     */
    public ContextBuilder setApplicationName(String applicationName);

    /**
     * プロパティを設定する。既定値は空。
     */
    public ContextBuilder setProperties(Properties properties);

    /**
     * Context を構築する。
     */
    public Context build();

}
