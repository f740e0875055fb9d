/*
 * Binds one list row per event for a day or month view. Birthday and anniversary events get a
 * dedicated icon and date text, and their bind ends early. For other events the row shows the
 * title and either an all-day label, a start time or a start-to-end range, depending on the
 * current user's setting. Local events get a color dot. Other events get up to three member
 * avatars, drawn from members that are still in the user list, plus a "+N" counter for the rest.
 * Colors and sizes come from MyApplication flags, and the time zone given in the constructor
 * drives both the formatter and the helper date calls.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.Utils;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class EventInfoadapter extends BaseAdapter {

    private Activity context;
    private ArrayList<EventDao> eventDaos;
    private  String alldaystring;
    private boolean ismonth;
    private UserDao currentuserdao;
    private TimeZone timeZone;
    /**
     * Formats start times as hours and minutes in the adapter's time zone, which the constructor
     * sets before any binding.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    private int testsize13;
    private int textsize15;
    private int textcolor;
    private ArrayList<UserDao> userDaos;
    private UserDao userDao;
    /**
     * Space-separated list of every known user ID, each followed by a space, built once in the
     * constructor and compared against an event's filtered members.
     */
    private String allemails="";
    /**
     * Avatar edge length in pixels, converted from 22 dp in the constructor.
     */
    private int dip24;

    public EventInfoadapter(Activity context, ArrayList<EventDao> eventDaos, ArrayList<UserDao> userDaos, boolean ismonth, UserDao currentuserdao, TimeZone timeZone) {
        this.eventDaos = eventDaos;
        this.timeZone = timeZone;
        this.context = context;
        this.userDaos = userDaos;
        dip24 = dip2px(context, 22.0f);
        // With users "a" and "b" this produces "a b "; it is not rebuilt when setdata is called,
        // so it always reflects the constructor's user list.
        for (int i =0;i<userDaos.size();i++){
            allemails = allemails + userDaos.get(i).getUserID()+" ";
        }
        this.currentuserdao = currentuserdao;
        alldaystring = context.getResources().getString(R.string.allday);
        this.ismonth = ismonth;
        sdf.setTimeZone(timeZone);

        if(MyApplication.backtheme){
            textcolor = context.getResources().getColor(R.color.blackthemetextcolor);
        }else{
            textcolor = context.getResources().getColor(R.color.circle_black);
        }

        if( MyApplication.DisplayTextSize == 2){
            testsize13 = 15;
            textsize15 = 17;
        }else {
            testsize13 = 13;
            textsize15 = 15;
        }
    }


    /**
     * A null dao keeps the current user; the text sizes are re-read here, but the text color and
     * the user list are not.
     */
    public void setdata(ArrayList<EventDao> eventDaos, UserDao dao) {
        if (dao != null) {
            this.currentuserdao = dao;
        }
        this.eventDaos = eventDaos;
        if( MyApplication.DisplayTextSize == 2){
            testsize13 = 15;
            textsize15 = 17;
        }else {
            testsize13 = 13;
            textsize15 = 15;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null event list is shown as an empty list.
        if (eventDaos == null) {
            return 0;
        }
        return eventDaos.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.eventinfo, null);
            holder = new ViewHolder();
            holder.color_iv = (ImageView) convertView.findViewById(R.id.event_color);
            holder.time_tv = (TextView) convertView.findViewById(R.id.event_time);
            holder.title_tv = (TextView) convertView.findViewById(R.id.event_title);
            holder.icon_iv = (ImageView) convertView.findViewById(R.id.event_icon);
            holder.user_lin = (LinearLayout) convertView.findViewById(R.id.menber_lin);
            holder.birthday_icon = (ImageView)convertView.findViewById(R.id.birthday_icon);

            holder.event_lineall = (TextView) convertView.findViewById(R.id.event_lineall);
            holder.event_line = (TextView) convertView.findViewById(R.id.event_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Month view shows the full-width divider and other views the inset one; both are set on
        // every bind because rows are recycled.
        if(ismonth){
            holder.event_lineall.setVisibility(View.VISIBLE);
            holder.event_line.setVisibility(View.GONE);
        }else{
            holder.event_lineall.setVisibility(View.GONE);
            holder.event_line.setVisibility(View.VISIBLE);
        }

        holder.title_tv.setTextColor(textcolor);
        holder.title_tv.setTextSize(textsize15);
        holder.time_tv.setTextSize(testsize13);

        EventDao dao = eventDaos.get(position);


        // Birthday-type rows return before the member area is cleared, which is safe only because
        // that area is hidden in both of these branches.
        if(dao.isIsbirthday()){
            if(dao.isIsanniverary()){
                holder.title_tv.setText(dao.getTitle());
                holder.time_tv.setText(DateFormateHelper.setdate(context,dao.getBegin()));
                holder.color_iv.setVisibility(View.GONE);
                holder.icon_iv.setVisibility(View.GONE);
                holder.birthday_icon.setImageResource(R.drawable.main_anniver);
                holder.user_lin.setVisibility(View.GONE);
                holder.birthday_icon.setVisibility(View.VISIBLE);
                return convertView;
            }else{
                holder.title_tv.setText(dao.getBirthdayname());
                // A flag of 1 marks a birthday saved without a year, so only month and day are
                // shown.
                if(dao.getBirthwithoutyear()==1){
                    holder.time_tv.setText(DateFormateHelper.getmonthday(context,dao.getBirthdayrealdate(),timeZone));
                }else{
                    holder.time_tv.setText(DateFormateHelper.setdate(context,dao.getBirthdayrealdate()));
                }

                holder.color_iv.setVisibility(View.GONE);
                holder.icon_iv.setVisibility(View.GONE);
                holder.birthday_icon.setImageResource(R.drawable.birthdayicon);
                holder.user_lin.setVisibility(View.GONE);
                holder.birthday_icon.setVisibility(View.VISIBLE);
                return convertView;
            }
        }
        // Normal events must undo the birthday layout, since a recycled row may have shown one.
        holder.user_lin.setVisibility(View.VISIBLE);
        holder.birthday_icon.setVisibility(View.GONE);

        holder.title_tv.setText(dao.getTitle());
        long repeatStartTime = dao.getRepeatStartTime();
        // All-day events show the label; otherwise the user's show-end-time flag of 1 picks the
        // begin-to-end text, and anything else shows only the start time formatted by sdf.
        if(dao.getRepeatIsAllDay()==1){
            holder.time_tv.setText(alldaystring);
        }else {
            if(currentuserdao.getShoweventendtime()==1){
                holder.time_tv.setText(DateFormateHelper.geteventbegintoendtime(context,dao,timeZone));
            }else {
                holder.time_tv.setText(DateFormateHelper.set24hour(sdf.format(new Date(repeatStartTime))));
            }
        }

        // Cleared before any early return below, so recycled rows never keep a previous event's
        // avatars.
        holder.user_lin.removeAllViews();
        // An islocal value of 1 marks a local event: it shows a color dot and no member avatars.
        if(dao.getIslocal()==1){
            int event_color = dao.getEvent_color();
            // An event color of 0 means none was set, so the calendar's color is used instead.
            if(event_color==0){
                event_color = dao.getCalendar_color();
            }
            holder.color_iv.setColorFilter(event_color);
            holder.color_iv.setVisibility(View.VISIBLE);
            holder.icon_iv.setVisibility(View.GONE);
        }else {
            holder.icon_iv.setVisibility(View.GONE);
            holder.color_iv.setVisibility(View.GONE);
            // Members are stored as space-separated user IDs; events with none end the bind with
            // an empty member area.
            String emails = dao.getWhoMembers();
            if(emails==null||emails.equals("")){
                return convertView;
            }

            String[] emailm = emails.split(" ");

            // Keep only the members that are still in the user list
            String removeemails="";
            // Members not found in userDaos are dropped: for "a b c" with users a and c the result
            // is "a c ".
            for (int i=0;i<emailm.length;i++){
                boolean isremove = true;
                for (int j=0;j<userDaos.size();j++){
                    if(emailm[i].equals(userDaos.get(j).getUserID())){
                        isremove = false;
                        break;
                    }
                }
                if(!isremove){
                    removeemails=removeemails+emailm[i]+" ";
                }
            }

            // If every member was dropped, nothing is drawn.
            if(removeemails==null||removeemails.equals("")){
                return convertView;
            }
            // When the filtered members match all known users, a single all-members icon replaces
            // the individual avatars.
            if(Utils.samemembers(removeemails, allemails)){
                MyUserIcon imageView = new MyUserIcon(context);
                // This passes whatever userDao field getuser last set, possibly from an earlier
                // row.
                imageView.setinfo(userDao,3,true);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip24,dip24);
                layoutParams.setMargins(dip2px(context,5),0,0,0);
                imageView.setLayoutParams(layoutParams);
                holder.user_lin.addView(imageView);
            }else {
                String[] emailms = removeemails.split(" ");

                // split on a single space drops the trailing empty string, so "a c " counts as 2,
                // and at most 3 avatars are drawn.
                int num = emailms.length;
                if(num>3){
                    num =3;
                }
                for(int i = 0; i<num;i++){
                    MyUserIcon imageView = new MyUserIcon(context);
                    // Besides returning the icon string, getuser sets the userDao field that the
                    // fallback setinfo call below uses.
                    String users_icon = getuser(emailms[i]);
                    Bitmap bitmap = BitmapHelper.toRoundBitmap(users_icon,true);
                    if(bitmap!=null){
                        imageView.setImageBitmap(bitmap);
                    }else {
                        // If the icon string gives no bitmap, the member's generated icon is drawn
                        // from the user just found.
                        imageView.setinfo(userDao,3,false);
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip24,dip24);
                    layoutParams.setMargins(dip2px(context,5),0,0,0);
                    imageView.setLayoutParams(layoutParams);
                    holder.user_lin.addView(imageView);

                }
                // For 5 members, 3 avatars are drawn and this adds " +2".
                if(emailms.length>3){
                    TextView textView = new TextView(context);
                    textView.setPadding(0,dip2px(context,5),0,0);
                    textView.setText(" +"+(emailms.length-3));
                    holder.user_lin.addView(textView);
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView color_iv;
        TextView title_tv;
        TextView time_tv;
        ImageView icon_iv;
        LinearLayout user_lin;
        TextView event_lineall;
        TextView event_line;
        ImageView birthday_icon;
    }

    /**
     * Scans all users without stopping early, so with duplicate IDs the last match wins; an
     * unknown ID returns null and leaves userDao unchanged.
     */
    private String getuser(String emailrel){
        String ico=null;
        for (int i=0;i<userDaos.size();i++){
            if(userDaos.get(i).getUserID().equals(emailrel)){
                ico = userDaos.get(i).getUserIcon();
                userDao = userDaos.get(i);
            }
        }
        return ico;
    }

    /**
     * Rounds to the nearest pixel: 22 dp at density 2.0 gives 44.5, which truncates to 44.
     */
    public static int dip2px(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }

}
