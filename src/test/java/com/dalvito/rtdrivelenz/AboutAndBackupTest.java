/*
 * Robolectric tests that open the About and backup screens from the main screen's options menu, as
 * a user would. openFromMenu selects the item, takes the intent MainActivity started through
 * StationHarness.next and builds the activity named in it. click presses a button and runs the
 * main looper, so posted work and toasts finish before the asserts.
 */
package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutAndBackupTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own fully set-up
     * main screen.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Picks the menu item on the main screen and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    private Activity openFromMenu(int itemId) throws ClassNotFoundException {
        main.onOptionsItemSelected(new RoboMenuItem(itemId));
        Intent next = StationHarness.next(main);
        // The screen class comes from the started intent, so the test follows whichever activity
        // the item actually opens.
        Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private void click(Activity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsAppNameAndInstalledVersion() throws Exception {
        Activity about = openFromMenu(R.id.action_settings2);
        PackageManager pm = main.getPackageManager();
        // The version line must read "Version " plus the installed versionName, so the layout's
        // prefix and the build version must agree with the package.
        assertEquals(main.getApplicationInfo().loadLabel(pm).toString(),
                ((TextView) about.findViewById(R.id.tvaboutname)).getText().toString());
        assertEquals("Version " + pm.getPackageInfo(main.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.tvaboutversion)).getText().toString());
    }

    @Test
    public void exportWritesBackupAndImportPutsExportedRowsBack() throws Exception {
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(main);
        db.addOne(new Locomotive(3, "BR 01", 120, 28, "", ""));
        Activity backupScreen = openFromMenu(R.id.action_settings7);

        click(backupScreen, R.id.btexport);
        assertEquals("Database exported", ShadowToast.getTextOfLatestToast());
        // From Android 10 (SDK 29) on, the app's own Documents folder, sub-folder DBBackup.
        File backup = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "DBBackup/RtDriveLenzDB.bak");
        // The backup file must equal the database file "RtDriveLenz" byte for byte.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("RtDriveLenz").toPath()), Files.readAllBytes(backup.toPath()));

        // This row is added after the export, so an import that brings back the exported database
        // leaves a single row, BR 01.
        db.addOne(new Locomotive(4, "V 200", 100, 128, "", ""));
        click(backupScreen, R.id.btimport);
        assertEquals("Database imported", ShadowToast.getTextOfLatestToast());
        List<Locomotive> locos = db.showAll();
        assertEquals(1, locos.size());
        assertEquals("BR 01", locos.get(0).getName());
    }
}
