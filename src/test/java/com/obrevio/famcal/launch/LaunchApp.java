package com.obrevio.famcal.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beesoft.famcal.huawei.R;


import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start (no test: surefire's includes skip it; run it as mvn test -Dtest=LaunchApp, with the cloud
 * stand-ins started). Resolves the LAUNCHER activity through the PackageManager and goes where a new user goes:
 * consent, welcome, sign-up, the family's name, the main screen; then starts the program again (straight to the main
 * screen), sets a passcode in the general settings and starts it once more (the passcode screen first). Each screen
 * is driven to RESUMED and left to settle, its view tree printed and a PNG written under target/screens.
 * -Dlaunch.qualifiers (e.g. sw720dp-land) takes a tablet configuration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    private final String email = "ann-" + UUID.randomUUID() + "@example.com";
    private File dir;
    private int screen;

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("launch.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            org.robolectric.RuntimeEnvironment.setQualifiers(qualifiers);
        }
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no LAUNCHER activity in the manifest");
        }
        Intent intent = new Intent(main).setClassName(context, found.get(0).activityInfo.name);
        dir = new File(System.getProperty("launch.out", "target/screens"));
        dir.mkdirs();
        walk(intent, false);
        System.out.println("=== the program started again; the passcode is set in the general settings");
        walk(intent, true);
        System.out.println("=== the program started again, with the passcode set");
        walk(intent, false);
    }

    /** Follows the screens from the start to the main screen (and on to the passcode setting), doing what a user does. */
    private void walk(Intent intent, boolean setPasscode) throws Exception {
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // settled, as a user sees it: the screen's delayed steps (the welcome tour's 1 s) have run, and the
            // animations they start, which start at their first frame, have ended
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            draw(activity.getWindow().getDecorView(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            screen++;
            System.out.println("=== screen " + screen + ": " + cls.getName());
            View root = activity.getWindow().getDecorView();
            print(root, "");
            write(root, new File(dir, screen + "-" + cls.getSimpleName() + ".png"));
            switch (cls.getSimpleName()) {
                case "PermissionActivity":
                    activity.findViewById(R.id.accept_rl).performClick();
                    break;
                case "Welcoming":
                    activity.findViewById(R.id.sign_up_iv).performClick();
                    break;
                case "RemoveChangePasword":
                    type(activity, R.id.name_et, "Ann");
                    type(activity, R.id.email_et, email);
                    type(activity, R.id.newpassword_et, "pw");
                    activity.findViewById(R.id.ok_rl).performClick();
                    break;
                case "ShareinfoActivity":
                    type(activity, R.id.familyname_et, "Smiths");
                    activity.findViewById(R.id.ok_rl).performClick();
                    break;
                case "SetUserName":
                    type(activity, R.id.user_name_et, "Ann");
                    ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_rl, 0);
                    break;
                case "MainActivity":
                case "LargeMainActivity":
                    if (!setPasscode) {
                        return;
                    }
                    activity.findViewById(R.id.setting_rl).performClick();
                    break;
                case "SettingActivity":
                case "LargeSettingActivity":
                case "GeneralSetting":
                    preference(activity, "setting_general");
                    preference(activity, "passcode");
                    break;
                case "SettingPasscodeActivity":
                    type(activity, R.id.passedit, "1234");
                    if (!activity.isFinishing()) {
                        type(activity, R.id.passedit, "1234");
                    }
                    break;
                default:
                    break;
            }
            intent = next(activity);
        }
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        idle();
    }

    /** Taps the settings row with this key, in whichever pane of the screen holds it. */
    private static void preference(Activity activity, String key) {
        for (int pane : new int[]{R.id.setting_fl, R.id.left_fl, R.id.right_fl}) {
            android.app.Fragment fragment = activity.getFragmentManager().findFragmentById(pane);
            if (fragment instanceof PreferenceFragment && ((PreferenceFragment) fragment).findPreference(key) != null) {
                ((PreferenceFragment) fragment).findPreference(key).performClick(((PreferenceFragment) fragment).getPreferenceScreen());
                idle();
                return;
            }
        }
    }

    /** The next screen the activity opens (the widgets' helper and permission requests aside), waiting for the cloud. */
    private static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && !next.getComponent().getClassName().endsWith("WidgetInActivity")) {
                return next;
            }
            if (next == null && activity.isFinishing()) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Draws a frame as the window does, at the frame's time, which the views' animations run by. */
    private static void draw(View root, Bitmap bitmap) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        root.draw(new Canvas(bitmap));
    }

    private static void write(View root, File file) throws Exception {
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(root, bitmap);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
