/*
 * Enumerates password character-class rules, each one checking a password by searching it with the
 * shared regex patterns. ALPHA_NUM_SIGN reuses ALPHA_NUM before it looks for a symbol.
 * valueOfOrDefault maps a stored setting name to a constant and falls back to ALPHA_NUM when the
 * name is empty.
 */
package com.cybozu.common.directory.passwordpolicy;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * ユーザのパスワードについて，パスワード設定に利用する文字種の制約を表す列挙型．
 *
 */
public enum Complexity {
    /**
     * 制約なし．
     */
    NO_RESTRICTION {
        @Override
        public boolean validate(final String password) {
            return true;
        }
    },
    /**
     * 半角英字と数字をそれぞれ含む必要がある．
     */
    ALPHA_NUM {
        @Override
        public boolean validate(final String password) {
            // Null fails here, and this also keeps ALPHA_NUM_SIGN from matching null. Example:
            // "abc1" has a digit and a letter, so it passes, while "1234" fails.
            if (password != null && numeric.matcher(password).find()) {
                return alpha.matcher(password).find();
            }
            return false;
        }
    },
    /**
     * 半角英字と数字と記号をそれぞれ含む必要がある．
     */
    ALPHA_NUM_SIGN {
        @Override
        public boolean validate(final String password) {
            if (!ALPHA_NUM.validate(password)) {
                return false;
            }
            return sign.matcher(password).find();
        }
    };

    /**
     * \p{Alpha} and \p{Digit} match ASCII only by default, so sign matches any other character,
     * including spaces and non-ASCII letters.
     */
    private static final Pattern alpha = Pattern.compile("\\p{Alpha}");
    private static final Pattern numeric = Pattern.compile("\\p{Digit}");
    private static final Pattern sign = Pattern.compile("[^\\p{Alpha}\\p{Digit}]");

    public static final String SETTING_KEY = "com.cybozu.common.directory.passwordpolicy.Complexity";

    /**
     * デフォルトのパスワード文字種制約を返す．
     * @return デフォルトのパスワード文字種制約
     */
    public static Complexity getDefault() {
        return ALPHA_NUM;
    }

    /**
     * 文字列をパスワード文字種制約に変換する．
     * 文字列が空の場合はデフォルトのパスワード文字種制約を返す．
     * @param value パスワード文字種制約を表す文字列
     * @return パスワード文字種制約
     */
    public static Complexity valueOfOrDefault(final String value) {
        if (StringUtils.isEmpty(value)) {
            return getDefault();
        }
        // A name that matches no constant throws IllegalArgumentException from valueOf.
        return valueOf(value);
    }

    /**
     * {@code password} が文字種制約を満たすか判定する．
     * @param password 判定するパスワード
     * @return 満たせば真
     */
    public abstract boolean validate(String password);
}
