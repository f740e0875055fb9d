package com.obrevio.famcal.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The clicks the settings and Gold tests share: the main screen, its settings entry, preference rows. */
final class SettingsScreens {
    private SettingsScreens() {
    }

    /**
     * The main screen of the signed-up family. The permission dialog it asks for comes and goes (a pause and a
     * resume), as on a phone, so that leaving it later stops its 15-second check of the user.
     */
    static Activity main(FamilyFixture family) throws Exception {
        Activity main = family.start();
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(main);
        ins.callActivityOnResume(main);
        return main;
    }

    /** The settings hub, opened from the main screen's drawer, which it covers. */
    static Activity settings(Activity main) throws Exception {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.setting_rl).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        return next(main, "com.obrevio.famcal.activity.SettingActivity");
    }

    static PreferenceFragment screen(Activity host) {
        return (PreferenceFragment) host.getFragmentManager().findFragmentById(R.id.setting_fl);
    }

    /** Taps the row of the preference with the given key. */
    static void click(PreferenceFragment screen, String key) {
        Preference p = screen.findPreference(key);
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == p) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                FamilyFixture.idle();
                return;
            }
        }
        fail("no row " + key);
    }

    /** Taps a list preference's row and then the given entry of the list it opens. */
    static void pick(PreferenceFragment screen, String key, int entry) {
        click(screen, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        FamilyFixture.idle();
    }

    /** The intent the screen started last, which must open the given class. */
    static Intent started(Activity from, String cls) {
        FamilyFixture.idle();
        Intent last = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls)) {
                last = i;
            }
        }
        assertNotNull(from.getClass().getSimpleName() + " did not open " + cls, last);
        return last;
    }

    /** Opens the screen the given one started. */
    static Activity next(Activity from, String cls) throws Exception {
        Intent i = started(from, cls);
        Activity a = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), i).setup().get();
        FamilyFixture.idle();
        return a;
    }
}
