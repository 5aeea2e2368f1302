/*
 * Drives the app's push handling end to end by broadcasting the intent that Parse uses for a
 * received push. Each test then checks the notification left under id 0 and the side effects on
 * Bluetooth, Wi-Fi, ringer mode, the current user or stored preferences. Every push carries an
 * action under the app's package plus a title and alert built from that action, so the assertions
 * can rebuild the expected text from the action name alone.
 */
package com.fenretix.potential;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class GCMBroadcastReceiverTest extends AppTestCase {
    /** Delivers a push as Parse does and returns the notification it leaves. */
    private Notification deliver(String data) {
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        // Idling the main looper runs the receiver before the notification is read.
        shadowOf(getMainLooper()).idle();
        // Null when the push posted nothing, which the paid-user and non-JSON tests rely on.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    private Notification push(String action) throws Exception {
        // For "BT_OFF" the data holds action "com.fenretix.potential.BT_OFF", title "BT_OFF title"
        // and alert "BT_OFF alert".
        return deliver(new JSONObject().put("action", "com.fenretix.potential." + action)
                .put("title", action + " title").put("alert", action + " alert").toString());
    }

    private void assertPosted(Notification notification, String action, int largeIcon) {
        assertEquals(action + " title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(action + " alert", notification.extras.getString(Notification.EXTRA_TEXT));
        // The big-text style must carry the full alert as well as the plain text.
        assertEquals(action + " alert",
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Compares pixels, because the expected bitmap is decoded anew and is a different object.
        assertTrue(notification.getLargeIcon().getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), largeIcon)));
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void radioPushesNotifyAndSwitchBluetoothAndWifi() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Both radios start on, so the first OFF push has something to switch.
        bluetooth.enable();
        wifi.setWifiEnabled(true);

        // Order matters: each push is checked against the state the one before it left.
        assertPosted(push("BT_OFF"), "BT_OFF", R.drawable.bluetooth_disabled);
        assertFalse(bluetooth.isEnabled());
        assertPosted(push("BT_ON"), "BT_ON", R.drawable.bluetooth_enabled);
        assertTrue(bluetooth.isEnabled());
        assertPosted(push("WIFI_OFF"), "WIFI_OFF", R.drawable.wifi_disabled);
        assertFalse(wifi.isWifiEnabled());
        assertPosted(push("WIFI_ON"), "WIFI_ON", R.drawable.wifi_enabled);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void lowBatteryPushNotifies() throws Exception {
        assertPosted(push("LOW_BATTERY"), "LOW_BATTERY", R.drawable.ic_launcher);
    }

    @Test
    public void ringPushRingsOnceInNormalModeThenRestoresRinger() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Silent is chosen so that the switch to normal and the later restore are both visible.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        Notification notification = push("RING_DEVICE");
        assertEquals("RING_DEVICE title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_bell, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon().getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_bell_blue)));
        // The receiver has raised the ringer to normal by the time the push is handled.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RingDeviceService.class.getName(), started.getComponent().getClassName());
        // The started service carries the mode found before the push, here silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, started.getIntExtra("ringerMode", -1));
        // Registers a 500 ms ringtone with the shadow player so MediaPlayer.create finds media to
        // play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
        ServiceController<RingDeviceService> service = Robolectric.buildService(
                RingDeviceService.class, started).create().startCommand(0, 1);
        // Right after start the ringtone is still playing, so the service is not stopped yet.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Advancing one second passes the 500 ms of playback, so the completion listener stops the
        // service.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // destroy runs onDestroy, which must put silent back.
        service.destroy();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void paidUserPushSavesFlagOnServer() throws Exception {
        ParseUser user = logIn();
        // This push posts no notification; the flag reaches the server asynchronously, so the test
        // polls for it.
        assertNull(push("USER_PAID"));
        awaitOnServer(user, "is_paid_user", true);
    }

    @Test
    public void deviceDeletedPushLogsOutAndClearsToken() throws Exception {
        logIn();
        // Seeds a stored session token that the push must remove.
        SharedPreferences prefs = app.getSharedPreferences("kjcdk.bin", Context.MODE_PRIVATE);
        prefs.edit().putString("token", "session").commit();

        push("DEVICE_DELETED");
        // Both the logged-in user and the stored token must be gone after the push.
        assertNull(ParseUser.getCurrentUser());
        assertNull(prefs.getString("token", null));
    }

    @Test
    public void pushWithoutJsonDataDoesNothing() {
        BluetoothAdapter.getDefaultAdapter().enable();
        // Data that is not JSON is ignored: no notification, and Bluetooth stays on.
        assertNull(deliver("not json"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
