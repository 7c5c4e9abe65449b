/*
 * Enumerates whether failed-attempt counts reset only when a password's content changes (MUTABLE)
 * or on any password update (IMMUTABLE), with MUTABLE as the default. valueOfOrDefault maps an
 * empty setting string to that default.
 */
package com.cybozu.common.directory.passwordpolicy;

import org.apache.commons.lang.StringUtils;

/**
 * 中身変更のあるパスワードのみ認証失敗回数をリセットするかを定義する。
 *
 */
public enum Mutability {
    /**
     * 中身変更のあるパスワードのみ認証失敗回数をリセットさせる。
     */
    MUTABLE,

    /**
     * 中身に関わらず、パスワードを更新すれば認証失敗回数をリセットする。
     */
    IMMUTABLE;

    public static final String SETTING_KEY = "com.cybozu.common.directory.passwordpolicy.Mutability";

    /**
     * デフォルトの中身変更の設定を返す。
     *
     * @return デフォルトの中身変更の設定を表す {@code Mutability}
     */
    public static Mutability getDefault() {
        return MUTABLE;
    }

    /**
     * 文字列表現から設定値を求める。
     * 文字列が空の場合はデフォルトの設定値を返す。
     *
     * @param value Mutability の文字列表現
     * @return Mutability
     */
    public static Mutability valueOfOrDefault(final String value) {
        if (StringUtils.isEmpty(value)) {
            return getDefault();
        }
        // Names other than MUTABLE and IMMUTABLE throw IllegalArgumentException.
        return Mutability.valueOf(value);
    }

    /**
     * 中身変更のあるパスワードのみ認証失敗回数をリセットするなら真を、
     * 中身に関わらずパスワードの更新でリセットするなら偽を返す。
     *
     * @return 中身変更のあるパスワードのみリセットするなら真。
     *         中身に関わらずリセットするなら偽。
     */
    public boolean isMutable() {
        return (this == MUTABLE);
    }
}
