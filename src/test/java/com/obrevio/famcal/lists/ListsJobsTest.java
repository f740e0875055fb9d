/*
 * Drives the task-list and shopping-list screens from MainActivity as a user would, then checks
 * both what the screens show and what the local database holds. Each test gets a newly signed-up
 * family and a started main screen, built again before every test. The helpers read list and task
 * records back out of CircleDBHelper by the family's circle ID, so assertions compare stored
 * titles, statuses and parent keys with the rows on screen. Navigation, menus, dialogs, quick adds
 * and drags go through the statically imported Screens helpers, and idle lets queued main-thread
 * work run before each check.
 */
package com.obrevio.famcal.lists;

import static com.obrevio.famcal.FamilyFixture.idle;
import static com.obrevio.famcal.lists.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.NewTaskList;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.db.CircleDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Task lists, shopping lists and their items, run from the program's start by a signed-up family. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsJobsTest {
    /**
     * Its circleID scopes every database query in this class.
     */
    private FamilyFixture family;
    /**
     * Kept so tests can pause and resume the main screen, which is how they bring changes saved on
     * other screens back into its rows.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Opened with the main activity as context, to read what the screens have stored.
     */
    private CircleDBHelper db;

    @Before
    public void setUp() throws Exception {
        family = FamilyFixture.signUp();
        controller = start();
        main = controller.get();
        db = new CircleDBHelper(main);
    }

    /**
     * Joins the stored list titles with commas, in the order gettasklists returns them, so one
     * string checks a whole order. No lists give an empty string.
     */
    private String lists() {
        StringBuilder titles = new StringBuilder();
        for (TaskDao list : db.gettasklists(family.circleID)) {
            // The comma goes before every title but the first: Chores, then ",Garden", then
            // ",School".
            titles.append(titles.length() == 0 ? "" : ",").append(list.getTpTitle());
        }
        return titles.toString();
    }

    /**
     * Finds a task by exact title among all the family's tasks. It returns the first match, or
     * null when none matches, which the delete checks rely on.
     */
    private TaskDao task(String title) {
        for (TaskDao task : db.getalltasks(family.circleID)) {
            if (task.getTpTitle().equals(title)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Calls the list's long-click listener directly for the row, then taps the chosen option in
     * the dialog it opens. The row is a child index, so only rows currently laid out can be
     * pressed.
     */
    private void longPress(ListView lists, int row, int choice) {
        lists.getOnItemLongClickListener().onItemLongClick(lists, lists.getChildAt(row), row, 0);
        dialog().findViewById(choice).performClick();
        idle();
    }

    /**
     * Shows view whichview, taps the row with this title and checks that the main title now shows
     * it, then returns the RecyclerView of the list's items. If no row matches, nothing is tapped
     * and the title assertion fails.
     */
    private RecyclerView openList(int whichview, String title) throws Exception {
        show(main, whichview);
        ListView lists = main.findViewById(R.id.task_list);
        for (int row = 0; row < lists.getChildCount(); row++) {
            if (rowTitle(lists, row).equals(title)) {
                shadowOf(lists).performItemClick(row);
            }
        }
        idle();
        assertEquals(title, ((TextView) main.findViewById(R.id.mian_title_tv)).getText().toString());
        return main.findViewById(R.id.recyleview);
    }

    @Test
    public void listsAreMadeRenamedDraggedAndDeleted() throws Exception {
        // View 4 is where these tests find the task lists.
        show(main, 4);
        ListView lists = main.findViewById(R.id.task_list);
        // An empty name is refused with a toast, and the later three-list check shows nothing was
        // stored.
        addList(lists, "");
        assertEquals(main.getString(R.string.nolistnametip), ShadowToast.getTextOfLatestToast());
        addList(lists, "Chores");
        addList(lists, "Garden");
        addList(lists, "School");
        // Lists are stored in the order they were added.
        assertEquals("Chores,Garden,School", lists());
        View name0 = lists.getChildAt(0).findViewById(R.id.list_title), count0 = lists.getChildAt(0).findViewById(R.id.list_num);
        // Layout check: the name starts right of the row's left edge, and the count starts right
        // of the name.
        assertTrue("a list's name is shown, its count after it", name0.getLeft() > 0 && count0.getLeft() > name0.getLeft());

        // Row 1 is Garden; its edit choice opens NewTaskList filled with the current name.
        longPress(lists, 1, R.id.longclickedit_rl);
        Activity rename = open(main);
        assertTrue(rename instanceof NewTaskList);
        EditText name = rename.findViewById(R.id.newlist_title);
        assertEquals("Garden", name.getText().toString());
        // Saving an empty name leaves the screen open; a non-empty name finishes it.
        name.setText("");
        menu(rename, R.id.save_rl);
        assertFalse(rename.isFinishing());
        name.setText("Yard");
        menu(rename, R.id.save_rl);
        assertTrue(rename.isFinishing());
        controller.pause().resume();
        idle();
        assertEquals("Yard", rowTitle(lists, 1));

        // The sort choice shows drag handles on the rows. The drag starts at the handle's centre
        // in list coordinates (the handle's left plus its parent's left) and moves down by the gap
        // between the tops of row 0 and row 2.
        longPress(lists, 0, R.id.longclicksort_rl);
        View handle = lists.getChildAt(0).findViewById(R.id.list_sort_rl);
        assertEquals(View.VISIBLE, handle.getVisibility());
        drag(main, lists, handle.getLeft() + handle.getWidth() / 2f + ((View) handle.getParent()).getLeft(),
                lists.getChildAt(0).getTop() + handle.getHeight() / 2f, 0, lists.getChildAt(2).getTop() - lists.getChildAt(0).getTop());
        // The menu's sort item commits the order: Chores, moved from first to last, turns
        // Chores,Yard,School into Yard,School,Chores.
        menu(main, R.id.title_sort_rl);
        assertEquals("Yard,School,Chores", lists());

        // Row 1 is now School; the delete waits for the dialog's OK before removing it.
        longPress(lists, 1, R.id.longclickdelete_rl);
        ok();
        assertEquals("Yard,Chores", lists());
        assertEquals("Chores", rowTitle(lists, 1));

        // the default shopping list is there from the start; once chosen, the only list cannot be deleted
        openList(3, "Shopping List");
        show(main, 3);
        ListView shopping = main.findViewById(R.id.task_list);
        // Exactly one shopping list exists, the default one, when its long-press dialog is
        // checked.
        assertEquals(1, db.getshoppinglists(family.circleID).size());
        shopping.getOnItemLongClickListener().onItemLongClick(shopping, shopping.getChildAt(0), 0, 0);
        assertEquals(View.GONE, dialog().findViewById(R.id.longclickdelete_rl).getVisibility());
    }

    @Test
    public void itemsAreQuickAddedStarredCheckedSwipedMovedAndDeleted() throws Exception {
        RecyclerView rows = openList(3, "Shopping List");
        // An empty item name is refused with a toast, like an empty list name.
        quickAdd(main, "");
        assertEquals(main.getString(R.string.notasknametip), ShadowToast.getTextOfLatestToast());
        quickAdd(main, "Milk");
        // The priority toggle is switched on after Milk, so Bread is stored with priority 1 and
        // shows its star icon.
        main.findViewById(R.id.priority_rl).performClick();
        quickAdd(main, "Bread", "Eggs");
        // Items show newest first: Milk, Bread and Eggs, added in that order, read
        // Eggs,Bread,Milk.
        assertEquals("Eggs,Bread,Milk", items(rows));
        assertEquals(1, task("Bread").getTpNewPriority());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.proiroty_iv).getVisibility());
        assertTrue("a starred item's name is shown", rows.getChildAt(1).findViewById(R.id.title_tv).getWidth() > 0);

        // Checking the first row marks Eggs done (status 1) and drops it from the shown items.
        rows.getChildAt(0).findViewById(R.id.taskitem_comp_rl).performClick();
        idle();
        assertEquals(1, task("Eggs").getTpStatus());
        assertEquals("Bread,Milk", items(rows));

        View milk = rows.getChildAt(1);
        // A leftward swipe from near the right edge, 80% of the list's width, shifts the row's
        // all_rl left to reveal its buttons.
        drag(main, rows, rows.getWidth() - 10, milk.getTop() + milk.getHeight() / 2f, -rows.getWidth() * 0.8f, 0);
        assertTrue("the swipe opens the row's buttons", milk.findViewById(R.id.all_rl).getTranslationX() < 0);
        // Move makes Milk a sub-item of the row above: its parent key becomes Bread's key, and
        // items() shows it with a leading dash.
        milk.findViewById(R.id.move_rl).performClick();
        idle();
        assertEquals("Bread,-Milk", items(rows));
        assertEquals(task("Bread").getTpLocalPK(), task("Milk").getTpLocalFK());

        View bread = rows.getChildAt(0);
        drag(main, rows, rows.getWidth() - 10, bread.getTop() + bread.getHeight() / 2f, -rows.getWidth() * 0.8f, 0);
        // Deleting a row with a sub-item asks with the parent-item message; confirming it leaves
        // no rows at all.
        bread.findViewById(R.id.delete_rl).performClick();
        assertEquals(main.getString(R.string.Title_DeleteFatherItem1), ((TextView) dialog().findViewById(android.R.id.message)).getText());
        ok();
        assertEquals(null, task("Bread"));
        assertEquals("", items(rows));
    }

    @Test
    public void itemsAreDraggedSortedCheckedAllDeletedAndMailed() throws Exception {
        show(main, 4);
        addList(main.findViewById(R.id.task_list), "Chores");
        RecyclerView rows = openList(4, "Chores");
        // Newest first, the rows read Cat,Bins,Dishes, so row 0 is Cat.
        quickAdd(main, "Dishes", "Bins", "Cat");
        // a long press picks an item and lets the items be dragged; the picked ones are checked from the menu
        View cat = rows.getChildAt(0);
        // The long press picks Cat and turns on dragging.
        cat.findViewById(R.id.left_all).performLongClick();
        idle();
        View last = rows.getChildAt(2);
        // Drags Cat from its centre to 5 pixels below the last row's centre, so it lands last:
        // Bins,Dishes,Cat.
        drag(main, rows, rows.getWidth() - 20, cat.getTop() + cat.getHeight() / 2f, 0, last.getTop() + last.getHeight() / 2f + 5 - cat.getTop() - cat.getHeight() / 2f);
        assertEquals("Bins,Dishes,Cat", items(rows));
        // A tap now picks Bins as well. Completing the picked rows marks both done, so once Back
        // leaves selection mode only Dishes shows and the add button returns.
        rows.getChildAt(0).findViewById(R.id.left_all).performClick();
        menu(main, R.id.completed_rl);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_iv).getVisibility());
        assertEquals("Dishes", items(rows));
        assertEquals(1, task("Bins").getTpStatus());

        // The sort dialog's show_rl option with OK lists the checked items again. order_rl then
        // reorders them to Bins,Cat,Dishes, which is alphabetical here.
        menu(main, R.id.title_tasksort_rl);
        AlertDialog sort = dialog();
        sort.findViewById(R.id.show_rl).performClick();
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Bins,Dishes,Cat", items(rows));
        menu(main, R.id.order_rl);
        assertEquals("Bins,Cat,Dishes", items(rows));

        // Check-all marks every item done, and uncheck-all clears them again.
        menu(main, R.id.checkall_rl);
        assertEquals(1, task("Cat").getTpStatus());
        assertEquals(1, task("Dishes").getTpStatus());
        menu(main, R.id.uncheckall_rl);
        assertEquals(0, task("Bins").getTpStatus());
        // Row 2 is Dishes, the only checked item, so delete-all removes it alone and leaves
        // Bins,Cat.
        rows.getChildAt(2).findViewById(R.id.taskitem_comp_rl).performClick();
        idle();
        menu(main, R.id.deleteall_rl);
        ok();
        assertEquals("Bins,Cat", items(rows));
        assertEquals(null, task("Dishes"));

        // A mail activity is registered for text/html ACTION_SEND so the export has a handler to
        // resolve. Earlier started activities are cleared so the next one read is the export's
        // chooser.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), mail);
        shadowOf(main).clearNextStartedActivities();
        menu(main, R.id.export_rl);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the mail intent, addressed to that package, with the list name as
        // subject and the items in the text.
        Intent letter = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", letter.getPackage());
        assertEquals("Chores", letter.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(letter.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Bins"));
    }

    @Test
    public void aTaskIsEditedAndItsSubTasksAskForGold() throws Exception {
        show(main, 4);
        addList(main.findViewById(R.id.task_list), "Chores");
        addList(main.findViewById(R.id.task_list), "Garden");
        RecyclerView rows = openList(4, "Chores");
        quickAdd(main, "Mow lawn");
        // Tapping the single row opens EditTask for it.
        rows.getChildAt(0).findViewById(R.id.left_all).performClick();
        idle();
        Activity edit = open(main);
        assertTrue(edit instanceof EditTask);
        EditText title = edit.findViewById(R.id.addtask_title_et);
        // An empty title is refused with a toast, and the screen stays open.
        title.setText("");
        menu(edit, R.id.save_rl);
        assertEquals(edit.getString(R.string.notasktitletip), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Focusing the sub-task field starts CircleGold.
        edit.findViewById(R.id.newtask_et).requestFocus();
        idle();
        assertEquals(CircleGold.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        title.setText("Mow the lawn");
        edit.findViewById(R.id.priority_rl).performClick();
        edit.findViewById(R.id.tasklist_tv).performClick();
        ListView choice = dialog().findViewById(R.id.choice_item_lv);
        // Item 1 in the list picker is Garden, the second list added.
        shadowOf(choice).performItemClick(1);
        ok();
        assertEquals("Garden", ((TextView) edit.findViewById(R.id.tasklist_tv)).getText().toString());
        menu(edit, R.id.save_rl);
        assertTrue(edit.isFinishing());
        TaskDao mowed = task("Mow the lawn");
        assertEquals(1, mowed.getTpNewPriority());
        // The task's parent key now points at Garden's list record.
        ArrayList<TaskDao> garden = db.gettasksbylocalpk(family.circleID, mowed.getTpLocalFK());
        assertEquals("Garden", garden.get(0).getTpTitle());
        controller.pause().resume();
        idle();
        // Chores, still the open list, shows no items after the resume.
        assertEquals("", items(rows));

        // Chores is still the list last opened; the task, found by search in Garden, is renamed and stays there
        main.findViewById(R.id.search_rl).performClick();
        idle();
        Activity search = open(main);
        search.findViewById(R.id.todo_rl).performClick();
        ((EditText) search.findViewById(R.id.search_et)).setText("lawn");
        idle();
        ExpandableListView found = search.findViewById(R.id.note_lv);
        found.performItemClick(found.getExpandableListAdapter().getChildView(0, 0, false, null, found), 1, 0);
        edit = open(search);
        assertEquals("Garden", ((TextView) edit.findViewById(R.id.tasklist_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.addtask_title_et)).setText("Mow the back lawn");
        menu(edit, R.id.save_rl);
        assertTrue(edit.isFinishing());
        // Renaming from search keeps the parent key, so the task stays in Garden.
        assertEquals(mowed.getTpLocalFK(), task("Mow the back lawn").getTpLocalFK());
    }
}
