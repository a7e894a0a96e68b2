/*
 * Runs the screen that drives functions F0 to F28 of one locomotive over the network link held by
 * MainActivity.networktask. onCreate loads the loco, its picture and each button's icon and type
 * from the SQLite handler, then starts a 500 ms Timer and sends a first status request. Presses
 * build frames in the shared NetworkTask.Mes buffer: a click flips a toggle function, holding a
 * momentary button repeats ON every 25 ms and release sends OFF. Replies split by analyseCommand
 * update the function bits, toggle states and button tints, and the F0 to F12 reply triggers the
 * F13 to F28 request.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All function state lives in fields shared by the listeners, the decoders and the timer task.
 * SetEngineFunction, EngineStatus, EngineStatus1 and analyseCommand are public. There is only one
 * frame buffer, NetworkTask.Mes, so filling and sending one frame must finish before the next
 * frame is built.
 */
public class AllFonctionsExecute extends Activity
{
	private Context context;
	/**
	 * Holds the address string that displayImage last received, the same decimal text it showed in
	 * brackets after the loco name.
	 */
	private String adrlocoglobal = "";
	private TextView sploconame;
	/**
	 * Replaced by a new handler each time readConfigTouches runs, and closed there; onCreate also
	 * stores and closes a handler here after reading the loco record.
	 */
	private SQLiteDatabaseHandler db;
	/**
	 * Icon settings last loaded by readConfigTouches; loadIconebuttons works on its own local
	 * Fonctions instead and leaves this field alone.
	 */
	Fonctions fnc;

	// Gestion des touches de fonctions
	private ImageButton btF0,btF1,btF2,btF3,btF4,btF5,btF6,btF7,btF8,btF9,btF10,btF11,btF12
			,btF13,btF14,btF15,btF16,btF17,btF18,btF19,btF20,btF21,btF22,btF23,btF24,btF25
			,btF26,btF27,btF28;
	/**
	 * The loco picture view and its "name [address]" label; both are assigned in onCreate before
	 * displayImage writes to them.
	 */
	private ImageView imgloco;
	private TextView sellocotext;
	private int momentFunction0,momentFunction1,momentFunction2,momentFunction3,momentFunction4,momentFunction5,momentFunction6,momentFunction7,momentFunction8,momentFunction9,momentFunction10,momentFunction11,momentFunction12,momentFunction13,
			momentFunction14,momentFunction15,momentFunction16,momentFunction17,momentFunction18,momentFunction19,momentFunction20,momentFunction21,momentFunction22,momentFunction23,
			momentFunction24,momentFunction25,momentFunction26,momentFunction27,momentFunction28;
	private int tab0,tab1,tab2,tab3,tab4,tab5,tab6,tab7,tab8,tab9,tab10,tab11,tab12,tab13,tab14,
			tab15,tab16,tab17,tab18,tab19,tab20,tab21,tab22,tab23,tab24,tab25,tab26,tab27,tab28;

	/**
	 * Bits of each function as last decoded from a status reply, each either 0 or its own bit in
	 * the group byte SetEngineFunction sends: F0 is 0x10, F1 to F4 are 0x01 to 0x08, F5 to F8 and
	 * F9 to F12 each restart at 0x01, and F13 to F20 and F21 to F28 run from 0x01 to 0x80. Only
	 * the two decoders write them, so sending a command never changes them.
	 */
	private int F0 = 0,F1 = 0,F2 = 0,F3 = 0,F4 = 0,F5 = 0,F6 = 0,F7 = 0,F8 = 0,F9 = 0,F10 = 0,F11 = 0,F12 = 0,F13 = 0,F14 = 0,F15 = 0,F16 = 0,
			F17 = 0,F18 = 0,F19 = 0,F20 = 0,F21 = 0,F22 = 0,F23 = 0,F24 = 0,F25 = 0,F26 = 0,F27 = 0,F28 = 0;
	/**
	 * Public on/off mirrors of F0 to F28, set in the same branch as the matching bit field by the
	 * two status decoders.
	 */
	public boolean KF0 = false,KF1 = false,KF2 = false,KF3 = false,KF4 = false,KF5 = false,KF6 = false,KF7 = false,KF8 = false,KF9 = false,KF10 = false,KF11 = false,KF12 = false,KF13 =
			false,KF14 = false,KF15 = false,
			KF16 = false,KF17 = false,KF18 = false,KF19 = false,KF20 = false,KF21 = false,KF22 = false,KF23 = false,KF24 = false,KF25 = false,KF26 = false,KF27 = false,KF28 = false;
	/**
	 * commandrequest names the status request last sent, "ENGINE_STATUS" or "ENGINE_STATUS1";
	 * decodeCommand routes replies by it and clears it once the F13 to F28 reply is decoded.
	 */
	private String commandrequest,nameofloco;
	private int loconumber;

	/**
	 * Searched only by findLocoAddress.
	 */
	List<Locomotive> locomotives = new LinkedList<Locomotive>();
	private String[] listlocos;
	private List<String> mylistloco = new ArrayList<String>();

	Timer timer;
	TimerTask timerTask;

