package com.cybozu.common.directory.passwordpolicy;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.math.NumberUtils;

/**
 * パスワードの最小文字数を表現するクラス。
 *
 */
public class MinLength {
    public static final int MIN_LENGTH_DEFAULT = 3;
    public static final String SETTING_KEY = "com.cybozu.common.directory.passwordpolicy.MinLength";

    private final int length;

    /**
     * 新規に {@code MinLength} のインスタンスを生成する。
     *
     * @param length パスワードの最小文字数
     */
    private MinLength(final int length) {
        this.length = length;
    }

    /**
     * パスワードの最小文字数のデフォルト値を返す。
     *
     * @return パスワードの最小文字数のデフォルト値。
     */
    private static int defaultValue() {
        return MIN_LENGTH_DEFAULT;
    }

    /**
     * 文字列表現から {@code MinLength} のインスタンスを生成する。
     *
     * @param length パスワードの最小文字数を表す文字列
     * @return {@code MinLength} のインスタンス。
     */
    public static MinLength create(final String length) {
        return create(NumberUtils.toInt(length, defaultValue()));
    }

    /**
     * パスワードの最小文字数から {@code MinLength} のインスタンスを生成する。
     *
     * @param length パスワードの最小文字数
     * @return {@code MinLength} のインスタンス。
     */
    public static MinLength create(final int length) {
        // Zero is allowed and accepts every password, including an empty one.
        Preconditions.checkArgument(0 <= length);
        return new MinLength(length);
    }

    /**
     * デフォルトのパスワードの最小文字数から {@code MinLength} のインスタンスを生成する。
     *
     * @return デフォルトの {@code MinLength} のインスタンス。
     */
    public static MinLength createDefault() {
        return create(defaultValue());
    }

    /**
     * パスワードの最小文字数の文字列表現を返す。
     *
     * @return パスワードの最小文字数の文字列表現
     */
    public String getLengthAsString() {
        return String.valueOf(length);
    }

    /**
     * 与えられたパスワードの長さがこのインスタンスに登録されているパスワードの最小文字数を満たすかどうかを返す。
     *
     * @param password 判定対象のパスワード
     * @return パスワードの長さがパスワード最小文字数を満たしていれば真、そうでなければ偽
     */
    public boolean validate(final String password) {
        // A null password counts as length 0, so it passes only when the minimum is 0. Length
        // counts UTF-16 units, so a surrogate pair counts as 2.
        return (this.length <= StringUtils.length(password));
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof MinLength)) {
            return false;
        }

        final MinLength target = (MinLength) o;
        return (target.length == this.length);
    }

    @Override
    public int hashCode() {
        return (new HashCodeBuilder())
            .append(this.length)
            .toHashCode();
    }

    public int getLength() {
        return this.length;
    }
}
