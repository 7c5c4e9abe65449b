/*
 * Holds an immutable, non-negative count of allowed failed sign-ins, where 0 means no limit.
 * Instances come only from the create factories, which check the range, and the string form falls
 * back to 0 when it cannot be parsed. equals and hashCode compare only the count.
 */
package com.cybozu.common.directory.passwordpolicy;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.math.NumberUtils;

/**
 * パスワードの認証失敗回数の制限値を表現するクラス。
 * このクラス自体は間違ったパスワードの入力回数を制限しない。
 *
 */
public class LockoutAttempts {
    private static final int NO_LIMIT = 0;

    public static final String SETTING_KEY = "com.cybozu.common.directory.passwordpolicy.LockoutAttempts";

    private final int times;

    private LockoutAttempts(final int times) {
        this.times = times;
    }

    /**
     * 認証失敗回数の制限値を返す。
     *
     * @return 認証失敗回数の制限値
     */
    public int getValue() {
        return this.times;
    }

    /**
     * 認証失敗回数の制限値が上限などの制限を受けない値なら真を、
     * 制限を受けるなら偽を返す。
     *
     * @return 制限なしなら真。制限があるなら偽。
     */
    public boolean isNoLimit() {
        return (this.times == NO_LIMIT);
    }

    /**
     * 文字列表現からインスタンスを生成する。
     * 文字列が数値に変換できない場合はデフォルト値とみなす。
     *
     * @param times 認証失敗回数の制限値を表す文字列
     * @return 認証失敗回数の制限値
     */
    public static LockoutAttempts create(final String times) {
        // Example: "5" gives 5, and "abc" or null gives 0, meaning no limit. "-1" parses, then
        // fails the range check with IllegalArgumentException.
        return create(NumberUtils.toInt(times, LockoutAttempts.defaultValue()));
    }
    /**
     * デフォルト値から、インスタンスを生成する。
     *
     * @return デフォルト値で初期化された認証失敗回数の制限値
     */
    public static LockoutAttempts createDefault() {
        return create(LockoutAttempts.defaultValue());
    }

    /**
     * 数値表現からインスタンスを生成する。
     * 0 以上の入力を受け付ける。0 は制限なしを表す。
     *
     * @param times 認証失敗回数
     * @return 認証失敗回数の制限値
     * @exception IllegalArgumentException 入力値が数値表現として、ありえない
     *            値の場合。負数などの場合。
     */
    public static LockoutAttempts create(final int times) {
        // Zero is allowed and means no limit; negative values are rejected.
        Preconditions.checkArgument(0 <= times, "Illegal times: " + times);

        return new LockoutAttempts(times);
    }

    private static int defaultValue() {
        return NO_LIMIT;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof LockoutAttempts)) {
            return false;
        }

        final LockoutAttempts target = (LockoutAttempts) o;
        return this.times == target.times;
    }

    @Override
    public int hashCode() {
        // Hashes only times, which keeps hashCode consistent with equals.
        return (new HashCodeBuilder())
            .append(this.times)
            .toHashCode();
    }
}