	//  Tableau des fonctions touches de fonction
	private int[] functionNumbers = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28};
	/**
	 * Icon number per button from the stored settings; 0 and -1 mark a button with no function,
	 * and both onClick and mAction ignore such a button.
	 */
	private int[] iconIndices = new int[29];
	/**
	 * 1 when a toggle function is on; onClick flips it, each status decode overwrites it, and
	 * updateDisplayButtons reads it to choose the tint.
	 */
	private int[] toggleStates = new int[29];
	/**
	 * 0 marks a toggle ("Inverteur") function and any other value a momentary one;
	 * findMomentFunction turns this into 0 or 1.
	 */
	private int[] functionTypes = new int[29];

	/**
	 * Index 0 to 28 of the button last touched; set at the end of onTouch and read by mAction and
	 * by the next ACTION_UP.
	 */
	private int btpressed = 0;

	int btnumber = 0;
	/**
	 * Frames found by the latest analyseCommand call, each the bytes after its two-byte header
	 * written as decimal numbers joined by '-', for example "228-4-0-19-144".
	 */
	List<String> DecodedFrame = new ArrayList<String>();
	final boolean debugmode = false;


	/**
	 * Shows icon number NumIcone on button bt by looking up the drawable named i followed by the
	 * number, so icon 12 looks up i12.
	 */
	protected void changeImage(int NumIcone, int bt)
	{
		String path = "@drawable/i" + String.valueOf(NumIcone);
		Resources resources = getResources();
		int resId = resources.getIdentifier(path, "drawable", getPackageName());
		if (resId == 0)
		{
			// getIdentifier returns 0 when no drawable has that name, and i0 is then used, which
			// also covers the 0 and -1 that mark an unused button.
			resId = resources.getIdentifier("@drawable/i0", "drawable", getPackageName());
		}
		Drawable res = getResources().getDrawable(resId);


		ImageButton imageButton = null;

		// bt must be 0 to 28; any other value leaves imageButton null.
		if (bt == 0)
			imageButton = (ImageButton) findViewById(R.id.btF0);
		if (bt == 1)
			imageButton = (ImageButton) findViewById(R.id.btF1);
		if (bt == 2)
			imageButton = (ImageButton) findViewById(R.id.btF2);
		if (bt == 3)
			imageButton = (ImageButton) findViewById(R.id.btF3);
		if (bt == 4)
			imageButton = (ImageButton) findViewById(R.id.btF4);
		if (bt == 5)
			imageButton = (ImageButton) findViewById(R.id.btF5);
		if (bt == 6)
			imageButton = (ImageButton) findViewById(R.id.btF6);
		if (bt == 7)
			imageButton = (ImageButton) findViewById(R.id.btF7);
		if (bt == 8)
			imageButton = (ImageButton) findViewById(R.id.btF8);
		if (bt == 9)
			imageButton = (ImageButton) findViewById(R.id.btF9);
		if (bt == 10)
			imageButton = (ImageButton) findViewById(R.id.btF10);
		if (bt == 11)
			imageButton = (ImageButton) findViewById(R.id.btF11);
		if (bt == 12)
			imageButton = (ImageButton) findViewById(R.id.btF12);
		if (bt == 13)
			imageButton = (ImageButton) findViewById(R.id.btF13);
		if (bt == 14)
			imageButton = (ImageButton) findViewById(R.id.btF14);
		if (bt == 15)
			imageButton = (ImageButton) findViewById(R.id.btF15);
		if (bt == 16)
			imageButton = (ImageButton) findViewById(R.id.btF16);
		if (bt == 17)
			imageButton = (ImageButton) findViewById(R.id.btF17);
		if (bt == 18)
			imageButton = (ImageButton) findViewById(R.id.btF18);
		if (bt == 19)
			imageButton = (ImageButton) findViewById(R.id.btF19);
		if (bt == 20)
			imageButton = (ImageButton) findViewById(R.id.btF20);
		if (bt == 21)
			imageButton = (ImageButton) findViewById(R.id.btF21);
		if (bt == 22)
			imageButton = (ImageButton) findViewById(R.id.btF22);
		if (bt == 23)
			imageButton = (ImageButton) findViewById(R.id.btF23);
		if (bt == 24)
			imageButton = (ImageButton) findViewById(R.id.btF24);
		if (bt == 25)
			imageButton = (ImageButton) findViewById(R.id.btF25);
		if (bt == 26)
			imageButton = (ImageButton) findViewById(R.id.btF26);
		if (bt == 27)
			imageButton = (ImageButton) findViewById(R.id.btF27);
		if (bt == 28)
			imageButton = (ImageButton) findViewById(R.id.btF28);

		imageButton.setImageDrawable(res);

	}

	/**
	 * Redraws all 29 tints from functionTypes and toggleStates: a toggle function that is on gets
	 * the green tint, while toggle functions that are off and every momentary button are cleared.
	 * It runs after each status decode, so the tints follow the last status reply rather than the
	 * last press.
	 */
	private void updateDisplayButtons()
	{
		int i = 0;
		for (i = 0; i < 29; i++)
		{
			// Type 0 is the toggle kind, and only this kind can end up tinted.
			if (functionTypes[i] == 0)
			{     // Inverteur
				// changeButtonColor adds the tint when passed false, so a state of 1 here lights
				// the button.
				if (toggleStates[i] == 1)
				{
					switch (i)
					{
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
						case 8:
							changeButtonColor(R.id.btF8, false);
							break;
						case 9:
							changeButtonColor(R.id.btF9, false);
							break;
						case 10:
							changeButtonColor(R.id.btF10, false);
							break;
						case 11:
							changeButtonColor(R.id.btF11, false);
							break;
						case 12:
							changeButtonColor(R.id.btF12, false);
							break;
						case 13:
							changeButtonColor(R.id.btF13, false);
							break;
						case 14:
							changeButtonColor(R.id.btF14, false);
							break;
						case 15:
							changeButtonColor(R.id.btF15, false);
							break;
						case 16:
							changeButtonColor(R.id.btF16, false);
							break;
						case 17:
							changeButtonColor(R.id.btF17, false);
							break;
						case 18:
							changeButtonColor(R.id.btF18, false);
							break;
						case 19:
							changeButtonColor(R.id.btF19, false);
							break;
						case 20:
							changeButtonColor(R.id.btF20, false);
							break;
						case 21:
							changeButtonColor(R.id.btF21, false);
							break;
						case 22:
							changeButtonColor(R.id.btF22, false);
							break;
						case 23:
							changeButtonColor(R.id.btF23, false);
							break;
						case 24:
							changeButtonColor(R.id.btF24, false);
							break;
						case 25:
							changeButtonColor(R.id.btF25, false);
							break;
						case 26:
							changeButtonColor(R.id.btF26, false);
							break;
						case 27:
							changeButtonColor(R.id.btF27, false);
							break;
						case 28:
							changeButtonColor(R.id.btF28, false);
							break;
					}
				}
				else
				{
					// Every value other than 1 clears the tint, so a toggle function that is off
					// shows the plain background.
					switch (i)
					{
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
						case 8:
							changeButtonColor(R.id.btF8, true);
							break;
						case 9:
							changeButtonColor(R.id.btF9, true);
							break;
						case 10:
							changeButtonColor(R.id.btF10, true);
							break;
						case 11:
							changeButtonColor(R.id.btF11, true);
							break;
						case 12:
							changeButtonColor(R.id.btF12, true);
							break;
						case 13:
							changeButtonColor(R.id.btF13, true);
							break;
						case 14:
							changeButtonColor(R.id.btF14, true);
							break;
						case 15:
							changeButtonColor(R.id.btF15, true);
							break;
						case 16:
							changeButtonColor(R.id.btF16, true);
							break;
						case 17:
							changeButtonColor(R.id.btF17, true);
							break;
						case 18:
							changeButtonColor(R.id.btF18, true);
							break;
						case 19:
							changeButtonColor(R.id.btF19, true);
							break;
						case 20:
							changeButtonColor(R.id.btF20, true);
							break;
						case 21:
							changeButtonColor(R.id.btF21, true);
							break;
						case 22:
							changeButtonColor(R.id.btF22, true);
							break;
						case 23:
							changeButtonColor(R.id.btF23, true);
							break;
						case 24:
							changeButtonColor(R.id.btF24, true);
							break;
						case 25:
							changeButtonColor(R.id.btF25, true);
							break;
						case 26:
							changeButtonColor(R.id.btF26, true);
							break;
						case 27:
							changeButtonColor(R.id.btF27, true);
							break;
						case 28:
							changeButtonColor(R.id.btF28, true);
							break;
					}
				}
			}
			else
			{     //Moment
				// Momentary buttons are always cleared, since their state lasts only while the
				// button is held.
				switch (i)
				{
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
					case 8:
						changeButtonColor(R.id.btF8, true);
						break;
					case 9:
						changeButtonColor(R.id.btF9, true);
						break;
					case 10:
						changeButtonColor(R.id.btF10, true);
						break;
					case 11:
						changeButtonColor(R.id.btF11, true);
						break;
					case 12:
						changeButtonColor(R.id.btF12, true);
						break;
					case 13:
						changeButtonColor(R.id.btF13, true);
						break;
					case 14:
						changeButtonColor(R.id.btF14, true);
						break;
					case 15:
						changeButtonColor(R.id.btF15, true);
						break;
					case 16:
						changeButtonColor(R.id.btF16, true);
						break;
					case 17:
						changeButtonColor(R.id.btF17, true);
						break;
					case 18:
						changeButtonColor(R.id.btF18, true);
						break;
					case 19:
						changeButtonColor(R.id.btF19, true);
						break;
					case 20:
						changeButtonColor(R.id.btF20, true);
						break;
					case 21:
						changeButtonColor(R.id.btF21, true);
						break;
					case 22:
						changeButtonColor(R.id.btF22, true);
						break;
					case 23:
						changeButtonColor(R.id.btF23, true);
						break;
					case 24:
						changeButtonColor(R.id.btF24, true);
						break;
					case 25:
						changeButtonColor(R.id.btF25, true);
						break;
					case 26:
						changeButtonColor(R.id.btF26, true);
						break;
					case 27:
						changeButtonColor(R.id.btF27, true);
						break;
					case 28:
						changeButtonColor(R.id.btF28, true);
						break;
				}
			}
		}
	}


	/**
	 * Builds the screen in a fixed order: listeners and cleared tints, then the loco record found
	 * by MainActivity.selectedlocoid, whose address keys the picture, the icons, the button types
	 * and the first status request. loadIconebuttons must run before presses count, since clicks
	 * and touches read the arrays it fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_fonctions_execute);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		sploconame = (TextView) findViewById(R.id.loconame);

		// Every button gets both listeners: onTouchListener records the pressed button and drives
		// momentary functions, and onClickListener flips toggle functions. Clearing the tint here
		// starts every button plain until the first status reply.
		btF0 = (ImageButton) findViewById(R.id.btF0);
		btF0.setOnClickListener(onClickListener);
		btF0.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF0, true);

		btF1 = (ImageButton) findViewById(R.id.btF1);
		btF1.setOnClickListener(onClickListener);
		btF1.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF1, true);

		btF2 = (ImageButton) findViewById(R.id.btF2);
		btF2.setOnClickListener(onClickListener);
		btF2.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF2, true);

		btF3 = (ImageButton) findViewById(R.id.btF3);
		btF3.setOnClickListener(onClickListener);
		btF3.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF3, true);

		btF4 = (ImageButton) findViewById(R.id.btF4);
		btF4.setOnClickListener(onClickListener);
		btF4.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF4, true);

		btF5 = (ImageButton) findViewById(R.id.btF5);
		btF5.setOnClickListener(onClickListener);
		btF5.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF5, true);

		btF6 = (ImageButton) findViewById(R.id.btF6);
		btF6.setOnClickListener(onClickListener);
		btF6.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF6, true);

		btF7 = (ImageButton) findViewById(R.id.btF7);
		btF7.setOnClickListener(onClickListener);
		btF7.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF7, true);

		btF8 = (ImageButton) findViewById(R.id.btF8);
		btF8.setOnClickListener(onClickListener);
		btF8.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF8, true);

		btF9 = (ImageButton) findViewById(R.id.btF9);
		btF9.setOnClickListener(onClickListener);
		btF9.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF9, true);

		btF10 = (ImageButton) findViewById(R.id.btF10);
		btF10.setOnClickListener(onClickListener);
		btF10.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF10, true);

		btF11 = (ImageButton) findViewById(R.id.btF11);
		btF11.setOnClickListener(onClickListener);
		btF11.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF11, true);

		btF12 = (ImageButton) findViewById(R.id.btF12);
		btF12.setOnClickListener(onClickListener);
		btF12.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF12, true);

		btF13 = (ImageButton) findViewById(R.id.btF13);
		btF13.setOnClickListener(onClickListener);
		btF13.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF13, true);

		btF14 = (ImageButton) findViewById(R.id.btF14);
		btF14.setOnClickListener(onClickListener);
		btF14.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF14, true);

		btF15 = (ImageButton) findViewById(R.id.btF15);
		btF15.setOnClickListener(onClickListener);
		btF15.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF15, true);

		btF16 = (ImageButton) findViewById(R.id.btF16);
		btF16.setOnClickListener(onClickListener);
		btF16.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF16, true);

		btF17 = (ImageButton) findViewById(R.id.btF17);
		btF17.setOnClickListener(onClickListener);
		btF17.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF17, true);

		btF18 = (ImageButton) findViewById(R.id.btF18);
		btF18.setOnClickListener(onClickListener);
		btF18.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF18, true);

		btF19 = (ImageButton) findViewById(R.id.btF19);
		btF19.setOnClickListener(onClickListener);
		btF19.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF19, true);

		btF20 = (ImageButton) findViewById(R.id.btF20);
		btF20.setOnClickListener(onClickListener);
		btF20.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF20, true);

		btF21 = (ImageButton) findViewById(R.id.btF21);
		btF21.setOnClickListener(onClickListener);
		btF21.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF21, true);

		btF22 = (ImageButton) findViewById(R.id.btF22);
		btF22.setOnClickListener(onClickListener);
		btF22.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF22, true);

		btF23 = (ImageButton) findViewById(R.id.btF23);
		btF23.setOnClickListener(onClickListener);
		btF23.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF23, true);

		btF24 = (ImageButton) findViewById(R.id.btF24);
		btF24.setOnClickListener(onClickListener);
		btF24.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF24, true);

		btF25 = (ImageButton) findViewById(R.id.btF25);
		btF25.setOnClickListener(onClickListener);
		btF25.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF25, true);

		btF26 = (ImageButton) findViewById(R.id.btF26);
		btF26.setOnClickListener(onClickListener);
		btF26.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF26, true);

		btF27 = (ImageButton) findViewById(R.id.btF27);
		btF27.setOnClickListener(onClickListener);
		btF27.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF27, true);

		btF28 = (ImageButton) findViewById(R.id.btF28);
		btF28.setOnClickListener(onClickListener);
		btF28.setOnTouchListener(onTouchListener);
		changeButtonColor(R.id.btF28, true);

		// Both are assigned before displayImage runs below, because displayImage writes the label
		// through sellocotext.
		imgloco = (ImageView) findViewById(R.id.sellocoexecutefunctions);
		sellocotext = (TextView) findViewById(R.id.sellocotextexecutefunctions);

		// Read Actually loco number and name from Sqllite DataBase
		db = new SQLiteDatabaseHandler(this);
		context = getApplicationContext();
		Locomotive loco = new Locomotive();
		// showOne is keyed by the parsed MainActivity.selectedlocoid; Integer.parseInt throws
		// NumberFormatException when that string is not a decimal number. Its result replaces the
		// empty Locomotive made on the line above.
		loco = db.showOne(Integer.parseInt(MainActivity.selectedlocoid)); //Recherche adresse loco en base

		// The address, not the selection id, keys the picture, the icon settings, the button types
		// and the first EngineStatus below.
		int locoid = loco.getAddress();

		// displayImage itself calls readConfigTouches for this address, so the icons are set there
		// as well as by the direct call below.
		displayImage(String.valueOf(locoid), loco.getName());
		// This handler is closed once the loco is read; readConfigTouches and loadIconebuttons
		// each open and close their own.
		db.close();

		// sploconame shows the bare name, while sellocotext already received the name followed by
		// the address.
		sploconame.setText(loco.getName());

		// Read Config Icones à afficher sur les touches
		readConfigTouches(locoid);

		// Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Gives the network task a reference to this screen through mParentActivity, and records
		// the screen name in MainActivity.activityName.
		MainActivity.activityName = "ALLFONCTIONS_EXECUTE";
		MainActivity.networktask.mParentActivity = this;

		// Charge Toutes les Icones sur les boutons
		loadIconebuttons(locoid);

		// A non-null timer means this instance already polls, so at most one Timer is started per
		// instance.
		if (timer == null)
			startTimer();

		//Lect etat fonctions
		EngineStatus(locoid);

	}

	/**
	 * The argument reads inverted: normal false tints the button's background and true clears the
	 * tint. The tint is green at alpha 0x77, 119 of 255 or about 47 %. SRC_ATOP paints it only
	 * over pixels the background already draws.
	 */
	protected void changeButtonColor(int viewId, boolean normal)
	{
		Drawable background = findViewById(viewId).getBackground();

		if (!normal)
			background.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#7700FF00"),
					PorterDuff.Mode.SRC_ATOP));
		else
		{
			findViewById(viewId).invalidateDrawable(background);
			background.clearColorFilter();
		}
	}

	// Affiche le nom, l'adresse et l'image de la loco
	private void displayImage(String adrloco ,String loconame)
	{
		// Label shows the name and then the address in brackets, for example "Loco [3]".
		sellocotext.setText(loconame+" ["+adrloco+"]");

		// Read Actually loco number and name from Sqllite DataBase
		SQLiteDatabaseHandler dbloco = new SQLiteDatabaseHandler(getApplicationContext());

		// The extended record holds the picture bytes; a null record or null bytes fall through to
		// the default R.drawable.loco picture below.
		LocomotiveExt locoext = dbloco.showOneLocExt(Integer.parseInt(adrloco));	//Recherche adresse loco en base dans Ext

		dbloco.showOne(Integer.parseInt(adrloco));
		// Reloads the 29 button icons for this address, the same work onCreate also does by
		// calling readConfigTouches directly.
		readConfigTouches(Integer.parseInt(adrloco));
		adrlocoglobal = adrloco;

		dbloco.close();

		if (locoext != null)
		{
			byte[] outImage = locoext.getImgLoco();
			if (outImage != null)
			{
				// decodeByteArray reads the whole stored array as one encoded image.
				Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
				ImageView imgViewloco = (ImageView) findViewById(R.id.sellocoexecutefunctions);
				imgViewloco.getHeight();
				imgViewloco.getWidth();

				// Stretched to a fixed 600 by 200 pixels whatever the stored size, without
				// bilinear filtering, which is what the false argument selects.
				theImage = Bitmap.createScaledBitmap(theImage, 600, 200, false);
				imgViewloco.setImageBitmap(theImage);
			}
			else
				((ImageView) findViewById(R.id.sellocoexecutefunctions)).setImageResource(R.drawable.loco);
		}
		else
			((ImageView) findViewById(R.id.sellocoexecutefunctions)).setImageResource(R.drawable.loco);
	}


	/**
	 * Scans locomotives in list order and returns the address of the first entry whose name passes
	 * the == test against locoName, or -1 when no entry does.
	 */
	private Integer findLocoAddress(String locoName)
	{
		int i = 0;

		for (i = 0; i < locomotives.size(); i++)
		{
			if ((locomotives.get(i)).getName() == locoName)
			{
				return (locomotives.get(i)).getAddress();    //is the name of loco who is selected
			}
		}
		return -1;
	}

