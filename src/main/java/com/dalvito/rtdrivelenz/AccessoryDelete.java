/*
 * Lets the user pick a stored accessory by name, see its details and delete it after confirming.
 * onCreate wires the views and fills the name spinner with the sorted names from db.showAllAcc().
 * Picking a name runs onItemSelected, which maps the name to an address with findAccAddress, loads
 * that record and shows it in disabled text fields and spinners. The delete button opens
 * ShowDeleteMessage, whose OK handler removes the record and its config. It then either finishes
 * the activity when the Accessories table is empty or rebuilds the spinner through
 * loadAccessories. The address of the current selection is kept in accnumber, which both the
 * selection handler and the delete handler use.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

/**
 * The activity is also the listener for all three spinners; onItemSelected tells them apart by
 * view id.
 */
public class AccessoryDelete extends Activity implements AdapterView.OnItemSelectedListener
{
	/**
	 * Created in onCreate; this class closes it only after the last accessory has been deleted.
	 */
	SQLiteDatabaseHandler db;
	private Context context;
	private Button btsave;

	private TextView tbaddress, tbaddress1, tbname, tbtime;
	private TableRow nextaddr;
	private Spinner sptypes, spicone, spaccessory;
	private String nameofaccessory;
    String typeofaccessory = "";
	private int oldaddress;
	private Integer result, accaddressmemory;
	/**
	 * Address of the currently selected accessory, set in onItemSelected and used as the key to
	 * load, delete and drop the config of that record; it is -1 when the name lookup finds
	 * nothing.
	 */
	private int accnumber;
    Integer numicone = 0;
    Integer stateacc = 2;
	private String[] listtypes;
	private String[] listaccessories;
	/**
	 * One label per icon row; MyAdapter takes its row count from this array and reads images at
	 * the same position, so images must have at least as many entries.
	 */
	String[] Imagedescription = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","" };
    /**
     * Icon drawables, 42 in all, indexed by an accessory's numicone value; position n of spicone
     * shows images[n].
     */
    Integer[] images = { R.drawable.a10, R.drawable.a20, R.drawable.a30, R.drawable.a40, R.drawable.a50, R.drawable.a60, R.drawable.a70, R.drawable.a80, R.drawable.a90,
            R.drawable.a100, R.drawable.a110, R.drawable.a120, R.drawable.a130, R.drawable.a140, R.drawable.a150, R.drawable.a160, R.drawable.a170, R.drawable.a180, R.drawable.a190, R.drawable.a200,
            R.drawable.a210, R.drawable.a220, R.drawable.a230, R.drawable.a240, R.drawable.a250, R.drawable.a260, R.drawable.a270, R.drawable.a280, R.drawable.a290, R.drawable.a300,
            R.drawable.a310, R.drawable.a320, R.drawable.a330, R.drawable.a340, R.drawable.a350, R.drawable.a360, R.drawable.a370, R.drawable.a380, R.drawable.a390, R.drawable.a400,
            R.drawable.a410, R.drawable.a420 };
    Integer[] states = { 2, 2, 3, 2, 3, 2, 2, 2, 3, 4, 2, 3, 2, 2, 2, 3, 2, 4, 2, 2, 2, 4,
            4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 4, 2, 2, 3, 3, 4, 3};
    Integer[] typeaccs = {1, 1, 1, 3, 3, 3, 1, 1, 1,
            1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 3, 3, 3, 3, 3, 3, 3,
            3, 3, 3, 1, 1, 1, 1, 1, 1, 1,
            1, 1 };
	private boolean demoversion = false;
	private int nbrecords = 3;
	/**
	 * Records that findAccAddress searches; it must be reloaded together with the spinner names,
	 * as loadAccessories does, or lookups run against stale data.
	 */
	List<Accessory> accessories = new LinkedList<Accessory>();
	private List<String> mylistacc = new ArrayList<String>();
	ArrayAdapter<String> adapter1 = null;

	/**
	 * Only the delete button is routed here; nothing is deleted until the dialog's OK button is
	 * pressed.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btsavedeleteacc:
                String msgconfirm = getResources().getString(R.string.label8_activity_delete_accessory);
                ShowDeleteMessage(msgconfirm);
				break;
			}
		}
	};

    /**
     * Builds both the closed view and the dropdown rows from a freshly inflated customspinner
     * layout, with label and icon taken from the same position; convertView is not reused.
     */
    public class MyAdapter extends ArrayAdapter {

        public MyAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            View row = getLayoutInflater().inflate(R.layout.customspinner, parent, false);

