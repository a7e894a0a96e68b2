/*
 * Drives the CV programming screens on Robolectric against the command station the harness holds,
 * and checks each value both on the screen and at the station. openCv connects the main screen and
 * opens Cv from its menu. readCv and type then feed Cv through its keypad. The tests reach
 * CvBinary and CvLoco by building them from the intent the current screen started, and send
 * results back with receiveResult as the system would. The helpers share the cv field, which
 * openCv sets, so openCv has to run first in each test.
 */
package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** CV programming, opened from the main screen's menu, against the stand-in's programming track. */
public class CvTest extends StationHarness {

    /**
     * Indexed by the digit itself: type looks up KEYS[digit - '0'], so '7' clicks bt7. A character
     * outside '0'-'9' gives an index outside 0..9 and throws.
     */
    static final int[] KEYS = {R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};
    /**
     * BITS[n] is the box for bit n, which is worth 2^n. CV29 read as 6 (2 + 4) therefore shows
     * bits 1 and 2 checked.
     */
    static final int[] BITS = {R.id.cbbit0, R.id.cbbit1, R.id.cbbit2, R.id.cbbit3, R.id.cbbit4, R.id.cbbit5, R.id.cbbit6, R.id.cbbit7};

    /**
     * Set by openCv; readCv and every test here work on this screen.
     */
    Activity cv;

