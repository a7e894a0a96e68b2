/*
 * Screen for entering a new locomotive: an address, a name, a maximum speed, a speed-step count
 * and a category from two spinners, and an image picked and cropped through the CanHub cropper.
 * Tapping the image calls CropImageRtDrive, whose launcher result removes pure black pixels,
 * scales the bitmap to 600 by 200 and shows it in imgloco. The save button checks the text fields
 * and rejects an address the database already holds. It then writes a Locomotive row and a
 * LocomotiveExt row that holds the image as PNG bytes and the category. Spinner choices reach the
 * save handler only through selspeedcrans and the static categoryselected.
 */
package com.dalvito.rtdrivelenz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

public class AddLoco extends AppCompatActivity implements OnItemSelectedListener,OnClickListener {
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int PIC_CROP = 2;
	/**
	 * Registered in onCreate, so it can be launched only after that, through CropImageRtDrive.
	 */
	ActivityResultLauncher<CropImageContractOptions> cropImage;
	private TextView tbaddress,tbname,tbspeed;
	/**
	 * When true, the screen closes itself once the database holds nbrecords or more locomotives;
	 * this is checked after onCreate and after each save.
	 */
	private boolean demoversion = false;
	private int  nbrecords = 3;
	private Spinner spspeedstep,spcategory;
	/**
	 * Speed-step text as chosen in the spinner, parsed to an int on save; it holds "0" until
	 * onItemSelected reports the speed-step spinner.
	 */
	private String selspeedcrans;
	private String[] listspeedsteps,categories;
	List<Locomotive> locomotives = new LinkedList<Locomotive>();
	SQLiteDatabaseHandler db;
	private Button btsave;
	private Context context;
	private ImageView imgloco;

	/**
	 * Static, so the value is shared by every AddLoco instance; onCreate sets it to the first
	 * category and onItemSelected replaces it.
	 */
	static String categoryselected;

	/*
	 * get an error message box
	 */
	private void ShowErrorMessage(String MSG,String TITLE)
	{
		MessageBox newmessage = new MessageBox();
		newmessage.showDialog(AddLoco.this, MSG, TITLE);
	}

	/*
	 * 
	 * The save button for add the locomotive to the local db.
	 * Listener event.
	 * 
	 * 
	 * */

		Uri[] uriContentCrop;

		/**
		 * Handles the save button: the address and name must not be blank, and a blank speed is
		 * written back into the field as "0" before parsing, so the stored vmax is then 0.
		 */
		private OnClickListener onClickListener = new OnClickListener() {
	        @Override
	        public void onClick(View v) {
		 		//New Loco
			 	if (v.getId() == R.id.btsaveaddloco) 
	          	{	
					if (tbaddress.getText().toString().trim().length() == 0) {
						Toast.makeText(context, R.string.label10_activity_add_loco,Toast.LENGTH_LONG).show();
					} else if (tbname.getText().toString().trim().length() == 0) {
						Toast.makeText(context, R.string.label11_activity_add_loco,Toast.LENGTH_LONG).show();
					} else {

						if (tbspeed.getText().toString().trim().length() == 0) tbspeed.setText("0");
						int addr = Integer.parseInt(tbaddress.getText().toString());
						String name = tbname.getText().toString();
						int speed =  Integer.parseInt(tbspeed.getText().toString());
						// The record that comes back decides duplication: if its address equals
						// addr, an entry already exists and nothing is written; otherwise that
						// same object is filled in and stored.
						Locomotive loco = db.showOne(addr);
						if (loco.getAddress() == addr) {
							//Error duplicated address
							ShowErrorMessage(getResources().getString(R.string.label9_activity_add_loco), "WARNING");
						} else {
							//New locomotive
							int crans = Integer.parseInt(selspeedcrans);
							loco.setAddress(addr);
							loco.setName(name);
							loco.setVmax(speed);
							loco.setVcran(crans);
							// New entries always go into the "Default" group with an empty
							// reserved value.
							loco.setGroupname("Default");
							loco.setReserved("");
							db.addOne(loco);

							// The extension row is linked to the main row through the same address
							// and carries the image and the category.
							LocomotiveExt locoext = new LocomotiveExt();
							locoext.setAddress(addr);		
							imgloco.invalidate();
							// Whatever imgloco shows at save time is stored, whether or not a crop
							// was made; the cast expects a BitmapDrawable.
							BitmapDrawable drawable = (BitmapDrawable) imgloco.getDrawable();
							Bitmap bitmapimg = drawable.getBitmap();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// PNG keeps the transparent pixels made by eraseColor; being lossless,
							// it is not reduced by the quality value.
							bitmapimg.compress(Bitmap.CompressFormat.PNG, 100, stream);
							locoext.setImgLoco(stream.toByteArray());
							locoext.setCategory(categoryselected);
							db.addOneExt(locoext);

							Toast.makeText(context,R.string.label12_activity_add_loco, Toast.LENGTH_LONG).show();							
							// Show all loco items
							locomotives = db.showAll();
							if (demoversion)
							{
								if(locomotives.size() >=  nbrecords) 
								{
									Toast.makeText(getBaseContext(),getResources().getString(R.string.message_demo), Toast.LENGTH_LONG).show();
									finish();
								}							
							}
						} 
					}  
	          	}
	        }
	};


