/*
 * Menu for managing accessories, whose add, modify and delete buttons each open their own
 * activity. onCreate, and every result with request code 1, set emptydatabase from the count
 * returned by showAllAcc. While that flag is true, modify and delete show a WARNING dialog instead
 * of opening. Add and delete are started for a result so the flag is refreshed when they return;
 * modify is started without one.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

public class Menu_accessories extends Activity {
    private Button btAddAccessory, btModifyAccessory, btDeleteAccessory;

    /**
     * True when showAllAcc returned no accessories at the last check. It gates the modify and
     * delete buttons.
     */
    private boolean emptydatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu__accessories);

        btAddAccessory = (Button)findViewById(R.id.btaddaccessory);
        btAddAccessory.setOnClickListener(onClickListener);
        btModifyAccessory = (Button)findViewById(R.id.btmodifyaccessory);
        btModifyAccessory.setOnClickListener(onClickListener);
        btDeleteAccessory = (Button)findViewById(R.id.btdeleteaccessory);
        btDeleteAccessory.setOnClickListener(onClickListener);

        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
        List<Accessory> list = new LinkedList<>();

        list = db.showAllAcc();
        // Any stored accessory clears the flag; a size of zero sets it.
        if (list.size() > 0) {
            emptydatabase = false;
        } else {
            emptydatabase = true;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // Add is never gated by emptydatabase, so it opens even when the table is empty.
                case R.id.btaddaccessory:
                    intent = new Intent(Menu_accessories.this, AddAccessory.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btmodifyaccessory:
                    if (emptydatabase) {
                        ShowErrorMessage(getResources().getString(R.string.message_emptydataacc),"WARNING");
                    } else {
                        intent = new Intent(Menu_accessories.this, ModifyAccessory.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btdeleteaccessory:
                    if (emptydatabase) {
                        ShowErrorMessage(getResources().getString(R.string.message_emptydataacc),"WARNING");
                    } else {
                        intent = new Intent(Menu_accessories.this, DeleteAccessory.class);
                        startActivityForResult(intent, 1);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 comes from both add and delete, so the count is reread after either
        // returns, whatever the result code. Adding the first accessory or deleting the last one
        // therefore flips the flag.
        if (requestCode == 1) {
            List<Accessory> list = new LinkedList<>();
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
            list = db.showAllAcc();

            if (list.size() > 0) {
                emptydatabase = false;
            } else {
                emptydatabase = true;
            }
        }
    }

    /**
     * Shows the message through a new MessageBox each time, passing alertType along as given.
     */
    private void ShowErrorMessage(String message, String alertType) {
        MessageBox messagebox = new MessageBox();
        messagebox.showDialog(Menu_accessories.this, message, alertType);
    }


}
