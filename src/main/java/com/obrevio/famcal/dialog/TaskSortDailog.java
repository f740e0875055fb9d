/*
 * A settings dialog where the user picks whether completed tasks (or shopping items) are shown and
 * whether uncompleted ones are listed first. Each tap writes its choice straight to SPHelper, and
 * the check marks are then redrawn from the stored values. Callers get an instance from
 * getInstance, call setinterface, and then show the fragment. onCreateDialog builds the
 * AlertDialog through show(). The chooseok callback runs from the OK handler and again from
 * onDismiss.
 */
package com.obrevio.famcal.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.TaskSortInterface;
import com.beesoft.famcal.huawei.R;

public class TaskSortDailog extends DialogFragment  {
    private TaskSortInterface taskSortInterface;
    private Activity context;
    private SPHelper spHelper;
    /**
     * Built by show() and returned by onCreateDialog; OK and onCreateDialog both rely on it being
     * set.
     */
    private AlertDialog dialog;
    private boolean isshopping;//是否来自于购物清单列表


    public static TaskSortDailog getInstance(){
        TaskSortDailog taskSortDailog=new TaskSortDailog();
        return taskSortDailog;
    }

    /**
     * Call this before the dialog is created, because show() reads isshopping to choose the title.
     * Neither value is stored in arguments, so a recreated fragment has a null interface and
     * isshopping false.
     */
    public void setinterface(TaskSortInterface taskSortInterface, boolean isshopping){
        this.taskSortInterface=taskSortInterface;
        this.isshopping=isshopping;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context=getActivity();
        spHelper=SPHelper.getInstance(context);
        // Must run before the return, since show() is what assigns dialog.
        show();
        return dialog;
    }

    private void show() {
        View view= LayoutInflater.from(context).inflate(R.layout.tasksortdialog,null);
        final AlertDialog.Builder builder =new AlertDialog.Builder(context);
        String title;
        if(!isshopping){
            title=context.getResources().getString(R.string.tasks);
        }
        else {
            title=context.getResources().getString(R.string.items);
        }
        // OK gets a null listener here so that a custom listener can replace the button's click
        // handling after show(); OK then runs only that code.
        builder.setView(view).setTitle(title).setPositiveButton(R.string.dialogok,null).setNegativeButton(R.string.dialogcancel,null);
        dialog=builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown here, before getButton is called, so that the positive button can be
        // fetched.
        dialog.show();
        Button ok=dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        RelativeLayout showrl=view.findViewById(R.id.show_rl);
        RelativeLayout hiderl=view.findViewById(R.id.hide_rl);
        RelativeLayout ontop_rl=view.findViewById(R.id.showtop_rl);
        ImageView choose_show_iv=view.findViewById(R.id.choose_show_iv);
        ImageView choose_hide_iv=view.findViewById(R.id.choose_hide_iv);
        ImageView choose_showtop_iv=view.findViewById(R.id.choose_showtop_iv);
        // Syncs the check marks with the stored preferences before any tap.
        setimage(ontop_rl,choose_show_iv,choose_hide_iv,choose_showtop_iv);
        showrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved at once, so Cancel does not undo it.
                spHelper.setShowcompleted(true);
                setimage(ontop_rl,choose_show_iv,choose_hide_iv,choose_showtop_iv);
            }
        });
        hiderl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spHelper.setShowcompleted(false);
                setimage(ontop_rl,choose_show_iv,choose_hide_iv,choose_showtop_iv);
            }
        });
        ontop_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, so each tap turns "uncompleted on top" on or off.
                if(spHelper.isUncompletedup()){
                    spHelper.setUncompletedup(false);
                }
                else {
                    spHelper.setUncompletedup(true);
                }
                setimage(ontop_rl,choose_show_iv,choose_hide_iv,choose_showtop_iv);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog !=null){
                    dialog.dismiss();
                }
                if(taskSortInterface !=null){
                    taskSortInterface.chooseok();
                }
            }
        });
    }

    /**
     * Maps the two preferences to visibility; for example, showcompleted true and uncompletedup
     * false shows the on-top row and the show check, and hides the hide check and the top check.
     * The on-top row is visible only while completed entries are shown.
     */
    private void setimage(RelativeLayout ontop_rl,ImageView choose_show_iv,ImageView choose_hide_iv,ImageView choose_showtop_iv) {
        if(spHelper.isShowcompleted()){
            ontop_rl.setVisibility(View.VISIBLE);
            choose_show_iv.setVisibility(View.VISIBLE);
            choose_hide_iv.setVisibility(View.GONE);
        }
        else {
            ontop_rl.setVisibility(View.GONE);
            choose_show_iv.setVisibility(View.GONE);
            choose_hide_iv.setVisibility(View.VISIBLE);
        }
        if(spHelper.isUncompletedup()){
            choose_showtop_iv.setVisibility(View.VISIBLE);
        }
        else {
            choose_showtop_iv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including Cancel and touches outside, so the caller is told to
        // refresh even when OK was not pressed.
        if(taskSortInterface !=null){
            taskSortInterface.chooseok();
        }
    }
}
