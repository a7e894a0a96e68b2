// Stand-in for the ESU Mobile Control II SDK: written from MainActivity's calls alone, not the
// real SDK. It tells whether the app runs on the ESU device and keeps the state of its LEDs.
package eu.esu.mobilecontrol2.sdk;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class MobileControl2 {

    /**
     * LED id to {on time, off time} in ms. Steady on is {1, 0}, off is {0, 0} or no entry.
     * MainActivity uses LED 1 for a stopped station (steady or blinking) and LED 2 for running.
     */
    private static final Map<Integer, int[]> leds = new HashMap<>();

    /**
     * True only when android.os.Build names the ESU device: manufacturer "ESU" and a model
     * starting with "MobileControl" (case and spaces ignored). A test poses as the device by
     * setting Build.MANUFACTURER and Build.MODEL.
     */
    public static boolean isMobileControl2() {
        String model = Build.MODEL == null ? "" : Build.MODEL.replace(" ", "").toLowerCase();
        return "ESU".equalsIgnoreCase(Build.MANUFACTURER) && model.startsWith("mobilecontrol");
    }

    /** Lights the LED steadily, or turns it off. */
    public static void setLedState(int led, boolean on) {
        leds.put(led, new int[] {on ? 1 : 0, 0});
    }

    /** Blinks the LED: onTime ms on, then offTime ms off. */
    public static void setLedState(int led, int onTime, int offTime) {
        leds.put(led, new int[] {onTime, offTime});
    }

    /** True when the LED is lit, steadily or blinking. */
    public static boolean isLedOn(int led) {
        int[] state = leds.get(led);
        return state != null && state[0] > 0;
    }

    /** True when the LED blinks (set with on and off times both above 0). */
    public static boolean isLedBlinking(int led) {
        int[] state = leds.get(led);
        return state != null && state[0] > 0 && state[1] > 0;
    }
}
