/*
 * Locomotive menu whose add, modify and delete buttons open AddLoco, ModifyLoco and DeleteLoco.
 * emptydatabase is set from showAll in onCreate and again after any result with request code 1.
 * While the flag is true, modify and delete show a WARNING dialog instead of opening. Add and
 * delete are started for a result so the flag follows the table when they return; modify is
 * started without one. The options menu inflates menu_menu_base.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

public class Menu_base extends Activity {
    private Button btAddLoco, btModifyLoco, btDeleteLoco;
    /**
     * True when showAll returned no locomotives at the last check. Only modify and delete read it.
     */
    private boolean emptydatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_base);

        btAddLoco = (Button)findViewById(R.id.btadd);
        btAddLoco.setOnClickListener(onClickListener);
        btModifyLoco = (Button)findViewById(R.id.btmodify);
        btModifyLoco.setOnClickListener(onClickListener);
        btDeleteLoco = (Button)findViewById(R.id.btdelete);
        btDeleteLoco.setOnClickListener(onClickListener);

        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
        List<Locomotive> list = new LinkedList<>();

        list = db.showAll();
        // Any stored locomotive clears the flag; a size of zero sets it.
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
                case R.id.btadd:
                    intent = new Intent(Menu_base.this, AddLoco.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btmodify:
                    if (emptydatabase) {
                        ShowErrorMessage(getResources().getString(R.string.message_emptydata),"WARNING");
                    } else {
                        intent = new Intent(Menu_base.this, ModifyLoco.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btdelete:
                    if (emptydatabase) {
                        ShowErrorMessage(getResources().getString(R.string.message_emptydata),"WARNING");
                    } else {
                        intent = new Intent(Menu_base.this, DeleteLoco.class);
                        startActivityForResult(intent, 1);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The count is reread after add or delete returns, whatever the result code. Deleting the
        // last locomotive or adding the first one therefore changes which buttons are blocked.
        if (requestCode == 1) {
            List<Locomotive> list = new LinkedList<>();
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
            list = db.showAll();

            if (list.size() > 0) {
                emptydatabase = false;
            } else {
                emptydatabase = true;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menu_base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the message through a new MessageBox each time, passing alertType along as given.
     */
    private void ShowErrorMessage(String message, String alertType) {
        MessageBox messagebox = new MessageBox();
        messagebox.showDialog(Menu_base.this, message, alertType);
    }
}
