package com.dalnotra.tarc;

import android.os.Bundle;

public class TARCActivity extends DrawerActivity {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set after super.onCreate, so DrawerActivity's setup runs first.
		setContentView(R.layout.activity_tarc);
	}
}
