package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The loco functions: the F0-F28 panel, each function's icon and type, and each main button's function. */
public class FunctionsTest extends StationHarness {

    static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    AllFonctionsExecute openPanel() {
        view(R.id.btFunc).performClick();
        return Robolectric.buildActivity(AllFonctionsExecute.class, next(main)).setup().get();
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
        assertEquals(R.drawable.i14, icon(f13));

        // F14 and F28 set by another throttle light their buttons; F13 then goes out beside F14.
        otherThrottle(0xE4, 0x23, 0x00, LOCO, 0x02);
        otherThrottle(0xE4, 0x28, 0x00, LOCO, 0x80);
        waitFor("F14 and F28 lit from the station", () -> lit(f14) && lit(f28));
        assertFalse(lit(f13));
        panel.stopTimertask(null);
        pass(150);
        f13.performClick();
        waitFor("F13 on", () -> station.function(LOCO, 13));
        assertTrue("F14 kept", station.function(LOCO, 14));
        panel.startTimer();
        waitFor("F13 lit from the station", () -> lit(f13));
        panel.stopTimertask(null);
        pass(150);
        f13.performClick();
        waitFor("F13 off", () -> !station.function(LOCO, 13));

        touch(f0, MotionEvent.ACTION_DOWN, 1, 1);
        waitFor("F0 on while held", () -> station.function(LOCO, 0));
        touch(f0, MotionEvent.ACTION_UP, 1, 1);
        waitFor("F0 off after the release", () -> !station.function(LOCO, 0));
        pass(200);
        assertFalse(station.function(LOCO, 0));
    }

    @Test
    public void iconAndTypeChosenForAFunctionShowOnThePanelAndTheMainButtons() throws Exception {
        // A loco whose name sorts first and that has no icons of its own.
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());
        db.addOne(new Locomotive(4, "Alpha", 0, 28, "Default", ""));
        start();
        connect();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings4));
        Intent open = next(main);
        Activity functions = Robolectric.buildActivity(AllFonctions.class, open).setup().get();
        pass(50);
        assertEquals("BR01 [3]", ((TextView) functions.findViewById(R.id.sellocotextallfunctions)).getText().toString());
        assertEquals(R.drawable.i2, icon(functions.findViewById(R.id.btF1)));

        functions.findViewById(R.id.btF5).performClick();
        Intent pick = next(functions);
        Activity mapping = Robolectric.buildActivity(AllFonctionsMapping.class, pick).setup().get();
        ((Spinner) mapping.findViewById(R.id.spiconeall)).setSelection(9);
        pass(50);
        ((Switch) mapping.findViewById(R.id.swtypefuncall)).setChecked(false);
        mapping.finish();
        shadowOf(functions).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(R.drawable.i9, icon(functions.findViewById(R.id.btF5)));
        Fonctions saved = db.showOneFonctions(LOCO);
        assertEquals(9, saved.getNumicone5());
        assertEquals(1, saved.getTypefunc5());

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        View f5 = view(R.id.btF5);
        assertEquals(R.drawable.i9, icon(f5));
        quiet();
        touch(f5, MotionEvent.ACTION_DOWN, 1, 1);
        waitFor("F5 on while held", () -> station.function(LOCO, 5));
        touch(f5, MotionEvent.ACTION_UP, 1, 1);
        waitFor("F5 off after the release", () -> !station.function(LOCO, 5));
        assertEquals(R.drawable.i9, icon(openPanel().findViewById(R.id.btF5)));
        db.close();
    }

    @Test
    public void mainButtonDrivesTheFunctionPickedForIt() throws Exception {
        start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings1));
        Intent open = next(main);
        Activity config = Robolectric.buildActivity(ConfigTouchesActivity.class, open).setup().get();
        assertEquals("F4", ((TextView) config.findViewById(R.id.textView4A)).getText().toString());
        config.findViewById(R.id.bt4).performClick();
        Intent pick = next(config);
        Activity list = Robolectric.buildActivity(ListeFonctionsActivity.class, pick).setup().get();
        shadowOf((ListView) list.findViewById(R.id.lvlistefonctions)).performItemClick(21);
        assertTrue(list.isFinishing());
        shadowOf(config).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("F21", ((TextView) config.findViewById(R.id.textView4A)).getText().toString());
        assertEquals(R.drawable.i22, icon(config.findViewById(R.id.im4)));
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());
        assertEquals(21, db.showOneFonction(LOCO).getNumfunc4());
        assertEquals(16, db.showOneFonction(LOCO).getNumfunc2());
        db.close();

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        View f4 = view(R.id.btF4);
        assertEquals(R.drawable.i22, icon(f4));
        connect();
        quiet();
        f4.performClick();
        waitFor("F21 on", () -> station.function(LOCO, 21));
        assertFalse(station.function(LOCO, 4));
        main.startTimer();
        waitFor("button 4 lit by F21", () -> lit(f4));
    }
}