	/**
	 * Both spinners report to this activity's onItemSelected, which tells them apart by view id.
	 * This must run before the adapters are attached below, because spspeedstep and spcategory are
	 * assigned here.
	 */
	public void addListenerOnSpinnerItemSelection() {
		spspeedstep = (Spinner) findViewById(R.id.spaddspeedsteps);
		spspeedstep.setOnItemSelectedListener(this);
		spcategory= (Spinner) findViewById(R.id.spaddcategory);
		spcategory.setOnItemSelectedListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_loco);
		// Registers the image crop activity launcher; black pixels of the result become transparent.

		cropImage = registerForActivityResult(new CropImageContract(), result -> {
			if (result.isSuccessful()) {
				Bitmap bitmap = BitmapFactory.decodeFile(result.getUriFilePath(getApplicationContext(), true));
				// uriContentCrop was allocated by CropImageRtDrive before the launch, so the
				// content Uri is stored in that same array.
				this.uriContentCrop[0] = result.getUriContent();
				bitmap = eraseColor(bitmap,Color.BLACK);
				imgloco.setImageBitmap(bitmap);
				bitmap = Bitmap.createScaledBitmap(bitmap, 600, 200, false);
				imgloco.setImageBitmap(bitmap);
			}
		});

		imgloco =(ImageView)findViewById(R.id.imgaddloco);
		imgloco.setClickable(true);
		imgloco.setOnClickListener(this);
	
		//get save button
		btsave = (Button)findViewById(R.id.btsaveaddloco);
		//add listener for save button
		btsave.setOnClickListener(onClickListener);
		tbaddress = (TextView) findViewById(R.id.tbaddaddress);
		tbname= (TextView) findViewById(R.id.tbaddname);
		tbspeed = (TextView) findViewById(R.id.tbaddspeed);
		//Fills the spinner Values
		listspeedsteps= ( new String[] { "14", "28", "128"});
		// The order of these strings gives the spinner positions; the string at position 0 is also
		// written to categoryselected below.
		categories = ( new String[] { getResources().getString(R.string.category1),
				getResources().getString(R.string.category2),
				getResources().getString(R.string.category3),
				getResources().getString(R.string.category4)});

