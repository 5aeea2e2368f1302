package com.fenretix.potential;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Reports whether "is_paid_user" reached the server; a failed save is handed to
 * saveEventually so that the flag still gets there
 */
public class PaidUserSaveCallback implements SaveCallback {
	private final ParseUser user;

	public PaidUserSaveCallback(GCMBroadcastReceiver receiver, ParseUser user) {
		this.user = user;
	}

	@Override
	public void done(ParseException e) {
		if (e == null) {
			Log.d("GCMBroadcastReceiver", "Paid user saved");
		} else {
			Log.d("GCMBroadcastReceiver", "Paid user not saved, retrying: " + e.getMessage());
			user.saveEventually();
		}
	}
}
