/*
 * Shows and edits the two export settings held by the host activity: the date or date range, and
 * the set of circle members to share with. onAttach copies the calendar and the space-separated
 * member-ID string from an ExportActivity. onCreateView loads the circle's members from the
 * database and draws their avatars in share_lin. Tapping the date row opens a day picker, a week
 * picker or a month-and-year picker, chosen by the fragment's page position. Tapping the share row
 * opens a member dialog. Each change is written into the fields here and reported back through
 * ExportInterface; the activity pushes values back with setdate and setshareemails.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.ExportActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.ExportInterface;
import com.obrevio.famcal.impletems.GetShareEmails;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**Fragment类声明，实现OnClickListener, GetShareEmails, DatePickerDialog.OnDateSetListener类*/
public class ExportFragment extends Fragment implements View.OnClickListener, GetShareEmails, DatePickerDialog.OnDateSetListener {
    private Activity conttext ;//上下文Context
    private CircleDBHelper db;//数据库帮助类
    private SPHelper spHelper;
    private LinearLayout share_lin,time_lin;//布局
    private LinearLayout share_clicklin;
    private TextView time_tv;
    /**
     * Space-separated user IDs, each followed by a space (for example "u1 u3 "). It is compared as
     * a whole string with allemails, so order and the trailing space matter.
     */
    private String shareemails="";
    /**
     * Circle members read from the database in initdata; getuser searches this list to map an ID
     * to its user.
     */
    private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
    private int dip5;
    /**
     * Despite its name, this is set from 20dp, not 25dp; it is the width and height of each avatar
     * icon.
     */
    private int dip25;
    /**
     * Set to the page position plus one: 1 shows a single date, 2 a seven-day span, 3 a month.
     */
    private int whichview=1;
    /**
     * The host activity, cast in onAttach; it is null-checked before each callback.
     */
    private ExportInterface exportInterface;

    private TimeZone timeZone;
    /**
     * The calendar object taken from the activity in onAttach; the pickers change its fields in
     * place.
     */
    private GregorianCalendar gc;
    /**
     * The seven consecutive dates of the displayed week, rebuilt by setview when whichview is 2.
     */
    private ArrayList<GregorianCalendar> mGres = new ArrayList<>();
    private String[] monthStringsall;
    private String[] monthStringsshort;
    /**
     * Zero-based first weekday from the user record: 0 matches Calendar.SUNDAY minus one, which is
     * why the date picker gets firstdayofweek+1.
     */
    private int firstdayofweek;
    private boolean isdark;
    /**
     * Every member ID followed by a space, in database order; when shareemails equals it, a single
     * "all" icon is drawn instead of one avatar per member.
     */
    private String allemails="";
    private DatePickerDialog formdatedialog;
    /**
     * Labels for the member dialog: an optional leading "All", then each member's name, or their
     * email when the name is null.
     */
    private ArrayList<String> userarray = new ArrayList<>();


    /**
     * Stores the page index in the arguments so that onCreate can read it back after the fragment
     * is recreated.
     */
    public static ExportFragment getInstance(int index){
        // 创建fragment实例
        ExportFragment fragment = new ExportFragment();
        // 将加载对象的index传递到fragment中
        Bundle args = new Bundle();
        args.putInt("position", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int last = getArguments().getInt("position", 0);
            // Page index 0, 1 or 2 becomes whichview 1, 2 or 3; with no arguments whichview keeps
            // its default of 1.
            whichview = last + 1;
        }
        conttext = getActivity();
        spHelper = SPHelper.getInstance(conttext);
        timeZone = spHelper.getTimeZone();
        db = new CircleDBHelper(conttext);
        monthStringsshort = getResources().getStringArray(R.array.monthStringsshort);
        monthStringsall = getResources().getStringArray(R.array.monthStringsall);
        // isdark is passed to the date picker dialogs so they follow the app's theme.
        if (MyApplication.backtheme) {
            isdark = true;
        }else {
            isdark = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exportfragment, null);
        // Views must be bound before initdata, which adds avatars to share_lin and writes time_tv.
        initviews(view);
        initdata();
        return view;
    }

