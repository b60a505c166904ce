/*
 * Parses "#RRGGBB" or "#AARRGGBB" text into an NvsColor whose channels run from 0 to 1, and
 * formats an NvsColor back as upper-case "#AARRGGBB", so six-digit input comes back with an FF
 * alpha.
 */
package com.peltenix.efilmeditcore.util;

import com.meicam.sdk.NvsColor;

import java.util.Locale;

/** Colours between "#AARRGGBB" (or "#RRGGBB") text and the engine's 0-1 channels. */
public class ColorConvertUtil {

    /** Null for null or text that is not a colour. */
    public static NvsColor hexToNvsColor(String hex) {
        if (hex == null || !hex.startsWith("#") || (hex.length() != 7 && hex.length() != 9)) {
            return null;
        }
        long value;
        try {
            value = Long.parseLong(hex.substring(1), 16);
        } catch (NumberFormatException e) {
            return null;
        }
        if (hex.length() == 7) {
            // Six digits carry no alpha, so the colour is made fully opaque.
            value |= 0xFF000000L;
        }
        // Each byte is divided by 255: "#80FF0000" gives r 1, g 0, b 0 and a 128/255 ≈ 0.502.
        return new NvsColor(((value >> 16) & 0xFF) / 255f, ((value >> 8) & 0xFF) / 255f, (value & 0xFF) / 255f, ((value >> 24) & 0xFF) / 255f);
    }

    public static NvsColor toNvsColor(String hex) {
        return hexToNvsColor(hex);
    }

    public static String toColorString(NvsColor color) {
        if (color == null) {
            return null;
        }
        return String.format(Locale.US, "#%02X%02X%02X%02X", channel(color.a), channel(color.r), channel(color.g), channel(color.b));
    }

    private static int channel(float value) {
        // Clamps to 0..1, then rounds, so 0.502 gives 128 and the example above formats back as
        // "#80FF0000".
        return Math.round(Math.max(0, Math.min(1, value)) * 255);
    }
}
