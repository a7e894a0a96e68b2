/*
 * Runs a keypad screen for entering a number (up to 1024) and a value (up to 255), sends read or
 * write requests for that number, and shows the value that comes back. Touching a field sets
 * cvcaseselected, which sends digit and delete presses to the number or to the value, and keypad
 * presses are refused until a field is chosen. Read and write build a framed message in the shared
 * NetworkTask.Mes buffer, end it with an XOR check byte and pass it to SendCommand. Replies go
 * through analyseCommand, which splits NetworkTask.bufferread into dash-joined frames, and then
 * decodeCommand, which acts on them. A pending read first asks for the result and then shows the
 * returned value, and both read and write end by sending QuitProgrammingMode.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the entry state in fields shared by the click listener, the touch listener and the reply
 * decoder, so they all see the same field selection and pending request.
 */
public class Cv extends Activity {

    private TextView tvcvnumber, tvcvvalue, tvinfo, cvnumber, cvvalue;
    private ImageButton btbinary, btloco;
    private Button bt0, bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9, btdel, btread, btwrite;
    /**
     * One string per received frame, holding the bytes as unsigned decimals joined by "-", for
     * example "99-20-5-3". analyseCommand clears and rebuilds it each time it runs.
     */
    List<String> DecodedFrame = new ArrayList<String>();
    /**
     * Mirror the text of the number and value fields. The placeholder "000" is not a real entry:
     * setValue clears it when the first digit is pressed.
     */
    String cvnum = "000", cvval = "000";
    /**
     * 0 means no field has been touched yet, and in that state onClick accepts only read, write,
     * binary and loco presses.
     */
    int cvcaseselected = 0;
    /**
     * Name of the last request sent. decodeCommand only compares it with "ReadDirectMode", to
     * decide whether a reply should trigger RequestToTransmitResult.
     */
    String commandrequest = "";
    boolean programmingmode = false;
    int timeoutreading = 1500;
    private ProgressBar spinner;
    private boolean oktosend = true;
    /**
     * Filled from the value reply in decodeCommand: the third frame byte goes to cvinreadmode and
     * the fourth to cvvalueinreadmode.
     */
    int cvvalueinreadmode;
    byte cvinreadmode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv);

        tvcvnumber = findViewById(R.id.tvcvnumber);
        tvcvvalue = findViewById(R.id.tvcvvalue);
        cvnumber = findViewById(R.id.cvnumber);
        cvvalue = findViewById(R.id.cvvalue);
        tvinfo = findViewById(R.id.tvinformation);
        bt0 = findViewById(R.id.bt0);
        bt0.setOnClickListener(onClickListener);
        bt1 = findViewById(R.id.bt1);
        bt1.setOnClickListener(onClickListener);
        bt2 = findViewById(R.id.bt2);
        bt2.setOnClickListener(onClickListener);
        bt3 = findViewById(R.id.bt3);
        bt3.setOnClickListener(onClickListener);
        bt4 = findViewById(R.id.bt4);
        bt4.setOnClickListener(onClickListener);
        bt5 = findViewById(R.id.bt5);
        bt5.setOnClickListener(onClickListener);
        bt6 = findViewById(R.id.bt6);
        bt6.setOnClickListener(onClickListener);
        bt7 = findViewById(R.id.bt7);
        bt7.setOnClickListener(onClickListener);
        bt8 = findViewById(R.id.bt8);
        bt8.setOnClickListener(onClickListener);
        bt9 = findViewById(R.id.bt9);
        bt9.setOnClickListener(onClickListener);
        btdel = findViewById(R.id.btdel);
        btdel.setOnClickListener(onClickListener);
        btread = findViewById(R.id.btread);
        btread.setOnClickListener(onClickListener);
        btwrite = findViewById(R.id.btwrite);
        btwrite.setOnClickListener(onClickListener);
        btbinary = findViewById(R.id.btbinary);
        btbinary.setOnClickListener(onClickListener);
        btloco = findViewById(R.id.btadressloc);
        btloco.setOnClickListener(onClickListener);

        // Each field and its label share the same kind of listener, so touching either one selects
        // that field.
        cvnumber.setOnTouchListener(new CustomTouchListener());
        tvcvnumber.setOnTouchListener(new CustomTouchListener());
        cvvalue.setOnTouchListener(new CustomTouchListener());
        tvcvvalue.setOnTouchListener(new CustomTouchListener());
        spinner=(ProgressBar)findViewById(R.id.progressBar2);
        spinner.setVisibility(View.GONE);
        // mutate() gives the spinner its own drawable state, so the green tint does not change
        // other views that load the same drawable.
        Drawable drawable = spinner.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(Color.parseColor("#31F956"), PorterDuff.Mode.SRC_IN);
        spinner.setProgressDrawable(drawable);
        spinner.setScaleY(4f);
        spinner.setScaleX(4f);

        tvinfo.setText(getResources().getString(R.string.label8_activity_cv));
        // Points MainActivity's static networktask at this screen and records its name.
        // onActivityResult repeats this when CvLoco returns.
        MainActivity.activityName = "CV";
        MainActivity.networktask.mParentActivity=Cv.this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(final View v) {
            // With no field selected, digits and delete show a toast and stop here. The four
            // buttons that do not edit a field still go through.
            if(cvcaseselected==0){//check if you have not selected a case.
                if(!((v.getId()==R.id.btwrite) || (v.getId()==R.id.btread)||(v.getId()==R.id.btbinary)||(v.getId()==R.id.btadressloc))){//accept write read, binary windows opening.
                    Toast.makeText(v.getContext(), getResources().getString(R.string.message_selectcv), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            switch (v.getId()) {
                case R.id.bt0:
                    setValue(v,"0");
                    break;
                case R.id.bt1:
                    setValue(v,"1");
                    break;
                case R.id.bt2:
                    setValue(v,"2");
                    break;
                case R.id.bt3:
                    setValue(v,"3");
                    break;
                case R.id.bt4:
                    setValue(v,"4");
                    break;
                case R.id.bt5:
                    setValue(v,"5");
                    break;
                case R.id.bt6:
                    setValue(v,"6");
                    break;
                case R.id.bt7:
                    setValue(v,"7");
                    break;
                case R.id.bt8:
                    setValue(v,"8");
                    break;
                case R.id.bt9:
                    setValue(v,"9");
                    break;
                case R.id.btdel:
                    // Deletes the last character of the selected field and reads the text back
                    // first, rather than trusting cvnum. An empty field is left as it is.
                    if (cvcaseselected == 1) {
                        cvnum = cvnumber.getText().toString();
                        if (cvnum.length() >= 1) {
                            cvnum=cvnum.substring(0, cvnum.length() - 1);
                            cvnumber.setText(cvnum);
                        }
                    } else {
                        cvval = cvvalue.getText().toString();
                        if (cvval.length() >= 1) {
                            cvval=cvval.substring(0, cvval.length() - 1);
                            cvvalue.setText(cvval);
                        }
                    }
                    break;
                case R.id.btadressloc:
                    // Request code 2 tells onActivityResult to register this screen with the
                    // network task again when CvLoco closes.
                    Intent toCvloco = new Intent(Cv.this, CvLoco.class);
                    startActivityForResult(toCvloco, 2);
                    break;
                case R.id.btread:
                    cvvalue.setText("");// reset the last value if zero return.
                    // Only the number is checked, because a read needs no value. The field holds
                    // only keypad digits, so parseInt receives a digit string.
                    if (checkCvValue()) {
                        spinner.setVisibility(View.VISIBLE);
                        oktosend=true;
                        ReadDirectMode(Integer.parseInt(cvnumber.getText().toString()));
                    } else {
                        Toast.makeText(v.getContext(), getResources().getString(R.string.message_incorrectcvnumber), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btwrite:
                    if (checkCvValue() && !cvvalue.getText().toString().isEmpty()) {
                        spinner.setVisibility(View.VISIBLE);
                        oktosend=true;
                        // The write does not wait for a reply: QuitProgrammingMode is sent after 1
                        // s, and again after 10 s, when the spinner is also hidden.
                        WriteDirectMode(Integer.parseInt(cvnumber.getText().toString()),Integer.parseInt(cvvalue.getText().toString()));
                        final Handler handler= new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                QuitProgrammingMode();
                            }
                        }, 1000);
                        //hide the spinner after a few seconds
                        final Handler handlertwo= new Handler();
                        handlertwo.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setVisibility(View.GONE);
                                QuitProgrammingMode();
                            }
                        }, 10000);
                    } else {
                        // If the number passes, the failure must be the empty value field, so the
                        // value message is shown. Otherwise the number message is shown.
                        Toast.makeText(v.getContext(), getResources().getString(checkCvValue() ? R.string.message_incorrectcvvalue : R.string.message_incorrectcvnumber), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btbinary:
                    Intent toCvbinary = new Intent(Cv.this, CvBinary.class);
                    // Sends the current value text as "CvValue". CvBinary returns the edited value
                    // as "cvval" under request code 1.
                    toCvbinary.putExtra("CvValue", cvvalue.getText().toString());
                    startActivityForResult(toCvbinary, 1);
                    break;
            }
        }
    };
    /**
     * Concatenates before parsing, so digit becomes the new last digit. An empty value works
     * because digit always holds one character.
     */
    private boolean checkValue(String value,String digit,int max){
        int cvnumbertemp;
        cvnumbertemp = Integer.parseInt(value+digit);
        // Example: value "25", digit "6", max 255 parses 256, which exceeds 255, so the digit is
        // refused.
        if (cvnumbertemp > max) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Appends digit to the selected field only while the result stays within its limit: 1024 for
     * the number and 255 for the value. Otherwise it shows a toast and the text is not changed.
     */
    private  void setValue(View v,String digit){
        if (cvcaseselected == 1) {
            // Clears the zero placeholders so the first digit replaces them. For example "000"
            // followed by 7 gives "7", not "0007".
            if (cvnum.equals("000")|cvnum.equals("00")|cvnum.equals("0")) {
                cvnum = "";
                cvnumber.setText("");
            }
            if (checkValue(cvnum,digit,1024)) {
                cvnum = cvnum+digit;
                cvnumber.setText(cvnum);
            } else {
                Toast.makeText(v.getContext(), getResources().getString(R.string.message_incorrectcvnumber), Toast.LENGTH_LONG).show();
            }
        } else {
            if (cvval.equals("000")|cvval.equals("00")|cvval.equals("0")) {
                cvval = "";
                cvvalue.setText("");
            }
            if(checkValue(cvval,digit,255)) {
                cvval = cvval + digit;
                cvvalue.setText(cvval);
            } else {
                Toast.makeText(v.getContext(), getResources().getString(R.string.message_incorrectcvvalue), Toast.LENGTH_LONG).show();
            }
        }
    }

    private String ConvertByte(Byte b) {
        // Masking with 0xFF turns the signed byte into 0–255, so byte -99 gives "157".
        return String.valueOf(b & 0xFF);
    }

    /**
     * Parses each frame string back into ints and tests its leading bytes. A frame can match more
     * than one test, and each matching test runs in order.
     */
    private void decodeCommand() {
        for (int nblistaffichage = 0; nblistaffichage < DecodedFrame.size(); nblistaffichage++) {
            // Entries past the parsed bytes stay 0, so a short frame is compared with zeros in the
            // positions it lacks.
            int[] frame = new int[255];
            int index = 0;
            String decodedtemp = DecodedFrame.get(nblistaffichage);
            String[] temp = decodedtemp.split("-");
            for (int j = 0; j < temp.length; j++) {
                frame[index] = Integer.parseInt(temp[j]);
                index++;
            }
            if (frame[0] == 129) {//Memory Error
                if (frame[1] == 0x00) {
                }
            }
            if (frame[0] == 0x61) {// memory ok
                if (frame[1] == 0) {
                    if (frame[2] == 97) {
                        oktosend = true;
                    }
                }
            }
            if (frame[0] == 0x61) {//command request
                if (frame[1] == 1) {
                    if (frame[2] == 0x60) {
                        oktosend = true;
                    }
                }
            }
            // This reply only leads to a further request while a read is pending. It then asks for
            // the result, which comes back in the 0x63, 0x14 branch.
            if (frame[0] == 0x61) {
                if (frame[1] == 2) {
                    if (commandrequest.equals("ReadDirectMode")) {
                        RequestToTransmitResult();
                    }
                }
            }

            if (frame[0] == 0x61) {
                if (frame[1] == 4) {
                }
            }
            if (frame[0] == 0x63) {//receive mof cv
                if (frame[1] == 0x14) {
                    // Byte 3 is already 0–255 because ConvertByte masked it, so it is shown as is.
                    // Showing it also ends the read: the spinner hides and QuitProgrammingMode is
                    // sent.
                    cvinreadmode = (byte) frame[2];
                    cvvalueinreadmode = frame[3];
                    cvval = String.valueOf(cvvalueinreadmode);
                    cvvalue.setText(String.valueOf(cvvalueinreadmode)); // display the value read
                    spinner.setVisibility(View.GONE);
                    QuitProgrammingMode();
                }
            }
            if (frame[0] == 0xe3) {//error
                if (frame[1] == 0x40) {
                    oktosend = true;
                }
            }
            if (frame[0] == 0x62) {//opeartion mode
                if (frame[1] == 0x22) {
                    if ((frame[2] & 0x01) == 0x01) {
                        oktosend = true;
                    }
                    if ((frame[2] & 0x02) == 0x02) {
                        oktosend = true;
                    }
                    if (frame[2] == 0) {
                        oktosend = true;
                    }
                    oktosend = true;
                }
            }
            if (frame[0] == 0x01) {// acknowledge
                if (frame[1] == 0x01) {
                    if (frame[2] == 0x00) {
                        oktosend = true;
                    }
                }
            }
            if (frame[0] == 0x01) {// acknowledge
                if (frame[1] == 0x02) {
                    if (frame[2] == 0x03) {
                        oktosend = true;
                    }
                }
            }
            if (frame[0] == 0x01) {// acknowledge
                if (frame[1] == 0x04) {
                    if (frame[2] == 0x05) {
                        oktosend = true;
                    }
                }
            }
            if (frame[0] == 0x01) {// acknowledge
                if (frame[1] == 0x05) {
                    if (frame[2] == 0x04) {
                        oktosend = true;
                    }
                }
            }
        }
    }

    /**
     * Scans the first NetworkTask.nbelements bytes of bufferread for two-byte markers, 0xFF 0xFE
     * or 0xFF 0xFD. It collects the bytes after each marker until the next marker or the end of
     * data, then runs decodeCommand on the frames. Example: FF FE 63 14 05 03 gives the one frame
     * "99-20-5-3".
     */
    public void analyseCommand() {
        int com1 = 0, com2 = 0;
        int next1 = 0, next2 = 0;
        int endOfFrame = 0;
        DecodedFrame.clear();
        String decodedtemp;
        // Cleared on each pass over received data. SendCommand sets it again after every send.
        MainActivity.watchdog = false;
        for (int nb = 0; nb < NetworkTask.nbelements; nb++) {
            com1 = NetworkTask.bufferread[nb];
            com2 = NetworkTask.bufferread[nb + 1];
            // The masks let 0xFF and 0xFE be compared as positive ints, since Java bytes are
            // signed.
            com1 = com1 & 0x000000FF;
            com2 = com2 & 0x000000FF;
            if ((com1 == 0xff) && (com2 == 0xfe)) {
                // Moves nb from the marker's first byte to its second. The cap stops nb from
                // advancing past 4095.
                if (nb < 4095) {
                    nb++;
                }
                decodedtemp = "";
                endOfFrame = 0;
                do {
                    if (nb < 4095) {
                        nb++;
                    }
                    next1 = NetworkTask.bufferread[nb];
                    next2 = NetworkTask.bufferread[nb + 1];
                    next1 = next1 & 0x000000FF;
                    next2 = next2 & 0x000000FF;
                    // A frame ends when data runs out or when the next pair is either marker. The
                    // marker is not added, so the outer loop can pick it up.
                    if (nb >= NetworkTask.nbelements || ((next1 == 0xff) && (next2 == 0xfe)) || ((next1 == 0xff) && (next2 == 0xfd))) {
                        endOfFrame = 1;
                    } else {
                        // The last byte of the data is added and ends the frame, because there is
                        // no following pair to test.
                        if (nb == NetworkTask.nbelements - 1) {
                            decodedtemp += ConvertByte(NetworkTask.bufferread[nb]);
                            decodedtemp += "-";
                            endOfFrame = 1;
                        } else {
                            decodedtemp += ConvertByte(NetworkTask.bufferread[nb]);
                            decodedtemp += "-";
                        }
                    }
                } while (endOfFrame == 0);
                // Steps back one byte so the outer loop's increment lands on the byte that ended
                // the frame, for example the 0xFF of the next marker.
                nb = nb - 1;
                // Drops the trailing "-" left after the last byte. A marker with no byte after it
                // gives no frame.
                if (decodedtemp.length() > 0) {
                    decodedtemp = decodedtemp.substring(0, decodedtemp.length() - 1);
                    DecodedFrame.add(decodedtemp);
                }
            }
            // Frames after the 0xFD marker are built the same way and added to the same list, so
            // decodeCommand cannot tell the two marker kinds apart.
            if ((com1 == 0xff) && (com2 == 0xfd)) {
                if (nb < 4095) {
                    nb++;
                }
                decodedtemp = "";
                endOfFrame = 0;
                do {
                    if (nb < 4095) {
                        nb++;
                    }
                    next1 = NetworkTask.bufferread[nb];
                    next2 = NetworkTask.bufferread[nb + 1];
                    next1 = next1 & 0x000000FF;
                    next2 = next2 & 0x000000FF;
                    if (nb >= NetworkTask.nbelements || ((next1 == 0xff) && (next2 == 0xfe)) || ((next1 == 0xff) && (next2 == 0xfd))) {
                        endOfFrame = 1;
                    } else {
                        if (nb == NetworkTask.nbelements - 1) {
                            decodedtemp += ConvertByte(NetworkTask.bufferread[nb]);
                            decodedtemp += "-";
                            endOfFrame = 1;
                        } else {
                            decodedtemp += ConvertByte(NetworkTask.bufferread[nb]);
                            decodedtemp += "-";
                        }
                    }
                } while (endOfFrame == 0);
                nb = nb - 1;
                if (decodedtemp.length() > 0) {
                    decodedtemp = decodedtemp.substring(0, decodedtemp.length() - 1);
                    DecodedFrame.add(decodedtemp);
                }
            }

        }
        decodeCommand();
    }

    /**
     * Passes the number of bytes of the message to the network task. Any exception is caught and
     * ignored, so watchdog becomes true even if the send failed.
     */
    private void SendCommand(int nb) {
        try {
            MainActivity.networktask.SendDataByteToNetwork(nb);
        } catch (Exception ex) {
        }
        MainActivity.watchdog = true;
    }

    /**
     * XORs Mes[beginadr] through Mes[endadr] inclusive. For example 0x21 ^ 0x10 gives 0x31, the
     * check byte of RequestToTransmitResult.
     */
    private byte CalcXor(int beginadr, int endadr) {
        int xor;
        xor = NetworkTask.Mes[beginadr];
        beginadr++;
        for (int j = beginadr; j <= endadr; j++)
            xor ^= NetworkTask.Mes[j];
        return (byte) xor;
    }

    /**
     * Every request here uses the same layout: FF FE, then a header byte, data bytes, and an XOR
     * of everything after the marker. This one is 5 bytes long.
     */
    public void RequestToTransmitResult() {
        byte Req0 = 16;
        NetworkTask.Mes[0] = (byte) 0xFF;
        NetworkTask.Mes[1] = (byte) 0xFE;
        NetworkTask.Mes[2] = (byte) 0x21;
        NetworkTask.Mes[3] = Req0;
        NetworkTask.Mes[4] = CalcXor(2, 3);

        commandrequest = "RequestToTransmitResult";
        SendCommand(5);
    }

    /**
     * Built like RequestToTransmitResult, with 0x81 as the data byte, so the check byte is 0x21 ^
     * 0x81 = 0xA0.
     */
    public void QuitProgrammingMode() {
        programmingmode = false;
        byte Req0;
        Req0 = (byte) 0x81;

        NetworkTask.Mes[0] = (byte) 0xFF;
        NetworkTask.Mes[1] = (byte) 0xFE;
        NetworkTask.Mes[2] = (byte) 0x21;
        NetworkTask.Mes[3] = Req0;
        NetworkTask.Mes[4] = CalcXor(2, 3);

        commandrequest = "QuitDirectMode";
        SendCommand(5);
    }

    /**
     * Picks Req0 by range: 0–255 gives 28, 256–511 gives 29, 512–767 gives 30 and 768–1023 gives
     * 31. Mes[4] then keeps only the low 8 bits. Example: number 300 gives Req0 29 and Mes[4] 44,
     * and the value follows in Mes[5], with the XOR over bytes 2–5.
     */
    public void WriteDirectMode(int cvnumber, int cvvalue) {
        byte Req0 = 28;
        if (cvnumber > 255) {//extended address
            if (cvnumber >= 256 && cvnumber <= 511) {
                Req0 = 29;
            } else if (cvnumber >= 512 && cvnumber <= 767) {
                Req0 = 30;
            } else if (cvnumber >= 767 && cvnumber <= 1023) {
                Req0 = 31;
            }
        } else {
            if (cvnumber <= 255) {
                Req0 = 28;
            }
        }
        NetworkTask.Mes[0] = (byte) 0xFF;
        NetworkTask.Mes[1] = (byte) 0xFE;
        NetworkTask.Mes[2] = (byte) 0x23;
        NetworkTask.Mes[3] = Req0;
        NetworkTask.Mes[4] = (byte) cvnumber;
        NetworkTask.Mes[5] = (byte) cvvalue;
        NetworkTask.Mes[6] = CalcXor(2, 5);

        commandrequest = "WriteDirectMode";
        SendCommand(7);
    }

    /**
     * Uses the same range scheme as WriteDirectMode, but with 24–27 and no value byte. Example:
     * 600 gives Req0 26 and Mes[4] 88, with the XOR over bytes 2–4 in Mes[5], 6 bytes in all.
     */
    public void ReadDirectMode(int cvnumber) {
        byte Req0 = 24;
        if (cvnumber >= 256) { //extended address
            if (cvnumber >= 256 && cvnumber <= 511) {
                Req0 = 25;
            } else if (cvnumber >= 512 && cvnumber <= 767) {
                Req0 = 26;
            } else if (cvnumber >= 767 && cvnumber <= 1023) {
                Req0 = 27;
            }
        } else {
            if (cvnumber <= 255) {
                Req0 = 24;
            }
        }
        NetworkTask.Mes[0] = (byte) 0xFF;
        NetworkTask.Mes[1] = (byte) 0xFE;
        NetworkTask.Mes[2] = (byte) 0x22;
        NetworkTask.Mes[3] = Req0;
        NetworkTask.Mes[4] = (byte) cvnumber;
        NetworkTask.Mes[5] = CalcXor(2, 4);

        commandrequest = "ReadDirectMode";
        SendCommand(6);
    }


    //check if the value of the cv is not empty and not equal to 0
    private boolean checkCvValue(){
        // Only the number field is checked. An empty value field does not fail here.
        boolean valuecorrect=true;
        if(cvnumber.getText().toString().equals("")){
            valuecorrect=false;
        }else if(Integer.parseInt(cvnumber.getText().toString())==0){
            valuecorrect=false;
        }
        return valuecorrect;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 1 is CvBinary. Its "cvval" extra replaces both the stored value and the
        // displayed one.
        if (requestCode == 1) {
            String lastCvvalue = intent.getStringExtra("cvval");
            cvval = lastCvvalue;
            cvvalue.setText(lastCvvalue);
        }
        // Request 2 is CvLoco. Name and network target are set back to this screen.
        if (requestCode == 2) {
            MainActivity.activityName = "CV";
            MainActivity.networktask.mParentActivity=Cv.this;
        }
    }

    //cvcaseselected 1=cv number 2=cv value
    public class CustomTouchListener implements View.OnTouchListener {
        /**
         * Acts only on ACTION_DOWN and returns false, so the event is not consumed and the view
         * still receives it.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.cvnumber || v.getId() == R.id.tvcvnumber) {
                    // Putting "000" in the other field when it is empty makes setValue treat it as
                    // a placeholder later. For example, the first digit typed into that field
                    // replaces it.
                    if (cvvalue.getText().toString().isEmpty()) {                                                                     //if the value of the other field is empty place a value 000 in the field.
                        cvval = "000";
                        cvvalue.setText(cvval);
                    }
                    cvcaseselected = 1;  //switch to the field cvnumber selected.
                    // Highlights the selected field and makes the other one transparent. The casts
                    // rely on rounded_corner loading as a GradientDrawable.
                    cvnumber.setBackgroundResource(R.drawable.rounded_corner);
                    GradientDrawable shapedrawable = (GradientDrawable) cvnumber.getBackground();
                    shapedrawable.setColor(Color.parseColor("#31F956"));
                    cvvalue.setBackgroundResource(R.drawable.rounded_corner);
                    GradientDrawable shapedrawable2 = (GradientDrawable) cvvalue.getBackground();
                    shapedrawable2.setColor(Color.TRANSPARENT);

                }
                if (v.getId() == R.id.cvvalue || v.getId() == R.id.tvcvvalue) {
                    if (cvnumber.getText().toString().isEmpty()) {                                                                    //if the value of the other field is empty place a value 000 in the field.
                        cvnum = "000";
                        cvnumber.setText(cvnum);
                    }
                    cvcaseselected = 2; //switch to the field cvvalue selected.
                    cvvalue.setBackgroundResource(R.drawable.rounded_corner);
                    GradientDrawable shapedrawable = (GradientDrawable) cvvalue.getBackground();
                    shapedrawable.setColor(Color.parseColor("#31F956"));
                    cvnumber.setBackgroundResource(R.drawable.rounded_corner);
                    GradientDrawable shapedrawable2 = (GradientDrawable) cvnumber.getBackground();
                    shapedrawable2.setColor(Color.TRANSPARENT);
                }
            }
            return false;
        }
    }
}
