package com.fenretix.potential;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Reports whether the "Bluetooth off" state reached the server
 */
public class BluetoothOffSaveCallback implements SaveCallback {
	public BluetoothOffSaveCallback(GlobalIntentListeners listeners) {
	}

	@Override
	public void done(ParseException e) {
		GlobalIntentListeners.logSave("Bluetooth off", e);
	}
}
