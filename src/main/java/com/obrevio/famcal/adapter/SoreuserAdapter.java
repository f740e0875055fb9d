/*
 * Shows each label from userarray as a checkable row with a color swatch taken from the matching
 * UserDao. With more than one label, row 0 is a leading entry with no swatch, and user rows read
 * userDaos at position minus one. With a single label, that row maps to userDaos[0]. setselectall
 * switches between only the leading row being checked and each user's own ischecked flag.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.UserDao;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class SoreuserAdapter extends BaseAdapter {

    private ArrayList<UserDao> userDaos;
    private Context context;
    private ArrayList<String> userarray;
    /**
     * When true, only row 0 is checked; set through setselectall.
     */
    private boolean isall;
    public SoreuserAdapter(Activity context, ArrayList<UserDao> userDaos, ArrayList<String> userarray) {
        this.context = context;
        this.userDaos = userDaos;
        this.userarray = userarray;
    }

    @Override
    public int getCount() {
        // The row count follows userarray, not userDaos.
        return userarray.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null)
        {
            viewHolder=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sortuser,null);
            viewHolder.checkedTextView = (CheckedTextView) convertView.findViewById(R.id.text1);
            viewHolder.color_iv=(ImageView)convertView.findViewById(R.id.event_color);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Any exception, such as a position past the end of userDaos or a color index outside
        // COLOR_RGB_CALEN, is swallowed, and the row is returned as far as it was filled.
        try{
            viewHolder.checkedTextView.setText(userarray.get(position));
            if(userarray.size()==1){
                viewHolder.color_iv.setVisibility(View.VISIBLE);
                viewHolder.checkedTextView.setChecked(userDaos.get(position).isIschecked());
                viewHolder.color_iv.setColorFilter(MyApplication.COLOR_RGB_CALEN[userDaos.get(position).getSetedshowcolor()]);
            }else {
                if(position==0){
                    viewHolder.color_iv.setVisibility(View.INVISIBLE);
                }else {
                    viewHolder.color_iv.setVisibility(View.VISIBLE);
                    viewHolder.checkedTextView.setChecked(userDaos.get(position-1).isIschecked());
                    viewHolder.color_iv.setColorFilter(MyApplication.COLOR_RGB_CALEN[userDaos.get(position-1).getSetedshowcolor()]);
                }
            }
            // This block runs last, so its check state overrides the one set above. With isall,
            // row 0 is checked and every user row is cleared.
            if(isall){
                if(position==0){
                    viewHolder.checkedTextView.setChecked(true);
                }else {
                    viewHolder.checkedTextView.setChecked(false);
                }
            }else {
                if(position==0){
                    viewHolder.checkedTextView.setChecked(userarray.size()==1 && userDaos.get(0).isIschecked());
                }else {
                    viewHolder.checkedTextView.setChecked(userDaos.get(position-1).isIschecked());
                }
            }
        }catch (Exception e){

        }

        return convertView;
    }

    /**
     * Replaces the user list along with the flag, then redraws all rows.
     */
    public void setselectall(boolean selectall ,ArrayList<UserDao> userDaos){
        isall=selectall;
        this.userDaos=userDaos;
        notifyDataSetChanged();
    }
    class ViewHolder
    {
        CheckedTextView checkedTextView;
        ImageView color_iv;
    }
}
