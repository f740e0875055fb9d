/*
 * Shows one task or shopping list, picked by the pk argument, as a flat RecyclerView list in which
 * each top-level task is followed by its subtasks. From this screen the user can add, open,
 * complete, reorder, move, delete and export items. setdata rebuilds the display lists and the
 * parent-to-subtasks map from CircleDBHelper, and refresh hands them to the adapter; nearly every
 * action writes to the database first and then calls refresh. A long press enters an edit mode
 * whose selection is kept in checkedstr and the items' isedit flags, and swaps the host toolbar's
 * menu items. Drag, swipe and click callbacks all index into allshowtasks, so it must match what
 * the adapter shows.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.activity.EditSubTask;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.TasksListItemRecycleAdapter;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.TaskSortDailog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.impletems.TaskNotififidataset;
import com.obrevio.famcal.impletems.TaskSortInterface;
import com.obrevio.famcal.itemtouch.MyItemSlideCallback;
import com.obrevio.famcal.itemtouch.MyItemTouchHelper;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Serves as the listener for several callback interfaces. refresh, getdate, chooseok and
 * fragmentrefresh all end by re-reading the list from the database, and onClick handles both the
 * priority star and the add button.
 */
public class TasksListItemFragment extends Fragment implements LongClickInterface, View.OnClickListener, TaskNotififidataset, ActivityInterface, TaskSortInterface {

    /**
     * Host activity, captured in onCreate. It supplies resources, the toolbar and title views, and
     * the system services; setonNativityclick and onkeydown also cast it to MainActivity or
     * LargeMainActivity when leaving the list.
     */
    private Activity context;
    private CircleDBHelper db;
    /**
     * Local primary key of the list on screen, read from the fragment arguments. setdata looks the
     * list row up by this key in the user's circle.
     */
    private String pk;
    /**
     * The list row itself, reloaded on every setdata. Its local PK is the parent key given to
     * top-level items (new tasks, promoted subtasks, drops between groups), and its title fills
     * the toolbar title and the export header. It stays null if the row is never found.
     */
    private TaskDao tasklist;
    private GregorianCalendar gc;
    /**
     * Flat display list: each shown parent followed by its shown subtasks. setdata replaces it
     * with a new object, so every rebuild must be followed by newadapter.setdata. The drag code
     * reorders and trims it in place, and adapter positions index into it.
     */
    private ArrayList<TaskDao> allshowtasks = new ArrayList<>();
    /**
     * Top-level items of the list as loaded by setdata, sorted with spHelper.comparator. Status
     * changes use it to find a subtask's parent by matching the subtask's FK.
     */
    private ArrayList<TaskDao> taskslists = new ArrayList<>();
    /**
     * The parents that are actually displayed: all of taskslists when completed items are shown,
     * otherwise only those with status 0. They are in the same order as the parents in
     * allshowtasks, and longclick relies on that to convert a parent's position once the subtasks
     * have been removed.
     */
    private ArrayList<TaskDao> showtaskslists = new ArrayList<>();
    private ArrayList<TaskDao> subtasks = new ArrayList<>();
    /**
     * Every parent followed by all of its subtasks, before any completion filter. It is cleared in
     * place on each setdata, and "delete all" sends this whole list to the database.
     */
    private ArrayList<TaskDao> alltasks = new ArrayList<>();
    private RecyclerView recyclerView;
    private TasksListItemRecycleAdapter newadapter;
    private Toolbar toolbar;
    private FloatingActionButton add_iv;
    private TextView title_tv;
    private MenuItem checkall_menu, uncheckall_menu, deleteall_menu, export_menu;
    private MenuItem delete_menu;
    private MenuItem completed_menu;
    private MenuItem uncompleted_menu;
    private MenuItem title_tasksort_menu;
    private MenuItem order_menu;
    private LinearLayout show_lin;
    private ImageView notask_iv;
    /**
     * True while edit mode is active. A long press sets it, and setonNativityclick or onkeydown
     * clears it. Taps then toggle selection instead of opening an editor, and fragmentrefresh
     * skips its refresh.
     */
    private boolean isedit;
    /**
     * Maps a parent's local PK to its subtasks in comparator order. Parents without subtasks get
     * no entry, so lookups can return null, and every caller checks for null or empty. It is
     * cleared in place, so the adapter keeps holding the same map object.
     */
    private TreeMap<String, ArrayList<TaskDao>> tasksmap = new TreeMap<String, ArrayList<TaskDao>>();
    private boolean isLongPressDragEnabled = true;
    /**
     * Local PKs of selected items. It outlives setdata rebuilds: setdata sets isedit again on
     * every item whose PK is here, so a selection survives a refresh. Entries are removed as
     * actions consume them, and all are cleared when edit mode ends.
     */
    private ArrayList<String> checkedstr = new ArrayList<>();
    private SPHelper spHelper;
    private MyItemSlideCallback callback;
    private MyItemTouchHelper helper;
    /**
     * Parent key of the subtask that was long-pressed, or "" when a parent was pressed. onMove and
     * isDragFinish compare it with a neighbour's FK to tell whether the dragged subtask is still
     * next to its own siblings.
     */
    private String presssubtaskfk;
    /**
     * True when the pressed item is a parent that has subtasks. In that case longclick strips
     * every subtask out of allshowtasks, so during that drag the positions refer only to parents.
     */
    private boolean ispresslist;
    /**
     * Start and end positions of the current drag. longclick seeds both with the pressed position,
     * onMove updates them on each accepted step, and isDragFinish treats dragto as the drop slot.
     */
    private int dragfrom;
    private int dragto;
    private EditText newtask_et;
    private RelativeLayout priority_rl;
    private ImageView priority_iv;
    private String circleID;
    private int duesoon;

    /**
     * Theme-dependent highlight colour chosen in setbacktheme and passed to the swipe/drag
     * callback.
     */
    private int selectedcolor;

    private LongClick longClick;
    private View guide;
    private RelativeLayout parent;

    private UserDao userDao;
    private String userid;
    private int projectsortype;

    /**
     * Priority for the next quick-add item: 0 for normal, 1 for starred. The star toggles it, and
     * it falls back to 0 after one starred item is saved.
     */
    private int priorit = 0;

    /**
     * Position at the moment of the long press, in the same coordinates as dragto. isDragFinish
     * writes nothing to the database when the two are equal.
     */
    private int pressposition;
    /**
     * True when edit mode was entered while manual order was active, false under alphabetical
     * order. The callback reads it through islongmode, and it is passed to the adapter through
     * setsort.
     */
    private boolean issort;
    private boolean isshopping;
    /**
     * The add button checks for shared lists only when this is 3, 4 or 5.
     */
    private int fromwhich;

    /**
     * Whether completed items are shown. setdata reloads it from spHelper on every rebuild and
     * uses it to pick between the two filling loops.
     */
    private boolean showcom = true;
    /**
     * Copy of spHelper.isUncompletedup taken in onItemLongClick. isDragFinish uses this copy,
     * while onMove and isPressDragEnabled read the preference directly.
     */
    private boolean isuncompletedup = false;

    /**
     * The handler is built when the fragment is constructed, so it uses that thread's looper.
     * Message 0 is sent from a background thread one second after initdata highlights an item, and
     * it calls setSelecteditem(0,false) on the adapter if the adapter exists.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==0){
                if (newadapter!=null){
                    newadapter.setSelecteditem(0,false);
                }
            }
            return false;
        }
    });

    /**
     * These are kept as fields so that both the guide's own tap handler and onDestroy can cancel
     * them.
     */
    private TranslateAnimation animation,slowanimation;

