package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

// ########################################################################################
// Subtitle	: AccessoryAdd -- Main Add Screen listener of add New Accessory 
//		:			SQLite Table service
// Filename	: AccessoryAdd.java
// Project	: RtDrive
// ########################################################################################
public class AccessoryAdd extends Activity implements AdapterView.OnItemSelectedListener {

	private Button btsave;
	private Button btconfig;
	private TextView tbaddress;
    private TextView tbname;
    private TextView tbtime;
    private Spinner spicone;
    private Spinner sptypes;
    private TextView tbaddress1;
    private TableRow nextaddr;
    SQLiteDatabaseHandler db;
    private boolean debugmode=false;
    /** Icons Declare for Icones Choices **/
	String typeofaccessory = "";
	Integer numicone = 0;
	/**
	 * Default number of states, replaced from the states table on save.
	 */
	Integer stateacc =2;
	private String[] listtypes;
	private Context context;
	/**
	 * Spinner positions 0..41 index this array, images, iconenumber, states and typeaccs in
	 * parallel. All five must keep 42 entries in the same order. MyAdapter takes its row count
	 * from this array.
	 */
	String[] Imagedescription = {"","","","","","","","","","", // 1 ... 10
								 "","","","","","","","","","",   // 11..20
								 "","","","","","","","","","",   // 21..30
								 "","","","","","","","","","",   // 31..40
								 "","",																				// 41..42
};
    // Array of integers points to the icon images
	Integer[] images = {
			R.drawable.a10,R.drawable.a20,R.drawable.a30,R.drawable.a40,R.drawable.a50, // 1 ... 5
			R.drawable.a60,R.drawable.a70,R.drawable.a80,R.drawable.a90,R.drawable.a100, // 6 ... 10
			R.drawable.a110,R.drawable.a120,R.drawable.a130,R.drawable.a140,R.drawable.a150, // 11 ... 15
			R.drawable.a160,R.drawable.a170,R.drawable.a180,R.drawable.a190,R.drawable.a200, // 16 ... 20
			R.drawable.a210,R.drawable.a220,R.drawable.a230,R.drawable.a240,R.drawable.a250, // 21 ... 25
			R.drawable.a260,R.drawable.a270,R.drawable.a280,R.drawable.a290,R.drawable.a300, // 26 ... 30
			R.drawable.a310,R.drawable.a320,R.drawable.a330,R.drawable.a340,R.drawable.a350, // 31 ... 35
			R.drawable.a360,R.drawable.a370,R.drawable.a380,R.drawable.a390,R.drawable.a400, // 36 ... 40
			R.drawable.a410,R.drawable.a420
	};
	
	// Numero Icone of each Accessory icon
	Integer[] iconenumber = {10,20,30,40,50,60,70,80,90,100,			// 1 ... 10
			                 110,120,130,140,150,160,170,180,190,200,   // 11 ... 20
			                 210,220,230,240,250,260,270,280,290,300,   // 21 ... 30
			                 310,320,330,340,350,360,370,380,390,400,   // 31 ... 40
			                 410,420};                                  // 41 ... 42
	
	// Number of state at the icone selected
	Integer[] states = {2,2,3,2,3,2,2,2,3,4, // 1.....10
						2,3,2,2,2,3,2,4,2,2, // 11...20
						2,4,4,2,2,2,2,2,2,2, // 21...30
						2,2,2,2,3,4,2,2,3,3, // 31...40
						4,3}; // 41 ...42
	
	// Types of the Accessory, as position in the types spinner
	Integer[] typeaccs = {1,1,1,2,2,2,1,1,1,1, // 1....10
			              1,1,1,0,0,0,0,0,0,0, // 11...20
			              0,0,0,2,2,2,2,2,2,2, // 21...30
			              2,2,2,1,1,1,1,1,1,1, // 31...40
			              1,1};  // 41 ...42
	private boolean demoversion=false;
	private int nbrecords=3;
	List<Accessory> accessories = new LinkedList<Accessory>();
	/**
	 * Last integer read from the config file after the Config activity returns. -1 triggers a
	 * warning.
	 */
	private int accessorynumberresult=0;
	/**
	 * Starts true, so Config is refused until the first save. Only edits to the two address fields
	 * set it back; name and time edits do not.
	 */
	private boolean change=true;
	
