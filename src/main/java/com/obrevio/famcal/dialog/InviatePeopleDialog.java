/*
 * Shows a multiple-choice list of users and turns the selection into a string of user IDs, each
 * followed by one space, such as "a b ", kept in shareemail. The caller passes the users, their
 * row labels and the current selection; onCreateDialog restores these after recreation and calls
 * show, which builds the dialog, preselects rows from shareemail and installs the row and OK
 * handlers. Row 0 stands for every user and row n maps to users.get(n - 1). In sort mode the
 * choice lives in each UserDao's checked flag and OK also writes it to preferences; otherwise it
 * lives in the ListView's checked rows.
 */
package com.obrevio.famcal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.obrevio.famcal.adapter.SoreuserAdapter;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.GetNotifyEmails;
import com.obrevio.famcal.impletems.GetShareEmails;
import com.obrevio.famcal.impletems.WidgetGetShareEmails;
import com.obrevio.famcal.widget.ProvideMonth;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

/**
 * The framework recreates this fragment through the no-argument constructor, so the values given
 * to the other constructor come back only through onSaveInstanceState and onCreateDialog.
 */
@SuppressLint("ValidFragment")
public class InviatePeopleDialog extends DialogFragment implements ActivityInterface {
    /**
     * Click rule for the plain list: 1 keeps at least one row checked and makes the all row stay
     * checked when tapped, 2 keeps the current user's row checked, and any other value adds no
     * rule.
     */
    private   int istype ;
    /**
     * Users in list order, shown at rows 1 onward; in sort mode their checked flags are the
     * selection itself.
     */
    private ArrayList<UserDao> users;
    private UserDao userDao;
    /**
     * Selected user IDs, each followed by a space; it is the starting selection before show and
     * the result after OK.
     */
    private String shareemail;
    /**
     * Labels for the plain adapter, where row 0 is the entry for all users.
     */
    private  ArrayList<String> userarray;
    private ListView lv;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    /**
     * Every user ID followed by a space, built in show; a selection equal to this string is
     * treated as all users.
     */
    private String allemail = "";
    private Activity context;
    /**
     * True when the sort-mode choice is the all row, so OK returns allemail instead of reading the
     * users' flags.
     */
    private boolean isall;
    /**
     * Picks SoreuserAdapter with per-user flags when true, or a plain ArrayAdapter over userarray
     * with ListView check state when false.
     */
    private boolean issort;
    private SoreuserAdapter sadapter;
    private GetShareEmails getShareEmails;
    private GetNotifyEmails getNotifyEmails;
    public InviatePeopleDialog(){

    }
    public InviatePeopleDialog(Activity context, ArrayList<UserDao> users,String shareemail,ArrayList<String> userarray,UserDao userDao,int istype,boolean issort){
        this.context = context;
        this.users = users;
        this.shareemail = shareemail;
        this.userarray = userarray;
        this.userDao = userDao;
        this.istype  = istype;
        this.issort  = issort;
    }
    /**
     * The callbacks set here are not written by onSaveInstanceState, so after recreation they stay
     * null until set again.
     */
    public void setnotifyshareemail(GetNotifyEmails getNotifyEmails){
        this.getNotifyEmails = getNotifyEmails;
    }
    public void setsharegaremeail(GetShareEmails getShareEmails){
        this.getShareEmails = getShareEmails;
    }



