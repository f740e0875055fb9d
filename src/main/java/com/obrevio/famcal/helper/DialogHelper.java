/*
 * Builds, without showing it, a title-less dialog whose whole content is a dark translucent
 * vertical panel holding a spinner and, when a message is given, white text beneath it.
 */
package com.obrevio.famcal.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog shown while the cloud works: a spinner and an optional message; the back key
 * and outside touches do not close it, the caller dismisses it.
 */
public class DialogHelper {

    public static Dialog createLoadingDialog(Context context, String msg) {
        int padding = DateFormateHelper.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // Alpha 200 of 255 gives black at about 78% opacity behind the spinner.
        layout.setBackgroundColor(Color.argb(200, 0, 0, 0));
        layout.addView(new ProgressBar(context));
        // Null or "" adds no text view, leaving the spinner alone.
        if (!TextUtils.isEmpty(msg)) {
            TextView textView = new TextView(context);
            textView.setText(msg);
            textView.setTextColor(Color.WHITE);
            layout.addView(textView);
        }
        Dialog dialog = new Dialog(context);
        // Must run before setContentView, which otherwise throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets only the panel's own dark box show.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Returned unshown; the caller calls show and later dismiss.
        return dialog;
    }
}