/**
 * Fills iconIndices and functionTypes for all 29 buttons from the stored settings of loconumber.
 * The local db and fnc shadow the fields of the same names, so the field versions are untouched,
 * and the local handler is closed at the end.
 */
private void loadIconebuttons(int loconumber)
{
// Recuperation flags symbole de la loco

	SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext());

	// functionNumbers maps button index to function number; it is reset to the identity 0 to 28,
	// so button i always sends "F" followed by i.
	functionNumbers[0] = 0;
	functionNumbers[1] = 1;
	functionNumbers[2] = 2;
	functionNumbers[3] = 3;
	functionNumbers[4] = 4;
	functionNumbers[5] = 5;
	functionNumbers[6] = 6;
	functionNumbers[7] = 7;
	functionNumbers[8] = 8;
	functionNumbers[9] = 9;
	functionNumbers[10] = 10;
	functionNumbers[11] = 11;
	functionNumbers[12] = 12;
	functionNumbers[13] = 13;
	functionNumbers[14] = 14;
	functionNumbers[15] = 15;
	functionNumbers[16] = 16;
	functionNumbers[17] = 17;
	functionNumbers[18] = 18;
	functionNumbers[19] = 19;
	functionNumbers[20] = 20;
	functionNumbers[21] = 21;
	functionNumbers[22] = 22;
	functionNumbers[23] = 23;
	functionNumbers[24] = 24;
	functionNumbers[25] = 25;
	functionNumbers[26] = 26;
	functionNumbers[27] = 27;
	functionNumbers[28] = 28;

	Fonctions fnc = new Fonctions();

	// The stored settings replace the empty Fonctions built above; getNumIcone and getTypeFunc are
	// each given the function number.
	fnc = db.showOneFonctions(loconumber);
	iconIndices[0] = fnc.getNumIcone(functionNumbers[0]);
	functionTypes[0] = fnc.getTypeFunc(functionNumbers[0]);
	iconIndices[1] = fnc.getNumIcone(functionNumbers[1]);
	functionTypes[1] = fnc.getTypeFunc(functionNumbers[1]);
	iconIndices[2] = fnc.getNumIcone(functionNumbers[2]);
	functionTypes[2] = fnc.getTypeFunc(functionNumbers[2]);
	iconIndices[3] = fnc.getNumIcone(functionNumbers[3]);
	functionTypes[3] = fnc.getTypeFunc(functionNumbers[3]);
	iconIndices[4] = fnc.getNumIcone(functionNumbers[4]);
	functionTypes[4] = fnc.getTypeFunc(functionNumbers[4]);
	iconIndices[5] = fnc.getNumIcone(functionNumbers[5]);
	functionTypes[5] = fnc.getTypeFunc(functionNumbers[5]);
	iconIndices[6] = fnc.getNumIcone(functionNumbers[6]);
	functionTypes[6] = fnc.getTypeFunc(functionNumbers[6]);
	iconIndices[7] = fnc.getNumIcone(functionNumbers[7]);
	functionTypes[7] = fnc.getTypeFunc(functionNumbers[7]);
	iconIndices[8] = fnc.getNumIcone(functionNumbers[8]);
	functionTypes[8] = fnc.getTypeFunc(functionNumbers[8]);
	iconIndices[9] = fnc.getNumIcone(functionNumbers[9]);
	functionTypes[9] = fnc.getTypeFunc(functionNumbers[9]);
	iconIndices[10] = fnc.getNumIcone(functionNumbers[10]);
	functionTypes[10] = fnc.getTypeFunc(functionNumbers[10]);
	iconIndices[11] = fnc.getNumIcone(functionNumbers[11]);
	functionTypes[11] = fnc.getTypeFunc(functionNumbers[11]);
	iconIndices[12] = fnc.getNumIcone(functionNumbers[12]);
	functionTypes[12] = fnc.getTypeFunc(functionNumbers[12]);
	iconIndices[13] = fnc.getNumIcone(functionNumbers[13]);
	functionTypes[13] = fnc.getTypeFunc(functionNumbers[13]);
	iconIndices[14] = fnc.getNumIcone(functionNumbers[14]);
	functionTypes[14] = fnc.getTypeFunc(functionNumbers[14]);
	iconIndices[15] = fnc.getNumIcone(functionNumbers[15]);
	functionTypes[15] = fnc.getTypeFunc(functionNumbers[15]);
	iconIndices[16] = fnc.getNumIcone(functionNumbers[16]);
	functionTypes[16] = fnc.getTypeFunc(functionNumbers[16]);
	iconIndices[17] = fnc.getNumIcone(functionNumbers[17]);
	functionTypes[17] = fnc.getTypeFunc(functionNumbers[17]);
	iconIndices[18] = fnc.getNumIcone(functionNumbers[18]);
	functionTypes[18] = fnc.getTypeFunc(functionNumbers[18]);
	iconIndices[19] = fnc.getNumIcone(functionNumbers[19]);
	functionTypes[19] = fnc.getTypeFunc(functionNumbers[19]);
	iconIndices[20] = fnc.getNumIcone(functionNumbers[20]);
	functionTypes[20] = fnc.getTypeFunc(functionNumbers[20]);
	iconIndices[21] = fnc.getNumIcone(functionNumbers[21]);
	functionTypes[21] = fnc.getTypeFunc(functionNumbers[21]);
	iconIndices[22] = fnc.getNumIcone(functionNumbers[22]);
	functionTypes[22] = fnc.getTypeFunc(functionNumbers[22]);
	iconIndices[23] = fnc.getNumIcone(functionNumbers[23]);
	functionTypes[23] = fnc.getTypeFunc(functionNumbers[23]);
	iconIndices[24] = fnc.getNumIcone(functionNumbers[24]);
	functionTypes[24] = fnc.getTypeFunc(functionNumbers[24]);
	iconIndices[25] = fnc.getNumIcone(functionNumbers[25]);
	functionTypes[25] = fnc.getTypeFunc(functionNumbers[25]);
	iconIndices[26] = fnc.getNumIcone(functionNumbers[26]);
	functionTypes[26] = fnc.getTypeFunc(functionNumbers[26]);
	iconIndices[27] = fnc.getNumIcone(functionNumbers[27]);
	functionTypes[27] = fnc.getTypeFunc(functionNumbers[27]);
	iconIndices[28] = fnc.getNumIcone(functionNumbers[28]);
	functionTypes[28] = fnc.getTypeFunc(functionNumbers[28]);
	db.close();
}

	/**
	 * Returns 0 for a toggle function and 1 for a momentary one; any nonzero type counts as
	 * momentary, so a type of 2 also gives 1. The index must be 0 to 28, or the array read throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int findMomentFunction(int index)
	{
		int moment = 0;// 0 = inverteur;

		if (functionTypes[index] == 0)
		{    // Inverteur
			moment = 0;
		}
		else
		{
			moment = 1;// 1 = moment;
		}
		return moment;
	}

	/**
	 * Handles toggle functions only: a click on a button that has an icon flips its toggleStates
	 * entry and sends ON for 1 or OFF for 0. A momentary button falls through without sending,
	 * because onTouchListener sends its frames. A button whose icon is 0 or -1 does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Buttons are told apart by view id, so each id from R.id.btF0 to R.id.btF28 has its
			// own case.
			switch (v.getId())
			{
				case R.id.btF0:
					if ((iconIndices[0] != -1) && (iconIndices[0] != 0))
					{
						// The state flips only while MainActivity.isconnected is true, so a click
						// while disconnected leaves toggleStates unchanged.
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(0) == 0)
							{
								// Trace: toggleStates[0] at 0 becomes 1 and F0 ON is sent; the
								// next click makes it 0 and sends OFF. The tint is not changed
								// here; it follows the next status reply through
								// updateDisplayButtons.
								if (toggleStates[0] == 1)
									toggleStates[0] = 0;
								else
									toggleStates[0] = 1;
								if (toggleStates[0] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F0", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F0", "OFF");
							}
						}
					}
					break;
				case R.id.btF1:
					if ((iconIndices[1] != -1) && (iconIndices[1] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(1) == 0)
							{
								if (toggleStates[1] == 1)
									toggleStates[1] = 0;
								else
									toggleStates[1] = 1;
								if (toggleStates[1] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F1", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F1", "OFF");
							}
						}
						else
						{
							// The warning sits inside the icon test, so it appears only for a
							// button that has an icon.
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF2:
					if ((iconIndices[2] != -1) && (iconIndices[2] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(2) == 0)
							{
								if (toggleStates[2] == 1)
									toggleStates[2] = 0;
								else
									toggleStates[2] = 1;
								if (toggleStates[2] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F2", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F2", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF3:
					if ((iconIndices[3] != -1) && (iconIndices[3] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(3) == 0)
							{
								if (toggleStates[3] == 1)
									toggleStates[3] = 0;
								else
									toggleStates[3] = 1;
								if (toggleStates[3] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F3", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F3", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF4:
					if ((iconIndices[4] != -1) && (iconIndices[4] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(4) == 0)
							{
								if (toggleStates[4] == 1)
									toggleStates[4] = 0;
								else
									toggleStates[4] = 1;
								if (toggleStates[4] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F4", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F4", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				// Toggling F5 resends the 0x21 group, carrying F6 to F8 as the last status reply
				// gave them.
				case R.id.btF5:
					if ((iconIndices[5] != -1) && (iconIndices[5] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(5) == 0)
							{
								if (toggleStates[5] == 1)
									toggleStates[5] = 0;
								else
									toggleStates[5] = 1;
								if (toggleStates[5] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F5", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F5", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF6:
					if ((iconIndices[6] != -1) && (iconIndices[6] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(6) == 0)
							{
								if (toggleStates[6] == 1)
									toggleStates[6] = 0;
								else
									toggleStates[6] = 1;
								if (toggleStates[6] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F6", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F6", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF7:
					if ((iconIndices[7] != -1) && (iconIndices[7] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(7) == 0)
							{
								if (toggleStates[7] == 1)
									toggleStates[7] = 0;
								else
									toggleStates[7] = 1;
								if (toggleStates[7] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F7", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F7", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF8:
					if ((iconIndices[8] != -1) && (iconIndices[8] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(8) == 0)
							{
								if (toggleStates[8] == 1)
									toggleStates[8] = 0;
								else
									toggleStates[8] = 1;
								if (toggleStates[8] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F8", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F8", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				// F9 goes out in the 0x22 group together with F10 to F12.
				case R.id.btF9:
					if ((iconIndices[9] != -1) && (iconIndices[9] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(9) == 0)
							{
								if (toggleStates[9] == 1)
									toggleStates[9] = 0;
								else
									toggleStates[9] = 1;
								if (toggleStates[9] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F9", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F9", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF10:
					if ((iconIndices[10] != -1) && (iconIndices[10] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(10) == 0)
							{
								if (toggleStates[10] == 1)
									toggleStates[10] = 0;
								else
									toggleStates[10] = 1;
								if (toggleStates[10] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F10", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F10", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF11:
					if ((iconIndices[11] != -1) && (iconIndices[11] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(11) == 0)
							{
								if (toggleStates[11] == 1)
									toggleStates[11] = 0;
								else
									toggleStates[11] = 1;
								if (toggleStates[11] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F11", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F11", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF12:
					if ((iconIndices[12] != -1) && (iconIndices[12] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(12) == 0)
							{
								if (toggleStates[12] == 1)
									toggleStates[12] = 0;
								else
									toggleStates[12] = 1;
								if (toggleStates[12] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F12", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F12", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				// F13 to F20 share group 0x23, so toggling one of them resends all eight bits.
				case R.id.btF13:
					if ((iconIndices[13] != -1) && (iconIndices[13] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(13) == 0)
							{
								if (toggleStates[13] == 1)
									toggleStates[13] = 0;
								else
									toggleStates[13] = 1;
								if (toggleStates[13] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F13", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F13", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF14:
					if ((iconIndices[14] != -1) && (iconIndices[14] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(14) == 0)
							{
								if (toggleStates[14] == 1)
									toggleStates[14] = 0;
								else
									toggleStates[14] = 1;
								if (toggleStates[14] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F14", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F14", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF15:
					if ((iconIndices[15] != -1) && (iconIndices[15] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(15) == 0)
							{
								if (toggleStates[15] == 1)
									toggleStates[15] = 0;
								else
									toggleStates[15] = 1;
								if (toggleStates[15] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F15", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F15", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF16:
					if ((iconIndices[16] != -1) && (iconIndices[16] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(16) == 0)
							{
								if (toggleStates[16] == 1)
									toggleStates[16] = 0;
								else
									toggleStates[16] = 1;
								if (toggleStates[16] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F16", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F16", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF17:
					if ((iconIndices[17] != -1) && (iconIndices[17] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(17) == 0)
							{
								if (toggleStates[17] == 1)
									toggleStates[17] = 0;
								else
									toggleStates[17] = 1;
								if (toggleStates[17] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F17", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F17", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF18:
					if ((iconIndices[18] != -1) && (iconIndices[18] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(18) == 0)
							{
								if (toggleStates[18] == 1)
									toggleStates[18] = 0;
								else
									toggleStates[18] = 1;
								if (toggleStates[18] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F18", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F18", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF19:
					if ((iconIndices[19] != -1) && (iconIndices[19] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(19) == 0)
							{
								if (toggleStates[19] == 1)
									toggleStates[19] = 0;
								else
									toggleStates[19] = 1;
								if (toggleStates[19] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F19", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F19", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF20:
					if ((iconIndices[20] != -1) && (iconIndices[20] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(20) == 0)
							{
								if (toggleStates[20] == 1)
									toggleStates[20] = 0;
								else
									toggleStates[20] = 1;
								if (toggleStates[20] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F20", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F20", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				// F21 to F28 share group 0x28, laid out like the F13 to F20 group.
				case R.id.btF21:
					if ((iconIndices[21] != -1) && (iconIndices[21] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(21) == 0)
							{
								if (toggleStates[21] == 1)
									toggleStates[21] = 0;
								else
									toggleStates[21] = 1;
								if (toggleStates[21] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F21", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F21", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF22:
					if ((iconIndices[22] != -1) && (iconIndices[22] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(22) == 0)
							{
								if (toggleStates[22] == 1)
									toggleStates[22] = 0;
								else
									toggleStates[22] = 1;
								if (toggleStates[22] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F22", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F22", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF23:
					if ((iconIndices[23] != -1) && (iconIndices[23] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(23) == 0)
							{
								if (toggleStates[23] == 1)
									toggleStates[23] = 0;
								else
									toggleStates[23] = 1;
								if (toggleStates[23] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F23", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F23", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF24:
					if ((iconIndices[24] != -1) && (iconIndices[24] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(24) == 0)
							{
								if (toggleStates[24] == 1)
									toggleStates[24] = 0;
								else
									toggleStates[24] = 1;
								if (toggleStates[24] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F24", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F24", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF25:
					if ((iconIndices[25] != -1) && (iconIndices[25] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(25) == 0)
							{
								if (toggleStates[25] == 1)
									toggleStates[25] = 0;
								else
									toggleStates[25] = 1;
								if (toggleStates[25] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F25", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F25", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF26:
					if ((iconIndices[26] != -1) && (iconIndices[26] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(26) == 0)
							{
								if (toggleStates[26] == 1)
									toggleStates[26] = 0;
								else
									toggleStates[26] = 1;
								if (toggleStates[26] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F26", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F26", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF27:
					if ((iconIndices[27] != -1) && (iconIndices[27] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(27) == 0)
							{
								if (toggleStates[27] == 1)
									toggleStates[27] = 0;
								else
									toggleStates[27] = 1;
								if (toggleStates[27] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F27", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F27", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
				case R.id.btF28:
					if ((iconIndices[28] != -1) && (iconIndices[28] != 0))
					{
						if (MainActivity.isconnected)
						{
							// Inverteur
							if (findMomentFunction(28) == 0)
							{
								if (toggleStates[28] == 1)
									toggleStates[28] = 0;
								else
									toggleStates[28] = 1;
								if (toggleStates[28] == 1)
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F28", "ON");
								else
									SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F28", "OFF");
							}
						}
						else
						{
							ShowErrorMessage(getResources().getString(R.string.message_notconnected), "WARNING");
						}
					}
					break;
			}

		}
	};

	// Gestion du moment
	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(final View v, MotionEvent event)
		{
			// Holding a button is handled here; toggle-type presses are handled by onClick.
			// ACTION_DOWN starts mAction after 25 ms. ACTION_UP, or ACTION_CANCEL when the system
			// takes the gesture, stops mAction and sends "OFF" when the button is momentary. The
			// early returns of true consume a redundant DOWN or UP, so no click follows them.
			int moment = -1;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// mHandler is shared by all 29 buttons, so while one button is held a DOWN on
					// any other button is consumed here and btpressed is not changed.
					if (mHandler != null)
					{
						return true;
					}
					mHandler = new Handler();
					// mAction runs 25 ms later, after this call has set btpressed below, so it
					// reads the button just pressed.
					mHandler.postDelayed(mAction, 25);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// An UP with no repeat pending is consumed; this is the release of a DOWN that
					// was consumed above.
					if (mHandler == null)
					{
						return true;
					}
					// Removing the repeat before sending OFF means no ON from this handler can
					// follow the OFF.
					mHandler.removeCallbacks(mAction);
					// btpressed still holds the button set at its DOWN. Example: holding momentary
					// F3 sends F3 ON every 25 ms, and release finds btpressed 3 and moment 1 and
					// sends F3 OFF once.
					moment = findMomentFunction(btpressed);
					// At most one of these 29 tests can hold, since btpressed has one value; a
					// toggle button fails them all and sends nothing here.
					if ((btpressed == 0) && (moment == 1))
					{
						// functionNumbers[0] is 0 after loadIconebuttons, so this sends "F0".
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[0]), "OFF");
					}
					if ((btpressed == 1) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[1]), "OFF");
					}
					if ((btpressed == 2) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[2]), "OFF");
					}
					if ((btpressed == 3) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[3]), "OFF");
					}
					if ((btpressed == 4) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[4]), "OFF");
					}
					if ((btpressed == 5) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[5]), "OFF");
					}
					if ((btpressed == 6) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[6]), "OFF");
					}
					if ((btpressed == 7) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[7]), "OFF");
					}
					if ((btpressed == 8) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[8]), "OFF");
					}
					if ((btpressed == 9) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[9]), "OFF");
					}
					if ((btpressed == 10) && (moment == 1))
					{
						// This builds "F10", which SetEngineFunction matches with equals rather
						// than by prefix, so the "F1" branch never catches it.
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[10]), "OFF");
					}
					if ((btpressed == 11) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[11]), "OFF");
					}
					if ((btpressed == 12) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[12]), "OFF");
					}
					if ((btpressed == 13) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[13]), "OFF");
					}
					if ((btpressed == 14) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[14]), "OFF");
					}
					if ((btpressed == 15) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[15]), "OFF");
					}
					if ((btpressed == 16) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[16]), "OFF");
					}
					if ((btpressed == 17) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[17]), "OFF");
					}
					if ((btpressed == 18) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[18]), "OFF");
					}
					if ((btpressed == 19) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[19]), "OFF");
					}
					if ((btpressed == 20) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[20]), "OFF");
					}
					if ((btpressed == 21) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[21]), "OFF");
					}
					if ((btpressed == 22) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[22]), "OFF");
					}
					if ((btpressed == 23) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[23]), "OFF");
					}
					if ((btpressed == 24) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[24]), "OFF");
					}
					if ((btpressed == 25) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[25]), "OFF");
					}
					if ((btpressed == 26) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[26]), "OFF");
					}
					if ((btpressed == 27) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[27]), "OFF");
					}
					if ((btpressed == 28) && (moment == 1))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[28]), "OFF");
					}
					// Clearing mHandler lets the next DOWN start a new repeat chain.
					mHandler = null;
					break;
			}
			// Records the button for mAction and for the next release; it runs for every event not
			// consumed above, including moves.
			switch (v.getId())
			{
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
				case R.id.btF8:
					btpressed = 8;
					break;
				case R.id.btF9:
					btpressed = 9;
					break;
				case R.id.btF10:
					btpressed = 10;
					break;
				case R.id.btF11:
					btpressed = 11;
					break;
				case R.id.btF12:
					btpressed = 12;
					break;
				case R.id.btF13:
					btpressed = 13;
					break;
				case R.id.btF14:
					btpressed = 14;
					break;
				case R.id.btF15:
					btpressed = 15;
					break;
				case R.id.btF16:
					btpressed = 16;
					break;
				case R.id.btF17:
					btpressed = 17;
					break;
				case R.id.btF18:
					btpressed = 18;
					break;
				case R.id.btF19:
					btpressed = 19;
					break;
				case R.id.btF20:
					btpressed = 20;
					break;
				case R.id.btF21:
					btpressed = 21;
					break;
				case R.id.btF22:
					btpressed = 22;
					break;
				case R.id.btF23:
					btpressed = 23;
					break;
				case R.id.btF24:
					btpressed = 24;
					break;
				case R.id.btF25:
					btpressed = 25;
					break;
				case R.id.btF26:
					btpressed = 26;
					break;
				case R.id.btF27:
					btpressed = 27;
					break;
				case R.id.btF28:
					btpressed = 28;
					break;
			}

			// Returning false lets the button's own handling continue, so a release still produces
			// the click that onClickListener uses for toggle functions.
			return false;
		}

		// Shared by all buttons; it is non-null exactly while a repeat chain is scheduled.
		private Handler mHandler;
		// Sends ON for the held button when it is momentary and has an icon, then reschedules
		// itself every 25 ms, about 40 frames a second, until ACTION_UP or ACTION_CANCEL removes
		// it. For a toggle button it sends nothing but still reschedules until release.
		Runnable mAction = new Runnable()
		{
			@Override
			public void run()
			{
				int moment = findMomentFunction(btpressed);
				if ((btpressed == 0) && (moment == 1))
				{
					// The icon test is made here but not at release, so a momentary button with
					// icon 0 or -1 never sends ON, while its release can still send OFF.
					if ((iconIndices[0] != -1) && (iconIndices[0] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[0]), "ON");
					}
				}
				if ((btpressed == 1) && (moment == 1))
				{
					if ((iconIndices[1] != -1) && (iconIndices[1] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[1]), "ON");
					}
				}
				if ((btpressed == 2) && (moment == 1))
				{
					if ((iconIndices[2] != -1) && (iconIndices[2] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[2]), "ON");
					}
				}
				if ((btpressed == 3) && (moment == 1))
				{
					if ((iconIndices[3] != -1) && (iconIndices[3] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[3]), "ON");
					}
				}
				if ((btpressed == 4) && (moment == 1))
				{
					if ((iconIndices[4] != -1) && (iconIndices[4] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[4]), "ON");
					}
				}
				if ((btpressed == 5) && (moment == 1))
				{
					if ((iconIndices[5] != -1) && (iconIndices[5] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[5]), "ON");
					}
				}
				if ((btpressed == 6) && (moment == 1))
				{
					if ((iconIndices[6] != -1) && (iconIndices[6] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[6]), "ON");
					}
				}
				if ((btpressed == 7) && (moment == 1))
				{
					if ((iconIndices[7] != -1) && (iconIndices[7] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[7]), "ON");
					}
				}
				if ((btpressed == 8) && (moment == 1))
				{
					if ((iconIndices[8] != -1) && (iconIndices[8] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[8]), "ON");
					}
				}
				if ((btpressed == 9) && (moment == 1))
				{
					if ((iconIndices[9] != -1) && (iconIndices[9] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[9]), "ON");
					}
				}
				if ((btpressed == 10) && (moment == 1))
				{
					if ((iconIndices[10] != -1) && (iconIndices[10] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[10]), "ON");
					}
				}
				if ((btpressed == 11) && (moment == 1))
				{
					if ((iconIndices[11] != -1) && (iconIndices[11] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[11]), "ON");
					}
				}
				if ((btpressed == 12) && (moment == 1))
				{
					if ((iconIndices[12] != -1) && (iconIndices[12] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[12]), "ON");
					}
				}
				if ((btpressed == 13) && (moment == 1))
				{
					if ((iconIndices[13] != -1) && (iconIndices[13] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[13]), "ON");
					}
				}
				if ((btpressed == 14) && (moment == 1))
				{
					if ((iconIndices[14] != -1) && (iconIndices[14] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[14]), "ON");
					}
				}
				if ((btpressed == 15) && (moment == 1))
				{
					if ((iconIndices[15] != -1) && (iconIndices[15] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[15]), "ON");
					}
				}
				if ((btpressed == 16) && (moment == 1))
				{
					if ((iconIndices[16] != -1) && (iconIndices[16] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[16]), "ON");
					}
				}
				if ((btpressed == 17) && (moment == 1))
				{
					if ((iconIndices[17] != -1) && (iconIndices[17] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[17]), "ON");
					}
				}
				if ((btpressed == 18) && (moment == 1))
				{
					if ((iconIndices[18] != -1) && (iconIndices[18] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[18]), "ON");
					}
				}
				if ((btpressed == 19) && (moment == 1))
				{
					if ((iconIndices[19] != -1) && (iconIndices[19] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[19]), "ON");
					}
				}
				if ((btpressed == 20) && (moment == 1))
				{
					if ((iconIndices[20] != -1) && (iconIndices[20] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[20]), "ON");
					}
				}
				if ((btpressed == 21) && (moment == 1))
				{
					if ((iconIndices[21] != -1) && (iconIndices[21] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[21]), "ON");
					}
				}
				if ((btpressed == 22) && (moment == 1))
				{
					if ((iconIndices[22] != -1) && (iconIndices[22] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[22]), "ON");
					}
				}
				if ((btpressed == 23) && (moment == 1))
				{
					if ((iconIndices[23] != -1) && (iconIndices[23] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[23]), "ON");
					}
				}
				if ((btpressed == 24) && (moment == 1))
				{
					if ((iconIndices[24] != -1) && (iconIndices[24] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[24]), "ON");
					}
				}
				if ((btpressed == 25) && (moment == 1))
				{
					if ((iconIndices[25] != -1) && (iconIndices[25] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[25]), "ON");
					}
				}
				if ((btpressed == 26) && (moment == 1))
				{
					if ((iconIndices[26] != -1) && (iconIndices[26] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[26]), "ON");
					}
				}
				if ((btpressed == 27) && (moment == 1))
				{
					if ((iconIndices[27] != -1) && (iconIndices[27] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[27]), "ON");
					}
				}
				if ((btpressed == 28) && (moment == 1))
				{
					if ((iconIndices[28] != -1) && (iconIndices[28] != 0))
					{
						SetEngineFunction(Integer.parseInt(MainActivity.selectedlocoid), "F" + String.valueOf(functionNumbers[28]), "ON");
					}
				}
				// mHandler is non-null here because ACTION_UP removes this callback before
				// clearing the field, and both run on the same thread.
				mHandler.postDelayed(this, 25);
			}
		};

	};

//***************************************************************
//   Fonction Envoi Reception via reseau
//***************************************************************

	private byte CalcXor(int start, int end)
	{
		// XOR of Mes[start] through Mes[end], both ends included; with start equal to end the result is
		// just Mes[start]. For an F0 to F4 frame to address 3 with F0 on: 0xE4 ^ 0x20 ^ 0x00 ^ 0x03 ^
		// 0x10 = 0xD7. The two header bytes are never part of the sum, since callers start at 2.
		byte mXor;
		int j;

		mXor = NetworkTask.Mes[start];

		for (j = start; j < end; j++)
		{
			// Reading index j + 1 means the last byte folded in is Mes[end] itself, not Mes[end -
			// 1].
			mXor = (byte) (NetworkTask.Mes[j + 1] ^ mXor);
		}
		return (mXor);
	}

	/**
	 * Turns a signed Java byte into its unsigned decimal text: 0xE4 is stored as -28, and -28 &
	 * 0xFF gives 228, so the result is "228".
	 */
	private String ConvertByte(Byte b)
	{
		int n = b & 0xFF;
		return String.valueOf(n);
	}

	/**
	 * Only the count NbOctets is passed to networktask.SendDataByteToNetwork, so the frame must
	 * already be in NetworkTask.Mes when this is called.
	 */
	private void SendCommand(int NbOctets)
	{
		try
		{
			// Any exception from the send is dropped, so callers get no sign of a failed send.
			MainActivity.networktask.SendDataByteToNetwork(NbOctets);
		}
		catch (Exception e)
		{

		}
		// Set after every attempt, failed or not; analyseCommand clears it when bytes come back,
		// and the timer tries to reconnect when it is still set after 8 ticks.
		MainActivity.watchdog = true;
	}

	/**
	 * Builds and sends one 8-byte frame: header 0xFF 0xFE, 0xE4, a group byte naming the function
	 * set, the address high then low byte, that set's function bits, and an XOR check byte. The
	 * bits come from the F fields as last decoded, with only the named function's bit set for ON
	 * or cleared otherwise, so the other functions of the group are resent as the last status
	 * reply gave them.
	 */
	public void SetEngineFunction(int ParamAdresseLoco, String ParamFonction, String ParamCde)
	{
		byte[] addrloco;
		// Long addresses carry 0xC0 in the high byte; CalcEngineAddress shows the split.
		addrloco = CalcEngineAddress(ParamAdresseLoco);


		// F0 shares the 0x20 group with F1 to F4 but sits on bit 0x10 of the data byte.
		if (ParamFonction.equals("F0"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x20;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			// Adding works like OR because each field is 0 or its own distinct bit. Example: F0
			// and F2 reported on give 0x10 + 0x02 = 0x12; ON for F0 keeps 0x12, OFF gives 0x12 &
			// 0xEF = 0x02.
			int Group = F0 + F1 + F2 + F3 + F4;

			// Any ParamCde other than "ON" clears the bit, and a null ParamCde throws
			// NullPointerException from equals.
			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x10);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xEF);
		}

