package com.obrevio.famcal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;

import androidx.appcompat.widget.Toolbar;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.AESHelper;
import com.obrevio.famcal.helper.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the start/account/settings job tests share: a clean start (the app's static state, SPHelper's and EventBus's
 * instances included, outlives a test), a family made through DbManagerTask against the cloud stand-ins
 * (FAMCAL_CLOUD), and the user's clicks.
 */
class StartJobs {
    static Application app;
    static SharedPreferences sp;

    static void cleanstart() throws Exception {
        assertNotNull("start the cloud stand-ins first: eval \"$(stubs/cloud/start.sh)\"", AmazonClientManager.CLOUD);
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        for (Field instance : new Field[]{SPHelper.class.getDeclaredField("spHelper"), EventBus.class.getDeclaredField("defaultInstance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MyApplication.isIAB = false;
        MyApplication.ispro = false;
        MyApplication.backtheme = false;
        MyApplication.whichtheme = 0;
        MyApplication.ispad = false;
        MyApplication.dbManagerTask = null;
    }

    /** A signed-up owner of a named family, past the consent; returns the e-mail. */
    static String family(String name, String password) throws Exception {
        String email = name.toLowerCase() + "-" + UUID.randomUUID() + "@example.com";
        DbManagerTask task = new DbManagerTask(app, new AmazonClientManager(app), new CircleDBHelper(app));
        task.setnewuserinfo(UUID.randomUUID().toString(), UUID.randomUUID().toString(), name, true, 5, 0);
        task.setemailandpassword(email, AESHelper.encode(password), null);
        task.executeOnExecutor(DbManagerType.QUERY_USER);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).clearNextStartedActivities();
        CircleDBHelper db = new CircleDBHelper(app);
        UserDao owner = db.getuserbyuserID(email);
        owner.setCircleName(name + "s");
        db.updateusercoloum("circleName", owner);
        sp.edit().putBoolean("haspermission", true).commit();
        // StartActivity's first-run settings (language, folders) the screens read
        Robolectric.buildActivity(StartActivity.class).setup();
        await(() -> !sp.getString("setting_language", "").equals(""));
        shadowOf(app).clearNextStartedActivities();
        return email;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the job did not finish", done.getAsBoolean());
    }

    /** The next screen the user sees (reminder services and mail choosers started meanwhile are passed over). */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || intent.getComponent().getClassName().endsWith("WidgetInActivity"))) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Activity from, Class<T> expected) {
        T activity = Robolectric.buildActivity(expected, next(from, expected)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PreferenceFragment settings(Activity host) {
        return (PreferenceFragment) host.getFragmentManager().findFragmentById(R.id.setting_fl);
    }

    static void click(PreferenceFragment fragment, String key) {
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
