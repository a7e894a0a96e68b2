// Stand-in for the ESU Mobile Control II SDK: written from MainActivity's calls alone, not the
// real SDK. A fragment without UI that holds the stop key listener, so the device's stop key
// events can be played to the activity.
package eu.esu.mobilecontrol2.sdk;

import androidx.fragment.app.Fragment;

public class StopButtonFragment extends Fragment {

    public interface OnStopButtonListener {
        void onStopButtonDown();

        void onStopButtonUp();
    }

    private OnStopButtonListener listener;

    public static StopButtonFragment newInstance() {
        return new StopButtonFragment();
    }

    public void setOnStopButtonListener(OnStopButtonListener listener) {
        this.listener = listener;
    }

    /** The listener set by the activity; a test calls it to play the stop key. */
    public OnStopButtonListener getOnStopButtonListener() {
        return listener;
    }
}
