/*
 * Android screen that deletes a stored accessory chosen by name. onCreate builds the views, opens
 * SQLiteDatabaseHandler in db and fills the accessory spinner with sorted names. Picking a name
 * runs onItemSelected, which finds the accessory's address with findAccAddress, stores it in
 * accnumber and copies the record into read-only fields and the disabled icon and type spinners.
 * The delete button opens ShowDeleteMessage, whose OK handler deletes the record at accnumber.
 * After that it either closes db and finishes when the table is empty, or rebuilds the list with
 * loadAccessories.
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
import android.view.LayoutInflater;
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
 * The activity is its own selection listener, so one onItemSelected receives events from all three
 * spinners and tells them apart by view id.
 */
public class DeleteAccessory extends Activity implements AdapterView.OnItemSelectedListener{
	
	private TextView tbaddress;
	private TextView tbaddress1;
	private TextView tbname;
	private TextView tbtime;
	SQLiteDatabaseHandler db;
	private Context context;
	private Spinner spicone;
	private Spinner sptypes;
	private Spinner spaccessory;
	private String[] listaccessories;
	private String[] listtypes;
	private Button btsave;
	private TableRow nextaddr;
	private Integer accaddressmemory;
	private String nameofaccessory;
	String typeofaccessory="";
	Integer numicone=0;
	Integer stateacc=2;
	/**
	 * MyAdapter gets this array as its item list, so its length sets how many rows the icon
	 * spinner has; each row position also indexes images.
	 */
	String[] Imagedescription = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
	/**
	 * Drawable for each icon position; a record's getNumicone() is used directly as a position in
	 * this order.
	 */
	Integer[] images = {R.drawable.a10,R.drawable.a20,R.drawable.a30,R.drawable.a40,R.drawable.a50,
			R.drawable.a60, R.drawable.a70, R.drawable.a80, R.drawable.a90, R.drawable.a100, 
			R.drawable.a110, R.drawable.a120, R.drawable.a130, R.drawable.a140,R.drawable.a150, 
			R.drawable.a160, R.drawable.a170, R.drawable.a180, R.drawable.a190, R.drawable.a200, 
			R.drawable.a210, R.drawable.a220, R.drawable.a230, R.drawable.a240, R.drawable.a250,
			R.drawable.a260, R.drawable.a270, R.drawable.a280, R.drawable.a290, R.drawable.a300, 
			R.drawable.a310, R.drawable.a320, R.drawable.a330, R.drawable.a340, R.drawable.a350,
			R.drawable.a360, R.drawable.a370, R.drawable.a380, R.drawable.a390, R.drawable.a400,
			R.drawable.a410,R.drawable.a420};
	Integer[] states =  {2,2,3,2,3,2,2,2,3,4,
			 	 		 2,3,2,2,2,3,2,4,2,2,
			 	 		 2,4,4,2,2,2,2,2,2,2,
			 	 		 2,2,2,2,3,4,2,2,3,3,
			 	 		 4,3};
	Integer[] typeaccs = {1,1,1,3,3,3,1,1,1,1,
			              1,1,1,0,0,0,0,0,0,0,
			              0,0,0,3,3,3,3,3,3,3,
			              3,3,3,1,1,1,1,1,1,1,
			              1,1}; 
	private boolean demoversion=false;
	/**
	 * Address of the selected accessory from findAccAddress; the OK handler of the delete dialog
	 * fetches the record to delete with it.
	 */
	private int accnumber;
	private int nbrecords=3;
	private int oldaddress;
	List<Accessory> accessories = new LinkedList<Accessory>();
	/**
	 * Reused buffer of names that is cleared before each rebuild so names are not listed twice.
	 */
	private List<String> mylistacc = new ArrayList<String>();
	/**
	 * Stays null until loadAccessories first runs, because onCreate fills a local adapter with the
	 * same name.
	 */
	ArrayAdapter<String> adapter1 = null;
	/**
	 * Only written, to -2, when the delete dialog is cancelled.
	 */
	private Integer result;

	
	private View.OnClickListener onClickListener =  new View.OnClickListener(){
		
		  @Override
		  public void onClick(View v) {
			
		    	// Only the delete button id is handled; clicks from any other view do nothing.
		    	switch(v.getId())
		    	{
		    	case R.id.btsavedeleteacc:
		    		
		    		 String message=getResources().getString(R.string.label8_activity_delete_accessory);
    			     ShowDeleteMessage(message);
		    		
		    		break;
		       }
			 
		  }
		};
		
