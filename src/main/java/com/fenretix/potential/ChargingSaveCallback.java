package com.fenretix.potential;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Reports whether the "Charging" state reached the server
 */
public class ChargingSaveCallback implements SaveCallback {
	public ChargingSaveCallback(GlobalIntentListeners listeners) {
	}

	@Override
	public void done(ParseException e) {
		GlobalIntentListeners.logSave("Charging", e);
	}
}
