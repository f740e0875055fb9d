/*
 * Shows userDaos in a list through ChooseColorAdapter, with showcoloremail passed along. A tap
 * dismisses the dialog and reports the tapped entry's user ID and colour. For joint events, an
 * extra entry built from jointcolor is placed first, so it sits at position 0 and the members
 * follow in their given order. Built through the empty constructor, the list is empty and the
 * context is taken from the activity when the dialog is made.
 */
package com.obrevio.famcal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrevio.famcal.adapter.ChooseColorAdapter;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.impletems.SetColorBack;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

/**
 * Picks whose colour an event is shown in: one of the members it is for, each with their colour,
 * or, for an event of two or more members, the joint events' colour (ColorForJointEvents). The
 * choice goes back through SetColorBack as the member ID (or ColorForJointEvents) and the colour.
 */
@SuppressLint("ValidFragment")
public class ChooseColorDialog extends DialogFragment {
    private Activity context;
    private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
    private String showcoloremail;
    private SetColorBack setColorBack;

    /**
     * Fragments are rebuilt through a public no-argument constructor. Made this way, the dialog
     * has no entries and no callback until one is set.
     */
    public ChooseColorDialog() {
    }

    public ChooseColorDialog(Activity context, ArrayList<UserDao> shareUserDaos, String showcoloremail, int showwhichcolor,
                             boolean isjoint, int jointcolor) {
        this.context = context;
        this.showcoloremail = showcoloremail;
        if (isjoint) {
            // The ID "ColorForJointEvents" and jointcolor let the joint entry pass through the
            // adapter and the callback like any member.
            UserDao joint = new UserDao();
            joint.setUserID("ColorForJointEvents");
            joint.setUserName(context.getString(R.string.events_jointcolor));
            joint.setSetedshowcolor(jointcolor);
            userDaos.add(joint);
        }
        userDaos.addAll(shareUserDaos);
    }

    public void setwhichemail(SetColorBack setColorBack) {
        this.setColorBack = setColorBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) {
            // Context is null only when the empty constructor made the fragment.
            context = getActivity();
        }
        final Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.lv_dialog, null);
        ListView lv = (ListView) view.findViewById(R.id.theme_lv);
        lv.setAdapter(new ChooseColorAdapter(context, userDaos, showcoloremail));
        lv.setDivider(null);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Dismisses first, then reports; when no callback is set, a tap only closes the
                // dialog.
                mDialog.dismiss();
                if (setColorBack != null) {
                    // Position indexes userDaos directly, since the adapter shows that same list
                    // with no header rows. With a joint event of two members, position 0 gives
                    // ("ColorForJointEvents", jointcolor) and position 1 gives the first member.
                    setColorBack.setwhichemail(userDaos.get(position).getUserID(), userDaos.get(position).getSetedshowcolor());
                }
            }
        });
        mDialog.setContentView(view);
        return mDialog;
    }
}
