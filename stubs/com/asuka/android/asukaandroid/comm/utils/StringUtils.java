// Stand-in for the asuka framework's StringUtils.
package com.asuka.android.asukaandroid.comm.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
