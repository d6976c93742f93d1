package com.example.xun.myapplication2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen over the default shared preferences: the login's account and password.
 */
public class PrefActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
    }
}
