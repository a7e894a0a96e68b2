/*
 * Backs up and restores the app's SQLite file RtDriveLenz by copying the whole file to or from
 * RtDriveLenzDB.bak. exportDB and importDB pick the location by Android version. On API 29 and
 * later they go through saveBackup and restoreBackup, which use a DBBackup folder under the app's
 * external Documents directory. On older versions they use the public Downloads directory instead.
 * Both return "" on success and "Error" or the exception text on failure.
 */
package com.dalvito.rtdrivelenz;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ExportImportDB {
	
	// Methode pour Backup pour Android 10+
	public static boolean saveBackup(Context context, String directoryName, String fileName, String DBPath) {
	    // The backup folder is <app external files>/Documents/<directoryName>, created with any
	    // missing parents.
	    File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), directoryName); //Le répertoire de rangement
	    //Si le répertoire n'existe pas, le créer
	    if (!dir.exists()){
	        dir.mkdirs();
	    }
	    File data = Environment.getDataDirectory();

	    // The live database file is resolved from the system data directory with a fixed app path.
	    File currentDBPath = new File(data, "//data//com.dalvito.rtdrivelenz//databases//RtDriveLenz");
	    File backupDBPath = new File(dir, fileName);
	       
	    try {
	        FileChannel src = new FileInputStream(currentDBPath).getChannel();
	        FileChannel dst = new FileOutputStream(backupDBPath).getChannel();
	        // Copies src.size() bytes starting at position 0, so the target ends up with the whole
	        // file.
	        dst.transferFrom(src, 0, src.size());
	        src.close();
	        dst.close();
	        return true;
	    } 
	    
	    catch (IOException e) {
	        // Any I/O failure is printed and reported as false.
	        e.printStackTrace();
	        return false;
	    }
	    
	}
	
	// Methode pour Restore pour Android 10+
	public static boolean restoreBackup(Context context, String directoryName, String fileName, String DBPath) {
	    File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), directoryName); //Le répertoire de rangement
	    
		//Si le répertoire n'existe pas, échec
	    if (!dir.exists()){
	    	// A missing backup folder fails the restore before the live database is opened.
	    	return false;
	    	}
	    else{
	    	
	    File data = Environment.getDataDirectory();

	    File currentDBPath = new File(data, "//data//com.dalvito.rtdrivelenz//databases//RtDriveLenz");
	    File backupDBPath = new File(dir, fileName);
	       
	    try {
	        FileChannel src = new FileInputStream(backupDBPath).getChannel();
	        // Opening the output stream truncates the live database before the copy starts, so it
	        // is overwritten completely.
	        FileChannel dst = new FileOutputStream(currentDBPath).getChannel();
	        dst.transferFrom(src, 0, src.size());
	        src.close();
	        dst.close();
	       
	        return true;
	    } 
	    
	    catch (IOException e) {
	        e.printStackTrace();
	        return false;
	    	}
	    }
		
	}	
	                 	            
	 // Ici code pour restore database
	 public String importDB(Context ctx) {
		 
		    String sError = "";
		 
		    // API 29 is Android 10; the success branch is empty and leaves sError as "".
		    if (Build.VERSION.SDK_INT >= 29) {
		    	if (restoreBackup(ctx, "DBBackup", "RtDriveLenzDB.bak", "//data//com.dalvito.rtdrivelenz//databases//RtDriveLenz")) {
				    } 
		    	else{
		    		sError = "Error";
		    	}
		 
		           } 
		    else {
		           // Android <10.0
		        try {
		            // Older versions read the backup from the root of the public Downloads
		            // directory.
		            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		            File data = Environment.getDataDirectory();
		       
		        // If Downloads is not writable, nothing is copied and "Error" is returned.
		        if (sd.canWrite()) {
		 
		            String currentDBPath = "/data/com.dalvito.rtdrivelenz/databases/RtDriveLenz";
		            String backupDBPath = "/RtDriveLenzDB.bak";
		       
		        File currentDB = new File(data, currentDBPath);
		       
		        File backupDB = new File(sd, backupDBPath);
		       
		            FileChannel src = new FileInputStream(backupDB).getChannel();
		            FileChannel dst = new FileOutputStream(currentDB).getChannel();
		            dst.transferFrom(src, 0, src.size());
		            src.close();
		            dst.close();
		        } else {
		            sError = "Error";
		        }
		        } catch (Exception e) {
		        e.printStackTrace();
		        // The caller gets the exception's toString(), e.g. a FileNotFoundException message
		        // when no backup file exists.
		        sError = e.toString();
		        }
		    }
		    
		    // "" means the copy finished; any other value is an error text.
		    return sError;
		}
	 
	 	// Ici code pour backup database
		public String exportDB(Context ctx) {
		    
		
			String sError = "";
		    // Mirrors importDB with the copy direction reversed: the live file becomes the source.
		    if (Build.VERSION.SDK_INT >= 29) {
		           if (saveBackup(ctx, "DBBackup", "RtDriveLenzDB.bak", "//data//com.dalvito.rtdrivelenz//databases//RtDriveLenz")) {
		            } else {
		            	sError = "Error";
		            }
		 
		     }
		    
		    else {
		        // Android <10.0
		        try {
		            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		            File data = Environment.getDataDirectory();
		       
		        // If Downloads is not writable, no backup is written and "Error" is returned.
		        if (sd.canWrite()) {
		 
		            String currentDBPath = "/data/com.dalvito.rtdrivelenz/databases/RtDriveLenz";
		            String backupDBPath = "/RtDriveLenzDB.bak";
		       
		        File currentDB = new File(data, currentDBPath);
		       
		        File backupDB = new File(sd, backupDBPath);
		       
		            FileChannel src = new FileInputStream(currentDB).getChannel();
		            FileChannel dst = new FileOutputStream(backupDB).getChannel();
		            dst.transferFrom(src, 0, src.size());
		            src.close();
		            dst.close();
		        } else {
		            sError = "Error";
		        }
		        } catch (Exception e) {
		        e.printStackTrace();
		        sError = e.toString();
		        }
		    }
	    
	    // Empty on success, otherwise "Error" or the exception text.
	    return sError;
		    
		}
	
}
