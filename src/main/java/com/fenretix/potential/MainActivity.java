package com.fenretix.potential;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher screen, also opened by a tapped notification
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
