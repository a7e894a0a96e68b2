/*
 * Builds a route from stored accessories using two drag-and-drop lists. onCreate loads the
 * accessories from SQLiteDatabaseHandler into parallel string lists, and initItems turns them into
 * Items in the first list. Long-pressing a row starts a drag that carries a PassObject; row and
 * pane drop listeners move the Item between the adapters' backing lists. Tapping a row in the
 * second list cycles its icon state. The save button opens RouteName for a result, and
 * onActivityResult writes each Item of the second list as a Route row unless a route with that
 * name already exists.
 */
package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RouteCreate extends Activity {
   
	private Button btSaveRoute;
	private Boolean debug=false;
	SQLiteDatabaseHandler db;  
	ListView listView1, listView2, listView3;
	LinearLayoutListView area1, area2, area3;
	/**
	 * items1 is built from the database accessories and shown in listView1; items2 starts empty,
	 * is shown in listView2, and is what gets saved as the route.
	 */
	List<Item> items1, items2,items3;	
	ItemsListAdapter myItemsListAdapter1, myItemsListAdapter2, destAdapter,myItemsListAdapter3;
	/**
	 * Row background restored after a drag leaves, drops on or ends over a row; it is set in
	 * initItems.
	 */
	int resumeColor;
	/**
	 * Static route name; the save button sets it to the "NO*ROUTE" marker before starting the name
	 * request, and onActivityResult saves only if it no longer contains that marker.
	 */
	public static String nameofroute;
	private float lastX;
	static int nbaccessorytoquery=0,nbfois=0;
	private boolean lastaccessorytoget=false;
	String accessoryId="";
	/**
	 * Parallel lists: the same index in each describes one accessory, and loadAccessories fills
	 * them in database order.
	 */
	List<String> listaccid = new ArrayList<String>();
	List<String> listaccname1 = new ArrayList<String>();
	List<String> listaccsymbol = new ArrayList<String>();
	List<String> listaccstate = new ArrayList<String>();
	List<String> listaccfamilly = new ArrayList<String>();
	
	/**
	 * Indexed by an accessory's symbol number; the value plus the current state names the
	 * drawable, e.g. symbol 2 with state 1 gives 30+1, so drawable "a31".
	 */
	int numficicone[]={10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,160,170,180,190,200,
			210,220,230,240,250,260,270,280,290,300,310,320,330,340,350,360,370,380,390,400,
			410,420};
	
	/**
	 * Indexed by the same symbol number; gives how many states a tap cycles through before
	 * returning to 0.
	 */
	int stateicone[]={2,2,3,2,3,2,2,2,3,4,2,3,2,2,2,3,2,4,2,2,2,4,4,2,2,2,
			2,2,2,2,2,2,2,2,3,4,2,2,3,3,4,3};
		
	int famillyicone[]={1,1,1,2,2,2,1,1,1,1,1,1,1,0,0,0,0,0,0,0,0,0,0,2,2,2,
			2,2,2,2,2,2,2,1,1,1,1,1,1,1,1,1};
	
	public class Item {
		String ItemString;
		Drawable ItemDrawable;
		/**
		 * IconeNum holds the symbol index into the tables above, while IconeFileNum holds the base
		 * file number read from numficicone.
		 */
		Integer IconeNum;
		Integer IconeState;
		Integer IconeFileNum;
		Integer AccessoryId;
		Integer IconeFamilly;
		
		Item(){
		}
		
		Item(Drawable ItemDrawable, String ItemString, Integer IconeNum,
				Integer IconeState,Integer IconeFileNum,Integer AccessoryId,Integer IconeFamilly){
			this.ItemDrawable = ItemDrawable;
			this.ItemString = ItemString;
			this.IconeNum = IconeNum;
			this.IconeState = IconeState;
			this.IconeFileNum=IconeFileNum;
			this.AccessoryId=AccessoryId;
			this.IconeFamilly=IconeFamilly;
		}
	}

	/**
	 * Holds the caller's list itself rather than a copy, so the drag code can change the list from
	 * getList and then call notifyDataSetChanged to redraw.
	 */
	public class ItemsListAdapter extends BaseAdapter {

		private Context context;
		private List<Item> list;

		ItemsListAdapter(Context context, List<Item> list) {
			this.context = context;
			this.list = list;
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
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row and its ViewHolder only when no recycled view is given; recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.row, null);
				ViewHolder viewHolder = new ViewHolder();
		        viewHolder.icon = (ImageView) convertView.findViewById(R.id.rowImageView);
		        viewHolder.text = (TextView) convertView.findViewById(R.id.rowTextView);
				convertView.setTag(viewHolder);
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.icon.setImageDrawable(list.get(position).ItemDrawable);
			holder.text.setText(list.get(position).ItemString);
			// The drop listener is replaced on every bind because a recycled row may now show a
			// different Item.
			convertView.setOnDragListener(new ItemOnDragListener(list.get(position)));
			return convertView;
		}
		public List<Item> getList() {
		    return list;
		}
	}

	static class ViewHolder {
	    ImageView icon;
	    TextView text;
	}

	class PassObject {
		View view;
		Item item;
		List<Item> srcList;

		PassObject(View v, Item i, List<Item> l){
			view = v;
			item = i;
			srcList = l;
		}
	}

	AdapterView.OnItemLongClickListener myOnItemLongClickListener
	= new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
		    Item selectedItem = (Item) parent.getItemAtPosition(position);
		    ItemsListAdapter adapter = (ItemsListAdapter)(parent.getAdapter());
		    List<Item> itemlist = adapter.getList();
		    PassObject passObj = new PassObject(view, selectedItem, itemlist);
		     
		    // The clip data is empty; drop handlers read the PassObject from the local state
		    // instead, which gives them the dragged view, Item and source list.
		    view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), 
		      passObj,  0);
		    return true;
		}
	};

	/**
	 * Handles drops onto a single row: the dragged Item is inserted at the position of the Item
	 * this row shows.
	 */
	class ItemOnDragListener implements View.OnDragListener{

		Item me;
		
		ItemOnDragListener(Item i){
			me = i;
		}
		
		@Override
		public boolean onDrag(View v, DragEvent event) {
			 int action = event.getAction();

			    switch (action) {
			    case DragEvent.ACTION_DRAG_ENTERED:
			     // Darkens the row under the drag as a drop hint.
			     v.setBackgroundColor(0x30000000);
			     break;
			    case DragEvent.ACTION_DRAG_EXITED:        
			     v.setBackgroundColor(resumeColor);
			     break;
			    case DragEvent.ACTION_DROP:
			     // Dropped, insert the dragged item at the position of this row
			     PassObject passObj = (PassObject)event.getLocalState();
			     View view = passObj.view;
			     Item dragItem = passObj.item;
			     List<Item> srcList = passObj.srcList;
			     
			     // The source adapter is found through the ListView that holds the dragged row
			     // view.
			     ListView oldParent = (ListView)view.getParent();
			     ItemsListAdapter srcAdapter = (ItemsListAdapter)oldParent.getAdapter();

			     ListView listView = (ListView) v.getParent();
			     ItemsListAdapter destAdapter = (ItemsListAdapter)listView.getAdapter();
			     List<Item> destList = destAdapter.getList();
			     
			     int srcPosition = srcList.indexOf(dragItem);
			     final int position = destList.indexOf(me);
			     // Dropping a row onto itself in the same list changes nothing, so both
			     // notifications are skipped.
			     if ((srcList != destList) || (srcPosition != position)){
			    	 // The Item is inserted only if it was actually removed from its source list,
			    	 // so it can't end up in two lists.
			    	 if(srcList.remove(dragItem)){
			    		 destList.add(position, dragItem);
			    	 }
			     
			    	 srcAdapter.notifyDataSetChanged();
			    	 destAdapter.notifyDataSetChanged();
			     }
			     v.setBackgroundColor(resumeColor);
			     break;
			    case DragEvent.ACTION_DRAG_ENDED:
			     v.setBackgroundColor(resumeColor);
			     break;
			    default:
			     break;
			    }

			    return true;
		}
		
	}
	
	/**
	 * Handles drops onto a whole pane rather than a row: the Item is appended to the end of that
	 * pane's list.
	 */
	View.OnDragListener myOnDragListener = new View.OnDragListener(){

		@Override
		public boolean onDrag(View v, DragEvent event) {
		    if (event.getAction() == DragEvent.ACTION_DROP){
		        PassObject passObj = (PassObject)event.getLocalState();
		        View view = passObj.view;
		        Item dragItem = passObj.item;
		        List<Item> srcList = passObj.srcList;

		        ListView oldParent = (ListView)view.getParent();
		        ItemsListAdapter srcAdapter = (ItemsListAdapter)oldParent.getAdapter();

		        // Here the drop target is the LinearLayoutListView pane, and its ListView gives
		        // the destination adapter.
		        LinearLayoutListView newParent = (LinearLayoutListView)v;
		        destAdapter = (ItemsListAdapter)newParent.listView.getAdapter();
		        List<Item> destList = destAdapter.getList();
		        
		        if(removeItemToList(srcList, dragItem)){
		        	addItemToList(destList, dragItem);  
		        }
		        
		        srcAdapter.notifyDataSetChanged();
		        destAdapter.notifyDataSetChanged();
		        // Scrolls so the item just appended at the end is visible.
		        newParent.listView.smoothScrollToPosition(destAdapter.getCount()-1);
		    }
			return true;
		}
	};
	
	/**
	 * Only rows in listview2 react; clicks in listView1 reach this listener but change nothing.
	 */
	AdapterView.OnItemClickListener listOnItemClickListener
	= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,final int position, final long id) {
		    if (parent.getId() == R.id.listview2) {
		    	
		    	int newstate=0;
		    	int state=((Item)parent.getItemAtPosition(position)).IconeState;
		    	int numicone=((Item)parent.getItemAtPosition(position)).IconeNum;
		    	//******  cycle for icon state
		    	if (state < getStateIcone(numicone)-1){ //number of state for this accessory
		    		newstate=state+1;
		    	}else{
		    		newstate=0;
		    	}
		    	((Item)parent.getItemAtPosition(position)).IconeState=newstate;
		    	// Drawable name is "a" plus base file number plus new state, e.g. symbol 4 with
		    	// state 2 gives "a52".
		    	String filename="a"+String.valueOf(getNumFileIcone(numicone)+newstate);
		    	Drawable idrawable = getResources().getDrawable(getId(filename));
		    	
		    	//*****************
		    	((Item)parent.getItemAtPosition(position)).ItemDrawable=idrawable;
		    	myItemsListAdapter2.notifyDataSetChanged();                        
		    }
		}};
	
	private boolean removeItemToList(List<Item> list, Item item){
		return list.remove(item);
	}
	
	private boolean addItemToList(List<Item> list, Item item){
		return list.add(item);
	}
	
	/**
	 * Looks up a drawable resource by name; Resources.getIdentifier returns 0 when no such name
	 * exists.
	 */
	private int getId(String pVariableName)  {
		return this.getResources().getIdentifier(pVariableName, "drawable", this.getPackageName());
	}
	
	private int getNumFileIcone(int pid) {
		return numficicone[pid];
	}
	
	private int getStateIcone(int pid) {
		return stateicone[pid];
	}
	
	/**
	 * Symbol numbers above 42 fall back to index 0.
	 */
	private int getFamillyIcone(int pid) {
		if (pid > 42){
			pid=0;
		}
		return famillyicone[pid];
	}
	
	 /**
	  * Returns the index whose accessory id equals aid, or 0 when none matches, which looks the
	  * same as a match at index 0.
	  */
	 private int getPosition(int aid){
		 //reverse to find the position using handle from accessory
		 int myposition=0;
		for (int idx=0;idx<listaccid.size();idx++){
			if (Integer.parseInt(listaccid.get(idx))==aid){
				myposition=idx;
				break;
			}
		}
		return myposition;
	 }
	 
	  public void showToast(final String toast)
	  {
	    // Posts the toast to the UI thread, so it can be called from any thread.
	    runOnUiThread(
	        new Runnable() {
	      public void run()  {
	    	    
	    	if (toast.contains(getResources().getString(R.string.message_connected))){
	        
	        }else if (toast.contains(getResources().getString(R.string.message_notavalaible))){
	        	
	        }else if (toast.contains(getResources().getString(R.string.message_notconnected))){
	        	
	        }
	        Toast.makeText(RouteCreate.this, toast, Toast.LENGTH_SHORT).show();
	      }
	    });
	  }
	  /**
	   * Must run after loadAccessories and after listView1 is found, since it reads the parallel
	   * lists and sets the adapter on listView1.
	   */
	  private void initItems() {

			items1 = new ArrayList<Item>();
			for (int i=0;i<listaccid.size();i++){
				Integer isymbol=Integer.parseInt(listaccsymbol.get(i));
				// Base file number for the symbol plus the stored state, e.g. symbol 1 with state
				// 0 gives 20, so drawable "a20".
				Integer numicone = numficicone[isymbol] + Integer.parseInt(listaccstate.get(i));         					
				Drawable idrawable = getResources().getDrawable(getId("a"+numicone));
				String state=String.valueOf(numficicone[isymbol]);
				Integer istate=Integer.parseInt(listaccstate.get(i));
				Integer inum=numficicone[isymbol];
				Integer iaddress=Integer.parseInt(listaccid.get(i));
				Integer ifamilly=Integer.parseInt(listaccfamilly.get(i));
				// The accessory name becomes the row text and its address becomes AccessoryId.
				Item item = new Item(idrawable,listaccname1.get(i),isymbol, istate, inum,iaddress,ifamilly);
				items1.add(item);
			}
			  
		  myItemsListAdapter1 = new ItemsListAdapter(this, items1);
		  listView1.setAdapter(myItemsListAdapter1);
		  listView1.setOnItemClickListener(listOnItemClickListener);
		  listView1.setOnItemLongClickListener(myOnItemLongClickListener);

		  resumeColor = getResources().getColor(android.R.color.background_light);
		  nbaccessorytoquery=0;
		  // First accessory id, or empty when the database returned no accessories.
		  accessoryId=listaccid.isEmpty() ? "" : listaccid.get(0);
		 }
	
	@Override
		protected void onActivityResult(int requestCode, int resultCOde, Intent data) {
		    // Request code 1 is the one the save button uses to start RouteName.
		    if(requestCode == 1){
		    	if(!nameofroute.contains("NO*ROUTE")){
		    		
		    		List<Route> routelist = new LinkedList<Route>();
		    		openDB();
		    		  // First Query
		    		routelist = db.findRoute(nameofroute);

		    	      // A route with this name already exists: a warning is shown and nothing is
		    	      // written.
		    	      if (routelist.size() > 0) {
		    	    	closeDB();
		    	    	ShowMessage(getResources().getString(R.string.label5_activity_route_create), "WARNING");
		    	      }else{
		    	    	  Route route=new Route();
		    	    	  Item itemto=new Item();
		    	    	  // One Route row per Item, in the order the Items appear in the second
		    	    	  // list; the same Route object is refilled in every loop pass before
		    	    	  // addAccessoryRoute.
		    	    	  for (int i=0; i < items2.size(); i++){
		    	    		  itemto=items2.get(i);
		    	    		  route.setRouteName(nameofroute);
		    	    		  route.setAccessoryId(itemto.AccessoryId);
		    	    		  route.setIconeFileNum(itemto.IconeFileNum);
		    	    		  route.setIconeFamilly(itemto.IconeFamilly);
		    	    		  route.setIconeNum(itemto.IconeNum);
		    	    		  route.setIconeSate(itemto.IconeState);
		    	    		  route.setItemString(itemto.ItemString);
		    	    		  // Only the Drawable's toString text is stored, not the image.
		    	    		  route.setItemDrawable(itemto.ItemDrawable.toString());
		    	    		  route.setReserved("0"); 
		    	    		  db.addAccessoryRoute(route);
		    	    	  }						
		    	    	  closeDB();
		    	    	  ShowMessage(getResources().getString(R.string.label6_activity_route_create), "INFORMATION");
		    	      }
		    	}
		    }
		} 
	
	/**
	 * Shows a MessageBox dialog for each of INFORMATION, ERROR and WARNING that the Type string
	 * contains.
	 */
	private void ShowMessage(String msg,String Type){
		   MessageBox mb = new MessageBox();  
		   if (Type.contains("INFORMATION")) {
		   mb.showDialog(RouteCreate.this,msg,"INFORMATION");
		   }
		   if (Type.contains("ERROR")) {
		   mb.showDialog(RouteCreate.this,msg,"ERROR");
		   }
		   if (Type.contains("WARNING")) {
		   mb.showDialog(RouteCreate.this,msg,"WARNING");
		   }
	   }
	
	@Override
    public void onBackPressed() {
		super.onBackPressed(); 
        
   }

	/**
	 * Creates a new handler on every call; callers pair it with closeDB once their queries are
	 * done.
	 */
	protected void openDB() {
    	db = new SQLiteDatabaseHandler(this); 
    }
    
	   protected void closeDB() {
		   db.close();
	   }
	   
	   /**
	    * Reloads all accessories from the database into the parallel lists, starting every
	    * accessory at state 0 and family 0.
	    */
	   private void loadAccessories(){
		   openDB();
			//clearing the accessories lists
			listaccid.clear();
			listaccname1.clear();
			listaccsymbol.clear();
			listaccstate.clear();
			 // Getting All Accessories
		      List<Accessory> accssorieslist = new LinkedList<Accessory>();
		      accssorieslist = db.showAllAcc();
		      for (int i=0; i < accssorieslist.size(); i++){
		    	  listaccid.add(String.valueOf(accssorieslist.get(i).getAddress()));
		    	  listaccsymbol.add(String.valueOf(accssorieslist.get(i).getNumicone()));
		    	  listaccname1.add(accssorieslist.get(i).getName());
		    	  listaccstate.add("0");
		    	  listaccfamilly.add("0");
		      }
			closeDB();
	   }
	   
    /**
     * The order of steps matters here: the lists and panes are wired first, loadAccessories fills
     * the parallel lists, then initItems builds the first list from them.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_create);
		
		
	   listView1 = (ListView) findViewById(R.id.listview1);
	    listView2 = (ListView) findViewById(R.id.listview2);
	    
	    area1 = (LinearLayoutListView)findViewById(R.id.pane1);
	    area2 = (LinearLayoutListView)findViewById(R.id.pane2);
	    
	    // Pane-level drop listeners allow a drop on the empty part of a pane; setListView tells
	    // each pane which list it appends to.
	    area1.setOnDragListener(myOnDragListener);
	    area2.setOnDragListener(myOnDragListener);
	    area1.setListView(listView1);
	    area2.setListView(listView2);
	    
	    items2 = new ArrayList<Item>();
	    myItemsListAdapter2 = new ItemsListAdapter(this, items2);
	    listView2.setAdapter(myItemsListAdapter2);
	    
	    btSaveRoute = (Button)findViewById(R.id.btsaveroute);
	    btSaveRoute.setOnClickListener(onClickListener);
	    
	    listView2.setOnItemClickListener(listOnItemClickListener);
	    listView2.setOnItemLongClickListener(myOnItemLongClickListener);
	    
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		getActionBar().setTitle(R.string.title_activity_route_create);
		loadAccessories();
		
		initItems();
	}
    
    /**
     * Saving needs at least one Item in the second list; otherwise only an information message is
     * shown.
     */
    private View.OnClickListener onClickListener =new View.OnClickListener() {  
        public void onClick(View v) {  

        	switch (v.getId()) {
            case R.id.btsaveroute:  
            	
            	if (items2.isEmpty()) {		        	      
          	      ShowMessage(getResources().getString(R.string.label4_activity_route_create), "INFORMATION");

          	   }else{		
          		   // Resets the name to the marker, so a request that ends without setting a new
          		   // name saves nothing.
          		   nameofroute="NO*ROUTE";
          		  Intent in = new Intent(RouteCreate.this,RouteName.class);
          		  startActivityForResult(in, 1);  
          	   }
               	
            break;  

           }
          }
    };


}
