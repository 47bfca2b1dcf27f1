package com.android.tools.r8;

/**
 * Shared string helpers that zzbt calls to build its URL.
 */
public final class GeneratedOutlineSupport {
    private GeneratedOutlineSupport() {
    }

    /** The length of s as text ("null" when s is null) plus i: a capacity for a builder. */
    public static int outline3(String s, int i) {
        return String.valueOf(s).length() + i;
    }

    /** a, b and c joined, in a builder of the given capacity. */
    public static String outline9(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }
}
