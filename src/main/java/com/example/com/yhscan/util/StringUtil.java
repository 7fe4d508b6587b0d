package com.example.com.yhscan.util;

public class StringUtil {

    private static final String NUMBER_REG = "^\\d+(\\.\\d+)?$";

    /**
     * True for null or a string of blanks only.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * A plain decimal such as "7" or "0.5", which new BigDecimal always parses.
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches(NUMBER_REG);
    }
}
