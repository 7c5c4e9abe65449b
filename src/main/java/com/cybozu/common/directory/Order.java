package com.cybozu.common.directory;

/**
 * Sort direction. getName() is the SQL keyword written after ORDER BY; getValue() is +1 or -1, so
 * multiplying a comparison result by it gives the chosen direction.
 */
public enum Order {

    /**
     * getValue multiplies a comparison result, so with DESC a compare result of 3 becomes -3.
     */
    ASC("ASC", 1),
    DESC("DESC", -1);

    private final String name;

    private final int value;

    Order(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return SQL のキーワード ("ASC" / "DESC")
     */
    public String getName() {
        return name;
    }

    /**
     * @return 昇順なら 1、降順なら -1
     */
    public int getValue() {
        return value;
    }
}
