package com.peltenix.efilmeditcore.util;

/**
 * The film's aspect ratios, written "WvH" in templates, and the codes the timeline size and player
 * layout use for them.
 */
public enum RatioEnum {
    /**
     * Each code is a distinct bit, 1 to 16.
     */
    RATIO_16V9("16v9", 1),
    RATIO_1V1("1v1", 2),
    RATIO_9V16("9v16", 4),
    RATIO_4V3("4v3", 8),
    RATIO_3V4("3v4", 16);

    private final String name;
    private final int code;

    RatioEnum(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /** The code of a ratio such as "9v16"; 16:9 for any other text. */
    public static int getIntRatio(String ratio) {
        for (RatioEnum value : values()) {
            if (value.name.equals(ratio)) {
                return value.code;
            }
        }
        // Null and unknown text both fall back to 16:9.
        return RATIO_16V9.code;
    }
}
