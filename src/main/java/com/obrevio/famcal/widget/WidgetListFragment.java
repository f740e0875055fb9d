/*
 * Shows the settings screen for the list widget. It loads the preference_widget_list preferences,
 * labels the font and theme lists with their chosen entries, and sets the show checkbox from the
 * shared preferences file. It then listens on the default preferences, so each later font or theme
 * choice updates that list's summary while the screen is open. WidgetListSetting hosts this
 * fragment and reads nothing back from it; the choices exist only as stored preference values.
 */
package com.obrevio.famcal.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.beesoft.famcal.huawei.R;

public class WidgetListFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    private Activity context;
    private ListPreference preferences_widget_font;
    private ListPreference preferences_widget_theme;
    private SharedPreferences prefs;
    private CheckBoxPreference preference_widget_showcom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        addPreferencesFromResource(R.xml.preference_widget_list);
        preferences_widget_font = (ListPreference) findPreference("preferences_widget_font_list");
        preference_widget_showcom = (CheckBoxPreference) findPreference ("preferences_widget_listshowcom");
        // getEntry returns the label that matches the stored value, so the summary shows the
        // chosen font's name. It is null if the stored value matches no entry.
        preferences_widget_font.setSummary (preferences_widget_font.getEntry ());
        preferences_widget_theme = (ListPreference) findPreference("preferences_widget_theme_list");
        preferences_widget_theme.setSummary(preferences_widget_theme.getEntry());
        String packageName = context.getPackageName();
        // packageName + "_preferences" is the file name the default preferences use, so this reads
        // the same file the checkbox writes to. MODE_MULTI_PROCESS makes the read pick up values
        // written by another process.
        SharedPreferences setting = context.getSharedPreferences(packageName+"_preferences",  Context.MODE_MULTI_PROCESS);
        // The checkbox starts unchecked if the key has never been saved.
        boolean listshowcheck = setting.getBoolean("preferences_widget_listshowcom",false);
        if(listshowcheck){
            preference_widget_showcom.setChecked(true);
        }else{
            preference_widget_showcom.setChecked(false);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences (context);
        // The listener is registered only after all the fields above are set, so the callback
        // always finds them in place.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two list keys update a summary. The checkbox key and any unrelated key in the
        // shared file fall through without effect.
        if (key.equals ("preferences_widget_font_list")) {
            preferences_widget_font.setSummary (preferences_widget_font.getEntry ());
        }else if (key.equals("preferences_widget_theme_list")) {
            preferences_widget_theme.setSummary(preferences_widget_theme.getEntry());
        }
    }
}
