/*
 * Lets the user edit a saved route of accessories. A spinner lists the sorted route names from the
 * database. Picking a name loads that route's records into the right-hand list (items2), then
 * rebuilds the left-hand list (items1) from the accessories read at startup, minus any already in
 * the route. A long press starts a drag: dropping on a pane appends the item there, and dropping
 * on a row inserts it at that row's index. Tapping a route row cycles its icon state. Saving
 * replaces every stored record of the selected route with the items in on-screen order.
 */
package com.dalvito.rtdrivelenz;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class RouteModify extends Activity implements AdapterView.OnItemSelectedListener  {

    /**
     * Static, so another screen can set it. onActivityResult reads it for request code 1 as the
     * name of a new route.
     */
    public static String nameofroute ;
    Boolean debug = false;
    private Boolean firsttimeonly = true ;
    private Button btSaveRoute;
    List<Route> rtes = new LinkedList<Route>();
    private List<String> mylistroute = new ArrayList<String>() ;
    private Spinner sp1;
    private ArrayAdapter<String> adp1;
    private boolean lastaccessorytoget=false ;
    static int nbfois ;
    static int nbaccessorytoquery ;
    String accessoryId="";
    List<String> listaccid = new ArrayList<String>();
    List<String> listaccname1 = new ArrayList<String>();
    List<String> listaccsymbol = new ArrayList<String>();
    List<String> listaccstate = new ArrayList<String>();
    List<String> listaccfamilly = new ArrayList<String>();
    private String[] listroutes ;
    ListView listView1;
    ListView listView2;
    ListView listView3;
    LinearLayoutListView area1;
    LinearLayoutListView area2;
    LinearLayoutListView area3;
    List<Item> items1;
    List<Item> items2;
    List<Item> items3;
    ItemsListAdapter myItemsListAdapter1;
    ItemsListAdapter myItemsListAdapter2;
    ItemsListAdapter myItemsListAdapter3;
    ItemsListAdapter destAdapter;
    int resumeColor;
    SQLiteDatabaseHandler db ;

    /**
     * Base drawable number per icon index. A row's drawable is named "a" followed by this base
     * plus the item's current state.
     */
    int[] numficicone = {10,20,30,40,50,60,70,80,90,100,
                                         110,120,130,140,150,160,170,180,190,200,
                                         210,220,230,240,250,260,270,280,290,300,
                                         310,320,330,340,350,360,370,380,390,400,
                                         410,420
                                };
    /**
     * Number of states per icon index. The click handler wraps IconeState back to 0 once it
     * reaches this count minus one.
     */
    int[] stateicone = {2,2,3,2,3,2,2,2,3,4,
            2,3,2,2,2,3,2,4,2,2,
            2,4,4,2,2,2,2,2,2,2,
            2,2,2,2,3,4,2,2,3,3,
            4,3
    };

    /**
     * Family code per icon index, read only through getFamillyIcone.
     */
    int[] famillyicone = {1,1,1,2,2,2,1,1,1,1,
            1,1,1,0,0,0,0,0,0,0,
            0,0,0,2,2,2,2,2,2,2,
            2,2,2,1,1,1,1,1,1,1,
            1,1
    };

    /**
     * Resolves a drawable name such as "a41" to its resource id. Android's getIdentifier returns 0
     * when no drawable has that name.
     */
    private int getId(String pVariableName) {
        return getResources().getIdentifier(pVariableName, "drawable", getPackageName());
    }

    private int getNumFileIcone(int pNumicone) {
        return  numficicone[pNumicone];
    }

    private int getStateIcone(int pNumicone) {
        return  stateicone[pNumicone];
    }

    private int getFamillyIcone(int pNumicone) {
        // Indexes above 42 fall back to entry 0.
        if (pNumicone > 42) {
            pNumicone=0;
        }
        return  famillyicone[pNumicone];
    }

    /**
     * Item does not override equals, so this removes the exact same instance. The boolean result
     * gates the add in both drop handlers, so an item not found in its source list is never copied
     * into the target.
     */
    private boolean removeItemToList(List<Item> list, Item item){
        return list.remove(item);
    }

    private boolean addItemToList(List<Item> list, Item item){
        return list.add(item);
    }

    /**
     * Rebuilds the available list from the five parallel string lists filled by loadAccessories,
     * where index i of each list describes one accessory.
     */
    private void initItems(){
        items1 = new ArrayList<Item>();

        Item item ;
        Integer numFile;
        Integer numIcone;

        for (int i=0; i < listaccid.size(); i++) {
            numIcone   = Integer.parseInt(listaccsymbol.get(i));
            // Example: symbol "3" with state "1" gives numficicone[3] 40 plus 1, which is 41, so
            // drawable "a41" is loaded.
            numFile    = numficicone[numIcone] + Integer.parseInt(listaccstate.get(i));
            Drawable d = getResources().getDrawable(getId("a" + numFile ));
            String s   = String.valueOf(numficicone[numIcone]);
            item = new Item(d, listaccname1.get(i), numIcone, Integer.parseInt(listaccstate.get(i)),
                                numficicone[numIcone], Integer.parseInt(listaccid.get(i)),
                                Integer.parseInt(listaccfamilly.get(i)));
            items1.add(item);
        }

        myItemsListAdapter1 = new ItemsListAdapter(this, items1);
        listView1.setAdapter(myItemsListAdapter1);
        listView1.setOnItemClickListener(listOnItemClickListener);
        listView1.setOnItemLongClickListener(myOnItemLongClickListener);
        // Runs after items1 is built. items2 must already hold the selected route so that
        // accessories in the route are dropped from the available list.
        updateList();
        myItemsListAdapter1.list = items1 ;
        myItemsListAdapter1.notifyDataSetChanged();

        // Background colour restored on rows after the drag highlight ends.
        resumeColor = getResources().getColor(android.R.color.background_light);

        nbaccessorytoquery = 0;
        accessoryId = listaccid.isEmpty() ? "" : listaccid.get(0) ;
    }

    /**
     * Starts a drag from either list. A PassObject carries the pressed row, its item and the
     * adapter's backing list as local state. The ClipData is empty because the drop handlers read
     * only that local state.
     */
    AdapterView.OnItemLongClickListener myOnItemLongClickListener
            = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            Item selectedItem = (Item)parent.getItemAtPosition(position);
            List<Item> srcList = ((ItemsListAdapter)parent.getAdapter()).getList();

            PassObject passObj = new PassObject(view, selectedItem, srcList);
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, passObj, 0);

            return true;
        }

    };

    /**
     * Drop target for a whole pane. The dragged item is moved to the end of the list shown in that
     * pane.
     */
    View.OnDragListener myOnDragListener = new View.OnDragListener(){

        @Override
        public boolean onDrag(View v, DragEvent event) {

            int action = event.getAction();
            switch (action) {

                case DragEvent.ACTION_DROP:
                    PassObject passObj = (PassObject)event.getLocalState();

                    View view = passObj.view;
                    Item item = passObj.item;
                    List<Item> oldList = passObj.srcList;

                    // The source adapter is found through the dragged row's parent ListView, so
                    // the row must still be attached to it when the drop arrives.
                    ListView oldListView = (ListView)view.getParent();
                    ItemsListAdapter oldAdapter = (ItemsListAdapter)oldListView.getAdapter();

                    LinearLayoutListView newAreaLayout = (LinearLayoutListView)v;
                    destAdapter = (ItemsListAdapter)newAreaLayout.listView.getAdapter();

                    List<Item> newList = destAdapter.getList();

                    boolean res = removeItemToList(oldList, item);
                    if (res){
                        addItemToList(newList, item);
                    }

                    oldAdapter.notifyDataSetChanged();
                    destAdapter.notifyDataSetChanged();

                    // Scrolls to the last position, where the moved item was appended.
                    newAreaLayout.listView.smoothScrollToPosition(
                            destAdapter.getCount() - 1);

                    break;
            }

            return true;
        }

    };

    /**
     * Only rows in the route list react. Each tap advances the item's icon state and swaps in the
     * matching drawable.
     */
    AdapterView.OnItemClickListener listOnItemClickListener
            = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            int itemValue = 0;
            int stateValue ;
            if (parent.getId() == R.id.listview2) {
                stateValue = ((Item) parent.getItemAtPosition(position)).IconeState;
                itemValue  = ((Item) parent.getItemAtPosition(position)).IconeNum;

                // Cycle through the icon's available states
                if (stateValue  < getStateIcone(itemValue) - 1) {
                    // Example: icon 2 has stateicone[2] = 3 states, so repeated taps give state 0,
                    // 1, 2, then back to 0.
                    stateValue = stateValue + 1 ;
                } else {
                    stateValue = 0 ;
                }


                ((Item) parent.getItemAtPosition(position)).IconeState = stateValue ;

                // Uses the same naming rule as initItems: the base file number plus the state,
                // prefixed with "a".
                String s ="a" + String.valueOf(getNumFileIcone(itemValue) + stateValue);
                Drawable d = getResources().getDrawable(getId(s));
                ((Item)parent.getItemAtPosition(position)).ItemDrawable = d ;
                myItemsListAdapter2.notifyDataSetChanged();
            }

        }

    };

    static class ViewHolder {
        ImageView icon;
        TextView text;
    }

    /**
     * Bundles what a drop needs: the dragged row view, its item and the list it came from.
     */
    class PassObject{
        View view;
        Item item;
        List<Item> srcList;

        PassObject(View v, Item i, List<Item> sList){
            view = v;
            item = i;
            srcList = sList;
        }
    }

    /**
     * Adapter over a list it does not copy. Drag handlers change that list directly and then call
     * notifyDataSetChanged. getItemId returns the position itself.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder;

            // Inflates a row and caches its views in a ViewHolder only when no recycled view is
            // given. Recycled rows reuse the cached holder.
            if (rowView == null) {
                LayoutInflater layoutInflater =
                        ((Activity) context).getLayoutInflater();
                rowView = layoutInflater.inflate(R.layout.row, null);

                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) rowView.findViewById(R.id.rowImageView);
                viewHolder.text = (TextView) rowView.findViewById(R.id.rowTextView);

                rowView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) rowView.getTag();
            viewHolder.icon.setImageDrawable(list.get(position).ItemDrawable);
            viewHolder.text.setText(list.get(position).ItemString);

            // A fresh listener is attached on every bind because a recycled row may now show a
            // different item.
            rowView.setOnDragListener(new ItemOnDragListener(list.get(position)));

            return rowView;
        }

        public List<Item> getList(){
            return list;
        }
    }

    /**
     * Drag listener for one row, bound to the item that row shows. It shades the row while a drag
     * hovers over it and restores resumeColor on exit, drop and drag end. A drop inserts the
     * dragged item at this row's index.
     */
    class ItemOnDragListener implements View.OnDragListener{

        Item me;

        ItemOnDragListener(Item item){
            me = item;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setBackgroundColor(0x30000000);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(resumeColor);
                    break;
                case DragEvent.ACTION_DROP:

                    //Get information from PassObject
                    PassObject passObj = (PassObject)event.getLocalState();

                    View view = passObj.view;
                    Item item = passObj.item;
                    List<Item> oldList = passObj.srcList;

                    ListView oldListView = (ListView)view.getParent();
                    ItemsListAdapter oldAdapter = (ItemsListAdapter)oldListView.getAdapter();

                    ListView newListView = (ListView)v.getParent();
                    ItemsListAdapter newAdapter = (ItemsListAdapter)newListView.getAdapter();
                    List<Item> newList = newAdapter.getList();

                    // Both indexes are taken before any removal, so pos_me refers to the list as
                    // it was before the move.
                    int pos_item = oldList.indexOf(item);
                    int pos_me = newList.indexOf(me);

                    if((oldList == newList) && (pos_item == pos_me)){

                        //the item not changed of position
                    }else{

                        // Example in one list [A,B,C,D,E]: dragging B onto D (pos_me 3) removes B
                        // and inserts at 3, giving [A,C,D,B,E], so B lands after D. Dragging D
                        // onto B (pos_me 1) gives [A,D,B,C,E], so D lands before B.
                        boolean res = removeItemToList(oldList, item);
                        if (res){
                            newList.add(pos_me, item);
                        }

                        oldAdapter.notifyDataSetChanged();
                        newAdapter.notifyDataSetChanged();
                    }

                    v.setBackgroundColor(resumeColor);
                    break;
                // Falls through to default, which only breaks.
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setBackgroundColor(resumeColor);
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Attaches the spinner listener, links each pane to its ListView and creates the empty route
     * adapter. It then fills the spinner with route names from the database and loads the
     * accessory lists that the spinner's selection callback later turns into rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_modify);
        addListenerOnSpinnerItemSelection();

        listView1 = (ListView)findViewById(R.id.listview1);
        listView2 = (ListView)findViewById(R.id.listview2);


        area1 = (LinearLayoutListView)findViewById(R.id.pane1);
        area2 = (LinearLayoutListView)findViewById(R.id.pane2);

        area1.setOnDragListener(myOnDragListener);
        area2.setOnDragListener(myOnDragListener);

        area1.setListView(listView1);
        area2.setListView(listView2);

        items2 = new ArrayList<Item>();
        myItemsListAdapter2 = new ItemsListAdapter(this, items2);
        listView2.setAdapter(myItemsListAdapter2);
        btSaveRoute = (Button) findViewById(R.id.btsaveroute);
        btSaveRoute.setOnClickListener(onClickListener);

        listView2.setOnItemClickListener(listOnItemClickListener);
        listView2.setOnItemLongClickListener(myOnItemLongClickListener);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final ActionBar actionBar = getActionBar();
         actionBar.setTitle(R.string.title_activity_route_modify);

        this.openDB();
        rtes = db.findAllRoutes();
        this.closeDB();

        for (int ii=0; ii < rtes.size(); ii++) {
            mylistroute.add(rtes.get(ii).getRouteName());
        }

        // Sorted alphabetically, so spinner positions follow the sorted names rather than database
        // order.
        Collections.sort(mylistroute);
        this.listroutes = this.mylistroute.toArray(new String[this.mylistroute.size()]);
        this.adp1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.listroutes)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setGravity(Gravity.CENTER);
                        ((TextView) v).setTextColor(Color.parseColor("#FFFFFF"));
                        return v;
                    }
                    };
        this.adp1.setDropDownViewResource(R.layout.spinner_center_item);

        this.sp1.setAdapter(this.adp1);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionBar1 = getActionBar();
        actionBar1.setTitle(R.string.title_activity_route_modify);

        loadAccessories();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        return;
    }

    /**
     * Save button. An empty route only shows a message. Otherwise every stored record for the
     * selected name is deleted and one record per item is added in items2 order, so the stored
     * order follows the screen. The drawable is stored as its toString text.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btsaveroute) {
                if (items2.isEmpty() == true) {
                    ShowMessage(getResources().getString(R.string.label5_activity_route_modify),"INFORMATION");
                } else {
                    openDB();
                    String routename = (String) sp1.getSelectedItem();
                    db.deleteRoute(routename);
                    List<Route> rtes = new LinkedList<Route>();
                    Route rte = new Route();
                    Item item = new Item();
                    for (int ii = 0; ii < items2.size(); ii++) {
                        item = items2.get(ii);
                        rte.setRouteName(routename);
                        rte.setAccessoryId(item.AccessoryId);
                        rte.setIconeFileNum(item.IconeFileNum);
                        rte.setIconeFamilly(item.IconeFamilly);
                        rte.setIconeNum(item.IconeNum);
                        rte.setIconeSate(item.IconeState);
                        rte.setItemString(item.ItemString);
                        rte.setItemDrawable(item.ItemDrawable.toString());
                        rte.setReserved("0");
                        db.addAccessoryRoute(rte);
                    }
                    closeDB();
                    ShowMessage(getResources().getString(R.string.label4_activity_route_modify), "INFORMATION");
                }
            }
        }
    };

    @Override
    // On selecting a spinner item
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.cbmodifyroutename) {
            sp1.setSelection(position);
            String itemRoute = (String) sp1.getSelectedItem();
            openDB();
            rtes = db.findRoute(itemRoute);
            db.close();
            items2.clear();

            for (int j=0; j < rtes.size(); j++) {
                Integer filenum = rtes.get(j).getIconeFileNum() ;
                Integer state = rtes.get(j).getIconeState() ;
                // Example: file number 40 with state 2 gives 42, so drawable "a42" is loaded.
                int value = filenum + state;
                String s = "a" + Integer.valueOf(value).toString();
                int iconid_tmp = getResources().getIdentifier(s, "drawable", getPackageName());

                Drawable dwable = getResources().getDrawable(iconid_tmp);
                String stringitem   = rtes.get(j).getItemString();
                Integer numiconeitem = rtes.get(j).getIconeNum();
                Integer numfileicone = rtes.get(j).getIconeFileNum();
                Integer numeroaccessoy = rtes.get(j).getAccessoryId() ;
                Integer familly = rtes.get(j).getIconeFamilly();
                Integer stateicone = rtes.get(j).getIconeState();
                Item item = new Item(dwable,stringitem,numiconeitem,stateicone,numfileicone,numeroaccessoy,familly);
                items2.add(item);
            }
            myItemsListAdapter2.list = items2 ;
            myItemsListAdapter2.notifyDataSetChanged();

            initItems();
            firsttimeonly = false;

        }

    }

    /**
     * One row in either list. It has no equals override, so list removal and indexOf match by
     * identity.
     */
    public class Item{
        Drawable ItemDrawable;
        String ItemString;
        Integer AccessoryId;
        Integer IconeNum;
        Integer IconeState;
        Integer IconeFileNum;
        Integer IconeFamilly;

        Item(){

        }

        Item(Drawable drawable, String string, Integer iconeNum, Integer iconeState, Integer iconeFileNum, Integer accessoryId, Integer iconeFamilly) {
            ItemDrawable = drawable ;
            ItemString = string ;
            IconeNum = iconeNum ;
            IconeState = iconeState ;
            IconeFileNum = iconeFileNum;
            AccessoryId = accessoryId;
            IconeFamilly = iconeFamilly ;
        }
    }

    /**
     * For request code 1, items2 is saved under nameofroute only when no record with that name
     * exists. Otherwise a warning is shown and nothing is written.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            List<Route> rtes1 = new LinkedList<Route>();
            openDB();
            rtes1 = db.findRoute(nameofroute);
            if (rtes1.size() > 0){
                closeDB();
                ShowMessage(getResources().getString(R.string.label5_activity_route_create), "WARNING");
            } else {
                Route rte  = new Route();
                Item  item = new Item();
                for (int ii=0; ii < items2.size(); ii++) {
                    item = items2.get(ii);
                    rte.setRouteName(nameofroute);
                    rte.setAccessoryId(item.AccessoryId);
                    rte.setIconeFileNum(item.IconeFileNum);
                    rte.setIconeFamilly(item.IconeFamilly);
                    rte.setIconeNum(item.IconeNum);
                    rte.setIconeSate(item.IconeState);
                    rte.setItemString(item.ItemString);
                    rte.setItemDrawable(item.ItemDrawable.toString());
                    rte.setReserved("0");

                    db.addAccessoryRoute(rte);

                    }
                closeDB();
                ShowMessage(getResources().getString(R.string.label6_activity_route_create), "INFORMATION");
            }
        }
    }


    public void addListenerOnSpinnerItemSelection() {
        this.sp1 = (Spinner) findViewById(R.id.cbmodifyroutename);
        this.sp1.setOnItemSelectedListener(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    protected void openDB() {
        this.db = new SQLiteDatabaseHandler(this);
    }
    protected void closeDB() {
        this.db.close();
    }

    /**
     * Reads every accessory into the parallel lists used by initItems. The id is the accessory
     * address, the symbol is its icon number, and state and family start at "0".
     */
    private void loadAccessories() {


        openDB();
        listaccid.clear();
        listaccname1.clear();
        listaccsymbol.clear();
        listaccstate.clear();
        List<Accessory> accs = new LinkedList<Accessory>();

        accs = db.showAllAcc();

        for (int j=0; j < accs.size(); j++){
            listaccid.add(String.valueOf(accs.get(j).getAddress()));
            listaccsymbol.add(String.valueOf(accs.get(j).getNumicone()));
            listaccname1.add(accs.get(j).getName());
            listaccstate.add( "0");
            listaccfamilly.add("0");
        }

        closeDB();
    }

    // Removes from the available list the accessories already in the route
    private void updateList() {

        Item item1  = new Item();
        Item  item = new Item();
        for (int ii=0; ii < items2.size(); ii++) {
            item = items2.get(ii);

            for (int iii=0; iii< items1.size(); iii++) {
                item1 = items1.get(iii);
                if (item1.AccessoryId.equals(item.AccessoryId)) {
                    items1.remove(iii);
                }
            }


        }

    }

    /**
     * Chooses the dialog by substring. A type containing no keyword shows nothing, and one
     * containing several keywords shows one dialog for each.
     */
    private void ShowMessage(String messageinfo , String typedemess)  {
        MessageBox mb = new MessageBox ();

        if (typedemess.contains("INFORMATION")) {
            mb.showDialog(this,messageinfo,"INFORMATION");
        }

        if (typedemess.contains("ERROR")) {
            mb.showDialog(this,messageinfo,"ERROR");
        }

        if (typedemess.contains("WARNING")) {
            mb.showDialog(this,messageinfo,"WARNING");
        }

    }

}
