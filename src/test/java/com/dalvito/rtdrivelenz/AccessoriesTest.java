/*
 * Robolectric tests of the accessory screens, reached from the main screen with StationHarness
 * helpers and checked against the database and the simulated station. Each test seeds or adds
 * accessories and opens screens by clicks. It then checks rows through stored and states, the
 * shown icons through icons, and switching through station.output and the bytes left in
 * NetworkTask.Mes. MainActivity.tabaccstate is static, so it is replaced before each test.
 */
package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accessories as a user reaches them from the main screen: add, configure, modify, delete and switch. */
public class AccessoriesTest extends StationHarness {

    /**
     * Reads back, through the application context, the rows the screens write.
     */
    private final SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());

    @Before
    public void forgetTheStatesOfEarlierTests() {
        // A static field is not reset by building new activities, so without a fresh
        // AccessoryState the states read by an earlier test would show here.
        MainActivity.tabaccstate = new AccessoryState();
    }

    @Test
    public void addsAnAccessoryWhoseConfigurationSwitchesTheStationsOutputs() throws Exception {
        start();
        connect();
        AccessoryMenu menu = menu(R.id.btaddaccessory);
        AccessoryAdd add = open(menu, AccessoryAdd.class);
        select(add, R.id.spaddicone, 9);
        text(add, R.id.tbaddname, "Crossing");
        text(add, R.id.tbaddaddress, "3");
        // This first save has only the name and address typed; the test expects the label17 toast,
        // and the row is checked only after the second save.
        add.findViewById(R.id.btsaveaddacc).performClick();
        assertEquals(add.getString(R.string.label17_activity_add_accessory), ShadowToast.getTextOfLatestToast());
        text(add, R.id.tbaddaddress1, "4");
        text(add, R.id.tbaddtime, "100");
        add.findViewById(R.id.btsaveaddacc).performClick();
        assertEquals(add.getString(R.string.label12_activity_add_accessory), ShadowToast.getTextOfLatestToast());
        // Fields in stored order: second address 4, name, icon 9, type text, 4 states and switch
        // time 100.
        assertEquals("4 Crossing 9 Signal / light 4 100", stored(3));
        // A new four-state configuration starts as the powers of two 1, 2, 4 and 8.
        assertEquals("1 2 4 8", states(3));

        add.findViewById(R.id.btconfigaddacc).performClick();
        AccessoryConfig config = open(add, AccessoryConfig.class);
        assertEquals("Crossing", text(config.findViewById(R.id.imconfigtext)));
        config.findViewById(R.id.btcon0b).performClick();
        config.findViewById(R.id.btcon3a).performClick();
        // btcon0b turned state 0 from 1 to 5 (1 plus 4), and btcon3a turned state 3 from 8 to 9 (8
        // plus 1); states 1 and 2 kept 2 and 4.
        assertEquals("5 2 4 9", states(3));
        // Called before the check buttons send, as execute does, since the main screen's polling
        // shares NetworkTask.Mes.
        quiet();
        config.findViewById(R.id.btcheck0).performClick();
        // By these waits, value 5 (1 plus 4) gives Out1 on both addresses 3 and 4, and value 9 (8
        // plus 1) gives Out2 on 4 with Out1 on 3.
        waitFor("state 1 on both addresses", () -> station.output(3) == 1 && station.output(4) == 1);
        config.findViewById(R.id.btcheck3).performClick();
        waitFor("state 4", () -> station.output(4) == 2 && station.output(3) == 1);

        text(add, R.id.tbaddaddress, "4");
        text(add, R.id.tbaddaddress1, "7");
        add.findViewById(R.id.btsaveaddacc).performClick();
        // Address 4 is already Crossing's second address, so this save is refused with the label9
        // dialog.
        assertEquals(add.getString(R.string.label9_activity_add_accessory), dialog());
        text(add, R.id.tbaddaddress, "8");
        text(add, R.id.tbaddname, " ");
        add.findViewById(R.id.btsaveaddacc).performClick();
        // The name " " counts as blank, so the label11 toast appears.
        assertEquals(add.getString(R.string.label11_activity_add_accessory), ShadowToast.getTextOfLatestToast());
        // Neither refused save added a row, so Crossing is still the only accessory.
        assertEquals(1, db.showAllAcc().size());
        text(add, R.id.tbaddname, "Yard");
        text(add, R.id.tbaddtime, "");
        add.findViewById(R.id.btsaveaddacc).performClick();
        assertEquals("an empty switch time is 0", "7 Yard 9 Signal / light 4 0", stored(8));
    }

    @Test
    public void modifiesAnAccessoryAsTheSwitchingScreenThenShowsAndSendsIt() throws Exception {
        seed(1, -1, "Entry", 13, 2, R.string.label13_activity_add_accessory, 0);
        seed(5, 6, "Signal", 2, 3, R.string.label14_activity_add_accessory, 200);
        start();
        connect();
        AccessoryMenu menu = menu(R.id.btmodifyaccessory);
        AccessoryModify modify = open(menu, AccessoryModify.class);
        assertEquals("Entry", text(modify.findViewById(R.id.tbmodifaccname)));
        select(modify, R.id.spmodifaccicone, 15);
        text(modify, R.id.tbmodifaccname, "Junction");
        text(modify, R.id.tbmodifaccaddress1, "2");
        text(modify, R.id.tbmodifacctime, "300");
        modify.findViewById(R.id.btsavemodifacc).performClick();
        assertEquals(modify.getString(R.string.label12_activity_modify_accessory), ShadowToast.getTextOfLatestToast());
        // Address 1 keeps its row, now with second address 2, icon 15, 3 states and switch time
        // 300, though no state count was typed.
        assertEquals("2 Junction 15 Turnout 3 300", stored(1));

        // The pick list is rebuilt under the new name. Saved again, the kept second address is
        // not another user's, while Signal's second address is.
        Spinner pick = modify.findViewById(R.id.sptomodifacc);
        assertEquals("Junction Signal", pick.getItemAtPosition(0) + " " + pick.getItemAtPosition(1));
        select(modify, R.id.sptomodifacc, 1);
        text(modify, R.id.tbmodifacctime, "");
        modify.findViewById(R.id.btsavemodifacc).performClick();
        // Signal keeps second address 6, icon 2 and 3 states; only its cleared time changes, to 0.
        assertEquals("an empty switch time is 0", "6 Signal 2 Signal / light 3 0", stored(5));
        select(modify, R.id.sptomodifacc, 0);
        assertEquals("Junction 2", text(modify.findViewById(R.id.tbmodifaccname)) + " " + text(modify.findViewById(R.id.tbmodifaccaddress1)));
        text(modify, R.id.tbmodifaccaddress1, "6");
        modify.findViewById(R.id.btsavemodifacc).performClick();
        // Junction may not take 6, Signal's second address; the same label9 dialog refuses it.
        assertEquals(modify.getString(R.string.label9_activity_modify_accessory), dialog());
        text(modify, R.id.tbmodifaccaddress1, "2");
        text(modify, R.id.tbmodifaccname, "Main junction");
        modify.findViewById(R.id.btsavemodifacc).performClick();
        // With address 2 again, the save goes through and the new name is stored.
        assertEquals("Main junction", db.showOneAcc(1, 0).getName());

        modify.findViewById(R.id.btconfigmodifacc).performClick();
        AccessoryConfig config = open(modify, AccessoryConfig.class);
        config.findViewById(R.id.btcon2b).performClick();
        assertEquals("1 2 8 8", states(1));
        config.finish();
        modify.finish();
        // With both screens closed, the main screen gets the accessory menu's RESULT_OK as if that
        // menu had returned normally.
        shadowOf(main).receiveResult(new Intent(main, AccessoryMenu.class), Activity.RESULT_OK, new Intent());

        AccessoryExecute execute = execute();
        assertEquals(Arrays.asList(R.drawable.a32, R.drawable.a162), icons(execute));
        pass(300);
        shadowOf((ListView) execute.findViewById(R.id.listview1)).performItemClick(1);
        // Row 1 is Junction, now with three states, so the third check button shows and the fourth
        // stays hidden; the third takes the same icon as the row.
        assertEquals(View.VISIBLE, execute.findViewById(R.id.btcheck2).getVisibility());
        assertEquals(View.GONE, execute.findViewById(R.id.btcheck3).getVisibility());
        assertEquals(R.drawable.a162, shadowOf(((ImageButton) execute.findViewById(R.id.btcheck2)).getDrawable()).getCreatedFromResId());
        execute.findViewById(R.id.btcheck2).performClick();
        assertEquals(0x8B, NetworkTask.Mes[4] & 0xFF);
        // Junction's second address is 2, so the switch shows as Out2 there.
        waitFor("Out2 at the second address", () -> station.output(2) == 2);
        // Waiting 350 goes past Junction's stored switch time of 300 before the release byte is
        // read.
        pass(350);
        assertEquals("released after the switch time", 0x83, NetworkTask.Mes[4] & 0xFF);
    }

    @Test
    public void deletesTheChosenAccessoryAndItsConfiguration() throws Exception {
        seed(1, -1, "Entry", 13, 2, R.string.label13_activity_add_accessory, 0);
        seed(3, 4, "Crossing", 9, 4, R.string.label14_activity_add_accessory, 0);
        start();
        AccessoryDelete delete = open(menu(R.id.btdeleteaccessory), AccessoryDelete.class);
        // Position 1 shows address 1, so Entry is the one deleted and Crossing stays.
        select(delete, R.id.sptodeleteacc, 1);
        assertEquals("1", text(delete.findViewById(R.id.tbdeleteaccaddress)));
        delete.findViewById(R.id.btsavedeleteacc).performClick();
        // Presses OK in the confirmation dialog that the delete button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(delete.getString(R.string.label9_activity_delete_accessory), ShadowToast.getTextOfLatestToast());
        // Entry's accessory row and its configuration both read back with address 0 once deleted,
        // while Crossing's still carry 3.
        assertEquals("0 0 3 3", db.showOneAcc(1, 0).getAddress() + " " + db.findAccConfig(1).getAddress() + " "
                + db.showOneAcc(3, 0).getAddress() + " " + db.findAccConfig(3).getAddress());
        // Only Crossing is left to pick.
        assertEquals(1, ((Spinner) delete.findViewById(R.id.sptodeleteacc)).getCount());
    }

    @Test
    public void switchesTwoThreeAndFourStateAccessoriesAndReadsTheirStatesBack() throws Exception {
        layout();
        start();
        connect();
        AccessoryExecute execute = execute();
        // The four icons follow the list order Entry, Signal, Yard, Crossing, each set from the
        // state read back from the station.
        waitFor("the states read back", () -> icons(execute).equals(
                Arrays.asList(R.drawable.a140, R.drawable.a30, R.drawable.a151, R.drawable.a102)));
        pass(200);
        ListView list = execute.findViewById(R.id.listview1);

        // Row 3 is Crossing, last as layout seeds it.
        shadowOf(list).performItemClick(3);
        execute.findViewById(R.id.btcheck0).performClick();
        assertEquals(0x8C, NetworkTask.Mes[4] & 0xFF);
        waitFor("the crossing's state 1", () -> station.output(3) == 1);
        // The row's icon already shows state 1 before the release.
        assertEquals(R.drawable.a100, (int) icons(execute).get(3));
        // Waiting 250 passes Crossing's switch time of 200.
        pass(250);
        assertEquals("released after the switch time", 0x84, NetworkTask.Mes[4] & 0xFF);
        execute.findViewById(R.id.btcheck3).performClick();
        waitFor("the crossing's state 4", () -> station.output(4) == 2);
        assertEquals(R.drawable.a103, (int) icons(execute).get(3));

        // Row 2 is Yard, at address 2.
        shadowOf(list).performItemClick(2);
        execute.findViewById(R.id.btcheck0).performClick();
        waitFor("the yard's state 1", () -> station.output(2) == 1);
        assertEquals(R.drawable.a150, (int) icons(execute).get(2));

        // The lights filter leaves only Signal and Crossing, so icons now has two entries.
        execute.findViewById(R.id.radioLight).performClick();
        // The buttons act on Signal: state 3 shows as Out1 at its second address 6, and state 2 as
        // Out2 at address 5.
        execute.findViewById(R.id.btcheck2).performClick();
        waitFor("the signal's state 3", () -> station.output(6) == 1);
        assertEquals(Arrays.asList(R.drawable.a32, R.drawable.a103), icons(execute));
        execute.findViewById(R.id.btcheck1).performClick();
        waitFor("the signal's state 2", () -> station.output(5) == 2);
        assertEquals(Arrays.asList(R.drawable.a31, R.drawable.a103), icons(execute));
    }

    @Test
    public void aTappedRowShowsItsStateByTheOutputsItsConfigurationSwapped() throws Exception {
        // Out2 first, as AccessoryConfig stores a two-state accessory's swapped outputs (output 1); Signal kept it when modified to three states.
        db.addOneAcc(new Accessory(1, -1, "Entry", 13, 0, RuntimeEnvironment.getApplication().getString(R.string.label13_activity_add_accessory), 2, -1, 1, -1, 0));
        // Entry's states are 2 then 1, the reverse of a new configuration's 1 and 2.
        db.addAccConfig(new AccConfig(1, 2, 1, -1, -1));
        db.addOneAcc(new Accessory(5, 6, "Signal", 2, 0, RuntimeEnvironment.getApplication().getString(R.string.label14_activity_add_accessory), 3, -1, 1, -1, 0));
        db.addAccConfig(new AccConfig(5, 1, 2, 4, 8));
        start();
        connect();
        AccessoryExecute execute = execute();
        waitFor("Entry read", () -> icons(execute).equals(Arrays.asList(R.drawable.a140, R.drawable.a32)));
        pass(300);
        ListView list = execute.findViewById(R.id.listview1);
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        // Tapping the rows redraws them from their configurations: Entry stays a140 while Signal
        // turns to a30.
        assertEquals(Arrays.asList(R.drawable.a140, R.drawable.a30), icons(execute));
    }

    @Test
    public void aFilterChosenWhileTheStatesAreReadHidesRowsThatAreStillRead() throws Exception {
        layout();
        start();
        connect();
        AccessoryExecute execute = execute();
        // Replies are handled only when the main looper runs, so the lights' replies come after the filter.
        execute.findViewById(R.id.radioTurnout).performClick();
        waitFor("the last accessory read", () -> MainActivity.tabaccstate.loadState(4) == 4);
        // Only the turnouts Entry and Yard are shown, though the lights' replies arrived after the
        // filter was chosen.
        assertEquals(Arrays.asList(R.drawable.a140, R.drawable.a151), icons(execute));
    }

    /**
     * Entry and Yard, turnouts on the two addresses of a half, on Out1 and Out2; Signal and Crossing, lights,
     * on Out1 of one address, the other never switched (Crossing's in group 0); Crossing comes last.
     */
    private void layout() throws Exception {
        seed(1, -1, "Entry", 13, 2, R.string.label13_activity_add_accessory, 0);
        seed(5, 6, "Signal", 2, 3, R.string.label14_activity_add_accessory, 0);
        seed(2, -1, "Yard", 14, 2, R.string.label13_activity_add_accessory, 0);
        seed(3, 4, "Crossing", 9, 4, R.string.label14_activity_add_accessory, 200);
        otherThrottle(0x52, 0x00, 0x88);
        otherThrottle(0x52, 0x00, 0x8B);
        otherThrottle(0x52, 0x01, 0x88);
        otherThrottle(0x52, 0x00, 0x8E);
    }

    /** The stored accessory at address: its second address, name, icon, type, states and switch time. */
    private String stored(int address) {
        // One string lets a single assertEquals check the whole row, e.g. "4 Crossing 9 Signal /
        // light 4 100".
        Accessory accessory = db.showOneAcc(address, 0);
        return accessory.getAddress1() + " " + accessory.getName() + " " + accessory.getNumicone() + " "
                + accessory.getTypeacc() + " " + accessory.getState() + " " + accessory.getSwtime();
    }

    private String states(int address) {
        // The configuration's four state values in order, e.g. "1 2 4 8" for a new four-state
        // accessory.
        AccConfig config = db.findAccConfig(address);
        return config.getState0() + " " + config.getState1() + " " + config.getState2() + " " + config.getState3();
    }

    private AccessoryMenu menu(int button) {
        // Every accessory menu button here is reached through the main screen's action_settings5
        // item.
        return menu(main, R.id.action_settings5, AccessoryMenu.class, button);
    }

    /** The switching screen from the main screen's button; the main screen's polling, which shares NetworkTask.Mes, stopped first. */
    private AccessoryExecute execute() throws InterruptedException {
        quiet();
        view(R.id.btAc1).performClick();
        return open(main, AccessoryExecute.class);
    }

    /** The state icons of the shown rows. */
    private static List<Integer> icons(AccessoryExecute execute) {
        List<Integer> icons = new ArrayList<>();
        for (AccessoryExecute.Item item : execute.items1) {
            // getCreatedFromResId gives the R.drawable id each row's drawable was made from, so
            // icons compare as resource ids.
            icons.add(shadowOf(item.ItemDrawable).getCreatedFromResId());
        }
        return icons;
    }
}