//***	 Fonctions 1 a 4  ***************************************************
		if (ParamFonction.equals("F1"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x20;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			// Example: F1 ON with only F0 reported on gives 0x10 | 0x01 = 0x11 in Mes[6].
			int Group = F0 + F1 + F2 + F3 + F4;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x01);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFE);
		}

		if (ParamFonction.equals("F2"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x20;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F0 + F1 + F2 + F3 + F4;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x02);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFD);
		}

		if (ParamFonction.equals("F3"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x20;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F0 + F1 + F2 + F3 + F4;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x04);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFB);
		}

		if (ParamFonction.equals("F4"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x20;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F0 + F1 + F2 + F3 + F4;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x08);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xF7);
		}

		//***	 Fonctions 5 a 8  ***************************************************
		if (ParamFonction.equals("F5"))
		{
			// F5 to F8 use group byte 0x21 and restart at bit 0x01, so the data byte carries only
			// these four functions.
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x21;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			// Example: F6 and F8 reported on give 0x02 + 0x08 = 0x0A, and F5 ON then sends 0x0B.
			int Group = F5 + F6 + F7 + F8;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x01);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFE);
		}
		if (ParamFonction.equals("F6"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x21;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F5 + F6 + F7 + F8;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x02);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFD);
		}
		if (ParamFonction.equals("F7"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x21;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F5 + F6 + F7 + F8;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x04);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFB);
		}
		if (ParamFonction.equals("F8"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x21;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F5 + F6 + F7 + F8;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x08);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xF7);
		}
		//***	 Fonctions 9 a 12  ***************************************************
		if (ParamFonction.equals("F9"))
		{
			// F9 to F12 use group 0x22; DecodeEngineStatus stores them on 0x01 to 0x08, so this
			// sum lands in the same low four bits.
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x22;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			// Example: F10 reported on gives 0x02, and F12 ON sends 0x02 | 0x08 = 0x0A.
			int Group = F9 + F10 + F11 + F12;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x01);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFE);
		}
		if (ParamFonction.equals("F10"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x22;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F9 + F10 + F11 + F12;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x02);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFD);
		}
		if (ParamFonction.equals("F11"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x22;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F9 + F10 + F11 + F12;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x04);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFB);
		}
		if (ParamFonction.equals("F12"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x22;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F9 + F10 + F11 + F12;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x08);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xF7);
		}

		//***	 Fonctions 13 a 20  ***************************************************
		if (ParamFonction.equals("F13"))
		{
			// F13 to F20 use group 0x23 with one bit each across the whole byte, from 0x01 up to
			// 0x80.
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x23;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			// Example: F13 and F20 reported on give 0x01 + 0x80 = 0x81, and F20 OFF sends 0x81 &
			// 0x7F = 0x01.
			int Group = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x01);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFE);
		}
		if (ParamFonction.equals("F14"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x23;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x02);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFD);
		}
		if (ParamFonction.equals("F15"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x23;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x04);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFB);
		}
		if (ParamFonction.equals("F16"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x23;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x08);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xF7);
		}
		if (ParamFonction.equals("F17"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x23;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x10);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xEF);
		}
		if (ParamFonction.equals("F18"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x23;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x20);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xDF);
		}
		if (ParamFonction.equals("F19"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x23;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x40);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xBF);
		}
		if (ParamFonction.equals("F20"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x23;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F13 + F14 + F15 + F16 + F17 + F18 + F19 + F20;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x80);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0x7F);
		}

		//***	 Fonctions 21 a 28  ***************************************************
		if (ParamFonction.equals("F21"))
		{
			// F21 to F28 use group 0x28, with F21 on 0x01 up to F28 on 0x80.
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x28;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			// Example: all eight reported on give 0xFF, and F25 OFF sends 0xFF & 0xEF = 0xEF.
			int Group = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x01);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFE);
		}
		if (ParamFonction.equals("F22"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x28;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x02);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFD);
		}
		if (ParamFonction.equals("F23"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x28;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x04);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xFB);
		}
		if (ParamFonction.equals("F24"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x28;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x08);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xF7);
		}
		if (ParamFonction.equals("F25"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x28;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x10);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xEF);
		}
		if (ParamFonction.equals("F26"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x28;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x20);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xDF);
		}
		if (ParamFonction.equals("F27"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x28;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x40);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0xBF);
		}
		if (ParamFonction.equals("F28"))
		{
			NetworkTask.Mes[0] = (byte) 0xFF;
			NetworkTask.Mes[1] = (byte) 0xFE;

			NetworkTask.Mes[2] = (byte) 0xE4;
			NetworkTask.Mes[3] = (byte) 0x28;

			NetworkTask.Mes[4] = addrloco[1];
			NetworkTask.Mes[5] = addrloco[0];

			int Group = F21 + F22 + F23 + F24 + F25 + F26 + F27 + F28;

			if (ParamCde.equals("ON"))
				NetworkTask.Mes[6] = (byte) (Group | 0x80);
			else
				NetworkTask.Mes[6] = (byte) (Group & 0x7F);
		}

