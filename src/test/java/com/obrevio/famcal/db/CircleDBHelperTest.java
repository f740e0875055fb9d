/*
 * Runs the circle database helper against Robolectric's application and checks what the screens
 * and the sync code read back. The areas covered are members and their colours, repeating events
 * expanded over a range, tasks under lists, memos with images and comments, contacts, birthdays,
 * anniversaries, feed actions and push tokens. setUp clears CircleDB's static instance before
 * building a new CircleDBHelper, so each test starts from an empty database. The at, event and
 * task helpers build timestamps and rows for the one circle C. The boolean passed to the inserts
 * marks a row as made on this device, and such rows show in the needupload queries until a
 * sync-status call clears them.
 */
package com.obrevio.famcal.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.obrevio.famcal.dao.ActionDao;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.EventRecurrence;
import com.obrevio.famcal.dao.FamilyActivitys;
import com.obrevio.famcal.dao.FamilyToken;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.NoteImageDao;
import com.obrevio.famcal.dao.SearchTaskDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** circle.db through CircleDBHelper, as the screens and the sync call it. */
@RunWith(RobolectricTestRunner.class)
public class CircleDBHelperTest {
    /**
     * Every row is written to this one circle ID, so each per-circle query below sees all of a
     * test's rows.
     */
    private static final String C = "circle-1";
    /**
     * H is one hour and D one day in milliseconds: D = 24 * 3,600,000 = 86,400,000. D counts
     * elapsed time, not calendar days, so across a summer-time change a local day is H shorter
     * than D.
     */
    private static final long H = 3600_000L, D = 24 * H;
    /**
     * Berlin goes to summer time on 31 March 2024, which the weekly-event case crosses; UTC is the
     * zone in which all-day dates are stored.
     */
    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private CircleDBHelper db;

