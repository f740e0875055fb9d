/*
 * Drives the contact screens the way a user would, under Robolectric. Each test signs up a family
 * and starts the main screen. It then clicks through groups, contacts, contact details and the
 * phone import, checking toasts, started intents and the rows that CircleDBHelper reads back. A
 * Gold gate is checked by asserting that the next started activity is CircleGold. The screen
 * behind the gate is then built directly from the intent the program would send. groupList stores
 * groups in the database and shows ContactFragment, so each test calls it before using a list.
 * PhoneContacts serves two fixed people under the contacts authority for the import test.
 */
package com.obrevio.famcal.contacts;

import static com.obrevio.famcal.FamilyFixture.await;
import static com.obrevio.famcal.FamilyFixture.idle;
import static com.obrevio.famcal.contacts.Screens.click;
import static com.obrevio.famcal.contacts.Screens.dialog;
import static com.obrevio.famcal.contacts.Screens.menu;
import static com.obrevio.famcal.contacts.Screens.next;
import static com.obrevio.famcal.contacts.Screens.open;
import static com.obrevio.famcal.contacts.Screens.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.AddContactActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.ContactDetailsActivity;
import com.obrevio.famcal.activity.EditContactGroupActivity;
import com.obrevio.famcal.activity.LocationSearchActivity;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.SysContacts;
import com.obrevio.famcal.dao.ContactsDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.fragment.ContactFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Contacts, on the phone's main screen. Contacts are Gold: unpaid, the drawer entry, a new group and the
 * import open the Gold screen; the screens behind them are opened as the program opens them once Gold is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private FamilyFixture family;
    private CircleDBHelper db;
    private String circleID;
    /**
     * Kept as a controller, not an activity, so tests can pause and resume the main screen, which
     * makes it reload its lists after another screen saves.
     */
    private ActivityController<? extends Activity> main;

    @Before
    public void setUp() throws Exception {
        family = FamilyFixture.signUp();
        db = new CircleDBHelper(family.app);
        // Every database query below is keyed by this circle ID, which is read from the
        // preferences the sign-up wrote.
        circleID = family.sp.getString("circleID", "");
        main = Screens.start();
    }

    @Test
    public void contactGroupsAreGoldToCreateAndAreRenamedAndDeleted() throws Exception {
        // Drawer entry 5 only starts CircleGold while unpaid, so the main screen stays as it was
        // and groupList can still switch it to contacts.
        Screens.drawer(main.get(), 5);
        assertEquals(2, next(main.get(), CircleGold.class).getIntExtra("from", 0));
        // Family is stored with sort number 1 and Work with 2, so they appear at rows 1 and 2 of
        // the group list.
        ListView groups = groupList("Family", "Work");
        // The new-group toolbar item is also gated, so it only starts CircleGold.
        menu(main.get(), R.id.title_addcontactgroup_rl);
        next(main.get(), CircleGold.class);

        // Row 1 is Family, as the prefilled name in the edit screen confirms; row 0 is not one of
        // the stored groups.
        longclick(groups, 1, R.id.longclickedit_rl);
        Activity edit = open(main.get(), EditContactGroupActivity.class);
        EditText name = edit.findViewById(R.id.newlist_title);
        assertEquals("Family", name.getText().toString());
        // An empty name is refused with a toast and the edit screen stays open, so the same
        // activity can be saved again right after.
        name.setText("");
        menu(edit, R.id.save_rl);
        assertEquals("Please enter a group name.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        name.setText("Relatives");
        menu(edit, R.id.save_rl);
        assertTrue(edit.isFinishing());
        // Resuming makes the list reload from the database, so the rename shows before the next
        // long click.
        main.pause().resume();
        idle();

        // Row 2 is Work; its delete action only asks first, and the positive button confirms it.
        longclick(groups, 2, R.id.longclickdelete_rl);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Re-laying the list makes getChildAt reflect the adapter after the delete.
        Screens.layout(groups);
        // Two rows remain: row 0, which is not a stored group, and Relatives at row 1, while the
        // database holds only one group.
        assertEquals(2, groups.getCount());
        assertEquals("Relatives", ((TextView) groups.getChildAt(1).findViewById(R.id.list_title)).getText().toString());
        ArrayList<ContactsDao> left = db.getallgroupcontacts(circleID);
        assertEquals(1, left.size());
        assertEquals("Relatives", left.get(0).getGroupName());
    }

    @Test
    public void contactsAreAddedToAGroupUnderTheirLettersOnTheAZBar() throws Exception {
        // Opening row 1 shows Family's contacts, with the group name as the screen title.
        click(groupList("Family"), 1);
        assertEquals("Family", ((TextView) main.get().findViewById(R.id.mian_title_tv)).getText().toString());
        // A missing first name is refused; addcontact returns the still-open screen so the test
        // can check that it did not finish.
        Activity add = addcontact("", "Nobody", "555-0100", "");
        assertEquals("Please enter a first name.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The three first names cover a lower-case Latin letter, a Chinese character and an
        // upper-case letter, one per index letter.
        addcontact("bob", "Brown", "555-0101", "bob@example.com");
        addcontact("张", "伟", "555-0102", "wei@example.com");
        addcontact("Ann", "Lee", "555-0103", "ann@example.com");
        main.pause().resume();
        idle();

        ExpandableListView list = main.get().findViewById(R.id.ed_list);
        ExpandableListAdapter contacts = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        // Each letter group holds exactly one contact here, so child 0 is enough to pair each
        // letter with its name.
        for (int g = 0; g < contacts.getGroupCount(); g++) {
            shown.add(contacts.getGroup(g) + ":" + ((ContactsDao) contacts.getChild(g, 0)).getPersonName());
        }
        // a Chinese name goes under the first letter of its pinyin
        assertEquals(Arrays.asList("A:Ann Lee", "B:bob Brown", "Z:张 伟"), shown);
        // Contacts added while Family is open all get Family's ID, and Family is the only stored
        // group.
        for (ContactsDao saved : db.getallcontactsingroup(circleID, "all")) {
            assertEquals(db.getallgroupcontacts(circleID).get(0).getContactID(), saved.getGroupID());
        }

        // The A–Z bar is given a 24 by 270 pixel size so that touch coordinates map to its
        // letters.
        View bar = main.get().findViewById(R.id.assort);
        bar.layout(0, 0, 24, 270);
        // A touch at y 265, near the bottom of the 270-pixel bar, shows Z in the letter popup.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 265, 0));
        idle();
        View letter = shadowOf(family.app).getLatestPopupWindow().getContentView();
        assertEquals("Z", ((TextView) letter.findViewById(R.id.content)).getText().toString());
        // Releasing the touch ends the gesture that the down event began.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 265, 0));
    }

    @Test
    public void aContactsDetailsDialMailShowTheMapAndAreEditedAndDeleted() throws Exception {
        // Row 0 of the group list is opened here, not the Family row, so the group is set later in
        // the editor.
        click(groupList("Family"), 0);
        addcontact("Ann", "Lee", "555-0103", "ann@example.com");
        main.pause().resume();
        idle();
        ExpandableListView list = main.get().findViewById(R.id.ed_list);
        // Flat position 0 is the A header and position 1 is its first child, Ann Lee, which opens
        // the details.
        click(list, 1);
        // The details screen is built from the intent the click started, so the test can pause and
        // resume it later.
        ActivityController<ContactDetailsActivity> shown = Robolectric.buildActivity(ContactDetailsActivity.class,
                next(main.get(), ContactDetailsActivity.class)).setup();
        Activity details = shown.get();
        assertEquals("Ann Lee", ((TextView) details.findViewById(R.id.name_tv)).getText().toString());

        // Each details row fires an intent: the phone row dials the number as a tel: URI.
        row(details, R.id.phoneadd_lin, 0).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0103", dial.getDataString());
        row(details, R.id.emailadd_lin, 0).performClick();
        assertArrayEquals(new String[]{"ann@example.com"},
                shadowOf(details).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
        row(details, R.id.addressadd_lin, 0).performClick();
        // The map intent carries the coordinates 40.7,-74.0 and the URL-encoded address that
        // addcontact took from the location search.
        assertEquals("geo:40.7,-74.0?q=1%20Main%20St", shadowOf(details).getNextStartedActivity().getDataString());

        // Options are invoked on the activity through RoboMenuItem, not through the toolbar
        // helper.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.edit_iv));
        Activity edit = open(details, AddContactActivity.class);
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.firstname_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.organization_et)).setText("Acme");
        // Choice item 0 of the group dialog is Family, as the group text shown after saving
        // confirms.
        edit.findViewById(R.id.group_tv).performClick();
        AlertDialog group = (AlertDialog) dialog();
        click((ListView) group.findViewById(R.id.choice_item_lv), 0);
        group.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        menu(edit, R.id.save_rl);
        assertTrue(edit.isFinishing());
        // Resuming the details makes them reread the saved contact.
        shown.pause().resume();
        assertEquals("Acme", ((TextView) details.findViewById(R.id.company_tv)).getText().toString());
        assertEquals("Family", ((TextView) details.findViewById(R.id.group_tv)).getText().toString());

        // Confirming the delete closes the details and removes the only contact from the database.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.delete_iv));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(details.isFinishing());
        assertEquals(0, db.getallcontactsingroup(circleID, "all").size());
        main.pause().resume();
        idle();
        // With no contacts left, the main list has no letter groups after it reloads.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void importFromThePhoneIsGold() throws Exception {
        // No names are given, so only the contact screen is shown, with no stored groups.
        click(groupList(), 0);
        shadowOf(family.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Even with READ_CONTACTS granted, the import item is gated and only starts CircleGold.
        menu(main.get(), R.id.title_import_rl);
        next(main.get(), CircleGold.class);

        // Registering under the "com.android.contacts" authority routes the import screen's
        // contact queries to PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        // The same two people are imported twice; the size check below shows that the second round
        // does not add them again.
        for (int round = 0; round < 2; round++) {
            // as the import item opens it once Gold is bought and contacts may be read
            Activity phone = Robolectric.buildActivity(SysContacts.class,
                    new Intent(family.app, SysContacts.class).putExtra("groupID", "all")).setup().get();
            ExpandableListView list = phone.findViewById(R.id.ed_list);
            // The adapter is set only after the contacts have loaded, so the test waits for it
            // before reading rows.
            await(() -> list.getExpandableListAdapter() != null);
            // Ann is in letter group 0, so 王芳 heads group 1.
            assertEquals("王芳", ((ContactsDao) list.getExpandableListAdapter().getChild(1, 0)).getPersonName());
            // Flat positions 1 and 3 are the children under the headers at 0 and 2, so both people
            // are picked.
            click(list, 1);
            click(list, 3);
            menu(phone, R.id.save_rl);
            assertTrue(phone.isFinishing());
        }
        ArrayList<ContactsDao> imported = db.getallcontactsingroup(circleID, "all");
        assertEquals(2, imported.size());
        // Ann is saved first; her number is stored with its type label, joined by the separator
        // text shown.
        assertEquals("mobile-/*:Separator:*/-555-0101", imported.get(0).getPresonPhones());
        // The last name comes from the family-name column of the data rows, so it is 王.
        assertEquals("王", imported.get(1).getPersonLastName());
        main.pause().resume();
        idle();
        // Ann and 王芳 fall under two different letters, so the main list shows two letter groups.
        assertEquals(2, ((ExpandableListView) main.get().findViewById(R.id.ed_list)).getExpandableListAdapter().getGroupCount());
    }

    /** The group list, as the program shows it once Gold is bought, with groups stored as its new-group dialog does. */
    private ListView groupList(String... names) throws Exception {
        // Each name gets a random contact ID and isgroup 1, and its sort number is its index plus
        // one: Family 1, Work 2.
        for (int i = 0; i < names.length; i++) {
            ContactsDao group = new ContactsDao();
            group.setCircleID(circleID);
            group.setContactID(UUID.randomUUID().toString());
            group.setGroupName(names[i]);
            group.setGroupsortnumber(i + 1);
            group.setIsgroup(1);
            db.insertcontact(group, true);
        }
        ((MainActivity) main.get()).setfragment(new ContactFragment());
        idle();
        ListView groups = main.get().findViewById(R.id.task_list);
        // The group adapter appears only after loading, so callers get a list they can lay out and
        // click.
        await(() -> groups.getAdapter() != null);
        return groups;
    }

    private void longclick(ListView list, int position, int action) {
        // Laying out first makes getChildAt return the row; the position is used as both the
        // adapter position and the child index, which holds because the list starts at its top.
        Screens.layout(list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        idle();
        // The action view is clicked inside the long-click dialog, and idling lets its follow-up
        // dialog or screen appear.
        dialog().findViewById(action).performClick();
        idle();
    }

    /** Fills the add-contact screen the list's add button opens, with an address picked by the location search. */
    private Activity addcontact(String first, String last, String phone, String email) {
        main.get().findViewById(R.id.add_iv).performClick();
        AddContactActivity add = open(main.get(), AddContactActivity.class);
        ((EditText) add.findViewById(R.id.firstname_et)).setText(first);
        ((EditText) add.findViewById(R.id.lastname_et)).setText(last);
        ((EditText) row(add, R.id.phone_lin, 0).findViewById(R.id.phone_et)).setText(phone);
        ((EditText) row(add, R.id.email_lin, 0).findViewById(R.id.phone_et)).setText(email);
        // Tapping the address starts LocationSearchActivity; its result is delivered by hand,
        // echoing the request's "id" extra along with the place and its coordinates.
        row(add, R.id.address_lin, 0).findViewById(R.id.address_tv).performClick();
        Intent search = next(add, LocationSearchActivity.class);
        shadowOf(add).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("id", search.getIntExtra("id", 0))
                .putExtra("Location", "1 Main St").putExtra("hascoor", true).putExtra("lat", 40.7).putExtra("lng", -74.0));
        // The screen is returned without checking whether saving closed it, so callers can test a
        // refused save.
        menu(add, R.id.save_rl);
        return add;
    }

    /** The phone's contacts: Ann Lee and 王芳, each with a mobile number and a work e-mail. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Columns: contact ID, display name, given name, family name, mobile number.
         */
        private static final String[][] PEOPLE = {{"1", "Ann Lee", "Ann", "Lee", "555-0101"}, {"2", "王芳", "芳", "王", "555-0102"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] person : PEOPLE) {
                // A query whose path does not start with /data lists everyone, with the ID and
                // display name in the first two columns and null in the third.
                if (!uri.getPath().startsWith("/data")) {
                    cursor.addRow(new Object[]{person[0], person[1], null});
                } else if (person[0].equals(args[0])) {
                    addrow(cursor, projection, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, person[1], person[2], person[3]);
                    addrow(cursor, projection, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, person[4], CommonDataKinds.Phone.TYPE_MOBILE, null);
                    addrow(cursor, projection, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "p" + person[0] + "@example.com",
                            CommonDataKinds.Email.TYPE_WORK, null);
                }
            }
            return cursor;
        }

        // the Data columns: a name's display, given and family name, a number's or address's value and type
        private static void addrow(MatrixCursor cursor, String[] projection, String mimetype, Object... data) {
            // Only mimetype and data1 to data3 are filled, and every other projected column is
            // null.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The digit in the column name picks the value: "data2" has '2' at index 4, which
                // gives data[1], the given name or the phone type.
                row[i] = projection[i].equals("mimetype") ? mimetype
                        : projection[i].matches("data[1-3]") ? data[projection[i].charAt(4) - '1'] : null;
            }
            cursor.addRow(row);
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started, so Robolectric can attach it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
