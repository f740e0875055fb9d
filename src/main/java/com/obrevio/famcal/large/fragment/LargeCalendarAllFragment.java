/*
 * Hosts three switchable calendar views (month, agenda and week) as child fragments in one
 * container. It adds a segmented button bar, a today action and a people filter.
 * MyApplication.whichview (2, 8 or 10) selects the view. setfragment turns that value into a key
 * in the fragments map, hides the previous child, adds or shows the chosen one and saves the
 * choice as defaultview 1, 2 or 3. The filter is a space-separated string of user IDs. It is
 * checked against the circle members read from CircleDBHelper in initdata and onResume, and pushed
 * to every child by getshareemail when InviatePeopleDialog reports a new choice. Calls must follow
 * onCreate, onCreateView, onResume, since context, db and the view fields are set there and used
 * unchecked afterwards.
 */
package com.obrevio.famcal.large.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obrevio.famcal.activity.ChristmasActivity;
import com.obrevio.famcal.activity.CircleGold;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.GetShareEmails;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Also acts as the callback for the people dialog (GetShareEmails) and for refresh requests
 * (ActivityInterface), relaying both to its children.
 */
public class LargeCalendarAllFragment extends Fragment implements View.OnClickListener, GetShareEmails, ActivityInterface {
    /**
     * Host activity, captured in onCreate. Every later method uses it for resources, preferences
     * and toolbar lookup, so none of them may run before onCreate.
     */
    private Activity context;
    /**
     * The child currently shown. It is null until setfragment first assigns it, and setfragment
     * hides it before switching so one child is visible at a time.
     */
    private Fragment fragment;
    /**
     * Circle members returned by getuserbycircleidandsetcolor. Reloaded in initdata and onResume,
     * and handed to InviatePeopleDialog together with the filter.
     */
    private ArrayList<UserDao> userDaos=new ArrayList<UserDao>();
    private String[] monthStringsall;

    /**
     * Labels for the people dialog, rebuilt in onResume: "All" first when there are two or more
     * members, then each member's name, or the e-mail when the name is null.
     */
    private ArrayList<String> userarray=new ArrayList<>();
    private UserDao userDao;
    private String showothercolors;

    /**
     * Selected user IDs, each followed by one space, for example "u1 u2 ". This exact string is
     * passed to the children and to the dialog.
     */
    private String shareemails="";

    /**
     * Child fragments by key: "calendar" for month, "agendar" for agenda, "week" for week. The
     * keys double as fragment tags, so onCreate can find restored children under the same names.
     */
    private TreeMap<String, Fragment> fragments=new TreeMap<String, Fragment>();
    /**
     * Key chosen by the last setfragment call; it always ends as one of the three map keys.
     */
    private String fragmentkey=null;

    private String userid;
    /**
     * Every circle member's ID in the same trailing-space format as shareemails, used as the
     * reference set for membership tests.
     */
    private String allemails;
    /**
     * Filter saved under the preference key calendarshowemail; an empty value means no filter was
     * stored.
     */
    private String lastshareemail;
    private String circleID;

    /**
     * Theme color and its translucent variant, chosen from whichtheme and backtheme. They stay 0
     * when whichtheme is outside 0 to 3.
     */
    private int themeclor=0;
    private int themealpahcolor=0;


    private Toolbar toolbar;

    /**
     * Shown only when MyApplication.isIAB is false; onResume sets its visibility.
     */
    private ImageView gold_iv;

    private TextView today_tv;

    /**
     * Title row holding the three view buttons; visible only in landscape.
     */
    private RelativeLayout monthall_rl;
    private TextView agendar_tv;
    private TextView month_tv;
    private TextView week_tv;
    private RelativeLayout sort_rl;
    private TextView sort_tv;
    private RelativeLayout month_rl;
    private RelativeLayout agendar_rl;
    private RelativeLayout week_rl;

    /**
     * Fill for unselected buttons, chosen once in onCreate from backtheme and reused by
     * fragmentrefresh.
     */
    private int backcolor;