    private void initviews(View view){
        time_lin = (LinearLayout) view.findViewById(R.id.time_lin);
        share_lin = (LinearLayout) view.findViewById(R.id.share_lin);
        time_tv = (TextView) view.findViewById(R.id.time_tv);
        share_clicklin = (LinearLayout) view.findViewById(R.id.share_clicklin);
        share_clicklin.setOnClickListener(this);
        time_lin.setOnClickListener(this);
    }

    private void initdata(){
        dip5 = DateFormateHelper.dip2px(conttext,5);
        dip25 = DateFormateHelper.dip2px(conttext,20);

        String packagename = conttext.getPackageName();
        // A package name plus "_preferences" is the file name Android uses for the default shared
        // preferences; the signed-in user's ID is read from it.
        SharedPreferences sharedPreferences = conttext.getSharedPreferences(packagename+"_preferences", Context.MODE_PRIVATE);
        String userID = sharedPreferences.getString("userID", "");
        UserDao userDao = db.getuserbyuserID(userID);
        firstdayofweek = userDao.getFirstDayofWeek();
        String othercolors = userDao.getOtherusercolors();
        // Loads the current user's circle members, passing the user's colour setting and own ID
        // along.
        userDaos = db.getuserbycircleidandsetcolor(userDao.getCircleID(), othercolors,userID);

        // "All" is offered only when there is more than one member; with a single member the list
        // holds just that member.
        if (userDaos.size()>1){
            userarray.add("All");
        }
        allemails="";
        for (int i=0;i<userDaos.size();i++){
            if (userDaos.get(i).getUserName()==null){
                userarray.add(userDaos.get(i).getUserEmail());
            }else {
                userarray.add(userDaos.get(i).getUserName());
            }
            // Builds allemails in the same "id " form used by shareemails so that the two can be
            // compared directly.
            allemails=allemails+userDaos.get(i).getUserID()+" ";
        }

        // If every member is shared, in this exact order, one summary icon replaces the individual
        // avatars.
        if (allemails.equals(shareemails)){
            LinearLayout.LayoutParams userparam = new LinearLayout.LayoutParams(dip25,dip25);
            MyUserIcon myUserIcon = new MyUserIcon(conttext);
            myUserIcon.setinfo(null,10,true);
            userparam.setMargins(0, 0, dip5,0);
            myUserIcon.setLayoutParams(userparam);
            share_lin.addView(myUserIcon);
        } else if (!shareemails.equals("")){
            // The row width is the screen width minus 45dp, and each avatar takes 25dp. For
            // example, at 3px per dp on a 1080px screen, (1080 − 135) / 75 = 12.6, so count is 12.
            int screenwidth = conttext.getWindowManager().getDefaultDisplay().getWidth();
            float sharelinwidth = screenwidth-  DateFormateHelper.dip2px(conttext,45);
            int count = (int) (sharelinwidth/DateFormateHelper.dip2px(conttext, 25));

            if (shareemails != null && !shareemails.equals("")){
                // 只保留仍在圈子里的用户
                String[] temps = shareemails.split(" ");
                shareemails ="";
                for (int i = 0 ; i < temps.length ; i++){
                    boolean isexit = false;
                    for (int j = 0 ; j< userDaos.size() ; j++){
                        if (temps[i].equals(userDaos.get(j).getUserID())){
                            isexit = true ;
                            break;
                        }
                    }
                    if (isexit){
                        shareemails= shareemails+temps[i]+ " ";
                    }
                }
            }
            // An empty string is mapped to an empty array, because splitting "" would return one
            // empty element and draw an avatar with no user.
            String[] useremail = shareemails.equals("") ? new String[0] : shareemails.split(" ");
            // Draws no more avatars than there are IDs; any extra IDs are counted in the "+n"
            // label below.
            if (useremail.length <=count){
                count = useremail.length;
            }
            for (int i = 0 ;i<count;i++){
                MyUserIcon myUserIcon = new MyUserIcon(conttext);
                UserDao userDao1 = getuser(useremail[i]);
                Bitmap bitmap = BitmapHelper.toRoundBitmap(userDao1.getUserIcon(),true);
                // Uses the member's round icon when one can be made; otherwise MyUserIcon draws
                // from the user record.
                if (bitmap != null) {
                    myUserIcon.setImageBitmap(bitmap);
                } else {
                    myUserIcon.setinfo(userDao1,10,false);
                }
                LinearLayout.LayoutParams userparam = new LinearLayout.LayoutParams(dip25,dip25);
                userparam.setMargins(0, 0, dip5,0);
                myUserIcon.setLayoutParams(userparam);
                share_lin.addView(myUserIcon);
            }
            // Remaining IDs are shown as text. For example, 15 IDs with room for 12 gives " +3".
            if (useremail.length >count){
                TextView textView = new TextView(conttext);
                textView.setPadding(0,dip5,0,0);
                textView.setText(" +"+(useremail.length-count));
                share_lin.addView(textView);
            }
        }
        // Writes the date text last; gc must already have been set by onAttach.
        setview();
    }

