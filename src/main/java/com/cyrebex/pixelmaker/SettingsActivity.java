/*
 * Settings screen that asks Prefs to set up initial setting values before the settings layout is
 * inflated.
 */
package com.cyrebex.pixelmaker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyrebex.pixelmaker.domain.Prefs;

public class SettingsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Prefs(this).ensureSettingsInitialValues();
        setContentView(com.cyrebex.pixelmaker.free.R.layout.settings_layout);
    }
}
