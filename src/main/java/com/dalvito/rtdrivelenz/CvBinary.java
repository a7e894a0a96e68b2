/*
 * Shows a decimal value from 0 to 255 as eight bit checkboxes and keeps the two views in sync. The
 * starting value arrives as the "CvValue" intent extra and is unpacked into the boxes by setBits.
 * Ticking any box rebuilds the number through setValue, and pressing Done in the field pushes it
 * back into the boxes. Holding the floating button shows a description string beside each bit, and
 * the back key returns the field's text as "cvval" with RESULT_OK.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

public class CvBinary extends Activity {

    /**
     * Each label stays blank except while the floating button is held down, when it shows the
     * description for its bit.
     */
    private TextView tvbit0;
    private TextView tvbit1;
    private TextView tvbit2;
    private TextView tvbit3;
    private TextView tvbit4;
    private TextView tvbit5;
    private TextView tvbit6;
    private TextView tvbit7;


    /**
     * The single shared value: setBits reads it, setValue writes it, and onBackPressed returns its
     * text to the caller.
     */
    private EditText cvcalc;
    private FloatingActionButton fab;

    /**
     * Box n stands for bit n with weight 2 to the power n. setValue only reads the boxes and
     * setBits only writes them.
     */
    private CheckBox bit0;
    private CheckBox bit1;
    private CheckBox bit2;
    private CheckBox bit3;
    private CheckBox bit4;
    private CheckBox bit5;
    private CheckBox bit6;
    private CheckBox bit7;

    /**
     * The touch listener writes these fields, so they must be looked up before any touch on the
     * button.
     */
    private void mappingWidgets() {
        tvbit0 = (TextView) findViewById(R.id.tvbit0);
        tvbit1 = (TextView) findViewById(R.id.tvbit1);
        tvbit2 = (TextView) findViewById(R.id.tvbit2);
        tvbit3 = (TextView) findViewById(R.id.tvbit3);
        tvbit4 = (TextView) findViewById(R.id.tvbit4);
        tvbit5 = (TextView) findViewById(R.id.tvbit5);
        tvbit6 = (TextView) findViewById(R.id.tvbit6);
        tvbit7 = (TextView) findViewById(R.id.tvbit7);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cv_binary);

        mappingWidgets();

        bit0 = (CheckBox) findViewById(R.id.cbbit0);
        // All boxes share one listener. setBits changes them with setChecked, which raises no
        // click, so loading a value never loops back into setValue.
        bit0.setOnClickListener(onClickListener);
        bit1 = (CheckBox) findViewById(R.id.cbbit1);
        bit1.setOnClickListener(onClickListener);
        bit2 = (CheckBox) findViewById(R.id.cbbit2);
        bit2.setOnClickListener(onClickListener);
        bit3 = (CheckBox) findViewById(R.id.cbbit3);
        bit3.setOnClickListener(onClickListener);
        bit4 = (CheckBox) findViewById(R.id.cbbit4);
        bit4.setOnClickListener(onClickListener);
        bit5 = (CheckBox) findViewById(R.id.cbbit5);
        bit5.setOnClickListener(onClickListener);
        bit6 = (CheckBox) findViewById(R.id.cbbit6);
        bit6.setOnClickListener(onClickListener);
        bit7 = (CheckBox) findViewById(R.id.cbbit7);
        bit7.setOnClickListener(onClickListener);

        fab = (FloatingActionButton) findViewById(R.id.fab_cv29);
        fab.setOnClickListener(onClickListener);
        // Touches drive the labels. Clicks reach the shared listener, where this button's id falls
        // to the default case and does nothing.
        fab.setOnTouchListener(onTouchListener);

        cvcalc = (EditText) findViewById(R.id.cvcalc);

        cvcalc = (EditText) findViewById(R.id.cvcalc);
        // The filter is built with the bounds 0 and 255, the range the eight boxes can show.
        cvcalc.setFilters(new InputFilter[]{new InputFilterMinMax("0", "255")});

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        cvcalc.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action syncs typed text into the boxes. Text typed without
                // pressing Done stays out of the boxes until a box click overwrites it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setBits();
                    cvcalc.setBackgroundResource(R.drawable.rounded_edittext);
                    handled = false;
                }

                // handled is false on every path, so the editor's own Done handling still runs
                // after the sync.
                return handled;
            }
        });

        // The boxes must already be looked up above, because setBits dereferences them. A missing
        // or non-numeric extra leaves every box clear, as setBits treats unparsable text as 0.
        cvcalc.setText(getIntent().getStringExtra("CvValue"));
        setBits();
    }

    // -- FloatinActionButton CV29 --
    private FloatingActionButton.OnTouchListener onTouchListener = new FloatingActionButton.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Labels are set on press and cleared on release. Returning false lets the event carry
            // on to the click listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tvbit0.setText(getResources().getString(R.string.b0_cv29));
                tvbit1.setText(getResources().getString(R.string.b1_cv29));
                tvbit2.setText(getResources().getString(R.string.b2_cv29));
                tvbit3.setText(getResources().getString(R.string.b3_cv29));
                tvbit4.setText(getResources().getString(R.string.b4_cv29));
                tvbit5.setText(getResources().getString(R.string.b5_cv29));
                tvbit6.setText(getResources().getString(R.string.b6_cv29));
                tvbit7.setText(getResources().getString(R.string.b7_cv29));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                tvbit0.setText("");
                tvbit1.setText("");
                tvbit2.setText("");
                tvbit3.setText("");
                tvbit4.setText("");
                tvbit5.setText("");
                tvbit6.setText("");
                tvbit7.setText("");
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The text is returned as it stands, so it can be an empty string if the user cleared the
        // field.
        returnIntent.putExtra("cvval", cvcalc.getText().toString());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every box case does the same thing. setValue rebuilds the whole number from all
            // eight boxes, not just the one that was toggled.
            switch (v.getId()) {
                case R.id.cbbit0:
                    setValue();
                    break;
                case R.id.cbbit1:
                    setValue();
                    break;
                case R.id.cbbit2:
                    setValue();
                    break;
                case R.id.cbbit3:
                    setValue();
                    break;
                case R.id.cbbit4:
                    setValue();
                    break;
                case R.id.cbbit5:
                    setValue();
                    break;
                case R.id.cbbit6:
                    setValue();
                    break;
                case R.id.cbbit7:
                    setValue();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sums the weights of the ticked boxes. For example, bits 0, 2 and 7 ticked give 1 + 4 + 128 =
     * 133, which replaces the field's text.
     */
    private void setValue() {
        int value = 0;

        if (bit0.isChecked()) {
            value += 1;
        }
        if (bit1.isChecked()) {
            value += 2;
        }
        if (bit2.isChecked()) {
            value += 4;
        }
        if (bit3.isChecked()){
            value +=8;
        }
        if (bit4.isChecked()){
            value +=16;
        }
        if (bit5.isChecked()){
            value +=32;
        }
        if (bit6.isChecked()){
            value +=64;
        }
        if (bit7.isChecked()){
            value +=128;
        }
        cvcalc.setText(String.valueOf(value));

    }
    private void setBits() {

        String cvtext = cvcalc.getText().toString();
        byte cv;
        try {
            // Any parse failure, including empty text, gives 0 and clears every box. The byte cast
            // keeps only the low eight bits, so 300 would become 44.
            cv = (byte) Integer.parseInt(cvtext);
        }catch (Exception e)
        {
            cv=0;
        }

        if ((cv & 1) == 1) {
            bit0.setChecked(true);
        } else {
            bit0.setChecked(false);
        }
        if ((cv & 2) == 2) {
            bit1.setChecked(true);
        } else {
            bit1.setChecked(false);
        }
        if ((cv & 4) == 4) {
            bit2.setChecked(true);
        } else {
            bit2.setChecked(false);
        }
        if ((cv & 8) == 8) {
            bit3.setChecked(true);
        } else {
            bit3.setChecked(false);
        }
        if ((cv & 16) == 16) {
            bit4.setChecked(true);
        } else {
            bit4.setChecked(false);
        }
        if ((cv & 32) == 32) {
            bit5.setChecked(true);
        } else {
            bit5.setChecked(false);
        }
        if ((cv & 64) == 64) {
            bit6.setChecked(true);
        } else {
            bit6.setChecked(false);
        }
        // For 128 to 255 the byte is negative, for example 200 becomes -56. Widening it to int
        // sets only the bits above bit 7, so the mask still gives 128 here, and 200 ticks bits 3,
        // 6 and 7.
        if ((cv & 128) == 128) {
            bit7.setChecked(true);
        } else {
            bit7.setChecked(false);
        }
    }

}
