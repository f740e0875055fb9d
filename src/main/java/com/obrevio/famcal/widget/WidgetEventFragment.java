/*
 * Preference screen for the events widget. It loads the events-widget preference XML, shows the
 * chosen font and theme as their summaries, and copies the stored show-end flag into its checkbox.
 * Clicking the days-ahead entry opens a SeekBarDialog to pick that count. Font and theme summaries
 * stay current through a listener on the default shared preferences, registered in onCreate and
 * removed in onDestroy.
 */
package com.obrevio.famcal.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.beesoft.famcal.huawei.R;

@SuppressWarnings("deprecation")
public class WidgetEventFragment extends PreferenceFragment implements
        OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener {
	private SharedPreferences prefs;
	/**
	 * Context Reference to this instance
	 */
	private Activity context;
	private ListPreference preferences_widget_font;
	private ListPreference preferences_widget_theme;
	private Preference shownext_pr;
	private CheckBoxPreference preference_widget_showend;
	/**
	 * Stored days-ahead count, 7 when none is saved; used only to build the first summary.
	 */
	private int firstnum;
	private String dayString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		addPreferencesFromResource(R.xml.preference_widget_events);

		preferences_widget_font = (ListPreference) findPreference("preferences_widget_font_event");
		preferences_widget_theme = (ListPreference) findPreference("preferences_widget_theme_event");
		shownext_pr=(Preference) findPreference("preferences_widget_eventshownext");
		preference_widget_showend=(CheckBoxPreference) findPreference("preferences_widget_eventshowend");
		preferences_widget_font
				.setSummary(preferences_widget_font.getEntry());
		preferences_widget_theme.setSummary(preferences_widget_theme
				.getEntry());
		String packagenameString=context.getPackageName();
		// Reads the package-named preferences file directly rather than through PreferenceManager.
		SharedPreferences sharedpreference=context.getSharedPreferences(packagenameString+"_preferences", Context.MODE_MULTI_PROCESS);
		if(sharedpreference.getBoolean("preferences_widget_eventshowend", false)){
			preference_widget_showend.setChecked(true);
		}else{
			preference_widget_showend.setChecked(false);
		}
		firstnum=sharedpreference.getInt("widget_eventnextday", 7);
		dayString=getString(R.string.day);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);

		// The summary is the count plus the localized day word, for example 7 followed by that
		// word when nothing is stored.
		shownext_pr.setSummary(firstnum+" "+dayString);
		shownext_pr.setOnPreferenceClickListener(this);
	}

	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Only the font and theme keys refresh summaries here; the days-ahead summary is left to the
	 * dialog, which is handed shownext_pr.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("preferences_widget_font_event")) {
			preferences_widget_font.setSummary(preferences_widget_font
					.getEntry());
		} else if (key.equals("preferences_widget_theme_event")) {
			preferences_widget_theme.setSummary(preferences_widget_theme
					.getEntry());
		} 

	}



	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key=preference.getKey();
		if (key.equals("preferences_widget_eventshownext")) {
			// The dialog gets the preference itself and the day word; setTargetFragment links it
			// back to this fragment.
			SeekBarDialog nbinterval_dialog = new SeekBarDialog(
					context, shownext_pr, dayString);
			nbinterval_dialog.setTargetFragment(this, 0);

			nbinterval_dialog.show(getFragmentManager(), "");
		} 
		// Returning false leaves the click to the framework's default handling.
		return false;
	}

}