    /**
     * Restores every field that onSaveInstanceState wrote, then lets show build the dialog that is
     * returned.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        context = getActivity();
        if (savedInstanceState != null){
            users = (ArrayList<UserDao>) savedInstanceState.getSerializable("users");
            shareemail = savedInstanceState.getString("shareemail");
            userarray = (ArrayList<String>) savedInstanceState.getSerializable("userarray");
            userDao = (UserDao)savedInstanceState.getSerializable("userdao");
            istype = savedInstanceState.getInt("istype");
            issort = savedInstanceState.getBoolean("issort");
        }
        show();
        return dialog;
    }




    public String getshare(){
        return shareemail;
    }
    /**
     * Rounds dp to pixels by adding 0.5 before truncating, e.g. 10 dp at density 2.0 gives 20.5,
     * which becomes 20.
     */
    public static int dip2px( Context context,  float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    /**
     * Only a widget callback is told of the dismissal; other callbacks hear about the result only
     * from OK.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getShareEmails instanceof WidgetGetShareEmails){
            ((WidgetGetShareEmails)getShareEmails).ondismiss();
        }

    }

    /**
     * The OK button is fetched after dialog.show(), and only then does it exist to take a
     * listener.
     */
    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.savewhicheventchoice, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setTitle(R.string.who)
                .setPositiveButton(R.string.dialogok,null)
                .setNegativeButton(R.string.dialogcancel, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // For users with IDs "a" and "b" this yields "a b ", the same format OK produces, so a
        // full selection compares equal.
        for (int i = 0; i < users.size(); i++) {
            allemail = allemail + users.get(i).getUserID() + " ";
        }


        lv = (ListView) view.findViewById(R.id.choice_item_lv);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A listener set on the button itself replaces the default close-on-click, which is why
        // the OK handler calls dismiss on its own.
        final Button buttonok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        if (issort){
            sadapter = new SoreuserAdapter(context,users,userarray);
            lv.setAdapter(sadapter);
        }
        else{
            adapter = new ArrayAdapter<String>(context, R.layout.my_simple_list_item_single_choice, userarray);
            lv.setAdapter(adapter);
        }


        lv.setDivider(null);
        // A null selection is treated as empty, so no user matches and nothing is preselected.
        if (shareemail==null){
            shareemail = "";
        }
        if (issort){
            if (shareemail.equals(allemail)) {
                // With one user the all row and that user mean the same, so the user's flag is set
                // and isall stays false.
                if (users.size()==1) {
                    isall = false;
                    users.get(0).setIschecked(true);
                }
                else {
                    isall = true;
                    // For several users every flag is cleared, since the all row alone represents
                    // the choice.
                    String[] sshareemail = shareemail.split(" ");
                    for (int i = 0; i < users.size(); i++) {
                        for (int j = 0; j < sshareemail.length; j++) {
                            if (users.get(i).getUserID().equals(sshareemail[j])) {
                                users.get(i).setIschecked(false);
                            }
                        }
                    }
                }
                sadapter.setselectall(true,users);
            }
            else {
                isall = false;
                // Splitting "a b " gives ["a", "b"], because split drops the trailing empty
                // string, and each matching user is flagged.
                String[] sshareemail = shareemail.split(" ");
                for (int i = 0; i < users.size();i++){
                    for (int j = 0;j < sshareemail.length;j++){
                        if (users.get(i).getUserID().equals(sshareemail[j])){
                            users.get(i).setIschecked(true);
                        }
                    }
                }
                sadapter.setselectall(false,users);
            }


        }


        else {
            if (shareemail.equals(allemail)) {
                lv.setItemChecked(0,true);

            }
            else{
                // Row i + 1 is checked for users.get(i), skipping the all row at 0.
                lv.setItemChecked(0,false);
                String[] sshareemail = shareemail.split(" ");
                for (int i = 0; i < users.size();i++){
                    for (int j = 0;j < sshareemail.length;j++){
                        if (users.get(i).getUserID().equals(sshareemail[j])){
                            lv.setItemChecked(i+1,true);
                        }
                    }
                }

            }






        }



        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (issort){
                    // Tapping the all row repeats the preselection logic for the all case.
                    if (position==0){
                        if (users.size()==1){
                            isall = false;
                            users.get(0).setIschecked(true);
                        }
                        else{
                            isall = true;
                            String[] sshareemail = allemail.split(" ");
                            for (int i = 0; i < users.size();i++){
                                for (int j = 0;j < sshareemail.length;j++){
                                    if (users.get(i).getUserID().equals(sshareemail[j])){
                                        users.get(i).setIschecked(false);
                                    }
                                }
                            }
                        }
                        sadapter.setselectall(true,users);
                    }
                    else{
                        isall = false;
                        // Untapping the last checked user is undone, so at least one user always
                        // stays flagged.
                        if (users.get(position-1).isIschecked()){
                            users.get(position-1).setIschecked(false);
                            boolean ishasmore = false;
                            for (int i = 0;i < users.size();i++){
                                if(users.get(i).isIschecked()){
                                    ishasmore = true;
                                    break;
                                }
                            }
                            if (!ishasmore){
                                users.get(position-1).setIschecked(true);
                            }
                        }
                        else{
                            users.get(position-1).setIschecked(true);
                        }
                        sadapter.setselectall(false,users);
                    }
                }
                else {
                    if (position == 0) {
                        if (istype == 1) {
                            // In multiple-choice mode a tap toggles the row, so type 1 rechecks it
                            // to keep the all row from being cleared by a second tap.
                            lv.setItemChecked(0, true);
                        }
                        for (int i = 1; i < userarray.size(); i++) {
                            lv.setItemChecked(i, false);
                        }

                    } else {
                        lv.setItemChecked(0, false);
                        if (istype == 1) {
                            // ListView has already toggled the tapped row before this listener
                            // runs, so a count of 0 means the tap just unchecked the only checked
                            // row, and it is checked again.
                            if (lv.getCheckedItemCount() == 0) {//增加之前为0，增加之后不为0，减少之后为0已经被覆盖，无法获取
                                if (!lv.isItemChecked(position)){
                                    lv.setItemChecked(position, true);
                                }

                            }
                        } else if (istype == 2) {
                            // The current user's own row is forced back on, so in type 2 it cannot
                            // be deselected.
                            if (users.get(position - 1).getUserID().equals(userDao.getUserID())) {
                                lv.setItemChecked(position, true);
                            }
                        }
                    }
                }



            }
        });
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareemail = "";
                if (issort){
                    if (isall){
                        shareemail = allemail;
                    }
                    else{
                        // The result follows list order, not tap order, e.g. flags on the first
                        // and third user give "id1 id3 ".
                        for (int i = 0;i<users.size();i++){
                            if (users.get(i).isIschecked()){
                                shareemail = shareemail + users.get(i).getUserID() + " ";
                            }
                        }
                    }

                    String packageName = context.getPackageName();
                    // Uses the app's default preference file name, package name plus
                    // "_preferences".
                    SharedPreferences preferences = context.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);

                    SharedPreferences.Editor mEditor = preferences.edit();
                    if (getShareEmails instanceof WidgetGetShareEmails){
                        mEditor.putString("calendarshowemail", shareemail);
                    }
                    else {
                        mEditor.putString("calendarshowemail", shareemail);
                    }
                    // commit writes synchronously, so the month view reads the new value when the
                    // broadcast below arrives.
                    mEditor.commit();
                    if (!(getShareEmails instanceof WidgetGetShareEmails)){
                        Intent i = new Intent(context,ProvideMonth.class);
                        i.setAction("month_press_sort");
                        context.sendBroadcast(i);
                    }

                }
                else {
                    // Checked rows 1 to users.size map back to users.get(i - 1); row 0
                    // short-circuits to every user.
                    if (lv.isItemChecked(0)) {
                        shareemail = allemail;
                    } else {
                        Log.v("mtest", lv.getCheckedItemCount() + "aaaaa");
                        for (int i = 1; i < users.size() + 1; i++) {
                            if (lv.isItemChecked(i)) {
                                shareemail = shareemail + users.get(i - 1).getUserID() + " ";
                            }
                        }

                    }
                }

                // Both callbacks, when set, receive the same string.
                if (getShareEmails !=null){
                    getShareEmails.getshareemail(shareemail);
                }
                if (getNotifyEmails!=null){
                    getNotifyEmails.getnotiyemail(shareemail);
                }
            }
        });
    }
    /**
     * Saves the list data and the current selection; the listener callbacks and the dialog itself
     * are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("users", users);
        outState.putSerializable("userarray", userarray);
        outState.putString("shareemail", shareemail);
        outState.putInt("istype", istype);
        outState.putBoolean("issort", issort);
        outState.putSerializable("userdao", userDao);
    }

    @Override
    public void fragmentrefresh(boolean firstload) {

    }
}
