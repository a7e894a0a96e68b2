// Stand-in for the ESU Mobile Control II SDK: written from MainActivity's calls alone, not the
// real SDK. A fragment without UI that holds the throttle listener and the throttle position
// (0..255), so the device's throttle events can be played to the activity.
package eu.esu.mobilecontrol2.sdk;

import androidx.fragment.app.Fragment;

public class ThrottleFragment extends Fragment {

    public interface OnThrottleListener {
        void onButtonDown();

        void onButtonUp();

        void onPositionChanged(int position);
    }

    private OnThrottleListener listener;
    private int position;

    /** MainActivity passes 1; nothing reads it. */
    public static ThrottleFragment newInstance(int throttle) {
        return new ThrottleFragment();
    }

    public void setOnThrottleListener(OnThrottleListener listener) {
        this.listener = listener;
    }

    /** The listener set by the activity; a test calls it to play the device's events. */
    public OnThrottleListener getOnThrottleListener() {
        return listener;
    }

    /** Moves the throttle to a position 0..255, as the app does. The listener is not called. */
    public void moveThrottle(int position) {
        this.position = Math.max(0, Math.min(255, position));
    }

    /** The last position set by moveThrottle. */
    public int getThrottlePosition() {
        return position;
    }
}
