package com.fenretix.potential;

import android.app.Application;

import com.parse.Parse;

/**
 * Initialises Parse, with its local datastore, against the server that the
 * parse_* settings name
 */
public class PotentialApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server))
				.enableLocalDataStore()
				.build());
	}
}