    void openCv() throws Exception {
        start();
        connect();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings8));
        // next(main) is the intent the menu item started, so Cv is built with whatever main put in
        // it.
        cv = Robolectric.buildActivity(Cv.class, next(main)).setup().get();
        pass(150);
    }

    /**
     * Works on any screen whose layout has bt0 to bt9. The loco address screen is typed into the
     * same way.
     */
    static void type(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            screen.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void readCv(String number, String value) throws InterruptedException {
        // The tap makes the number field the one the keypad writes into, as the later tap on
        // cvvalue does for the value. waitFor then holds until the read's reply shows the expected
        // value.
        tap(cv.findViewById(R.id.cvnumber), 1, 1);
        type(cv, number);
        cv.findViewById(R.id.btread).performClick();
        waitFor("the CV read", () -> text(cv, R.id.cvvalue).equals(value));
        pass(50);
    }

    /** Lets the delayed frames go: result requests 1.5 s after a read, programming mode left 10 s after a write. */
    static void settle() throws InterruptedException {
        // Robolectric's paused main looper runs delayed tasks only when its clock moves. Idling it
        // 10 s runs the 1.5 s and 10 s frames at once, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        pass(150);
    }

    @Test
    public void readsAndWritesAnyCvWithTheKeypad() throws Exception {
        // The read below expects CV102 to hold 12, which this call sets up at the station
        // beforehand.
        otherThrottle(0x23, 0x1C, 102, 12);
        openCv();
        // 1025 is refused at its last digit, which leaves 102 in the number field, so the read is
        // of CV102.
        readCv("1025", "12");
        assertTrue(ShadowToast.showedToast(cv.getString(R.string.message_incorrectcvnumber)));
        assertEquals("102", text(cv, R.id.cvnumber));

        // The next digit goes onto the value read.
        tap(cv.findViewById(R.id.cvvalue), 1, 1);
        // 12 followed by 5 gives 125, which is within 0..255 and so accepted.
        type(cv, "5");
        assertEquals("125", text(cv, R.id.cvvalue));
        cv.findViewById(R.id.btwrite).performClick();
        waitFor("CV102 written", () -> station.cv(102) == 125);

        // With every digit of the value deleted, write is refused.
        for (int i = 0; i < 3; i++) {
            // Three deletes remove all three digits of 125 and leave the value empty.
            cv.findViewById(R.id.btdel).performClick();
        }
        cv.findViewById(R.id.btwrite).performClick();
        assertTrue(ShadowToast.showedToast(cv.getString(R.string.message_incorrectcvvalue)));
        // The refused write left CV102 as the earlier write set it.
        assertEquals(125, station.cv(102));
    }

    @Test
    public void editsACvBitByBitAndWritesIt() throws Exception {
        openCv();
        readCv("29", "6");
        cv.findViewById(R.id.btbinary).performClick();
        Intent toBinary = next(cv);
        Activity binary = Robolectric.buildActivity(CvBinary.class, toBinary).setup().get();
        for (int bit = 0; bit < 8; bit++) {
            assertEquals("bit " + bit, bit == 1 || bit == 2, ((CheckBox) binary.findViewById(BITS[bit])).isChecked());
        }
        // Bit 5 adds 32 to 6, which gives 38 in the cvcalc field.
        binary.findViewById(R.id.cbbit5).performClick();
        // A digit typed in front of the 38 makes 138, and deleting it gives 38 again.
        Editable typed = ((EditText) binary.findViewById(R.id.cvcalc)).getText();
        typed.insert(0, "1");
        assertEquals("138", typed.toString());
        typed.delete(0, 1);
        // The back key ends CvBinary with its result, and receiveResult hands that intent to Cv as
        // the system would.
        binary.onBackPressed();
        shadowOf(cv).receiveResult(toBinary, Activity.RESULT_OK, shadowOf(binary).getResultIntent());
        assertEquals("38", text(cv, R.id.cvvalue));

        // A digit more goes onto the 38 shown: 381 is past 255.
        tap(cv.findViewById(R.id.cvvalue), 1, 1);
        type(cv, "1");
        assertTrue(ShadowToast.showedToast(cv.getString(R.string.message_incorrectcvvalue)));
        assertEquals("38", text(cv, R.id.cvvalue));
        // The value shown is still 38, and that is what the write sends.
        cv.findViewById(R.id.btwrite).performClick();
        waitFor("CV29 written", () -> station.cv(29) == 38);
    }

    @Test
    public void readsAndWritesShortAndLongLocoAddresses() throws Exception {
        openCv();
        cv.findViewById(R.id.btadressloc).performClick();
        Activity loco = Robolectric.buildActivity(CvLoco.class, next(cv)).setup().get();
        type(loco, "42");
        loco.findViewById(R.id.btwriteloco).performClick();
        // A short address such as 42 is written to CV1 alone.
        waitFor("CV1 written", () -> station.cv(1) == 42);
        settle();
        loco.findViewById(R.id.btreadloco).performClick();
        waitFor("the short address read", () -> text(loco, R.id.tvadrlocovalue).equals("42"));
        settle();

        // Two deletes clear the 42 typed earlier.
        loco.findViewById(R.id.btdel).performClick();
        loco.findViewById(R.id.btdel).performClick();
        // 10239 is the highest long address: 10240 is refused on its last digit.
        type(loco, "10240");
        assertTrue(ShadowToast.showedToast(loco.getString(R.string.message_incorrectaddressnumber)));
        // After the refused 0 the field holds 1024. One delete leaves 102, and typing 39 makes
        // 10239.
        loco.findViewById(R.id.btdel).performClick();
        type(loco, "39");
        loco.findViewById(R.id.btwriteloco).performClick();
        // Worked: 10239 = 39 × 256 + 255, so CV18 takes 255 and CV17 takes 192 + 39 = 231. 0x26 is
        // 0x06 with bit 5 (0x20) set.
        waitFor("CV17, CV18 and CV29's bit written",
                () -> station.cv(17) == 231 && station.cv(18) == 255 && station.cv(29) == 0x26);
        settle();
        loco.findViewById(R.id.btreadloco).performClick();
        CvLoco reader = (CvLoco) loco;
        // Reply by reply: CV17's read is asked for and answered within one idle of the looper.
        for (int i = 0; i < 2000 && !reader.readcv17; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue("CV17 read", reader.readcv17);
        // CV17's result is asked for twice before the first answer is handled, as when the timed
        // request meets a slow reply: it comes twice while the screen waits for CV18.
        Thread.sleep(200);
        // Two calls with no looper task between them make the doubled request described above; the
        // address must still come out as 10239.
        reader.RequestToTransmitResult();
        reader.RequestToTransmitResult();
        Thread.sleep(200);
        waitFor("the long address read", () -> text(loco, R.id.tvadrlocovalue).equals("10239"));
    }

    @Test
    public void takesTheLateRepliesOfALocoAddressWriteBackOnTheCvScreen() throws Exception {
        openCv();
        cv.findViewById(R.id.btadressloc).performClick();
        Intent toLoco = next(cv);
        Activity loco = Robolectric.buildActivity(CvLoco.class, toLoco).setup().get();
        // 300 = 1 × 256 + 44, so CV17 should become 192 + 1 = 193 and CV18 should become 44.
        type(loco, "300");
        loco.findViewById(R.id.btwriteloco).performClick();
        waitFor("CV29's bit written", () -> station.cv(29) == 0x26);
        // Leaving CvLoco right after CV29 is written leaves the CV17 and CV18 writes still
        // pending, and their replies then reach the Cv screen.
        loco.onBackPressed();
        shadowOf(cv).receiveResult(toLoco, Activity.RESULT_CANCELED, null);
        waitFor("CV17 and CV18 written", () -> station.cv(17) == 193 && station.cv(18) == 44);
        settle();
        // Reading CV18 back on Cv confirms that the station kept 44.
        readCv("18", "44");
    }
}