		addListenerOnSpinnerItemSelection();
		// Collapsed spinner items are centred and drawn in green, while the popup rows use
		// spinner_center_item.
		ArrayAdapter<String> dataAdapterc = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,categories) {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cast the spinner collapsed item (non-popup item) as a text view
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// Set the text color of spinner item
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.parseColor("#00FF00"));
				return tv;
			}
		};
		// Specify the layout to use when the list of choices appears
		dataAdapterc.setDropDownViewResource(R.layout.spinner_center_item);
		spcategory.setAdapter(dataAdapterc);
		spcategory.setSelection(0);
		categoryselected = getResources().getString(R.string.category1);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,listspeedsteps) {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cast the spinner collapsed item (non-popup item) as a text view
				TextView tv = (TextView) super.getView(position, convertView, parent);		 		        
				// Set the text color of spinner item
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.parseColor("#00FF00"));
				// Return the modified view
				return tv;
			}
		};

		// Specify the layout to use when the list of choices appears
		dataAdapter.setDropDownViewResource(R.layout.spinner_center_item);
		spspeedstep.setAdapter(dataAdapter);
		// Position 1 preselects "28", but selspeedcrans stays "0" until the selection callback
		// delivers the chosen text.
		spspeedstep.setSelection(1);
		selspeedcrans = "0";

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		//Create the locomotive db
		db = new SQLiteDatabaseHandler(this); 

		context = getApplicationContext();
		// Show all loco items
		locomotives = db.showAll();
		// In demo mode only a warning is shown here; the finish happens in onPostCreate, which
		// runs after onCreate completes.
		if (demoversion)
		{
			if(locomotives.size() >=  nbrecords) Toast.makeText(getBaseContext(), getResources().getString(R.string.message_demo), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (demoversion)
		{
			if(locomotives.size() >=  nbrecords) finish();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_loco, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies the chosen text into selspeedcrans or categoryselected, depending on which spinner
	 * fired; the save handler reads these stored strings.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int viewId = parent.getId();
		if (viewId == R.id.spaddcategory) {
			spcategory.setSelection(position);
			categoryselected = (String) spcategory.getSelectedItem();
		} else if (viewId == R.id.spaddspeedsteps) {
			spspeedstep.setSelection(position);
			selspeedcrans = (String) spspeedstep.getSelectedItem();
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Starts the camera only when some activity can handle ACTION_IMAGE_CAPTURE; the result comes
	 * back with request code REQUEST_IMAGE_CAPTURE.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		}
	}

	/**
	 * Fits the bitmap into a newWidth square and keeps its aspect ratio. For example, 800 by 400
	 * with newWidth 300 gives a ratio of 2 and a result of 300 by 150, and 400 by 800 gives 0.5
	 * and 150 by 300. A square image takes the else branch and becomes newWidth on both sides.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float aspectratio = (float) width/height;
		if (aspectratio >1)
		 {
		        width = newWidth;
		        height = (int) (newWidth/aspectratio);
		 }
		 else
		 {
		        width = (int) (newWidth*aspectratio);
		        height = newWidth;
		 }

		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * Works on a mutable ARGB_8888 copy, so the source stays unchanged: pixels are read from src
	 * and written into the copy. Only exact matches become fully transparent, so with Color.BLACK
	 * (opaque 0xFF000000) a near-black 0xFF010101 pixel is kept.
	 */
	public static Bitmap eraseColor(Bitmap src, int color) {
		int width   = src.getWidth();
		int height  = src.getHeight();
		Bitmap b = src.copy(Bitmap.Config.ARGB_8888, true);
		b.setHasAlpha(true);
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == color) pixels[i] = 0x00000000;
		}
		b.setPixels(pixels, 0, width, 0, 0, width, height);
		return b;
	}

	/**
	 * Allocates a fresh one-element uriContentCrop on each tap and passes its still-null entry as
	 * the image Uri. The options let the user take the image from the gallery or the camera.
	 */
	private void CropImageRtDrive()
	{
		CropImageOptions cropImageOptions = cropImageOptions(this);
		uriContentCrop = new Uri[1];
		CropImageContractOptions cropImageContractOptions = new CropImageContractOptions(uriContentCrop[0], cropImageOptions);
		cropImage.launch(cropImageContractOptions);
	}

	/**
	 * The options of the crop screen, also used by ModifyLoco.
	 */
	static CropImageOptions cropImageOptions(Context context)
	{
		CropImageOptions cropImageOptions = new CropImageOptions();
		cropImageOptions.imageSourceIncludeGallery = true;
		cropImageOptions.imageSourceIncludeCamera= true;
		cropImageOptions.activityTitle = "";
		cropImageOptions.cropMenuCropButtonTitle = context.getResources().getString(R.string.label14_activity_add_loco);
		cropImageOptions.allowCounterRotation = true;
		cropImageOptions.allowFlipping = true;
		cropImageOptions.allowRotation = true;
		cropImageOptions.autoZoomEnabled = true;
		cropImageOptions.multiTouchEnabled = true;
		// Every coloured element uses pure green at an alpha of 170 out of 255, about two thirds
		// opaque.
		int alpha = 170;
		cropImageOptions.activityMenuIconColor = Color.argb(alpha,0,255,0);
		cropImageOptions.borderCornerColor	 = Color.argb(alpha,0,255,0);
		cropImageOptions.borderLineColor = Color.argb(alpha,0,255,0);
		cropImageOptions.borderLineThickness = 10;
		cropImageOptions.activityMenuTextColor = Color.argb(alpha,0,255,0);
		cropImageOptions.activityBackgroundColor	 = Color.argb(alpha,0,255,0);
		cropImageOptions.showCropLabel = true ;
		cropImageOptions.activityMenuIconColor = Color.argb(alpha,0,255,0);
		return cropImageOptions;
	}

	/**
	 * Scales by the smaller of the two ratios so the image fits within maxImageSize on both sides.
	 * For example, 1200 by 400 with 600 gives min(0.5, 1.5) = 0.5 and a result of 600 by 200. An
	 * image smaller than maxImageSize is enlarged.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
								   boolean filter) {
		float ratio = Math.min(maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		return Bitmap.createScaledBitmap(realImage, width,
				height, filter);
	}

	/**
	 * Activity-level click handler, used only for the image view; the save button has its own
	 * onClickListener field.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgaddloco) {
			CropImageRtDrive();
		}
	}
}
