/*
 * Configures one accessory, chosen by the number last written to RtDrive_Accessory.cfg. Each of
 * its 2 to 4 states is a row of buttons, and clicks rewrite that state's bit mask in its AccConfig
 * and persist it through the database handler: 0x01/0x02 pick output 1 or 2 of the first address,
 * 0x04/0x08 those of the second. Check buttons replay a state by building six-byte frames in the
 * shared NetworkTask.Mes buffer (two header bytes, opcode, board, data, XOR) and sending them
 * through MainActivity.networktask, with an optional timed release posted to a Handler. Replies
 * are read from networktask.bufferread: analyseCommand cuts them into dash-joined decimal strings,
 * decodeCommand dispatches on their first bytes, and DecodeAccessoryStatus turns status replies
 * into output values, addresses and the matched state index. State is shared with MainActivity
 * through its static fields watchdog, isconnected, tabaccstate, activityName and networktask.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class AccessoryConfig extends Activity {

    /**
     * Number of states of the accessory (2, 3 or 4); starts at 2 and is replaced in onCreate from
     * acc.getState(). Clicks branch on it: exactly 2 makes rows 0 and 1 one toggle, 3 or more
     * cycles each button through three settings.
     */
    private int nbaccstates = 2;

    /**
     * Feedback inputs 1 to 8, set to 0 or 1 by DecodeAccessoryStatus from feedback replies; -1
     * means no reply has set them yet. Inputs 1-4 come from a reply with bit 4 clear, 5-8 from one
     * with bit 4 set.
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
     * Raised when a status reply changed the value kept in MainActivity.tabaccstate for the first
     * (eventaccessory1) or second (eventaccessory2) address of the decoded pair; decodeCommand
     * matches states only against an output whose flag is set.
     */
    private boolean eventaccessory1 = false;
    private boolean eventaccessory2 = false;
    /**
     * When true, the next status reply is still decoded into the fields, but decodeCommand clears
     * the flag and returns before recalculating thestate.
     */
    private boolean itsme = false;
    private boolean resend = false;
    /**
     * 1-based index of the state the last replay or status reply matched: 1 for state0 up to 4 for
     * state3.
     */
    private int thestate = 1;
    private String AccessoryType = "FutureUse";
    /**
     * 1-based addresses of the first and second accessory covered by the last decoded status
     * reply; getAccessoryStatus also stores the requested address in AccAddress.
     */
    private int AccAddress = 0;
    private int AccAddress1 = 0;
    /**
     * Kind of the last request sent; 0x42 replies are decoded only while it is "ACCESSORY_STATUS"
     * or an event frame was seen.
     */
    private String commandrequest;

    /**
     * Copied from bit 7 of a status reply's data byte; while set the reply carries no usable
     * state.
     */
    private Boolean CommandNotCompleted = false;
    /**
     * "busy" from a send until a status reply is decoded, then "Ready"; getAccessoryStatus sends
     * nothing while it is "busy".
     */
    private String statuscde = "Ready";

    /**
     * Decoded outputs. m_output1 is 0, 1 or 2 and m_output2 is 0, 4 or 8, taken straight from the
     * reply bits, and each _01/_02 pair holds the same value as two 0/1 flags. Special values: -1
     * before any reply, -5 for an unfinished command, -10 when both bits of a pair are set, -1000
     * when that half of the reply belongs to another accessory.
     */
    int m_output1 = -1;
    int m_output1_01 = -1;
    int m_output1_02 = -1;
    int m_output2 = -1;
    int m_output2_01 = -1;
    int m_output2_02 = -1;

    int outputcalculated1 = 0;
    int outputcalculated2 = 0;
    /**
     * Set true by each recognised reply in decodeCommand.
     */
    private boolean oktosend = true;
    private boolean firstaddress = true;

    /**
     * Frames cut from the receive buffer by analyseCommand, each a dash-separated list of unsigned
     * decimal bytes without its two header bytes, e.g. "66-2-21" for 42 02 15.
     */
    List<String> DecodedFrame = new ArrayList<>();
    /**
     * Set when the receive buffer starts with FF FD 42, so a status frame is decoded even with no
     * ACCESSORY_STATUS request pending; cleared once it is decoded.
     */
    private Boolean AccessoryEvt = false;
    /**
     * Whether the last replayed state drives an output on the first (output1active) or second
     * (output2active) address; setAccessory1 and setAccessory2 each read the other flag to decide
     * whether to re-send the partner output.
     */
    private boolean output1active = true;
    private boolean output2active = true;

    private int statenumber = -1;

    final boolean debugmode=false;

    /**
     * Accessory address read from RtDrive_Accessory.cfg; -1 means none, and onCreate then leaves
     * the screen in its default layout without loading an accessory.
     */
    private int accessorynumber = -1;

    /**
     * The accessory being edited, loaded in onCreate; click handlers, decoding and the send
     * helpers dereference it, so they rely on onCreate having found one.
     */
    Accessory acc = null;

    SQLiteDatabaseHandler db;

    private Context context;

    private TextView txaccessory;

    private ImageButton btcon0a;
    private ImageButton btcon0b;
    private ImageButton btcon1a;
    private ImageButton btcon1b;
    private ImageButton btcon2a;
    private ImageButton btcon2b;
    private ImageButton btcon3a;
    private ImageButton btcon3b;

    private ImageView imcon0;
    private ImageView imcon1;
    private ImageView imcon2;
    private ImageView imcon3;

    private ImageButton btcheck0;
    private ImageButton btcheck1;
    private ImageButton btcheck2;
    private ImageButton btcheck3;

    /**
     * Per-button setting used by the cycle handlers: 0 = output 1 (con0 image), 1 = output 2
     * (con1), 2 = off (con2). 'a' buttons track bits 0x03 of their row's mask, 'b' buttons bits
     * 0x0C. With two states only status0a and status1a are used, as a 0/1 toggle.
     */
    private int status0a;
    private int status0b;
    private int status1a;
    private int status1b;
    private int status2a;
    private int status2b;
    private int status3a;
    private int status3b;

    private LinearLayout line0;
    private LinearLayout line1;
    private LinearLayout line2;
    private LinearLayout line3;

    /**
     * Default two-state layout: rows 0 and 1 shown, rows 2 and 3 INVISIBLE so they still take up
     * space, and only the first button of each visible row shown.
     */
    private void initDisplay(){
        line0.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.INVISIBLE);
        line3.setVisibility(View.INVISIBLE);

        btcon0b.setVisibility(View.GONE);
        btcon1b.setVisibility(View.GONE);
        btcon2a.setVisibility(View.INVISIBLE);
        btcon3a.setVisibility(View.INVISIBLE);
        btcon2b.setVisibility(View.INVISIBLE);
        btcon3b.setVisibility(View.INVISIBLE);
    }

    /**
     * Anchors the check-button block below the last used row: 2 states puts it under row 1, 3
     * under row 2, 4 under row 3. addRule replaces any earlier BELOW anchor, and other counts
     * leave the layout as it was.
     */
    private void changeDisplay(int nbstate){
        View v = findViewById(R.id.checktextlayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
        if(nbstate==2){
            params.addRule(RelativeLayout.BELOW, R.id.Con1_Layout);
        }
        if(nbstate==3){
            params.addRule(RelativeLayout.BELOW, R.id.Con2_Layout);
        }
        if(nbstate==4){
            params.addRule(RelativeLayout.BELOW, R.id.Con3_Layout);
        }
        v.setLayoutParams(params);
    }

    /**
     * Shows check buttons 0 to nbstate, so the argument is the state count minus one: 1 shows two
     * buttons, 3 shows all four. Any other value changes nothing.
     */
    private void showDisplayCheck(int nbstate){
        if(nbstate==1) {
            btcheck0.setVisibility(View.VISIBLE);
            btcheck1.setVisibility(View.VISIBLE);
            btcheck2.setVisibility(View.GONE);
            btcheck3.setVisibility(View.GONE);
        }
        if(nbstate==2) {
            btcheck0.setVisibility(View.VISIBLE);
            btcheck1.setVisibility(View.VISIBLE);
            btcheck2.setVisibility(View.VISIBLE);
            btcheck3.setVisibility(View.GONE);
        }
        if(nbstate==3) {
            btcheck0.setVisibility(View.VISIBLE);
            btcheck1.setVisibility(View.VISIBLE);
            btcheck2.setVisibility(View.VISIBLE);
            btcheck3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 1 gives two rows with only their first-output buttons and rows 2-3 GONE; 3 and 4 show that
     * many rows with both buttons. Any other value, 2 included, leaves visibility as it was.
     */
    private void showDisplay(int nbstate){
        if(nbstate==1) {
            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            
            btcon0b.setVisibility(View.GONE);
            btcon1b.setVisibility(View.GONE);
            btcon2a.setVisibility(View.GONE);
            btcon3a.setVisibility(View.GONE);
            btcon2b.setVisibility(View.GONE);
            btcon3b.setVisibility(View.GONE);
        }
        if(nbstate==4) {
            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            
            btcon0b.setVisibility(View.VISIBLE);
            btcon1b.setVisibility(View.VISIBLE);
            btcon2a.setVisibility(View.VISIBLE);
            btcon3a.setVisibility(View.VISIBLE);
            btcon2b.setVisibility(View.VISIBLE);
            btcon3b.setVisibility(View.VISIBLE);
        }
        if(nbstate==3) {
            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            line3.setVisibility(View.GONE);
            
            btcon0b.setVisibility(View.VISIBLE);
            btcon1b.setVisibility(View.VISIBLE);
            btcon2a.setVisibility(View.VISIBLE);
            btcon3a.setVisibility(View.GONE);
            btcon2b.setVisibility(View.VISIBLE);
            btcon3b.setVisibility(View.GONE);
        }
    }

    // Conversion d'un octet en chaîne décimale non signée
    private String ConvertByte(Byte zeChar) {
        // Masking with 0xff turns the signed byte into 0..255, e.g. (byte) 0xFE, which is -2,
        // becomes "254".
        return String.valueOf(zeChar & 0xff);
    }

    /**
     * Decodes one status reply "op-board-data": commands[1] is the board (four addresses per
     * board), commands[2] the data byte. Bit 7 marks an unfinished command, bits 5-6 the kind, bit
     * 4 which half of the board is reported, bits 0-1 the first output pair and bits 2-3 the
     * second. The frame needs at least three entries or the indexing throws.
     */
    public void DecodeAccessoryStatus(String frame ) {

        int accAdd,offset1,swDir;

        String[] commands = frame.split("-");

        accAdd = Integer.parseInt(commands[1]);
        // Base address: board 2 gives 8, and that board's 1-based addresses are 9 to 12.
        accAdd = accAdd * 4;
        swDir = Integer.parseInt(commands[2]);

        // A message is still present, don't decode it !!

        CommandNotCompleted= (swDir & 0x80) == 0x80;

        // Return empty if no state is present
        if (CommandNotCompleted) {
            // Only m_output1 is marked; every other decoded field keeps its value from the
            // previous reply.
            m_output1=-5;
            return;
        }

        // Bits 5-6 set the kind: 00 without feedback, 01 with feedback, 10 feedback only, 11
        // reserved.
        if ((swDir & 0x60) == 0x00) {
            AccessoryType = "WithoutFeedback";
        }

        if ((swDir & 0x60) == 0x20) {
            AccessoryType = "WithFeedback";
        }

        if ((swDir & 0x60) == 0x40) {
            AccessoryType = "Feedback";
        }

        if ((swDir & 0x60) == 0x60) {
            AccessoryType = "FutureUse";
        }

        // Bit 4 set means the reply covers the upper half of the board (base+3 and base+4); clear
        // means the lower half (base+1 and base+2).
        int SwitchSet = ((swDir & 0x10) == 0x10) ? 1 : 0;

        int Output1 = 0, Output2 = 0;
        if (AccessoryType != "Feedback") {
            // Output1 keeps bits 0-1 (0..3) and Output2 bits 2-3 unshifted (0, 4, 8 or 12).
            Output1 = swDir & 0x03;
            Output2 = swDir & 0x0c;

            // Offset of the second address from the base: 4 for the upper half, 2 for the lower,
            // -1 when the second pair shows no output.
            if ((SwitchSet == 1) && ((Output2 == 0x04) || (Output2 == 0x08))) {
                offset1 = 4;
            } else {
                if ((SwitchSet == 0) && ((Output2 == 0x04) || (Output2 == 0x08))) {
                    offset1 = 2;
                } else {
                    offset1=-1;
                }
            }

            // E.g. board 2 with data 0x15 (bit 4 set, Output1 = 1, Output2 = 4) gives AccAddress =
            // 8 + 3 = 11 and AccAddress1 = 8 + 4 = 12; data 0x05 would give 9 and 10. When the
            // first pair reads 0 or 3, AccAddress becomes base - 1.
            if ((SwitchSet == 1) && ((Output1 == 0x01) || (Output1 == 0x02))) {
                accAdd = accAdd + 3;
            } else {
                if ((SwitchSet == 0) && ((Output1 == 0x01) || (Output1 == 0x02))) {
                    accAdd = accAdd + 1;
                } else {
                    accAdd = accAdd - 1;
                }
            }

            AccAddress = accAdd;

            // accAdd was moved to the first address above, so the base is rebuilt before offset1
            // is added.
            accAdd = Integer.parseInt(commands[1]);
            accAdd = accAdd * 4;

            AccAddress1 = accAdd + offset1;

            // First pair: 0 gives (0, 0, 0), 1 gives (1, 1, 0) and 2 gives (2, 0, 1) for m_output1
            // and its two flags; 3 sets -10 and leaves the flags as they were.
            if (Output1 == 0) {
                m_output1 = 0;
                m_output1_01 = 0;
                m_output1_02 = 0;
            }
            if (Output1 == 1) {
                m_output1 = 1;
                m_output1_01 = 1;
                m_output1_02 = 0;
            }
            if (Output1 == 2) {
                m_output1 = 2;
                m_output1_01 = 0;
                m_output1_02 = 1;
            }
            if (Output1 == 3) {
                m_output1 = -10;
            }
            // Second pair: 4 gives (4, 1, 0), 8 gives (8, 0, 1), 12 sets -10 and leaves the flags.
            if (Output2 == 0) {
                m_output2 = 0;
                m_output2_01 = 0;
                m_output2_02 = 0;
            }
            if (Output2 == 4) {
                m_output2 = 4;
                m_output2_01 = 1;
                m_output2_02 = 0;
            }
            if (Output2 == 8) {
                m_output2 = 8;
                m_output2_01 = 0;
                m_output2_02 = 1;
            }
            if (Output2 == 12) {
                m_output2 = -10;
            }

            // A two-state accessory owns only one of the two reported addresses; the other half is
            // set to -1000 so decodeCommand can tell which half carries its position.
            if (acc.getState() == 2) {
                if (AccAddress == acc.getAddress()) {
                    m_output2 =-1000;
                }
                if (AccAddress1 == acc.getAddress()) {
                    m_output1 =-1000;
                }
            }

            // For three or more states each output value is compared with the copy kept in
            // MainActivity.tabaccstate under its address. A change is stored and raises the event
            // flag unless the value read back is -5000, in which case the flag keeps its previous
            // value; an unchanged value clears the flag.
            if (acc.getState() >= 3) {

                if (MainActivity.tabaccstate.loadState(AccAddress) != m_output1) {
                    MainActivity.tabaccstate.saveState(AccAddress, m_output1);
                    if(MainActivity.tabaccstate.loadState(AccAddress)!=-5000) {
                        eventaccessory1 = true;
                    }
                } else {
                    eventaccessory1 = false;
                }
                if (MainActivity.tabaccstate.loadState(AccAddress1) != m_output2) {
                    MainActivity.tabaccstate.saveState(AccAddress1, m_output2);
                    if(MainActivity.tabaccstate.loadState(AccAddress1)!=-5000) {
                        eventaccessory2 = true;
                    }
                } else {
                    eventaccessory2 = false;
                }
            }
        }

        // Feedback replies address inputs by board + 1 rather than board * 4, and spread bits 0-3
        // over inputs 1-4 or 5-8 by bit 4. E.g. data 0x53 (kind 10, bit 4 set, bits 0 and 1 set)
        // sets inputs 5 and 6 to 1 and inputs 7 and 8 to 0.
        if (AccessoryType == "Feedback") {
            accAdd = Integer.parseInt(commands[1]) + 1;
            AccAddress = accAdd;
            if (SwitchSet == 0) {
                if ((swDir & 1) == 1) m_Input1 = 1;
                else
                    m_Input1 = 0;
                if ((swDir & 2) == 2) m_Input2 = 1;
                else
                    m_Input2 = 0;
                if ((swDir & 4) == 4) m_Input3 = 1;
                else
                    m_Input3 = 0;
                if ((swDir & 8) == 8) m_Input4 = 1;
                else
                    m_Input4 = 0;
            }

            if (SwitchSet == 1) {
                if ((swDir & 1) == 1) m_Input5 = 1;
                else
                    m_Input5 = 0;
                if ((swDir & 2) == 2) m_Input6 = 1;
                else
                    m_Input6 = 0;
                if ((swDir & 4) == 4) m_Input7 = 1;
                else
                    m_Input7 = 0;
                if ((swDir & 8) == 8) m_Input8 = 1;
                else
                    m_Input8 = 0;
            }
        }
    }

    /**
     * Dispatches each frame in DecodedFrame on its first bytes. Most recognised replies only set
     * oktosend; 0x42 status frames are decoded when a status request is pending or an event frame
     * was seen, and then mapped to thestate through the accessory's AccConfig.
     */
    private void decodeCommand() {

        for (int index =0;index < DecodedFrame.size(); index++) {

            // 255 slots: entries past the frame's length stay 0, so a short frame compares its
            // absent bytes as 0, and a frame of more than 255 values throws
            // ArrayIndexOutOfBoundsException.
            int[] values = new int[255];
            String[] commandes = DecodedFrame.get(index).split("-");
            int i = 0;
            for (int w = 0; w < commandes.length; w++) {
                values[i] = Integer.parseInt(commandes[w]);
                i = i + 1;
            }

            // 0x61 0x81 0xE0 raises resend and allows sending again.
            if ((values[0] == 0x61) && (values[1] == 0x81) && (values[2] == 0xE0)) {
                if (!(resend)) {
                    resend = true;
                }
                oktosend = true;
            }

            if ((values[0] == 0x01) && (values[1] == 0x04)) {
                int bull = values[2];
            }

            if ((values[0] == 0x81) && (values[1] == 0x00)) {
                int bull = values[2];
            }

            // 0x61 0x00 0x61 and 0x61 0x01 0x60 replies only allow sending again.
            if ((values[0] == 0x61) && (values[1] == 0x00) && (values[2] == 0x61)) {
                oktosend = true;
            }

            if ((values[0] == 0x61) && (values[1] == 0x01) && (values[2] == 0x60)) {
                oktosend = true;
            }

            // 0xE3 0x40 replies likewise only set oktosend.
            if ((values[0] == 0xE3) && (values[1] == 0x40)) {
                //All steps OK
                oktosend = true;
            }

            // 0x62 0x22 replies set oktosend whatever their status byte holds; the inner tests
            // only mark what the bits mean.
            if ((values[0] == 0x62) && (values[1] == 0x22)) {
                int status = values[2];
                if ((status & 0x01) == 0x01) {
                    //LokFn is On
                    oktosend = true;
                }
                if ((status & 0x02) == 0x02) {
                    //LokDir true if forward else reverse
                    oktosend = true;
                }

                if (status == 0) {
                    // EMERGENCY STOP

                    oktosend = true;
                }

                oktosend = true;
            }

            // Status Accessory responses

            if ((values[0] == 0x42) && (("ACCESSORY_STATUS".equals(commandrequest)) || (AccessoryEvt)))  {

                // Decode Accessory status

                DecodeAccessoryStatus(DecodedFrame.get(index));

                // Decoding a status reply ends the request: commandrequest is cleared and
                // statuscde goes back to "Ready", so getAccessoryStatus can send again.
                commandrequest = "";
                oktosend = true;
                AccessoryEvt = false;

                statuscde = "Ready";

                // A reply flagged by itsme stops here: the fields are updated but thestate is not
                // recalculated.
                if (itsme) {
                    itsme = false;
                    return;
                }else {

                    // The constructed object is overwritten at once; only the database lookup
                    // result is used.
                    AccConfig accconf = new AccConfig(acc.getAddress(),-1,-1,-1,-1);
                    accconf = db.findAccConfig(acc.getAddress());

                    // Two states: the half marked -1000 belongs to another accessory, and the
                    // other half's value picks the state, e.g. m_output1 = 2 with m_output2 =
                    // -1000 gives thestate 2. Nothing changes unless MainActivity.isconnected.
                    if (acc.getState() == 2) {
                        if ((m_output1 == 1) && (m_output2 == -1000)) {
                            if (MainActivity.isconnected) {
                                thestate=1;
                            }
                        } else if ((m_output1 == 2) && (m_output2 == -1000)) {
                            if (MainActivity.isconnected) {
                                thestate=2;
                            }
                        } else if ((m_output1 == -1000) && (m_output2 == 1)) {
                            if (MainActivity.isconnected) {
                                thestate=3;
                            }
                        } else if ((m_output1 == -1000) && (m_output2 == 2)) {
                            if (MainActivity.isconnected) {
                                thestate=4;
                            }
                        }
                    }

                    if (acc.getState() > 2) {

                        if (eventaccessory1 && MainActivity.isconnected) {
                            if (m_output1 != 0) {
                                // A state matches when every bit of the output value is set in its
                                // mask, and later states override earlier ones. E.g. m_output1 = 2
                                // with state0 = 0x06 and state1 = 0x09 gives thestate 1 (0x06 & 2
                                // = 2, 0x09 & 2 = 0). A mask of -1 has every bit set and matches
                                // any output; state3 is tried only with four states.
                                if ((accconf.getState0() & m_output1) == m_output1) {
                                    thestate = 1;
                                }
                                if ((accconf.getState1() & m_output1) == m_output1) {
                                    thestate = 2;
                                }
                                if ((accconf.getState2() & m_output1) == m_output1) {
                                    thestate = 3;
                                }
                                if (acc.getState() > 3) {
                                    if ((accconf.getState3() & m_output1) == m_output1) {
                                        thestate = 4;
                                    }
                                }
                            }
                        }
                        // Same matching for the second output, so when both event flags are set
                        // its result overrides the first's.
                        if (eventaccessory2 && MainActivity.isconnected) {
                            if (m_output2 != 0) {
                                if ((accconf.getState0() & m_output2) == m_output2) {
                                    thestate = 1;
                                }
                                if ((accconf.getState1() & m_output2) == m_output2) {
                                    thestate = 2;
                                }
                                if ((accconf.getState2() & m_output2) == m_output2) {
                                    thestate = 3;
                                }
                                if (acc.getState() > 3) {
                                    if ((accconf.getState3() & m_output2) == m_output2) {
                                        thestate = 4;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cuts MainActivity.networktask.bufferread[0..nbelements) into frames and then decodes them. A
     * frame starts at an FF FE or FF FD pair and runs to the next such pair or to the buffer's
     * last element; its bytes after the header are stored as unsigned decimals joined by '-'. E.g.
     * FF FE 61 01 60 with nbelements 5 yields "97-1-96".
     */
    public void analyseCommand() {

        DecodedFrame.clear();
        // Clears the flag SendCommand raises, marking that a reply has been read.
        MainActivity.watchdog = false;

        int i = 0;

        for (i = 0; i < MainActivity.networktask.nbelements; i++) {

            String frame = "";

            // Find the frame header
            int header = MainActivity.networktask.bufferread[i] & 0xff;
            // Reads one byte past the index, so bufferread must hold at least nbelements + 1
            // bytes.
            int header1 = MainActivity.networktask.bufferread[i + 1] & 0xff;

            // Frame starting
            if ((header == 0xFF) && (header1 == 0xFE)) {

                // Steps over the second header byte; the 4095 cap keeps the index from passing
                // 4095.
                if (i < 4095) {
                    i = i + 1;
                }

                boolean looptozero = false;

                do {
                    // Next element
                    if (i < 4095) {
                        i = i + 1;
                    }

                    // Test frame end like this : FF FE (End)
                    int testend = MainActivity.networktask.bufferread[i] & 0xff;
                    // A new header pair ends the frame without taking its bytes; reaching the last
                    // element takes that byte and ends the frame too.
                    int testend1 = MainActivity.networktask.bufferread[i + 1] & 0xff;

                    if (((testend == 0xFF) && (testend1 == 0xFE)) || ((testend == 0xFF) && (testend1 == 0xFD))) {
                        looptozero = true;
                    } else if (i != (MainActivity.networktask.nbelements - 1)) {
                        frame = frame + ConvertByte(MainActivity.networktask.bufferread[i]);
                        frame = frame + "-";
                    } else {
                        frame = frame + ConvertByte(MainActivity.networktask.bufferread[i]);
                        frame = frame + "-";
                        looptozero = true;
                    }
                }  while (looptozero != true);
                // Steps back one so the outer loop's increment lands on the byte where the frame
                // stopped, and a following header there is examined.
                i=i-1;
                // Drops the trailing '-'. A header followed at once by another header leaves frame
                // empty, and substring(0, -1) then throws StringIndexOutOfBoundsException.
                frame = frame.substring(0, frame.length() - 1);
                DecodedFrame.add(frame);
            }

            // Frame starting
            if ((header == 0xFF) && (header1 == 0xFD)) {

                // FF FD frames are cut exactly like FF FE frames.
                if (i < 4095) {
                    i = i + 1;
                }

                boolean looptozero = false;

                do {
                    // Next element
                    if (i < 4095) {
                        i = i + 1;
                    }

                    // Test frame end like this : FF FE (End)
                    int testend = MainActivity.networktask.bufferread[i] & 0xff;
                    int testend1 = MainActivity.networktask.bufferread[i + 1] & 0xff;

                    if (((testend == 0xFF) && (testend1 == 0xFE)) || ((testend == 0xFF) && (testend1 == 0xFD))) {
                        looptozero = true;
                    } else if (i != (MainActivity.networktask.nbelements - 1)) {
                        frame = frame + ConvertByte(MainActivity.networktask.bufferread[i]);
                        frame = frame + "-";
                    } else {
                        frame = frame + ConvertByte(MainActivity.networktask.bufferread[i]);
                        frame = frame + "-";
                        looptozero = true;
                    }
                }  while (looptozero != true);

                i=i-1;

                frame = frame.substring(0, frame.length() - 1);
                DecodedFrame.add(frame);
            }

            // [HEADER] for EVENTS
            // 0 is HEADER ?
            if(MainActivity.networktask.bufferread[0] == (byte) 0xFF) {
                // This test always looks at the buffer's first three bytes, once per loop pass.
                // Both sides are sign-extended bytes, so comparing with (byte) 0xFD matches the
                // raw 0xFD.
                int byte1 = MainActivity.networktask.bufferread[1];
                // 1 is HEADER ?
                if (byte1 == (byte) 0xFD) {
                    int byte2 = MainActivity.networktask.bufferread[2];
                    // 2 is ACCESSORY ?
                    if ((byte2 == 0x42)) {
                        AccessoryEvt = true;
                    }
                }
            }
        }

        // Runs once, after every frame in the buffer has been collected.
        decodeCommand();
    }

    /**
     * XORs Mes[start] through Mes[stop] inclusive; both senders call it over opcode, board and
     * data (indexes 2-4) and store the result as the sixth byte.
     */
    private byte CalcXor(int start, int stop) {
        int val = NetworkTask.Mes[start];
        while(++start <= stop) {
            val ^= NetworkTask.Mes[start];
        }
        return (byte) val;
    }

    /**
     * Asks the network task to send nbr bytes from Mes; any exception is swallowed, and watchdog
     * is raised either way until analyseCommand clears it.
     */
    private void SendCommand(int nbr) {

        try {
            MainActivity.networktask.SendDataByteToNetwork(nbr);
        } catch (Exception e) {
        }
        MainActivity.watchdog = true;
    }

    /**
     * Replays a configured state: value 1..4 selects state0..state3 of the accessory's AccConfig.
     * Two states pulse output 1 or 2 of the accessory's own address from bits 0x03; three or four
     * states use bits 0x03 for the first address and 0x0C for the second (acc.getAddress1()).
     * timer is the release delay in ms, 0 meaning no release.
     */
    private void setAccessoryState(Accessory accessory,int value,int timer) {

        int gState = -1;
        int gState0 = -1;
        int gState1 = -1;

        AccConfig accconf = new AccConfig(accessory.getAddress(),-1,-1,-1,-1);
        accconf = db.findAccConfig(accessory.getAddress());

        // For value 2 the first test sets gState to -1 and the second overwrites it; any other
        // value leaves -1 and sends nothing.
        if (acc.getState() == 2) {
            if (value == 1) {
                gState=(accconf.getState0() & 0x03);
                thestate=1;
            } else {
                gState=-1;
            }
            if (value == 2) {
                gState=(accconf.getState1() & 0x03);
                thestate=2;
            }
            if (gState == 1) {
                setAccessory(acc.getAddress(),"Out1",timer);
            } else if (gState == 2) {
                setAccessory(acc.getAddress(),"Out2",timer);
            }
        }

        // value 4 counts only with four states; an unmatched value leaves gState and gState1 at
        // -1, so neither address is sent or marked inactive.
        if (acc.getState() >= 3) {
            if (value == 1) {
                gState0=(accconf.getState0() & 0x03);
                gState1=(accconf.getState0() & 0x0C);
                gState=gState0;
                thestate=1;
            }
            if (value == 2) {
                gState0=(accconf.getState1() & 0x03);
                gState1=(accconf.getState1() & 0x0C);
                gState=gState0;
                thestate=2;
            }
            if (value == 3) {
                gState0=(accconf.getState2() & 0x03);
                gState1=(accconf.getState2() & 0x0C);
                gState=gState0;
                thestate=3;
            }
            if(acc.getState()>3) {
                if (value == 4) {
                    gState0=(accconf.getState3() & 0x03);
                    gState1=(accconf.getState3() & 0x0C);
                    gState=gState0;
                    thestate=4;
                }
            }
            // The first address is handled first, then the second, each with its own 100 ms pause.
            if (gState == 1) {
                output1active=true;
                setAccessory1(acc.getAddress(),"Out1",timer,gState);
                // Sleeps the calling thread (the UI thread when reached from a check button), so
                // successive frames go out at least 100 ms apart.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else if (gState == 2) {
                output1active=true;
                setAccessory1(acc.getAddress(),"Out2",timer,gState);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }else if(gState == 0) {
                // A state that leaves the first pair at 0 marks it inactive, so setAccessory2 does
                // not re-send it.
                output1active=false;
            }

            // output2active is set only after setAccessory2 returns, so setAccessory1 above read
            // the value left by the previous replay.
            if (gState1 == 4) {
                setAccessory2(acc.getAddress1(), "Out1", timer,gState1);
                output2active=true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else if (gState1 == 8) {
                setAccessory2(acc.getAddress1(), "Out2", timer,gState1);
                output2active=true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else if(gState1==0) {
                output2active=false;
            }
        }
    }

    /**
     * Switches the output on at once and, if delay is non-zero, posts a release ("NO") delay ms
     * later on the calling thread's looper; with delay 0 the output is left on.
     */
    private void setAccessory(final int accessory, final String state, int delay) {

        setAccessory(accessory, state,"YES");

        if (delay != 0) {
            Handler myHandler = new Handler();
            // The runnable captures accessory and state, so the release goes to the same output
            // that was switched on.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAccessory(accessory, state, "NO");
                }
            }, delay);
        }
    }

    /**
     * Pulses the first address like setAccessory(int, String, int); then, when the second address
     * is active, switches on its output chosen by gState (4 = output 1, 8 = output 2) without
     * release and pauses 100 ms.
     */
    private void setAccessory1(final int accessory, final String state, int delay,int gState) {

        setAccessory(accessory, state,"YES");

        if (delay != 0) {
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAccessory(accessory, state, "NO");
                }
            }, delay);
        }

        if(output2active){
            if (gState == 4) {
                setAccessory(acc.getAddress1(), "Out1", 0);
            }
            if (gState == 8) {
                setAccessory(acc.getAddress1(), "Out2", 0);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pulses the second address; then, when the first address is active, switches on its output
     * chosen by gState (1 or 2) and pauses 100 ms.
     */
    private void setAccessory2(final int accessory, final String state, int delay,int gState) {

        setAccessory(accessory, state,"YES");

        if (delay != 0) {
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAccessory(accessory, state, "NO");
                }
            }, delay);
        }

        if(output1active) {
            if (gState == 1) {
                setAccessory(acc.getAddress(), "Out1", "YES");
            }
            if (gState == 2) {
                setAccessory(acc.getAddress(), "Out2", "YES");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and sends one switching frame FF FE 52 board data xor. nAdr is 1-based: made 0-based,
     * board = nAdr / 4 and sub-address = nAdr % 4 (from the fractional part). data = 0x80 | sub <<
     * 1, plus 1 for Out2 and 8 for "YES". E.g. address 6, Out2, YES: 5 / 4 = 1.25, board 1, sub 1,
     * data 0x8B, checksum 0x52 ^ 0x01 ^ 0x8B = 0xD8.
     */
    public void setAccessory(int nAdr, String nPort, String nState) {
        int nSubAdr;
        byte databyte;

        // Marks a request in flight; getAccessoryStatus then sends nothing until a status reply is
        // decoded.
        statuscde = "busy";

        // Address 0 stays 0, so it maps to the same board and sub-address as address 1.
        if(nAdr>0)nAdr=nAdr-1;

        double dAdr = (double) nAdr / 4; // 2 output possibles
        nSubAdr = (int) ((dAdr - (int) dAdr) * 4);
        nAdr = (int) Math.floor(dAdr);
        databyte = (byte) ((nSubAdr << 1) | 128);
        // Any port other than "Out2" selects output 1.
        if (nPort == "Out2") databyte |= 1;
        if (nState == "NO") databyte |= 0;
        if (nState == "YES") databyte |= 8;
        NetworkTask.Mes[0] = (byte) 0xFF;
        NetworkTask.Mes[1] = (byte) 0xFE;
        NetworkTask.Mes[2] = (byte) 0x52;           // OPC_ACC
        NetworkTask.Mes[3] = (byte) nAdr;           // Board
        NetworkTask.Mes[4] = databyte;
        NetworkTask.Mes[5] = CalcXor(2, 4);
        commandrequest = "SET_ACCESSORY";
        SendCommand(6);
    }

    /**
     * Asks for the state of the board half holding AddrAcc with frame FF FE 42 board nibble xor.
     * The address is made 0-based, board = address / 4, and the remainder picks nibble 0x80
     * (remainder 0-1) or 0x81 (2-3). E.g. address 7: 6 / 4 gives board 1, remainder 2, nibble
     * 0x81.
     */
    public void getAccessoryStatus(int AddrAcc) {

        // Stored before the busy check, so AccAddress changes even when no request is sent.
        AccAddress = AddrAcc;

        if(statuscde=="busy") return;

        statuscde = "busy";

        if(AddrAcc>0)AddrAcc=AddrAcc-1;

        int Switch=0,NAdress;
        NAdress=AddrAcc;

        Switch = (int) ((double) NAdress / 4);
        int RAcc = NAdress - Switch * 4;
        NAdress = (int) Math.floor(Switch);

        NetworkTask.Mes[0] = (byte) 0xFF;
        NetworkTask.Mes[1] = (byte) 0xFE;
        NetworkTask.Mes[2] = 0x42;           // OPC_ACC
        NetworkTask.Mes[3] = (byte) NAdress; // Board
        if(RAcc<=1) NetworkTask.Mes[4] = (byte) 0x80;
        if(RAcc>=2) NetworkTask.Mes[4] = (byte) 0x81;
        NetworkTask.Mes[5] = CalcXor(2, 4);

        commandrequest = "ACCESSORY_STATUS";
        SendCommand(6);
    }

    /**
     * reset false tints the view's background with semi-transparent green, SRC_ATOP keeping the
     * drawable's shape; reset true clears the tint.
     */
    protected void changeButtonColor(int id, boolean reset) {

        Drawable d;

        d = findViewById(id).getBackground();

        if (!reset) {
            d.setColorFilter(new PorterDuffColorFilter(Color
                    .parseColor("#7700FF00"), PorterDuff.Mode.SRC_ATOP));
        } else {
            findViewById(id).invalidateDrawable(d);
            d.clearColorFilter();
        }
    }

    // Init widgets

    private void initWidgets()
    {
        // Add listeners for widgets

        btcon0a = (ImageButton)findViewById(R.id.btcon0a);
        // All these lookups need the layout set by setContentView. onClickListener is a field
        // initialiser, so it already exists when onCreate calls this; one listener serves every
        // button and branches on the view id.
        btcon0a.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btcon0a,true);

        btcon0b = (ImageButton)findViewById(R.id.btcon0b);
        btcon0b.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btcon0b,true);

        btcon1a = (ImageButton)findViewById(R.id.btcon1a);
        btcon1a.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btcon1a,true);

        btcon1b = (ImageButton)findViewById(R.id.btcon1b);
        btcon1b.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btcon1b,true);

        btcon2a = (ImageButton)findViewById(R.id.btcon2a);
        btcon2a.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btcon2a,true);

        btcon2b = (ImageButton)findViewById(R.id.btcon2b);
        btcon2b.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btcon2b,true);

        btcon3a = (ImageButton)findViewById(R.id.btcon3a);
        btcon3a.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btcon3a,true);

        btcon3b = (ImageButton)findViewById(R.id.btcon3b);
        btcon3b.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btcon3b,true);

        imcon0 = (ImageView)findViewById(R.id.imconfig0);
        imcon1 = (ImageView)findViewById(R.id.imconfig1);
        imcon2 = (ImageView)findViewById(R.id.imconfig2);
        imcon3 = (ImageView)findViewById(R.id.imconfig3);

        // Check buttons share the listener but get no colour reset.
        btcheck0 = (ImageButton)findViewById(R.id.btcheck0);
        btcheck0.setOnClickListener(onClickListener);

        btcheck1 = (ImageButton)findViewById(R.id.btcheck1);
        btcheck1.setOnClickListener(onClickListener);

        btcheck2 = (ImageButton)findViewById(R.id.btcheck2);
        btcheck2.setOnClickListener(onClickListener);

        btcheck3 = (ImageButton)findViewById(R.id.btcheck3);
        btcheck3.setOnClickListener(onClickListener);

        txaccessory = (TextView)findViewById(R.id.imconfigtext);

        line0 = (LinearLayout)findViewById(R.id.Con0_Layout);
        line1 = (LinearLayout)findViewById(R.id.Con1_Layout);
        line2 = (LinearLayout)findViewById(R.id.Con2_Layout);
        line3 = (LinearLayout)findViewById(R.id.Con3_Layout);
    }

    /**
     * Order matters: the layout is set before initWidgets looks up views, initDisplay needs those
     * views, and readDataConfig sets accessorynumber before the accessory is loaded. The activity
     * also registers itself as the network task's parent and as the current activity name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_config);

        MainActivity.activityName="ACCESSORY_CONFIG";
        MainActivity.networktask.mParentActivity=this;

        // nbaccstates is still 2 here, so only status0a and status1a get their two-state defaults
        // 0 and 1.
        if(nbaccstates==2){
            this.status0a=0;
            this.status1a=1;
        }
        if(nbaccstates>=3){
            this.status0a=0;
            this.status0b=0;
            this.status1a=0;
            this.status1b=0;
            this.status2a=0;
            this.status2b=0;
            this.status3a=0;
            this.status3b=0;
        }

        initWidgets();

        initDisplay();

        try {
            readDataConfig();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The database handler is created only after readDataConfig, which does not use it.
        db = new SQLiteDatabaseHandler(this);

        context = getApplicationContext();


        if(accessorynumber!=-1) {

            // An accessory whose address differs from the requested number counts as not found:
            // the stored number is reset to -1 and the screen is left.
            acc = db.showOneAcc(accessorynumber, 0);
            if (acc.getAddress() != accessorynumber) {
                // if accessory not found, get out !
                try {
                    writeConfig();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                super.onBackPressed();
            } else {
                // get name for display
                txaccessory.setText(acc.getName());
                AccConfig accconf = new AccConfig(0, 0, 0, 0, 0);
                accconf = db.findAccConfig(acc.getAddress());
                // if state = 2
                if (acc.getState() == 2) {
                    // Two states: only the first-output buttons of rows 0 and 1 are used, as a
                    // pair of opposites.
                    changeDisplay(2);
                    nbaccstates=2;
                    Log.i("[RTD AccConfig]","State0 database = " + String.valueOf(accconf.getState0()) + " State1 database = " + String.valueOf(accconf.getState1()));
                    // State0
                    changeIcon(imcon0, acc.getNumicone(), 0);
                    changeIcon(imcon1, acc.getNumicone(), 1);
                    showDisplayCheck(1);
                    changeIcon(btcheck0, acc.getNumicone(), 0);
                    changeIcon(btcheck1, acc.getNumicone(), 1);
                    // state0 = 1 means state 1 drives output 1: row 0 shows con0 and row 1 con1,
                    // matching the defaults set above; 2 swaps them. Any other value leaves the
                    // button images unchanged.
                    if (accconf.getState0() == 1) {
                        // if OUT1 is to set
                        btcon0a.setImageResource(R.drawable.con0);
                        btcon1a.setImageResource(R.drawable.con1);
                    }
                    if (accconf.getState0() == 2) {
                        // if OUT2 is to set
                        btcon0a.setImageResource(R.drawable.con1);
                        btcon1a.setImageResource(R.drawable.con0);
                        status0a = 1;
                        status1a = 0;
                    }
                }

                // if state = 4
                if (acc.getState() == 4) {
                    // Four states: all rows and both buttons shown, and each row's images and
                    // status fields come from its mask.
                    nbaccstates=4;
                    changeDisplay(4);
                    showDisplayCheck(3);
                    changeIcon(btcheck0, acc.getNumicone(), 0);
                    changeIcon(btcheck1, acc.getNumicone(), 1);
                    changeIcon(btcheck2, acc.getNumicone(), 2);
                    changeIcon(btcheck3, acc.getNumicone(), 3);
                    changeIcon(imcon0, acc.getNumicone(), 0);
                    changeIcon(imcon1, acc.getNumicone(), 1);
                    changeIcon(imcon2, acc.getNumicone(), 2);
                    changeIcon(imcon3, acc.getNumicone(), 3);
                    showDisplay(4);
                    displayState0(accconf);
                    displayState1(accconf);
                    displayState2(accconf);
                    displayState3(accconf);
                }

                // if state = 3
                if (acc.getState() == 3) {
                    // Three states: rows 0-2 with both buttons.
                    nbaccstates=3;
                    changeDisplay(3);
                    showDisplayCheck(2);
                    changeIcon(btcheck0, acc.getNumicone(), 0);
                    changeIcon(btcheck1, acc.getNumicone(), 1);
                    changeIcon(btcheck2, acc.getNumicone(), 2);
                    changeIcon(imcon0, acc.getNumicone(), 0);
                    changeIcon(imcon1, acc.getNumicone(), 1);
                    changeIcon(imcon2, acc.getNumicone(), 2);
                    showDisplay(3);
                    displayState0(accconf);
                    displayState1(accconf);
                    displayState2(accconf);
                }
            }
        }

        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Listeners
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // Each row button reloads the AccConfig, changes it and writes it back with
        // db.updateAccConf. Check buttons replay a state only while MainActivity.isconnected,
        // using acc.getSwtime() as the release delay.
        @Override
        public void onClick(View v) {

            AccConfig accconf;

            switch (v.getId()) {

                case R.id.btcon0a:
                    accconf = db.findAccConfig(acc.getAddress());
                    // Two states: rows 0 and 1 act as one toggle. state0 and state1 get opposite
                    // outputs (1 and 2), the accessory's output is saved through updateAccessory,
                    // both images swap, and state2 and state3 are set to -1. With three or more
                    // states the button instead cycles output 1, output 2, off.
                    if(nbaccstates==2){
                        // if 2 states only
                        if (status0a == 0) {
                            acc.setOutput(1);
                            accconf.setState0(2);
                            accconf.setState1(1);
                            if(acc.getState()==2) {
                                accconf.setState2(-1);
                                accconf.setState3(-1);
                            }
                            updateAccessory(true);
                            status0a = 1;
                            status1a = 0;
                            btcon0a.setImageResource(R.drawable.con1);
                            btcon1a.setImageResource(R.drawable.con0);
                        } else {
                            acc.setOutput(0);
                            accconf.setState0(1);
                            accconf.setState1(2);
                            if(acc.getState()==2) {
                                accconf.setState2(-1);
                                accconf.setState3(-1);
                            }
                            updateAccessory(true);
                            status0a = 0;
                            status1a = 1;
                            btcon0a.setImageResource(R.drawable.con0);
                            btcon1a.setImageResource(R.drawable.con1);
                        }
                    }
                    if(nbaccstates>=3){
                        manageState0(accconf,1);
                    }
                    db.updateAccConf(accconf);
                    break;

                // 'b' buttons act only with three or more states; with two, the unchanged config
                // is written back.
                case R.id.btcon0b:
                    accconf = db.findAccConfig(acc.getAddress());
                    if(nbaccstates>=3){
                        manageState0(accconf,2);
                    }
                    db.updateAccConf(accconf);
                    break;

                case R.id.btcon1a:
                    accconf = db.findAccConfig(acc.getAddress());
                    // Mirror of btcon0a: row 1 flips the same pair from its own status, but leaves
                    // state2 and state3 untouched.
                    if(nbaccstates==2){
                        // if 2 states only
                        if (status1a == 0) {
                            acc.setOutput(0);
                            accconf.setState0(1);
                            accconf.setState1(2);
                            updateAccessory(true);
                            status0a = 0;
                            status1a = 1;
                            btcon0a.setImageResource(R.drawable.con0);
                            btcon1a.setImageResource(R.drawable.con1);
                        } else {
                            acc.setOutput(1);
                            accconf.setState0(2);
                            accconf.setState1(1);
                            updateAccessory(true);
                            status0a = 1;
                            status1a = 0;
                            btcon0a.setImageResource(R.drawable.con1);
                            btcon1a.setImageResource(R.drawable.con0);
                        }
                    }
                    if(nbaccstates>=3){
                        manageState1(accconf,1);
                    }
                    db.updateAccConf(accconf);
                    break;

                case R.id.btcon1b:
                    accconf = db.findAccConfig(acc.getAddress());
                    if(nbaccstates>=3){
                        manageState1(accconf,2);
                    }
                    db.updateAccConf(accconf);
                    break;

                case R.id.btcon2a:
                    accconf = db.findAccConfig(acc.getAddress());
                    if(nbaccstates>=3) {
                        manageState2(accconf, 1);
                    }
                    db.updateAccConf(accconf);
                    break;

                case R.id.btcon2b:
                    accconf = db.findAccConfig(acc.getAddress());
                    if(nbaccstates>=3) {
                        manageState2(accconf, 2);
                    }
                    db.updateAccConf(accconf);
                    break;

                case R.id.btcon3a:
                    accconf = db.findAccConfig(acc.getAddress());
                    if(nbaccstates>=3){
                        manageState3(accconf,1);
                    }
                    db.updateAccConf(accconf);
                    break;

                case R.id.btcon3b:
                    accconf = db.findAccConfig(acc.getAddress());
                    if(nbaccstates>=3){
                        manageState3(accconf,2);
                    }
                    db.updateAccConf(accconf);
                    break;

                case R.id.btcheck0:
                    if(MainActivity.isconnected) {
                        // setAccessoryState numbers states from 1, so check button n replays state
                        // n.
                        setAccessoryState(acc, 1,acc.getSwtime());
                    }
                    break;

                case R.id.btcheck1:
                    if(MainActivity.isconnected) {
                        setAccessoryState(acc, 2,acc.getSwtime());
                    }
                    break;

                case R.id.btcheck2:
                    if(MainActivity.isconnected) {
                        setAccessoryState(acc, 3,acc.getSwtime());
                    }
                    break;

                case R.id.btcheck3:
                    if(MainActivity.isconnected) {
                        setAccessoryState(acc, 4,acc.getSwtime());
                    }
                    break;
            }
        }
    };

    /**
     * Saves acc and reloads it by accessorynumber so acc matches the stored row; false does
     * nothing.
     */
    private void updateAccessory(boolean toupdate) {
        if (toupdate) {
            db.updateOneAcc(acc);
            acc = db.showOneAcc(accessorynumber, 0);
        }
    }

    // Identifiant d'une ressource drawable à partir de son nom
    private int getId(String imagename){
        // getIdentifier returns 0 when no drawable has that name.
        return getResources().getIdentifier(imagename, "drawable", getPackageName());
    }

    /**
     * Same naming as changeIcon; onCreate passes ImageButtons to changeIcon directly, since
     * ImageButton extends ImageView.
     */
    private void changeIconCheck(ImageButton img,int numicone, int output) {

        img.setImageDrawable(getResources().getDrawable(getId("a" + String.valueOf(numicone+1) + String.valueOf(output))));

    }

    /**
     * Icon names are "a" + (numicone + 1) + output, e.g. numicone 2 and output 3 give "a33".
     */
    private void changeIcon(ImageView img,int numicone, int output) {

        img.setImageDrawable(getResources().getDrawable(getId("a"+String.valueOf(numicone+1)+String.valueOf(output))));

    }

    /**
     * Reads RtDrive_Accessory.cfg from app-private storage. A missing or empty file leaves
     * accessorynumber at -1 (a missing file is logged), and a non-numeric line throws
     * NumberFormatException out of onCreate.
     */
    private void readDataConfig() throws IOException {

        try {
            // open the file for reading
            FileInputStream inputstream = openFileInput("RtDrive_Accessory.cfg");

            // if file the available for reading
            if (inputstream != null) {

                // prepare the file for reading
                InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
                BufferedReader buffreader = new BufferedReader(inputstreamreader);

                String line;

                // read every line of the file into the line-variable, on line at the time
                while ((line = buffreader.readLine()) != null){
                    // Each line overwrites the previous one, so the last line wins.
                    accessorynumber = Integer.parseInt(line);
                }

                // close the file again
                inputstream.close();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets row 0's buttons from state0. Bit 0x01 is tested before 0x02, so 3 shows output 1, and
     * neither bit shows off. E.g. 0x09 gives 0a output 1 (status 0) and 0b output 2 (status 1); -1
     * has all bits set and shows output 1 on both.
     */
    private void displayState0(AccConfig accconf){
        // output 1
        if ((accconf.getState0() & 0x01)==1){
            //OUT1
            btcon0a.setImageResource(R.drawable.con0);
            status0a=0;
        }else if((accconf.getState0() & 0x02)==2){
            //OUT2
            btcon0a.setImageResource(R.drawable.con1);
            status0a=1;
        }else{
            //OFF
            btcon0a.setImageResource(R.drawable.con2);
            status0a=2;
        }
        // output 2
        if ((accconf.getState0() & 0x04)==4){
            //OUT1
            btcon0b.setImageResource(R.drawable.con0);
            status0b=0;
        }else if((accconf.getState0() & 0x08)==8){
            //OUT2
            btcon0b.setImageResource(R.drawable.con1);
            status0b=1;
        }else{
            //OFF
            btcon0b.setImageResource(R.drawable.con2);
            status0b=2;
        }
    }

    /**
     * Cycles one of row 0's buttons output 1 -> output 2 -> off -> output 1, rewriting only its
     * bit pair. E.g. state0 0x05 with status0a 0 gives (0x05 & 0x0C) | 2 = 0x06. The masks also
     * drop any bits above 0x0F. status0a and status0b must match the mask, as displayState0 sets
     * them.
     */
    private void manageState0(AccConfig accconf,int output){
        // output 0a
        if(output==1) {
            if (status0a == 0) {
                status0a = 1;
                btcon0a.setImageResource(R.drawable.con1);
                accconf.setState0((accconf.getState0() & 0x0C) | 2);
            } else if (status0a == 1) {
                status0a = 2;
                btcon0a.setImageResource(R.drawable.con2);
                accconf.setState0(accconf.getState0() & 0x0C);
            } else if (status0a == 2) {
                status0a = 0;
                btcon0a.setImageResource(R.drawable.con0);
                accconf.setState0((accconf.getState0() & 0x0C) | 1);
            }
        }
        // output 0b
        if(output==2){
            if(status0b==0) {
                status0b=1;
                btcon0b.setImageResource(R.drawable.con1);
                accconf.setState0((accconf.getState0() & 0x03) | 8);
            }else if(status0b==1) {
                status0b=2;
                btcon0b.setImageResource(R.drawable.con2);
                accconf.setState0(accconf.getState0() & 0x03);
            }else if(status0b==2){
                status0b=0;
                btcon0b.setImageResource(R.drawable.con0);
                accconf.setState0((accconf.getState0() & 0x03) | 4);
            }
        }
    }

    /**
     * Same decoding as displayState0, for row 1 and state1.
     */
    private void displayState1(AccConfig accconf){
        // output 1
        if ((accconf.getState1() & 0x01)==1){
            //OUT1
            btcon1a.setImageResource(R.drawable.con0);
            status1a=0;
        }else if((accconf.getState1() & 0x02)==2){
            //OUT2
            btcon1a.setImageResource(R.drawable.con1);
            status1a=1;
        }else{
            //OFF
            btcon1a.setImageResource(R.drawable.con2);
            status1a=2;
        }
        // output 2
        if ((accconf.getState1() & 0x04)==4){
            //OUT1
            btcon1b.setImageResource(R.drawable.con0);
            status1b=0;
        }else if((accconf.getState1() & 0x08)==8){
            //OUT2
            btcon1b.setImageResource(R.drawable.con1);
            status1b=1;
        }else{
            //OFF
            btcon1b.setImageResource(R.drawable.con2);
            status1b=2;
        }
    }

    /**
     * Same cycle as manageState0, for row 1 and state1.
     */
    private void manageState1(AccConfig accconf,int output){
        // output 1a
        if(output==1) {
            if (status1a == 0) {
                status1a = 1;
                btcon1a.setImageResource(R.drawable.con1);
                accconf.setState1((accconf.getState1() & 0x0C) | 2);
            } else if (status1a == 1) {
                status1a = 2;
                btcon1a.setImageResource(R.drawable.con2);
                accconf.setState1(accconf.getState1() & 0x0C);
            } else if (status1a == 2) {
                status1a = 0;
                btcon1a.setImageResource(R.drawable.con0);
                accconf.setState1((accconf.getState1() & 0x0C) | 1);
            }
        }
        // output 1b
        if(output==2){
            if(status1b==0) {
                status1b=1;
                btcon1b.setImageResource(R.drawable.con1);
                accconf.setState1((accconf.getState1() & 0x03) | 8);
            }else if(status1b==1) {
                status1b=2;
                btcon1b.setImageResource(R.drawable.con2);
                accconf.setState1(accconf.getState1() & 0x03);
            }else if(status1b==2){
                status1b=0;
                btcon1b.setImageResource(R.drawable.con0);
                accconf.setState1((accconf.getState1() & 0x03) | 4);
            }
        }
    }

    /**
     * Same decoding as displayState0, for row 2 and state2.
     */
    private void displayState2(AccConfig accconf){
        // output 1
        if ((accconf.getState2() & 0x01)==1){
            //OUT1
            btcon2a.setImageResource(R.drawable.con0);
            status2a=0;
        }else if((accconf.getState2() & 0x02)==2){
            //OUT2
            btcon2a.setImageResource(R.drawable.con1);
            status2a=1;
        }else{
            //OFF
            btcon2a.setImageResource(R.drawable.con2);
            status2a=2;
        }
        // output 2
        if ((accconf.getState2() & 0x04)==4){
            //OUT1
            btcon2b.setImageResource(R.drawable.con0);
            status2b=0;
        }else if((accconf.getState2() & 0x08)==8){
            //OUT2
            btcon2b.setImageResource(R.drawable.con1);
            status2b=1;
        }else{
            //OFF
            btcon2b.setImageResource(R.drawable.con2);
            status2b=2;
        }
    }

    /**
     * Same cycle as manageState0, for row 2 and state2.
     */
    private void manageState2(AccConfig accconf,int output){
        // output 2a
        if(output==1) {
            if (status2a == 0) {
                status2a = 1;
                btcon2a.setImageResource(R.drawable.con1);
                accconf.setState2((accconf.getState2() & 0x0C) | 2);
            } else if (status2a == 1) {
                status2a = 2;
                btcon2a.setImageResource(R.drawable.con2);
                accconf.setState2(accconf.getState2() & 0x0C);
            } else if (status2a == 2) {
                status2a = 0;
                btcon2a.setImageResource(R.drawable.con0);
                accconf.setState2((accconf.getState2() & 0x0C) | 1);
            }
        }
        // output 2b
        if(output==2){
            if(status2b==0) {
                status2b=1;
                btcon2b.setImageResource(R.drawable.con1);
                accconf.setState2((accconf.getState2() & 0x03) | 8);
            }else if(status2b==1) {
                status2b=2;
                btcon2b.setImageResource(R.drawable.con2);
                accconf.setState2(accconf.getState2() & 0x03);
            }else if(status2b==2){
                status2b=0;
                btcon2b.setImageResource(R.drawable.con0);
                accconf.setState2((accconf.getState2() & 0x03) | 4);
            }
        }
    }

    /**
     * Same decoding as displayState0, for row 3 and state3.
     */
    private void displayState3(AccConfig accconf){
        // output 1
        if ((accconf.getState3() & 0x01)==1){
            //OUT1
            btcon3a.setImageResource(R.drawable.con0);
            status3a=0;
        }else if((accconf.getState3() & 0x02)==2){
            //OUT2
            btcon3a.setImageResource(R.drawable.con1);
            status3a=1;
        }else{
            //OFF
            btcon3a.setImageResource(R.drawable.con2);
            status3a=2;
        }
        // output 2
        if ((accconf.getState3() & 0x04)==4){
            //OUT1
            btcon3b.setImageResource(R.drawable.con0);
            status3b=0;
        }else if((accconf.getState3() & 0x08)==8){
            //OUT2
            btcon3b.setImageResource(R.drawable.con1);
            status3b=1;
        }else{
            //OFF
            btcon3b.setImageResource(R.drawable.con2);
            status3b=2;
        }
    }

    /**
     * Same cycle as manageState0, for row 3 and state3.
     */
    private void manageState3(AccConfig accconf,int output) {
        // output 3a
        if (output == 1) {
            if (status3a == 0) {
                status3a = 1;
                btcon3a.setImageResource(R.drawable.con1);
                accconf.setState3((accconf.getState3() & 0x0C) | 2);
            } else if (status3a == 1) {
                status3a = 2;
                btcon3a.setImageResource(R.drawable.con2);
                accconf.setState3(accconf.getState3() & 0x0C);
            } else if (status3a == 2) {
                status3a = 0;
                btcon3a.setImageResource(R.drawable.con0);
                accconf.setState3((accconf.getState3() & 0x0C) | 1);
            }
        }
        // output 3b
        if (output == 2) {
            if (status3b == 0) {
                status3b = 1;
                btcon3b.setImageResource(R.drawable.con1);
                accconf.setState3((accconf.getState3() & 0x03) | 8);
            } else if (status3b == 1) {
                status3b = 2;
                btcon3b.setImageResource(R.drawable.con2);
                accconf.setState3(accconf.getState3() & 0x03);
            } else if (status3b == 2) {
                status3b = 0;
                btcon3b.setImageResource(R.drawable.con0);
                accconf.setState3((accconf.getState3() & 0x03) | 4);
            }
        }
    }

    /**
     * Overwrites RtDrive_Accessory.cfg with "-1", which readDataConfig reads back as no accessory.
     * A failure to open the file is thrown to the caller; write errors are only logged.
     */
    private void writeConfig() throws FileNotFoundException {

        // Add preference
        FileOutputStream fOut =  openFileOutput("RtDrive_Accessory.cfg",MODE_PRIVATE);
        OutputStreamWriter osw = new OutputStreamWriter(fOut);

        try {
            // readLine strips the "\r\n", so the line parses as -1.
            osw.write("-1\r\n");
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows message in a MessageBox dialog owned by this activity, passing alertType through
     * unchanged.
     */
    private void ShowErrorMessage(String message, String alertType) {
        MessageBox mb = new MessageBox();
        mb.showDialog(this, message, alertType);
    }
}
