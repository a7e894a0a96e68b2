/*
 * Drives the route screens reached from the main screen's menu, on top of StationHarness, which
 * supplies the started main screen, the command station and helpers such as start, connect, pass
 * and waitFor. Accessories and routes are seeded through SQLiteDatabaseHandler, and routes are
 * read back as one line of text per name. Drags are played by building the screen's own PassObject
 * and handing a drop event straight to the target view. Results such as the name screen's cancel
 * are handed back by hand, since Robolectric passes none between activities.
 */
package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Routes as a user reaches them from the main screen: create, modify, delete and execute, on a phone's height. */
@Config(qualifiers = "h640dp")
public class RoutesTest extends StationHarness {

    /**
     * Seeds accessories and routes and reads routes back, beside the screens.
     */
    private final SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void createsARouteByDraggingAndNamingItAndRefusesANameInUse() throws Exception {
        accessories();
        start();
        RouteCreate create = open(menu(R.id.btadd), RouteCreate.class);
        ListView accessories = create.findViewById(R.id.listview1);
        ListView route = create.findViewById(R.id.listview2);
        // Each drop moves an accessory out of the left list. Dropping on a route row, rather than
        // the pane, places the item ahead of the rows already there, which is why Signal leads in
        // the stored route.
        drag(create, accessories, 2, create.findViewById(R.id.pane2));
        drag(create, accessories, 0, create.findViewById(R.id.pane2));
        drag(create, accessories, 0, route.getChildAt(0));
        // Each tap on a route row steps its state by one: Signal tapped once stores 1, Crossing
        // tapped twice stores 2, and untapped Entry stores 0.
        shadowOf(route).performItemClick(0);
        shadowOf(route).performItemClick(1);
        shadowOf(route).performItemClick(1);
        assertEquals(0, accessories.getCount());
        // The lower-case name is stored upper-case, and the save ends with this dialog.
        name(create, "town");
        assertEquals(create.getString(R.string.label6_activity_route_create), dialog());
        // Each item reads as name, address, state and icon file number.
        assertEquals("TOWN: Signal 5 1 30, Crossing 3 2 100, Entry 1 0 140", stored("TOWN"));
        // A name already in use is refused, and the route keeps its three rows.
        name(create, "TOWN");
        assertEquals(create.getString(R.string.label5_activity_route_create), dialog());
        assertEquals(3, db.findRoute("TOWN").size());
    }

    @Test
    public void modifiesARouteByDraggingItemsInOutAndAroundAndTappingTheirStates() throws Exception {
        accessories();
        // Yard, at address 2, is the only accessory left outside TOWN, so it alone fills the left
        // list.
        seed(2, -1, "Yard", 14, 2, R.string.label13_activity_add_accessory, 0);
        // TOWN holds Entry in state 1, Signal in 0 and Crossing in 2.
        route("TOWN", 1, 1, 5, 0, 3, 2);
        start();
        RouteModify modify = open(menu(R.id.btmodify), RouteModify.class);
        pass(50);
        ListView accessories = modify.findViewById(R.id.listview1);
        ListView route = modify.findViewById(R.id.listview2);
        assertEquals(1, accessories.getCount());
        // Yard goes to the end of the route and Signal, at row 1, goes back to the accessories.
        // Yard, now row 2, is dropped on row 0 and moves ahead of it, giving Yard, Entry,
        // Crossing.
        drag(modify, accessories, 0, modify.findViewById(R.id.pane2));
        drag(modify, route, 1, modify.findViewById(R.id.pane1));
        drag(modify, route, 2, route.getChildAt(0));
        // Crossing's state goes from 2 to 3, while Entry's wraps from 1 to 0; Yard, new to the
        // route, starts at 0.
        shadowOf(route).performItemClick(2);
        shadowOf(route).performItemClick(1);
        modify.findViewById(R.id.btsaveroute).performClick();
        assertEquals(modify.getString(R.string.label4_activity_route_modify), dialog());
        // Yard's icon file number 150 is 10 × (14 + 1), from the 14 it was seeded with.
        assertEquals("TOWN: Yard 2 0 150, Entry 1 0 140, Crossing 3 3 100", stored("TOWN"));
    }

