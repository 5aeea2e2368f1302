/*
 * Takes the earlier ringer mode from its start intent and plays the default ringtone through a
 * MediaPlayer whose completion callback releases the player and stops the service. onDestroy then
 * applies the saved mode, so the restore runs whether playback finished or never started.
 */
package com.fenretix.potential;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

/**
 * Plays the phone's default ringtone once, then stops itself and puts back the ringer mode
 * that the ring push found
 */
public class RingDeviceService extends Service implements MediaPlayer.OnCompletionListener {
	private int ringerMode;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept in a field because the restore happens later, in onDestroy, not here.
		ringerMode = intent.getIntExtra("ringerMode", -1);
		Log.d("RingDeviceService", "Ringer mode " + ringerMode);
		MediaPlayer player = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
		// create returns null when the ringtone cannot be prepared; stopping at once still reaches
		// onDestroy and its restore.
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
	public void onDestroy() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).setRingerMode(ringerMode);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
