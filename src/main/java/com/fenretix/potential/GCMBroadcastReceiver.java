/*
 * Receives Parse push intents, reads the JSON payload from the "com.parse.Data" extra and acts on
 * its "action" string. The Bluetooth and Wi-Fi actions post a notification built from the
 * payload's "title" and "alert" and then switch the radio. The paid-user action marks and saves
 * the current ParseUser, and the device-deleted action logs out and clears a stored token. The
 * ring action posts a notification and starts RingDeviceService. onReceive stores the application
 * context in a field that the private helpers read, so those helpers depend on onReceive having
 * run first.
 */
package com.fenretix.potential;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catches incoming push notifications
 * Sets user's custom attribute "is_paid_user" to true ParseUser
 * Executes actions received from Parse
 */
public class GCMBroadcastReceiver extends ParsePushBroadcastReceiver {
	/**
	 * Replaced on every onReceive. Each notification is posted through it with id 0, so a new
	 * push's notification replaces the one still showing.
	 */
	private NotificationManager notificationManager;
	/**
	 * The application context, not the receiver's own, which disableWifi, enableWifi and
	 * ringDevice use for system services and to start the ring service.
	 */
	private Context appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// Tapping any notification that sets this as its content intent opens MainActivity;
		// FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and refreshes its extras
		// instead of creating another.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
				context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationBuilder;