    private void setview(){
        if (whichview==1){
            time_tv.setText( DateFormateHelper.printdaytime(conttext,gc));
        }else if (whichview == 2){
            mGres.clear();
            // Expands the week from its first day: clones of that date plus 0 to 6 days, with the
            // first and last shown as the range.
            GregorianCalendar gregorianCalendar = getweekfirstday(gc);
            for (int i = 0; i < 7; i++) {
                GregorianCalendar mgc = (GregorianCalendar) gregorianCalendar.clone();
                mgc.add(GregorianCalendar.DATE, i);
                mGres.add(mgc);
            }
            time_tv.setText(DateFormateHelper.printweeektime(conttext,mGres.get(0),mGres.get(6),monthStringsshort));
        }else if (whichview ==3){
            time_tv.setText(DateFormateHelper.printmonthtime(conttext,gc,monthStringsall));
        }
    }

    /**
     * Returns the last member whose ID matches, or null when no ID matches.
     */
    private UserDao getuser(String email){
        UserDao userDao=null;
        for (int i = 0; i < userDaos.size(); i++) {
            if (userDaos.get(i).getUserID().equals(email)){
                userDao = userDaos.get(i);
            }
        }
        return userDao;
    }

    /**
     * Counts back to the configured first weekday. For example, on a Wednesday (DAY_OF_WEEK 4)
     * with firstdayofweek 1: 4 − 1 − 1 = 2, so it goes back 2 days. On a Sunday (1): −1 + 7 = 6
     * days back. The argument itself is not changed; a clone is shifted.
     */
    private GregorianCalendar getweekfirstday(GregorianCalendar gc){
        GregorianCalendar gc1 = gc;
        int day1 = gc.get(GregorianCalendar.DAY_OF_WEEK);
        int subdays = day1 - firstdayofweek-1;
        if (subdays<0){
            subdays = subdays+7;
        }
        GregorianCalendar gc2 = (GregorianCalendar) gc1.clone();
        gc2.add(GregorianCalendar.DATE, -subdays);
        return gc2;
    }

