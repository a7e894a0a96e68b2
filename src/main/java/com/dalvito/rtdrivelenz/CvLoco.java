/*
 * Reads and writes a locomotive decoder address as configuration variables (CVs) through
 * MainActivity's shared network task. A numeric keypad builds the address in a text view, capped
 * at 10239. Both a read and a write start by reading CV29. Replies land in NetworkTask.bufferread;
 * analyseCommand splits them into frames at FF FE or FF FD markers, and decodeCommand uses the
 * step flags to pick the next request. Addresses up to 127 go into CV1 with bit 0x20 of CV29
 * cleared, larger ones into CV17 and CV18 with that bit set, and every outgoing command is built
 * in the shared NetworkTask.Mes array ending with an XOR check byte.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CvLoco extends Activity {

    private Button bt0, bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9, btdel, btwriteloco, btreadloco;
    private TextView adrloc;
    private TextView tvinfo;
    private ProgressBar spinner;
    private boolean oktosend = true;
    /**
     * Name of the last command built in Mes; decodeCommand answers a 0x61 0x02 frame with a result
     * request only while this is "ReadDirectMode".
     */
    String commandrequest = "";
    /**
     * cvinreadmode and cvvalueinreadmode hold the CV number and value from the latest 0x63 0x14
     * reply; cv1value, cv17value and cv18value hold the values queued for writing.
     */
    Integer cv17value, cv18value, cv1value, cv29value, cvinreadmode, cvvalueinreadmode;
    /**
     * Frames from the latest analyseCommand pass, each as decimal byte values joined by "-", with
     * the markers left out.
     */
    List<String> DecodedFrame = new ArrayList<String>();
    String cvval = "000", adrlocnum = "00000";
    Integer cv17 = 0, cv18 = 0, cv1 = 0;
    /**
     * These flags route each CV reply in decodeCommand, checked in the order readcv29, readcv17,
     * readcv18, readcv1, writecv1, writecv17, so only the first flag that is set acts on a reply.
     */
    boolean programmingmode = false, readcv1 = false, readcv29 = false, readcv17 = false, readcv18 = false, writecv1 = false, writecv17 = false, writecv18 = false;
    /**
     * Delay in milliseconds between sending a CV read and asking for its result.
     */
    int timeoutreading = 1500;


    /**
     * Wires the keypad, read and write buttons to one shared listener, hides the info text and
     * spinner until a request runs, and keeps the screen on in portrait.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_loco);
        adrloc = findViewById(R.id.tvadrlocovalue);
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
        btwriteloco = findViewById(R.id.btwriteloco);
        btwriteloco.setOnClickListener(onClickListener);
        btreadloco = findViewById(R.id.btreadloco);
        btreadloco.setOnClickListener(onClickListener);

        EditText addressEdit = findViewById(R.id.adrloc);
        // The bounds given to this filter match the 10239 ceiling that setValue enforces on the
        // keypad field.
        addressEdit.setFilters(new InputFilter[]{new InputFilterMinMax("1", "10239")});
        tvinfo = findViewById(R.id.tvinfo);
        tvinfo.setVisibility(View.GONE);
        spinner = findViewById(R.id.progressBar);
        spinner.setVisibility(View.GONE);
        // mutate() gives this spinner its own drawable state, so the green tint does not spread to
        // other views sharing the same drawable.
        Drawable progressDrawable = spinner.getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(Color.parseColor("#31F956"), android.graphics.PorterDuff.Mode.SRC_IN);
        spinner.setProgressDrawable(progressDrawable);
        spinner.setScaleY(4);
        spinner.setScaleX(4);

        // Marks this activity as the current one in MainActivity and hands it to the shared
        // network task as its parent.
        MainActivity.activityName = "CVLOCO";
        MainActivity.networktask.mParentActivity = this;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // clavier numérique, effacement et boutons lecture / écriture de l'adresse
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // Digit buttons append through setValue; delete, write and read are handled inline.
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btdel:
                    // Removes the last digit; an emptied field falls back to the placeholder
                    // "00000", which setValue clears on the next digit.
                    adrlocnum = adrloc.getText().toString();
                    if (adrlocnum.length() >= 1) {
                        adrlocnum = adrlocnum.substring(0, adrlocnum.length() - 1);
                        adrloc.setText(adrlocnum);
                    }
                    if (adrloc.getText().toString().isEmpty()) adrloc.setText("00000");
                    break;
                case R.id.bt0: // 0
                    setValue(v, "0");
                    break;
                case R.id.bt1: // 1
                    setValue(v, "1");
                    break;
                case R.id.bt2: // 2
                    setValue(v, "2");
                    break;
                case R.id.bt3: // 3
                    setValue(v, "3");
                    break;
                case R.id.bt4: // 4
                    setValue(v, "4");
                    break;
                case R.id.bt5: // 5
                    setValue(v, "5");
                    break;
                case R.id.bt6: // 6
                    setValue(v, "6");
                    break;
                case R.id.bt7: // 7
                    setValue(v, "7");
                    break;
                case R.id.bt8: // 8
                    setValue(v, "8");
                    break;
                case R.id.bt9: // 9
                    setValue(v, "9");
                    break;
                case R.id.btwriteloco: // écriture
                    // An empty or zero field is refused with a toast; otherwise the field text is
                    // parsed as the address.
                    if (checkCvValue()) {
                        Integer adrloco = Integer.parseInt(adrloc.getText().toString());
                        tvinfo.setVisibility(View.VISIBLE);
                        tvinfo.setText(getResources().getString(R.string.label3_activity_cv_loco));
                        spinner.setVisibility(View.VISIBLE);
                        // Addresses 1..127 use CV1. The flags must be set before the CV29 read
                        // because its reply is routed by them, and writecv17 is cleared so the
                        // reply reaches the CV1 branch.
                        if (adrloco <= 127) {
                            oktosend = true;
                            cv1 = adrloco;
                            Handler handler = new Handler();
                            writecv1 = true;
                            writecv17 = false;
                            writecv18 = false;
                            cv1value = adrloco;
                            ReadDirectMode(29);

                        } else {
                            // Longer addresses are split into CV17 and CV18, e.g. 1000 gives 195
                            // and 232.
                            calcAdresseCv();
                            // cv17 stays 0 when the address is outside 1..10239, and then nothing
                            // is sent.
                            if (cv17 != 0) {
                                oktosend = true;
                                writecv1 = false;
                                writecv17 = true;
                                writecv18 = true;
                                cv17value = cv17;
                                cv18value = cv18;
                                ReadDirectMode(29);
                            }
                        }
                    } else
                        Toast.makeText(v.getContext(), getResources().getString(R.string.label1_activity_cv_loco), Toast.LENGTH_LONG).show();
                    break;
                case R.id.btreadloco: // lecture
                    // Clears the field and starts the read chain with CV29, whose bit 0x20 decides
                    // between reading CV1 and reading CV17 then CV18.
                    adrloc.setText("");
                    tvinfo.setVisibility(View.VISIBLE);
                    tvinfo.setText(getResources().getString(R.string.label4_activity_cv_loco));
                    spinner.setVisibility(View.VISIBLE);
                    oktosend = true;
                    readcv29 = true;
                    ReadDirectMode(29);

            }
        }
    };

    /**
     * Sends the first lenght bytes of NetworkTask.Mes and drops any send error. watchdog is set
     * after each send, and analyseCommand clears it when received data is analysed.
     */
    private void SendCommand(int lenght) {
        try {
            MainActivity.networktask.SendDataByteToNetwork(lenght);
        } catch (Exception e)
        { }
        MainActivity.watchdog = true;
    }

    /**
     * Masks the signed byte to its unsigned value, e.g. (byte) 0xFE gives "254".
     */
    private String ConvertByte(Byte bytein) {
        return String.valueOf(bytein & 0xFF);
    }

    /**
     * Parses each frame in DecodedFrame back to integers and reacts to its leading bytes. Fields
     * past the end of a frame stay 0 in buf, so a short frame is matched as if it were padded with
     * zeros.
     */
    private void decodeCommand() {
        int i, c, d;

        Integer value = 0;

        for (c = 0; c < DecodedFrame.size(); c++) {
            int[] buf = new int[255];
            int count = 0;
            String command = DecodedFrame.get(c);
            String[] arrayData = command.split("-");

            for (d = 0; d < arrayData.length; d++) {
                buf[count] = Integer.parseInt(arrayData[d]);
                count++;
            }

            if ((buf[0] == 1) && ((buf[1]) == 2)) {
                value = buf[2];
            }
            if ((buf[0]) == (0x81) && ((buf[1]) == 0)) {
                value = buf[2];
            }
            if ((buf[0]) == (0x61) && ((buf[1]) == 0x00) && ((buf[2]) == 0x61)) {
                oktosend = true;
            }
            if ((buf[0] == 0x61) && ((buf[1]) == 0x01) && ((buf[2]) == 0x60)) {
                oktosend = true;
            }
            // A 0x61 0x02 frame received while a CV read is pending triggers an immediate result
            // request, in addition to the timed request that later reads schedule.
            if ((buf[0] == 0x61) && ((buf[1]) == 0x02) && ((commandrequest.equals("ReadDirectMode")))) {
                RequestToTransmitResult();
            }
            if ((buf[0] == 0x61) && ((buf[1]) == 0x1F)) {
                cv18value = 0;
            }
            if ((buf[0] == 0x61) && ((buf[1]) == 0x11)) {
                cv18value = 0;
            }

            // 0x63 0x14 frames carry the CV number in the third byte and its value in the fourth.
            // Each branch below that handles its reply clears its own flag and sets up the next
            // step.
            if ((buf[0] == 0x63) && ((buf[1]) == 0x14)) {
                cvinreadmode = buf[2];
                cvvalueinreadmode = buf[3];
                // Bit 0x20 of CV29 selects the read path: set means the address is in CV17 and
                // CV18, clear means CV1. The result request follows after timeoutreading, 1500 ms.
                if (readcv29) {
                    readcv29 = false;
                    if ((cvvalueinreadmode & 0x20) == 0x20) {
                        readcv1 = false;
                        readcv29 = false;
                        readcv17 = true;
                        ReadDirectMode(17);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RequestToTransmitResult();
                            }
                        }, timeoutreading);
                    } else {
                        readcv1 = true;
                        ReadDirectMode(1);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RequestToTransmitResult();
                            }
                        }, timeoutreading);

                    }

                } else if (readcv17) {
                    // A reply for a different CV is ignored and the flag stays set until the
                    // matching reply arrives.
                    if (cvinreadmode == 17) {
                        cv17 = cvvalueinreadmode;
                        cv17value = cv17;
                        readcv17 = false;
                        readcv18 = true;
                        ReadDirectMode(18);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RequestToTransmitResult();
                            }
                        }, timeoutreading);
                    }
                } else if (readcv18) {
                    // With both bytes known, calcCvAddress shows the address before programming
                    // mode is left; e.g. CV17 196 and CV18 0 give 1024.
                    if (cvinreadmode == 18) {
                        readcv18 = false;
                        cv18 = cvvalueinreadmode;
                        cv18value = cv18;
                        spinner.setVisibility(View.GONE);
                        calcCvAddress();
                        tvinfo.setText("");
                        QuitProgrammingMode();
                    }
                } else if (readcv1) {
                    if (cvinreadmode == 1) {
                        readcv1 = false;
                        adrloc.setText(String.valueOf(cvvalueinreadmode));
                        spinner.setVisibility(View.GONE);
                        tvinfo.setText("");
                        QuitProgrammingMode();
                    }

                } else if (writecv1) {
                    // Clearing bit 0x20 selects the short address, e.g. a CV29 value of 0x26
                    // becomes 0x06. CV1 is written 1000 ms after CV29, and programming mode is
                    // left after 10000 ms.
                    if (cvinreadmode == 29) {
                        cv29value = cvvalueinreadmode;
                        cv29value = cv29value & 0xDF;
                        WriteDirectMode(29, cv29value);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WriteDirectMode(1, cv1value);
                            }
                        }, 1000);
                        Handler handlerx = new Handler();
                        handlerx.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setVisibility(View.GONE);
                                tvinfo.setText("");
                                QuitProgrammingMode();
                            }
                        }, 10000);
                    }
                } else if (writecv17) {
                    if (cvinreadmode == 29) {
                        cv29value = cvvalueinreadmode;
                        // Setting bit 0x20 selects the long address, e.g. 0x06 becomes 0x26.
                        cv29value = cv29value | 0x20;
                        WriteDirectMode(29, cv29value);
                        // CV17 is written 1000 ms after the CV29 write and CV18 1000 ms after
                        // CV17. Programming mode is left after 10000 ms.
                        Handler handler17 = new Handler();
                        handler17.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WriteDirectMode(17, cv17value);
                            }
                        }, 1000);
                        Handler handler18 = new Handler();
                        handler18.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WriteDirectMode(18, cv18value);
                            }
                        }, 2000);

                        Handler handlerx = new Handler();
                        handlerx.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setVisibility(View.GONE);
                                tvinfo.setText("");
                                QuitProgrammingMode();
                            }
                        }, 10000);
                    }
                }
            }
            if ((buf[0] == 0xE3) && ((buf[1]) == 0x40)) {
                oktosend = true;
            }
            if ((buf[0] == 0x62) && ((buf[1]) == 0x22)) {
                if ((buf[2] & 1) == 1) {
                    oktosend = true;
                }
                if ((buf[2] & 2) == 2) {
                    oktosend = true;
                }
                if (buf[2] == 0) {
                    oktosend = true;
                }
                oktosend = true;
            }
            if ((buf[0] == 1) && ((buf[1]) == 1) && ((buf[2]) == 0)) {
                oktosend = true;
            }
            if ((buf[0] == 1) && ((buf[1]) == 2) && ((buf[2]) == 3)) {
                oktosend = true;
            }
            if ((buf[0] == 1) && ((buf[1]) == 4) && ((buf[2]) == 5)) {
                oktosend = true;
            }
            if ((buf[0] == 1) && ((buf[1]) == 5) && ((buf[2]) == 4)) {
                oktosend = true;
            }

        }
    }

    /**
     * Splits the received bytes in NetworkTask.bufferread, up to nbelements, into frames, then
     * decodes them. A frame starts after an FF FE or FF FD marker and ends at the next marker or
     * at the last received byte. Example: FF FE 61 01 60 gives the frame "97-1-96".
     */
    public void analyseCommand() {
        DecodedFrame.clear();
        MainActivity.watchdog = false;
        String frame;
        int b, c;
        for (b = 0; b < NetworkTask.nbelements; b++) {
            frame = "";
            int value1 = (NetworkTask.bufferread[b] & 0xFF);
            int value2 = (NetworkTask.bufferread[b + 1] & 0xFF);
            if ((value1 == 255) && (value2 == 254)) // on commence dans le buffer circulaire par ff et fe
            {
                // This increment and the one at the top of the loop step over both marker bytes to
                // the first payload byte. The cap keeps b at 4095 or below while b + 1 is read for
                // the marker test.
                if (b < 4095) b++;
                Boolean endOfFrame = false;
                do {
                    if (b < 4095) b++;
                    int value3 = (NetworkTask.bufferread[b] & 0xFF);
                    int value4 = (NetworkTask.bufferread[b + 1] & 0xFF);
                    // The frame ends at a following marker or once b reaches nbelements; the last
                    // received byte is still kept and also ends the frame.
                    if (b >= NetworkTask.nbelements || ((value3 == 255) && (value4 == 254)) || ((value3 == 255) && (value4 == 253))) {
                        endOfFrame = true;
                    } else {
                        if (b != (NetworkTask.nbelements - 1)) {
                            frame += ConvertByte(NetworkTask.bufferread[b]);
                            frame += "-";
                        } else {
                            frame += ConvertByte(NetworkTask.bufferread[b]);
                            frame += "-";
                            endOfFrame = true;
                        }
                    }
                } while (endOfFrame == false);
                // Steps back so the outer loop's increment lands on the marker that ended this
                // frame.
                b--;
                // Drops the trailing "-". A marker with no byte after it gives no frame.
                if (frame.length() > 0) {
                    frame = frame.substring(0, frame.length() - 1);
                    DecodedFrame.add(frame);
                }

            }
            // Same collection as above, for frames opened by FF FD.
            if ((value1 == 255) && (value2 == 253)) // on commence dans le buffer circulaire par ff et fd
            {
                if (b < 4095) b++;
                Boolean endOfFrame = false;
                do {
                    if (b < 4095) b++;
                    int value3 = (NetworkTask.bufferread[b] & 0xFF);
                    int value4 = (NetworkTask.bufferread[b + 1] & 0xFF);
                    if (b >= NetworkTask.nbelements || ((value3 == 255) && (value4 == 254)) || ((value3 == 255) && (value4 == 253))) {
                        endOfFrame = true;
                    } else {
                        if (b != (NetworkTask.nbelements - 1)) {
                            frame += ConvertByte(NetworkTask.bufferread[b]);
                            frame += "-";
                        } else {
                            frame += ConvertByte(NetworkTask.bufferread[b]);
                            frame += "-";
                            endOfFrame = true;
                        }
                    }
                } while (endOfFrame == false);
                b--;
                if (frame.length() > 0) {
                    frame = frame.substring(0, frame.length() - 1);
                    DecodedFrame.add(frame);
                }
            }
        }
        decodeCommand();
    }

    // XOR des octets de Mes entre les index depart et fin inclus
    private byte CalcXor(int depart, int fin) {
        int x;

        // Bytes widen to int with sign extension, but the final byte cast keeps only the low 8
        // bits, so the result equals a plain byte XOR.
        x = NetworkTask.Mes[depart];

        while (++depart <= fin) {
            x = x ^ NetworkTask.Mes[depart];
        }
        return (byte) x;
    }


    /**
     * Asks for the result of the pending CV read: FF FE 21 10 followed by the check byte 0x31
     * (0x21 XOR 0x10).
     */
    public void RequestToTransmitResult() {
        NetworkTask.Mes[0] = (byte) 255;
        NetworkTask.Mes[1] = (byte) 254;
        NetworkTask.Mes[2] = 0x21;
        NetworkTask.Mes[3] = 0x10;
        NetworkTask.Mes[4] = CalcXor(2, 3);
        commandrequest = "RequestToTransmitResult";
        SendCommand(5);
    }

    /**
     * Leaves programming mode with FF FE 21 81 and the check byte 0xA0.
     */
    public void QuitProgrammingMode() {
        programmingmode = false;
        NetworkTask.Mes[0] = (byte) 255;
        NetworkTask.Mes[1] = (byte) 254;
        NetworkTask.Mes[2] = 0x21;
        NetworkTask.Mes[3] = (byte) 0x81;
        NetworkTask.Mes[4] = CalcXor(2, 3);
        commandrequest = "QuitDirectMode";
        SendCommand(5);
    }

    /**
     * Builds FF FE 23, a range byte, the low 8 bits of cv, the value, and an XOR check of bytes 2
     * to 5. The range byte is 0x1C up to CV 255 and rises by one for each further 256 CVs, e.g. CV
     * 300 gives 0x1D with CV byte 44.
     */
    public void WriteDirectMode(int cv, int value) {
        int address = 0x1C;
        if (cv > 255) {
            if ((cv >= 256) && (cv <= 511))
                address = 0x1D;
            else if ((cv >= 512) && (cv <= 767))
                address = 0x1E;
            else if ((cv >= 767) && (cv <= 1023))
                address = 0x1F;
        }
        NetworkTask.Mes[0] = (byte) 255;
        NetworkTask.Mes[1] = (byte) 254;
        NetworkTask.Mes[2] = 0x23;
        NetworkTask.Mes[3] = (byte) address;
        NetworkTask.Mes[4] = (byte) cv;
        NetworkTask.Mes[5] = (byte) value;
        NetworkTask.Mes[6] = CalcXor(2, 5);
        commandrequest = "WriteDirectMode";
        SendCommand(7);
    }

    /**
     * Same layout without a value byte: FF FE 22, a range byte starting at 0x18, the CV low byte,
     * and a check of bytes 2 to 4. Reading CV29 sends FF FE 22 18 1D with check byte 0x27.
     */
    public void ReadDirectMode(int cv) {
        int address = 0x18;
        if (cv > 255) {
            if ((cv >= 256) && (cv <= 511))
                address = 0x19;
            else if ((cv >= 512) && (cv <= 767))
                address = 0x1A;
            else if ((cv >= 767) && (cv <= 1023))
                address = 0x1B;
        }
        NetworkTask.Mes[0] = (byte) 255;
        NetworkTask.Mes[1] = (byte) 254;
        NetworkTask.Mes[2] = 0x22;
        NetworkTask.Mes[3] = (byte) address;
        NetworkTask.Mes[4] = (byte) cv;
        NetworkTask.Mes[5] = CalcXor(2, 4);
        commandrequest = "ReadDirectMode";
        SendCommand(6);
    }

    /**
     * Reverses calcAdresseCv: for CV17 in 192..231 the address is (CV17 - 192) * 256 + CV18, e.g.
     * 195 and 232 give 1000. CV17 of 192 shows CV18 alone; values outside the range leave the
     * field unchanged.
     */
    private void calcCvAddress() {
        if ((cv17 >= 192) && (cv17 <= 231) && (cv18 >= 0) && (cv18 <= 255)) {

            if (cv17 == 192) adrloc.setText(String.valueOf(cv18));
            else {
                adrloc.setText(String.valueOf(((cv17 - 0xC0) * 256) + cv18));
            }
        }
    }

    /**
     * Splits the shown address into CV17 = 192 + address / 256 and CV18 = the remainder; below
     * 256, CV17 is 192. Example: 10239 gives 231 and 255. Unparsable text becomes 128, which is
     * also shown.
     */
    private void calcAdresseCv() {
        String adresselocomotive = adrloc.getText().toString();
        int adresse;
        try {
            adresse = Integer.parseInt(adresselocomotive);
        } catch (NumberFormatException nfe) {
            adresse = 128;
            adrloc.setText("128");
        }
        if ((adresse >= 1) && (adresse <= 10239)) {
            if (adresse < 256) {
                cv17 = 192;
                cv18 = adresse;
            } else {
                int myquo = adresse / 256;
                cv17 = myquo + 192;
                cv18 = adresse - (myquo * 256);
            }
        } else {
            cv17 = 0;
            cv18 = 0;
        }
    }

    /**
     * Empty text is refused before parsing, so only a number above zero passes.
     */
    private boolean checkCvValue() {
        if (adrloc.getText().toString().equals(""))
            return false;
        else return Integer.parseInt(adrloc.getText().toString()) > 0;
    }

    /**
     * Tests the number the field would hold with valueadd appended, e.g. "102" + "4" = 1024.
     */
    private boolean checkValueAdr(String adrvalue, String valueadd, int valuetest) {
        return Integer.parseInt(adrvalue + valueadd) <= valuetest;
    }

    /**
     * The digit goes onto the address the field shows, typed or read. Placeholder zeros, from "0"
     * up to "00000", are cleared first so the first digit replaces them. A digit is appended only
     * while the number stays at or below 10239, e.g. "1024" + "0" = 10240 is refused with a toast.
     */
    private void setValue(View v, String value) {
        adrlocnum = adrloc.getText().toString();
        if (adrlocnum.equals("00000")) {
            adrlocnum = "";
            adrloc.setText("");
        } else if (adrlocnum.equals("0000")) {
            adrlocnum = "";
            adrloc.setText("");
        } else if (adrlocnum.equals("000")) {
            adrlocnum = "";
            adrloc.setText("");
        } else if (adrlocnum.equals("00")) {
            adrlocnum = "";
            adrloc.setText("");
        } else if (adrlocnum.equals("0")) {
            adrlocnum = "";
            adrloc.setText("");
        }
        if (checkValueAdr(adrlocnum, value, 10239) == true) {
            adrlocnum += value;
            adrloc.setText(adrlocnum);
        } else
            Toast.makeText(v.getContext(), getResources().getString(R.string.message_incorrectaddressnumber), Toast.LENGTH_LONG).show();
    }
}
