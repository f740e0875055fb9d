/*
 * Binds a list of ActionDao activity records to list rows that show who changed which item, how
 * long ago, and an icon for the kind of item. The constructor resolves the localized message
 * templates and the theme text colour once. For each row, getView looks up the editing user
 * through getuser, builds the description through gettypestring (which fills the template
 * placeholders and sets the type icon), and then styles the title and description with spans.
 * getuser and gettypestring leave results in the fields userDao and indextask, which getView reads
 * right after each call, so that call order must be kept within one row bind.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.ActionDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Adapter over actionDaos, with users as the lookup table for editor avatars; it is not
 * thread-safe because the per-row results are kept in fields.
 */
public class ActionAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Set by getuser to the last user whose ID matched, or null; getView reads it only as the
     * avatar fallback for the same row.
     */
    private UserDao userDao;
    private ArrayList<ActionDao> actionDaos;
    private ArrayList<UserDao> users;

    private GregorianCalendar gc;
    private StrikethroughSpan strikethroughSpan;
    private CharacterStyle sizeSpan;
    private ForegroundColorSpan colorSpan;
    /**
     * Start offset of the list-name placeholder in the task description, written by gettypestring
     * for types 3 to 6 and read by getView for those same types only.
     */
    private int indextask;
    /**
     * Templates in which "XXXX" is replaced by the editor's name; the task templates also hold
     * "****" for the list name.
     */
    private String addedevent;
    private String editedevent;
    private String deletedevent;
    private String addedtask;
    private String editedtask;
    private String deletedtask;
    private String completedtask;
    private String addedlist;
    private String editedlist;
    private String deletedlist;
    private String addedmeno;
    private String editedmeno;
    private String deletedmeno;
    private String addedbirthday;
    private String editedbirthday;
    private String deletedbirthday;
    private String addedanniversary;
    private String editedanniversary;
    private String deletedanniversary;
    /**
     * Time-phrase strings from R.array.actiontimebefore, passed to DateFormateHelper when
     * formatting the edit time.
     */
    private String[] actionbefore;

    private int textcolor;


    /**
     * Colours and strings are read from MyApplication.backtheme and the resources only here, so a
     * theme switch takes effect only in a newly built adapter.
     */
    public ActionAdapter(Activity context, ArrayList<ActionDao> actionDaos, ArrayList<UserDao> users) {
        this.context = context;
        this.actionDaos = actionDaos;
        this.users = users;

        gc = new GregorianCalendar();
        strikethroughSpan =new StrikethroughSpan();
        // Title text after its first line break is drawn at 13 dp, converted to pixels for the
        // current screen density.
        sizeSpan = new AbsoluteSizeSpan(dip2px(context, 13.f));
        if(MyApplication.backtheme){
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blackthemetextcolor));
        }else {
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.circle_black));
        }
        addedevent = context.getResources().getString(R.string.Activity_AddEvent);
        editedevent = context.getResources().getString(R.string.Activity_EditEvent);
        deletedevent = context.getResources().getString(R.string.Activity_DeleteEvent);
        addedtask = context.getResources().getString(R.string.Activity_AddTask);
        editedtask = context.getResources().getString(R.string.Activity_EditTask);
        deletedtask = context.getResources().getString(R.string.Activity_DeleteTask);
        completedtask = context.getResources().getString(R.string.Activity_CompleteTask);
        addedlist = context.getResources().getString(R.string.Activity_AddList);
        editedlist = context.getResources().getString(R.string.Activity_EditList);
        deletedlist = context.getResources().getString(R.string.Activity_DeleteList);
        addedmeno = context.getResources().getString(R.string.Activity_AddMemo);
        editedmeno = context.getResources().getString(R.string.Activity_EditMemo);
        deletedmeno = context.getResources().getString(R.string.Activity_DeleteMemo);
        addedbirthday = context.getResources().getString(R.string.Activity_AddBirthday);
        editedbirthday = context.getResources().getString(R.string.Activity_EditBirthday);
        deletedbirthday = context.getResources().getString(R.string.Activity_DeleteBirthday);
        addedanniversary = context.getResources().getString(R.string.Activity_AddAnniverary);
        editedanniversary = context.getResources().getString(R.string.Activity_EditAnniverary);
        deletedanniversary = context.getResources().getString(R.string.Activity_DeleteAnniverary);
        actionbefore = context.getResources().getStringArray(R.array.actiontimebefore);

        if(MyApplication.backtheme){
            textcolor =  context.getResources().getColor(R.color.blackthemetextcolor);
        }else {
            textcolor =  context.getResources().getColor(R.color.circle_black);
        }
    }

    /**
     * Replaces the whole list reference and redraws; the users table is kept.
     */
    public void setdata(ArrayList<ActionDao> actionDaos) {
        this.actionDaos = actionDaos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return actionDaos.size();
    }

    /**
     * No item object is exposed; getView reads actionDaos directly by position.
     */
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
        ActionAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ActionAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.actionitemadapter, null);
            viewHolder.desc_tv = convertView.findViewById(R.id.action_desc);
            viewHolder.time_tv = convertView.findViewById(R.id.action_time);
            viewHolder.title_tv = convertView.findViewById(R.id.title_tv);
            viewHolder.type_icon = convertView.findViewById(R.id.type_icon);
            viewHolder.user_icon = convertView.findViewById(R.id.user_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActionAdapter.ViewHolder) convertView.getTag();
        }

        ActionDao dao = actionDaos.get(position);
        // Must run before the avatar branch below, because it also sets userDao for this row.
        String userbitmap = getuser(dao.getEditUserID());
        Bitmap hBitmap = BitmapHelper.toRoundBitmap(userbitmap, true);
        // Avatar precedence: the round bitmap from the user's icon string, then MyUserIcon.setinfo
        // with the matched user, otherwise an empty image so a recycled row drops the previous
        // avatar.
        if (hBitmap != null) {
            viewHolder.user_icon.setImageBitmap(hBitmap);
        }else if (userDao!=null){
            viewHolder.user_icon.setinfo(userDao,5,false);
        }else {
            viewHolder.user_icon.setImageBitmap(null);
        }
        String timedes = DateFormateHelper.getnearthistime(dao.getEditDateTime(), gc, actionbefore);
        // Also sets type_icon and, for task types, indextask; it must run before the description
        // span below.
        String des = gettypestring(dao, viewHolder.type_icon);
        // Restores the normal colour on every bind, because completed-task rows (type 6) turn the
        // title gray and rows are recycled.
        viewHolder.title_tv.setTextColor(textcolor);
        viewHolder.time_tv.setText(timedes);
        String title = dao.getEditItemName();
        if (title == null) {
            title = "";
        }
        // collapse a run of four line breaks down to one
        if (title.contains("\n\n\n\n")) {
            // Only the first run is collapsed: for "a\n\n\n\nb", k is 1, s is "a" and s1 is "\nb",
            // giving "a\nb".
            int k = title.indexOf("\n\n\n\n");
            String s = title.substring(0, k);
            String s1 = title.substring(k + 3);
            title = s + s1;
        }
        viewHolder.title_tv.setText(title);
        // A completed task (type 6) gets a full-length strikethrough in gray, and it never gets
        // the smaller second-line size even if the title has a line break.
        if (dao.getEditType() == 6){
            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(strikethroughSpan,0,title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.title_tv.setTextColor(context.getResources().getColor(R.color.circle_gray));
            viewHolder.title_tv.setText(spannableString);
        }else if (title.contains("\n")){
            SpannableString spannableString = new SpannableString(title);
            // Shrinks everything from the first line break to the end: for "Trip\nbring tent" the
            // span covers offsets 4 to 14.
            spannableString.setSpan(sizeSpan,title.indexOf("\n"),title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.title_tv.setText(spannableString);
        }

        // Only the task types have a list name in the description; the span starts at indextask
        // and spans the list name's length. gettypestring has already replaced a null list name
        // with "", so length() is safe.
        if (dao.getEditType() == 3|| dao.getEditType() ==4|| dao.getEditType() ==5|| dao.getEditType() ==6){
             SpannableString spannableString = new SpannableString(des);
             spannableString.setSpan(colorSpan,indextask,indextask+dao.getCurrentListName().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.desc_tv.setText(spannableString);
        }else {
            viewHolder.desc_tv.setText(des);
        }


        return convertView;
    }

    /**
     * Maps the edit type code to a filled template and an icon group. Codes 0 to 2 are events, 3
     * to 6 tasks (6 completed), 7 to 9 lists, 10 to 12 memos, 13 to 15 birthdays and 16 to 18
     * anniversaries. Any other code shows only the user name and leaves the icon unchanged.
     */
    private String gettypestring(ActionDao dao, ImageView type_icon) {
        String des = "";
        String username = dao.getEditUserName();
        if (username == null) {
            username = "";
        }
        // Writes "" back into the dao so that getView can call length() on the list name
        // afterwards.
        if (dao.getCurrentListName() == null) {
            dao.setCurrentListName("");
        }
        int index = 0;
        switch (dao.getEditType()) {
            case 0:
                des = addedevent.replace("XXXX", username);
                index = 1;
                break;
            case 1:
                des = editedevent.replace("XXXX", username);
                index = 1;
                break;
            case 2:
                des = deletedevent.replace("XXXX", username);
                index = 1;
                break;
            case 3:
                des = addedtask.replace("XXXX", username);
                // The offset is taken after the user name has been inserted, so it points to where
                // the list name will start in the final string. For example, "Ann added a task to
                // ****" gives 20, and the list name then begins at offset 20.
                indextask = des.lastIndexOf("****");
                des = des.replace("****", dao.getCurrentListName());
                index = 2;
                break;
            case 4:
                des = editedtask.replace("XXXX", username);
                indextask = des.lastIndexOf("****");
                des = des.replace("****", dao.getCurrentListName());
                index = 2;
                break;
            case 5:
                des = deletedtask.replace("XXXX", username);
                indextask = des.lastIndexOf("****");
                des = des.replace("****", dao.getCurrentListName());
                index = 2;
                break;
            case 6:
                des = completedtask.replace("XXXX", username);
                indextask = des.lastIndexOf("****");
                des = des.replace("****", dao.getCurrentListName());
                // Completed tasks use their own icon group (3) instead of the shared task icon
                // (2).
                index = 3;
                break;
            case 7:
                des = addedlist.replace("XXXX", username);
                index = 4;
                break;
            case 8:
                des = editedlist.replace("XXXX", username);
                index = 4;
                break;
            case 9:
                des = deletedlist.replace("XXXX", username);
                index = 4;
                break;
            case 10:
                des = addedmeno.replace("XXXX", username);
                index = 5;
                break;
            case 11:
                des = editedmeno.replace("XXXX", username);
                index = 5;
                break;
            case 12:
                des = deletedmeno.replace("XXXX", username);
                index = 5;
                break;
            case 13:
                des = addedbirthday.replace("XXXX", username);
                index = 6;
                break;
            case 14:
                des = editedbirthday.replace("XXXX", username);
                index = 6;
                break;
            case 15:
                des = deletedbirthday.replace("XXXX", username);
                index = 6;
                break;
            case 16:
                des = addedanniversary.replace("XXXX", username);
                index = 7;
                break;
            case 17:
                des = editedanniversary.replace("XXXX", username);
                index = 7;
                break;
            case 18:
                des = deletedanniversary.replace("XXXX", username);
                index = 7;
                break;
            default:
                des = username;
                break;
        }

        // index stays 0 for unknown codes, and the default branch leaves whatever icon the
        // recycled view already showed.
        switch (index) {
            case 1:
                type_icon.setImageResource(R.drawable.main_calendar_cheng);
                break;
            case 2:
                type_icon.setImageResource(R.drawable.action_task);
                break;
            case 3:
                type_icon.setImageResource(R.drawable.main_tasks_lan);
                break;
            case 4:
                type_icon.setImageResource(R.drawable.action_list);
                break;
            case 5:
                type_icon.setImageResource(R.drawable.main_notes_zi);
                break;
            case 6:
                type_icon.setImageResource(R.drawable.main_birthday_cheng);
                break;

            case 7:
                type_icon.setImageResource(R.drawable.main_anniver_cheng);
                break;
            default:
                break;
        }

        return des;
    }


    /**
     * Scans every user without stopping early, so if IDs repeat, the last match supplies both the
     * returned icon string and userDao; with no match, both stay null.
     */
    private String getuser(String id) {
        String icon = null;
        userDao = null;
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUserID().equals(id)) {
                userDao = users.get(i);
                icon = users.get(i).getUserIcon();
            }
        }
        return icon;
    }


    /**
     * Holds the row's child views as the row tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        ImageView type_icon;
        MyUserIcon user_icon;
        TextView desc_tv, time_tv,title_tv;
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 13 dp at density 2.0 gives
     * 26.5, which becomes 26 px, and at density 1.5 gives 20.0, which becomes 20 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
