/*
 * Drives the tablet settings' family pane end to end under Robolectric on a large landscape
 * screen. Each test first calls familyPane, which signs up a new family through FamilyFixture,
 * opens settings from the main screen and picks the account entry so the right pane shows family
 * management. Tests then tap rows and fill dialogs. Robolectric does not run started activities by
 * itself, so the tests open each started screen and hand its result back through receiveResult.
 * Checks read the local CircleDBHelper tables, shared preferences, shown text, toasts and, for the
 * family name and cancelled account, the DynamoDB record, polling with await where the change
 * lands later.
 */
package com.obrevio.famcal.tablet;

import static com.obrevio.famcal.FamilyFixture.await;
import static com.obrevio.famcal.FamilyFixture.idle;
import static com.obrevio.famcal.tablet.TabletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.AddMemberActivity;
import com.obrevio.famcal.activity.CropImageActivity;
import com.obrevio.famcal.activity.MemberInfoActivity;
import com.obrevio.famcal.activity.RemoveChangePasword;
import com.obrevio.famcal.activity.SettingFragment;
import com.obrevio.famcal.activity.Welcoming;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.dao.FamilyMember;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.AESHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/** The tablet settings (LargeSettingActivity) and its family pane, reached from the tablet main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TabletSettingsJobsTest {
    /**
     * Set by familyPane, so every test must call familyPane before using this or db.
     */
    private FamilyFixture family;
    private CircleDBHelper db;

    /** The main screen's Settings, then the account entry on the left: the family pane on the right. */
    private Activity familyPane() throws Exception {
        // Each test gets a newly signed-up family, so the counts checked below start from the
        // owner alone.
        family = FamilyFixture.signUp();
        db = new CircleDBHelper(family.app);
        Activity main = start().get();
        main.findViewById(R.id.setting_rl).performClick();
        // next skips permission prompts and the widget helper, so the intent opened here is the
        // settings screen the Settings row started.
        Activity settings = open(next(main)).get();
        // SettingFragment is a framework fragment, so it is found through getFragmentManager
        // rather than a support manager.
        SettingFragment left = (SettingFragment) settings.getFragmentManager().findFragmentById(R.id.left_fl);
        // Calls the fragment's click handler directly instead of tapping the preference row, then
        // idles so the right pane is filled before the test reads it.
        left.onPreferenceClick(left.findPreference("user_info"));
        idle();
        return settings;
    }

    /**
     * Looks the preference up again on each call, so its summary shows what the fragment holds
     * now.
     */
    private static Preference account(Activity settings) {
        return ((SettingFragment) settings.getFragmentManager().findFragmentById(R.id.left_fl)).findPreference("user_info");
    }

    /**
     * Expects the row click to show its dialog at once; getLatestDialog would otherwise return an
     * older dialog. The field typed into is send_name in each dialog this is used for.
     */
    private static AlertDialog ask(Activity settings, int row, String text) {
        settings.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.send_name, text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** The family pane's add row of a list, the member form filled and saved, its answer handed back. */
    private void add(Activity settings, int list, String name, String email) throws Exception {
        // The last row of each family list is the add row; with only the owner listed, getCount is
        // 2 and the click goes to position 1.
        ListView rows = settings.findViewById(list);
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        // The pane starts the form for a result, so the intent is taken from the for-result queue
        // and its result is handed back by hand at the end.
        ShadowActivity.IntentForResult form = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AddMemberActivity.class.getName(), form.intent.getComponent().getClassName());
        Activity member = open(form.intent).get();
        type(member, R.id.send_name, name);
        // Children are added without an email, so the field is left as the form shows it.
        if (email != null) {
            type(member, R.id.send_email, email);
        }
        menu(member, R.id.toolbar, R.id.save_rl);
        // Saving may finish the form later, so the test polls until it is finishing before reading
        // its result code.
        await(member::isFinishing);
        // The result goes back with null data; the pane is expected to reload the list from its
        // own storage.
        shadowOf(settings).receiveResult(form.intent, shadowOf(member).getResultCode(), null);
        idle();
    }

    private void addBob(Activity settings, String bob) throws Exception {
        // An address with no @ is tried first; the form must show the emailnotavailable toast and
        // stay open. That rejected form is left as it is, and add then opens a fresh one from the
        // add row.
        ListView rows = settings.findViewById(R.id.circle_members_lv);
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        Activity member = open(shadowOf(settings).getNextStartedActivityForResult().intent).get();
        type(member, R.id.send_name, "Bob");
        type(member, R.id.send_email, "bob.example.com");
        menu(member, R.id.toolbar, R.id.save_rl);
        assertEquals(member.getString(R.string.emailnotavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(member.isFinishing());
        add(settings, R.id.circle_members_lv, "Bob", bob);
    }

    @Test
    public void membersAndChildrenAreAddedAndOpenTheirInfo() throws Exception {
        Activity settings = familyPane();
        // A random address keeps this run's member apart from members that earlier runs left in
        // the cloud table.
        String bob = "bob-" + UUID.randomUUID() + "@example.com";
        addBob(settings, bob);
        add(settings, R.id.circle_childmembers_lv, "Kid", null);
        assertTrue(text(settings.findViewById(R.id.circle_members_lv)).contains("Bob"));
        assertTrue(text(settings.findViewById(R.id.circle_childmembers_lv)).contains("Kid"));
        // Three people in the circle: the signed-up owner, Bob and Kid.
        assertEquals(3, db.getuserbycircleid(family.circleID).size());

        ((ListView) settings.findViewById(R.id.circle_members_lv)).performItemClick(null, 0, 0);
        // The first row of the members list must be Bob, whose email is passed to the info screen
        // as the clickuserID extra.
        Intent info = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MemberInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(bob, info.getStringExtra("clickuserID"));
    }

    @Test
    public void theFamilyNameReachesTheCloudAndThePhotoAndColourAreChanged() throws Exception {
        Activity settings = familyPane();
        // An empty name is refused with the nofmailynametip toast, and the next call types into a
        // fresh dialog.
        ask(settings, R.id.family_name_rl, "");
        assertEquals(settings.getString(R.string.nofmailynametip), ShadowToast.getTextOfLatestToast());
        ask(settings, R.id.family_name_rl, "Joneses");
        assertEquals("Joneses", ((TextView) settings.findViewById(R.id.circlename_tv)).getText().toString());
        // The cloud record is keyed by the owner's email, and the await polls it until the renamed
        // family shows up.
        DynamoDBMapper cloud = new DynamoDBMapper(new AmazonClientManager(family.app).ddb());
        await(() -> "Joneses".equals(cloud.load(FamilyMember.class, family.email).getMemberFamilyName()));

        // Storage permissions are granted first so that the tap goes on to start the picker, which
        // the next line takes from the for-result queue.
        shadowOf(family.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.familyback_rl).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // A 400 by 300 solid-colour PNG written to the cache folder stands for the picked photo
        // and is returned as the data Uri.
        File photo = new File(family.app.getCacheDir(), "family.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Once a picture comes back, the pane starts the cropper for a result; its save is awaited
        // like the member form's.
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        CropImageActivity cropper = (CropImageActivity) open(crop.intent).get();
        menu(cropper, R.id.toolbar, R.id.save_rl);
        await(cropper::isFinishing);
        // The cropper's own result intent is passed back, so the pane reads whatever the cropper
        // put into it.
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.circle_icon).getVisibility());
        // The circle image field is filled in the member's row once the crop result is taken.
        assertFalse(db.getuserbyuserID(family.email).getCircleImg().isEmpty());

        int before = db.getuserbyuserID(family.email).getUserownercolor();
        settings.findViewById(R.id.user_color_rl).performClick();
        GridView colours = ShadowDialog.getLatestDialog().findViewById(R.id.colors_gridView);
        // Taps cell 1 when the stored colour is 0, else cell 0, and the check expects the stored
        // colour to change after the tap.
        colours.getAdapter().getView(before == 0 ? 1 : 0, null, colours).findViewById(R.id.calendarColorLayout).performClick();
        idle();
        assertTrue(db.getuserbyuserID(family.email).getUserownercolor() != before);
    }

    @Test
    public void thePasswordAndTheEmailAreChangedAndAForgottenPasswordIsMailed() throws Exception {
        Activity settings = familyPane();
        settings.findViewById(R.id.change_password_rl).performClick();
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        View form = change.getWindow().getDecorView();
        // A wrong old password makes the oldpasswordiswrong toast appear, and the dialog stays
        // open so the same button can be pressed again.
        type(form, R.id.old_pass, "not it");
        type(form, R.id.new_pass, "pw2");
        type(form, R.id.confirm_pass, "pw2");
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(settings.getString(R.string.oldpasswordiswrong), ShadowToast.getTextOfLatestToast());
        // Only the old password is retyped; the new and confirm fields still hold pw2 from before.
        type(form, R.id.old_pass, "pw");
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stored password is compared with AESHelper.encode of pw2, so the table keeps the
        // encoded form, not the plain text.
        await(() -> AESHelper.encode("pw2").equals(db.getuserbyuserID(family.email).getUserPwd()));

        // An address without @ gives the unvaliableemail toast before any change is made.
        ask(settings, R.id.user_email_lin, "ann.example.com");
        assertEquals(settings.getString(R.string.unvaliableemail), ShadowToast.getTextOfLatestToast());
        String moved = "ann2-" + UUID.randomUUID() + "@example.com";
        ask(settings, R.id.user_email_lin, moved);
        await(() -> moved.equals(((TextView) settings.findViewById(R.id.user_email_tv)).getText().toString()));
        // The userID preference follows the new email, and the account entry's summary on the left
        // starts with it.
        assertEquals(moved, family.sp.getString("userID", ""));
        assertTrue(account(settings).getSummary().toString().startsWith(moved));

        // The current dialog is kept so the await can tell when the reset request shows a new one.
        Dialog asked = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.reset_password_rl).performClick();
        // The reset answer arrives later, so the test waits for a different AlertDialog that is
        // showing and then reads its message.
        await(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(settings.getString(R.string.resetemail), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aChildIsRemovedTheOwnerHandsOverAndLeaves() throws Exception {
        Activity settings = familyPane();
        String bob = "bob-" + UUID.randomUUID() + "@example.com";
        add(settings, R.id.circle_members_lv, "Bob", bob);
        add(settings, R.id.circle_childmembers_lv, "Kid", null);
        ListView children = settings.findViewById(R.id.circle_childmembers_lv);
        // The long-click listener is called directly with a null view for the first child row.
        children.getOnItemLongClickListener().onItemLongClick(children, null, 0, 0);
        // Delete in the long-click dialog opens a confirmation whose positive button removes the
        // child; the count then falls from three to two.
        ShadowDialog.getLatestDialog().findViewById(R.id.longclickdelete_rl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> db.getuserbycircleid(family.circleID).size() == 2);
        assertFalse(text(settings.findViewById(R.id.circle_childmembers_lv)).contains("Kid"));

        settings.findViewById(R.id.change_owner_rl).performClick();
        idle();
        AlertDialog owner = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) owner.findViewById(R.id.choice_item_lv)).setItemChecked(0, true);
        owner.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The quit row appears only once the handover has gone through, and the register flag then
        // moves from the signed-up owner to Bob.
        await(() -> settings.findViewById(R.id.quit_group).getVisibility() == View.VISIBLE);
        assertTrue(db.getuserbyuserID(bob).isRegister());
        assertFalse(db.getuserbyuserID(family.email).isRegister());

        // Drains the intents already started, such as the member forms, so that awaitNext returns
        // only the screen opened by leaving.
        while (next(settings) != null) {
            // the member forms opened before
        }
        settings.findViewById(R.id.quit_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent left = awaitNext(settings);
        assertEquals(RemoveChangePasword.class.getName(), left.getComponent().getClassName());
        // The default "?" tells a missing key apart from the empty string that leaving writes.
        assertEquals("", family.sp.getString("userID", "?"));
    }

    @Test
    public void aFamilyOfOneCancelsItsAccount() throws Exception {
        Activity settings = familyPane();
        // The cancel section shows for this family because the owner is its only member.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cancel_lin).getVisibility());
        // Cancelling asks twice, and both times the negative button goes on with it.
        settings.findViewById(R.id.cancel_account_rl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent gone = awaitNext(settings);
        assertEquals(Welcoming.class.getName(), gone.getComponent().getClassName());
        assertEquals("", family.sp.getString("userID", "?"));
        DynamoDBMapper cloud = new DynamoDBMapper(new AmazonClientManager(family.app).ddb());
        FamilyMember left = cloud.load(FamilyMember.class, family.email);
        // The cloud record is either removed or renamed with the user-delete marker; either counts
        // as cancelled.
        assertTrue(left == null || left.getMemberFamilyName().contains("------UserDelete------"));
    }
}
