/*
 * Runs the form that adds an accessory: the user picks an icon and a type from two spinners, then
 * enters an address, a name and an optional switch time. Picking an icon sets the state count,
 * moves the type spinner, and shows or hides the second address row. These choices are kept in
 * numicone, stateacc and typeofaccessory until the save button reads them. On save, the inputs are
 * checked and each address is looked up in the database with showOneAcc in both modes. If nothing
 * conflicts, the accessory is stored with addOneAcc, followed by a default AccConfig for its first
 * address.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import java.util.LinkedList;
import java.util.List;

/**
 * One listener serves both spinners, and onItemSelected tells them apart by the view id.
 */
public class AddAccessory extends Activity implements
		AdapterView.OnItemSelectedListener {

	private TextView tbaddress;
	private TextView tbaddress1;
	private TextView tbname;
	private TextView tbtime;
	private TableRow nextaddr;

	private Button btsave;
	private Spinner spicone;
	private Spinner sptypes;
	private Context context;
	private String[] listtypes;
	/**
	 * numicone is the shared index into images, states and typeaccs, and stateacc is 2 until an
	 * icon is chosen.
	 */
	Integer numicone = 0;
	Integer stateacc = 2;
	SQLiteDatabaseHandler db;
	private boolean demoversion = false;
	private int nbrecords = 3;
	List<Accessory> accessories = new LinkedList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_accessory);
		context = getApplicationContext();
		btsave = (Button) findViewById(R.id.btsaveaddacc);
		btsave.setOnClickListener(onClickListener);
		tbaddress = (TextView) findViewById(R.id.tbaddaddress);
		tbaddress1 = (TextView) findViewById(R.id.tbaddaddress1);
		tbname = (TextView) findViewById(R.id.tbaddname);
		tbtime = (TextView) findViewById(R.id.tbaddtime);
		nextaddr = (TableRow) findViewById(R.id.nextaddress);
		// The three labels are in the order that typeaccs uses, so values 0, 1 and 2 select these
		// positions.
		listtypes = new String[] {
				getResources().getString(R.string.label13_activity_add_accessory),
				getResources().getString(R.string.label14_activity_add_accessory),
				getResources().getString(R.string.label15_activity_add_accessory) };
		
		// Spinner item selection Listener
		addListenerOnSpinnerItemSelection();
		// spicone is only assigned inside addListenerOnSpinnerItemSelection, so that call must
		// come before this line.
		spicone.setAdapter(new MyAdapter(AddAccessory.this,
				R.layout.customspinner, Imagedescription));

		
		ArrayAdapter<String> adapter;

		// This is what data adapter contains
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listtypes) {

			// Only the collapsed item is centred and coloured here, while the open list uses
			// spinner_center_item.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Cast the spinner collapsed item (this is the selected item
				// TextView)
				TextView tv = (TextView) super.getView(position, convertView,
						parent);

				// Set the text color of spinner item
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.parseColor("#00FF00"));

				// Return the view
				return tv;
			}

		};
		// Layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.spinner_center_item);
		sptypes.setAdapter(adapter);

		// Matches the type spinner's position 0, so a save made before any type event still has a
		// type.
		typeofaccessory = getResources().getString(R.string.label13_activity_add_accessory);
		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		db = new SQLiteDatabaseHandler(this);
		context = getApplicationContext();
	}

	/**
	 * Draws each icon row from images[position] and Imagedescription[position], so both arrays
	 * need an entry for every position.
	 */
	public class MyAdapter extends ArrayAdapter {

		public MyAdapter(Context context, int textViewResourceId, String[] objects) {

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

			// A new row is inflated on each call, and convertView is not reused.
			LayoutInflater inflater = getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.customspinner, parent,
					false);

			TextView main_text = (TextView) mySpinner
					.findViewById(R.id.tvLanguage);
			main_text.setText(Imagedescription[position]);
			main_text.setTextColor(Color.rgb(75, 180, 225));

			ImageView left_icon = (ImageView) mySpinner
					.findViewById(R.id.imgLanguage);
			left_icon.setImageResource(images[position]);

			return mySpinner;

		}
	}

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
		 * The picture is set as the background, and the view is sized to wrap its content.
		 */
		private View getImageForPosition(int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setBackgroundResource(images[position]);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			return imageView;
		}
	}

	// register this activity as selection listener of both spinners
	public void addListenerOnSpinnerItemSelection() {
		spicone = (Spinner) findViewById(R.id.spaddicone);
		spicone.setOnItemSelectedListener(this);
		sptypes = (Spinner) findViewById(R.id.spaddtype);
		sptypes.setOnItemSelectedListener(this);
	}

	String typeofaccessory = "";

	// method on spinner selection dropdown item
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Both spinners report through this method, and the view id decides which case runs.
		switch (parent.getId()) {
		case R.id.spaddicone:
			numicone = pos;
			// Example: position 2 gives states[2] = 3, so the second address row shows, while
			// position 0 gives 2 and hides it.
			stateacc = states[pos];
			// Moving the type spinner here can come back through the spaddtype case, which then
			// updates typeofaccessory.
			if (typeaccs[pos] == 0)
				sptypes.setSelection(0);
			if (typeaccs[pos] == 1)
				sptypes.setSelection(1);
			if (typeaccs[pos] == 2)
				sptypes.setSelection(2);
			// have an impact on next accessory if this one take more than one
			// accessory address
			if (states[pos] > 2)
				nextaddr.setVisibility(View.VISIBLE);
			else
				nextaddr.setVisibility(View.INVISIBLE);

			break;
		case R.id.spaddtype:
			// The chosen label is stored as text.
			typeofaccessory = (String) sptypes.getSelectedItem();
			// The state count follows the chosen icon, not the type spinner position.
			stateacc = states[numicone];

			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		return;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view.getId() == R.id.btsaveaddacc) {

				// An empty address or the exact text "0" is rejected, but "00" gets past this
				// check and parses to 0.
				if (tbaddress.getText().toString().trim().length() == 0
						|| tbaddress.getText().toString().equals("0")) {
					Toast.makeText(context, R.string.label10_activity_add_accessory,
							Toast.LENGTH_LONG).show();
					return;
				}
				if (tbname.getText().toString().trim().length() == 0) {
					Toast.makeText(context, R.string.label11_activity_add_accessory,
							Toast.LENGTH_LONG).show();
					return;
				}

				// A second address is required only while its row is visible, that is when the
				// icon's state count is above 2.
				if ((nextaddr.getVisibility() == View.VISIBLE)
						&& (tbaddress1.getText().toString().trim().length() == 0 || tbaddress1
								.getText().toString().equals("0"))) {
					Toast.makeText(context, R.string.label17_activity_add_accessory,
							Toast.LENGTH_LONG).show();
					return;
				}
				// Text that is not an integer makes parseInt throw here.
				int address = Integer.parseInt(tbaddress.getText().toString());
				// The value -1 stands for no second address.
				int address1 = -1;
				if (nextaddr.getVisibility() == View.VISIBLE)
					address1 = Integer.parseInt(tbaddress1.getText().toString());
				String acname = tbname.getText().toString();
				
				// An empty switch time is saved as 0, the field's start value.
				int switchtime = tbtime.getText().toString().trim().length() == 0 ? 0 : Integer.parseInt(tbtime.getText().toString());
				// A lookup in mode 0 that returns a record whose address or address1 equals the
				// new address stops the save with a warning.
				Accessory accTemp = db.showOneAcc(address,0);
				String AddString = getResources().getString(R.string.label9_activity_add_accessory);

				if (accTemp.getAddress() == address) {						
					ShowErrorMessage(AddString, "WARNING");
					return;
				} else if (accTemp.getAddress1() == address) {						
					ShowErrorMessage(AddString, "WARNING");
					return;
				}
				
				// The same check is repeated with mode 1, so both lookup modes must be free of the
				// address.
				accTemp = db.showOneAcc(address,1);
				if (accTemp.getAddress() == address) {						
					ShowErrorMessage(AddString, "WARNING");
					return;
				} else if (accTemp.getAddress1() == address) {						
					ShowErrorMessage(AddString, "WARNING");
					return;
				} 
				
				
				// The second address is checked the same way in both modes, but only when its row
				// is in use, and it shows a different message.
				if (nextaddr.getVisibility() == View.VISIBLE)
				{
				accTemp = db.showOneAcc(address1,0);
				String AddString1 = getResources().getString(R.string.label18_activity_add_accessory);
				if (accTemp.getAddress() == address1) {						
					ShowErrorMessage(AddString1, "WARNING");
					return;
				} else if (accTemp.getAddress1() == address1) {						
					ShowErrorMessage(AddString1, "WARNING");
					return;
				} 
				accTemp = db.showOneAcc(address1,1);
				if (accTemp.getAddress() == address1) {						
					ShowErrorMessage(AddString1, "WARNING");
					return;
				} else if (accTemp.getAddress1() == address1) {						
					ShowErrorMessage(AddString1, "WARNING");
					return;
				}
				
				}
				
				// The Accessory object from the last lookup is filled with the form values and
				// saved, so any fields not set here keep their returned values.
				accTemp.setAddress(address);
				accTemp.setAddress1(address1);
				accTemp.setName(acname);
				accTemp.setNumIcone(numicone);
				accTemp.setTypeacc(typeofaccessory);
				accTemp.setState(stateacc);
				accTemp.setSwtime(switchtime);
				
				db.addOneAcc(accTemp);

				// The new accessory gets its configuration with the default states 1, 2, 4 and 8,
				// as AccessoryAdd stores it.
				AccConfig config = new AccConfig(0,1,2,4,8);
				// The configuration is keyed only by the first address, even when a second address
				// is stored.
				config.setAddress(address);
				db.addAccConfig(config);
			}
		}
	};

	/**
	 * The dialog needs this activity as its context, not the application context kept in the
	 * context field.
	 */
	private void ShowErrorMessage(String message, String alertType) {
		new MessageBox().showDialog(AddAccessory.this, message, alertType);
	}

	/**
	 * There are 42 icons, and states, typeaccs and Imagedescription are read at the same position,
	 * so all four arrays must keep the same length.
	 */
	Integer[] images = { R.drawable.a10, R.drawable.a20, R.drawable.a30,
		R.drawable.a40, R.drawable.a50, R.drawable.a60, R.drawable.a70,
		R.drawable.a80, R.drawable.a90, R.drawable.a100, R.drawable.a110,
		R.drawable.a120, R.drawable.a130, R.drawable.a140, R.drawable.a150,
		R.drawable.a160, R.drawable.a170, R.drawable.a180, R.drawable.a190,
		R.drawable.a200, R.drawable.a210, R.drawable.a220, R.drawable.a230,
		R.drawable.a240, R.drawable.a250, R.drawable.a260, R.drawable.a270,
		R.drawable.a280, R.drawable.a290, R.drawable.a300, R.drawable.a310,
		R.drawable.a320, R.drawable.a330, R.drawable.a340, R.drawable.a350,
		R.drawable.a360, R.drawable.a370, R.drawable.a380, R.drawable.a390,
		R.drawable.a400, R.drawable.a410, R.drawable.a420
		};
	
	String[] Imagedescription = { "","","","","","","",
			"","","","","","","",
			"","","","","","","",
			"","","","","","","",
			"","","","","","","",
			"","","","","","","" };
	/**
	 * Each icon's state count is 2, 3 or 4, and any value above 2 asks for a second address.
	 */
	Integer[] states = {2,2,3,2,3,2,2,
			2,3,4,2,3,2,2,
			2,3,2,4,2,2,2,
			4,4,2,2,2,2,2,
			2,2,2,2,2,2,3,
			4,2,2,3,3,4,3};
	/**
	 * Each icon's type is a position in listtypes: 0, 1 or 2.
	 */
	Integer[] typeaccs = {1,1,1,2,2,2,1,
			1,1,1,1,1,1,0,
			0,0,0,0,0,0,0,
			0,0,2,2,2,2,2,
			2,2,2,2,2,1,1,
			1,1,1,1,1,1,1};
}
