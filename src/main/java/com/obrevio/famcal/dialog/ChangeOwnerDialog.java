/*
 * Fills two lists, e-mails and display names, from the given members, leaving out the current
 * owner. It shows the names as a single-choice list. On OK, the e-mail at the checked row goes to
 * the SetColorBack registered with setwhichemail, with 0 as the second argument. Cancel, or OK
 * with no row checked, reports nothing.
 */
package com.obrevio.famcal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.impletems.SetColorBack;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

/**
 * Picks the adult member who becomes the family's owner; the choice goes back by e-mail through SetColorBack.
 */
@SuppressLint("ValidFragment")
public class ChangeOwnerDialog extends DialogFragment {
    private Activity context;
    private ArrayList<String> emails = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private SetColorBack setColorBack;

    public ChangeOwnerDialog(Activity context, ArrayList<UserDao> authList, String owneremail) {
        this.context = context;
        // Each kept member adds one entry to both lists at the same index, and a member without a
        // name is shown by e-mail. For members A (the owner), B and C, rows 0 and 1 are B and C.
        for (int i = 0; i < authList.size(); i++) {
            UserDao userDao = authList.get(i);
            if (!userDao.getUserEmail().equals(owneremail)) {
                emails.add(userDao.getUserEmail());
                names.add(userDao.getUserName() == null ? userDao.getUserEmail() : userDao.getUserName());
            }
        }
    }

    public void setwhichemail(SetColorBack setColorBack) {
        this.setColorBack = setColorBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.savewhicheventchoice, null);
        final ListView lv = (ListView) view.findViewById(R.id.choice_item_lv);
        // Single-choice mode is what lets getCheckedItemPosition report the picked row when OK is
        // pressed.
        lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        lv.setAdapter(new ArrayAdapter<String>(context, R.layout.my_simple_list_item_single_choice, names));
        lv.setDivider(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view).setTitle(R.string.start_changeowner)
                .setPositiveButton(R.string.dialogok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int checked = lv.getCheckedItemPosition();
                        // INVALID_POSITION means nothing was checked, so the callback is skipped.
                        if (checked != AbsListView.INVALID_POSITION) {
                            // The row index goes straight into emails because the names and
                            // e-mails were filled in step.
                            setColorBack.setwhichemail(emails.get(checked), 0);
                        }
                    }
                })
                .setNegativeButton(R.string.dialogcancel, null);
        return builder.create();
    }
}
