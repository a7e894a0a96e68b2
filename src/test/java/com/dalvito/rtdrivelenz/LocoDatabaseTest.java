/*
 * Drives the loco screens under Robolectric as a user would. Each test starts from a freshly
 * set-up MainActivity and reaches AddLoco, ModifyLoco and DeleteLoco through its menu and
 * Menu_base, or LocomotiveList through its picture. Rows are seeded and checked straight through
 * SQLiteDatabaseHandler, beside the screens. Robolectric hands no results between activities, so
 * the helpers play them back: crop writes a generated PNG and returns it as the crop activity's
 * result, and pick returns the list's result intent to the main screen. Native graphics mode makes
 * bitmap encoding and getPixel real, which the colour checks rely on.
 */
package com.dalvito.rtdrivelenz;

import static com.dalvito.rtdrivelenz.StationHarness.dialog;
import static com.dalvito.rtdrivelenz.StationHarness.menu;
import static com.dalvito.rtdrivelenz.StationHarness.open;
import static com.dalvito.rtdrivelenz.StationHarness.select;
import static com.dalvito.rtdrivelenz.StationHarness.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The locos' database as a user reaches it from the main screen: add, modify, delete and pick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocoDatabaseTest {
    /**
     * Seeding and checks use this handler directly. The first test expects exactly one loco after
     * its saves, so each test starts with an empty store.
     */
    private final SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void addsALocoWithItsCroppedPicture() throws Exception {
        // Goes from the main screen to the loco menu and its add button, then to the AddLoco
        // screen that the button started.
        AddLoco add = open(locoMenu(main(), R.id.btadd), AddLoco.class);
        text(add, R.id.tbaddaddress, "3");
        text(add, R.id.tbaddname, "BR 218");
        text(add, R.id.tbaddspeed, "140");
        // Speed-step entry 2 is stored as 128 and category entry 1 as Diesel, as the checks below
        // show.
        select(add, R.id.spaddspeedsteps, 2);
        select(add, R.id.spaddcategory, 1);
        // Returns a red picture with a black corner as the crop.
        crop(add, R.id.imgaddloco, Color.RED);
        add.findViewById(R.id.btsaveaddloco).performClick();
        // An accepted save shows this toast.
        assertEquals(add.getString(R.string.label12_activity_add_loco), ShadowToast.getTextOfLatestToast());
        Locomotive loco = db.showOne(3);
        assertEquals("BR 218 140 128", loco.getName() + " " + loco.getVmax() + " " + loco.getVcran());
        LocomotiveExt ext = db.showOneLocExt(3);
        assertEquals("Diesel", ext.getCategory());
        // Bytes 1 to 3 of any PNG file spell PNG, so the picture is stored PNG-encoded.
        assertEquals("PNG", new String(ext.getImgLoco(), 1, 3));
        Bitmap picture = BitmapFactory.decodeByteArray(ext.getImgLoco(), 0, ext.getImgLoco().length);
        // The 60x20 crop comes back as 600x200, ten times each side. Its bottom-right pixel keeps
        // the red, while the black top-left pixel reads 0, fully transparent.
        assertEquals("600x200 red, black made clear", picture.getWidth() + "x" + picture.getHeight()
                + (picture.getPixel(599, 199) == Color.RED ? " red" : "") + (picture.getPixel(0, 0) == 0 ? ", black made clear" : ""));

        // Saving the same address a second time is refused with a dialog.
        add.findViewById(R.id.btsaveaddloco).performClick();
        assertEquals(add.getString(R.string.label9_activity_add_loco), dialog());
        // A name made of only a space is refused with a different toast.
        text(add, R.id.tbaddname, " ");
        add.findViewById(R.id.btsaveaddloco).performClick();
        assertEquals(add.getString(R.string.label11_activity_add_loco), ShadowToast.getTextOfLatestToast());
        // Neither refused save added a row.
        assertEquals(1, db.showAll().size());
    }

    @Test
    public void modifiesALocoAsTheMainScreenAndTheListThenShowIt() throws Exception {
        seed(5, "BR 01", "Steam", Color.GREEN);
        seed(3, "BR 218", "Diesel", Color.RED);
        MainActivity main = main();
        ModifyLoco modify = open(locoMenu(main, R.id.btmodify), ModifyLoco.class);
        // Entry 1 is BR 218 at address 3, as the filled-in address field shows.
        select(modify, R.id.spmodiflocomotive, 1);
        assertEquals("3", text(modify.findViewById(R.id.tbmodifaddress)));
        text(modify, R.id.tbmodifname, "V 200");
        text(modify, R.id.tbmodifspeed, "120");
        // Speed-step entry 0 is stored as 14, and category entry 2 shows as category3 in the list.
        select(modify, R.id.spmodifspeedsteps, 0);
        select(modify, R.id.spmodifcategory, 2);
        crop(modify, R.id.imglocmodif, Color.BLUE);
        modify.findViewById(R.id.btsavemodifloco).performClick();
        Locomotive loco = db.showOne(3);
        assertEquals("V 200 120 14", loco.getName() + " " + loco.getVmax() + " " + loco.getVcran());

        // Handing the menu's cancel back to the main screen refreshes its loco spinner, which now
        // lists the new name.
        shadowOf(main).receiveResult(new Intent(main, Menu_base.class), Activity.RESULT_CANCELED, null);
        assertEquals("V 200 [3]", ((Spinner) main.findViewById(R.id.sploco)).getItemAtPosition(1));
        LocomotiveList list = list(main);
        ListView listView = list.findViewById(R.id.listlocosView);
        // Builds a row for position 1 with no view to reuse.
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("V 200", text(row.findViewById(R.id.locoNameItem)));
        // The category text has a leading word before the category, so the second word is
        // compared.
        assertEquals(list.getString(R.string.category3), text(row.findViewById(R.id.locoCategoryItem)).split(" ")[1]);
        assertColour(Color.BLUE, row.findViewById(R.id.locoImgItem));
        // Picking row 1 makes the modified loco, with its new picture, the main screen's chosen
        // one.
        pick(main, list, 1);
        assertEquals("V 200 [3]", text(main.findViewById(R.id.sellocotext)));
        assertColour(Color.BLUE, main.findViewById(R.id.selloco));
    }

    @Test
    public void deletesTheChosenLocoAndAllItsRows() throws Exception {
        seed(5, "BR 01", "Steam", Color.GREEN);
        // With no category, seed writes no LocomotiveExt row, so address 3 has no picture.
        seed(3, "BR 218", null, 0);
        // Function rows for both addresses let the check after deleting show which addresses' rows
        // went.
        for (int address : new int[] {3, 5}) {
            Fonction fonction = new Fonction();
            fonction.setAddress(address);
            db.addOneFonction(fonction);
            Fonctions fonctions = new Fonctions();
            fonctions.setAddress(address);
            db.addOneFonctions(fonctions);
        }
        DeleteLoco delete = open(locoMenu(main(), R.id.btdelete), DeleteLoco.class);
        ImageView picture = delete.findViewById(R.id.imgdeleteloco);
        // The delete screen opens on spinner entry 0, BR 01 at address 5, with its green picture.
        assertColour(Color.GREEN, picture);
        select(delete, R.id.spdellocomotive, 1);
        assertEquals("3", text(delete.findViewById(R.id.tbdeladdress)));
        // Without a stored picture, the default loco drawable is shown.
        assertEquals(R.drawable.loco, shadowOf(picture.getDrawable()).getCreatedFromResId());
        select(delete, R.id.spdellocomotive, 0);
        assertColour(Color.GREEN, picture);
        // In the list that the picture opens, BR 01's row used again for BR 218 shows the default picture.
        picture.performClick();
        ListView listView = open(delete, LocomotiveList.class).findViewById(R.id.listlocosView);
        // The row built for position 0 is passed back as the view to reuse for position 1, so its
        // green picture has to be replaced.
        View row = listView.getAdapter().getView(1, listView.getAdapter().getView(0, null, listView), listView);
        assertEquals(R.drawable.loco, shadowOf(((ImageView) row.findViewById(R.id.locoImgItem)).getDrawable()).getCreatedFromResId());

        // Deleting asks first, and the dialog's OK button carries it out.
        delete.findViewById(R.id.btsavedelloco).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(delete.getString(R.string.label3_activity_delete_loco), text(confirm.findViewById(R.id.text_dialog1)));
        confirm.findViewById(R.id.btn_dialog_ok).performClick();
        // For a missing row, showOne and showOneLocExt give address 0 and both function lookups
        // give -1. So every row of address 5 is gone.
        assertEquals("0 0 -1 -1", db.showOne(5).getAddress() + " " + db.showOneLocExt(5).getAddress() + " "
                + db.showOneFonction(5).getAddress() + " " + db.showOneFonctions(5).getAddress());
        // Address 3's rows stay.
        assertEquals("3 3 3", db.showOne(3).getAddress() + " " + db.showOneFonction(3).getAddress() + " "
                + db.showOneFonctions(3).getAddress());
    }

    @Test
    public void picksALocoFromTheListWhoseMenuOpensItsScreens() throws Exception {
        seed(5, "BR 01", "Steam", Color.GREEN);
        seed(3, "BR 218", "Diesel", Color.RED);
        MainActivity main = main();
        LocomotiveList list = list(main);
        ListView listView = list.findViewById(R.id.listlocosView);
        // Row 1 is BR 218 with its red picture.
        assertColour(Color.RED, listView.getAdapter().getView(1, null, listView).findViewById(R.id.locoImgItem));
        // Clicking cb2 hides BR 218, the Diesel loco, and a second click shows it again.
        list.findViewById(R.id.cb2).performClick();
        assertEquals(1, listView.getCount());
        assertEquals("BR 01", ((Locos) listView.getItemAtPosition(0)).getNameLoco());
        list.findViewById(R.id.cb2).performClick();
        assertEquals(2, listView.getCount());
        // Picking row 1 returns BR 218 to the main screen.
        pick(main, list, 1);
        assertEquals("BR 218 [3]", text(main.findViewById(R.id.sellocotext)));
        assertColour(Color.RED, main.findViewById(R.id.selloco));

        // Opens a new list from the main screen and hides Diesel before pressing the menu button.
        list = list(main);
        list.findViewById(R.id.cb2).performClick();
        list.findViewById(R.id.fab_item1).performClick();
        open(list, Menu_base.class);
        // Back from the menu, the list is built again without the unchecked category.
        shadowOf(list).receiveResult(new Intent(list, Menu_base.class), Activity.RESULT_CANCELED, null);
        assertEquals(1, ((ListView) list.findViewById(R.id.listlocosView)).getCount());
        // The function screens opened from the list's buttons show BR 218, the loco picked
        // earlier, even while it is hidden from the list.
        list.findViewById(R.id.fab_item2).performClick();
        assertEquals("BR 218 [3]", text(open(list, AllFonctions.class).findViewById(R.id.sellocotextallfunctions)));
        list.findViewById(R.id.fab_item3).performClick();
        assertEquals("BR 218 [3]", text(open(list, ConfigTouchesActivity.class).findViewById(R.id.sellocotextconfigfunctions)));
    }

    /**
     * setup takes the activity through create, start, post-create, resume and visible.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The loco menu is reached through the main screen's options item action_settings3. button
     * names the Menu_base button whose screen the caller opens next.
     */
    private static Menu_base locoMenu(MainActivity main, int button) {
        return menu(main, R.id.action_settings3, Menu_base.class, button);
    }

    private static LocomotiveList list(MainActivity main) {
        // Clicking the main screen's loco picture starts LocomotiveList.
        main.findViewById(R.id.selloco).performClick();
        return open(main, LocomotiveList.class);
    }

    private static void pick(MainActivity main, LocomotiveList list, int position) {
        // The row click sets the list's result, but the main screen only sees it once it is handed
        // back here with RESULT_OK.
        shadowOf((ListView) list.findViewById(R.id.listlocosView)).performItemClick(position);
        shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    /** Taps the picture and plays back what CropImageActivity returns: the crop saved as a PNG file. */
    private static void crop(Activity screen, int picture, int colour) throws Exception {
        // Tapping the picture must start the crop activity. Its intent is reused below as the
        // request that the result answers.
        screen.findViewById(picture).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
        // Writes the file to the screen's cache directory, where the screen reads it back through
        // the file URI.
        File file = new File(screen.getCacheDir(), "crop.png");
        Files.write(file.toPath(), png(colour));
        // The result carries the file's URI. Its other fields are null, empty or zero, with a
        // sample size of 1.
        CropImage.ActivityResult result = new CropImage.ActivityResult(null, Uri.fromFile(file), null, new float[0], null, 0, null, 1);
        // Delivers the result under CROP_IMAGE_EXTRA_RESULT, the key of the crop library's result
        // extra.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
    }

    /** A 60x20 picture of one colour with a black top-left pixel. */
    private static byte[] png(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // The black corner lets the first test check how black is stored.
        bitmap.setPixel(0, 0, Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect and the colours come back exact.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void seed(int address, String name, String category, int colour) {
        Locomotive loco = new Locomotive();
        loco.setAddress(address);
        loco.setName(name);
        db.addOne(loco);
        // Without a category, the loco gets no LocomotiveExt row at all.
        if (category == null) return;
        LocomotiveExt ext = new LocomotiveExt();
        ext.setAddress(address);
        ext.setCategory(category);
        ext.setImgLoco(png(colour));
        db.addOneExt(ext);
    }

    private static void assertColour(int colour, View picture) {
        // Reads the bottom-right pixel, away from the black corner that png paints at the top
        // left.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) picture).getDrawable()).getBitmap();
        assertEquals(colour, bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1));
    }
}