//*******************************************************************
		NetworkTask.Mes[7] = CalcXor(2, 6);

		// The check byte at Mes[7] covers Mes[2] to Mes[6], and 8 counts the two header bytes, the
		// five bytes after them and the check byte.
		SendCommand(8);
	}

//***************************************************************
//Demande Etat Fonctions 13 a 28
//**************************************************************

	public void EngineStatus1(int ParamAdresseLoco)
	{
		byte[] addrloco;
		addrloco = CalcEngineAddress(ParamAdresseLoco);

		// Frame 0xFF 0xFE 0xE3 0x09, address high and low, check byte: 7 bytes asking for the F13
		// to F28 state. For address 3 the check is 0xE3 ^ 0x09 ^ 0x00 ^ 0x03 = 0xE9.
		NetworkTask.Mes[0] = (byte) 0xFF;
		NetworkTask.Mes[1] = (byte) 0xFE;

		NetworkTask.Mes[2] = (byte) 0xE3;
		NetworkTask.Mes[3] = (byte) 0x09;

		NetworkTask.Mes[4] = addrloco[1];
		NetworkTask.Mes[5] = addrloco[0];

		NetworkTask.Mes[6] = CalcXor(2, 5);

		// Set before SendCommand, so it is in place before any reply; decodeCommand sends a frame
		// starting 0xE3 to DecodeEngineFunctionStatus only while this value is held.
		commandrequest = "ENGINE_STATUS1";
		SendCommand(7);
	}

