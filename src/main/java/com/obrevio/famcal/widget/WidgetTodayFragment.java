/*
 * Shows the settings screen for the today widget. It loads preference_widget_today and labels the
 * font and theme lists with their chosen entries. It also sets three show checkboxes, for
 * shopping, the list and notes, from the shared preferences file. It then listens on the default
 * preferences, and the listener rewrites a summary only when the font or theme value changes.
 * WidgetTodaySetting hosts the fragment, and the choices live only in the stored preferences.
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

public class WidgetTodayFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    private Activity context;
    private ListPreference preferences_widget_font;
    private ListPreference preferences_widget_theme;
    private CheckBoxPreference showshopping;
    private CheckBoxPreference showtask;
    private CheckBoxPreference shownote;
    private SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        addPreferencesFromResource(R.xml.preference_widget_today);
        // Every key used in this class ends in "_day". The three checkbox keys are read from both
        // the preference screen and the shared file.
        preferences_widget_font = (ListPreference) findPreference("preferences_widget_font_day");

        preferences_widget_theme = (ListPreference) findPreference("preferences_widget_theme_day");
        showshopping = (CheckBoxPreference) findPreference ("preferences_widget_showshopping_day");
        showtask = (CheckBoxPreference) findPreference ("preferences_widget_showlist_day");
        shownote = (CheckBoxPreference) findPreference ("preferences_widget_shownote_day");

        // getEntry maps the stored font value to its visible label. It returns null when no entry
        // matches.
        preferences_widget_font.setSummary (preferences_widget_font.getEntry ());

        preferences_widget_theme.setSummary(preferences_widget_theme.getEntry());

        String packageName = context.getPackageName();
        // The file named packageName + "_preferences" is the same one the default preferences use.
        // MODE_MULTI_PROCESS lets this read pick up values written by another process.
        SharedPreferences setting = context.getSharedPreferences(packageName+"_preferences",  Context.MODE_MULTI_PROCESS);
        // Each of the three flags defaults to false, so a key that has never been saved leaves its
        // checkbox unchecked.
        boolean note = setting.getBoolean("preferences_widget_shownote_day",false);
        boolean list = setting.getBoolean("preferences_widget_showlist_day",false);
        boolean shopping = setting.getBoolean("preferences_widget_showshopping_day",false);
        // Each checkbox below is set to its stored flag: note to shownote, list to showtask, and
        // shopping to showshopping.
        if(note){
            shownote.setChecked(true);
        }else{
            shownote.setChecked(false);
        }

        if(list){
            showtask.setChecked(true);
        }else {
            showtask.setChecked(false);
        }

        if(shopping){
            showshopping.setChecked(true);
        }else{
            showshopping.setChecked(false);
        }



        prefs = PreferenceManager.getDefaultSharedPreferences (context);
        // The listener is registered after all five preference fields are found, so the callback
        // can use any of them.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the font and theme keys rewrite a summary. The three checkbox keys match their own
        // branches, which do nothing, and any other key falls through.
        if (key.equals ("preferences_widget_font_day")) {
            preferences_widget_font.setSummary (preferences_widget_font.getEntry ());
        }else if (key.equals("preferences_widget_theme_day")) {
            preferences_widget_theme.setSummary(preferences_widget_theme.getEntry());
        }else if(key.equals("preferences_widget_showshopping_day")){

        }else if(key.equals("preferences_widget_showlist_day")){

        }else if(key.equals("preferences_widget_shownote_day")){

        }
    }

}
