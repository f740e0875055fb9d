/*
 * Drives the app's start, consent, sign-up, sign-in, password, account, passcode, family-member,
 * photo and help screens under Robolectric. Each test builds an activity, clicks its views,
 * dialogs, toolbar items and preferences, and then checks toasts, dialog messages, the shared
 * preferences sp and the local CircleDBHelper database. Every test begins from cleanstart, and
 * most then call family() to get a signed-up family past the first run. The StartJobs helpers next
 * and open follow the queue of started activities from one screen to the next, so state passes
 * between steps only through sp and the database, never through fields of the test.
 */
package com.obrevio.famcal.activity;

import static com.obrevio.famcal.FamilyFixture.await;
import static com.obrevio.famcal.FamilyFixture.idle;
import static com.obrevio.famcal.activity.StartJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.AESHelper;
import com.obrevio.famcal.large.activity.LargeMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/** The start, the account and the family's jobs, from the screens the user sees. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAccountTest {

    @Before
    public void setUp() throws Exception {
        // Resets the fixture and rebinds the shared app and sp before every test, so preferences
        // and started-activity queues from an earlier test do not leak in; every static helper
        // relies on these two fields.
        cleanstart();
    }

    @Test
    public void consentOpensTheWelcomeTourAndDenyLeaves() throws Exception {
        // A fresh StartActivity without the haspermission flag is expected to send the user to the
        // consent screen first.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Activity consent = open(start, PermissionActivity.class);
        // Denying finishes the consent screen and must leave haspermission unset, which is why the
        // accepting path builds a new PermissionActivity instead of reusing this finishing one.
        consent.findViewById(R.id.deny_rl).performClick();
        assertTrue(consent.isFinishing());
        assertFalse(sp.getBoolean("haspermission", false));

        consent = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        consent.findViewById(R.id.accept_rl).performClick();
        Activity welcome = open(consent, Welcoming.class);
        // The welcome tour is expected to have exactly four pages in its pager adapter.
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) welcome.findViewById(R.id.viewpager)).getAdapter().getCount());
        welcome.findViewById(R.id.sign_up_iv).performClick();
        // The sign-up button opens RemoveChangePasword with the extra type 2, the same value the
        // sign-up test below passes directly.
        assertEquals(2, next(welcome, RemoveChangePasword.class).getIntExtra("type", 0));
        // the next start skips the consent
        next(Robolectric.buildActivity(StartActivity.class).setup().get(), Welcoming.class);
    }

    @Test
    public void signUpThenNameTheFamily() throws Exception {
        // Setting haspermission directly skips the consent screen, which the first test covers.
        sp.edit().putBoolean("haspermission", true).commit();
        Activity signup = Robolectric.buildActivity(RemoveChangePasword.class, new Intent().putExtra("type", 2)).setup().get();
        // A random address keeps each run's account distinct from any account an earlier run left
        // behind.
        String email = "ann-" + UUID.randomUUID() + "@example.com";
        ((EditText) signup.findViewById(R.id.name_et)).setText("Ann");
        ((EditText) signup.findViewById(R.id.email_et)).setText("ann.example.com");
        ((EditText) signup.findViewById(R.id.newpassword_et)).setText("pw");
        // The first try uses an address without an at sign, so the screen must refuse it with the
        // unvaliableemail toast; the same form is then resubmitted with a valid address.
        signup.findViewById(R.id.ok_rl).performClick();
        assertEquals(app.getString(R.string.unvaliableemail), ShadowToast.getTextOfLatestToast());
        ((EditText) signup.findViewById(R.id.email_et)).setText(email);
        signup.findViewById(R.id.ok_rl).performClick();
        // Sign-up finishes asynchronously, so the test waits until some activity has been started;
        // peek leaves that intent queued for open to take.
        await(() -> shadowOf(signup).peekNextStartedActivity() != null);

        // After sign-up StartActivity runs again and, with no family name yet, is expected to open
        // ShareinfoActivity.
        Activity share = open(open(signup, StartActivity.class), ShareinfoActivity.class);
        share.findViewById(R.id.ok_rl).performClick();
        // An empty family name is refused with the nofmailynametip toast.
        assertEquals(app.getString(R.string.nofmailynametip), ShadowToast.getTextOfLatestToast());
        ((EditText) share.findViewById(R.id.familyname_et)).setText("Anns");
        share.findViewById(R.id.ok_rl).performClick();
        // Once the family is named, the path leads through StartActivity to MainActivity, and the
        // name is read back from the local database by the sign-up email.
        next(open(share, StartActivity.class), MainActivity.class);
        assertEquals("Anns", new CircleDBHelper(app).getuserbyuserID(email).getCircleName());
    }

    /**
     * The sw720dp-land qualifier makes Robolectric run as a large landscape screen, under which
     * saving the first profile is expected to lead to LargeMainActivity rather than MainActivity.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void theFirstProfileOnATabletOpensTheTabletMainScreen() throws Exception {
        String email = family();
        Activity profile = Robolectric.buildActivity(SetUserName.class).setup().get();
        ((EditText) profile.findViewById(R.id.user_name_et)).setText("Annie");
        // Save is a toolbar menu item, so it goes through menu rather than a view click.
        menu(profile, R.id.save_rl);
        next(profile, LargeMainActivity.class);
        assertEquals("Annie", new CircleDBHelper(app).getuserbyuserID(email).getUserName());
    }

    @Test
    public void signInRefusesAWrongPasswordThenSignsIn() throws Exception {
        String email = family();
        // Clearing the preferences after family() ends the session but keeps the account, so only
        // a successful sign-in can set hassingin again.
        sp.edit().clear().putBoolean("haspermission", true).commit();
        Activity welcome = Robolectric.buildActivity(Welcoming.class).setup().get();
        welcome.findViewById(R.id.logo_in_rl).performClick();
        // The welcome screen's sign-in button opens the same RemoveChangePasword activity that
        // sign-up uses.
        Activity signin = open(welcome, RemoveChangePasword.class);
        ((EditText) signin.findViewById(R.id.email_et)).setText(email);
        ((EditText) signin.findViewById(R.id.newpassword_et)).setText("not it");
        signin.findViewById(R.id.ok_rl).performClick();
        // The wrong password is answered with a toast after an asynchronous check, and hassingin
        // must still be false afterwards.
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(sp.getBoolean("hassingin", false));
        ((EditText) signin.findViewById(R.id.newpassword_et)).setText("pw");
        signin.findViewById(R.id.ok_rl).performClick();
        // The correct password sets hassingin and stores the email as userID.
        await(() -> sp.getBoolean("hassingin", false));
        assertEquals(email, sp.getString("userID", ""));
    }

    @Test
    public void forgottenPasswordSendsTheResetMail() throws Exception {
        String email = family();
        // With type 1, clicking tip_tv is expected to open the reset-mail dialog.
        Activity signin = Robolectric.buildActivity(RemoveChangePasword.class, new Intent().putExtra("type", 1)).setup().get();
        signin.findViewById(R.id.tip_tv).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.send_email)).setText(email);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply replaces the ask dialog with a new one, so the test waits until the latest
        // dialog is a different instance and then checks that its message is resetemailok.
        await(() -> ShadowAlertDialog.getLatestDialog() != ask);
        assertEquals(app.getString(R.string.resetemailok), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void changePasswordAndEmailThenCancelTheAccount() throws Exception {
        String email = family();
        Activity family = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        family.findViewById(R.id.change_password_rl).performClick();
        AlertDialog change = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.old_pass)).setText("pw");
        ((EditText) change.findViewById(R.id.new_pass)).setText("pw2");
        ((EditText) change.findViewById(R.id.confirm_pass)).setText("pw2");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored password is compared in its AESHelper.encode form, because getUserPwd returns
        // that encoded value; the wait covers the asynchronous update.
        await(() -> AESHelper.encode("pw2").equals(new CircleDBHelper(app).getuserbyuserID(email).getUserPwd()));

        family.findViewById(R.id.user_email_lin).performClick();
        AlertDialog mail = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String newemail = "dot2-" + UUID.randomUUID() + "@example.com";
        ((EditText) mail.findViewById(R.id.send_name)).setText(newemail);
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The email change counts as finished once the screen shows the new address, and the
        // session's userID must follow it.
        await(() -> newemail.equals(((TextView) family.findViewById(R.id.user_email_tv)).getText().toString()));
        assertEquals(newemail, sp.getString("userID", ""));

        // Cancelling the account asks twice, and both dialogs are answered with the negative
        // button; afterwards hassingin is cleared and the welcome screen opens.
        family.findViewById(R.id.cancel_account_rl).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !sp.getBoolean("hassingin", true));
        next(family, Welcoming.class);
    }

    @Test
    public void signOutLeavesForTheWelcomeScreen() throws Exception {
        family();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Sign-out is the setting_signout preference, and its effect is checked right after the
        // click's idle, without await.
        click(settings(settings), "setting_signout");
        assertFalse(sp.getBoolean("hassingin", true));
        // The default x makes the check fail if userID was removed instead of set to an empty
        // string.
        assertEquals("", sp.getString("userID", "x"));
        next(settings, Welcoming.class);
    }

    @Test
    public void aRemovedMemberStartsAFamilyOfTheirOwn() throws Exception {
        String email = family();
        CircleDBHelper db = new CircleDBHelper(app);
        UserDao me = db.getuserbyuserID(email);
        // Appending the ------UserDelete------ marker to the circle name, then writing only that
        // column, makes the user look removed from the family at the next start.
        me.setCircleName(me.getCircleName() + "------UserDelete------");
        db.updateusercoloum("circleName", me);
        // StartActivity is expected to answer the marker by opening ShareinfoActivity with the
        // deletebycircle tip.
        Activity share = open(Robolectric.buildActivity(StartActivity.class).setup().get(), ShareinfoActivity.class);
        assertEquals(app.getString(R.string.deletebycircle), ((TextView) share.findViewById(R.id.tip_tv)).getText().toString());
        share.findViewById(R.id.ok_rl).performClick();
        assertFalse(sp.getBoolean("hassingin", true));
        // Confirming signs the user out and reopens the sign-up form with the email prefilled and
        // the createfamilyaccount label, so the user can start a new family.
        Activity again = open(share, RemoveChangePasword.class);
        assertEquals(email, ((EditText) again.findViewById(R.id.email_et)).getText().toString());
        assertEquals(app.getString(R.string.createfamilyaccount), ((TextView) again.findViewById(R.id.ok_tv)).getText().toString());
    }

    @Test
    public void passcodeIsSetAskedAtTheStartChangedAndTurnedOff() throws Exception {
        family();
        Activity general = Robolectric.buildActivity(GeneralSetting.class).setup().get();
        // With no passcode set yet, the passcode preference starts SettingPasscodeActivity.
        click(settings(general), "passcode");
        Activity set = open(general, SettingPasscodeActivity.class);
        // The code is entered twice to confirm it, and the screen finishes after the second
        // matching entry.
        passcode(set, "1234");
        passcode(set, "1234");
        assertTrue(set.isFinishing());

        // With a passcode set, StartActivity opens the lock screen first: a wrong code gives the
        // passcodewrong toast and the right one leads to MainActivity.
        Activity lock = open(Robolectric.buildActivity(StartActivity.class).setup().get(), SettingPasscodeActivity.class);
        passcode(lock, "9999");
        assertEquals(app.getString(R.string.passcodewrong), ShadowToast.getTextOfLatestToast());
        passcode(lock, "1234");
        next(lock, MainActivity.class);

        general = Robolectric.buildActivity(GeneralSetting.class).setup().get();
        // Because a passcode now exists, the same preference opens ChangePasscodeActivity instead.
        click(settings(general), "passcode");
        Activity change = open(general, ChangePasscodeActivity.class);
        click(settings(change), "changepasscode");
        Activity newcode = open(change, SettingPasscodeActivity.class);
        // Changing asks for the old code 1234 first and then the new 4321 twice, and the new code
        // is stored unencoded under password.
        passcode(newcode, "1234");
        passcode(newcode, "4321");
        passcode(newcode, "4321");
        assertEquals("4321", sp.getString("password", ""));
        // Turning the passcode off asks for the current code before clearing setpasscode.
        click(settings(change), "turnoff");
        passcode(open(change, SettingPasscodeActivity.class), "4321");
        assertFalse(sp.getBoolean("setpasscode", true));
    }

    /**
     * Entry has no submit button: setting the text is expected to trigger the check, and idle runs
     * whatever the check posts.
     */
    private static void passcode(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.passedit)).setText(code);
        idle();
    }

    @Test
    public void familyMembersAreAddedRemovedAndTheOwnerHandsOver() throws Exception {
        String email = family();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The user_info preference leads to MyFamilyActivity, whose two lists hold the adults and
        // the children.
        click(settings(settings), "user_info");
        Activity family = open(settings, MyFamilyActivity.class);
        ListView adults = family.findViewById(R.id.circle_members_lv);
        ListView children = family.findViewById(R.id.circle_childmembers_lv);
        // Clicking the last row of a list starts AddMemberActivity for a result; the test builds
        // that activity by hand from the recorded intent, because Robolectric only records the
        // start.
        shadowOf(adults).performItemClick(adults.getAdapter().getCount() - 1);
        Activity adult = Robolectric.buildActivity(AddMemberActivity.class, shadowOf(family).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) adult.findViewById(R.id.send_name)).setText("Ida");
        ((EditText) adult.findViewById(R.id.send_email)).setText("ida-" + UUID.randomUUID() + "@example.com");
        menu(adult, R.id.save_rl);
        await(adult::isFinishing);
        shadowOf(children).performItemClick(children.getAdapter().getCount() - 1);
        Activity child = Robolectric.buildActivity(AddMemberActivity.class, shadowOf(family).getNextStartedActivityForResult().intent).setup().get();
        // A child without a name is refused with the nousernametip toast before the name is filled
        // in.
        menu(child, R.id.save_rl);
        assertEquals(app.getString(R.string.nousernametip), ShadowToast.getTextOfLatestToast());
        ((EditText) child.findViewById(R.id.send_name)).setText("Joy");
        menu(child, R.id.save_rl);
        await(child::isFinishing);
        // Results from the hand-built activities do not flow back by themselves, so the test calls
        // onActivityResult on the pane in setting_fl to make the lists reload; both lists are then
        // expected to count two rows.
        android.app.Fragment pane = family.getFragmentManager().findFragmentById(R.id.setting_fl);
        pane.onActivityResult(10, Activity.RESULT_OK, null);
        assertEquals(2, adults.getAdapter().getCount());
        assertEquals(2, children.getAdapter().getCount());

        // Row 0 of the children is opened in MemberInfoActivity and deleted through its toolbar
        // and confirmation dialog, which leaves one child row.
        shadowOf(children).performItemClick(0);
        Activity info = Robolectric.buildActivity(MemberInfoActivity.class, shadowOf(family).getNextStartedActivityForResult().intent).setup().get();
        menu(info, R.id.delete_iv);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(info::isFinishing);
        pane.onActivityResult(11, Activity.RESULT_OK, null);
        assertEquals(1, children.getAdapter().getCount());

        // The ownership dialog lists Ida first; after the handover the original user is no longer
        // marked isRegister.
        family.findViewById(R.id.change_owner_rl).performClick();
        idle();
        AlertDialog owner = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView choice = owner.findViewById(R.id.choice_item_lv);
        assertEquals("Ida", choice.getAdapter().getItem(0));
        shadowOf(choice).performItemClick(0);
        owner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !new CircleDBHelper(app).getuserbyuserID(email).isRegister());
    }

    @Test
    public void theFamilyIsRenamedAndAPhotoCropped() throws Exception {
        String email = family();
        // Storage permissions are granted up front so that no permission request stops the photo
        // pick.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity family = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        family.findViewById(R.id.family_name_rl).performClick();
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.send_name)).setText("Kims & co");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename is checked without waiting, so the dialog is expected to write the name
        // synchronously, ampersand included.
        assertEquals("Kims & co", new CircleDBHelper(app).getuserbyuserID(email).getCircleName());

        family.findViewById(R.id.user_icon_rl).performClick();
        // The icon click starts a picker for a result, and the test answers it with a 300 by 300
        // PNG written to the cache, which should in turn start the crop screen.
        ShadowActivity.IntentForResult pick = shadowOf(family).getNextStartedActivityForResult();
        File photo = new File(app.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff22aa44);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(family).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(family).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        menu(cropper, R.id.save_rl);
        await(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop activity's own result intent is passed back to the family screen, which is
        // expected to store a non-empty icon for the user.
        shadowOf(family).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(new CircleDBHelper(app).getuserbyuserID(email).getUserIcon().length() > 0);
    }

    @Test
    public void faqAnswersOpenAndThePolicyAndTermsAreReached() throws Exception {
        family();
        Activity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        ListView questions = faq.findViewById(R.id.mlistview);
        // The FAQ list has one row per entry of the questions array, and tapping the first
        // question's row must make its answer visible.
        assertEquals(app.getResources().getStringArray(R.array.questions).length, questions.getAdapter().getCount());
        questions.getChildAt(0).findViewById(R.id.question_rl).performClick();
        idle();
        assertEquals(android.view.View.VISIBLE, questions.getChildAt(0).findViewById(R.id.anwser).getVisibility());

        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings(settings), "setting_privacy");
        Activity policy = open(settings, PrivacyPolicy.class);
        // The policy screen must show the contact address in email1.
        assertTrue(((TextView) policy.findViewById(R.id.email1)).getText().toString().contains("hello@mail.example"));

        Activity consent = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        TextView links = consent.findViewById(R.id.privicy_tv);
        android.text.Spanned text = (android.text.Spanned) links.getText();
        // The consent text carries clickable spans; the span at the first character of Terms of
        // Use is invoked directly, and TermsUs must open.
        int terms = text.toString().indexOf("Terms of Use");
        text.getSpans(terms, terms + 1, android.text.style.ClickableSpan.class)[0].onClick(links);
        open(consent, TermsUs.class);
    }
}
