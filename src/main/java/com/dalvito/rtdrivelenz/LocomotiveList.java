/*
 * Shows every locomotive stored in the SQLite database as a list sorted with Sortbyname, narrowed
 * by four category checkboxes, and hands the tapped locomotive's name and address back to the
 * calling activity. onCreate reads the intent extras, wires the floating menu and loads the
 * unfiltered list. Each checkbox click rewrites the categories array through constructFilter,
 * getFileteredList rebuilds image_details from the database, and initAdapter puts a fresh adapter
 * on the ListView. A tap writes name and address into the shared returnIntent and leaves through
 * onBackPressed, which always sets RESULT_OK.
 */
package com.dalvito.rtdrivelenz;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LocomotiveList extends AppCompatActivity {

    /**
     * Category names the filter currently lets through. It starts with all four resource strings,
     * matching the four boxes checked in onCreate, and each constructFilter call replaces it with
     * a new array rather than editing it.
     */
    private String[] categories;
    CheckBox cb1,cb2,cb3,cb4;
    FloatingActionButton fab_item1, fab_item2, fab_item3;
    FloatingActionMenu fabmenu;

    /**
     * Static, so one Intent is shared by every instance of this activity and its extras stay set
     * from one pick to the next. onBackPressed returns it even when no row was tapped.
     */
    static Intent returnIntent = new Intent();
    /**
     * Locomotive address received as the AdrLoc extra and forwarded as AdrLoco to the function and
     * key-configuration screens.
     */
    String adrloc;

    /**
     * Rows shown by the ListView. This list is reassigned on every load and read by initAdapter,
     * so it must be set before that call.
     */
    List<Locos> image_details;

    private SQLiteDatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locomotive_list);

        // All four boxes start checked so that their state agrees with the initial categories
        // array holding all four names.
        cb1 = (CheckBox)findViewById(R.id.cb1);
        cb1.setOnClickListener(OnClickListenerCheckbox);
        cb1.setChecked(true);

        cb2 = (CheckBox)findViewById(R.id.cb2);
        cb2.setOnClickListener(OnClickListenerCheckbox);
        cb2.setChecked(true);

        cb3 = (CheckBox)findViewById(R.id.cb3);
        cb3.setOnClickListener(OnClickListenerCheckbox);
        cb3.setChecked(true);

        cb4 = (CheckBox)findViewById(R.id.cb4);
        cb4.setOnClickListener(OnClickListenerCheckbox);
        cb4.setChecked(true);

        categories = new String[]{
                getResources().getString(R.string.category1),
                getResources().getString(R.string.category2),
                getResources().getString(R.string.category3),
                getResources().getString(R.string.category4)};

        Intent i = getIntent();
        // A NoButton value equal to "yes" hides the floating menu, so the caller sees only the
        // list; any other value shows the menu.
        String nobutton = i.getStringExtra("NoButton");
        adrloc = i.getStringExtra("AdrLoc");
        // Must run before the visibility check below because it is what assigns fabmenu.
        FabMenu();
        if (nobutton.equals("yes")) {
            fabmenu.setVisibility(View.GONE);
        } else {
            fabmenu.setVisibility(View.VISIBLE);
        }

        // The first load uses getListData, which keeps every locomotive whatever its category;
        // filtering only begins with the first checkbox click.
        image_details = getListData();
        initAdapter();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Builds a new adapter over image_details on each call instead of updating the old one, and
     * reattaches the item listener. Callers must assign image_details first.
     */
    private void initAdapter() {
        final ListView listView = (ListView) findViewById(R.id.listlocosView);

        listView.setAdapter(new CustomLcomotiveListAdapter(this, image_details));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Get the selected item from ListView
                Locos selectedItem = (Locos) listView.getItemAtPosition(position);

                selectedItem.getNameLoco();

                // Both values are stored as strings. onBackPressed then sets the result and
                // finishes, so the list closes right after a pick.
                returnIntent.putExtra("loconame", String.valueOf(selectedItem.getNameLoco()));
                returnIntent.putExtra("address", String.valueOf(selectedItem.getAddressLoco()));
                onBackPressed();
            }
        });
    }

    /**
     * Every exit, by back key or by a tap, reports RESULT_OK with returnIntent, so the caller
     * cannot tell a cancel from a pick by the result code alone.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Each box maps to one category string. Checking it adds that string to categories and
     * unchecking removes it; the list is then reloaded from the database and bound again.
     */
    private View.OnClickListener OnClickListenerCheckbox = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.cb1:
                    if(cb1.isChecked()) {
                        categories = constructFilter(getResources().getString(R.string.category1),"add");
                    } else {
                        categories = constructFilter(getResources().getString(R.string.category1),"remove");
                    }
                    image_details = getFileteredList(categories);
                    initAdapter();
                    break;
                case R.id.cb2:
                    if(cb2.isChecked()) {
                        categories = constructFilter(getResources().getString(R.string.category2),"add");
                    } else {
                        categories = constructFilter(getResources().getString(R.string.category2),"remove");
                    }
                    image_details = getFileteredList(categories);
                    initAdapter();
                    break;
                case R.id.cb3:
                    if(cb3.isChecked()) {
                        categories = constructFilter(getResources().getString(R.string.category3),"add");
                    } else {
                        categories = constructFilter(getResources().getString(R.string.category3),"remove");
                    }
                    image_details = getFileteredList(categories);
                    initAdapter();
                    break;
                case R.id.cb4:
                    if(cb4.isChecked()) {
                        categories = constructFilter(getResources().getString(R.string.category4),"add");
                    } else {
                        categories = constructFilter(getResources().getString(R.string.category4),"remove");
                    }
                    image_details = getFileteredList(categories);
                    initAdapter();
                    break;
            }
        }
    };

    /**
     * Builds a new array from categories. With "add" it appends cat only when no entry equals it
     * ignoring case; with "remove" it drops the element List.remove finds equal to cat; any other
     * action returns a plain copy. Example: with {A, B, C, D}, unchecking B gives {A, C, D}, and
     * checking B again appends it to give {A, C, D, B}. The order can change, but membership
     * follows the boxes.
     */
    String[] constructFilter(String cat, String action) {
        int i, count;
        boolean exist = false;
        List<String> plist = new ArrayList<>();
        for (i=0; i<categories.length; i++) {
            plist.add(categories[i]);
        }

        for(i=0; i<categories.length; i++) {
            if (cat.toLowerCase().equals(categories[i].toLowerCase())) {
                if (action.equals("add")) {
                    exist = true;
                }
                if (action.equals("remove")) {
                    plist.remove(cat);
                }
            }
        }
        // Appending only when no entry matched keeps a category from appearing twice when its box
        // is checked again.
        if (!exist && action.equals("add")) {
            plist.add(cat);
        }
        count = plist.size();
        String[] plistToStr = new String[count];
        for (i=0; i<count; i++) {
            plistToStr[i] = plist.get(i);
        }
        return plistToStr;
    }

    /**
     * Reads all locomotives, then looks up each one's extended record by address. A locomotive
     * with a record is kept only if its category equals one of cat, ignoring case. One without a
     * record is always kept, labelled category5 with no image, whatever boxes are checked, so with
     * cat empty only those remain. The handler is opened here and closed before sorting.
     */
    private List<Locos> getFileteredList(String[] cat) {
        List<Locos> imageList = new ArrayList<>();
        LocomotiveExt loco_categ;
        Locos loc;
        List<Locomotive> list = new LinkedList<>();

        db = new SQLiteDatabaseHandler(this);
        list = db.showAll();

        for (int i = 0; i < list.size(); i++) {
            loco_categ = new LocomotiveExt();
            loco_categ = db.showOneLocExt(list.get(i).getAddress());
            // Reset for each locomotive so that the row built in the previous iteration is not
            // added again when nothing matches.
            loc = null;
            if (loco_categ != null) {
                for (int e = 0; e < cat.length; e++) {
                    if (loco_categ.getCategory().toLowerCase().equals(cat[e].toLowerCase())) {
                        loc = new Locos(loco_categ.getImgLoco(),
                                list.get(i).getName(), String.valueOf(list.get(i).getAddress()),
                                loco_categ.getCategory());
                    }
                }
            } else {
                loc = new Locos(null,
                        list.get(i).getName(), String.valueOf(list.get(i).getAddress()),
                        getResources().getString(R.string.category5));
            }
            if (loc != null) {
                imageList.add(loc);
            }
        }
        db.close();
        // Sorting with Sortbyname after every rebuild keeps the order consistent across filter
        // changes.
        Collections.sort(imageList, new Sortbyname());

        return imageList;
    }

    /**
     * Unfiltered variant of getFileteredList. Every locomotive becomes a row, taking image and
     * category from its extended record when one exists; otherwise it gets a null image and the
     * category5 label.
     */
    private List<Locos> getListData() {
        List<Locos> imageList = new ArrayList<>();
        LocomotiveExt loco_categ;
        Locos loc;
        List<Locomotive> list = new LinkedList<>();

        db = new SQLiteDatabaseHandler(this);
        list = db.showAll();

        for (int i = 0; i < list.size(); i++) {
            loco_categ = new LocomotiveExt();
            loco_categ = db.showOneLocExt(list.get(i).getAddress());
            if (loco_categ != null) {
                loc = new Locos(loco_categ.getImgLoco(),
                        list.get(i).getName(), String.valueOf(list.get(i).getAddress()),
                        loco_categ.getCategory());
            } else {
                Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.loco);
                icon.getWidth();
                icon.getHeight();
                icon.copyPixelsToBuffer(ByteBuffer.allocate(icon.getRowBytes() * icon.getHeight()));
                loc = new Locos(null,
                        list.get(i).getName(), String.valueOf(list.get(i).getAddress()),
                        getResources().getString(R.string.category5));
            }
            imageList.add(loc);
        }
        db.close();
        Collections.sort(imageList, new Sortbyname());

        return imageList;
    }

    /**
     * Looks up the floating menu and its three items and gives every item the same listener, which
     * switches on the view id.
     */
    private void FabMenu() {
        fabmenu = (FloatingActionMenu) findViewById(R.id.fabmenu);
        fab_item1 = (FloatingActionButton) findViewById(R.id.fab_item1);
        fab_item1.setOnClickListener(OnClickListenerFab);
        fab_item2 = (FloatingActionButton) findViewById(R.id.fab_item2);
        fab_item2.setOnClickListener(OnClickListenerFab);
        fab_item3 = (FloatingActionButton) findViewById(R.id.fab_item3);
        fab_item3.setOnClickListener(OnClickListenerFab);

    }

    /**
     * Button one opens Menu_base for a result with request code 1, the code onActivityResult
     * reloads on. Buttons two and three open their screens without a result and pass adrloc on as
     * AdrLoco.
     */
    private View.OnClickListener OnClickListenerFab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            int id = v.getId();
            switch (v.getId()) {
                case R.id.fab_item1:
                    intent = new Intent(LocomotiveList.this, Menu_base.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.fab_item2:
                    intent = new Intent(LocomotiveList.this, AllFonctions.class);
                    intent.putExtra("AdrLoco", adrloc);
                    startActivity(intent);
                    break;
                case R.id.fab_item3:
                    intent = new Intent(LocomotiveList.this, ConfigTouchesActivity.class);
                    intent.putExtra("AdrLoco", adrloc);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Locomotives may have been added or deleted in Menu_base, so the list is rebuilt from all
        // records, through the filter of the checked boxes.
        if (requestCode == 1) {
            image_details = getFileteredList(categories);
            initAdapter();
        }
    }
}
