package com.obrevio.famcal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.ShareinfoActivity;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.db.CircleDB;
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
 * Where the screens' tests begin: a family signed up against the cloud stand-ins (FAMCAL_CLOUD) and named on the
 * program's own screens, as a new user leaves the start. {@link #start()} then starts the program as its launcher
 * does and follows StartActivity to the main screen.
 */
public final class FamilyFixture {
    public final Application app = RuntimeEnvironment.getApplication();
    public final SharedPreferences sp = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    public final String email = "ann-" + UUID.randomUUID() + "@example.com";
    public final String circleID = UUID.randomUUID().toString();

    /** Signs up "Ann" (password "pw") as the owner of a new family and names the family "Smiths". */
    public static FamilyFixture signUp() throws Exception {
        reset();
        FamilyFixture family = new FamilyFixture();
        DbManagerTask task = new DbManagerTask(family.app, new AmazonClientManager(family.app), new CircleDBHelper(family.app));
        task.setnewuserinfo(family.circleID, UUID.randomUUID().toString(), "Ann", true, 5, 0);
        task.setemailandpassword(family.email, AESHelper.encode("pw"), null);
        task.executeOnExecutor(DbManagerType.QUERY_USER);
        await(() -> shadowOf(family.app).peekNextStartedActivity() != null);
        shadowOf(family.app).clearNextStartedActivities();

        ShareinfoActivity name = Robolectric.buildActivity(ShareinfoActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.familyname_et)).setText("Smiths");
        name.findViewById(R.id.ok_rl).performClick();
        idle();
        shadowOf(family.app).clearNextStartedActivities();
        return family;
    }

    /**
     * Robolectric gives each test a new application, but the program's singletons and static state live on:
     * back to a fresh start, unpaid, on a phone.
     */
    public static void reset() throws Exception {
        assertNotNull("start the cloud stand-ins first: eval \"$(stubs/cloud/start.sh)\"", AmazonClientManager.CLOUD);
        for (Field instance : new Field[]{SPHelper.class.getDeclaredField("spHelper"), EventBus.class.getDeclaredField("defaultInstance"),
                CircleDB.class.getDeclaredField("uniqueInstance")}) {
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

    /** Starts the program at StartActivity and returns the screen it leads to (the main screen, once signed up). */
    public Activity start() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertNotNull("StartActivity opened nothing", next);
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** The first view of this type in the tree (a dialog's picker, a pop-up's list). */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work the program started is done (at most 30 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("the job did not finish", done.getAsBoolean());
    }
}
