/*
 * Enumerates password lifetimes, each checking whether the last-modified time plus its period
 * still lies in the future. valueOfOrDefault maps a stored setting name to a constant and uses
 * ONE_YEAR when the string is empty.
 */
package com.cybozu.common.directory.passwordpolicy;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

/**
 * ユーザのパスワードについて，有効期限を表す列挙型．
 *
 */
public enum ExpireTime {
    /**
     * 最終更新後30日
     */
    DAY_30 {
        @Override
        public boolean validate(final DateTime passwordMTime) {
            // Example: a password changed 29 days ago has a deadline one day ahead, so this
            // returns true; once 30 days have passed, the deadline is no longer after now and it
            // returns false. passwordMTime must not be null here.
            return passwordMTime.plusDays(30).isAfterNow();
        }
    },
    /**
     * 最終更新後60日
     */
    DAY_60 {
        @Override
        public boolean validate(final DateTime passwordMTime) {
            return passwordMTime.plusDays(60).isAfterNow();
        }
    },
    /**
     * 最終更新後90日
     */
    DAY_90 {
        @Override
        public boolean validate(final DateTime passwordMTime) {
            return passwordMTime.plusDays(90).isAfterNow();
        }
    },
    /**
     * 最終更新後180日
     */
    DAY_180 {
        @Override
        public boolean validate(final DateTime passwordMTime) {
            return passwordMTime.plusDays(180).isAfterNow();
        }
    },
    /**
     * 最終更新後1年
     */
    ONE_YEAR {
        @Override
        public boolean validate(final DateTime passwordMTime) {
            // plusYears follows the calendar, so the period is 365 or 366 days depending on the
            // year it spans.
            return passwordMTime.plusYears(1).isAfterNow();
        }
    },
    /**
     * 最終更新後期限なし．
     */
    FOREVER {
        @Override
        public boolean validate(final DateTime passwordMTime) {
            // The argument is ignored, so this is the only constant that accepts a null time.
            return true;
        }
    };

    public static final String SETTING_KEY = "com.cybozu.common.directory.passwordpolicy.ExpireTime";

    /**
     * デフォルトのパスワード有効期限を返す．
     * @return デフォルトのパスワード有効期限
     */
    public static ExpireTime getDefault() {
        return ONE_YEAR;
    }

    /**
     * 文字列をパスワード有効期限に変換する．
     * 文字列が空の場合はデフォルトのパスワード有効期限を返す．
     * @param value パスワード有効期限を表す文字列
     * @return パスワード有効期限
     */
    public static ExpireTime valueOfOrDefault(final String value) {
        if (StringUtils.isEmpty(value)) {
            return getDefault();
        }
        // A name that matches no constant throws IllegalArgumentException.
        return valueOf(value);
    }

    /**
     * パスワードの最終更新日時 {@code passwordMTime} に基づいて有効期限内か判定する．
     * @param passwordMTime パスワードの最終更新日時
     * @return 有効期限内ならば真
     */
    public abstract boolean validate(DateTime passwordMTime);
}
