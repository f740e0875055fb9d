/*
 * Drives the app's five home-screen widgets end to end under Robolectric. Each test signs a family
 * up, places widgets through the shadow AppWidgetManager and clicks views in their drawn layouts.
 * It then follows the activities and services those clicks start, and reads the rows that each
 * list widget's RemoteViewsFactory builds. started() only peeks at the application's queue of
 * started activities, while open() and service() consume from their queues. Each started() check
 * must therefore be followed by an open(), a direct getNextStartedActivity or a clear, or later
 * checks see a stale intent.
 */
package com.obrevio.famcal.notify;

import static com.obrevio.famcal.FamilyFixture.await;
import static com.obrevio.famcal.FamilyFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.activity.WidgetInActivity;
import com.obrevio.famcal.activity.WidgetSortActivity;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.widget.ProvideEvents;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideMonth;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;
import com.obrevio.famcal.widget.ServiceEvents;
import com.obrevio.famcal.widget.ServiceList;
import com.obrevio.famcal.widget.ServiceMonth;
import com.obrevio.famcal.widget.ServiceShopping;
import com.obrevio.famcal.widget.SyncDataService;
import com.obrevio.famcal.widget.WidgetEventsSetting;
import com.obrevio.famcal.widget.WidgetIntent;
import com.obrevio.famcal.widget.WidgetListSetting;
import com.obrevio.famcal.widget.WidgetMonthSetting;
import com.obrevio.famcal.widget.WidgetRefreshService;
import com.obrevio.famcal.widget.WidgetTodaySetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The five home-screen widgets as a family places and taps them (the launcher's part played by
 * ShadowAppWidgetManager), their settings screens, the sync button and the midnight refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * Null until start() runs; started() falls back to the runtime application so the first test
     * can check taps made before anyone signs up.
     */
    private FamilyFixture f;
    private Activity main;
    /**
     * getViewFor returns the view inflated from a widget's latest RemoteViews, so it must be
     * re-read after each update rather than kept.
     */
    private final ShadowAppWidgetManager widgets =
            shadowOf(AppWidgetManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()));
    /**
     * Read when the test instance is built, before any test changes the default zone, so
     * phoneZoneBack restores the real one.
     */
    private final TimeZone phone = TimeZone.getDefault();

    @After
    public void phoneZoneBack() {
        // The month test moves the default zone to fix the local hour; without this, later tests
        // in the same JVM would inherit the shifted clock.
        TimeZone.setDefault(phone);
    }

    @Test
    public void todayWidgetShowsTodayAndItsSettingsAddTheTaskLists() throws Exception {
        // Created before start(), so no user is signed in when the sync icon is tapped.
        int today = widgets.createWidget(ProvideToday.class, R.layout.widget_today);
        widgets.getViewFor(today).findViewById(R.id.sync_rl).performClick();
        assertEquals(StartActivity.class, started()); // signed out, every tap leads to the start
        // started() only peeks, so the queued StartActivity intent is dropped here; otherwise the
        // next started() would still return StartActivity.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        start();
        event("Dentist", 0);
        list(false, "Chores", "Homework");
        // Ticks every preference whose title starts with "Show tasks" and saves, so the today
        // widget draws task lists beside the events.
        settings(today, WidgetTodaySetting.class, "Show tasks");
        List<String> shown = texts(widgets.getViewFor(today));
        assertTrue(shown.toString(), shown.containsAll(List.of("EVENTS", "Dentist", "Chores", "Homework")));

        // row() climbs from the "Dentist" text to its enclosing all_lin item, which is the view
        // carrying the click.
        View dentist = row(widgets.getViewFor(today), "Dentist");
        dentist.performClick();
        // The tap starts WidgetIntent, which in turn starts EventDetails; opening them in this
        // order consumes both queued intents.
        open(WidgetIntent.class, started());
        assertEquals("Dentist", ((TextView) open(EventDetails.class, started()).findViewById(R.id.details_title)).getText());
    }

    @Test
    public void eventsWidgetListsTheDaysAheadSetWithTheSeekBarAndKeepsBirthdaysGold() throws Exception {
        start();
        event("Dentist", 0);
        event("Concert", 10);
        int events = widgets.createWidget(ProvideEvents.class, R.layout.widget_list);
        assertTrue(rows(ServiceEvents.class).contains("Dentist"));
        // The default window is 7 days, so an event 10 days out is left out.
        assertFalse(rows(ServiceEvents.class).contains("Concert")); // 7 days ahead at first

        widgets.getViewFor(events).findViewById(R.id.setting_rl).performClick();
        assertEquals(WidgetEventsSetting.class, started());
        ActivityController<WidgetEventsSetting> controller =
                Robolectric.buildActivity(WidgetEventsSetting.class, shadowOf(f.app).getNextStartedActivity()).setup();
        idle();
        Activity settings = controller.get();
        ListView prefs = settings.findViewById(android.R.id.list);
        // Position 2 is the days-ahead preference, the one whose summary reads "N day".
        shadowOf(prefs).performItemClick(2);
        idle();
        AlertDialog seek = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) find(seek.getWindow().getDecorView(), SeekBar.class)).setProgress(13);
        // The summary shows progress plus one: progress 13 gives "14 day…", and progress 20 later
        // gives 21.
        seek.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(texts(prefs).contains("14 " + settings.getString(R.string.day)));
        // the phone turned while the picker is open: the picker comes back and still sets the days
        shadowOf(prefs).performItemClick(2);
        idle();
        // recreate() destroys and rebuilds the screen with the picker open, so the dialog read
        // next is the one restored after the rotation.
        settings = controller.recreate().get();
        idle();
        seek = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) find(seek.getWindow().getDecorView(), SeekBar.class)).setProgress(20);
        seek.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(texts(settings.findViewById(android.R.id.list)).contains("21 " + settings.getString(R.string.day)));
        settings.findViewById(R.id.save_rl).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // With 21 days ahead, the concert 10 days away now falls inside the window.
        assertTrue(rows(ServiceEvents.class).contains("Concert"));

        // a birthday row opens the birthday only with Gold: unpaid, the main screen offers the upgrade
        BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class, new Intent().putExtra("neworupdate", 0)).setup().get();
        ((EditText) birthday.findViewById(R.id.name_et)).setText("Grandma");
        ((Toolbar) birthday.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        // The index of the "Grandma" row picks the RemoteViews whose fill-in intent is merged into
        // the template.
        List<String> rows = rows(ServiceEvents.class);
        Intent tap = new Intent(f.app, WidgetIntent.class);
        // fillIn copies the row's extras into the WidgetIntent template, as a widget host does on
        // a tap.
        tap.fillIn(fillin(factory(ServiceEvents.class).getViewAt(rows.indexOf("Grandma")), R.id.all_lin), 0);
        open(WidgetIntent.class, tap);
        // MainActivity opens with an upgrade dialog; its positive button leads to CircleGold
        // because the family has not paid.
        open(MainActivity.class, started());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CircleGold.class, started());
    }

    @Test
    public void taskListWidgetTicksAnItemOffAndTheOtherWidgetsFollow() throws Exception {
        start();
        list(false, "Chores", "Homework", "Dishes");
        int today = widgets.createWidget(ProvideToday.class, R.layout.widget_today);
        settings(today, WidgetTodaySetting.class, "Show tasks");
        int listwidget = widgets.createWidget(ProvideList.class, R.layout.widget_list);
        RemoteViewsService.RemoteViewsFactory list = factory(ServiceList.class);
        List<String> rows = rows(ServiceList.class); // the list, then its items newest first
        // The name becomes the list row, and items follow newest first: Homework was added before
        // Dishes, so the rows read Chores, Dishes, Homework.
        assertEquals(List.of("Chores", "Dishes", "Homework"), rows);

        // the box of Dishes: the list's template (WidgetIntent) filled in with the row's extras
        Intent tick = new Intent(f.app, WidgetIntent.class);
        // taskitem_comp_rl is the completion box; its fill-in intent carries the task's tplocalpk,
        // read back below.
        tick.fillIn(fillin(list.getViewAt(rows.indexOf("Dishes")), R.id.taskitem_comp_rl), 0);
        // Built directly rather than through open(), because no further activity start is checked
        // after the tick.
        Robolectric.buildActivity(WidgetIntent.class, tick).setup();
        idle();
        String pk = tick.getStringExtra("tplocalpk");
        // Status 1 is what the tick stores; the task is looked up by the local key taken from the
        // tapped row.
        assertEquals(1, new CircleDBHelper(f.app).gettasksbylocalpk(f.circleID, pk).get(0).getTpStatus());
        // The completed item drops out of the list widget's rows.
        assertEquals(List.of("Chores", "Homework"), rows(ServiceList.class));
        assertFalse(texts(widgets.getViewFor(today)).contains("Dishes")); // taskinfochange redrew it
        // Once completed tasks are shown, Dishes returns and the rows match the order read before
        // the tick.
        settings(listwidget, WidgetListSetting.class, "Show completed tasks");
        assertEquals(rows, rows(ServiceList.class));
    }

    @Test
    public void shoppingWidgetListsTheFamilysShoppingListAndOpensAnItem() throws Exception {
        start();
        list(true, null, "Bread", "Milk");
        int shopping = widgets.createWidget(ProvideShopping.class, R.layout.widget_list);
        assertEquals(f.app.getString(R.string.main_shopping),
                ((TextView) widgets.getViewFor(shopping).findViewById(R.id.widget_title_tv)).getText());
        // The shopping list row comes first, then items newest first: Milk, then Bread.
        assertEquals(List.of("Shopping List", "Milk", "Bread"), rows(ServiceShopping.class));

        Intent item = new Intent(f.app, WidgetIntent.class);
        // Position 1 is the Milk row, just below the list row.
        item.fillIn(fillin(factory(ServiceShopping.class).getViewAt(1), R.id.all_lin), 0);
        open(WidgetIntent.class, item);
        EditTask edit = (EditTask) open(EditTask.class, started());
        assertEquals("Milk", ((EditText) edit.findViewById(R.id.addtask_title_et)).getText().toString());
    }

    @Test
    public void monthWidgetShowsTheMonthMovesFiltersAddsAndOpensItsSettings() throws Exception {
        // the phone's clock reads about 15:00; a 09:00 event on the grid's first day (its top-left cell) is drawn too
        int utc = new GregorianCalendar(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is chosen so the local hour is 15: floorMod(15 - utc + 12, 24) - 12 lies in
        // -12..11. For example, utc 20 gives floorMod(7, 24) - 12 = -5, "GMT-05:00"; utc 2 gives 1
        // - 12 = -11, which is 15:00 of the previous day.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.floorMod(15 - utc + 12, 24) - 12)));
        start();
        event("Dentist", 0);
        GregorianCalendar first = new GregorianCalendar();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Walks back from the 1st to the user's first weekday. DAY_OF_WEEK is 1 for Sunday, so
        // subtracting 1 maps it to 0..6 for the comparison, and at most six steps are taken.
        while (first.get(Calendar.DAY_OF_WEEK) - 1 != new CircleDBHelper(f.app).getuserbyuserID(f.sp.getString("userID", "")).getFirstDayofWeek()) {
            first.add(Calendar.DAY_OF_MONTH, -1);
        }
        first.set(Calendar.HOUR_OF_DAY, 9);
        first.set(Calendar.MINUTE, 0);
        event("Breakfast", first);
        int month = widgets.createWidget(ProvideMonth.class, R.layout.widget_month);
        // The provider draws nothing itself; drawmonth() runs the WidgetInActivity and
        // ServiceMonth starts that the new widget queued.
        drawmonth();
        GregorianCalendar now = new GregorianCalendar();
        assertTrue(texts(widgets.getViewFor(month)).toString(), texts(widgets.getViewFor(month)).containsAll(List.of("Dentist", "Breakfast")));
        String title = text(month, R.id.widget_month_tv);
        assertTrue(title, title.contains("" + now.get(Calendar.YEAR)));

        // Moving one month forward changes the title and leaves out today's Dentist; moving back
        // restores the first title exactly.
        widgets.getViewFor(month).findViewById(R.id.right_day_rl).performClick();
        drawmonth();
        assertFalse(title.equals(text(month, R.id.widget_month_tv)));
        assertFalse(texts(widgets.getViewFor(month)).contains("Dentist"));
        widgets.getViewFor(month).findViewById(R.id.left_day_rl).performClick();
        drawmonth();
        assertEquals(title, text(month, R.id.widget_month_tv));

        // The sort screen opens with a dialog; confirming it finishes the screen and stores the
        // user's ID followed by a space as the shown-calendar setting.
        widgets.getViewFor(month).findViewById(R.id.sort_rl).performClick();
        Activity sort = open(WidgetSortActivity.class, started());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(sort.isFinishing());
        assertEquals(f.sp.getString("userID", "") + " ", f.sp.getString("calendarshowemail", ""));
        drawmonth();
        assertTrue(texts(widgets.getViewFor(month)).contains("Dentist"));

        widgets.getViewFor(month).findViewById(R.id.add_rl).performClick();
        // Consumed directly because only the intent's target and extras are checked, not the
        // opened screen.
        Intent add = shadowOf(f.app).getNextStartedActivity();
        assertEquals(CircleEvent.class.getName(), add.getComponent().getClassName());
        assertEquals(0, add.getIntExtra("neworupdate", -1));
        widgets.getViewFor(month).findViewById(R.id.setting_rl).performClick();
        open(WidgetMonthSetting.class, started()).findViewById(R.id.save_rl).performClick();
        // Saving the month settings starts WidgetInActivity, which shows the month is redrawn.
        assertEquals(WidgetInActivity.class, started()); // the save redraws the month through ServiceMonth
    }

    @Test
    public void syncButtonKeepsTheWidgetsAndTheMidnightRefreshRedrawsThem() throws Exception {
        start();
        // service() drops every queued service start before WidgetRefreshService, so the services
        // started during sign-up are cleared here.
        assertEquals(WidgetRefreshService.class.getName(), service(WidgetRefreshService.class).getComponent().getClassName());
        int events = widgets.createWidget(ProvideEvents.class, R.layout.widget_list);
        int today = widgets.createWidget(ProvideToday.class, R.layout.widget_today);
        event("Dentist", 0);
        // The today widget is not redrawn when an event is saved; only the sync and the midnight
        // alarm below bring Dentist in.
        assertFalse(texts(widgets.getViewFor(today)).contains("Dentist"));

        widgets.getViewFor(events).findViewById(R.id.sync_rl).performClick();
        idle();
        // The sync icon's click starts WidgetInActivity, which runsync() opens before it runs
        // SyncDataService.
        runsync(started());
        // the synced icon is swapped in place: the events widget keeps its own head and list
        assertEquals(f.app.getString(R.string.events), text(events, R.id.widget_title_tv));
        assertNotNull(widgets.getViewFor(events).findViewById(R.id.widget_lv));

        // Starting the refresh service schedules the alarm, possibly off the main thread, hence
        // the polling await below.
        Robolectric.buildService(WidgetRefreshService.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) f.app.getSystemService(Context.ALARM_SERVICE);
        await(() -> alarm(alarms, "widgetrefresh") != null);
        ShadowAlarmManager.ScheduledAlarm midnight = alarm(alarms, "widgetrefresh");
        GregorianCalendar at = new GregorianCalendar();
        at.setTimeInMillis(midnight.getTriggerAtMs());
        // Both fields are non-negative, so a sum of 0 means exactly 00:00.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE));
        // Firing sends the alarm's PendingIntent, which starts WidgetInActivity again; runsync
        // then redraws the today widget.
        shadowOf(alarms).fireAlarm(midnight);
        idle();
        runsync(started());
        assertTrue(texts(widgets.getViewFor(today)).contains("Dentist"));
    }

    // ------------------------------------------------------------------ what the user does

    private void start() throws Exception {
        // Each test gets a fresh signed-up family; main keeps the launched main screen for list().
        f = FamilyFixture.signUp();
        main = f.start();
        idle();
    }

    private void event(String title, int days) {
        GregorianCalendar at = new GregorianCalendar();
        // The event lands half an hour from now. If that crosses midnight, it steps back an hour
        // so it stays today: 23:45 becomes 00:15, then 23:15.
        at.add(Calendar.MINUTE, 30);
        if (at.get(Calendar.DAY_OF_MONTH) != new GregorianCalendar().get(Calendar.DAY_OF_MONTH)) {
            at.add(Calendar.MINUTE, -60); // stays today
        }
        at.add(Calendar.DAY_OF_MONTH, days);
        event(title, at);
    }

    private void event(String title, GregorianCalendar at) {
        // allday 0 makes a timed event at the given calendar; neworupdate 0 opens the screen for a
        // new event.
        CircleEvent add = Robolectric.buildActivity(CircleEvent.class, new Intent(f.app, CircleEvent.class)
                .putExtra("calendar", at).putExtra("neworupdate", 0).putExtra("allday", 0)).setup().get();
        ((EditText) add.findViewById(R.id.EventTitle_et)).setText(title);
        add.findViewById(R.id.dayfragment_event_save_rl).performClick();
        idle();
    }

    /** A new task list made on the lists screen and opened (none: the family's own shopping list), and items added. */
    private void list(boolean shopping, String name, String... items) {
        // A null name skips making a list, so the items go into the family's shopping list.
        if (name != null) {
            MyApplication.whichview = 4;
            ((MainActivity) main).setview(0);
            idle();
            ListView lists = main.findViewById(R.id.task_list);
            // The last row of task_list opens the new-list dialog that is filled in next.
            shadowOf(lists).performItemClick(lists.getCount() - 1);
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.send_name)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // After the add, the new list sits just before the last row; clicking it opens the
            // list so the items below go into it.
            shadowOf(lists).performItemClick(lists.getCount() - 2);
            idle();
        }
        for (String title : items) {
            // isshopping selects whether each item is saved into the shopping list; each is saved
            // through the toolbar's save action.
            EditTask edit = Robolectric.buildActivity(EditTask.class,
                    new Intent(f.app, EditTask.class).putExtra("isshopping", shopping)).setup().get();
            ((EditText) edit.findViewById(R.id.addtask_title_et)).setText(title);
            ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
            idle();
        }
    }

    /** Opens the widget's settings, ticks the preference titled so, and saves. */
    private void settings(int widgetId, Class<? extends Activity> screen, String preference) {
        widgets.getViewFor(widgetId).findViewById(R.id.setting_rl).performClick();
        Activity settings = open(screen, started());
        ListView prefs = settings.findViewById(android.R.id.list);
        for (int i = 0; i < prefs.getCount(); i++) {
            // Matches by prefix on each row's string value; every matching row is clicked, so a
            // prefix shared by two rows toggles both.
            if (String.valueOf(prefs.getItemAtPosition(i)).startsWith(preference)) {
                shadowOf(prefs).performItemClick(i);
            }
        }
        idle();
        settings.findViewById(R.id.save_rl).performClick();
        idle();
    }

    /** The month widget is drawn by ServiceMonth, which its provider starts through WidgetInActivity. */
    private void drawmonth() throws Exception {
        idle();
        Intent next;
        // Drains every started activity. Each one is opened as WidgetInActivity and must be
        // followed by a queued ServiceMonth start; a redraw that queues another start is handled
        // in the next pass.
        while ((next = shadowOf(f.app).getNextStartedActivity()) != null) {
            open(WidgetInActivity.class, next);
            Robolectric.buildService(ServiceMonth.class, service(ServiceMonth.class)).create().startCommand(0, 1);
            // Gives work that ServiceMonth hands off the main looper time to finish before idle()
            // runs what it posted.
            Thread.sleep(500);
            idle();
        }
    }

    private void runsync(Object widgetin) throws Exception {
        // Asserts the pending start is WidgetInActivity and consumes it, or opens the Intent if
        // one is passed.
        open(WidgetInActivity.class, widgetin);
        Robolectric.buildService(SyncDataService.class, service(SyncDataService.class)).create().startCommand(0, 1);
        // The sync is finished once MyApplication.widgetrefresh drops back to false.
        await(() -> !MyApplication.widgetrefresh);
        idle();
    }

    // ------------------------------------------------------------------ reading the result

    private Class<?> started() {
        idle();
        // Peeks without consuming and returns null when nothing was started; f is null before
        // start(), so the runtime application is read then.
        Intent next = shadowOf(f == null ? org.robolectric.RuntimeEnvironment.getApplication() : f.app).peekNextStartedActivity();
        try {
            return next == null ? null : Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * With a Class from started(), it must equal expected and the queued intent is consumed. With
     * an Intent, it is launched as given and the queue is left alone.
     */
    private Activity open(Class<? extends Activity> expected, Object startedOrIntent) {
        Intent intent;
        if (startedOrIntent instanceof Intent) {
            intent = (Intent) startedOrIntent;
        } else {
            assertEquals(expected, startedOrIntent);
            intent = shadowOf(f.app).getNextStartedActivity();
        }
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    private Intent service(Class<?> cls) {
        Intent next;
        // Non-matching starts are consumed and lost, so a later lookup of a skipped service fails.
        while ((next = shadowOf(f.app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> cls) {
        Intent intent = new Intent(f.app, cls);
        // A new service and factory are built on each call, so onCreate reads the data as it
        // stands now rather than a cached copy.
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(cls, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    /** The titles a list widget's rows show (day, list and item rows). */
    private List<String> rows(Class<? extends RemoteViewsService> cls) {
        RemoteViewsService.RemoteViewsFactory factory = factory(cls);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            View row = factory.getViewAt(i).apply(f.app, null);
            // type_tv marks day and list rows, event_title event rows and shopping_title shopping
            // rows; the first present is taken.
            TextView title = row.findViewById(R.id.type_tv) != null ? row.findViewById(R.id.type_tv)
                    : row.findViewById(R.id.event_title) != null ? row.findViewById(R.id.event_title)
                    : row.findViewById(R.id.shopping_title);
            rows.add(title.getText().toString());
        }
        return rows;
    }

    /** What a row hands its list's template when tapped (the host merges it in). */
    private static Intent fillin(RemoteViews row, int viewId) {
        // Reads the RemoteViews' private action list by reflection and returns the fill-in intent
        // of the SetOnClickResponse bound to viewId. It fails when the view has no click response.
        for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == viewId) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        throw new AssertionError("no fill-in intent");
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(AlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Matches on the action of the intent saved in the alarm's PendingIntent; it returns
            // null until the alarm exists, so await can poll it.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible, non-empty TextViews count. A hidden group hides its whole subtree, and the
        // texts come in depth-first order.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row (the today widget's all_lin item) showing the text. */
    private static View row(View view, String text) {
        // If the text is not found, the loop never runs and the text is reported; otherwise it
        // climbs parents until it finds all_lin.
        for (View v = find(view, text); v != null; v = (View) v.getParent()) {
            if (v.getId() == R.id.all_lin) {
                return v;
            }
        }
        throw new AssertionError(text);
    }

    private static View find(View view, Object what) {
        // A Class matches any instance of it; anything else matches a TextView whose text equals
        // it exactly. The first hit in depth-first pre-order wins.
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
