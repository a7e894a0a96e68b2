/*
 * Writes a settings file pointing at a closed port, then opens ConfigActivity from the main
 * screen's menu, corrects the fields and leaves. The saved file, the main screen's state after the
 * result returns and a working connect to the station all show that the change took.
 */
package com.dalvito.rtdrivelenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The station settings screen, opened from the main screen's menu. */
public class SettingsTest extends StationHarness {

    @Test
    public void savesTheStationSettingsAndTheNextConnectGoesThere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int closed;
        // Binding port 0 picks a free loopback port, and closing the socket leaves nothing
        // listening there.
        try (ServerSocket nothing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = nothing.getLocalPort();
        }
        // The lines are IP, port, NO and 750, each ending in CRLF; below, NO becomes YES and 750
        // becomes 1500.
        write(context, "RtDrive.cfg", "127.0.0.1\r\n" + closed + "\r\nNO\r\n750\r\n");
        start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent toConfig = next(main);
        ActivityController<ConfigActivity> screen = Robolectric.buildActivity(ConfigActivity.class, toConfig).setup();
        ConfigActivity config = screen.get();
        EditText ip = config.findViewById(R.id.IP1);
        EditText port = config.findViewById(R.id.tbPort);
        assertEquals(String.valueOf(closed), port.getText().toString());
        assertEquals(Utils.getIPAddress(true), ((TextView) config.findViewById(R.id.ipaddressinfo)).getText().toString());

        // An incomplete address is rejected with a toast when focus leaves the IP field.
        ip.setText("127.0.0");
        ip.requestFocus();
        port.requestFocus();
        assertTrue(ShadowToast.showedToast(config.getString(R.string.message_invalidIP)));
        ip.setText("127.0.0.1");
        port.setText(String.valueOf(station.getPort()));
        ((EditText) config.findViewById(R.id.timeoutcon)).setText("1500");
        // Clicking dr5000 turns the third line to YES.
        config.findViewById(R.id.dr5000).performClick();
        config.onBackPressed();
        // Ending the screen's life writes the file checked next.
        screen.pause().stop().destroy();
        assertEquals("127.0.0.1\r\n" + station.getPort() + "\r\nYES\r\n1500\r\n",
                new String(Files.readAllBytes(context.getFileStreamPath("RtDrive.cfg").toPath())));

        // The main screen picks up the new timeout and its private dr5000 flag from this result;
        // the flag is read here by reflection.
        shadowOf(main).receiveResult(toConfig, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        assertEquals(1500, MainActivity.timeoutconnection);
        Field dr5000 = MainActivity.class.getDeclaredField("dr5000");
        dr5000.setAccessible(true);
        assertTrue(dr5000.getBoolean(main));
        // The connection now goes to the station's own port.
        connect();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.message_connected)));
    }
}
