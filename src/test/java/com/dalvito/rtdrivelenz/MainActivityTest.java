/*
 * Sets up MainActivity with nothing seeded and checks its first state. It must still be running,
 * with only screen1 of its three screens visible, the connect toggle off, the speed bar disabled
 * and the stop-run button reading Stop.
 */
package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnFreshInstallAndShowsMainScreen() {
        // setup runs create through resume, so the checks see the resumed screen; the try block
        // closes the controller afterwards.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertFalse(activity.isFinishing());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.screen1).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.screen2).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.screen3).getVisibility());
            assertFalse(((ToggleButton) activity.findViewById(R.id.btConnect)).isChecked());
            assertFalse(((SeekBar) activity.findViewById(R.id.cran_vitesse)).isEnabled());
            assertEquals("Stop", ((TextView) activity.findViewById(R.id.btStopRun)).getText().toString());
        }
    }
}
