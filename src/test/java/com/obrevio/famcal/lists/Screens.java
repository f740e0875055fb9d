/*
 * Test helpers that play the user on the lists and memo screens under Robolectric. start() builds
 * StartActivity and then MainActivity from the intent it launched, and show() switches the drawer
 * view. open() builds whatever screen the last tap started. The other helpers tap menus, dialog
 * buttons and rows, type into the quick-add line, read list rows back as text and draw finger
 * drags frame by frame. The class keeps no fields: open() and dialog() read Robolectric's record
 * of started activities and the latest dialog, so they see what the step just before produced.
 */
package com.obrevio.famcal.lists;

import static com.obrevio.famcal.FamilyFixture.idle;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The user's hands on the lists and memo screens: the program's start kept as a controller, taps, drags, swipes. */
final class Screens {

    /** The program started at StartActivity, as FamilyFixture.start, kept as a controller to come back to. */
    static ActivityController<MainActivity> start() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        // MainActivity is built from the exact intent StartActivity started, so its extras arrive
        // as in a real launch.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        idle();
        return main;
    }

    /** A drawer entry: 3 shopping lists, 4 task lists, 5 memos, 1 today. */
    static void show(MainActivity main, int whichview) throws InterruptedException {
        // whichview is a static field, so the value set here stays for later calls in the same
        // process until something else writes it.
        MyApplication.whichview = whichview;
        main.setview(0);
        idle();
        // The real 200 ms pause lets work running off the main looper post its results, which the
        // second idle() then runs.
        Thread.sleep(200);
        idle();
    }

    /** The screen the last tap opened (passing over the widgets' WidgetInActivity). */
    static Activity open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Widget screens are skipped; when the record runs out, next is null and assertNotNull
        // fails with "nothing opened".
        while (next != null && next.getComponent().getClassName().endsWith("WidgetInActivity")) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing opened", next);
        // The class named in the intent is loaded by reflection; asSubclass throws
        // ClassCastException if it is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        idle();
        return screen;
    }

    static void menu(Activity screen, int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static AlertDialog dialog() {
        idle();
        // idle() runs first so a dialog that a queued task shows is already the latest one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void addList(ListView lists, String name) {
        // The last row is the one tapped; the dialog it opens must hold a send_name field for the
        // next line.
        shadowOf(lists).performItemClick(lists.getCount() - 1);
        ((EditText) dialog().findViewById(R.id.send_name)).setText(name);
        ok();
    }

    static String rowTitle(ListView lists, int row) {
        // getChildAt counts only the child views on screen, so row is a position among visible
        // rows, not an adapter position.
        return ((TextView) lists.getChildAt(row).findViewById(R.id.list_title)).getText().toString();
    }

    /** Items typed into the quick-add line of an open list, each ended with the keyboard's Done. */
    static void quickAdd(Activity main, String... titles) {
        EditText line = main.findViewById(R.id.newtask_et);
        for (String title : titles) {
            line.setText(title);
            // IME_ACTION_DONE stands in for the keyboard's Done; the looper is idled only once,
            // after every title has been sent.
            line.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        idle();
    }

    static String items(RecyclerView rows) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each visible row becomes its title, with a leading "-" when its marginleft view is
            // visible, and rows are joined by commas, for example "Milk,-Eggs".
            shown.append(i == 0 ? "" : ",").append(row.findViewById(R.id.marginleft).getVisibility() == View.VISIBLE ? "-" : "")
                    .append(((TextView) row.findViewById(R.id.title_tv)).getText());
        }
        return shown.toString();
    }

    /** A finger drawn across a view from (x, y) to (x + dx, y + dy); the screen is drawn between moves, as a phone does. */
    static void drag(Activity screen, View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        // The 20 moves are evenly spaced: with dx = 100, each step adds 5 px and the 20th reaches
        // x + 100.
        for (int i = 1; i <= 20; i++) {
            touch(view, down, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20);
            draw(screen);
        }
        touch(view, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        // After the release, ten 50 ms slices (500 ms of looper time) are run and drawn so that
        // settling animations finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            draw(screen);
        }
    }

    static void touch(View view, long down, int action, float x, float y) {
        // Every event reuses the gesture's down time, so the view takes them as one gesture; only
        // the event time advances.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // createBitmap throws when the decor view has zero width or height, so the screen must
        // already be laid out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A photo as a gallery hands it over: a plain colour picture file. */
    static Uri photo(Activity screen, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // The colour is part of the file name, so each colour gets its own file and repeating a
        // colour overwrites it; PNG ignores the quality of 100.
        File file = new File(screen.getCacheDir(), "photo" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