	public void addListenerOnSpinnerItemSelection() {

    	// Looking for Accessory Type Selection
		spicone = (Spinner) findViewById(R.id.spaddicone);
		// The activity listens to both spinners; onItemSelected tells them apart by view id.
		spicone.setOnItemSelectedListener(this);
		sptypes = (Spinner) findViewById(R.id.spaddtype);
		sptypes.setOnItemSelectedListener(this);
	}
	
	private void ShowErrorMessage (String message,String alertType) {
	
		MessageBox Mb = new MessageBox();
	    Mb.showDialog(this,message,alertType);
		return;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_accessory);
		context = getApplicationContext();
		
		// Connect Accessory Buttons
		btsave = (Button) findViewById(R.id.btsaveaddacc);
		btsave.setOnClickListener(onClickListener);
		btconfig = (Button) findViewById(R.id.btconfigaddacc);
		btconfig.setOnClickListener(onClickListener);

        // Connect Accessory Text fields
		tbaddress=(TextView) findViewById(R.id.tbaddaddress);
		tbaddress.addTextChangedListener(addressWatcher);
		tbaddress1=(TextView) findViewById(R.id.tbaddaddress1);
		tbaddress1.addTextChangedListener(addressWatcher);
		tbname=(TextView) findViewById(R.id.tbaddname);
		tbtime=(TextView) findViewById(R.id.tbaddtime);
		nextaddr=(TableRow) findViewById(R.id.nextaddress);
		
		// Creating the Spinners of Types 
		listtypes = new String[] {getResources().getString(R.string.label13_activity_add_accessory),
				                  getResources().getString(R.string.label14_activity_add_accessory),
				                  getResources().getString(R.string.label15_activity_add_accessory)};
		
		 // Spinner Drop down elements
		 addListenerOnSpinnerItemSelection();
		 // Spinner element
		 spicone.setAdapter(new MyAdapter(AccessoryAdd.this, R.layout.customspinner, Imagedescription));
		 
