/*
 * Enumerates lockout durations in minutes, with FOREVER stored as 0. get and getFromString map a
 * number, or a numeric string, to a constant and fall back to FOREVER when nothing matches.
 */
package com.cybozu.common.directory.passwordpolicy;

import org.apache.commons.lang.math.NumberUtils;

/**
 * ロックアウトの時間を表す列挙型。
 *
 */
public enum LockoutMinutes {
    /**
     * 3分。
     */
    MIN_3(3),

    /**
     * 15分。
     */
    MIN_15(15),

    /**
     * 30分。
     */
    MIN_30(30),

    /**
     * 60分。
     */
    MIN_60(60),

    /**
     * 無期限ロックアウト。
     */
    FOREVER(0);

    private final int minutes;

    private LockoutMinutes(final int minutes) {
        this.minutes = minutes;
    }

    public int getValue() {
        return minutes;
    }

    public static final String SETTING_KEY = "com.cybozu.common.directory.passwordpolicy.LockoutMinutes";

    /**
     * デフォルトのロックアウト時間を返す。
     *
     * @return デフォルトのロックアウト時間
     */
    public static LockoutMinutes getDefault() {
        return FOREVER;
    }

    /**
     * 分数に一致するロックアウト時間を返す。
     * 一致するものがなければデフォルトのロックアウト時間を返す。
     *
     * @param minutes ロックアウト時間を分で表した数値
     * @return ロックアウト時間
     */
    public static LockoutMinutes get(final int minutes) {
        // Linear search over the constants. Example: 15 gives MIN_15, 0 gives FOREVER, and 10
        // matches nothing, so it also gives FOREVER through the default.
        for (LockoutMinutes lm : LockoutMinutes.values()) {
            if (lm.minutes == minutes) {
                return lm;
            }
        }
        return getDefault();
    }

    public static LockoutMinutes getFromString(String value) {
        // Null or non-numeric text returns FOREVER without any parsing.
        if (!NumberUtils.isNumber(value)) {
            return getDefault();
        }
        return get(Integer.parseInt(value));
    }
}
