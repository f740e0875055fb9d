/*
 * Lists users with a check on the one whose ID matches showwhoemail, and a swatch tinted from the
 * palette index each user stores. Rows are recycled through a ViewHolder; setshowwho changes the
 * checked user and redraws.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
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

/**
 * 类的用途 :用户选择颜色的适配器
 **/
public class ChooseColorAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<UserDao> userDaos=new ArrayList<UserDao>();
    /**
     * Compared against getUserID when rows are bound.
     */
    private String showwhoemail;

    public ChooseColorAdapter(Activity context,ArrayList<UserDao> userDaos,String showwhoemail) {
        this.context = context;
        this.userDaos=userDaos;
        this.showwhoemail=showwhoemail;
    }
    public void setshowwho(String showwhoemail) {
        this.showwhoemail=showwhoemail;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return userDaos.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if(convertView==null){
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.sortuser,null);
            vh.checkedTextView=(CheckedTextView)convertView.findViewById(R.id.text1);
            vh.color_iv = (ImageView) convertView.findViewById(R.id.event_color);
            convertView.setTag(vh);
        }else {
            vh=(ViewHolder) convertView.getTag();
        }
        // Any exception while binding is caught and dropped, leaving the rest of a recycled row as
        // it last was. A null showwhoemail, for example, stops binding before the check state and
        // color are set.
        try{
            UserDao userDao=userDaos.get(position);
            // Falls back to the email when the name is null.
            if(userDao.getUserName()==null){
                vh.checkedTextView.setText(userDao.getUserEmail());
            }else{
                vh.checkedTextView.setText(userDao.getUserName());
            }
            vh.color_iv.setVisibility(View.VISIBLE);
            if(showwhoemail.equals(userDao.getUserID())){
                vh.checkedTextView.setChecked(true);
            }else {
                vh.checkedTextView.setChecked(false);
            }
            int colorIndex=userDao.getSetedshowcolor();
            // Indexes outside the palette clear the tint.
            if(colorIndex>=0&&colorIndex<MyApplication.COLOR_RGB_CALEN.length){
                vh.color_iv.setColorFilter(MyApplication.COLOR_RGB_CALEN[colorIndex]);
            }else {
                vh.color_iv.clearColorFilter();
            }
        } catch (Exception e){

        }
        return convertView;
    }
    class ViewHolder{
        CheckedTextView checkedTextView;
        ImageView color_iv;
    }

}
