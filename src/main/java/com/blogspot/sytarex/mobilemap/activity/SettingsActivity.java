/*
 * Shows the preference screen built from the settings XML resource, and makes its "position" entry
 * open the system location source settings instead of storing a value of its own.
 */
package com.blogspot.sytarex.mobilemap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.provider.Settings;

import com.blogspot.sytarex.mobilemap.R;

public class SettingsActivity extends PreferenceActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.settings);
        
        // findPreference returns null if the XML has no "position" key, and the next line would
        // then throw, so this key must match the resource.
        final Preference position = findPreference("position");

        position.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                
                startLocationOptionsIntent();
                
                // Returning true marks the click as handled after the system settings screen has
                // been launched.
                return true;    
            }
            
            private void startLocationOptionsIntent(){
                
                Intent locationOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                
                startActivity(locationOptionsIntent);
            }
            
        });
    }
}
