/*
 * Shows the shopping widget's settings screen. It loads preference_widget_shopping, labels the
 * font and theme lists with their chosen entries, and sets the show checkbox from the shared
 * preferences file. It then listens on the default preferences and updates the font or theme
 * summary whenever either value changes. WidgetShoppingSetting hosts the fragment, and the choices
 * live only in the stored preferences.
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

public class WidgetShoppingFragment extends PreferenceFragment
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

        addPreferencesFromResource(R.xml.preference_widget_shopping);
        preferences_widget_font = (ListPreference) findPreference("preferences_widget_font_shopping");
        preference_widget_showcom = (CheckBoxPreference) findPreference ("preferences_widget_shoppingshowcom");
        // The summary is the label of the stored font value. It is null if that value matches no
        // entry in the list.
        preferences_widget_font.setSummary (preferences_widget_font.getEntry ());
        preferences_widget_theme = (ListPreference) findPreference("preferences_widget_theme_shopping");
        preferences_widget_theme.setSummary(preferences_widget_theme.getEntry());
        String packageName = context.getPackageName();
        // The file named packageName + "_preferences" is the same one the default preferences use.
        // MODE_MULTI_PROCESS lets this read see values written by another process.
        SharedPreferences setting = context.getSharedPreferences(packageName+"_preferences",  Context.MODE_MULTI_PROCESS);
        // If the key has never been saved, the checkbox shows as unchecked.
        boolean listshowcheck = setting.getBoolean("preferences_widget_shoppingshowcom",false);
        if(listshowcheck){
            preference_widget_showcom.setChecked(true);
        }else{
            preference_widget_showcom.setChecked(false);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences (context);
        // Registration happens only after every field above is found, so the callback never meets
        // an unset field.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the shopping font and theme keys change a summary. The checkbox key and any
        // unrelated key do nothing here.
        if (key.equals ("preferences_widget_font_shopping")) {
            preferences_widget_font.setSummary (preferences_widget_font.getEntry ());
        }else if (key.equals("preferences_widget_theme_shopping")) {
            preferences_widget_theme.setSummary(preferences_widget_theme.getEntry());
        }
    }
}
