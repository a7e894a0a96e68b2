/*
 * Lets the user pick a stored locomotive and delete it, along with its picture record and its
 * function records, after a confirmation dialog. onCreate builds both spinners, opens the shared
 * database handler, fills the name spinner and shows the first locomotive. Choosing a name in the
 * spinner, or coming back from LocomotiveList after tapping the picture, refreshes the read-only
 * address, name, max speed, speed-step and image. The loconumber field holds the address of the
 * locomotive on screen, and the dialog's OK button deletes every record keyed by that address.
 * After a delete the spinner is reloaded, or the screen closes when no locomotive is left.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DeleteLoco extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Shared handler for all reads and the main delete; it is closed only when the Locomotives
	 * table becomes empty and the activity finishes.
	 */
	private SQLiteDatabaseHandler db;	// database handler
	private ImageView imgloco;			// image locomotive
	private String[] listlocos;			// Spinner list
	private String[] listspeedsteps;	// Speedsteps list
	private Context context;			// DB context
	private Spinner sploconame;			// locomotive name
	private Spinner spspeedstep;		// Speedstep configured
	private String selspeedcrans;		// Speedsteps selected
	private Button btsave;				// button "OK"
	private TextView tbaddress;			// TextBox Address
	private TextView tbname;			// TextBox name
	private TextView tbspeed;			// TextBox Speed
	private Integer result;				// dialog result, -2 (CANCEL)
	/**
	 * Latest result of db.showAll(), in database order; findLocoAddress searches it to turn a
	 * spinner name back into an address.
	 */
	List<Locomotive> locomotives = new LinkedList<Locomotive>();
	private Locomotive loc;
	private Integer locoaddressmemory;
	/**
	 * Address of the locomotive on screen; the OK handler passes it to every lookup and delete, so
	 * it must be set before the dialog opens.
	 */
	private int loconumber;
	/**
	 * Reused buffer of names, cleared on each reload so repeated loads don't pile up entries.
	 */
	private List<String> mylistloco = new ArrayList<String>();
	
	/**
	 * Hands the text and an alert type such as "WARNING" to MessageBox, which shows it over this
	 * activity.
	 */
	private void ShowErrorMessage(String message,String alertType){		
		MessageBox  msgerr = new MessageBox ();
		msgerr.showDialog(DeleteLoco.this, message,alertType);	
	}
				
	// 	Listener for Button OK
	private View.OnClickListener onClickListenerDelete = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Only the OK button triggers the dialog; the question text comes from string
			// resources.
			if (v.getId() == R.id.btsavedelloco){
				
				String strMessage = ""; // message delete
				strMessage = getResources().getString(R.string.label3_activity_delete_loco);
				ShowMessage(strMessage);
			}					
		}
	};
	
	/**
	 * Builds a cancelable dialog with no title from customdialog1; OK runs the whole delete, while
	 * Cancel sets result to -2 and dismisses.
	 */
	private void ShowMessage(String strMessage){
		
		new AlertDialog.Builder(DeleteLoco.this);
		final Dialog dialog = new Dialog (DeleteLoco.this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable (true);
		dialog.setContentView(R.layout.customdialog1);
		TextView txt = (TextView) dialog.findViewById(R.id.text_dialog1);
		txt.setText(strMessage);
		ImageView edt = (ImageView) dialog.findViewById(R.id.a);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_dialog_ok);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			// deleteLocomotive takes the record object, so the row is loaded first by the current
			// address.
			Locomotive loco = db.showOne(loconumber);	
			db.deleteLocomotive(loco);
			
			tbaddress.setText("");
			tbname.setText("");
			tbspeed.setText("");			
			// The extension record, which holds the picture bytes read in onItemSelected, is
			// removed through its own handler that is closed right away.
			SQLiteDatabaseHandler dbext = new SQLiteDatabaseHandler(context);		
			LocomotiveExt locoext = dbext.showOneLocExt(loconumber);
			dbext.deleteLocomotiveExt(locoext);
			dbext.close();
			
			// The function assignments are split into two records, Fonction and Fonctions, both
			// keyed by the same address and both deleted here.
			SQLiteDatabaseHandler dbfonctions = new SQLiteDatabaseHandler(context);
			Fonction fonct = new Fonction();
			Fonctions fonctionss = new Fonctions();
			fonct = dbfonctions.showOneFonction(loconumber);
			fonctionss = dbfonctions.showOneFonctions(loconumber);
			dbfonctions.deleteFonction(fonct);
			dbfonctions.deleteFonctions(fonctionss);
			dbfonctions.close();
			
			dialog.dismiss();
			Toast.makeText(context, R.string.label2_activity_delete_loco, Toast.LENGTH_LONG).show();
			
			// With no locomotive left the spinner would be empty, so the handler is closed and the
			// screen ends; otherwise the name list is rebuilt from the database.
			boolean blnIsEmpty = db.isTableEmpty("Locomotives");		
			
			if (blnIsEmpty == true){
				db.close();
				finish();
			}
			else{
				loadLocomotives();		
			}
			
			}
		});
		
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result = -2;
				dialog.dismiss();
			}
		});


		dialog.show();
	}
		
	/**
	 * Must run before loadLocomotives, which sets its adapter on sploconame. The speed-step
	 * spinner is disabled, so it only shows the stored value.
	 */
	public void addListenerOnSpinnerItemSelection()	{
		
		spspeedstep = (Spinner) findViewById(R.id.spdelspeedsteps);
		spspeedstep.setOnItemSelectedListener(this);	    
		spspeedstep.setEnabled(false);
		
		sploconame = (Spinner) findViewById(R.id.spdellocomotive);	    
		sploconame.setOnItemSelectedListener(this);
	}

	// load Spinner
    private void loadLocomotives(){
		    	
	   	// Read Database SQLite
	   	locomotives = db.showAll();
 	   	// Names are rebuilt from scratch on every call, including after each delete.
 	   	mylistloco.clear();
	   	
	   	for(int i = 0; i < locomotives.size(); i++){
	   		mylistloco.add(locomotives.get(i).getName());
	   	}
	   	
	  	// Sorted alphabetically, so spinner positions don't follow database order; that is why
	  	// lookups go by name through findLocoAddress.
	  	Collections.sort(mylistloco);
	   	listlocos = mylistloco.toArray(new String[mylistloco.size()]);
    
    	// Initializing an ArrayAdapter
    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
    	android.R.layout.simple_spinner_item, listlocos)
    	{
    	// Centers the closed spinner's text and colors it green; the dropdown rows use
    	// spinner_center_item instead.
    	public View getView(int position, View convertView, ViewGroup parent)
    	  {
    	    View view = super.getView(position, convertView, parent);
    	    TextView tv = (TextView) view;
    	    tv.setGravity(Gravity.CENTER);
    	    tv.setTextColor(Color.parseColor("#00FF00")); // for drop down item menu before selecting
    	    return view;
    	  }
    	};
    	
    	spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_center_item);
    	sploconame.setAdapter(spinnerArrayAdapter);
    	
    }
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_loco);
						
		imgloco = (ImageView)findViewById(R.id.imgdeleteloco);
		imgloco.setClickable(true);
		imgloco.setOnClickListener(this);
		
		btsave = (Button)findViewById(R.id.btsavedelloco);
		btsave.setOnClickListener(onClickListenerDelete);
		tbaddress = (TextView)findViewById(R.id.tbdeladdress);
		tbname = (TextView)findViewById(R.id.tbdelname);
		tbspeed = (TextView)findViewById(R.id.tbdelspeed);
		tbaddress.setEnabled(false);
		tbname.setEnabled(false);
		tbspeed.setEnabled(false);
		// The order 14, 28, 128 gives positions 0, 1 and 2, which onItemSelected and
		// displayLocomotive select by value.
		listspeedsteps = new String[]{"14", "28", "128"}; 
		addListenerOnSpinnerItemSelection();
		
		// Create an ArrayAdapter
		ArrayAdapter<String> speedstepArrayAdapter = new ArrayAdapter<String>(this,
		   		android.R.layout.simple_spinner_item, listspeedsteps)
		   	    {
		   	    public View getView(int position, View convertView, ViewGroup parent)
		   	      {
		   	    View view = super.getView(position, convertView, parent);
		   	    TextView tv = (TextView) view;
		   	    tv.setGravity(Gravity.CENTER);
		   	    return view;
		   	    }
			};
		speedstepArrayAdapter.setDropDownViewResource(R.layout.spinner_center_item);
		spspeedstep.setAdapter(speedstepArrayAdapter);
			    
		selspeedcrans = "0";
		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Created before loadLocomotives, which reads from it.
		db = new SQLiteDatabaseHandler(this);					
		context = getApplicationContext();

		
		loadLocomotives();
		// Reads listlocos[0], so at least one locomotive must exist when this screen opens. The
		// Integer address is turned into text here and parsed back inside displayImage.
		displayImage(String.valueOf(findLocoAddress(listlocos[0])), listlocos[0]);
		displayLocomotive(listlocos[0]);
		
		
	}
	
	

	/**
	 * Linear scan by name. The first match wins, so with duplicate names the earlier record in
	 * database order is used. Example: with A at address 3 and B at 5, "B" returns 5, and an
	 * unknown name returns -1.
	 */
	private Integer findLocoAddress(String name){
		for(int i = 0; i < locomotives.size(); i++){
			if (locomotives.get(i).getName().equals(name)){
				return locomotives.get(i).getAddress();
			}
		}
		return -1;
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_delete_loco, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	

	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	
		// Both spinners share this listener, and the view id tells them apart.
		switch (parent.getId()) {
		
		//locomotive selected
		case R.id.spdellocomotive:
			sploconame.setSelection(position);
			
			loconumber = findLocoAddress((String)sploconame.getSelectedItem());
			Locomotive loco = db.showOne(loconumber);
			tbaddress.setText(String.valueOf(loco.getAddress()));
			tbname.setText(loco.getName());
			tbspeed.setText(String.valueOf(loco.getVmax()));
			locoaddressmemory = loco.getAddress();
			
			// Maps a stored speed-step of 14, 28 or 128 to spinner position 0, 1 or 2; any other
			// value leaves the previous selection.
			int speed =  loco.getVcran();
			if(speed == 14)spspeedstep.setSelection(0);
			if(speed == 28)spspeedstep.setSelection(1);
			if(speed == 128)spspeedstep.setSelection(2);

    		try{
    			LocomotiveExt locoext = db.showOneLocExt(loconumber);
    			// An extension address of 0 is taken as "no stored picture", so the default
    			// drawable is shown.
    			if (locoext.getAddress() != 0){
    				byte[] outImage = locoext.getImgLoco();
    				Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
    				ImageView image = (ImageView) findViewById(R.id.imgdeleteloco);
    				image.setImageBitmap(theImage);
    			}
    			else{
    				ImageView image = (ImageView) findViewById(R.id.imgdeleteloco);
    				image.setImageResource(R.drawable.loco);
    			}
    		}
    		catch(Exception ex)
    		{
    			// Any failure while loading or decoding the picture is printed and swallowed, and
    			// the fields set above stay filled.
    			ex.printStackTrace();
    		}
    		
    		break;	
				
			//selection speedsteps
			case R.id.spdelspeedsteps:
				// Stores the chosen step as text, e.g. "28".
				spspeedstep.setSelection(position);
				selspeedcrans = (String)spspeedstep.getSelectedItem();
			break;
		}
	}
	
	/**
	 * Uses a short-lived handler that is closed before the bitmap is decoded, and scales the
	 * picture to 600x200 without filtering. With no extension record it falls back to the default
	 * drawable.
	 */
	private void displayImage(String address, String name){
 			
		SQLiteDatabaseHandler db1 = new SQLiteDatabaseHandler(getApplicationContext());
		LocomotiveExt loc = db1.showOneLocExt(Integer.parseInt(address));
		Locomotive loco = db1.showOne(Integer.parseInt(address));
		db1.close();
		
		if (loc != null) {
			byte[] outImage = loc.getImgLoco();
			Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
			ImageView image = (ImageView) findViewById(R.id.imgdeleteloco);
			int h = image.getHeight();
			int w = image.getWidth();
			image.setImageBitmap(Bitmap.createScaledBitmap(theImage, 600, 200, false));
		}
		else{
			ImageView image = (ImageView) findViewById(R.id.imgdeleteloco);
			image.setImageResource (R.drawable.loco);
		}
	}	
	
	 private void displayLocomotive(String name){  		
		
	 		// Same display steps as the spinner branch of onItemSelected, but looked up from a
	 		// name. When the extension address is non-zero, the unscaled bitmap set here replaces
	 		// the one displayImage set just before.
	 		loconumber = findLocoAddress(name);
	 		Locomotive loco = db.showOne(loconumber);
	 		tbaddress.setText(String.valueOf(loco.getAddress()));
	 		tbname.setText(loco.getName());
	 		tbspeed.setText(String.valueOf(loco.getVmax()));
	 		locoaddressmemory = loco.getAddress();
			int speed =  loco.getVcran();
			if(speed == 14)spspeedstep.setSelection(0);
			if(speed == 28)spspeedstep.setSelection(1);
			if(speed == 128)spspeedstep.setSelection(2);

    		try{
    			LocomotiveExt locoext = db.showOneLocExt(loconumber);
    			if (locoext.getAddress() != 0){
    				byte[] outImage = locoext.getImgLoco();
    				Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
    				ImageView image = (ImageView) findViewById(R.id.imgdeleteloco);
    				image.setImageBitmap(theImage);
    			}
    			else{
    				ImageView image = (ImageView) findViewById(R.id.imgdeleteloco);
    				image.setImageResource(R.drawable.loco);
    			}
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
	    }

	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	//************************ update image *****************************************
	
		@Override
		protected void onActivityResult (int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			String address=null,name=null;
			
			// Request code 1 is the LocomotiveList launch in onClick. Without an "address" extra
			// nothing on screen changes; otherwise "loconame" picks the locomotive to show.
			if (requestCode == 1){
				String addr = data.getStringExtra("address");				
				if (addr != null) address = addr;				
				else return;
				
				name = data.getStringExtra("loconame");				
				displayImage(address,name);
				displayLocomotive(name);
			}
		   			
		}

		@Override
		public void onClick(View v) {
			

			// Tapping the picture opens LocomotiveList only when the database holds at least one
			// locomotive; otherwise a warning is shown.
			if (v.getId() == R.id.imgdeleteloco){
			
				SQLiteDatabaseHandler db;
				List<Locomotive> locomotives = new LinkedList<Locomotive>();
			 	db = new SQLiteDatabaseHandler(this);
			 	 	
			 	// Read Database SQLite
		   	locomotives = db.showAll();
		   	// This local handler shadows the field and is closed as soon as the list has been
		   	// read.
		   	db.close();
				
				if (locomotives.size() > 0){
					
					Intent intent = new Intent(this, LocomotiveList.class);
					// Crée un Bundle
					Bundle bundle = new Bundle();
					// The "NoButton" extra set to "yes" is read by LocomotiveList; the pick comes
					// back through onActivityResult.
					bundle.putString("NoButton","yes");	
						
					// Place le Bundle dans l'Intent					
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
				else{
					ShowErrorMessage(getResources().getString(R.string.message_emptydata),"WARNING");
				}					 	
				
			}
								
		}
	//******************************************************************************	
}
