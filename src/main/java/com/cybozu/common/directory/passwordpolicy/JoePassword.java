package com.cybozu.common.directory.passwordpolicy;

import org.apache.commons.lang.StringUtils;

/**
 * ID=パスワード で認証を許可するかを定義する。
 *
 */
public enum JoePassword {
    /**
     * ID=パスワード を許可する。
     */
    ENABLE(true),

    /**
     * ID=パスワード を許可しない。
     */
    DISABLE(false);

    private final boolean enable;

    private JoePassword(final boolean enable) {
        this.enable = enable;
    }

    public static final String SETTING_KEY = "com.cybozu.common.directory.passwordpolicy.JoePassword";

    /**
     * デフォルトの ID=パスワード で認証を許可するかを返す。
     *
     * @return デフォルトの ID=パスワード で認証を許可するかを表す {@code JoePassword}
     */
    public static JoePassword getDefault() {
        return DISABLE;
    }

    /**
     * 文字列表現から設定値を求める。
     * 文字列が空の場合はデフォルトの設定値を返す。
     *
     * @param value JoePassword の文字列表現
     * @return JoePassword
     */
    public static JoePassword valueOfOrDefault(final String value) {
        if (StringUtils.isEmpty(value)) {
            return getDefault();
        }
        return JoePassword.valueOf(value);
    }

    /**
     * {@code ID=パスワード で認証を許可するか} を真偽値で返す。
     *
     * @return ID=パスワード での認証を許可するなら真。それ以外なら偽。
     */
    public boolean isEnable() {
        return this.enable;
    }
}
