/*
 * Offers two buttons that export or import the database through ExportImportDB and report the
 * outcome in a long toast. onCreate asks for external storage access when write permission is
 * missing, then wires both buttons to one listener that switches on the view id. An empty string
 * from export or import shows a fixed resource message; any other returned text is shown as it is.
 */
package com.dalvito.rtdrivelenz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Menu_ImportExport extends Activity {
    private Button btExport, btImport;

    /**
     * Request code sent with the runtime permission request in verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, although only the write permission is
     * checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private boolean checkPermission() {
        int major;
        major = Integer.parseInt(android.os.Build.VERSION.RELEASE);

        if (major > 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            } else {
                return true;
            }
        } else {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                startActivityForResult(intent, 2296);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 2296);
            }
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE and, when it is not granted, asks for both storage
     * permissions at once. The request is asynchronous, so onCreate continues and the buttons are
     * wired before the user answers.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu__import_export);
        // Asking at creation makes the prompt appear before the user can press export or import.
        verifyStoragePermissions(Menu_ImportExport.this);

        btExport = (Button)findViewById(R.id.btexport);
        btExport.setOnClickListener(onClickListener);
        btImport = (Button)findViewById(R.id.btimport);
        btImport.setOnClickListener(onClickListener);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Export and import run directly inside the click handler on the main thread.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String response = "";

            ExportImportDB dbhandler = new ExportImportDB();
            switch (v.getId()){
                case R.id.btexport:
                    response = dbhandler.exportDB(getApplicationContext());
                    // An empty response shows the label3 string. Any other text is displayed as
                    // returned, so messages from ExportImportDB reach the user unchanged.
                    if (response.equals("")) {
                        Toast.makeText(Menu_ImportExport.this,getResources().getString(R.string.label3_activity_menu_import_export), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Menu_ImportExport.this,response, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btimport:
                    // Import builds its own ExportImportDB instead of using dbhandler. The same
                    // empty-versus-text rule picks the toast, here with the label4 string.
                    response = new ExportImportDB().importDB(getApplicationContext());
                    if (response.isEmpty()) {
                        Toast.makeText(Menu_ImportExport.this,getResources().getString(R.string.label4_activity_menu_import_export), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Menu_ImportExport.this,response, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
}