//**********************************************************************************
// Demande Etat Engine Function N0
//**********************************************************************************

	public void EngineStatus(int ParamAdresseLoco)
	{
		byte[] addrloco;
		addrloco = CalcEngineAddress(ParamAdresseLoco);

		// Same layout as EngineStatus1 with 0x00 in place of 0x09, asking for F0 to F12. For
		// address 3 the check is 0xE3 ^ 0x00 ^ 0x00 ^ 0x03 = 0xE0, and a long address 1234 puts
		// 0xC4 then 0xD2 in Mes[4] and Mes[5].
		NetworkTask.Mes[0] = (byte) 0xFF;
		NetworkTask.Mes[1] = (byte) 0xFE;

		NetworkTask.Mes[2] = (byte) 0xE3;
		NetworkTask.Mes[3] = (byte) 0x00;

		NetworkTask.Mes[4] = addrloco[1];
		NetworkTask.Mes[5] = addrloco[0];

		NetworkTask.Mes[6] = CalcXor(2, 5);

		// "ENGINE_STATUS" lets a frame starting 0xE4 reach DecodeEngineStatus; both onCreate and
		// the timer start the status cycle here.
		commandrequest = "ENGINE_STATUS";
		SendCommand(7);
	}

//**********************************************************************************
// Decodage des trames recues sur la fonction (F13 a F28)
//**********************************************************************************


	private void DecodeEngineFunctionStatus(String Framestr)
	{
		// Splits on '-', the separator analyseCommand puts between the decimal byte values.
		final String delims = "[-]";
		String[] token = Framestr.split(delims);

		int v;

		// token[0] is the 0xE3 byte that routed the frame here; token[2] carries F13 to F20 and
		// token[3] carries F21 to F28, one bit each from 0x01. Example: token[2] "129" is 0x81, so
		// F13 and F20 are on and F14 to F19 are off. A frame with fewer than four values throws
		// ArrayIndexOutOfBoundsException.
		int Group = Integer.parseInt(token[2]);

		// Each block stores the bit in the F field at the value SetEngineFunction adds in, and
		// sets the KF mirror and the toggle state to match.
		v = Group & 0x01;    // F13
		if (v == 0x01)
		{
			F13 = 0x01;
			KF13 = true;
			toggleStates[13] = 1;
		}
		else
		{
			F13 = 0x00;
			KF13 = false;
			toggleStates[13] = 0;
		}

		v = Group & 0x02;        // F14
		if (v == 0x02)
		{
			F14 = 0x02;
			KF14 = true;
			toggleStates[14] = 1;
		}
		else
		{
			F14 = 0x00;
			KF14 = false;
			toggleStates[14] = 0;
		}

		v = Group & 0x04;        // F15
		if (v == 0x04)
		{
			F15 = 0x04;
			KF15 = true;
			toggleStates[15] = 1;
		}
		else
		{
			F15 = 0x00;
			KF15 = false;
			toggleStates[15] = 0;
		}

		v = Group & 0x08;        // F16
		if (v == 0x08)
		{
			F16 = 0x08;
			KF16 = true;
			toggleStates[16] = 1;
		}
		else
		{
			F16 = 0x00;
			KF16 = false;
			toggleStates[16] = 10;
		}

		v = Group & 0x10;        // F17
		if (v == 0x10)
		{
			F17 = 0x10;
			KF17 = true;
			toggleStates[17] = 1;
		}
		else
		{
			F17 = 0x00;
			KF17 = false;
			toggleStates[17] = 0;
		}

		v = Group & 0x20;        // F18
		if (v == 0x20)
		{
			F18 = 0x20;
			KF18 = true;
			toggleStates[18] = 1;
		}
		else
		{
			F18 = 0x00;
			KF18 = false;
			toggleStates[18] = 0;
		}

		v = Group & 0x40;        // F19
		if (v == 0x40)
		{
			F19 = 0x40;
			KF19 = true;
			toggleStates[19] = 1;
		}
		else
		{
			F19 = 0x00;
			KF19 = false;
			toggleStates[19] = 0;
		}

		v = Group & 0x80;        // F20
		if (v == 0x80)
		{
			F20 = 0x80;
			KF20 = true;
			toggleStates[20] = 1;
		}
		else
		{
			F20 = 0x00;
			KF20 = false;
			toggleStates[20] = 0;
		}

		// Example: token[3] "16" is 0x10, so F25 is on and the other seven functions of the group
		// are off.
		int Group1 = Integer.parseInt(token[3]);

		v = Group1 & 0x01;        // F21
		if (v == 0x01)
		{
			F21 = 0x01;
			KF21 = true;
			toggleStates[21] = 1;
		}
		else
		{
			F21 = 0x00;
			KF21 = false;
			toggleStates[21] = 0;
		}

		v = Group1 & 0x02;        // F22
		if (v == 0x02)
		{
			F22 = 0x02;
			KF22 = true;
			toggleStates[22] = 1;
		}
		else
		{
			F22 = 0x00;
			KF22 = false;
			toggleStates[22] = 0;
		}

		v = Group1 & 0x04;        // F23
		if (v == 0x04)
		{
			F23 = 0x04;
			KF23 = true;
			toggleStates[23] = 1;
		}
		else
		{
			F23 = 0x00;
			KF23 = false;
			toggleStates[23] = 0;
		}

		v = Group1 & 0x08;        // F24
		if (v == 0x08)
		{
			F24 = 0x08;
			KF24 = true;
			toggleStates[24] = 1;
		}
		else
		{
			F24 = 0x00;
			KF24 = false;
			toggleStates[24] = 0;
		}

		v = Group1 & 0x10;        // F25
		if (v == 0x10)
		{
			F25 = 0x10;
			KF25 = true;
			toggleStates[25] = 1;
		}
		else
		{
			F25 = 0x00;
			KF25 = false;
			toggleStates[25] = 0;
		}

		v = Group1 & 0x20;        // F26
		if (v == 0x20)
		{
			F26 = 0x20;
			KF26 = true;
			toggleStates[26] = 1;
		}
		else
		{
			F26 = 0x00;
			KF26 = false;
			toggleStates[26] = 0;
		}

		v = Group1 & 0x40;        // F27
		if (v == 0x40)
		{
			F27 = 0x40;
			KF27 = true;
			toggleStates[27] = 1;
		}
		else
		{
			F27 = 0x00;
			KF27 = false;
			toggleStates[27] = 0;
		}

		v = Group1 & 0x80;        // F28
		if (v == 0x80)
		{
			F28 = 0x80;
			KF28 = true;
			toggleStates[28] = 1;
		}
		else
		{
			F28 = 0x00;
			KF28 = false;
			toggleStates[28] = 0;
		}
		// The tints are redrawn once, after all sixteen functions are stored.
		updateDisplayButtons();
	}

	//**********************************************************************************
