package com.obrevio.famcal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrevio.famcal.adapter.AlertSetAdapter;
import com.beesoft.famcal.huawei.R;

/**
 * Picks a default alert: one of the given alerts, or "custom" (the row after them), which asks
 * for the time through AddRemindDialog. SetOk gets the position, and for custom the minutes
 * before the event.
 */
public class AlertSetDialog {
    private Activity context;
    private String[] alerts;
    private boolean isallday;
    private int choosealert;
    private SetRemindOK setRemindOK;

    public interface SetRemindOK {
        void SetOk(int position, int minute, boolean custom);
    }

    /**
     * @param choosealert the checked row; alerts.length is the custom row
     * @param minutes     the current custom alert, in minutes
     */
    public AlertSetDialog(Activity context, String[] alerts, boolean isallday, int choosealert, int minutes) {
        this.context = context;
        this.alerts = alerts;
        this.isallday = isallday;
        this.choosealert = choosealert;
    }

    public void setImpleted(SetRemindOK setRemindOK) {
        this.setRemindOK = setRemindOK;
    }

    public void show() {
        final Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.lv_dialog, null);
        ListView lv = (ListView) view.findViewById(R.id.theme_lv);
        lv.setAdapter(new AlertSetAdapter(context, alerts, choosealert));
        lv.setDivider(null);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                mDialog.dismiss();
                if (position < alerts.length) {
                    setRemindOK.SetOk(position, 0, false);
                } else {
                    AddRemindDialog addRemindDialog = new AddRemindDialog(context, isallday);
                    addRemindDialog.setImpleted(new AddRemindDialog.AddRemindSave() {
                        @Override
                        public void AddOk(int num, int type) {
                            setRemindOK.SetOk(position, num, true);
                        }
                    });
                    addRemindDialog.addremind();
                }
            }
        });
        mDialog.setContentView(view);
        mDialog.show();
    }
}
