package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * Background reader for one TCP connection to the server; the static fields are shared by every
 * instance and by the calling activities.
 */
public class NetworkTask extends AsyncTask<Void, byte[], Boolean> {

	InputStream nis;
	OutputStream nos;
	private int read;

	public static String receiveframe = "";
	public static Socket nsocket;
	public static SocketAddress sockaddr;
	public static Boolean errornetwork = false;
	public static String errornetworkmsg = "";
	public static byte[] Mes = new byte[100];
	public static byte[] buffer = new byte[4096];
	public static byte[] bufferread = new byte[4096];
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	public static int nbelements;
	Activity mParentActivity;

	private final boolean debug = false;
	boolean debugmode = false;


		 // Constructor taking in reference the activity creating this new AsyncTask object
	public NetworkTask (Activity ParentActivity) {
			mParentActivity = ParentActivity;
	}

	@Override
	protected void onPreExecute() {
		   
	}

	// Returns true when the connection ended with an error, false otherwise
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			errornetwork = false;
			sockaddr = new InetSocketAddress(MainActivity.ipaddressofserver, MainActivity.port);
        	nsocket = new Socket();
        	nsocket.connect(sockaddr,MainActivity.timeoutconnection);
        	if (nsocket.isConnected()) {
        		MainActivity.isconnected = true;
        		nis = nsocket.getInputStream();
        		nos = nsocket.getOutputStream();
        		if (MainActivity.hasbeendisconnected) {
        			MainActivity.hasbeendisconnected = false;
        		}
        		// With nis.available() as the length, this first read with nothing pending asks
        		// for zero bytes and returns 0 without blocking. The reads in the loop wait for at
        		// least one byte, so they see the stream's end (-1) when the server closes; the
        		// socket timeout wakes them every 50 ms to look for a cancel.
        		nsocket.setSoTimeout(50);
        		read = nis.read(buffer, 0, nis.available());
        		while (read != -1) {
        			if (isCancelled()) {
        				read = -1;
        				nis.close();
        				nos.close();
        				nsocket.close();
        				break;
        			}
        			// Copy out of the shared buffer, because the next read reuses it before the UI
        			// thread handles this chunk.
        			byte[] tempdata = new byte[read];
        			System.arraycopy(buffer, 0, tempdata, 0, read);
        			// Zero-byte polls are not published.
        			if (read > 0) {
        				publishProgress(tempdata);
        			}

        			try {
        				read = nis.read(buffer);
        			}
        			catch (SocketTimeoutException e) {
        				read = 0;
        			}
        		}
        	}
        	return false;
        } 
		catch (IOException e) {
			e.printStackTrace();
        	errornetwork = true;
        	errornetworkmsg = e.getMessage();
        } 
		catch (Exception e) {
			e.printStackTrace();
        	errornetwork = true;
        	errornetworkmsg = e.getMessage();
        }
		finally {
            // Runs on every exit, including after the cancel path has already closed these; an
            // exception here also sets the error flag and message. Streams that a failed connect
            // never opened are skipped, so its own message stays.
            try {
            	if (nis != null) nis.close();
				if (nos != null) nos.close();
				nsocket.close();
			} 
            catch (IOException e) {e.printStackTrace();
	        	errornetwork = true;
	        	errornetworkmsg = e.getMessage();
	        }
			catch (Exception e) {e.printStackTrace();
        	errornetwork = true;
        	errornetworkmsg = e.getMessage();
            }
		}
		return true;
	}

	/**
	 * Sends the first length bytes of the static Mes buffer on a new thread, so Mes must be
	 * filled first. They are copied before the thread starts, so the next frame built in Mes
	 * does not replace this one.
	 */
	public void SendDataByteToNetwork(final int length) {
        try {
        	if (nsocket.isConnected()) {
	    		final byte[] frame = java.util.Arrays.copyOf(Mes, length);
	    		new Thread(new Runnable() {
	    			public void run() {
	    				try {
	    					nos.write(frame, 0, length);
	    				}
	    				catch (Exception e) {
	    					e.printStackTrace();
                            if (debugmode) {
                                Log.i("RtDrive AsyncTask", "SendDataToNetwork: Cannot send message. Socket is closed");
                            }
	    		        }
	    			}
	    		}).start();
        	}
        }
        catch (Exception e) {
        	if (debugmode) {
              Log.i("RtDrive AsyncTask", "SendDataToNetwork: Message send failed. Caught an exception");
            }
        }
	}
	public void SendDataToNetwork(String Message) {
        try {
        	if (nsocket.isConnected()) {
    			nos.write(Message.getBytes());
        	}
        	else {
        		if (debugmode) {
                  Log.i("RtDrive AsyncTask", "SendDataToNetwork: Cannot send message. Socket is closed");
                }
        	}
        }
        catch (Exception e) {
        	if (debugmode) {
              Log.i("RtDrive AsyncTask", "SendDataToNetwork: Message send failed. Caught an exception");
            }
        }
	}

@Override
protected void onProgressUpdate(byte[]... receivedata) {
	if (receivedata[0].length > 0) {
    	if (debugmode) {
          Log.i("RtDrive AsyncTask", "onProgressUpdate: " + receivedata[0].length + " bytes received.");
        }
        // Called even when logging is off, because bytesToHex also fills bufferread and nbelements
        // before the activity's analyseCommand runs.
        String hexdisplay = bytesToHex(receivedata[0]);
        if (debugmode) {
          Log.i("RTDrive AsyncTask",hexdisplay);
        }
        if (debugmode) {
          Log.i("RTDrive AsyncTask","*****");
        }

         // Chooses the handler from activityName. The cast must match mParentActivity's real
         // class. "CV" uses equals so that it does not also match "CVLOCO".
         if (MainActivity.activityName.contains("MAIN")) {((MainActivity)mParentActivity).analyseCommand();}
         if (MainActivity.activityName.contains("ALLFONCTIONS_EXECUTE")) {((AllFonctionsExecute)mParentActivity).analyseCommand();}
         if (MainActivity.activityName.contains("ACCESSORY_EXECUTE")) {((AccessoryExecute)mParentActivity).analyseCommand();}
         if (MainActivity.activityName.contains("ACCESSORY_CONFIG")) {((AccessoryConfig)mParentActivity).analyseCommand();}
         if (MainActivity.activityName.contains("ROUTE_EXECUTE")) {((RouteExecute)mParentActivity).analyseCommand();}
        if (MainActivity.activityName.equals("CV")) {((Cv)mParentActivity).analyseCommand();}
        if (MainActivity.activityName.equals("CVLOCO")) {((CvLoco)mParentActivity).analyseCommand();}
	}
}


	@Override
	protected void onPostExecute(Boolean result) {
 	  if (result) {
 		 if (debugmode) {
           Log.i("RtDrive AsyncTask", "onPostExecute: Completed with an Error.");
         }
      }
      else {
    	  if (debugmode) {
            Log.i("RtDrive AsyncTask", "onPostExecute: Completed.");
          }
      }
	}

	@Override
	protected void onCancelled() {
		   
	}
	
	/**
	 * Also copies the bytes into static bufferread and sets nbelements to their count. For {0x1F,
	 * (byte)0xA0} it returns "1FA0": & 0xFF turns -96 into 160, and 160 >>> 4 = 10 gives 'A'.
	 */
	public String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		nbelements=0;
		for ( int j = 0; j < bytes.length; j++ ) {
			bufferread[nbelements]=bytes[j];
			nbelements=nbelements+1;
			
		    int v = bytes[j] & 0xFF;
		    hexChars[j * 2] = hexArray[v >>> 4];
		    hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
}
