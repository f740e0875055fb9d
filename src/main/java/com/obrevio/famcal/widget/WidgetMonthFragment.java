/*
 * Shows the month widget's settings screen. It loads preference_widget_month, labels the theme
 * list with its chosen entry, and listens on the default shared preferences. When the user picks
 * another theme, the summary changes to match while the screen stays open.
 */
package com.obrevio.famcal.widget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.beesoft.famcal.huawei.R;

public class WidgetMonthFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    private Activity context;
    private ListPreference preferences_widget_theme;
    private SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        addPreferencesFromResource(R.xml.preference_widget_month);

        preferences_widget_theme = (ListPreference) findPreference("preferences_widget_theme_month");
        // The summary is the label of the stored theme value. It is null if that value matches
        // none of the list's entries.
        preferences_widget_theme.setSummary(preferences_widget_theme.getEntry());


        String packageName = context.getPackageName();

        prefs = PreferenceManager.getDefaultSharedPreferences (context);

        // The listener is registered after preferences_widget_theme is found, so the callback can
        // use that field safely.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the theme key causes a change. Every other key in the shared file is ignored.
        if (key.equals("preferences_widget_theme_month")) {
            preferences_widget_theme.setSummary(preferences_widget_theme.getEntry());
        }


    }

}
