package com.obrevio.famcal.tablet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.FamilyFixture;
import com.obrevio.famcal.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What the tablet tests do on the screens: start, tap the side list, menus, follow the screens opened. */
final class TabletScreens {
    private TabletScreens() {
    }

    /** The program's start, followed to the main screen, as a controller (for pause and resume). */
    static ActivityController<? extends Activity> start() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        FamilyFixture.idle();
        return open(shadowOf(start).getNextStartedActivity());
    }

    static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        FamilyFixture.idle();
        return screen;
    }

    /** The next screen the activity opened (permission prompts and the widget helper aside), or null. */
    static Intent next(Activity from) {
        FamilyFixture.idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || next.getComponent().getClassName().endsWith("WidgetInActivity"))) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    static Intent awaitNext(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        FamilyFixture.await(() -> next[0] != null || (next[0] = next(from)) != null);
        return next[0];
    }

    /** Lays the screen out at its window's size, as a frame does. */
    static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        int w = screen.getResources().getDisplayMetrics().widthPixels;
        int h = screen.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** Lets time pass frame by frame, drawing, so that slides (the drawer) run to their end. */
    static void frames(Activity screen, int count) {
        layout(screen);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(new Canvas(bitmap));
        }
    }

    /** Taps a row of the side list (in landscape) or of the drawer's list. */
    static void side(View list, int row) {
        RecyclerView rows = list.findViewById(R.id.left_lv);
        rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 300, rows.getMeasuredHeight());
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_rl).performClick();
        FamilyFixture.idle();
    }

    static void menu(Activity screen, int toolbar, int item) {
        ((Toolbar) screen.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        FamilyFixture.idle();
    }

    static void type(View parent, int field, String text) {
        ((EditText) parent.findViewById(field)).setText(text);
    }

    static void type(Activity screen, int field, String text) {
        type(screen.getWindow().getDecorView(), field, text);
    }

    /** All the text a part of the screen shows, once laid out. */
    static String shown(Activity screen, int part) {
        layout(screen);
        return text(screen.findViewById(part));
    }

    static String text(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    static void pause(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            FamilyFixture.idle();
        }
    }
}
