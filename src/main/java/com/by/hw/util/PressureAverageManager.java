/*
 * Keeps a running mean of pen pressure in static fields that every caller in the process shares.
 * Readings accumulate until reset clears them.
 */
package com.by.hw.util;

import android.view.MotionEvent;

public class PressureAverageManager {
    private static int pressureCount = 0;
    private static float pressureSum = 0;
    private static float averagePressure = 0;

    public static void addPressure(MotionEvent event) {
        addPressure(event.getPressure());
    }

    public static void addPressure(float eventPressure) {
        // Pressure is multiplied by 4096 before averaging, so a reading of 0.5 adds 2048.0 to the
        // sum.
        float pressure = eventPressure * 4096.0F;
        pressureCount++;
        pressureSum += pressure;
        averagePressure = pressureSum / pressureCount;
    }

    public static float getAveragePressure() {
        return averagePressure;
    }

    public static void reset() {
        pressureCount = 0;
        pressureSum = 0;
        averagePressure = 0;
    }
}
