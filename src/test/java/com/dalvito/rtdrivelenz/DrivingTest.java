/*
 * Exercises the main screen against the command station the harness holds. The tests cover
 * connecting, the socket reader, picking a loco, every speed control in 28- and 128-step mode,
 * track power, function buttons, the speed screens with the exit dialog, polling after accessory
 * setup, and the MobileControl II keys. Each test starts the screen with start(), and most then
 * call connect() before acting. What the app sends is checked at the station through speedByte,
 * function and isPowerOn. Frames given to otherThrottle change station state that polling,
 * restarted with startTimer, is expected to show; bar progress p matches CODES[p - 1].
 */
package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import eu.esu.mobilecontrol2.sdk.MobileControl2;
import eu.esu.mobilecontrol2.sdk.StopButtonFragment;
import eu.esu.mobilecontrol2.sdk.ThrottleFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import station.CommandStation;

/** The main screen's driving jobs against the stand-in command station. */
public class DrivingTest extends StationHarness {

    @Test
    public void connectsAndDisconnectsAndReportsAStationThatIsNotThere() throws Exception {
        // The port is kept so that a station can be started again on it once the refused connect
        // has been seen.
        int port = station.getPort();
        station.close();
        start();
        view(R.id.btConnect).performClick();
        // Two toasts are expected: the app's own not-available message and the socket's
        // "Connection refused" text.
        waitFor("the failed connect", () -> ShadowToast.showedToast(main.getString(R.string.message_notavalaible)));
        assertTrue(ShadowToast.showedToast("Connection refused"));
        assertFalse(((ToggleButton) view(R.id.btConnect)).isChecked());
        assertFalse(MainActivity.isconnected);

        // This is the same port as before, so the app's connect reaches the new station with no
        // change to its settings.
        station = new CommandStation(port).start();
        connect();
        assertTrue(MainActivity.isconnected);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.message_connected)));
        // A second click on the checked toggle disconnects, and the speed bar is then disabled.
        view(R.id.btConnect).performClick();
        assertFalse(MainActivity.isconnected);
        assertFalse(view(R.id.cran_vitesse).isEnabled());
    }

    @Test
    public void theReaderEndsWhenTheConnectionEnds() throws Exception {
        start();
        connect();
        // What the app's end of the socket sees when the station closes the connection.
        NetworkTask.nsocket.shutdownInput();
        // After shutdownInput, reads on that socket return end of stream, and the reader's
        // AsyncTask is expected to finish on it.
        waitFor("the reader's end", () -> MainActivity.networktask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void picksTheLocoByItsPictureWithItsButtons() throws Exception {
        // Without this file the screen starts with no loco picked, so the label below comes from
        // the pick alone.
        RuntimeEnvironment.getApplication().deleteFile("RtDriveEnv.cfg");
        start();
        view(R.id.selloco).performClick();
        Intent pick = next(main);
        Activity list = Robolectric.buildActivity(LocomotiveList.class, pick).setup().get();
        ListView locos = list.findViewById(R.id.listlocosView);
        // Item 0 of the list is the loco shown as BR01 at address 3.
        shadowOf(locos).performItemClick(0);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        assertEquals("BR01 [3]", ((TextView) view(R.id.sellocotext)).getText().toString());
        assertTrue(((ImageView) view(R.id.selloco)).getDrawable() instanceof BitmapDrawable);
        // Default icons run one number ahead of the function: i1 for F0, and i17 for F16, which
        // button 2 drives.
        assertEquals(R.drawable.i1, shadowOf(((ImageButton) view(R.id.btF0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.i17, shadowOf(((ImageButton) view(R.id.btF2)).getDrawable()).getCreatedFromResId());

        connect();
        quiet();
        view(R.id.btF2).performClick();
        // Button 2 switches F16, not F2.
        waitFor("F16 on", () -> station.function(LOCO, 16));
    }

    @Test
    public void drivesWithEveryControlAndShowsWhatTheStationHolds() throws Exception {
        start();
        connect();
        quiet();
        SeekBar bar = view(R.id.cran_vitesse);
        assertEquals("<==", ((TextView) view(R.id.btDirection)).getText().toString());

        // Progress p sends CODES[p - 1], so 10 gives CODES[9].
        bar.setProgress(10);
        waitFor("the bar's speed", () -> station.speedByte(LOCO) == CODES[9]);

        View gauge = view(R.id.gauge_view2);
        float radius = Math.min(gauge.getWidth(), gauge.getHeight()) / 2f;
        // A tap half a radius above the gauge's centre is expected to give CODES[13], the same
        // step as the MobileControl II throttle at position 128.
        tap(gauge, gauge.getWidth() / 2f, gauge.getHeight() / 2f - radius / 2);
        waitFor("the gauge's speed", () -> station.speedByte(LOCO) == CODES[13]);

        // btup and btdown move one step each: CODES[13] goes up to CODES[14], then two steps down
        // reach CODES[12].
        tap(view(R.id.btup), 1, 1);
        waitFor("one step up", () -> station.speedByte(LOCO) == CODES[14]);
        tap(view(R.id.btdown), 1, 1);
        // pass(50) keeps the two down taps apart, so each counts as its own step.
        pass(50);
        tap(view(R.id.btdown), 1, 1);
        waitFor("two steps down", () -> station.speedByte(LOCO) == CODES[12]);

        // The volume-up key is one step up, from CODES[12] back to CODES[13].
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor("the volume key's step", () -> station.speedByte(LOCO) == CODES[13]);

        // Two clicks cycle screen1 to screen2 and then to screen3, which holds the triangle bar.
        view(R.id.btLoc).performClick();
        view(R.id.btLoc).performClick();
        TriangleSeekBar triangle = view(R.id.triangleSeekBar);
        assertEquals(View.VISIBLE, view(R.id.screen3).getVisibility());
        pass(50);
        // A touch 20.5/28 of the way across, one pixel above the bottom edge, is expected to give
        // CODES[19].
        touch(triangle, MotionEvent.ACTION_DOWN, triangle.getWidth() * 20.5f / 28, triangle.getHeight() - 1);
        waitFor("the triangle's speed", () -> station.speedByte(LOCO) == CODES[19]);

        // Changing direction also stops the loco: the speed byte becomes 0x80 with speed bits 0.
        view(R.id.btDirection).performClick();
        waitFor("reversed and stopped", () -> station.speedByte(LOCO) == 0x80);
        assertEquals("==>", ((TextView) view(R.id.btDirection)).getText().toString());

        // The other throttle sets the loco to CODES[6], so polling should move the bar to 7 and
        // turn the arrow back to "<==".
        otherThrottle(0xE4, 0x12, 0x00, LOCO, CODES[6]);
        main.startTimer();
        waitFor("the polled speed", () -> bar.getProgress() == 7);
        assertEquals("<==", ((TextView) view(R.id.btDirection)).getText().toString());
    }

    @Test
    public void drivesAt128StepsUpToTopSpeed() throws Exception {
        // After this frame the station holds the loco in 128-step mode, which the bar is expected
        // to show as a maximum of 128.
        otherThrottle(0xE4, 0x13, 0x00, LOCO, 0x00);
        start();
        connect();
        quiet();
        SeekBar bar = view(R.id.cran_vitesse);
        assertEquals(128, bar.getMax());
        view(R.id.btDirection).performClick();
        waitFor("reversed", () -> station.speedByte(LOCO) == 0x80);

        // Worked: progress p goes out as p + 1 under the 0x80 bit, so 50 gives 0x80 | 51 and 100
        // gives 0x80 | 101. At 127, p + 1 would be 128, which does not fit in 7 bits, so it is
        // sent as 0xFF, the top code.
        bar.setProgress(50);
        waitFor("step 50", () -> station.speedByte(LOCO) == (0x80 | 51));
        bar.setProgress(127);
        waitFor("step 127 at the top code", () -> station.speedByte(LOCO) == 0xFF);
        bar.setProgress(100);
        waitFor("step 100", () -> station.speedByte(LOCO) == (0x80 | 101));
        // Each frame goes out on a thread of its own, so presses come a moment apart, as a finger's do.
        for (int i = 0; i < 10; i++) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            pass(50);
        }
        // Ten steps up from 100 are expected to end at 128, with the code still 0xFF.
        waitFor("the volume keys up to 128", () -> bar.getProgress() == 128 && station.speedByte(LOCO) == 0xFF);
    }

    @Test
    public void switchesTrackPowerAndShowsTheStationsStatus() throws Exception {
        // Here the station starts with power off, so the label offers "Go".
        otherThrottle(0x21, 0x80);
        start();
        connect();
        TextView power = view(R.id.btStopRun);
        assertEquals("Go", power.getText().toString());

        // Each click switches the station's power, and the label follows to the other state.
        power.performClick();
        waitFor("power on, shown", () -> station.isPowerOn() && "Stop".equals(power.getText().toString()));
        power.performClick();
        waitFor("power off, shown", () -> !station.isPowerOn() && "Go".equals(power.getText().toString()));
    }

    @Test
    public void functionButtonsSwitchTheStationAndFollowIt() throws Exception {
        start();
        connect();
        quiet();
        View f1 = view(R.id.btF1);
        // F1 is latched: one click turns it on, the next turns it off, and polling lights or
        // darkens the button from the station's state.
        f1.performClick();
        waitFor("F1 on", () -> station.function(LOCO, 1));
        main.startTimer();
        waitFor("F1 lit from the station", () -> lit(f1));
        quiet();
        f1.performClick();
        waitFor("F1 off", () -> !station.function(LOCO, 1));
        main.startTimer();
        waitFor("F1 dark from the station", () -> !lit(f1));
        quiet();

        View f0 = view(R.id.btF0);
        // F0 on this button works only while held: down turns it on, and up or cancel turns it
        // off. pass(300) gives any late frame time to arrive before the off is checked.
        touch(f0, MotionEvent.ACTION_DOWN, 1, 1);
        waitFor("F0 on while held", () -> station.function(LOCO, 0));
        touch(f0, MotionEvent.ACTION_UP, 1, 1);
        pass(300);
        assertFalse("F0 off after the release", station.function(LOCO, 0));
        touch(f0, MotionEvent.ACTION_DOWN, 1, 1);
        waitFor("F0 on while held again", () -> station.function(LOCO, 0));
        touch(f0, MotionEvent.ACTION_CANCEL, 1, 1);
        pass(300);
        assertFalse("F0 off after a cancelled touch", station.function(LOCO, 0));

        // F16 set by another throttle lights button 2, which drives it; switching it off leaves F13-F20 off.
        otherThrottle(0xE4, 0x23, 0x00, LOCO, 0x08);
        View f2 = view(R.id.btF2);
        main.startTimer();
        waitFor("button 2 lit by F16", () -> lit(f2));
        // Button 3 stays dark, since only button 2 drives F16.
        assertFalse(lit(view(R.id.btF3)));
        quiet();
        f2.performClick();
        waitFor("F16 off", () -> !station.function(LOCO, 16));
        pass(200);
        // Switching F16 off is expected to leave every function from F13 to F20 off, each checked
        // in turn.
        for (int f = 13; f <= 20; f++) {
            assertFalse("F" + f, station.function(LOCO, f));
        }
    }

    @Test
    public void cyclesTheSpeedScreensAndAsksBeforeLeaving() throws Exception {
        start();
        // btLoc cycles screen1, screen2, screen3 and back to screen1, hiding the screen it leaves.
        view(R.id.btLoc).performClick();
        assertEquals(View.VISIBLE, view(R.id.screen2).getVisibility());
        view(R.id.btLoc).performClick();
        assertEquals(View.VISIBLE, view(R.id.screen3).getVisibility());
        view(R.id.btLoc).performClick();
        assertEquals(View.VISIBLE, view(R.id.screen1).getVisibility());
        assertEquals(View.GONE, view(R.id.screen3).getVisibility());

        // The back key first asks in a dialog; cancel closes it and leaves the activity running.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        // OK ends the app through killProcess on its own pid. DeviceBehaviour.ProcessEnd turns
        // that call into ProcessKilled so the test run carries on, and by then the activity is
        // finishing.
        assertThrows(DeviceBehaviour.ProcessKilled.class, () -> again.findViewById(R.id.btn_dialog_ok).performClick());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pollingComesBackAfterTheAccessorySetup() throws Exception {
        start();
        connect();
        // action_settings5 opens AccessoryMenu, as the class name check confirms.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings5));
        Intent menu = next(main);
        assertEquals(AccessoryMenu.class.getName(), menu.getComponent().getClassName());
        // AccessoryAdd and AccessoryModify open it from there; it takes the connection's replies.
        Robolectric.buildActivity(AccessoryConfig.class).setup().get().finish();
        // The menu's result returns control to main, after which a change at the station must
        // again show through polling.
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, new Intent());

        otherThrottle(0xE4, 0x12, 0x00, LOCO, CODES[6]);
        waitFor("the polled speed", () -> ((SeekBar) view(R.id.cran_vitesse)).getProgress() == 7);
    }

    @Test
    public void mobileControl2ThrottleAndStopKeyDrive() throws Exception {
        // With this manufacturer and model set, the main screen sets up the MobileControl II
        // throttle and stop key fragments and their LEDs.
        ShadowBuild.setManufacturer("ESU");
        ShadowBuild.setModel("MobileControl II");
        start();
        connect();
        quiet();
        // LED 2 marks power on here and LED 1 marks power off, as the later checks show.
        assertTrue(MobileControl2.isLedOn(2));
        Fragment throttle = main.getSupportFragmentManager().findFragmentByTag("mc2:throttle");
        Fragment stopKey = main.getSupportFragmentManager().findFragmentByTag("mc2:stopKey");
        assertNotNull(throttle);

        ((ThrottleFragment) throttle).getOnThrottleListener().onPositionChanged(128);
        waitFor("half throttle", () -> station.speedByte(LOCO) == CODES[13]);

        ((StopButtonFragment) stopKey).getOnStopButtonListener().onStopButtonDown();
        waitFor("power off", () -> !station.isPowerOn());
        assertTrue(MobileControl2.isLedOn(1));
        assertFalse(MobileControl2.isLedOn(2));
        ((StopButtonFragment) stopKey).getOnStopButtonListener().onStopButtonDown();
        waitFor("power on", () -> station.isPowerOn());
        assertTrue(MobileControl2.isLedOn(2));
    }
}