		 // Spinner click Types listener
		 // Creating adapter for spinner
         ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,listtypes){
         	// Styles only the closed spinner view; the drop-down rows use spinner_center_item.
         	public View getView(int position, View convertView,ViewGroup parent) {
         		 View v = super.getView(position, convertView, parent);
         		 ((TextView) v).setGravity(Gravity.CENTER);
         		 ((TextView) v).setTextColor(Color.parseColor("#00FF00"));
       		     return v;
         	}
         };
         dataAdapter.setDropDownViewResource(R.layout.spinner_center_item);
         sptypes.setAdapter(dataAdapter);
         // Matches the types spinner's initial position 0 until a selection arrives.
         typeofaccessory=getResources().getString(R.string.label13_activity_add_accessory);
       
		//Forcing the Activity in the portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Open the database handler
		this.db = new SQLiteDatabaseHandler(this);
		 
		context = getApplicationContext();	
		 
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Retrieinving the ID of Spinners
		switch (parent.getId()) {
		case R.id.spaddicone:
			// ON Spinner-1 get the selected-value into "numicone" variable
			// Setting the Type of Accessory selected and the number of States
	         numicone = position;
	         // Display Type	    
	         if (typeaccs[numicone]==0) 	sptypes.setSelection(0);
		     if (typeaccs[numicone]==1)	 	sptypes.setSelection(1);
		     if (typeaccs[numicone]==2)    	sptypes.setSelection(2);
		     // If number of State >2  NextAddress Anyway
		     if (states[numicone] >2){
		         nextaddr.setVisibility(View.VISIBLE);
		     }
		     else{
		    	 nextaddr.setVisibility(View.INVISIBLE);
		     }
		     break;
		case R.id.spaddtype:
    	     typeofaccessory =(String)sptypes.getSelectedItem();
		     break;
		}
		
	}

	public void onNothingSelected(AdapterView<?> view) {
		
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		/** Handles the clicks on the config and save buttons **/
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.btconfigaddacc:
				// The call from Add Accessory fires other Activity for Config
	              if (!MainActivity.isconnected)
	               {
	        ShowErrorMessage(getResources().getString(R.string.message_notconnected),"WARNING");
	                    return;
	               }
	              
	              // Config runs only on a record saved with no later address edit.
	              if (change==true){
	            		// Accessory not saved since the last change
	                	ShowErrorMessage(getResources().getString(R.string.label20_activity_add_accessory),"WARNING");
	              }
	              else{	
	              // Configure the selected Accessory if already saved
	              // Extract Address to put in a parameter to be written in RtDrive Accessory Config file
	              String address= tbaddress.getText().toString();
       	          // Put Selected Value into Config File
		          try {
			         // A file error is only printed; the Config activity is started anyway.
			         writeConfig(address);
		          } catch (FileNotFoundException e) {
			         e.printStackTrace();
		          }
	              // Calling new Activity to config one Accessory for external
	              Intent k = new Intent(AccessoryAdd.this, AccessoryConfig.class);
				  // Request code 1 is the case handled in onActivityResult.
				  startActivityForResult(k,1); // 1=> Add Accessory
	              }
	              break;
			case R.id.btsaveaddacc:
				// Save the Accessory
				// Check All informations if OK then dialog box for Address Exist
				if (tbaddress.getText().toString().trim().length() == 0 || tbaddress.getText().toString().equals("0")){
			    	// Field1 Error Message
		          	Toast.makeText(AccessoryAdd.this.context, R.string.label10_activity_add_accessory, Toast.LENGTH_LONG).show();
		          	return; 
				}
		        if (tbname.getText().toString().trim().length() == 0){
					// Field3 Error Message
					Toast.makeText(AccessoryAdd.this.context, R.string.label11_activity_add_accessory, Toast.LENGTH_LONG).show();
				    return;
			    }
				// Retrieving the Address from the Edit Text box
				if (nextaddr.getVisibility() == View.VISIBLE && (tbaddress1.getText().toString().trim().length() == 0 || tbaddress1.getText().toString().equals("0"))){
			    	// Field2 Error Message
		          	Toast.makeText(AccessoryAdd.this.context, R.string.label17_activity_add_accessory, Toast.LENGTH_LONG).show();
		          	return; 
				}
		        // This Accessory structure information will contain information accessories to be saved
		        int accessoryaddress = Integer.parseInt(tbaddress.getText().toString());
		        // -1 marks "no second address", the same value the short Accessory constructor
		        // uses.
		        int accessoryaddress1 = Integer.parseInt((nextaddr.getVisibility()) == View.VISIBLE? tbaddress1.getText().toString(): "-1"); //-1 for None
		        String accessoryname = tbname.getText().toString();
		        // An empty switch time is saved as 0, the field's start value.
		        int accessorytime= tbtime.getText().toString().trim().length() == 0 ? 0 : Integer.parseInt(tbtime.getText().toString());
		        // Looking if this Accessory Exist then Warning
		      	// Check if it is existing already
				Accessory obtainedaccessory = db.showOneAcc(accessoryaddress,0); 
			    if (obtainedaccessory.getAddress() == accessoryaddress){ 
			    	ShowErrorMessage(getResources().getString(R.string.label9_activity_add_accessory),"WARNING");
			    }else { // OK First  accessory Address not Used
		    	   if (obtainedaccessory.getAddress1() == accessoryaddress){ 
			    	        ShowErrorMessage(getResources().getString(R.string.label9_activity_add_accessory),"WARNING");
		    	   } else{
		    	// OK the Address Is not Already used
	            	// Checking of Second Address Accessory // 
		    	obtainedaccessory = db.showOneAcc(accessoryaddress,1);
		    	if (obtainedaccessory.getAddress() == accessoryaddress){ 
		    		ShowErrorMessage(getResources().getString(R.string.label9_activity_add_accessory),"WARNING");
		    	} else {
		    		// Other the Address Is not Already used
		    		if (obtainedaccessory.getAddress1() == accessoryaddress){ 
		    		 ShowErrorMessage(getResources().getString(R.string.label9_activity_add_accessory),"WARNING");
		    	   } else{
                        //Checking if the second Address is not Already Used
		    	      if (nextaddr.getVisibility() == View.VISIBLE){  // Double Exit
					    	// Check if it is existing already
							obtainedaccessory = db.showOneAcc(accessoryaddress1,0);
					    	if (obtainedaccessory.getAddress() == accessoryaddress1){ 
					    		ShowErrorMessage(getResources().getString(R.string.label9_activity_add_accessory),"WARNING");
					    		return;
					    	}
					    	if (obtainedaccessory.getAddress1() == accessoryaddress1){ 
					    		// Error Message
					    		ShowErrorMessage(getResources().getString(R.string.label9_activity_add_accessory),"WARNING");
					    		return;
					    	}
					    	// Checking of Second Address Accessory // 
					    	obtainedaccessory = db.showOneAcc(accessoryaddress1,1);
					    	if (obtainedaccessory.getAddress() == accessoryaddress1){ 
					    		ShowErrorMessage(getResources().getString(R.string.label9_activity_add_accessory),"WARNING");
					    		return;
					    	}
					    	if (obtainedaccessory.getAddress1() == accessoryaddress1){ 
					    		ShowErrorMessage(getResources().getString(R.string.label9_activity_add_accessory),"WARNING");
					    		return;
					    	}
					    } // End test of nextaddr.getVisibility()
		    	       
		    	// OK the Address Is not Already used
		        // Create a new temporary Configuration data like address, state0,1,2,and 3
		        // Building the Accessory Configuration with the default states 1, 2, 4 and 8
		        AccConfig obtnaccconfig = new AccConfig(accessoryaddress,1,2,4,8);
			    db.addAccConfig(obtnaccconfig);
			    
			    // The object returned by the last lookup is reused as the new record. All eleven
			    // fields are overwritten below, so none of the looked-up values reach addOneAcc.
			    obtainedaccessory.setAddress(accessoryaddress);
			    obtainedaccessory.setAddress1(accessoryaddress1);
			    obtainedaccessory.setName(accessoryname);
			    obtainedaccessory.setNumIcone(numicone); 	
			    obtainedaccessory.setTypeacc(typeofaccessory);
			    if (debugmode==true) Log.i("[RtD Info]","Numicone = "+String.valueOf(obtainedaccessory.getNumicone()*10));
			    // Position 9 gives states[9] = 4 states. Position 0 gives 2.
			    stateacc= findAccessoryState(obtainedaccessory.getNumicone());
			    if (debugmode==true) Log.i("[RtD Info]","Number of accessory states = "+stateacc);
			    obtainedaccessory.setState(stateacc);   // Retrieve the supposed state
			    obtainedaccessory.setSwtime(accessorytime);
			    // A new accessory starts with status -1 and output 0 on both channels.
			    obtainedaccessory.setStatus(-1);
			    obtainedaccessory.setOutput(0);
			    obtainedaccessory.setStatus1(-1);
			    obtainedaccessory.setOutput1(0);
			    db.addOneAcc(obtainedaccessory);  	
			    // Clearing the flag lets the Config button proceed.
			    change=false;
			    Toast.makeText(AccessoryAdd.this.context,R.string.label12_activity_add_accessory, Toast.LENGTH_LONG).show();
			    // Create a new List for AccessorySelect
				accessories = db.showAllAcc();
	    	} // end of check if the accessory0 is used as a second address on another accessory
		} // end of check if the accessory0 is used on another accessory
   	   } // end of check if the accessory0 is used as a second address on another accessory
	   } // end of check if the accessory0 is used on another accessory
	   break;
		}
	}
};  // End of public void onClick(View view)
   
	/**
	 * numiconeas must be a spinner position 0..41.
	 */
	private int findAccessoryState(int numiconeas){
		return states[numiconeas];
	}
	
	// Write Accessory Address for One connexion
	// This parameter will call Config procedure accessory by accessory	
    private void writeConfig(String address) throws FileNotFoundException {
    	
		// MODE_PRIVATE replaces any earlier content, so the file holds just this address, ended by
		// CR LF.
		FileOutputStream fos = openFileOutput("RtDrive_Accessory.cfg", Context.MODE_PRIVATE);
		OutputStreamWriter fout=new OutputStreamWriter(fos);
        try {
			fout.write(address+"\r\n");
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    private void readDataConfig() throws IOException{
        
		  try {
				FileInputStream fis = openFileInput("RtDrive_Accessory.cfg");
				if (fis != null) {
					// Create a buffer reader in order to be able to read the whole line.
					InputStreamReader tmp = new InputStreamReader(fis);
					BufferedReader reader = new BufferedReader(tmp);
					// Read the content line by line, the last line gives the result
					String ligne;
					while ((ligne = reader.readLine()) != null) {
					// Each line overwrites the previous value, so the last line wins. An empty or
					// missing file leaves the earlier value in place.
					accessorynumberresult=Integer.parseInt(ligne); 
			}
				fis.close();
			}
	    } catch (FileNotFoundException e1) {
		    e1.printStackTrace();
		}
	}
    
    /**
	* This method is called when the sending activity has finished, with the
	* result it supplied.
	* 
	* @param requestCode
	*            The original request code as given to startActivity().
	* @param resultCode
	*            From sending activity as per setResult().
	* @param intent
	*            From sending activity as per setResult().
  	* @return void
     **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1: 
			// Finished Accessory Configuration
			// Reterieve the result of Accessory Configuration
			// A result of -1 shows a warning
			try {
				readDataConfig();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// -1 reuses the "not saved" warning text.
			if (accessorynumberresult==-1){
				ShowErrorMessage(getResources().getString(R.string.label20_activity_add_accessory),"WARNING");
			}
	    break;
		}
	}    
	
	public class MyAdapter extends ArrayAdapter{

	  public MyAdapter(Context context, int textviewcustomspinner, String[] objects) {
	   super(context, textviewcustomspinner, objects);
	  }

	  @Override
	  public View getDropDownView(int position, View cnvtView, ViewGroup prnt){
	   return getCustomView(position, cnvtView, prnt);
	  }

	  @Override
	  public View getView(int pos, View cnvtView, ViewGroup prnt) {
	   return getCustomView(pos, cnvtView, prnt);
	  }

	  public View getCustomView(int position, View convertView, ViewGroup parent) {
		  
		  LayoutInflater inflater = getLayoutInflater();
		  // Object view receiving inflate configuration
		  View view1 = inflater.inflate(R.layout.customspinner, parent, false);

	   TextView label =  (TextView)view1.findViewById(R.id.tvLanguage);
	   label.setText(Imagedescription[position]);
	   label.setTextColor(Color.rgb(75, 180, 225));
	   ImageView icon = (ImageView)view1.findViewById(R.id.imgLanguage);
	   // position must be below images.length, which here equals the description count.
	   icon.setImageResource(images[position]);
	   return view1;
	  }
	}
  
    // Adapter for Spinner for Image Selection
    public class SimpleImageArrayAdapter extends ArrayAdapter<Integer> {
		private Integer[] images;

		public SimpleImageArrayAdapter(Context context, Integer[] images) {
			super(context, android.R.layout.simple_spinner_item, images);
			this.images = images;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getImageForPosition(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getImageForPosition(position);
		}

		/**
		 * A new view is built on every call, with the image set as the background.
		 */
		private View getImageForPosition(int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setBackgroundResource(images[position]);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			return imageView;
		}
	}
    
    /**
     * Attached only to the two address fields. Any edit there marks the record unsaved.
     */
    private TextWatcher addressWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        	AccessoryAdd.this.change=true;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };
}
