/*
 * Holds the shared state and steps of the account tests. cleanstart binds the application and its
 * default preferences, and family() brings a signed-up family past the first start. next, open,
 * menu, settings and click then act on screens as a user would, and open, menu and click each run
 * pending main-thread work through FamilyFixture.idle afterwards.
 */
package com.obrevio.famcal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

import androidx.appcompat.widget.Toolbar;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * What the start/account/settings job tests share: a clean start (FamilyFixture.reset), FamilyFixture's family, and
 * the user's clicks.
 */
class StartJobs {
    /**
     * Static and rebound by cleanstart before each test, so the helpers and the tests share one
     * application and one preferences store.
     */
    static Application app;
    static SharedPreferences sp;

    static void cleanstart() throws Exception {
        FamilyFixture.reset();
        app = RuntimeEnvironment.getApplication();
        // packageName_preferences is the file Android's default shared preferences use, so this is
        // the same store the app's preference screens write.
        sp = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** FamilyFixture's family (Ann, password "pw", the Smiths), past the consent and StartActivity's first run. */
    static String family() throws Exception {
        String email = FamilyFixture.signUp().email;
        sp.edit().putBoolean("haspermission", true).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        // A non-empty setting_language is taken as the sign that StartActivity's first run is
        // done; the started activities are then cleared so next sees only later screens.
        FamilyFixture.await(() -> !sp.getString("setting_language", "").equals(""));
        shadowOf(app).clearNextStartedActivities();
        return email;
    }

    /** The next screen the user sees (reminder services and mail choosers started meanwhile are passed over). */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents with no component, or with a class name ending in WidgetInActivity, are skipped
        // until a matching screen or the end of the queue.
        while (intent != null && (intent.getComponent() == null || intent.getComponent().getClassName().endsWith("WidgetInActivity"))) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Activity from, Class<T> expected) {
        // The screen is built from the exact intent that was started, so its extras reach the new
        // activity.
        T activity = Robolectric.buildActivity(expected, next(from, expected)).setup().get();
        FamilyFixture.idle();
        return activity;
    }

    static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        FamilyFixture.idle();
    }

    static PreferenceFragment settings(Activity host) {
        return (PreferenceFragment) host.getFragmentManager().findFragmentById(R.id.setting_fl);
    }

    static void click(PreferenceFragment fragment, String key) {
        // findPreference returns null for an unknown key, so a mistyped key ends the test with a
        // NullPointerException here.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        FamilyFixture.idle();
    }
}