    /**onClick方法重写：分享时的用户头像，以及时间选择框*/
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_clicklin:
            {
                // Opens the member dialog with the current selection; the dialog reports the new
                // selection through getshareemail on this fragment.
                InviatePeopleDialog inviatePeopleDialog = new InviatePeopleDialog(conttext,userDaos,shareemails,userarray,null,1,false);
                inviatePeopleDialog.show(conttext.getFragmentManager(),"");
                inviatePeopleDialog.setsharegaremeail(this);
            }
                break;
            case R.id.time_lin:
                // The picker depends on whichview: a day picker for 1, a day picker with extra
                // mode flags for 2, and otherwise a month-and-year number picker.
                if (whichview==1){
                    formdatedialog = DatePickerDialog.newInstance(this,
                            gc.get(GregorianCalendar.YEAR),
                            gc.get(GregorianCalendar.MONTH),
                            gc.get(GregorianCalendar.DAY_OF_MONTH),
                            timeZone, isdark);
                    // DatePickerDialog expects a Calendar-style weekday (Sunday = 1), so the
                    // zero-based setting is shifted by one.
                    formdatedialog.setFirstDayOfWeek(firstdayofweek+1);
                    // The same 1902–2036 range is used by the year picker in the month branch.
                    formdatedialog.setYearRange(1902, 2036);
                    formdatedialog.setCloseOnSingleTapDay(false);
                    formdatedialog.show(conttext.getFragmentManager(), "1");
                }else if (whichview == 2){
                    formdatedialog = DatePickerDialog.newInstance(this,
                            gc.get(GregorianCalendar.YEAR),
                            gc.get(GregorianCalendar.MONTH),
                            gc.get(GregorianCalendar.DAY_OF_MONTH),
                            false, true, timeZone, isdark);
                    formdatedialog.setFirstDayOfWeek(firstdayofweek+1);
                    formdatedialog.setYearRange(1902, 2036);
                    formdatedialog.setCloseOnSingleTapDay(false);
                    formdatedialog.show(conttext.getFragmentManager(), "1");
                }else {
                    // Month mode: a dialog with two NumberPickers, one for the year and one for
                    // the month, confirmed by the ok row.
                    final View view = View.inflate(conttext, R.layout.priority_numpicker, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(conttext);
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();

                    //左右两个按钮
                    TextView title = (TextView) view.findViewById(androidx.media.R.id.title);
                    RelativeLayout rl_cancel = (RelativeLayout) view.findViewById(R.id.cancel);
                    RelativeLayout rl_ok = (RelativeLayout) view.findViewById(R.id.ok);
                    TextView ok_tv = (TextView) view.findViewById(R.id.ok_tv);
                    TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
                    title.setText("Pick Date...");

                    rl_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // The picker fields are swapped relative to their view IDs: shuzi_np holds the
                    // year, zimu_np holds the month.
                    final NumberPicker shuzi_np = (NumberPicker) view.findViewById(R.id.add_numpicker_zimm_np);
                    final NumberPicker zimu_np = (NumberPicker) view.findViewById(R.id.add_numpicker_shuzi_np);

                    shuzi_np.setMinValue(0);
                    zimu_np.setMinValue(0);
                    zimu_np.setMaxValue(11);
                    // Month values 0–11 match GregorianCalendar.MONTH directly and are labelled
                    // with the short month names.
                    zimu_np.setValue(gc.get(GregorianCalendar.MONTH));

                    // 135 entries cover 1902 to 2036. The picker value is an index, so year =
                    // index + 1902; for example, 2024 is index 122.
                    String[] values = new String[135];
                    for (int i =0;i<values.length; i++){
                        values[i] = ""+(i+1902);
                    }

                    shuzi_np.setMaxValue(values.length - 1);
                    shuzi_np.setDisplayedValues(values);
                    shuzi_np.setValue(gc.get(GregorianCalendar.YEAR)-1902);
                    zimu_np.setDisplayedValues(monthStringsshort);
                    shuzi_np.setFocusable(false);
                    zimu_np.setFocusable(false);

                    shuzi_np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            System.out.println("asdasdsaddd");
                        }
                    });

                    zimu_np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                        }
                    });

                    rl_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // The day is set to 1 before the year and month change so that they
                            // cannot overflow into the next month. The old day is then restored,
                            // capped at the new month's length. For example, from the 31st,
                            // switching to a 28-day February gives min(31, 28) = 28.
                            int oldday = gc.get(GregorianCalendar.DAY_OF_MONTH);
                            gc.set(GregorianCalendar.DAY_OF_MONTH,1);
                            gc.set(GregorianCalendar.YEAR,shuzi_np.getValue()+1902);
                            gc.set(GregorianCalendar.MONTH,zimu_np.getValue());
                            gc.set(GregorianCalendar.DAY_OF_MONTH,Math.min(oldday,gc.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)));
                            if (exportInterface != null) {
                                exportInterface.setdate(gc);
                            }
                        }
                    });

                }
                break;
        }
    }

    /**
     * Runs before onCreate and onCreateView, so gc and shareemails are in place when initdata and
     * setview read them. The host must be an ExportActivity that also implements ExportInterface,
     * or the casts throw.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            ExportActivity exportActivity = (ExportActivity) activity;
            gc = exportActivity.setGc();
            shareemails = exportActivity.setShareemails();
            exportInterface = (ExportInterface) activity;
        }
    }

    /**接口方法: 实现获取用户邮件分享的接口GetShareEmails的方法*/
    @Override
    public void getshareemail(String shareemail) {
        shareemails = shareemail;
        if (exportInterface != null) {
            exportInterface.setShareemails(shareemails);
        }
    }

    /**接口方法: DatePickerDialog的Picker onDateSet方法*/
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        gc.set(GregorianCalendar.YEAR,year);
        gc.set(GregorianCalendar.MONTH,month);
        gc.set(GregorianCalendar.DAY_OF_MONTH,day);
        if (exportInterface != null) {
            exportInterface.setdate(gc);
        }
    }

    public GregorianCalendar getdate(){
        return gc;
    }

    /**
     * Replaces the calendar and redraws the date text for the current whichview.
     */
    public void setdate(GregorianCalendar gc){
        this.gc = gc;
        setview();
    }

    public int getWhichview(){
        return whichview;
    }

    public String getshares (){
        return shareemails;
    }

    /**
     * Clears and redraws the avatar row; a null or empty value leaves it empty. Unlike initdata,
     * this does not remove IDs of users who have left the circle. share_lin must already exist, so
     * this needs onCreateView to have run.
     */
    public void setshareemails (String shareemails){
        this.shareemails = shareemails;
        share_lin.removeAllViews();
        if (shareemails != null && !shareemails.equals("")){
            // The exact match with allemails shows the single "all" icon, as in initdata.
            if (shareemails.equals(allemails)){
                LinearLayout.LayoutParams userparam = new LinearLayout.LayoutParams(dip25,dip25);
                MyUserIcon myUserIcon = new MyUserIcon(conttext);
                myUserIcon.setinfo(null,10,true);
                userparam.setMargins(0, 0, dip5,0);
                myUserIcon.setLayoutParams(userparam);
                share_lin.addView(myUserIcon);
            }else {
                int screenwidth = conttext.getWindowManager().getDefaultDisplay().getWidth();
                float sharelinwidth = screenwidth-  DateFormateHelper.dip2px(conttext,45);
                int count = (int) (sharelinwidth/DateFormateHelper.dip2px(conttext, 25));
                String[] useremail = this.shareemails.split(" ");
                if (useremail.length <=count){
                    count = useremail.length;
                }
                for (int i = 0 ;i<count;i++){
                    MyUserIcon myUserIcon = new MyUserIcon(conttext);
                    UserDao userDao = getuser(useremail[i]);
                    Bitmap bitmap = BitmapHelper.toRoundBitmap(userDao.getUserIcon(),true);
                    if (bitmap != null) {
                        myUserIcon.setImageBitmap(bitmap);
                    } else {
                        myUserIcon.setinfo(userDao,10,false);
                    }
                    LinearLayout.LayoutParams userparam = new LinearLayout.LayoutParams(dip25,dip25);
                    userparam.setMargins(0, 0, dip5,0);
                    myUserIcon.setLayoutParams(userparam);
                    share_lin.addView(myUserIcon);
                }
                if (useremail.length >count){
                    TextView textView = new TextView(conttext);
                    textView.setPadding(0,dip5,0,0);
                    textView.setText(" +"+(useremail.length-count));
                    share_lin.addView(textView);
                }
            }

        }

    }
}
