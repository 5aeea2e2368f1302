/*
 * Listens for power connect and disconnect, Bluetooth state changes and connectivity changes, and
 * records each on the Device object in Parse's local datastore. That object is the one whose
 * parent_user is the current user and whose device_id is this device's id. Each branch fetches the
 * first match synchronously and sets "state", "bluetooth_state" or "wifi_state". Power and
 * Bluetooth changes are saved with saveInBackground and a per-state callback, while connectivity
 * is saved with saveEventually. Nothing happens when no user is logged in, and a missing cached
 * device is only logged.
 */
package com.fenretix.potential;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

/**
 * Updates the locally cached Device object when the charging,
 * bluetooth or network state changes
 */
public class GlobalIntentListeners extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ParseUser parent_user;
		parent_user = ParseUser.getCurrentUser();
		if (parent_user != null) {
			// One query serves every branch. It reads only the local datastore, so it finds the
			// device only if the Device object was pinned there earlier.
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Device");
			query.fromLocalDatastore();
			query.whereEqualTo("parent_user", parent_user);
			query.whereEqualTo("device_id", getDeviceId(context));
			String action = intent.getAction();
			// IS CHARGING
			if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				try {
					// getFirst throws ParseException when no cached Device matches, and the catch
					// logs it without saving anything.
					ParseObject device = query.getFirst();
					device.put("state", "Charging");
					device.saveInBackground(new ChargingSaveCallback(this));
				} catch (ParseException pe) {
					Log.d("GlobalIntentListeners",
							"Cached device not found " + pe.getMessage());
				}
			}
			// IS DISCHARGING
			else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				try {
					ParseObject device = query.getFirst();
					device.put("state", "Discharging");
					device.saveInBackground(new DischargingSaveCallback(this));
				} catch (ParseException pe) {
					Log.d("GlobalIntentListeners",
							"Cached device not found " + pe.getMessage());
				}
			}
			// Bluetooth state changed
			else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// EXTRA_STATE defaults to -1 when absent, which matches neither branch. The
				// turning-on and turning-off states also fall through without an update.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
					// If bluetooth is off
					try {
						ParseObject device = query.getFirst();
						device.put("bluetooth_state", false);
						device.saveInBackground(new BluetoothOffSaveCallback(
								this));
					} catch (ParseException pe) {
						Log.d("GlobalIntentListeners",
								"Cached device not found " + pe.getMessage());
					}

				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					// if bluetooth is on
					try {
						ParseObject device = query.getFirst();
						device.put("bluetooth_state", true);
						device.saveInBackground(new BluetoothOnSaveCallback(
								this));
					} catch (ParseException pe) {
						Log.d("GlobalIntentListeners",
								"Cached device not found " + pe.getMessage());
					}
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Connectivity changed
				try {
					ParseObject device = query.getFirst();
					// Records true only for a connected Wi-Fi network; a connection over mobile
					// data stores false.
					if (isNetworkConnected(context)) {
						device.put("wifi_state", true);
					} else {
						device.put("wifi_state", false);
					}
					// saveEventually queues the change to be sent later if it cannot be saved now,
					// instead of reporting to a callback like the other branches.
					device.saveEventually();
				} catch (ParseException pe) {
					Log.d("GlobalIntentListeners",
							"Cached device not found " + pe.getMessage());
				}
			}
		}
	}

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	/**
	 * Prefers ANDROID_ID and falls back to the Bluetooth address, which is null when there is no
	 * adapter.
	 */
	private String getDeviceId(Context appContext) {
		String androidId = Settings.Secure.getString(appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId != null ? androidId : getBluetoothAddress();
	}

	/**
	 * Returns null on devices without a Bluetooth adapter.
	 */
	public static String getBluetoothAddress() {
		String address = null;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Log.d("GlobalIntentListeners",
					"device does not support bluetooth");
		} else {
			address = bluetoothAdapter.getAddress();
		}
		return address;
	}

	/**
	 * Logs the outcome of a save under the given label; a null exception is logged as success.
	 */
	static void logSave(String state, ParseException e) {
		Log.d("GlobalIntentListeners", state
				+ (e == null ? " saved" : " not saved: " + e.getMessage()));
	}

	private boolean isNetworkConnected(Context appContext) {
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which this method
		// reports as not connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()
				&& ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

}
