/*
 * Edits one stored accessory. Picking a name in the accessory spinner loads that record from
 * SQLiteDatabaseHandler into the name, address, second-address and switch-time fields and into the
 * icon and type spinners. The save button then validates the edits, rejects addresses already held
 * by another record, makes sure an AccConfig row exists for the address, deletes the old record
 * and inserts the edited one. The chosen icon position drives the rest of the form through the
 * parallel tables below: it sets the state count, the type spinner and whether the second-address
 * row is shown. The config button hands the entered address to AccessoryConfig through a private
 * file, and the same file is read back when that activity returns. Fields such as oldaddress,
 * accnumber, numicone, stateacc and change carry values from the spinner callback to the save
 * handler, so saving relies on values set when an accessory was selected.
 */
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
import android.view.KeyEvent;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 *  AccessoryModify perform the accessories modification.
 *
 */

public class AccessoryModify extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Marks the form as edited once either address field changes, since the watcher is attached to
     * both. The setText calls made when an accessory is loaded also fire it.
     */
    private TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            change = true;
        }
    };




    private Button btsave;
	private Button btconfig;
	private Context context;
	private TextView tbaddress;
	private TextView tbaddress1;
	private TextView tbname;
    private TextView tbtime;
	/**
	 * Sorted accessory names backing the accessory spinner; onInit and loadAccessories rebuild it.
	 */
	private String[] listaccessories;
	/**
	 * The three type labels in type spinner order 0 to 2, which onItemSelected matches against a
	 * stored type.
	 */
	private String[] listtypes;
	private Spinner spicone;
	private Spinner sptypes;
	private Spinner spaccessory;
	/**
	 * Row holding the second address field; its visibility decides whether the save handler reads,
	 * validates and conflict-checks tbaddress1.
	 */
	private TableRow nextaddr;
	private Integer accaddressmemory;
	
	/**
	 * Type label saved with the accessory; onCreate sets it to the first label, and the type
	 * spinner replaces it on each selection.
	 */
	String typeofaccessory="";
    /**
     * Icon spinner position, saved as the accessory's icon number and used as the index into
     * states and typeaccs.
     */
    Integer numicone=0;
    /**
     * State count of the current icon, taken from states; it stays 2 until an icon is selected.
     */
    Integer stateacc=2;
    /**
     * Address of the record as last loaded or saved; the primary-address conflict checks are
     * skipped while the entered address still equals it.
     */
    private int oldaddress;

	SQLiteDatabaseHandler db;
    /**
     * Address of the accessory picked in the spinner, found by name; save uses it to fetch and
     * delete the old record.
     */
    private int accnumber;
    private String nameofaccessory;

	/**
	 * Label texts for the icon spinner, read by MyAdapter at the same position as images; both
	 * arrays have 42 entries.
	 */
	String[] Imagedescription = {"","","","","","","","","","",
		 								     "","","","","","","","","","",
		                                     "","","","","","","","","","",
		                                     "","","","","","","","","","",
		                                     "",""};
						     
	// Associate the description image table to the image resources

	Integer[] images = {R.drawable.a10,R.drawable.a20,R.drawable.a30,R.drawable.a40,R.drawable.a50,
		    			R.drawable.a60,R.drawable.a70,R.drawable.a80,R.drawable.a90,R.drawable.a100,
		                R.drawable.a110,R.drawable.a120,R.drawable.a130,R.drawable.a140,R.drawable.a150,
		                R.drawable.a160,R.drawable.a170,R.drawable.a180,R.drawable.a190,R.drawable.a200,
		                R.drawable.a210,R.drawable.a220,R.drawable.a230,R.drawable.a240,R.drawable.a250,
		                R.drawable.a260,R.drawable.a270,R.drawable.a280,R.drawable.a290,R.drawable.a300,
		                R.drawable.a310,R.drawable.a320,R.drawable.a330,R.drawable.a340,R.drawable.a350,
		                R.drawable.a360,R.drawable.a370,R.drawable.a380,R.drawable.a390,R.drawable.a400,
		                R.drawable.a410,R.drawable.a420};
			
	 /**
	  * Lists 10 to 420 in steps of 10, one entry per icon position.
	  */
	 Integer[] iconenumber = {10,20,30,40,50,
			                  60,70,80,90,100,
			                  110,120,130,140,150,
			                  160,170,180,190,200,
			                  210,220,230,240,250,
			                  260,270,280,290,300,
			                  310,320,330,340,350,
			                  360,370,380,390,400,
			                  410,420};
	 /**
	  * Per icon position, the number of states given to the accessory. A value above 2 makes
	  * onItemSelected show the second-address row; position 2, for example, holds 3.
	  */
	 Integer[] states = {2,2,3,2,3,
             2,2,2,3,4,
             2,3,2,2,2,
             3,2,4,2,2,
             2,4,4,2,2,
             2,2,2,2,2,
             2,2,2,2,3,
             4,2,2,3,3,
             4,3};
	 /**
	  * Per icon position, the type spinner position (0, 1 or 2) selected automatically when that
	  * icon is chosen; position 13, for example, holds 0.
	  */
	 Integer[] typeaccs = {1,1,1,2,2,
             2,1,1,1,1,
             1,1,1,0,0,
             0,0,0,0,0,
             0,0,0,2,2,
             2,2,2,2,2,
             2,2,2,1,1,
             1,1,1,1,1,
             1,1};
	 private boolean demoversion=false;
	private int nbrecords=3;
	 /**
	  * Records as last read from the database, in database order rather than the sorted spinner
	  * order; findAccAddress searches it by name.
	  */
	 List<Accessory> accessories= new LinkedList<Accessory>();
	 private List<String> mylistacc= new ArrayList<String>();
	 private boolean debugmode=false;
	 /**
	  * Last number parsed from the config file after AccessoryConfig returns; a value of -1 brings
	  * up a warning.
	  */
	 private int accessorynumberresult=0;
     private boolean change=false;
     /**
      * Set on any key press and never reset in this class. The config button is refused only when
      * both this flag and change are true.
      */
     private boolean usekeyboard=false;
     ArrayAdapter<String> adapter1=null;

	 /**
	  * Handles both buttons. Every refusal shows a message and breaks out of the switch before
	  * anything is written.
	  */
	 private View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btconfigmodifacc:

                    // MainActivity.isconnected is a static flag; without a connection nothing is
                    // written and AccessoryConfig is not started.
                    if (!MainActivity.isconnected) {
                        ShowErrorMessage(getResources().
                                getString(R.string.message_notconnected), "WARNING");
                        break;
                    }

                   if (change  && usekeyboard) {

                            ShowErrorMessage(getResources().
                                    getString(R.string.label20_activity_add_accessory),
                                    "WARNING");

                            break;
                   }

					// The address text is passed on exactly as typed, without the checks the save
					// branch applies.
					String mynumber=tbaddress.getText().toString();

					try {
						// writeConfig replaces the file contents, so the file then holds just this
						// one line. If the file cannot be opened, the stack trace is printed and
						// the activity is still started.
						writeConfig(mynumber);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
					Intent i = new Intent(AccessoryModify.this, AccessoryConfig.class);
					// Request code 1 is the one onActivityResult waits for before reading the file
					// back.
					startActivityForResult(i,1);
					
					break;
				case R.id.btsavemodifacc:
                    String nametext,timetext;
                    int addr,addr1,time;

                    // An address must be present and must not be the literal text "0"; trim also
                    // rejects an entry made only of spaces.
                    if (tbaddress.getText().toString().trim().length() == 0  || tbaddress.getText().toString().equals("0")) {

                        Toast.makeText(context, R.string.label10_activity_modify_accessory,
                                Toast.LENGTH_LONG)
                                .show();
                        break;
                    }

                    if (tbname.getText().toString().trim().length() == 0) {

                        Toast.makeText(context, R.string.label11_activity_modify_accessory,
                                Toast.LENGTH_LONG)
                                .show();
                        break;
                    }

                    if (nextaddr.getVisibility() == View.VISIBLE) {

                        if (tbaddress1.getText().toString().trim().length() == 0  || tbaddress1.getText().toString().equals("0")) {

                            Toast.makeText(context, R.string.label17_activity_modify_accessory,
                                    Toast.LENGTH_LONG)
                                    .show();
                            break;
                        }

                    }

                    addr = Integer.parseInt(tbaddress.getText().toString());


                    // -1 marks "no second address" and is what gets saved when the row is hidden.
                    addr1 = -1;
                    if (nextaddr.getVisibility() == View.VISIBLE) {
                        addr1 = Integer.parseInt(tbaddress1.getText().toString());
                    }

                    nametext = tbname.getText().toString();
                    Accessory tmpacc;

                    timetext=tbtime.getText().toString();
                    // An empty switch time is saved as 0, the field's start value.
                    time=timetext.trim().length() == 0 ? 0 : Integer.parseInt(timetext);

                    // Lookup with flag 0. The checks below reuse the result, and when no other
                    // lookup follows, this is the record object that gets saved.
                    tmpacc = db.showOneAcc(addr,0);

                    // Checks for the primary address run only when it differs from oldaddress, so
                    // re-saving at the same address does not clash with the accessory's own row.
                    // For example, if a record loaded at 12 is changed to 15, any record returned
                    // for 15 whose first or second address is 15 stops the save.
                    if (oldaddress != addr) {
                        if (tmpacc.getAddress() == addr) {

                            ShowErrorMessage(getResources().getString(R.string.label9_activity_modify_accessory),
                                    "WARNING");
                            break;

                        }

                        if (tmpacc.getAddress1() == addr) {

                            ShowErrorMessage(getResources().getString(R.string.label18_activity_modify_accessory),
                                    "WARNING");
                            break;

                        }

                        // The same two checks repeated with the lookup flag set to 1.
                        tmpacc = db.showOneAcc(addr, 1);

                        if (debugmode)
                            Log.i("[RTdDrive Info]", "numacc ==> " + String.valueOf(addr) + " Address ==> " + tmpacc.getAddress() + " Address1 ==> " + tmpacc.getAddress1());


                        if (tmpacc.getAddress() == addr) {

                            ShowErrorMessage(getResources().getString(R.string.label9_activity_modify_accessory),
                                    "WARNING");
                            break;

                        }

                        if (tmpacc.getAddress1() == addr) {
                            ShowErrorMessage(getResources().getString(R.string.label9_activity_modify_accessory),
                                    "WARNING");
                            break;
                        }

                    }


                    // The second address is checked whenever its row is shown, whether or not it
                    // was edited; the accessory's own row, still stored under oldaddress, is not
                    // counted as another user of it.
                    if (nextaddr.getVisibility() == View.VISIBLE) {

                        // The second-address checks mirror the primary ones, run against addr1
                        // with flags 0 and then 1.
                        tmpacc = db.showOneAcc(addr1,0);

                        if (tmpacc.getAddress() == addr1) {

                            ShowErrorMessage(getResources().getString(R.string.label9_activity_modify_accessory),
                                    "WARNING");
                            break;

                        }

                        if (tmpacc.getAddress1() == addr1) {

                            ShowErrorMessage(getResources().getString(R.string.label9_activity_modify_accessory),
                                    "WARNING");
                            break;

                        }

                        tmpacc = db.showOneAcc(addr1, 1);

                        if (tmpacc.getAddress() == addr1) {
                            ShowErrorMessage(getResources().getString(R.string.label9_activity_modify_accessory),
                                    "WARNING");
                            break;
                        }

                        if (tmpacc.getAddress1() == addr1 && tmpacc.getAddress() != oldaddress) {
                            ShowErrorMessage(getResources().getString(R.string.label9_activity_modify_accessory),
                                    "WARNING");
                            break;
                        }

                    }


                    AccConfig oneacc;


                    oneacc = new AccConfig(0,0,0,0,0);

                    // findAccConfig reports a missing row with address 0. In that case a row for
                    // addr is created with default states before the accessory is saved, so the
                    // saved address always has an AccConfig row.
                    oneacc = db.findAccConfig(addr);

                    if (oneacc.getAddress()==0) {

                        oneacc.setAddress(addr);

                        // Initialize states 0 to 3 with default values.

                        oneacc.setState0(1);
                        oneacc.setState1(0);
                        oneacc.setState2(0);
                        oneacc.setState3(0);

                        db.addAccConfig(oneacc);

                    }

                    if (debugmode)
                        Log.i("[RtD Info]", "Numicone = " + String.valueOf((numicone + 1) * 10));



                    // Reuse the last looked-up record and overwrite it with the entered values
                    Accessory accadd = tmpacc;
                    // accadd is the same object as the last record looked up above (flag 0 or 1,
                    // for addr or addr1). These setters overwrite its address, second address,
                    // name, icon, type, state count and switch time with the form values.
                    accadd.setAddress(addr);
                    accadd.setAddress1(addr1);
                    accadd.setName(nametext);
                    accadd.setNumIcone(numicone);
                    accadd.setTypeacc(typeofaccessory);
                    accadd.setState(stateacc);
                    accadd.setSwtime(time);

                    // The selected accessory's stored row is fetched again by accnumber and
                    // deleted before the edited record is inserted. This way a changed address
                    // moves the accessory instead of leaving a copy at the old address.
                    tmpacc=db.showOneAcc(accnumber,0);

                    db.deleteAccessory(tmpacc);

                    db.addOneAcc(accadd);


                    Toast.makeText(context, R.string.label12_activity_modify_accessory,
                            Toast.LENGTH_LONG)
                            .show();

                    // Clears the edit flag so the config button is allowed again after a save.
                    change=false;


                    // Rebuilds the spinner because the name may have changed.
                    loadAccessories();

                    // From now on the saved address counts as the accessory's own for the conflict
                    // checks.
                    oldaddress=addr;



					break;

				
				}		
				
			}

	};

    /**
     * Rereads every accessory, sorts the names and installs a fresh centered adapter on the
     * accessory spinner. It repeats the steps of onInit without the green text color and without
     * creating the handler, so db must already be set.
     */
    private void loadAccessories() {

        accessories=db.showAllAcc();

        // Cleared first because mylistacc is a field; otherwise the names would be appended to the
        // previous list.
        mylistacc.clear();

        for (int i = 0; i < accessories.size(); i++) {

                mylistacc.add(accessories.get(i).getName());
        }

        // Sorting makes spinner positions differ from the order of accessories, which is why
        // selections are resolved by name in findAccAddress.
        Collections.sort(mylistacc);

        listaccessories = mylistacc.toArray(new String[mylistacc.size()]);

        adapter1
                = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listaccessories) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setGravity(Gravity.CENTER);

                return v;
            }
        };

        adapter1.setDropDownViewResource(R.layout.spinner_center_item);
        spaccessory.setAdapter(adapter1);

    }




    /**
	 * This method implement the spinner handler
	 * 
	 */			
	public void addListenerOnSpinnerItemSelection() {

		// Binds the three spinners and routes all of them to onItemSelected, which tells them
		// apart by view id. onCreate and onInit use these fields, so this must run first.
		spicone = (Spinner) findViewById(R.id.spmodifaccicone);
		spicone.setOnItemSelectedListener(this);

		sptypes = (Spinner) findViewById(R.id.spmodifacctype);
		sptypes.setOnItemSelectedListener(this);

		spaccessory = (Spinner) findViewById(R.id.sptomodifacc);
		spaccessory.setOnItemSelectedListener(this);

	}

	/**
	 * Shows a MessageBox dialog with the given text and alert type label.
	 */
	private void ShowErrorMessage(String message,String alertType) {
		
		new MessageBox().showDialog(this, message ,alertType);
	}
	
	/**
	 * This method is the main part of the activity.
	 * The purpose of this method is to initialize the SQLite database
	 * and to dump the database accessory information into the spinner of the 
	 * activity.
	 * 
	 */
			
	private void onInit() {
		
		// The handler is created here, so loadAccessories and the save and selection callbacks
		// depend on onInit having run.
		db = new SQLiteDatabaseHandler(this);
		
		context=getApplicationContext();
		accessories=db.showAllAcc();
		
		for (int i = 0; i < accessories.size(); i++) {
            mylistacc.add(accessories.get(i).getName());      
        }

        Collections.sort(mylistacc);

		   listaccessories = mylistacc.toArray(new String[mylistacc.size()]);

            ArrayAdapter<String> adapter = 
    		new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listaccessories) {
           
            	@Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    ((TextView) v).setTextColor(Color.parseColor("#00FF00"));
                    return v;
                }
        };
        
        	adapter.setDropDownViewResource(R.layout.spinner_center_item);
        	spaccessory.setAdapter(adapter);

        change=false;
	 
	}
	 
	
	 /**
	   * This method is called when the activity is created. You
	   * can put initialization code in this method
	   * 
	   */
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_modify_accessory);
		 	
		 context=getApplicationContext();
		 	
		 btsave = (Button) findViewById(R.id.btsavemodifacc);
		 btsave.setOnClickListener(onClickListener);

		 btconfig = (Button) findViewById(R.id.btconfigmodifacc);
		 btconfig.setOnClickListener(onClickListener);
	        
		 tbaddress = (TextView) findViewById(R.id.tbmodifaccaddress);
		 // Both address fields share one watcher, so editing either one sets change.
		 tbaddress.addTextChangedListener(addressWatcher);

		 tbaddress1 = (TextView) findViewById(R.id.tbmodifaccaddress1);
         tbaddress1.addTextChangedListener(addressWatcher);

		 tbname = (TextView) findViewById(R.id.tbmodifaccname);
        
		 tbtime= (TextView) findViewById(R.id.tbmodifacctime);

		 nextaddr=(TableRow) findViewById(R.id.nextmodifaccaddress);
		 	
		 // The order here defines the type spinner positions 0, 1 and 2 that typeaccs and
		 // onItemSelected refer to.
		 listtypes= new String[] {getResources().getString(R.string.label13_activity_add_accessory),
		            		  getResources().getString(R.string.label14_activity_add_accessory),
		            		  getResources().getString(R.string.label15_activity_add_accessory)};
	        
		 // Must come before the adapter calls below, which use spicone and sptypes, and before
		 // onInit, which uses spaccessory.
		 addListenerOnSpinnerItemSelection();	    
			
		 // Icon spinner rows come from MyAdapter, which pairs Imagedescription and images by
		 // position.
		 spicone.setAdapter(new MyAdapter(this, R.layout.customspinner, Imagedescription));

		 ArrayAdapter<String> adapter = 
		        		new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listtypes) {
		        	 
			       @Override
			       public View getView(int position, View convertView, ViewGroup parent) {
			              View v = super.getView(position, convertView, parent);
			              ((TextView) v).setGravity(Gravity.CENTER);
			              ((TextView) v).setTextColor(Color.parseColor("#00FF00"));
			              return v;     
			       }  
		};
		adapter.setDropDownViewResource(R.layout.spinner_center_item);
		sptypes.setAdapter(adapter);

		// Matches the type spinner's first entry until a selection replaces it.
		typeofaccessory=getResources().getString(R.string.label13_activity_add_accessory);

	     
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Runs last, after every view field has been bound.
		onInit();
		
	}

     /**
      * Returns the primary address of the first accessory whose name equals the given name
      * exactly, or -1 when none matches. With duplicate names, only the first one in database
      * order is found.
      */
     private Integer findAccAddress(String name) {
         int addr=-1;

         if (debugmode)
             Log.i("[Rtd Info]", "Accessory to Find ==> " + name);

         for (int i = 0; i < accessories.size(); i++) {
             if (debugmode)
                 Log.i("[Rtd Info]", "Accessory from List ==> " + accessories.get(i).getName());

             if (accessories.get(i).getName().equals(name)) {
                 addr=accessories.get(i).getAddress();
                 break;
             }

         }

         return addr;

     }


    /**
     * Records that a key went through the activity; the event is still passed on to the default
     * handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    usekeyboard=true;

        return super.onKeyDown(keyCode, event);
	} 


	 /**
	  * All three spinners share this callback, and parent.getId() picks the branch.
	  */
	 @Override
	 public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

		 switch (parent.getId()) {

	        	case R.id.sptomodifacc:  

	        		spaccessory.setSelection(pos);
	               	
	               	nameofaccessory=(String) spaccessory.getSelectedItem();

	               	// The name is mapped to an address because spinner positions follow the sorted
	               	// name list, not the order of accessories.
	               	accnumber=findAccAddress(nameofaccessory);

                    // A flag 0 lookup of that address gives the record whose fields fill the form.
                    Accessory tmpacc = db.showOneAcc(accnumber, 0);

                    // Remembered so that saving under the same address skips the primary conflict
                    // checks.
                    oldaddress=tmpacc.getAddress();

                     if (debugmode) {
                         Log.i("[Rtd Info]", "Name of Accessory ==> " + nameofaccessory + " Accessory number ==> " + String.valueOf(accnumber));
                     }
	               	
	               	tbname.setText(tmpacc.getName());
	        
	               	String tmptypes=tmpacc.getTypeacc();
        		
	               	// Each label is tested in turn with contains, so if the stored type contains
	               	// more than one label, the last match sets the position.
	               	if (tmptypes.contains(getResources().getString(R.string.label13_activity_add_accessory)))
	                    sptypes.setSelection(0);
        				
	               	if (tmptypes.contains(getResources().getString(R.string.label14_activity_add_accessory)))
	                    sptypes.setSelection(1);
        		
	               	if (tmptypes.contains(getResources().getString(R.string.label15_activity_add_accessory)))
	                    sptypes.setSelection(2);

	               	// The stored icon number is used directly as the spinner position. When this
	               	// changes the selection, the icon branch below runs and also resets the type
	               	// spinner from typeaccs and the second-address row.
	               	spicone.setSelection(tmpacc.getNumicone());
	               	
	               	tbaddress.setText(String.valueOf(tmpacc.getAddress()));
	               	// A stored -1 appears as the text "-1" in the second address field.
	               	tbaddress1.setText(String.valueOf(tmpacc.getAddress1()));
                    tbtime.setText(String.valueOf(tmpacc.getSwtime()));


	               	
	               	accaddressmemory=tmpacc.getAddress();
                    if (debugmode) {
                        Log.i("[RtD Info]", "Numicone = " + String.valueOf(tmpacc.getNumicone() * 10));
                    }
	               	
                    // The state count comes from the icon table, not from the stored record.
                    stateacc=findAccessoryState(tmpacc.getNumicone());

                    if (debugmode)
                        Log.i("[RtD Info]", "Number of accessory states = " + stateacc);


                    break;
	           	case R.id.spmodifaccicone:
    	              
	           			//Update state of accessory
	           			numicone = pos;
	           			// For example, position 2 gives states[2] = 3 and typeaccs[2] = 1, so the
	           			// type spinner moves to position 1 and the second-address row is shown.
	           			// Position 0 gives a state count of 2 and hides the row.
	           			stateacc = findAccessoryState(pos);

                        if (debugmode)
    	           			Log.i("[RtD Info]","Position = "+numicone);

                        // When this changes the type spinner's selection, the type branch below
                        // runs and updates typeofaccessory.
                        if (typeaccs[pos] == 0) sptypes.setSelection(0);
			            
                        if (typeaccs[pos] == 1) sptypes.setSelection(1);

                        if (typeaccs[pos] == 2) sptypes.setSelection(2);
 
                        if (states[pos] > 2) {
                        	nextaddr.setVisibility(View.VISIBLE);
    				
                        } else {
	            	
                        	// INVISIBLE keeps the row's space in the layout. It also makes save
                        	// ignore the second address and store -1.
                        	nextaddr.setVisibility(View.INVISIBLE);
	           			} 	
				
	           			break;
	           		case R.id.spmodifacctype:  
	           			// The visible label itself is stored as the type, which is why loading
	           			// matches stored types against these labels.
	           			typeofaccessory=(String) sptypes.getSelectedItem();
	           			break;
	           		}


        }

		/**
		 * pos must be a valid icon position from 0 to 41, or the array access throws.
		 */
		private int findAccessoryState(int pos) {
			return states[pos];
		}

	       @Override
	       public void onNothingSelected(AdapterView<?> arg0) {
	       }

	       /**
	        * Icon spinner adapter that shows each position's text from Imagedescription and
	        * drawable from images in one customspinner row, both in the closed spinner and in its
	        * drop-down.
	        */
	       public class MyAdapter extends ArrayAdapter {

	           public MyAdapter(Context context, int textViewResourceId,String[] objects) {
	               super(context, textViewResourceId, objects);
	           }

	           @Override
	           public View getDropDownView(int position, View convertView, ViewGroup parent) {
	               return getCustomView(position, convertView, parent);
	           }

	           @Override
	           public View getView(int position, View convertView, ViewGroup parent) {
	               return getCustomView(position, convertView, parent);
	           }

	           public View getCustomView(int position, View convertView, ViewGroup parent) {

	               // Inflating the layout for the custom Spinner
	               LayoutInflater inflater = getLayoutInflater();
	               View layout = inflater.inflate(R.layout.customspinner, parent, false);

	               // Declaring and Typecasting the textview in the inflated layout
	               TextView label = (TextView) layout.findViewById(R.id.tvLanguage);

	               // Setting the text using the array
	               label.setText(Imagedescription[position]);
	               label.setTextColor(Color.rgb(75,180,225));

	               // Declaring and Typecasting the ImageView in the inflated layout
	               ImageView img = (ImageView) layout.findViewById(R.id.imgLanguage);

	               // Setting an image using the id's in the array
	               img.setImageResource(images[position]);

	               return layout;
	           }
	       }


        /**
         * Adapter that shows each entry as a bare ImageView with the given drawable as its
         * background, centered and sized to its content, in both the closed spinner and the
         * drop-down.
         */
        public class SimpleImageArrayAdapter extends ArrayAdapter<Integer> {

            private Integer[] images;

            public SimpleImageArrayAdapter(Context context, Integer[] images) {
                super(context, android.R.layout.simple_spinner_item, images);

                this.images = images;

                ImageView mImage = new ImageView(getContext());
                mImage.setScaleType(ImageView.ScaleType.CENTER);

            }


            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getImageForPosition(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getImageForPosition(position);
            }

            private View getImageForPosition(int position) {

                ImageView mImage = new ImageView(getContext());
                mImage.setBackgroundResource(images[position]);
                mImage.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mImage.setScaleType(ImageView.ScaleType.CENTER);
                return mImage;

            }
        }

		/**
		 * Writes mynumber followed by CRLF to a private file; MODE_PRIVATE replaces any earlier
		 * contents. A failure to open the file is thrown to the caller, while write errors are
		 * only printed.
		 */
		private void writeConfig(String mynumber) throws FileNotFoundException {
			FileOutputStream fOut = openFileOutput("RtDrive_Accessory.cfg",MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
	        
			// Write the string to the file
	        try {
	        	osw.write(mynumber +"\r\n");
	        	osw.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }

		}
		//Method to read in the data from a file
		private void readDataConfig() throws IOException {

			// Parses every line as an integer and keeps the last one in accessorynumberresult.
			// BufferedReader strips the line ending, so a file containing 12 plus CRLF yields 12.
			// A missing file is only printed and leaves the previous value in place.
			try {
				FileInputStream fIn = openFileInput("RtDrive_Accessory.cfg");
				if (fIn != null) {
					InputStreamReader isr = new InputStreamReader (fIn) ;
					BufferedReader buffreader = new BufferedReader (isr) ;
					String readString = buffreader.readLine () ;
					while (readString != null) {
						accessorynumberresult=Integer.parseInt(readString);
						readString = buffreader.readLine() ;
					}  
					fIn.close();

				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    	// Only the AccessoryConfig request started by the config button is handled here, and
	    	// resultCode is not examined.
	    	if (requestCode == 1) {

                try {
					readDataConfig();
				} catch (IOException e) {
					e.printStackTrace();
				}  
               
                // A -1 read back from the file brings up the same warning the config button uses
                // for keyboard edits that have not been saved.
                if ( accessorynumberresult == -1)
                   ShowErrorMessage(getResources().getString(R.string.label20_activity_add_accessory),
                                  "WARNING");
            }
		}
	    

}