    @Test
    public void opensARouteToModifyAfterEveryAccessoryWasDeleted() throws Exception {
        accessories();
        route("TOWN", 1, 1, 5, 0);
        // Removes every accessory the route names, so its rows point at none.
        for (int address : new int[] {1, 5, 3}) {
            db.deleteAccessory(db.showOneAcc(address, 0));
        }
        start();
        RouteModify modify = open(menu(R.id.btmodify), RouteModify.class);
        pass(50);
        assertEquals(0, ((ListView) modify.findViewById(R.id.listview1)).getCount());
        // The screen still opens, with nothing to add and the route's two rows listed.
        assertEquals(2, ((ListView) modify.findViewById(R.id.listview2)).getCount());
    }

    @Test
    public void deletesTheChosenRouteThenTheLastAndTheMenuKnowsNoneIsLeft() throws Exception {
        accessories();
        // TOWN has one row and YARD has two.
        route("TOWN", 1, 1);
        route("YARD", 3, 2, 5, 1);
        start();
        RouteMenu menu = menu(R.id.btdelete);
        RouteDelete delete = open(menu, RouteDelete.class);
        // Spinner entry 1 is YARD, whose two rows fill the list.
        select(delete, R.id.cbdeleteroutename, 1);
        assertEquals(2, ((ListView) delete.findViewById(R.id.listview1)).getCount());
        delete.findViewById(R.id.btdeleteroute).performClick();
        assertEquals(delete.getString(R.string.label3_activity_route_delete), dialog());
        assertEquals("YARD: ", stored("YARD"));
        // After the delete, the spinner falls back to TOWN and its one row.
        assertEquals("TOWN", ((Spinner) delete.findViewById(R.id.cbdeleteroutename)).getSelectedItem());
        assertEquals(1, ((ListView) delete.findViewById(R.id.listview1)).getCount());
        // Deleting the last route closes the screen.
        delete.findViewById(R.id.btdeleteroute).performClick();
        assertTrue(delete.isFinishing());
        assertEquals(0, db.findAllRoutes().size());
        // Once the delete screen's cancel is back, the menu's modify button finds no route and
        // shows a dialog saying so.
        shadowOf(menu).receiveResult(new Intent(menu, RouteDelete.class), Activity.RESULT_CANCELED, null);
        menu.findViewById(R.id.btmodify).performClick();
        assertEquals(menu.getString(R.string.message_emptydatarte), dialog());
    }

