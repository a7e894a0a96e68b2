/*
 * Shows the 29 function buttons F0 to F28 of one locomotive, each with the icon stored for it in
 * SQLite, and lets the user open a mapping screen for any button. onCreate loads every locomotive,
 * fills a sorted name spinner, draws the icons of the first one read, then shows the locomotive
 * whose address came in the "AdrLoco" extra through displayImage. displayImage sets the header,
 * the icons, the spinner position and adrlocoglobal, which enables the buttons. A button tap
 * stores its number in btnumber, writes a one-line selection file and starts AllFonctionsMapping
 * with request code 1; on return only that button is redrawn. Tapping the header image opens
 * LocomotiveList with request code 7, whose answer goes through displayImage again.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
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
 * The activity is itself the spinner's selection listener and the click listener of the header
 * image; the 29 function buttons use the separate onClickListener field instead, so the two click
 * paths never meet.
 */
public class AllFonctions extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    /**
     * Header text set by displayImage as the name followed by the address in brackets.
     */
    private TextView sellocotext;
    /**
     * Header image; its taps reach this activity's onClick, which opens the locomotive list.
     */
    private ImageView imgloco;
    /**
     * Application context saved in onCreate; onActivityResult builds its own database handler from
     * it.
     */
    private Context context;
    /**
     * Function record last loaded by readConfigTouches; onActivityResult reads into a local
     * variable of the same name, not into this field.
     */
    Fonctions fnc;
    /**
     * Handler opened in onCreate and used by readConfigTouches, onItemSelected and the start-up
     * lookup, so it has to exist before readConfigTouches first runs.
     */
    private SQLiteDatabaseHandler db;

    /**
     * Locomotive names sorted alphabetically; listlocos and the spinner adapter hold them in the
     * same order, so an index here is a spinner position.
     */
    private List<String> mylistloco = new ArrayList<String>();
    /**
     * Replaced in onCreate by the database's full list, kept in database order; findLocoAddress
     * searches it by name.
     */
    List<Locomotive> locomotives = new LinkedList<Locomotive>();
    private String[] listlocos = null;
    /**
     * Assigned in addListenerOnSpinnerItemSelection, not in the field list of onCreate.
     */
    private Spinner sploconame;
   private String nameofloco;
    private int loconumber;

    // Déclaration des boutons
    private ImageButton btF0;
    private ImageButton btF1;
    private ImageButton btF2;
    private ImageButton btF3;
    private ImageButton btF4;
    private ImageButton btF5;
    private ImageButton btF6;
    private ImageButton btF7;
    private ImageButton btF8;
    private ImageButton btF9;
    private ImageButton btF10;
    private ImageButton btF11;
    private ImageButton btF12;
    private ImageButton btF13;
    private ImageButton btF14;
    private ImageButton btF15;
    private ImageButton btF16;
    private ImageButton btF17;
    private ImageButton btF18;
    private ImageButton btF19;
    private ImageButton btF20;
    private ImageButton btF21;
    private ImageButton btF22;
    private ImageButton btF23;
    private ImageButton btF24;
    private ImageButton btF25;
    private ImageButton btF26;
    private ImageButton btF27;
    private ImageButton btF28;

    // Déclaration liste F0..F28
    private int[] functionNumbers = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28};
    private int[] functionIntValues = new int[29];
    private int[] functionStates = new int[29];
    // Déclaration des modes des fonctions 0 à 28
    private int functionMode0;
    private int functionMode1;
    private int functionMode2;
    private int functionMode3;
    private int functionMode4;
    private int functionMode5;
    private int functionMode6;
    private int functionMode7;
    private int functionMode8;
    private int functionMode9;
    private int functionMode10;
    private int functionMode11;
    private int functionMode12;
    private int functionMode13;
    private int functionMode14;
    private int functionMode15;
    private int functionMode16;
    private int functionMode17;
    private int functionMode18;
    private int functionMode19;
    private int functionMode20;
    private int functionMode21;
    private int functionMode22;
    private int functionMode23;
    private int functionMode24;
    private int functionMode25;
    private int functionMode26;
    private int functionMode27;
    private int functionMode28;

    // Déclaration des images des 29 boutons
    private int tab0;
    private int tab1;
    private int tab2;
    private int tab3;
    private int tab4;
    private int tab5;
    private int tab6;
    private int tab7;
    private int tab8;
    private int tab9;
    private int tab10;
    private int tab11;
    private int tab12;
    private int tab13;
    private int tab14;
    private int tab15;
    private int tab16;
    private int tab17;
    private int tab18;
    private int tab19;
    private int tab20;
    private int tab21;
    private int tab22;
    private int tab23;
    private int tab24;
    private int tab25;
    private int tab26;
    private int tab27;
    private int tab28;

    /**
     * Function number of the last tapped button, 0 to 28; the click listener sets it before
     * starting the mapping screen and onActivityResult reads it to know which single button to
     * redraw.
     */
    int btnumber=0;
    /**
     * Decimal address of the locomotive currently shown in the header. It stays empty until
     * displayImage runs, and the button listener ignores taps until then. The button listener and
     * onActivityResult parse it with Integer.parseInt.
     */
    private String adrlocoglobal="";

    /**
     * One listener shared by all 29 function buttons; it turns the tapped view into a function
     * number and hands it to the mapping screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no locomotive shown there is nothing to configure, so the tap only repeats the
            // hint to pick one.
            if (adrlocoglobal.isEmpty()) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.label1_activity_AllFonctions), Toast.LENGTH_SHORT).show();
                return;
            }

            // The view id picks the function number, e.g. R.id.btF12 gives btnumber 12; every
            // button attached in onCreate has a case, so the value always lies in 0 to 28.
            switch (v.getId()) {
                case R.id.btF0:
                    btnumber=0;
                    break;
                case R.id.btF1:
                    btnumber=1;
                    break;
                case R.id.btF2:
                    btnumber=2;
                    break;
                case R.id.btF3:
                    btnumber=3;
                    break;
                case R.id.btF4:
                    btnumber=4;
                    break;
                case R.id.btF5:
                    btnumber=5;
                    break;
                case R.id.btF6:
                    btnumber=6;
                    break;
                case R.id.btF7:
                    btnumber=7;
                    break;
                case R.id.btF8:
                    btnumber=8;
                    break;
                case R.id.btF9:
                    btnumber=9;
                    break;
                case R.id.btF10:
                    btnumber=10;
                    break;
                case R.id.btF11:
                    btnumber=11;
                    break;
                case R.id.btF12:
                    btnumber=12;
                    break;
                case R.id.btF13:
                    btnumber=13;
                    break;
                case R.id.btF14:
                    btnumber=14;
                    break;
                case R.id.btF15:
                    btnumber=15;
                    break;
                case R.id.btF16:
                    btnumber=16;
                    break;
                case R.id.btF17:
                    btnumber=17;
                    break;
                case R.id.btF18:
                    btnumber=18;
                    break;
                case R.id.btF19:
                    btnumber=19;
                    break;
                case R.id.btF20:
                    btnumber=20;
                    break;
                case R.id.btF21:
                    btnumber=21;
                    break;
                case R.id.btF22:
                    btnumber=22;
                    break;
                case R.id.btF23:
                    btnumber=23;
                    break;
                case R.id.btF24:
                    btnumber=24;
                    break;
                case R.id.btF25:
                    btnumber=25;
                    break;
                case R.id.btF26:
                    btnumber=26;
                    break;
                case R.id.btF27:
                    btnumber=27;
                    break;
                case R.id.btF28:
                    btnumber=28;
                    break;
            }

            //Appel de la base de donnée SQLite
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext());
            Locomotive loco = new Locomotive();
            String btstring = String.valueOf(btnumber); // 0 à 28
            // The shown address is parsed back to an int to fetch the locomotive record whose name
            // and address go into the selection file.
            loco = db.showOne(Integer.parseInt(adrlocoglobal)); // Lecture de la base de donnée SQLite pour l'adresse en cours

            try {
                // The file is written before the mapping screen is started; when openFileOutput
                // fails the error is only printed and the screen still opens.
                saveDataListeFonctions(btstring,loco.getName(),loco.getAddress(),btnumber); // Sauvegarde des infos dans RtD_FuncAllSelect.cfg
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Intent functionabs_form;
            functionabs_form = new Intent(AllFonctions.this, AllFonctionsMapping.class);
            // Request code 1 routes the return to the branch of onActivityResult that refreshes
            // one icon.
            startActivityForResult(functionabs_form, 1);
        }
    };

    /**
     * Redraws all 29 button icons from the function record stored for locoNumber, the locomotive's
     * address.
     */
    private void readConfigTouches(int locoNumber) {
        fnc = new Fonctions();
        // The record read from SQLite replaces the freshly built one, so the field ends up holding
        // the database result.
        fnc = db.showOneFonctions(locoNumber); // Lecture de la base SQLite pour l'adresse en cours

        // Affectation des images correspondant à chaque icone des boutons
        for (int buttonNumber = 0; buttonNumber < 29; buttonNumber++) {

            // The loop index picks the matching getter and button, e.g. buttonNumber 7 calls
            // getNumicone7() and redraws btF7; the cases cover exactly 0 to 28.
            switch (buttonNumber) {
                case 0:
                    changeImage(fnc.getNumicone0(),0);  // Changement de l'image du bouton
                    break;
                case 1:
                    changeImage(fnc.getNumicone1(),1);
                    break;
                case 2:
                    changeImage(fnc.getNumicone2(),2);
                    break;
                case 3:
                    changeImage(fnc.getNumicone3(),3);
                    break;
                case 4:
                    changeImage(fnc.getNumicone4(),4);
                    break;
                case 5:
                    changeImage(fnc.getNumicone5(),5);
                    break;
                case 6:
                    changeImage(fnc.getNumicone6(),6);
                    break;
                case 7:
                    changeImage(fnc.getNumicone7(),7);
                    break;
                case 8:
                    changeImage(fnc.getNumicone8(),8);
                    break;
                case 9:
                    changeImage(fnc.getNumicone9(),9);
                    break;
                case 10:
                    changeImage(fnc.getNumicone10(),10);
                    break;
                case 11:
                    changeImage(fnc.getNumicone11(),11);
                    break;
                case 12:
                    changeImage(fnc.getNumicone12(),12);
                    break;
                case 13:
                    changeImage(fnc.getNumicone13(),13);
                    break;
                case 14:
                    changeImage(fnc.getNumicone14(),14);
                    break;
                case 15:
                    changeImage(fnc.getNumicone15(),15);
                    break;
                case 16:
                    changeImage(fnc.getNumicone16(),16);
                    break;
                case 17:
                    changeImage(fnc.getNumicone17(),17);
                    break;
                case 18:
                    changeImage(fnc.getNumicone18(),18);
                    break;
                case 19:
                    changeImage(fnc.getNumicone19(),19);
                    break;
                case 20:
                    changeImage(fnc.getNumicone20(),20);
                    break;
                case 21:
                    changeImage(fnc.getNumicone21(),21);
                    break;
                case 22:
                    changeImage(fnc.getNumicone22(),22);
                    break;
                case 23:
                    changeImage(fnc.getNumicone23(),23);
                    break;
                case 24:
                    changeImage(fnc.getNumicone24(),24);
                    break;
                case 25:
                    changeImage(fnc.getNumicone25(),25);
                    break;
                case 26:
                    changeImage(fnc.getNumicone26(),26);
                    break;
                case 27:
                    changeImage(fnc.getNumicone27(),27);
                    break;
                case 28:
                    changeImage(fnc.getNumicone28(),28);
                    break;
            }
        }
    }

    /**
     * Walks the loaded locomotives in database order and returns the address of the first whose
     * name matches, or -1 when none does.
     */
    private Integer findLocoAddress(String LocoName)
    {
        for (int i = 0; i < locomotives.size(); i++)
        {
            // The first match wins, so with two locomotives of the same name the earlier one in
            // database order is returned.
            if (locomotives.get(i).getName()== LocoName) return locomotives.get(i).getAddress();
        }
        return -1;
    }

    /**
     * Besides attaching the listener this assigns sploconame, which onItemSelected and
     * displayImage use, so it must run before the adapter is set and before displayImage.
     */
    public void addListenerOnSpinnerItemSelection() {
        sploconame = (Spinner) findViewById(R.id.spmodlocomotive);
        sploconame.setOnItemSelectedListener(this);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id test matters because this activity is a listener for more than one kind of view.
        if (parent.getId() == R.id.spmodlocomotive) {
            // Re-selects the position already chosen; the spinner shows that entry either way.
            sploconame.setSelection(position);
            // The name is turned into an address and only the icons are redrawn; the header and
            // adrlocoglobal are left alone, so a button tap still targets the locomotive last
            // shown by displayImage.
            nameofloco = (String) sploconame.getSelectedItem();
            // toute la page à rafraichir quand on change de locomotive

            loconumber = findLocoAddress(nameofloco);
            db.showOne(loconumber); // Lecture de la base SQLite pour l'adresse en cours
            // affichage des icones des touches de la locomotive
            readConfigTouches(loconumber);
        }
    }


    /**
     * viewId is a view such as R.id.btF3, not a function number. false tints the button
     * background with a half-transparent green (alpha 0x77) drawn over the background; true
     * removes the tint.
     */
    protected void changeButtonColor(int viewId, boolean normal) {
        // The view is looked up again from its id on every call, so the method also works before
        // the btF fields are set.
        ImageButton btn = (ImageButton) findViewById(viewId);
        Drawable background = btn.getBackground();
        if (!normal) {
            // SRC_ATOP keeps the green only where the background has pixels, so the button shape
            // is tinted rather than a full rectangle.
            background.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#7700FF00"),
                    PorterDuff.Mode.SRC_ATOP));

        } else {
            btn.invalidateDrawable(background);
            background.clearColorFilter();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById in this method, or the lookups find
        // no views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_fonctions);

        // Ecran en mode portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Ecoute de la sélection dans le spinner
        addListenerOnSpinnerItemSelection();

        // Intégration des boutons
        btF0 = (ImageButton) findViewById(R.id.btF0);
        btF0.setOnClickListener(onClickListener);
        // true clears any colour filter, so each button starts with its plain background.
        changeButtonColor(R.id.btF0, true); // Eteindre la lampe F0 à l'initialisation

        btF1 = (ImageButton) findViewById(R.id.btF1);
        btF1.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF1, true); // Eteindre la lampe F1 à l'initialisation

        btF2 = (ImageButton) findViewById(R.id.btF2);
        btF2.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF2, true); // Eteindre la lampe F2 à l'initialisation

        btF3 = (ImageButton) findViewById(R.id.btF3);
        btF3.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF3, true); // Eteindre la lampe F3 à l'initialisation

        btF4 = (ImageButton) findViewById(R.id.btF4);
        btF4.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF4, true); // Eteindre la lampe F4 à l'initialisation

        btF5 = (ImageButton) findViewById(R.id.btF5);
        btF5.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF5, true); // Eteindre la lampe F5 à l'initialisation

        btF6 = (ImageButton) findViewById(R.id.btF6);
        btF6.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF6, true); // Eteindre la lampe F6 à l'initialisation

        btF7 = (ImageButton) findViewById(R.id.btF7);
        btF7.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF7, true); // Eteindre la lampe F7 à l'initialisation

        btF8 = (ImageButton) findViewById(R.id.btF8);
        btF8.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF8, true); // Eteindre la lampe F8 à l'initialisation

        btF9 = (ImageButton) findViewById(R.id.btF9);
        btF9.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF9, true); // Eteindre la lampe F9 à l'initialisation

        btF10 = (ImageButton) findViewById(R.id.btF10);
        btF10.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF10, true); // Eteindre la lampe F10 à l'initialisation

        btF11 = (ImageButton) findViewById(R.id.btF11);
        btF11.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF11, true); // Eteindre la lampe F11 à l'initialisation

        btF12 = (ImageButton) findViewById(R.id.btF12);
        btF12.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF12, true); // Eteindre la lampe F12 à l'initialisation

        btF13 = (ImageButton) findViewById(R.id.btF13);
        btF13.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF13, true); // Eteindre la lampe F13 à l'initialisation

        btF14 = (ImageButton) findViewById(R.id.btF14);
        btF14.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF14, true); // Eteindre la lampe F14 à l'initialisation

        btF15 = (ImageButton) findViewById(R.id.btF15);
        btF15.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF15, true); // Eteindre la lampe F15 à l'initialisation

        btF16 = (ImageButton) findViewById(R.id.btF16);
        btF16.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF16, true); // Eteindre la lampe F16 à l'initialisation

        btF17 = (ImageButton) findViewById(R.id.btF17);
        btF17.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF17, true); // Eteindre la lampe F17 à l'initialisation

        btF18 = (ImageButton) findViewById(R.id.btF18);
        btF18.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF18, true); // Eteindre la lampe F18 à l'initialisation

        btF19 = (ImageButton) findViewById(R.id.btF19);
        btF19.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF19, true); // Eteindre la lampe F19 à l'initialisation

        btF20 = (ImageButton) findViewById(R.id.btF20);
        btF20.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF20, true); // Eteindre la lampe F20 à l'initialisation

        btF21 = (ImageButton) findViewById(R.id.btF21);
        btF21.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF21, true); // Eteindre la lampe F21 à l'initialisation

        btF22 = (ImageButton) findViewById(R.id.btF22);
        btF22.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF22, true); // Eteindre la lampe F22 à l'initialisation

        btF23 = (ImageButton) findViewById(R.id.btF23);
        btF23.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF23, true); // Eteindre la lampe F23 à l'initialisation

        btF24 = (ImageButton) findViewById(R.id.btF24);
        btF24.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF24, true); // Eteindre la lampe F24 à l'initialisation

        btF25 = (ImageButton) findViewById(R.id.btF25);
        btF25.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF25, true); // Eteindre la lampe F25 à l'initialisation

        btF26 = (ImageButton) findViewById(R.id.btF26);
        btF26.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF26, true); // Eteindre la lampe F26 à l'initialisation

        btF27 = (ImageButton) findViewById(R.id.btF27);
        btF27.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF27, true); // Eteindre la lampe F27 à l'initialisation

        btF28 = (ImageButton) findViewById(R.id.btF28);
        btF28.setOnClickListener(onClickListener);
        changeButtonColor(R.id.btF28, true); // Eteindre la lampe F28 à l'initialisation

        // Intégration de la locomotive dans le bouton en haut d'écran
        imgloco = (ImageView) findViewById(R.id.sellocoallfunctions);
        // The header image is made clickable and handled by this activity's onClick rather than by
        // the function-button listener.
        imgloco.setClickable(true);
        imgloco.setOnClickListener(this);
        // Intégration du texte en haut d'écran
        sellocotext = (TextView) findViewById(R.id.sellocotextallfunctions);

        // Connexion à la base SQLLite
        db = new SQLiteDatabaseHandler(this);
        // Kept for onActivityResult, which opens its own handler from this context.
        context = getApplicationContext();

        // Lecture de la base SQLite
        locomotives = db.showAll();
        // Lecture de la première locomotive dans la base SQLite; -1, as for a name not found,
        // when the base holds none.
        int initialLocoNumber = locomotives.isEmpty() ? -1 : locomotives.get(0).getAddress();

        // Only names go into the spinner; addresses are found again by name in findLocoAddress.
        for (int i = 0; i < locomotives.size(); i++) {
            mylistloco.add( locomotives.get(i).getName() );
        }

        // Sorting before the array copy keeps mylistloco, listlocos and the spinner in one order,
        // which displayImage relies on when it looks up a name's position.
        Collections.sort(mylistloco); //Tri par ordre alphabétique les noms
        listlocos = mylistloco.toArray(new String[mylistloco.size()]);

        // The overridden getView styles only the closed spinner, centring the chosen name and
        // drawing it in bright green; the drop-down rows take the layout set just below.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listlocos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // v est le TextView d'un item du spinner
                // modification de sa propriété 'gravity' en center
                ((TextView) v).setGravity(Gravity.CENTER);
                ((TextView) v).setTextColor(Color.parseColor("#00FF00"));

                return v;
            }

        };

        // Drop-down rows use the app's own centred layout instead of the platform one.
        dataAdapter.setDropDownViewResource(R.layout.spinner_center_item);
        // A Spinner usually reports an initial selection once an adapter is set. displayImage
        // selects the name of the locomotive it shows, so onItemSelected redraws that one's icons.
        sploconame.setAdapter(dataAdapter);

        // ------------------------------------------------------------------------------
        // Affichage de l'icone lors de l'initialisation
        // ------------------------------------------------------------------------------

        readConfigTouches(initialLocoNumber);

        // Appel du contenu
        Intent mIntent = getIntent();

        // The extra carries the address as decimal text, the same form that adrlocoglobal holds
        // and parseInt reads.
        String initialLoco = mIntent.getStringExtra("AdrLoco"); // Lecture depuis la page informations
        // A non-empty address shows that locomotive; otherwise the hint to pick one appears and
        // the buttons stay inactive until a locomotive is chosen from the header.
        if (!initialLoco.isEmpty()){
           // The address is checked against the database first, so an unknown address leaves the
           // screen as after start-up, with buttons still inactive.
           Locomotive loco = db.showOne(Integer.parseInt(initialLoco));
            if (loco != null)
                displayImage(initialLoco, loco.getName());
        }
        else
        {
            // Same hint as the button listener shows while no locomotive is displayed.
            Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.label1_activity_AllFonctions), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    // Routine de sauvegarde de la liste des fonctions dans un fichier texte ***.cfg
    //----------------------------------------------------------------------------------------------------------------
    private void saveDataListeFonctions(String buttonText,String locoName, int address, int buttonNumber) throws FileNotFoundException
    {
        //-- ouverture du fichier texte interne
        String FILENAME = "RtD_FuncAllSelect.cfg";
        // MODE_PRIVATE without append replaces the file, so it only ever holds the line for the
        // latest tap.
        FileOutputStream fos = openFileOutput(FILENAME , Context.MODE_PRIVATE); // ->open as a 'write-only' file
        OutputStreamWriter osw = new OutputStreamWriter(fos);

        try
        {
            // One semicolon-separated line: address, button text, name, button number, ending in
            // CR LF; the listener passes the same number twice, e.g. address 3, name "Loco A" and
            // F5 give "3;5;Loco A;5".
            osw.write((String.valueOf(address) + ";" + buttonText + ";" +locoName+ ";" + String.valueOf(buttonNumber) + "\r\n"));
            // Closing flushes the writer; before that the text may still sit in its buffer.
            osw.close();

        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    // Routine de lecture de la liste des fonctions dans un fichier texte > callbackForResult
    //----------------------------------------------------------------------------------------------------------------
    private String readDataFromListeFonctions() throws IOException
    {
        try
        {
            // Reads a different file name from the one saveDataListeFonctions writes.
            FileInputStream fileInput = openFileInput("RtD_FuncAllSelect_1.cfg");

            if(fileInput != null)
            {
                InputStreamReader inputStreamReader = new InputStreamReader(fileInput);
                BufferedReader reader = new BufferedReader(inputStreamReader);

                // Only the first line is read; any further lines are ignored.
                String linedata = reader.readLine();

                if (linedata != null){
                    // The stream is closed before returning so the open file is released.
                    fileInput.close();
                    return linedata;
                }
            }
            fileInput.close();

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // An empty string comes back when the file is missing or has no first line; other read
        // errors leave as IOException.
        return "";
    }

    //----------------------------------------------------------------------------------------------------------------
    // Routine qui identifie l'image dans le dossier drawable et modifie l'image du bouton correspondant.
    //----------------------------------------------------------------------------------------------------------------
    protected void changeImage(int i, int no_button){

        // The stored icon number becomes a resource name, e.g. 12 gives "@drawable/i12".
        String sNumIconeComplete = "@drawable/i" + String.valueOf(i);
        Resources resources = getResources();
        int numeroicone = resources.getIdentifier(sNumIconeComplete, "drawable", getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so an unknown number falls back
        // to the icon i0.
        if (numeroicone == 0)
        {
            numeroicone = resources.getIdentifier("@drawable/i0", "drawable", getPackageName());
        }
        Drawable res = getResources().getDrawable(numeroicone);

        // no_button picks the button the same way the click listener maps ids to numbers, from
        // btF0 for 0 to btF28 for 28.
        ImageButton btn = null;
        if (no_button==0)  {btn = (ImageButton) findViewById(R.id.btF0);}
        if (no_button==1)  {btn = (ImageButton) findViewById(R.id.btF1);}
        if (no_button==2)  {btn = (ImageButton) findViewById(R.id.btF2);}
        if (no_button==3)  {btn = (ImageButton) findViewById(R.id.btF3);}
        if (no_button==4)  {btn = (ImageButton) findViewById(R.id.btF4);}
        if (no_button==5)  {btn = (ImageButton) findViewById(R.id.btF5);}
        if (no_button==6)  {btn = (ImageButton) findViewById(R.id.btF6);}
        if (no_button==7)  {btn = (ImageButton) findViewById(R.id.btF7);}
        if (no_button==8)  {btn = (ImageButton) findViewById(R.id.btF8);}
        if (no_button==9)  {btn = (ImageButton) findViewById(R.id.btF9);}
        if (no_button==10) {btn = (ImageButton) findViewById(R.id.btF10);}
        if (no_button==11) {btn = (ImageButton) findViewById(R.id.btF11);}
        if (no_button==12) {btn = (ImageButton) findViewById(R.id.btF12);}
        if (no_button==13) {btn = (ImageButton) findViewById(R.id.btF13);}
        if (no_button==14) {btn = (ImageButton) findViewById(R.id.btF14);}
        if (no_button==15) {btn = (ImageButton) findViewById(R.id.btF15);}
        if (no_button==16) {btn = (ImageButton) findViewById(R.id.btF16);}
        if (no_button==17) {btn = (ImageButton) findViewById(R.id.btF17);}
        if (no_button==18) {btn = (ImageButton) findViewById(R.id.btF18);}
        if (no_button==19) {btn = (ImageButton) findViewById(R.id.btF19);}
        if (no_button==20) {btn = (ImageButton) findViewById(R.id.btF20);}
        if (no_button==21) {btn = (ImageButton) findViewById(R.id.btF21);}
        if (no_button==22) {btn = (ImageButton) findViewById(R.id.btF22);}
        if (no_button==23) {btn = (ImageButton) findViewById(R.id.btF23);}
        if (no_button==24) {btn = (ImageButton) findViewById(R.id.btF24);}
        if (no_button==25) {btn = (ImageButton) findViewById(R.id.btF25);}
        if (no_button==26) {btn = (ImageButton) findViewById(R.id.btF26);}
        if (no_button==27) {btn = (ImageButton) findViewById(R.id.btF27);}
        if (no_button==28) {btn = (ImageButton) findViewById(R.id.btF28);}

        // Only the image is replaced; the background and any tint set by changeButtonColor stay as
        // they are.
        btn.setImageDrawable(res);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Routine de réveil de la page principale avec retour des données.
    //----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String initialLoco;
        // Request code 1 is the return from the mapping screen that the button listener started.
        if (requestCode == 1) { // Retour de la page de choix de l'icone (code de requête = 1)
            try {
                // adrlocoglobal is set whenever a button tap could start this request, since the
                // listener returns early while it is empty.
                loconumber = Integer.parseInt(adrlocoglobal);
                SQLiteDatabaseHandler db1 = new SQLiteDatabaseHandler(context);
                Fonctions fnc = new Fonctions();
                // The record is read again after the mapping screen, so the icon reflects what was
                // saved there.
                fnc = db1.showOneFonctions(loconumber);

                readDataFromListeFonctions();

                // Only the button that was tapped is redrawn, chosen by btnumber, e.g. after a tap
                // on btF5 this calls getNumicone5() and updates btF5.
                switch (btnumber) {
                    case 0:
                        changeImage(fnc.getNumicone0(), 0);  // Changement de l'image du bouton précèdemment enfoncé
                        break;
                    case 1:
                        changeImage(fnc.getNumicone1(), 1);
                        break;
                    case 2:
                        changeImage(fnc.getNumicone2(), 2);
                        break;
                    case 3:
                        changeImage(fnc.getNumicone3(), 3);
                        break;
                    case 4:
                        changeImage(fnc.getNumicone4(), 4);
                        break;
                    case 5:
                        changeImage(fnc.getNumicone5(), 5);
                        break;
                    case 6:
                        changeImage(fnc.getNumicone6(), 6);
                        break;
                    case 7:
                        changeImage(fnc.getNumicone7(), 7);
                        break;
                    case 8:
                        changeImage(fnc.getNumicone8(), 8);
                        break;
                    case 9:
                        changeImage(fnc.getNumicone9(), 9);
                        break;
                    case 10:
                        changeImage(fnc.getNumicone10(),10);
                        break;
                    case 11:
                        changeImage(fnc.getNumicone11(),11);
                        break;
                    case 12:
                        changeImage(fnc.getNumicone12(),12);
                        break;
                    case 13:
                        changeImage(fnc.getNumicone13(),13);
                        break;
                    case 14:
                        changeImage(fnc.getNumicone14(),14);
                        break;
                    case 15:
                        changeImage(fnc.getNumicone15(),15);                        break;
                    case 16:
                        changeImage(fnc.getNumicone16(),16);                        break;
                    case 17:
                        changeImage(fnc.getNumicone17(),17);                        break;
                    case 18:
                        changeImage(fnc.getNumicone18(),18);                        break;
                    case 19:
                        changeImage(fnc.getNumicone19(),19);                        break;
                    case 20:
                        changeImage(fnc.getNumicone20(),20);                        break;
                    case 21:
                        changeImage(fnc.getNumicone21(),21);                        break;
                    case 22:
                        changeImage(fnc.getNumicone22(),22);                        break;
                    case 23:
                        changeImage(fnc.getNumicone23(),23);                        break;
                    case 24:
                        changeImage(fnc.getNumicone24(),24);                        break;
                    case 25:
                        changeImage(fnc.getNumicone25(),25);                        break;
                    case 26:
                        changeImage(fnc.getNumicone26(),26);                        break;
                    case 27:
                        changeImage(fnc.getNumicone27(),27);                        break;
                    case 28:
                        changeImage(fnc.getNumicone28(),28);                        break;
                }

            } catch (IOException e) {
                // An IOException from reading the selection file skips the icon refresh and is
                // only printed.
                e.printStackTrace();
            }
        }
        // Request code 7 is the return from the locomotive list opened by tapping the header
        // image.
        if (requestCode == 7) {
            initialLoco = data.getStringExtra("address");
            // When no address extra comes back, the current locomotive stays shown.
            if (initialLoco != null)
                displayImage(initialLoco, data.getStringExtra("loconame"));
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    // Routine d'affichage de l'image de la locomotive.
    //----------------------------------------------------------------------------------------------------------------
    private void displayImage(String initialLoco, String loconame) {

        // Makes the given locomotive the current one: header text and photo, all icons, spinner
        // position and the address the buttons act on.
        String nomloco = loconame;
        String adrInit = initialLoco;

        // e.g. name "Loco A" and address "3" give "Loco A [3]".
        sellocotext.setText( nomloco + " [" + adrInit + "]");

        //Lecture de la photo associée en mémoire
        SQLiteDatabaseHandler dbconnect = new SQLiteDatabaseHandler(getApplicationContext());
        // The photo is kept in a separate record; null means none is stored and the default image
        // is used below.
        LocomotiveExt locoext = dbconnect.showOneLocExt((Integer.parseInt(adrInit)));
        Locomotive loco = dbconnect.showOne(Integer.parseInt(adrInit));

        // Affichage de l'icone lors de l'initialisation
        readConfigTouches(Integer.parseInt(adrInit));
        // mylistloco has the spinner's order, so the name's index there is its spinner position.
        sploconame.setSelection(mylistloco.indexOf(nomloco)); // Le spinner suit la locomotive affichée

        // Set after the icons are drawn; from here on the function buttons open the mapping screen
        // for this address.
        adrlocoglobal = initialLoco; // Adresse de la locomotive pour la boite de dialogue des touches

        // The photo bytes are already in locoext, so closing the handler here does not affect the
        // drawing below.
        dbconnect.close();

        if (locoext != null) {

            byte[] bb = locoext.getImgLoco();
            // The stored bytes are decoded as a compressed image into a bitmap.
            Bitmap bMap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
            ImageView sellocoimg = (ImageView) findViewById(R.id.sellocoallfunctions);
            int avHeight = sellocoimg.getHeight(); //en pixels
            int avWidth = sellocoimg.getWidth(); //en pixels
            // The photo is always scaled to 600 by 200 pixels whatever the view's size; false
            // turns off filtering while scaling.
            Bitmap scaledAndCenteredBitmap = Bitmap.createScaledBitmap(bMap, 600, 200, false);
            sellocoimg.setImageBitmap(scaledAndCenteredBitmap);
        } else {
            ImageView sellocoimg = (ImageView) findViewById(R.id.sellocoallfunctions);
            // Without a stored photo the packaged locomotive drawable is shown.
            sellocoimg.setImageResource(R.drawable.loco);
        }

    }

    /**
     * Handles only the header image; the function buttons have their own listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sellocoallfunctions) {

            List<Locomotive> locos = new LinkedList<Locomotive>();
            SQLiteDatabaseHandler dbconnect = new SQLiteDatabaseHandler(this);
            locos = dbconnect.showAll();
            dbconnect.close();
            // The list screen is opened only when the database holds at least one locomotive;
            // otherwise the tap does nothing.
            if (locos.size() > 0) {
                Intent locolistform = new Intent(AllFonctions.this, LocomotiveList.class);
                // Extra passed to the list screen as the text "yes".
                locolistform.putExtra("NoButton", "yes");
                // Request code 7 makes the chosen locomotive come back through onActivityResult to
                // displayImage.
                startActivityForResult(locolistform, 7);
            }
        }
    }
    /**
     * Required by the listener interface; when nothing is selected the last drawn icons simply
     * stay.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
