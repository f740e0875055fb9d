/*
 * Builds an untitled dialog pinned to the bottom of the screen, full width and as tall as its
 * layout. The save row calls the listener registered through setOnItemListener, and the cancel row
 * dismisses the dialog. Each call to show plays a 300 ms slide-up of the inner panel.
 */
package com.obrevio.famcal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.beesoft.famcal.huawei.R;

/**
 * A sheet that slides up from the bottom with one action (save the image) and cancel.
 */
public class ButtonAnimDialog extends Dialog {
    private BottonAnimDialogListener listener;

    public ButtonAnimDialog(Activity context) {
        super(context);
        // Window features have to be requested before setContentView, or Android rejects them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buttonanimdialog);
        getWindow().setGravity(Gravity.BOTTOM);
        // Called after the content is set so the window spans the screen's width and only wraps
        // its layout's height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.saveimage_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping save leaves the sheet open; the listener decides what follows.
                listener.onItemcilckListener();
            }
        });
        findViewById(R.id.cancel_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnItemListener(BottonAnimDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Y runs from 1 to 0 of the panel's own height, so the panel starts one full height below
        // its place and rises into it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        // Started after super.show so the panel is already in a showing window.
        findViewById(R.id.anim_lin).startAnimation(animation);
    }

    public interface BottonAnimDialogListener {
        void onItemcilckListener();
    }
}
