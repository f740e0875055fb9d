/*
 * Robolectric tests run the program on a landscape tablet configuration, where start opens
 * LargeMainActivity, and each test drives it through the TabletScreens helpers. They cover the
 * side list, Today's quick add, the view switcher, the task, shopping and memo panes, and the Gold
 * screen that unpaid views open. They also cover syncing a change made in the cloud, a password
 * changed elsewhere, the first download after sign-in on an empty device, and device-token
 * creation. State crosses screens through MyApplication.whichview, SharedPreferences, the local
 * CircleDBHelper tables and DynamoDB reached via AmazonClientManager. Started intents are taken
 * with next or awaitNext and opened with open, so each test follows the order of a real tap
 * sequence.
 */
package com.obrevio.famcal.tablet;

import static com.obrevio.famcal.FamilyFixture.await;
import static com.obrevio.famcal.FamilyFixture.idle;
import static com.obrevio.famcal.tablet.TabletScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.ActionActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.NewSearchActivity;
import com.obrevio.famcal.activity.RemoveChangePasword;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.dao.ActionDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.FamilyAllData;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.db.CircleDB;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.AESHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.obrevio.famcal.large.activity.LargeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tablet main screen's jobs, from the program's start with a signed-up family (billing answers unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TabletMainJobsTest {

    /** Ann adds an event through Today's quick add; an empty title is refused first. */
    private static void addEvent(ActivityController<? extends Activity> main, String title) throws Exception {
        // addEvent lays out the main screen and then taps the quick-add control's parent view.
        layout(main.get());
        ((View) main.get().findViewById(R.id.addevent).getParent()).performClick();
        Intent add = next(main.get());
        // The main screen is paused while the event editor is in front and resumed once the editor
        // has finished, as on a device.
        main.pause();
        Activity event = open(add).get();
        type(event, R.id.EventTitle_et, title);
        menu(event, R.id.toolbar, R.id.save_rl);
        // Saving with a title finishes the editor. Saving with an empty title leaves it open, as
        // the test that follows shows.
        assertTrue(event.isFinishing());
        main.resume();
        idle();
    }

    @Test
    public void theStartOpensTheTabletMainScreenWithItsSideList() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        Activity main = family.start();
        assertTrue(main instanceof LargeMainActivity);
        layout(main);
        assertTrue(main.findViewById(R.id.main_right_lin).getWidth() > 600);
        RecyclerView side = main.findViewById(R.id.left_lv);
        // The side list has 9 rows. Tapping row 0 selects it and titles the pane "Today", and the
        // header shows the family's circle name.
        assertEquals(9, side.getAdapter().getItemCount());
        side(main.findViewById(R.id.main_left_lin), 0);
        assertTrue(side.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_rl).isSelected());
        assertEquals("Today", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Smiths", ((TextView) main.findViewById(R.id.user_cirlcename_tv)).getText().toString());
    }

    @Test
    public void todayShowsWhatItsQuickAddSaves() throws Exception {
        FamilyFixture.signUp();
        ActivityController<? extends Activity> main = start();
        layout(main.get());
        ((View) main.get().findViewById(R.id.addevent).getParent()).performClick();
        // An untitled event cannot be saved, so this editor stays open.
        Activity untitled = open(next(main.get())).get();
        menu(untitled, R.id.toolbar, R.id.save_rl);
        assertFalse(untitled.isFinishing());
        addEvent(main, "Dentist");
        addEvent(main, "Swimming");
        // The test waits for the later event, then checks that the earlier one is also listed.
        await(() -> shown(main.get(), R.id.expan_lv).contains("Swimming"));
        assertTrue(shown(main.get(), R.id.expan_lv).contains("Dentist"));
    }

    @Test
    public void theCalendarSwitcherShowsAgendaAndWeekAndKeepsTheMiniMonthForGold() throws Exception {
        FamilyFixture.signUp();
        ActivityController<? extends Activity> main = start();
        addEvent(main, "Dentist");
        Activity screen = main.get();
        // Example: side row 1 sets whichview to 8 and shows the saved event. The week control sets
        // it to 10. The month control opens the Gold screen with from = 0 and leaves the view at
        // 10.
        side(screen.findViewById(R.id.main_left_lin), 1);
        assertEquals(8, MyApplication.whichview);
        await(() -> shown(screen, R.id.month_fragment).contains("Dentist"));
        screen.findViewById(R.id.week_rl).performClick();
        idle();
        assertEquals(10, MyApplication.whichview);
        assertNotNull(screen.findViewById(R.id.mviewpager));
        screen.findViewById(R.id.month_rl).performClick();
        Intent gold = next(screen);
        assertEquals(CircleGold.class.getName(), gold.getComponent().getClassName());
        assertEquals(0, gold.getIntExtra("from", -1));
        assertEquals(10, MyApplication.whichview);
    }

    /**
     * This test's portrait qualifiers replace the class's landscape ones.
     */
    @Test
    @Config(qualifiers = "sw720dp-w800dp-h1280dp-port")
    public void inPortraitTheDrawerAndTheTitlePopUpChooseTheView() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        Activity main = start().get();
        android.view.ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // Each ImageButton in the toolbar is clicked, which the following assertion expects to
        // open the left drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer is only checked after 30 frames, so that its open and close state has
        // settled.
        frames(main, 30);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        side(main.findViewById(R.id.left_drawer), 1);
        frames(main, 30);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(8, MyApplication.whichview);

        main.findViewById(R.id.main_title_rl).performClick();
        idle();
        PopupWindow popup = shadowOf(family.app).getLatestPopupWindow();
        ListView views = (ListView) popup.getContentView();
        // The title pop-up lists views. Row 1 ("Week") sets whichview to 10, and row 2 starts an
        // intent with from = 1.
        assertEquals("Week", views.getAdapter().getItem(1).toString());
        views.performItemClick(null, 1, 0);
        idle();
        assertEquals(10, MyApplication.whichview);
        main.findViewById(R.id.main_title_rl).performClick();
        idle();
        views = (ListView) shadowOf(family.app).getLatestPopupWindow().getContentView();
        views.performItemClick(null, 2, 0);
        assertEquals(1, next(main).getIntExtra("from", -1));
    }

    @Test
    public void taskAndShoppingListsStandSideBySide() throws Exception {
        FamilyFixture.signUp();
        Activity main = start().get();
        side(main.findViewById(R.id.main_left_lin), 3);
        ListView lists = main.findViewById(R.id.group_lv);
        for (String name : new String[]{"", "Chores"}) {
            // The add row is the last row before any footers. Example: 4 rows with 1 footer puts
            // it at index 2.
            int add = lists.getAdapter().getCount() - 1 - lists.getFooterViewsCount();
            lists.performItemClick(null, add, 0);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            type(ask.getWindow().getDecorView(), R.id.send_name, name);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The empty name is refused with the nolistnametip toast, and "Chores" is then created.
        assertEquals(main.getString(R.string.nolistnametip), ShadowToast.getTextOfLatestToast());
        lists.performItemClick(null, 0, 0);
        EditText item = main.findViewById(R.id.newtask_et);
        // The empty title is typed first. The assertion only requires the two named items to
        // appear.
        for (String title : new String[]{"", "Dishes", "Laundry"}) {
            item.setText(title);
            item.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
        }
        String shown = shown(main, R.id.content_frame);
        assertTrue(shown, shown.contains("Chores") && shown.contains("Dishes") && shown.contains("Laundry"));

        // Side row 2 swaps the content frame to the shopping list, which has its own new-item
        // field, so the field is looked up again.
        side(main.findViewById(R.id.main_left_lin), 2);
        item = main.findViewById(R.id.newtask_et);
        item.setText("Milk");
        item.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        shown = shown(main, R.id.content_frame);
        assertTrue(shown, shown.contains("Shopping List") && shown.contains("Milk"));
    }

    @Test
    public void memosAreWrittenFromTheMemoPane() throws Exception {
        FamilyFixture.signUp();
        ActivityController<? extends Activity> main = start();
        side(main.get().findViewById(R.id.main_left_lin), 4);
        // The first, empty memo leaves its screen open, and only "Buy a present" finishes it.
        for (String text : new String[]{"", "Buy a present"}) {
            main.get().findViewById(R.id.add_iv).performClick();
            Intent write = next(main.get());
            main.pause();
            Activity memo = open(write).get();
            type(memo, R.id.content_et, text);
            menu(memo, R.id.toolbar, R.id.save_rl);
            assertEquals(!text.isEmpty(), memo.isFinishing());
            main.resume();
        }
        await(() -> shown(main.get(), R.id.note_lv).contains("Buy a present"));
    }

    @Test
    public void goldViewsOpenTheGoldScreenWhileUnpaidAndSearchAndSettingsOpen() throws Exception {
        FamilyFixture.signUp();
        Activity main = start().get();
        View side = main.findViewById(R.id.main_left_lin);
        // Side rows 5 to 8 each open the Gold screen while the family is unpaid. Example: row 7
        // gives from[2] = 4, and whichview stays 1 throughout.
        int[] from = {2, 3, 4, 5};
        for (int row = 5; row <= 8; row++) {
            side(side, row);
            Intent gold = next(main);
            assertEquals(CircleGold.class.getName(), gold.getComponent().getClassName());
            assertEquals(from[row - 5], gold.getIntExtra("from", -1));
            assertEquals(1, MyApplication.whichview);
        }
        main.findViewById(R.id.search_rl).performClick();
        assertEquals(NewSearchActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.setting_rl).performClick();
        assertEquals(LargeSettingActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void theSyncCheckBringsAnotherMembersChangeAndTheFeedLeadsToIt() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        ActivityController<? extends Activity> main = start();
        addEvent(main, "Picnic");
        CircleDBHelper db = new CircleDBHelper(family.app);
        // The test waits until nothing is queued for upload, so the event has a cloud copy before
        // that copy is edited.
        await(() -> db.geteventneedupload(family.circleID).isEmpty());

        // Bob's phone renames it in the cloud
        EventDao picnic = db.getalleventorquery(family.circleID, 0, System.currentTimeMillis() + 86400000L, null, false,
                java.util.TimeZone.getDefault()).get(0);
        // The pause places the new network time after the event's own update time.
        pause(1500);
        long now = DateFormateHelper.getnetworktimereal();
        picnic.setTitle("Picnic at the lake");
        picnic.setLastUpdatateTime(now);
        // The renamed event is converted to its cloud table form, with the update time in the
        // string form get15Stringtime gives.
        FamilyAllData cloud = DaoHelper.geteventtable(picnic);
        cloud.setDataUpdateTime(DateFormateHelper.get15Stringtime(now));
        DynamoDBMapper bobsphone = new DynamoDBMapper(new AmazonClientManager(family.app).ddb());
        bobsphone.save(cloud);
        // An action record with edit type 1 is saved alongside the event, which gives the feed an
        // entry for the rename.
        ActionDao action = new ActionDao();
        action.setCircleID(family.circleID);
        action.setActionID(picnic.getEventID());
        action.setEditType(1);
        action.setEditItemName("Picnic at the lake");
        action.setEditUserID("bob@example.com");
        action.setEditUserName("Bob");
        action.setEditDateTime(now);
        bobsphone.save(DaoHelper.getCircleTableActivity(action));

        // the first pause is the permission prompt's; the check runs again when the screen comes back
        main.pause().resume().pause().resume();
        // The main list must show the new title once the resume-time check has pulled the change.
        await(() -> shown(main.get(), R.id.expan_lv).contains("Picnic at the lake"));

        // The feed is opened from the landscape toolbar, and its new_rl control opens a second
        // screen for a result. Tapping the first action finishes both screens. Each result is
        // passed back by hand, and the main screen ends in the week view with week selected.
        menu(main.get(), R.id.toolbarheng, R.id.title_action_rl);
        Intent feed = next(main.get());
        Activity actions = open(feed).get();
        actions.findViewById(R.id.new_rl).performClick();
        Intent fresh = shadowOf(actions).getNextStartedActivityForResult().intent;
        Activity news = open(fresh).get();
        ((ListView) news.findViewById(R.id.action_lv)).performItemClick(null, 0, 0);
        assertTrue(news.isFinishing());
        shadowOf(actions).receiveResult(fresh, shadowOf(news).getResultCode(), null);
        assertTrue(actions.isFinishing());
        shadowOf(main.get()).receiveResult(feed, shadowOf(actions).getResultCode(), null);
        idle();
        assertEquals(10, MyApplication.whichview);
        assertTrue(main.get().findViewById(R.id.week_rl).isSelected());
    }

    @Test
    public void theSyncCheckSendsAPasswordChangedElsewhereBackToSignIn() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        ActivityController<? extends Activity> main = start();
        // The pause separates the sign-up from the cloud password change.
        pause(500);
        // The stored password is replaced with the encoded form of a new one, directly in the
        // FamilyMember table.
        new AmazonClientManager(family.app).ddb().updateItem(new UpdateItemRequest().withTableName("FamilyMember")
                .addKeyEntry("memberEmail", new AttributeValue(family.email))
                .addAttributeUpdatesEntry("memberPwd", new AttributeValueUpdate().withValue(new AttributeValue(AESHelper.encode("new one")))));
        main.pause().resume().pause().resume();
        // The resume-time check must open the sign-in screen with passwordchange set, and the
        // local user ID must be cleared to "".
        Intent signin = awaitNext(main.get());
        assertEquals(RemoveChangePasword.class.getName(), signin.getComponent().getClassName());
        assertTrue(signin.getBooleanExtra("passwordchange", false));
        assertEquals("", family.sp.getString("userID", "?"));
    }

    @Test
    public void theFirstDownloadAfterSignInBringsTheFamilysData() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        ActivityController<? extends Activity> main = start();
        addEvent(main, "Dentist");
        CircleDBHelper db = new CircleDBHelper(family.app);
        await(() -> db.geteventneedupload(family.circleID).isEmpty());
        // The main screen is destroyed before the local data it shows is wiped.
        main.pause().stop().destroy();

        // a new tablet: nothing on it, no one signed in
        SQLiteDatabase local = CircleDB.getInstance(family.app).getWritableDatabase();
        // Every listed local table is emptied, and the preferences are cleared except for
        // haspermission, to stand for a new device.
        for (String table : new String[]{"event", "task", "note", "user", "action", "token", "comments"}) {
            local.execSQL("delete from " + table);
        }
        family.sp.edit().clear().putBoolean("haspermission", true).commit();
        // StartActivity's next screen is opened as the welcome screen, and its logo_in_rl control
        // leads to sign-in.
        Activity welcome = open(next(open(new Intent(family.app, StartActivity.class)).get())).get();
        welcome.findViewById(R.id.logo_in_rl).performClick();
        Activity signin = open(next(welcome)).get();
        type(signin, R.id.email_et, family.email);
        type(signin, R.id.newpassword_et, "pw");
        signin.findViewById(R.id.ok_rl).performClick();
        Intent opened = awaitNext(signin);
        assertEquals(LargeMainActivity.class.getName(), opened.getComponent().getClassName());
        // A sign-in start carries issignin. The main screen shows a ProgressDialog, and the event
        // saved earlier must arrive from the cloud.
        assertTrue(opened.getBooleanExtra("issignin", false));
        Activity fresh = open(opened).get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        await(() -> shown(fresh, R.id.expan_lv).contains("Dentist"));
    }

    @Test
    public void theDeviceTokenIsMadeWhenTheTabletHasNone() throws Exception {
        FamilyFixture family = FamilyFixture.signUp();
        DynamoDBMapper cloud = new DynamoDBMapper(new AmazonClientManager(family.app).ddb());
        FamilyToken old = new FamilyToken();
        old.setDeviceToken(family.sp.getString("newdevicetoken", ""));
        // The cloud token for this device is deleted and the local token keys are removed, with
        // neednewtoken set so the next start has to make one.
        cloud.delete(old);
        family.sp.edit().remove("newdevicetoken").remove("newendpoint").putBoolean("neednewtoken", true).commit();
        start();
        // The flag is cleared once a new token exists, and the loaded record must belong to this
        // member and circle.
        await(() -> !family.sp.getBoolean("neednewtoken", true));
        FamilyToken made = cloud.load(FamilyToken.class, family.sp.getString("newdevicetoken", ""));
        assertEquals(family.email, made.getUserID());
        assertEquals(family.circleID, made.getCircleID());
    }
}
