/*
 * Lists the locomotives stored in the local SQLite database in two drop-down spinners and writes
 * the two chosen entries to a private app file. onCreate loads every locomotive, formats each as
 * "name [address]", sorts the labels and gives the same array to both spinners. Both spinners
 * report their selection events back to this activity. Each selection updates selLoc1 or selLoc2
 * and rewrites the file with both values, one per line. readDataSelLoc reads such a file back and
 * moves each spinner to the matching label, so the adapters must exist before it runs.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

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

public class SelectionLocomotiveActivity extends Activity implements AdapterView.OnItemSelectedListener {



    /**
     * Filled from the database in onCreate; it starts as an empty list, so it is not null before
     * that.
     */
    List<Locomotive> locomotives = new LinkedList<>();
    private Context context;

    private SQLiteDatabaseHandler db;
    /**
     * Display labels built from locomotives; listlocos is the array copy given to both adapters.
     */
    private List<String>       mylistloco = new ArrayList<String    >();
    private String[] listlocos;

    ArrayAdapter<String> adp1;
    ArrayAdapter<String> adp2;
    /**
     * Label last chosen in the first spinner, null until a selection event arrives; selLoc2 holds
     * the same for the second spinner, and saveData writes both.
     */
    String selLoc1;
    String selLoc2;
    Spinner sp1,sp2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int i;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_locomotive);

        // Must run after setContentView because it looks up the spinners, and before
        // sp1.setAdapter below, which relies on sp1 being assigned here.
        addListenerOnSpinnerItemSelection();
        this.db = new SQLiteDatabaseHandler(this);
        this.context = getApplicationContext();

        locomotives = db.showAll();

        for (i = 0; i < locomotives.size(); i++) {
            mylistloco.add(locomotives.get(i).getName() + " [" + locomotives.get(i).getAddress() + "]");
        }

        // Sorting the formatted strings orders by name first, then by the bracketed address; e.g.
        // "BR 218 [3]" comes before "V200 [12]". String order is case-sensitive, so capitalised
        // names sort ahead of lower-case ones.
        Collections.sort(mylistloco);

        listlocos = mylistloco.toArray(new String[mylistloco.size()]);

        // Collapsed spinner view: the default item's TextView is centred and given black text,
        // while dropdown rows use spinner_center_item instead.
        adp1=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listlocos)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.parseColor("#000000"));
                return v;
            }
        };

        adp1.setDropDownViewResource(R.layout.spinner_center_item);
        sp1.setAdapter(adp1);

        sp2 = (Spinner) findViewById(R.id.cbLoc2);
        // Renders the same way as adp1, and the second spinner shares the same sorted label array.
        adp2=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listlocos)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.parseColor("#000000"));
                return v;
            }
        };

        adp2.setDropDownViewResource(R.layout.spinner_center_item);
        sp2.setAdapter(adp2);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.selection_locomotive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action; other items fall through to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowErrorMessage(String message, String alertType)
    {
        MessageBox msg = new MessageBox();
        msg.showDialog(this, message, alertType);
    }

    /**
     * Binds both spinners and registers this activity as their selection listener.
     */
    public void addListenerOnSpinnerItemSelection() {
        sp1 = (Spinner) findViewById(R.id.cbLoc1);
        sp1.setOnItemSelectedListener(this);

        sp2 = (Spinner) findViewById(R.id.cbLoc2);
        sp2.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {

        // Both spinners share this listener, so the view id tells which slot to update. Android
        // also reports an initial selection after an adapter is set, so this usually runs and
        // saves once per spinner soon after onCreate.
        switch (parent.getId()){

            case R.id.cbLoc1: {
                sp1.setSelection(pos);
                selLoc1 = (String) sp1.getSelectedItem();

                // If the file cannot be opened, only a stack trace is printed and the selection
                // stays in memory.
                try {
                    saveData();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.cbLoc2: {
                sp2.setSelection(pos);
                selLoc2 = (String) sp2.getSelectedItem();

                try {
                    saveData();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * MODE_PRIVATE replaces any earlier content; selLoc1 is written first, then selLoc2, each
     * ending in CRLF. A slot never selected is written as the text "null" by string concatenation.
     */
    private void saveData() throws FileNotFoundException {
        FileOutputStream fout   = openFileOutput("RtDriveLenz_LocSel.cfg", MODE_PRIVATE);
        OutputStreamWriter writer = new OutputStreamWriter(fout);

        try {
            writer.write(selLoc1+"\r\n");
            writer.write(selLoc2+"\r\n");
            // Closing flushes the writer's buffered characters to the file.
            writer.close();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the selection file line by line: the first line goes to the first spinner and the
     * second to the second, each positioned through the adapter's getPosition for that exact
     * label. A missing file only prints a stack trace.
     */
    private void readDataSelLoc() throws IOException {


        try {
            FileInputStream fin = openFileInput("RtDrive_LocSel.cfg");


            if(fin != null) {
                InputStreamReader isr = new InputStreamReader(fin);
                BufferedReader reader = new BufferedReader(isr);
                int i=1;
                String linedata=null;

                while ((linedata = reader.readLine()) != null) {
                    switch (i) {
                        case 1: { selLoc1    = linedata; sp1.setSelection(adp1.getPosition(linedata)); break;}
                        case 2: { selLoc2    = linedata; sp2.setSelection(adp2.getPosition(linedata)); break;}
                    }

                    // i stops at 2, so every line after the second is also handled as case 2; e.g.
                    // a three-line file leaves selLoc2 set to the third line.
                    if (i < 2) i++;
                }

                fin.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }
}