    @Before
    public void setUp() throws Exception {
        // CircleDB holds a static singleton. Resetting it through reflection forces the helper
        // built next to open the database of this run's application, not one left from an earlier
        // test. The field name must match CircleDB's, or getDeclaredField throws
        // NoSuchFieldException and every test fails in setup.
        Field f = CircleDB.class.getDeclaredField("uniqueInstance");
        f.setAccessible(true);
        f.set(null, null); // each test gets its own application and database file
        db = new CircleDBHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Turns a wall-clock time in zone tz into epoch milliseconds. clear() drops the seconds and
     * milliseconds a new calendar would take from the current time, and m is 1-based, so at(UTC,
     * 2024, 3, 10, 0, 0) is midnight of 10 March 2024 UTC.
     */
    private static long at(TimeZone tz, int y, int m, int d, int h, int min) {
        GregorianCalendar gc = new GregorianCalendar(tz);
        gc.clear();
        gc.set(y, m - 1, d, h, min);
        return gc.getTimeInMillis();
    }

    /**
     * Builds an event of circle C shared with ann. start and end are the first occurrence, repeat
     * is either an RRULE body or the literal one-time marker, and allday is 1 for all-day rows.
     */
    private static EventDao event(String id, String title, String repeat, long start, long end, int allday) {
        EventDao e = new EventDao();
        e.seteCircleID(C);
        e.setEventID(id);
        e.setTitle(title);
        e.setRepeat(repeat);
        e.setRepeatStartTime(start);
        e.setRepeatEndTime(end);
        e.setRepeatIsAllDay(allday);
        e.setWhoMembers("ann@x.com");
        return e;
    }

    /**
     * Builds a task row of circle C. fk holds the parent's pk and is null for a top-level list, so
     * L, A and S below form a list, a task and a sub-task.
     */
    private static TaskDao task(String pk, String fk, String title, boolean list) {
        TaskDao t = new TaskDao();
        t.setTpCircleID(C);
        t.setTpLocalPK(pk);
        t.setTpLocalFK(fk);
        t.setTpTitle(title);
        t.setTpIsList(list);
        t.setTpShareEmails("ann@x.com");
        return t;
    }

    @Test
    public void usersOfTheCircleWithTheirColours() {
        UserDao ann = new UserDao();
        ann.setCircleID(C);
        ann.setUserEmail("ann@x.com");
        ann.setUserownercolor(1);
        ann.setRegister(true);
        UserDao kid = new UserDao();
        kid.setCircleID(C);
        kid.setUserEmail("kid@x.com");
        kid.setUserownercolor(2);
        kid.setIschildaccount(1);
        kid.setUserOeder(1);
        db.insertuser(ann, true);
        db.insertuser(kid, true);

        assertTrue(db.getuserbyuserID("ann@x.com").isRegister());
        assertNull(db.getuserbyuserID("nobody@x.com"));
        assertEquals(2, db.getuserbycircleid(C).size());
        // Only one of the two members is returned here; the two rows differ in the register flag
        // and the child flag.
        assertEquals(1, db.getauthuserbycircleid(C).size());
        // The colour map is JSON from email to a colour number as text. The result lists ann, then
        // kid: kid takes 5 from the map, while ann, passed as the current user, keeps her own
        // colour 1 and her entry 7 is ignored.
        ArrayList<UserDao> shown = db.getuserbycircleidandsetcolor(C, "{\"kid@x.com\":\"5\",\"ann@x.com\":\"7\"}", "ann@x.com");
        assertEquals(1, shown.get(0).getSetedshowcolor()); // the user keeps the own colour
        assertEquals(5, shown.get(1).getSetedshowcolor());

        // a setting changed here waits for upload until the cloud has it
        kid.setUserName("Kid");
        // Updating with true queues the row: getuserneedupload returns kid until
        // updateusersyncstatus sets status 0 with the sync time 5000.
        db.updateuser(kid, true);
        assertEquals("kid@x.com", db.getuserneedupload(C).get(0).getUserEmail());
        db.updateusersyncstatus("kid@x.com", 0, 5000L);
        assertEquals(0, db.getuserneedupload(C).size());
        // The sync-status call changes only status and time, so the name saved before it stays.
        assertEquals("Kid", db.getuserbyuserID("kid@x.com").getUserName());
    }

    @Test
    public void repeatingEventIsExpandedOverTheRange() {
        // every Monday and Wednesday 09:00-10:00 Berlin time from Mon 4 March 2024, until 20 March
        long start = at(BERLIN, 2024, 3, 4, 9, 0);
        // UNTIL is in UTC: 22:59:59Z on 20 March is 23:59:59 in Berlin, still on winter time at
        // UTC+1, so Wednesday 20 March is the last occurrence.
        db.insertevent(event("ev1", "Swim", "FREQ=WEEKLY;BYDAY=MO,WE;UNTIL=20240320T225959Z;WKST=SU", start, start + H, 0),
                true, "ann@x.com", "Ann");
        db.insertevent(event("ev2", "Dentist", "one time event", at(BERLIN, 2024, 3, 12, 15, 0), at(BERLIN, 2024, 3, 12, 16, 0), 0),
                true, "ann@x.com", "Ann");
        // the occurrence of 13 March was deleted on its own
        EventDao gone = event("ex1", "Swim", "one time event", at(BERLIN, 2024, 3, 13, 9, 0), at(BERLIN, 2024, 3, 13, 10, 0), 0);
        // An exception row. hasDeleted 1, together with the series ID and the occurrence's
        // original start, removes only the 13 March occurrence and leaves the series in place.
        gone.setHasDeleted(1);
        gone.setOriginalEventID("ev1");
        gone.setOriginalStartTime(at(BERLIN, 2024, 3, 13, 9, 0));
        db.insertevent(gone, true, "ann@x.com", "Ann");

        // The week of 11 to 17 March holds Swim on 11 and 13 March and the Dentist on 12 March.
        // The 13th is dropped by the exception, leaving 2 rows sorted by start, with Swim on 11
        // March first.
        ArrayList<EventDao> week = db.getalleventorquery(C, at(BERLIN, 2024, 3, 11, 0, 0), at(BERLIN, 2024, 3, 17, 23, 59), null, false, BERLIN);
        assertEquals(2, week.size());
        // An expanded occurrence carries its own start and end in the repeat fields, 11 March
        // 09:00 to 10:00, while eventstarttime keeps the series' first start.
        assertEquals(at(BERLIN, 2024, 3, 11, 9, 0), week.get(0).getRepeatStartTime());
        assertEquals(at(BERLIN, 2024, 3, 11, 10, 0), week.get(0).getRepeatEndTime());
        assertEquals(start, week.get(0).getEventstarttime()); // the series' first occurrence
        assertEquals("Dentist", week.get(1).getTitle());

        // whole range: 4, 6, 11, 18, 20 March (13 deleted, UNTIL ends it), and a title search
        assertEquals(5, db.getalleventorquery(C, at(BERLIN, 2024, 3, 1, 0, 0), at(BERLIN, 2024, 4, 30, 0, 0), "Swi", true, BERLIN).size());
        // A single row is stored under ev1, not one per occurrence.
        assertEquals(1, db.getOnlyevents(C, "ev1").size());
    }

    @Test
    public void repeatEdgesAndTimeZones() {
        // a weekly 09:00 Berlin event keeps 09:00 across the change to summer time (31 March 2024)
        long start = at(BERLIN, 2024, 3, 25, 9, 0);
        // COUNT=3 gives 25 March, 1 April and 8 April, all inside the window of about a month.
        db.insertevent(event("w", "Choir", "FREQ=WEEKLY;COUNT=3", start, start + H, 0), false, null, null);
        ArrayList<EventDao> all = db.getalleventorquery(C, start - D, start + 30 * D, null, false, BERLIN);
        assertEquals(3, all.size()); // COUNT ends it
        // 1 April keeps 09:00 Berlin time, which is start + 7 * D - H in milliseconds because the
        // clocks went forward one hour.
        assertEquals(at(BERLIN, 2024, 4, 1, 9, 0), all.get(1).getRepeatStartTime());
        // an occurrence ending right where the range starts is not in it
        assertEquals(1, db.getalleventorquery(C, start + H, start + 7 * D + 1, null, false, BERLIN).size());

        // all-day events are UTC days: on 10 March in New York only the 10 March one shows
        TimeZone ny = TimeZone.getTimeZone("America/New_York");
        // All-day rows run from UTC midnight to 23:59:59 UTC of their date.
        db.insertevent(event("a1", "Fair", "one time event", at(UTC, 2024, 3, 10, 0, 0), at(UTC, 2024, 3, 10, 23, 59) + 59000, 1), false, null, null);
        db.insertevent(event("a2", "Fair2", "one time event", at(UTC, 2024, 3, 11, 0, 0), at(UTC, 2024, 3, 11, 23, 59) + 59000, 1), false, null, null);
        // The New York day of 10 March spans 05:00 UTC on the 10th to about 04:00 UTC on the 11th,
        // which overlaps the second row's instants. Only Fair is returned, because all-day rows
        // are matched by their UTC date against the local date.
        ArrayList<EventDao> day = db.getalleventorquery(C, at(ny, 2024, 3, 10, 0, 0), at(ny, 2024, 3, 10, 23, 59), null, false, ny);
        assertEquals(1, day.size());
        assertEquals("Fair", day.get(0).getTitle());
        // a yearly all-day rule gives the same UTC day each year
        db.insertevent(event("y", "Day", "FREQ=YEARLY", at(UTC, 2020, 2, 29, 0, 0), at(UTC, 2020, 2, 29, 23, 59), 1), false, null, null);
        // 29 February 2020 recurs yearly, and 2024 is a leap year, so the row shows on 29 February
        // 2024 and the search for Day finds it.
        assertEquals(1, db.getalleventorquery(C, at(ny, 2024, 2, 29, 0, 0), at(ny, 2024, 2, 29, 23, 0), "Day", true, ny).size());

        // deleting the future of a series: the rule gets an UNTIL in place of its COUNT
        EventRecurrence rule = new EventRecurrence();
        // After until is set, toString writes UNTIL where COUNT stood and drops COUNT, keeping the
        // other parts in order, as the expected string shows.
        rule.parse("FREQ=WEEKLY;COUNT=3;WKST=SU");
        rule.until = "20240330T225959Z";
        assertEquals("FREQ=WEEKLY;UNTIL=20240330T225959Z;WKST=SU", rule.toString());
    }

    @Test
    public void tasksListsAndSubTasks() {
        db.inserttask(task("L", null, "Home", true), true, "ann@x.com", "Ann", null);
        db.inserttask(task("A", "L", "Paint shed", false), true, "ann@x.com", "Ann", null);
        db.inserttask(task("S", "A", "Buy brushes", false), true, "ann@x.com", "Ann", null);

        assertEquals(1, db.gettasklists(C).size());
        // Reading the list's children returns A first, stamped with the share email given as
        // argument rather than the one set on the row.
        ArrayList<TaskDao> items = db.gettasksbypk(C, "L", true, 0, "share@x.com", false);
        assertEquals("A", items.get(0).getTpLocalPK());
        assertEquals("share@x.com", items.get(0).getParentshareemail());
        // getsubtasksthislist reaches S, two levels below the list.
        assertEquals("S", db.getsubtasksthislist("L", C).get(0).getTpLocalPK());

        // search for the sub-task brings its task and list along
        SearchTaskDao found = db.getallsearchtasks(C, "brush");
        assertEquals(1, found.getNumsize());
        ArrayList<String> pks = new ArrayList<>();
        for (TaskDao t : found.getTaskDaos()) {
            pks.add(t.getTpLocalPK());
        }
        assertTrue(pks.contains("L") && pks.contains("A") && pks.contains("S"));

        // completing the task goes to the feed under its list, and hides it when asked
        db.updatestatus(C, "A", 1, "Paint shed", "ann@x.com", "Ann", "ann@x.com", "L");
        ActionDao done = db.getallactionsbutnotme(C, "bob@x.com").get(0);
        // Completion is stored as edit type 6, and the action takes the list's name, Home.
        assertEquals(6, done.getEditType());
        assertEquals("Home", done.getCurrentListName());
        // Passing false leaves out the completed A, giving 2 of the 3 rows; true returns all
        // three.
        assertEquals(2, db.getalltasks(C, false).size());
        assertEquals(3, db.getalltasks(C, true).size());

        // deleting the list here: everything under it is flagged and waits for upload
        TaskDao list = db.gettasksbylocalpk(C, "L").get(0);
        list.setLastUpdateTime(7000L);
        // Deleting the list soft-deletes L, A and S: getalltasks returns none of them, and all
        // three are queued for upload.
        db.updatedeleteprojectorlist(list, "ann@x.com", "Ann");
        assertEquals(0, db.getalltasks(C).size());
        assertEquals(3, db.gettaskneedupload(C).size());
        // deletetask removes the row itself. gettaskbycircleid still counts the two flagged rows,
        // so it includes soft-deleted ones.
        db.deletetask("S", C); // a delete from the cloud removes the row
        assertEquals(2, db.gettaskbycircleid(C).size());
    }

    @Test
    public void memosWithPhotosAndComments() {
        NoteDao note = new NoteDao();
        note.setnCircleID(C);
        note.setnLocalPK("n1");
        note.setnDate(1000L);
        note.setnCreateUserId("ann@x.com");
        note.setnContentHtml("Shopping ideas");
        db.insertnote(note, true, "Ann");
        NoteImageDao image = new NoteImageDao();
        image.setUUID("img1");
        image.setCircleID(C);
        // Status 1 queues the image, as getnoteimageneedupload then shows;
        // updatenoteimagesyncstatus takes only the UUID and clears it.
        image.setSyncstatus(1);
        db.insertnoteimage(image);
        CommentsDao comment = new CommentsDao();
        comment.setCommentID("c1");
        comment.setCommentFamilyID(C);
        comment.setMemoID("n1");
        comment.setCommentUserEmail("bob@x.com");
        comment.setSyncstatus(3); // downloaded, on a memo of this user
        db.insertcomments(comment, false, null);

        assertEquals("img1", db.getnoteimageneedupload(C).get(0).getUUID());
        db.updatenoteimagesyncstatus("img1");
        assertEquals(0, db.getnoteimageneedupload(C).size());
        assertEquals(1, db.getnoteneedupload(C).size());
        // The last argument is a comma-separated email list ending in a comma, the same form
        // getsearchnotes takes. The memo comes back with its one comment counted.
        ArrayList<NoteDao> page = db.getallshownotes(C, 0, 15, "ann@x.com,bob@x.com,");
        assertEquals(1, page.size());
        assertEquals(1, page.get(0).getCommentnum());
        assertTrue(db.gethavenotebylocalpk(C, "n1"));
        assertEquals(1, db.getsearchnotes(C, "ideas", "ann@x.com,").size());

        // a new comment shows until it is seen
        assertEquals(1, db.getallshowtodaycomments(C).size());
        // Status 3 makes c1 show among today's comments until updatehavelookcomments marks it
        // seen. The memo's own comment list still holds it afterwards.
        db.updatehavelookcomments("c1", 0);
        assertEquals(0, db.getallshowtodaycomments(C).size());
        assertEquals(1, db.getthismemocomments(C, "n1").size());

        // Soft-deleting the memo hides it from gethavenotebylocalpk and puts an edit-type 12
        // action first in bob's feed.
        db.updatedeletenote(note, "Ann", "ann@x.com");
        assertFalse(db.gethavenotebylocalpk(C, "n1"));
        assertEquals(12, db.getallactionsbutnotme(C, "bob@x.com").get(0).getEditType());
    }

    @Test
    public void contactsAndGroups() {
        ContactsDao group = new ContactsDao();
        group.setCircleID(C);
        group.setContactID("g1");
        group.setIsgroup(1);
        ContactsDao person = new ContactsDao();
        person.setCircleID(C);
        person.setContactID("p1");
        person.setGroupID("g1");
        person.setPersonName("Dr. Who");
        // Only the group is inserted with true, so one contact needs upload.
        db.insertcontact(group, true);
        db.insertcontact(person, false);

        assertEquals(1, db.getallgroupcontacts(C).size());
        assertEquals("p1", db.getallcontactsingroup(C, "g1").get(0).getContactID());
        assertEquals(1, db.getcontactneedupload(C).size());

        // Deleting the group also sets the member's group ID to an empty string and queues that
        // member, so both rows need upload.
        db.updatedeletegroup(group, C);
        assertEquals(0, db.getallgroupcontacts(C).size());
        assertEquals("", db.getcontactbyid(C, "p1").get(0).getGroupID());
        assertEquals(2, db.getcontactneedupload(C).size());
    }

    @Test
    public void birthdaysByMonth() {
        BirthdayDao b = new BirthdayDao();
        b.setCircleID(C);
        b.setBirthdayID("b1");
        b.setBirthdayName("Grandma");
        // Stored as 2 January 1950 at UTC midnight; the queries move it into the years asked for.
        b.setBirthdayDate(at(UTC, 1950, 1, 2, 0, 0));
        db.insertbirthday(b, true, "ann@x.com", "Ann");

        // a range over the new year finds it in the second year
        ArrayList<BirthdayDao> days = db.getbirthdaysbymonth(C, at(BERLIN, 2023, 12, 20, 0, 0), at(BERLIN, 2024, 1, 10, 0, 0), 2023, 2024, null, false, BERLIN);
        assertEquals(1, days.size());
        assertEquals(at(UTC, 2024, 1, 2, 0, 0), days.get(0).getBirthdayDate());
        assertEquals(at(UTC, 1950, 1, 2, 0, 0), days.get(0).getBirthrealdate());
        // February has no birthday, and a January search for Bob finds none because the name is
        // Grandma.
        assertEquals(0, db.getbirthdaysbymonth(C, at(BERLIN, 2024, 2, 1, 0, 0), at(BERLIN, 2024, 2, 29, 0, 0), 2024, 2024, null, false, BERLIN).size());
        assertEquals(0, db.getbirthdaysbymonth(C, at(BERLIN, 2024, 1, 1, 0, 0), at(BERLIN, 2024, 1, 31, 0, 0), 2024, 2024, "Bob", true, BERLIN).size());

        // soft delete here (waits for upload) versus delete from the cloud
        db.updatedeletebirthday(b, "Ann", "ann@x.com");
        assertEquals(0, db.getallBirthdays(C).size());
        assertEquals(1, db.getbirthdayneedupload(C).size());
        db.deletebirthday("b1");
        assertEquals(0, db.getbirthdayneedupload(C).size());
    }

    @Test
    public void anniversariesGetTheirShowDate() {
        AnnivDao a = new AnnivDao();
        a.setCircleID(C);
        a.setDataID("w1");
        a.setTitle("Wedding");
        a.setDate(at(UTC, 2015, 6, 1, 0, 0));
        a.setRepeat("Annual");
        a.setCreateUserID("ann@x.com");
        db.insertannvi(a, true, "ann@x.com", "Ann");
        // The copy shares date, creator and circle. Repeat 10 20 asks for the 10th and 20th day
        // counted from the date.
        AnnivDao r = DaoHelper.copyanniverdao(a);
        r.setDataID("r1");
        r.setRepeat("10 20");
        db.insertannvi(r, true, "ann@x.com", "Ann");
        UserDao ann = new UserDao();
        ann.setUserID("ann@x.com");
        UserDao bob = new UserDao();
        bob.setUserID("bob@x.com");

        // In June 2024 the annual row shows on 1 June 2024 as the 9th, 2024 - 2015. The day-count
        // row's days fell in 2015, so it is absent.
        ArrayList<AnnivDao> june = db.getanniverarybymonth(C, at(BERLIN, 2024, 6, 1, 0, 0), at(BERLIN, 2024, 6, 30, 0, 0), null, false, BERLIN, ann);
        assertEquals(1, june.size());
        assertEquals(at(UTC, 2024, 6, 1, 0, 0), june.get(0).getShowdate());
        assertEquals(9, june.get(0).getTimes());
        assertTrue(june.get(0).isShowtimes());
        // round numbers are days, the date being day 1: the 10th and the 20th day only
        ArrayList<AnnivDao> days = db.getanniverarybymonth(C, at(BERLIN, 2015, 6, 2, 0, 0), at(BERLIN, 2015, 12, 31, 0, 0), null, false, BERLIN, ann);
        assertEquals(2, days.size());
        assertEquals(at(UTC, 2015, 6, 10, 0, 0), days.get(0).getShowdate());
        assertEquals(20, days.get(1).getTimes());
        assertFalse(days.get(1).isShowtimes());
        // not made by, nor shared with, a member who is not the owner
        assertEquals(0, db.getanniverarybymonth(C, at(BERLIN, 2024, 6, 1, 0, 0), at(BERLIN, 2024, 6, 30, 0, 0), null, false, BERLIN, bob).size());
        for (AnnivDao shown : db.getshowAnnivers(C, BERLIN, ann)) {
            // Each upcoming anniversary is at most a day in the past. Its count matches the whole
            // years since the date within one, which leaves room for leap days.
            assertTrue(shown.getShowdate() >= System.currentTimeMillis() - D);
            assertEquals((shown.getShowdate() - shown.getDate()) / (365 * D), shown.getTimes(), 1);
        }
    }

    @Test
    public void feedActionsAndTheirSyncStatus() {
        // Inserting as ann records an add action with edit type 0, keyed by the event ID and
        // queued for upload; ann's own feed leaves it out.
        db.insertevent(event("ev1", "Party", "one time event", 0, H, 0), true, "ann@x.com", "Ann");
        ActionDao added = db.getactionneedupload(C).get(0);
        assertEquals(0, added.getEditType());
        assertEquals("ev1", added.getActionID());
        assertEquals(0, db.getallactionsbutnotme(C, "ann@x.com").size());

        EventDao e = db.geteventbyeventid("ev1").get(0);
        e.setLastUpdatateTime(9000L);
        // Deleting adds a second action, type 2. After the add action's status is set to 0 at
        // 8000, only the delete is still queued.
        db.updatedelete(e, "ann@x.com", "Ann");
        assertTrue(db.getthisactionhasdelete(C, "ev1", 2));
        db.updateactionsyncstatus(added.get_id(), 8000L, 0);
        assertEquals(1, db.getactionneedupload(C).size());

        // a downloaded activity matches the stored action it came from
        FamilyActivitys cloud = new FamilyActivitys();
        cloud.setItemID("ev1");
        cloud.setEditType("0");
        // The cloud entry matches the stored action by item ID, edit type and time: the 8000 ms
        // given to updateactionsyncstatus is matched by the text 8.000.
        cloud.setUpdateTime("8.000");
        assertTrue(db.getactionbyid(C, added.get_id()).get(0).equals(cloud));
    }

    @Test
    public void eventSyncStatusAndSoftDelete() {
        db.insertevent(event("mine", "Party", "one time event", 0, H, 0), true, "ann@x.com", "Ann");
        EventDao down = event("theirs", "Game", "one time event", 0, H, 0);
        // Status 2 with false stands for a downloaded row: it is not queued, and its data user is
        // the bob passed to insertevent.
        down.setSyncstatus(2);
        db.insertevent(down, false, "bob@x.com", null);

        assertEquals(1, db.geteventneedupload(C).size());
        // Status 0 at 4000 takes mine off the queue and stores 4000 as its last update time.
        db.updateeventsynsstatus("mine", 4000L, 0);
        assertEquals(0, db.geteventneedupload(C).size());
        assertEquals(4000L, db.geteventbyeventid("mine").get(0).getLastUpdatateTime());
        assertEquals("bob@x.com", db.geteventbyeventid("theirs").get(0).getDataauserID());

        // deleted here: flagged, kept for the upload, no longer shown
        EventDao e = db.geteventbyeventid("mine").get(0);
        // A soft delete queues mine again. geteventbycircleid still returns both rows, but the
        // range query over the two days around epoch 0 shows only theirs.
        db.updatedelete(e, "ann@x.com", "Ann");
        assertEquals(1, db.geteventneedupload(C).size());
        assertEquals(2, db.geteventbycircleid(C).size());
        assertEquals(1, db.getalleventorquery(C, -D, D, null, false, UTC).size());
    }

    @Test
    public void pushTokens() {
        FamilyToken t = new FamilyToken();
        t.setDeviceToken("tok");
        t.setCircleID(C);
        t.setUserID("ann@x.com");
        t.setEndpointArn("HCM");
        // Two inserts of the same token leave one row, and the second call, with 0, does not take
        // it off the upload queue.
        db.inserttoken(t, 1);
        db.inserttoken(t, 0);
        assertEquals(1, db.gettokenbycircleid(C).size());

        // Lookups match token, circle and endpoint together; a different endpoint gives null.
        assertEquals("ann@x.com", db.gettoken("tok", C, "HCM").getUserID());
        assertNull(db.gettoken("tok", C, "other"));
        assertEquals(1, db.gettokensneedupload(C).size());
        assertEquals(0, db.gettokensyncbycircleid(C).size());
        // updatetokensyncstatus moves the row from the upload queue to the synced list.
        db.updatetokensyncstatus(t);
        assertEquals(0, db.gettokensneedupload(C).size());
        assertEquals(1, db.gettokensyncbycircleid(C).size());

        t.setUserID("bob@x.com");
        // updatetoken rewrites the owner to bob, and deletetoken removes the row by the token
        // object.
        db.updatetoken(t, 1);
        assertEquals("tok", db.gettokenbyuserid("bob@x.com").get(0).getDeviceToken());
        db.deletetoken(t);
        assertEquals(0, db.gettokenbycircleid(C).size());
    }
}
