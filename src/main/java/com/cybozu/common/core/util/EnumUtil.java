package com.cybozu.common.core.util;

/**
 * EnumTypeに関するUtil.
 *
 */
public final class EnumUtil {

    /**
     * Static helpers only; reflection that forces construction also fails.
     */
    private EnumUtil() {
        throw new AssertionError();
    }

    /**
     * Enumに変換します。変換に失敗した場合は第三引数の値を返します。
     *
     * @param <T> 型
     * @param clazz EnumType.class
     * @param name 値
     * @param defaultValue デフォルト
     * @return 値に一致するEnumType、一致するものが無い場合defaultValue
     */
    public static <T extends Enum<T>> T valueOfOrElse(Class<T> clazz, String name, T defaultValue) {

        // Exact, case-sensitive match on the constant name; a null name matches nothing and yields
        // defaultValue instead of throwing like Enum.valueOf.
        for (T elem : clazz.getEnumConstants()) {
            if (elem.name().equals(name)) {
                return elem;
            }
        }

        return defaultValue;
    }

    /**
     * Enumに変換します。大文字小文字は区別しません。変換に失敗した場合は第三引数の値を返します。
     *
     * @param <T> 型
     * @param clazz EnumType.class
     * @param name 値
     * @param defaultValue デフォルト
     * @return 値に一致するEnumType、一致するものが無い場合defaultValue
     */
    public static <T extends Enum<T>> T valueOfOrElseIgnoreCase(Class<T> clazz, String name, T defaultValue) {

        // equalsIgnoreCase returns false for null, so a null name also falls through to
        // defaultValue.
        for (T elem : clazz.getEnumConstants()) {
            if (elem.name().equalsIgnoreCase(name)) {
                return elem;
            }
        }

        return defaultValue;
    }
}
