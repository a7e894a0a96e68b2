/*
 * Shows the accessories stored in the SQLite database as a list of state icons, lets the user
 * switch one through two to four buttons, and keeps the icons in step with status frames from the
 * command station reached through NetworkTask. At start it loads the accessories into parallel
 * string lists that share one index, builds Item rows from them, then queries the first
 * accessory's group with getAllAccessoryStatus. Each accessory-status reply is split into frames
 * by analyseCommand and dispatched by decodeCommand, which updates a row and sends the query for
 * the next address until the last accessory has been asked. A row tap sets acc and the visible
 * buttons; a button maps its state through the accessory's AccConfig masks and builds 0x52 frames
 * in the shared NetworkTask.Mes buffer. Requests and replies are paired through commandrequest and
 * statuscde, and SendCommand arms MainActivity.watchdog, which analyseCommand clears and a
 * one-second timer task checks before trying to reconnect.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its state lives in fields shared by the UI listeners, the reply decoder and the timer task. The
 * parallel lists and items1 must stay in step, since rows and lists find an accessory by its
 * address in each.
 */
public class AccessoryExecute extends Activity {
    ListView listView1, listView2, listView3;
    ItemsListAdapter myItemsListAdapter1, myItemsListAdapter2, myItemsListAdapter3;
    LinearLayoutListView area1, area2, area3;
    ItemsListAdapter srcAdapter;
    ItemsListAdapter destAdapter;
    /**
     * items1 is the list that listView1 shows. initItems creates it and hands the same object to
     * myItemsListAdapter1, and initItemsByFamilly clears and refills it in place. Row positions
     * from findAccessoryinListview therefore follow the current filter, not listaccid.
     */
    List<Item> items1, items2, items3;
    // Used to save the color of the listview before the selection
    int resumeColor;
    // used to store the position of the selected item in the listview
    private static int memposition = -1;

    /**
     * setAccessory and both status-request methods set this to "busy"; only the status requests
     * check it, and they return early while it is busy. decodeCommand sets it back to "Ready" when
     * it uses an accessory-status reply, so until such a reply arrives every later status request
     * is skipped.
     */
    private String statuscde="Ready";  // busy, Ready
    /**
     * The accessory that button presses and decoded replies apply to. onCreate sets it to the
     * first listed address; row clicks, initList and each step of the status chain replace it. It
     * stays null when the database is empty.
     */
    Accessory acc = null;
    private String ipaddressofserver;
    private int port;
    /**
     * Names the reply the code waits for: "SET_ACCESSORY", "ACCESSORY_STATUS" or
     * "ALL_ACCESSORY_STATUS". decodeCommand reads it when a frame starting with 66 arrives and
     * clears it after decoding; the last value also drives the query chain.
     */
    private String commandrequest = "";
    /**
     * Several acknowledgement and status replies in decodeCommand set this to true. The timer task
     * clears it on each tick while MainActivity.isconnected is true.
     */
    private boolean oktosend=true;
    /**
     * Watchdog period in timer ticks. timewd counts the one-second ticks, and when it reaches
     * nbtimewd the timer checks whether the last command got an answer.
     */
    private int nbtimewd=8;
    private int timewd=0;
    /**
     * Connect timeout in milliseconds passed to Socket.connect; the timer task lowers it to 50
     * before each reconnect attempt.
     */
    private int timeoutconnection=750;

    // Index (in listaccid) of the accessory whose status is being queried
    static int nbaccessorytoquery;
    /**
     * Each call creates a new handler in db. loadAccessories pairs it with closeDB, and onCreate
     * then assigns a fresh handler, which later lookups in decodeCommand, the click listener and
     * initList use.
     */
    protected void openDB() {
        db = new SQLiteDatabaseHandler(this);
    }

    // Closing database connection
    protected void closeDB() {
        db.close();
    }
    // SQLite database handler
    SQLiteDatabaseHandler db;
    // Used for decoded frame
    List<String> DecodedFrame = new ArrayList<String>();
    /**
     * Gates most of the Log calls; a few, such as those in initItems and displayAccessoryState,
     * are written whatever its value.
     */
    final boolean debugmode = true;
    /**
     * Set by loadAccessories. While it is true, onCreate builds no rows, sends no query and shows
     * a warning, and the family filter ignores changes.
     */
    private boolean emptydatabase=true;
    // Defines some variables for treating incoming bytes
    private int m_Input1=-1;
    /**
     * m_Input1 to m_Input8 hold the eight inputs of a "Feedback" group as 0 or 1, and -1 until
     * decoded. A status byte with bit 4 clear fills inputs 1-4 from bits 0-3; with bit 4 set it
     * fills inputs 5-8.
     */
    private int m_Input2=-1;
    private int m_Input3=-1;
    private int m_Input4=-1;
    private int m_Input5=-1;
    private int m_Input6=-1;
    private int m_Input7=-1;
    private int m_Input8=-1;
    /**
     * One of four labels chosen from bits 5-6 of the status byte; it keeps the last decoded value
     * between replies.
     */
    private String AccessoryType="FutureUse";
    /**
     * AccAddress and AccAddress1 hold the addresses of the two accessories in the decoded nibble.
     * The status-request methods also overwrite AccAddress with the address they were asked for.
     */
    private int AccAddress=0;
    private int AccAddress1=0;
    /**
     * True when bit 7 of the last status byte was set; DecodeAccessoryStatus then stops early.
     */
    private Boolean CommandNotCompleted=false;
    /**
     * Alternates during the ALL_ACCESSORY_STATUS chain. It is set after the second address of a
     * three- or four-state accessory is queried, and cleared when the reply to that query moves
     * the chain on.
     */
    private boolean query2ndaddress=false;
    private int accaccessorynumber = 0; // Number associated with the accessory
    private int accessorystate = -1;   // State of the accessory
    /**
     * analyseCommand sets this when the receive buffer starts with 0xFF 0xFD 0x42, so
     * decodeCommand also decodes a status frame that no request asked for. It is cleared once such
     * a frame is handled.
     */
    private Boolean AccessoryEvt=false;
    int m_AccessoryState=-1;
    int m_AccessoryState1=-1;
    private boolean resend=false;
    private ImageButton btcheck0, btcheck1, btcheck2, btcheck3;
    private RadioGroup radioGroupFamilly;
    private TextView tvName;
    private float lastX;
    // Variables used to keep the status of the accessories
    int m_output1 = -1;
    /**
     * m_output1 holds the first accessory's bits 0-1 as 0, 1 or 2, and m_output2 the second
     * accessory's bits 2-3 unshifted as 0, 4 or 8. -10 means both bits set, -5 a busy reply and
     * -1000 the half that does not belong to acc. The _01 and _02 fields split each value into its
     * two bits.
     */
    int m_output1_01 = -1;
    int m_output1_02 = -1;

    int m_output2 = -1;
    int m_output2_01 = -1;
    int m_output2_02 = -1;
    /**
     * True when a decoded output differs from the value stored in MainActivity.tabaccstate for
     * that address. They are computed only for accessories with three or more states, and
     * decodeCommand reads them to decide whether to redraw.
     */
    private boolean eventaccessory1=false;
    private boolean eventaccessory2=false;
    /**
     * One-based state last requested or decoded. decodeCommand keeps the previous value when no
     * configured mask matches, so a row can be redrawn with an older state.
     */
    private int thestate=1;
    /**
     * setAccessoryState sets these before it sends each half of a two-address accessory; a flag is
     * false when that half's mask bits are zero. setAccessory1 and setAccessory2 read the other
     * half's flag.
     */
    private boolean output1active=true;
    private boolean output2active=true;
    private boolean lastaccessorytoget = false;
    // Prepare some lists
    String accessoryId = "";
    /**
     * listaccid and the lists below are parallel: index i in each describes the same accessory.
     * loadAccessories fills them in database order, keeping numbers as strings that are parsed at
     * each use.
     */
    List<String> listaccid = new ArrayList<String>();
    List<String> listaccid1 = new ArrayList<String>();
    List<String> listaccname1 = new ArrayList<String>();
    List<String> listaccsymbol = new ArrayList<String>();

    /**
     * listaccstate holds the number of states minus one; listaccstatus holds the zero-based state
     * the row currently shows.
     */
    List<String> listaccstate = new ArrayList<String>();
    List<String> listaccstatus = new ArrayList<String>();
    List<String> listaccstatus1 = new ArrayList<String>();
    /**
     * listaccoutput and listaccoutput1 hold the output setting of the first and second address,
     * which the click listener uses to order the icon images.
     */
    List<String> listaccoutput = new ArrayList<String>();
    List<String> listaccoutput1 = new ArrayList<String>();

