/*
 * Lets the user pick a locomotive and assign a function number and icon to each of eight buttons.
 * onCreate restores the eight labels from RtDrive_Func.cfg and fills the name spinner from the
 * database. When the intent carries an address, it also redraws labels and icons from that
 * locomotive's database rows. Tapping a button records the chosen slot in btnumber and in
 * RtD_FuncSelect.cfg, then opens ListeFonctionsActivity. That result (request 1) updates the
 * slot's label and icon and rewrites RtDrive_Func.cfg, while tapping the locomotive image opens
 * LocomotiveList (request 7), whose result switches adrlocoglobal to the returned locomotive.
 */
package com.dalvito.rtdrivelenz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is itself the spinner listener and the click listener for the locomotive image; the
 * eight function buttons use the separate onClickListener field instead, so the two onClick
 * methods never see each other's views.
 */
@SuppressWarnings("deprecation")
@SuppressLint("DefaultLocale")
public class ConfigTouchesActivity extends Activity implements OnItemSelectedListener, OnClickListener{

	/**
	 * Scratch reference that each method first points at one of textView0A..textView7A and then
	 * uses within the same step; no method relies on a value left by another.
	 */
	private TextView tv;
	private Spinner sploconame;
	private int loconumber;
	private Button bt0;
	private Button bt1;
	private Button bt2;
	private Button bt3;
	private Button bt4;
	private Button bt5;
	private Button bt6;
	private Button bt7;
	/**
	 * Opened in onCreate and used there for the spinner list and the first locomotive; the other
	 * methods each open their own handler.
	 */
	private SQLiteDatabaseHandler db;
	private String[] listlocos;
	private TextView sellocotext;
	private ImageView imgloco;
	/**
	 * Application context set in onCreate; loadImagesOfButtons and onActivityResult build their
	 * database handlers from it, so it has to be set before the first call to loadImagesOfButtons.
	 */
	private Context context;
	/**
	 * Index 0..7 of the last tapped function button; it has to keep that value until
	 * onActivityResult (request 1) reads it to know which label and icon to refresh.
	 */
	int btnumber = 0;
	/**
	 * Replaced by the database list in onCreate; findLocoAddress searches it.
	 */
	List<Locomotive> locomotives = new LinkedList<Locomotive>();
	/**
	 * Locomotive names in database order, sorted in onCreate before becoming the spinner's array.
	 */
	private List<String> mylistloco = new ArrayList<String>();
	/**
	 * Address of the current locomotive as text; every database lookup does Integer.parseInt on
	 * it, so a button click is ignored while it is empty.
	 */
	private String adrlocoglobal="";
		
	private void ShowErrorMessage (String message, String alertType)	{
		MessageBox mb = new MessageBox();
 		mb.showDialog(this, message, alertType);
 	} 
	
	/*
	 * ****************************************************
	 * *********** PERMETS DE SELECTIONNER LE NOM *********
	 * **************** DE LA LOCOMOTIVE ******************
	 * ****************************************************
	 */
	public void addListenerOnSpinnerItemSelection() {
		sploconame = (Spinner) findViewById(R.id.spmodlocomotive);
		sploconame.setOnItemSelectedListener(this);
	}
	
