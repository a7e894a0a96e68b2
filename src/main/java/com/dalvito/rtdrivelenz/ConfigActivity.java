/*
 * Lets the user edit the connection settings: IP address, port, a DR5000 checkbox and a connection
 * timeout, with the device's own IP address shown for reference. onCreate first fills the fields
 * with defaults, and then readData overwrites them from the private file RtDrive.cfg, so a default
 * stays for any line the file lacks. onPause calls saveData, which rewrites the file each time the
 * screen leaves the foreground. Both methods rely on the same fixed layout of four CRLF-ended
 * lines: IP, port, YES or NO, and timeout.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Pattern;

public class ConfigActivity extends Activity {

	EditText tbIpAddress,tbPort,timeoutconnection;
	TextView ipinfo;
	String defaultip = "192.168.0.200";
	String defaultport = "5550";
	String defaulttiemout = "750";
	CheckBox cbdr5000;
	static Boolean debug = false;
	String ipAddress;
	String[] ip;
	
	private EditText findInput(ViewGroup views) {
	    final int childCount = views.getChildCount();
	    for(int childIndex = 0; childIndex < childCount; childIndex++) {
	        final View view = views.getChildAt(childIndex);
	        if(view instanceof ViewGroup) {
	            findInput((ViewGroup) view);
	        } else if(view instanceof EditText) {
	            return (EditText) view;
	        }
	    }
	    return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ); 
		timeoutconnection = (EditText) findViewById(R.id.timeoutcon);
		ipinfo = (TextView)findViewById(R.id.ipaddressinfo);
		 ipAddress = Utils.getIPAddress(true);
		cbdr5000 = (CheckBox) findViewById(R.id.dr5000);
		tbIpAddress = (EditText) findViewById(R.id.IP1);
		// Only shows a warning when focus leaves an address that Patterns.IP_ADDRESS rejects; the
		// text stays in place, and saveData still writes it.
		tbIpAddress.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
            		 Pattern ipAddressMatcher = Patterns.IP_ADDRESS;
                      	 if(!ipAddressMatcher.matcher(tbIpAddress.getText()).matches())
                  		{
                			Toast.makeText(getBaseContext(), getApplicationContext().getResources().getString(R.string.message_invalidIP), Toast.LENGTH_LONG).show();
                   		}
            	
                }
            }

        });
		tbPort = (EditText) findViewById(R.id.tbPort);
		// Defaults are set before readData, so a missing or short file leaves them visible.
		tbIpAddress.setText(defaultip);
		tbPort.setText(defaultport);
		timeoutconnection.setText(defaulttiemout);
		// A missing file is handled inside readData; only other read errors reach this catch.
		try {
			readData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ipinfo.setText(ipAddress);
	}

	/**
	 * Saving on every pause keeps the file in step with the fields; a FileNotFoundException from
	 * opening the file is only logged.
	 */
	public void onPause() {
		super.onPause();
		try {
			saveData();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.config, menu);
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
	
	private void saveData() throws FileNotFoundException
	{
		String line;
		line = "";
		// MODE_PRIVATE replaces the previous file contents, so all four lines are written again
		// each time.
		FileOutputStream fos = openFileOutput("RtDrive.cfg", Context.MODE_PRIVATE);
		OutputStreamWriter outs = new OutputStreamWriter(fos);
	     try {
			// An empty field is reset to its default on screen as well as in the file.
			if (tbIpAddress.getText().toString().isEmpty())	tbIpAddress.setText(defaultip);
			line = tbIpAddress.getText()+ "\r\n" ;
			outs.write(line);
			line = "";
			if (tbPort.getText().toString().isEmpty()) tbPort.setText(defaultport);
			line = tbPort.getText()+ "\r\n" ;
			outs.write(line);
			line = "";
			// readData compares line three against this exact YES or NO text.
			if (cbdr5000.isChecked()==true)
			{
				line = "YES\r\n"; 
			}
			else
			{
				line = "NO\r\n"; 
			}	
			outs.write(line);
			line = "" ;
			if (timeoutconnection.getText().toString().isEmpty()) timeoutconnection.setText(defaulttiemout);
			line = timeoutconnection.getText().toString() + "\r\n" ;
			outs.write(line);
			outs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
/*
 * 	
 * Get an error message box 
 */
	private void ShowErrorMessage(String message,String alertType)
	{
		MessageBox newmessage = new MessageBox();
		newmessage.showDialog(ConfigActivity.this, message, alertType);
	}
	
	private void readData() throws IOException
	{
		try {
	        // The line's position, not its content, picks the field. The counter stops at 4, so
	        // any lines after the fourth keep replacing the timeout.
	        int lineno = 1;
			FileInputStream fis = openFileInput("RtDrive.cfg");
		   	if (fis!=null) {
	            InputStreamReader isr = new InputStreamReader(fis);
	            BufferedReader bufferedReader = new BufferedReader(isr);
	            String line;
	            while ((line = bufferedReader.readLine()) != null) {
	                switch(lineno)
	            	{
	            	case 1:
	            		ip = line.split("\\.");
	            		tbIpAddress.setText(line);
	            		break;
	            	case 2:
	            		tbPort.setText(line);
	            		break;
	            	case 3:
	            		// Anything other than exactly "YES", such as "yes" or "YES " with a
	            		// trailing space, leaves the box unchecked.
	            		if (line.equals("YES")) cbdr5000.setChecked(true);
	            		else cbdr5000.setChecked(false);	
	            		break;
	            	case 4:
	            		timeoutconnection.setText(line);
	            		break;		
	            	}
	        		if (lineno < 4) lineno++;
	            }
	           
	        	fis.close();
	         }
	
		} catch (FileNotFoundException e) {
			// On the first run the file does not exist yet, so the defaults set in onCreate stay.
			e.printStackTrace();
		}
	}

}
