package com.cybozu.common.image;

/**
 * EXIF orientation: where the first row and the first column of the stored image are shown.
 */
public enum Orientation {

    /** 1: as stored. */
    TOP_LEFT(1),

    /** 2: mirrored horizontally. */
    TOP_RIGHT(2),

    /** 3: rotated 180 degrees. */
    BOTTOM_RIGHT(3),

    /** 4: mirrored vertically. */
    BOTTOM_LEFT(4),

    /** 5: mirrored horizontally, then rotated 270 degrees clockwise. */
    LEFT_TOP(5),

    /** 6: to be rotated 90 degrees clockwise. */
    RIGHT_TOP(6),

    /** 7: mirrored horizontally, then rotated 90 degrees clockwise. */
    RIGHT_BOTTOM(7),

    /** 8: to be rotated 270 degrees clockwise. */
    LEFT_BOTTOM(8);

    private final int value;

    Orientation(int value) {
        this.value = value;
    }

    /**
     * @return the EXIF value (1 to 8)
     */
    public int getValue() {
        return value;
    }

    /**
     * @param value EXIF value
     * @return its orientation; null when the value is not 1 to 8
     */
    public static Orientation valueOf(int value) {
        // This overloads the generated valueOf(String). An int argument looks up the EXIF value
        // and returns null when nothing matches; the String version looks up the constant name and
        // throws instead.
        for (Orientation orientation : values()) {
            if (orientation.value == value) {
                return orientation;
            }
        }
        return null;
    }
}