		try {
			Log.d("GCMBroadcastReceiver", intent.getAction());
			intent.getExtras().getString("com.parse.Channel");
			// Malformed JSON, or a payload missing "action", "title" or "alert" for the branch
			// taken, throws JSONException and jumps to the catch. Because the notification is
			// built before the toggle call, a missing "title" also means the radio is never
			// switched.
			JSONObject json = new JSONObject(intent.getExtras().getString(
					"com.parse.Data"));
			String action = json.getString("action");
			Log.d("GCMBroadcastReceiver", action);
			// Actions are matched by exact string; an action matching no branch is received and
			// ignored.
			if (action.equals("com.fenretix.potential.BT_OFF")) {
				notificationBuilder = new NotificationCompat.Builder(appContext)
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(json.getString("alert")))
						.setContentTitle(json.getString("title"))
						.setContentText(json.getString("alert"))
						.setAutoCancel(true)
						.setContentIntent(pendingNotificationIntent)
						.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.bluetooth_disabled));
				notificationManager.notify(0, notificationBuilder.build());
				// Called only after the notification is posted, so the user is told before
				// Bluetooth goes off.
				disableBluetooth();
			} else if (action.equals("com.fenretix.potential.WIFI_OFF")) {
				notificationBuilder = new NotificationCompat.Builder(appContext)
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(json.getString("alert")))
						.setContentTitle(json.getString("title"))
						.setContentText(json.getString("alert"))
						.setAutoCancel(true)
						.setContentIntent(pendingNotificationIntent)
						.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.wifi_disabled));
				notificationManager.notify(0, notificationBuilder.build());
				disableWifi();
			} else if (action.equals("com.fenretix.potential.BT_ON")) {
				notificationBuilder = new NotificationCompat.Builder(appContext)
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(json.getString("alert")))
						.setContentTitle(json.getString("title"))
						.setContentText(json.getString("alert"))
						.setAutoCancel(true)
						.setContentIntent(pendingNotificationIntent)
						.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.bluetooth_enabled));
				notificationManager.notify(0, notificationBuilder.build());
				enableBluetooth();
			} else if (action.equals("com.fenretix.potential.WIFI_ON")) {
				notificationBuilder = new NotificationCompat.Builder(appContext)
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(json.getString("alert")))
						.setContentTitle(json.getString("title"))
						.setContentText(json.getString("alert"))
						.setAutoCancel(true)
						.setContentIntent(pendingNotificationIntent)
						.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.wifi_enabled));
				notificationManager.notify(0, notificationBuilder.build());
				enableWifi();
			} else if (action.equals("com.fenretix.potential.USER_PAID")) {
				Log.d("GCMBroadcastReceiver", "Paid user broadcast received");
				ParseUser user = ParseUser.getCurrentUser();
				if (user != null) {
					user.put("is_paid_user", true);
					// The flag is set on the local user object first; the save runs asynchronously
					// and its outcome goes to PaidUserSaveCallback.
					user.saveInBackground(new PaidUserSaveCallback(this, user));
				}
			} else if (action
					.equals("com.fenretix.potential.DEVICE_DELETED")) {
				ParseUser user = ParseUser.getCurrentUser();
				Log.d("GCMBroadcastReceiver", "DeviceDelete");
				// With no logged-in user there is no session to end, so the stored preferences are
				// left as they are.
				if (user != null) {
					ParseUser.logOut();
					SharedPreferences prefs = context.getSharedPreferences(
							"kjcdk.bin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// Putting a null string acts as removing the key, per
					// SharedPreferences.Editor; apply writes it to disk asynchronously.
					editor.putString("token", null);
					editor.apply();
				}
			} else if (action
					.equals("com.fenretix.potential.LOW_BATTERY")) {
				notificationBuilder = new NotificationCompat.Builder(appContext)
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(json.getString("alert")))
						.setContentTitle(json.getString("title"))
						.setContentText(json.getString("alert"))
						.setAutoCancel(true)
						.setContentIntent(pendingNotificationIntent)
						.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.ic_launcher));
				// Only informs the user; no device state is changed for this action.
				notificationManager.notify(0, notificationBuilder.build());
			} else if (action.equals("com.fenretix.potential.RING_DEVICE")) {
				// Unlike the other branches, this notification sets no content intent or sound and
				// uses bell icons.
				notificationBuilder = new NotificationCompat.Builder(appContext)
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(json.getString("alert")))
						.setContentTitle(json.getString("title"))
						.setContentText(json.getString("alert"))
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.ic_bell)
						.setLargeIcon(BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.ic_bell_blue));
				notificationManager.notify(0, notificationBuilder.build());
				ringDevice();
			}
		} catch (JSONException e) {
			// Only JSON errors are caught here; the branch that hit the error stops where it was.
			Log.d("GCMBroadcastReceiver", "JSONException: " + e.getMessage());
		}
	}

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		super.onPushOpen(context, intent);
		Log.d("GCMBroadcastReceiver", "Push Notification opened");
	}

	@Override
	protected Class getActivity(Context context, Intent intent) {
		return MainActivity.class;
	}

	@Override
	protected void onPushReceive(Context context, Intent intent) {
		super.onPushReceive(context, intent);

		Log.d("GCMBroadcastReceiver", "Push Notification received");
	}

	/**
	 * A null adapter means the device has no Bluetooth. Checking isEnabled skips the disable call
	 * when Bluetooth is already off.
	 */
	private void disableBluetooth() {
		Log.d("GCMBroadcastReceiver", "Bluetooth off action received");
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
			Log.d("GCMBroadcastReceiver", "bluetooth disabled");
		}
	}

	/**
	 * Reads appContext, so it relies on onReceive having set the field. Wi-Fi is switched off only
	 * if it is currently on.
	 */
	private void disableWifi() {
		Log.d("GCMBroadcastReceiver", "Wifi off action received");
		WifiManager wifiManager = (WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
			Log.d("GCMBroadcastReceiver", "wifi disabled");
		}
	}

	/**
	 * Forces silent or vibrate mode to normal so the ring can be heard, and passes the mode read
	 * before that change to RingDeviceService as "ringerMode". For example, a phone in vibrate
	 * mode is switched to normal, but the service receives RINGER_MODE_VIBRATE. Other ringer
	 * values match no case and are passed through unchanged.
	 */
	private void ringDevice() {
		Log.d("GCMBroadcastReceiver", "Ring device action received");
		AudioManager audio = (AudioManager) appContext
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audio.getRingerMode();
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			Log.i("Potential", "Silent mode");
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.i("Potential", "Vibrate mode");
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			Log.i("Potential", "Normal mode");
			break;
		}
		Intent serviceIntent = new Intent(this.appContext,
				RingDeviceService.class);
		serviceIntent.putExtra("ringerMode", ringerMode);
		appContext.startService(serviceIntent);
	}

	/**
	 * Unlike disableBluetooth, this calls enable whenever an adapter exists, without checking
	 * isEnabled.
	 */
	private void enableBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * Requests Wi-Fi on without checking its current state.
	 */
	private void enableWifi() {
		WifiManager wifiManager = ((WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE));
		wifiManager.setWifiEnabled(true);
	}
}