    /**
     * Stores the list key and the shopping flag as fragment arguments rather than fields, so they
     * come back in onCreate after the system recreates the fragment. isshopping switches texts,
     * icons, delete messages and the view chosen when leaving.
     */
    public static Fragment getInstance(String pk,boolean isshopping){
        TasksListItemFragment tasksListItemFragment = new TasksListItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pk",pk);
        bundle.putBoolean("isshopping",isshopping);
        tasksListItemFragment.setArguments(bundle);
        return tasksListItemFragment;
    }
    /**
     * Loads the arguments and the current user before any view exists. When there are no
     * arguments, pk stays null and isshopping stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new CircleDBHelper(getActivity());
        context = getActivity();
        spHelper = SPHelper.getInstance(context);
        Bundle bundle = getArguments();
        if (bundle!=null){
            pk=bundle.getString("pk");
            isshopping = bundle.getBoolean("isshopping");
        }

        // Stores 2 under "shoppingwhich" or "taskwhich" in the preferences file named after the
        // package, the same file that holds "userID". commit() writes synchronously.
        String packgename =  context.getPackageName();
        SharedPreferences sharedPreferences =  context.getSharedPreferences(packgename + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isshopping){
            editor.putInt("shoppingwhich",2);
        }else {
            editor.putInt("taskwhich",2);
        }
        editor.commit();
        // A missing "userID" becomes "". The next lines call methods on the returned UserDao
        // straight away, so a user row must exist for the stored id.
        userid =  sharedPreferences.getString("userID","");
        userDao = db.getuserbyuserID(userid);
        circleID = userDao.getCircleID();
        // Builds the LongClick helper for this circle and user and registers this fragment as its
        // listener.
        longClick = new LongClick(context,circleID, db, userDao);
        longClick.addlongclick(this);
        duesoon = 1+ userDao.getUpComingMean();
    }

    /**
     * initviews must run before initdata, because setbacktheme and setdata write to the EditText,
     * image and title views that initviews looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tasklistfragment, container,false);
        initviews(view);
        initdata();

        return view;
    }

    /**
     * Applies the dark or light colours and the empty-list picture. On the first call from
     * initdata the callback does not exist yet, which is why it is null-checked; initdata then
     * passes selectedcolor to it itself, and onResume calls this again after a change.
     */
    private void setbacktheme() {
        if (MyApplication.backtheme){
            newtask_et.setTextColor(context.getResources().getColor(R.color.blackthemetextcolor));
            newtask_et.setHintTextColor(context.getResources().getColor(R.color.blackgraytext));
            if (isshopping) {
                notask_iv.setImageResource(R.drawable.no_shopping_black);
            }else {
                notask_iv.setImageResource(R.drawable.no_task_black);
            }
            selectedcolor = context.getResources().getColor(R.color.blackselected_color);
        }else {
            newtask_et.setTextColor(context.getResources().getColor(R.color.circle_black));
            if (isshopping) {
                notask_iv.setImageResource(R.drawable.no_shopping);
            }else {
                notask_iv.setImageResource(R.drawable.no_task);
            }
            selectedcolor = context.getResources().getColor(R.color.selected_color);
        }
        if (callback!=null){
            callback.setcolor(selectedcolor);
        }
    }

