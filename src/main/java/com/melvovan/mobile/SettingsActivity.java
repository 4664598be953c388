/*
 * A preference screen built from R.xml.preferences. It shows the current time zone and
 * results-per-page values in their summaries and restarts itself after either one changes, so the
 * summaries are rebuilt. While the time zone is "Automatic", the "dst" checkbox is disabled; on
 * switching to Automatic it is ticked if the device zone has daylight-saving rules. On a first
 * login without rememberMe, the screen ticks "automatic_login" once and clears the flag in the
 * separate "prefs" file.
 */
package com.melvovan.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;

import java.util.TimeZone;

public class SettingsActivity extends PreferenceActivity {
       /** Called when the activity is first created. */
       @Override
       public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           addPreferencesFromResource(R.xml.preferences);
           
           ListPreference tz = (ListPreference)findPreference("timezones");
           tz.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
       	    
           	@Override
           	public boolean onPreferenceChange(Preference preference, Object newValue) {
           		CheckBoxPreference dst = (CheckBoxPreference)findPreference("dst");
           		
           		// Compares the new entry value case-sensitively with "Automatic", while the
           		// startup check below uses a lowercase contains.
           		if(((String)newValue).equals("Automatic"))
           		{
           			// useDaylightTime reports whether the zone has daylight-saving rules at all,
           			// not whether they apply today. If it is false, the checkbox is left as it
           			// was.
           			if(TimeZone.getDefault().useDaylightTime())
           			{
           			dst.setChecked(true);
           			}
           			dst.setEnabled(false);
           		}
           		else
           			dst.setEnabled(true);
           		
           		// Restart the screen so the summaries show the new value
           		startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));
           		finish();
               
           // Returning true lets the preference store the new value; false would reject the
           // change.
           return true;                                        
       }
       });
           
           // getValue must not be null here, or the toLowerCase call below throws
           // NullPointerException.
           tz.setSummary("Currently set to " + tz.getValue() + ".");
           
           CheckBoxPreference dst = (CheckBoxPreference)findPreference("dst");
           
           if(tz.getValue().toLowerCase().contains("automatic"))
        	   dst.setEnabled(false);
           
           ListPreference rpp = (ListPreference)findPreference("results_per_page");
           
           rpp.setSummary("Currently set to " + rpp.getValue() + ".");
           
           rpp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
       	    
           	@Override
           	public boolean onPreferenceChange(Preference preference, Object newValue) {               
           		finish();
           		startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));
           		finish();
               
           return true;                                        
       }
       });
           // "prefs" is a separate file from the default preferences this screen edits.
           SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);
           
           boolean firstLogin = sp.getBoolean("first_login", false);
           
           if(firstLogin && !sp.getBoolean("rememberMe", false))
           {
        	   CheckBoxPreference autoLog = (CheckBoxPreference)findPreference("automatic_login");
        	   autoLog.setChecked(true);        	   
        	   
        	   // Clearing first_login makes the automatic_login tick happen only once.
        	   sp.edit().putBoolean("first_login", false).commit();
           }
       }

       @Override
       public boolean onCreateOptionsMenu(Menu menu) {
           // Returning false shows no options menu.
           return false;
       }
       
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
}
