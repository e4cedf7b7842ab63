/*
 * Base settings screen that reads the app's settings and locale, builds the preference list from
 * XML, puts the app version in the version entry's title and keeps three summaries in step with
 * the MBTPreferences values. While the activity is resumed it listens to the default shared
 * preferences. Each change rereads all settings and refreshes the summaries, and a language change
 * also applies the new locale. Subclasses supply the application object and showPreferences.
 */
package com.draribex.monobluetooth;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.util.Locale;

public abstract class PreferencesActivityBase extends  PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	Preference restore_delay;
	Preference attempts_count;
	Preference tries_interval;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setSummaries formats the static MBTPreferences values, so settings are read before the
        // screen is built.
        this.getMBTApplication().readSettings(getApplicationContext());
        this.getMBTApplication().readLocale(getApplicationContext());
        
        addPreferencesFromResource(R.xml.preferences);
        
		Preference version = findPreference(MBTConstants.VERSION_NAME);
		
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, the title keeps whatever the XML gave it.
			version.setTitle(getResourceString(R.string.Version)+" "+pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
	    
	    // These lookups must follow addPreferencesFromResource, because findPreference searches
	    // the inflated hierarchy.
	    restore_delay = findPreference(MBTConstants.RESTORE_DELAY);	    
	    attempts_count = findPreference(MBTConstants.ATTEMPTS_COUNT);
	    tries_interval = findPreference(MBTConstants.TRIES_INTERVAL);
	    setSummaries();
    }
	
	void setSummaries() {
	    restore_delay.setSummary(formatSeconds(R.string.Time_before_restoring, MBTPreferences.restore_delay));
	    attempts_count.setSummary(formatTimes(R.string.Count_tries_to_restore, MBTPreferences.attempts_count));
	    tries_interval.setSummary(formatSeconds(R.string.Define_time_between_tries, MBTPreferences.tries_interval));
	}
    
	String getResourceString(int id) {
	   return getApplicationContext().getResources().getString(id);
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();

        // Changes are only delivered between onResume and onPause, so edits made while paused do
        // not refresh the summaries.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
		  // All settings are reread whatever the key, so the summaries show whichever value
		  // changed.
		  this.getMBTApplication().readSettings(getApplicationContext());
		  setSummaries();
          if (MBTConstants.LANGUAGE.equals(key)) {
             // Falls back to MBTConstants.EN when no language is stored.
             String lang = preferences.getString(MBTConstants.LANGUAGE, MBTConstants.EN);
             setLocale(lang);
          }
    }
	
	abstract protected MBTApplication getMBTApplication();
	
	abstract protected void showPreferences();
	
	protected void showMainActivity() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // super.onKeyDown is always called afterwards, so default back handling still runs after
	    // the hook.
	    if ( keyCode == KeyEvent.KEYCODE_BACK ) {
	       showMainActivity();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	protected String formatTimes(int id, int value) 
	{
		String template, valueText;
		Resources r = this.getApplicationContext().getResources();
		template = r.getString(id);
		// A value of 1 picks the singular string; any other value, 0 included, picks the plural.
		// For example, 3 formats d_attempts with 3, and that text fills the template's
		// placeholder.
		if (value == 1) {
		   valueText = String.format(r.getString(R.string.d_attempt), value);
		} else {
		   valueText = String.format(r.getString(R.string.d_attempts), value);
		}
		return String.format(template, valueText);
	}

	protected String formatSeconds(int id, int value) {
		String template, valueText;
		Resources r = this.getApplicationContext().getResources();
		template = r.getString(id);
		// Same pattern with the millisecond strings: only 1 takes d_millisecond.
		if (value == 1) {
		   valueText = String.format(r.getString(R.string.d_millisecond), value);
		} else {
		   valueText = String.format(r.getString(R.string.d_milliseconds), value);
		}

		return String.format(template, valueText);
	}

	public void setLocale(String lang) {
		// The locale is set as the JVM default and written into the base context's resources.
		// Control then passes to the subclass's showPreferences.
		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, null);
		showPreferences();
	}



}
