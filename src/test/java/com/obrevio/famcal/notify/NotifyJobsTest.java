/*
 * Runs end-to-end reminder and push scenarios against a family made by FamilyFixture.signUp. Each
 * test fills in the program's editing screens and waits for the main screen's sync, started with
 * f.start(), to start a reminder or push service. Robolectric only records service and activity
 * starts, so the test then builds and starts them by hand from the recorded intents. Alarms are
 * found in ShadowAlarmManager by action and receiver class and fired directly, and notifications
 * are read back from the shadow NotificationManager. Sent pushes are read from the "/sent" list
 * under AmazonClientManager.CLOUD, and received ones are injected into HMSPushService as a "data"
 * extra.
 */
package com.obrevio.famcal.notify;

import static com.obrevio.famcal.FamilyFixture.find;
import static com.obrevio.famcal.FamilyFixture.await;
import static com.obrevio.famcal.FamilyFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.AnniverActivity;
import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.CircleEvent;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.EventDetails;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.NotifiIntent;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.activity.WidgetInActivity;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.FamilyAllData;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.db.DaoHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.notification.AnniverService;
import com.obrevio.famcal.notification.BirthdayService;
import com.obrevio.famcal.notification.EventService;
import com.obrevio.famcal.notification.NewEventintentService;
import com.obrevio.famcal.push.HMSPushService;
import com.obrevio.famcal.push.NotifyService;
import com.obrevio.famcal.widget.WidgetIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Reminders (alarms armed by the reminder services the main screen starts after its sync, fired
 * through ShadowAlarmManager) and push messages (sent on save to the backend stand-in, received
 * through the HMS stand-in), from a family signed up on the program's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {
    /**
     * The signed-up family. Every test sets it through family() before anything else, and the
     * helpers read f.app, f.sp and f.circleID from it.
     */
    private FamilyFixture f;
    /**
     * Looked up from f.app in family() and wrapped with shadowOf, so scheduled alarms can be
     * listed and fired without waiting for their time.
     */
    private AlarmManager alarms;
    /**
     * Also set in family(). Its shadow lists the posted notifications, so counts and titles can be
     * checked after alarms fire or pushes arrive.
     */
    private NotificationManager notifications;

    /**
     * Saves an event 30 minutes ahead with a location, then follows it through the whole reminder
     * path: the alarm, the notification with its map action, the tap that reaches EventDetails,
     * and the snooze that re-arms it.
     */
    @Test
    public void eventReminderRingsOpensTheEventShowsTheMapAndSnoozesTenMinutes() throws Exception {
        family();
        GregorianCalendar at = new GregorianCalendar();
        at.add(Calendar.MINUTE, 30);
        CircleEvent add = event("Dentist", at);
        ((TextView) add.findViewById(R.id.Eventlocation_et)).setText("Main Street 5");
        add.findViewById(R.id.dayfragment_event_save_rl).performClick();
        idle();
        // f.start() runs the sync that records the EventService start, and arm then runs that
        // service, so the event's alarm exists before it is looked up.
        f.start();
        arm(EventService.class);
        ShadowAlarmManager.ScheduledAlarm ring = alarm("circleeventnotification");
        // Both sides are cut to whole epoch minutes so seconds don't matter: an event at minute N
        // must ring at minute N - 5.
        assertEquals(at.getTimeInMillis() / 60000 - 5, ring.getTriggerAtMs() / 60000); // the default: 5 minutes before

        shadowOf(alarms).fireAlarm(ring);
        idle();
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Dentist", reminder.extras.getString(Notification.EXTRA_TITLE));
        // actions[0] is the map action. Its saved intent carries a geo: URI with the address
        // URL-encoded, so "Main Street 5" ends as Main%20Street%205.
        Intent map = shadowOf(reminder.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:") && map.getDataString().endsWith("Main%20Street%205"));

        // Sending the content intent only records the start. open() asserts WidgetIntent comes
        // next and finishes at once, and the one after that is EventDetails with the event's
        // title.
        reminder.contentIntent.send();
        Activity route = open(WidgetIntent.class);
        assertTrue(route.isFinishing());
        assertEquals("Dentist", ((TextView) open(EventDetails.class).findViewById(R.id.details_title)).getText());

        // The snooze action only records a start of NewEventintentService, so the next line builds
        // and runs it from the recorded intent.
        reminder.actions[1].actionIntent.send(); // snooze
        idle();
        Robolectric.buildService(NewEventintentService.class, service(NewEventintentService.class)).create().startCommand(0, 1);
        idle();
        // After the snooze the notification must be gone and the same action re-armed. The window
        // of more than 9 and at most 10 minutes allows for the time spent between scheduling and
        // this reading.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("snooze Dentist for 10 minutes", ShadowToast.getTextOfLatestToast());
        long again = alarm("circleeventnotification").getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("" + again, again > 9 * 60000 && again <= 10 * 60000);

        // The daily restart alarm is checked last, after the snooze has re-armed the event alarm.
        rearm("everydaystart", 3, EventService.class);
    }

    /**
     * An event row written straight to the cloud table with no owner must not stop the reminder
     * service. After the next start it must still arm the alarm for a later local event.
     */
    @Test
    public void anEventWithoutOwnerFromAnotherPhoneLeavesTheNextRemindersArmed() throws Exception {
        family();
        GregorianCalendar dentist = new GregorianCalendar();
        dentist.add(Calendar.MINUTE, 30);
        event("Dentist", dentist).findViewById(R.id.dayfragment_event_save_rl).performClick();
        idle();
        // another phone of the family saves an event in 3 days, leaving its owner out
        long in3days = System.currentTimeMillis() + 3 * 86400000L;
        // The row is built field by field and saved with DynamoDBMapper, so it skips the program's
        // own save code and no owner is ever set.
        FamilyAllData trip = new FamilyAllData();
        trip.setDataID(UUID.randomUUID().toString());
        trip.setDataFamilyID(f.circleID);
        trip.setDataType(2);
        trip.setDataTitle("Trip");
        trip.setDataHasDeleted(false);
        // Start, end and update times use DateFormateHelper.get15Stringtime, the same format the
        // program's own rows use.
        trip.setEvStartTime(DateFormateHelper.get15Stringtime(in3days));
        trip.setEvEndTime(DateFormateHelper.get15Stringtime(in3days + 3600000));
        trip.setEvAlarmsString("0:0:-5");
        trip.setDataUpdateTime(DateFormateHelper.get15Stringtime(System.currentTimeMillis()));
        new DynamoDBMapper(new AmazonClientManager(f.app).ddb()).save(trip);
        f.start();
        // The ServiceController is kept so that startCommand can be sent again below with a new
        // start id to the same created service.
        await(() -> started(EventService.class) != null);
        ServiceController<EventService> reminders = Robolectric.buildService(EventService.class, started(EventService.class))
                .create().startCommand(0, 1);
        await(() -> alarm("circleeventnotification") != null);

        GregorianCalendar swimming = new GregorianCalendar();
        swimming.add(Calendar.HOUR_OF_DAY, 2);
        event("Swimming", swimming).findViewById(R.id.dayfragment_event_save_rl).performClick();
        idle();
        // Start id 2 stands for the next sync starting the reminders again on the service that
        // already ran.
        reminders.startCommand(0, 2); // the next sync starts the reminders again
        // Matches by trigger minute rather than by action, because alarm() returns only the first
        // alarm with an action and the Dentist alarm shares it.
        await(() -> shadowOf(alarms).getScheduledAlarms().stream()
                .anyMatch(ring -> ring.getTriggerAtMs() / 60000 == swimming.getTimeInMillis() / 60000 - 5));
    }

    /**
     * A birthday and an anniversary two days ahead, each with one added reminder, must ring at
     * 9:00 the day before. Each must show a titled notification whose tap opens StartActivity on
     * the right view, and each must keep a daily restart alarm.
     */
    @Test
    public void birthdayAndAnniversaryRemindersRingTheDayBeforeAndReArmDaily() throws Exception {
        family();
        GregorianCalendar in2days = new GregorianCalendar();
        in2days.add(Calendar.DAY_OF_MONTH, 2);
        BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class, new Intent().putExtra("neworupdate", 0)).setup().get();
        ((EditText) birthday.findViewById(R.id.name_et)).setText("Grandma");
        // The year is set 70 years back while the day and month stay two days ahead, so the
        // reminder follows the yearly date.
        pickdate(birthday.findViewById(R.id.birthday_date), in2days, 70);
        birthday.findViewById(R.id.addnewremind).performClick(); // 1 day before
        ((Toolbar) birthday.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        AnniverActivity anniversary = Robolectric.buildActivity(AnniverActivity.class, new Intent().putExtra("neworupdate", 0)).setup().get();
        ((EditText) anniversary.findViewById(R.id.name_et)).setText("Wedding");
        pickdate(anniversary.findViewById(R.id.anniver_date), in2days, 10);
        anniversary.findViewById(R.id.addnewremind).performClick();
        ((Toolbar) anniversary.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        idle();
        f.start();
        arm(BirthdayService.class);
        arm(AnniverService.class);

        // Seconds are left as they are, because the assertion compares whole minutes and only the
        // hour and minute set here count.
        GregorianCalendar nineTomorrow = new GregorianCalendar();
        nineTomorrow.add(Calendar.DAY_OF_MONTH, 1);
        nineTomorrow.set(Calendar.HOUR_OF_DAY, 9);
        nineTomorrow.set(Calendar.MINUTE, 0);
        // Each alarm is found and fired in turn. Every firing must post one notification, which
        // the count of 2 below checks.
        for (String action : new String[]{"circlebirthdaynotification", "circleannivernotification"}) {
            ShadowAlarmManager.ScheduledAlarm ring = alarm(action);
            assertEquals(nineTomorrow.getTimeInMillis() / 60000, ring.getTriggerAtMs() / 60000);
            shadowOf(alarms).fireAlarm(ring);
            idle();
        }
        assertEquals(2, shadowOf(notifications).size());
        Notification birthdayshown = shown("Grandma's birthday is tomorrow");
        Notification anniversaryshown = shown("Wedding is tomorrow");
        // a tap opens the program on the birthdays (7) or anniversaries (14)
        assertEquals(7, shadowOf(birthdayshown.contentIntent).getSavedIntent().getIntExtra("whichview", 0));
        assertEquals(14, shadowOf(anniversaryshown.contentIntent).getSavedIntent().getIntExtra("whichview", 0));
        assertEquals(StartActivity.class.getName(), shadowOf(anniversaryshown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The second argument is the "type" extra each service's daily restart must carry into
        // WidgetInActivity.
        rearm("everydaystart", 4, BirthdayService.class);
        rearm("everydaystart", 6, AnniverService.class);
    }

    /**
     * A saved event with one member to notify must be pushed both to this phone's HMS token and to
     * a second device registered through SNS. A push received for this phone must show, make
     * NotifyService fetch the newer cloud copy, and open the main screen on the event's day when
     * tapped.
     */
    @Test
    public void pushIsSentOnSaveAndAReceivedPushShowsFetchesAndOpensTheDay() throws Exception {
        family();
        String ann = f.sp.getString("userID", "");
        // The token row is saved to the cloud table before the start, so the sync must copy it
        // into the local database, where gettoken looks for it.
        FamilyToken iphone = new FamilyToken(); // Ann's other phone, on SNS
        iphone.setDeviceToken("iphone-" + f.circleID);
        iphone.setUserID(ann);
        iphone.setCircleID(f.circleID);
        iphone.setEndpointArn("arn:aws:sns:us-east-1:1:endpoint/APNS/FamCalPro/" + f.circleID);
        new DynamoDBMapper(new AmazonClientManager(f.app).ddb()).save(iphone);
        f.start();
        CircleDBHelper db = new CircleDBHelper(f.app);
        // Waits for this phone's token in preferences and for the other device's local token row,
        // so the save below has both targets.
        await(() -> !f.sp.getString("newdevicetoken", "").isEmpty()
                && db.gettoken(iphone.getDeviceToken(), f.circleID, iphone.getEndpointArn()) != null);
        String token = f.sp.getString("newdevicetoken", "");

        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        CircleEvent add = event("Picnic", tomorrow);
        add.findViewById(R.id.assign_tv).performClick(); // notify: Ann
        idle();
        AlertDialog who = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Index 0 is the only member of a newly signed-up family.
        shadowOf((ListView) who.findViewById(R.id.choice_item_lv)).performItemClick(0); // the one member
        who.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.dayfragment_event_save_rl).performClick();
        idle();
        // One pushto call per target: HMS entries are matched by devicetoken and SNS entries by
        // TargetArn.
        await(() -> pushto(token) != null && pushto(iphone.getEndpointArn()) != null);
        com.alibaba.fastjson.JSONObject push = pushto(token);
        assertTrue(push.getString("alert"), push.getString("alert").startsWith("Ann added this event:\nPicnic"));
        assertTrue(pushto(iphone.getEndpointArn()).getString("Message").contains("Picnic"));
        // The eventID carried in the push finds the saved event in the local database.
        EventDao picnic = db.getnotificationeventbyeventid(push.getString("eventID"), f.circleID).get(0);

        // a push for another phone shows nothing
        com.alibaba.fastjson.JSONObject other = (com.alibaba.fastjson.JSONObject) push.clone();
        other.put("devicetoken", "another-phone");
        receive(other.toJSONString());
        assertEquals(0, shadowOf(notifications).size());

        // meanwhile another phone renames it in the cloud; the push makes this one fetch it
        await(() -> db.geteventneedupload(f.circleID).isEmpty());
        picnic.setTitle("Picnic at the lake");
        picnic.setLastUpdatateTime(System.currentTimeMillis());
        FamilyAllData cloud = DaoHelper.geteventtable(picnic);
        // The cloud update time is set one second after now, later than the local lastUpdatateTime
        // set just above.
        cloud.setDataUpdateTime(DateFormateHelper.get15Stringtime(System.currentTimeMillis() + 1000));
        new DynamoDBMapper(new AmazonClientManager(f.app).ddb()).save(cloud);
        receive(push.toJSONString());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ann added this event:", shown.extras.getString(Notification.EXTRA_TITLE));
        // The received push only records a NotifyService start, so it is run here by hand; the
        // await then waits for the renamed title to reach the local database.
        Robolectric.buildService(NotifyService.class, service(NotifyService.class)).create().startCommand(0, 1);
        await(() -> "Picnic at the lake".equals(db.getnotificationeventbyeventid(picnic.getEventID(), f.circleID).get(0).getTitle()));

        shown.contentIntent.send();
        open(NotifiIntent.class);
        // NotifiIntent must start MainActivity on whichview 2, the day. The start time is compared
        // in whole seconds so milliseconds don't count.
        Intent day = shadowOf(f.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(2, day.getIntExtra("whichview", 0));
        assertEquals(picnic.getRepeatStartTime() / 1000, day.getLongExtra("starttime", 0) / 1000);
    }

    @Test
    public void aPushAboutAShoppingItemOpensTheShoppingLists() throws Exception {
        family();
        f.start();
        await(() -> !f.sp.getString("newdevicetoken", "").isEmpty());
        EditTask add = Robolectric.buildActivity(EditTask.class, new Intent(f.app, EditTask.class).putExtra("isshopping", true)).setup().get();
        ((EditText) add.findViewById(R.id.addtask_title_et)).setText("Eggs");
        add.findViewById(R.id.assign_tv).performClick();
        idle();
        AlertDialog who = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ListView) who.findViewById(R.id.choice_item_lv)).performItemClick(0);
        who.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        await(() -> pushto(f.sp.getString("newdevicetoken", "")) != null);
        // The push sent to this phone is fed back in as the received data, so the same payload
        // goes out and comes back.
        receive(pushto(f.sp.getString("newdevicetoken", "")).toJSONString());
        shown("Ann added this shopping item:").contentIntent.send();
        open(NotifiIntent.class);
        assertEquals(3, shadowOf(f.app).getNextStartedActivity().getIntExtra("whichview", 0));
    }

    @Test
    public void birthdayAndAnniversaryPushesShowTheirDates() throws Exception {
        family();
        f.start();
        await(() -> !f.sp.getString("newdevicetoken", "").isEmpty() && started(EventService.class) != null); // synced
        // Set before the editors are built, so the birthday editor offers members to notify.
        MyApplication.isIAB = true; // Gold: a birthday's members to notify
        GregorianCalendar day = new GregorianCalendar(2015, Calendar.JUNE, 1);
        BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class, new Intent().putExtra("neworupdate", 0)).setup().get();
        ((EditText) birthday.findViewById(R.id.name_et)).setText("Grandma");
        pickdate(birthday.findViewById(R.id.birthday_date), day, 70);
        notifyme(birthday);
        ((Toolbar) birthday.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        AnniverActivity anniversary = Robolectric.buildActivity(AnniverActivity.class, new Intent().putExtra("neworupdate", 0)).setup().get();
        ((EditText) anniversary.findViewById(R.id.name_et)).setText("Wedding");
        pickdate(anniversary.findViewById(R.id.anniver_date), day, 0);
        notifyme(anniversary);
        ((Toolbar) anniversary.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
        String token = f.sp.getString("newdevicetoken", "");
        // alerts collects every HMS push to this token, so a count of exactly 2 means both saves
        // were pushed.
        await(() -> alerts(token).size() == 2);
        String shown = alerts(token).toString();
        // 1945 is 2015 minus the 70 years picked for the birthday.
        assertTrue(shown, shown.contains("Grandma, Jun 1, 1945,") && shown.contains("Wedding, Jun 1, 2015,"));
    }

    // ------------------------------------------------------------------ helpers

    private void family() throws Exception {
        // Must run before any helper, since they all read f, alarms or notifications.
        f = FamilyFixture.signUp();
        alarms = (AlarmManager) f.app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) f.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private CircleEvent event(String title, GregorianCalendar at) {
        // The "calendar" extra gives the start time. Only the title is filled in here, so callers
        // can set more fields before tapping save.
        CircleEvent add = Robolectric.buildActivity(CircleEvent.class, new Intent(f.app, CircleEvent.class)
                .putExtra("calendar", at).putExtra("neworupdate", 0).putExtra("allday", 0)).setup().get();
        ((EditText) add.findViewById(R.id.EventTitle_et)).setText(title);
        return add;
    }

    /** Picks the one member to notify. */
    private static void notifyme(Activity editor) {
        // Tapping the assign field opens the member choice dialog. idle() lets it show before the
        // latest dialog is read.
        editor.findViewById(R.id.assign_tv).performClick();
        idle();
        AlertDialog who = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ListView) who.findViewById(R.id.choice_item_lv)).performItemClick(0);
        who.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the date field and picks that day and month, years back. */
    private static void pickdate(View field, GregorianCalendar day, int yearsback) {
        // find searches the dialog's view tree for the DatePicker, since the dialog is reached
        // only as an AlertDialog.
        field.performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) find(picker.getWindow().getDecorView(), DatePicker.class))
                .updateDate(day.get(Calendar.YEAR) - yearsback, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the picked date to the screen, and idle() lets it apply.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The main screen starts the reminder service after its sync; Android then runs it. */
    private void arm(Class<? extends android.app.Service> reminders) throws Exception {
        // The start is only recorded, so the recorded intent is used to build and run the service,
        // which must then schedule its everydaystart alarm.
        await(() -> started(reminders) != null);
        Robolectric.buildService(reminders, started(reminders)).create().startCommand(0, 1);
        await(() -> alarm("everydaystart", reminders) != null);
    }

    /** The daily alarm (23 hours on) restarts the service through WidgetInActivity. */
    private void rearm(String action, int type, Class<?> reminders) {
        ShadowAlarmManager.ScheduledAlarm daily = alarm(action, reminders);
        // Integer division truncates, so an alarm 23 hours on, read a little later, is 22 hours
        // and some minutes away and gives 22.
        long hours = (daily.getTriggerAtMs() - System.currentTimeMillis()) / 3600000;
        assertEquals(22, hours);
        // Clears the recorded activities and services, so the WidgetInActivity intent and the
        // service start found below come from this firing only.
        shadowOf(f.app).clearNextStartedActivities();
        shadowOf(f.app).clearStartedServices();
        shadowOf(alarms).fireAlarm(daily);
        idle();
        // The fired alarm's receiver must start WidgetInActivity, whose "type" extra tells which
        // service to restart.
        Intent widgetin = shadowOf(f.app).getNextStartedActivity();
        assertEquals(type, widgetin.getIntExtra("type", 0));
        // Building the activity with that intent runs its start, which must record a new start of
        // the service.
        Robolectric.buildActivity(WidgetInActivity.class, widgetin).setup();
        assertNotNull(started(reminders));
    }

    private Notification shown(String title) {
        // Returns the first notification whose title matches exactly, and fails the test if none
        // does.
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        throw new AssertionError(title + " not shown");
    }

    private void receive(String data) {
        // Clears recorded services first, so started() afterwards sees only services this push
        // started, such as NotifyService.
        shadowOf(f.app).clearStartedServices();
        Robolectric.buildService(HMSPushService.class, new Intent(f.app, HMSPushService.class).putExtra("data", data))
                .create().startCommand(0, 1);
        idle();
    }

    private Intent started(Class<?> cls) {
        // Matches on the full component class name and returns the first recorded start, or null
        // so that await can keep polling.
        for (Intent intent : shadowOf(f.app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    private Intent service(Class<?> cls) {
        // Like started(), but fails at once with the service's name if it was never started.
        Intent intent = started(cls);
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        return intent;
    }

    private Activity open(Class<? extends Activity> expected) {
        // Idles first so any pending start is recorded, then asserts that the next started
        // activity is the expected class and builds it with that intent.
        idle();
        Intent next = shadowOf(f.app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // A null receiver class matches an alarm for any receiver.
        return alarm(action, null);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action, Class<?> from) {
        // The receiver class comes from the service name: BirthdayService gives BirthdayReceiver,
        // in the same package.
        String receiver = from == null ? null : from.getName().replace("Service", "Receiver");
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The alarm's PendingIntent saved intent gives both the action and the target
            // component to match on.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && (receiver == null || receiver.equals(intent.getComponent().getClassName()))) {
                return alarm;
            }
        }
        return null;
    }

    /** The alerts of all the pushes the stand-ins were asked to send to this phone's HMS token. */
    private static List<String> alerts(String token) {
        List<String> alerts = new ArrayList<>();
        // Reads the whole sent list on every call. Only entries with a message.HCM string are HMS
        // pushes, and their JSON holds devicetoken and alert.
        try (InputStream in = new URL(AmazonClientManager.CLOUD + "/sent").openStream()) {
            for (Object each : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                com.alibaba.fastjson.JSONObject sent = (com.alibaba.fastjson.JSONObject) each;
                String hms = sent.containsKey("message") ? sent.getJSONObject("message").getString("HCM") : null;
                // Matched with contains, so a devicetoken value that holds this token among other
                // text still counts.
                if (hms != null && JSON.parseObject(hms).getString("devicetoken").contains(token)) {
                    alerts.add(JSON.parseObject(hms).getString("alert"));
                }
            }
        } catch (Exception e) {
            // Any read or parse failure fails the test instead of returning a partial list.
            throw new AssertionError(e);
        }
        return alerts;
    }

    /** The push the stand-ins were asked to send to this phone's HMS token (HMSSnsServlet) or an SNS endpoint. */
    private static com.alibaba.fastjson.JSONObject pushto(String tokenorarn) {
        try (InputStream in = new URL(AmazonClientManager.CLOUD + "/sent").openStream()) {
            for (Object each : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                com.alibaba.fastjson.JSONObject sent = (com.alibaba.fastjson.JSONObject) each;
                // SNS entries match by TargetArn and come back whole, so callers read their
                // Message field. HMS entries come back as the parsed HCM payload, so callers read
                // alert and eventID directly.
                if (tokenorarn.equals(sent.getString("TargetArn"))) {
                    return sent;
                }
                String hms = sent.containsKey("message") ? sent.getJSONObject("message").getString("HCM") : null;
                if (hms != null && JSON.parseObject(hms).getString("devicetoken").contains(tokenorarn)) {
                    return JSON.parseObject(hms);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Returns null rather than failing, so await can keep polling until the push is sent.
        return null;
    }
}
