/*
 * Fills a ListView with note rows, each showing the note's HTML content text, its creator's avatar
 * and a month/day date in the time zone given at construction. getView looks the creator up
 * through getuser, which returns the icon string and also stores the matched user in the userDao
 * field. getView then reads that field as the fallback when no round bitmap is made, so the lookup
 * must run before the fallback in every row.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class NoteItemAdapter extends BaseAdapter {
    private ArrayList<NoteDao> noteDaos;
    private Activity context;
    private ArrayList<UserDao> users;
    private TimeZone timeZone;
    /**
     * Set by each getuser call and read right after it in getView, so it only ever holds the user
     * of the row being bound.
     */
    private UserDao userDao;
    public NoteItemAdapter(ArrayList<NoteDao> noteDaos, Activity context, ArrayList<UserDao> users,TimeZone timeZone) {
        this.noteDaos = noteDaos;
        this.context = context;
        this.users = users;
        this.timeZone = timeZone;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked to read from it.
        if (noteDaos == null) {
            return 0;
        } else {
            return noteDaos.size();
        }
    }

    /**
     * Swaps the list without notifying the view; rows redraw only once the caller calls
     * notifyDataSetChanged.
     */
    public void setdata(ArrayList<NoteDao> noteDaos){
        this.noteDaos = noteDaos;
    }
    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers index their own note list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Views are inflated and looked up once per row view; recycled rows reuse the holder kept
        // in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.noteitemadapter, null);
            viewHolder = new ViewHolder();
            viewHolder.note_content = view.findViewById(R.id.note_content);
            viewHolder.note_date = view.findViewById(R.id.note_time);
            viewHolder.user_icon = view.findViewById(R.id.user_iv);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        NoteDao noteDao = noteDaos.get(i);
        viewHolder.note_content.setText(noteDao.getnContentHtml());
        Bitmap iocn = BitmapHelper.toRoundBitmap(getuser(noteDao.getnCreateUserId()), true);
        if (iocn != null){
            viewHolder.user_icon.setImageBitmap(iocn);
        } else {
            if(userDao != null) {
                viewHolder.user_icon.setinfo(userDao, 2, false);
            }
        }
       String time= DateFormateHelper.getmonthday(context, noteDao.getnDate(),timeZone);
        viewHolder.note_date.setText(time);

        return view;
    }

    class ViewHolder {
        TextView note_content;
        TextView note_date;
        MyUserIcon user_icon;
    }

    private String getuser(String uid) {
        String usergroup = null;
        // Cleared first so a user found for an earlier row never carries over when this uid has no
        // match.
        userDao = null;
        for (int i = 0; i < users.size(); i++) {
            // The loop does not stop at a match, so with duplicate IDs the last matching user
            // wins; no match leaves both results null.
            if (users.get(i).getUserID().equals(uid)) {
                userDao = users.get(i);
                usergroup = users.get(i).getUserIcon();
            }
        }
        return usergroup;
    }
}
