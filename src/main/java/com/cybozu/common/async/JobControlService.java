package com.cybozu.common.async;

import com.cybozu.common.db.context.Context;

import java.util.List;

/**
 * Jobs can be disabled per domain and app pair, or for a whole domain at once.
 */
public interface JobControlService {

    /**
     * @param domain 対象とするドメイン
     * @param app    対象とするアプリ
     * @return 対象ドメイン・アプリのジョブが無効化されている場合はtrue、そうでない場合はfalse
     */
    boolean isJobDisabled(String domain, String app);

    /**
     * @param context Contextオブジェクトがもつドメイン・アプリのジョブが無効かどうかの判定
     * @return 対象ドメイン・アプリのジョブが無効化されている場合はtrue、そうでない場合はfalse
     */
    boolean isJobDisabled(Context context);

    /**
     * ドメイン・アプリを指定して、ジョブ実行の無効/有効を設定します
     *
     * @param domain 対象ドメイン
     * @param app 対象アプリ
     * @param disabled 無効/有効の指定 無効の場合はtrue
     */
    void setJobDisabled(String domain, String app, boolean disabled);

    /**
     * ドメインを指定して、配下の全アプリのジョブ実行を無効にします
     *
     * @param domain 対象ドメイン
     * @param disabled 無効/有効の指定 無効の場合はtrue
     */
    void setJobDisabled(String domain, boolean disabled);

    /**
     * ジョブ実行が無効なドメイン、アプリの一覧を返す
     */
    List<String> disabledDomainApps();
}
