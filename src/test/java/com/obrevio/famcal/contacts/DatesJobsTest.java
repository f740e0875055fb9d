/*
 * Drives the birthday and anniversary screens the way a user would. Each test checks the Gold
 * gates on the drawer, the add buttons and a birthday's member picker. It then builds the editors
 * directly, with "neworupdate" 0. pickdate, choose and row work the date, choice and list dialogs,
 * idling the main looper so each dialog exists before it is read. The results are checked in the
 * reloaded lists and in the rows that CircleDBHelper returns for the family's circle.
 */
package com.obrevio.famcal.contacts;

import static com.obrevio.famcal.FamilyFixture.idle;
import static com.obrevio.famcal.contacts.Screens.click;
import static com.obrevio.famcal.contacts.Screens.dialog;
import static com.obrevio.famcal.FamilyFixture.find;
import static com.obrevio.famcal.contacts.Screens.menu;
import static com.obrevio.famcal.contacts.Screens.next;
import static com.obrevio.famcal.contacts.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.AnniverActivity;
import com.obrevio.famcal.activity.AnnualActivity;
import com.obrevio.famcal.activity.BirthdayActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.dao.AnnivDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.fragment.AnniverFragment;
import com.obrevio.famcal.fragment.BirthdayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Birthdays and anniversaries. Both are Gold: unpaid, their drawer entries, their add buttons and a
 * birthday's members to notify open the Gold screen; the screens behind them are opened as the program opens them
 * once Gold is bought. A phone tall enough to show the drawer's last entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DatesJobsTest {
    private FamilyFixture family;
    private CircleDBHelper db;
    private String circleID;
    /**
     * Kept as a controller so tests can pause and resume the main screen, which makes it reload
     * after an editor saves.
     */
    private ActivityController<? extends Activity> main;

    @Before
    public void setUp() throws Exception {
        family = FamilyFixture.signUp();
        db = new CircleDBHelper(family.app);
        circleID = family.sp.getString("circleID", "");
        main = Screens.start();
    }

    @Test
    public void birthdaysAreAddedWithRemindersAndEdited() throws Exception {
        // Drawer entry 6 only starts CircleGold while unpaid, so the birthday fragment is set
        // directly below.
        Screens.drawer(main.get(), 6);
        assertEquals(3, next(main.get(), CircleGold.class).getIntExtra("from", 0));
        ((MainActivity) main.get()).setfragment(new BirthdayFragment());
        idle();
        main.get().findViewById(R.id.add_iv).performClick();
        next(main.get(), CircleGold.class);

        Activity add = editor(BirthdayActivity.class);
        menu(add, R.id.save_rl);
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.name_et)).setText("Grandma");
        add.findViewById(R.id.birthday_date).performClick();
        // Month constants are zero-based, as DatePicker expects.
        pickdate(1950, Calendar.MARCH, 14);
        add.findViewById(R.id.addnewremind).performClick();
        // Choice 4 gives the first reminder, which reads back as 1 week before.
        choose(4);
        add.findViewById(R.id.addnewremind).performClick();
        // Choice 5 opens a dialog for a custom count; here 3 reads back as 3 days before.
        choose(5);
        AlertDialog custom = (AlertDialog) dialog();
        ((EditText) custom.findViewById(R.id.addremind_num)).setText("3");
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Picking members to notify is gated, so saving goes ahead without them.
        add.findViewById(R.id.assign_tv).performClick();
        next(add, CircleGold.class);
        menu(add, R.id.save_rl);
        assertTrue(add.isFinishing());

        // Tom has no date, only the switch on; the second saved row shows it as getWithoutyear 1.
        Activity tom = editor(BirthdayActivity.class);
        ((EditText) tom.findViewById(R.id.name_et)).setText("Tom");
        ((Switch) tom.findViewById(R.id.switch_btn)).setChecked(true);
        menu(tom, R.id.save_rl);
        main.pause().resume();
        idle();

        ListView list = main.get().findViewById(R.id.listlv);
        Screens.layout(list);
        // Rows are found by name among the laid-out children, so the order of the list does not
        // matter.
        click(list, row(list, "Grandma"));
        Activity edit = open(main.get(), BirthdayActivity.class);
        assertEquals("1 week before", ((TextView) edit.findViewById(R.id.remindone)).getText().toString());
        assertEquals("3 days before", ((TextView) edit.findViewById(R.id.remindtwo)).getText().toString());
        // The first reminder is removed before the rename is saved.
        edit.findViewById(R.id.removeone).performClick();
        ((EditText) edit.findViewById(R.id.name_et)).setText("Grandma Sue");
        menu(edit, R.id.save_rl);

        // Grandma was saved before Tom, and the checks read them at indexes 0 and 1.
        ArrayList<BirthdayDao> saved = db.getallBirthdays(circleID);
        assertEquals("Grandma Sue", saved.get(0).getBirthdayName());
        assertEquals("7", saved.get(0).getAlert());
        assertEquals(-624931200000L, saved.get(0).getBirthdayDate());
        assertEquals(1, saved.get(1).getWithoutyear());
    }

    @Test
    public void anniversariesAreFilteredByTypeWithAnnualAndRoundNumberRepeats() throws Exception {
        // Drawer entry 7 is the anniversary gate, started with "from" 4.
        Screens.drawer(main.get(), 7);
        assertEquals(4, next(main.get(), CircleGold.class).getIntExtra("from", 0));
        ((MainActivity) main.get()).setfragment(AnniverFragment.getInstance());
        idle();
        main.get().findViewById(R.id.add_iv).performClick();
        next(main.get(), CircleGold.class);

        Activity wedding = editor(AnniverActivity.class);
        // The name is checked before the date, so the two toasts come in this order.
        menu(wedding, R.id.save_rl);
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        ((EditText) wedding.findViewById(R.id.name_et)).setText("Wedding");
        menu(wedding, R.id.save_rl);
        assertEquals("Please choose a date.", ShadowToast.getTextOfLatestToast());
        wedding.findViewById(R.id.anniver_date).performClick();
        pickdate(2015, Calendar.JUNE, 1);
        menu(wedding, R.id.save_rl);
        assertTrue(wedding.isFinishing());

        Activity together = editor(AnniverActivity.class);
        ((EditText) together.findViewById(R.id.name_et)).setText("Together");
        // The start is 95 days before today. If the start is day 1, today is day 96, so day 100 is
        // 4 days away, as the list shows below.
        GregorianCalendar start = new GregorianCalendar();
        start.add(Calendar.DAY_OF_MONTH, -95);
        together.findViewById(R.id.anniver_date).performClick();
        pickdate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        together.findViewById(R.id.repeat_tv).performClick();
        Intent asked = next(together, AnnualActivity.class);
        // AnnualActivity is built from the intent the repeat row started, and its result is
        // delivered back to the editor by hand below.
        ActivityController<AnnualActivity> annual = Robolectric.buildActivity(AnnualActivity.class, asked).setup();
        ListView numbers = annual.get().findViewById(R.id.listview);
        click(numbers, 1);
        menu(annual.get(), R.id.save_rl);
        // Saving is refused with this toast after row 1 is clicked with no number entered.
        assertEquals("Please enter a number.", ShadowToast.getTextOfLatestToast());
        for (String number : new String[]{"1000", "100", "100"}) {
            // The last row adds a number. The list grows with each entry, so its current count is
            // read each time.
            click(numbers, numbers.getCount() - 1);
            AlertDialog round = (AlertDialog) dialog();
            ((EditText) round.findViewById(R.id.send_name)).setText(number);
            round.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The second 100 is refused as a duplicate.
        assertEquals("This number is already in the list.", ShadowToast.getTextOfLatestToast());
        // 100 edited to a number already listed, then the dialog cancelled: 100 stays
        click(numbers, 2);
        AlertDialog hundred = (AlertDialog) dialog();
        ((EditText) hundred.findViewById(R.id.send_name)).setText("1000");
        hundred.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog stays open after the refused edit, so its cancel button can still be clicked.
        hundred.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        menu(annual.get(), R.id.save_rl);
        org.robolectric.shadows.ShadowActivity result = org.robolectric.Shadows.shadowOf(annual.get());
        // The result code and intent that AnnualActivity set are passed to the editor as if it had
        // returned.
        org.robolectric.Shadows.shadowOf(together).receiveResult(asked, result.getResultCode(), result.getResultIntent());
        // The repeat text lists the chosen numbers in ascending order.
        assertEquals("100th day ,1000th day ", ((TextView) together.findViewById(R.id.repeat_tv)).getText().toString());
        menu(together, R.id.save_rl);
        main.pause().resume();
        idle();

        // the 100th day, the date being day 1, comes in 4 days; the wedding every year
        ListView list = main.get().findViewById(R.id.listlv);
        Screens.layout(list);
        assertEquals(2, list.getCount());
        assertEquals("4 days left", ((TextView) list.getChildAt(row(list, "Together")).findViewById(R.id.within_tv)).getText().toString());
        for (int type = 1; type <= 2; type++) {
            // The filter menu's choice 1 keeps only Wedding and choice 2 only Together, each
            // confirmed with the positive button.
            menu(main.get(), R.id.title_coll_rl);
            choose(type);
            ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Screens.layout(list);
            assertEquals(1, list.getCount());
            assertEquals(type == 1 ? "Wedding" : "Together",
                    ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        }

        // After the last filter, row 0 is Together.
        click(list, 0);
        Activity edit = open(main.get(), AnniverActivity.class);
        ((EditText) edit.findViewById(R.id.note_et)).setText("at the lake");
        menu(edit, R.id.save_rl);
        // Together is the second stored anniversary; its repeat numbers are saved joined by a
        // space.
        AnnivDao saved = db.getAnniversById(circleID, db.getallAnnivers(circleID).get(1).getDataID());
        assertEquals("Together", saved.getTitle());
        assertEquals("100 1000", saved.getRepeat());
        assertEquals("at the lake", saved.getNote());
        // Wedding's repeat holds no space-separated list.
        assertFalse(db.getallAnnivers(circleID).get(0).getRepeat().contains(" "));
    }

    /** A new item's editor, as the list's add button opens it once Gold is bought. */
    private Activity editor(Class<? extends Activity> screen) {
        // "neworupdate" 0 opens the editor for a new item, as the add button would once Gold is
        // bought.
        Activity editor = Robolectric.buildActivity(screen, new Intent(family.app, screen).putExtra("neworupdate", 0))
                .setup().get();
        idle();
        return editor;
    }

    /**
     * Only laid-out children are searched, so callers lay out the list first; a missing name fails
     * the test with its name.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name_tv)).getText().toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void pickdate(int year, int month, int day) {
        // Idling first lets the date dialog open before the latest dialog is taken.
        idle();
        AlertDialog picker = (AlertDialog) dialog();
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void choose(int position) {
        idle();
        // The first ListView in the latest dialog is clicked, so the dialog must already be
        // showing.
        click(find(dialog().getWindow().getDecorView(), ListView.class), position);
    }
}
