package fr.zenletec.android.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import fr.zenletec.android.R;

/**
 * Settings screen: the connection type that API.getAppropriateVideoUrl reads, and the copyright
 * info.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