    List<String> listaccfamilly = new ArrayList<String>();    // 0 = Turnout, 1 = Light, 2 = Other Accessories
    // Number of the icon file for each icon
    int[] numficicone = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180,190, 200, 210, 220, 230, 240, 250, 260, 270, 280, 290, 300, 310, 320, 330, 340, 350, 360, 370, 380, 390, 400, 410, 420};
    // The second array represent the number of states for each icon
    int[] stateicone = {2,2,3,2,3,2, 2,2,3,4,2, 3,2,2,2,3,2,4, 2,2,2,4,4,2,2,2, 2,2,2,2,2,2,2,2, 3,4,2,2,3,3,4,3};
    // This third array gives the family of each icon
    int[] famillyicone = {1,1,1,2,2,2,  1,1,1,1,1,1,1,0,0,0,0,0,
                          0,0,0,0,0,2,2,2,2,2, 2,2,2,2,2,1,1,1,1,1,  1,1,1,1};

    // get the id of an icon file
    private int getId(String pVariableName) {
        // Looks up a drawable by resource name in this package. Resources.getIdentifier returns 0
        // when no such drawable exists, and getDrawable(0) then throws.
        return getResources().getIdentifier(pVariableName, "drawable", getPackageName());
    }
    // Get the number of file icone for the selected picto
    private int getNumFileIcone(int numpicto){
        // We limit the range of icone
        if (numpicto > 42) numpicto = 0;
        // Icon files are numbered ten apart per picto, with numficicone[p] equal to 10*(p+1), and
        // a state is added to that base: picto 2 in state 1 uses drawable a31. Only values above
        // 42 are replaced by 0.
        return numficicone[numpicto];
    }

    /**
     * Gives how many states the picto's image set has, which bounds the cycling in the row click
     * listener; picto 9 gives 4.
     */
    private int getStateIcone(int numpicto){
        // We limit the range of icone
        if (numpicto > 42) numpicto = 0;
        return stateicone[numpicto];
    }

    /**
     * Gives the picto's family as 0, 1 or 2, the same values loadAccessories stores in
     * listaccfamilly; picto 13 gives 0.
     */
    private int getFamillyIcone(int numpicto){
        // We limit the range of icone
        if (numpicto > 42) numpicto = 0;
        return famillyicone[numpicto];
    }

    /**
     * Rebuilds items1 in place with the accessories whose family equals myfamily, or with all of
     * them for -1. It then has the adapter redraw from that same list object.
     */
    private void initItemsByFamilly(int myfamily) {
        items1.clear();
        if (myfamily!=-1) {
            for (int i = 0; i < listaccid.size(); i++) {
                int a = Integer.parseInt(listaccfamilly.get(i));
                if (a==myfamily) {
                    Integer perm = Integer.parseInt(listaccsymbol.get(i));
                    // We determine the corresponding icone indice in the list
                    Integer pnum = numficicone[perm];
                    // We add the state to the icone indice
                    pnum = pnum +Integer.parseInt(listaccstate.get(i));
                    // The drawable adds listaccstate, the state count minus one, to the base
                    // number. Symbol 0 of a two-state accessory gives a11, and its Item starts
                    // with IconeState 1.
                    Drawable pDrawable = getResources().getDrawable(getId("a" + pnum));
                    // Item arguments in order: image, name, picto, state, base file number, first
                    // address, family, second address and the two output settings.
                    Item item1 = new Item(pDrawable, listaccname1.get(i), perm, Integer.parseInt(listaccstate.get(i)), numficicone[perm], Integer.parseInt(listaccid.get(i)), Integer.parseInt(listaccfamilly.get(i)), Integer.parseInt(listaccid1.get(i)),Integer.parseInt(listaccoutput.get(i)),Integer.parseInt(listaccoutput1.get(i)));
                    items1.add(item1);
                }
            }
        }
        else {
            for (int i = 0; i < listaccid.size(); i++) {
                Integer perm = Integer.parseInt(listaccsymbol.get(i));
                // We determine the corresponding icone indice
                Integer pnum = numficicone[perm];
                // We add the state to the icone indice
                pnum = pnum +Integer.parseInt(listaccstate.get(i));
                Drawable pDrawable = getResources().getDrawable(getId("a" + pnum));
                Item item1 = new Item(pDrawable, listaccname1.get(i), perm, Integer.parseInt(listaccstate.get(i)), numficicone[perm], Integer.parseInt(listaccid.get(i)), Integer.parseInt(listaccfamilly.get(i)),Integer.parseInt(listaccid1.get(i)),Integer.parseInt(listaccoutput.get(i)),Integer.parseInt(listaccoutput1.get(i)));
                items1.add(item1);
            }
        }
        myItemsListAdapter1.list = items1;
        myItemsListAdapter1.notifyDataSetChanged();
    }

    /**
     * Builds items1 and its adapter from the lists loadAccessories filled, and wires the click,
     * long-click and scroll listeners. It reads listaccid.get(0) at the end, so it needs at least
     * one accessory; onCreate checks this through emptydatabase.
     */
    private void initItems() {
        items1 = new ArrayList<Item>();
        for (int i = 0; i < listaccid.size(); i++) {
            Integer perm = Integer.parseInt(listaccsymbol.get(i));
            // We determine the corresponding icone indice
            Integer pnum = numficicone[perm];
            // We add the state to the icone indice
            pnum = pnum +Integer.parseInt(listaccstate.get(i));
            Log.i("[RtD Info]", "Indice Icone:=" + pnum);
            Log.i("RT Accessory ", "Indice tableau ==> " + perm);
            Drawable pDrawable = getResources().getDrawable(getId("a" + pnum));
            Item item1 = new Item(pDrawable, listaccname1.get(i), perm, Integer.parseInt(listaccstate.get(i)), numficicone[perm], Integer.parseInt(listaccid.get(i)), Integer.parseInt(listaccfamilly.get(i)),Integer.parseInt(listaccid1.get(i)),Integer.parseInt(listaccoutput.get(i)),Integer.parseInt(listaccoutput1.get(i)));
            items1.add(item1);
        }
        // myItemsListAdapter1 keeps a reference to items1, so later in-place edits of items1 show
        // after notifyDataSetChanged.
        myItemsListAdapter1 = new ItemsListAdapter(this, items1);
        listView1.setAdapter(myItemsListAdapter1);
        listView1.setOnItemClickListener(listOnItemClickListener);
        // Scrolling repaints row backgrounds white, which drops the green highlight a click puts
        // on a row.
        listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (int i = firstVisibleItem; i < visibleItemCount; i++) {
                    listView1.getChildAt(i).setBackgroundColor(getResources().getColor(android.R.color.white));
                }
            }

        });
        // A long press starts a drag of the row through myOnItemLongClickListener.
        listView1.setOnItemLongClickListener(myOnItemLongClickListener);

        // Colour restored on a row when a drag leaves it or ends.
        resumeColor = getResources().getColor(android.R.color.background_light);

        // Starts the status chain at index 0; decodeCommand advances nbaccessorytoquery after each
        // completed group.
        nbaccessorytoquery=0;
        accessoryId = listaccid.get(0);
    }

    //=================================================================
    private boolean removeItemToList(List<Item> list, Item item){
        // Returns true only when the item was in the list. Both drop handlers add the item to the
        // target only then, so an item is never copied.
        return list.remove(item);
    }

    private boolean addItemToList(List<Item> list, Item item){
        return list.add(item);
    }

    //=================================================================
    class PassObject{
        View view;
        Item item;
        List<Item> srcList;

        PassObject(View v, Item i, List<Item> l){
            view = v;
            item = i;
            srcList = l;
        }
    }


    //===================================
    // Return the output of the accessory
    private int findAcessoryOutput(int address) {
        // Finds the first entry whose address string equals the decimal form of address and
        // returns its first-address output setting. An unknown address gives 0, the same as a
        // stored 0.
        for (int i = 0; i < listaccid.size(); i++) {
            if (listaccid.get(i).equals(String.valueOf(address)))
                return Integer.parseInt(listaccoutput.get(i));
        }
        return 0;
    }

    /**
     * Same lookup on the second address: it matches in listaccid1 and returns the value from
     * listaccoutput1.
     */
    private int findAcessoryOutput1(int address) {
        for (int i = 0; i < listaccid1.size(); i++) {
            if (listaccid1.get(i).equals(String.valueOf(address)))
                return Integer.parseInt(listaccoutput1.get(i));
        }
        return 0;
    }

    /**
     * Adds back the one that loadAccessories removed, giving the state count: a stored "3" returns
     * 4.
     */
    private int getAcessoryState(int address) {
        for (int i = 0; i < listaccid.size(); i++) {
            if (listaccid.get(i).equals(String.valueOf(address))) {
                // Find the number of state of the accessory: listaccstate holds it less one
                return Integer.parseInt(listaccstate.get(i)) + 1;
            }
        }
        return 2;  // default value
    }

    /**
     * Clears the lists, reads every accessory from the database and appends one entry per
     * accessory to each list. It then records whether any accessory was found and closes the
     * handler.
     */
    private void loadAccessories(){
        //  When the activity is launched, The databank is opened
        openDB();
        listaccid.clear();
        listaccname1.clear();
        listaccsymbol.clear();
        listaccstate.clear();
        listaccstatus.clear();
        listaccoutput.clear();
        listaccstatus1.clear();
        listaccoutput1.clear();
        List<Accessory> accessories = new LinkedList<Accessory>();
        accessories = db.showAllAcc();
        //  Retrieve the data from the DB
        for (int i = 0; i < accessories.size(); i++) {
            listaccid.add(String.valueOf(accessories.get(i).getAddress()));
            listaccid1.add(String.valueOf(accessories.get(i).getAddress1()));
            listaccsymbol.add(String.valueOf(accessories.get(i).getNumicone()));
            listaccname1.add(accessories.get(i).getName());
            // we test each type of accessories to assign them to a family determined by an integer
            if (accessories.get(i).getTypeacc().contains(getResources().getString(R.string.label13_activity_add_accessory)) || accessories.get(i).getTypeacc().contains(getResources().getString(R.string.label13A_activity_add_accessory))) listaccfamilly.add("0");
            if (accessories.get(i).getTypeacc().contains(getResources().getString(R.string.label14_activity_add_accessory)) || accessories.get(i).getTypeacc().contains(getResources().getString(R.string.label14A_activity_add_accessory))) listaccfamilly.add("1");
            if (accessories.get(i).getTypeacc().contains(getResources().getString(R.string.label15_activity_add_accessory)) || accessories.get(i).getTypeacc().contains(getResources().getString(R.string.label15A_activity_add_accessory))) listaccfamilly.add("2");
            if (debugmode) Log.i("[RTD Info]", "Address of accessory = " + accessories.get(i).getAddress() + " States = " + accessories.get(i).getState());
            // On enlève 1 aux nombre d'état car cela facilite la gestion du tableau
            listaccstate.add(String.valueOf(accessories.get(i).getState()-1));
            listaccstatus.add(String.valueOf(accessories.get(i).getStatus()));
            listaccstatus1.add(String.valueOf(accessories.get(i).getStatus1()));
            listaccoutput.add(String.valueOf(accessories.get(i).getAccessoryOutput()));
            listaccoutput1.add(String.valueOf(accessories.get(i).getAccessoryOutput1()));
        }
        if (accessories.size()>0) emptydatabase=false;
        else emptydatabase=true;
        // db is closed here; onCreate assigns a new handler before any further lookup.
        closeDB();
    }
    //===================================================
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btcheck0:
                    if (MainActivity.isconnected) {
                        int tabpointer = findAccessoryinArray(acc.getAddress());
                        listaccstatus.set(tabpointer, String.valueOf(0));
                        displayAccessoryState(findAccessoryinListview(acc.getAddress()), String.valueOf(0));
                        setAccessoryState(acc, 1, acc.getSwtime());
                    }
                    break;
                case R.id.btcheck1:
                    if (MainActivity.isconnected) {
                        int tabpointer = findAccessoryinArray(acc.getAddress());
                        listaccstatus.set(tabpointer, String.valueOf(1));
                        displayAccessoryState(findAccessoryinListview(acc.getAddress()), String.valueOf(1));
                        setAccessoryState(acc, 2, acc.getSwtime());
                    }
                    break;
                case R.id.btcheck2:
                    if (MainActivity.isconnected) {
                        int tabpointer = findAccessoryinArray(acc.getAddress());
                        listaccstatus.set(tabpointer, String.valueOf(2));
                        displayAccessoryState(findAccessoryinListview(acc.getAddress()), String.valueOf(2));
                        setAccessoryState(acc, 3, acc.getSwtime());
                    }
                    break;
                case R.id.btcheck3:
                    if (MainActivity.isconnected) {
                        int tabpointer = findAccessoryinArray(acc.getAddress());
                        listaccstatus.set(tabpointer, String.valueOf(3));
                        displayAccessoryState(findAccessoryinListview(acc.getAddress()), String.valueOf(3));
                        setAccessoryState(acc, 4, acc.getSwtime());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //===================================================
    public void DecodeAccessoryStatus(String buffer) {
        // Decodes an accessory-status frame "66-g-s", where g is the group number and s the status
        // byte, both decimal. It sets CommandNotCompleted and AccessoryType and fills m_Input1-8
        // for feedback groups. For other groups it sets AccAddress, AccAddress1, m_output1 and
        // m_output2, plus the event flags for accessories with three or more states. It reads acc,
        // so acc must be non-null.
        String[] datavalues = buffer.split("-");
        // Determine the first accessory of the group of 4 accessories
        int arraynumber=Integer.parseInt(datavalues[1]);
        if (debugmode) {
            Log.i("[RTD Info]", "Accessory Group ==> " + String.valueOf(arraynumber));
        }
        // Group g covers addresses 4g+1 to 4g+4, so this offset is added to the slot positions 1-4
        // below; group 2 gives 8 and addresses 9-12.
        arraynumber=arraynumber*4;
        if (debugmode) {
            Log.i("[RTD Info]", "First Accessory in the Group ==> " + String.valueOf(arraynumber + 1));
        }
        // Then look at the status of the byte
        int status = Integer.parseInt(datavalues[2]);
        // Test if command is ready
        CommandNotCompleted=((status & 0x80)==0x80);
        // A busy reply sets m_output1 to -5 and leaves the addresses, m_output2 and the event
        // flags as the previous reply left them.
        if (CommandNotCompleted) {  // If command is not ready then return
            m_output1=-5;
            return;
        }
        // Determine the accessory Type
        if ((status & 0x60)==0x00) AccessoryType="WithoutFeedback";
        if ((status & 0x60)== 0x20) AccessoryType="WithFeedback";
        if ((status & 0x60)== 0x40) AccessoryType="Feedback";
        if ((status & 0x60)== 0x60) AccessoryType="FutureUse";
        // If type accessory is Feedback then decode the 8 digit
        if (AccessoryType =="Feedback") {
            // For a feedback group the address is the group number plus one, not 4g+1; group 3
            // gives 4.
            AccAddress=Integer.parseInt(datavalues[1])+1;
            if ((status & 0x10)==0) {
                if ((status & 0x01)==0x01) m_Input1=1;
                else m_Input1=0;
                if ((status & 0x02)==0x02) m_Input2=1;
                else m_Input2=0;
                if ((status & 0x04)==0x04) m_Input3=1;
                else m_Input3=0;
                if ((status & 0x08)==0x08) m_Input4=1;
                else m_Input4=0;
            }
            if ((status & 0x10)==0x10) {
                if ((status & 0x01)==0x01) m_Input5=1;
                else m_Input5=0;
                if ((status & 0x02)==0x02) m_Input6=1;
                else m_Input6=0;
                if ((status & 0x04)==0x04) m_Input7=1;
                else m_Input7=0;
                if ((status & 0x08)==0x08) m_Input8=1;
                else m_Input8=0;
            }
        }
        // if not type Feedback then decode the 4 digit
        if (AccessoryType !="Feedback") {
            // Determine the case 0x10 or 0x00 (upper or lower nibble)
            int upperlowernibble=0;
            if ((status & 0x10)==0x10) {
                upperlowernibble=1;
            }
            else
            {
                upperlowernibble=0;
            }
            // Bits 0-1 belong to the first accessory of the nibble pair and bits 2-3 to the
            // second. They are kept unshifted, so stateTurnout2 is 0, 4, 8 or 12.
            int stateTurnout1=status & 0x03;
            int stateTurnout2=status & 0x0C;
            if (debugmode) {
                Log.i("[RTD AccConfig]", "StateTurnout1 ==> " + String.valueOf(stateTurnout1) + " StateTurnout2 ==> " + String.valueOf(stateTurnout2));
                Log.i("[RTD AccConfig]", "Nibble ==> " + String.valueOf(upperlowernibble));
            }
            // Retrieve the address of the accessories
            int adr=1+2*upperlowernibble;   // Address of the Accessory1 of the group (1 or 3), whatever its bits
            int adr1=2+2*upperlowernibble;  // Address of the Accessory2 of the group (2 or 4), whatever its bits
            // Example with g 1 and s 0x15: no busy bit, type "WithoutFeedback", nibble bit set,
            // stateTurnout1 1 gives adr 3 and stateTurnout2 4 gives adr1 4. So AccAddress is 7,
            // AccAddress1 is 8, m_output1 is 1 and m_output2 is 4.
            AccAddress=adr+arraynumber;
            AccAddress1=adr1+arraynumber;
            if (debugmode) Log.i("[RTD AccConfig]", "Address ==> "+String.valueOf(AccAddress)+" Address1 ==> "+String.valueOf(AccAddress1));
            // Save the status of accessory currently managed
            if (stateTurnout1==0) {m_output1=0;m_output1_01=0;m_output1_02=0;}
            if (stateTurnout1==1) {m_output1=1;m_output1_01=1; m_output1_02=0;}
            if (stateTurnout1==2) {m_output1=2;m_output1_01=0; m_output1_02=1;}
            // Both output bits set is marked -10; m_output1_01 and m_output1_02 keep their
            // previous values in that case.
            if (stateTurnout1==3) {m_output1=-10;}

            if (stateTurnout2==0) {m_output2=0;m_output2_01=0; m_output2_02=0;}
            if (stateTurnout2==4) {m_output2=4;m_output2_01=1; m_output2_02=0;}
            if (stateTurnout2==8) {m_output2=8;m_output2_01=0; m_output2_02=1;}
            if (stateTurnout2==12) {m_output2=-10;}

            // specific case for accessories with a single address in the group
            if (acc.getState()==2) {
                // For a two-state accessory only one address of the pair belongs to acc, and the
                // other output becomes -1000. The ALL_ACCESSORY_STATUS branch of decodeCommand
                // uses this to tell which half applies: with acc at address 7, AccAddress 7 sets
                // m_output2 to -1000.
                if (AccAddress==acc.getAddress()) m_output2=-1000;
                if (AccAddress1==acc.getAddress()) m_output1=-1000;
            }
            if (acc.getState()>=3) {
                // Event detection compares each output with the value stored for its address in
                // MainActivity.tabaccstate. A difference is saved and flags an event unless the
                // stored value read back is -5000; an equal value clears the flag.
                if (debugmode) Log.i("[RTD Info]", "State Accessory1 Strored ==> " + String.valueOf(MainActivity.tabaccstate.loadState(AccAddress)) + " State of Accessory1 ==> " + String.valueOf(m_output1));
                if (MainActivity.tabaccstate.loadState(AccAddress) != m_output1) {
                    // The state is different  and therefore is a new event
                    MainActivity.tabaccstate.saveState(AccAddress, m_output1);
                    if (MainActivity.tabaccstate.loadState(AccAddress) != -5000) eventaccessory1=true;
                } else eventaccessory1=false;
                if (debugmode) Log.i("[RTD Info]", "State Accessory2 Strored ==> " + String.valueOf(MainActivity.tabaccstate.loadState(AccAddress1)) + " State of Accessory2 ==> " + String.valueOf(m_output2));
                if (MainActivity.tabaccstate.loadState(AccAddress1) != m_output2) {
                    // The state is different  and therefore is a new event
                    MainActivity.tabaccstate.saveState(AccAddress1, m_output2);
                    if (MainActivity.tabaccstate.loadState(AccAddress1) != -5000) eventaccessory2=true;
                } else eventaccessory2 = false;
            }
        }
    }
    //===================================================
    // Called for switch button
    void displayAccessoryState(int tabpointer, String state) {
        if (tabpointer<0) return;  // -10: the accessory's row is hidden by the type filter
        Log.i("[Rtd Info]", "tabpointer ==> " + String.valueOf(tabpointer));
        Drawable pDrawable = getResources().getDrawable(getId("a10"));
        Item item1 = new Item(pDrawable, "", 0, 0, 0, 0,0,0,0,0);
        item1 = items1.get(tabpointer);
        Log.i("[Rtd Info]", "Number of states for this accessory = " + String.valueOf(getAcessoryState(item1.AccessoryId)));
        // The new state replaces IconeState, and the image becomes "a" plus the picto's base
        // number plus the state: IconeNum 1 in state 1 gives a21.
        item1.IconeState=Integer.parseInt(state);
        item1.ItemDrawable = getResources().getDrawable(getId("a" + String.valueOf(getNumFileIcone(item1.IconeNum) + item1.IconeState)));
        // rafraichir l'écran
        items1.set(tabpointer, item1);
        // items1 is edited in place, so the adapter redraws the changed row on
        // notifyDataSetChanged.
        myItemsListAdapter1.list = items1;
        myItemsListAdapter1.notifyDataSetChanged();
    }
    //===================================================
    private String ConvertByte(Byte arg)
    {
        // Masks the signed byte to its unsigned value before formatting: byte -1 gives "255" and
        // byte 0x42 gives "66".
        return String.valueOf(arg & 0xFF);
    }

    //===================================================
    // Determine if the state has changed for one of the accessories
    private int findAccessoryChangeState(int acc1, int acc2,int status1, int status2) {
        // Returns acc2 when both changed, since its test runs second, and -10 when neither did. A
        // value of -1 for status1 or status2 never counts as a change.
        int result=-10;
        // Each match overwrites result, so when addresses are duplicated the last entry decides.
        for (int i = 0; i < listaccid.size(); i++) {
            if ((Integer.parseInt(listaccid.get(i)) == acc1) && Integer.parseInt(listaccstatus.get(i)) != status1 && status1 != -1)
                result = acc1;
            if ((Integer.parseInt(listaccid.get(i))==acc2) && Integer.parseInt(listaccstatus.get(i)) != status2 && status2 != -1)
                result = acc2;
        }
        return result;
    }

    private int findAccessoryinArray(int address) {
        // Returns the index, in the parallel lists, of the last entry with this address, or -10
        // when no entry has it.
        int result=-10;
        for (int i = 0; i < listaccid.size(); i++) {
            if (Integer.parseInt(listaccid.get(i))==address)
                result=i;
        }
        return  result;
    }

    private int findAccessoryinListview(int address) {
        // Returns the row position in items1, which holds only the rows of the current family
        // filter, so a hidden accessory gives -10; the last matching row wins.
        int result=-10;
        for (int i = 0; i < items1.size(); i++) {
            if (items1.get(i).AccessoryId==address) result=i;
        }
        return  result;
    }
    // ===============================================
    //  This function is called for decoding the command
    private void decodeCommand() {
        // Handles each frame that analyseCommand stored by splitting it into integers.
        // Acknowledgement and station-status replies set oktosend. A frame starting with 66
        // decodes the accessory status and redraws acc's row, and in the ALL_ACCESSORY_STATUS case
        // sends the next query of the chain.
        int mescom=0;
        for (int j = 0; j < DecodedFrame.size(); j++) {
            Log.i("RT Trame decoded", DecodedFrame.get(j));
            // A fresh zeroed array per frame, so positions beyond the frame's length read 0 in the
            // tests below.
            int[] tabcommand = new int[255];
            String[] datavalues = DecodedFrame.get(j).split("-");
            int compt1 = 0;
            for (int i = 0; i < datavalues.length; i++) {
                tabcommand[compt1]= Integer.parseInt(datavalues[i]);
                compt1=compt1+1;
            }
            // Test if the command requested is OK
            if ((tabcommand[0] == 97) && (tabcommand[1] == 129) && (tabcommand[2] == 224)) {
                // resend only goes from false to true here.
                if (!resend) resend = true;
                oktosend=true;
            }
            // mescom is captured from these replies; only the station-status branch below tests
            // its bits.
            if ((tabcommand[0] == 1) && (tabcommand[1] == 4)) {
                mescom = tabcommand[2];
            }
            // Test the command refused
            if ((tabcommand[0] == 129) && (tabcommand[1] == 0)) {
                mescom = tabcommand[2];
            }
            if ((tabcommand[0]==97) && (tabcommand[1]==0) && (tabcommand[2]==97)){
                oktosend=true;
            }
            if ((tabcommand[0]==97) && (tabcommand[1]==1) && (tabcommand[2]==96)){
                oktosend=true;
            }
            if ((tabcommand[0]==227) && (tabcommand[1]==64)){
                oktosend=true;
            }
            // Normal Status (electric state of the command station)
            if ((tabcommand[0]==98) && (tabcommand[1]==34)){
                mescom = tabcommand[2];
                if ((mescom & 0x01)==0x01) {
                    oktosend=true;
                }
                if ((mescom & 0x02)==0x02) {
                    oktosend=true;
                }
                if ((mescom == 0x00)) {
                    oktosend=true;
                }
                // oktosend ends true for any 98-34 reply, whatever the bits of mescom.
                oktosend = true;
            }
            // Command RETURN accessory status
            if (tabcommand[0]==66) {
                // The status reply is used when a set or single-status request is pending, or when
                // analyseCommand flagged an accessory event. Resetting statuscde to "Ready" here
                // is what lets the next request pass the busy check. acc is null when the database
                // holds no accessory, so there is no row to update.
                if (((commandrequest.equals("SET_ACCESSORY")) || commandrequest.equals("ACCESSORY_STATUS") || AccessoryEvt) && acc != null) {
                    // DecodeAccessoryStatus must run first, since the redraw below reads the
                    // m_output and event fields it sets.
                    DecodeAccessoryStatus(DecodedFrame.get(j));
                    commandrequest="";
                    oktosend=true;
                    AccessoryEvt=false;
                    statuscde="Ready";
                    //=============================================================
                    if (debugmode) Log.i("[RTD AccExecute]", "Output of Accessory1 ==> "+String.valueOf(m_output1)+" - Output of Accessory2 ==> "+String.valueOf(m_output2));

                    // Retrieve the configuration for this accessory
                    AccConfig accconfig = new AccConfig(acc.getAddress(),-1,-1,-1,-1);
                    // AccConfig gives one mask per state: bits 0-1 hold the first address's
                    // outputs and bits 2-3 the second's. The placeholder built above is replaced
                    // by the database entry for acc's address.
                    accconfig=db.findAccConfig(acc.getAddress());
                    // Put the image in the list depending on the state of the accessory
                    if (acc.getState() == 2) {
                        if (debugmode) Log.i("[RTD AccExecute]", "Accessory number ==> " + String.valueOf(acc.getAddress()) + " State0 ==> " + String.valueOf(accconfig.getState0()) + " State1 ==> " + String.valueOf(accconfig.getState1()));
                        // A two-state accessory is in state 1 when every bit of m_output1 lies in
                        // State0, otherwise in state 2 when they lie in State1; an m_output1 of 0
                        // always matches State0. With State0 1, State1 2 and m_output1 2, State0
                        // fails, State1 matches and thestate is 2.
                        if ((accconfig.getState0() & m_output1)==m_output1) {
                            if (MainActivity.isconnected) {
                                thestate=1;
                            }
                        }
                        else if ((accconfig.getState1() & m_output1)==m_output1 && MainActivity.isconnected) {
                            thestate=2;
                        }
                        int tabpointer = findAccessoryinArray(acc.getAddress());
                        int placinlist = findAccessoryinListview(acc.getAddress());
                        // finalstate is the zero-based state for the lists. A thestate above acc's
                        // state count, left over from another accessory, falls back to 0.
                        int finalstate=thestate-1;
                        if (thestate>acc.getState()) finalstate=0;
                        Log.i("[RTD AccExecute]", "IndiceTab ==> " + String.valueOf(tabpointer) + " Address of Accessory ==> " + acc.getAddress() + " finalstate ==> "+String.valueOf(finalstate));
                        // listaccstatus is indexed by database order and the row by filtered
                        // position, hence the two separate lookups.
                        listaccstatus.set(tabpointer, String.valueOf(finalstate));
                        displayAccessoryState(placinlist,String.valueOf(finalstate));
                    }
                    if (acc.getState() > 2) {
                        // Each half is redrawn only on a new event with a nonzero output. The
                        // later mask tests overwrite earlier ones, so the highest matching state
                        // wins: with m_output1 1, State0 1 and State1 5, both match and thestate
                        // is 2.
                        if (eventaccessory1 && MainActivity.isconnected && m_output1!=0) {
                            if ((accconfig.getState0() & m_output1)==m_output1) thestate=1;
                            if ((accconfig.getState1() & m_output1)==m_output1) thestate=2;
                            if ((accconfig.getState2() & m_output1)==m_output1) thestate=3;
                            if (acc.getState() > 3) {
                                if ((accconfig.getState3() & m_output1)==m_output1) thestate=4;
                            }
                            int tabpointer = findAccessoryinArray(acc.getAddress());
                            int placinlist = findAccessoryinListview(acc.getAddress());
                            int finalstate=thestate-1;
                            if (thestate>acc.getState()) finalstate=0;
                            listaccstatus.set(tabpointer, String.valueOf(finalstate));
                            displayAccessoryState(placinlist,String.valueOf(finalstate));
                        }
                        if (eventaccessory2 && MainActivity.isconnected && m_output2!=0) {
                            // The second half is tested against the same masks. m_output2 keeps
                            // its unshifted bits 2-3, so only masks with those bits set can match
                            // it.
                            if ((accconfig.getState0() & m_output2)==m_output2) thestate=1;
                            if ((accconfig.getState1() & m_output2)==m_output2) thestate=2;
                            if ((accconfig.getState2() & m_output2)==m_output2) thestate=3;
                            if (acc.getState() > 3) {
                                if ((accconfig.getState3() & m_output2)==m_output2) thestate=4;
                            }
                            int tabpointer = findAccessoryinArray(acc.getAddress());
                            int placinlist = findAccessoryinListview(acc.getAddress());
                            int finalstate=thestate-1;
                            if (thestate>acc.getState()) finalstate=0;
                            listaccstatus.set(tabpointer, String.valueOf(finalstate));
                            displayAccessoryState(placinlist,String.valueOf(finalstate));
                        }
                        if (debugmode) Log.i("[RTD Info]", "Output1 ==> " + String.valueOf(m_output1) + " Output2 ==> " + String.valueOf(m_output2));
                        if (debugmode) Log.i("[RTD Info]", "State 0 ==> " + String.valueOf(accconfig.getState0()) + " State 1 ==> " + String.valueOf(accconfig.getState1()) + " State 2 ==> " + String.valueOf(accconfig.getState2()) + " State 3 ==> " + String.valueOf(accconfig.getState3()));
                        if (debugmode) Log.i("[RTD Info]", "The State ==> " + String.valueOf(thestate));
                        if (debugmode && eventaccessory1) Log.i("[RTD Info]", "Event for Accessory 1 occurs");
                        if (debugmode && eventaccessory2) Log.i("[RTD Info]", "Event for Accessory 2 occurs");
                    }
                }
                else if (commandrequest.equals("ALL_ACCESSORY_STATUS")) {
                    // Serves the start-up chain begun in onCreate: it decodes the reply, redraws
                    // acc's row, then queries the second address or the next accessory.
                    DecodeAccessoryStatus(DecodedFrame.get(j));
                    commandrequest="";
                    oktosend=true;
                    statuscde="Ready";
                    //=============================================================
                    // Retrieve the configuration for this accessory
                    AccConfig accconfig = new AccConfig(acc.getAddress(),-1,-1,-1,-1);
                    accconfig=db.findAccConfig(acc.getAddress());
                    // Put the image in the list depending on the state of the accessory
                    if (acc.getState() == 2) {
                        if (debugmode) Log.i("[RTD AccExecute]", "Accessory number ==> " + String.valueOf(acc.getAddress()) + " State0 ==> " + String.valueOf(accconfig.getState0()) + " State1 ==> " + String.valueOf(accconfig.getState1()));
                        // first we look for the specific case of an accessory with one address in a group of four
                        if (m_output1==1 && m_output2==-1000) {
                            if (MainActivity.isconnected){
                                thestate=1;
                            }
                        }
                        else if (m_output1==2 && m_output2==-1000) {
                            if (MainActivity.isconnected) {
                                thestate=2;
                            }
                        }
                        else if (m_output1==-1000 && m_output2==4) {
                            if (MainActivity.isconnected){
                                thestate=1;
                            }
                        }
                        else if (m_output1==-1000 && m_output2==8) {
                            if (MainActivity.isconnected) {
                                thestate=2;
                            }
                        }

                        int tabpointer = findAccessoryinArray(acc.getAddress());
                        int placinlist = findAccessoryinListview(acc.getAddress());
                        // When no pair matches, thestate keeps its previous value; the check that
                        // follows keeps finalstate from going below 0.
                        int finalstate=thestate-1;
                        if (thestate>acc.getState()) finalstate=0;
                        Log.i("[RTD AccExecute]", "finalstate ==> "+String.valueOf(finalstate));
                        // Il semble que dans certains cas la finale state soit à -1
                        if (finalstate==-1) finalstate=0;
                        listaccstatus.set(tabpointer, String.valueOf(finalstate));
                        displayAccessoryState(placinlist,String.valueOf(finalstate));
                    }
                    if (acc.getState() > 2) {
                        if (eventaccessory1 && MainActivity.isconnected && m_output1!=0) {
                            if ((accconfig.getState0() & m_output1)==m_output1) thestate=1;
                            if ((accconfig.getState1() & m_output1)==m_output1) thestate=2;
                            if ((accconfig.getState2() & m_output1)==m_output1) thestate=3;
                            if (acc.getState() > 3) {
                                if ((accconfig.getState3() & m_output1)==m_output1) thestate=4;
                            }
                            int tabpointer = findAccessoryinArray(acc.getAddress());
                            int placinlist = findAccessoryinListview(acc.getAddress());
                            int finalstate=thestate-1;
                            if (thestate>acc.getState()) finalstate=0;
                            listaccstatus.set(tabpointer, String.valueOf(finalstate));
                            displayAccessoryState(placinlist,String.valueOf(finalstate));
                        }
                        if (eventaccessory2 && MainActivity.isconnected && m_output2!=0) {
                            if ((accconfig.getState0() & m_output2)==m_output2) thestate=1;
                            if ((accconfig.getState1() & m_output2)==m_output2) thestate=2;
                            if ((accconfig.getState2() & m_output2)==m_output2) thestate=3;
                            if (acc.getState() > 3) {
                                if ((accconfig.getState3() & m_output2)==m_output2) thestate=4;
                            }
                            int tabpointer = findAccessoryinArray(acc.getAddress());
                            int placinlist = findAccessoryinListview(acc.getAddress());
                            int finalstate=thestate-1;
                            if (thestate>acc.getState()) finalstate=0;
                            listaccstatus.set(tabpointer, String.valueOf(finalstate));
                            displayAccessoryState(placinlist,String.valueOf(finalstate));
                        }
                        if (debugmode) Log.i("[RTD Info]", "Output1 ==> " + String.valueOf(m_output1) + " Output2 ==> " + String.valueOf(m_output2));
                        if (debugmode) Log.i("[RTD Info]", "State 0 ==> " + String.valueOf(accconfig.getState0()) + " State 1 ==> " + String.valueOf(accconfig.getState1()) + " State 2 ==> " + String.valueOf(accconfig.getState2()) + " State 3 ==> " + String.valueOf(accconfig.getState3()));
                        if (debugmode) Log.i("[RTD Info]", "The State ==> " + String.valueOf(thestate));
                        if (debugmode && eventaccessory1) Log.i("[RTD Info]", "Event for Accessory 1 occurs");
                        if (debugmode && eventaccessory2) Log.i("[RTD Info]", "Event for Accessory 2 occurs");
                    }

                    //=============================================================
                    // If accessory has more than 2 state we have to request the second group too
                    if (acc.getState()>=3 && query2ndaddress==false) {
                        // An accessory with three or more states gets its second address queried
                        // before the chain moves on. statuscde was set back to "Ready" above, so
                        // this request passes the busy check, and its reply returns to this branch
                        // with query2ndaddress true.
                        commandrequest="ALL_ACCESSORY_STATUS";
                        // request 2nd address
                        getAllAccessoryStatus(acc.getAddress1());
                        query2ndaddress=true;
                    }
                    else {
                        query2ndaddress=false;
                        // the State of the group of accessory has been retrieved, read the next one
                        if (nbaccessorytoquery < listaccid.size() -1) {
                            commandrequest="ALL_ACCESSORY_STATUS";
                            nbaccessorytoquery = nbaccessorytoquery + 1;
                            // acc follows the chain, so decoding the coming reply uses the new
                            // accessory's configuration.
                            accaccessorynumber = Integer.parseInt(listaccid.get(nbaccessorytoquery));
                            // When the accessory is known then
                            acc = db.showOneAcc(accaccessorynumber, 0);
                            // Launch the command to get the status of the group of four accessories (accaccessorynumber)
                            getAllAccessoryStatus(accaccessorynumber);
                        }
                    }
                }
            }
        }
    }

    // Called when the charCode stream is detected and we have to decode the command
    public void analyseCommand() {
        // Splits NetworkTask.bufferread up to nbelements into frames. Each frame starts after a
        // 255 254 or 255 253 marker and runs to the next marker or to the end of the buffer. Each
        // is stored in DecodedFrame as decimal bytes joined by "-", and then all are passed to
        // decodeCommand. Bytes 255 254 97 1 96 255 253 give the frame "97-1-96".
        int i;
        String lesdatas="";
        DecodedFrame.clear();
        // Clearing the watchdog tells the timer task that the command sent by SendCommand got an
        // answer.
        MainActivity.watchdog = false;  // Acknowledge command received
        // 255 254 means the beginning of a frame and 255 253 is the end of a message
        for (i = 0; i < NetworkTask.nbelements; i++) {
            int data = NetworkTask.bufferread[i] & 0xFF;
            int data1 = NetworkTask.bufferread[i + 1] & 0xFF;
            lesdatas="";
            if (data == 255 && data1 == 254) {
                // Steps over the marker; the bound keeps i below 4095 so that i + 1 stays below
                // 4096.
                if (i < 4096-1) i=i+1;
                boolean endofframe=false;
                do {
                    if (i <4096-1) i=i+1;
                    int data2 = NetworkTask.bufferread[i] & 0xFF;
                    int data3 = NetworkTask.bufferread[i + 1] & 0xFF;
                    if (!(data2==255 && data3==254) && !(data2==255 && data3==253)) {
                        // Save the byte of the frame
                        lesdatas=lesdatas+ConvertByte(NetworkTask.bufferread[i])+"-";
                        if (i == NetworkTask.nbelements - 1) endofframe=true;
                    }
                    else endofframe=true;
                } while(!endofframe);
                // Steps back one so the outer loop's i++ lands on the marker that ended this frame
                // and starts the next frame there.
                i=i-1;
                // Save the decoded frame
                lesdatas=lesdatas.substring(0,lesdatas.length()-1);
                DecodedFrame.add(lesdatas);
            }
            if ((data==255) && (data1==253)) {
                if (i <4096-1) i=i+1;
                boolean endofframe=false;
                do {
                    if (i <4096-1) i=i+1;
                    int data2 = NetworkTask.bufferread[i] & 0xFF;
                    int data3 = NetworkTask.bufferread[i + 1] & 0xFF;
                    if (!(data2==255 && data3==254) && !(data2==255 && data3==253)) {
                        // Save the byte of the frame
                        lesdatas = lesdatas + ConvertByte(NetworkTask.bufferread[i]) + "-";
                        if (i == NetworkTask.nbelements - 1) endofframe=true;
                    }
                    else endofframe=true;
                } while (!endofframe);
                i=i-1;
                // Save the decoded frame
                lesdatas =lesdatas.substring(0, lesdatas.length()-1);
                DecodedFrame.add(lesdatas);
            }
            // A buffer starting by 255 253 66 is an accessory event
            if ((NetworkTask.bufferread[0]==(byte)0xFF) && (NetworkTask.bufferread[1]==(byte)0xFD)  && (NetworkTask.bufferread[2]==(byte)0x42)) {
                // The test reads bytes 0-2 of the whole buffer rather than those at i, so its
                // result is the same on every pass.
                AccessoryEvt=true;
            }
        }
        // Runs after every frame has been split, so decodeCommand sees the whole batch.
        decodeCommand();
    }
    // ===============================================
    // This function calculates the Xor of all bytes in a given frame included bounded by lowerindex and upperindex
    private byte CalcXor(int lowerindex, int upperindex) {
        // Starts from Mes[lowerindex] and folds in each later byte up to upperindex inclusive; the
        // post-increment in the test moves the index before it is read. For Mes[2..4] of 0x52,
        // 0x01 and 0x8B, the result is 0x53 ^ 0x8B = 0xD8. Sign extension of the bytes does not
        // matter, because only the low eight bits are returned.
        int mesxor = NetworkTask.Mes[lowerindex];
        while(lowerindex++ < upperindex){
            mesxor = (mesxor ^ NetworkTask.Mes[lowerindex]);
        }
        return (byte)mesxor;
    }
    // ===============================================
    private void SendCommand(int nbchars) {
        // Any exception from sending is dropped. The watchdog is armed afterwards either way, so
        // when no reply clears it the timer task performs its check.
        try {
            MainActivity.networktask.SendDataByteToNetwork(nbchars);
        } catch (Exception e) {
        }
        MainActivity.watchdog=true;  // re-arm the watchdog command.
    }
    // ========================================
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //===================================
    // Called by a simple click on the item of the list
    AdapterView.OnItemClickListener listOnItemClickListener
            = new  AdapterView.OnItemClickListener(){
        // On a tap, highlights the row, advances its state to the next one the picto supports
        // (wrapping to 0) and picks the matching image. When connected, it also loads the
        // accessory into acc and shows one button per state. The change only alters the Item; no
        // frame is sent until a button is pressed.
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            ListView listView = (ListView) view.getParent();
            srcAdapter = (ItemsListAdapter)listView.getAdapter();
            int mystate=((Item) parent.getItemAtPosition(position)).IconeState;
            int myiconeNum = ((Item) parent.getItemAtPosition(position)).IconeNum;
            // Clear the background of the visible rows
            for (int i = listView1.getFirstVisiblePosition(); i<listView1.getLastVisiblePosition();i++)
            {
                // getChildAt counts from the first visible row, hence the offset.
                listView1.getChildAt(i - listView1.getFirstVisiblePosition()).setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            // A view-relative row index, equal to the position minus the first visible position;
            // memposition keeps it.
            int currentposition = listView1.getPositionForView(view)-listView1.getFirstVisiblePosition();
            listView1.getChildAt(currentposition).setBackgroundColor(getResources().getColor(R.color.mcpa_green1));
            memposition=currentposition;
            String prompt = ((Item) parent.getItemAtPosition(position)).ItemString;
            tvName.setText(prompt);
            // we get the number of state defined for this icone
            int statenumber = getStateIcone(myiconeNum);
            Log.i("[Rtd Info]", "State = " + String.valueOf(mystate) + " iconstate = "+String.valueOf(statenumber));
            // For a picto with three states, the state cycles 0, 1, 2, 0.
            if (mystate< (statenumber-1)) {
                mystate=mystate+1;

            }
            else mystate=0;
            // Change the item values (State)
            ((Item) parent.getItemAtPosition(position)).IconeState=mystate;
            // Change the familly associated with the icone
            int familly=getFamillyIcone(myiconeNum);
            ((Item) parent.getItemAtPosition(position)).IconeFamilly=familly;
            int accessorynumber=((Item) parent.getItemAtPosition(position)).AccessoryId;
            int accessorynumber1=((Item) parent.getItemAtPosition(position)).AccessoryId1;
            int picto=getNumFileIcone(myiconeNum);
            // The image number adds an offset to the picto's base that depends on the output
            // setting. For a two-state accessory, output 0 adds the state, while output 1 shows
            // state 0 with the base plus one and state 1 with the base. Otherwise output1 0 adds
            // the state, and output1 1 uses +3 for state 2, +2 for state 3 and the base otherwise;
            // picto 9 (base 100) in state 2 shows a103.
            if (getAcessoryState(accessorynumber)==2) {
                // For accessory with only one address per group
                if (findAcessoryOutput(accessorynumber)==0) {
                    picto = picto + mystate;
                }
                if (findAcessoryOutput(accessorynumber) == 1) {
                    if (mystate==0) picto = picto + 1;
                }
            } else {
                // For accessory with more than one address per group
                if (findAcessoryOutput1(accessorynumber1)==0) {
                    picto =picto + mystate;
                }
                if (findAcessoryOutput1(accessorynumber1)==1) {
                    if (mystate==2) picto=picto+3;
                    if (mystate==3) picto=picto+2;
                }
            }
            String a1 = "a" + String.valueOf(picto);
            if (getResources().getIdentifier(a1, "drawable", getPackageName()) == 0)
                a1 = "a" + String.valueOf(picto);
            Drawable myDrawable = getResources().getDrawable(getId(a1));
            // Change the image associated with the icone
            ((Item) parent.getItemAtPosition(position)).ItemDrawable=myDrawable;
            // When connected, show the buttons matching the states of the selected accessory
            if (MainActivity.isconnected) {
                // Retrieve the accessory in the DB
                acc = db.showOneAcc(accessorynumber, 0);
                // Put one picto according to the state of the selected accesory
                if (acc.getState()==2) {
                    // A state count of 2, 3 or 4 shows 2, 3 or 4 buttons, each drawn with that
                    // state's image.
                    showDisplayCheck(1);
                    changeIconCheck(btcheck0, acc.getNumicone(), 0);
                    changeIconCheck(btcheck1, acc.getNumicone(), 1);
                } else if (acc.getState()==3) {
                    showDisplayCheck(2);
                    changeIconCheck(btcheck0, acc.getNumicone(), 0);
                    changeIconCheck(btcheck1, acc.getNumicone(), 1);
                    changeIconCheck(btcheck2, acc.getNumicone(), 2);
                } else if (acc.getState()==4) {
                    showDisplayCheck(3);
                    changeIconCheck(btcheck0, acc.getNumicone(), 0);
                    changeIconCheck(btcheck1, acc.getNumicone(), 1);
                    changeIconCheck(btcheck2, acc.getNumicone(), 2);
                    changeIconCheck(btcheck3, acc.getNumicone(), 3);
                }
            }
        }
    };

    // Sets the requested state of the accessory
    private void setAccessoryState(Accessory acc,  int mystate, int howlong){
        // mystate is one-based, and the accessory's AccConfig mask for that state decides the
        // outputs. Bits 0-1 give 1 for Out1 or 2 for Out2 on the first address, bits 2-3 give 4 or
        // 8 for the second address, and 0 leaves that address alone. thestate records the request.
        if (debugmode) Log.i("[RTD Info]", "<============================================>");
        Integer argumentstate=-1;
        Integer argumentstate1=-1;
        // Retrieve the configuration data for this accessory
        AccConfig accconfig = new AccConfig(acc.getAddress(),-1,-1,-1,-1);
        // The placeholder above is replaced by the stored configuration for acc's address.
        accconfig=db.findAccConfig(acc.getAddress());
        if (debugmode) Log.i("[RTD AccConfig]", "Accessory number managed= "+acc.getAddress());
        if (debugmode) Log.i("[RTD AccConfig]", "Accessory1 number managed= "+acc.getAddress1());
        if (debugmode) Log.i("[RTD AccConfig]", "State requested = "+mystate+" State1 = "+accconfig.getState0()+" State2 = "+accconfig.getState1()+" State3 = "+accconfig.getState2()+" State4 = "+accconfig.getState3());
        //----------------------
        if (acc.getState()==2) {
            if (mystate==1) {
                argumentstate=(accconfig.getState0() & 0x03);
                // Memorisation de l'état
                thestate=1;
            }
            if (mystate==2) {
                argumentstate=(accconfig.getState1() & 0x03);
                // Mémorisation de l'état
                thestate=2;
            }
            if (debugmode) Log.i("[RTD AccConfig]", "Calculated state = " + String.valueOf(argumentstate));
            // A two-state accessory uses only the low bits: a mask of 1 switches Out1, 2 switches
            // Out2, and 0 or 3 sends nothing.
            if (argumentstate==1) setAccessory(acc.getAddress(),"Out1", howlong);
            else if (argumentstate==2) setAccessory(acc.getAddress(),"Out2",howlong);
        }
        //  Si l'accessoire a deux adresses à gérer !!
        if (acc.getState() >= 3) {
            // With three or four states, the low bits drive acc's first address and bits 2-3 its
            // second. With a State2 mask of 9 (binary 1001), requesting state 3 switches Out1 on
            // the first address and Out2 on the second.
            argumentstate=-1;
            argumentstate1=-1;
            if (mystate==1) {
                argumentstate=(accconfig.getState0() & 0x03);
                argumentstate1=(accconfig.getState0() & 0x0C);
                // Memorisation de l'état
                thestate=1;
            }
            if (mystate==2) {
                argumentstate=(accconfig.getState1() & 0x03);
                argumentstate1=(accconfig.getState1() & 0x0C);
                // Mémorisation de l'état
                thestate=2;
            }
            if (mystate==3) {
                argumentstate=(accconfig.getState2() & 0x03);
                argumentstate1=(accconfig.getState2() & 0x0C);
                // Mémorisation de l'état
                thestate=3;
            }
            if (acc.getState()>3) {
                if (mystate==4) {
                    argumentstate=(accconfig.getState3() & 0x03);
                    argumentstate1=(accconfig.getState3() & 0x0C);
                    // Mémorisation de l'état
                    thestate=4;
                }
            }
            if (debugmode) Log.i("[RTD AccConfig]", "Calculated state res = "+String.valueOf(argumentstate));
            if (debugmode) Log.i("[RTD AccConfig]", "Calculated state res1 = "+String.valueOf(argumentstate1));
            //---------------------
            if (argumentstate==1) {
                output1active=true;
                setAccessory1(acc.getAddress(),"Out1", howlong, argumentstate);
                try {Thread.sleep(100);} catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else if (argumentstate==2) {
                output1active=true;
                setAccessory1(acc.getAddress(), "Out2", howlong, argumentstate);
                try {Thread.sleep(100);} catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else if (argumentstate==0) output1active=false;
            // output1active is settled before setAccessory2 runs, which reads it. output2active is
            // set only after setAccessory2 returns, so setAccessory1 sees the value left by
            // earlier calls.
            if (argumentstate1==4) {
                setAccessory2(acc.getAddress1(), "Out1", howlong, argumentstate1);
                output2active = true;
                try {Thread.sleep(100);} catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else if (argumentstate1==8) {
                setAccessory2(acc.getAddress1(), "Out2", howlong, argumentstate1);
                output2active = true;
                try {Thread.sleep(100);} catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else if (argumentstate1==0) output2active=false;
        }
    }
    //===================================================
    private void setAccessory(int address,  String myoutput, int howlong){
        // Activation of the accessory address
        setAccessory(address,myoutput,"YES");
        // If we have to wait for a moment (howlong ms) before deactivation of the accessory
        if (howlong!=0) {
            Log.i("[RTD Info", "Tempo ==> " + String.valueOf(howlong));
            // A nonzero howlong schedules the release frame ("NO") that many milliseconds later on
            // the calling thread's Looper. A value of 0 leaves the output activated with no
            // release frame.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The unlowered address is passed again; the three-argument overload does its
                    // own decrement.
                    setAccessory(address, myoutput, "NO");
                }
            }, howlong);
        }
    }
    //===================================================
    private void setAccessory1(int accessory,  String myoutput, int howlong, int outputactive){
        // Activation of the accessory
        setAccessory(accessory,myoutput,"YES");
        // If we have to wait for a moment (howlong ms) before deactivation of the accessory
        if (howlong!=0) {
            Log.i("[RTD Info", "Tempo ==> " + String.valueOf(howlong));
            if (output1active==true) {Log.i("[RTD Info", "output1active ==> TRUE");}
            else {Log.i("[RTD Info", "output1active ==> FALSE");}
            // Same delayed release as in the two-output overload, here for the first address.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAccessory(accessory, myoutput, "NO");
                }
            }, howlong);
        }
        //  Pause de 100 ms avant d'activer l'autre
        if (output2active==true) {
            if (outputactive == 4) setAccessory(acc.getAddress1(), "Out1", 0);
            if (outputactive == 8) setAccessory(acc.getAddress1(), "Out2", 0);
            try {Thread.sleep(100);} catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
    //===================================================
    private void setAccessory2(int accessory,  String myoutput, int howlong, int outputactive){
        // Activation of the accessory
        setAccessory(accessory,myoutput,"YES");
        if (output2active==true) {Log.i("[RTD Info", "output2active ==> TRUE");}
        else {Log.i("[RTD Info", "output2active ==> FALSE");}
        if (output1active==true) {Log.i("[RTD Info", "output1active ==> TRUE");}
        else {Log.i("[RTD Info", "output1active ==> FALSE");}
        // If we have to wait for a moment (howlong ms) before deactivation of the accessory
        if (howlong!=0) {
            Log.i("[RTD Info", "Tempo ==> " + String.valueOf(howlong));
            // Release of the second address after howlong milliseconds, as in setAccessory1.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAccessory(accessory, myoutput, "NO");
                }
            }, howlong);
        }
        //  Pause de 100 ms avant d'activer l'autre
        if (output1active==true) {
            if (outputactive == 1) setAccessory(acc.getAddress(), "Out1", "YES");
            if (outputactive == 2) setAccessory(acc.getAddress(), "Out2", "YES");
            try {Thread.sleep(100);} catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    //===================================================
    // address = address of the accessory
    // myoutput = output of the accessory for dcc protocol activation
    public void setAccessory(int address, String myoutput, String state) {
        // Marks the link busy without checking it first, so the switch frame is sent every time.
        // Status requests made before the matching 66 reply then return early.
        statuscde="busy";
        // Addresses are one-based; 0 and below are used as they are.
        if (address>0) address=address-1;

        // The fractional part of address/4.0 times 4 is the slot inside the group of four: 5 gives
        // 1.25, so groupnumber 1 and slot 1.
        double group = address/4.0;
        int groupnumber = (int)Math.floor(group);
        // Position of the accessory inside its group of four
        int slot = (int)((group-(int)group)*4.0);
        // Layout of the data byte: 0x80 is always set, bits 1-2 hold the slot, bit 0 selects
        // Out2 and bit 3 is set for "YES" and clear for "NO". For address 6 with Out2 and "YES":
        // lowered to 5, groupnumber 1, slot 1, so 0x80|0x02|0x01|0x08 = 0x8B. For address 1 with Out1 and "YES"
        // the byte is 0x88.
        byte databyte = (byte) (0x80 | ((byte) slot << 1) | ((myoutput=="Out2") ? 1:0) | ((state=="NO") ? 0:((state=="YES") ? 0x08:0)));
        // Construction
        NetworkTask.Mes[0]=(byte)0xFF;
        // Frame layout: 0xFF 0xFE header, command 0x52, group, data byte and the XOR of bytes 2-4.
        // Address 6 with Out2 and "YES" is sent as FF FE 52 01 8B D8. Mes is shared with the
        // status requests, so one frame must be sent before the next is built.
        NetworkTask.Mes[1]=(byte)0xFE;
        NetworkTask.Mes[2]=(byte)0x52;
        NetworkTask.Mes[3]=(byte)groupnumber;
        NetworkTask.Mes[4]=databyte;
        NetworkTask.Mes[5]=CalcXor(2,4);
        // Routes the next accessory-status reply to the SET_ACCESSORY branch of decodeCommand.
        commandrequest="SET_ACCESSORY";
        SendCommand(6);
    }
    // ===============================================
    public void getAccessoryStatus(int address) {
        // Store the accessory number managed
        AccAddress=address;

        // Test to see if the accessory is free
        if (statuscde=="busy") return;
        // Accessory is free so set the statuscde to busy
        statuscde="busy";
        // Determine if the command is send to the first or the 2nd group
        if (address>0) address=address-1;
        // Same group arithmetic as setAccessory, done in integers: address 7 is lowered to 6, groupnumber
        // 1, slot 2. Slots 0-1 ask for the lower nibble (0x80) and slots 2-3 for the upper nibble
        // (0x81). This matches the 0x10 nibble bit read back in DecodeAccessoryStatus.
        int groupnumber = (int)Math.floor(address/4.0);
        int slot = address-(groupnumber*4);
        NetworkTask.Mes[0]=(byte)0xFF;
        NetworkTask.Mes[1]=(byte)0xFE;
        // Command 0x42 asks for a group's status; address 7 gives the frame FF FE 42 01 81 C2.
        NetworkTask.Mes[2]=(byte)0x42;
        NetworkTask.Mes[3]=(byte)groupnumber;
        if (slot<=1) NetworkTask.Mes[4]=(byte)0x80;
        if (slot>=2) NetworkTask.Mes[4]=(byte)0x81;
        NetworkTask.Mes[5]=CalcXor(2,4);
        // Marks the reply for the single-status branch, which decodes and redraws but sends no
        // follow-up query.
        commandrequest="ACCESSORY_STATUS";
        SendCommand(6);
    }

    // ===============================================
    private void getAllAccessoryStatus(int address) {
        // Store the accessory number managed
        AccAddress=address;
        // Test to see if the accessory is free
        if (statuscde=="busy") return;
        // Accessory is free so set the statuscde to busy
        statuscde="busy";
        // Determine if the command is send to the first or the 2nd group
        if (address>0) address=address-1;
        // Builds the same frame as getAccessoryStatus. Only the commandrequest value differs, and
        // it makes decodeCommand continue the chain when the reply arrives. A busy link makes the
        // call return with nothing sent.
        int groupnumber = (int)Math.floor(address/4.0);
        int slot = address-(groupnumber*4);
        NetworkTask.Mes[0]=(byte)0xFF;
        NetworkTask.Mes[1]=(byte)0xFE;
        NetworkTask.Mes[2]=(byte)0x42;
        NetworkTask.Mes[3]=(byte)groupnumber;
        if (slot<=1) NetworkTask.Mes[4]=(byte)0x80;
        if (slot>=2) NetworkTask.Mes[4]=(byte)0x81;
        NetworkTask.Mes[5]=CalcXor(2,4);
        commandrequest="ALL_ACCESSORY_STATUS";
        SendCommand(6);
    }
    //===========================================================
    class ItemOnDragListener implements View.OnDragListener{

        /**
         * me is the row item this listener was created for in getView; a drop lands at its index
         * in the target list.
         */
        Item me;

        ItemOnDragListener(Item i){
            me = i;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch(action){
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // A translucent black tint marks the row under the drag.
                    v.setBackgroundColor(0x30000000);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(resumeColor);
                    break;
                case DragEvent.ACTION_DROP:
                    // The local state is the PassObject built in the long-click listener.
                    PassObject passObj = (PassObject)event.getLocalState();
                    View view = passObj.view;
                    Item item = passObj.item;
                    List<Item> srcList = passObj.srcList;

                    ListView oldParent = (ListView)view.getParent();
                    srcAdapter = (ItemsListAdapter)oldParent.getAdapter();

                    ListView newParent = (ListView)v.getParent();
                    ItemsListAdapter newAdapter = (ItemsListAdapter)newParent.getAdapter();
                    List<Item> destList = newAdapter.getList();

                    // Both indexes are taken before the removal. In one list [A, B, C], dropping A
                    // on C removes A and inserts it at 2, giving [B, C, A]; dropping C on A gives
                    // [C, A, B].
                    int index_of_src_item = srcList.indexOf(item);
                    int index_of_dest_item = destList.indexOf(me);

                    // Avoid dropping on its owner list
                    if(srcList == destList && index_of_src_item == index_of_dest_item){
                        // Do nothing
                    }else{
                        if(removeItemToList(srcList, item)){
                            destList.add(index_of_dest_item, item);    // Drop over the list
                        }
                        // Both adapters are notified, since the source and target may be different
                        // lists.
                        srcAdapter.notifyDataSetChanged();
                        newAdapter.notifyDataSetChanged();
                    }
                    v.setBackgroundColor(resumeColor);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setBackgroundColor(resumeColor);
                    break;
                default:
                    break;
            }
            return true;
        }
    }


    // ================================
    static class ViewHolder {
        /**
         * Caches the row's icon and text views in the view's tag, so recycled rows skip
         * findViewById.
         */
        ImageView icon;
        TextView  text;
    }



    // =================================
    View.OnDragListener myOnDragListener
            = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Handles a drop on the pane around the list rather than on a row: the item moves to
            // the end of the pane's list, which then scrolls to it.
            int action = event.getAction();
            switch(action){
                case DragEvent.ACTION_DROP:
                    PassObject passObj = (PassObject)event.getLocalState();

                    View view = passObj.view;
                    Item item = passObj.item;
                    List<Item> srcList = passObj.srcList;

                    ListView oldParent = (ListView)view.getParent();
                    srcAdapter = (ItemsListAdapter)oldParent.getAdapter();

                    // v is the pane area1 that onCreate registered this listener on.
                    LinearLayoutListView parent_ll = (LinearLayoutListView)v;

                    destAdapter = (ItemsListAdapter)parent_ll.listView.getAdapter();
                    List<Item> destList = destAdapter.getList();

                    if(removeItemToList(srcList, item)){
                        addItemToList(destList, item);
                    }

                    // source and destination are now properly displayed on screen
                    srcAdapter.notifyDataSetChanged();
                    destAdapter.notifyDataSetChanged();
                    // scroll to the end to see where it is added
                    ListView parent_listview = parent_ll.listView;
                    // Scrolls to the last row, where the item was appended.
                    parent_listview.smoothScrollToPosition(destAdapter.getCount()-1);
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    // =================================
    AdapterView.OnItemLongClickListener myOnItemLongClickListener
            = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Starts a drag that carries a PassObject as local state, with an empty ClipData.
            // Returning true consumes the long press, so no click follows.
            Item item = (Item)parent.getItemAtPosition(position);
            ItemsListAdapter myItemsListAdapter = (ItemsListAdapter)parent.getAdapter();
            List<Item> list = myItemsListAdapter.getList();
            PassObject passObj = new PassObject(view, item, list);

            // Prepare for dragging
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

            view.startDrag(
                    ClipData.newPlainText("", ""),
                    shadowBuilder,
                    passObj,
                    0);
            return true;
        }
    };

    public class Item{
        /**
         * Mutable row data: the click listener and displayAccessoryState change IconeState and
         * ItemDrawable directly on the stored object.
         */
        Drawable ItemDrawable;
        String ItemString;
        Integer IconeNum;
        Integer IconeState;
        Integer IconeFileNum;
        /**
         * A boxed Integer; comparing it with an int, as findAccessoryinListview does, unboxes it
         * and compares the numbers.
         */
        Integer AccessoryId;
        Integer IconeFamilly;
        Integer AccessoryId1;
        Integer Output;
        Integer Output1;

        Item(Drawable drawable, String string, Integer iconeNum, Integer iconeState, Integer iconeFileNum, Integer accessoryId, Integer iconeFamilly,Integer accessoryId1, Integer output, Integer output1){
            ItemDrawable = drawable;
            ItemString = string;
            IconeNum = iconeNum;             // Icone number index
            IconeState= iconeState;            // State associated to this icone
            IconeFileNum=iconeFileNum;           // Only used to retrieve the file name of the icones
            AccessoryId=accessoryId;
            IconeFamilly=iconeFamilly;
            AccessoryId1=accessoryId1;
            Output=output;
            Output1=output1;
        }
    }

    public class ItemsListAdapter extends BaseAdapter {

        private Context context;
        /**
         * This is the very list passed in, so edits made to it elsewhere appear after
         * notifyDataSetChanged; initItemsByFamilly and displayAccessoryState rely on this.
         */
        private List<Item> list;

        ItemsListAdapter(Context c, List<Item> l){
            context = c;
            list = l;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when no recycled view is offered, storing a ViewHolder in its
            // tag; recycled views reuse that holder.
            if(convertView == null){
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.row, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.rowImageView);
                viewHolder.text = (TextView)convertView.findViewById(R.id.rowTextView);
                convertView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.icon.setImageDrawable(list.get(position).ItemDrawable);
            holder.text.setText(list.get(position).ItemString);
            // A new drag listener is attached on every bind, so a recycled view drops onto the
            // item it now shows.
            convertView.setOnDragListener(new ItemOnDragListener(list.get(position)));

            return convertView;
        }

        public List<Item> getList(){
            return list;
        }

    }

    // =================================================
    public void initializeTimerTask() {
        // Each one-second tick clears oktosend while connected and counts toward the watchdog
        // period. When timewd reaches nbtimewd and the watchdog is still armed, no reply has
        // arrived since the last SendCommand. The watchdog is then cleared, and if the socket is
        // not connected a connect with a 50 ms timeout is tried. With nbtimewd at 8, that check
        // runs on the eighth tick after the counter was reset.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (oktosend && MainActivity.isconnected) oktosend=false;
                timewd++;
                // If the time exceeds the watchdog time (nbtimewd)
                if (timewd>=nbtimewd){
                    // Clamps the counter so it does not grow past the period while waiting.
                    timewd=nbtimewd;
                    // If watchdog is activated then ...
                    if (MainActivity.watchdog) {
                        // We expect to receive a frame for acknowledging the last command
                        MainActivity.watchdog = false;
                        try {
                            timeoutconnection=50;
                            // Launch a connexion to the server with a timeout !!
                            if (!NetworkTask.nsocket.isConnected())
                                NetworkTask.nsocket.connect(NetworkTask.sockaddr, timeoutconnection);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Only a connected socket marks the link up and restarts the count.
                        // Otherwise timewd stays at the limit, and the next tick, with the
                        // watchdog now clear, resets it.
                        if (NetworkTask.nsocket.isConnected()) {
                            MainActivity.isconnected=true;
                            timewd = 0;
                        }
                    } else {
                        // No command is pending, so the period starts again.
                        timewd = 0;
                    }
                }
            }
        };
    }

    // ===============================================
    public void startTimer() {
        // Starts the task at once and repeats it every 1000 ms on the Timer's own thread, so the
        // task touches these fields from outside the UI thread.
        timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, 0, 1000);
    }
    // ==============================================
    public void stopTimertask(View v) {
        // A cancelled Timer cannot be scheduled again, so the field is cleared and startTimer
        // creates a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    // ===============================================
    Timer timer;
    TimerTask timerTask;
    //================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The list view and pane must exist before initItems attaches the
        // adapter, and the database handler is replaced after loadAccessories has closed it and
        // before the first query. acc is also set before initWidgets picks the buttons for it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_execute);

        listView1 = (ListView) findViewById(R.id.listview1);
        area1 = (LinearLayoutListView) findViewById(R.id.pane1);
        area1.setOnDragListener(myOnDragListener);
        area1.setListView(listView1);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Read the data stored in a file
        try {
            readDataConfig();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without a readable configuration file the host stays null, and fixed defaults are used
        // for host and port.
        if (ipaddressofserver==null) {
            // The configuration has not been initialized
            ipaddressofserver="192.168.0.200";
            port=5550;
        }
        getActionBar().setTitle(R.string.title_activity_accessory_execute);

        addListenerOnButton();
        // Open database and load accessories
        loadAccessories();

        if (!emptydatabase) initItems();
        // Assign the current activity to the NetworkTask Class
        MainActivity.activityName = "ACCESSORY_EXECUTE";
        // Registers this activity with the shared network task through mParentActivity, with
        // activityName naming it.
        MainActivity.networktask.mParentActivity = this;
        // keep the screen ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Test if not empty DB
        if (!emptydatabase) {
            // nbaccessorytoquery is 0 here, as initItems set it, so the first entry in database
            // order is queried first.
            Log.i("RT Accessory Address ", listaccid.get(nbaccessorytoquery));
            // First retrieving the data for this group of accessory
            accaccessorynumber = Integer.parseInt(listaccid.get(nbaccessorytoquery));
            db  = new SQLiteDatabaseHandler(this);
            acc = db.showOneAcc(accaccessorynumber,0);
            // Starts the status chain; statuscde is still "Ready", so the request is sent.
            getAllAccessoryStatus(accaccessorynumber);
        }
        else ShowErrorMessage(getResources().getString(R.string.message_emptydataacc),"WARNING");
        // Runs last, so the buttons match acc as set above.
        initWidgets();
    }
    //====================================================
    private void initWidgets() {
        btcheck0 = (ImageButton) findViewById(R.id.btcheck0);
        btcheck0.setOnClickListener(onClickListener);
        btcheck1 = (ImageButton) findViewById(R.id.btcheck1);
        btcheck1.setOnClickListener(onClickListener);
        btcheck2 = (ImageButton) findViewById(R.id.btcheck2);
        btcheck2.setOnClickListener(onClickListener);
        btcheck3 = (ImageButton) findViewById(R.id.btcheck3);
        btcheck3.setOnClickListener(onClickListener);
        // prompt2 shows the name of the tapped row.
        tvName = (TextView) findViewById(R.id.prompt2);

        // No accessory loaded (empty database): hide the buttons
        if (acc == null) {
            showDisplayCheck(0);
        } else if (acc.getState()==2) {
            showDisplayCheck(1);
            changeIconCheck(btcheck0, acc.getNumicone(), 0);
            changeIconCheck(btcheck1, acc.getNumicone(), 1);

        } else if (acc.getState()==3) {
            showDisplayCheck(2);
            changeIconCheck(btcheck0, acc.getNumicone(), 0);
            changeIconCheck(btcheck1, acc.getNumicone(), 1);
            changeIconCheck(btcheck2, acc.getNumicone(), 2);

        } else if (acc.getState()==4) {
            showDisplayCheck(3);
            changeIconCheck(btcheck0, acc.getNumicone(), 0);
            changeIconCheck(btcheck1, acc.getNumicone(), 1);
            changeIconCheck(btcheck2, acc.getNumicone(), 2);
            changeIconCheck(btcheck3, acc.getNumicone(), 3);
        }
    }
    //=================================================
    private void ShowErrorMessage(String message, String alertType) {
        // MessageBox shows the text as a dialog with the given alert type.
        MessageBox show = new MessageBox();
        show.showDialog(this,message, alertType);
    }

    /**
     * After a filter change, points acc at the first shown row's accessory and shows its buttons.
     * An empty filter result hides all four buttons and leaves acc as it was.
     */
    private void initList() {
        // Put one picto according to the state of the selected accesory
        if (items1.size()>=1) {
            acc = db.showOneAcc(items1.get(0).AccessoryId, 0);
            if (acc.getState() == 2) {
                showDisplayCheck(1);
                changeIconCheck(btcheck0, acc.getNumicone(), 0);
                changeIconCheck(btcheck1, acc.getNumicone(), 1);
            } else if (acc.getState() == 3) {
                showDisplayCheck(2);
                changeIconCheck(btcheck0, acc.getNumicone(), 0);
                changeIconCheck(btcheck1, acc.getNumicone(), 1);
                changeIconCheck(btcheck2, acc.getNumicone(), 2);
            } else if (acc.getState() == 4) {
                showDisplayCheck(3);
                changeIconCheck(btcheck0, acc.getNumicone(), 0);
                changeIconCheck(btcheck1, acc.getNumicone(), 1);
                changeIconCheck(btcheck2, acc.getNumicone(), 2);
                changeIconCheck(btcheck3, acc.getNumicone(), 3);
            }

        } else {
            // Hide everything
            showDisplayCheck(0);
        }

    }
    //==========================================================================
    public void addListenerOnButton() {

        // Radio ids map to families: radioTurnout to 0, radioLight to 1, radioOther to 2, and any
        // other id shows all. Each choice then resets acc and the buttons through initList.
        radioGroupFamilly = (RadioGroup) findViewById(R.id.AccesoryGroup);
        radioGroupFamilly.setOnCheckedChangeListener(
            new RadioGroup.OnCheckedChangeListener()  {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // No accessory loaded (empty database): there is no list to filter
                    if (emptydatabase) return;
                    if (checkedId==R.id.radioOther) {
                        initItemsByFamilly(2);
                        initList();
                    }
                    else if (checkedId==R.id.radioTurnout) {
                        initItemsByFamilly(0);
                        initList();
                    }
                    else if (checkedId==R.id.radioLight) {
                        initItemsByFamilly(1);
                        initList();
                    }
                    else {
                        initItemsByFamilly(-1);
                        initList();
                    }
                }
            });
    }
    // ========================================================
    // This function reads the configuration (ip address on the first line, port number on the second) from a file
    private void readDataConfig() throws IOException {
        try {
            FileInputStream fIn = openFileInput("RtDriveLenz.cfg");
            if (fIn!=null)
            {
                InputStreamReader myInputStreamReader = new InputStreamReader(fIn);
                BufferedReader inBuff = new BufferedReader(myInputStreamReader);
                String datas;
                int compteur=1;
                //Read data line by line
                while ((datas = inBuff.readLine()) != null)
                {
                    if (compteur == 1) ipaddressofserver=datas;
                    if (compteur == 2) port = Integer.parseInt(datas);
                    if (compteur<3) compteur++;
                }
                fIn.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * choice is the accessory's state count minus one: 0 hides all four buttons, and 1 to 3 show
     * the first two, three or four buttons and hide the rest.
     */
    private void showDisplayCheck(int choice) {
        // If no item, hide everything
        if (choice==0) {
            btcheck0.setVisibility(View.GONE);
            btcheck1.setVisibility(View.GONE);
            btcheck2.setVisibility(View.GONE);
            btcheck3.setVisibility(View.GONE);
        }
        // If item 2 states
        if (choice==1) {
            btcheck0.setVisibility(View.VISIBLE);
            btcheck1.setVisibility(View.VISIBLE);
            btcheck2.setVisibility(View.GONE);
            btcheck3.setVisibility(View.GONE);
        }
        // If item 3 states
        if (choice==2) {
            btcheck0.setVisibility(View.VISIBLE);
            btcheck1.setVisibility(View.VISIBLE);
            btcheck2.setVisibility(View.VISIBLE);
            btcheck3.setVisibility(View.GONE);
        }
        // If item 4 states
        if (choice==3) {
            btcheck0.setVisibility(View.VISIBLE);
            btcheck1.setVisibility(View.VISIBLE);
            btcheck2.setVisibility(View.VISIBLE);
            btcheck3.setVisibility(View.VISIBLE);
        }
    }

    // This function changes the icone associated to each button
    private void changeIconCheck(ImageButton button, int indexbase, int state) {
        // The image name joins indexbase + 1 and the state as text, which equals numficicone's
        // base plus the state for one-digit states. numicone 9 with state 2 gives a102, which is
        // base 100 plus 2. This first log shows the name before the increment.
        Log.i("[RTD AccConfig]", "Icone name ==> a"+String.valueOf(indexbase)+String.valueOf(state));
        indexbase=indexbase+1;
        Log.i("[RTD AccConfig]", "Real icone name ==> a"+String.valueOf(indexbase)+String.valueOf(state));
        button.setImageDrawable(getResources().getDrawable(getId("a" + String.valueOf(indexbase)+String.valueOf(state))));
    }

}