    private CircleDBHelper db;
    /**
     * Reads user, circle and saved filter from the preferences file named after the package plus
     * "_preferences". On recreation it rebuilds the fragments map from the children the child
     * fragment manager restored, instead of adding duplicates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        db=new CircleDBHelper(context);
        String packagename=context.getPackageName();
        SharedPreferences sp=context.getSharedPreferences(packagename + "_preferences", Context.MODE_PRIVATE);
        userid=sp.getString("userID", "");
        circleID=sp.getString("circleID", "");
        monthStringsall= context.getResources().getStringArray(R.array.monthStringsall);
        lastshareemail = sp.getString("calendarshowemail", "");
        // Only after recreation: the child FragmentManager reattaches saved children itself, and
        // findFragmentByTag picks them up. Any missing one is added hidden, so all three keys are
        // present afterwards and setfragment never needs to add.
        if (savedInstanceState!=null){
            FragmentTransaction restore=getChildFragmentManager().beginTransaction();
            Fragment monthfragment=getChildFragmentManager().findFragmentByTag("calendar");
            Fragment agendafragment=getChildFragmentManager().findFragmentByTag("agendar");
            Fragment weekfragment=getChildFragmentManager().findFragmentByTag("week");
            if (monthfragment==null){
                monthfragment=new LargeCalendarFragment();
                restore.add(R.id.month_fragment, monthfragment, "calendar").hide(monthfragment);
            }
            fragments.put("calendar",monthfragment);
            if(agendafragment==null){
                agendafragment=new LargeAgendaFragment();
                restore.add(R.id.month_fragment, agendafragment, "agendar").hide(agendafragment);
            }
            fragments.put("agendar",agendafragment);
            if (weekfragment==null){
                weekfragment=new LargeWeekFragment();
                restore.add(R.id.month_fragment, weekfragment, "week").hide(weekfragment);
            }
            fragments.put("week",weekfragment);

            // Shows the child matching whichview. For any other value all three stay hidden here,
            // and setfragment later falls back to the month view.
            if (MyApplication.whichview==2){
                restore.show(monthfragment).hide(agendafragment).hide(weekfragment);
            }else if (MyApplication.whichview==8) {
                restore.show(agendafragment).hide(monthfragment).hide(weekfragment);
            }else if(MyApplication.whichview==10){
                restore.show(weekfragment).hide(monthfragment).hide(agendafragment);
            }
            // The field fragment stays null on this path, so the first setfragment call skips its
            // hide and only shows the chosen child.
            restore.commit();

        }

        // blacktheme for the dark theme, white otherwise; this becomes the unselected fill of all
        // three buttons.
        if (MyApplication.backtheme){
            backcolor=getResources().getColor(R.color.blacktheme);
        }else{
            backcolor=getResources().getColor(R.color.white);
        }
    }

    /**
     * Inflates and wires the views, then initdata ends in setfragment. The first child is
     * therefore attached before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.largeallcalendar,container,false);
        initviews(view);
        initdata();
        return view;
    }

    /**
     * Reads orientation from the context's resources rather than from newConfig. The title row is
     * shown in landscape and hidden in portrait; any other value leaves it unchanged. The month or
     * week child is then told to re-layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            monthall_rl.setVisibility(View.VISIBLE);
        }else if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            monthall_rl.setVisibility(View.GONE);
        }
        setfragmentrefresh(false);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Forwards a configuration change to the shown child: case 2 goes to month and case 10 to
     * week, while agenda (8) gets no call. The instanceof checks also skip when fragment is still
     * null. The boolean argument is not read.
     */
    private void setfragmentrefresh(boolean isfe){
        switch (MyApplication.whichview){
            case 2:
                if (fragment instanceof LargeCalendarFragment){
                    ((LargeCalendarFragment) fragment).onConfigurechange();
                }
                break;
            case 8:

                break;
            case 10:
                if (fragment instanceof LargeWeekFragment){
                    ((LargeWeekFragment) fragment).onConfigurechange();
                }
                break;
        }
    }

