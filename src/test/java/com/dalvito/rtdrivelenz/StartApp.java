package com.dalvito.rtdrivelenz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import station.CommandStation;

/**
 * The app's start under Robolectric, not a test (surefire's default includes leave it out): starts the
 * stand-in command station on 127.0.0.1, points the app's settings (RtDrive.cfg, as ConfigActivity writes
 * it) at it, opens the MAIN/LAUNCHER activity as Android does and writes a picture of its screen to
 * target/screen.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CommandStation station = new CommandStation(0).start();
        try (FileOutputStream settings = context.openFileOutput("RtDrive.cfg", Context.MODE_PRIVATE)) {
            settings.write(("127.0.0.1\r\n" + station.getPort() + "\r\nNO\r\n750\r\n").getBytes());
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(context, info.activityInfo.name);
        Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of " + info.activityInfo.name + " written to " + out.getAbsolutePath()
                + "; command station stand-in on 127.0.0.1:" + station.getPort());
        station.close();
    }
}
