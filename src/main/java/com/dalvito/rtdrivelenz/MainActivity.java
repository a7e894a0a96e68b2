/*
 * Drives one locomotive at a time over a network link. The speed and function controls build
 * binary frames in the shared NetworkTask.Mes buffer and send them with SendCommand. Replies that
 * NetworkTask leaves in bufferread are split into frames by analyseCommand and routed by
 * decodeCommand to the status decoders, which refresh direction, speed, step mode and the F0–F28
 * fields. A Timer sends a status poll whenever oktosend is set, and the replies set oktosend
 * again. The same timer acts as a watchdog and reconnects when bytes stop arriving after a send.
 * Speed can come from the seek bar, the triangle bar, the up/down buttons, the volume keys or the
 * MobileControl2 throttle; every path ends in Engine, either directly or through the seek bar's
 * listener, and every function button ends in SetEngineFunction.
 */
package com.dalvito.rtdrivelenz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import eu.esu.mobilecontrol2.sdk.MobileControl2;
import eu.esu.mobilecontrol2.sdk.StopButtonFragment;
import eu.esu.mobilecontrol2.sdk.ThrottleFragment;
import eu.esu.mobilecontrol2.sdk.ThrottleScale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.codeandmagic.android.gauge.GaugeView;

/**
 * The activity is the listener for the loco spinner and for the loco image. All other buttons go
 * through the onClickListener and onTouchListener fields declared further down, so a new view must
 * be wired to one of those two.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    final Context context = this;
    public static AccessoryState tabaccstate = new AccessoryState();

    private Activity activity = null;
    /**
     * This flag is only read here. When it is set, screens 2 and 3 show "Mph" as the unit label
     * while in speed mode.
     */
    public static boolean usemph;
    private ImageButton btLoc;
    private ImageButton btLoc1;
    private ImageButton btLoc2;
    private ImageButton btItineraire;
    private ImageButton btAcc;
    private ImageButton btFunctions;
    private Button btFunc;
    private ToggleButton btConnect;
    private Button btDirection;
    private Button btStopRun;
    private Spinner sploco;
    private ImageView imgloco;
    private TextView sellocotext;
    private GaugeView gauge;
    private ImageButton btF0, btF1, btF2, btF3, btF4, btF5, btF6, btF7;
    private SeekBar cranVitesse = null;
    /**
     * Selects which of screen1..screen3 is visible. btLoc adds 1 on each press, and showing screen
     * 3 resets the counter to 0, so the cycle runs 1, 2, 3, 1.
     */
    int defaultscreen = 1;
    private TriangleSeekBar triangleSeekBar;
    private TextView tvSpeedTriangle;
    private TextView tvSpeedUnitTriangle;
    /**
     * Used only by the instance-state bundle and set to 1 by changeLoco. The loco actually driven
     * is the one in selectedlocoid.
     */
    private int selectedloco = 1;
    /**
     * readDataConfig fills these fields from RtDrive.cfg. onCreate falls back to port 5550 and a
     * built-in host when the file supplied no address.
     */
    public static int port;
    public static String ipaddressofserver;
    /**
     * Every command path checks this flag before it sends. A disconnect or the watchdog clears it,
     * and a successful reconnect in the timer task sets it again.
     */
    public static boolean isconnected = false;
    public static boolean hasbeendisconnected = false;
    /**
     * SendCommand sets this flag after every send, and analyseCommand clears it as soon as any
     * bytes arrive. If the flag is still set when the timer's tick count reaches nbtimewd, the
     * link is treated as lost.
     */
    public static boolean watchdog = false;
    /**
     * Counts timer ticks between watchdog checks and wraps to 0 at nbtimewd.
     */
    public static int timewd = 0;
    /**
     * Connect timeout in ms for the timer's reconnect attempt. The fourth line of RtDrive.cfg
     * replaces the 750 default.
     */
    public static int timeoutconnection = 750;
    /**
     * Number of timer ticks per watchdog check. At 500 ms per tick, 8 ticks make a 4 s window.
     */
    private int nbtimewd = 8;
    /**
     * The address of the driven loco, kept as text. Every frame builder parses it with
     * Integer.parseInt, so it has to hold a number before any command is sent. changeLoco replaces
     * the "-1" start value.
     */
    public static String selectedlocoid = "-1";
    private String identityLoc1;
    private String identityLoc2;
    private String designationLoc1;
    private String designationLoc2;
    /**
     * 1 while btDirection shows "==>" and 0 while it shows "<==". Engine shifts it into bit 7 of
     * the speed byte.
     */
    private int enginedirection;
    /**
     * Set from bit 3 (value 8) of the step-mode byte. A set bit gives 1; otherwise the masked
     * value 0 remains.
     */
    private int enginecontrol;
    /**
     * The loco's Vmax from the database. A nonzero value switches the display to speed mode, with
     * this value as the top of the gauge and the bar.
     */
    private int speedindicator;

    /**
     * The last decoded speed step: 0..28 in 28-step mode and 0..126 in 128-step mode. The decoder
     * turns 126 into 128 before it is displayed.
     */
    private int speedstep = 28;
    /**
     * 0 in step mode. After a status reply in speed mode it equals speedindicator, and the up/down
     * buttons, the triangle bar and the keys clamp progressbarvalue to it.
     */
    private int speedmaxi = 0;
    /**
     * Each field holds either 0 or the function's bit weight inside its own command byte. F0 is 16
     * and F1..F4 are 1, 2, 4, 8. F5..F8 and F9..F12 each restart at 1..8, and F13..F20 and
     * F21..F28 each use 1..128. Adding the fields of one group therefore yields that group's byte.
     * Only the status decoders write these fields.
     */
    private int F0 = 0, F1 = 0, F2 = 0, F3 = 0, F4 = 0, F5 = 0, F6 = 0, F7 = 0, F8 = 0, F9 = 0, F10 = 0, F11 = 0, F12 = 0, F13 = 0, F14 = 0, F15 = 0, F16 = 0, F17 = 0, F18 = 0, F19 = 0, F20 = 0, F21 = 0, F22 = 0, F23 = 0, F24 = 0, F25 = 0, F26 = 0, F27 = 0, F28 = 0;
    /**
     * Boolean mirrors of the F fields, set together with them by the decoders.
     */
    public boolean KF0 = false, KF1 = false, KF2 = false, KF3 = false, KF4 = false, KF5 = false, KF6 = false, KF7 = false, KF8 = false, KF9 = false, KF10 = false, KF11 = false, KF12 = false, KF13 = false, KF14 = false, KF15 = false, KF16 = false, KF17 = false, KF18 = false, KF19 = false, KF20 = false, KF21 = false, KF22 = false, KF23 = false, KF24 = false, KF25 = false, KF26 = false, KF27 = false, KF28 = false;
    private int m0, m1, m2, m3, m4, m5, m6, m7, m8, m9, m10, m11, m12, m13, m14, m15, m16, m17, m18, m19, m20, m21, m22, m23, m24, m25, m26, m27, m28;
    private int tab0, tab1, tab2, tab3, tab4, tab5, tab6, tab7, tab8, tab9, tab10, tab11, tab12, tab13, tab14, tab15, tab16, tab17, tab18, tab19, tab20, tab21, tab22, tab23, tab24, tab25, tab26, tab27, tab28;
    /**
     * True when the third line of RtDrive.cfg is "YES". It doubles the timer period to 1000 ms, so
     * the watchdog window grows from 4 s to 8 s.
     */
    private boolean dr5000 = false;
    private int databaseversion = 3;
    /**
     * onCreate resets this flag. While it is set, each database-backed menu item shows the
     * database warning instead of opening its screen.
     */
    private boolean databasemismatch = false;

    /**
     * Set back to "MAIN" whenever control returns here from a child screen that used the link.
     */
    public static String activityName = "MAIN";

    /**
     * Holds one entry per received frame: the bytes after the two-byte start marker, as unsigned
     * decimal text joined by '-'. analyseCommand clears and rebuilds it on every call.
     */
    List<String> DecodedFrame = new ArrayList<String>();

    /**
     * True when the loco table has no rows. onItemSelected then ignores the spinner, and the menu
     * items and the loco image show the empty-data warning.
     */
    private boolean emptydatabase;
    private ArrayList<String> splistlocos;

    /**
     * The step mode from the last status reply: 14, 27, 28 or 128, with 28 as the default. It
     * chooses the frame format in Engine, the bar range and the key increment.
     */
    private int maxdccsteps = 28;
    private boolean alreadydisplayed = false;
    /**
     * Icon number shown on each of the eight function buttons. loadIconebuttons stores 0 in place
     * of -1 so that the i0 fallback drawable is used.
     */
    private int[] iconnumbers = new int[8];
    /**
     * The function number (0..28) that each of the eight buttons drives, loaded per loco by
     * loadIconebuttons.
     */
    private int[] fonctionsnumber = new int[8];
    private int[] fonctiontype = new int[8]; // momentary or not
    private int[] STATE = new int[8]; // on/off state of each function button
    /**
     * Index 0..7 of the function button touched last. onTouch writes it after handling the event,
     * and the repeat action reads it.
     */
    private int btpressed = 0;
    private TextView tvSpeed;
    private TextView tvSpeedUnit;
    /**
     * Only btdown changes this value, counting it down to 0 and showing it before the connection
     * check.
     */
    private int vit = 0;
    /**
     * -1 before a loco has been loaded, 0 for step mode and 1 for speed mode. The seek bar
     * listener and the throttle code do nothing for a value they do not handle.
     */
    private int speedmode = -1;

    private ImageButton btup;
    private ImageButton btdown;

    List<String> listlocos = new ArrayList<String>();
    /**
     * Gate shared by the timer and the seek bar. The timer clears it when it sends a status poll,
     * most reply patterns set it again, and the bar listener sends Engine frames only while it is
     * set.
     */
    private boolean oktosend = true;
    final Handler handler = new Handler();

    private boolean selectionlocomotive = false;
    /**
     * True until the spinner's first selection event, which onItemSelected swallows instead of
     * reloading the loco.
     */
    private boolean initdone = true;

    Timer timer;
    TimerTask timerTask;
    final boolean debugmode = false;
    /**
     * Bar progress carried across onPause/onResume and through the instance-state bundle.
     */
    private int gaugevalue;
    /**
     * The current value shared by all speed controls. In speed mode it is in the loco's speed
     * units; otherwise it is a step number.
     */
    private int progressbarvalue = 0;
    private boolean dccstepsmissmatch = false;
    private int maxdccstepschecked = 28;
    /**
     * The decoders clear this flag while they move the seek bar, so its listener does not also
     * push the new value onto the gauge.
     */
    private boolean managegauge = true;

    /**
     * Tag of the last status query sent. decodeCommand uses it to pick the decoder for an 0xE3,
     * 0xE4 or 0xE5 reply, and some decoders clear it once they have run.
     */
    private String commandrequest;

    /**
     * Builds one of four fixed command-station frames from a keyword and sends it; any other
     * string sends nothing. The last byte of each five-byte frame is the XOR of bytes 2 and 3,
     * stored ready-made: 33 XOR 128 = 161, 33 XOR 129 = 160, and 33 XOR 36 = 5.
     */
    private synchronized void CommandStation(final String CmdStation) {
        if (CmdStation.toUpperCase() == "POWEROFF") {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 33;
            NetworkTask.Mes[3] = (byte) 128;
            NetworkTask.Mes[4] = (byte) 161;
            SendCommand(5);
        }
        if (CmdStation.toUpperCase() == "RESUME") {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 33;
            NetworkTask.Mes[3] = (byte) 129;
            NetworkTask.Mes[4] = (byte) 160;
            SendCommand(5);
        }
        // This frame has only four bytes. Its last byte equals byte 2 alone (0x80), which is what
        // CalcXor(2, 2) would give.
        if (CmdStation.toUpperCase() == "EMERGENCYSTOP") {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0x80;
            NetworkTask.Mes[3] = (byte) 0x80;
            SendCommand(4);
        }
        if (CmdStation.toUpperCase() == "STATUS") {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 33;
            NetworkTask.Mes[3] = (byte) 36;
            NetworkTask.Mes[4] = (byte) 5;
            SendCommand(5);
        }
    }


    /**
     * Returns the XOR of Mes[start..end], both ends included, which the frames use as their
     * checksum. Bytes are sign-extended to int, but the final cast keeps only the low 8 bits, so
     * the result equals an unsigned XOR. Example: E4 12 00 03 96 gives E4^12 = F6, F6^00 = F6,
     * F6^03 = F5, F5^96 = 0x63.
     */
    private byte CalcXor(int start, int end) {
        int result = 0;
        result = NetworkTask.Mes[start];
        while (start + 1 <= end) {
            start++;
            result = result ^ NetworkTask.Mes[start];
        }
        return (byte) result;
    }

    /**
     * Sends the first nbelem bytes of Mes. Send failures are swallowed, and watchdog is set either
     * way, so a link that stays silent is caught by the timer instead of by the caller.
     */
    private void SendCommand(int nbelem) {
        try {
            networktask.SendDataByteToNetwork(nbelem);
        } catch (Exception f) {
        }
        watchdog = true;
    }


    /**
     * Second status query, with byte 3 set to 9. Its reply is decoded by
     * DecodeEngineFunctionStatus as F13..F28. DecodeEngineStatus calls this method at its end, so
     * each main status reply chains into this query.
     */
    public synchronized void EngineStatus1(final int address) {
        byte[] adr = new byte[2];
        adr = CalcEngineAddress(address);
        NetworkTask.Mes[0] = (byte) 255;
        NetworkTask.Mes[1] = (byte) 254;
        NetworkTask.Mes[2] = (byte) 227;
        NetworkTask.Mes[3] = (byte) 9;
        NetworkTask.Mes[4] = adr[1];
        NetworkTask.Mes[5] = adr[0];
        NetworkTask.Mes[6] = CalcXor(2, 5);
        commandrequest = "ENGINE_STATUS1";
        SendCommand(7);
    }


    /**
     * Main status query, with byte 3 set to 0. The ENGINE_STATUS tag makes decodeCommand pass the
     * 0xE4 or 0xE5 reply to DecodeEngineStatus.
     */
    public synchronized void EngineStatus(final int address) {
        byte[] adr = new byte[2];
        adr = CalcEngineAddress(address);
        NetworkTask.Mes[0] = (byte) 255;
        NetworkTask.Mes[1] = (byte) 254;
        NetworkTask.Mes[2] = (byte) 0xE3;
        NetworkTask.Mes[3] = (byte) 0;
        NetworkTask.Mes[4] = adr[1];
        NetworkTask.Mes[5] = adr[0];
        NetworkTask.Mes[6] = CalcXor(2, 5);
        commandrequest = "ENGINE_STATUS";
        SendCommand(7);
    }


    /**
     * Sends the same bytes as EngineStatus. Only the tag differs, so the reply goes to
     * DecodeEngineDccSteps, which stores the step mode in the database and does not refresh the
     * display.
     */
    public synchronized void EngineDccsteps(final int address) {
        byte[] adr = new byte[2];
        adr = CalcEngineAddress(address);
        NetworkTask.Mes[0] = (byte) 255;
        NetworkTask.Mes[1] = (byte) 254;
        NetworkTask.Mes[2] = (byte) 0xE3;
        NetworkTask.Mes[3] = (byte) 0;
        NetworkTask.Mes[4] = adr[1];
        NetworkTask.Mes[5] = adr[0];
        NetworkTask.Mes[6] = CalcXor(2, 5);
        commandrequest = "ENGINE_DCCSTEPS";
        SendCommand(7);
    }


    /**
     * True when any of the 8 buttons drives function fnumber.
     */
    private boolean findFncOfButton(int fnumber) {
        int i;
        for (i = 0; i < 8; i++) {
            if (fonctionsnumber[i] == fnumber) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the reply to EngineStatus1. values[2] holds F13..F20 in bits 0..7 and values[3] holds
     * F21..F28. Each function receives its weight or 0 in its F field, its KF flag follows, and
     * STATE of any button bound to it is updated before updateDisplayButtons repaints the eight
     * buttons. Example: values[2] = 5 turns on F13 and F15 and clears F14 and F16..F20. The frame
     * needs at least four fields, or the array index throws.
     */
    private void DecodeEngineFunctionStatus(String trame) {
        String[] values;
        int value;
        int k;

        values = trame.split("-");

        int valinst;
        // values[0] is the reply's first byte after the marker, so the F13..F20 byte is the third
        // field.
        valinst = Integer.parseInt(values[2]);
        if ((valinst & 1) == 1) {
            F13 = 1;
            KF13 = true;
            // findFncPosition gives the button driving the function, or -1 when none does.
            k = findFncPosition(13);
            if (k != -1) {
                if (findFncOfButton(13)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F13 = 0;
            KF13 = false;
            k = findFncPosition(13);
            if (k != -1) {
                if (findFncOfButton(13)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((valinst & 2) == 2) {
            F14 = 2;
            KF14 = true;
            k = findFncPosition(14);
            if (k != -1) {
                if (findFncOfButton(14)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F14 = 0;
            KF14 = false;
            k = findFncPosition(14);
            if (k != -1) {
                if (findFncOfButton(14)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((valinst & 4) == 4) {
            F15 = 4;
            KF15 = true;
            k = findFncPosition(15);
            if (k != -1) {
                if (findFncOfButton(15)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F15 = 0;
            KF15 = false;
            k = findFncPosition(15);
            if (k != -1) {
                if (findFncOfButton(15)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((valinst & 8) == 8) {
            F16 = 8;
            KF16 = true;
            k = findFncPosition(16);
            if (k != -1) {
                if (findFncOfButton(16)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F16 = 0;
            KF16 = false;
            k = findFncPosition(16);
            if (k != -1) {
                if (findFncOfButton(16)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((valinst & 16) == 16) {
            F17 = 16;
            KF17 = true;
            k = findFncPosition(17);
            if (k != -1) {
                if (findFncOfButton(17)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F17 = 0;
            KF17 = false;
            k = findFncPosition(17);
            if (k != -1) {
                if (findFncOfButton(17)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((valinst & 32) == 32) {
            F18 = 32;
            KF18 = true;
            k = findFncPosition(18);
            if (k != -1) {
                if (findFncOfButton(18)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F18 = 0;
            KF18 = false;
            k = findFncPosition(18);
            if (k != -1) {
                if (findFncOfButton(18)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((valinst & 64) == 64) {
            F19 = 64;
            KF19 = true;
            k = findFncPosition(19);
            if (k != -1) {
                if (findFncOfButton(19)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F19 = 0;
            KF19 = false;
            k = findFncPosition(19);
            if (k != -1) {
                if (findFncOfButton(19)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((valinst & 128) == 128) {
            F20 = 128;
            KF20 = true;
            k = findFncPosition(20);
            if (k != -1) {
                if (findFncOfButton(20)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F20 = 0;
            KF20 = false;
            k = findFncPosition(20);
            if (k != -1) {
                if (findFncOfButton(20)) {
                    STATE[k] = 0;
                }
            }
        }

        // F21..F28 use bits 0..7 of the next byte. Their weights restart at 1 because they form
        // their own command byte in SetEngineFunction.
        value = Integer.parseInt(values[3]);
        if ((value & 1) == 1) {
            F21 = 1;
            KF21 = true;
            k = findFncPosition(21);
            if (k != -1) {
                if (findFncOfButton(21)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F21 = 0;
            KF21 = false;
            k = findFncPosition(21);
            if (k != -1) {
                if (findFncOfButton(21)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((value & 2) == 2) {
            F22 = 2;
            KF22 = true;
            k = findFncPosition(22);
            if (k != -1) {
                if (findFncOfButton(22)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F22 = 0;
            KF22 = false;
            k = findFncPosition(22);
            if (k != -1) {
                if (findFncOfButton(22)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((value & 4) == 4) {
            F23 = 4;
            KF23 = true;
            k = findFncPosition(23);
            if (k != -1) {
                if (findFncOfButton(23)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F23 = 0;
            KF23 = false;
            k = findFncPosition(23);
            if (k != -1) {
                if (findFncOfButton(23)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((value & 8) == 8) {
            F24 = 8;
            KF24 = true;
            k = findFncPosition(24);
            if (k != -1) {
                if (findFncOfButton(24)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F24 = 0;
            KF24 = false;
            k = findFncPosition(24);
            if (k != -1) {
                if (findFncOfButton(24)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((value & 16) == 16) {
            F25 = 16;
            KF25 = true;
            k = findFncPosition(25);
            if (k != -1) {
                if (findFncOfButton(25)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F25 = 0;
            KF25 = false;
            k = findFncPosition(25);
            if (k != -1) {
                if (findFncOfButton(25)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((value & 32) == 32) {
            F26 = 32;
            KF26 = true;
            k = findFncPosition(26);
            if (k != -1) {
                if (findFncOfButton(26)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F26 = 0;
            KF26 = false;
            k = findFncPosition(26);
            if (k != -1) {
                if (findFncOfButton(26)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((value & 64) == 64) {
            F27 = 64;
            KF27 = true;
            k = findFncPosition(27);
            if (k != -1) {
                if (findFncOfButton(27)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F27 = 0;
            KF27 = false;
            k = findFncPosition(27);
            if (k != -1) {
                if (findFncOfButton(27)) {
                    STATE[k] = 0;
                }
            }
        }
        if ((value & 128) == 128) {
            F28 = 128;
            KF28 = true;
            k = findFncPosition(28);
            if (k != -1) {
                if (findFncOfButton(28)) {
                    STATE[k] = 1;
                }
            }
        } else {
            F28 = 0;
            KF28 = false;
            k = findFncPosition(28);
            if (k != -1) {
                if (findFncOfButton(28)) {
                    STATE[k] = 0;
                }
            }
        }
        // STATE was only changed for buttons bound to F13..F28. The repaint still covers all eight
        // buttons.
        updateDisplayButtons();
    }


    /**
     * Decodes the step mode from bits 0..2 of values[1] with the same pattern as
     * DecodeEngineStatus. When the result differs from maxdccsteps, it writes it to the loco's
     * database record through setVcran. maxdccsteps itself is left unchanged here. A bit pattern
     * other than the four listed keeps the default of 28.
     */
    private void DecodeEngineDccSteps(String trame) {
        String[] values;
        int value;
        value = 0;
        int dccsteps;
        values = trame.split("-");

        value = Integer.parseInt(values[1]);
        enginecontrol = value & 8;
        if (enginecontrol == 8) {
            enginecontrol = 1;
        }

        // The default covers any bit pattern the four tests below do not match. For example, 0x06
        // has two bits set and stays 28.
        dccsteps = 28;

        int bit1, bit2, bit3;
        bit1 = value & 1;
        bit2 = value & 2;
        bit3 = value & 4;

        if ((bit1 == 0) && (bit2 == 0) && (bit3 == 0)) {
            dccsteps = 14;
        }
        if ((bit1 == 1) && (bit2 == 0) && (bit3 == 0)) {
            dccsteps = 27;
        }
        if ((bit1 == 0) && (bit2 == 2) && (bit3 == 0)) {
            dccsteps = 28;
        }
        if ((bit1 == 0) && (bit2 == 0) && (bit3 == 4)) {
            dccsteps = 128;
        }
        // selectedlocoid is parsed again here, so it has to be numeric by the time this reply
        // arrives.
        if (dccsteps != maxdccsteps) {
            SQLiteDatabaseHandler handshow = new SQLiteDatabaseHandler(getApplicationContext());
            Locomotive locohandler = new Locomotive();
            locohandler = handshow.showOne(Integer.parseInt(selectedlocoid));
            locohandler.setVcran(dccsteps);
            handshow.updateOne(locohandler);
            handshow.close();
        }
    }


    /**
     * Reads the main status reply. values[1] gives the step mode, values[2] direction and speed
     * code, values[3] F0..F4, and values[4] F5..F12. It resizes the gauge and the bar for speed or
     * step mode, moves both to the decoded value, repaints the function buttons and finally asks
     * for F13..F28. The frame needs at least five fields.
     */
    private void DecodeEngineStatus(String trame) {
        String[] values;
        int value;
        int i = 0;
        int position;

        int[] all_used_steps = new int[28];

        // Maps step n (1..28) to the speed code at index n-1. This is the same table Engine
        // encodes with, so it is used here in reverse: step 1 is 2, step 2 is 18, and step 28 is
        // 31.
        all_used_steps[0] = 2;
        all_used_steps[1] = 18;
        all_used_steps[2] = 3;
        all_used_steps[3] = 19;
        all_used_steps[4] = 4;
        all_used_steps[5] = 20;
        all_used_steps[6] = 5;
        all_used_steps[7] = 21;
        all_used_steps[8] = 6;
        all_used_steps[9] = 22;
        all_used_steps[10] = 7;
        all_used_steps[11] = 23;
        all_used_steps[12] = 8;
        all_used_steps[13] = 24;
        all_used_steps[14] = 9;
        all_used_steps[15] = 25;
        all_used_steps[16] = 10;
        all_used_steps[17] = 26;
        all_used_steps[18] = 11;
        all_used_steps[19] = 27;
        all_used_steps[20] = 12;
        all_used_steps[21] = 28;
        all_used_steps[22] = 13;
        all_used_steps[23] = 29;
        all_used_steps[24] = 14;
        all_used_steps[25] = 30;
        all_used_steps[26] = 15;
        all_used_steps[27] = 31;

        values = trame.split("-");

        int totalspeed = 0;

        value = Integer.parseInt(values[1]);

//Check if the speed steps for this loco is set by the command station
        enginecontrol = value & 8;
        if (enginecontrol == 8) {
            enginecontrol = 1;
        }
//Check the speed steps
        maxdccsteps = 28;
        // Worked examples: 0x0A gives bit1 0, bit2 2, bit3 0, so maxdccsteps is 28; 0x04 gives
        // 128, 0x01 gives 27, 0x00 gives 14; 0x06 matches no test and keeps 28.
        int bit1, bit2, bit3;
        bit1 = value & 1;
        bit2 = value & 2;
        bit3 = value & 4;

        if ((bit1 == 0) && (bit2 == 0) && (bit3 == 0)) {
            maxdccsteps = 14;
        }
        if ((bit1 == 1) && (bit2 == 0) && (bit3 == 0)) {
            maxdccsteps = 27;
        }
        if ((bit1 == 0) && (bit2 == 2) && (bit3 == 0)) {
            maxdccsteps = 28;
        }
        if ((bit1 == 0) && (bit2 == 0) && (bit3 == 4)) {
            maxdccsteps = 128;
        }

//Check the direction
        value = Integer.parseInt(values[2]);
        // Bit 7 set shows "==>" and direction 1; bit 7 clear shows "<==" and direction 0. Both
        // cases apply the same yellow tint.
        if ((value & 128) == 128) {
            btDirection.setText("==>");
            changeButtonDirectionColor(R.id.btDirection, false);
            enginedirection = 1;
        } else {
            btDirection.setText("<==");
            changeButtonDirectionColor(R.id.btDirection, false);
            enginedirection = 0;
        }

        // The low 7 bits are the speed code, with the direction bit removed.
        totalspeed = value & 127;

//determine DCC step according to the total speed
        if (maxdccsteps == 28) {
            // Reverse lookup through the table: code 18 matches index 1, so speedstep becomes 2. A
            // nonzero code that is not in the table, such as 1, leaves speedstep at its previous
            // value.
            if (totalspeed != 0) {
                for (i = 0; i < 28; i++) {
                    if (all_used_steps[i] == totalspeed) {
                        speedstep = i + 1;
                    }
                }
            } else {
                speedstep = 0;
            }
        }

        // Engine sends step n as n + 1, so subtracting 1 undoes that: code 11 gives step 10 and
        // code 127 gives 126. Code 1 also gives 0.
        if (maxdccsteps == 128) {
            if (totalspeed != 0) {
                speedstep = totalspeed - 1;
            } else {
                speedstep = 0;
            }

        }

        // Speed mode. The gauge and the bar run up to Vmax, and the step is scaled into that range
        // by findGaugeValue. Step 14 of 28 with Vmax 160 gives 14 × 160 / 27 = 82.
        if (speedindicator != 0) {
            gauge.setRangeValues(108, speedindicator - 20, 125, 350);
            gauge.setRangeMax(speedindicator);
            gauge.DrawGaugeView();

            speedmaxi = speedindicator;
            cranVitesse.setMax(speedmaxi);
            speedmode = 1;
            if (speedstep == 126) {
                speedstep = 128;
            }
            int truevalue = 0;
            truevalue = findGaugeValue(speedstep, speedindicator, maxdccsteps);

            // managegauge is cleared so that the bar listener does not set the gauge; the gauge is
            // then set directly, first to 0 and then to the value. setProgress can still trigger
            // the listener, which sends an Engine frame if oktosend is set.
            managegauge = false;
            cranVitesse.setProgress(truevalue);

            gauge.setTargetValue(0);
            gauge.setTargetValue(truevalue);
            managegauge = true;

        } else {
            // Step mode. The gauge and the bar run 0..maxdccsteps and show the raw step. On the
            // MobileControl2 the throttle scale is replaced to match. A 27-step loco matches none
            // of the three branches and keeps the previous range values.
            speedmaxi = 0;
            if (maxdccsteps == 28) {
                if (runsOnMc2) {
                    mThrottleScale = new ThrottleScale(1, 29);
                }
                gauge.setRangeValues(24, 26, 125, 350);
            }
            if (maxdccsteps == 128) {
                if (runsOnMc2) {
                    mThrottleScale = new ThrottleScale(1, 127);
                }
                gauge.setRangeValues(90, 100, 125, 350);
            }
            if (maxdccsteps == 14) {
                if (runsOnMc2) {
                    mThrottleScale = new ThrottleScale(1, 15);
                }
                gauge.setRangeValues(11, 12, 125, 350);
            }
            if (speedstep == 126) {
                speedstep = 128;
            }
            gauge.setRangeMax(maxdccsteps);
            gauge.DrawGaugeView();
            cranVitesse.setMax(maxdccsteps);
            speedmode = 0;

            managegauge = false;
            cranVitesse.setProgress(speedstep);
            gauge.setTargetValue(0);
            gauge.setTargetValue(speedstep);
            managegauge = true;

        }


//Check the first functions group
        value = Integer.parseInt(values[3]);

        // values[3] holds F0 in bit 4 (value 16) and F1..F4 in bits 0..3. This matches the weight
        // of 16 that SetEngineFunction uses for F0.
        if ((value & 16) == 16) {
            F0 = 16;
            KF0 = true;
            position = findFncPosition(0);
            if (position != -1) {
                if (findFncOfButton(0)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F0 = 0;
            KF0 = false;
            position = findFncPosition(0);
            if (position != -1) {
                if (findFncOfButton(0)) {
                    STATE[position] = 0;
                }
            }
        }

        if ((value & 1) == 1) {
            F1 = 1;
            KF1 = true;
            position = findFncPosition(1);
            if (position != -1) {
                if (findFncOfButton(1)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F1 = 0;
            KF1 = false;
            position = findFncPosition(1);
            if (position != -1) {
                if (findFncOfButton(1)) {
                    STATE[position] = 0;
                }
            }
        }
        if ((value & 2) == 2) {
            F2 = 2;
            KF2 = true;
            position = findFncPosition(2);
            if (position != -1) {
                if (findFncOfButton(2)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F2 = 0;
            KF2 = false;
            position = findFncPosition(2);
            if (position != -1) {
                if (findFncOfButton(2)) {
                    STATE[position] = 0;
                }
            }
        }
        if ((value & 4) == 4) {
            F3 = 4;
            KF3 = true;
            position = findFncPosition(3);
            if (position != -1) {
                if (findFncOfButton(3)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F3 = 0;
            KF3 = false;
            position = findFncPosition(3);
            if (position != -1) {
                if (findFncOfButton(3)) {
                    STATE[position] = 0;
                }
            }
        }

        if ((value & 8) == 8) {
            F4 = 8;
            KF4 = true;
            position = findFncPosition(4);
            if (position != -1) {
                if (findFncOfButton(4)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F4 = 0;
            KF4 = false;
            position = findFncPosition(4);
            if (position != -1) {
                if (findFncOfButton(4)) {
                    STATE[position] = 0;
                }
            }
        }
        // values[4] holds F5..F8 in bits 0..3 and F9..F12 in bits 4..7. F9..F12 store 1, 2, 4, 8
        // because their own command byte in SetEngineFunction starts again at bit 0.
        value = Integer.parseInt(values[4]);
        if ((value & 1) == 1) {
            F5 = 1;
            KF5 = true;
            position = findFncPosition(5);
            if (position != -1) {
                if (findFncOfButton(5)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F5 = 0;
            KF5 = false;
            position = findFncPosition(5);
            if (position != -1) {
                if (findFncOfButton(5)) {
                    STATE[position] = 0;
                }
            }
        }
        if ((value & 2) == 2) {
            F6 = 2;
            KF6 = true;
            position = findFncPosition(6);
            if (position != -1) {
                if (findFncOfButton(6)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F6 = 0;
            KF6 = false;
            position = findFncPosition(6);
            if (position != -1) {
                if (findFncOfButton(6)) {
                    STATE[position] = 0;
                }
            }
        }
        if ((value & 4) == 4) {
            F7 = 4;
            KF7 = true;
            position = findFncPosition(7);
            if (position != -1) {
                if (findFncOfButton(7)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F7 = 0;
            KF7 = false;
            position = findFncPosition(7);

            if (position != -1) {
                if (findFncOfButton(7)) {
                    STATE[position] = 0;
                }
            }
        }
        if ((value & 8) == 8) {
            F8 = 8;
            KF8 = true;
            position = findFncPosition(8);
            if (position != -1) {
                if (findFncOfButton(8)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F8 = 0;
            KF8 = false;
            position = findFncPosition(8);
            if (position != -1) {
                if (findFncOfButton(8)) {
                    STATE[position] = 0;
                }
            }
        }
        if ((value & 16) == 16) {
            F9 = 1;
            KF9 = true;
            position = findFncPosition(9);
            if (position != -1) {
                if (findFncOfButton(9)) {
                    STATE[position] = 1;
                }
            }

        } else {
            F9 = 0;
            KF9 = false;
            position = findFncPosition(9);
            if (position != -1) {
                if (findFncOfButton(9)) {
                    STATE[position] = 0;
                }
            }

        }
        if ((value & 32) == 32) {
            F10 = 2;
            KF10 = true;
            position = findFncPosition(10);
            if (position != -1) {
                if (findFncOfButton(10)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F10 = 0;
            KF10 = false;
            position = findFncPosition(10);
            if (position != -1) {
                if (findFncOfButton(10)) {
                    STATE[position] = 0;
                }
            }
        }
        if ((value & 64) == 64) {
            F11 = 4;
            KF11 = true;
            position = findFncPosition(11);
            if (position != -1) {
                if (findFncOfButton(11)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F11 = 0;
            KF11 = false;
            position = findFncPosition(11);
            if (position != -1) {
                if (findFncOfButton(11)) {
                    STATE[position] = 0;
                }
            }
        }
        if ((value & 128) == 128) {
            F12 = 8;
            KF12 = true;
            position = findFncPosition(12);
            if (position != -1) {
                if (findFncOfButton(12)) {
                    STATE[position] = 1;
                }
            }
        } else {
            F12 = 0;
            KF12 = false;
            position = findFncPosition(12);
            if (position != -1) {
                if (findFncOfButton(12)) {
                    STATE[position] = 0;
                }
            }
        }

        // Repainting before the follow-up query shows the F0..F12 state at once. The F13..F28
        // reply repaints again.
        updateDisplayButtons();
        EngineStatus1(Integer.parseInt(selectedlocoid));
    }


    /**
     * Builds an 8-byte speed frame. Bytes 4 and 5 hold the address from CalcEngineAddress, byte 6
     * holds the direction in bit 7 with the speed code below it, and byte 7 is the XOR of bytes
     * 2..6. Only maxsteps 28 (byte 3 = 0x12) and 128 (byte 3 = 0x13) fill Mes. Example: address 3,
     * direction 1, step 10 of 28 gives code 22, which OR 128 is 0x96, so the frame is FF FE E4 12
     * 00 03 96 63.
     */
    public synchronized void Engine(final int adr, int direction, int speed, int maxsteps) {
        // 128 is how the UI shows top speed in 128-step mode. It and 127 go out as 126, which the
        // +1 below turns into 127, the highest 7-bit value. DecodeEngineStatus maps 126 back to 128.
        if (speed >= 127) {
            speed = 126;
        }
        // Same table as in DecodeEngineStatus: step n goes out as the code at index n-1.
        int[] all_used_steps = new int[28];
        all_used_steps[0] = 2;
        all_used_steps[1] = 18;
        all_used_steps[2] = 3;
        all_used_steps[3] = 19;
        all_used_steps[4] = 4;
        all_used_steps[5] = 20;
        all_used_steps[6] = 5;
        all_used_steps[7] = 21;
        all_used_steps[8] = 6;
        all_used_steps[9] = 22;
        all_used_steps[10] = 7;
        all_used_steps[11] = 23;
        all_used_steps[12] = 8;
        all_used_steps[13] = 24;
        all_used_steps[14] = 9;
        all_used_steps[15] = 25;
        all_used_steps[16] = 10;
        all_used_steps[17] = 26;
        all_used_steps[18] = 11;
        all_used_steps[19] = 27;
        all_used_steps[20] = 12;
        all_used_steps[21] = 28;
        all_used_steps[22] = 13;
        all_used_steps[23] = 29;
        all_used_steps[24] = 14;
        all_used_steps[25] = 30;
        all_used_steps[26] = 15;
        all_used_steps[27] = 31;

        byte[] adrloco = new byte[2];
        int dccbyte;
        adrloco = CalcEngineAddress(adr);

        // Direction 1 sets bit 7 (1 << 7 = 128) and direction 0 leaves it clear.
        dccbyte = direction << 7;
        if (maxsteps == 28) {
            // In 28-step mode the speed must be 0..28. The table has 28 entries, so a larger value
            // throws ArrayIndexOutOfBoundsException.
            if (speed > 0) {
                dccbyte = dccbyte | all_used_steps[speed - 1];
            } else {
                dccbyte = dccbyte | speed;
            }
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x12;
            NetworkTask.Mes[4] = adrloco[1];
            NetworkTask.Mes[5] = adrloco[0];
            NetworkTask.Mes[6] = (byte) dccbyte;
            NetworkTask.Mes[7] = CalcXor(2, 6);
        }

        // After the clamp above, the code is 0 or 2..127. Example: step 10 becomes 11, and with
        // direction 1 the byte is 128 | 11 = 139.
        if (maxsteps == 128) {
            if (speed > 0) {
                speed = speed + 1;
            }
            dccbyte = dccbyte | speed;
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x13;
            NetworkTask.Mes[4] = adrloco[1];
            NetworkTask.Mes[5] = adrloco[0];
            NetworkTask.Mes[6] = (byte) dccbyte;
            NetworkTask.Mes[7] = CalcXor(2, 6);
        }
        SendCommand(8);
    }

    /**
     * Splits an address into {low byte, high byte}; the frames send adr[1] first. Below 100 the
     * high byte stays 0 from array initialisation. From 100 upward, bits 0xC0 are forced into the
     * high byte: 1234 = 0x04D2 gives low 0xD2 and high 0x04 | 0xC0 = 0xC4.
     */
    private byte[] CalcEngineAddress(int address) {
        byte[] adr = new byte[2];
        int adrhigh, adrlow;
        // The boundary is 100, so address 100 already uses the long form: low 100, high 0xC0.
        if (address < 100) {
            adrhigh = 0;
            adrlow = (byte) address;
            adr[0] = (byte) adrlow;
        } else {
            adrlow = address & 255;
            adr[0] = (byte) adrlow;
            adrhigh = address & 0xff00;
            adrhigh = adrhigh | 0xC000;
            adrhigh = adrhigh & 0xff00;
            adrhigh = adrhigh >> 8;
            adr[1] = (byte) adrhigh;
        }
        return adr;
    }

    /**
     * Sends the whole command byte of the group that contains the named function. That function's
     * bit is forced on or off, and the other bits come from the F fields, which hold the last
     * decoded status. The F fields are not changed here, so two changes in the same group before a
     * status reply both start from the old byte. Example: F0 and F3 on (16 + 4 = 20) and F1 "ON"
     * gives 21; F0 "OFF" gives 20 & 239 = 4.
     */
    public synchronized void SetEngineFunction(int address, String function, String onoff) {
        byte[] adr = new byte[2];
        int funcbyte;
        adr = CalcEngineAddress(address);
        if (function.equals("F0")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x20;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            // F0 through F4 share one byte (group 0x20): F0 at bit 4 and F1..F4 at bits 0..3.
            // Because each field is 0 or a distinct weight, the sum equals a bitwise OR.
            funcbyte = F0 + F1 + F2 + F3 + F4;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 16;
            } else {
                funcbyte = funcbyte & 239;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }

        if (function.equals("F1")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x20;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F0 + F1 + F2 + F3 + F4;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 1;
            } else {
                funcbyte = funcbyte & 254;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F2")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x20;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F0 + F1 + F2 + F3 + F4;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 2;
            } else {
                funcbyte = funcbyte & 253;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }

        if (function.equals("F3")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x20;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F0 + F1 + F2 + F3 + F4;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 4;
            } else {
                funcbyte = funcbyte & 251;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F4")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x20;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F0 + F1 + F2 + F3 + F4;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 8;
            } else {
                funcbyte = funcbyte & 247;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        // Group 0x21 holds F5..F8 at bits 0..3.
        if (function.equals("F5")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x21;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F5 + F6 + F7 + F8;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 1;
            } else {
                funcbyte = funcbyte & 254;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F6")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x21;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F5 + F6 + F7 + F8;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 2;
            } else {
                funcbyte = funcbyte & 253;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F7")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x21;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F5 + F6 + F7 + F8;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 4;
            } else {
                funcbyte = funcbyte & 251;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F8")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x21;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F5 + F6 + F7 + F8;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 8;
            } else {
                funcbyte = funcbyte & 247;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        // Group 0x22 holds F9..F12 at bits 0..3, which is why their F fields store 1..8.
        if (function.equals("F9")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x22;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F9 + F10 + F11 + F12;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 1;
            } else {
                funcbyte = funcbyte & 254;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F10")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x22;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F9 + F10 + F11 + F12;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 2;
            } else {
                funcbyte = funcbyte & 253;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F11")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x22;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F9 + F10 + F11 + F12;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 4;
            } else {
                funcbyte = funcbyte & 251;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F12")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x22;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F9 + F10 + F11 + F12;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 8;
            } else {
                funcbyte = funcbyte & 247;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        // Group 0x23 holds F13..F20 at bits 0..7, matching the weights that
        // DecodeEngineFunctionStatus stores.
        if (function.equals("F13")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x23;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 1;
            } else {
                funcbyte = funcbyte & 254;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F14")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x23;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 2;
            } else {
                funcbyte = funcbyte & 253;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F15")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x23;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 4;
            } else {
                funcbyte = funcbyte & 251;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F16")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x23;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 8;
            } else {
                funcbyte = funcbyte & 247;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F17")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x23;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 16;
            } else {
                funcbyte = funcbyte & 239;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F18")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x23;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 32;
            } else {
                funcbyte = funcbyte & 223;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F19")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x23;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 64;
            } else {
                funcbyte = funcbyte & 191;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F20")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x23;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 128;
            } else {
                funcbyte = funcbyte & 127;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        // Group 0x28 holds F21..F28 at bits 0..7.
        if (function.equals("F21")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x28;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 1;
            } else {
                funcbyte = funcbyte & 254;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F22")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x28;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 2;
            } else {
                funcbyte = funcbyte & 253;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F23")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x28;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 4;
            } else {
                funcbyte = funcbyte & 251;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F24")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x28;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 8;
            } else {
                funcbyte = funcbyte & 247;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F25")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x28;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 16;
            } else {
                funcbyte = funcbyte & 239;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F26")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x28;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 32;
            } else {
                funcbyte = funcbyte & 223;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F27")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x28;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 64;
            } else {
                funcbyte = funcbyte & 191;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }
        if (function.equals("F28")) {
            NetworkTask.Mes[0] = (byte) 255;
            NetworkTask.Mes[1] = (byte) 254;
            NetworkTask.Mes[2] = (byte) 0xE4;
            NetworkTask.Mes[3] = (byte) 0x28;
            NetworkTask.Mes[4] = adr[1];
            NetworkTask.Mes[5] = adr[0];
            funcbyte = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;
            if (onoff.equals("ON")) {
                funcbyte = funcbyte | 128;
            } else {
                funcbyte = funcbyte & 127;
            }
            NetworkTask.Mes[6] = (byte) funcbyte;
        }

        // The checksum is computed once, over bytes 2..6 of whichever branch filled Mes.
        NetworkTask.Mes[7] = CalcXor(2, 6);

        SendCommand(8);
    }

    /**
     * Scales a 0..128 value to 28 steps with integer division: 64 gives 14 and 127 gives 27.
     */
    private int findDcc28Step(int speedvalue) {
        return 28 * speedvalue / 128;
    }

    /**
     * Converts a throttle position to a bar value as speedvalue × gaugemax / max, or returns 0
     * when max is 0. With a 0..255 throttle and gaugemax 28, position 128 gives 3584 / 255 = 14.
     */
    private int findMobileControl2SpeedValue(int speedvalue, int gaugemax, int max) {
        int i = 0;
        if (max > 0) {
            i = speedvalue * gaugemax / max;
        }
        return i;
    }

    /**
     * The inverse of the previous method: value 14 with gaugemax 28 and max 255 gives 3570 / 28 =
     * 127. It returns 0 when gaugemax is 0.
     */
    private int findMobileControl2PositionValue(int speedvalue, int gaugemax, int max) {
        int i = 0;
        if (gaugemax > 0) {
            i = speedvalue * max / gaugemax;
        }
        return i;
    }

    /**
     * Converts a bar value in speed units to a step. 80 with gaugemax 160 and 28 steps gives 14.
     * It returns 0 when gaugemax is 0. The seek bar listener sends this result to Engine in speed
     * mode.
     */
    private int findSpeedValue(int speedvalue, int gaugemax, int max) {
        int i = 0;
        if (gaugemax > 0) {
            i = speedvalue * max / gaugemax;
        }
        return i;
    }

    /**
     * Converts a step to a gauge value, dividing by max - 1, so step 27 of 28 with gaugemax 160
     * gives the full 160. There is no guard, so max must not be 1.
     */
    private int findGaugeValue(int speedvalue, int gaugemax, int max) {
        return speedvalue * gaugemax / (max - 1);
    }

    /**
     * The product is divided as integers before the cast, so Math.round receives a whole number
     * and the result is truncated: 50 × 28 / 160 = 8.75 becomes 8. gaugemax must be nonzero.
     */
    private int speedStepFromSpeedValue(int speedvalue, int gaugemax) {
        int i = 0;
        double dd;
        dd = (float) ((speedvalue * maxdccsteps) / gaugemax);
        dd = Math.round(dd);
        i = (int) dd;
        return i;
    }

    /**
     * Uses the same integer division. Step 8 with gaugemax 160 and 28 steps gives 1280 / 28 = 45.
     */
    private int speedValueFromSpeedStep(int speedstep, int gaugemax) {
        int i = 0;
        double dd;
        dd = (float) ((speedstep * gaugemax) / maxdccsteps);
        dd = Math.round(dd);
        i = (int) dd;
        return i;
    }


    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Static and shared with the connect button and the request handlers. onCreate creates it only
     * when it is null, each connect replaces it with a new task, and returning child screens point
     * its mParentActivity back here.
     */
    public static NetworkTask networktask;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backButtonHandler();
    }

    /**
     * Asks for confirmation before quitting. OK cancels the network task, stops the timer,
     * switches off both LEDs on the MobileControl2, finishes the activity and kills the process.
     * Cancel only closes the dialog.
     */
    public void backButtonHandler() {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(MainActivity.this);
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.customdialog1);
        TextView text1 = (TextView) dialog.findViewById(R.id.text_dialog1);
        text1.setText(R.string.message_exit);
        ImageView image1 = (ImageView) dialog.findViewById(R.id.a);
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog_ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networktask.cancel(true);
                View view2 = getWindow().getDecorView().getRootView();
                stopTimertask(view2);
                if (runsOnMc2) {
                    MobileControl2.setLedState(1, false);
                    MobileControl2.setLedState(2, false);
                }
                MainActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tints the button background light green, or clears the tint when normal is true.
     */
    protected void changeButtonLocColor(int idButton, boolean normal) {

        Drawable btdr;
        btdr = findViewById(idButton).getBackground();
        if (!normal) {
            btdr.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FF7FFF7F"), PorterDuff.Mode.SRC_ATOP));
        } else {
            findViewById(idButton).invalidateDrawable(btdr);
            btdr.clearColorFilter();
        }
    }

    /**
     * Same pattern as changeButtonLocColor, with a yellow tint.
     */
    protected void changeButtonDirectionColor(int idButton, boolean normal) {

        Drawable btdr;
        btdr = findViewById(idButton).getBackground();
        if (!normal) {
            btdr.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFFFFF00"), PorterDuff.Mode.SRC_ATOP));
        } else {
            findViewById(idButton).invalidateDrawable(btdr);
            btdr.clearColorFilter();
        }
    }

    /**
     * Green for true and red for false. Unlike the other helpers, this one never clears the tint.
     */
    protected void changeButtonPowerColor(int idButton, boolean switchon) {

        Drawable btdr;
        btdr = findViewById(idButton).getBackground();
        if (switchon) {
            btdr.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FF00FF00"), PorterDuff.Mode.SRC_ATOP));
        } else {
            btdr.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFFF0000"), PorterDuff.Mode.SRC_ATOP));
        }

    }

    /**
     * Half-transparent green marks a switch function that is on. The tint sits on the background
     * drawable and stays until a call with normal = true clears it.
     */
    protected void changeButtonColor(int idButton, boolean normal) {

        Drawable btdr;
        btdr = findViewById(idButton).getBackground();
        if (!normal) {
            btdr.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#7700FF00"), PorterDuff.Mode.SRC_ATOP));
        } else {
            findViewById(idButton).invalidateDrawable(btdr);
            btdr.clearColorFilter();
        }
    }

    /**
     * The first event after onCreate only clears initdone, because a spinner reports its initial
     * selection when its adapter is set. Later events reload the loco. changeLoco takes the loco
     * from sellocotext, not from the spinner item.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
                               long id) {
        if (parent.getId() == R.id.sploco) {
            if (!emptydatabase) {
                if (!initdone) {
                    changeLoco(false);
                } else {
                    initdone = false;
                }
            }
        }
    }

    /**
     * Rebuilds the spinner from the database as "name [address]" entries sorted
     * case-insensitively. An empty table gives one placeholder entry, sets emptydatabase and, once
     * initdone is false, disables the bar and sets it to 0. Rows use white, centred text of size
     * 30.
     */
    private void updateListlocos() {
        List<Locomotive> locomotives = new LinkedList<Locomotive>();
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
        locomotives = db.showAll();
        splistlocos = new ArrayList<String>();

        if (locomotives.size() == 0) {
            splistlocos.clear();
            splistlocos.add(getResources().getString(R.string.label1_activity_main));
            emptydatabase = true;
            if (!initdone) {
                cranVitesse.setEnabled(false);
                cranVitesse.setProgress(0);
            }
        } else {
            splistlocos.clear();
            for (int i = 0; i < locomotives.size(); i++) {
                splistlocos.add(locomotives.get(i).getName() + " [" + locomotives.get(i).getAddress() + "]");
            }
            // Sorting by the full text orders the entries by name first; the bracketed address
            // only breaks ties.
            Collections.sort(splistlocos, String.CASE_INSENSITIVE_ORDER);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, splistlocos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView text = (TextView) row;
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setTextSize(30);
                return row;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_center_item);
        sploco.setAdapter(spinnerArrayAdapter);
        db.close();
    }

    /**
     * Writes the number, icon and type of one function slot. The slot and the stored function
     * number are both fnc, and values outside 0..28 change nothing.
     */
    private void addFonctionToTable(Fonctions fnstable, int fnc, int icon, int moment) {
        switch (fnc) {
            case 0:
                fnstable.setNumfunc0(fnc);
                fnstable.setNumicone0(icon);
                fnstable.setTypefunc0(moment);
                break;
            case 1:
                fnstable.setNumfunc1(fnc);
                fnstable.setNumicone1(icon);
                fnstable.setTypefunc1(moment);
                break;
            case 2:
                fnstable.setNumfunc2(fnc);
                fnstable.setNumicone2(icon);
                fnstable.setTypefunc2(moment);
                break;
            case 3:
                fnstable.setNumfunc3(fnc);
                fnstable.setNumicone3(icon);
                fnstable.setTypefunc3(moment);
                break;
            case 4:
                fnstable.setNumfunc4(fnc);
                fnstable.setNumicone4(icon);
                fnstable.setTypefunc4(moment);
                break;
            case 5:
                fnstable.setNumfunc5(fnc);
                fnstable.setNumicone5(icon);
                fnstable.setTypefunc5(moment);
                break;
            case 6:
                fnstable.setNumfunc6(fnc);
                fnstable.setNumicone6(icon);
                fnstable.setTypefunc6(moment);
                break;
            case 7:
                fnstable.setNumfunc7(fnc);
                fnstable.setNumicone7(icon);
                fnstable.setTypefunc7(moment);
                break;
            case 8:
                fnstable.setNumfunc8(fnc);
                fnstable.setNumicone8(icon);
                fnstable.setTypefunc8(moment);
                break;
            case 9:
                fnstable.setNumfunc9(fnc);
                fnstable.setNumicone9(icon);
                fnstable.setTypefunc9(moment);
                break;
            case 10:
                fnstable.setNumfunc10(fnc);
                fnstable.setNumicone10(icon);
                fnstable.setTypefunc10(moment);
                break;
            case 11:
                fnstable.setNumfunc11(fnc);
                fnstable.setNumicone11(icon);
                fnstable.setTypefunc11(moment);
                break;
            case 12:
                fnstable.setNumfunc12(fnc);
                fnstable.setNumicone12(icon);
                fnstable.setTypefunc12(moment);
                break;
            case 13:
                fnstable.setNumfunc13(fnc);
                fnstable.setNumicone13(icon);
                fnstable.setTypefunc13(moment);
                break;
            case 14:
                fnstable.setNumfunc14(fnc);
                fnstable.setNumicone14(icon);
                fnstable.setTypefunc14(moment);
                break;
            case 15:
                fnstable.setNumfunc15(fnc);
                fnstable.setNumicone15(icon);
                fnstable.setTypefunc15(moment);
                break;
            case 16:
                fnstable.setNumfunc16(fnc);
                fnstable.setNumicone16(icon);
                fnstable.setTypefunc16(moment);
                break;
            case 17:
                fnstable.setNumfunc17(fnc);
                fnstable.setNumicone17(icon);
                fnstable.setTypefunc17(moment);
                break;
            case 18:
                fnstable.setNumfunc18(fnc);
                fnstable.setNumicone18(icon);
                fnstable.setTypefunc18(moment);
                break;
            case 19:
                fnstable.setNumfunc19(fnc);
                fnstable.setNumicone19(icon);
                fnstable.setTypefunc19(moment);
                break;
            case 20:
                fnstable.setNumfunc20(fnc);
                fnstable.setNumicone20(icon);
                fnstable.setTypefunc20(moment);
                break;
            case 21:
                fnstable.setNumfunc21(fnc);
                fnstable.setNumicone21(icon);
                fnstable.setTypefunc21(moment);
                break;
            case 22:
                fnstable.setNumfunc22(fnc);
                fnstable.setNumicone22(icon);
                fnstable.setTypefunc22(moment);
                break;
            case 23:
                fnstable.setNumfunc23(fnc);
                fnstable.setNumicone23(icon);
                fnstable.setTypefunc23(moment);
                break;
            case 24:
                fnstable.setNumfunc24(fnc);
                fnstable.setNumicone24(icon);
                fnstable.setTypefunc24(moment);
                break;
            case 25:
                fnstable.setNumfunc25(fnc);
                fnstable.setNumicone25(icon);
                fnstable.setTypefunc25(moment);
                break;
            case 26:
                fnstable.setNumfunc26(fnc);
                fnstable.setNumicone26(icon);
                fnstable.setTypefunc26(moment);
                break;
            case 27:
                fnstable.setNumfunc27(fnc);
                fnstable.setNumicone27(icon);
                fnstable.setTypefunc27(moment);
                break;
            case 28:
                fnstable.setNumfunc28(fnc);
                fnstable.setNumicone28(icon);
                fnstable.setTypefunc28(moment);
                break;
        }
    }

    /**
     * Hides the status bar through the decor view flags and then hides the action bar.
     */
    private void HideTopBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        getActionBar().hide();
    }



    /**
     * Wires the views and listeners, loads RtDrive.cfg, creates the network task when there is
     * none and selects the stored loco. The MobileControl2 throttle and stop fragments are added
     * last, and then the on-screen bar frame is hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Asks for storage access at start when write access is not yet granted.
        verifyStoragePermissions(this);

        // Exactly one of the three layouts is visible. defaultscreen is 1 here, so screen 1 is
        // shown at start.
        if (defaultscreen == 1) {
            ((LinearLayout) findViewById(R.id.screen3))
                    .setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.screen2))
                    .setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.screen1))
                    .setVisibility(View.VISIBLE);
        } else if (defaultscreen == 2) {
            ((LinearLayout) findViewById(R.id.screen3))
                    .setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.screen2))
                    .setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.screen1))
                    .setVisibility(View.GONE);
        } else if (defaultscreen == 3) {
            ((LinearLayout) findViewById(R.id.screen3))
                    .setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.screen2))
                    .setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.screen1))
                    .setVisibility(View.GONE);
        }



        List<Locomotive> locomotives = new LinkedList<Locomotive>();
        // The activity is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
        databasemismatch = false;

        locomotives = db.showAll();
        if (locomotives.size() > 0) {
            emptydatabase = false;
        } else {
            emptydatabase = true;
        }

        imgloco = (ImageView) findViewById(R.id.selloco);
        imgloco.setClickable(true);
        imgloco.setOnClickListener(this);
        sellocotext = (TextView) findViewById(R.id.sellocotext);

        gauge = (GaugeView) findViewById(R.id.gauge_view2);
        gauge.setTargetValue(0);
        gauge.setDivisions(4, 5);
        gauge.setRangeMax(28);
        // Gauge touches move the bar only while connected, and the bar's listener does the
        // sending. A "-1" value is skipped.
        gauge.setOnTouchEventListener(new GaugeView.OnTouchEventListener() {
            @Override
            public void onValueReceived(String value) {
                if (isconnected) {
                    if (!value.equals("-1")) {
                        cranVitesse.setProgress(Integer.parseInt(value));
                    }
                }
            }

        });

//Triangle speed screen

        tvSpeedTriangle = (TextView) findViewById(R.id.speedtriangle);
        tvSpeedUnitTriangle = (TextView) findViewById(R.id.speedunittriangle);
        triangleSeekBar = (TriangleSeekBar) findViewById(R.id.triangleSeekBar);
        triangleSeekBar.setMaxProgress(28);
        // In speed mode the triangle's progress is treated as a step: it is sent straight to
        // Engine, and the label shows it converted to speed, so step 14 with Vmax 160 shows 14 ×
        // 160 / 28 = 80. In step mode it is clamped to maxdccsteps and sent as is. Both branches
        // also move the seek bar.
        triangleSeekBar.setOnSeekBarChangeListener(new TriangleSeekBar.OnTriangleSeekBarChangeListener() {
            @Override
            public void onTriangleProgressChanged(int progress) {
                if (isconnected) {
                    // oktosend is forced on first, so the setProgress calls below can make the bar
                    // listener send too.
                    if (!oktosend) {
                        oktosend = true;
                    }

                    tvSpeedTriangle.setText(String.valueOf(progress));
                    progressbarvalue = progress;

                    if (speedmaxi != 0) {
                        if (progressbarvalue > speedmaxi) {
                            progressbarvalue = speedmaxi;
                        }
                        cranVitesse.setProgress(progressbarvalue);
                        Engine(Integer.parseInt(selectedlocoid), enginedirection, progressbarvalue, maxdccsteps);
                        progress = speedValueFromSpeedStep(progressbarvalue, speedmaxi);
                        tvSpeedTriangle.setText(String.valueOf(progress));

                    } else {
                        if (progressbarvalue > maxdccsteps) {
                            progressbarvalue = maxdccsteps;
                        }
                        cranVitesse.setProgress(progressbarvalue);
                        Engine(Integer.parseInt(selectedlocoid), enginedirection, progressbarvalue, maxdccsteps);
                        tvSpeedTriangle.setText(String.valueOf(progressbarvalue));


                    }
                    // At or past the limit, oktosend is set so that the timer's next tick polls
                    // status.
                    if (speedmaxi != 0) {
                        if (progressbarvalue >= speedmaxi) {
                            oktosend = true;
                        }
                    } else {
                        if (progressbarvalue >= speedstep) {
                            oktosend = true;
                        }
                    }
                }
            }
        });

        btLoc = (ImageButton) findViewById(R.id.btLoc);
        btLoc.setOnClickListener(onClickListener);
        btItineraire = (ImageButton) findViewById(R.id.btAc2);
        btItineraire.setOnClickListener(onClickListener);
        btAcc = (ImageButton) findViewById(R.id.btAc1);
        btAcc.setOnClickListener(onClickListener);
        btFunctions = (ImageButton) findViewById(R.id.btFunc);
        btFunctions.setOnClickListener(onClickListener);

        // Each function button has both listeners. The touch listener returns false, so the click
        // listener still runs for the same tap.
        btF0 = (ImageButton) findViewById(R.id.btF0);
        btF0.setOnClickListener(onClickListener);
        btF0.setOnTouchListener(onTouchListener);

        btF1 = (ImageButton) findViewById(R.id.btF1);
        btF1.setOnClickListener(onClickListener);
        btF1.setOnTouchListener(onTouchListener);

        btF2 = (ImageButton) findViewById(R.id.btF2);
        btF2.setOnClickListener(onClickListener);
        btF2.setOnTouchListener(onTouchListener);

        btF3 = (ImageButton) findViewById(R.id.btF3);
        btF3.setOnClickListener(onClickListener);
        btF3.setOnTouchListener(onTouchListener);

        btF4 = (ImageButton) findViewById(R.id.btF4);
        btF4.setOnClickListener(onClickListener);
        btF4.setOnTouchListener(onTouchListener);

        btF5 = (ImageButton) findViewById(R.id.btF5);
        btF5.setOnClickListener(onClickListener);
        btF5.setOnTouchListener(onTouchListener);

        btF6 = (ImageButton) findViewById(R.id.btF6);
        btF6.setOnClickListener(onClickListener);
        btF6.setOnTouchListener(onTouchListener);

        btF7 = (ImageButton) findViewById(R.id.btF7);
        btF7.setOnClickListener(onClickListener);
        btF7.setOnTouchListener(onTouchListener);

        btConnect = (ToggleButton) findViewById(R.id.btConnect);
        btConnect.setOnClickListener(onClickListener);

        btDirection = (Button) findViewById(R.id.btDirection);
        btDirection.setOnClickListener(onClickListener);

        btStopRun = (Button) findViewById(R.id.btStopRun);
        btStopRun.setOnClickListener(onClickListener);


        sploco = (Spinner) findViewById(R.id.sploco);
        sploco.setOnItemSelectedListener(this);
        tvSpeed = (TextView) findViewById(R.id.speed);
        tvSpeedUnit = (TextView) findViewById(R.id.speedunit);

//Check the screen size to lower the speed text font on smaller size
        DisplayMetrics metrics;
        Display display;
        // Screens up to 1920 pixels high get the smaller 40/10 dip speed text; taller screens get
        // 75/15.
        display = ((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (height <= 1920) {
            tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            tvSpeedUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tvSpeedTriangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            tvSpeedUnitTriangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        } else {
            tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 75);
            tvSpeedUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tvSpeedTriangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 75);
            tvSpeedUnitTriangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }


        btup = (ImageButton) findViewById(R.id.btup);
        // Repeat wraps this click handler for a held button. Each call adds 1 to progressbarvalue,
        // clamps it to speedmaxi or maxdccsteps and sends it. In speed mode the value is first
        // turned into a step: 81 with Vmax 160 gives 81 × 28 / 160 = 14.
        btup.setOnTouchListener(new Repeat(250, 250, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isconnected) {
                    progressbarvalue = progressbarvalue + 1;
                    if (speedmaxi != 0) {
                        if (progressbarvalue > speedmaxi) {
                            progressbarvalue = speedmaxi;
                        }
                        // In speed mode the bar is not moved, and only the step goes out; the
                        // label shows the speed value.
                        int stepvalue = speedStepFromSpeedValue(progressbarvalue, speedmaxi);
                        Engine(Integer.parseInt(selectedlocoid), enginedirection, stepvalue, maxdccsteps);
                    } else {
                        if (progressbarvalue > maxdccsteps) {
                            progressbarvalue = maxdccsteps;
                        }
                        cranVitesse.setProgress(progressbarvalue);
                        Engine(Integer.parseInt(selectedlocoid), enginedirection, progressbarvalue, maxdccsteps);
                    }
                    tvSpeed.setText(String.valueOf(progressbarvalue));
                    if (speedmaxi != 0) {
                        if (progressbarvalue >= speedmaxi) {
                            oktosend = true;
                        }
                    } else {
                        if (progressbarvalue >= speedstep) {
                            oktosend = true;
                        }
                    }
                }
            }
        }));
        // Each call lowers progressbarvalue by 1, stopping at 0, and sends it directly without
        // moving the bar. vit is counted down and shown first, and when connected that text is
        // replaced by progressbarvalue.
        btdown = (ImageButton) findViewById(R.id.btdown);
        btdown.setOnTouchListener(new Repeat(250, 250, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vit > 0) {
                    vit--;
                }
                tvSpeed.setText(String.valueOf(vit));
                if (isconnected) {

                    progressbarvalue = progressbarvalue - 1;
                    if (progressbarvalue < 0) {
                        progressbarvalue = 0;
                    }
                    if (speedmaxi != 0) {
                        tvSpeed.setText(String.valueOf(progressbarvalue));
                        int stepvalue = speedStepFromSpeedValue(progressbarvalue, speedmaxi);
                        Engine(Integer.parseInt(selectedlocoid), enginedirection, stepvalue, maxdccsteps);
                    } else {
                        tvSpeed.setText(String.valueOf(progressbarvalue));
                        Engine(Integer.parseInt(selectedlocoid), enginedirection, progressbarvalue, maxdccsteps);
                    }
                    if (progressbarvalue <= 0) {
                        oktosend = true;
                    }
                }
            }
        }));
        // The bar stays disabled until a connect with a selected loco enables it.
        cranVitesse = (SeekBar) findViewById(R.id.cran_vitesse);
        cranVitesse.setProgressDrawable(this.getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
        cranVitesse.setEnabled(false);

        cranVitesse.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Every change arrives here, whether it comes from the user or from setProgress.
            // Frames go out only while oktosend is set, so changes made while a status poll is
            // pending are not sent. Speed mode converts the bar's speed value to a step first (80
            // of 160 with 28 steps gives 14); step mode sends the progress as the step. On the
            // MobileControl2 the throttle fragment is moved to the same position on its 0..255
            // scale.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                int truevalue;
                if (managegauge) {
                    gauge.setTargetValue(progress);
                }
                progressbarvalue = progress;

                gaugevalue = progress;
                if (speedmode == 1) {
                    truevalue = findSpeedValue(progress, speedmaxi, maxdccsteps);
                    if (oktosend) {
                        Engine(Integer.parseInt(selectedlocoid), enginedirection, truevalue, maxdccsteps);
                    }
                    if (runsOnMc2) {
                        truevalue = findMobileControl2PositionValue(progress, speedmaxi, 255);
                        mThrottleFragment.moveThrottle(truevalue);
                    }
                }
                // truevalue from this line is overwritten before use on the MobileControl2, and
                // Engine receives the raw progress.
                if (speedmode == 0) {
                    truevalue = findGaugeValue(progress, speedindicator, maxdccsteps - 2);
                    if (oktosend) {
                        Engine(Integer.parseInt(selectedlocoid), enginedirection, progress, maxdccsteps);
                    }
                    if (runsOnMc2) {
                        truevalue = findMobileControl2PositionValue(progress, maxdccsteps, 255);
                        mThrottleFragment.moveThrottle(truevalue);
                    }
                }
            }
        });

        // An unreadable config leaves the fields unchanged, so the defaults below apply.
        try {
            readDataConfig();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Used only when the file supplied no host. The port is reset together with the host.
        if (ipaddressofserver == null) {
            ipaddressofserver = "192.168.0.200";
            port = 5550;
        }
        activity = this;
        activityName = "MAIN";
        // An existing static task is kept rather than replaced.
        if (networktask == null) {
            networktask = new NetworkTask(this);
        }

        // The screen stays on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // changeLoco(true) runs only with a non-empty table, and the startup path suppresses the
        // not-connected warning.
        initdone = true;
        if (!emptydatabase) {
            changeLoco(true);
        }
        db.close();

        // runsOnMc2 is only known from this point on. Every check above this line saw false and
        // took the non-device path.
        runsOnMc2 = MobileControl2.isMobileControl2();
        if (runsOnMc2) {
            mThrottleFragment = ThrottleFragment.newInstance(1);
            mThrottleFragment.setOnThrottleListener(mOnThrottleListener);

            StopButtonFragment stopFragment = StopButtonFragment.newInstance();
            stopFragment.setOnStopButtonListener(mOnStopButtonListener);
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction().add(mThrottleFragment, "mc2:throttle").add(stopFragment, "mc2:stopKey").commit();
            ((LinearLayout) findViewById(R.id.frame_cran_vitesse)).setVisibility(View.GONE);
        }
    }

    ThrottleFragment mThrottleFragment;
    /**
     * DecodeEngineStatus replaces this scale with the step range of the loco when running on the
     * device.
     */
    ThrottleScale mThrottleScale = new ThrottleScale(0, 255);
    boolean runsOnMc2 = false;
    private ThrottleFragment.OnThrottleListener mOnThrottleListener = new ThrottleFragment.OnThrottleListener() {
        @Override
        public void onButtonDown() {
        }

        // Speed mode maps the 0..255 position onto 0..speedmaxi and moves the bar, whose listener
        // sends the frame. Step mode goes through setMobileControl2Progress, which sends directly.
        @Override
        public void onPositionChanged(int throttlePos) {
            int truevalue;
            if (speedmode == 1) {
                findSpeedValue(gaugevalue, speedmaxi, maxdccsteps);
                if (runsOnMc2) {
                    truevalue = findMobileControl2SpeedValue(throttlePos, speedmaxi, 255);
                    cranVitesse.setProgress(truevalue);
                }
            } else if (runsOnMc2) {
                setMobileControl2Progress(throttlePos);
            }
        }

        @Override
        public void onButtonUp() {
        }
    };


    /**
     * Step mode turns the position into a step (128 with 28 steps gives 14), sends it and shows it
     * on the gauge; positions below 1 send 0. Speed mode only moves the gauge, and sends speed 0
     * when the position is below 1.
     */
    void setMobileControl2Progress(int throttlepos) {
        int truevalue;
        if (speedmode == 1) {
            truevalue = findMobileControl2PositionValue(throttlepos, speedmaxi, 255);
            if (throttlepos < 1) {
                Engine(Integer.parseInt(selectedlocoid), enginedirection, 0, maxdccsteps);
                truevalue = 0;
            }
            gauge.setTargetValue(truevalue);
        }
        if (speedmode == 0) {
            truevalue = findMobileControl2SpeedValue(throttlepos, maxdccsteps, 255);
            if (throttlepos < 1) {
                truevalue = 0;
            }
            Engine(Integer.parseInt(selectedlocoid), enginedirection, truevalue, maxdccsteps);
            gauge.setTargetValue(truevalue);
        }
    }

    /**
     * Toggles track power in the same way as btStopRun, using the button text as the current
     * state. Text starting with "Stop" sends POWEROFF and shows "Go"; anything else sends RESUME
     * and shows "Stop".
     */
    private StopButtonFragment.OnStopButtonListener mOnStopButtonListener = new StopButtonFragment.OnStopButtonListener() {
        @Override
        public void onStopButtonDown() {
            if (isconnected) {
                String text = btStopRun.getText().toString();
                if (text.startsWith("Stop")) {
                    CommandStation("POWEROFF");
                    changeButtonPowerColor(R.id.btStopRun, true);
                    btStopRun.setText("Go");
                    if (runsOnMc2) {
                        MobileControl2.setLedState(1, true);
                        MobileControl2.setLedState(2, false);
                    }
                } else {
                    CommandStation("RESUME");
                    changeButtonPowerColor(R.id.btStopRun, false);
                    btStopRun.setText("Stop");
                    if (runsOnMc2) {
                        MobileControl2.setLedState(1, false);
                        MobileControl2.setLedState(2, true);
                    }
                }
            } else {
                ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
            }
        }

        @Override
        public void onStopButtonUp() {
        }
    };


    /**
     * On the MobileControl2 the four top buttons are resized to 85 px. Then the stored loco is
     * restored: readEnv puts the saved value in identityLoc1, the database record is looked up,
     * its name and image are shown, and changeLoco selects it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (runsOnMc2) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btLoc.getLayoutParams();
            params.height = 85;
            params.width = 85;
            btLoc.setLayoutParams(params);
            params = (FrameLayout.LayoutParams) btFunctions.getLayoutParams();
            params.height = 85;
            params.width = 85;
            btFunctions.setLayoutParams(params);
            params = (FrameLayout.LayoutParams) btAcc.getLayoutParams();
            params.height = 85;
            params.width = 85;
            btAcc.setLayoutParams(params);
            params = (FrameLayout.LayoutParams) btItineraire.getLayoutParams();
            params.height = 85;
            params.width = 85;
            btItineraire.setLayoutParams(params);
        }

        identityLoc1 = "";
        try {
            readEnv();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty string means readEnv found nothing, so no loco is restored.
        if (!identityLoc1.isEmpty()) {
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext());
            Locomotive locohandle = db.showOne(Integer.parseInt(identityLoc1));
            if (locohandle.getAddress() != 0) {
                sellocotext.setText(locohandle.getName() + " [" + String.valueOf(locohandle.getAddress()) + "]");
                // identityLoc1 is replaced by the record's address. changeLoco later reads the
                // same address back from sellocotext.
                identityLoc1 = String.valueOf(locohandle.getAddress());
                LocomotiveExt locohandlext = db.showOneLocExt(Integer.parseInt(identityLoc1));
                if (locohandlext != null) {
                    byte[] outImage = null;
                    outImage = locohandlext.getImgLoco();
                    if (outImage != null) {
                        Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
                        // The loco image is scaled to a fixed 600 × 200 here; the request-code 7
                        // path scales it to the view's size instead.
                        Bitmap scaledbitmap = Bitmap.createScaledBitmap(theImage, 600, 200, false);
                        ImageView imgloco = (ImageView) findViewById(R.id.selloco);
                        imgloco.setImageBitmap(scaledbitmap);
                    } else {
                        ((ImageView) findViewById(R.id.selloco)).setImageResource(R.drawable.loco);
                    }
                } else {
                    ((ImageView) findViewById(R.id.selloco)).setImageResource(R.drawable.loco);
                }
                db.close();
                changeLoco(true);
            }
        }
    }

    /**
     * Returns true when the "RtDriveLenz" database file exists in the app's database directory.
     */
    private boolean checkDataBase() {

        String DB_Path = "";
        String DB_Name = "RtDriveLenz";

        DB_Path = getApplicationContext().getDatabasePath(DB_Name).toString();

        File dbFile = new File(DB_Path);

        return dbFile.exists();

    }

    /**
     * Runs on the Timer's own thread every delaytimer ms. A status poll goes out only while
     * oktosend is set, and sending it clears oktosend, so the next poll waits until decodeCommand
     * sees a reply. Every nbtimewd ticks (8 × 500 ms = 4 s, or 8 s with dr5000) it checks
     * watchdog. If it is still set, a command went out and no data arrived since, so the link is
     * marked down and a reconnect is tried with timeoutconnection ms. The frame builders that fill
     * NetworkTask.Mes are synchronized, so this poll and a frame built on the UI thread do not mix.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (oktosend) {
                    if (isconnected) {
                        oktosend = false;
                        EngineStatus(Integer.parseInt(selectedlocoid));
                    }
                }
                timewd++;
                if (timewd >= nbtimewd) {
                    timewd = 0;
                    if (watchdog) {
                        isconnected = false;
                        watchdog = false;
                        try {
                            if (NetworkTask.nsocket.isConnected() != true) {
                                NetworkTask.nsocket.connect(NetworkTask.sockaddr, timeoutconnection);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (NetworkTask.nsocket.isConnected() == true) {
                            isconnected = true;
                        }

                    }

                }

            }
        };
    }

    /**
     * Each call creates a fresh Timer and task, with the first run immediate. Every caller in this
     * class first checks timer == null, so only one timer polls at a time.
     */
    public void startTimer() {

        timer = new Timer();

        initializeTimerTask();

        int delaytimer = 500;
        if (dr5000) {
            delaytimer = 1000;
        }
        timer.schedule(timerTask, 0, delaytimer);
    }

    /**
     * Setting timer to null after cancelling lets the timer == null guards restart polling later.
     */
    public void stopTimertask(View v) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Takes the address from the "[...]" part of sellocotext and returns when there is none. It
     * reloads the button icons and clears the eight STATE flags. When connected, it reads Vmax to
     * choose speed or step mode and sends both status queries so the replies refresh the display.
     * When not connected it warns, except on the startup path.
     */
    private void changeLoco(boolean triggeredfromstart) {
        identityLoc1 = extractLocoAddress(sellocotext.getText().toString());
        if (identityLoc1.equals("")) {
            return;
        }
        managegauge = true;
        selectedlocoid = identityLoc1;
        loadIconebuttons(Integer.parseInt(selectedlocoid));
        // STATE refers to the previous loco's functions, so it is cleared until a status reply
        // fills it again.
        for (int i = 0; i < 8; i++) {
            STATE[i] = 0;
        }
        selectedloco = 1;
        if (isconnected) {
            SQLiteDatabaseHandler handshow = new SQLiteDatabaseHandler(getApplicationContext());
            Locomotive locohandler = new Locomotive();
            locohandler = handshow.showOne(Integer.parseInt(selectedlocoid));
            int ispeed = locohandler.getVmax();
            speedindicator = ispeed;
            speedmode = -1;
            if (ispeed > 0) {
                speedmode = 1;
            } else {
                speedmode = 0;
            }
            // Two queries are sent back to back, and commandrequest keeps only the second tag.
            EngineStatus(Integer.parseInt(selectedlocoid));
            EngineDccsteps(Integer.parseInt(selectedlocoid));
            updateDisplayButtons();
            handshow.close();


        } else {
            if (!triggeredfromstart) {
                ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
            }
        }
    }

    /**
     * Posts its work to the UI thread, so callers on other threads can use it. The text is matched
     * against resource strings. The connected message checks the toggle, asks for station status
     * and reloads the loco; either failure message unchecks the toggle and disables the bar. The
     * toast is shown in every case.
     */
    public final void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast.contains(getResources().getString(R.string.message_connected))) {
                    ToggleButton tb = (ToggleButton) findViewById(R.id.btConnect);
                    tb.setChecked(true);
                    CommandStation("STATUS");
                    changeLoco(false);
                } else if (toast.contains(getResources().getString(R.string.message_notavalaible))) {
                    ToggleButton tb = (ToggleButton) findViewById(R.id.btConnect);
                    tb.setChecked(false);
                    cranVitesse.setEnabled(false);
                } else if (toast.contains(getResources().getString(R.string.message_notconnected))) {
                    ToggleButton tb = (ToggleButton) findViewById(R.id.btConnect);
                    tb.setChecked(false);
                    cranVitesse.setEnabled(false);
                }
                Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes listlocos to RtDrive_ListeLocos.cfg, one entry per line with CRLF endings, replacing
     * the file.
     */
    private void saveListeLocos() throws FileNotFoundException {
        String name = "RtDrive_ListeLocos.cfg";
        FileOutputStream fileout = openFileOutput(name, MODE_PRIVATE);
        OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
        try {
            for (String i : listlocos) {
                outputWriter.write(i);
                outputWriter.write("\r\n");
            }

            outputWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void readDataConfig() throws IOException {

        FileInputStream fin;
        int lc = 1;

        try {
            fin = openFileInput("RtDrive.cfg");
            if (fin != null) {

                InputStreamReader isr = new InputStreamReader(fin);
                BufferedReader buffreader = new BufferedReader(isr);
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    if (lc == 1) {
                        ipaddressofserver = line;
                    } else if (lc == 2) {
                        port = Integer.parseInt(line);
                        if (port == 0) {
                            port = 5550;
                        }
                    } else if (lc == 3) {

                        if (line.equals("YES")) {
                            dr5000 = true;

                        } else {
                            dr5000 = false;
                        }
                    } else if (lc == 4) {
                        timeoutconnection = Integer.parseInt(line);
                    }
                    if (lc < 4) {
                        lc++;
                    }
                }

                fin.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a dialog through MessageBox with the given text and alert type.
     */
    private void ShowErrorMessage(String message, String alertType) {
        MessageBox alert = new MessageBox();
        alert.showDialog(MainActivity.this, message, alertType);
    }

    /**
     * Looks up the drawable named i<nimage> and falls back to i0 when that name does not exist.
     * nbtn selects btF0..btF7 and must be 0..7.
     */
    protected void changeImageButton(int nimage, int nbtn) {
        String path = "@drawable/i" + String.valueOf(nimage);
        Resources imageResource = getResources();
        int resource = imageResource.getIdentifier(path, "drawable", getPackageName());
        if (resource == 0) {
            path = "@drawable/i0"; //In case there is no Icone
            resource = imageResource.getIdentifier(path, "drawable", getPackageName());
        }
        Drawable image = getResources().getDrawable(resource);
        ImageButton bt = null;
        if (nbtn == 0) {
            bt = (ImageButton) findViewById(R.id.btF0);
        }
        if (nbtn == 1) {
            bt = (ImageButton) findViewById(R.id.btF1);
        }
        if (nbtn == 2) {
            bt = (ImageButton) findViewById(R.id.btF2);
        }
        if (nbtn == 3) {
            bt = (ImageButton) findViewById(R.id.btF3);
        }
        if (nbtn == 4) {
            bt = (ImageButton) findViewById(R.id.btF4);
        }
        if (nbtn == 5) {
            bt = (ImageButton) findViewById(R.id.btF5);
        }
        if (nbtn == 6) {
            bt = (ImageButton) findViewById(R.id.btF6);
        }
        if (nbtn == 7) {
            bt = (ImageButton) findViewById(R.id.btF7);
        }
        bt.setImageDrawable(image);
    }


    /**
     * Does two lookups per button: which function the button drives, and then that function's icon
     * and type from the loco's function table. fonctionsnumber and fonctiontype are read by the
     * click, touch, decode and repaint code, so this method has to run whenever the loco changes.
     */
    private void loadIconebuttons(int adr) {
        SQLiteDatabaseHandler dbhandlefct = new SQLiteDatabaseHandler(getApplicationContext());
        Fonction fonct = new Fonction();
        fonct = dbhandlefct.showOneFonction(adr);
        fonctionsnumber[0] = fonct.getNumfunc0();
        fonctionsnumber[1] = fonct.getNumfunc1();
        fonctionsnumber[2] = fonct.getNumfunc2();
        fonctionsnumber[3] = fonct.getNumfunc3();
        fonctionsnumber[4] = fonct.getNumfunc4();
        fonctionsnumber[5] = fonct.getNumfunc5();
        fonctionsnumber[6] = fonct.getNumfunc6();
        fonctionsnumber[7] = fonct.getNumfunc7();

        Fonctions fnstable = new Fonctions();
        fnstable = dbhandlefct.showOneFonctions(adr);
        iconnumbers[0] = fnstable.getNumIcone(fonctionsnumber[0]);
        fonctiontype[0] = fnstable.getTypeFunc(fonctionsnumber[0]);

        iconnumbers[1] = fnstable.getNumIcone(fonctionsnumber[1]);
        fonctiontype[1] = fnstable.getTypeFunc(fonctionsnumber[1]);
        iconnumbers[2] = fnstable.getNumIcone(fonctionsnumber[2]);
        fonctiontype[2] = fnstable.getTypeFunc(fonctionsnumber[2]);
        iconnumbers[3] = fnstable.getNumIcone(fonctionsnumber[3]);
        fonctiontype[3] = fnstable.getTypeFunc(fonctionsnumber[3]);
        iconnumbers[4] = fnstable.getNumIcone(fonctionsnumber[4]);
        fonctiontype[4] = fnstable.getTypeFunc(fonctionsnumber[4]);
        iconnumbers[5] = fnstable.getNumIcone(fonctionsnumber[5]);
        fonctiontype[5] = fnstable.getTypeFunc(fonctionsnumber[5]);
        iconnumbers[6] = fnstable.getNumIcone(fonctionsnumber[6]);
        fonctiontype[6] = fnstable.getTypeFunc(fonctionsnumber[6]);
        iconnumbers[7] = fnstable.getNumIcone(fonctionsnumber[7]);
        fonctiontype[7] = fnstable.getTypeFunc(fonctionsnumber[7]);


        int c;
        for (c = 0; c < 8; c++) {
            // -1 becomes 0, which selects the i0 fallback icon.
            if (iconnumbers[c] == -1) {
                iconnumbers[c] = 0;
            }
            changeImageButton(iconnumbers[c], c);
        }

        dbhandlefct.close();
    }

    /**
     * Returns the first space-separated token, so "12 Loco" gives "12".
     */
    private String extractLocoId(String locotext1) {
        String[] parts;
        parts = locotext1.split(" ");
        return parts[0];
    }

    /**
     * Returns the text between the first '[' and the first ']'. It throws when either bracket is
     * missing.
     */
    private String extractValue(String strLine) {
        return strLine.substring(strLine.indexOf("[") + 1, strLine.indexOf("]"));
    }

    /**
     * Uses the same extraction but returns "" when no '[' appears after position 0. "Loco [3]"
     * gives "3", while "[3]" gives "".
     */
    private String extractLocoAddress(String strLine) {
        String extract;
        if (strLine.indexOf("[") > 0) {
            extract = strLine.substring(strLine.indexOf("[") + 1, strLine.indexOf("]"));
        } else {
            extract = "";
        }

        return extract;
    }

    /**
     * Returns the first button index 0..7 whose function number matches, or -1.
     */
    private int findPosition(int fnumber) {

        int position = -1;
        for (int i = 0; i < 8; ++i) {
            if (fonctionsnumber[i] == fnumber) {
                return i;
            }
        }

        return position;
    }

    /**
     * Any nonzero type counts as momentary (1), and 0 counts as a switch.
     */
    private int findMomentFunction(int fnposition) {
        if (fonctiontype[fnposition] == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * (byte) 0xE4 is -28 as a Java byte, and masking with 0xff gives 228.
     */
    private String ConvertByte(Byte mibyte) {
        return String.valueOf(mibyte & 0xff);
    }

    private String ConvertInt(int i) {
        return String.valueOf(i);
    }

    /**
     * Parses each frame into ints and checks it against known patterns. Most matches set oktosend
     * so the timer may poll again. Power patterns update btStopRun's text, tint and the device
     * LEDs, and 0xE3, 0xE4 and 0xE5 frames go to a decoder chosen by commandrequest. Several
     * patterns can match one frame. The method changes views, so analyseCommand must run on the UI
     * thread.
     */
    private void decodeCommand() {
        for (int i = 0; i < DecodedFrame.size(); i++) {
            // Holds up to 255 fields, so a frame with more fields throws.
            int[] myCommand = new int[255];
            String listcommand = DecodedFrame.get(i);
            int compteur = 0;
            String[] values = listcommand.split("-");
            for (int k = 0; k < values.length; k++) {
                myCommand[compteur] = Integer.parseInt(values[k]);
                compteur++;
            }

            // Each three-byte pattern here ends with the XOR of its first two bytes (0x81 ^ 0 =
            // 0x81, 0x61 ^ 1 = 0x60), so the whole frame is matched, checksum included.
            if ((myCommand[0] == 0x81) && (myCommand[1] == 0) && (myCommand[2] == 0x81)) {
                btStopRun.setText("Go");
                changeButtonPowerColor(R.id.btStopRun, true);
                if (runsOnMc2) {
                    MobileControl2.setLedState(1, true);
                    MobileControl2.setLedState(2, false);
                }
            }
            if ((myCommand[0] == 0x61) && (myCommand[1] == 0) && (myCommand[2] == 0x61)) {
                btStopRun.setText("Go");
                changeButtonPowerColor(R.id.btStopRun, true);
                oktosend = true;
                if (runsOnMc2) {
                    MobileControl2.setLedState(1, 250, 250);
                    MobileControl2.setLedState(2, false);
                }
            }
            if ((myCommand[0] == 0x61) && (myCommand[1] == 1) && (myCommand[2] == 0x60)) {
                btStopRun.setText("Stop");
                changeButtonPowerColor(R.id.btStopRun, false);
                oktosend = true;
                if (runsOnMc2) {
                    MobileControl2.setLedState(1, false);
                    MobileControl2.setLedState(2, true);
                }
            }

            // An 0xE3 reply whose second byte is 64 only reopens the poll gate.
            if (myCommand[0] == 0xE3) {
                if (myCommand[1] == 64) {
                    oktosend = true;
                }
            }
            // For an 0x62 34 frame, bit 0 or bit 1 of the third byte shows "Go", and 0 shows
            // "Stop". Each of these branches also asks again for the loco's status.
            if (myCommand[0] == 0x62) {
                if (myCommand[1] == 34) {
                    if ((myCommand[2] & 1) == 1) {
                        if (runsOnMc2) {
                            MobileControl2.setLedState(1, 250, 250);
                            MobileControl2.setLedState(2, false);
                        }
                        btStopRun.setText("Go");
                        oktosend = true;
                        if (selectedlocoid != "-1") {
                            EngineStatus(Integer.parseInt(selectedlocoid));
                        }
                        changeButtonPowerColor(R.id.btStopRun, true);
                    }
                    if ((myCommand[2] & 2) == 2) {
                        if (runsOnMc2) {
                            MobileControl2.setLedState(1, true);
                            MobileControl2.setLedState(2, false);
                        }
                        btStopRun.setText("Go");
                        oktosend = true;
                        if (selectedlocoid != "-1") {
                            EngineStatus(Integer.parseInt(selectedlocoid));
                        }
                        changeButtonPowerColor(R.id.btStopRun, true);
                    }
                    if (myCommand[2] == 0) {
                        if (runsOnMc2) {
                            MobileControl2.setLedState(1, false);
                            MobileControl2.setLedState(2, true);
                        }
                        btStopRun.setText("Stop");
                        oktosend = true;
                        if (selectedlocoid != "-1") {
                            EngineStatus(Integer.parseInt(selectedlocoid));
                        }
                        changeButtonPowerColor(R.id.btStopRun, false);
                    }
                    oktosend = true;

                }
            }
            // An 0xE3 frame is decoded as function status only while the ENGINE_STATUS1 tag is
            // pending. The tag is cleared afterwards, so later 0xE3 frames are not decoded a
            // second time.
            if (myCommand[0] == 0xE3) {

                if (commandrequest.contains("ENGINE_STATUS1")) {

                    DecodeEngineFunctionStatus(DecodedFrame.get(i));
                    commandrequest = "";
                    oktosend = true;
                }
            }


            if (myCommand[0] == 0xE4) {

                // contains also matches "ENGINE_STATUS1". An 0xE4 frame that arrives while that
                // request is pending is therefore read by DecodeEngineStatus.
                // DecodeEngineStatus ends by requesting F13 and above, which sets commandrequest
                // to "ENGINE_STATUS1"; that tag is kept for the reply. It never contains
                // "ENGINE_DCCSTEPS", so at most one decoder runs per frame.
                if (commandrequest.contains("ENGINE_STATUS")) {
                    DecodeEngineStatus(DecodedFrame.get(i));
                    oktosend = true;
                }
                if (commandrequest.contains("ENGINE_DCCSTEPS")) {
                    DecodeEngineDccSteps(DecodedFrame.get(i));
                    commandrequest = "";
                    oktosend = true;
                }
            }
            // 0xE5 replies go through the same two decoders, under the same tag rules as 0xE4.
            if (myCommand[0] == 0xE5) {

                if (commandrequest.contains("ENGINE_STATUS")) {
                    DecodeEngineStatus(DecodedFrame.get(i));
                    oktosend = true;
                }

                if (commandrequest.contains("ENGINE_DCCSTEPS")) {
                    DecodeEngineDccSteps(DecodedFrame.get(i));
                    commandrequest = "";
                    oktosend = true;
                }
            }
            // These pairs only reopen the poll gate. Each third byte is the XOR of the first two,
            // for example 1 ^ 2 = 3.
            if (myCommand[0] == 0x01) {
                if ((myCommand[1] == 0x01) && (myCommand[2] == 0x00)) {
                    oktosend = true;
                }

                if ((myCommand[1] == 0x02) && (myCommand[2] == 0x03)) {
                    oktosend = true;
                }
                if ((myCommand[1] == 0x04) && (myCommand[2] == 0x05)) {
                    oktosend = true;
                }
                if ((myCommand[1] == 0x05) && (myCommand[2] == 0x04)) {
                    oktosend = true;
                }
            }

        }

    }


    /**
     * Splits the nbelements bytes that NetworkTask left in bufferread into frames. A frame starts
     * at a 255 254 or 255 253 pair and ends before the next such pair or at the last byte. The
     * bytes after the pair become one entry in DecodedFrame. Example: 255 254 10 20 30 255 254 40
     * gives "10-20-30" and "40". decodeCommand then handles them.
     */
    public void analyseCommand() {

        String valeurs = "";
        DecodedFrame.clear();

        int byte1, byte2, nextbyte1, nextbyte2;
        // Any received data counts as a sign of life for the timer's watchdog, whatever it
        // contains.
        watchdog = false;

        for (int i = 0; i < NetworkTask.nbelements; i++) {
            byte1 = NetworkTask.bufferread[i] & 255;
            byte2 = NetworkTask.bufferread[i + 1] & 255;
            valeurs = "";

            // The first increment skips the 254, and the do-loop's increment moves onto the first
            // payload byte.
            if ((byte1 == 255) && (byte2 == 254)) {
                boolean fin = false;
                if (i < 4093) {
                    i++;
                }
                do {
                    if (i < 4093) {
                        i++;
                    }
                    nextbyte1 = NetworkTask.bufferread[i] & 255;
                    nextbyte2 = NetworkTask.bufferread[i + 1] & 255;

                    // The lookahead stops the frame just before the next start pair, so that pair
                    // is not copied.
                    if (((nextbyte1 == 255) && (nextbyte2 == 254)) || ((nextbyte1 == 255) && (nextbyte2 == 253))) {
                        fin = true;
                    } else {
                        if (i != (NetworkTask.nbelements - 1)) {
                            valeurs = valeurs + (ConvertByte(NetworkTask.bufferread[i])) + "-";
                        } else {
                            valeurs = valeurs + (ConvertByte(NetworkTask.bufferread[i])) + "-";
                            fin = true;
                        }
                    }

                } while (fin == false);


                // Steps back so that the outer loop's i++ lands on the next frame's 255.
                i--;
                // Removes the trailing '-'.
                valeurs = valeurs.substring(0, valeurs.length() - 1);

                DecodedFrame.add(valeurs);


            }


            // Frames starting with 255 253 are handled the same way as 255 254 frames.
            if ((byte1 == 255) && (byte2 == 253)) {
                boolean fin = false;
                if (i < 4095) {
                    i++;
                }
                do {
                    if (i < 4095) {
                        i++;
                    }
                    nextbyte1 = NetworkTask.bufferread[i] & 255;
                    nextbyte2 = NetworkTask.bufferread[i + 1] & 255;
                    if (((nextbyte1 == 255) && (nextbyte2 == 254)) || ((nextbyte1 == 255) && (nextbyte2 == 253))) {
                        fin = true;
                    } else {
                        if (i != (NetworkTask.nbelements - 1)) {
                            valeurs = valeurs + (ConvertByte(NetworkTask.bufferread[i])) + "-";
                        } else {
                            valeurs = valeurs + (ConvertByte(NetworkTask.bufferread[i])) + "-";
                            fin = true;
                        }
                    }

                } while (fin == false);


                i--;
                valeurs = valeurs.substring(0, valeurs.length() - 1);

                DecodedFrame.add(valeurs);


            }
        }
        decodeCommand();
    }

    /**
     * The volume keys and KEYCODE_BUTTON_2/3 change the speed. Returning true consumes them, so
     * the system volume stays unchanged. The step is 3 in speed mode; otherwise it is 1 for 28
     * steps and 5 for 128. The bar's listener does the sending.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // speed increment per key press
        int increment = 3;
        // In step mode the increment follows the step count, 5 for 128 and 1 for 28; 14 or 27
        // steps keep 3.
        if (speedmaxi == 0) {
            if (maxdccsteps == 128) {
                increment = 5;
            }
            if (maxdccsteps == 28) {
                increment = 1;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_BUTTON_2:
                if (action == KeyEvent.ACTION_DOWN && isconnected) {
                    progressbarvalue = progressbarvalue + increment;
                    if (speedmaxi != 0) {
                        if (progressbarvalue > speedmaxi) {
                            progressbarvalue = speedmaxi;
                        }
                        cranVitesse.setProgress(progressbarvalue);
                    } else {
                        if (progressbarvalue > maxdccsteps) {
                            progressbarvalue = maxdccsteps;
                        }
                        cranVitesse.setProgress(progressbarvalue);
                    }
                    // At the top of the range oktosend is set, so the timer's next tick polls
                    // status.
                    if (speedmaxi != 0) {
                        if (progressbarvalue >= speedmaxi) {
                            oktosend = true;
                        }
                    } else if (progressbarvalue >= maxdccsteps) {
                        oktosend = true;
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_BUTTON_3:
                if (action == KeyEvent.ACTION_DOWN && isconnected) {
                    progressbarvalue = progressbarvalue - increment;
                    if (progressbarvalue < 0) {
                        progressbarvalue = 0;
                    }
                    if (speedmaxi != 0) {
                        cranVitesse.setProgress(progressbarvalue);
                    } else {
                        cranVitesse.setProgress(progressbarvalue);
                    }
                    if (progressbarvalue <= 0) {
                        oktosend = true;
                    }
                }
                return true;
            // Consumed so that it does not reach the default handling.
            case KeyEvent.KEYCODE_BUTTON_16:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }


    /**
     * One click handler covers the top buttons, direction, power and the eight function buttons.
     * Most actions need isconnected and otherwise show the not-connected warning.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                //ACCESSORIES -> go to the accessories command page
                case R.id.btAc1:
                    // The accessory page opens only when the database has accessories. Polling
                    // stops first and restarts in onActivityResult for request code 6.
                    if (isconnected) {
                        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
                        final List<Accessory> listacces = new LinkedList<Accessory>();
                        listacces.clear();
                        listacces.addAll(db.showAllAcc());
                        db.close();
                        if (listacces.size() > 0) {
                            stopTimertask(v);
                            Intent iacc = new Intent(MainActivity.this, AccessoryExecute.class);
                            startActivityForResult(iacc, 6);
                        } else {
                            ShowErrorMessage(getResources().getString(R.string.message_emptydataacc), "WARNING");
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");

                    }
                    break;
                //ROUTES
                case R.id.btAc2:
                    // The routes page follows the same rule: it needs at least one route, and
                    // polling stops until request code 6 returns.
                    if (isconnected) {
                        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
                        final List<Route> listroutes = new LinkedList<Route>();
                        listroutes.clear();
                        listroutes.addAll(db.findAllRoutes());
                        db.close();
                        if (listroutes.size() > 0) {
                            stopTimertask(v);
                            Intent iacc = new Intent(MainActivity.this, RouteExecute.class);
                            startActivityForResult(iacc, 6);
                        } else {
                            ShowErrorMessage(getResources().getString(R.string.message_emptydatarte), "WARNING");
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }

                    break;

                // Disconnect cancels the task, disables the bar and clears the tints, and the
                // timer keeps running but polls only while isconnected. Connect starts a new
                // NetworkTask and judges the result from isconnected 100 ms later.
                case R.id.btConnect:
                    if (isconnected == true) {
                        networktask.cancel(true);
                        isconnected = false;
                        hasbeendisconnected = true;
                        cranVitesse.setEnabled(false);
                        changeButtonDirectionColor(R.id.btDirection, true);
                        changeButtonDirectionColor(R.id.btStopRun, true);
                        changeButtonColor(R.id.btF0, true);
                        changeButtonColor(R.id.btF1, true);
                        changeButtonColor(R.id.btF2, true);
                        changeButtonColor(R.id.btF3, true);
                        changeButtonColor(R.id.btF4, true);
                        changeButtonColor(R.id.btF5, true);
                        changeButtonColor(R.id.btF6, true);
                        changeButtonColor(R.id.btF7, true);
                        if (runsOnMc2) {
                            MobileControl2.setLedState(1, false);
                            MobileControl2.setLedState(2, false);
                        }
                    } else {
                        networktask = new NetworkTask(activity);
                        networktask.execute();
                        // showToast with the connected text also requests station status and
                        // reloads the loco.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isconnected) {
                                    showToast(getApplicationContext().getResources().getString(R.string.message_connected));
                                } else {
                                    showToast(getApplicationContext().getResources().getString(R.string.message_notavalaible));
                                    if (NetworkTask.errornetwork) {
                                        Toast.makeText(MainActivity.this, NetworkTask.errornetworkmsg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }, 100);
                        // Polling starts only when a loco is selected; otherwise the bar stays
                        // disabled.
                        if (selectedlocoid != "-1") {
                            cranVitesse.setEnabled(true);
                            if (timer == null) {
                                startTimer();
                            }
                        } else {
                            cranVitesse.setEnabled(false);
                        }
                    }
                    break;

                // Cycles the screens 1, 2, 3. Screen 3 resets the counter to 0, so the next press
                // gives 1. On the MobileControl2 screen 2 is refused with a toast, but the counter
                // still advances, so the next press goes to screen 3.
                case R.id.btLoc:
                    defaultscreen++;
                    if (defaultscreen == 2) {
                        if (!runsOnMc2) {
                            alreadydisplayed = false;
                            ((LinearLayout) findViewById(R.id.screen3))
                                    .setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.screen1))
                                    .setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.screen2))
                                    .setVisibility(View.VISIBLE);
                            ((LinearLayout) findViewById(R.id.frame_cran_vitesse))
                                    .setVisibility(View.GONE);
                            tvSpeed.setText(String.valueOf(cranVitesse.getProgress()));
                            ((LinearLayout) findViewById(R.id.frame_cran_vitesse))
                                    .setVisibility(View.GONE);
                            tvSpeed.setText(String.valueOf(cranVitesse.getProgress()));
                            if (speedmode == 1) {
                                if (usemph) {
                                    tvSpeedUnit.setText("Mph");
                                }
                                tvSpeedUnit.setVisibility(View.VISIBLE);
                            } else {
                                tvSpeedUnit.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            showToast(getApplicationContext().getResources().getString(R.string.message_notforMC2));
                        }
                    } else if (defaultscreen == 1) {
                        ((LinearLayout) findViewById(R.id.screen3))
                                .setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.screen1))
                                .setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.screen2))
                                .setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.frame_cran_vitesse))
                                .setVisibility(View.VISIBLE);
                        // Screen 1 takes its bar value from the triangle label's text, which must
                        // hold a number.
                        cranVitesse.setProgress(Integer.parseInt(String.valueOf(tvSpeedTriangle.getText())));
                    } else if (defaultscreen == 3) {
                        // Reset to 0 so that the next increment returns to screen 1.
                        defaultscreen = 0;
                        alreadydisplayed = false;
                        if (isconnected) {
                            triangleSeekBar.enable = true;
                        } else {
                            triangleSeekBar.enable = false;
                        }
                        ((LinearLayout) findViewById(R.id.screen3))
                                .setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.screen1))
                                .setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.screen2))
                                .setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.frame_cran_vitesse))
                                .setVisibility(View.GONE);
                        // In speed mode the triangle shows the step derived from progressbarvalue
                        // (81 of 160 with 28 steps gives 14), and the label shows the speed value.
                        // In step mode it takes the bar progress and rises to the screen-2 number
                        // if that is higher.
                        int i = 0;
                        i = triangleSeekBar.getProgress();
                        tvSpeedTriangle.setText(tvSpeed.getText());
                        if (speedmode == 1) {
                            i = speedStepFromSpeedValue(progressbarvalue, speedmaxi);
                            triangleSeekBar.setProgress(i);
                            if (usemph) {
                                tvSpeedUnitTriangle.setText("Mph");
                            }
                            tvSpeedUnitTriangle.setVisibility(View.VISIBLE);
                        } else {
                            i = cranVitesse.getProgress();
                            triangleSeekBar.setProgress(i);
                            tvSpeedUnitTriangle.setVisibility(View.INVISIBLE);
                        }
                        // tvSpeed must hold a number here, or parseInt throws.
                        int speedShown;
                        speedShown = Integer.parseInt(String.valueOf(tvSpeed.getText()));
                        if (speedmode == 1) {
                            tvSpeedTriangle.setText(String.valueOf(progressbarvalue));
                        } else {
                            if (progressbarvalue < speedShown) {
                                progressbarvalue = speedShown;
                                tvSpeedTriangle.setText(String.valueOf(progressbarvalue));
                            }
                            triangleSeekBar.setProgress(progressbarvalue);
                        }
                    }
                    break;

                case R.id.btFunc:
                    if (isconnected) {
                        stopTimertask(v);
                        Intent iact1 = new Intent(MainActivity.this, AllFonctionsExecute.class);
                        startActivityForResult(iact1, 6);
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                // Reversing also sends speed 0 in the new direction. The arrow text is the state
                // being read, so it must stay exactly "==>" or "<==". Both arrows get the same
                // yellow tint.
                case R.id.btDirection:
                    if (isconnected) {
                        if (btDirection.getText().equals("==>")) {
                            enginedirection = 0;
                            Engine(Integer.parseInt(selectedlocoid), enginedirection, 0, maxdccsteps);
                            btDirection.setText("<==");
                            changeButtonDirectionColor(R.id.btDirection, false);
                        } else if (btDirection.getText().equals("<==")) {
                            enginedirection = 1;
                            Engine(Integer.parseInt(selectedlocoid), enginedirection, 0, maxdccsteps);
                            btDirection.setText("==>");
                            changeButtonDirectionColor(R.id.btDirection, false);
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                // The button text is the power state. "Stop" sends POWEROFF and shows "Go" in
                // green, and "Go" sends RESUME and shows "Stop" in red; other text does nothing.
                case R.id.btStopRun:
                    if (isconnected) {


                        String text = btStopRun.getText().toString();
                        if (text.startsWith("Stop")) {
                            if (runsOnMc2) {
                                MobileControl2.setLedState(1, true);
                                MobileControl2.setLedState(2, false);
                            }
                            CommandStation("POWEROFF");
                            changeButtonPowerColor(R.id.btStopRun, true);
                            btStopRun.setText("Go");
                        } else if (text.startsWith("Go")) {
                            if (runsOnMc2) {
                                MobileControl2.setLedState(1, false);
                                MobileControl2.setLedState(2, true);
                            }
                            CommandStation("RESUME");
                            btStopRun.setText("Stop");
                            changeButtonPowerColor(R.id.btStopRun, false);
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                // A switch-type button toggles STATE and sends the new state. A momentary button
                // does nothing here, because onTouchListener sends it. The tint is not changed
                // here; it follows the next decoded status.
                case R.id.btF0:
                    if (isconnected) {
                        if (findMomentFunction(0) == 0) { //Fonction switch
                            if (STATE[0] == 1) {
                                STATE[0] = 0;
                            } else {
                                STATE[0] = 1;
                            }
                            if (STATE[0] == 1) {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[0]), "ON");
                            } else {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[0]), "OFF");
                            }
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                case R.id.btF1:
                    if (isconnected) {
                        if (findMomentFunction(1) == 0) {
                            if (STATE[1] == 1) {
                                STATE[1] = 0;
                            } else {
                                STATE[1] = 1;
                            }
                            if (STATE[1] == 1) {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[1]), "ON");
                            } else {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[1]), "OFF");
                            }
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                case R.id.btF2:
                    if (isconnected) {
                        if (findMomentFunction(2) == 0) {
                            if (STATE[2] == 1) {
                                STATE[2] = 0;
                            } else {
                                STATE[2] = 1;
                            }
                            if (STATE[2] == 1) {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[2]), "ON");
                            } else {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[2]), "OFF");
                            }
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                case R.id.btF3:
                    if (isconnected) {
                        if (findMomentFunction(3) == 0) {
                            if (STATE[3] == 1) {
                                STATE[3] = 0;
                            } else {
                                STATE[3] = 1;
                            }
                            if (STATE[3] == 1) {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[3]), "ON");
                            } else {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[3]), "OFF");
                            }
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                case R.id.btF4:
                    if (isconnected) {
                        if (findMomentFunction(4) == 0) {
                            if (STATE[4] == 1) {
                                STATE[4] = 0;
                            } else {
                                STATE[4] = 1;
                            }
                            if (STATE[4] == 1) {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[4]), "ON");
                            } else {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[4]), "OFF");
                            }
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                case R.id.btF5:
                    if (isconnected) {
                        if (findMomentFunction(5) == 0) {
                            if (STATE[5] == 1) {
                                STATE[5] = 0;
                            } else {
                                STATE[5] = 1;
                            }
                            if (STATE[5] == 1) {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[5]), "ON");
                            } else {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[5]), "OFF");
                            }
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                case R.id.btF6:
                    if (isconnected) {
                        if (findMomentFunction(6) == 0) {
                            if (STATE[6] == 1) {
                                STATE[6] = 0;
                            } else {
                                STATE[6] = 1;
                            }
                            if (STATE[6] == 1) {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[6]), "ON");
                            } else {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[6]), "OFF");
                            }
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                case R.id.btF7:
                    if (isconnected) {
                        if (findMomentFunction(7) == 0) {
                            if (STATE[7] == 1) {
                                STATE[7] = 0;
                            } else {
                                STATE[7] = 1;
                            }
                            if (STATE[7] == 1) {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[7]), "ON");
                            } else {
                                SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[7]), "OFF");
                            }
                        }
                    } else {
                        ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Handles momentary function buttons. ACTION_DOWN schedules mAction after 25 ms, and ACTION_UP
     * or ACTION_CANCEL cancels it and sends OFF. mHandler doubles as the pressed flag, so a repeated
     * DOWN or a stray UP is ignored. The method returns false so the click listener still runs.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // A single listener instance serves all eight buttons, so this pressed flag is shared:
        // while one button is held, a DOWN on another is ignored.
        private Handler mHandler;
        int moment = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mHandler != null) {
                        return true;
                    }
                    mHandler = new Handler();
                    mHandler.postDelayed(mAction, 25);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mHandler == null) {
                        return true;
                    }
                    mHandler.removeCallbacks(mAction);
                    // btpressed still holds the button from the DOWN event, because this event's
                    // own button is assigned after the switch.
                    moment = findMomentFunction(btpressed);
                    if ((btpressed == 0) && (moment == 1)) {
                        SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[0]), "OFF");
                    }
                    if ((btpressed == 1) && (moment == 1)) {
                        SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[1]), "OFF");
                    }
                    if ((btpressed == 2) && (moment == 1)) {
                        SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[2]), "OFF");
                    }
                    if ((btpressed == 3) && (moment == 1)) {
                        SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[3]), "OFF");
                    }
                    if ((btpressed == 4) && (moment == 1)) {
                        SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[4]), "OFF");
                    }
                    if ((btpressed == 5) && (moment == 1)) {
                        SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[5]), "OFF");
                    }
                    if ((btpressed == 6) && (moment == 1)) {
                        SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[6]), "OFF");
                    }
                    if ((btpressed == 7) && (moment == 1)) {
                        SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[7]), "OFF");
                    }
                    // Clearing the handler lets the next DOWN start a new repeat.
                    mHandler = null;
                    break;
            }
            // This runs after the action switch, so on DOWN btpressed is set before mAction first
            // runs 25 ms later.
            switch (v.getId()) {
                case R.id.btF0:
                    btpressed = 0;
                    break;
                case R.id.btF1:
                    btpressed = 1;
                    break;
                case R.id.btF2:
                    btpressed = 2;
                    break;
                case R.id.btF3:
                    btpressed = 3;
                    break;
                case R.id.btF4:
                    btpressed = 4;
                    break;
                case R.id.btF5:
                    btpressed = 5;
                    break;
                case R.id.btF6:
                    btpressed = 6;
                    break;
                case R.id.btF7:
                    btpressed = 7;
                    break;

            }

            return false;
        }

        // repeats the ON command every 25 ms while a momentary button is held
        Runnable mAction = new Runnable() {

            @Override
            public void run() {
                int moment = 0;
                // ON is sent only when the pressed button is momentary. For a switch button the
                // action still reschedules itself but sends nothing until UP stops it.
                moment = findMomentFunction(btpressed);
                if ((btpressed == 0) && (moment == 1)) {
                    SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[0]), "ON");
                }
                if ((btpressed == 1) && (moment == 1)) {
                    SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[1]), "ON");
                }
                if ((btpressed == 2) && (moment == 1)) {
                    SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[2]), "ON");
                }
                if ((btpressed == 3) && (moment == 1)) {
                    SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[3]), "ON");
                }
                if ((btpressed == 4) && (moment == 1)) {
                    SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[4]), "ON");
                }
                if ((btpressed == 5) && (moment == 1)) {
                    SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[5]), "ON");
                }
                if ((btpressed == 6) && (moment == 1)) {
                    SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[6]), "ON");
                }
                if ((btpressed == 7) && (moment == 1)) {
                    SetEngineFunction(Integer.parseInt(selectedlocoid), "F" + String.valueOf(fonctionsnumber[7]), "ON");
                }
                mHandler.postDelayed(this, 25);
            }
        };


    };


    /**
     * A button is tinted green only when it drives a switch-type function whose STATE is 1.
     * Momentary buttons always have their tint cleared.
     */
    private void updateDisplayButtons() {

        int i;

        for (i = 0; i < 8; i++) {
            if (fonctiontype[i] == 0) { //Fonction switch
                if (STATE[i] == 1) {
                    switch (i) {
                        case 0:
                            changeButtonColor(R.id.btF0, false);
                            break;
                        case 1:
                            changeButtonColor(R.id.btF1, false);
                            break;
                        case 2:
                            changeButtonColor(R.id.btF2, false);
                            break;
                        case 3:
                            changeButtonColor(R.id.btF3, false);
                            break;
                        case 4:
                            changeButtonColor(R.id.btF4, false);
                            break;
                        case 5:
                            changeButtonColor(R.id.btF5, false);
                            break;
                        case 6:
                            changeButtonColor(R.id.btF6, false);
                            break;
                        case 7:
                            changeButtonColor(R.id.btF7, false);
                            break;
                    }
                } else {
                    switch (i) {
                        case 0:
                            changeButtonColor(R.id.btF0, true);
                            break;
                        case 1:
                            changeButtonColor(R.id.btF1, true);
                            break;
                        case 2:
                            changeButtonColor(R.id.btF2, true);
                            break;
                        case 3:
                            changeButtonColor(R.id.btF3, true);
                            break;
                        case 4:
                            changeButtonColor(R.id.btF4, true);
                            break;
                        case 5:
                            changeButtonColor(R.id.btF5, true);
                            break;
                        case 6:
                            changeButtonColor(R.id.btF6, true);
                            break;
                        case 7:
                            changeButtonColor(R.id.btF7, true);
                            break;
                    }
                }
            } else {
                switch (i) {
                    case 0:
                        changeButtonColor(R.id.btF0, true);
                        break;
                    case 1:
                        changeButtonColor(R.id.btF1, true);
                        break;
                    case 2:
                        changeButtonColor(R.id.btF2, true);
                        break;
                    case 3:
                        changeButtonColor(R.id.btF3, true);
                        break;
                    case 4:
                        changeButtonColor(R.id.btF4, true);
                        break;
                    case 5:
                        changeButtonColor(R.id.btF5, true);
                        break;
                    case 6:
                        changeButtonColor(R.id.btF6, true);
                        break;
                    case 7:
                        changeButtonColor(R.id.btF7, true);
                        break;
                }
            }
        }
    }

    /**
     * Reads up to two "name [address]" lines from RtDriveLenz_LocSel.cfg. The first sets
     * designationLoc1 and identityLoc1; the second sets the Loc2 pair, and any later line
     * overwrites it again. A line without brackets throws StringIndexOutOfBoundsException. When
     * connected, the bar is enabled.
     */
    private void readDataSelLoc() throws IOException {

        FileInputStream fin;
        int lc;

        try {
            fin = openFileInput("RtDriveLenz_LocSel.cfg");
            if (fin != null) {

                lc = 1;
                InputStreamReader isr = new InputStreamReader(fin);
                BufferedReader buffreader = new BufferedReader(isr);
                String line = "";

                while ((line = buffreader.readLine()) != null) {
                    if (lc == 1) {
                        designationLoc1 = line;
                        identityLoc1 = line.substring(line.indexOf("[") + 1, line.indexOf("]"));
                    } else if (lc == 2) {
                        designationLoc2 = line;
                        identityLoc2 = line.substring(line.indexOf("[") + 1, line.indexOf("]"));
                    }

                    if (lc < 2) {
                        lc++;
                    }
                }

                fin.close();
                // The bar is enabled only while connected, because its listener sends frames.
                if (isconnected) {
                    selectionlocomotive = true;
                    cranVitesse.setEnabled(true);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Request codes started in this class: 2 configuration, 4 database menu, 5 function, accessory
     * and route setup, 6 accessory, route and function execution, 7 loco list, 8 Cv. Codes 6 and 8
     * stopped the timer before leaving, so they set activityName back to "MAIN", point the network
     * task at this activity again and restart polling. Code 5 sets the first two back as well,
     * since AccessoryConfig takes them, and lets the running timer poll again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 reloads the selection file and refreshes the display.
        if (requestCode == 1) {
            try {
                readDataSelLoc();
                updateDisplay();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Code 2 rereads RtDrive.cfg. The new host and port take effect with the next NetworkTask,
        // which the connect button creates.
        if (requestCode == 2) {
            try {
                readDataConfig(); //Update the connection parameters when returning from the config screen
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Code 3 reloads the selection, icons and Vmax, then queries status and restarts polling
        // if it had stopped.
        if (requestCode == 3) {

            try {
                readDataSelLoc();
                updateDisplay();
                loadIconebuttons(Integer.parseInt(selectedlocoid));
                if (isconnected) {
                    SQLiteDatabaseHandler handshow = new SQLiteDatabaseHandler(getApplicationContext());
                    int ispeed = handshow.showOne(Integer.parseInt(selectedlocoid)).getVmax();
                    speedindicator = ispeed;
                    EngineStatus(Integer.parseInt(selectedlocoid));
                    if (timer == null) {
                        startTimer();
                    }
                    handshow.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Code 4 returns from the database menu. The list is rebuilt and the loco reloaded, and
        // the bar is enabled even when not connected.
        if (requestCode == 4) {
            List<Locomotive> locomotives = new LinkedList<Locomotive>();
            locomotives.clear();
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
            locomotives = db.showAll();
            splistlocos = new ArrayList<String>();
            if (locomotives.size() == 0) {
                emptydatabase = true;
            } else {
                emptydatabase = false;
            }

            db.close();
            cranVitesse.setEnabled(true);
            updateListlocos();

            changeLoco(false);
        }
        // AccessoryConfig uses the link while it is open, so the activity name and the task's
        // parent are set back here and the poll gate is reopened.
        if (requestCode == 5) {
            activityName = "MAIN";
            networktask.mParentActivity = activity;
            oktosend = true;
            loadIconebuttons(Integer.parseInt(selectedlocoid));
        }
        if (requestCode == 6) {
            activityName = "MAIN";
            networktask.mParentActivity = activity;
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext());
            List<Locomotive> locomotives = new LinkedList<Locomotive>();
            locomotives.clear();
            locomotives.addAll(db.showAll());

            // Polling restarts only when the database still has locos.
            if (locomotives.size() > 0) {

                EngineStatus(Integer.parseInt(selectedlocoid));
                oktosend = true;
                if (timer == null) {
                    startTimer();
                }
            }
            db.close();
        }

        // result when a locomotive is selected
        if (requestCode == 7) {
            String valeur = data.getStringExtra("address");
            if (valeur != null) {
                sellocotext.setText(data.getStringExtra("loconame") + " [" + valeur + "]");

                byte[] outImage = null;
                SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext());
                LocomotiveExt locohandlext = db.showOneLocExt(Integer.parseInt(valeur));
                db.close();
                if (locohandlext != null) {

                    outImage = locohandlext.getImgLoco();

                    if (outImage != null) {
                        Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
                        ImageView imgloco;
                        imgloco = (ImageView) findViewById(R.id.selloco);
                        int imageHeight = imgloco.getHeight();
                        int imageWidth = imgloco.getWidth();
                        // The image is scaled to the view's current size.
                        Bitmap scaledbitmap = Bitmap.createScaledBitmap(theImage, imgloco.getWidth(), imgloco.getHeight(), false);
                        imgloco.setImageBitmap(scaledbitmap);

                    } else {
                        ((ImageView) findViewById(R.id.selloco)).setImageResource(R.drawable.loco);
                    }

                } else {
                    ((ImageView) findViewById(R.id.selloco)).setImageResource(R.drawable.loco);
                }

                // changeLoco(true) suppresses the not-connected warning. It also sets identityLoc1
                // to the address in sellocotext, and that is what saveEnv writes.
                changeLoco(true);
                try {
                    saveEnv();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }


        }

        // Code 8 returns from the Cv screen, which stopped polling before it opened.
        if (requestCode == 8) {
            activityName = "MAIN";
            networktask.mParentActivity = activity;
            if (timer == null) {
                startTimer();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);


        return true;
    }

    /**
     * Opens the configuration screens, and each request code ties a screen to a branch of
     * onActivityResult. Database-backed items are blocked while databasemismatch is set. The Cv
     * screen also needs a connection and stops polling first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //CONFIGURATION STATION
        if (id == R.id.action_settings) {

            Intent iconfig = new Intent(MainActivity.this, ConfigActivity.class);
            startActivityForResult(iconfig, 2);

            return true;
        }

        //CONFIGURATION TOUCHES
        if (id == R.id.action_settings1) {

            // Function key setup needs a loco in the table and passes identityLoc1 as the loco
            // address.
            if (databasemismatch) {
                ShowErrorMessage(getResources().getString(R.string.message_database), "WARNING");
            } else {
                if (emptydatabase) {
                    ShowErrorMessage(getResources().getString(R.string.message_emptydata), "WARNING");
                } else {
                    Intent itext = new Intent(this, ConfigTouchesActivity.class);
                    itext.putExtra("AdrLoco", identityLoc1);
                    startActivityForResult(itext, 5);
                }
            }
            return true;
        }
        //A PROPOS
        if (id == R.id.action_settings2) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        //MENU DE BASE DONNEES
        if (id == R.id.action_settings3) {
            if (databasemismatch) {
                ShowErrorMessage(getResources().getString(R.string.message_database), "WARNING");
            } else {
                Intent ibasedata = new Intent(MainActivity.this, Menu_base.class);

                startActivityForResult(ibasedata, 4);
            }
            return true;
        }
        //CONFIGURATION LOKS
        if (id == R.id.action_settings4) {
            if (databasemismatch) {
                ShowErrorMessage(getResources().getString(R.string.message_database), "WARNING");
            } else {

                if (emptydatabase) {
                    ShowErrorMessage(getResources().getString(R.string.message_emptydata), "WARNING");

                } else {

                    Intent ichange = new Intent(this, AllFonctions.class);
                    ichange.putExtra("AdrLoco", identityLoc1);
                    startActivityForResult(ichange, 5);
                }
            }
            return true;
        }

        //CONFIGURATION ACCESORIES
        if (id == R.id.action_settings5) {
            if (databasemismatch) {
                ShowErrorMessage(getResources().getString(R.string.message_database), "WARNING");
            } else {
                Intent iacc = new Intent(MainActivity.this, AccessoryMenu.class);
                startActivityForResult(iacc, 5);
            }
            return true;
        }
        //CONFIGURATION ROUTES
        if (id == R.id.action_settings6) {
            if (databasemismatch) {
                ShowErrorMessage(getResources().getString(R.string.message_database), "WARNING");
            } else {
                Intent iactivity = new Intent(MainActivity.this, RouteMenu.class);
                startActivityForResult(iactivity, 5);
            }
            return true;
        }

        //IMPORT/EXPORT Menu
        if (id == R.id.action_settings7) {
            if (databasemismatch) {
                ShowErrorMessage(getResources().getString(R.string.message_database), "WARNING");
            } else {
                startActivity(new Intent(this, Menu_ImportExport.class));
            }
            return true;
        }

        // Polling stops before the Cv screen opens, and request code 8 restarts it.
        if (id == R.id.action_settings8) {
            if (databasemismatch) {
                ShowErrorMessage(getResources().getString(R.string.message_database), "WARNING");
            } else {
                if (isconnected) {
                    View getView = getWindow().getDecorView().getRootView();
                    stopTimertask(getView);
                    startActivityForResult(new Intent(this, Cv.class), 8);
                } else {
                    ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");

                }

            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the gauge value and selectedloco survive recreation.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Gauge", gaugevalue);
        savedInstanceState.putInt("Loco", selectedloco);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoring the bar passes through its listener, which can send the value when oktosend is
        // set.
        super.onRestoreInstanceState(savedInstanceState);
        selectedloco = savedInstanceState.getInt("Loco");
        gaugevalue = savedInstanceState.getInt("Gauge");
        cranVitesse.setProgress(gaugevalue);


    }

    /**
     * Saves the bar progress. onResume writes it back, which also passes through the bar listener.
     */
    @Override
    public void onPause() {

        super.onPause();

        gaugevalue = cranVitesse.getProgress();


    }

    @Override
    public void onResume() {
        super.onResume();
        cranVitesse.setProgress(gaugevalue);


    }


    /**
     * Requests both storage permissions when write access is missing. The result is not handled in
     * this class.
     */
    public static void verifyStoragePermissions(Activity activity) {
// Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
// We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the loco list with request code 7 when the table has locos, passing the
            // current address.
            case R.id.selloco:
                SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
                List<Locomotive> locomotive_l = new LinkedList<Locomotive>();
                locomotive_l.addAll(db.showAll());
                db.close();
                if (locomotive_l.size() <= 0) {
                    ShowErrorMessage(getResources().getString(R.string.message_emptydata), "WARNING");
                } else {
                    Intent ichangeimage = new Intent(MainActivity.this, LocomotiveList.class);
                    ichangeimage.putExtra("NoButton", "no");
                    ichangeimage.putExtra("AdrLoc", identityLoc1);
                    startActivityForResult(ichangeimage, 7);
                }
                break;
        }
    }


    /**
     * Overwrites RtDriveEnv.cfg with identityLoc1 followed by CRLF. onStart reads it back through
     * readEnv.
     */
    private void saveEnv() throws FileNotFoundException {
        String name = "RtDriveEnv.cfg";
        FileOutputStream fileout = openFileOutput(name, MODE_PRIVATE);
        OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
        try {
            outputWriter.write(identityLoc1 + "\r\n");
            outputWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the last line of RtDriveEnv.cfg. A missing file leaves identityLoc1 as onStart set it,
     * an empty string, so no loco is restored.
     */
    private void readEnv() throws IOException {

        FileInputStream fin;

        try {
            fin = openFileInput("RtDriveEnv.cfg");
            if (fin != null) {

                InputStreamReader isr = new InputStreamReader(fin);
                BufferedReader buffreader = new BufferedReader(isr);
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    identityLoc1 = line;
                }
                fin.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0..7 of the button that drives function fnumber, or -1 when no button does.
     */
    private int findFncPosition(int fnumber) {
        return findPosition(fnumber);
    }

    /**
     * Reads m0..m28 for function numbers 0..28: 0 stays 0 and any other value gives 1. Numbers
     * outside that range give -1.
     */
    private int findMoment(int fnumber) {
        switch (fnumber) {
            case 0:
                return m0 == 0 ? 0 : 1;
            case 1:
                return m1 == 0 ? 0 : 1;
            case 2:
                return m2 == 0 ? 0 : 1;
            case 3:
                return m3 == 0 ? 0 : 1;
            case 4:
                return m4 == 0 ? 0 : 1;
            case 5:
                return m5 == 0 ? 0 : 1;
            case 6:
                return m6 == 0 ? 0 : 1;
            case 7:
                return m7 == 0 ? 0 : 1;
            case 8:
                return m8 == 0 ? 0 : 1;
            case 9:
                return m9 == 0 ? 0 : 1;
            case 10:
                return m10 == 0 ? 0 : 1;
            case 11:
                return m11 == 0 ? 0 : 1;
            case 12:
                return m12 == 0 ? 0 : 1;
            case 13:
                return m13 == 0 ? 0 : 1;
            case 14:
                return m14 == 0 ? 0 : 1;
            case 15:
                return m15 == 0 ? 0 : 1;
            case 16:
                return m16 == 0 ? 0 : 1;
            case 17:
                return m17 == 0 ? 0 : 1;
            case 18:
                return m18 == 0 ? 0 : 1;
            case 19:
                return m19 == 0 ? 0 : 1;
            case 20:
                return m20 == 0 ? 0 : 1;
            case 21:
                return m21 == 0 ? 0 : 1;
            case 22:
                return m22 == 0 ? 0 : 1;
            case 23:
                return m23 == 0 ? 0 : 1;
            case 24:
                return m24 == 0 ? 0 : 1;
            case 25:
                return m25 == 0 ? 0 : 1;
            case 26:
                return m26 == 0 ? 0 : 1;
            case 27:
                return m27 == 0 ? 0 : 1;
            case 28:
                return m28 == 0 ? 0 : 1;
            default:
                return -1;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    protected void updateDisplay() {
    }

}
