/*
 * Checks that system broadcasts about power, Bluetooth and connectivity are written to this
 * phone's Device object on the server. Setup saves a Device whose device_id matches the ANDROID_ID
 * it assigns. Tests that expect a save pin that device first; the last test leaves it unpinned and
 * expects no state on the server.
 */
package com.fenretix.potential;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;

public class GlobalIntentListenersTest extends AppTestCase {
    private ParseObject device;

    @Before
    public void registerDevice() throws Exception {
        // Gives the emulated phone the same id that device_id holds below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone");
        device = new ParseObject("Device");
        device.put("parent_user", logIn());
        device.put("device_id", "phone");
        // A blocking save, so the object has an objectId before any test queries the server for
        // it.
        device.save();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private void bluetoothState(int state) {
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    @Test
    public void powerBroadcastsSaveChargingState() throws Exception {
        // Puts the device into the local datastore; the unpinned case in the last test saves
        // nothing.
        device.pin();
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The save is asynchronous, so the test polls the server instead of checking at once.
        awaitOnServer(device, "state", "Charging");
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        awaitOnServer(device, "state", "Discharging");
    }

    @Test
    public void bluetoothBroadcastsSaveBluetoothState() throws Exception {
        device.pin();
        bluetoothState(BluetoothAdapter.STATE_OFF);
        awaitOnServer(device, "bluetooth_state", false);
        bluetoothState(BluetoothAdapter.STATE_ON);
        awaitOnServer(device, "bluetooth_state", true);
    }

    @Test
    public void connectivityBroadcastSavesWifiState() throws Exception {
        device.pin();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // no network, mobile data, Wi-Fi not connected
        for (NetworkInfo network : new NetworkInfo[] {null, connectivity.getActiveNetworkInfo(), wifi}) {
            // Cases are no active network, the default active mobile network, and Wi-Fi that is
            // not connected.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Checks the local object, not the server: none of these cases sets wifi_state.
            assertFalse(device.getBoolean("wifi_state"));
        }

        // Only a connected Wi-Fi network as the active network is expected to set wifi_state true.
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitOnServer(device, "wifi_state", true);
    }

    @Test
    public void stateBroadcastWithoutCachedDeviceSavesNothing() throws Exception {
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Device");
        query.whereEqualTo("objectId", device.getObjectId()).whereExists("state");
        // Zero means no save wrote a state, since the device was never pinned.
        assertEquals(0, query.count());
    }
}
