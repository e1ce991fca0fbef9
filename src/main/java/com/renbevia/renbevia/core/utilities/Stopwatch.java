/*
 * Measures elapsed time through a static map from random UUID strings to System.nanoTime start
 * values. Reading or printing a timer leaves it running, and stopping it returns the time and
 * removes the entry. An unknown id logs a message and gives 0.0 seconds.
 */
package com.renbevia.renbevia.core.utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Stopwatch {

    /**
     * Entries stay here until stopTimeForUUID removes them.
     */
    public static final Map<String, Long> TIMERS = new HashMap<>();

    public static String startTimer() {
        String uuid = UUID.randomUUID().toString();
        TIMERS.put(uuid, System.nanoTime());
        return uuid;
    }

    public static double getTimeForUUID(String uuid) {
        double duration;
        if (!TIMERS.containsKey(uuid)) {
            TraveLog.v("Stopwatch doesn't contain a timer for " + uuid);
            duration = 0.0;
        } else {
            long startTime = TIMERS.get(uuid);
            // Converts elapsed nanoseconds to seconds, so 1500000000 ns gives 1.5.
            duration = NumberUtility.nanoSecondsToSeconds(System.nanoTime() - startTime);
        }
        return duration;
    }

    public static double printTimeForUUID(String uuid) {
        double duration = getTimeForUUID(uuid);
        TraveLog.v("Execution Time " + duration + " - " + uuid);
        return duration;
    }

    public static double stopTimeForUUID(String uuid) {
        double duration = getTimeForUUID(uuid);
        TIMERS.remove(uuid);
        return duration;
    }

}
