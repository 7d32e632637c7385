package com.solverex.ai.util;

import com.solverex.ai.app.AngApplication;

public class StringUtils {

    /**
     * True for null, "" and text made only of white space.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Formats the string resource with the given arguments.
     */
    public static String format(int resId, Object... args) {
        return AngApplication.getContext().getResources().getString(resId, args);
    }

    /**
     * Length in display units: a character outside ASCII (Chinese, for example) counts 2, any
     * other 1.
     */
    public static int getByteLength(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += str.charAt(i) > 0x7F ? 2 : 1;
        }
        return len;
    }

    /**
     * Makes a value safe for the "-" separated ua string: null becomes "", white space and "-"
     * become "_".
     */
    public static String sanitize(String str) {
        if (str == null) {
            return "";
        }
        return str.trim().replaceAll("[\\s\\-]+", "_");
    }
}