    /**
     * The toolbar and the title TextView belong to the host activity, so they are found through
     * context rather than the fragment view. Setting the menu listener here replaces whatever
     * listener the toolbar had before.
     */
    private void initviews(View view){
        toolbar = context.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        completed_menu = toolbar.getMenu().findItem(R.id.completed_rl);
        uncompleted_menu = toolbar.getMenu().findItem(R.id.uncompleted_rl);
        delete_menu = toolbar.getMenu().findItem(R.id.delete_rl);
        title_tasksort_menu = toolbar.getMenu().findItem(R.id.title_tasksort_rl);
        order_menu = toolbar.getMenu().findItem(R.id.order_rl);
        uncheckall_menu = toolbar.getMenu().findItem(R.id.uncheckall_rl);
        checkall_menu = toolbar.getMenu().findItem(R.id.checkall_rl);
        deleteall_menu = toolbar.getMenu().findItem(R.id.deleteall_rl);
        export_menu = toolbar.getMenu().findItem(R.id.export_rl);
        newtask_et = view.findViewById(R.id.newtask_et);
        priority_rl = view.findViewById(R.id.priority_rl);
        priority_iv = view.findViewById(R.id.priority_iv);
        // The order item's title names the order the user would switch to, not the current one.
        // onMenuItemClick keeps this inverted wording when it flips the setting.
        if (spHelper.isSortbyalphat()){
            order_menu.setTitle(R.string.orderbycreatetime);
        }else {
            order_menu.setTitle(R.string.orderbyalpha);
        }
        show_lin = view.findViewById(R.id.noitem_lin);
        title_tv = context.findViewById(R.id.mian_title_tv);
        title_tv.setVisibility(View.VISIBLE);
        add_iv = view.findViewById(R.id.add_iv);

        recyclerView = view.findViewById(R.id.recyleview);
        priority_rl.setOnClickListener(this);
        add_iv.setOnClickListener(this);
        TextView notask_tv = view.findViewById(R.id.notask_tv);
        notask_iv = view.findViewById(R.id.no_taskiv);


        if (isshopping){
            notask_tv.setText(context.getResources().getString(R.string.noshoppingtip));
            newtask_et.setHint(context.getResources().getString(R.string.additem));
        }else {
            notask_tv.setText(context.getResources().getString(R.string.notask));
            newtask_et.setHint(context.getResources().getString(R.string.addtask));
        }
        newtask_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Only the IME "done" action saves. An empty title shows a tip and saves nothing;
                // other actions return false so the widget's default handling goes ahead.
                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (newtask_et.getText().toString().equals("")){
                        Toast.makeText(context, R.string.notasknametip, Toast.LENGTH_SHORT).show();
                    }else {
                        // Saves the item as open (status 0) with the current star priority. It is
                        // placed directly under this list as a top-level item.
                        savetask(newtask_et.getText().toString(),0,priorit);
                        MyApplication.needupdate = true;
                        // setdata replaces allshowtasks with a new list, so the adapter must be
                        // given the new object right away or it keeps showing the old one.
                        setdata();
                        newadapter.setdata(allshowtasks,tasksmap);
                        newtask_et.setText("");
                        if (priorit==1){
                            priorit = 0;
                            priority_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.wujiaoxing));
                        }
                    }

                    // Returning true marks the done action as handled, so the default done
                    // behaviour does not run.
                    return true;
                }
                return false;
            }
        });

        newtask_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the field loses focus, the soft keyboard is hidden using the field's window
                // token.
                if (!b){
                    InputMethodManager imm = (InputMethodManager)context.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newtask_et.getWindowToken(), 0);
                }
            }
        });

    }


    /**
     * Shows a one-time gesture guide over row v. It adds an overlay layout into the host's all_rl,
     * puts a bitmap snapshot of the row in it at the row's screen height, and animates a hand and
     * a strip sliding left. A null v does nothing.
     */
    private void dimBackground(View v) {
        if (v!=null){
            View decorView = context.getWindow().getDecorView();
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            // parent and guide are kept in fields so the overlay, which sits in the activity's
            // view tree, can be removed later by a tap or by onDestroy.
            parent = decorView.findViewById(R.id.all_rl);
            guide = LayoutInflater.from(context).inflate(R.layout.guideactivity,null);
            parent.addView(guide);
            // Copies the row's drawing cache into a new bitmap before turning the cache off.
            // Disabling the cache frees it, so the copy is what keeps the image alive.
            v.setDrawingCacheEnabled(true);

            Bitmap bmps = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            ImageView iv = new ImageView(context);
            iv.setImageBitmap(bmps);//显示图像
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(v.getWidth(), v.getHeight());
            iv.setLayoutParams(layoutParams);
            RelativeLayout all_rl = guide.findViewById(R.id.all_rl);
            RelativeLayout guide_rl = guide.findViewById(R.id.guide_rl);
            RelativeLayout left_all = guide.findViewById(R.id.left_all);
            ImageView iv_show = guide.findViewById(R.id.iv);
            ImageView move_iv = guide.findViewById(R.id.move_iv);
            // location[1] is the row's top edge in screen pixels, so the hand icon and the strip
            // line up with the snapshot.
            iv_show.setTranslationY(location[1]);
            guide_rl.setTranslationY(location[1]);
            left_all.addView(iv);


            int guidetextcolor;
            if (MyApplication.backtheme){
                guidetextcolor = context.getResources().getColor(R.color.white);
                all_rl.setBackgroundColor(context.getResources().getColor(R.color.guidealphablacktheme));
            }else {
                guidetextcolor = context.getResources().getColor(R.color.tasks_gray);
                all_rl.setBackgroundColor(context.getResources().getColor(R.color.guidealphawhitetheme));
            }
            // Tints the hand icon white on the dark theme and gray on the light one, matching the
            // dimmed backdrop colour chosen just above.
            iv_show.getDrawable().setColorFilter(guidetextcolor, PorterDuff.Mode.SRC_IN);

            // The demo row is child 1. When the row at index 1 is a parent, the move arrow is
            // turned 180 degrees.
            if (allshowtasks!=null&&allshowtasks.size()>1){
                if (allshowtasks.get(1).isIsparenttask()){
                    move_iv.setRotation(180);
                }
            }
            // Both animations slide left, by 128 dp and 108 dp, over one second each; a repeat
            // count of -1 means they loop until cancelled. The different distances move the strip
            // and the hand at different speeds.
            animation = new TranslateAnimation(0f,-DateFormateHelper.dip2px(context,128),0f,0);
            animation.setDuration(1000);
            animation.setRepeatCount(-1);
            guide_rl.setAnimation(animation);
            animation.start();
            slowanimation = new TranslateAnimation(0f,-DateFormateHelper.dip2px(context,108),0f,0);
            slowanimation.setDuration(1000);
            slowanimation.setRepeatCount(-1);
            iv_show.setAnimation(slowanimation);
            slowanimation.start();
            // The guide is marked as shown as soon as it appears, so it will not come back even if
            // the user never taps it.
            spHelper.setHasShowGuide(true);
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (animation!=null){
                        animation.cancel();
                    }
                    if (slowanimation!=null){
                        slowanimation.cancel();
                    }
                    if (parent!=null){
                        if (guide!=null){
                            parent.removeView(guide);
                        }
                    }
                }
            });
        }



    }

    /**
     * Called once from onCreateView. It loads the data, builds the adapter on allshowtasks and
     * tasksmap, attaches the drag and swipe helper, wires up item clicks, handles a pending
     * highlight, and shows the list menu items.
     */
    private void initdata() {
        setbacktheme();
        setdata();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        newadapter = new TasksListItemRecycleAdapter(context,allshowtasks,tasksmap);
        recyclerView.setAdapter(newadapter);

        // The guide needs a laid-out row, so it waits for the first pre-draw. It only runs when at
        // least two rows exist, and it uses child 1, the second visible row.
        if (!spHelper.isHasShowGuide()){
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (allshowtasks!=null&&allshowtasks.size()>1){
                        dimBackground(recyclerView.getChildAt(1));
                    }
                    // The listener removes itself so the guide is attempted only once. Returning
                    // true lets this frame draw.
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }



         callback = new MyItemSlideCallback(new MyItemSlideCallback.MyCallback() {
            @Override
            public boolean onMove(RecyclerView recyclerView1, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

                // Decides whether the dragged item may step from fromPos to toPos. Every check
                // only matters when completed items are kept at the bottom (isUncompletedup);
                // otherwise every move is accepted.
                int fromPos = source.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                boolean move = true;
                // When a whole parent is being dragged, only parents are on screen, so the only
                // rule is never to land on a completed parent.
                if (ispresslist){
                    if (spHelper.isUncompletedup()){
                        if (allshowtasks.get(toPos).getTpStatus()==1){
                            move=false;
                        }
                    }
                }else {
                    if (spHelper.isUncompletedup()){
                        // Moving down. If the target is a completed parent, the move is blocked
                        // when the target is the last row or the next row is another parent. In
                        // other words, the dragged item may pass a completed parent only when that
                        // parent has subtasks following it.
                        if (fromPos<toPos){
                            if (allshowtasks.get(toPos).isIsparenttask()){
                                if (allshowtasks.get(toPos).getTpStatus()==1){
                                    if (toPos != allshowtasks.size()-1){
                                        if ((toPos+1) < allshowtasks.size()){
                                            if (allshowtasks.get(toPos+1).isIsparenttask()){
                                                move=false;
                                            }
                                        }
                                    }else {
                                        move=false;
                                    }
                                }

                            }else {
                                // The target is the last subtask of its group. If the dragged
                                // subtask comes from that same group and the target is completed,
                                // the move is blocked; otherwise the upward scan below decides.
                                if ((toPos+1) < allshowtasks.size()&&allshowtasks.get(toPos+1).isIsparenttask()){
                                    if (!presssubtaskfk.equals("")
                                            &&presssubtaskfk.equals(allshowtasks.get(toPos).getTpLocalFK())
                                            &&allshowtasks.get(toPos).getTpStatus()==1){
                                        move = false;
                                    }else {
                                        // blocked when any completed parent lies above the target
                                        for (int i =toPos-1; i>=0; i--){
                                            if (allshowtasks.get(i).isIsparenttask()&&allshowtasks.get(i).getTpStatus()==1){
                                                move = false;
                                                break;
                                            }
                                        }
                                    }
                                }else {
                                    // A subtask in the middle of a group, or the very last row,
                                    // cannot be taken over when it is completed.
                                    if (allshowtasks.get(toPos).getTpStatus()==1){
                                        move=false;
                                    }
                                }
                            }

                        }else {
                            // Moving up onto a parent. The move is blocked when both that parent
                            // and the row above it are completed, or when the row above is a
                            // completed sibling of the dragged subtask.
                            if (allshowtasks.get(toPos).isIsparenttask()){
                                if (allshowtasks.get(toPos).getTpStatus()==1&&(toPos-1)>=0&&allshowtasks.get(toPos-1).getTpStatus()==1){
                                    move=false;
                                }else {
                                    if (!presssubtaskfk.equals("")&&toPos-1>=0&&presssubtaskfk.equals(allshowtasks.get(toPos-1).getTpLocalFK())&&allshowtasks.get(toPos-1).getTpStatus()==1){
                                        move=false;
                                    }
                                }
                            }else {
                                // Moving up onto a subtask. The move is blocked when the row above
                                // it is a completed subtask.
                                if ((toPos-1)>=0&&!allshowtasks.get(toPos-1).isIsparenttask()&&allshowtasks.get(toPos-1).getTpStatus()==1){
                                    move=false;
                                }
                            }
                        }

                    }
                }
                Log.v("mtest","onMove"+fromPos+"   "+toPos+" "+source.itemView.getTag()+"  "+!move);


                // Returning false rejects this step, and dragfrom and dragto keep the last
                // accepted positions.
                if (!move){
                    return false;
                }
                dragfrom = fromPos;
                dragto = toPos;

                // Moves the item one neighbour at a time so everything between the two positions
                // shifts by one. For example, from 2 to 5 swaps (2,3), (3,4) and (4,5), and the
                // items that were at 3, 4 and 5 end up at 2, 3 and 4.
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(allshowtasks, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(allshowtasks, i, i - 1);
                    }
                }
                newadapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled(){
                return isLongPressDragEnabled;
            }

            // Prepares a drag from the long-pressed row by resetting the drag positions and the
            // group markers. A parent with subtasks is dragged on its own: its subtasks are taken
            // out of allshowtasks.
            @Override
            public void longclick(int position, float x, float y) {

                if (isLongPressDragEnabled){
                    dragfrom = position;
                    dragto = position;
                    pressposition = position;
                    TaskDao taskDao = allshowtasks.get(position);
                    Log.v("mtest",position+"position"+taskDao.getTpTitle());
                    ispresslist = false;
                    presssubtaskfk = "";
                    if (taskDao.isIsparenttask()){
                        // A parent counts as a list to collapse only when tasksmap holds a
                        // non-empty entry for it.
                        ArrayList<TaskDao> taskDaos = tasksmap.get(taskDao.getTpLocalPK());

                        if (taskDaos!=null&&taskDaos.size()>0){
                            ispresslist = true;

                            // Once the subtasks are gone, positions count parents only. The
                            // parent's index in showtaskslists becomes the drag start; for
                            // example, the third parent becomes position 2.
                            for (int i = 0;i<showtaskslists.size();i++){
                                if (taskDao.getTpLocalPK().equals(showtaskslists.get(i).getTpLocalPK())){
                                    dragfrom = i;
                                    dragto = i;
                                    pressposition = i;
                                }

                            }

                            // Removes every subtask from the display list with an animation for
                            // each. The i-- re-checks the same index, because removal shifts the
                            // next item into it.
                            for (int i =0;i<allshowtasks.size();i++){
                                if (!allshowtasks.get(i).isIsparenttask()){
                                    Log.v("mtest","moved"+i+" "+allshowtasks.get(i).getTpTitle()+"  "+allshowtasks.size());
                                    allshowtasks.remove(i);
                                    newadapter.notifyItemRemoved(i);
                                    i--;
                                }
                            }



                        }
                    }else {
                        // For a subtask, this remembers its parent's key so later checks can see
                        // whether it stays beside its siblings.
                        presssubtaskfk = taskDao.getTpLocalFK();
                    }

                }


            }

            @Override
            public boolean islongmode() {
                return issort;
            }

             @Override
             public boolean Canmoveleft() {
                 return !isedit;
             }

             // Dragging is not allowed while alphabetical order is on, and not for a completed
             // item while completed items are kept at the bottom.
             @Override
            public boolean isPressDragEnabled(int pos){
                return !spHelper.isSortbyalphat()&&!(spHelper.isUncompletedup()&&allshowtasks.get(pos).getTpStatus()==1);
            }

            // Runs when a drag ends. It works out the dropped item's new parent key (s) and new
            // record date from its neighbours, saves both, refreshes, and notifies the three
            // widget providers. The code gives the higher record date to the item placed above,
            // and 10000 is the step used when there is only one neighbour to go by.
            @Override
            public void isDragFinish() {
                if (isLongPressDragEnabled){
                    int position = dragto;
                    TaskDao taskDao = allshowtasks.get(position);
                    ArrayList<TaskDao> movetasklist = allshowtasks;
                    // When the drop slot equals the pressed slot, or there is nothing to compare
                    // against, nothing is saved; the list is still reloaded, which also restores
                    // subtasks collapsed by longclick.
                    if (pressposition != dragto&&movetasklist!=null&&movetasklist.size()>1){
                        String s = "";

                        // Dropped at the top: the item becomes top-level and is dated 10000 above
                        // the item below it. For example, a next date of 50000 gives 60000.
                        if (position==0) {
                            s = tasklist.getTpLocalPK();
                            movetasklist.get(position).setTpRecordDate(movetasklist.get(position+1).getTpRecordDate()+10000);
                        }else if(position==movetasklist.size()-1) {
                            if (movetasklist.get(position-1).isIsparenttask()){
                                s = tasklist.getTpLocalPK();
                                movetasklist.get(position).setTpRecordDate(movetasklist.get(position-1).getTpRecordDate()-10000);
                            }else {
                                // The row above is a subtask from another group, or the dragged
                                // item was a parent. The item becomes top-level, dated 10000 below
                                // the nearest parent above, searched from position-2 upwards. If
                                // no parent is found, the date stays as it was.
                                if (presssubtaskfk.equals("")||!presssubtaskfk.equals(movetasklist.get(position-1).getTpLocalFK())){
                                    s = tasklist.getTpLocalPK();
                                    for (int i = position -2;i>=0;i--){
                                        if (movetasklist.get(i).isIsparenttask()){
                                            movetasklist.get(position).setTpRecordDate(movetasklist.get(i).getTpRecordDate()-10000);
                                            break;
                                        }
                                    }

                                }else {
                                    // The row above is a sibling, so the item stays in its group
                                    // and is dated 10000 below it.
                                    s = movetasklist.get(position-1).getTpLocalFK();
                                    movetasklist.get(position).setTpRecordDate(movetasklist.get(position-1).getTpRecordDate()-10000);
                                }

                            }

                        }else {
                            // The row below is a parent, so the slot ends a group or sits between
                            // parents. Unless the dragged item is a subtask dropped right after
                            // its own sibling, it becomes top-level.
                            if (movetasklist.get(position+1).isIsparenttask()){
                                if (presssubtaskfk.equals("")||!presssubtaskfk.equals(movetasklist.get(position-1).getTpLocalFK())){
                                    s = tasklist.getTpLocalPK();

                                    // Between two parents the item normally takes the average
                                    // date; for example, 30000 above and 10000 below gives 20000.
                                    // If the parent below is completed while completed items are
                                    // kept at the bottom, the item is instead dated 10000 below
                                    // the parent above, which keeps it clear of the completed one.
                                    if (movetasklist.get(position-1).isIsparenttask()){
                                        if (isuncompletedup&&movetasklist.get(position+1).getTpStatus()==1){
                                            movetasklist.get(position).setTpRecordDate(movetasklist.get(position-1).getTpRecordDate()-10000);
                                        }else {
                                            movetasklist.get(position).setTpRecordDate((movetasklist.get(position-1).getTpRecordDate()+movetasklist.get(position+1).getTpRecordDate())/2);
                                        }


                                    }else {
                                        // The row above is a subtask, so the item is dated against
                                        // the nearest parent above it: 10000 below that parent, or
                                        // the average of that parent and the parent below,
                                        // following the same completed-at-bottom rule.
                                        if (isuncompletedup&&movetasklist.get(position+1).getTpStatus()==1){
                                            for (int i = position -2;i>=0;i--){
                                                if (movetasklist.get(i).isIsparenttask()){
                                                    movetasklist.get(position).setTpRecordDate(movetasklist.get(i).getTpRecordDate()-10000);
                                                    break;
                                                }
                                            }
                                        }else {
                                            for (int i = position -2;i>=0;i--){
                                                if (movetasklist.get(i).isIsparenttask()){
                                                    movetasklist.get(position).setTpRecordDate((movetasklist.get(i).getTpRecordDate()+movetasklist.get(position+1).getTpRecordDate())/2);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }else {
                                    // Dropped right after one of its own siblings, the subtask
                                    // stays in that group and is dated 10000 below that sibling.
                                    s = movetasklist.get(position-1).getTpLocalFK();
                                    movetasklist.get(position).setTpRecordDate(movetasklist.get(position-1).getTpRecordDate()-10000);
                                }

                            }else {
                                // The row below is a subtask, so the item joins that subtask's
                                // group.
                                s = movetasklist.get(position+1).getTpLocalFK();
                                boolean isdone = false;
                                if (movetasklist.get(position).getTpStatus()==0){
                                    isdone = true;
                                }
                                // The row above is the group's parent, so the item becomes its
                                // first subtask, dated 10000 above the old first one. If the moved
                                // item is open (status 0) and that parent is completed, the parent
                                // is reopened.
                                if (movetasklist.get(position-1).isIsparenttask()){
                                    movetasklist.get(position).setTpRecordDate(movetasklist.get(position+1).getTpRecordDate()+10000);
                                    if (isdone&&movetasklist.get(position-1).getTpStatus()==1){
                                        justupdatestatus(movetasklist.get(position-1),0);
                                    }
                                }else {
                                    // Between two subtasks the item takes their average date, or
                                    // 10000 below the one above when the one below is completed
                                    // and completed items are kept at the bottom.
                                    if (isuncompletedup&&movetasklist.get(position+1).getTpStatus()==1){
                                        movetasklist.get(position).setTpRecordDate(movetasklist.get(position-1).getTpRecordDate()-10000);
                                    }else {
                                        movetasklist.get(position).setTpRecordDate((movetasklist.get(position-1).getTpRecordDate()+movetasklist.get(position+1).getTpRecordDate())/2);
                                    }

                                    // An open item joining a group reopens that group's parent if
                                    // it is completed. The parent is the first parent found
                                    // scanning upwards from position-2.
                                    if (isdone){
                                        for (int i = position -2;i>=0;i--){
                                            if (movetasklist.get(i).isIsparenttask()){
                                                if (movetasklist.get(i).getTpStatus()==1){
                                                    justupdatestatus(movetasklist.get(i),0);
                                                }

                                                break;
                                            }
                                        }
                                    }
                                }

                            }

                        }

                        // The new parent key and record date are saved together; the reload that
                        // follows puts every item back under its parent in comparator order.
                        movetasklist.get(position).setTpLocalFK(s);
                        db.updatetaskitemsortbycreatetime(movetasklist.get(position));
                        refresh();

                    }else {
                        refresh();
                    }
                    // One intent is reused for all three widget providers: only the target class
                    // changes between broadcasts, and the action stays "taskinfochange".
                    Intent intent = new Intent(context, ProvideToday.class);
                    intent.setAction( "taskinfochange");
                    context.sendBroadcast(intent);
                    intent.setClass(context, ProvideList.class);
                    context.sendBroadcast(intent);
                    intent.setClass(context, ProvideShopping.class);
                    context.sendBroadcast(intent);

                }

            }
        });
         // The colour is set here because setbacktheme ran before the callback existed.
         callback.setcolor(selectedcolor);
        helper = new MyItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        newadapter.setOnItemClickListener(new TasksListItemRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {

                // The bounds check guards against a click arriving for a row that a rebuild has
                // already removed.
                if (pos<allshowtasks.size()) {
                    if (isedit) {
                        TaskDao taskDao = allshowtasks.get(pos);


                        // In edit mode a tap toggles the row's selection. checkedstr is kept in
                        // step so the choice survives the next setdata, and the toolbar actions
                        // are then enabled or disabled.
                        if (taskDao.isIsedit()) {
                            taskDao.setIsedit(false);
                            checkedstr.remove(taskDao.getTpLocalPK());

                        } else {
                            taskDao.setIsedit(true);
                            checkedstr.add(taskDao.getTpLocalPK());


                        }
                        newadapter.setdata(allshowtasks,tasksmap);
                        setenable();

                    } else {

                        // Outside edit mode a tap opens the matching editor for the item
                        // ("neworupdate" = 1) with its PK and the shopping flag.
                        TaskDao dao = allshowtasks.get(pos);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("neworupdate", 1);


                        bundle.putString("pk", dao.getTpLocalPK());
                        if (!dao.isIsparenttask()) {
                            intent.setClass(context, EditSubTask.class);
                            // For a subtask, "parentpk" is the FK of its parent row, that is, the
                            // key of the list holding the parent. It is left out if the parent is
                            // not in taskslists.
                            for (int i = 0; i < taskslists.size(); i++) {
                                if (taskslists.get(i).getTpLocalPK().equals(dao.getTpLocalFK())) {
                                    bundle.putString("parentpk", taskslists.get(i).getTpLocalFK());
                                    break;
                                }
                            }
                        } else {
                            intent.setClass(context, EditTask.class);
                        }


                        bundle.putBoolean("isshopping", isshopping);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }

            }

            // A long press enters edit mode with the pressed row already selected. Manual drag
            // sorting (issort) is only offered when alphabetical order is off, and the
            // completed-at-bottom setting is copied into isuncompletedup for isDragFinish.
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                if (spHelper.isSortbyalphat()) {
                    issort = false;
                }else {
                    issort = true;
                    if (spHelper.isUncompletedup()){
                        isuncompletedup=true;
                        if (allshowtasks.get(position).getTpStatus()==1){

                        }

                    }else {
                        isuncompletedup=false;
                    }
                }
                setShowLongMenu(true);

                // The navigation icon becomes a done mark; setonNativityclick and onkeydown put
                // the back icon back when edit mode ends.
                toolbar.setNavigationIcon( getResources().getDrawable(R.drawable.done_iv));
                add_iv.setVisibility(View.GONE);
                title_tv.setVisibility(View.GONE);
                title_tasksort_menu.setVisible(false);
                allshowtasks.get(position).setIsedit(true);
                checkedstr.add(allshowtasks.get(position).getTpLocalPK());

                isedit = true;
                newadapter.setsort(allshowtasks,issort,isedit,isuncompletedup);
                setenable();
            }

            // Swipe "move" action. A parent is pushed into the group directly above it; a subtask
            // is promoted to a top-level item of this list. The change is saved with
            // updatetaskmove and the list is reloaded.
            @Override
            public void onMoveSelected(String tag, int pos) {
                TaskDao taskDao = allshowtasks.get(pos);
                String s;

                if (taskDao.isIsparenttask()) {
                    boolean isdone = false;
                    if (taskDao.getTpStatus()==0){
                        isdone = true;
                    }

                    // If the row above is a parent, that parent becomes the new parent. If it is a
                    // subtask, its own parent does. When the moved item is open (status 0) and the
                    // new parent is completed, the new parent is reopened.
                    if (allshowtasks.get(pos-1).isIsparenttask()){
                        s=allshowtasks.get(pos-1).getTpLocalPK();
                        if (isdone&&allshowtasks.get(pos-1).getTpStatus()==1){
                            justupdatestatus(allshowtasks.get(pos-1),0);
                        }
                    }else {
                        s=allshowtasks.get(pos-1).getTpLocalFK();
                        if (isdone){
                            // Scans up from pos-2 for the group's parent, which is the first
                            // parent above the subtask at pos-1.
                            for (int i = pos -2;i>=0;i--){
                                if (allshowtasks.get(i).isIsparenttask()){
                                    if (allshowtasks.get(i).getTpStatus()==1){
                                        justupdatestatus(allshowtasks.get(i),0);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }else {
                    s = tasklist.getTpLocalPK();
                }

                taskDao.setTpLocalFK(s);
                db.updatetaskmove(taskDao);
                refresh();
            }

            // Swipe "delete" action. It asks for confirmation first, and the message depends on
            // whether the row is a parent followed by at least one subtask.
            @Override
            public void onDeleteSelected(String tag, int pos) {
                TaskDao taskDao = allshowtasks.get(pos);

                Log.v("mtest  onclick","onDeleteSelected"+pos);

                String message = "";
                if (taskDao.isIsparenttask()){
                    if (isshopping){
                        // A parent with a subtask right after it gets the parent-delete message
                        // (item wording for shopping, task wording otherwise). A parent that is
                        // last or followed by another parent gets the plain delete message.
                        if ( pos != (allshowtasks.size()-1)){
                            if (!allshowtasks.get(pos+1).isIsparenttask()){
                                message = getResources().getString( R.string.Title_DeleteFatherItem1);
                            }else {
                                message = getResources().getString(R.string.deletetasktap);
                            }
                        }else {
                            message = getResources().getString(R.string.deletetasktap);
                        }
                    }else {
                        if ( pos != (allshowtasks.size()-1)){
                            if (!allshowtasks.get(pos+1).isIsparenttask()){
                                message = getResources().getString( R.string.Title_DeleteFatherTask1);
                            }else {
                                message = getResources().getString(R.string.deletetasktap);
                            }
                        }else {
                            message = getResources().getString(R.string.deletetasktap);
                        }
                    }

                }else {
                    message = getResources().getString(R.string.deletetasktap);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message)
                        .setPositiveButton(R.string.dialogok, null)
                        .setNegativeButton(R.string.dialogcancel, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                // The OK listener is set after show() because AlertDialog creates its buttons only
                // then. Handling the click directly means the dialog is dismissed by hand before
                // the deletion runs.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        db.updatedeletetasks(taskDao,userDao.getUserID(),userDao.getUserName());
                        refresh();

                    }
                });
            }

            // Swipe status toggle. Reopening a subtask also reopens its parent if that parent is
            // completed. Completing a parent that has subtasks also completes every subtask that
            // is still open.
            @Override
            public void onStatusChange(String tag, int pos) {
                Log.v("mtest  onclick","onStatusChange"+pos);
                TaskDao taskDao = allshowtasks.get(pos);

                if (taskDao.getTpStatus()==1){
                    justupdatestatus(taskDao,0);
                    // The subtask's parent is found in taskslists by matching its FK, and the
                    // search stops at the first match.
                    if (!taskDao.isIsparenttask()){
                        for (int i = 0; i< taskslists.size(); i++){
                            if (taskslists.get(i).getTpLocalPK().equals(taskDao.getTpLocalFK())){

                                if (taskslists.get(i).getTpStatus()==1){
                                    justupdatestatus(taskslists.get(i),0);
                                }

                                break;
                            }
                        }

                    }

                }else {
                    if (taskDao.isIsparenttask()){
                        ArrayList<TaskDao> taskDaos = tasksmap.get(taskDao.getTpLocalPK());
                        if (taskDaos!=null&&taskDaos.size()>0){
                            justupdatestatus(taskDao,1);
                            for (int i = 0;i<taskDaos.size();i++){
                                if (taskDaos.get(i).getTpStatus()==0){
                                    justupdatestatus(taskDaos.get(i),1);
                                }

                            }
                        }else {
                            justupdatestatus(taskDao,1);
                        }
                    }else {
                        justupdatestatus(taskDao,1);
                    }

                }

                refresh();
            }
        });

       // MyApplication.actionID asks for one item to be highlighted. If it is on screen, the list
       // scrolls to it and highlights it, and one second later a background thread sends message 0
       // to the handler.
       if (MyApplication.actionID!=null){
            for (int i = 0;i<allshowtasks.size();i++){
                if (MyApplication.actionID.equals(allshowtasks.get(i).getTpLocalPK())){
                    recyclerView.smoothScrollToPosition(i);
                    newadapter.setSelecteditem(i,true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                handler.sendEmptyMessage(0);
                            }catch (Exception e){
                                // ignored; the highlight simply stays
                            }
                        }
                    }).start();

                }
            }
           // The request is cleared even when no row matched, so it only ever applies to the next
           // initdata.
           MyApplication.actionID = null;
        }

        // Shows the list-mode menu items that edit mode hides.
        title_tasksort_menu.setVisible(true);
        order_menu.setVisible(true);
        checkall_menu.setVisible(true);
        uncheckall_menu.setVisible(true);
        deleteall_menu.setVisible(true);
        export_menu.setVisible(true);
        if (tasklist!=null){
            title_tv.setText(tasklist.getTpTitle());
        }

    }

    /**
     * Writes a new status for one item along with the share addresses of its scope. A project uses
     * its own addresses; any other item uses those of the first row whose PK equals its FK, or
     * null if there is no such row.
     */
    private void justupdatestatus(TaskDao updatetask,int intstatus) {
        String shareemail = null;
        if (updatetask.isTpIsProject()){
            shareemail = updatetask.getTpShareEmails();
        }else {
            ArrayList<TaskDao> taskDaoArrayList = db.gettasksbylocalpk(userDao.getCircleID(), updatetask.getTpLocalFK());
            if (taskDaoArrayList.size()>0){
                shareemail = taskDaoArrayList.get(0).getTpShareEmails();
            }
        }
        db.updatestatus(updatetask.getTpCircleID(),updatetask.getTpLocalPK(),intstatus,updatetask.getTpTitle(),userDao.getUserID(),userDao.getUserName(),shareemail,updatetask.getTpLocalFK());
    }

    /**
     * Rebuilds every display structure from the database. If the list row no longer exists, it
     * leaves edit mode and hands off to setonNativityclick(false), which switches the host back to
     * its overview.
     */
    private void setdata(){
        gc = new GregorianCalendar();
        // allshowtasks and showtaskslists are new objects, while alltasks and tasksmap are cleared
        // in place. That is why callers must pass allshowtasks to the adapter again afterwards.
        allshowtasks = new ArrayList<>();
        showtaskslists = new ArrayList<>();
        alltasks.clear();
        tasksmap.clear();
        // The list itself is looked up by pk within the user's circle; only the first match is
        // used.
        ArrayList<TaskDao> tasklistcheck = db.gettasksbylocalpk(circleID, pk);
        if (tasklistcheck.size()>0){
            tasklist = tasklistcheck.get(0);
            showcom = spHelper.isShowcompleted();
            taskslists = db.gettasksbypk(tasklist.getTpCircleID(), tasklist.getTpLocalPK(),
                    showcom, tasklist.getTpProjectSortType(), tasklist.getTpShareEmails(),false);
            subtasks =db.getsubtasksthislist(tasklist.getTpLocalPK(),circleID);
            Collections.sort(taskslists, spHelper.comparator);
            Collections.sort(subtasks, spHelper.comparator);

            // Builds alltasks as parent, then its subtasks, for each parent. For example, parents
            // A and B with subtasks a1 and a2 under A and b1 under B give A, a1, a2, B, b1.
            // Subtasks whose FK matches no parent in taskslists are left out.
            for (int i = 0; i<taskslists.size(); i++){
                TaskDao taskparent = taskslists.get(i);
                taskparent.setIsparenttask(true);
                alltasks.add(taskparent);
                String fk = taskparent.getTpLocalPK();
                ArrayList<TaskDao> subshowlists = new ArrayList<>();
                for (int j = 0; j<subtasks.size(); j++){
                    if (taskparent.getTpLocalPK().equals(subtasks.get(j).getTpLocalFK())){
                        alltasks.add(subtasks.get(j));
                        subshowlists.add(subtasks.get(j));

                    }
                }
                if (subshowlists.size()>0){
                    tasksmap.put(fk,subshowlists);
                }
            }

            // With completed items shown, everything in alltasks is displayed and every parent
            // counts as a shown parent. Rows whose PK is in checkedstr are marked selected again.
            if (showcom){
                for (int i=0;i<alltasks.size();i++){
                    if (checkedstr.contains(alltasks.get(i).getTpLocalPK())){
                        alltasks.get(i).setIsedit(true);
                    }

                    allshowtasks.add(alltasks.get(i));

                }
                showtaskslists = taskslists;

            }else {
                // Otherwise only open rows (status 0) are kept. Each row is filtered on its own
                // status, so an open subtask stays even when its parent is completed and hidden.
                for (int i=0;i<alltasks.size();i++){
                    if (alltasks.get(i).getTpStatus()==0){
                        if (checkedstr.contains(alltasks.get(i).getTpLocalPK())){
                            alltasks.get(i).setIsedit(true);
                        }
                        allshowtasks.add(alltasks.get(i));

                    }
                }
                for (int i = 0; i<taskslists.size(); i++){
                    if (taskslists.get(i).getTpStatus()==0){
                        showtaskslists.add(taskslists.get(i));

                    }
                }

            }

            title_tv.setText(tasklist.getTpTitle());

            // The empty-list picture and tip are shown only when nothing is displayed.
            if (allshowtasks.size()==0){
                show_lin.setVisibility(View.VISIBLE);
            }else {
                show_lin.setVisibility(View.GONE);
            }

        }else {
            // Clearing isedit first makes setonNativityclick take its navigation branch instead of
            // just leaving edit mode.
            if (isedit){
                isedit = false;
            }
            setonNativityclick(false);
        }

    }

    /**
     * Enables the complete, reopen and delete toolbar actions and swaps their icons to the enabled
     * ones whenever at least one row is selected; otherwise all three are disabled.
     */
    private void setenable() {
        boolean isselect=false;
        for (int i=0;i<allshowtasks.size();i++){
            if (allshowtasks.get(i).isIsedit()){
                isselect = true;
                break;
            }
        }
        if (isselect){
            setMemuItemEnableandIcon(completed_menu,true,R.drawable.com_enable,R.id.completed_rl);

            setMemuItemEnableandIcon(uncompleted_menu,true,R.drawable.uncom_enable,R.id.uncompleted_rl);
            setMemuItemEnableandIcon(delete_menu,true,R.drawable.delete_enable,R.id.delete_rl);

        }else {
            setMemuItemEnableandIcon(completed_menu,false,R.drawable.com_unenable,R.id.completed_rl);
            setMemuItemEnableandIcon(uncompleted_menu,false,R.drawable.uncom_unenable,R.id.uncompleted_rl);
            setMemuItemEnableandIcon(delete_menu,false,R.drawable.delete_unenable,R.id.delete_rl);
        }
    }
    /**
     * Completes every selected open row and removes each selected row from checkedstr. A parent
     * with subtasks also completes its open subtasks. The loop reads statuses from the current
     * list; the changes are only reloaded by the refresh at the end.
     */
    private void getcomaction(){
        for (int i=0;i<allshowtasks.size();i++){
            TaskDao temp = allshowtasks.get(i);
            if (temp.isIsedit()){
                checkedstr.remove(temp.getTpLocalPK());
                if (temp.getTpStatus()==0){


                    if (temp.isIsparenttask()){
                        ArrayList<TaskDao> taskDaos = tasksmap.get(temp.getTpLocalPK());
                        if (taskDaos!=null&&taskDaos.size()>0){
                            justupdatestatus(temp,1);
                            for (int j = 0;j<taskDaos.size();j++){
                                if (taskDaos.get(j).getTpStatus()==0){
                                    justupdatestatus(taskDaos.get(j),1);
                                }
                            }
                        }else {
                            justupdatestatus(temp,1);
                        }
                    }else {
                        justupdatestatus(temp,1);
                    }




                }
            }
        }
        refresh();
        setenable();
    }

    /**
     * Reopens every selected completed row. Reopening a subtask also reopens its parent if that
     * parent is completed. Selected rows leave checkedstr whether or not their status changes.
     */
    private void getuncomaction(){
        for (int i=0;i<allshowtasks.size();i++){
            TaskDao temp = allshowtasks.get(i);
            if (temp.isIsedit()){
                checkedstr.remove(temp.getTpLocalPK());
                if (temp.getTpStatus()==1){
                    justupdatestatus(temp,0);
                    if (!temp.isIsparenttask()){
                        for (int j = 0; j< taskslists.size(); j++){
                            if (taskslists.get(j).getTpLocalPK().equals(temp.getTpLocalFK())){
                                if (taskslists.get(j).getTpStatus()==1){
                                    justupdatestatus(taskslists.get(j),0);
                                }

                                break;
                            }
                        }

                    }

                }
            }
        }
        refresh();
        setenable();

    }

    /**
     * Deletes every selected row after confirmation. As in onDeleteSelected, the OK listener can
     * only be attached after show().
     */
    private void getdeleteaction(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.deleteall)
                .setPositiveButton(R.string.dialogok, null)
                .setNegativeButton(R.string.dialogcancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                for (int i=0;i<allshowtasks.size();i++){
                    TaskDao temp = allshowtasks.get(i);
                    if (temp.isIsedit()){
                        checkedstr.remove(temp.getTpLocalPK());
                        db.updatedeletetasks(temp,userDao.getUserID(),userDao.getUserName());
                    }
                }
                refresh();
                setenable();
            }
        });



    }

    /**
     * Leaves edit mode if it is active: it clears every selection, restores the back icon and the
     * list menu items, and tells the adapter. Otherwise it leaves the list, either by finishing
     * the activity (back click) or by switching the host to view 0, with whichview set to 3 for
     * shopping and 4 for tasks. The cast depends on MyApplication.ispad.
     */
    public void setonNativityclick(boolean isbackcick){

        if (isedit){
            isedit = false;
            issort = false;
            add_iv.setVisibility(View.VISIBLE);

            toolbar.setNavigationIcon( getResources().getDrawable(R.drawable.mobback));
            setShowLongMenu(false);

            title_tv.setVisibility(View.VISIBLE);
            for (int i = 0; i<allshowtasks.size(); i++){
                if (allshowtasks.get(i).isIsedit()){
                    allshowtasks.get(i).setIsedit(false);
                }
            }
            checkedstr.clear();
            newadapter.setsort(allshowtasks,issort,isedit,isuncompletedup);
        }else {
            if (context!=null){
                if (isbackcick){
                    context.finish();
                }else {
                    if (isshopping){
                        MyApplication.whichview =3;
                        if (MyApplication.ispad){
                            ((LargeMainActivity)context).setview(0);
                        }else {
                            ((MainActivity)context).setview(0);
                        }
                    }else {
                        MyApplication.whichview =4;
                        if (MyApplication.ispad){
                            ((LargeMainActivity)context).setview(0);
                        }else {
                            ((MainActivity)context).setview(0);
                        }
                    }
                }
            }

        }
    }

    /**
     * Falls back to a lookup by id when the cached MenuItem is null.
     */
    private void setMemuItemVisible(MenuItem menuItem, boolean isVisible,int resid){
        if (menuItem==null){
            menuItem = toolbar.getMenu().findItem(resid);
            menuItem.setVisible(isVisible);
        }else {
            menuItem.setVisible(isVisible);
        }

    }

    /**
     * Sets the enabled state and the icon together, so a disabled action always shows its greyed
     * icon. A null MenuItem is looked up by id.
     */
    private void setMemuItemEnableandIcon(MenuItem menuItem, boolean isEnable,int idres,int resid){
        if (menuItem==null){
            menuItem = toolbar.getMenu().findItem(resid);
            menuItem.setEnabled(isEnable);
            menuItem.setIcon(idres);
        }else {
            menuItem.setEnabled(isEnable);
            menuItem.setIcon(idres);
        }

    }

    /**
     * Edit mode shows the three bulk actions and hides the sort, order, check-all, uncheck-all,
     * delete-all and export items; leaving edit mode reverses that.
     */
    private void setShowLongMenu(boolean isShow){
        if (isShow){
            setMemuItemVisible(completed_menu,true,R.id.completed_rl);
            setMemuItemVisible(uncompleted_menu,true,R.id.uncompleted_rl);
            setMemuItemVisible(delete_menu,true,R.id.delete_rl);
            setMemuItemVisible(order_menu,false,R.id.order_rl);
            setMemuItemVisible(checkall_menu,false,R.id.checkall_rl);
            setMemuItemVisible(uncheckall_menu,false,R.id.uncheckall_rl);
            setMemuItemVisible(deleteall_menu,false,R.id.deleteall_rl);
            setMemuItemVisible(export_menu,false,R.id.export_rl);
            setMemuItemVisible(title_tasksort_menu,false,R.id.title_tasksort_rl);
        }else {
            setMemuItemVisible(completed_menu,false,R.id.completed_rl);
            setMemuItemVisible(uncompleted_menu,false,R.id.uncompleted_rl);
            setMemuItemVisible(delete_menu,false,R.id.delete_rl);
            setMemuItemVisible(order_menu,true,R.id.order_rl);
            setMemuItemVisible(checkall_menu,true,R.id.checkall_rl);
            setMemuItemVisible(uncheckall_menu,true,R.id.uncheckall_rl);
            setMemuItemVisible(deleteall_menu,true,R.id.deleteall_rl);
            setMemuItemVisible(export_menu,true,R.id.export_rl);
            setMemuItemVisible(title_tasksort_menu,true,R.id.title_tasksort_rl);

        }
    }

    /**
     * The star switches priorit between 0 and 1 and swaps its icon to match. The add button opens
     * EditTask for a new item.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.priority_rl:
                if (priorit==0){
                    priorit = 1;
                    priority_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.wujiaoxing_sel));
                }else {
                    priorit = 0;
                    priority_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.wujiaoxing));
                }
                break;
            case R.id.add_iv:
                boolean isAdd = true;
                // When fromwhich is 3, 4 or 5, adding requires at least one list whose share
                // addresses contain the user id; otherwise a tip is shown instead.
                if (fromwhich == 3 || fromwhich == 4 || fromwhich == 5) {
                    ArrayList<TaskDao> listlist = db.gettasklists(circleID);
                    ArrayList<TaskDao> showlistlist = new ArrayList<>();
                    for (int i =0; i< listlist.size(); i++){
                        if (listlist.get(i).getTpShareEmails().contains(userid)){
                            showlistlist.add(listlist.get(i));
                        }
                    }
                    if (showlistlist.size() <= 0) {
                        isAdd = false;
                    }
                }
                if (isAdd) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isshopping",isshopping);
                    intent.setClass(context,EditTask.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Toast.makeText(context, R.string.nolisttip,Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }

    /**
     * Both interface entry points reload the list the same way.
     */
    @Override
    public void getdate() {
        refresh();
    }

    @Override
    public void refresh() {
        // Rebuilds the data and hands the new list to the adapter if it exists. Before
        // onCreateView has run there is no adapter, and only the data is rebuilt.
        setdata();
        if (newadapter!=null){
            newadapter.setdata(allshowtasks,tasksmap);
        }


    }

    /**
     * Builds an HTML summary of what is currently displayed and offers it to mail apps only. It
     * has the bold list title, then one line per row: subtasks are indented, completed rows are
     * marked with √ and open rows with □, and all titles are HTML-escaped.
     */
    private void exportlist() {
        String joiner = "<b>" + TextUtils.htmlEncode(tasklist.getTpTitle()) + "</b>" + "<br/><br/><br/>";
        String addTitle = "";
        for (int i = 0; i < allshowtasks.size(); i++) {
            String blank = "";
            if (!allshowtasks.get(i).isIsparenttask()){
                blank = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
            }
            if(allshowtasks.get(i).getTpStatus() == 1){

                blank+="√&nbsp;&nbsp;&nbsp;";
            }else if(allshowtasks.get(i).getTpStatus() == 0){
                blank+="□&nbsp;";
            }

            addTitle+=(blank+TextUtils.htmlEncode(allshowtasks.get(i).getTpTitle()) + "<br/>");

        }
        joiner+=addTitle;
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/html");

        final String subjct = tasklist.getTpTitle();
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        // Lists every activity that accepts a text/html share, then keeps only those whose package
        // or activity name matches one of the mail-like substrings. Each kept activity gets its
        // own intent carrying the subject and the HTML rendered to styled text.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(it, 0);
        if (!activities.isEmpty()) {
            for (ResolveInfo info : activities) {
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setType("text/html");
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,subjct);
                if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                        info.activityInfo.name.toLowerCase().contains("mail") ||
                        info.activityInfo.packageName.toLowerCase().contains("inbox") ||
                        info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                        info.activityInfo.name.toLowerCase().contains("blue")) {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,subjct);
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(joiner));
                    targetedShareIntent.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            if(targetedShareIntents.size()>0){
                // The first kept intent becomes the chooser target and the rest are passed as
                // EXTRA_INITIAL_INTENTS, so the chooser shows only these apps. If activities were
                // found but none matched, a toast is shown; if nothing handles text/html at all,
                // nothing happens.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.user_email));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, 3);
            }else
            {
                Toast.makeText(context, "Can't find mail application", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Creates and inserts a new open top-level item of this list with a random UUID as its local
     * PK. Its record date and last update time are both set to the current time, and it is marked
     * with sync status 1.
     */
    private TaskDao savetask(String title,int status,int priority){
        TaskDao temptask = new TaskDao();
        temptask.setDelete(false);
        temptask.setLastUpdateTime(System.currentTimeMillis());
        temptask.setTpCircleID(userDao.getCircleID());
        temptask.setTpIsList(false);
        temptask.setTpLocalFK(tasklist.getTpLocalPK());
        temptask.setTpNewPriority(priority);
        temptask.setTpStatus(status);
        temptask.setTpTitle(title);
        temptask.setWhoEdit("Android");
        temptask.setTpDueDateNo(false);
        temptask.setTpRecordDate(System.currentTimeMillis());
        temptask.setTpLocalPK(UUID.randomUUID().toString());
        temptask.setSyncstatus(1);

        db.inserttask(temptask,true,userid,userDao.getUserName(),null);

        return temptask;

    }
    /**
     * Called when a theme or font setting may have changed. The add button is tinted for themes 0
     * to 3, and other values leave the tint as it is. The list is reloaded only outside edit mode
     * and only once the adapter exists.
     */
    @Override
    public void fragmentrefresh(boolean needupdatethem) {
        if (needupdatethem){
            switch (MyApplication.whichtheme){
                case 0:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_theme)));
                    break;
                case 1:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange_theme)));
                    break;
                case 2:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_theme)));
                    break;
                case 3:
                    add_iv.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_theme)));
                    break;
            }
            if (newadapter!=null){
                newadapter.setfontsize();
            }
            setfontsize();
        }

        if (!isedit){
            if (newadapter!=null){

                refresh();

            }
        }

    }

    /**
     * TextView.setTextSize(float) takes sp units: display size 2 gets 18 sp and any other value 16
     * sp. It does nothing before the view exists.
     */
    private void setfontsize() {
        if (newtask_et!=null){
            if (MyApplication.DisplayTextSize ==2){
                newtask_et.setTextSize(18);
            }else {
                newtask_et.setTextSize(16);
            }
        }


    }

    /**
     * After another screen sets MyApplication.needupdate, for example after the quick-add path,
     * coming back reloads the list and re-applies the theme.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.needupdate) {
            refresh();
            setbacktheme();
        }
    }
    /**
     * Runs the same steps as setonNativityclick, but takes resources from the host activity
     * instead of the fragment.
     */
    public void onkeydown(boolean isbackclick){
        if (isedit){
            isedit = false;
            issort = false;
            add_iv.setVisibility(View.VISIBLE);

            toolbar.setNavigationIcon( context.getResources().getDrawable(R.drawable.mobback));
            setShowLongMenu(false);
            title_tv.setVisibility(View.VISIBLE);
            for (int i = 0; i<allshowtasks.size(); i++){
                if (allshowtasks.get(i).isIsedit()){
                    allshowtasks.get(i).setIsedit(false);
                }
            }
            checkedstr.clear();
            newadapter.setsort(allshowtasks,issort,isedit,isuncompletedup);

        }else {
            if (context!=null){
                if (isbackclick){
                    context.finish();
                }else {
                    if (isshopping){
                        MyApplication.whichview =3;
                        if (MyApplication.ispad){
                            ((LargeMainActivity)context).setview(0);
                        }else {
                            ((MainActivity)context).setview(0);
                        }
                    }else {
                        MyApplication.whichview =4;
                        if (MyApplication.ispad){
                            ((LargeMainActivity)context).setview(0);
                        }else {
                            ((MainActivity)context).setview(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * The guide overlay lives in the activity's layout, so it has to be removed here or it would
     * outlive the fragment; its looping animations are cancelled too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animation!=null){
            animation.cancel();
        }
        if (slowanimation!=null){
            slowanimation.cancel();
        }
        if (parent!=null&&guide!=null){
            parent.removeView(guide);
        }
    }

    /**
     * Called once a sort choice is confirmed. It reloads the list and tells the three widget
     * providers, the same way as after a drag.
     */
    @Override
    public void chooseok() {
        refresh();
        Intent intent = new Intent(context, ProvideToday.class);
        intent.setAction( "taskinfochange");
        context.sendBroadcast(intent);
        intent.setClass(context, ProvideList.class);
        context.sendBroadcast(intent);
        intent.setClass(context, ProvideShopping.class);
        context.sendBroadcast(intent);
    }

    /**
     * Handles the list-mode and edit-mode toolbar actions. It returns true for every item, so the
     * toolbar treats every click as consumed.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()){

                case R.id.order_rl:

                    // Flips alphabetical ordering and renames the item after the other choice. The
                    // widgets are told and the list is reloaded so the new comparator takes
                    // effect.
                    if (spHelper.isSortbyalphat()){
                        order_menu.setTitle(R.string.orderbyalpha);
                        spHelper.setSortbyalphat(false);
                    }else {
                        order_menu.setTitle(R.string.orderbycreatetime);
                        spHelper.setSortbyalphat(true);
                    }

                    Intent intent5 = new Intent(context, ProvideToday.class);
                    intent5.setAction("taskinfochange");
                    context.sendBroadcast(intent5);
                    intent5.setClass(context, ProvideList.class);
                    context.sendBroadcast(intent5);
                    intent5.setClass(context, ProvideShopping.class);
                    context.sendBroadcast(intent5);
                    refresh();
                    break;
                case R.id.completed_rl:
                    getcomaction();
                    break;
                case R.id.uncompleted_rl:
                    getuncomaction();
                    break;
                case R.id.delete_rl:

                    getdeleteaction();

                    break;
                case R.id.title_tasksort_rl:

                    TaskSortDailog filterDailog = TaskSortDailog.getInstance();
                    filterDailog.setinterface(TasksListItemFragment.this,isshopping);
                    filterDailog.show(context.getFragmentManager(),"");

                    break;

                // Marks every displayed open row completed through updatestatusss, one row at a
                // time, and then reloads. Uncheck-all below does the reverse for completed rows.
                case R.id.checkall_rl:
                    String checkall = "";
                    String checkallpk = "";
                    for (int i = 0;i<allshowtasks.size();i++){
                        if (allshowtasks.get(i).getTpStatus()==0){
                            db.updatestatusss(allshowtasks.get(i),1);
                            if (checkallpk.equals("")){
                                checkallpk = allshowtasks.get(i).getTpLocalPK();
                            }

                            checkall+=allshowtasks.get(i).getTpTitle()+"\n";


                        }
                    }
                    refresh();
                    break;
                case R.id.uncheckall_rl:
                    String uncheckall = "";
                    String uncheckallpk = "";
                    for (int i = 0;i<allshowtasks.size();i++){
                        if (allshowtasks.get(i).getTpStatus()==1){
                            db.updatestatusss(allshowtasks.get(i),0);
                            if (uncheckallpk.equals("")){
                                uncheckallpk = allshowtasks.get(i).getTpLocalPK();
                            }

                            uncheckall+=allshowtasks.get(i).getTpTitle()+"\n";
                        }
                    }
                    refresh();
                    break;
                // After confirmation this passes the whole alltasks list, hidden completed rows
                // included, to updatedeletetaskstrans.
                case R.id.deleteall_rl:

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.deleteallchecked)
                            .setPositiveButton(R.string.dialogok, null)
                            .setNegativeButton(R.string.dialogcancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // alltasks is re-sorted with the shared comparator first, so the
                            // database call receives the rows in sort order instead of
                            // parent-then-subtask order.
                            Collections.sort(alltasks,spHelper.comparator);
                            db.updatedeletetaskstrans(alltasks,userDao.getUserID(),userDao.getUserName(),true);
                            refresh();
                        }
                    });
                    break;
                // Export works on allshowtasks, so it follows the current filter: rows hidden by
                // the completed setting are left out.
                case R.id.export_rl:
                    exportlist();
                    break;
            }
            return true;
        }
    };
}
