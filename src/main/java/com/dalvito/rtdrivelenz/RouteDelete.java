/*
 * Shows the items of one stored route and lets the user delete that route. A spinner lists the
 * route names read from SQLiteDatabaseHandler. Picking a name loads that route's rows into items1,
 * which ItemsListAdapter shows in listview1 with drawables looked up by name. Long-pressing a row
 * starts a drag whose local state is a PassObject, and a drop on a row or on the pane area1 moves
 * the item between the adapter lists, while tapping a row cycles its icon state. The delete button
 * removes the selected route, reloads the spinner and closes the activity once no route is left.
 */
package com.dalvito.rtdrivelenz;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RouteDelete extends Activity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Spinner adapter holding the sorted route names; a new one is built on every
	 * updateListSpinner1 call.
	 */
	private ArrayAdapter<String> adp1;
	private Spinner sp1;

	LinearLayoutListView area1;
	ListView listView1;
	private Button btDeleteRoute;

	ItemsListAdapter myItemsListAdapter1;
	List<Item> items1;

	ItemsListAdapter destAdapter;

	private float lastX;

    /**
     * Set by updateListSpinner1 to whether the database returned no route; the delete handler
     * reads it to choose between reloading and finishing.
     */
    private Boolean emptydatabase = true;
	/**
	 * Holds either the full route list or the rows of a single route, depending on which update
	 * method ran last.
	 */
	List<Route> rtes = new LinkedList<Route>();
	private String[] listroutes;
	private List<String> mylistroute = new ArrayList<String>();
    SQLiteDatabaseHandler db;


    /**
     * Base drawable number per icon, indexed by IconeNum; a drawable name is "a" followed by base
     * plus state. This table and the two below each have 42 entries.
     */
    int[] numficicone=new int[] {10,20,30,40,50
    	,60,70,80,90,100
    	,110,120,130,140,150
    	,160,170,180,190,200
    	,210,220,230,240,250
    	,260,270,280,290,300
		,310,320,330,340,350
		,360,370,380,390,400
		,410,420};
    
    /**
     * Number of states per icon, same index; onItemClick wraps the state back to 0 when it reaches
     * this count.
     */
    int[] stateicone=new int[] {2,2,3,2,3
    		,2,2,2,3,4
    		,2,3,2,2,2
    		,3,2,4,2,2
    		,2,4,4,2,2
    		,2,2,2,2,2
    		,2,2,2,2,3
    		,4,2,2,3,3
    		,4,3};


	/**
	 * Family value per icon, same index, read through getFamillyIcone, which maps an index above
	 * 42 to entry 0.
	 */
	int[] famillyicone=new int[] {1,1,1,2,2
			,2,1,1,1,1
			,1,1,1,0,0
			,0,0,0,0,0
			,0,0,0,2,2
			,2,2,2,2,2
			,2,2,2,1,1
			,1,1,1,1,1
			,1,1};


	/**
	 * Returns false when the item is not in the list, and callers add it to the destination only
	 * on true, so a failed removal never duplicates an item.
	 */
	private boolean removeItemToList(List<Item> list, Item item) {
		return list.remove(item);
	}
	/**
	 * Resolves a drawable resource by name; getIdentifier returns 0 when the name does not exist.
	 */
	private int getId(String rn) {
		return getResources().getIdentifier(rn, "drawable", getPackageName());
	}
	private int getNumFileIcone(int n) {
		return numficicone[n];
	}
	private int getStateIcone(int n) {
		return stateicone[n];
	}
	private int getFamillyIcone(int n) {
		int m=n;
		if (n>42) m=0;
		return famillyicone[m];
	}
	
	private boolean addItemToList(List<Item> list, Item item) {
		return list.add(item);
	}

	/**
	 * Background restored on rows when a drag leaves, ends or drops; while hovering, a row is
	 * tinted 0x30000000.
	 */
	int resumeColor;


	/**
	 * The clip data is empty; everything the drop handlers need travels as the PassObject local
	 * state, which is only available to views in this activity.
	 */
	AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Item item = (Item)parent.getItemAtPosition(position);
			List<Item> srcList = ((ItemsListAdapter)parent.getAdapter()).getList();
			PassObject passObject = new PassObject(view, item, srcList);
			view.startDrag(ClipData.newPlainText("", ""),
					new View.DragShadowBuilder(view),
					passObject,
					0);

			return true;
		}
	};

	/**
	 * Drops on the pane itself remove the item from its source list, append it to the end of the
	 * pane's list and scroll to the last row. Returning true for every action keeps the pane
	 * receiving drag events.
	 */
	View.OnDragListener myOnDragListener = new View.OnDragListener(){
		@Override
		public boolean onDrag(View v, DragEvent event) {

			LinearLayoutListView linearLayoutListView = area1;
			switch(event.getAction()){
				case DragEvent.ACTION_DROP:


					PassObject passObj = (PassObject)event.getLocalState();
					View view = passObj.view;
					Item item = passObj.item;
					List<Item> srcList = passObj.srcList;
					// The source adapter is reached through the dragged row's parent ListView, so
					// the row must still be attached when the drop arrives.
					ListView oldParent = (ListView)view.getParent();
					ItemsListAdapter srcAdapter = (ItemsListAdapter)oldParent.getAdapter();
					LinearLayoutListView linearLayoutListViewNew = (LinearLayoutListView) v;
					destAdapter = (ItemsListAdapter)linearLayoutListViewNew.listView.getAdapter();
					List<Item> newList = destAdapter.getList();

					if (removeItemToList(srcList, item)) {addItemToList(newList, item);}


					srcAdapter.notifyDataSetChanged();
					destAdapter.notifyDataSetChanged();
					linearLayoutListViewNew.listView.smoothScrollToPosition(destAdapter.getCount() -1);
					break;
			}
			return true;
		}

	};

	/**
	 * Tapping cycles the row's icon state and swaps its drawable. Example: IconeNum 2 has base 30
	 * and 3 states, so taps go a30, a31, a32, then back to a30.
	 */
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getId() == R.id.listview1) {
				int state = ((Item) parent.getItemAtPosition(position)).IconeState;
				int numicone = ((Item) parent.getItemAtPosition(position)).IconeNum;
				int maxnumstateicone = getStateIcone(numicone);
				// cycle to the next icon state, wrapping back to the first
				if (state < maxnumstateicone - 1) {
					state = state + 1;
				} else {
					state = 0;
				}
				((Item) parent.getItemAtPosition(position)).IconeState = state;
				String uri = "a" + (String.valueOf(getNumFileIcone(numicone) + state));
				Drawable img = getResources().getDrawable(getId(uri));
				((Item) parent.getItemAtPosition(position)).ItemDrawable = img;
				destAdapter.notifyDataSetChanged();

			}

		}
	};


	/**
	 * Drag payload: the dragged row view, its item and the list it came from.
	 */
	class PassObject{
		View view;
		Item item;
		List<Item> srcList;

		PassObject(View v, Item i, List<Item> sL){
			view = v;
			item = i;
			srcList = sL;
		}
	}

	/**
	 * One row of a route: drawable, label, icon index, current state, base file number, accessory
	 * id and family, filled from the Route getters in updateListSpinner.
	 */
	public class Item{
		Drawable ItemDrawable;
		String ItemString;
		Integer IconeNum;

		Integer IconeState;
		Integer IconeFileNum;
		Integer AccessoryId;
		Integer IconeFamilly;

		Item(){}

		Item(Drawable _d, String _s, Integer _n, Integer _s1,Integer _fn, Integer _ac, Integer _fm){
			ItemDrawable = _d;
			ItemString = _s;
			IconeNum    = _n;
			IconeState  = _s1;
			IconeFileNum =_fn;
			AccessoryId = _ac;
			IconeFamilly =_fm;
		}
	}

	static class ViewHolder{
		ImageView icon;
		TextView text;
	}

	/**
	 * Adapter over a shared List<Item>; getList exposes it and updateListSpinner assigns it
	 * directly, so the drag handlers edit it in place and then call notifyDataSetChanged.
	 */
	public class ItemsListAdapter extends BaseAdapter{

		private Context context;
		private List<Item> list;

		ItemsListAdapter(Context c, List<Item> l){
			context = c;
			list = l;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever items move.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a row is inflated only when no convertView is given, and its
			// child views are cached in a ViewHolder tag.
			if (convertView == null){
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.rowImageView);
				holder.text = (TextView)convertView.findViewById(R.id.rowTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.icon.setImageDrawable(list.get(position).ItemDrawable);
			holder.text.setText(list.get(position).ItemString);
			// A fresh listener is attached on every bind because a recycled row may now show a
			// different item.
			convertView.setOnDragListener(new ItemOnDragListener(list.get(position)));
			return convertView;
		}

		public List<Item> getList(){
			return list;
		}
	}

	/**
	 * Drop target for one row: it highlights the row while a drag hovers and inserts the dropped
	 * item at the index of the item the row shows.
	 */
	class ItemOnDragListener implements View.OnDragListener{

		Item me;

		ItemOnDragListener(Item i){
			me = i;
		}

		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_ENTERED:
					v.setBackgroundColor(0x30000000);
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					v.setBackgroundColor(resumeColor);
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					v.setBackgroundColor(resumeColor);
					break;
				case DragEvent.ACTION_DROP:
					PassObject passObj = (PassObject)event.getLocalState();
					View view = passObj.view;
					Item item = passObj.item;
					List<Item> srcList = passObj.srcList;
					ListView oldParent = (ListView)view.getParent();
					ItemsListAdapter srcAdapter = (ItemsListAdapter)oldParent.getAdapter();

					ItemsListAdapter destAdapter = (ItemsListAdapter)((ListView)v.getParent()).getAdapter();
					List<Item> newList = destAdapter.getList();

					// Both indexes are taken before the removal, so within one list the item lands
					// at the index the target had before the move.
					int old_index = srcList.indexOf(item);
					int new_index = newList.indexOf(me);
					if ((srcList == newList) && (old_index == new_index)){
						//do nothing, items in same position in same list
					} else {

						if (removeItemToList(srcList, item)) {newList.add(new_index, item);}



						srcAdapter.notifyDataSetChanged();
						destAdapter.notifyDataSetChanged();
					}
					v.setBackgroundColor(resumeColor);
					break;
			}

			return true;
		}




	}
	

	//Spinner Section
	public void addListenerOnSpinnerItemSelection() {
		sp1 = (Spinner) findViewById(R.id.cbdeleteroutename);
		sp1.setOnItemSelectedListener(this);
	}

	/**
	 * Reloads all route names, sorts them alphabetically and builds a new spinner adapter. It also
	 * sets emptydatabase, which the delete handler reads right after calling this.
	 */
	public void updateListSpinner1(){
		openDB();

		rtes.clear();
		mylistroute.clear();
		rtes = db.findAllRoutes();

		if(rtes.isEmpty()){emptydatabase =true;}else{emptydatabase=false;}
		closeDB();

		for (int i = 0; i < rtes.size(); i++) {
			mylistroute.add(rtes.get(i).getRouteName());
		}
		Collections.sort(mylistroute);
		listroutes = mylistroute.toArray(new String[mylistroute.size()]);

		adp1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listroutes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The closed spinner shows the name centred in white; the drop-down rows use
				// R.layout.spinner_center_item instead.
				View v = super.getView(position, convertView, parent);
				((TextView) v).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				((TextView) v).setTextColor(Color.parseColor("#FFFFFF"));
				return v;
			}
		};
		adp1.setDropDownViewResource(R.layout.spinner_center_item);
		sp1.setAdapter(adp1);

	}

	/**
	 * Selects position p1, loads every stored row of the route with that name and rebuilds items1
	 * from them. Example: a row with file number 30 and state 1 gets drawable a31.
	 */
	public void updateListSpinner(int p1){
		sp1.setSelection(p1);
		String sv = (String) sp1.getSelectedItem();

		openDB();
		rtes = db.findRoute(sv);
		closeDB();

		// items1 is cleared in place; it is the same list the adapter already holds, so the
		// assignment below keeps the adapter bound to it.
		items1.clear();

		for (int i = 0; i < rtes.size(); i++) {

			Integer numfileicone=rtes.get(i).getIconeFileNum();
			Integer state=rtes.get(i).getIconeState();
			String uri="a"+(Integer.valueOf(numfileicone+state)).toString();
			int imageResource = getResources().getIdentifier(uri, "drawable", getPackageName());
			Drawable image = getResources().getDrawable(imageResource);

			String s1=rtes.get(i).getItemString();
			Integer n1=rtes.get(i).getIconeNum();
			Integer s2=rtes.get(i).getIconeFileNum();
			Integer ac1=rtes.get(i).getAccessoryId();
			Integer fm1=rtes.get(i).getIconeFamilly();			
			Item item = new Item(image,s1,n1,state,s2,ac1,fm1);
			items1.add(item);
		}
		myItemsListAdapter1.list = items1;
		myItemsListAdapter1.notifyDataSetChanged();

	}
	//Database Section
	protected void openDB() {
		// Each call creates a new handler, and every openDB in this class is followed by closeDB
		// once the query is done.
		db = new SQLiteDatabaseHandler(this);
	}

	protected void closeDB() {
		db.close();
	}

	/**
	 * The order matters: sp1 is found before updateListSpinner1 uses it, items1 and its adapter
	 * exist before a spinner selection fills them, and area1 gets its ListView before any pane
	 * drop reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_delete);
		addListenerOnSpinnerItemSelection();

		listView1 = (ListView)findViewById(R.id.listview1);
		
		area1 = (LinearLayoutListView)findViewById(R.id.pane1);
		area1.setOnDragListener(myOnDragListener);
		
		
		area1.setListView(listView1);
		
		items1 = new ArrayList<>();

		myItemsListAdapter1 = new ItemsListAdapter(this, items1);
		listView1.setAdapter(myItemsListAdapter1);

		
		btDeleteRoute= (Button)findViewById(R.id.btdeleteroute);
		btDeleteRoute.setOnClickListener(onClickListener);	
		

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActionBar actionBar = getActionBar();	
		 actionBar.setTitle(R.string.title_activity_route_delete);
		 
		updateListSpinner1();
		
	}
	/** Message Management */
	private void ShowMessage(String _message, String _type) {
		// Each keyword is tested separately, so a type containing more than one of them shows one
		// dialog per keyword.
		MessageBox myMessage = new MessageBox();
		if(_type.contains("INFORMATION"))myMessage.showDialog(this, _message, "INFORMATION");
		if(_type.contains("ERROR"))myMessage.showDialog(this, _message, "ERROR");
		if(_type.contains("WARNING"))myMessage.showDialog(this, _message, "WARNING");
		
	}



	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the route spinner triggers a reload of the items.
		if(parent.getId()==R.id.cbdeleteroutename){
			updateListSpinner(position);
		}	

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Shows an information message when the selected route has no items; otherwise deletes every
	 * row stored under the selected name.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btdeleteroute){

			// Check if the selected route has no items
			if(items1.isEmpty()){
				ShowMessage(getResources().getString(R.string.label2_activity_route_delete), "INFORMATION");
			}
			else {
		

				openDB();
				String sv = (String) sp1.getSelectedItem();
				db.deleteRoute(sv);
				closeDB();

				// The spinner is rebuilt after the deletion. If routes remain, the first one is
				// loaded; otherwise the list is emptied and the activity finishes. The
				// confirmation message is shown in both cases.
				updateListSpinner1();
				if (!emptydatabase) {
					updateListSpinner(0);
				} else {
					items1.clear();
					myItemsListAdapter1.list = items1;
					myItemsListAdapter1.notifyDataSetChanged();
					finish();
				}
				ShowMessage(getResources().getString(R.string.label3_activity_route_delete), "INFORMATION");

			}
		}

		}
	};
}