            TextView label = (TextView) row.findViewById(R.id.tvLanguage);
            label.setText(Imagedescription[position]);
            label.setTextColor(Color.rgb( 75, 180, 225 ));

            ImageView icon = (ImageView) row.findViewById(R.id.imgLanguage);
            icon.setImageResource(images[position]);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }

    /**
     * Each row is a new bare ImageView whose background is the drawable id at that position.
     */
    public class SimpleImageArrayAdapter extends ArrayAdapter<Integer> {
        private Integer[] images;
        public SimpleImageArrayAdapter(Context context, Integer[] images) {
            super(context, android.R.layout.simple_spinner_item, images);
            this.images = images;

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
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
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(images[position] );
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            return imageView;
        }
    }

	/**
	 * Rebuilds the name spinner after a deletion. The list is cleared first so surviving names are
	 * not added twice, and a new adapter replaces the old one.
	 */
	private void loadAccessories()
	{
    	accessories = db.showAllAcc();
	    mylistacc.clear();
    	for(int i=0;i<accessories.size();i++){ mylistacc.add(accessories.get(i).getName()); }      // find all names of accessory and put in list
    	// Natural String order puts uppercase before lowercase, e.g. "B", "a", "C" sort as "B",
    	// "C", "a".
    	Collections.sort(mylistacc);
	    listaccessories = mylistacc.toArray(new String[mylistacc.size()]);

    	adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaccessories)
    	{
    		public View getView(int position, View convertView, ViewGroup parent)
    		{
    			View view =  super.getView(position, convertView, parent);
    			TextView textView = (TextView) view;
    			textView.setGravity(Gravity.CENTER);
    			return view;
    		}
    	};
    	adapter1.setDropDownViewResource(R.layout.spinner_center_item);
    	spaccessory.setAdapter(adapter1);
	}

	/**
	 * Shows msg in a title-less custom dialog with OK and Cancel buttons. It is cancelable, so
	 * back or an outside tap closes it without deleting, just like Cancel.
	 */
	private void ShowDeleteMessage(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.customdialog1);
		TextView text = (TextView) dialog.findViewById(R.id.text_dialog1);
		text.setText(msg);
		ImageView image = (ImageView) dialog.findViewById(R.id.a);
		Button btok = (Button) dialog.findViewById(R.id.btn_dialog_ok);
		btok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
                // The record is fetched before deletion because deleteAccessory takes the
                // Accessory object, while the config rows are removed by address.
                Accessory accdel = db.showOneAcc(accnumber,0);
				db.deleteAccessory(accdel);             // delete accessory
                db.deleteAccConfig(accnumber);
                tbaddress.setText("");
                tbname.setText("");
                tbtime.setText("");
                tbaddress1.setText("");
				dialog.dismiss();
                Toast.makeText(context, R.string.label9_activity_delete_accessory, Toast.LENGTH_LONG).show();
				// With no records left the activity closes. AccessoryMenu started it with request
				// code 1, so its onActivityResult then recounts and marks the database empty.
				// Otherwise the spinner is rebuilt without the deleted name.
				if(db.isTableEmpty("Accessories")){ db.close(); finish(); }
				else
				{
					loadAccessories();
				}
			}
		});

		Button btncancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
		btncancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Cancel only records -2 in result and closes the dialog; the database is
				// untouched.
				result = -2;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Must run before any setAdapter call in onCreate because it assigns the spinner fields. The
	 * icon and type spinners are disabled because they only display the loaded record.
	 */
	public void addListenerOnSpinnerItemSelection()
    {
		spicone = (Spinner) findViewById(R.id.spdeleteaccicone);
		spicone.setOnItemSelectedListener(this);
		spicone.setEnabled(false);
		sptypes = (Spinner) findViewById(R.id.spdeleteacctype);
		sptypes.setOnItemSelectedListener(this);
		sptypes.setEnabled(false);
		spaccessory = (Spinner) findViewById(R.id.sptodeleteacc);
		spaccessory.setOnItemSelectedListener(this);
	}
	
	private void ShowErrorMessage(String message,String alertType)
	{
		MessageBox messagebox = new MessageBox();
		messagebox.showDialog(AccessoryDelete.this,message,alertType);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The text fields are disabled right after lookup because they only display values; the
		// user cannot edit anything here.
		setContentView(R.layout.activity_delete_accessory);
		context = getApplicationContext();
		btsave = (Button) findViewById(R.id.btsavedeleteacc);
		btsave.setOnClickListener(this.onClickListener);
		tbaddress = (TextView) findViewById(R.id.tbdeleteaccaddress);		
		tbaddress1 = (TextView) findViewById(R.id.tbdeleteaccaddress1);		
		tbname = (TextView) findViewById(R.id.tbdeleteaccname);
		tbtime = (TextView) findViewById(R.id.tbdeleteacctime);
		tbaddress.setEnabled(false);
		tbaddress1.setEnabled(false);
		tbname.setEnabled(false);
		tbtime.setEnabled(false);
		nextaddr = (TableRow) findViewById(R.id.nextdeleteaccaddress);
        // Positions 0, 1 and 2 hold labels 13, 14 and 15, the order onItemSelected relies on when
        // it selects a type.
        listtypes = new String[] {getResources().getString(R.string.label13_activity_add_accessory),getResources().getString(R.string.label14_activity_add_accessory),getResources().getString(R.string.label15_activity_add_accessory)};
		addListenerOnSpinnerItemSelection();

        spicone.setAdapter(new MyAdapter(AccessoryDelete.this, R.layout.customspinner, Imagedescription));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listtypes)
		{
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view =  super.getView(position, convertView, parent);
				TextView textView = (TextView) view;
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.parseColor("#00FF00"));
				return view; 
			}
		};		
		adapter.setDropDownViewResource(R.layout.spinner_center_item);
		sptypes.setAdapter(adapter);
        typeofaccessory = getResources().getString(R.string.label13_activity_add_accessory);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		db = new SQLiteDatabaseHandler(this);
		this.context = getApplicationContext();
    	accessories = db.showAllAcc();
    	// mylistacc starts empty for a new activity instance, so no clear is needed before filling
    	// it.
    	for(int i=0;i<accessories.size();i++){ mylistacc.add(accessories.get(i).getName()); }      // find all names of accessory and put in list
    	Collections.sort(mylistacc);
	    listaccessories = mylistacc.toArray(new String[mylistacc.size()]);
	    // Like the adapter in loadAccessories, but this one also colours the closed-view text
	    // green.
	    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaccessories)
    	{
    		public View getView(int position, View convertView, ViewGroup parent)
    		{
    			View view =  super.getView(position, convertView, parent);
    			TextView textView = (TextView) view;
    			textView.setGravity(Gravity.CENTER);
    			textView.setTextColor(Color.parseColor("#00FF00"));
    			return view; 
    		}
    	};
    	adapter1.setDropDownViewResource(R.layout.spinner_center_item);
    	spaccessory.setAdapter(adapter1);
	}

    /**
     * Linear search that returns the address of the first record whose name matches, or -1 if none
     * does. Names are compared with ==, by object identity, against the getName() strings of these
     * same records, which are the strings the spinner holds.
     */
    private Integer findAccAddress(String name)
	{
    	for(int i=0;i<accessories.size();i++){ if(accessories.get(i).getName() == name){ return accessories.get(i).getAddress(); } }      // find the address of the accessory with this name
	    return -1;
	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
    {
        // Events from the disabled icon and type spinners fall through and are ignored.
        if(parent.getId()==R.id.sptodeleteacc)
        {
            spaccessory.setSelection(position);
            nameofaccessory = (String) spaccessory.getSelectedItem();
            accnumber = findAccAddress(nameofaccessory);
	    	Accessory accessory = db.showOneAcc(accnumber,0);
            oldaddress = accessory.getAddress();
            tbname.setText(accessory.getName());
            String typeacc = accessory.getTypeacc();
            // The stored type is matched by containment against the three labels. Each match
            // overrides the one before, so if a type contains more than one label the last one
            // tested wins. For example, a type containing only label14's text selects position 1.
            if (typeacc.contains(getResources().getString(R.string.label13_activity_add_accessory))){ sptypes.setSelection(0); }
            if (typeacc.contains(getResources().getString(R.string.label14_activity_add_accessory)))
            { sptypes.setSelection(1); }
            if (typeacc.contains(getResources().getString(R.string.label15_activity_add_accessory))) { sptypes.setSelection(2); }
            // numicone is used directly as the spinner position, so it must be within 0 to 41 to
            // have an icon.
            spicone.setSelection(accessory.getNumicone());
            tbaddress.setText(String.valueOf(accessory.getAddress()));
            tbaddress1.setText(String.valueOf(accessory.getAddress1()));
            tbtime.setText(String.valueOf(accessory.getSwtime()));
            accaddressmemory = accessory.getAddress();
        }
    }

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
}
