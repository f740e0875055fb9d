/*
 * Drives memos with photos, their comments, the activity feed and search from the main screen of a
 * newly signed-up family, checking the screens against the local CircleDBHelper tables. Several
 * tests also reach the cloud. sync starts SyncDataService once and then waits on a condition over
 * the local tables, and sent reads the text served at the cloud's /sent path. Another member's
 * phone is played by saving records straight through a DynamoDBMapper on the same client. Work
 * that finishes off the main thread is waited for with await; queued main-thread work is run with
 * idle.
 */
package com.obrevio.famcal.lists;

import static com.obrevio.famcal.FamilyFixture.await;
import static com.obrevio.famcal.FamilyFixture.idle;
import static com.obrevio.famcal.lists.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.ActionActivity;
import com.obrevio.famcal.activity.AddMemberActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.NewComment;
import com.obrevio.famcal.activity.NoteDetials;
import com.obrevio.famcal.activity.NoteImagePreiview;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.dao.ActionDao;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.FamilyAllData;
import com.obrevio.famcal.dao.FamilyComments;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.widget.SyncDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.UUID;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/** Memos with photos, their comments, the activity feed and search, run from the program's start by a signed-up family. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemosJobsTest {
    /**
     * Its circleID scopes the database queries in this class.
     */
    private FamilyFixture family;
    /**
     * Pausing and resuming through it makes the main screen show what other screens saved.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private CircleDBHelper db;

    @Before
    public void setUp() throws Exception {
        family = FamilyFixture.signUp();
        controller = start();
        main = controller.get();
        db = new CircleDBHelper(main);
    }

    /** NewMemo from the memo list's add button, written and given photos of these colours; left open, unsaved. */
    private Activity newMemo(String text, int... colors) throws Exception {
        // View 5 is where these tests find the memo list.
        show(main, 5);
        main.findViewById(R.id.add_iv).performClick();
        Activity memo = open(main);
        ((EditText) memo.findViewById(R.id.content_et)).setText(text);
        for (int color : colors) {
            memo.findViewById(R.id.addphoto_iv).performClick();
            // Each add-photo tap starts a picker for a result. The test answers that same request
            // with RESULT_OK and a photo of the given colour, so each colour becomes one attached
            // photo.
            Intent pick = shadowOf(memo).getNextStartedActivityForResult().intent;
            shadowOf(memo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(memo, color)));
        }
        return memo;
    }

    /**
     * Finds a memo by its exact HTML content among the notes getallshownotes returns for these
     * arguments, or null when none matches.
     */
    private NoteDao memo(String text) {
        for (NoteDao note : db.getallshownotes(family.circleID, 0, 15, "")) {
            if (note.getnContentHtml().equals(text)) {
                return note;
            }
        }
        return null;
    }

    /** The memo list's row showing this text. */
    private static View row(ExpandableListView memos, String text) {
        // Only rows currently laid out are searched, and rows without a note_content view are
        // skipped; null when none shows the text.
        for (int i = 0; i < memos.getChildCount(); i++) {
            TextView content = memos.getChildAt(i).findViewById(R.id.note_content);
            if (content != null && content.getText().toString().equals(text)) {
                return memos.getChildAt(i);
            }
        }
        return null;
    }

    /** The memo list's row showing this text, tapped. */
    private Activity openMemo(ExpandableListView memos, String text) throws Exception {
        View row = row(memos, text);
        // Clicks the row at its flat position, then opens the activity that the list's host
        // started: the list's own activity when its context is one, otherwise main.
        memos.performItemClick(row, memos.getPositionForView(row), 0);
        return open(memos.getContext() instanceof Activity ? (Activity) memos.getContext() : main);
    }

    /** Whether the image view shows a photo of this colour (as a JPEG keeps it). */
    private static boolean shows(ImageView view, int color) {
        // No drawable, or one that isn't a bitmap, counts as not showing the photo.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        android.graphics.Bitmap photo = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Only the centre pixel is compared, and the red, green and blue differences must sum to
        // under 60, which allows for JPEG drift. For example, a shown (250, 3, 2) against pure red
        // differs by 5 + 3 + 2 = 10.
        int shown = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        return Math.abs(Color.red(shown) - Color.red(color)) + Math.abs(Color.green(shown) - Color.green(color))
                + Math.abs(Color.blue(shown) - Color.blue(color)) < 60;
    }

    /** The family's data synced with the cloud, as the program's sync service does it. */
    private void sync(java.util.function.BooleanSupplier done) throws Exception {
        // Creates the service, delivers one start command with flags 0 and start ID 1, and then
        // waits until done holds.
        Robolectric.buildService(SyncDataService.class, new Intent()).create().startCommand(0, 1);
        await(done);
    }

    private static String sent() throws Exception {
        // The \A delimiter makes the whole response a single token; an empty response gives an
        // empty string.
        try (Scanner in = new Scanner(new URL(AmazonClientManager.CLOUD + "/sent").openStream()).useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    @Test
    public void aMemoIsWrittenWithPhotosEditedAndDeleted() throws Exception {
        // Records the uuid of each downloadok broadcast, so the test can show that no photo was
        // reported as fetched.
        ArrayList<String> asked = new ArrayList<>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent.getStringExtra("uuid"));
            }
        }, new IntentFilter("downloadok"));
        Activity write = newMemo("", Color.RED, Color.GREEN, Color.BLUE);
        // Three photos fill every slot and hide the add-photo button. Long-pressing the second
        // removes green, so red and blue remain in slots 1 and 2 and the button returns.
        assertEquals(View.GONE, write.findViewById(R.id.addphoto_iv).getVisibility());
        write.findViewById(R.id.image2).performLongClick();
        assertEquals(View.GONE, write.findViewById(R.id.image3).getVisibility());
        assertEquals(View.VISIBLE, write.findViewById(R.id.addphoto_iv).getVisibility());
        // The assign field starts CircleGold.
        write.findViewById(R.id.assign_tv).performClick();
        assertEquals(CircleGold.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
        ((EditText) write.findViewById(R.id.content_et)).setText(" ");
        menu(write, R.id.save_rl);
        assertTrue("photos alone make a memo", write.isFinishing());
        write = newMemo("");
        // With neither text nor photos, saving is refused with a toast.
        menu(write, R.id.save_rl);
        assertEquals(write.getString(R.string.lists_emptymemotip), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        ((EditText) write.findViewById(R.id.content_et)).setText("Dentist on Friday");
        menu(write, R.id.save_rl);
        // Two comma-separated photo IDs remain on the photo memo. The 4 pending uploads are two
        // for each photo, matching the full file and the _s file that each photo has in the images
        // folder.
        assertEquals(2, memo(" ").getNoteimageids().split(",").length);
        assertEquals(4, db.getnoteimageneedupload(family.circleID).size());

        controller.pause().resume();
        idle();
        // the writer's own photos show at once, in the list, the details and the viewer, none asked of the cloud
        View row = row(main.findViewById(R.id.note_lv), " ");
        assertTrue(shows(row.findViewById(R.id.image1), Color.RED) && shows(row.findViewById(R.id.image2), Color.BLUE));
        // The details screen shows blue in slot 2, the second remaining photo.
        Activity photos = openMemo(main.findViewById(R.id.note_lv), " ");
        assertTrue(shows(photos.findViewById(R.id.image2), Color.BLUE));
        photos.findViewById(R.id.image2).performClick();
        Activity viewer = open(photos);
        // The pause and idle give the viewer time to load before its page is read.
        Thread.sleep(500);
        idle();
        // Pages are tagged with their index, and the photo view's tag holds the image ID it shows,
        // here the memo's second ID.
        View page = ((ViewPager) viewer.findViewById(R.id.viewpager)).findViewWithTag(1);
        assertEquals("the full photo", memo(" ").getNoteimageids().split(",")[1], page.findViewById(R.id.photo).getTag());
        assertTrue(asked.toString(), asked.isEmpty());
        Activity details = openMemo(main.findViewById(R.id.note_lv), "Dentist on Friday");
        assertTrue(details instanceof NoteDetials);
        assertEquals("Ann", ((TextView) details.findViewById(R.id.user_name)).getText().toString());
        // Editing goes through the details menu. The details activity stays open, so its own menu
        // can delete the memo afterwards.
        menu(details, R.id.edit_iv);
        Activity edit = open(details);
        EditText text = edit.findViewById(R.id.content_et);
        assertEquals("Dentist on Friday", text.getText().toString());
        text.setText("Dentist moved to Monday");
        menu(edit, R.id.save_rl);
        Robolectric.buildActivity(NoteDetials.class, details.getIntent()).setup();
        assertEquals("Dentist moved to Monday", memo("Dentist moved to Monday").getnContentHtml());
        menu(details, R.id.delete_iv);
        ok();
        assertTrue(details.isFinishing());
        assertEquals(null, memo("Dentist moved to Monday"));
        // Only the photo memo remains.
        assertEquals(1, db.getallshownotes(family.circleID, 0, 15, "").size());
    }

    @Test
    public void thePhotoViewerZoomsAndHoldsThePageWhileZoomed() throws Exception {
        Activity write = newMemo("Holiday", Color.RED, Color.BLUE);
        write.findViewById(R.id.image1).performClick();
        Activity viewer = open(write);
        assertTrue(viewer instanceof NoteImagePreiview);
        Thread.sleep(500);
        idle();
        ViewPager pages = viewer.findViewById(R.id.viewpager);
        // Two photos give two pages, and the second page's indicator is visible.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.whichiv2).getVisibility());
        ImageViewTouch photo = pages.findViewWithTag(0).findViewById(R.id.photo);
        assertNotNull(photo.getDrawable());
        // The photo starts at its minimum scale.
        assertEquals(photo.getMinScale(), photo.getScale(), 0.01);

        View root = viewer.getWindow().getDecorView();
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        float x = at[0] + photo.getWidth() / 2f, y = at[1] + photo.getHeight() / 2f;
        long tap = SystemClock.uptimeMillis();
        // Two taps 150 ms apart at the photo's centre, in window coordinates, make a double tap;
        // each up comes 50 ms after its down.
        for (long t : new long[]{tap, tap + 150}) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // A second of looper time lets the zoom run before the scale is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue("a double tap zooms in", photo.getScale() > photo.getMinScale());
        // A 250-pixel leftward swipe pans the zoomed photo, so the pager stays on page 0.
        drag(viewer, root, x + 100, y, -250, 0);
        assertEquals("a swipe pans the zoomed photo", 0, pages.getCurrentItem());
    }

    @Test
    public void aMemoPhotoGoesToTheCloudAndTheViewerFetchesItFullSize() throws Exception {
        Activity write = newMemo("Sofa", Color.GREEN);
        menu(write, R.id.save_rl);
        // Syncs until no image waits for upload.
        sync(() -> db.getnoteimageneedupload(family.circleID).isEmpty());
        String id = memo("Sofa").getNoteimageids();
        // as on another phone: the photo only in the cloud
        assertTrue(new File("/mnt/sdcard/FamCal/IMAGESFOLDER/" + id).delete());
        assertTrue(new File("/mnt/sdcard/FamCal/IMAGESFOLDER/" + id + "_s").delete());

        show(main, 5);
        Activity details = openMemo(main.findViewById(R.id.note_lv), "Sofa");
        ImageView thumb = details.findViewById(R.id.image1);
        // The thumbnail is fetched off the main thread; a bitmap drawable shows that it arrived.
        await(() -> thumb.getDrawable() instanceof BitmapDrawable);
        thumb.performClick();
        Activity viewer = open(details);
        View page = ((ViewPager) viewer.findViewById(R.id.viewpager)).findViewWithTag(0);
        // The photo view's tag becomes the image ID once the full photo shows, and by then the
        // progress bar is gone.
        await(() -> id.equals(page.findViewById(R.id.photo).getTag()));
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void commentsAreWrittenOnAMemoAndSentToTheCloud() throws Exception {
        menu(newMemo("Dentist on Friday"), R.id.save_rl);
        controller.pause().resume();
        idle();
        Activity details = openMemo(main.findViewById(R.id.note_lv), "Dentist on Friday");
        EditText comment = details.findViewById(R.id.comment_et);
        // Sending with an empty field stores no comment.
        details.findViewById(R.id.send_iv).performClick();
        assertEquals(0, db.getallcomments(family.circleID).size());
        for (String text : new String[]{"See you there", "Bring the card"}) {
            comment.setText(text);
            details.findViewById(R.id.send_iv).performClick();
        }
        idle();
        ListView comments = details.findViewById(R.id.comment_lv);
        // Three rows for two comments: row 0 is not a comment, as the next test's read of the
        // first fetched comment at row 1 also shows.
        assertEquals(3, comments.getCount());
        // The memo's comments come back in send order, so index 1 is the second one sent.
        assertEquals("Bring the card", db.getthismemocomments(family.circleID, memo("Dentist on Friday").getnLocalPK()).get(1).getCommentContent());
        // Sync status 0 on every comment means each was sent; the loop returns false at the first
        // unsent one.
        await(() -> {
            for (CommentsDao sent : db.getallcomments(family.circleID)) {
                if (sent.getSyncstatus() != 0) {
                    return false;
                }
            }
            return true;
        });
        details.finish();
        controller.pause().resume();
        idle();
        ExpandableListView memos = main.findViewById(R.id.note_lv);
        // Back on the list, the memo row's counter shows its 2 comments.
        assertEquals("2", ((TextView) memos.findViewById(R.id.num_tv)).getText().toString());
    }

    @Test
    public void anotherMembersCommentAndChangesReachNewCommentsAndTheFeed() throws Exception {
        String bob = "bob-" + UUID.randomUUID() + "@example.com";
        // Adds a second member by email, with ischild 0, and waits until the screen finishes.
        AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, new Intent().putExtra("ischild", 0)).setup().get();
        ((EditText) add.findViewById(R.id.send_name)).setText("Bob");
        ((EditText) add.findViewById(R.id.send_email)).setText(bob);
        menu(add, R.id.save_rl);
        await(add::isFinishing);
        menu(newMemo("Dentist on Friday"), R.id.save_rl);
        show(main, 4);
        addList(main.findViewById(R.id.task_list), "Chores");
        // Syncs until the family's own actions and memo photos are uploaded.
        sync(() -> db.getactionneedupload(family.circleID).isEmpty() && db.getnoteimageneedupload(family.circleID).isEmpty());
        NoteDao memo = memo("Dentist on Friday");
        TaskDao chores = db.gettasklists(family.circleID).get(0);

        // Bob's phone, a little later, puts his item, his action, his comment and his device in the cloud
        Thread.sleep(1500);
        // The pauses around these saves put the other member's records between the two syncs.
        // Their times come from network time, and get15Stringtime formats them for the update and
        // sync stamps.
        long now = DateFormateHelper.getnetworktimereal();
        DynamoDBMapper bobsphone = new DynamoDBMapper(new AmazonClientManager(main).ddb());
        TaskDao paint = new TaskDao();
        paint.setTpCircleID(family.circleID);
        paint.setTpLocalPK(UUID.randomUUID().toString());
        paint.setTpLocalFK(chores.getTpLocalPK());
        paint.setTpTitle("Buy paint");
        paint.setTpRecordDate(now);
        // The task goes up as a FamilyAllData row built by DaoHelper, stamped with the same time.
        FamilyAllData item = DaoHelper.getTableTaskAndNote(paint, null);
        item.setDataUpdateTime(DateFormateHelper.get15Stringtime(now));
        bobsphone.save(item);
        ActionDao action = new ActionDao();
        action.setCircleID(family.circleID);
        action.setActionID(paint.getTpLocalPK());
        action.setEditType(3);
        action.setEditItemName("Buy paint");
        action.setEditUserID(bob);
        action.setEditUserName("Bob");
        action.setCurrentListID(chores.getTpLocalPK());
        action.setCurrentListName("Chores");
        action.setEditDateTime(now);
        bobsphone.save(DaoHelper.getCircleTableActivity(action));
        CommentsDao said = new CommentsDao();
        said.setCommentID(UUID.randomUUID().toString());
        said.setCommentFamilyID(family.circleID);
        said.setCommentContent("I'll drive");
        said.setCommentUserEmail(bob);
        said.setMemoID(memo.getnLocalPK());
        FamilyComments comment = DaoHelper.getTableComments(said);
        comment.setCommentSyncDate(DateFormateHelper.get15Stringtime(now));
        bobsphone.save(comment);
        // A device-token row for the other member; the sent checks look for this token.
        FamilyToken phone = new FamilyToken();
        phone.setCircleID(family.circleID);
        phone.setUserID(bob);
        phone.setDeviceToken(bob + "-token");
        phone.setEndpointArn("HCM");
        bobsphone.save(phone);
        Thread.sleep(1500);
        // Syncs until exactly one comment from today shows, the fetched one.
        sync(() -> db.getallshowtodaycomments(family.circleID).size() == 1);

        show(main, 1);
        controller.pause().resume();
        idle();
        // The main screen's banner announces one new comment.
        assertEquals(main.getString(R.string.Memo_1NewComment), ((TextView) main.findViewById(R.id.new_tv)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.new_rl).performClick();
        Activity news = open(main);
        assertTrue(news instanceof NewComment);
        ListView fresh = news.findViewById(R.id.action_lv);
        // The new-comments list shows the other member first; tapping the row opens the memo,
        // whose row 1 holds the fetched comment.
        assertEquals("Bob", ((TextView) fresh.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        shadowOf(fresh).performItemClick(0);
        Activity details = open(news);
        assertEquals("I'll drive", ((TextView) ((ListView) details.findViewById(R.id.comment_lv)).getChildAt(1)
                .findViewById(R.id.commentcontent)).getText().toString());
        ((EditText) details.findViewById(R.id.comment_et)).setText("Thanks!");
        details.findViewById(R.id.send_iv).performClick();
        // Replying must reach the other member's device: the cloud's sent log has to contain that
        // token.
        await(() -> {
            try {
                return sent().contains(bob + "-token");
            } catch (Exception e) {
                return false;
            }
        });
        menu(news, R.id.save_rl);
        // Saving on the new-comments screen leaves no comments from today showing.
        assertEquals(0, db.getallshowtodaycomments(family.circleID).size());

        menu(main, R.id.title_action_rl);
        Activity feed = open(main);
        assertTrue(feed instanceof ActionActivity);
        // The feed announces one notification; tapping it starts a list of the latest actions for
        // a result.
        assertEquals(feed.getString(R.string.Activity_1Notification), ((TextView) feed.findViewById(R.id.new_tv)).getText().toString());
        feed.findViewById(R.id.new_rl).performClick();
        // That activity is built from the started intent, and row 0 is the other member's Buy
        // paint action in Chores.
        Activity latest = Robolectric.buildActivity(ActionActivity.class, shadowOf(feed).getNextStartedActivityForResult().intent).setup().get();
        ListView actions = latest.findViewById(R.id.action_lv);
        assertEquals("Buy paint", ((TextView) actions.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        assertTrue(((TextView) actions.getChildAt(0).findViewById(R.id.action_desc)).getText().toString().contains("Chores"));
        // Tapping the action starts a screen with whichview 12 and stores Chores as the chosen
        // list in preferences.
        shadowOf(actions).performItemClick(0);
        Intent list = shadowOf(latest).getNextStartedActivity();
        assertEquals(12, list.getIntExtra("whichview", 0));
        assertEquals(chores.getTpLocalPK(), family.sp.getString("chooselist", ""));

        // a task whose notify-who names Bob reaches his phone
        show(main, 4);
        // Row 0 of the task lists is Chores, the only list.
        shadowOf((ListView) main.findViewById(R.id.task_list)).performItemClick(0);
        idle();
        main.findViewById(R.id.add_iv).performClick();
        Activity task = open(main);
        ((EditText) task.findViewById(R.id.addtask_title_et)).setText("Paint the fence");
        task.findViewById(R.id.assign_tv).performClick();
        // Item 2 in the assign picker is the other member.
        shadowOf((ListView) dialog().findViewById(R.id.choice_item_lv)).performItemClick(2);
        ok();
        assertEquals("Bob", ((TextView) task.findViewById(R.id.assign_tv)).getText().toString());
        menu(task, R.id.save_rl);
        await(() -> {
            try {
                // The push must carry the task's title before the token within one JSON object:
                // [^}]* stops the match at the object's end, and (?s) lets it cross lines.
                return sent().matches("(?s).*Paint the fence[^}]*" + bob + "-token.*");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void searchFindsEventsTasksAndMemos() throws Exception {
        shadowOf(main).clearNextStartedActivities();
        ((View) main.findViewById(R.id.addevent).getParent()).performClick();
        Activity event = open(main);
        ((EditText) event.findViewById(R.id.EventTitle_et)).setText("Dentist appointment");
        event.findViewById(R.id.dayfragment_event_save_rl).performClick();
        show(main, 4);
        addList(main.findViewById(R.id.task_list), "Chores");
        shadowOf((ListView) main.findViewById(R.id.task_list)).performItemClick(0);
        idle();
        // The apostrophe and underscore in later search terms check that such characters still
        // find exactly one item each.
        quickAdd(main, "Call the dentist", "Walk_dog", "Walk cat");
        menu(newMemo("Dentist on Friday"), R.id.save_rl);
        menu(newMemo("Ann's party"), R.id.save_rl);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.search_rl).performClick();
        Activity search = open(main);
        EditText query = search.findViewById(R.id.search_et);

        query.setText("dentist");
        // Results fill in off the main thread, so the event count is awaited. Matching ignores
        // case, since lowercase dentist finds the capitalised titles in every tab.
        await(() -> ((TextView) search.findViewById(R.id.eventnum_tv)).getText().toString().endsWith("(1)"));
        assertEquals("Dentist appointment", ((TextView) search.findViewById(R.id.event_title)).getText().toString());
        // The tabs switch the results among events, to-dos and memos, each with its count in
        // brackets.
        search.findViewById(R.id.todo_rl).performClick();
        idle();
        assertEquals(search.getString(R.string.todo) + "(1)", ((TextView) search.findViewById(R.id.todonum_tv)).getText().toString());
        TextView task = search.findViewById(R.id.tasktitle_tv);
        assertEquals("Call the dentist", task.getText().toString());
        assertTrue("a found task's row is shown", task.isShown());
        search.findViewById(R.id.meno_rl).performClick();
        idle();
        assertEquals("Dentist on Friday", ((TextView) search.findViewById(R.id.note_content)).getText().toString());

        query.setText("Ann's");
        idle();
        assertEquals(search.getString(R.string.memo) + "(1)", ((TextView) search.findViewById(R.id.memonum_tv)).getText().toString());
        query.setText("_dog");
        idle();
        assertEquals(search.getString(R.string.todo) + "(1)", ((TextView) search.findViewById(R.id.todonum_tv)).getText().toString());
        search.findViewById(R.id.todo_rl).performClick();
        idle();
        ExpandableListView found = search.findViewById(R.id.note_lv);
        View row = ((View) found.findViewById(R.id.tasktitle_tv).getParent());
        // Clicking the found task's row at its flat position starts EditTask.
        found.performItemClick(row, found.getPositionForView(row), 0);
        assertEquals(EditTask.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // A term that matches nothing shows the no-result view.
        query.setText("zzz");
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.noresult).getVisibility());
    }
}
