package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import station.CommandStation;

/**
 * What the tests against the stand-in command station share: the app pointed at it through RtDrive.cfg as
 * ConfigActivity writes it, and loco 3 picked, with button i on Fi, except button 2 on F16; F0 is momentary.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StationHarness {

    static final int LOCO = 3;
    /** Speed codes of steps 1..28 at 28 steps. */
    static final int[] CODES = {2, 18, 3, 19, 4, 20, 5, 21, 6, 22, 7, 23, 8, 24, 9, 25, 10, 26, 11, 27, 12, 28, 13, 29, 14, 30, 15, 31};

    CommandStation station;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        station = new CommandStation(0).start();
        Context context = RuntimeEnvironment.getApplication();
        write(context, "RtDrive.cfg", "127.0.0.1\r\n" + station.getPort() + "\r\nNO\r\n750\r\n");
        write(context, "RtDriveEnv.cfg", LOCO + "\r\n");
        MainActivity.isconnected = false;
        MainActivity.networktask = null;
        MainActivity.ipaddressofserver = null;
        MainActivity.selectedlocoid = "-1";
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        db.addOne(new Locomotive(LOCO, "BR01", 0, 28, "Default", ""));
        LocomotiveExt picture = new LocomotiveExt();
        picture.setAddress(LOCO);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        picture.setImgLoco(png.toByteArray());
        picture.setCategory("Default");
        db.addOneExt(picture);
        Fonction buttons = new Fonction();
        Fonctions functions = new Fonctions();
        buttons.setAddress(LOCO);
        functions.setAddress(LOCO);
        for (int i = 0; i < 8; i++) {
            Fonction.class.getMethod("setNumfunc" + i, int.class).invoke(buttons, i == 2 ? 16 : i);
        }
        for (int f = 0; f <= 28; f++) {
            Fonctions.class.getMethod("setNumfunc" + f, int.class).invoke(functions, f);
            Fonctions.class.getMethod("setNumicone" + f, int.class).invoke(functions, f + 1);
        }
        functions.setTypefunc0(1);
        db.addOneFonction(buttons);
        db.addOneFonctions(functions);
        db.close();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.stopTimertask(null);
        }
        if (MainActivity.networktask != null) {
            MainActivity.networktask.cancel(true);
        }
        MainActivity.isconnected = false;
        station.close();
        ShadowBuild.reset();
    }

    static void write(Context context, String file, String text) throws Exception {
        try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(text.getBytes());
        }
    }

    /** Lets real time pass for the network threads while the main looper's clock keeps pace. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** As AccessoryAdd stores one: status -1, outputs 0, states 1-4 on Out1 and Out2 of the address, then of the second. */
    static void seed(int address, int address1, String name, int icon, int states, int type, int swtime) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
        db.addOneAcc(new Accessory(address, address1, name, icon, swtime, context.getString(type), states, -1, 0, -1, 0));
        db.addAccConfig(new AccConfig(address, 1, 2, 4, 8));
        db.close();
    }

    static void pass(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Another throttle on the same station: one frame, its reply read. */
    void otherThrottle(int... payload) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", station.getPort())) {
            socket.getOutputStream().write(CommandStation.frame(payload));
            socket.getInputStream().read(new byte[16]);
        }
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    void connect() throws InterruptedException {
        view(R.id.btConnect).performClick();
        waitFor("the first status reply", () -> ((ToggleButton) view(R.id.btConnect)).isChecked()
                && view(R.id.cran_vitesse).isEnabled() && ((SeekBar) view(R.id.cran_vitesse)).getMax() > 0);
        pass(300);
    }

    /**
     * Stops polling and lets the last replies in, so that no poll falls between a test's single
     * change and what the test reads of it.
     */
    void quiet() throws InterruptedException {
        main.stopTimertask(null);
        pass(150);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The green filter that changeButtonColor puts on the button's background, whose layers take it. */
    static boolean lit(View button) {
        Drawable background = button.getBackground();
        while (background.getColorFilter() == null && background instanceof LayerDrawable) {
            background = ((LayerDrawable) background).getDrawable(0);
        }
        return background.getColorFilter() != null;
    }

    /** The next screen that the activity started, past the permission requests. */
    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** Opens the screen that from has just started, as Android would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that a menu item of the main screen opens, with one of its buttons pressed. */
    static <T extends Activity> T menu(MainActivity main, int item, Class<T> type, int button) {
        main.onOptionsItemSelected(new RoboMenuItem(item));
        T menu = open(main, type);
        menu.findViewById(button).performClick();
        return menu;
    }

    /** The text of the last message box shown. */
    static String dialog() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog));
    }

    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void text(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
