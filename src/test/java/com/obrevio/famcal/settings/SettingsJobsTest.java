/*
 * Three Robolectric tests drive the settings screens through the SettingsScreens helpers, starting
 * each time from a newly signed-up family's main screen. The first taps every hub row and checks
 * which screen or intent each one starts, ending with sign-out. The second changes each general
 * setting and reads the result back from SharedPreferences, the local CircleDBHelper rows, the
 * MyApplication static fields and finally the cloud member record. The third seeds the "app_rater"
 * preferences and restarts the program to check when the rating dialog appears. Each dialog is
 * reached through ShadowDialog.getLatestDialog, so the tests depend on the order of taps.
 */
package com.obrevio.famcal.settings;

import static com.obrevio.famcal.settings.SettingsScreens.click;
import static com.obrevio.famcal.settings.SettingsScreens.main;
import static com.obrevio.famcal.settings.SettingsScreens.next;
import static com.obrevio.famcal.settings.SettingsScreens.pick;
import static com.obrevio.famcal.settings.SettingsScreens.screen;
import static com.obrevio.famcal.settings.SettingsScreens.settings;
import static com.obrevio.famcal.settings.SettingsScreens.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.AddMemberActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.dao.FamilyMember;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.UUID;

/** The settings hub, general settings and the rate prompt, run from the family's main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Test
    public void theSettingsHubOpensEachEntryAndSignsOut() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        Activity hub = settings(main(family));
        PreferenceFragment screen = screen(hub);
        // Each pair holds a preference key and the simple name of the activity its row must start,
        // and started() prefixes the activity package.
        String[][] entries = {{"user_info", "MyFamilyActivity"}, {"setting_general", "GeneralSetting"},
                {"circle_gold", "CircleGold"}, {"setting_privacy", "PrivacyPolicy"}};
        for (String[] entry : entries) {
            click(screen, entry[0]);
            started(hub, "com.obrevio.famcal.activity." + entry[1]);
        }

        // A mail activity is registered for text/plain ACTION_SEND. Without it the shadow package
        // manager resolves nothing, and the contact row has no mail app to target.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(family.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        click(screen, "setting_contact");
        // The contact row starts a wrapper intent, and the actual mail intent travels inside it as
        // EXTRA_INTENT.
        Intent feedback = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@mail.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail intent is pinned to the one package that resolved it.
        assertEquals("com.example.mail", feedback.getPackage());

        click(screen, "setting_signout");
        started(hub, "com.obrevio.famcal.activity.Welcoming");
        // The defaults are chosen so that a missing key fails: true for the signed-in flag, and
        // null rather than "" for the user ID.
        assertFalse(family.sp.getBoolean("hassingin", true));
        assertEquals("", family.sp.getString("userID", null));
    }

    @Test
    public void generalSettingsAreKeptAndUploaded() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        Activity main = main(family);
        // A second member is added so that the member-choice dialogs below have a name at row 2.
        AddMemberActivity member = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        ((EditText) member.findViewById(R.id.send_name)).setText("Bob");
        // The random address keeps this member distinct from any other member record.
        String bob = "bob-" + UUID.randomUUID() + "@example.com";
        ((EditText) member.findViewById(R.id.send_email)).setText(bob);
        ((Toolbar) member.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        // Waits until the add-member screen finishes, so the member exists before the dialogs list
        // it.
        FamilyFixture.await(member::isFinishing);
        Activity hub = settings(main);
        click(screen(hub), "setting_general");
        Activity general = next(hub, "com.obrevio.famcal.activity.GeneralSetting");
        PreferenceFragment screen = screen(general);
        CircleDBHelper db = new CircleDBHelper(family.app);

        // Example: entry 1 of the font-size list sets MyApplication.DisplayTextSize to 2 and shows
        // "Large" as the summary.
        pick(screen, "fontsize", 1);
        assertEquals(2, MyApplication.DisplayTextSize);
        assertEquals("Large", screen.findPreference("fontsize").getSummary());
        // Entry 3 of the view list shows "Week" and stores 9 as the family's view in its local
        // user row.
        pick(screen, "user_view", 3);
        assertEquals("Week", screen.findPreference("user_view").getSummary());
        assertEquals(9, db.getuserbyuserID(family.email).getWhichview());

        // The time-zone dialog filters its list as the search text changes. "Atlantis" leaves 0
        // rows, and "Tokyo" puts Asia/Tokyo at row 0.
        click(screen, "timezone");
        Dialog zones = ShadowDialog.getLatestDialog();
        EditText search = zones.findViewById(R.id.timezone_search);
        ListView found = zones.findViewById(R.id.timezone_lv);
        search.setText("Atlantis");
        assertEquals("a place with no time zone finds none", 0, found.getAdapter().getCount());
        search.setText("Tokyo");
        found.performItemClick(null, 0, 0);
        FamilyFixture.idle();
        // The zone is checked both as the raw preference and through SPHelper's TimeZone.
        assertEquals("Asia/Tokyo", family.sp.getString("timezone", ""));
        assertEquals("Asia/Tokyo", SPHelper.getInstance(family.app).getTimeZone().getID());

        String bobID = db.getuserbyuserID(bob).getUserID();
        // Both default-member rows open the same choice layout. The same steps pick row 2 and
        // confirm with the positive button.
        for (String key : new String[]{"setting_defaultmember", "setting_defaultnotify"}) {
            click(screen, key);
            AlertDialog who = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView names = who.findViewById(R.id.choice_item_lv);
            assertEquals("Bob", names.getAdapter().getItem(2));
            names.performItemClick(null, 2, 2);
            who.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            FamilyFixture.idle();
        }
        // The stored default is the member's user ID, while the summary shows the member's name.
        assertEquals(bobID, SPHelper.getInstance(family.app).getDefaultWhoMembers());
        assertEquals(bobID, SPHelper.getInstance(family.app).getDefaultNotifyMembers());
        assertEquals("Bob", screen.findPreference("setting_defaultnotify").getSummary().toString());

        click(screen, "colorforjointevents");
        GridView colours = ShadowDialog.getLatestDialog().findViewById(R.id.colors_gridView);
        // Builds the grid cell for position 5 and clicks its inner calendarColorLayout. The joint
        // colour is then stored as 5 in the local user row.
        colours.getAdapter().getView(5, null, colours).findViewById(R.id.calendarColorLayout).performClick();
        assertEquals(5, db.getuserbyuserID(family.email).getJointColor());

        // Earlier starts are cleared so that the next started-for-result intent is the tone
        // picker's.
        shadowOf(general).clearNextStartedActivities();
        click(screen, "tone");
        Intent picker = shadowOf(general).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri chime = Uri.parse("content://media/internal/audio/media/12");
        // Robolectric's media player shadow must have info registered for a data source before
        // that source is used, so the picked URI gets an empty MediaInfo.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(family.app, chime), new ShadowMediaPlayer.MediaInfo()); // the phone's sound
        // A picker result is delivered by hand, and the tone preference then holds the URI as a
        // string.
        shadowOf(general).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
        assertEquals(chime.toString(), family.sp.getString("tone", null));

        click(screen, "setting_alert");
        started(general, "com.obrevio.famcal.activity.DefaultAlertActivity");
        click(screen, "passcode");
        // The passcode screen must receive "which" = 1. A default of 0 makes a missing extra fail.
        assertEquals(1, started(general, "com.obrevio.famcal.activity.SettingPasscodeActivity").getIntExtra("which", 0));
        // Both calendar permissions are granted before the row is tapped, and the test then
        // expects ShowCalendarActivity to start.
        shadowOf(family.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        click(screen, "showwhichclaendar");
        started(general, "com.obrevio.famcal.activity.ShowCalendarActivity");

        ((Toolbar) general.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(general.isFinishing());
        // The cloud record is loaded by the member's email. The joint-colour change is not checked
        // there until after the settings screen has finished.
        DynamoDBMapper cloud = new DynamoDBMapper(new AmazonClientManager(family.app).ddb());
        // The test polls until the cloud copy shows colour 5, because the local store changed
        // first.
        FamilyFixture.await(() -> {
            FamilyMember ann = cloud.load(FamilyMember.class, family.email);
            return ann.getJointColor() == 5;
        });
    }

    @Test
    public void theRatePromptComesOnTheFifthStartAfterThreeDaysUntilDeclined() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        SharedPreferences rater = family.app.getSharedPreferences("app_rater", 0);
        // The counter is seeded at 3 and the first launch at 4 × 86,400,000 ms, which is four days
        // back. The next start is the fourth and shows no prompt, and the one after it is the
        // fifth.
        rater.edit().putLong("launch_count", 3).putLong("first_launch_time", System.currentTimeMillis() - 4 * 86400000L).commit();
        family.start();
        assertNull("the fourth start asks nothing", ShadowDialog.getLatestDialog());

        family.start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button postpones the prompt. ShadowDialog.reset clears the last dialog so
        // the next check sees only dialogs from the next start.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        FamilyFixture.idle();
        ShadowDialog.reset();
        family.start();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("later asks again on the next start", prompt.isShowing());
        // The negative button declines the prompt, after which a further start shows no dialog at
        // all.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        FamilyFixture.idle();
        ShadowDialog.reset();
        family.start();
        assertNull("never is for good", ShadowDialog.getLatestDialog());
    }
}
