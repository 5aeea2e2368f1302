package com.fenretix.potential;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

/**
 * Plays the phone's default ringtone once, then stops itself
 */
public class RingDeviceService extends Service implements MediaPlayer.OnCompletionListener {
	private MediaPlayer player;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("RingDeviceService", "Ringer mode " + intent.getIntExtra("ringerMode", -1));
		player = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
		if (player == null) {
			stopSelf();
		} else {
			player.setOnCompletionListener(this);
			player.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
