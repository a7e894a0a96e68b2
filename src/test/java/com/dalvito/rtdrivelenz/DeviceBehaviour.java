package com.dalvito.rtdrivelenz;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Process;
import android.widget.AbsSpinner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Points where Robolectric's host differs from a device, set back to the device's behaviour for the
 * tests and the launcher (robolectric.properties names them).
 */
public class DeviceBehaviour {

    /** A device takes "@drawable/i0" as getIdentifier's name; Robolectric finds nothing for the leading '@'. */
    @Implements(Resources.class)
    public static class ResourceNames extends ShadowResources {
        @RealObject Resources resources;

        @Implementation
        protected int getIdentifier(String name, String defType, String defPackage) {
            return reflector(ResourcesDirect.class, resources)
                    .getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
        }
    }

    /**
     * On a device setSelection tells the listener at the next layout, and only of a change; Robolectric
     * calls it at once each time, so a listener that selects its own position never returns.
     */
    @Implements(AbsSpinner.class)
    public static class SpinnerSelection extends ShadowAbsSpinner {
        @RealObject AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            reflector(AbsSpinnerDirect.class, spinner).setSelection(position);
        }
    }

    /**
     * On a device killProcess(myPid()) ends the app at once and nothing after it runs; Robolectric returns
     * and lets the caller go on to System.exit, which would end the test run. This ends the caller instead.
     */
    @Implements(Process.class)
    public static class ProcessEnd extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            if (pid == Process.myPid()) {
                throw new ProcessKilled();
            }
        }
    }

    public static class ProcessKilled extends RuntimeException {
    }

    /**
     * On a device the app's files are also reached as getDataDirectory() + "/data/<package>" (/data/data/<package>
     * links to the user's data folder); ExportImportDB finds the database that way. Robolectric answers "/data"
     * and keeps the data folder elsewhere, so here getDataDirectory is a folder whose data/<package> links to it.
     */
    @Implements(Environment.class)
    public static class DataDirectory extends ShadowEnvironment {
        @Implementation
        protected static File getDataDirectory() {
            ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
            File data = new File(new File(app.dataDir).getParentFile(), "data");
            Path link = new File(data, "data/" + app.packageName).toPath();
            try {
                Files.createDirectories(link.getParent());
                Files.deleteIfExists(link);
                Files.createSymbolicLink(link, new File(app.dataDir).toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return data;
        }
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerDirect {
        @Direct
        void setSelection(int position);
    }
}
