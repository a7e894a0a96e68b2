/*
 * Lets the user pick a stored accessory by name, edit its address, optional second address, name,
 * icon, type and switch time, and write the result back through SQLiteDatabaseHandler. The three
 * spinners share this activity as their selection listener. Picking an accessory fills the fields
 * and records its address in accnumber and oldaddress. Picking an icon sets numicone, stateacc,
 * the suggested type and whether the second-address row shows, using the parallel arrays images,
 * states and typeaccs. Save checks the fields and tests a changed address against existing
 * records, then deletes the record at accnumber, adds the edited one and reloads the name list.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ModifyAccessory extends Activity implements AdapterView.OnItemSelectedListener {
	private Button btsave;
	private Context context;
	private TextView tbaddress,tbaddress1,tbname,tbtime;
	private String[] listaccessories;
	private int accnumber;
	private Integer accaddressmemory;
	private Spinner spicone,sptypes,spaccessory;
	private String[] listtypes;
	private TableRow nextaddr;
	private int oldaddress;	// the initial address to modify
	private String nameofaccessory;	// the name of the accessory
    SQLiteDatabaseHandler db;
	String typeofaccessory = "";
	/**
	 * Position picked in the icon spinner; it indexes images, states and typeaccs and is saved as
	 * the accessory's icon number.
	 */
	Integer numicone = 0;
	/**
	 * Starts at 2, the two-state case, so the second-address row is not needed until an icon with
	 * more states is picked.
	 */
	Integer stateacc = 2;
	private boolean debugmode = false;
	/**
	 * Spinner adapter that shows each entry only as an image, using the Integer drawable ids it is
	 * given as background resources.
	 */
	public class SimpleImageArrayAdapter extends ArrayAdapter<Integer> {
        private Integer[] images;

        public SimpleImageArrayAdapter(Context context, Integer[] objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
            images = objects;
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getImageForPosition(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getImageForPosition(position);
        }

        /**
         * A new ImageView is built on every call and convertView is not reused, so each row costs
         * one allocation.
         */
        private View getImageForPosition(int position) {
            ImageView view = new ImageView(getContext());
            view.setBackgroundResource(images[position]);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setScaleType(ImageView.ScaleType.CENTER);
            return view;
        }
    }
    
    /**
     * MyAdapter takes its item count from this array and uses each position to index images, and
     * the icon case also uses it to index states and typeaccs, so all four arrays must keep the
     * same length and order.
     */
    String Imagedescription[] ={"","","","","","","","","","","","","","","","","","","","","","","","","","",
			                    "","","","","","","","","","","","","","","",""};
    /**
     * Forty-two icon drawables, in the order whose positions are stored as numicone.
     */
    Integer[] images = {R.drawable.a10,
			            R.drawable.a20,
			            R.drawable.a30,
			            R.drawable.a40,
			            R.drawable.a50,
			            R.drawable.a60,
			            R.drawable.a70,
			            R.drawable.a80,
			            R.drawable.a90,
			            R.drawable.a100,
			            R.drawable.a110,
			            R.drawable.a120,
			            R.drawable.a130,
			            R.drawable.a140,
			            R.drawable.a150,
			            R.drawable.a160,
			            R.drawable.a170,
			            R.drawable.a180,
			            R.drawable.a190,
			            R.drawable.a200,
			            R.drawable.a210,
			            R.drawable.a220,
			            R.drawable.a230,
			            R.drawable.a240,
			            R.drawable.a250,
			            R.drawable.a260,
			            R.drawable.a270,
			            R.drawable.a280,
			            R.drawable.a290,
			            R.drawable.a300,
			            R.drawable.a310,
			            R.drawable.a320,
			            R.drawable.a330,
			            R.drawable.a340,
			            R.drawable.a350,
			            R.drawable.a360,
			            R.drawable.a370,
			            R.drawable.a380,
			            R.drawable.a390,
			            R.drawable.a400,
			            R.drawable.a410,
			            R.drawable.a420};
    
    /* number of states of the accessory for each icon
     * more than 2 states needs a second address
     */
    Integer[] states = {2,2,3,2,3,2,2,2,3,4,2,3,2,2,2,3,2,4,2,2,2,4,4,2,2,2,2,2,2,2,2,2,2,2,3,4,2,2,3,3,4,3};
    /* type of accessory for each icon
     * index into the types spinner
     */
    Integer[] typeaccs = {1,1,1,2,2,2,1,1,1,1,1,1,1,0,0,0,0,0,0,0,0,0,0,2,2,2,2,2,2,2,2,2,2,1,1,1,1,1,1,1,1,1};
    private boolean demoversion = false;
	private int nbrecords = 3;
	List<Accessory> accessories = new LinkedList<Accessory>();  
	private List<String> mylistacc = new ArrayList<String>();
	/**
	 * Holds the adapter that loadAccessories builds each time the name list is reloaded after a
	 * save.
	 */
	ArrayAdapter<String> adapter1 = null;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_accessory);
		context = getApplicationContext();
		btsave = (Button) findViewById(R.id.btsavemodifacc);
		btsave.setOnClickListener(onClickListener);
		tbaddress = (TextView) findViewById(R.id.tbmodifaccaddress);
		tbaddress1 = (TextView) findViewById(R.id.tbmodifaccaddress1);
		tbname = (TextView) findViewById(R.id.tbmodifaccname);
		tbtime = (TextView) findViewById(R.id.tbmodifacctime);
		nextaddr = (TableRow) findViewById(R.id.nextmodifaccaddress);
		listtypes = new String[] { getResources().getString(R.string.label13_activity_add_accessory),
				getResources().getString(R.string.label14_activity_add_accessory),
				getResources().getString(R.string.label15_activity_add_accessory)};
		// Must run before the adapters are attached below, because it is what assigns spicone,
		// sptypes and spaccessory.
		addListenerOnSpinnerItemSelection();		
		MyAdapter adapter = new MyAdapter(this, R.layout.customspinner,Imagedescription);  
		spicone.setAdapter(adapter);
		ArrayAdapter<String> adaptertype = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,listtypes) 
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v = super.getView(position, convertView, parent);
				
				((TextView) v).setGravity(Gravity.CENTER);
				((TextView) v).setTextColor(Color.parseColor("#00FF00"));
				return v;
			}
		};
		adaptertype.setDropDownViewResource(R.layout.spinner_center_item);
		sptypes.setAdapter(adaptertype);
		// Default type label until the type spinner reports a selection.
		typeofaccessory = getResources().getString(R.string.label13_activity_add_accessory);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    db = new SQLiteDatabaseHandler(this);
	    context = getApplicationContext();
	    // load all accessories
	    accessories = db.showAllAcc();
	    // show all accessories 
		for (int ii = 0; ii < accessories.size(); ii++) mylistacc.add(accessories.get(ii).getName());
	    // After sorting, a spinner position no longer matches an index in accessories, which is
	    // why the selected name is later looked up with findAccAddress.
	    Collections.sort(mylistacc);
	    listaccessories = mylistacc.toArray(new String[mylistacc.size()]);
	    ArrayAdapter<String> adapteracc = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,listaccessories) 
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v = super.getView(position, convertView, parent);
				
				((TextView) v).setGravity(Gravity.CENTER);
				((TextView) v).setTextColor(Color.parseColor("#00FF00"));
				return v;
			}
		};
		adapteracc.setDropDownViewResource(R.layout.spinner_center_item);

		spaccessory.setAdapter(adapteracc);
	}// end of onCreate
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btsavemodifacc:
				int address,nextaddress;
				String name;
				int time;
				Accessory newaccessory;
				// The first address must be non-empty and not exactly "0". The second address is
				// checked the same way, but only while its row is visible.
				if (tbaddress.getText().toString().trim().length()== 0 
					|| "0".equals(tbaddress.getText().toString())) {
					Toast.makeText(context,R.string.label10_activity_modify_accessory, Toast.LENGTH_LONG).show();
				} else if (tbname.getText().toString().trim().length() == 0) { 
						Toast.makeText(context,R.string.label11_activity_modify_accessory, Toast.LENGTH_LONG).show();
				} else if (nextaddr.getVisibility() == View.VISIBLE && 
						(tbaddress1.getText().toString().trim().length() == 0 
						|| "0".equals(tbaddress1.getText().toString()))) {
							Toast.makeText(context,R.string.label17_activity_modify_accessory, Toast.LENGTH_LONG).show();
				} else {
					// Only empty and "0" are screened above, so any other non-numeric text makes
					// Integer.parseInt throw NumberFormatException.
					address = Integer.parseInt(tbaddress.getText().toString());
					if (nextaddress_visible()) {
						nextaddress = Integer.parseInt(tbaddress1.getText().toString());
					} else nextaddress = -1;
					name = tbname.getText().toString();
					// An empty switch time is saved as 0, the field's start value.
					time = tbtime.getText().toString().trim().length() == 0 ? 0 : Integer.parseInt(tbtime.getText().toString());
					//press Modify Accessory
					newaccessory = db.showOneAcc(address, 0);
					// The collision check runs only when the address was changed. Example: editing
					// the record at address 5 to 7 while another record's address is 7 shows the
					// label9 warning, and a match on another record's address1 shows label18; in
					// both cases nothing is written.
					if (oldaddress != address ) {
						if (newaccessory.getAddress() == address) {
							ShowErrorMessage(getResources().getString(R.string.label9_activity_modify_accessory),"WARNING");
							return;
						} else if (newaccessory.getAddress1() == address) {
							ShowErrorMessage(getResources().getString(R.string.label18_activity_modify_accessory),"WARNING");
							return;
						} else {
							// The same two checks are repeated on the record returned for mode 1.
							newaccessory = db.showOneAcc(address, 1);
							if (newaccessory.getAddress() == address) {
								ShowErrorMessage(getResources().getString(R.string.label9_activity_modify_accessory),"WARNING");
								return;
							} else if (newaccessory.getAddress1() == address) {
								ShowErrorMessage(getResources().getString(R.string.label18_activity_modify_accessory),"WARNING");
								return;
							}
						}
					}
					// These setters overwrite every edited field on the looked-up object, so
					// nothing it held before carries over except fields not set here.
					newaccessory.setAddress(address);
					newaccessory.setAddress1(nextaddress);
					newaccessory.setName(name);
					newaccessory.setNumIcone(numicone);
					newaccessory.setTypeacc(typeofaccessory);
					newaccessory.setState(stateacc);
					newaccessory.setSwtime(time);
					// The original record, found through the address saved when it was picked, is
					// deleted before the edited one is added.
					Accessory acc1 = db.showOneAcc(accnumber, 0);	// get the initial accessory
					db.deleteAccessory(acc1);	// delete the initial accessory
					db.addOneAcc(newaccessory);
		 			Toast.makeText(context,R.string.label12_activity_modify_accessory, Toast.LENGTH_LONG).show();
					// reload all accessories and the pick list, under the names just saved
	 			    loadAccessories();
	 			    // Later saves within the same selection compare against the address just
	 			    // written, not the one first loaded.
	 			    oldaddress = address;		// in case where we change multiple parameters						
				}
			break;
			}// switch
		}

		private boolean nextaddress_visible() {
			return nextaddr.getVisibility() == View.VISIBLE;
		}
	};
	
	// load all accessories into the spinner accessories
	private void loadAccessories() {
		// The list is cleared first so reloading does not append duplicate names.
		accessories = db.showAllAcc();
		mylistacc.clear();
		for (int ii = 0; ii < accessories.size(); ii++) mylistacc.add(accessories.get(ii).getName());
		Collections.sort(mylistacc);
		listaccessories = mylistacc.toArray(new String[mylistacc.size()]);
		// This replaces the spinner's adapter, so the accessory spinner shows the freshly sorted
		// names.
		adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaccessories) 
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v = super.getView(position, convertView, parent);
				((TextView) v).setGravity(Gravity.CENTER);
				return v;
			}
		};
		adapter1.setDropDownViewResource(R.layout.spinner_center_item);
		spaccessory.setAdapter(adapter1);
	}
	
	// add listeners to the spinners
	public void addListenerOnSpinnerItemSelection() {
		// Each spinner is looked up and given this activity as its listener, so every selection
		// goes to onItemSelected and is told apart by view id.
		spicone = (Spinner) findViewById(R.id.spmodifaccicone);
		spicone.setOnItemSelectedListener(this);
		sptypes = (Spinner) findViewById(R.id.spmodifacctype);
		sptypes.setOnItemSelectedListener(this);
		spaccessory = (Spinner) findViewById(R.id.sptomodifacc);
		spaccessory.setOnItemSelectedListener(this);
	}	// end of addlistener
	
	//	show error message alert
	private void ShowErrorMessage(String message, String alertType){
		// The dialog cannot be cancelled and closes only through its button. The caller returns
		// right after showing it, so no save happens.
		MessageBox messagebox = new MessageBox();
		messagebox.showDialog(ModifyAccessory.this, message, alertType);
	}   
	
	// find the address of the first accessory with the given name
	private Integer findAccAddress(String accname) {
		// Returns the address of the first entry whose name matches, or -1 when none does.
		for (int ii = 0; ii < accessories.size(); ii++) { 
			if (accessories.get(ii).getName() == accname) 
				return accessories.get(ii).getAddress();
		}
		return -1;
	}
	
	// item clicked into one spinner
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		switch (parent.getId()) {
			case R.id.spmodifaccicone:
				// Example: position 2 gives typeaccs 1, so the type spinner moves to index 1, and
				// states 3, so the second-address row is shown. Position 9 gives states 4 and also
				// needs the second address.
				numicone = pos;
				if (typeaccs[pos] == 0 ) sptypes.setSelection(0);
				if (typeaccs[pos] == 1 ) sptypes.setSelection(1);
				if (typeaccs[pos] == 2 ) sptypes.setSelection(2);
				stateacc = states[pos];
				// INVISIBLE hides the row but keeps its space in the layout. Save reads this
				// visibility to decide whether a second address is required.
				if (stateacc > 2)  nextaddr.setVisibility(View.VISIBLE);
				else nextaddr.setVisibility(View.INVISIBLE);
				if (debugmode) Log.i("[RtD Info]", "Number of accessory states = " + stateacc);
				if (debugmode) Log.i("[RtD Info]","indice array = " + String.valueOf(pos));
			break;
			case R.id.sptomodifacc:
				// Shows the picked accessory; save then replaces the record stored at accnumber.
				nameofaccessory = (String) spaccessory.getSelectedItem();
				// The address found here, through the name, is what save later uses to fetch and
				// delete the original record.
				accnumber = findAccAddress(nameofaccessory);
				Accessory acc = db.showOneAcc(accnumber, 0);
				// oldaddress is what save compares the entered address with to decide whether the
				// collision check is needed.
				oldaddress = acc.getAddress();
				tbname.setText(acc.getName());
				if (acc.getTypeacc().equals(listtypes[0])) sptypes.setSelection(0);
				if (acc.getTypeacc().equals(listtypes[1])) sptypes.setSelection(1);
				if (acc.getTypeacc().equals(listtypes[2])) sptypes.setSelection(2);
				// When this changes the icon position, the icon case above also runs and resets
				// stateacc, the type selection and the second-address row from the icon's entries.
				spicone.setSelection(acc.getNumicone());
				tbaddress.setText(String.valueOf(acc.getAddress()));
				// For an accessory saved without a second address this shows -1.
				tbaddress1.setText(String.valueOf(acc.getAddress1()));
				tbtime.setText(String.valueOf(acc.getSwtime()));
			break;
			// The type is stored as the label text itself, which is why the accessory case matches
			// getTypeacc against listtypes.
			case R.id.spmodifacctype:
																// Get the values types	
				typeofaccessory = (String) sptypes.getSelectedItem();
				// The state count follows the chosen icon, not the type spinner position.
				stateacc = states[numicone];
				if (debugmode) Log.i("[RtD Info]", "Number of accessory states = " + stateacc);
				if (debugmode) Log.i("[RtD Info]","indice array = " + String.valueOf(pos));
			break;
		}	// end of switch
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Icon spinner adapter that pairs each entry of Imagedescription with the drawable at the same
	 * position in images.
	 */
	public class MyAdapter extends ArrayAdapter{  
		  
	    public MyAdapter(Context context, int textViewResourceId,   String[] objects) {  
			      super(context, textViewResourceId, objects);  
		}  
		  
	    @Override  
	    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {  
	          return getCustomView(position, cnvtView, prnt);  
	    }  
	    @Override  
	    public View getView(int pos, View cnvtView, ViewGroup prnt) {  
	         return getCustomView(pos, cnvtView, prnt);  
	    }  
	    /**
	     * A fresh customspinner row is inflated on every call, ignoring convertView, and both its
	     * text and its icon are taken from the given position.
	     */
	    public View getCustomView(int position, View convertView,  ViewGroup parent) {  
	  
	    LayoutInflater inflater=getLayoutInflater();  
	    View mySpinner=inflater.inflate(R.layout.customspinner, parent, false);  
	    TextView main_text=(TextView) mySpinner .findViewById(R.id.tvLanguage);  
	    main_text.setText(Imagedescription[position]);  
	    main_text.setTextColor(Color.rgb(75, 180, 225));  
	  
	    ImageView left_icon=(ImageView)mySpinner.findViewById(R.id.imgLanguage);  
	    left_icon.setImageResource(images[position]);  
	         return mySpinner;  
	    }  
	}    // end of myadapter
}	// end of ModifyAccessory