	/**
	 * Returns the address of the first entry in locomotives whose name matches loconame, or -1
	 * when no entry matches or the list is empty.
	 */
	private Integer findLocoAddress(String loconame){
	    for(int i = 0; i < locomotives.size(); i++) {
	        if (locomotives.get(i).getName()==loconame){
	            return locomotives.get(i).getAddress();
	        }
	    }
	    return -1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById below, otherwise every lookup returns
		// null.
		setContentView(R.layout.activity_config_touches);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getResources().getColor(R.color.mcpa_green);
		
		addListenerOnSpinnerItemSelection();
		
		// Liste de tous les boutons
		bt0=(Button)findViewById(R.id.bt0);
		// All eight buttons share onClickListener, which tells them apart by view id.
		bt0.setOnClickListener(onClickListener);

		bt1=(Button)findViewById(R.id.bt1);
		bt1.setOnClickListener(onClickListener);

		bt2=(Button)findViewById(R.id.bt2);
		bt2.setOnClickListener(onClickListener);

		bt3=(Button)findViewById(R.id.bt3);
		bt3.setOnClickListener(onClickListener);

		bt4=(Button)findViewById(R.id.bt4);
		bt4.setOnClickListener(onClickListener);

		bt5=(Button)findViewById(R.id.bt5);
		bt5.setOnClickListener(onClickListener);

		bt6=(Button)findViewById(R.id.bt6);
		bt6.setOnClickListener(onClickListener);

		bt7=(Button)findViewById(R.id.bt7);
		bt7.setOnClickListener(onClickListener);
				
		// Restores the saved labels first; a missing file leaves the layout's own text, and when
		// an address is passed loadImagesOfButtons later overwrites them from the database.
		try {readData();} //Lecture des données sauvegardées
		catch (IOException e) {e.printStackTrace();}
		
		db = new SQLiteDatabaseHandler(this);
		// Must come before loadImagesOfButtons on the address path below, which opens its database
		// handler with this context.
		context = getApplicationContext();
		locomotives = db.showAll();
		for(int i = 0; i<locomotives.size(); i++){
			mylistloco.add(locomotives.get(i).getName());
	    }   // mise dans l'objet de la liste
		
		// String natural order, so the sort is case-sensitive, with uppercase names placed before
		// lowercase ones.
		Collections.sort(mylistloco);
		listlocos = mylistloco.toArray(new String[mylistloco.size()]);
				
		// Centers the closed spinner's text and colors it green; the open list's rows use
		// spinner_center_item instead.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listlocos) {
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View v = super.getView(position, convertView, parent);
		        ((TextView) v).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			    ((TextView) v).setTextColor(Color.parseColor("#00FF00"));
		        return v;
		    }
		};
		adapter.setDropDownViewResource(R.layout.spinner_center_item);
		sploconame.setAdapter(adapter);
		
		//Function permettant de charger une nouvelle locomotive.
		imgloco = (ImageView)findViewById(R.id.sellococonfigfunctions);
		imgloco.setClickable(true);
  		imgloco.setOnClickListener(this);
  		sellocotext=(TextView)findViewById(R.id.sellocotextconfigfunctions);
  		// Récuperation de la locomotive courrante
		adrlocoglobal= getIntent().getStringExtra("AdrLoco");
		// A non-empty address draws that locomotive's labels, icons and picture; an empty one only
		// shows the hint, and button taps stay ignored until a locomotive is chosen through the
		// image.
		if (!adrlocoglobal.isEmpty()){
			/* Ecriture des noms de fonctions dans les boutons */
			loadImagesOfButtons(adrlocoglobal);
			Locomotive loc = db.showOne(Integer.parseInt(adrlocoglobal));  //Prend la locomotive en cours
			displayImage(adrlocoglobal, loc.getName());
		}
		else{
	  		Toast.makeText(getBaseContext(), getResources().getString(R.string.label1_activity_AllFonctions), Toast.LENGTH_SHORT).show();
		}
		

	}
		
	/*
	 * Lecture du fichier des fonctions selectionnées
	 */
	private String readDataFromListeFonctions() throws IOException {
		// Returns the first line of RtD_FuncSelect_1.cfg, or an empty string when the file is
		// missing or empty; onActivityResult prefixes it with F to form the new label, and I/O
		// errors other than a missing file reach the caller.
		String EnrFonc = "";
		try {
			InputStream inputStream =openFileInput("RtD_FuncSelect_1.cfg");
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String lineEnr = "";
				while ( (lineEnr = bufferedReader.readLine()) != null ) {
					if (lineEnr != null){
						EnrFonc = lineEnr; 	
						// Only the first line matters, so reading stops there.
						break;	// Enleve la boucle while car il y a qu'un enregistrement
					}	
				}
			inputStream.close();
			}		 
		}catch (FileNotFoundException e) {e.printStackTrace();}
		return EnrFonc;
	}	
	
	/*
	 * Lecture de fichier des fonctions assignées aux boutons
	 */
	
	private void readData() throws IOException {
		// Line k of RtDrive_Func.cfg goes to textView kA, the order saveData writes them in; i
		// stops growing at 7, so a ninth or later line is also written to textView7A and the last
		// one read stays.
		try {
			InputStream inputStream =openFileInput("RtDrive_Func.cfg");
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String lineEnr = "";
				int i = 0;
				while ( (lineEnr = bufferedReader.readLine()) != null ) {
					if (lineEnr != null){
						switch (i) {
						  case 0: 
							  tv = (TextView)findViewById(R.id.textView0A);
							  break;
						  case 1:
							 	tv = (TextView)findViewById(R.id.textView1A);
							  break;
						  case 2:
							  tv = (TextView)findViewById(R.id.textView2A);
							  break;
						  case 3:
							  tv = (TextView)findViewById(R.id.textView3A);
							  break;
						  case 4:
							  tv = (TextView)findViewById(R.id.textView4A);
							  break;
						  case 5:
							  tv = (TextView)findViewById(R.id.textView5A);
							  break;
						  case 6:
							  tv = (TextView)findViewById(R.id.textView6A);
							  break;
						  case 7:
							  tv = (TextView)findViewById(R.id.textView7A);
							  break;
						}
						if (i<7) {i += 1;}
						tv.setText(lineEnr);
					}		
				}
			inputStream.close();
			}		 
		}catch (FileNotFoundException e) {e.printStackTrace();}
	}
	
	/* 
	 * Garde les données de la locomotive lors de la sélection de la fonction.
	 * */
	private void saveDataListeFonctions(String NumFonction, String LocoName, int AdrLoco, int NumBt) throws FileNotFoundException {
		        // Writes a single line address;function;name;button, for example AdrLoco 3,
		        // NumFonction "12", name Loco and button 2 give 3;12;Loco;2 followed by CRLF;
		        // MODE_PRIVATE replaces earlier content, so the file holds only the latest
		        // selection.
		        FileOutputStream fOut = openFileOutput("RtD_FuncSelect.cfg", Context.MODE_PRIVATE);
		        OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		        try { // Write the string to the file
		        	osw.write(AdrLoco+";"+NumFonction+";"+LocoName+";"+String.valueOf(NumBt)+"\r\n");
		            osw.close();
		        } catch (IOException e) {e.printStackTrace();}
	}
	
	/*
	 * Writes the data to a file
	 */
	private void saveData() throws FileNotFoundException {
	        // Writes the eight labels, 0 to 7, one per CRLF-terminated line, replacing the file;
	        // readData reads them back into the same views in the same order.
	        FileOutputStream fOut = openFileOutput("RtDrive_Func.cfg", Context.MODE_PRIVATE);
	        OutputStreamWriter osw = new OutputStreamWriter(fOut); 
	        try { // Write the string to the file
	        	tv = (TextView)findViewById(R.id.textView0A);
	            osw.write(tv.getText().toString()+"\r\n");
	        	tv = (TextView)findViewById(R.id.textView1A);
	        	osw.write(tv.getText().toString()+"\r\n");
	        	tv = (TextView)findViewById(R.id.textView2A);
	        	osw.write(tv.getText().toString()+"\r\n");
	        	tv = (TextView)findViewById(R.id.textView3A);
	        	osw.write(tv.getText().toString()+"\r\n");
	        	tv = (TextView)findViewById(R.id.textView4A);
	        	osw.write(tv.getText().toString()+"\r\n");
	        	tv = (TextView)findViewById(R.id.textView5A);
	        	osw.write(tv.getText().toString()+"\r\n");
	        	tv = (TextView)findViewById(R.id.textView6A);
	        	osw.write(tv.getText().toString()+"\r\n");
	        	tv = (TextView)findViewById(R.id.textView7A);
	        	osw.write(tv.getText().toString()+"\r\n");
	            osw.close();
	            // Reached only when every write and the close succeeded, so the toast confirms a
	            // complete file.
	            Toast.makeText(getBaseContext(), R.string.message_savedata, Toast.LENGTH_SHORT).show();
	        } catch (IOException e) {e.printStackTrace();}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of ListeFonctionsActivity; btnumber still holds the slot tapped before it opened,
		// and adrlocoglobal is non-empty because onClickListener refused to start without it.
		if (requestCode== 1){
			try {
				SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
				Fonction fonctions = new Fonction();
				// The new icon is looked up through the function number the database now stores
				// for the tapped slot, mapped to its icon code by the Fonctions row.
				fonctions = db.showOneFonction(Integer.parseInt(adrlocoglobal)); //prend les fonctions des boutons
				Fonctions icones = new Fonctions();
				icones = db.showOneFonctions(Integer.parseInt(adrlocoglobal)); //prend le code des icones
				String EnrFonc = readDataFromListeFonctions();
				switch (btnumber) {  // Selon le bouton sélectionné
			      case 0: 
	            	tv = (TextView)findViewById(R.id.textView0A);
	            	changeImage(icones.getNumIcone(fonctions.getNumfunc0()),0);
			        break;
			      case 1:
			    	tv = (TextView)findViewById(R.id.textView1A);
			    	changeImage(icones.getNumIcone(fonctions.getNumfunc1()),1);
			        break;
			      case 2:
			    	tv = (TextView)findViewById(R.id.textView2A);
			    	changeImage(icones.getNumIcone(fonctions.getNumfunc2()),2);
			        break;
			      case 3:
			    	tv = (TextView)findViewById(R.id.textView3A);
			    	changeImage(icones.getNumIcone(fonctions.getNumfunc3()),3);
			        break;
			      case 4:
			    	tv = (TextView)findViewById(R.id.textView4A);
			    	changeImage(icones.getNumIcone(fonctions.getNumfunc4()),4);
			        break;
			      case 5:
			    	tv = (TextView)findViewById(R.id.textView5A);
			    	changeImage(icones.getNumIcone(fonctions.getNumfunc5()),5);
			        break;
			      case 6:
			    	tv = (TextView)findViewById(R.id.textView6A);
			    	changeImage(icones.getNumIcone(fonctions.getNumfunc6()),6);
			        break;
			      case 7:
			    	tv = (TextView)findViewById(R.id.textView7A);
			    	changeImage(icones.getNumIcone(fonctions.getNumfunc7()),7);
			        break;
				}
				// The label becomes F plus the first line of the selection file, for example "12"
				// gives F12; an empty or missing file gives just F.
				tv.setText("F"+EnrFonc);
			} catch (IOException e) {e.printStackTrace();}	
			// Saving after every change keeps RtDrive_Func.cfg matching the eight labels on
			// screen.
			try {saveData();} //Sauvegarde les données dans un fichier texte
			catch (FileNotFoundException e) {e.printStackTrace();} 
		} 
		// Result of LocomotiveList; only a returned address changes the shown locomotive,
		// otherwise the current one stays.
		if (requestCode== 7){
			String address = data.getStringExtra("address");
			if (address!=null){
				displayImage(address, data.getStringExtra("loconame"));
			}
  		}
	}

	/**
	 * Shows "name [address]", redraws the eight button labels and icons for that address and makes
	 * it the current locomotive in adrlocoglobal, so later button taps and results act on it.
	 */
	private void displayImage(String address, String loconame) {
		sellocotext.setText(loconame+" ["+address+"]");
		SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext());
		
		/************** CHARGER LA LOCOMOTIVE ET SON TITRE **************************/
				
		LocomotiveExt loco = db.showOneLocExt(Integer.parseInt(address));
		db.showOne(Integer.parseInt(address));
		loadImagesOfButtons(address);
		adrlocoglobal = address;
		db.close();
		
		// A LocomotiveExt row supplies the stored picture bytes; without a row the default
		// drawable is shown.
		if (loco!=null){ //Si l'image de la loco a été chargée dans la fiche de la loco, on rapporte la dernière image
			byte[] img = loco.getImgLoco();
			Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
			ImageView ImgLoco = (ImageView)findViewById(R.id.sellococonfigfunctions);
			ImgLoco.getHeight();
			ImgLoco.getWidth();
			// Scaled to a fixed 600 by 200 pixels whatever the view size or the picture's aspect
			// ratio, without filtering.
			Bitmap inter = Bitmap.createScaledBitmap(bmp, 600, 200, false);
			ImgLoco.setImageBitmap(inter);
		}
		else{
			ImageView image = (ImageView)findViewById(R.id.sellococonfigfunctions);
			image.setImageResource(R.drawable.loco);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.config_touches, menu);
		return true;
	}

	/**
	 * action_settings is consumed without any action; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
			case R.id.action_settings:
				return true;
			default:
		}
		return super.onOptionsItemSelected(item);
	}

	protected void changeImage(int num, int numbt){
		String path;  
		int image = 0;
		path = "@drawable/i" + String.valueOf(num); //Nom de l'image sélectionnée dans les drawables
    	Resources res = getResources();
    	image = res.getIdentifier(path, "drawable", getPackageName());
    	if (image == 0) {
    		path = "@drawable/i" + String.valueOf(0); //Retourner icone 0 si pas d'image voulue trouvée
    		image = res.getIdentifier(path, "drawable", getPackageName());
    	}
    	Drawable drawable = getResources().getDrawable(image); 
    	ImageView im = null;
    	if (numbt == 0){im = (ImageView) findViewById(R.id.im0);}
    	if (numbt == 1){im = (ImageView) findViewById(R.id.im1);}
    	if (numbt == 2){im = (ImageView) findViewById(R.id.im2);}
    	if (numbt == 3){im = (ImageView) findViewById(R.id.im3);}
    	if (numbt == 4){im = (ImageView) findViewById(R.id.im4);}
    	if (numbt == 5){im = (ImageView) findViewById(R.id.im5);}
    	if (numbt == 6){im = (ImageView) findViewById(R.id.im6);}
    	if (numbt == 7){im = (ImageView) findViewById(R.id.im7);}
    	
    	im.setImageDrawable(drawable);
	}
	
	/**
	 * For each slot n, a stored function number of -1 means unassigned and shows Fn with icon 0;
	 * otherwise the label shows that number, for example getNumfunc3() returning 5 shows F5 on
	 * slot 3 with the icon code for function 5. With no Fonction row nothing on screen changes.
	 */
	private void loadImagesOfButtons(String adr){
		SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(context);
		Fonction fonctions = new Fonction();
		fonctions = db.showOneFonction(Integer.parseInt(adr)); //prend les fonctions des boutons
		Fonctions icones = new Fonctions();
		icones = db.showOneFonctions(Integer.parseInt(adr)); //prend le code des icones
		
		/*****Remplissage des icones pour la gestion des boutons*****/
		if (fonctions!=null){
			tv = (TextView)findViewById(R.id.textView0A);
			if (fonctions.getNumfunc0()!=-1){
				tv.setText("F"+fonctions.getNumfunc0());
				changeImage(icones.getNumIcone(fonctions.getNumfunc0()),0);
			}
			else{
				tv.setText("F"+0);
				changeImage(0,0);
			}
			tv = (TextView)findViewById(R.id.textView1A);
			if (fonctions.getNumfunc1()!=-1){
				tv.setText("F"+fonctions.getNumfunc1());
				changeImage(icones.getNumIcone(fonctions.getNumfunc1()),1);
			}
			else{
				tv.setText("F"+1);
				changeImage(0,1);
			}
			tv = (TextView)findViewById(R.id.textView2A);
			if (fonctions.getNumfunc2()!=-1){
				tv.setText("F"+fonctions.getNumfunc2());
				changeImage(icones.getNumIcone(fonctions.getNumfunc2()),2);
			}
			else{
				tv.setText("F"+2);
				changeImage(0,2);
			}		
			tv = (TextView)findViewById(R.id.textView3A);
			if (fonctions.getNumfunc3()!=-1){
				tv.setText("F"+fonctions.getNumfunc3());
				changeImage(icones.getNumIcone(fonctions.getNumfunc3()),3);
			}
			else{
				tv.setText("F"+3);
				changeImage(0,3);
			}
			tv = (TextView)findViewById(R.id.textView4A);
			if (fonctions.getNumfunc4()!=-1){
				tv.setText("F"+fonctions.getNumfunc4());
				changeImage(icones.getNumIcone(fonctions.getNumfunc4()),4);
			}
			else{
				tv.setText("F"+4);
				changeImage(0,4);
			}
			tv = (TextView)findViewById(R.id.textView5A);
			if (fonctions.getNumfunc5()!=-1){
				tv.setText("F"+fonctions.getNumfunc5());
				changeImage(icones.getNumIcone(fonctions.getNumfunc5()),5);
			}
			else{
				tv.setText("F"+5);
				changeImage(0,5);
			}
			tv = (TextView)findViewById(R.id.textView6A);
			if (fonctions.getNumfunc6()!=-1){
				tv.setText("F"+fonctions.getNumfunc6());
				changeImage(icones.getNumIcone(fonctions.getNumfunc6()),6);
			}
			else{
				tv.setText("F"+6);
		    	changeImage(0,6);
			}
			tv = (TextView)findViewById(R.id.textView7A);
			if (fonctions.getNumfunc7()!=-1){
				tv.setText("F"+fonctions.getNumfunc7());
				changeImage(icones.getNumIcone(fonctions.getNumfunc7()),7);
			}
			else{
				tv.setText("F"+7);
		    	changeImage(0,7);
			}
		}	
	}
	
	/**
	 * Shared by the eight function buttons: maps the tapped id to btnumber, saves the selection
	 * record and opens the function list with request 1.
	 */
	private OnClickListener onClickListener = new OnClickListener() { 
	@Override
	public void onClick(View v) { 
		// With no locomotive shown there is nothing to configure, so the tap only repeats the hint
		// to pick one.
		if (adrlocoglobal.isEmpty()) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.label1_activity_AllFonctions), Toast.LENGTH_SHORT).show();
			return;
		}
		// determine which id was clicked
		switch(v.getId()) { 
		case R.id.bt0:  
			btnumber = 0;   
			break; 
		case R.id.bt1:  
			btnumber = 1;   
			break; 
		case R.id.bt2:  
			btnumber = 2;   
			break; 
		case R.id.bt3:  
			btnumber = 3;   
			break; 
		case R.id.bt4:  
			btnumber = 4;   
			break;
		case R.id.bt5:  
			btnumber = 5;   
			break; 
		case R.id.bt6:  
			btnumber = 6;   
			break; 
		case R.id.bt7:  
			btnumber = 7;   
			break;
		} 
		
		
		// Replaced by the tapped slot's label in every case below, since btnumber is always 0..7.
		String EnrFonc = "F0";
		switch (btnumber) {  // Selon le bouton sélectionné
	    case 0: 
	    	tv = (TextView)findViewById(R.id.textView0A);
			EnrFonc = tv.getText().toString();
	        break;
	    case 1:
	    	tv = (TextView)findViewById(R.id.textView1A);
			EnrFonc = tv.getText().toString();
	        break;
	    case 2:
	    	tv = (TextView)findViewById(R.id.textView2A);
			EnrFonc = tv.getText().toString();
	        break;
	    case 3:
	    	tv = (TextView)findViewById(R.id.textView3A);
			EnrFonc = tv.getText().toString();
	        break;
	    case 4:
	    	tv = (TextView)findViewById(R.id.textView4A);
			EnrFonc = tv.getText().toString();
	        break;
	    case 5:
	    	tv = (TextView)findViewById(R.id.textView5A);
			EnrFonc = tv.getText().toString();
	        break;
	    case 6:
	    	tv = (TextView)findViewById(R.id.textView6A);
			EnrFonc = tv.getText().toString();
	        break;
	    case 7:
	    	tv = (TextView)findViewById(R.id.textView7A);
			EnrFonc = tv.getText().toString();
	        break;
		}
		// The locomotive's name and address for the selection record come from the database by the
		// current address.
		SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext());
		Locomotive loc = new Locomotive();
		loc=db.showOne(Integer.parseInt(adrlocoglobal));  //Prend la locomotive en cours
		// Drops the leading F so only the number is stored, for example F12 gives 12.
		EnrFonc = EnrFonc.substring(1);
		// The record is written before the list opens.
		try {saveDataListeFonctions(EnrFonc,loc.getName(),loc.getAddress(),btnumber);} 
		catch (FileNotFoundException e) {e.printStackTrace();}
		
        Intent myIntent = new Intent(ConfigTouchesActivity.this, ListeFonctionsActivity.class);
        // Request code 1 routes the result to the label and icon update in onActivityResult.
        ConfigTouchesActivity.this.startActivityForResult(myIntent, 1); 
		} 
	};	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (parent.getId() == R.id.spmodlocomotive) {
			// Only re-applies the chosen position; picking a name here does not change
			// adrlocoglobal, which changes only through the image click and request 7.
			sploconame.setSelection(pos);
			String item = (String) sploconame.getSelectedItem();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	// Ouvre la liste des locomotives pour en choisir une autre
	public void onClick(View v) {
		// Only the locomotive image is handled here; the function buttons have their own listener.
		if ( v.getId()== R.id.sellococonfigfunctions){						
			SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
			List<Locomotive> getlocomotives = new LinkedList<Locomotive>();
			getlocomotives = db.showAll();					
			db.close();
			// With an empty database the tap does nothing; otherwise LocomotiveList opens with
			// NoButton set to "yes", and its choice returns through request 7.
			if(getlocomotives.size()>0){
				Intent i =new Intent(ConfigTouchesActivity.this, LocomotiveList.class);
				i.putExtra("NoButton","yes");  
				ConfigTouchesActivity.this.startActivityForResult(i,7);
			}
		}
	}

}