    @Test
    public void executesARouteOneAccessoryAfterTheOtherAsTheStationAnswers() throws Exception {
        accessories();
        // TOWN sets Entry to 1, Crossing to 2 and Signal to 1, in that order.
        route("TOWN", 1, 1, 3, 2, 5, 1);
        start();
        connect();
        quiet();
        // btAc2 on the main screen starts RouteExecute.
        view(R.id.btAc2).performClick();
        RouteExecute execute = open(main, RouteExecute.class);
        pass(50);
        ListView rows = execute.findViewById(R.id.listview1);
        execute.findViewById(R.id.btexecuteroute).performClick();
        // Output 1 reaching 2 and the first row turning green together show that the first command
        // was answered.
        waitFor("the first accessory's reply", () -> station.output(1) == 2 && green(rows, 0));
        assertEquals("the next is sent on a later tick", 0, station.output(4));
        waitFor("the end message", () -> execute.getString(R.string.label4_activity_route_execute).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(green(rows, 1) && green(rows, 2));
        // These are the final outputs the station recorded after all three commands.
        assertEquals("2 1 2", station.output(1) + " " + station.output(4) + " " + station.output(5));
    }

    private static boolean green(ListView rows, int position) {
        // A row counts as done when its background is the mcpa_green1 colour.
        return ((ColorDrawable) rows.getChildAt(position).getBackground()).getColor() == rows.getContext().getColor(R.color.mcpa_green1);
    }

    /**
     * A long press on the row at position and its drop on target, played to target's listener. Robolectric has no
     * drag surface, so startDrag carries nothing: the drop gets the local state that the screen's long-press
     * listener hands to startDrag, its PassObject of the row, its item and the list that holds it.
     */
    private static void drag(Activity screen, ListView list, int position, View target) throws Exception {
        Object item = list.getItemAtPosition(position);
        // The screen goes first, as the nested PassObject constructor takes it, followed by the
        // row view, its item and the adapter's list read through getList.
        Object state = ReflectionHelpers.callConstructor(Class.forName(screen.getClass().getName() + "$PassObject"),
                ClassParameter.from(screen.getClass(), screen), ClassParameter.from(View.class, list.getChildAt(position)),
                ClassParameter.from(item.getClass(), item),
                ClassParameter.from(List.class, ReflectionHelpers.callInstanceMethod(list.getAdapter(), "getList")));
        // Only a drop is played; no drag-start or drag-enter event comes before it.
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(state).build();
        // Calls the target's drag listener as the framework would on a drop.
        ReflectionHelpers.callInstanceMethod(target, "callDragEventHandler", ClassParameter.from(DragEvent.class, drop));
        pass(50);
    }

    /** The name screen that the save button opens, given the name and closed as the user does. */
    private static void name(Activity screen, String name) {
        screen.findViewById(R.id.btsaveroute).performClick();
        RouteName naming = open(screen, RouteName.class);
        text(naming, R.id.tbroutename, name);
        naming.findViewById(R.id.btsaveroute).performClick();
        // Saving a name closes the name screen. Handing its cancel back lets the calling screen
        // show the outcome, which dialog() reads.
        assertTrue(naming.isFinishing());
        shadowOf(screen).receiveResult(new Intent(screen, RouteName.class), Activity.RESULT_CANCELED, null);
    }

    private void accessories() {
        seed(1, -1, "Entry", 13, 2, R.string.label13_activity_add_accessory, 0);
        seed(5, 6, "Signal", 2, 3, R.string.label14_activity_add_accessory, 0);
        seed(3, 4, "Crossing", 9, 4, R.string.label14_activity_add_accessory, 0);
    }

    /** Stores a route as RouteCreate does: one row for each accessory address and the state it is to take, in order. */
    private void route(String name, int... addressesAndStates) {
        // Arguments are read in pairs: an address, then the state it is to take.
        for (int i = 0; i < addressesAndStates.length; i += 2) {
            Accessory accessory = db.showOneAcc(addressesAndStates[i], 0);
            Route item = new Route();
            item.setRouteName(name);
            item.setAccessoryId(accessory.getAddress());
            item.setIconeNum(accessory.getNumicone());
            // The icon file number is 10 × (icon number + 1), so Entry's stored 140 comes from
            // icon number 13.
            item.setIconeFileNum(10 * (accessory.getNumicone() + 1));
            item.setIconeSate(addressesAndStates[i + 1]);
            item.setIconeFamilly(0);
            item.setItemString(accessory.getName());
            item.setReserved("0");
            db.addAccessoryRoute(item);
        }
    }

    private String stored(String name) {
        List<String> items = new ArrayList<>();
        // Lists items in findRoute's order. A name with no rows gives just the name and colon, as
        // YARD shows after its delete.
        for (Route item : db.findRoute(name)) {
            items.add(item.getItemString() + " " + item.getAccessoryId() + " " + item.getIconeState() + " " + item.getIconeFileNum());
        }
        return name + ": " + String.join(", ", items);
    }

    private RouteMenu menu(int button) {
        // The route screens hang off the main screen's options item action_settings6.
        return menu(main, R.id.action_settings6, RouteMenu.class, button);
    }
}