    /**
     * Must run before initdata, because setfragment reads the view fields set here.
     */
    private void initviews(View view){
        // Both toolbars belong to the host activity's layout, not to this fragment's view, and
        // must exist there. The listener field is already initialised, since field initialisers
        // run at construction.
        Toolbar toolbarheng=context.findViewById(R.id.toolbarheng);
        toolbarheng.setOnMenuItemClickListener(onMenuItemClick);
        toolbar=context.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        gold_iv= view.findViewById(R.id.gold_iv);

        monthall_rl=view.findViewById(R.id.monthtitle_rl);
        agendar_tv=view.findViewById(R.id.agenda_tv);
        month_tv=view.findViewById(R.id.month_tv);
        week_tv=view.findViewById(R.id.week_tv);
        sort_rl=view.findViewById(R.id.sort_rl);
        sort_tv=view.findViewById(R.id.sort_text);
        today_tv=view.findViewById(R.id.settoday_tv);
        month_rl=view.findViewById(R.id.month_rl);
        agendar_rl=view.findViewById(R.id.agenda_rl);
        week_rl=view.findViewById(R.id.week_rl);

        today_tv.setOnClickListener(this);
        sort_rl.setOnClickListener(this);
        month_rl.setOnClickListener(this);
        week_rl.setOnClickListener(this);
        agendar_rl.setOnClickListener(this);

        // Same orientation rule as onConfigurationChanged, applied at first inflation.
        if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            monthall_rl.setVisibility(View.VISIBLE);
        }else if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            monthall_rl.setVisibility(View.GONE);
        }
        // Theme index 0 to 3 maps to blue, orange, green and purple, using the dark variants when
        // backtheme is set. Any other index leaves both colors at 0 and today_tv with its layout
        // color.
        if (MyApplication.backtheme){
            switch (MyApplication.whichtheme){
                case 0:
                    themeclor=context.getResources().getColor(R.color.blackblue_theme);
                    themealpahcolor=context.getResources().getColor(R.color.blackalphablue_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_bl));
                    break;
                case 1:
                    themeclor=context.getResources().getColor(R.color.blackorange_theme);
                    themealpahcolor=context.getResources().getColor(R.color.blackalphaorange_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_or));
                    break;
                case 2:
                    themeclor=context.getResources().getColor(R.color.blackgreen_theme);
                    themealpahcolor=context.getResources().getColor(R.color.blackalphagreen_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_gr));
                    break;
                case 3:
                    themeclor=context.getResources().getColor(R.color.blackpurple_theme);
                    themealpahcolor=context.getResources().getColor(R.color.blackalphapurple_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_pu));
                    break;
            }
        }else{
            switch (MyApplication.whichtheme){
                case 0:
                    themeclor=context.getResources().getColor(R.color.blue_theme);
                    themealpahcolor=context.getResources().getColor(R.color.alphablue_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_bl));
                    break;
                case 1:
                    themeclor=context.getResources().getColor(R.color.orange_theme);
                    themealpahcolor=context.getResources().getColor(R.color.alphaorange_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_or));
                    break;
                case 2:
                    themeclor=context.getResources().getColor(R.color.green_theme);
                    themealpahcolor=context.getResources().getColor(R.color.alphagreen_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_gr));
                    break;
                case 3:
                    themeclor=context.getResources().getColor(R.color.purple_theme);
                    themealpahcolor=context.getResources().getColor(R.color.alphapurple_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_pu));
                    break;
            }
        }


        // Stroke width and corner radius in pixels, from dip2px for 1 and 5, shared by all nine
        // shapes below.
        int framewidth=DateFormateHelper.dip2px(context,1);
        int conerradios=DateFormateHelper.dip2px(context,5);
        month_tv.setTextColor(themeclor);
        agendar_tv.setTextColor(themeclor);
        week_tv.setTextColor(themeclor);

        // Three shapes per button: translucent fill for focus and press, solid theme fill when
        // selected, backcolor otherwise. All three share the theme-colored stroke.
        GradientDrawable gdsmall=new GradientDrawable();
        gdsmall.setShape(GradientDrawable.RECTANGLE);
        gdsmall.setStroke(framewidth,themeclor);//外框粗细，色值
        gdsmall.setColor(themealpahcolor);//填充色
        // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // this rounds only the two left corners of the month button.
        gdsmall.setCornerRadii(new float[]{conerradios,conerradios,0,0,0,0,conerradios,conerradios});

        GradientDrawable gdsmallselect=new GradientDrawable();
        gdsmallselect.setShape(GradientDrawable.RECTANGLE);
        gdsmallselect.setStroke(framewidth,themeclor);
        gdsmallselect.setColor(themeclor);
        gdsmallselect.setCornerRadii(new float[]{conerradios,conerradios,0,0,0,0,conerradios,conerradios});

        GradientDrawable gdsmallback=new GradientDrawable();
        gdsmallback.setShape(GradientDrawable.RECTANGLE);
        gdsmallback.setStroke(framewidth,themeclor);
        gdsmallback.setColor(backcolor);
        gdsmallback.setCornerRadii(new float[]{conerradios,conerradios,0,0,0,0,conerradios,conerradios});

        // StateListDrawable picks the first entry whose states all match. The empty catch-all set
        // must therefore be added last, or it would shadow every other entry.
        StateListDrawable statesmall=new StateListDrawable();
        statesmall.addState(new int[]{android.R.attr.state_focused}, gdsmall);
        statesmall.addState(new int[]{android.R.attr.state_selected}, gdsmallselect);
        statesmall.addState(new int[]{android.R.attr.state_pressed,-android.R.attr.state_selected}, gdsmall);
        statesmall.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_selected}, gdsmallselect);
        statesmall.addState(new int[]{}, gdsmallback);
        month_rl.setBackgroundDrawable(statesmall);

        // On API 21 and above, the state list is wrapped in a ripple of the theme color and
        // replaces the background set just before. A null mask bounds the ripple by the content
        // drawable.
        if (Build.VERSION.SDK_INT>=21) {
            RippleDrawable rippleDrawable=new RippleDrawable(ColorStateList.valueOf(themeclor),statesmall,null);
            month_rl.setBackground(rippleDrawable);
        }


        // Same three-shape scheme for the agenda button, rounding only the top-right and
        // bottom-right corners.
        GradientDrawable gdmiddle=new GradientDrawable();
        gdmiddle.setShape(GradientDrawable.RECTANGLE);
        gdmiddle.setStroke(framewidth,themeclor);//外框粗细，色值
        gdmiddle.setColor(themealpahcolor);//填充色
        gdmiddle.setCornerRadii(new float[]{0,0,conerradios,conerradios,conerradios,conerradios,0,0});

        GradientDrawable gdmiddleselect=new GradientDrawable();
        gdmiddleselect.setShape(GradientDrawable.RECTANGLE);
        gdmiddleselect.setStroke(framewidth,themeclor);
        gdmiddleselect.setColor(themeclor);
        gdmiddleselect.setCornerRadii(new float[]{0,0,conerradios,conerradios,conerradios,conerradios,0,0});

        GradientDrawable gdmiddleback=new GradientDrawable();
        gdmiddleback.setShape(GradientDrawable.RECTANGLE);
        gdmiddleback.setStroke(framewidth,themeclor);
        gdmiddleback.setColor(backcolor);
        gdmiddleback.setCornerRadii(new float[]{0,0,conerradios,conerradios,conerradios,conerradios,0,0});

        StateListDrawable statemiddle=new StateListDrawable();
        statemiddle.addState(new int[]{android.R.attr.state_focused}, gdmiddle);
        statemiddle.addState(new int[]{android.R.attr.state_selected}, gdmiddleselect);
        statemiddle.addState(new int[]{android.R.attr.state_pressed,-android.R.attr.state_selected}, gdmiddle);
        statemiddle.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_selected}, gdmiddleselect);
        statemiddle.addState(new int[]{}, gdmiddleback);
        agendar_rl.setBackgroundDrawable(statemiddle);

        if (Build.VERSION.SDK_INT>=21) {
            RippleDrawable rippleDrawable=new RippleDrawable(ColorStateList.valueOf(themeclor),statemiddle,null);
            agendar_rl.setBackground(rippleDrawable);
        }

        // Week button shapes have every radius 0, so all four corners are square.
        GradientDrawable gdbig=new GradientDrawable();
        gdbig.setShape(GradientDrawable.RECTANGLE);
        gdbig.setStroke(framewidth,themeclor);//外框粗细，色值
        gdbig.setColor(themealpahcolor);//填充色
        gdbig.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});

        GradientDrawable gdbigselect=new GradientDrawable();
        gdbigselect.setShape(GradientDrawable.RECTANGLE);
        gdbigselect.setStroke(framewidth,themeclor);
        gdbigselect.setColor(themeclor);
        gdbigselect.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});

        GradientDrawable gdbigback=new GradientDrawable();
        gdbigback.setShape(GradientDrawable.RECTANGLE);
        gdbigback.setStroke(framewidth,themeclor);
        gdbigback.setColor(backcolor);
        gdbigback.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});

        StateListDrawable statebig=new StateListDrawable();
        statebig.addState(new int[]{android.R.attr.state_focused}, gdbig);
        statebig.addState(new int[]{android.R.attr.state_selected}, gdbigselect);
        statebig.addState(new int[]{android.R.attr.state_pressed,-android.R.attr.state_selected}, gdbig);
        statebig.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_selected}, gdbigselect);
        statebig.addState(new int[]{}, gdbigback);
        week_rl.setBackgroundDrawable(statebig);

        if (Build.VERSION.SDK_INT>=21) {
            RippleDrawable rippleDrawable=new RippleDrawable(ColorStateList.valueOf(themeclor),statebig,null);
            week_rl.setBackground(rippleDrawable);
        }

    }

    /**
     * Needs db, userid and circleID from onCreate. It builds allemails from the circle members,
     * takes the saved filter (or everyone if nothing was saved), and keeps it only if at least one
     * saved ID is still a member. Example: members u1 and u2 with saved "u3 " give no match, so
     * shareemails becomes "u1 u2 ".
     */
    private void initdata(){
        userDao=db.getuserbyuserID(userid);
        // The result of getuserbyuserID is dereferenced unchecked, so the stored userID must match
        // a database row.
        showothercolors=userDao.getOtherusercolors();
        userDaos=db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);
        shareemails="";
        boolean isemai = false;
        for (int i = 0; i <userDaos.size() ; i++) {
            shareemails=shareemails+userDaos.get(i).getUserID()+" ";
        }
        allemails=shareemails;

        // No saved filter: start with every circle member.
        if (lastshareemail == null || lastshareemail.equals("")) {
            lastshareemail = shareemails;
        }
        shareemails = lastshareemail;
        String[] lastemails = lastshareemail.split(" ");
        for (int i = 0; i < lastemails.length; i++) {
            // Padding both sides with spaces makes the test match whole IDs only. With allemails
            // "u12 u3 ", " u1 " is not found in " u12 u3 ", while " u3 " is.
            if ((" "+allemails).contains(" "+lastemails[i]+" ")) {
                isemai = true;
                break;
            }
        }

        // none of the saved users is in the circle any more: show everyone
        if (!isemai){
            shareemails=allemails;
        }

        // Attaches the child for the current whichview; the filter itself reaches the children
        // only through getshareemail.
        setfragment();
    }


    /**
     * Hides the current child, picks key and button states from whichview, persists defaultview,
     * reuses or creates the child, then shows it. Values other than 2, 8 and 10 behave like 2, but
     * whichview itself is not changed.
     */
    public void setfragment(){
        FragmentTransaction transaction =  getChildFragmentManager().beginTransaction();
        String packagename=context.getPackageName();
        SharedPreferences sp=context.getSharedPreferences(packagename + "_preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor=sp.edit();
        // Hiding the previous child first keeps a single one visible when switching. If the new
        // key maps to the same fragment, the later show undoes this hide within the same
        // transaction.
        if(fragment!=null){
            transaction.hide(fragment);
        }


        // setSelected drives the selected entries of the state lists. The selected button gets
        // white text on the solid theme fill, the others theme text on backcolor.
        if (MyApplication.whichview==2){
            fragmentkey="calendar";
            month_rl.setSelected(true);
            agendar_rl.setSelected(false);
            week_rl.setSelected(false);
            month_tv.setTextColor(context.getResources().getColor(R.color.white));
            agendar_tv.setTextColor(themeclor);
            week_tv.setTextColor(themeclor);
            // defaultview stores 1 for month, 2 for agenda and 3 for week, a numbering different
            // from whichview's 2, 8 and 10.
            editor.putInt("defaultview", 1);
        }else if (MyApplication.whichview==8){
            fragmentkey="agendar";
            month_rl.setSelected(false);
            agendar_rl.setSelected(true);
            week_rl.setSelected(false);
            month_tv.setTextColor(themeclor);
            agendar_tv.setTextColor(context.getResources().getColor(R.color.white));
            week_tv.setTextColor(themeclor);
            editor.putInt("defaultview", 2);
        }else if (MyApplication.whichview==10) {
            fragmentkey="week";
            month_rl.setSelected(false);
            agendar_rl.setSelected(false);
            week_rl.setSelected(true);
            month_tv.setTextColor(themeclor);
            agendar_tv.setTextColor(themeclor);
            week_tv.setTextColor(context.getResources().getColor(R.color.white));
            editor.putInt("defaultview", 3);
        }else{
            fragmentkey="calendar";
            month_rl.setSelected(true);
            agendar_rl.setSelected(false);
            week_rl.setSelected(false);
            month_tv.setTextColor(context.getResources().getColor(R.color.white));
            agendar_tv.setTextColor(themeclor);
            week_tv.setTextColor(themeclor);
            editor.putInt("defaultview", 1);
        }

        // commit writes the preference synchronously before the fragment transaction runs.
        editor.commit();

        if (fragmentkey==null){
            fragmentkey="calendar";
        }
        if(fragments==null){
            fragments=new TreeMap<>();
        }



        // A present key means the child was added here earlier or restored in onCreate. A null
        // value is replaced by a fresh instance of the matching type, stored under the same key.
        if (fragments.containsKey(fragmentkey)){
            fragment=fragments.get(fragmentkey);
            if (fragment==null){
                if (MyApplication.whichview==2){
                    fragment=new LargeCalendarFragment();
                }else if (MyApplication.whichview==8){
                    fragment=new LargeAgendaFragment();
                }else if (MyApplication.whichview==10) {
                    fragment=new LargeWeekFragment();
                }else {
                    fragment=new LargeCalendarFragment();
                }
                fragments.put(fragmentkey,fragment);
            }

        }else {

            // First use of a key: create the child and add it with the key as its tag, the tag
            // onCreate searches for after recreation.
            if (MyApplication.whichview==2){
                fragment=new LargeCalendarFragment();
            }else if (MyApplication.whichview==8){
                fragment=new LargeAgendaFragment();
            }else if (MyApplication.whichview==10) {
                fragment=new LargeWeekFragment();
            }else {
                fragment=new LargeCalendarFragment();
            }
            fragments.put(fragmentkey,fragment);
            transaction.add(R.id.month_fragment, fragment, fragmentkey);
        }

        transaction.show(fragment);
        // commitAllowingStateLoss does not throw when state is already saved; the change may then
        // be lost on recreation.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Month requires MyApplication.isIAB; otherwise CircleGold opens with extra from=0 and request
     * code 1 through this fragment, and whichview stays unchanged. Agenda and week switch
     * directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.agenda_rl:
                MyApplication.whichview=8;
                setfragment();
                break;
            case R.id.month_rl:
                if (MyApplication.isIAB) {
                    MyApplication.whichview=2;
                    setfragment();
                }else{
                    Intent it=new Intent();
                    it.setClass(context, CircleGold.class);
                    it.putExtra("from", 0);
                    startActivityForResult(it,1);
                }
                break;
            case R.id.settoday_tv:
                // Today goes only to the child matching whichview, and only if the map holds it.
                // The three checks are exclusive because whichview has a single value.
                if (MyApplication.whichview==2){

                    if (fragments.containsKey("calendar")&&fragments.get("calendar")!=null){
                        LargeCalendarFragment calendarfragment = (LargeCalendarFragment)fragments.get("calendar");
                        calendarfragment.settoday();
                    }
                }
                if (MyApplication.whichview==8){

                    if (fragments.containsKey("agendar")&&fragments.get("agendar")!=null){
                        LargeAgendaFragment largeAgendaFragment = (LargeAgendaFragment)fragments.get("agendar");
                        largeAgendaFragment.settoday();
                    }
                }
                if (MyApplication.whichview==10){

                    if (fragments.containsKey("week")&&fragments.get("week")!=null){
                        LargeWeekFragment weekFragment = (LargeWeekFragment)fragments.get("week");
                        weekFragment.settoday();
                    }
                }
                break;
            case R.id.sort_rl:
                // The dialog gets members, current filter and labels. setsharegaremeail registers
                // this fragment, so the chosen IDs come back through getshareemail.
                InviatePeopleDialog inviatePeopleDialog=new InviatePeopleDialog(context,userDaos,shareemails,userarray,null,1,true);
                inviatePeopleDialog.show();
                inviatePeopleDialog.setsharegaremeail(this);
                break;
            case R.id.week_rl:
                MyApplication.whichview=10;
                setfragment();
                break;

        }
    }

    /**
     * Replaces the filter without forwarding it to the children, unlike getshareemail.
     */
    public void setparentshareemails(String emails){
        this.shareemails =emails;
    }


    /**
     * Runs after onCreateView on every resume. It reloads the saved filter when
     * MyApplication.changeshowwho is set, reloads members, and trims the filter to current members
     * in member order, falling back to everyone when none remain. Finally it rebuilds the dialog
     * labels.
     */
    @Override
    public void onResume() {
        boolean isemail = false;

        super.onResume();
        if (MyApplication.isIAB){
            gold_iv.setVisibility(View.GONE);
        }else{
            gold_iv.setVisibility(View.VISIBLE);
        }

        String packagename=context.getPackageName();
        SharedPreferences sp=context.getSharedPreferences(packagename + "_preferences", Context.MODE_PRIVATE);
        // The flag is cleared here, so the reload and the push to the children happen once per
        // change.
        if (MyApplication.changeshowwho){
            lastshareemail = sp.getString("calendarshowemail", "");
            if (lastshareemail!=null&&!lastshareemail.equals("")){
                shareemails=lastshareemail;
                getshareemail(shareemails);
            }
            MyApplication.changeshowwho=false;
        }


        // userid is re-read from preferences, but circleID keeps the value read in onCreate.
        userid=sp.getString("userID", "");
        userDao=db.getuserbyuserID(userid);
        showothercolors=userDao.getOtherusercolors();
        userDaos=db.getuserbycircleidandsetcolor(circleID, showothercolors, userid);
        // Copy of the filter taken before shareemails is rebuilt below.
        String[] currentemils=shareemails.split(" ");

        allemails="";
        for (int i = 0; i <userDaos.size() ; i++) {
            allemails=allemails+userDaos.get(i).getUserID()+" ";
        }

        String[] emails=shareemails.split(" ");

        for (int i = 0; i <emails.length ; i++) {
            if ((" "+allemails).contains(" "+emails[i]+" ")){
                isemail=true;
                break;
            }
        }

        // Example: members u1, u2, u3 with filter "u3 u1 " give "u1 u3 ", because the outer loop
        // follows member order. A filter naming no member becomes allemails. An ID listed twice in
        // the filter is appended twice.
        if (!isemail) {
            shareemails = allemails;
        }else{
            shareemails="";
            for (int i = 0; i <userDaos.size() ; i++) {
                for(int j=0;j<currentemils.length;j++){
                    // equals compares whole IDs, so no space padding is needed here.
                    if (userDaos.get(i).getUserID().equals(currentemils[j])) {
                        shareemails = shareemails + userDaos.get(i).getUserID() + " ";
                    }
                }
            }
        }

        // With no members, both the labels and the filter end empty.
        if (userDaos.size()==0){
            userarray.clear();
            if (userDaos.size()>1) userarray.add("All");
            for (int i = 0; i <userDaos.size() ; i++) {
                if (userDaos.get(i).getUserName()==null){
                    userarray.add(userDaos.get(i).getUserEmail());
                }else{
                    userarray.add(userDaos.get(i).getUserName());
                }
            }

            shareemails="";
            for (int i = 0; i <userDaos.size() ; i++) {
                shareemails=shareemails+userDaos.get(i).getUserID()+" ";
            }

        }else if (userDaos.size() ==1){
            // A single member gets no "All" entry.
            userarray.clear();
            for (int i = 0; i <userDaos.size() ; i++) {
                if (userDaos.get(i).getUserName()==null){
                    userarray.add(userDaos.get(i).getUserEmail());
                }else{
                    userarray.add(userDaos.get(i).getUserName());
                }
            }
        }else{
            // Two or more members: "All" precedes the member labels.
            userarray.clear();
            userarray.add("All");
            for (int i = 0; i <userDaos.size() ; i++) {
                if (userDaos.get(i).getUserName()==null){
                    userarray.add(userDaos.get(i).getUserEmail());
                }else{
                    userarray.add(userDaos.get(i).getUserName());
                }
            }
        }
    }


    /**
     * Stores the IDs and forwards them to each child present in the map, hidden or shown, so
     * switching views keeps the same filter.
     */
    @Override
    public void getshareemail(String emails) {
        shareemails=emails;

        if (fragments.containsKey("calendar")&&fragments.get("calendar")!=null){
            LargeCalendarFragment calendarfragment = (LargeCalendarFragment)fragments.get("calendar");
            calendarfragment.setchildshareemail(emails);
        }
        if(fragments.containsKey("agendar")&&fragments.get("agendar")!=null) {
            LargeAgendaFragment largeAgendaFragment = (LargeAgendaFragment)fragments.get("agendar");
            largeAgendaFragment.setchildshareemail(emails);
        }
        if (fragments.containsKey("week")&&fragments.get("week")!=null){
            LargeWeekFragment weekFragment = (LargeWeekFragment)fragments.get("week");
            weekFragment.setchildshareemail(emails);
        }
    }



    /**
     * Shared by both toolbars. title_coll_rl opens the people dialog as sort_rl does,
     * title_today_rl mirrors settoday_tv, and title_christmas_rl starts ChristmasActivity. Every
     * item reports the click as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id){
                case R.id.title_coll_rl:
                    InviatePeopleDialog  inviatePeopleDialog=new InviatePeopleDialog(context, userDaos, shareemails, userarray, null, 1,true);
                    inviatePeopleDialog.show();
                    inviatePeopleDialog.setsharegaremeail(LargeCalendarAllFragment.this);
                    break;
                case R.id.title_today_rl:
                    if (MyApplication.whichview==2){

                        if (fragments.containsKey("calendar")&&fragments.get("calendar")!=null){
                            LargeCalendarFragment calendarfragment = (LargeCalendarFragment)fragments.get("calendar");
                            calendarfragment.settoday();
                        }
                    }
                    if (MyApplication.whichview==8){

                        if (fragments.containsKey("agendar")&&fragments.get("agendar")!=null) {
                            LargeAgendaFragment largeAgendaFragment = (LargeAgendaFragment) fragments.get("agendar");
                            largeAgendaFragment.settoday();
                        }
                    }
                    if (MyApplication.whichview==10){

                        if (fragments.containsKey("week")&&fragments.get("week")!=null){
                            LargeWeekFragment weekFragment = (LargeWeekFragment) fragments.get("week");
                            weekFragment.settoday();
                        }
                    }
                    break;
                case R.id.title_christmas_rl:
                    Intent it=new Intent();
                    it.setClass(context, ChristmasActivity.class);
                    // Started from the host activity, so the result for request code 1 goes to the
                    // activity rather than to this fragment.
                    context.startActivityForResult(it,1);

                    break;
            }
            return true;
        }
    };

    /**
     * Forwards the flag to every child in the map. Only when isrefresh is true does it also
     * reapply font sizes, theme colors, backgrounds and selection text colors.
     */
    @Override
    public void fragmentrefresh(boolean isrefresh) {

        if (fragments.containsKey("calendar")&&fragments.get("calendar")!=null){
            LargeCalendarFragment calendarfragment = (LargeCalendarFragment)fragments.get("calendar");
            calendarfragment.fragmentrefresh(isrefresh);
        }
        if(fragments.containsKey("agendar")&&fragments.get("agendar")!=null) {
            LargeAgendaFragment largeAgendaFragment = (LargeAgendaFragment)fragments.get("agendar");
            largeAgendaFragment.fragmentrefresh(isrefresh);
        }
        if (fragments.containsKey("week")&&fragments.get("week")!=null){
            LargeWeekFragment weekFragment = (LargeWeekFragment)fragments.get("week");
            weekFragment.fragmentrefresh(isrefresh);
        }

        if (isrefresh) {

            setfontsize();

            // Same theme table as initviews, with backtheme choosing the dark variant inline;
            // backcolor keeps the value from onCreate.
            switch (MyApplication.whichtheme){
                case 0:
                    themeclor=context.getResources().getColor(MyApplication.backtheme?R.color.blackblue_theme:R.color.blue_theme);
                    themealpahcolor=context.getResources().getColor(MyApplication.backtheme?R.color.blackalphablue_theme:R.color.alphablue_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_bl));
                    break;
                case 1:
                    themeclor=context.getResources().getColor(MyApplication.backtheme?R.color.blackorange_theme:R.color.orange_theme);
                    themealpahcolor=context.getResources().getColor(MyApplication.backtheme?R.color.blackalphaorange_theme:R.color.alphaorange_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_or));
                    break;
                case 2:
                    themeclor=context.getResources().getColor(MyApplication.backtheme?R.color.blackgreen_theme:R.color.green_theme);
                    themealpahcolor=context.getResources().getColor(MyApplication.backtheme?R.color.blackalphagreen_theme:R.color.alphagreen_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_gr));
                    break;
                case 3:
                    themeclor=context.getResources().getColor(MyApplication.backtheme?R.color.blackpurple_theme:R.color.purple_theme);
                    themealpahcolor=context.getResources().getColor(MyApplication.backtheme?R.color.blackalphapurple_theme:R.color.alphapurple_theme);
                    today_tv.setTextColor(context.getResources().getColorStateList(R.drawable.calendar_textview_back_pu));
                    break;
            }
            int framewidth= DateFormateHelper.dip2px(context,1);
            int conerradios=DateFormateHelper.dip2px(context,5);
            month_tv.setTextColor(themeclor);
            agendar_tv.setTextColor(themeclor);
            week_tv.setTextColor(themeclor);

            GradientDrawable gdsmall=new GradientDrawable();
            gdsmall.setShape(GradientDrawable.RECTANGLE);
            gdsmall.setStroke(framewidth,themeclor);//外框粗细，色值
            gdsmall.setColor(themealpahcolor);//填充色
            gdsmall.setCornerRadii(new float[]{conerradios,conerradios,0,0,0,0,conerradios,conerradios});

            GradientDrawable gdsmallselect=new GradientDrawable();
            gdsmallselect.setShape(GradientDrawable.RECTANGLE);
            gdsmallselect.setStroke(framewidth,themeclor);
            gdsmallselect.setColor(themeclor);
            gdsmallselect.setCornerRadii(new float[]{conerradios,conerradios,0,0,0,0,conerradios,conerradios});

            GradientDrawable gdsmallback=new GradientDrawable();
            gdsmallback.setShape(GradientDrawable.RECTANGLE);
            gdsmallback.setStroke(framewidth,themeclor);
            gdsmallback.setColor(backcolor);
            gdsmallback.setCornerRadii(new float[]{conerradios,conerradios,0,0,0,0,conerradios,conerradios});


            // These rebuilt backgrounds are set directly, without the ripple wrapper that
            // initviews adds on API 21 and above.
            StateListDrawable statesmall=new StateListDrawable();
            statesmall.addState(new int[]{android.R.attr.state_focused}, gdsmall);
            statesmall.addState(new int[]{android.R.attr.state_selected}, gdsmallselect);
            statesmall.addState(new int[]{android.R.attr.state_pressed,-android.R.attr.state_selected}, gdsmall);
            statesmall.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_selected}, gdsmallselect);
            statesmall.addState(new int[]{}, gdsmallback);
            month_rl.setBackgroundDrawable(statesmall);



            GradientDrawable gdmiddle=new GradientDrawable();
            gdmiddle.setShape(GradientDrawable.RECTANGLE);
            gdmiddle.setStroke(framewidth,themeclor);//外框粗细，色值
            gdmiddle.setColor(themealpahcolor);//填充色
            gdmiddle.setCornerRadii(new float[]{0,0,conerradios,conerradios,conerradios,conerradios,0,0});

            GradientDrawable gdmiddleselect=new GradientDrawable();
            gdmiddleselect.setShape(GradientDrawable.RECTANGLE);
            gdmiddleselect.setStroke(framewidth,themeclor);
            gdmiddleselect.setColor(themeclor);
            gdmiddleselect.setCornerRadii(new float[]{0,0,conerradios,conerradios,conerradios,conerradios,0,0});

            GradientDrawable gdmiddleback=new GradientDrawable();
            gdmiddleback.setShape(GradientDrawable.RECTANGLE);
            gdmiddleback.setStroke(framewidth,themeclor);
            gdmiddleback.setColor(backcolor);
            gdmiddleback.setCornerRadii(new float[]{0,0,conerradios,conerradios,conerradios,conerradios,0,0});

            StateListDrawable statemiddle=new StateListDrawable();
            statemiddle.addState(new int[]{android.R.attr.state_focused}, gdmiddle);
            statemiddle.addState(new int[]{android.R.attr.state_selected}, gdmiddleselect);
            statemiddle.addState(new int[]{android.R.attr.state_pressed,-android.R.attr.state_selected}, gdmiddle);
            statemiddle.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_selected}, gdmiddleselect);
            statemiddle.addState(new int[]{}, gdmiddleback);
            agendar_rl.setBackgroundDrawable(statemiddle);

            GradientDrawable gdbig=new GradientDrawable();
            gdbig.setShape(GradientDrawable.RECTANGLE);
            gdbig.setStroke(framewidth,themeclor);//外框粗细，色值
            gdbig.setColor(themealpahcolor);//填充色
            gdbig.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});

            GradientDrawable gdbigselect=new GradientDrawable();
            gdbigselect.setShape(GradientDrawable.RECTANGLE);
            gdbigselect.setStroke(framewidth,themeclor);
            gdbigselect.setColor(themeclor);
            gdbigselect.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});

            GradientDrawable gdbigback=new GradientDrawable();
            gdbigback.setShape(GradientDrawable.RECTANGLE);
            gdbigback.setStroke(framewidth,themeclor);
            gdbigback.setColor(backcolor);
            gdbigback.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});

            StateListDrawable statebig=new StateListDrawable();
            statebig.addState(new int[]{android.R.attr.state_focused}, gdbig);
            statebig.addState(new int[]{android.R.attr.state_selected}, gdbigselect);
            statebig.addState(new int[]{android.R.attr.state_pressed,-android.R.attr.state_selected}, gdbig);
            statebig.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_selected}, gdbigselect);
            statebig.addState(new int[]{}, gdbigback);
            week_rl.setBackgroundDrawable(statebig);

            // The views keep their selected flags from setfragment, so the new state lists pick
            // them up and only the text colors need resetting. A whichview outside 2, 8 and 10
            // leaves all three labels in the theme color.
            if (MyApplication.whichview==2){
                month_tv.setTextColor(context.getResources().getColor(R.color.white));
                agendar_tv.setTextColor(themeclor);
                week_tv.setTextColor(themeclor);
            }else if (MyApplication.whichview==8){
                month_tv.setTextColor(themeclor);
                agendar_tv.setTextColor(context.getResources().getColor(R.color.white));
                week_tv.setTextColor(themeclor);
            }else if (MyApplication.whichview==10) {
                month_tv.setTextColor(themeclor);
                agendar_tv.setTextColor(themeclor);
                week_tv.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Size 18 when DisplayTextSize is 2, otherwise 16; TextView.setTextSize(float) takes scaled
     * pixels.
     */
    private void setfontsize(){
        if (MyApplication.DisplayTextSize==2){
            month_tv.setTextSize(18);
            agendar_tv.setTextSize(18);
            week_tv.setTextSize(18);
            sort_tv.setTextSize(18);
            today_tv.setTextSize(18);
        }else{
            month_tv.setTextSize(16);
            agendar_tv.setTextSize(16);
            week_tv.setTextSize(16);
            sort_tv.setTextSize(16);
            today_tv.setTextSize(16);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
