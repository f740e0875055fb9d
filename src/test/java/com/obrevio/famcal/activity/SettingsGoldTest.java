/*
 * Robolectric tests that drive the settings, export and Gold screens through real activities and
 * dialogs. Each checks the results in the local database, MyApplication's static flags, shared
 * preferences and the intents the screens start. Every test starts from setUp's fresh start and
 * new family. StartJobs helpers open settings fragments, click preferences and pick up the next
 * started activity, and FamilyFixture.await waits for background work, failing after about 30 s.
 */
package com.obrevio.famcal.activity;

import static com.obrevio.famcal.FamilyFixture.await;
import static com.obrevio.famcal.FamilyFixture.idle;
import static com.obrevio.famcal.activity.StartJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.RateDialog;
import com.obrevio.famcal.dialog.RemindGoldDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/** Settings, export and print, and the Gold screen with its gates (billing answers unpaid). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsGoldTest {
    private String email;

    @Before
    public void setUp() throws Exception {
        cleanstart();
        // The returned email also serves as the user ID in the database lookups below.
        email = family();
    }

    @Test
    public void generalSettingsAreKeptForTheUser() throws Exception {
        Activity general = Robolectric.buildActivity(GeneralSetting.class).setup().get();
        assertFalse("the first opening restarts nothing", general.isFinishing());
        PreferenceFragment screen = settings(general);
        click(screen, "user_theme");
        // This picks position 2 of the theme choice list; the asserts expect theme 2 both in the
        // user row and in MyApplication.whichtheme.
        shadowOf((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.choice_item_lv)).performItemClick(2);
        ((ListPreference) screen.findPreference("setting_firstday")).setValue("1");
        ((ListPreference) screen.findPreference("setting_duration")).setValue("3");
        ((CheckBoxPreference) screen.findPreference("user_24hourformat")).setChecked(true);
        // Each value is read back through a fresh query, so every preference change must already
        // be written to the user row.
        CircleDBHelper db = new CircleDBHelper(app);
        assertEquals(2, db.getuserbyuserID(email).getUserTheme());
        assertEquals(2, MyApplication.whichtheme);
        assertEquals(1, db.getuserbyuserID(email).getFirstDayofWeek());
        assertEquals(3, db.getuserbyuserID(email).getDefaultDuration());
        assertEquals(1, db.getuserbyuserID(email).getHourformat());

        ((ListPreference) screen.findPreference("setting_language")).setValue("1");
        // Language value "1" must switch the default locale to German at once. The screen is then
        // expected to start a new GeneralSetting, which is reopened to turn on dark mode.
        assertEquals(Locale.GERMANY, Locale.getDefault());
        next(general, GeneralSetting.class);
        ((CheckBoxPreference) settings(Robolectric.buildActivity(GeneralSetting.class).setup().get()).findPreference("user_darkmode")).setChecked(true);
        assertTrue(MyApplication.backtheme);
    }

    @Test
    public void aDayIsSentByMailAndAMonthPrinted() throws Exception {
        // A fake mail app is registered for ACTION_SEND with this type so that sharing has a
        // target to resolve.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc882"), mail);
        Activity choice = Robolectric.buildActivity(ExportSetActivity.class).setup().get();
        choice.findViewById(R.id.email_rl).performClick();
        Activity export = open(choice, ExportActivity.class);
        menu(export, R.id.save_rl);
        await(() -> shadowOf(export).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(export).getNextStartedActivity();
        // The picture is read from the intent wrapped inside the chooser, and it must be served
        // through the app's FileProvider authority under the name print.jpg.
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.beesoft.famcal.huawei.fileProvider", picture.getAuthority());
        assertTrue(picture.getPath().endsWith("print.jpg"));

        choice.findViewById(R.id.print_rl).performClick();
        Activity print = open(choice, ExportActivity.class);
        ((ViewPager) print.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The file is deleted first so that the await passes only once saving writes it again.
        File jpg = new File(android.os.Environment.getExternalStorageDirectory(), "FamCal/IMAGESFOLDER/print.jpg");
        jpg.delete();
        menu(print, R.id.save_rl);
        await(jpg::exists);
    }

    @Test
    public void goldStaysShutWhileBillingAnswersUnpaid() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceFragment screen = settings(settings);
        assertNotNull(screen.findPreference("circle_gold"));
        click(screen, "circle_gold");
        Activity gold = open(settings, CircleGold.class);
        // The price text fills in asynchronously from billing, so the test waits for it before
        // checking the amount.
        await(() -> ((TextView) gold.findViewById(R.id.money_tv2)).getText().length() > 0);
        assertEquals("$25.00", ((TextView) gold.findViewById(R.id.money_tv2)).getText().toString());
        // With billing answering unpaid, the buy tap leaves the Gold screen open and isIAB false,
        // and the view list keeps its free entries (viewstringfreeall).
        gold.findViewById(R.id.buy_lin2).performClick();
        idle();
        assertFalse(gold.isFinishing());
        assertFalse(MyApplication.isIAB);
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.viewstringfreeall)),
                Arrays.asList(((ListPreference) settings(Robolectric.buildActivity(GeneralSetting.class).setup().get()).findPreference("user_view")).getEntries()));

        // Confirming the reminder dialog opens CircleGold with from set to the value given to the
        // dialog, here 3.
        new RemindGoldDialog(settings, 3).show();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, next(settings, CircleGold.class).getIntExtra("from", 0));
    }

    @Test
    public void aNewFamilyIsNotGold() throws Exception {
        // Merely starting StartActivity, with no purchase, must leave isIAB false and GoldHelper
        // reporting not gold at the current time.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertFalse(MyApplication.isIAB);
        assertFalse(com.obrevio.famcal.helper.GoldHelper.getstaticisgold(new CircleDBHelper(app).getuserbyuserID(email), System.currentTimeMillis()));
    }

    @Test
    public void ratingStopsThePromptAndOpensTheStorePage() throws Exception {
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        new RateDialog().show(host.getFragmentManager(), "");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive answer sets flag_dont_show in the app_rater preferences, which stops later
        // prompts, and starts an ACTION_VIEW intent for the store URL taken from resources.
        assertTrue(app.getSharedPreferences("app_rater", 0).getBoolean("flag_dont_show", false));
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.androidappurl), store.getDataString());
    }
}
