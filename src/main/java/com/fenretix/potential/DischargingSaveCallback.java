package com.fenretix.potential;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Reports whether the "Discharging" state reached the server
 */
public class DischargingSaveCallback implements SaveCallback {
	public DischargingSaveCallback(GlobalIntentListeners listeners) {
	}

	@Override
	public void done(ParseException e) {
		GlobalIntentListeners.logSave("Discharging", e);
	}
}