// Decodage des trames recues sur la fonction (F0 a F12)
//**********************************************************************************
	private void DecodeEngineStatus(String Framestr)
	{
		final String delims = "[-]";
		String[] token = Framestr.split(delims);


		int v;


		// token[3] holds F0 on 0x10 and F1 to F4 on 0x01 to 0x08, the layout of the 0x20 group
		// byte that SetEngineFunction sends. Example: "19" is 0x13, so F0, F1 and F2 are on and F3
		// and F4 are off.
		int Group = Integer.parseInt(token[3]);

		v = Group & 0x10;        // F0
		if (v == 0x10)
		{
			F0 = 0x10;
			KF0 = true;
			toggleStates[0] = 1;
		}
		else
		{
			F0 = 0x00;
			KF0 = false;
			toggleStates[0] = 0;
		}

		v = Group & 0x01;        	// F1
		if (v == 0x01)
		{
			F1 = 0x01;
			KF1 = true;
			toggleStates[1] = 1;
		}
		else
		{
			F1 = 0x00;
			KF1 = false;
			toggleStates[1] = 0;
		}


		v = Group & 0x02;    //  F2
		if (v == 0x02)
		{
			F2 = 0x02;
			KF2 = true;
			toggleStates[2] = 1;
		}
		else
		{
			F2 = 0x00;
			KF2 = false;
			toggleStates[2] = 0;
		}

		v = Group & 0x04;      // F3
		if (v == 0x04)
		{
			F3 = 0x04;
			KF3 = true;
			toggleStates[3] = 1;
		}
		else
		{
			F3 = 0x00;
			KF3 = false;
			toggleStates[3] = 0;
		}

		v = Group & 0x08;        // F4
		if (v == 0x08)
		{
			F4 = 0x08;
			KF4 = true;
			toggleStates[4] = 1;
		}
		else
		{
			F4 = 0x00;
			KF4 = false;
			toggleStates[4] = 0;
		}

		// token[4] carries F5 on 0x01 up to F12 on 0x80 in a single byte. F9 to F12 are kept on
		// 0x01 to 0x08, their bits in the 0x22 group byte that SetEngineFunction rebuilds.
		int Group1 = Integer.parseInt(token[4]);

		v = Group1 & 0x01;        // F5
		if (v == 0x01)
		{
			F5 = 0x01;
			KF5 = true;
			toggleStates[5] = 1;
		}
		else
		{
			F5 = 0x00;
			KF5 = false;
			toggleStates[5] = 0;
		}

		v = Group1 & 0x02;        // F6
		if (v == 0x02)
		{
			F6 = 0x02;
			KF6 = true;
			toggleStates[6] = 1;
		}
		else
		{
			F6 = 0x00;
			KF6 = false;
			toggleStates[6] = 0;
		}

		v = Group1 & 0x04;        // F7
		if (v == 0x04)
		{
			F7 = 0x04;
			KF7 = true;
			toggleStates[7] = 1;
		}
		else
		{
			F7 = 0x00;
			KF7 = false;
			toggleStates[7] = 0;
		}

		v = Group1 & 0x08;        // F8
		if (v == 0x08)
		{
			F8 = 0x08;
			KF8 = true;
			toggleStates[8] = 1;
		}
		else
		{
			F8 = 0x00;
			KF8 = false;
			toggleStates[8] = 0;
		}

		// Example: token[4] "144" is 0x90, so F12 (0x80) and F9 (0x10) are on; F12 is stored as
		// 0x08 and F9 as 0x01, while F5 to F8 are off.
		v = Group1 & 0x10;        // F9
		if (v == 0x10)
		{
			F9 = 0x01;
			KF9 = true;
			toggleStates[9] = 1;
		}
		else
		{
			F9 = 0x00;
			KF9 = false;
			toggleStates[9] = 0;
		}

		v = Group1 & 0x20;        // F10
		if (v == 0x20)
		{
			F10 = 0x02;
			KF10 = true;
			toggleStates[10] = 1;
		}
		else
		{
			F10 = 0x00;
			KF10 = false;
			toggleStates[10] = 0;
		}

		v = Group1 & 0x40;        // F11
		if (v == 0x40)
		{
			F11 = 0x04;
			KF11 = true;
			toggleStates[11] = 1;
		}
		else
		{
			F11 = 0x00;
			KF11 = false;
			toggleStates[11] = 0;
		}

		v = Group1 & 0x80;        // F12
		if (v == 0x80)
		{
			F12 = 0x08;
			KF12 = true;
			toggleStates[12] = 1;
		}
		else
		{
			F12 = 0x00;
			KF12 = false;
			toggleStates[12] = 0;
		}
		// The F13 to F28 request goes out only after F0 to F12 are stored and drawn, so each
		// status cycle sends its two requests one after the other.
		updateDisplayButtons();
		// Passes the parsed MainActivity.selectedlocoid as the address, as the timer's
		// EngineStatus call does.
		EngineStatus1(Integer.parseInt(MainActivity.selectedlocoid));
	}


	//**************************************************************************************
	//Flag Timer envoi
	private boolean oktosend = true;

	//******Analyse Commande reçue
	//***************************
	public void analyseCommand()
	{
		// The list starts empty on each call, so frames from an earlier call are never decoded
		// twice.
		DecodedFrame.clear();
		// Any received data clears the watchdog that SendCommand set, which keeps the timer from
		// trying to reconnect.
		MainActivity.watchdog = false;

		// Walks the first nbelements bytes of NetworkTask.bufferread for a frame start, 0xFF 0xFE
		// or 0xFF 0xFD; bytes before the first start are skipped.
		for (int ix = 0; ix < NetworkTask.nbelements; ix++)
		{

			// The second read is one past ix, so bufferread must be longer than nbelements for the
			// last pass.
			int b1 = NetworkTask.bufferread[ix] & 0xFF;
			int b2 = NetworkTask.bufferread[ix + 1] & 0xFF;


			String frame = "";
			// debut de trame
			if ((b1 == 0xFF) && (b2 == 0xFE))
			{
				// Example: bytes FF FE E4 04 00 13 90 FF FE give the frame "228-4-0-19-144", and
				// the loop stops on the next FF FE.
				int endofframeloop = 0;
				// Moves onto the 0xFE byte, and the first ix++ in the loop moves onto the first
				// byte after the header. Both increments stop at 4095, so ix never passes that
				// index.
				if (ix < 4095)
					ix++;    //elimine les 0xff 0xfe
				do
				{
					if (ix < 4095)
						ix++;
					int b3 = NetworkTask.bufferread[ix] & 0xFF;
					int b4 = NetworkTask.bufferread[ix + 1] & 0xFF;

					// debut de la nouvelle
					if (((b3 == 0xFF) && (b4 == 0xFE)) || ((b3 == 0xFF) && (b4 == 0xFD)))
					{
						endofframeloop = 1;
					}
					else
					{
						// The last buffered byte is added and ends the frame, so a frame cut off
						// by the end of the read is still kept.
						if (!(ix == NetworkTask.nbelements - 1))
						{
							frame += ConvertByte(NetworkTask.bufferread[ix]);
							frame += "-";    //Separation chiffres par -
						}
						else
						{
							frame += ConvertByte(NetworkTask.bufferread[ix]);
							frame += "-";    //Separation chiffres par -
							endofframeloop = 1;
						}
					}
				} while (endofframeloop == 0);
				// Steps back one, so the outer loop's ix++ lands on the 0xFF of the next start
				// instead of skipping it.
				ix = ix - 1;			// arrêt de la boucle ancienne commande

				// Drops the trailing '-' left after the last value.
				frame = frame.substring(0, frame.length() - 1);
				DecodedFrame.add(frame);
			}
			// Frames starting 0xFF 0xFD are collected the same way and end at the same two start
			// markers.
			if ((b1 == 0xFF) && (b2 == 0xFD))				// début du 2ème type de trame
			{
				int endofframeloop = 0;
				if (ix < 4095)	ix++;
				do
				{
					if (ix < 4095) ix++;
					int b3 = NetworkTask.bufferread[ix] & 0xFF;
					int b4 = NetworkTask.bufferread[ix + 1] & 0xFF;
					if ((b3 == 0xFF) && (b4 == 0xFE) || ((b3 == 0xFF) && (b4 == 0xFD))) //b2=0xFE, fin de la trame, 0xfD on en commence une nouvelle sans passer par FE)
					{
						endofframeloop = 1;
					}
					else
					{
						if (!(ix == NetworkTask.nbelements - 1))
						{
							frame += ConvertByte(NetworkTask.bufferread[ix]);
							frame += "-"; //Separation chiffres par -
						}
						else
						{
							frame += ConvertByte(NetworkTask.bufferread[ix]);
							frame += "-"; //Separation chiffres par -
							endofframeloop = 1;
						}
					}
				}
				while (endofframeloop == 0);


				ix = ix - 1;			// arrêt de la boucle ancienne commande
				DecodedFrame.add(frame.substring(0, frame.length() - 1));
			}
		}

		// Decoding runs only after the whole buffer is split, and takes the frames in arrival
		// order.
		decodeCommand();
	}


	//*********ANALYSE DES TRAMES
	private void decodeCommand()
	{
		// Each frame is tested against every rule below, not just the first that fits, so one
		// frame can both re-arm oktosend and be decoded.
		for (int i = 0; i < DecodedFrame.size(); i++)
		{
			String frame;
			int[] intarray;
			// 255 slots: values past the frame's length stay 0, so a one-value frame compares its
			// missing second and third bytes as 0, and a frame of more than 255 values throws
			// ArrayIndexOutOfBoundsException.
			intarray = new int[255];
			String[] values;

			int j = 0;

			frame = DecodedFrame.get(i);
			values = frame.split("-");

			for (int k = 0; k < values.length; k++)
			{
				// Values come from ConvertByte as 0 to 255, so 0xE4 compares as 228, never as a
				// negative byte.
				intarray[j] = Integer.parseInt(values[k]);
				j++;
			}
			switch (intarray[0])
			{
				case 0x81:
					if (intarray[1] == 0x00)
					{
						switch (intarray[2])
						{
							case 0x01:

								break;
						}
					}
					break;
			}
			// These replies, like most rules below, only re-arm oktosend, so the timer sends the
			// next status request on its following tick.
			if ((intarray[0] == 0x61) && (intarray[1] == 0x00) && (intarray[2] == 0x61))
			{
				oktosend = true;
			}
			if ((intarray[0] == 0x61) && (intarray[1] == 0x01) && (intarray[2] == 0x60))
			{
				oktosend = true;
			}
			if ((intarray[0] == 0xE3) && (intarray[1] == 0x40))
			{
				oktosend = true;
			}
			// A 0x62 0x22 reply re-arms oktosend whatever its third byte holds.
			if ((intarray[0] == 0x62) && (intarray[1] == 0x22))
			{
				if ((intarray[2] & 0x01) == 0x01)
				{
					oktosend = true;
				}
				if ((intarray[2] & 0x02) == 0x02)
				{
					oktosend = true;
				}
				if (intarray[2] == 0x00)
				{
					oktosend = true;
				}
				oktosend = true;
			}
			// The string "ENGINE_STATUS1" also contains "ENGINE_STATUS", so the string test alone
			// cannot tell the two requests apart. The first byte does: 0xE3 goes to the F13 to F28
			// decoder and 0xE4 goes to the F0 to F12 decoder. DecodeEngineStatus ends by setting
			// "ENGINE_STATUS1" for its F13 to F28 request, so only the F13 to F28 decoder clears it.
			if ((intarray[0] == 0xE3) && ((commandrequest.contains("ENGINE_STATUS1"))))
			{
				DecodeEngineFunctionStatus(DecodedFrame.get(i));
				commandrequest = "";
				oktosend = true;
			}
				// Decodage de status fonction si demande
			if (((intarray[0]) == 0xE4) && ((commandrequest.contains("ENGINE_STATUS"))))
			{
				// commandrequest is left set here; DecodeEngineStatus replaces it with
				// "ENGINE_STATUS1" when it sends the F13 to F28 request.
				DecodeEngineStatus(DecodedFrame.get(i));
				oktosend = true;

			}
			// Four more reply shapes starting 0x01 also re-arm polling.
			if ((intarray[0] == 0x01) && (intarray[1] == 0x01) && (intarray[2] == 0x00))
			{
				oktosend = true;
			}
			if ((intarray[0] == 0x01) && (intarray[1] == 0x02) && (intarray[2] == 0x03))
			{
				oktosend = true;
			}
			if ((intarray[0] == 0x01) && (intarray[1] == 0x04) && (intarray[2] == 0x05))
			{
				oktosend = true;
			}
			if ((intarray[0] == 0x01) && (intarray[1] == 0x05) && (intarray[2] == 0x04))
			{
				oktosend = true;
			}
		}

	}


	/**
	 * Builds the task that startTimer runs every 500 ms on the Timer's own thread. Each run does
	 * two things: it sends a status request when the last one has been answered, and it counts
	 * ticks for the watchdog that reconnects the socket.
	 */
	public void initializeTimerTask()
	{
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// oktosend stays false from here until decodeCommand re-arms it, so at most one
				// request is awaited at a time; with no reply, only the watchdog branch below can
				// set it again.
				if (oktosend == true)
				{
					// While disconnected nothing is sent and oktosend stays true, so the request
					// goes out on the first tick after connection returns.
					if (MainActivity.isconnected)
					{
						oktosend = false;
						// Sent from the UI thread, which builds every other frame in the shared
						// NetworkTask.Mes and commandrequest, so the two never mix.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								EngineStatus(Integer.parseInt(MainActivity.selectedlocoid));
							}
						});
					}
				}
				// Trace with nbtimewd 8: ticks 1 to 7 only count; at tick 8, after about 4 s, a
				// watchdog still set starts a reconnect attempt, while a cleared one restarts the
				// count at 0.
				timewd++;
				if (timewd >= nbtimewd)
				{
					// Holding the count at 8 while the socket stays down makes each later tick,
					// every 500 ms, try again instead of waiting another 4 s.
					timewd = nbtimewd;
					if (MainActivity.watchdog == true)
					{
						try
						{
							timeoutconnection = 50;
							// This runs on the Timer thread, not the UI thread, so any wait inside
							// connect does not hold up the screen.
							if (MainActivity.networktask.nsocket.isConnected() == false)
								MainActivity.networktask.nsocket.connect(MainActivity.networktask.sockaddr, timeoutconnection);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						// The watchdog is cleared only once the socket is up, so a failed
						// reconnect is tried again on the next tick. The lost reply never set
						// oktosend, so polling starts again here.
						if (MainActivity.networktask.nsocket.isConnected())
						{
							MainActivity.watchdog = false;
							MainActivity.isconnected = true;
							timewd = 0;
							oktosend = true;
						}
					}
					else
					{
						// A watchdog already cleared means a reply arrived within the window, so
						// the count starts over.
						timewd = 0;
					}
				}
			}
		};
	}

	/**
	 * Created along with the activity on the UI thread, so Runnables posted to it, such as the
	 * timer's EngineStatus call, run on the UI thread.
	 */
	final Handler handler = new Handler();

	private int nbtimewd = 8;// 8 =  4s 15 = 7.5s
	/**
	 * Ticks since the watchdog count last restarted; only the timer task reads and writes it.
	 */
	private int timewd = 0;
	private int timeoutconnection = 750;

	/**
	 * First run at once, then every 500 ms. A TimerTask can be scheduled only once, so
	 * initializeTimerTask builds a fresh one for each new Timer before schedule is called.
	 */
	public void startTimer()
	{
		timer = new Timer();
		initializeTimerTask();
		timer.schedule(timerTask, 0, 500);
	}

	/**
	 * The View argument is not read, which is why onDestroy can pass null. cancel stops future
	 * runs, and clearing timer lets startTimer create a new one.
	 */
	public void stopTimertask(View v)
	{
		//stop the timer, if it's not already null
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Sets the icon of all 29 buttons from the stored configuration for locoNumber. This replaces the
	 * fnc and db fields.
	 */
	private void readConfigTouches(int locoNumber)
	{
		fnc = new Fonctions();
		db = new SQLiteDatabaseHandler(getApplicationContext());
		fnc = db.showOneFonctions(locoNumber);

		// The loop and switch call changeImage once for each index, pairing getter getNumicone i
		// with button i.
		for (int i = 0; i < 29; i++)
		{
			switch (i)
			{
				case 0:
					changeImage(fnc.getNumicone0(), 0);
					break;
				case 1:
					changeImage(fnc.getNumicone1(), 1);
					break;
				case 2:
					changeImage(fnc.getNumicone2(), 2);
					break;
				case 3:
					changeImage(fnc.getNumicone3(), 3);
					break;
				case 4:
					changeImage(fnc.getNumicone4(), 4);
					break;
				case 5:
					changeImage(fnc.getNumicone5(), 5);
					break;
				case 6:
					changeImage(fnc.getNumicone6(), 6);
					break;
				case 7:
					changeImage(fnc.getNumicone7(), 7);
					break;
				case 8:
					changeImage(fnc.getNumicone8(), 8);
					break;
				case 9:
					changeImage(fnc.getNumicone9(), 9);
					break;
				case 10:
					changeImage(fnc.getNumicone10(), 10);
					break;
				case 11:
					changeImage(fnc.getNumicone11(), 11);
					break;
				case 12:
					changeImage(fnc.getNumicone12(), 12);
					break;
				case 13:
					changeImage(fnc.getNumicone13(), 13);
					break;
				case 14:
					changeImage(fnc.getNumicone14(), 14);
					break;
				case 15:
					changeImage(fnc.getNumicone15(), 15);
					break;
				case 16:
					changeImage(fnc.getNumicone16(), 16);
					break;
				case 17:
					changeImage(fnc.getNumicone17(), 17);
					break;
				case 18:
					changeImage(fnc.getNumicone18(), 18);
					break;
				case 19:
					changeImage(fnc.getNumicone19(), 19);
					break;
				case 20:
					changeImage(fnc.getNumicone20(), 20);
					break;
				case 21:
					changeImage(fnc.getNumicone21(), 21);
					break;
				case 22:
					changeImage(fnc.getNumicone22(), 22);
					break;
				case 23:
					changeImage(fnc.getNumicone23(), 23);
					break;
				case 24:
					changeImage(fnc.getNumicone24(), 24);
					break;
				case 25:
					changeImage(fnc.getNumicone25(), 25);
					break;
				case 26:
					changeImage(fnc.getNumicone26(), 26);
					break;
				case 27:
					changeImage(fnc.getNumicone27(), 27);
					break;
				case 28:
					changeImage(fnc.getNumicone28(), 28);
					break;
			}
		}
		db.close();
	}

	/**
	 * super runs first and normally finishes the activity; the timer is stopped right after, so no
	 * poll outlives the screen.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		stopTimertask(getWindow().getDecorView().getRootView());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// However the screen ends, its Timer thread must not go on polling for it.
		stopTimertask(null);
	}

	/**
	 * Shows message in a MessageBox dialog over this activity; alertType is passed through,
	 * "WARNING" in the not-connected case.
	 */
	private void ShowErrorMessage(String message, String alertType)
	{
		MessageBox mbox = new MessageBox();
		mbox.showDialog(AllFonctionsExecute.this, message, alertType);
	}

	// Ecrit une ligne "adresse;nom;icone;numero" dans le fichier de selection des fonctions
	private void saveDataListeFonctions(String name, String icon, int locoAddress, int functionNumber) throws FileNotFoundException
	{
		// Context.MODE_PRIVATE replaces the file, so only the last line written
		// is kept. name and icon must not contain ";" or a line break, or the line no longer
		// splits into its four fields.
		FileOutputStream stream = openFileOutput("RtD_FuncAllSelect.cfg", Context.MODE_PRIVATE);
		// The writer encodes the line with the platform's default charset.
		OutputStreamWriter writer = new OutputStreamWriter(stream);
		try
		{
			writer.write(String.valueOf(locoAddress) + ";" + name + ";" + icon + ";" + String.valueOf(functionNumber) + "\r\n");
			// Closing the writer flushes the line and closes the underlying stream.
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// Lit la premiere ligne du fichier de selection des fonctions
	private String readDataFromListeFonctions() throws IOException
	{
		// Returns the first line of RtD_FuncAllSelect_1.cfg, or the empty string when the file is
		// missing or empty; a missing file is caught here, while other IOExceptions reach the
		// caller.
		try
		{
			FileInputStream stream = openFileInput("RtD_FuncAllSelect_1.cfg");
			if (stream != null)
			{
				InputStreamReader reader = new InputStreamReader(stream);
				// readLine drops the line break, so the caller gets only the fields.
				String line = new BufferedReader(reader).readLine();
				if (line != null)
				{
					return line;
				}
			}
			stream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	// Adresse courte (< 100) sur un octet, adresse longue avec les bits 0xC0 sur l'octet haut
	private byte[] CalcEngineAddress(int address)
	{
		// addr[0] is the low byte and addr[1] the high byte, and callers put addr[1] first in the
		// frame; a short address leaves addr[1] at Java's default of 0.
		byte[] addr = new byte[2];
		// Example: 3 gives {0x03, 0x00}; 100 gives {0x64, 0xC0}; 1234, which is 0x04D2, gives low
		// 0xD2 and high (0x0400 | 0xC000) >> 8 = 0xC4.
		if (address < 100)
		{
			addr[0] = (byte) address;
		}
		else
		{
			addr[0] = (byte) (address & 0xFF);
			addr[1] = (byte) (((address & 0xFF00) | 0xC000) >> 8);
		}
		return addr;
	}

	/**
	 * Reads the momentFunction fields, unlike findMomentFunction, which reads functionTypes: 0
	 * when the field is 0, 1 for any other value, and -1 for an index outside 0 to 28.
	 */
	private int findMoment(int index)
	{
		switch (index)
		{
			case 0:
				if (momentFunction0 == 0)
					return 0;
				return 1;
			case 1:
				if (momentFunction1 == 0)
					return 0;
				return 1;
			case 2:
				if (momentFunction2 == 0)
					return 0;
				return 1;
			case 3:
				if (momentFunction3 == 0)
					return 0;
				return 1;
			case 4:
				if (momentFunction4 == 0)
					return 0;
				return 1;
			case 5:
				if (momentFunction5 == 0)
					return 0;
				return 1;
			case 6:
				if (momentFunction6 == 0)
					return 0;
				return 1;
			case 7:
				if (momentFunction7 == 0)
					return 0;
				return 1;
			case 8:
				if (momentFunction8 == 0)
					return 0;
				return 1;
			case 9:
				if (momentFunction9 == 0)
					return 0;
				return 1;
			case 10:
				if (momentFunction10 == 0)
					return 0;
				return 1;
			case 11:
				if (momentFunction11 == 0)
					return 0;
				return 1;
			case 12:
				if (momentFunction12 == 0)
					return 0;
				return 1;
			case 13:
				if (momentFunction13 == 0)
					return 0;
				return 1;
			case 14:
				if (momentFunction14 == 0)
					return 0;
				return 1;
			case 15:
				if (momentFunction15 == 0)
					return 0;
				return 1;
			case 16:
				if (momentFunction16 == 0)
					return 0;
				return 1;
			case 17:
				if (momentFunction17 == 0)
					return 0;
				return 1;
			case 18:
				if (momentFunction18 == 0)
					return 0;
				return 1;
			case 19:
				if (momentFunction19 == 0)
					return 0;
				return 1;
			case 20:
				if (momentFunction20 == 0)
					return 0;
				return 1;
			case 21:
				if (momentFunction21 == 0)
					return 0;
				return 1;
			case 22:
				if (momentFunction22 == 0)
					return 0;
				return 1;
			case 23:
				if (momentFunction23 == 0)
					return 0;
				return 1;
			case 24:
				if (momentFunction24 == 0)
					return 0;
				return 1;
			case 25:
				if (momentFunction25 == 0)
					return 0;
				return 1;
			case 26:
				if (momentFunction26 == 0)
					return 0;
				return 1;
			case 27:
				if (momentFunction27 == 0)
					return 0;
				return 1;
			case 28:
				if (momentFunction28 == 0)
					return 0;
				return 1;
			default:
				return -1;
		}
	}

	/**
	 * The body is empty, so calling it changes nothing on this screen.
	 */
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

}
