/*
 * Builds the settings screen from an XML preference resource and keeps the palette popup
 * checkbox's summary text in step with its checked state: the summary is set once when the screen
 * is created and again on each change.
 */
package com.cyrebex.pixelmaker.fragments;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import com.cyrebex.pixelmaker.free.R;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);

        CheckBoxPreference popupSwitchPreference =
                (CheckBoxPreference) findPreference("palette_popup_on_first_tap");
        // The summary is set from the stored value first, because the listener below fires only on
        // later changes.
        popupSwitchPreference.setSummary(
                popupPreferenceSummary(popupSwitchPreference.isChecked()));

        popupSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is compared with Boolean.TRUE, so a null or non-Boolean value gives the
                // unchecked summary; returning true lets the new value be saved.
                preference.setSummary(popupPreferenceSummary(Boolean.TRUE.equals(newValue)));
                return true;
            }
        });
    }

    final String popupPreferenceSummary(boolean isChecked) {
        if (isChecked) {
            return "On touching any color";
        } else {
            return "On touching selected color";
        }
    }

}
