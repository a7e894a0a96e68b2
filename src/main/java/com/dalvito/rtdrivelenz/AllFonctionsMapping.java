/*
 * Lets the user choose an icon and a type for one function button of one locomotive, and stores
 * that choice in a per-locomotive Fonctions record through SQLiteDatabaseHandler. onCreate builds
 * the icon spinner and the type switch, then readDataConfigTouches reads a semicolon-separated
 * config file naming the locomotive address, function number, locomotive name and button slot,
 * loads that locomotive's record and preselects the spinner and switch from the stored slot. Any
 * later spinner pick or switch toggle goes through savedatabase, which inserts a new record the
 * first time and updates the loaded one afterwards. Fields such as numloco, btnumber, numfunc,
 * numicone, typefunc, fnc, db and norecordsexist are shared between these steps. savedatabase
 * reads fnc and db, so it relies on readDataConfigTouches having filled them first.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class AllFonctionsMapping extends Activity implements AdapterView.OnItemSelectedListener{

    private String[] listfunctions;
    private TextView tvloconame,spfunction;
    private ListView mainListView ;
    private Spinner spicone;
    private Switch swtypefunc;
    private ArrayAdapter<String> listAdapter ;
    /**
     * btnumber is the slot 0..28 of the Fonctions record being edited, numicone the chosen icon
     * index, and typefunc the chosen type, where 0 means the switch is checked and 1 means it is
     * unchecked.
     */
    private int selposfunc,selposicone,numfunc,numloco,numicone,btnumber,typefunc;
    private SQLiteDatabaseHandler db;
    private Fonctions fnc;
    /**
     * True when showOneFonctions found no stored record for numloco. savedatabase then inserts
     * instead of updating and clears this flag, so only the first save after loading inserts.
     */
    private boolean norecordsexist;
    final boolean debugmode = false;

    /**
     * One spinner label per entry of images. Both arrays hold 26 entries, so a spinner position
     * indexes both of them and gives icon numbers 0..25.
     */
    String[] Imagedescription = {"","","","","","","","","","","","","","","","","","","","",
            "","","","","",""};
    /**
     * Drawable ids in spinner order. The stored numicone is a position in this array, so
     * reordering it would change which picture a saved record shows.
     */
    Integer[] images = {R.drawable.i0,R.drawable.i1,R.drawable.i2,R.drawable.i3,R.drawable.i4,R.drawable.i5,R.drawable.i6,R.drawable.i7,R.drawable.i8,R.drawable.i9,R.drawable.i10,R.drawable.i11
            ,R.drawable.i12,R.drawable.i13,R.drawable.i14,R.drawable.i15,R.drawable.i16,R.drawable.i17,R.drawable.i18,R.drawable.i19,R.drawable.i20,R.drawable.i21,R.drawable.i22,R.drawable.i23
            ,R.drawable.i24,R.drawable.i25};


    //*************************************************************
    //*** Show error or message (popup)
    //*************************************************************
    private void ShowErrorMessage(String message, String alertType) {
        // Builds a MessageBox and hands it this activity as the context for the popup, together
        // with the message text and alert type.
        MessageBox MsgBox;
        MsgBox= new MessageBox();
        MsgBox.showDialog(this,message,alertType);
    }

    /**
     * onCreate calls this before spicone.setAdapter, because this is the only place spicone is
     * assigned. The activity itself receives the selection callbacks through onItemSelected.
     */
    public void addListenerOnSpinnerItemSelection() {
        spicone = findViewById(R.id.spiconeall);
        spicone.setOnItemSelectedListener(this);
    }

    /**
     * Only the icon spinner is handled. A selection from any other view with this listener falls
     * through the switch and does nothing.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
        switch (parent.getId()) {
            case R.id.spiconeall:
                selposicone = pos;
                // The spinner position is taken directly as the icon number, so position 12 stores
                // icon 12, which is images[12].
                numicone = pos;
                // Written to the database on every selection, including selections made by code
                // through setSelection when they reach this listener.
                savedatabase();
                try {
                    // saveData can only fail when the output file cannot be opened. That failure
                    // is printed and the selection stays saved in the database.
                    saveData();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Writes the current numfunc, numicone and typefunc into slot btnumber of fnc. On the first
     * save it creates a complete record for numloco and inserts it. On later saves it changes only
     * that slot of the loaded record and updates it.
     */
    private void savedatabase(){
        if(norecordsexist==true){
            // In the insert path the type is read from the switch itself rather than the field:
            // checked gives 0, unchecked gives 1.
            if(swtypefunc.isChecked()){
                typefunc = 0;
            }else{
                typefunc = 1;
            }
            // The icon is likewise taken from the spinner's current position, so a new record
            // matches what is on screen.
            numicone = spicone.getSelectedItemPosition();
            // Cleared before the insert so the next call takes the update path instead of adding a
            // second record for the same address.
            norecordsexist = false;
            // The record is keyed by the locomotive address read from the config file.
            fnc.setAddress(numloco);
            // Every slot 0..28 is first reset to function -1, icon -1, type 1. Later code reads -1
            // as an unset slot, and readDataConfigTouches shows icon 0 for it.
            fnc.setNumfunc0(-1);
            fnc.setNumicone0(-1);
            fnc.setTypefunc0(1);
            fnc.setNumfunc1(-1);
            fnc.setNumicone1(-1);
            fnc.setTypefunc1(1);
            fnc.setNumfunc2(-1);
            fnc.setNumicone2(-1);
            fnc.setTypefunc2(1);
            fnc.setNumfunc3(-1);
            fnc.setNumicone3(-1);
            fnc.setTypefunc3(1);
            fnc.setNumfunc4(-1);
            fnc.setNumicone4(-1);
            fnc.setTypefunc4(1);
            fnc.setNumfunc5(-1);
            fnc.setNumicone5(-1);
            fnc.setTypefunc5(1);
            fnc.setNumfunc6(-1);
            fnc.setNumicone6(-1);
            fnc.setTypefunc6(1);
            fnc.setNumfunc7(-1);
            fnc.setNumicone7(-1);
            fnc.setTypefunc7(1);
            fnc.setNumfunc8(-1);
            fnc.setNumicone8(-1);
            fnc.setTypefunc8(1);
            fnc.setNumfunc9(-1);
            fnc.setNumicone9(-1);
            fnc.setTypefunc9(1);
            fnc.setNumfunc10(-1);
            fnc.setNumicone10(-1);
            fnc.setTypefunc10(1);
            fnc.setNumfunc11(-1);
            fnc.setNumicone11(-1);
            fnc.setTypefunc11(1);
            fnc.setNumfunc12(-1);
            fnc.setNumicone12(-1);
            fnc.setTypefunc12(1);
            fnc.setNumfunc13(-1);
            fnc.setNumicone13(-1);
            fnc.setTypefunc13(1);
            fnc.setNumfunc14(-1);
            fnc.setNumicone14(-1);
            fnc.setTypefunc14(1);
            fnc.setNumfunc15(-1);
            fnc.setNumicone15(-1);
            fnc.setTypefunc15(1);
            fnc.setNumfunc16(-1);
            fnc.setNumicone16(-1);
            fnc.setTypefunc16(1);
            fnc.setNumfunc17(-1);
            fnc.setNumicone17(-1);
            fnc.setTypefunc17(1);
            fnc.setNumfunc18(-1);
            fnc.setNumicone18(-1);
            fnc.setTypefunc18(1);
            fnc.setNumfunc19(-1);
            fnc.setNumicone19(-1);
            fnc.setTypefunc19(1);
            fnc.setNumfunc20(-1);
            fnc.setNumicone20(-1);
            fnc.setTypefunc20(1);
            fnc.setNumfunc21(-1);
            fnc.setNumicone21(-1);
            fnc.setTypefunc21(1);
            fnc.setNumfunc22(-1);
            fnc.setNumicone22(-1);
            fnc.setTypefunc22(1);
            fnc.setNumfunc23(-1);
            fnc.setNumicone23(-1);
            fnc.setTypefunc23(1);
            fnc.setNumfunc24(-1);
            fnc.setNumicone24(-1);
            fnc.setTypefunc24(1);
            fnc.setNumfunc25(-1);
            fnc.setNumicone25(-1);
            fnc.setTypefunc25(1);
            fnc.setNumfunc26(-1);
            fnc.setNumicone26(-1);
            fnc.setTypefunc26(1);
            fnc.setNumfunc27(-1);
            fnc.setNumicone27(-1);
            fnc.setTypefunc27(1);
            fnc.setNumfunc28(-1);
            fnc.setNumicone28(-1);
            fnc.setTypefunc28(1);
            // Only the edited slot is overwritten. For example, btnumber 3, numfunc 7, spinner at
            // 12 and switch unchecked give slot 3 = (7, 12, 1), while the other 28 slots keep (-1,
            // -1, 1). A btnumber outside 0..28 matches no case and leaves every slot at its
            // default.
            switch (btnumber){
                case 0:
                    fnc.setNumfunc0(numfunc);
                    fnc.setNumicone0(numicone);
                    fnc.setTypefunc0(typefunc);
                    break;
                case 1:
                    fnc.setNumfunc1(numfunc);
                    fnc.setNumicone1(numicone);
                    fnc.setTypefunc1(typefunc);
                    break;
                case 2:
                    fnc.setNumfunc2(numfunc);
                    fnc.setNumicone2(numicone);
                    fnc.setTypefunc2(typefunc);
                    break;
                case 3:
                    fnc.setNumfunc3(numfunc);
                    fnc.setNumicone3(numicone);
                    fnc.setTypefunc3(typefunc);
                    break;
                case 4:
                    fnc.setNumfunc4(numfunc);
                    fnc.setNumicone4(numicone);
                    fnc.setTypefunc4(typefunc);
                    break;
                case 5:
                    fnc.setNumfunc5(numfunc);
                    fnc.setNumicone5(numicone);
                    fnc.setTypefunc5(typefunc);
                    break;
                case 6:
                    fnc.setNumfunc6(numfunc);
                    fnc.setNumicone6(numicone);
                    fnc.setTypefunc6(typefunc);
                    break;
                case 7:
                    fnc.setNumfunc7(numfunc);
                    fnc.setNumicone7(numicone);
                    fnc.setTypefunc7(typefunc);
                    break;
                case 8:
                    fnc.setNumfunc8(numfunc);
                    fnc.setNumicone8(numicone);
                    fnc.setTypefunc8(typefunc);
                    break;
                case 9:
                    fnc.setNumfunc9(numfunc);
                    fnc.setNumicone9(numicone);
                    fnc.setTypefunc9(typefunc);
                    break;
                case 10:
                    fnc.setNumfunc10(numfunc);
                    fnc.setNumicone10(numicone);
                    fnc.setTypefunc10(typefunc);
                    break;
                case 11:
                    fnc.setNumfunc11(numfunc);
                    fnc.setNumicone11(numicone);
                    fnc.setTypefunc11(typefunc);
                    break;
                case 12:
                    fnc.setNumfunc12(numfunc);
                    fnc.setNumicone12(numicone);
                    fnc.setTypefunc12(typefunc);
                    break;
                case 13:
                    fnc.setNumfunc13(numfunc);
                    fnc.setNumicone13(numicone);
                    fnc.setTypefunc13(typefunc);
                    break;
                case 14:
                    fnc.setNumfunc14(numfunc);
                    fnc.setNumicone14(numicone);
                    fnc.setTypefunc14(typefunc);
                    break;
                case 15:
                    fnc.setNumfunc15(numfunc);
                    fnc.setNumicone15(numicone);
                    fnc.setTypefunc15(typefunc);
                    break;
                case 16:
                    fnc.setNumfunc16(numfunc);
                    fnc.setNumicone16(numicone);
                    fnc.setTypefunc16(typefunc);
                    break;
                case 17:
                    fnc.setNumfunc17(numfunc);
                    fnc.setNumicone17(numicone);
                    fnc.setTypefunc17(typefunc);
                    break;
                case 18:
                    fnc.setNumfunc18(numfunc);
                    fnc.setNumicone18(numicone);
                    fnc.setTypefunc18(typefunc);
                    break;
                case 19:
                    fnc.setNumfunc19(numfunc);
                    fnc.setNumicone19(numicone);
                    fnc.setTypefunc19(typefunc);
                    break;
                case 20:
                    fnc.setNumfunc20(numfunc);
                    fnc.setNumicone20(numicone);
                    fnc.setTypefunc20(typefunc);
                    break;
                case 21:
                    fnc.setNumfunc21(numfunc);
                    fnc.setNumicone21(numicone);
                    fnc.setTypefunc21(typefunc);
                    break;
                case 22:
                    fnc.setNumfunc22(numfunc);
                    fnc.setNumicone22(numicone);
                    fnc.setTypefunc22(typefunc);
                    break;
                case 23:
                    fnc.setNumfunc23(numfunc);
                    fnc.setNumicone23(numicone);
                    fnc.setTypefunc23(typefunc);
                    break;
                case 24:
                    fnc.setNumfunc24(numfunc);
                    fnc.setNumicone24(numicone);
                    fnc.setTypefunc24(typefunc);
                    break;
                case 25:
                    fnc.setNumfunc25(numfunc);
                    fnc.setNumicone25(numicone);
                    fnc.setTypefunc25(typefunc);
                    break;
                case 26:
                    fnc.setNumfunc26(numfunc);
                    fnc.setNumicone26(numicone);
                    fnc.setTypefunc26(typefunc);
                    break;
                case 27:
                    fnc.setNumfunc27(numfunc);
                    fnc.setNumicone27(numicone);
                    fnc.setTypefunc27(typefunc);
                    break;
                case 28:
                    fnc.setNumfunc28(numfunc);
                    fnc.setNumicone28(numicone);
                    fnc.setTypefunc28(typefunc);
                    break;
            }
            // Inserts the new record. All later saves for this locomotive go through
            // updateFonctionsOne.
            db.addOneFonctions(fnc);
        }else{
            // The update path works on the fnc returned by showOneFonctions, so every slot other
            // than btnumber keeps the values loaded from the database. Here numicone and typefunc
            // come from the fields, so callers must set them before calling.
            switch (btnumber){
                case 0:
                    fnc.setNumfunc0(numfunc);
                    fnc.setNumicone0(numicone);
                    fnc.setTypefunc0(typefunc);
                    break;
                case 1:
                    fnc.setNumfunc1(numfunc);
                    fnc.setNumicone1(numicone);
                    fnc.setTypefunc1(typefunc);
                    break;
                case 2:
                    fnc.setNumfunc2(numfunc);
                    fnc.setNumicone2(numicone);
                    fnc.setTypefunc2(typefunc);
                    break;
                case 3:
                    fnc.setNumfunc3(numfunc);
                    fnc.setNumicone3(numicone);
                    fnc.setTypefunc3(typefunc);
                    break;
                case 4:
                    fnc.setNumfunc4(numfunc);
                    fnc.setNumicone4(numicone);
                    fnc.setTypefunc4(typefunc);
                    break;
                case 5:
                    fnc.setNumfunc5(numfunc);
                    fnc.setNumicone5(numicone);
                    fnc.setTypefunc5(typefunc);
                    break;
                case 6:
                    fnc.setNumfunc6(numfunc);
                    fnc.setNumicone6(numicone);
                    fnc.setTypefunc6(typefunc);
                    break;
                case 7:
                    fnc.setNumfunc7(numfunc);
                    fnc.setNumicone7(numicone);
                    fnc.setTypefunc7(typefunc);
                    break;
                case 8:
                    fnc.setNumfunc8(numfunc);
                    fnc.setNumicone8(numicone);
                    fnc.setTypefunc8(typefunc);
                    break;
                case 9:
                    fnc.setNumfunc9(numfunc);
                    fnc.setNumicone9(numicone);
                    fnc.setTypefunc9(typefunc);
                    break;
                case 10:
                    fnc.setNumfunc10(numfunc);
                    fnc.setNumicone10(numicone);
                    fnc.setTypefunc10(typefunc);
                    break;
                case 11:
                    fnc.setNumfunc11(numfunc);
                    fnc.setNumicone11(numicone);
                    fnc.setTypefunc11(typefunc);
                    break;
                case 12:
                    fnc.setNumfunc12(numfunc);
                    fnc.setNumicone12(numicone);
                    fnc.setTypefunc12(typefunc);
                    break;
                case 13:
                    fnc.setNumfunc13(numfunc);
                    fnc.setNumicone13(numicone);
                    fnc.setTypefunc13(typefunc);
                    break;
                case 14:
                    fnc.setNumfunc14(numfunc);
                    fnc.setNumicone14(numicone);
                    fnc.setTypefunc14(typefunc);
                    break;
                case 15:
                    fnc.setNumfunc15(numfunc);
                    fnc.setNumicone15(numicone);
                    fnc.setTypefunc15(typefunc);
                    break;
                case 16:
                    fnc.setNumfunc16(numfunc);
                    fnc.setNumicone16(numicone);
                    fnc.setTypefunc16(typefunc);
                    break;
                case 17:
                    fnc.setNumfunc17(numfunc);
                    fnc.setNumicone17(numicone);
                    fnc.setTypefunc17(typefunc);
                    break;
                case 18:
                    fnc.setNumfunc18(numfunc);
                    fnc.setNumicone18(numicone);
                    fnc.setTypefunc18(typefunc);
                    break;
                case 19:
                    fnc.setNumfunc19(numfunc);
                    fnc.setNumicone19(numicone);
                    fnc.setTypefunc19(typefunc);
                    break;
                case 20:
                    fnc.setNumfunc20(numfunc);
                    fnc.setNumicone20(numicone);
                    fnc.setTypefunc20(typefunc);
                    break;
                case 21:
                    fnc.setNumfunc21(numfunc);
                    fnc.setNumicone21(numicone);
                    fnc.setTypefunc21(typefunc);
                    break;
                case 22:
                    fnc.setNumfunc22(numfunc);
                    fnc.setNumicone22(numicone);
                    fnc.setTypefunc22(typefunc);
                    break;
                case 23:
                    fnc.setNumfunc23(numfunc);
                    fnc.setNumicone23(numicone);
                    fnc.setTypefunc23(typefunc);
                    break;
                case 24:
                    fnc.setNumfunc24(numfunc);
                    fnc.setNumicone24(numicone);
                    fnc.setTypefunc24(typefunc);
                    break;
                case 25:
                    fnc.setNumfunc25(numfunc);
                    fnc.setNumicone25(numicone);
                    fnc.setTypefunc25(typefunc);
                    break;
                case 26:
                    fnc.setNumfunc26(numfunc);
                    fnc.setNumicone26(numicone);
                    fnc.setTypefunc26(typefunc);
                    break;
                case 27:
                    fnc.setNumfunc27(numfunc);
                    fnc.setNumicone27(numicone);
                    fnc.setTypefunc27(typefunc);
                    break;
                case 28:
                    fnc.setNumfunc28(numfunc);
                    fnc.setNumicone28(numicone);
                    fnc.setTypefunc28(typefunc);
                    break;
            }
            // Writes the whole record back, including the unchanged slots.
            db.updateFonctionsOne(fnc);
        }
    }

    /**
     * Required by OnItemSelectedListener. Nothing is saved when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_fonctions_mapping);
        // Fixes the screen to portrait, independent of how the device is held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before setAdapter below, which dereferences spicone.
        addListenerOnSpinnerItemSelection();
        listfunctions = new String[] {"F0","F1","F2","F3","F4","F5","F6","F7","F8","F9","F10","F11","F12","F13","F14",
                "F15","F16","F17","F18","F19","F20","F21","F22","F23","F24","F25","F26","F27","F28"};
        // The icon spinner uses MyAdapter, so each row shows an entry of images beside its label.
        spicone.setAdapter(new MyAdapter(AllFonctionsMapping.this, R.layout.customspinner, Imagedescription));

        // The listener is attached only if the layout provides the switch. savedatabase and
        // readDataConfigTouches use swtypefunc without a null check.
        swtypefunc = findViewById(R.id.swtypefuncall);
        if (swtypefunc != null) {
            swtypefunc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // typefunc is set before savedatabase because the update path stores the field
                    // value. Checked stores 0 and unchecked stores 1.
                    if(buttonView.isChecked()) {
                        typefunc = 0;
                        savedatabase();
                    }else{
                        typefunc = 1;
                        savedatabase();
                    }
                }
            });
        }

        // These two views must be found before readDataConfigTouches, which writes the locomotive
        // name and function label into them.
        tvloconame = findViewById(R.id.loconameall);
        spfunction = findViewById(R.id.spfunctionall);
        // Starts the spinner on icon 0. readDataConfigTouches may then move it to the stored icon.
        spicone.setSelection(0);
        // Loading runs last, once the spinner, switch and text views all exist, because it sets
        // all of them.
        try {
            readDataConfigTouches();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads RtD_FuncAllSelect.cfg line by line. Each line holds the address, function number,
     * locomotive name and button slot separated by ';'. For each line it shows the name and
     * function, loads the locomotive's Fonctions record and preselects the spinner and switch from
     * slot btnumber. If there are several lines, the last one decides the final state.
     */
    private void readDataConfigTouches() throws IOException {
        try {
            // openFileInput reports a missing file with FileNotFoundException. That is caught
            // below, and then nothing is loaded and db and fnc stay unassigned.
            FileInputStream fis = openFileInput("RtD_FuncAllSelect.cfg");
            if (fis!=null) {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader inBuff = new BufferedReader(isr);
                String data;
                while ((data=inBuff.readLine())!=null) {
                    String[] fields;
                    // Example line "3;7;Name;5" gives numloco 3, numfunc 7, the label "Locomotive
                    // : Name", btnumber 5 and the text F7. A line with fewer than four fields, or
                    // with a non-numeric number, throws from the indexing or from parseInt.
                    fields=data.split(";");
                    numloco = Integer.parseInt(fields[0]);
                    numfunc = Integer.parseInt(fields[1]);
                    tvloconame.setText("Locomotive : "+fields[2]);
                    btnumber = Integer.parseInt(fields[3]);
                    spfunction.setText("F"+String.valueOf(numfunc));
                    // A new handler and record are made for each line, so db and fnc always
                    // describe the most recently read locomotive.
                    db = new SQLiteDatabaseHandler(AllFonctionsMapping.this);
                    fnc = new Fonctions();
                    // The Fonctions created on the line above is replaced by whatever
                    // showOneFonctions returns for this address.
                    fnc = db.showOneFonctions(numloco);
                    // Reset for each line. Only the no-record branch below sets it back to true.
                    norecordsexist = false;
                    numicone = 0;
                    // A record whose address is -1 is treated as no stored record for this
                    // locomotive.
                    if(fnc.getAddress()!=-1){
                        // Picks the icon and type stored in the slot of the button being edited.
                        // For btnumber 5 they come from getNumicone5 and getTypefunc5. For a
                        // btnumber outside 0..28, numicone stays 0 and typefunc keeps its previous
                        // value.
                        switch (btnumber){
                            case 0:
                                numicone=fnc.getNumicone0();
                                typefunc=fnc.getTypefunc0();
                                break;
                            case 1:
                                numicone=fnc.getNumicone1();
                                typefunc=fnc.getTypefunc1();
                                break;
                            case 2:
                                numicone=fnc.getNumicone2();
                                typefunc=fnc.getTypefunc2();
                                break;
                            case 3:
                                numicone=fnc.getNumicone3();
                                typefunc=fnc.getTypefunc3();
                                break;
                            case 4:
                                numicone=fnc.getNumicone4();
                                typefunc=fnc.getTypefunc4();
                                break;
                            case 5:
                                numicone=fnc.getNumicone5();
                                typefunc=fnc.getTypefunc5();
                                break;
                            case 6:
                                numicone=fnc.getNumicone6();
                                typefunc=fnc.getTypefunc6();
                                break;
                            case 7:
                                numicone=fnc.getNumicone7();
                                typefunc=fnc.getTypefunc7();
                                break;
                            case 8:
                                numicone=fnc.getNumicone8();
                                typefunc=fnc.getTypefunc8();
                                break;
                            case 9:
                                numicone=fnc.getNumicone9();
                                typefunc=fnc.getTypefunc9();
                                break;
                            case 10:
                                numicone=fnc.getNumicone10();
                                typefunc=fnc.getTypefunc10();
                                break;
                            case 11:
                                numicone=fnc.getNumicone11();
                                typefunc=fnc.getTypefunc11();
                                break;
                            case 12:
                                numicone=fnc.getNumicone12();
                                typefunc=fnc.getTypefunc12();
                                break;
                            case 13:
                                numicone=fnc.getNumicone13();
                                typefunc=fnc.getTypefunc13();
                                break;
                            case 14:
                                numicone=fnc.getNumicone14();
                                typefunc=fnc.getTypefunc14();
                                break;
                            case 15:
                                numicone=fnc.getNumicone15();
                                typefunc=fnc.getTypefunc15();
                                break;
                            case 16:
                                numicone=fnc.getNumicone16();
                                typefunc=fnc.getTypefunc16();
                                break;
                            case 17:
                                numicone=fnc.getNumicone17();
                                typefunc=fnc.getTypefunc17();
                                break;
                            case 18:
                                numicone=fnc.getNumicone18();
                                typefunc=fnc.getTypefunc18();
                                break;
                            case 19:
                                numicone=fnc.getNumicone19();
                                typefunc=fnc.getTypefunc19();
                                break;
                            case 20:
                                numicone=fnc.getNumicone20();
                                typefunc=fnc.getTypefunc20();
                                break;
                            case 21:
                                numicone=fnc.getNumicone21();
                                typefunc=fnc.getTypefunc21();
                                break;
                            case 22:
                                numicone=fnc.getNumicone22();
                                typefunc=fnc.getTypefunc22();
                                break;
                            case 23:
                                numicone=fnc.getNumicone23();
                                typefunc=fnc.getTypefunc23();
                                break;
                            case 24:
                                numicone=fnc.getNumicone24();
                                typefunc=fnc.getTypefunc24();
                                break;
                            case 25:
                                numicone=fnc.getNumicone25();
                                typefunc=fnc.getTypefunc25();
                                break;
                            case 26:
                                numicone=fnc.getNumicone26();
                                typefunc=fnc.getTypefunc26();
                                break;
                            case 27:
                                numicone=fnc.getNumicone27();
                                typefunc=fnc.getTypefunc27();
                                break;
                            case 28:
                                numicone=fnc.getNumicone28();
                                typefunc=fnc.getTypefunc28();
                                break;
                        }
                        // -1 is the unset marker written by savedatabase, and it is not a valid
                        // spinner position, so it is shown as icon 0.
                        if (numicone == -1){
                            spicone.setSelection(0);
                        }else{
                            spicone.setSelection(numicone);
                        }
                        // Type 0 maps to the checked switch, matching the listener. setChecked
                        // notifies the listener when the state changes, which calls savedatabase
                        // and writes the just-loaded values back to slot btnumber.
                        if (typefunc == 0) {
                            swtypefunc.setChecked(true);
                            }else{
                                swtypefunc.setChecked(false);
                        }
                    }else{
                        // With no stored record, the next save must insert a full record instead
                        // of updating.
                        norecordsexist = true;
                        spicone.setSelection(0);
                    }
                }
                // Closing fis also ends the reader chain built on it. If a line throws while
                // parsing, this close is skipped.
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens RtD_FuncAllSelect_1.cfg in MODE_PRIVATE, which replaces any earlier content, and
     * writes the value of selposfunc as a single line ending in CRLF.
     */
    private void saveData() throws FileNotFoundException {
        FileOutputStream fos = openFileOutput("RtD_FuncAllSelect_1.cfg", MODE_PRIVATE);
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        try {
                // close flushes the writer. Without it the buffered text could be lost before it
                // reaches the file.
                osw.write(String.valueOf(selposfunc) +"\r\n");
                osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Spinner adapter that draws every row, in both the closed spinner and the drop-down, as the
     * customspinner layout with a label and an image taken from the outer arrays by position.
     */
    public class MyAdapter extends ArrayAdapter {
        public MyAdapter(Context context, int layout_sp, String[] desc) {
            super(context, layout_sp, desc);
        }
        /**
         * Inflates a new row on every call and does not reuse convertView. position must be below
         * 26, the length of Imagedescription and images.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.customspinner, parent, false);
            TextView label = (TextView) row.findViewById(R.id.tvLanguage);
            label.setText(Imagedescription[position]);
            // All labels get the same fixed colour, RGB (75, 180, 225).
            label.setTextColor(Color.rgb(75,180,225));
            ImageView icon = (ImageView) row.findViewById(R.id.imgLanguage);
            icon.setImageResource(images[position]);
            return row;
        }
        /**
         * The drop-down list and the closed spinner share getCustomView, so both show the same
         * picture for a position.
         */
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
     * Spinner adapter over drawable ids that draws each position as a plain ImageView with no
     * text.
     */
    public class SimpleImageArrayAdapter extends ArrayAdapter<Integer> {
        /**
         * Holds the array passed to the constructor. Inside this class it hides the activity's
         * images field of the same name.
         */
        private Integer[] images;
        public SimpleImageArrayAdapter(Context context, Integer[] images) {
            super(context, android.R.layout.simple_spinner_item, images);
            this.images = images;
            ImageView dummy = new ImageView(getContext());
            dummy.setScaleType(ImageView.ScaleType.CENTER);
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
         * Creates a new view for every request, uses the drawable as its background, and sizes it
         * to wrap its content so the list row fits the image.
         */
        private View getImageForPosition(int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(images[position]);
            // AbsListView.LayoutParams is the parameter type the spinner's list rows use for their
            // child views.
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            return imageView;
        }
    }
}
