/*
 * Shows a static about screen, wrapped in the navigation drawer by DrawerActivity's overridden
 * setContentView.
 */
package com.dalnotra.tarc;

import android.os.Bundle;

public class AboutZeroBusActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_zerobus);
    }
}
