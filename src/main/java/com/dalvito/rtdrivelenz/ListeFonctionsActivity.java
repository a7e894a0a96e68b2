package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Function list opened by ConfigTouchesActivity for one of its eight buttons. It reads the
 * locomotive and button from RtD_FuncSelect.cfg, lists F0..F28 with their icons, stores the picked
 * function in that button's slot of the fonctions row and returns it in RtD_FuncSelect_1.cfg.
 */
public class ListeFonctionsActivity extends Activity implements AdapterView.OnItemClickListener {

	private int adrloco;		// address of the locomotive
	private int btnumber;		// button 0..7 of ConfigTouchesActivity
	private Fonctions icones;	// allfonctions row: icon and type of F0..F28

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liste_fonctions);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// One record "address;function;name;button" written by ConfigTouchesActivity.
		String[] enr;
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openFileInput("RtD_FuncSelect.cfg")));
			enr = bufferedReader.readLine().split(";");
			bufferedReader.close();
			adrloco = Integer.parseInt(enr[0]);
			btnumber = Integer.parseInt(enr[enr.length - 1]);
			// ConfigTouchesActivity reads the answer back whatever the result, so Back keeps the
			// current function.
			saveFonction(enr[1]);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext());
		icones = db.showOneFonctions(adrloco);
		db.close();

		String[] names = new String[29];
		for (int i = 0; i < 29; i++) {
			names[i] = "F" + i;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item_fonction, R.id.tvfonctionitem, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ImageView im = (ImageView) v.findViewById(R.id.imgfonctionitem);
				im.setImageResource(iconResource(icones.getNumIcone(position)));
				return v;
			}
		};
		ListView lv = (ListView) findViewById(R.id.lvlistefonctions);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * Drawable "i" + num, or i0 when no such drawable exists (num -1 when allfonctions has no row).
	 */
	private int iconResource(int num) {
		Resources res = getResources();
		int image = res.getIdentifier("@drawable/i" + String.valueOf(num), "drawable", getPackageName());
		if (image == 0) {
			image = res.getIdentifier("@drawable/i0", "drawable", getPackageName());
		}
		return image;
	}

	/*
	 * Writes the function number, alone on one line, where ConfigTouchesActivity reads it.
	 */
	private void saveFonction(String numFonction) throws FileNotFoundException {
		FileOutputStream fOut = openFileOutput("RtD_FuncSelect_1.cfg", Context.MODE_PRIVATE);
		OutputStreamWriter osw = new OutputStreamWriter(fOut);
		try {
			osw.write(numFonction + "\r\n");
			osw.close();
		} catch (IOException e) {e.printStackTrace();}
	}

	/**
	 * Sets slot (button) 0..7 of a fonctions row to function numfunc with its icon and type from
	 * allfonctions.
	 */
	private void setSlot(Fonction f, int slot, int numfunc) {
		int icone = icones.getNumIcone(numfunc);
		int type = icones.getTypeFunc(numfunc);
		switch (slot) {
		case 0: f.setNumfunc0(numfunc); f.setNumicone0(icone); f.setTypefunc0(type); break;
		case 1: f.setNumfunc1(numfunc); f.setNumicone1(icone); f.setTypefunc1(type); break;
		case 2: f.setNumfunc2(numfunc); f.setNumicone2(icone); f.setTypefunc2(type); break;
		case 3: f.setNumfunc3(numfunc); f.setNumicone3(icone); f.setTypefunc3(type); break;
		case 4: f.setNumfunc4(numfunc); f.setNumicone4(icone); f.setTypefunc4(type); break;
		case 5: f.setNumfunc5(numfunc); f.setNumicone5(icone); f.setTypefunc5(type); break;
		case 6: f.setNumfunc6(numfunc); f.setNumicone6(icone); f.setTypefunc6(type); break;
		case 7: f.setNumfunc7(numfunc); f.setNumicone7(icone); f.setTypefunc7(type); break;
		}
	}

	/**
	 * The picked position is the function number. A locomotive without a fonctions row (address
	 * -1 from showOneFonction) gets a new one where button N drives FN, as ConfigTouchesActivity
	 * shows it, before the picked slot is set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext());
		Fonction fonction = db.showOneFonction(adrloco);
		if (fonction.getAddress() == -1) {
			fonction.setAddress(adrloco);
			for (int i = 0; i < 8; i++) {
				setSlot(fonction, i, i);
			}
			setSlot(fonction, btnumber, position);
			db.addOneFonction(fonction);
		} else {
			setSlot(fonction, btnumber, position);
			db.updateFonctionOne(fonction);
		}
		db.close();

		try {saveFonction(String.valueOf(position));}
		catch (FileNotFoundException e) {e.printStackTrace();}
		setResult(RESULT_OK);
		finish();
	}
}
