/*
 * Robolectric tests that sign up a family, launch the app through StartActivity and then drive
 * MainActivity by tapping views: drawer entries, the quick-add menu, the title popup, month cells
 * and long presses. Each test calls start() first, which fills the family, controller and main
 * fields that the helpers below depend on. next() reads started intents from the application
 * shadow, and open() builds the matching screen so its save reaches the database. Time moves
 * through step(), which advances the main looper in 16 ms slices and draws the window each slice.
 * Checks go by shown text, the static MyApplication.whichview, stored preferences and
 * CircleDBHelper rows.
 */
package com.obrevio.famcal.main;

import static com.obrevio.famcal.FamilyFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.AddMemberActivity;
import com.obrevio.famcal.activity.CalendarShowEventList;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.NewMemo;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.fragment.CalendarFragment;
import com.obrevio.famcal.fragment.HengWeekFragment;
import com.obrevio.famcal.fragment.NotesFragment;
import com.obrevio.famcal.fragment.TasksFragment;
import com.obrevio.famcal.fragment.TasksListItemFragment;
import com.obrevio.famcal.fragment.TodayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The phone main screen and its calendar views, from the program's start: the drawer, Today and its quick-add
 * menu, month, agenda, mini-month (Gold), week, one day's items, the member filter and the long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class MainJobsTest {
    /**
     * The three fields are set only by start(), so any helper used before it fails on null.
     */
    private FamilyFixture family;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void everyDrawerEntryOpensItsScreen() throws Exception {
        start();
        // Entries 0 to 4 map to these fragments, with entries 2 and 3 both TasksFragment;
        // whichview is expected to be entry + 1, so entry 4 gives 5.
        Class<?>[] views = {TodayFragment.class, CalendarFragment.class, TasksFragment.class, TasksFragment.class, NotesFragment.class};
        for (int entry = 0; entry < views.length; entry++) {
            drawer(entry);
            assertEquals(views[entry], fragment().getClass());
            assertEquals(entry + 1, MyApplication.whichview);
        }
        // contacts, birthdays, anniversaries and export are Gold: unpaid, they open the Gold screen on its page
        for (int entry = 5; entry < 9; entry++) {
            drawer(entry);
            Intent gold = next();
            assertEquals("com.obrevio.famcal.activity.CircleGold", gold.getComponent().getClassName());
            // The "from" extra is entry - 3, so entries 5 to 8 ask for Gold pages 2 to 5, while
            // the main screen stays on the memos view opened last in the loop above.
            assertEquals(entry - 3, gold.getIntExtra("from", 0));
            assertEquals(NotesFragment.class, fragment().getClass());
        }
        // Footer buttons and expected screen names are paired by index.
        int[] footer = {R.id.search_rl, R.id.setting_rl, R.id.faq_rl};
        String[] screens = {"NewSearchActivity", "SettingActivity", "FaqActivity"};
        for (int i = 0; i < footer.length; i++) {
            main.findViewById(footer[i]).performClick();
            step();
            assertEquals("com.obrevio.famcal.activity." + screens[i], next().getComponent().getClassName());
        }
    }

    @Test
    public void todayShowsWhatTheQuickAddMenuAdds() throws Exception {
        start();
        assertEquals("Nothing planned", ((TextView) main.findViewById(R.id.no_tv)).getText().toString());
        // Item 0 opens the event editor; saving it with no title shows a toast and leaves the
        // editor open.
        CircleEvent editor = (CircleEvent) open(quickAdd(0));
        editor.findViewById(R.id.dayfragment_event_save_rl).performClick();
        assertEquals("Event title is needed.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        saveEvent(editor, "Dentist");
        // A task (item 2) starts no screen and shows the nolisttip toast instead, while a shopping
        // item (item 1) below does open EditTask.
        assertNull(quickAdd(2));
        assertEquals(main.getString(R.string.nolisttip), ShadowToast.getTextOfLatestToast());
        Activity item = open(quickAdd(1));
        ((EditText) item.findViewById(R.id.addtask_title_et)).setText("Milk");
        menu(item, R.id.save_rl);
        Activity memo = open(quickAdd(3));
        ((EditText) memo.findViewById(R.id.content_et)).setText("Buy a present");
        menu(memo, R.id.save_rl);
        assertTrue(item instanceof EditTask && memo instanceof NewMemo && item.isFinishing() && memo.isFinishing());

        // The test depends on this pause and resume for Today to show the three new items, grouped
        // under headings such as "EVENTS" and "MEMOS".
        controller.pause().resume();
        step();
        List<String> today = texts(main.findViewById(R.id.expan_lv));
        assertTrue(today.toString(), today.containsAll(java.util.Arrays.asList("EVENTS", "Dentist", "Shopping List", "Milk", "MEMOS", "Buy a present")));
        // a list's row opens that list
        ExpandableListView list = main.findViewById(R.id.expan_lv);
        int milk = rowOf(list, "Milk");
        // Tapping a list item's row is expected to switch the main screen to that list (whichview
        // 11).
        list.performItemClick(list.getChildAt(milk), milk, list.getItemIdAtPosition(milk));
        step();
        assertEquals(11, MyApplication.whichview);
        assertEquals(TasksListItemFragment.class, fragment().getClass());
    }

    @Test
    public void todaySyncItemTurnsUntilASyncIsDone() throws Exception {
        start();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        menu(main, R.id.title_sync_rl);
        // While a sync runs, the item holds an action view; await polls until it is cleared.
        assertTrue(toolbar.getMenu().findItem(R.id.title_sync_rl).getActionView() != null);
        // the main screen checks the family on the server every 15 s; the item stops once that is done
        FamilyFixture.await(() -> toolbar.getMenu().findItem(R.id.title_sync_rl).getActionView() == null);
    }

    @Test
    public void monthViewPagesAndOpensADay() throws Exception {
        start();
        saveEvent(open(quickAdd(0)), "Dentist");
        drawer(1);
        // The calendar is in UTC, so the expected title, month cell and dates follow the UTC day.
        GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        String[] months = main.getResources().getStringArray(R.array.monthStringsall);
        TextView title = main.findViewById(R.id.mian_title_tv);
        assertEquals(months[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR), title.getText().toString());
        // a day with items opens its list
        page(main.findViewById(R.id.viewpager)).findViewById(cell(now)).performClick();
        step();
        Intent day = next();
        assertEquals(CalendarShowEventList.class.getName(), day.getComponent().getClassName());
        // "%tF" formats as yyyy-MM-dd, the form the date extra is compared in.
        assertEquals(String.format("%tF", now), day.getStringExtra("date"));
        // the next month; its 15th is empty, so a tap there opens a new event on that day
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        step();
        // From 31 January, setting day 15 first and then adding a month gives 15 February.
        now.set(Calendar.DAY_OF_MONTH, 15);
        now.add(Calendar.MONTH, 1);
        assertEquals(months[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR), title.getText().toString());
        page(pager).findViewById(cell(now)).performClick();
        step();
        Intent add = next();
        assertEquals(CircleEvent.class.getName(), add.getComponent().getClassName());
        Calendar on = (Calendar) add.getSerializableExtra("calendar");
        assertEquals(String.format("%tF", now), String.format("%tF", on));
    }

    @Test
    public void oneDaysItemsListOpenAndAdd() throws Exception {
        start();
        saveEvent(open(quickAdd(0)), "Dentist");
        saveEvent(open(quickAdd(0)), "Swimming");
        drawer(1);
        page(main.findViewById(R.id.viewpager)).findViewById(cell(new GregorianCalendar(TimeZone.getTimeZone("UTC")))).performClick();
        step();
        // The day list is opened from the intent the cell tap started, so it shows what that day
        // holds.
        CalendarShowEventList day = (CalendarShowEventList) open(next());
        ListView list = day.findViewById(R.id.listview);
        List<String> items = texts(list);
        assertTrue(items.toString(), items.contains("Dentist") && items.contains("Swimming"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("com.obrevio.famcal.activity.EventDetails", next().getComponent().getClassName());
        day.findViewById(R.id.add_iv).performClick();
        Intent add = next();
        assertEquals(CircleEvent.class.getName(), add.getComponent().getClassName());
        // neworupdate is 0 when the editor opens to add an event.
        assertEquals(0, add.getIntExtra("neworupdate", -1));
    }

    @Test
    public void agendaFromTheTitleMenuIsRemembered() throws Exception {
        start();
        saveEvent(open(quickAdd(0)), "Dentist");
        drawer(1);
        // Title menu row 1 is the agenda: whichview becomes 8, and defaultview 1 is saved, so
        // leaving through Today and coming back reopens the agenda.
        titleMenu(1);
        assertEquals(8, MyApplication.whichview);
        assertEquals(1, family.sp.getInt("defaultview", -1));
        assertTrue(texts(main.findViewById(R.id.adagent_lv)).contains("Dentist"));
        drawer(0);
        drawer(1);
        assertEquals(8, MyApplication.whichview);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adagent_lv).getVisibility());
    }

    @Test
    public void miniMonthIsGold() throws Exception {
        start();
        drawer(1);
        titleMenu(3);
        Intent gold = next();
        assertEquals("com.obrevio.famcal.activity.CircleGold", gold.getComponent().getClassName());
        // Row 3 of the title menu opens the Gold screen on page 1, and whichview stays 2.
        assertEquals(1, gold.getIntExtra("from", 0));
        assertEquals(2, MyApplication.whichview);
    }

    @Test
    public void weekViewInLandscapeLongPressAddsAnEvent() throws Exception {
        start();
        drawer(1);
        titleMenu(2);
        assertEquals(HengWeekFragment.class, fragment().getClass());
        // The week view asks for landscape and hides main_bar, but Robolectric does not rotate the
        // screen, so the test changes the configuration itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.GONE, main.findViewById(R.id.main_bar).getVisibility());
        float fontScale = main.getResources().getConfiguration().fontScale;
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(main.getApplication().getResources().getConfiguration());
        // The current font scale is carried over so that only the orientation changes and text
        // sizes, and with them the grid's touch positions, stay the same.
        landscape.fontScale = fontScale;
        controller.configurationChange(landscape);
        step();
        // the page redraws its hour grid for each new width, over none of the old ones
        assertEquals(1, ((ViewGroup) page(fragment().getView().findViewById(R.id.viewpager)).findViewById(R.id.notallday_rl)).getChildCount());
        // long-press the second column (Monday) in the lower half of the 12 pm row
        View week = page(fragment().getView().findViewById(R.id.viewpager)).findViewById(R.id.myWeekFrame);
        long t = SystemClock.uptimeMillis();
        // The down event records where the finger is, and the long press that follows picks the
        // slot from that point.
        week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 633, 0));
        week.performLongClick();
        Intent add = next();
        GregorianCalendar monday = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // MONDAY (2) minus the day of week moves within the Sunday-first week: Thursday (5) gives
        // -3, Sunday (1) gives +1.
        monday.add(Calendar.DATE, Calendar.MONDAY - monday.get(Calendar.DAY_OF_WEEK));
        Calendar slot = (Calendar) add.getSerializableExtra("calendar");
        assertEquals(String.format("%tF 12:30", monday), String.format("%tF %<tR", slot));
        saveEvent(open(add), "Piano");
        // The query covers 0 to Long.MAX_VALUE / 2, and the first row is the Piano event saved
        // just above, the only event in this test.
        long start = new CircleDBHelper(family.app).getalleventorquery(family.circleID, 0, Long.MAX_VALUE / 2, null, false,
                TimeZone.getTimeZone("UTC")).get(0).getRepeatStartTime();
        assertEquals(slot.getTimeInMillis(), start);
        // Back from the week view is expected to return to month (whichview 2) in portrait.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        step();
        assertEquals(2, MyApplication.whichview);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void memberFilterShowsTheChosenMembersEvents() throws Exception {
        start();
        // ischild 1 opens the add-member screen for a child; the save can finish later, so the
        // test waits for the screen to close.
        Activity member = open(new Intent(main, AddMemberActivity.class).putExtra("ischild", 1));
        ((EditText) member.findViewById(R.id.send_name)).setText("Tom");
        menu(member, R.id.save_rl);
        FamilyFixture.await(member::isFinishing);
        saveEvent(open(quickAdd(0)), "Dentist");
        CircleEvent football = (CircleEvent) open(quickAdd(0));
        football.findViewById(R.id.share_lin).performClick();
        choose(2); // Tom alone
        saveEvent(football, "Football");
        drawer(1);
        titleMenu(1);
        assertTrue(texts(main.findViewById(R.id.adagent_lv)).contains("Football"));
        menu(main, R.id.title_coll_rl);
        choose(1); // Ann alone
        // The chosen member is stored as an email followed by a space, and here it is the
        // signed-up user's own email.
        assertEquals(family.email + " ", family.sp.getString("calendarshowemail", null));
        List<String> agenda = texts(main.findViewById(R.id.adagent_lv));
        assertTrue(agenda.toString(), agenda.contains("Dentist") && !agenda.contains("Football"));
    }

    @Test
    public void longPressMenuEditsAndDeletes() throws Exception {
        start();
        saveEvent(open(quickAdd(0)), "Dentist");
        saveEvent(open(quickAdd(0)), "Swimming");
        controller.pause().resume();
        step();
        ExpandableListView list = main.findViewById(R.id.expan_lv);
        longPress(list, rowOf(list, "Dentist"));
        // The long-press dialog's edit row starts the event editor with the pressed event in the
        // eventdao extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.longclickedit_rl).performClick();
        Intent edit = next();
        assertEquals(CircleEvent.class.getName(), edit.getComponent().getClassName());
        assertEquals("Dentist", ((EventDao) edit.getSerializableExtra("eventdao")).getTitle());
        longPress(list, rowOf(list, "Swimming"));
        ShadowDialog.getLatestDialog().findViewById(R.id.longclickdelete_rl).performClick();
        step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step();
        // The database keeps only the event that was not deleted, and the same list on screen
        // loses the deleted row.
        List<EventDao> left = new CircleDBHelper(family.app).getalleventorquery(family.circleID, 0, Long.MAX_VALUE / 2, null, false,
                TimeZone.getTimeZone("UTC"));
        assertEquals(1, left.size());
        assertEquals("Dentist", left.get(0).getTitle());
        List<String> today = texts(list);
        assertTrue(today.toString(), today.contains("Dentist") && !today.contains("Swimming"));
    }

    // ---- the user's hands

    private void start() throws Exception {
        family = FamilyFixture.signUp();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        FamilyFixture.idle();
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        main = controller.get();
        step();
        // Screens started during the launch are cleared so that next() returns only what the
        // test's own taps start.
        shadowOf(family.app).clearNextStartedActivities();
    }

    /** About a second of frames: the screen is drawn each frame, so animations such as the drawer's run. */
    private void step() {
        // 60 slices of 16 ms give about 960 ms per call, all drawn onto one 800 by 800 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The next screen started, passing over the widgets' WidgetInActivity and permission requests. */
    private Intent next() {
        step();
        Intent next;
        do {
            next = shadowOf(family.app).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || next.getComponent().getClassName().endsWith("WidgetInActivity")));
        return next;
    }

    private Activity open(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        FamilyFixture.idle();
        return screen;
    }

    private Fragment fragment() {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void drawer(int entry) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, which includes the navigation button that
        // opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        step();
        RecyclerView list = main.findViewById(R.id.left_lv);
        // findViewHolderForAdapterPosition returns null for an entry that is not laid out, which
        // would fail here with a NullPointerException.
        list.findViewHolderForAdapterPosition(entry).itemView.findViewById(R.id.item_rl).performClick();
        step();
        step();
    }

    private void titleMenu(int item) throws Exception {
        main.findViewById(R.id.main_title_rl).performClick();
        step();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // The title menu shows in its own window; the last root name in the window list is taken
        // as the newest window, and its first ListView is the menu.
        ListView menu = find(windows.getRootView(names[names.length - 1]), ListView.class);
        // The row is clicked with no view, using the row index as both position and id.
        menu.performItemClick(null, item, item);
        step();
    }

    private static void menu(Activity screen, int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        FamilyFixture.idle();
    }

    /** The quick-add button's menu item (0 event, 1 shopping item, 2 task, 3 memo) and the screen it opens. */
    private Intent quickAdd(int item) {
        ViewGroup menu = main.findViewById(R.id.floatingcollection);
        // Child 1 opens the quick-add menu and the entries start at child 2, so item 0 is child 2
        // and item 3 is child 5.
        menu.getChildAt(1).performClick();
        step();
        menu.getChildAt(2 + item).performClick();
        return next();
    }

    private void saveEvent(Activity editor, String title) {
        ((EditText) editor.findViewById(R.id.EventTitle_et)).setText(title);
        editor.findViewById(R.id.dayfragment_event_save_rl).performClick();
        FamilyFixture.idle();
        // A save that fails to close the editor fails the test here.
        assertTrue(editor.isFinishing());
    }

    /** Ticks one row of the member chooser and presses OK. */
    private void choose(int row) {
        step();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) chooser.findViewById(R.id.choice_item_lv)).performItemClick(null, row, row);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step();
    }

    private static void longPress(ListView list, int row) {
        // The long-click listener is called directly, with the row's visible child and its item
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, list.getItemIdAtPosition(row));
        FamilyFixture.idle();
    }

    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by any text they hold; only visible children are searched, and a
            // title that is not found throws an AssertionError.
            if (texts(list.getChildAt(i)).contains(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A day's cell id in its month's grid (weeks start on Sunday). */
    private static int cell(Calendar day) {
        GregorianCalendar first = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
        // The cell index is the first weekday's offset plus the day's offset: if a month starts on
        // Wednesday (4), the 15th is 3 + 14 = 17.
        return first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // EditText extends TextView, so typed fields are collected too, depth-first in child
        // order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
