package com.dalvito.rtdrivelenz;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen that lists the stored locomotives in a spinner and changes the name, Vmax, speed steps,
 * category and picture of the selected one. The address is read-only, because updateOne and
 * updateOneExt find their rows by it.
 */
public class ModifyLoco extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	ActivityResultLauncher<CropImageContractOptions> cropImage;
	private SQLiteDatabaseHandler db;	// database handler
	private ImageView imgloco;			// image locomotive
	private String[] listlocos;			// Spinner list
	private String[] listspeedsteps;	// Speedsteps list
	private String[] categories;		// Categories list
	private Spinner sploconame;			// locomotive name
	private Spinner spspeedstep;		// Speedstep configured
	private Spinner spcategory;			// Category configured
	private Button btsave;				// button "Save"
	private TextView tbaddress;			// TextBox Address (read-only)
	private TextView tbname;			// TextBox name
	private TextView tbspeed;			// TextBox Speed
	List<Locomotive> locomotives = new LinkedList<Locomotive>();
	private int loconumber;				// address of the selected locomotive
	private List<String> mylistloco = new ArrayList<String>();

	// 	Listener for Button Save
	private View.OnClickListener onClickListenerSave = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btsavemodifloco) {

				if (tbname.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), R.string.label11_activity_add_loco, Toast.LENGTH_LONG).show();
					return;
				}
				// A blank speed is saved as "0", as in AddLoco.
				if (tbspeed.getText().toString().trim().length() == 0) tbspeed.setText("0");
				String name = tbname.getText().toString();

				// groupname and reserved keep their stored values.
				Locomotive loco = db.showOne(loconumber);
				loco.setName(name);
				loco.setVmax(Integer.parseInt(tbspeed.getText().toString()));
				loco.setVcran(Integer.parseInt((String) spspeedstep.getSelectedItem()));
				db.updateOne(loco);

				// Without an engines row showOneLocExt returns address 0, empty texts and no
				// picture; the row is then inserted, since the update changes nothing.
				LocomotiveExt locoext = db.showOneLocExt(loconumber);
				locoext.setAddress(loconumber);
				locoext.setCategory((String) spcategory.getSelectedItem());
				// The view always holds a BitmapDrawable: the stored picture, the crop result or
				// the default loco bitmap. It is stored as PNG, as AddLoco does.
				BitmapDrawable drawable = (BitmapDrawable) imgloco.getDrawable();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
				locoext.setImgLoco(stream.toByteArray());
				if (db.updateOneExt(locoext) == 0) db.addOneExt(locoext);

				Toast.makeText(getApplicationContext(), R.string.label12_activity_add_loco, Toast.LENGTH_LONG).show();
				// The name may have changed: reload the spinner and keep this locomotive selected.
				loadLocomotives();
				sploconame.setSelection(Arrays.asList(listlocos).indexOf(name));
			}
		}
	};

	// load Spinner
	private void loadLocomotives() {

		// Read Database SQLite
		locomotives = db.showAll();
		mylistloco.clear();

		for (int i = 0; i < locomotives.size(); i++) {
			mylistloco.add(locomotives.get(i).getName());
		}

		Collections.sort(mylistloco);
		listlocos = mylistloco.toArray(new String[mylistloco.size()]);

		sploconame.setAdapter(greenAdapter(listlocos));
	}

	/**
	 * Spinner adapter with a centred green closed view and spinner_center_item as drop-down.
	 */
	private ArrayAdapter<String> greenAdapter(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items) {
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.parseColor("#00FF00"));
				return tv;
			}
		};
		adapter.setDropDownViewResource(R.layout.spinner_center_item);
		return adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_loco);
		// Registers the image crop activity launcher; black pixels of the result become transparent.
		cropImage = registerForActivityResult(new CropImageContract(), result -> {
			if (result.isSuccessful()) {
				Bitmap bitmap = BitmapFactory.decodeFile(result.getUriFilePath(getApplicationContext(), true));
				bitmap = AddLoco.eraseColor(bitmap, Color.BLACK);
				imgloco.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 600, 200, false));
			}
		});

		imgloco = (ImageView) findViewById(R.id.imglocmodif);
		imgloco.setClickable(true);
		imgloco.setOnClickListener(this);

		btsave = (Button) findViewById(R.id.btsavemodifloco);
		btsave.setOnClickListener(onClickListenerSave);
		tbaddress = (TextView) findViewById(R.id.tbmodifaddress);
		tbname = (TextView) findViewById(R.id.tbmodifname);
		tbspeed = (TextView) findViewById(R.id.tbmodifspeed);
		tbaddress.setEnabled(false);

		// This order fixes the index mapping used when a locomotive is shown: 14 is position 0, 28
		// is 1 and 128 is 2.
		listspeedsteps = new String[]{"14", "28", "128"};
		categories = new String[]{getResources().getString(R.string.category1),
				getResources().getString(R.string.category2),
				getResources().getString(R.string.category3),
				getResources().getString(R.string.category4)};

		spspeedstep = (Spinner) findViewById(R.id.spmodifspeedsteps);
		spspeedstep.setAdapter(greenAdapter(listspeedsteps));
		spcategory = (Spinner) findViewById(R.id.spmodifcategory);
		spcategory.setAdapter(greenAdapter(categories));
		sploconame = (Spinner) findViewById(R.id.spmodiflocomotive);
		sploconame.setOnItemSelectedListener(this);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		db = new SQLiteDatabaseHandler(this);
		// Menu_base opens this screen only when a locomotive is stored; the spinner then selects
		// the first name and onItemSelected fills the fields.
		loadLocomotives();
	}

	/**
	 * Linear search on the exact name. Returns -1 when no locomotive has that name.
	 */
	private Integer findLocoAddress(String name) {
		for (int i = 0; i < locomotives.size(); i++) {
			if (locomotives.get(i).getName().equals(name)) {
				return locomotives.get(i).getAddress();
			}
		}
		return -1;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (parent.getId() == R.id.spmodiflocomotive) {

			loconumber = findLocoAddress((String) sploconame.getSelectedItem());
			Locomotive loco = db.showOne(loconumber);
			tbaddress.setText(String.valueOf(loco.getAddress()));
			tbname.setText(loco.getName());
			tbspeed.setText(String.valueOf(loco.getVmax()));

			int speed = loco.getVcran();
			if (speed == 14) spspeedstep.setSelection(0);
			if (speed == 28) spspeedstep.setSelection(1);
			if (speed == 128) spspeedstep.setSelection(2);

			// Categories are compared without case, as LocomotiveList does; no match shows the
			// first one.
			LocomotiveExt locoext = db.showOneLocExt(loconumber);
			spcategory.setSelection(0);
			for (int i = 0; i < categories.length; i++) {
				if (categories[i].equalsIgnoreCase(locoext.getCategory())) spcategory.setSelection(i);
			}

			Bitmap theImage = null;
			byte[] outImage = locoext.getImgLoco();
			if (outImage != null) theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
			if (theImage != null) {
				imgloco.setImageBitmap(theImage);
			} else {
				imgloco.setImageResource(R.drawable.loco);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void CropImageRtDrive()
	{
		cropImage.launch(new CropImageContractOptions(null, AddLoco.cropImageOptions(this)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imglocmodif) {
			CropImageRtDrive();
		}
	}
}
