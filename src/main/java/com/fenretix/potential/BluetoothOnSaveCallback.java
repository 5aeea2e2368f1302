package com.fenretix.potential;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Reports whether the "Bluetooth on" state reached the server
 */
public class BluetoothOnSaveCallback implements SaveCallback {
	public BluetoothOnSaveCallback(GlobalIntentListeners listeners) {
	}

	@Override
	public void done(ParseException e) {
		GlobalIntentListeners.logSave("Bluetooth on", e);
	}
}