	/**
	 * Reloads every accessory from db after a deletion, sorts the names alphabetically and puts a
	 * new adapter on the accessory spinner. Row text is centred but keeps the default colour,
	 * unlike the green rows set up in onCreate.
	 */
	private void loadAccessories()
	{
		  accessories = db.showAllAcc();
		  mylistacc.clear();
			for(int i=0;i<accessories.size();i++)
			{
				    	mylistacc.add(accessories.get(i).getName());		    		 
		 	}
			
			Collections.sort(mylistacc);
     		// The array is sized to match the list, so toArray fills it and returns that same
     		// array.
     		listaccessories = new String[mylistacc.size()];
			listaccessories = mylistacc.toArray(listaccessories);
			adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
			        listaccessories){
			 @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            View view = super.getView(position, convertView, parent);
		            TextView textView = (TextView) view;
		            textView.setGravity(Gravity.CENTER);
		            return view;
		        }
			 };
		     adapter1.setDropDownViewResource(R.layout.spinner_center_item);
			 spaccessory.setAdapter(adapter1); 
	 }
	
	/**
	 * Shows a cancelable custom dialog with no title bar that carries the given message; the
	 * database is only changed if OK is pressed.
	 */
	private void ShowDeleteMessage(String message)
	 {
		AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.customdialog1);
		TextView txttitle = (TextView) dialog.findViewById(R.id.text_dialog1);
		txttitle.setText(message);
		ImageView txtimg = (ImageView) dialog.findViewById(R.id.a);
		Button dialogButton1 = (Button)dialog.findViewById(R.id.btn_dialog_ok);
		dialogButton1.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					// Reads the record again by the stored address, with the same second argument
					// onItemSelected uses, so deleteAccessory gets the full object.
					Accessory acctodelete = db.showOneAcc(accnumber, 0);
					db.deleteAccessory(acctodelete);
					// Clears the fields, which would otherwise still show the deleted record until
					// a new selection fills them.
					tbaddress.setText("");
					tbname.setText("");
					tbtime.setText("");
					tbaddress1.setText("");
					dialog.dismiss();
					Toast.makeText(context, R.string.label2_activity_delete_loco,
					Toast.LENGTH_LONG).show();
					
					// Close the screen once the last accessory is gone
					if (db.isTableEmpty("Accessories"))
					  {
						 // No further queries follow, so db is closed before the activity
						 // finishes; otherwise the list is rebuilt so the deleted name disappears
						 // and the spinner selects a remaining entry.
						 db.close();
						 finish();						  
					  }
					      else
					         loadAccessories();
					
				}
			});
		Button dialogButton2 = (Button)dialog.findViewById(R.id.btn_dialog_cancel);
		dialogButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Cancel leaves the database and fields untouched.
					result=-2;
					dialog.dismiss();
			}});
		dialog.show();
 }	
	
	
	/**
	 * Assigns the three spinner fields and makes this activity their listener. It must run before
	 * onCreate sets the adapters, which use these fields. The icon and type spinners are disabled
	 * because they only display the selected record.
	 */
	public void addListenerOnSpinnerItemSelection(){
	  
		spicone = (Spinner) findViewById(R.id.spdeleteaccicone);
		spicone.setOnItemSelectedListener(this);
		spicone.setEnabled(false);
		sptypes = (Spinner) findViewById(R.id.spdeleteacctype);
		sptypes.setOnItemSelectedListener(this);
		sptypes.setEnabled(false);
		spaccessory = (Spinner) findViewById(R.id.sptodeleteacc);
		spaccessory.setOnItemSelectedListener(this);
	    
	}
	
	/**
	 * Hands the message and alert type to MessageBox, which shows the dialog.
	 */
	private void ShowErrorMessage(String message,String alertType)
	{
	  MessageBox mb = new MessageBox();
	  mb.showDialog(this, message, alertType);
	}
	
	 /**
	  * Order matters: views first, then the spinner fields, then their adapters, then db. db is
	  * created before the accessory adapter is attached because the selection callback for the
	  * first name queries it.
	  */
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_delete_accessory);
	    context = getApplicationContext();
	    btsave=(Button)findViewById(R.id.btsavedeleteacc);
	    btsave.setOnClickListener(onClickListener);
	    tbaddress=(TextView)findViewById(R.id.tbdeleteaccaddress);
		tbaddress1=(TextView)findViewById(R.id.tbdeleteaccaddress1);
		tbname=(TextView)findViewById(R.id.tbdeleteaccname);
		tbtime=(TextView)findViewById(R.id.tbdeleteacctime);
	    tbaddress.setEnabled(false);
	    tbaddress1.setEnabled(false);
	    tbname.setEnabled(false);
	    tbtime.setEnabled(false);
     	nextaddr=(TableRow)findViewById(R.id.nextdeleteaccaddress);
     	// Index order of these three labels matches the positions 0, 1 and 2 that onItemSelected
     	// selects on the type spinner.
     	listtypes = new String[] {
	    		getResources().getString(R.string.label13_activity_add_accessory),getResources().getString(R.string.label14_activity_add_accessory),getResources().getString(R.string.label15_activity_add_accessory)};
		addListenerOnSpinnerItemSelection();
	    MyAdapter adapter = new MyAdapter(this, R.layout.customspinner, Imagedescription);
	    spicone.setAdapter(adapter);
	    
	    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
		        listtypes){
		 @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);
	            TextView textView = (TextView) view;
	            textView.setGravity(Gravity.CENTER);
	            textView.setTextColor(Color.parseColor("#00FF00"));
	            return view;
	        }
		 };
     	adapter2.setDropDownViewResource(R.layout.spinner_center_item);
		sptypes.setAdapter(adapter2); 
		// Defaults the type to the first label.
		typeofaccessory=getResources().getString(R.string.label13_activity_add_accessory);
	    	
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	      
	      db = new SQLiteDatabaseHandler(this);
	      context = getApplicationContext();
	      
	      // Same loading steps as loadAccessories, but the adapter shows green text and is kept
	      // only in a local variable.
	      accessories = db.showAllAcc();
		  for(int i=0;i<accessories.size();i++)
			{
				    	mylistacc.add(accessories.get(i).getName());		    		 
		 	}
			
			Collections.sort(mylistacc);
     		listaccessories = new String[mylistacc.size()];
			listaccessories = mylistacc.toArray(listaccessories);
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
			        listaccessories){
			 @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            View view = super.getView(position, convertView, parent);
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
	  * Raw ArrayAdapter whose rows show an icon beside a label for the same position in
	  * Imagedescription and images.
	  */
	 public class MyAdapter extends ArrayAdapter{
		  
		  public MyAdapter(Context context, int resourceID, String[] items){
		    super(context, resourceID, items);
		  }
		  

		/**
		 * Always inflates a new row and ignores convertView, so no recycled views are reused.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
		   
		    LayoutInflater inflater = getLayoutInflater();
		    convertView = inflater.inflate(R.layout.customspinner, parent, false);
		    TextView label = (TextView)convertView.findViewById(R.id.tvLanguage);
		    label.setText(Imagedescription[position]);
		    label.setTextColor(Color.rgb(75,180,225 ));
		    ImageView icon = (ImageView)convertView.findViewById(R.id.imgLanguage);
		    icon.setImageResource(images[position]);

		    return convertView;
		  }
		// It gets a View that displays in the drop down popup the data at the specified position
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
		  return getCustomView(position, convertView, parent);
		}
	
		// It gets a View that displays the data at the specified position 
		//in the data set. You can either create a View manually or inflate it from an XML layout file
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		  return getCustomView(position, convertView, parent);
		}
	
	}
	
	 /**
	  * Each row is a new ImageView with the drawable at that position as its background, sized to
	  * wrap its content.
	  */
	 public class SimpleImageArrayAdapter extends ArrayAdapter<Integer> {
		private Integer[] images;

		public SimpleImageArrayAdapter(Context context, Integer[] images) {
			super(context, android.R.layout.simple_spinner_item, images);
			this.images = images;
			new ImageView(getContext()).setScaleType(ImageView.ScaleType.CENTER);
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
			imageView.setBackgroundResource(images[position]);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			return imageView;
		}
	 }
	   
	   /**
	    * Checks the loaded list in order and returns the address of the first accessory whose name
	    * matches nameacc under the comparison below, or -1 when none does.
	    */
	   private Integer findAccAddress(String nameacc)
	   {
		for(int i=0;i<accessories.size();i++)
		{
		 if (accessories.get(i).getName() == nameacc)
		 {
			 return accessories.get(i).getAddress();
	     }
		}
		return -1;
	   }
	   

	 @Override
	 public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	   
		 // Only the accessory spinner is handled; the icon and type spinners are disabled and only
		 // change through setSelection calls in this method.
		 if (parent.getId() == R.id.sptodeleteacc) {
			 
			 spaccessory.setSelection(pos);
			 nameofaccessory = (String) spaccessory.getSelectedItem();
			 accnumber=findAccAddress(nameofaccessory);
			 Accessory acc=db.showOneAcc(accnumber,0);
			 oldaddress=acc.getAddress();
			 tbname.setText(acc.getName());
			 String typeacc=acc.getTypeacc();
			 // All three checks run in turn, so if the stored type contains more than one label
			 // the last match wins; a type holding both the second and third labels ends at
			 // position 2.
			 if (typeacc.contains(getResources().getString(R.string.label13_activity_add_accessory)))
			   sptypes.setSelection(0);
			 if  (typeacc.contains(getResources().getString(R.string.label14_activity_add_accessory)))
			     sptypes.setSelection(1);
			 if (typeacc.contains(getResources().getString(R.string.label15_activity_add_accessory)))
			     sptypes.setSelection(2);
			 // The stored icon number is used directly as the icon spinner position, so it must be
			 // within range of images.
			 spicone.setSelection(acc.getNumicone());
			 tbaddress.setText(String.valueOf(acc.getAddress()));
			 tbaddress1.setText(String.valueOf(acc.getAddress1()));
			 tbtime.setText(String.valueOf(acc.getSwtime()));
		     // Keeps the address shown for the current selection.
		     accaddressmemory=acc.getAddress();
	   }
	   
    }

	 /**
	  * Nothing is cleared here, so the fields keep the last selected record's values.
	  */
	 @Override
	 public void onNothingSelected(AdapterView<?> arg0) {
		 
	 }
	   
	}
