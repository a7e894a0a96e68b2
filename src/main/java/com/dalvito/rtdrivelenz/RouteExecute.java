/*
 * Runs a stored route. A spinner lists route names read from SQLite, and choosing one loads that
 * route's steps into a ListView whose rows can be reordered by drag and drop. The execute button
 * starts a one-second Timer that sends each step's accessory command in list order. A tick only
 * sends when oktosend1 is true. decodeCommand sets oktosend1 back after an answer frame arrives:
 * either a 01-04-05 frame, or a 0x42 status frame taken by its SET_ACCESSORY/event branch. That
 * answer also colours the finished row green and advances positionlist. Outgoing frames are built
 * in the shared MainActivity.networktask.Mes buffer, and analyseCommand splits the shared
 * networktask.bufferread into frames before decoding them, while the acc field, replaced on every
 * tick, is the accessory that status decoding compares addresses against.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RouteExecute extends Activity implements AdapterView.OnItemSelectedListener  {
    
    /**
     * Pane around listView1; its drag listener handles drops on the pane itself and appends the
     * dropped item at the end of the list.
     */
    LinearLayoutListView area1;
    
    private Button btExecuteRoute;
    
    /**
     * Feedback input levels 1 to 8, set to 0 or 1 by DecodeAccessoryStatus for feedback modules:
     * bank 0 fills inputs 1–4 and bank 1 fills inputs 5–8 from status bits 0–3; -1 means nothing
     * reported yet.
     */
    private int m_Input1 = -1;
    private int m_Input2 = -1;
    private int m_Input3 = -1;
    private int m_Input4 = -1;
    private int m_Input5 = -1;
    private int m_Input6 = -1;
    private int m_Input7 = -1;
    private int m_Input8 = -1;
    /**
     * Module kind decoded from status bits 5–6, one of four literals; later checks compare against
     * the same literals.
     */
    private String AccessoryType = "FutureUse";
    /**
     * Accessory numbers derived from the last status frame for output pair 1 and output pair 2;
     * the arithmetic is in DecodeAccessoryStatus.
     */
    private int AccAddress = 0;
    private int AccAddress1 = 0;
    /**
     * True while status bit 7 (0x80) is set; only m_output1 is then marked -5 and the rest of that
     * status byte is ignored.
     */
    private Boolean CommandNotCompleted = false;
    /**
     * Whether the current step drives an output on the first or second address; setAccessoryState
     * clears a flag when the step's bits for that pair are 0, and setAccessory1/2 each read the
     * other pair's flag.
     */
    private boolean output1active = true;
    private boolean output2active = true;
    /**
     * Raised when a status frame changed the value stored for AccAddress or AccAddress1 in
     * MainActivity.tabaccstate; they gate the mask lookup that sets thestate for accessories with
     * three or more positions.
     */
    private boolean eventaccessory1 = false;
    private boolean eventaccessory2 = false;
    /**
     * Position 1–4 of the current accessory, set when a command is sent and again when a status
     * frame is decoded.
     */
    private int thestate = 1;
    
    /**
     * Accessory being driven now; the timer replaces it with a fresh database row for each step,
     * and status decoding compares against its addresses and its state count.
     */
    Accessory acc = new Accessory();
    /**
     * Request awaiting an answer; setAccessory sets SET_ACCESSORY, which sends the next 0x42 frame
     * into the branch that completes a route step, and decodeCommand resets it to empty after
     * handling.
     */
    private String commandrequest = "";
    
    /**
     * Set to busy when setAccessory builds a frame, back to Ready once a 0x42 frame has been
     * handled.
     */
    private String statuscde = "Ready";
    /**
     * Frames found by analyseCommand, each holding the decimal values of the bytes after its
     * two-byte header joined by dashes, e.g. 66-2-25.
     */
    List<String> DecodedFrame = new ArrayList<String>();
    /**
     * Set when the receive buffer starts with FF FD 42; like a pending SET_ACCESSORY it sends the
     * next 0x42 frame through the step-completing branch, which clears it again.
     */
    private Boolean AccessoryEvt = false ;
    
    private Spinner sp1;
    
    private String [] listroutes;
    
    private ArrayAdapter<String> adp1;
    
    final boolean debugmode = false; 
    
    /**
     * One row of the route list: the drawable shown, its label, and the icon and accessory numbers
     * copied from a Route row; the timer asks the accessory for position IconeState+1.
     */
    public class Item {
        Drawable ItemDrawable;
        String ItemString;
        Integer IconeNum;
        Integer IconeFileNum;
        Integer AccessoryId;
        Integer IconeState;
        Integer IconeFamilly;
        Item(){
        }
        Item(Drawable drawable, String string, Integer iconeNum, Integer iconeState, Integer iconeFileNum, Integer accessoryId, Integer iconeFamilly){
            ItemDrawable = drawable;
            ItemString = string;
            IconeNum = iconeNum;
            IconeState = iconeState;
            IconeFileNum = iconeFileNum;
            AccessoryId = accessoryId;
            IconeFamilly = iconeFamilly;
        }
    }

    /**
     * Background restored when a drag leaves or drops on a row; as an int field it starts at 0,
     * which Android reads as fully transparent.
     */
    int resumeColor;

    ListView listView1;

    /**
     * Backing list of myItemsListAdapter1; it is cleared and refilled in place when a route is
     * chosen and reordered by drag and drop, so the execution order is the on-screen order.
     */
    List<Item> items1;

    ItemsListAdapter myItemsListAdapter1;
    /**
     * Adapter of the pane's list, stored by myOnDragListener on each pane drop.
     */
    ItemsListAdapter destAdapter;
    
    /**
     * Replaced on every openDB; closeDB closes whichever handler is current.
     */
    SQLiteDatabaseHandler db;
    /**
     * Holds every route after updateListSpinner1, then the steps of the selected route after
     * onItemSelected.
     */
    List<Route> routes = new LinkedList<Route>();

    
    /**
     * Looks a drawable up by name; getIdentifier yields 0 when no such resource exists.
     */
    private int getId(String pVariableName) {
        return getResources().getIdentifier(pVariableName, "drawable", getPackageName());

    }
    
    /**
     * First of three parallel tables of 42 entries each, indexed 0 to 41 by item number; the
     * values are used as given.
     */
    int[] numficicone = { 
            140,
            150,
            160,
            170,
            180,
            10,
            20,
            30,
            40,
            70,
            80,
            90,
            100,
            110,
            250,
            270,
            280,
            260,
            310,
            190,
            200,
            370,
            410,
            380,
            420,
            390,
            400,
            290,
            300,
            60,
            50,
            120,
            130,
            210,
            220,
            230,
            240,
            320,
            340,
            350,
            360,
            330};
    /**
     * No range check: an index outside 0..41 throws ArrayIndexOutOfBoundsException, unlike
     * getFamillyIcone.
     */
    private int getNumFileIcone(int iditem) {
        return numficicone[iditem];
    }

    int[] stateicone = { 
            2,2,3,2,4,
            2,2,3,2,
            2,2,3,4,2,
            2,2,2,2,2,
            2,2,2,4,2,
            3,3,3,2,2,
            2,3,2,3,2,
            4,4,2,2,2,3,4,2
            };
    /**
     * Values in this table are 2, 3 or 4; the lookup has no range check.
     */
    private int getStateIcone(int iditem) {
        return stateicone[iditem];
    }

    int[] famillyicone = { 
            0,0,0,0,0,
            1,1,1,2,
            1,1,1,1,1,
            2,2,2,2,2,
            0,0,1,1,1,
            1,1,1,2,2,
            1,1,1,1,
            0,0,0,2,1,
            1,1,1,1,
            };
    /**
     * Indexes above 41 fall back to entry 0, so they yield family 0; a negative index still
     * throws.
     */
    private int getFamillyIcone(int iditem) {
        if (iditem > 41) {
            iditem = 0;
        }
        return famillyicone[iditem];
    }
    
    /**
     * Removal uses equals, which Item does not override, so only that exact object is removed; the
     * boolean tells the drag code whether the item was found before it is inserted elsewhere.
     */
    private boolean removeItemToList(List<Item> itemlist, Item item){
        return itemlist.remove(item);
    }
    
    private boolean addItemToList(List<Item> items, Item item){
        return items.add(item);
    }

    // Add a listener to the Spinner cbexecuteroutename
    public void addListenerOnSpinnerItemSelection() {
        // Has to run before updateListSpinner1, which sets the adapter on sp1.
        sp1 = (Spinner) findViewById(R.id.cbexecuteroutename);
        sp1.setOnItemSelectedListener(this);
    }

    /**
     * Reloads the list from the database when a route is chosen in cbexecuteroutename; selections
     * from any other AdapterView using this listener are ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent,  View arg1, int position, long arg3)
    {
        if (parent.getId() == R.id.cbexecuteroutename) {
            
            if (items1.size()>0) {
                for (int n=0;n<items1.size(); n++) {
                    // Only the visible rows exist as child views
                    View row = listView1.getChildAt(n);
                    if (row != null) row.setBackgroundColor(Color.WHITE);
                }
            }
            sp1.setSelection(position);

            String selspin = (String) sp1.getSelectedItem();
            
            // Leggi il dati dal database
            
            openDB(); 
            // findRoute returns the steps of the named route, and the list is rebuilt in the order
            // they come back.
            routes = db.findRoute(selspin);
            // Close connection DB
            closeDB();
            
            // Add the route items to the List
            
            items1.clear();
            
            String iconedrawname; 
            
            for (int i = 0; i < routes.size(); i++) {

                Integer icofilenum = routes.get(i).getIconeFileNum();
                Integer icostate = routes.get(i).getIconeState();
                // The drawable name is "a" followed by file number plus state, e.g. file 140 with
                // state 2 gives a142.
                iconedrawname = "a" + Integer.valueOf(icofilenum+icostate).toString();

                // A name with no matching drawable gives id 0, and getDrawable(0) throws
                // Resources.NotFoundException.
                int resID = getResources().getIdentifier(iconedrawname , "drawable", getPackageName());
                Drawable drawable = getResources().getDrawable(resID);

                String ItemString=routes.get(i).getItemString();
                Integer IconeNum=routes.get(i).getIconeNum();
                Integer IconeFileNum=routes.get(i).getIconeFileNum();
                Integer AccessoryId=routes.get(i).getAccessoryId();
                Integer IconeFamilly=routes.get(i).getIconeFamilly();
                
      
                // Arguments follow the constructor order, where the state comes before the file
                // number.
                Item newItem = new Item(
                        drawable,
                        ItemString,
                        IconeNum, icostate, IconeFileNum, AccessoryId, IconeFamilly);

                items1.add(newItem);
            }
            // Same list object as before; reassigning and notifying makes the ListView redraw the
            // new steps.
            myItemsListAdapter1.list = items1;
            myItemsListAdapter1.notifyDataSetChanged();

          
        }
    }
    
    /**
     * Masks with 0xFF to print the byte as unsigned, e.g. (byte)0xFE is -2 in Java but becomes
     * "254".
     */
    private String ConvertByte(Byte b) {

        return String.valueOf(b & 0xFF);
    }

    /**
     * True when bytes i and i+1 are 0xFF and second; both must lie below limit, so a header cut
     * off at the buffer end is not matched.
     */
    private boolean isFrameHeader(int i, int second, int limit) {
        return i >= 0 && i + 1 < limit
                && (MainActivity.networktask.bufferread[i] & 0xff) == 0xFF
                && (MainActivity.networktask.bufferread[i + 1] & 0xff) == second;
    }

    /**
     * Splits the receive buffer into frames that start at an FF FE or FF FD header, stores each
     * frame's bytes as dash-separated decimals, then decodes them. Example with limit 10: FF FE 61
     * 01 60 FF FD 42 01 19 gives 97-1-96, stopping at the next header, then 66-1-25, whose last
     * byte is kept because i reached limit-1.
     */
    public void analyseCommand() {

        DecodedFrame.clear();
        MainActivity.watchdog = false;
        // Reads no further than the received count or the array length, whichever is smaller.
        int limit = Math.min(MainActivity.networktask.nbelements, MainActivity.networktask.bufferread.length);
        for (int i = 0; i < limit; i++) {

            if (isFrameHeader(i, 0xFE, limit))
            {   
                // Skips the second header byte so the do loop's first increment lands on the first
                // payload byte.
                if (i<4095) i=i+1;
                boolean nextsearch = false;

                String mystring = "";
                do {
                    if (i < limit) i++;
                    if (isFrameHeader(i, 0xFE, limit)) {
                        nextsearch=true;
                    }
                    else if (isFrameHeader(i, 0xFD, limit)) {
                        nextsearch=true;
                    }
                    else if (i >= limit-1) {
                        // At the last readable byte the frame ends, but that byte is still
                        // appended so a frame running to the buffer end keeps its final value.
                        nextsearch=true;
                        if (i < limit) {
                            mystring = mystring + ConvertByte(MainActivity.networktask.bufferread[i]);
                            mystring = mystring + "-";
                        }
                    } else {
                        mystring = mystring + ConvertByte(MainActivity.networktask.bufferread[i]);
                        mystring = mystring + "-";

                    }
                } while (!nextsearch);
                // Steps back one so the for loop's increment lands on the header that stopped the
                // scan, which then starts the next frame.
                i--;
                // A header with no payload adds no frame; otherwise the trailing dash is dropped.
                if (mystring.length() > 0) {
                    mystring = mystring.substring(0, mystring.length() - 1);
                    DecodedFrame.add(mystring);
                }
            }
            else if (isFrameHeader(i, 0xFD, limit))
            {
                if (i<4095) i=i+1;
                boolean nextsearch = false;

                String mystring = "";
                do
                {
                    if (i < limit) i++;
                    if (isFrameHeader(i, 0xFE, limit)) {
                        nextsearch=true;
                    }
                    else if (isFrameHeader(i, 0xFD, limit)) {
                        nextsearch=true;
                    }
                    else if (i >= limit-1) {
                        nextsearch=true;
                        if (i < limit) {
                            mystring = mystring + ConvertByte(MainActivity.networktask.bufferread[i]);
                            mystring = mystring + "-";
                        }
                    } else {
                        mystring = mystring + ConvertByte(MainActivity.networktask.bufferread[i]);
                        mystring = mystring + "-";

                    }
                } while (!nextsearch);
                i--;
                if (mystring.length() > 0) {
                    mystring = mystring.substring(0, mystring.length() - 1);
                    DecodedFrame.add(mystring);
                }
            }
            
            // Depends only on the first three buffer bytes, so every loop pass gives the same
            // result: a buffer opening with FF FD 42 sets AccessoryEvt.
            if ((MainActivity.networktask.bufferread[0] == (byte) 0xFF) && (MainActivity.networktask.bufferread[1] == (byte) 0xFD)) {
                if ((MainActivity.networktask.bufferread[2] == 66) ) {

                    AccessoryEvt = true;
                }
            }
        }
        
        // Runs once every frame in this buffer has been collected.
        decodeCommand();
    }

    /**
     * Reads a 0x42 frame as command, group and status byte; the group times 4 is the base
     * accessory number, and the status byte holds the pending flag, type, bank and output bits.
     * Frames with fewer than three values are ignored. Example 66-2-25: base 8, status 0x19 has
     * bank bit 0x10, type 0, vout1 1 and vout2 8, so AccAddress is 8+3=11, AccAddress1 is 8+4=12,
     * m_output1 is 1 and m_output2 is 8.
     */
    public void DecodeAccessoryStatus(String message) {
        String[] sp;
        int AccType=0;
        sp = message.split("-");
        if (sp.length < 3) return;
        int Iaddress = Integer.parseInt(sp[1]);
        Iaddress = Iaddress * 4;
        int Istatus = Integer.parseInt(sp[2]);

        if ((Istatus & 0x80) == 0x80) {
            CommandNotCompleted = true;
        } else {
            CommandNotCompleted = false;
        }

        if (CommandNotCompleted) {
            m_output1 = -5;
        } else {

            AccType = (Istatus & 0x60);
            if (AccType == 0x00)
                AccessoryType = "WithoutFeedback";
            if (AccType == 0x20)
                AccessoryType = "WithFeedback";
            if (AccType == 0x40)
                AccessoryType = "Feedback";
            if (AccType == 0x60)
                AccessoryType = "FutureUse";

            // Bank Number AccessoryId
            int BankN = Istatus & 0x10;
            // Bit 4 picks the upper half of the group: bank 1 uses offsets 3 and 4, bank 0 uses
            // offsets 1 and 2.
            if (BankN == 0x10)
                BankN = 1;
            else
                BankN = 0;

            int vout1;
            int vout2;

            if (AccessoryType != "Feedback") {
                // Output1
                vout1 = Istatus & 0x03;
                // Output2
                vout2 = Istatus & 0x0C;
                // An offset stays -1 when its pair's two bits are both clear or both set, so the
                // derived address is then one below the base.
                int ibnk1=-1;
                int ibnk2=-1;
                if ((BankN==1)&&( (vout1==1)||(vout1==2) )) {
                    ibnk1=3;
                } else if ((BankN==0)&&( (vout1==1)||(vout1==2) )) {
                    ibnk1=1;
                }
                if ((BankN==1)&&( (vout2==4)||(vout2==8) )) {
                    ibnk2=4;
                } else if ((BankN==0)&&( (vout2==4)||(vout2==8) )) {
                    ibnk2=2;
                }
                AccAddress = Iaddress + ibnk1;
                AccAddress1 = Iaddress + ibnk2;
                
                // Pair 1 values 0, 1 and 2 are stored as they are, with one 0/1 flag per output;
                // both bits set is stored as -10.
                if (vout1 == 0) {
                    m_output1 = 0;
                    m_output1_01 = 0;
                    m_output1_02 = 0;
                }
                if (vout1 == 1) {
                    m_output1 = 1;
                    m_output1_01 = 1;
                    m_output1_02 = 0;
                }
                if (vout1 == 2) {
                    m_output1 = 2;
                    m_output1_01 = 0;
                    m_output1_02 = 1;
                }
                if (vout1 == 3) {
                    m_output1 = -10;
                }

                // Pair 2 works like pair 1 with values 0, 4 and 8; both bits set (12) is stored as
                // -10.
                if (vout2 == 0) {
                    m_output2 = 0;
                    m_output2_01 = 0;
                    m_output2_02 = 0;
                }
                if (vout2 == 4) {
                    m_output2 = 4;
                    m_output2_01 = 1;
                    m_output2_02 = 0;
                }
                if (vout2 == 8) {
                    m_output2 = 8;
                    m_output2_01 = 0;
                    m_output2_02 = 1;
                }
                if (vout2 == 12) {
                    m_output2 = -10;
                }
                // eventi INTERNI!!!! se entrambi On -> m_output impostato a -1000 in modo che sia riconosciuto
                // IconState = 2
                if (acc.getState()==0x02)   {
                    // For a two-position accessory the pair whose address matches acc keeps its
                    // value and the other pair becomes -1000, which decodeCommand uses to tell
                    // which pair reported.
                    if ( AccAddress==acc.getAddress() ) {
                        m_output2 = -1000;
                    }
                    if ( AccAddress1==acc.getAddress() ) {
                        m_output1 = -1000;
                    }
                }

                // For three or more positions a pair's event flag is cleared when its value equals
                // the stored one; otherwise the new value is saved first, and the flag is raised
                // unless the reloaded value is -5000.
                if (acc.getState()>=0x03)   {                    
                    if (MainActivity.tabaccstate.loadState(AccAddress) != m_output1) {
                        MainActivity.tabaccstate.saveState(AccAddress, m_output1); 
                        if (MainActivity.tabaccstate.loadState(AccAddress) != -5000) 
                            eventaccessory1 = true;
                    } 
                    else {
                        eventaccessory1 = false;
                    }

                    if (MainActivity.tabaccstate.loadState(AccAddress1) != m_output2) {
                        MainActivity.tabaccstate.saveState(AccAddress1, m_output2); 
                        if (MainActivity.tabaccstate.loadState(AccAddress1) != -5000) 
                            eventaccessory2 = true;
                    }
                    else {
                        eventaccessory2 = false;
                    }
                }
            }

            // Feedback modules report inputs instead of outputs: the address is the group value
            // plus 1, and bits 0–3 are four inputs of the bank chosen by bit 4. Example: group 2
            // with status 0x45 gives AccAddress 3, inputs 1 and 3 at 1 and inputs 2 and 4 at 0.
            if (AccessoryType == "Feedback") {
                AccAddress = Integer.parseInt(sp[1]) + 1;
                // Bank Number AccessoryId
                BankN = Istatus & 0x10;
                if (BankN == 0x10)
                    BankN = 1;
                else
                    BankN = 0;
                // Bank = 0
                if (BankN == 0) {
                    if ((Istatus & 0x01) == 0x01) {
                        m_Input1 = 1;
                    } else
                        m_Input1 = 0;
                    if ((Istatus & 0x02) == 0x02) {
                        m_Input2 = 1;
                    } else
                        m_Input2 = 0;
                    if ((Istatus & 0x04) == 0x04) {
                        m_Input3 = 1;
                    } else
                        m_Input3 = 0;
                    if ((Istatus & 0x08) == 0x08) {
                        m_Input4 = 1;
                    } else
                        m_Input4 = 0;
                }

                if (BankN == 1) {
                    if ((Istatus & 0x01) == 0x01) {
                        m_Input5 = 1;
                    } else
                        m_Input5 = 0;
                    if ((Istatus & 0x02) == 0x02) {
                        m_Input6 = 1;
                    } else
                        m_Input6 = 0;
                    if ((Istatus & 0x04) == 0x04) {
                        m_Input7 = 1;
                    } else
                        m_Input7 = 0;
                    if ((Istatus & 0x08) == 0x08) {
                        m_Input8 = 1;
                    } else
                        m_Input8 = 0;
                }

            }
        }
    }

    /**
     * Interprets each collected frame by its first values: acknowledgement frames set oktosend,
     * and the 01-04-05 frame or a 0x42 status frame can complete the current route step, while
     * 0x42 frames also update thestate. Values go into a 255-slot array whose unused slots stay 0,
     * so a short frame compares as zeros and does not fail.
     */
    private void decodeCommand() {
        MainActivity.watchdog = false;
        for (int y = 0; y < DecodedFrame.size(); y++) {
            int[] msgbyte = new int[255];
            String message = DecodedFrame.get(y);
            String[] sp;
            int n = 0;
            sp = message.split("-");
            // Stops at 255 values so a long frame cannot overrun msgbyte.
            for (int i = 0; i < sp.length && n < msgbyte.length; i++) {
                msgbyte[n] = Integer.parseInt(sp[i]);
                n++;
            }

            int mcmd;

            mcmd = msgbyte[0];
            // MCmd.TS_RESPONSE
            // Riparto con un nuovo comando
            if ((mcmd == 0x61) && (msgbyte[1] == 0x81) && (msgbyte[2] == 0xe0)) {
                oktosend = true;
                
            }
            // I1BB.CC_HEADER
            // Il caso del comando Acc passato in esecuzione
            if ( (mcmd == 0x01) && (msgbyte[1] == 0x04) && (msgbyte[2] == 0x05) ) {
                // The timer sets nextaccessory for each send, and it is cleared on the first
                // acknowledgement, so a second answer to the same command does not skip a row. The
                // child index is the list position minus the first visible position, because only
                // visible rows have views; a row scrolled off screen is simply not coloured.
                if (nextaccessory) {
                    nextaccessory=false;
                    View row = listView1.getChildAt(positionlist - listView1.getFirstVisiblePosition());
                    if (row != null) row.setBackgroundColor(getResources().getColor(R.color.mcpa_green1));
                    // positionlist stops at items1.size(); reaching it makes the next tick end the
                    // route.
                    if (positionlist<items1.size())  positionlist= positionlist+1;
                    // Lets the next timer tick send the following step.
                    oktosend1 = true;
                }
            }
            // MCmd.TS_EMERGENCY_OFF
            mcmd = msgbyte[0];
            if ((mcmd == 0x81) && (msgbyte[1] == 0x00)) {
                int a = msgbyte[2];
            }
            // MCmd.TS_EMERGENCY_ON
            mcmd = msgbyte[0];
            if ((mcmd == 0x61) && (msgbyte[1] == 0x00) && (msgbyte[2] == 0x61)) {
                oktosend = true;
            }
            // MCmd.TS_PONG
            // Il canale della tastiera remota è attivo con 0x61, 0x1 (PING),
            // ricevo il PONG
            mcmd = msgbyte[0];
            if ((mcmd == 0x61) && (msgbyte[1] == 0x01) && (msgbyte[2] == 0x60)) {
                oktosend = true;
            }

            // MCmd.ALL_LOCO_RELEASE
            // OK dal server invio il prossimo comando
            mcmd = msgbyte[0];
            if ((mcmd == 0xe3) && (msgbyte[1] == 0x40)) {
                oktosend = true;
            }
            // MCmd.ET_HARDWARE_INFO
            mcmd = msgbyte[0];
            if ((mcmd == 0x62) && (msgbyte[1] == 0x22)) {
                int hwinfo = msgbyte[2];

                if ((hwinfo & 0x01) == 0x01)
                    oktosend = true;
                if ((hwinfo & 0x02) == 0x02)
                    oktosend = true;
                // Whatever the info bits are, this frame ends with oktosend true.
                if (hwinfo == 0)
                    oktosend = true;

                oktosend = true;
            }

            // MCmd.ALL_ACCESSORY_STATUS
            // Lo stato di TUTTI gli accessori
            mcmd = msgbyte[0];
            // A status frame takes one of two paths. While no SET_ACCESSORY is pending and no
            // event was flagged, it is decoded only if an ALL_ACCESSORY_STATUS request is pending.
            // Otherwise it is decoded and also completes the current route step.
            if (mcmd == 0x42) {
                if ((!commandrequest.equals("SET_ACCESSORY")) && (!AccessoryEvt)) {
                    if (commandrequest.equals("ALL_ACCESSORY_STATUS")) {

                        DecodeAccessoryStatus(DecodedFrame.get(y));

                        commandrequest = "";
                        oktosend = true;

                        statuscde = "Ready";

                        // The placeholder config is replaced at once by the database lookup for
                        // the same address.
                        AccConfig accconfig = new AccConfig(acc.getAddress(),-1,-1,-1,-1);
                        accconfig = db.findAccConfig(acc.getAddress());

                        // Intermedio

                        if (acc.getState()==0x02) {
                            if ((m_output1==1)&&(m_output2 == -1000)) {
                                if (MainActivity.isconnected) thestate=1;
                            }
                            else if ((m_output1==2)&&(m_output2 == -1000)) {
                                if (MainActivity.isconnected) thestate=2;
                            }
                            else if ((m_output1==-1000)&&(m_output2 == 1)) {
                                if (MainActivity.isconnected) thestate=3;
                            } 
                            else if ((m_output1==-1000)&&(m_output2 == 2)) {
                                if (MainActivity.isconnected) thestate=4;
                            }
                        }

                        // Each mask that holds every bit of the changed pair's value sets
                        // thestate, tried in order 0 to 3, so the last match wins; e.g. value 1
                        // with mask0 0x05 and mask1 0x09 ends at 2. Mask 3 is only tried above
                        // three positions.
                        if (acc.getState()>0x02) {
                            if ((eventaccessory1)&&(MainActivity.isconnected)&&(m_output1!=0)) {

                                if ((accconfig.getState0()&m_output1)==m_output1) thestate=1;
                                if ((accconfig.getState1()&m_output1)==m_output1) thestate=2;
                                if ((accconfig.getState2()&m_output1)==m_output1) thestate=3;
                                if (acc.getState()>0x03) {
                                    if ((accconfig.getState3()&m_output1)==m_output1) thestate=4;
                                }
                            }

                            if ((eventaccessory2)&&(MainActivity.isconnected)&&(m_output2!=0)) {
                                if ((accconfig.getState0()&m_output2)==m_output2) thestate=1;
                                if ((accconfig.getState1()&m_output2)==m_output2) thestate=2;
                                if ((accconfig.getState2()&m_output2)==m_output2) thestate=3;
                                if (acc.getState()>0x03) {
                                    if ((accconfig.getState3()&m_output2)==m_output2) thestate=4;
                                }
                            }
                        }

                        // Keeps ALL_ACCESSORY_STATUS pending for accessories with three or more
                        // positions, so the following status frames are decoded as well.
                        if (acc.getState()>=0x03) {
                            commandrequest = "ALL_ACCESSORY_STATUS";
                        }
                    }
                } else {

                    // Decoding runs before the flags are cleared, while acc is still the accessory
                    // of the current step.
                    DecodeAccessoryStatus(DecodedFrame.get(y));

                    commandrequest = "";
                    oktosend = true;

                    // Clears the event mark so later frames take the request-driven path again.
                    AccessoryEvt = false;

                    statuscde = "Ready";

                    if (nextaccessory) {
                        nextaccessory=false;
                        View row = listView1.getChildAt(positionlist - listView1.getFirstVisiblePosition());
                        if (row != null) row.setBackgroundColor(getResources().getColor(R.color.mcpa_green1));
                        if (positionlist<items1.size()) positionlist= positionlist+1;
                        oktosend1 = true;
                    }

                    AccConfig accconfig = new AccConfig(acc.getAddress(),-1,-1,-1,-1);
                    accconfig = db.findAccConfig(acc.getAddress());

                    // Intermedio

                    if (acc.getState()==0x02) {
                        if ((m_output1==1)&&(m_output2 == -1000)) {
                            if (MainActivity.isconnected) thestate=1;
                        }
                        else if ((m_output1==2)&&(m_output2 == -1000)) {
                            if (MainActivity.isconnected) thestate=2;
                        }
                        else if ((m_output1==-1000)&&(m_output2 == 1)) {
                            if (MainActivity.isconnected) thestate=3;
                        } 
                        else if ((m_output1==-1000)&&(m_output2 == 2)) {
                            if (MainActivity.isconnected) thestate=4;
                        }
                    }

                    if (acc.getState()>0x02) {
                        if ((eventaccessory1)&&(MainActivity.isconnected)&&(m_output1!=0)) {

                            if ((accconfig.getState0()&m_output1)==m_output1) thestate=1;
                            if ((accconfig.getState1()&m_output1)==m_output1) thestate=2;
                            if ((accconfig.getState2()&m_output1)==m_output1) thestate=3;
                            if (acc.getState()>0x03) {
                                if ((accconfig.getState3()&m_output1)==m_output1) thestate=4;
                            }
                        }

                        if ((eventaccessory2)&&(MainActivity.isconnected)&&(m_output2!=0)) {
                            if ((accconfig.getState0()&m_output2)==m_output2) thestate=1;
                            if ((accconfig.getState1()&m_output2)==m_output2) thestate=2;
                            if ((accconfig.getState2()&m_output2)==m_output2) thestate=3;
                            if (acc.getState()>0x03) {
                                if ((accconfig.getState3()&m_output2)==m_output2) thestate=4;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a position number into output commands from the accessory's stored masks: bits 0–1
     * select an output on the first address, bits 2–3 one on the second. Two-position accessories
     * use masks 0 and 1 and only the first address; others use masks 0–2, plus mask 3 above three
     * positions. Example: pos 2 with mask1 0x09 gives myout1 1 (Out1 on getAddress) and myout2 8
     * (Out2 on getAddress1).
     */
    private void setAccessoryState(Accessory acc, int pos, int time) {
        AccConfig accconfig = new AccConfig(acc.getAddress(), -1, -1, -1, -1);
        accconfig = db.findAccConfig(acc.getAddress());

        // A pos with no matching mask leaves both at -1, so nothing is sent.
        int myout1=-1;
        int myout2=-1;
        // Intermedio
        if (acc.getState() == 0x02) {
            if (pos==1) {
                myout1 = (accconfig.getState0() & 0x03);
                thestate=1;
            }
            if (pos==2) {
                myout1 = (accconfig.getState1() & 0x03);
                thestate=2;
            }
            if (myout1==0x01) {
                setAccessory(acc.getAddress(), "Out1", time);
            } else if (myout1==0x02){
                setAccessory(acc.getAddress(), "Out2",time);
            }
        }
        if (acc.getState()>=0x03) {
            if (pos==1) {
                myout1 = (accconfig.getState0() & 0x03);
                myout2 = (accconfig.getState0() & 0x0C);
                thestate=1;
            }
            if (pos==2) {
                myout1 = (accconfig.getState1() & 0x03);
                myout2 = (accconfig.getState1() & 0x0C);
                thestate=2;
            }
            if (pos==3) {
                myout1 = (accconfig.getState2() & 0x03);
                myout2 = (accconfig.getState2() & 0x0C);
                thestate=3;
            }
            if (acc.getState()>0x03) {
                if (pos==4) {
                    myout1 = (accconfig.getState3() & 0x03);
                    myout2 = (accconfig.getState3() & 0x0C);
                    thestate=4;
                }
            }
            
            // Each send is followed by a 100 ms sleep to space the frames apart; during a route
            // run this blocks the Timer thread.
            if (myout1==0x01) {
                output1active = true;
                setAccessory1(acc.getAddress(), "Out1",time,myout1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (myout1==0x02){
                output1active = true;
                setAccessory1(acc.getAddress(), "Out2",time, myout1);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
                else if (myout1==0x00)
            {
                output1active = false;
            }
            
            if (myout2==0x04) {
                setAccessory2(acc.getAddress1(), "Out1",time,myout2);
                output2active= true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (myout2==0x08){
                setAccessory2(acc.getAddress1(), "Out2",time, myout2);
                output2active= true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else if (myout2==0x00)
            {
                output2active = false;
            }
        }
    }
    
    /**
     * The Activity is constructed on the main thread, so these handlers post to its looper and
     * delayed releases run there.
     */
    final Handler handler = new Handler();
    final Handler handler1 = new Handler();
    /**
     * Sends the YES frame now and, for a nonzero switching time, a NO frame for the same output
     * that many milliseconds later; time 0 sends only the YES frame.
     */
    private void setAccessory(int addr, String bstate, int time) {
        setAccessory(addr, bstate, "YES");
        if (time!=0) {
        final Runnable r1 = new Runnable() {
            public void run() {
                setAccessory(addr, bstate, "NO");
            }
          };
          handler1.postDelayed(r1, time);
        }
    }
    
    /**
     * Same pulse as setAccessory on the first address; when output2active is set it checks
     * blocknbr against 0x04 and 0x08 for a send to the second address, then sleeps 100 ms.
     */
    private void setAccessory1(int addr, String bstate, int time, int blocknbr) {
        setAccessory(addr, bstate, "YES");
        if (time!=0) {
        final Runnable r1 = new Runnable() {
            public void run() {
                setAccessory(addr, bstate, "NO");
            }
          };
          handler1.postDelayed(r1, time);
        }
        if (output2active) {
            if (blocknbr==0x04)
                setAccessory(acc.getAddress1(), "Out1",0);
            if (blocknbr==0x08)
                setAccessory(acc.getAddress1(), "Out2",0);
            
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Pulse on the second address; when output1active is set and blocknbr is 0x01 or 0x02, it also
     * sends a YES frame for that output of the first address, then sleeps 100 ms.
     */
    private void setAccessory2(int addr, String bstate, int time, int blocknbr) {
        setAccessory(addr, bstate, "YES");
        if (time!=0) {
        final Runnable r1 = new Runnable() {
            public void run() {
                setAccessory(addr, bstate, "NO");
            }
          };
          handler1.postDelayed(r1, time);
        }
        if (output1active) {
            if (blocknbr==0x01)
                setAccessory(acc.getAddress(), "Out1","YES");
            if (blocknbr==0x02)
                setAccessory(acc.getAddress(), "Out2","YES");
            
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * XORs Mes[first..last] inclusive; sign extension of the bytes only touches bits above 8,
     * which the byte cast drops.
     */
    private byte CalcXor(int first, int last) {
        // -----------------------------------------------------------------
        // Return the XOR of the message bytes from first to last
        // -----------------------------------------------------------------
        int result = MainActivity.networktask.Mes[first];

        while (++first <= last)
            result ^= MainActivity.networktask.Mes[first];
        return (byte) result;

    }

    // -----------------------------------------------------------------
    // Send the message to the server
    // -----------------------------------------------------------------
    private void SendCommand(int i) {

        // Passes the frame length to the network task; a failing send is ignored, and the watchdog
        // flag is raised either way.
        try {
            MainActivity.networktask.SendDataByteToNetwork(i);
        } catch (Exception e1) {
        }
        
        MainActivity.watchdog = true;
    }

    // -----------------------------------------------------------------
    // Prepare the message SET ACCESSORY TO THE NEW STATE
    // 0x52, Address, Accessory Information
    // Accessory Information: bit D0 selects Out2, bit D3 set for "YES"
    // -----------------------------------------------------------------

    public void setAccessory(int acc, String output, String status) {
        // Converts a 1-based accessory number into a group address and a port 0–3: number-1
        // divided by 4, with the remainder shifted into bits 1–2 of the info byte and bit 7 always
        // set. Example: accessory 10, Out2, YES gives number 9, address 2, port 1, info
        // 0x82|0x08|0x01 = 0x8B, checksum 0x52^0x02^0x8B = 0xDB.
        statuscde = "busy";
        // Convert the Address to Number Of Accessory Decoder
        double number = acc;
        // Accessory 0 stays 0 instead of becoming -1, so it maps to address 0, port 0, like
        // accessory 1.
        if (acc>0) number =acc-1;
        
        // ----------------------------------------------
        int address = (int) Math.floor((number / 4));
        double out = (number / 4);
        // The fractional part of number/4 times 4 is the remainder, e.g. 9/4 = 2.25 gives 1.
        int output1 =(int)( (out - (int) out)*4);
        // ----------------------------------------------
        int info = output1<<1;

        // ----------------------------------------------------------------------------------
        // Perform the SET ACCESSORY message
        // Msg 0-1 Header
        // Msg 2 (0x52)
        // Msg 3 Address
        // Msg 4 Accessory Information
        // Msg 5 Checksum (XOR of msg 2 3 4)
        // ----------------------------------------------------------------------------------

        info = info|0x80;

        // A status other than YES leaves bit 3 clear, and an output other than Out2 leaves bit 0
        // clear.
        if (status== "NO") info = info|0x00;
        if (status== "YES") info = info|0x08;

        if (output== "Out2") info = info |0x01;

        // Prepare the string Message
        MainActivity.networktask.Mes[0] = (byte) 0xFF;
        MainActivity.networktask.Mes[1] = (byte) 0xFE;

        MainActivity.networktask.Mes[2] = (byte) 0x52;
        MainActivity.networktask.Mes[3] = (byte) address;
        MainActivity.networktask.Mes[4] = (byte) info;
        MainActivity.networktask.Mes[5] = CalcXor(2, 4);

        // Marks the request so the answering 0x42 frame goes to the branch that completes the
        // route step.
        commandrequest = "SET_ACCESSORY";
        SendCommand(6);

    }
    
    /**
     * Adapter over a list of Items shared by reference with its owner, so changes to that list
     * show after notifyDataSetChanged.
     */
    public class ItemsListAdapter extends BaseAdapter {

        private List<Item> list;
        private Context context;

        ItemsListAdapter(Context context, List<Item> list) {
            this.context = context;
            this.list = list;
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
            return position;
        }
        
        public List<Item> getList(){
            return list;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            
            // View-holder pattern: a recycled row reuses its cached image and text views instead
            // of searching the layout again.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.rowImageView);
                holder.text = (TextView) convertView.findViewById(R.id.rowTextView);
                convertView.setTag(holder);
            } else {
                // get already available view
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageDrawable(list.get(position).ItemDrawable);
            holder.text.setText(list.get(position).ItemString);
            // A fresh drag listener on every bind means a recycled row always targets the item it
            // now shows.
            convertView.setOnDragListener(new ItemOnDragListener(list.get(position)));
            return convertView;
        }
    }
    
    static class ViewHolder {
        ImageView icon;
        TextView text;
    }
    
    /**
     * Drag local state: the row view being dragged, its item and the list it came from, read back
     * on drop.
     */
    class PassObject{
        View view;
        Item item;
        List<Item> srcList;
        PassObject(View v, Item i, List<Item> sList){
            view = v;
            item = i;
            srcList = sList;
        }
    }
    
    /**
     * Drop target on a single row; a dropped item is moved to the position of this row's item.
     */
    class ItemOnDragListener implements View.OnDragListener
    {

        Item me;

        ItemOnDragListener(Item i) {
            me = i;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {

            switch (event.getAction())
            {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Shades the row with black at alpha 0x30 while a drag hovers over it.
                    v.setBackgroundColor(0x30000000);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(resumeColor);
                    break;
                case DragEvent.ACTION_DROP:

                    PassObject passObj = (PassObject) event.getLocalState();
                    View view = passObj.view;
                    Item passedItem = passObj.item;
                    List<Item> srcList = passObj.srcList;

                    ListView oldParent = (ListView) view.getParent();
                    ItemsListAdapter srcAdapter = (ItemsListAdapter) oldParent.getAdapter();

                    ListView newParent = (ListView) v.getParent();
                    ItemsListAdapter destAdapter = (ItemsListAdapter) newParent.getAdapter();
                    List<Item> destList = destAdapter.getList();

                    // Both indexes are taken before removal: in [A,B,C,D], dropping A on C removes
                    // A and inserts at 2, giving [B,C,A,D], while dropping D on B gives [A,D,B,C].
                    int currIndex = srcList.indexOf(passedItem);
                    int destIndex = destList.indexOf(me);

                    if (srcList == destList && currIndex == destIndex)
                    {
                        // none change
                    } else
                    {

                        // The item is inserted only if it was removed, so one missing from its
                        // source list is never duplicated.
                        if (removeItemToList(srcList, passedItem))
                        {
                            destList.add(destIndex, passedItem);

                        }

                        srcAdapter.notifyDataSetChanged();
                        destAdapter.notifyDataSetChanged();
                    }

                    v.setBackgroundColor(resumeColor);

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setBackgroundColor(resumeColor);
                default:
                    break;
            }
            // Returning true keeps the view receiving the rest of the drag events.
            return true;
        }
    };

    /**
     * Drop target on the pane itself: the dropped item is appended to the end of the pane's list,
     * which then scrolls to it.
     */
    View.OnDragListener myOnDragListener = new View.OnDragListener()
    {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            
            switch (event.getAction())
            {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:

                    PassObject passObj = (PassObject) event.getLocalState();
                    View view = passObj.view;
                    Item passedItem = passObj.item;
                    List<Item> srcList = passObj.srcList;

                    ListView oldParent = (ListView) view.getParent();
                    ItemsListAdapter srcAdapter = (ItemsListAdapter) oldParent.getAdapter();

                    // The drop view is the pane, whose listView field leads to the destination
                    // adapter.
                    LinearLayoutListView area = (LinearLayoutListView) v;

                    destAdapter = (ItemsListAdapter) area.listView.getAdapter();
                    List<Item> destList = destAdapter.getList();

                    // A drop into the same list moves the item to the end.
                    if (removeItemToList(srcList, passedItem)){
                        addItemToList(destList, passedItem);            
                    }
                    srcAdapter.notifyDataSetChanged();
                    destAdapter.notifyDataSetChanged();

                    area.listView.smoothScrollToPosition(destAdapter.getCount()-1);
                    
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Starts dragging the long-pressed row with a PassObject as local state; the ClipData is empty
     * because the drop handlers read only the local state, and returning true consumes the long
     * click.
     */
    AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            Item selectedItem = (Item) parent.getItemAtPosition(position);
            ItemsListAdapter associatedAdapter = (ItemsListAdapter) parent.getAdapter();
            List<Item> associatedList = associatedAdapter.getList();
            PassObject passObj = new PassObject(view, selectedItem, associatedList);

            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

            view.startDrag(data,// ClipData data,
                    shadowBuilder, // DragShadowBuilder shadowBuilder,
                    passObj, // Object myLocalState,
                    0);// int flags

            return true;
        }
    };

    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };
    
    /**
     * True from the sending of a route step until its first acknowledgement.
     */
    private boolean nextaccessory = true;
    
    /**
     * Index in items1 of the next step to send; the execute button resets it to 0 and
     * decodeCommand advances it.
     */
    int positionlist=0;

    /**
     * Last decoded output pair values: 0, 1/2 or 4/8, -10 when both bits are set, -5 while
     * pending, -1000 for the pair a two-position accessory ignores; the _01/_02 fields are one
     * flag per output.
     */
    int m_output1 = -1;
    int m_output1_01 = -1;
    int m_output1_02 = -1;
    int m_output2 = -1;
    int m_output2_01 = -1;
    int m_output2_02 = -1;
    String accessoryId = "";

        
    Timer timerAcc;
    TimerTask timerTaskAcc;

    /**
     * decodeCommand raises oktosend on acknowledgement frames; oktosend1 is the gate the route
     * timer waits on before sending the next step.
     */
    private boolean oktosend = true; 
    private boolean oktosend1 = true; 
    /**
     * timewd1 counts ticks since the last send, capped at nbtimewd1, and drops to 0 whenever
     * MainActivity.watchdog is false.
     */
    private int nbtimewd1 = 10;
    private int timewd1 = 0;

    
    /**
     * Builds the task run every second: once the previous step is acknowledged and the connection
     * is up, it sends the step at positionlist, or stops the timer when every row has been sent.
     */
    public void initializeTimerTask() {
        timerTaskAcc = new TimerTask() {
            public void run() {
                timewd1 = timewd1 + 1;
                if (timewd1 >= nbtimewd1) {
                    timewd1 = nbtimewd1;
                }
                // oktosend1 repasse à True quand decodeCommand a reçu
                // la réponse pour l'accessoire précédent
                if ((oktosend1 == true) && (MainActivity.isconnected)) {

                    // Cleared before sending, so later ticks wait for decodeCommand to confirm
                    // this step.
                    oktosend1 = false;
                    timewd1 = 0;
                    MainActivity.watchdog = true;
                    Item i = new Item();
                    if (positionlist < items1.size()) {
                        nextaccessory = true;
                        i = items1.get(positionlist);
                        accessoryId = String.valueOf(i.AccessoryId);
                        
                        openDB();
                        // The accessory row read here also becomes the acc that status decoding
                        // compares against.
                        acc = db.showOneAcc(i.AccessoryId, 0);
                        closeDB();
                        // IconeState plus one gives the position number, and the accessory's
                        // switching time sets the release delay.
                        setAccessoryState(acc,i.IconeState+1,acc.getSwtime());
                    }else {
                        // Cancelling from inside the task lets this run finish and starts no
                        // further ones; showToast posts the message to the UI thread.
                        stopTimertask(vie );
                        showToast(getResources().getString(R.string.label4_activity_route_execute));
                    }
                }
                if (MainActivity.watchdog == false)
                    timewd1 = 0;

            }
        };
    }

    /**
     * A new Timer on every start because a cancelled one cannot be rescheduled; the first tick
     * runs at once, then every 1000 ms.
     */
    public void startTimer() {
        timerAcc = new Timer();
        initializeTimerTask();
        // timer
        // delay
        // period
        timerAcc.schedule(timerTaskAcc, 0, 1000);

    }

    /**
     * Nulling timerAcc is what allows the execute button to start a new timer.
     */
    public void stopTimertask(View v) {
        // arret du timer s'il tourne
        if (timerAcc != null) {
            timerAcc.cancel();
            timerAcc = null;
        }

    }
    
    private Boolean emptydatabase = true;
    
    /**
     * Each call creates a new handler; callers in this class pair it with closeDB.
     */
    protected void openDB() {
        db = new SQLiteDatabaseHandler(this);
    }

    /**
     * CLOSE DATABASE
     */
    protected void closeDB() {
        db.close();
    }
    
    private List<String> mylistroute = new ArrayList<String>();
    
    /**
     * Fills the spinner with route names from findAllRoutes, sorted in String natural order, with
     * uppercase before lowercase, and records whether any route exists. Setting a non-empty
     * adapter normally makes the spinner report its first entry, which loads that route through
     * onItemSelected.
     */
    public void updateListSpinner1(){
        
        // Open Database to Find the Routes and Post their names into the List array

        openDB();
        routes.clear();
        mylistroute.clear();
        routes = db.findAllRoutes();
        if (routes.size()<=0){
            emptydatabase = true;
        }else{
            emptydatabase = false;
        }
        closeDB();
        
        for (int i = 0; i < routes.size(); i++) {
            mylistroute.add(routes.get(i).getRouteName());
        }

        Collections.sort( mylistroute );
        listroutes = mylistroute.toArray(new String[mylistroute.size()]);
        adp1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listroutes){
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner shows centred white text; the dropdown uses its own centred
                // layout.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setGravity(Gravity.CENTER);
                ((TextView) v).setTextColor(Color.parseColor("#FFFFFF"));
                return v;
            }
        };
        
        adp1.setDropDownViewResource(R.layout.spinner_center_item);
        sp1.setAdapter(adp1);
        
        
    }
    
    View vie;
    
    /**
     * sp1 must be bound before updateListSpinner1 sets its adapter, and items1 with its adapter
     * must exist before a selection callback refills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_execute);
        
        addListenerOnSpinnerItemSelection();
                
        listView1 = (ListView) findViewById(R.id.listview1);
        
        area1 = (LinearLayoutListView) findViewById(R.id.pane1);
        area1.setOnDragListener(myOnDragListener);

        area1.setListView(listView1);
        
        items1 = new ArrayList<Item>();

        myItemsListAdapter1 = new ItemsListAdapter(this, items1);

        listView1.setAdapter(myItemsListAdapter1);
        
        
        btExecuteRoute = (Button) findViewById(R.id.btexecuteroute);
        btExecuteRoute.setOnClickListener(onClickListener);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBar().setTitle(R.string.title_activity_route_execute);
        
        updateListSpinner1();
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBar().setTitle(R.string.title_activity_route_execute);
        
        MainActivity.activityName = "ROUTE_EXECUTE";
        
        MainActivity.networktask.mParentActivity=RouteExecute.this;
        
        if (emptydatabase) {
            ShowMessageWaitForClose(getResources().getString(R.string.label3_activity_route_execute),"INFORMATION");
        }

        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    /**
     * Types are matched by substring, so one type string can open several dialogs and an unknown
     * one opens none.
     */
    private void ShowMessage(String TheMessage,String TypeMessage)
    {
        final MessageBox MB = new MessageBox();
        if (TypeMessage.contains("INFORMATION")) MB.showDialog(this,TheMessage,"INFORMATION");
        if (TypeMessage.contains("ERROR")) MB.showDialog(this,TheMessage,"ERROR");
        if (TypeMessage.contains("WARNING")) MB.showDialog(this,TheMessage,"WARNING");
    }
    /**
     * Information and error messages use the waiting dialog, warnings the plain one.
     */
    private void ShowMessageWaitForClose(String TheMessage,String TypeMessage)
    {
        final MessageBox MB = new MessageBox();
        if (TypeMessage.contains("INFORMATION")) MB.showDialogWait(this,TheMessage,"INFORMATION");
        if (TypeMessage.contains("ERROR")) MB.showDialogWait(this,TheMessage,"ERROR");
        if (TypeMessage.contains("WARNING")) MB.showDialog(this,TheMessage,"WARNING");
    }
    
    // Write the Message on Screen
    public void showToast(final String toast) {
        // Posts to the UI thread because the route timer calls this from its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast.contains(getResources().getString(R.string.message_connected))) {
                }
                else if (toast.contains(getResources().getString(R.string.message_notavalaible))) {
                }
                else if (toast.contains(getResources().getString(R.string.message_notconnected))) {
                }
                Toast.makeText(RouteExecute.this, toast, Toast.LENGTH_SHORT).show();
            }
        });

    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btexecuteroute)
            {
                vie = v;
                // A route can only run when the list holds steps.
                if (items1.isEmpty() ) {
                    
                    // Ne peut être exécuté que si la liste contient des accessoires
                    ShowMessage(getResources().getString(R.string.label2_activity_route_execute),"INFORMATION");
                }
                else{
                    
                    for (int n=0;n<items1.size(); n++) {
                        View row = listView1.getChildAt(n);
                        if (row != null) row.setBackgroundColor(Color.WHITE);
                    }
                    
                    // Restarts from the first row; a timer that is already running keeps going and
                    // picks up the reset on its next tick.
                    oktosend1 = true;
                    positionlist=0;
                    // Test if the Routine is not already processing
                    if (timerAcc == null)
                        startTimer();

                }
            }
        }
    };

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        
    }
    
    @Override
    public void onBackPressed() {

            // Stops sending before the activity closes.
            if (timerAcc != null) {
                stopTimertask(vie); // Disable the route timer
            }
            super.onBackPressed();

    }
    
}
