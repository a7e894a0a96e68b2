/*
 * Shows the accessory menu with add, modify and delete buttons and blocks modify and delete while
 * the database has no accessories. onCreate and onActivityResult both count the records from
 * db.showAllAcc() into emptydatabase, and the click listener reads that flag. Add and delete are
 * launched with request code 1, so returning from either refreshes the flag. Modify is started
 * without a result and leaves the flag unchanged.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.LinkedList;
import java.util.List;

public class AccessoryMenu extends Activity
{
	private Button btAddAccessory, btModifyAccessory, btDeleteAccessory;
	/**
	 * True when the last check found no accessory records.
	 */
	private boolean emptydatabase;
	
	private void ShowErrorMessage(String message,String alertType)
	{
		MessageBox messagebox = new MessageBox();
		messagebox.showDialog(AccessoryMenu.this,message,alertType);		
	}	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu__accessories);
        btAddAccessory = (Button) findViewById(R.id.btaddaccessory);
        btAddAccessory.setOnClickListener(this.onClickListener);
		btModifyAccessory = (Button) findViewById(R.id.btmodifyaccessory);
		btModifyAccessory.setOnClickListener(this.onClickListener);
		btDeleteAccessory = (Button) findViewById(R.id.btdeleteaccessory);
		btDeleteAccessory.setOnClickListener(this.onClickListener);
		SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
		List <Accessory> accessories= new LinkedList<Accessory>();
    	accessories = db.showAllAcc();
    	if(accessories.size() > 0){ emptydatabase = false; }
    	else{ emptydatabase = true; }
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Only request code 1 is handled and resultCode is ignored, so the flag is recounted even when
	 * the child activity was left with back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{ 
	     switch(requestCode) 
	     { 
	     case (1) : {
	    	 				SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
	    	 				List <Accessory> accessories= new LinkedList<Accessory>();
	    	 		    	accessories = db.showAllAcc();
	    	 		    	if(accessories.size() > 0){ emptydatabase = false; }
	    	 		    	else{ emptydatabase = true; }
	     			   break;
	     		   } 
	     } 
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{
		switch (v.getId()) 
			{
			// Adding is never blocked by emptydatabase.
			case R.id.btaddaccessory:
					Intent intent1 = new Intent(AccessoryMenu.this, AccessoryAdd.class);
					startActivityForResult(intent1, 1);
					break;
			case R.id.btmodifyaccessory:
					// With no records a WARNING message box is shown instead of opening the modify
					// screen; the delete button below does the same.
					if(emptydatabase){ ShowErrorMessage(getResources().getString(R.string.message_emptydataacc),"WARNING");}
					else
					{
						Intent intent2 = new Intent(AccessoryMenu.this, AccessoryModify.class);
						startActivity(intent2);	
					}
					break;
			case R.id.btdeleteaccessory:
					if(emptydatabase){ ShowErrorMessage(getResources().getString(R.string.message_emptydataacc),"WARNING");}
					else
					{
						Intent intent3 = new Intent(AccessoryMenu.this, AccessoryDelete.class);
						startActivityForResult(intent3, 1);
					}
					break;
			}
		}
	};
}
