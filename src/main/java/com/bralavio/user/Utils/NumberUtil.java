package com.bralavio.user.Utils;

/**
 * Number text for display.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /** Drops trailing zeros of a decimal text: "85.0" → "85", "85.50" → "85.5"; other text stays. */
    public static String trimTrailingZeros(String number) {
        if (number == null || number.indexOf('.') < 0 || !number.matches("-?\\d*\\.\\d*")) {
            return number;
        }
        String s = number.replaceAll("0+$", "");
        if (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        return s.isEmpty() || s.equals("-") ? "0" : s;
    }
}
