/*
 * Produces salt strings as hex text from a secure random source, with the length taken from
 * CommonConst.SALT_LENGTH.
 */
package com.cybozu.common.directory.util;

import com.cybozu.common.directory.CommonConst;

import org.apache.commons.math.random.RandomData;
import org.apache.commons.math.random.RandomDataImpl;

/**
 * 値をランダム生成するユーティリティ.
 *
 */
public class RandomUtil {

    /**
     * Held in a static field, so one instance serves every getSalt call.
     */
    private static RandomData randomData = new RandomDataImpl();

    private RandomUtil() {
        throw new AssertionError("RandomUtil's constructor cannot be instantiated!");
    }

    /**
     * 安全な乱数から64文字の16進文字列のソルトを生成します。
     *
     * @return ソルト
     */
    public static String getSalt() {
        return randomData.nextSecureHexString(CommonConst.SALT_LENGTH);
    }
}
