package com.solsano.cpprhgj.Utils;

public class ArithUtil {

    /** v1 / v2 as a fraction, e.g. bytes done over bytes in all. */
    public static double div(int v1, int v2) {
        return (double) v1 / v2;
    }
}
