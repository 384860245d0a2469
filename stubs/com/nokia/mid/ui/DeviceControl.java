/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The phone's vibration
 * motor is a device and is not rebuilt: startVibra only records the last request, so a run on
 * MicroEmulator goes on without it.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    /** Vibration level and duration of the last startVibra call, or 0 before any call. */
    public static int lastFrequency;
    public static long lastDuration;

    public static void startVibra(int frequency, long duration) {
        lastFrequency = frequency;
        lastDuration = duration;
    }
}
