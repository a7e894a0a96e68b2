/*
 * Menu screen that opens the create, modify and delete route screens. onCreate reads the stored
 * routes and accessories and keeps one emptiness flag for each. Adding needs at least one
 * accessory, while modifying or deleting needs at least one route; otherwise a warning dialog is
 * shown instead. Each child screen is started with request code 1, and on return only the route
 * flag is read again.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.LinkedList;
import java.util.List;

public class RouteMenu extends Activity {

	final Context context = this;
	
	private Button btAddRoute;
	private Button btModifyRoute;
	private Button btDeleteRoute;
	private Button button;
	/**
	 * True when findAllRoutes returned nothing; gates the modify and delete buttons.
	 */
	private boolean emptydatabase;
	/**
	 * True when showAllAcc returned nothing; gates the add button. It is set only in onCreate.
	 */
	private boolean emptydatabaseacc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_menu);
		btAddRoute= (Button)findViewById(R.id.btadd);
		btAddRoute.setOnClickListener(onClickListener);

		btModifyRoute = (Button)findViewById(R.id.btmodify);
		btModifyRoute.setOnClickListener(onClickListener);		

		btDeleteRoute= (Button)findViewById(R.id.btdelete);
		btDeleteRoute.setOnClickListener(onClickListener);

		// One handler serves both queries and is closed after the second one.
		SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
		// Reading all routes
		List<Route> myroutes = new LinkedList<Route>();	
		myroutes=db.findAllRoutes();	

		if(myroutes.size()>0){emptydatabase =false;}else{emptydatabase=true;}

		// Reading all accessories
		List<Accessory> myaccessories = new LinkedList<Accessory>();
		myaccessories =db.showAllAcc();
		if(myaccessories.size()>0){emptydatabaseacc =false;}else{emptydatabaseacc=true;}

		db.close();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request 1 re-reads the routes, whatever resultCode is, so routes created
		// or deleted in a child screen update the flag.
		if(requestCode==1){
			SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
			// Reading all routes
			List<Route> myroutes = new LinkedList<Route>();	
			myroutes=db.findAllRoutes();	
			db.close();
			if(myroutes.size()>0){emptydatabase =false;}else{emptydatabase=true;}
		}		
		
	}

	/**
	 * Always shows the dialog with the WARNING type.
	 */
	private void ShowMessage(String _message) {
		MessageBox myMessage = new MessageBox();
		myMessage.showDialog(this, _message, "WARNING");
		
	}

	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent;				
			//Route set Management
			switch(v.getId()){
			case R.id.btadd:
				//Check if you exist at least one accessory
				if(emptydatabaseacc){
					//show message
					ShowMessage(getResources().getString(R.string.message_emptydataacc));

				} else {
					//Add new route
					intent = new Intent(RouteMenu.this, RouteCreate.class);
					// Request code 1 matches the check in onActivityResult.
					startActivityForResult(intent , 1);
					break;
				}
				break;
			case R.id.btmodify:
				//Check if you exist at least one route
				if(emptydatabase){
					//show message
					ShowMessage(getResources().getString(R.string.message_emptydatarte));				
				} else {
					//Modify route
					intent = new Intent(RouteMenu.this, RouteModify.class);
					// Same request code, so returning from the modify screen also refreshes the
					// route flag.
					startActivityForResult(intent , 1);
					break;
				}
				break;
			case R.id.btdelete:
				//Check if you exist at least one route
				if(emptydatabase){
					//show message
					ShowMessage(getResources().getString(R.string.message_emptydatarte));				
				} else {
					// Delete route
					intent = new Intent(RouteMenu.this, RouteDelete.class);
					// Same request code; after a deletion the flag is set to true if no route
					// remains.
					startActivityForResult(intent , 1);
					break;
				}
				break;
			}

		}

	};
}
