/*
 * Static helpers shared by both tests for starting the program and acting on screens. Most actions
 * idle the main looper afterwards, so queued work finishes before the test asserts. next takes the
 * activity a screen started from Robolectric's queue and checks its class. open builds that
 * activity, and click and layout give lists a fixed size so their rows exist.
 */
package com.obrevio.famcal.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The user's clicks on the contact, birthday and anniversary screens. */
final class Screens {
    /** The program started from StartActivity as FamilyFixture.start does; kept to pause and resume it. */
    static ActivityController<? extends Activity> start() throws Exception {
        // StartActivity chooses the next screen, and its class is loaded by name from the started
        // intent.
        Intent next = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity();
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        // Idling 100 ms lets delayed posts run; clearing the started activities makes a later
        // next() see only what the test starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /** Picks an entry of the main screen's drawer; the drawer closing switches the view. */
    static void drawer(Activity main, int position) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, and scrolling with a short idle makes the row exist
        // for findViewByPosition.
        drawer.openDrawer(Gravity.LEFT, false);
        FamilyFixture.idle();
        RecyclerView items = main.findViewById(R.id.left_lv);
        items.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        items.getLayoutManager().findViewByPosition(position).findViewById(R.id.item_rl).performClick();
        drawer.closeDrawer(Gravity.LEFT, false);
        FamilyFixture.idle();
    }

    static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        FamilyFixture.idle();
    }

    static Intent next(Activity from, Class<? extends Activity> expected) {
        // Each call takes the next started intent off the queue, so consecutive calls check
        // consecutive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Activity from, Class<T> expected) {
        T activity = Robolectric.buildActivity(expected, next(from, expected)).setup().get();
        FamilyFixture.idle();
        return activity;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Lays a list out on a phone-sized area and clicks its row at the position. */
    static void click(AbsListView list, int position) {
        layout(list);
        // The child index is the position minus the first visible position, so a scrolled list
        // still clicks the right row.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        FamilyFixture.idle();
    }

    static void layout(View view) {
        // A fixed 1000 by 2000 size lets the list create enough rows for the clicks in these
        // tests.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    static View row(Activity activity, int list, int index) {
        // Indexes the container's children directly, for example the first phone row of a contact.
        return ((ViewGroup) activity.findViewById(list)).getChildAt(index);
    }

    private Screens() {
    }
}
