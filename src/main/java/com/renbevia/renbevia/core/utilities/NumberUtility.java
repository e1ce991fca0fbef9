/*
 * Rounding to decimal places and nanosecond-to-second conversion.
 */
package com.renbevia.renbevia.core.utilities;

public class NumberUtility {

    public static double round(double value, int places) {
        double pow = Math.pow(10, places);
        // For example round(3.14159, 2): 314.159 rounds to 314, giving 3.14.
        return Math.round(value * pow) / pow;
    }

    public static double nanoSecondsToSeconds(long nanoSeconds) {
        return nanoSeconds / 1000000000.0;
    }

}
