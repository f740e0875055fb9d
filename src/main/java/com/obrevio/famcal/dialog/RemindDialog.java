/*
 * Shows a title-less list dialog of reminder choices and writes the picked choice back into views
 * owned by the calling screen. The list is the names from aa followed by one localized custom
 * entry. Picking the first row hides the reminder row, reveals the add button and clears one
 * MyApplication flag chosen by which. Picking the custom row opens AddRemindDialog, whose result
 * is turned into a label by setnotificationtext and recorded in remindstringchoice. Any other row
 * copies its name into tv. Only which, aa and str survive recreation, so a restored dialog has no
 * host views and only dismisses.
 */
package com.obrevio.famcal.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.eventshowadapter;
import com.obrevio.famcal.dao.reminditemdao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RemindDialog extends DialogFragment {
    private Activity mActivity;

    /**
     * Labels handed to the adapter: index k holds aa.get(k).getName() for k below aa.size(), and
     * the final index holds the custom string.
     */
    private String[] strings;
    private String str;

    private TextView tv;
    private RelativeLayout rl;
    private ArrayList<reminditemdao> aa;
    private TextView addremind;
    /**
     * Selects which of the five MyApplication flags is cleared when the first row is picked; a
     * value outside 1 to 5 clears none.
     */
    private int which;
    /**
     * Caller's list that setnotificationtext appends to when it builds a label not already present
     * by name.
     */
    private ArrayList<reminditemdao> remindstringchoice;
    private boolean ishave=false;
    private boolean isallday=false;

    public RemindDialog() {

    }

    /**
     * isAllDay is treated as a flag: only 1 makes isallday true, any other value false. For
     * example, aa holding three items yields a strings array of length 4 whose index 3 is the
     * custom text.
     */
    public RemindDialog(Activity mactivity, ArrayList<reminditemdao> aa, String str, RelativeLayout rl, TextView tv, TextView addremind, int i, ArrayList<reminditemdao> remindstringchoice, int isAllDay) {
        super();
        if (isAllDay==1){
            isallday=true;
        }else {
            isallday=false;
        }
        this.mActivity = mactivity;

        this.which = i;
        this.remindstringchoice = remindstringchoice;

        this.aa = aa;
        strings = new String[aa.size()+1] ;
        strings[aa.size()] = mactivity.getResources().getString(R.string.custom);
        for (int i1 = 0; i1 < aa.size(); i1++) {
            strings[i1] = aa.get(i1).getName().toString();

        }

        this.str = str;
        this.tv = tv;
        this.rl = rl;
        this.addremind = addremind;
    }

    /**
     * Same setup as the constructor above but with no rl, so the click handler falls back to
     * showing or hiding tv itself.
     */
    public RemindDialog( Activity mactivity, ArrayList<reminditemdao> aa, String str,  TextView tv, TextView addremind, int i, ArrayList<reminditemdao> remindstringchoice, int allDay) {
        super();
        if (allDay==1){
            isallday=true;
        }else {
            isallday=false;
        }
        this.mActivity = mactivity;
        this.which = i;
        this.remindstringchoice = remindstringchoice;
        this.aa = aa;
        strings = new String[aa.size()+1] ;
        strings[aa.size()]=mactivity.getResources().getString(R.string.custom);
        for (int i1 = 0; i1 < aa.size(); i1++) {
            strings[i1] = aa.get(i1).getName().toString();

        }
        this.str = str;
        this.tv = tv;
        this.addremind = addremind;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is re-read here because after recreation the no-argument constructor leaves
        // mActivity unset.
        mActivity=getActivity();
        // On restore, aa comes back from the Bundle and strings is rebuilt the same way as in the
        // constructors, with the custom entry appended last.
        if (savedInstanceState!=null){
            str=savedInstanceState.getString("str");
            which=savedInstanceState.getInt("which");
            aa= (ArrayList<reminditemdao>) savedInstanceState.getSerializable("aa");
            strings = new String[aa.size()+1] ;
            strings[aa.size()]=getResources().getString(R.string.custom);
            for (int i1 = 0; i1 < aa.size(); i1++) {
                strings[i1] = aa.get(i1).getName().toString();
            }
        }
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = View.inflate(mActivity, R.layout.lv_dialog, null);
        eventshowadapter adapter;
        ListView lv = (ListView) root.findViewById(R.id.theme_lv);

        // The adapter receives both the labels and str; the row list depends on strings being
        // non-null, which holds only if a full constructor ran or state was restored.
        adapter = new eventshowadapter(mActivity, strings,str);
        lv.setAdapter(adapter);
        lv.setDivider(null);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (tv == null && addremind == null) {
                    // recreated without the host's views: nothing to update here
                    mDialog.dismiss();
                    return;
                }
                if (i == strings.length-1) {
                    // last entry is "custom": let the user pick a custom reminder
                    AddRemindDialog addRemindDialog = new AddRemindDialog(mActivity,isallday);
                    addRemindDialog.addremind();
                    addRemindDialog.setImpleted(new AddRemindDialog.AddRemindSave() {
                        @Override
                        public void AddOk(int num, int type) {
                            // setnotificationtext converts the chosen minutes and type into a
                            // label and also adds it to remindstringchoice when that name is new.
                            tv.setText(setnotificationtext(num,type));
                            mDialog.dismiss();
                        }
                    });
                } else if (i==0) {
                    // first entry removes this reminder row
                    mDialog.dismiss();

                    // rl takes precedence: when the caller passed a row layout it is hidden,
                    // otherwise tv itself is hidden.
                    if (rl!=null){
                        rl.setVisibility(View.GONE);
                    }else if (tv!=null){
                        tv.setVisibility(View.GONE);
                    }
                    addremind.setVisibility(View.VISIBLE);
                    // Each slot number from 1 to 5 has its own MyApplication flag, cleared here so
                    // that slot counts as unused.
                    switch (which){
                        case 1:
                        MyApplication.oneshow = false;
                        break;
                        case 2:
                          MyApplication.twoshow = false;
                        break;
                        case 3:
                           MyApplication.threeshow = false;
                        break;
                        case 4:
                           MyApplication.fourshow = false;
                        break;
                        case 5:
                           MyApplication.fiveshow = false;
                        break;
                    }
                } else {
                    // For an ordinary choice the row is made visible again and tv gets strings[i],
                    // the same name as aa.get(i); this path does not touch remindstringchoice.
                    if (rl!=null){
                        rl.setVisibility(View.VISIBLE);
                    }else {
                        tv.setVisibility(View.VISIBLE);
                    }

                    mDialog.dismiss();
                    tv.setText(strings[i]);
                }

            }
        });

        mDialog.setContentView(root);

        return mDialog;
    }

    /**
     * Sizes a ListView to show every row without scrolling by measuring each adapter view
     * unconstrained. For example, three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124
     * px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高

            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }



    /**
     * Builds a label from a lead time in minutes, choosing the largest unit that divides evenly.
     * Timed events: 90 gives 90 minutes, 120 gives 2 hours, 1440 gives 24 hours then 1 day (1 % 7
     * is not 0), and 10080 gives 1 week. Zero uses the on-day or at-time text depending on
     * isallday.
     */
    public String setnotificationtext(int num, int type) {
        String reminditemname=null;
        if (num==0){
            if (isallday){
                reminditemname=mActivity.getResources().getString(R.string.ondayofevent);
            }else {
                reminditemname=mActivity.getResources().getString(R.string.attimeofevent);
            }
        }else {
            int count;
            boolean ismin=false;
            boolean ishour=false;
            boolean isweek=false;
            // All-day reminders use only days or weeks: 10080 is an exact week count and gives 1
            // week, while 2880 uses integer division by 1440 and gives 2 days.
            if (isallday){
                if (num%(60*24*7)!=0){
                    count=num/(24*60);
                }else {
                    isweek=true;
                    count=num/(60*24*7);
                }
            }else if (num%60!=0){
                ismin=true;
                count=num;
            }else {
                count=num/60;
                if (count%24!=0){
                    ishour=true;
                }else {
                    count=count/24;
                    if (count%7==0){
                        isweek=true;
                        count=count/7;
                    }
                }
            }
            // Each unit picks its singular string only when count is exactly 1, otherwise the
            // plural string.
            if (ismin){
                if (count==1){
                    reminditemname=count+" "+mActivity.getResources().getString(R.string.beforebyminute);
                }else {
                    reminditemname=count+" "+mActivity.getResources().getString(R.string.beforebyminutes);
                }
            }else if (ishour){
                if (count==1){
                    reminditemname=count+" "+mActivity.getResources().getString(R.string.beforebyhour);
                }else {
                    reminditemname=count+" "+mActivity.getResources().getString(R.string.beforebyhours);
                }
            }else if (isweek){
                if (count==1){
                    reminditemname=count+" "+mActivity.getResources().getString(R.string.beforebyweek);
                }else {
                    reminditemname=count+" "+mActivity.getResources().getString(R.string.beforebyweeks);
                }
            }else {
                if (count==1){
                    reminditemname=count+" "+mActivity.getResources().getString(R.string.beforebyday);
                }else {
                    reminditemname=count+" "+mActivity.getResources().getString(R.string.beforebydays);
                }
            }
        }
        int Type;
        // Any non-zero type is stored as 1 and marked by appending " as email" to the label, so
        // email and plain reminders with the same time get different names.
        if (type==0){
            Type=0;
        }else {
            Type=1;
            reminditemname=reminditemname+" as email";
        }
        // The search compares full label text, including the email suffix, against names already
        // in remindstringchoice.
        for (int i = 0; i <remindstringchoice.size() ; i++) {
            if (reminditemname.equals(remindstringchoice.get(i).getName())){
                ishave=true;
                break;
            }
        }
        // The stored item keeps the original minute value num, not the reduced count shown in the
        // label.
        if (!ishave){
            reminditemdao item=new reminditemdao();
            item.setName(reminditemname);
            item.setType(Type);
            item.setMinute(num);
            remindstringchoice.add(item);
        }

        return reminditemname;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("which",which);
        outState.putSerializable("aa",aa);
        outState.putString("str",str);
    }
}
