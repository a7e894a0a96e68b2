/*
 * Checks the function screens against the command station the harness holds. The screens are the
 * AllFonctionsExecute panel for F0-F28, AllFonctions with AllFonctionsMapping for each function's
 * icon and type, and ConfigTouchesActivity with ListeFonctionsActivity for the function each main
 * button drives. Screens are opened from main by a click or its menu and built from the intent
 * main started; their results go back with receiveResult as the system would. Saved choices are
 * read back through SQLiteDatabaseHandler, and sent frames are read from the station. Every panel
 * opened is kept in panels so that closePanels can end any still alive after each test.
 */
package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The loco functions: the F0-F28 panel, each function's icon and type, and each main button's function. */
public class FunctionsTest extends StationHarness {

    static int icon(View button) {
        // Gives the drawable resource id the button's image was created from, so icons can be
        // compared with R.drawable ids. It needs an ImageView whose drawable came from a resource.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /**
     * Holds controllers rather than activities so that closePanels can drive each one through its
     * lifecycle.
     */
    final List<ActivityController<AllFonctionsExecute>> panels = new ArrayList<>();

    AllFonctionsExecute openPanel() {
        view(R.id.btFunc).performClick();
        // Building from next(main) gives the panel the intent main started.
        panels.add(Robolectric.buildActivity(AllFonctionsExecute.class, next(main)).setup());
        return panels.get(panels.size() - 1).get();
    }

    /** A panel left open would go on polling into the next test. */
    @After
    public void closePanels() {
        for (ActivityController<AllFonctionsExecute> panel : panels) {
            // The polling test destroys panels.get(0) itself, so only panels still alive are ended
            // here, in the pause, stop, destroy order the system uses.
            if (!panel.get().isDestroyed()) {
                panel.pause().stop().destroy();
            }
        }
    }

    @Test
    public void panelSwitchesTheLocosFunctionsAndFollowsTheStation() throws Exception {
        start();
        connect();
        AllFonctionsExecute panel = openPanel();
        View f0 = panel.findViewById(R.id.btF0);
        View f13 = panel.findViewById(R.id.btF13);
        View f14 = panel.findViewById(R.id.btF14);
        View f28 = panel.findViewById(R.id.btF28);
        View f9 = panel.findViewById(R.id.btF9);
        View f10 = panel.findViewById(R.id.btF10);
        // Default icons run one number ahead, so F13 shows i14.
        assertEquals(R.drawable.i14, icon(f13));

        // F14 and F28 set by another throttle light their buttons; F13 then goes out beside F14.
        otherThrottle(0xE4, 0x23, 0x00, LOCO, 0x02);
        otherThrottle(0xE4, 0x28, 0x00, LOCO, 0x80);
        waitFor("F14 and F28 lit from the station", () -> lit(f14) && lit(f28));
        assertFalse(lit(f13));
        // Polling stops before each click and gets 150 ms to settle; it starts again afterwards so
        // the button can be checked from the station.
        panel.stopTimertask(null);
        pass(150);
        f13.performClick();
        waitFor("F13 on", () -> station.function(LOCO, 13));
        // The F13-F20 group is sent with F14's bit kept set.
        assertTrue("F14 kept", station.function(LOCO, 14));
        panel.startTimer();
        waitFor("F13 lit from the station", () -> lit(f13));
        panel.stopTimertask(null);
        pass(150);
        f13.performClick();
        waitFor("F13 off", () -> !station.function(LOCO, 13));

        // F10 set elsewhere stays on when F9 goes on beside it in the same group.
        otherThrottle(0xE4, 0x22, 0x00, LOCO, 0x02);
        panel.startTimer();
        waitFor("F10 lit from the station", () -> lit(f10));
        panel.stopTimertask(null);
        pass(150);
        f9.performClick();
        waitFor("F9 on", () -> station.function(LOCO, 9));
        // F10 must still be on after F9's frame goes out in the same group.
        assertTrue("F10 kept", station.function(LOCO, 10));

        touch(f0, MotionEvent.ACTION_DOWN, 1, 1);
        waitFor("F0 on while held", () -> station.function(LOCO, 0));
        touch(f0, MotionEvent.ACTION_UP, 1, 1);
        waitFor("F0 off after the release", () -> !station.function(LOCO, 0));
        // After the release, pass(200) checks that no later frame turns F0 back on.
        pass(200);
        assertFalse(station.function(LOCO, 0));

        // A touch that the system takes over ends like a release.
        touch(f0, MotionEvent.ACTION_DOWN, 1, 1);
        waitFor("F0 on while held", () -> station.function(LOCO, 0));
        touch(f0, MotionEvent.ACTION_CANCEL, 1, 1);
        waitFor("F0 off after the cancel", () -> !station.function(LOCO, 0));
    }

    @Test
    public void panelPollsAgainAfterALostReplyAndStopsWithTheScreen() throws Exception {
        start();
        connect();
        View f14 = openPanel().findViewById(R.id.btF14);
        pass(300);

        // A status reply that reaches no screen is lost; the watchdog then lets the panel poll again.
        MainActivity.activityName = "NONE";
        // With activityName set to NONE, the status reply matches no screen and is dropped. A
        // second later the name is set back so the next reply reaches the panel.
        pass(1000);
        MainActivity.activityName = "ALLFONCTIONS_EXECUTE";
        otherThrottle(0xE4, 0x23, 0x00, LOCO, 0x02);
        waitFor("F14 lit after the lost reply", () -> lit(f14));

        // Ended other than by the back key, the panel polls no more.
        panels.get(0).pause().stop().destroy();
        // After destroy, the name is cleared and watchdog reset; watchdog turning true within 1.5
        // s is read as a poll from the ended panel.
        pass(600);
        MainActivity.activityName = "NONE";
        MainActivity.watchdog = false;
        pass(1500);
        assertFalse("a poll after the panel was destroyed", MainActivity.watchdog);
    }

    @Test
    public void iconAndTypeChosenForAFunctionShowOnThePanelAndTheMainButtons() throws Exception {
        // A loco whose name sorts first and that has no icons of its own.
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());
        // Alpha sorts before BR01, yet the screen below is expected to show the picked BR01 [3].
        db.addOne(new Locomotive(4, "Alpha", 0, 28, "Default", ""));
        start();
        connect();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings4));
        Intent open = next(main);
        Activity functions = Robolectric.buildActivity(AllFonctions.class, open).setup().get();
        pass(50);
        assertEquals("BR01 [3]", ((TextView) functions.findViewById(R.id.sellocotextallfunctions)).getText().toString());
        // F1's default icon is i2.
        assertEquals(R.drawable.i2, icon(functions.findViewById(R.id.btF1)));

        functions.findViewById(R.id.btF5).performClick();
        Intent pick = next(functions);
        Activity mapping = Robolectric.buildActivity(AllFonctionsMapping.class, pick).setup().get();
        ((Spinner) mapping.findViewById(R.id.spiconeall)).setSelection(9);
        // Spinner position 9 is icon i9. The pass lets the selection reach its listener before the
        // switch is changed.
        pass(50);
        ((Switch) mapping.findViewById(R.id.swtypefuncall)).setChecked(false);
        mapping.finish();
        // The mapping screen saves to the database, so the result carries no data.
        shadowOf(functions).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(R.drawable.i9, icon(functions.findViewById(R.id.btF5)));
        Fonctions saved = db.showOneFonctions(LOCO);
        assertEquals(9, saved.getNumicone5());
        assertEquals(1, saved.getTypefunc5());

        // main picks up the new icon after its result, with no data passed.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        View f5 = view(R.id.btF5);
        assertEquals(R.drawable.i9, icon(f5));
        quiet();
        // Type 1 makes F5 momentary on main as well.
        touch(f5, MotionEvent.ACTION_DOWN, 1, 1);
        waitFor("F5 on while held", () -> station.function(LOCO, 5));
        touch(f5, MotionEvent.ACTION_UP, 1, 1);
        waitFor("F5 off after the release", () -> !station.function(LOCO, 5));
        // A newly opened panel shows the same chosen icon.
        assertEquals(R.drawable.i9, icon(openPanel().findViewById(R.id.btF5)));
        db.close();
    }

    @Test
    public void functionScreensAskForALocoWhileNoneIsPicked() throws Exception {
        // No loco picked yet: a tap on a function repeats the hint to pick one.
        RuntimeEnvironment.getApplication().deleteFile("RtDriveEnv.cfg");
        start();
        String hint = RuntimeEnvironment.getApplication().getString(R.string.label1_activity_AllFonctions);
        ShadowToast.reset();
        // menu() opens the screen from main's menu and clicks btF5 on it. A null from next means
        // no screen was opened.
        Activity functions = menu(main, R.id.action_settings4, AllFonctions.class, R.id.btF5);
        assertNull(next(functions));
        // Two toasts are expected, the hint and a repeat of it for the tap, and the last one shown
        // is the hint.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // ConfigTouchesActivity is expected to behave the same for its bt4.
        Activity config = menu(main, R.id.action_settings1, ConfigTouchesActivity.class, R.id.bt4);
        assertNull(next(config));
        assertEquals(2, ShadowToast.shownToastCount());

        // The last loco deleted from the loco list's menu, which leaves the main screen's menu offering the screen.
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());
        // Deleting the picked loco leaves none, and a tap still opens nothing.
        db.deleteLocomotive(db.showOne(LOCO));
        db.close();
        assertNull(next(menu(main, R.id.action_settings4, AllFonctions.class, R.id.btF5)));
    }

    @Test
    public void mainButtonDrivesTheFunctionPickedForIt() throws Exception {
        start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings1));
        Intent open = next(main);
        Activity config = Robolectric.buildActivity(ConfigTouchesActivity.class, open).setup().get();
        // Button 4 starts on F4.
        assertEquals("F4", ((TextView) config.findViewById(R.id.textView4A)).getText().toString());
        config.findViewById(R.id.bt4).performClick();
        Intent pick = next(config);
        Activity list = Robolectric.buildActivity(ListeFonctionsActivity.class, pick).setup().get();
        // List position 21 is F21. Picking it finishes the list at once with its result.
        shadowOf((ListView) list.findViewById(R.id.lvlistefonctions)).performItemClick(21);
        assertTrue(list.isFinishing());
        shadowOf(config).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("F21", ((TextView) config.findViewById(R.id.textView4A)).getText().toString());
        // F21's icon is i22, one number ahead as elsewhere.
        assertEquals(R.drawable.i22, icon(config.findViewById(R.id.im4)));
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());
        assertEquals(21, db.showOneFonction(LOCO).getNumfunc4());
        // Button 2 keeps its F16 mapping.
        assertEquals(16, db.showOneFonction(LOCO).getNumfunc2());
        db.close();

        // After the result, main shows the new mapping, with i22 on button 4.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        View f4 = view(R.id.btF4);
        assertEquals(R.drawable.i22, icon(f4));
        connect();
        quiet();
        // A click on button 4 now switches F21 and leaves F4 alone; polling then lights button 4
        // from F21's state.
        f4.performClick();
        waitFor("F21 on", () -> station.function(LOCO, 21));
        assertFalse(station.function(LOCO, 4));
        main.startTimer();
        waitFor("button 4 lit by F21", () -> lit(f4));
    }
}
