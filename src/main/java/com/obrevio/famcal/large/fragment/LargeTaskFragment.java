/*
 * Shows a two-pane task screen: on the left, a drag-sortable column of to-do or shopping lists; on
 * the right, a RecyclerView of the chosen list's tasks, each parent followed by its subtasks.
 * initdata loads rows from CircleDBHelper into tasklist and grouptasks (children keyed by their
 * parent's local PK) and flattens the chosen list into allshowtasks, whose indexes are the item
 * adapter's positions. The first load runs on a worker thread, and the Handler then builds both
 * adapters on the main thread through setlvadapter. Status changes, moves, deletes and sorting
 * write to the database and then call refresh or setdata, which rerun initdata and push the
 * rebuilt lists into the adapters. The chosen list's key is kept in SharedPreferences under
 * chooselist or chooseshoppinglist, depending on isshopping.
 */
package com.obrevio.famcal.large.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.activity.ChristmasActivity;
import com.obrevio.famcal.activity.EditSubTask;
import com.obrevio.famcal.activity.EditTask;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.activity.StartActivity;
import com.obrevio.famcal.adapter.TasksItemRecycleAdapter;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.TaskSortDailog;
import com.obrevio.famcal.draglistview.DragSortController;
import com.obrevio.famcal.draglistview.DragSortListView;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.LargeTaskImplement;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.impletems.TaskSortInterface;
import com.obrevio.famcal.itemtouch.MyItemSlideCallback;
import com.obrevio.famcal.itemtouch.MyItemTouchHelper;
import com.obrevio.famcal.large.adapter.TaskGroupAdapter;
import com.obrevio.famcal.setview.LongClick;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Implements the callback interfaces so that the sort dialog, the long-click helper and the task
 * row adapter can call back into it. Two modes change how input is handled: isedit is multi-select
 * on the task pane, and issort is reordering of the list column.
 */
@SuppressLint("ValidFragment")
public class LargeTaskFragment extends Fragment implements View.OnClickListener,LargeTaskImplement,
		ActivityInterface,LongClickInterface,TaskSortInterface {
	/**
	 * Host Activity, captured in onCreate; used for resources, preferences, dialogs and for
	 * looking up the Activity-owned toolbar.
	 */
	private Activity context;
	private CircleDBHelper db;
	/**
	 * Lists of the current kind only (shopping lists have status 10, to-do lists any other
	 * status), ordered by comparator.
	 */
	private ArrayList<TaskDao> tasklist = new ArrayList<TaskDao>();
	/**
	 * Maps a parent's local PK to its children; one map serves both list to top-level task and
	 * task to subtask. Project rows and rows with a null FK never enter it.
	 */
	private TreeMap<String, ArrayList<TaskDao>> grouptasks = new TreeMap<>();
	private DragSortListView group_lv;
	private TaskGroupAdapter adapter;
	private RecyclerView item_lv;
	private TasksItemRecycleAdapter newadapter;
	private String userID;
	/**
	 * Read from the fragment arguments in onCreate; picks the preference key, the hint text and
	 * the status-10 filter.
	 */
	private boolean isshopping;
	private TextView hengline_tv;
	private FloatingActionButton add_iv;
	private SectionController sectionController;
	private EditText newtask_et;
	private RelativeLayout priority_rl;
	private ImageView priority_iv;
	/**
	 * 0 or 1, toggled by the star buttons and passed as the priority to savetask.
	 */
	private int priorit;
	/**
	 * Currently selected list; stays null when the database has no list of this kind.
	 */
	private TaskDao chooselist;
	private boolean showcompleted;
	private TextView shuline_tv;
	private TranslateAnimation animation;
	private TranslateAnimation slowanimation;
	private RelativeLayout parent;
	private View guide;
	/**
	 * Top-level tasks of the selected list; this is the same ArrayList stored in grouptasks, so
	 * sorting it also reorders the map entry.
	 */
	private ArrayList<TaskDao> selealltasks = new ArrayList<TaskDao>();
	/**
	 * Top-level tasks that pass the completed filter; longclick uses their indexes as drag
	 * positions while children are collapsed.
	 */
	private ArrayList<TaskDao> showselealltasks = new ArrayList<TaskDao>();
    /**
     * Locale and density flags computed in onCreate and passed to TasksItemRecycleAdapter.
     */
    private boolean issmall = false;
    private boolean issmallpad = false;
    private boolean isenglish = false;
	/**
	 * Bulk-button flags recomputed by initdata and by the list click handler, then handed to the
	 * item adapter.
	 */
	private boolean showuncheckall;
	private boolean showcheckall;
	private boolean showremovecheckall;
	private boolean hasdata;
	/**
	 * Copy of spHelper.isUncompletedup taken at the start of an edit-mode long press; isDragFinish
	 * reads this copy, not the live preference.
	 */
	private boolean isuncompletedup = false;
    /**
     * Flattened visible rows, parent then its children; every item-adapter position indexes this
     * list, and drag moves reorder it in place.
     */
    private ArrayList<TaskDao> allshowtasks = new ArrayList<TaskDao>();
	/**
	 * Same flattening as allshowtasks but without the completed filter; deletetasks passes it to
	 * the database.
	 */
	private ArrayList<TaskDao> alltasks = new ArrayList<TaskDao>();
	private View footView;
	private RelativeLayout done_rl;
	private LongClick longClick;
	private SPHelper spHelper;
	private Toolbar toolbar;
	private UserDao userDao;
    /**
     * Gates both the long-press setup and the drag-finish write in the item touch callback.
     */
    private boolean isLongPressDragEnabled = true;
    /**
     * True while rows may be drag-sorted in edit mode; forced false when alphabetical order is on.
     * Exposed through islongmode.
     */
    private boolean isitemsort; 
	private String circleID;
    /**
     * Local PKs of rows selected in edit mode. initdata uses it to mark matching rows again after
     * a reload, so a selection survives refreshes until longdoneclick clears it.
     */
    private ArrayList<String> checkedstr = new ArrayList<>();
    private boolean isedit;
	private MyItemSlideCallback callback;
	private int selectedcolor;
	
	private MenuItem right_tasksort_menu;
	private MenuItem checkall_menu;
	private MenuItem uncheckall_menu;
	private MenuItem deleteall_menu;
	private MenuItem order_menu;
	private MenuItem export_menu;
	/**
	 * dragfrom and dragto follow the current drag; isDragFinish compares pressposition, the start
	 * index, with dragto to decide whether anything moved.
	 */
	private int dragfrom;
	private int dragto;
	private int pressposition;
	private MyItemTouchHelper helper;

	/**
	 * FK of a pressed subtask, or "" when a parent was pressed; the move rules use it to tell
	 * whether a drop stays inside the same group.
	 */
	private String presssubtaskfk;
	/**
	 * True when the pressed row is a parent that has children; those children are removed from the
	 * visible list for the length of the drag.
	 */
	private boolean ispresslist;
	/**
	 * List-reorder mode of the left column; while true, list clicks are ignored and the Done
	 * footer is shown.
	 */
	private boolean issort;

	/**
	 * Puts the shopping flag in the arguments Bundle so that it is restored when the system
	 * recreates the fragment; onCreate reads it back.
	 */
	public static LargeTaskFragment getInstance(boolean isshopping) {
		LargeTaskFragment view = new LargeTaskFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("shopping", isshopping);
		view.setArguments(bundle);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		spHelper = SPHelper.getInstance(context);
		// The ISO country code, not the language, drives issmall and isenglish; any country
		// outside the eight named sets isenglish.
		String whichCountry = Locale.getDefault().getCountry();
		boolean hasSmall = whichCountry.equals("ES") || whichCountry.equals("FR") || whichCountry.equals("FI");
		if (hasSmall) {
            issmall = true;
        }else {
            issmall = false;
        }
		
        // dip2px rounds to an int, so the range check is true only when 10 dp comes out as exactly
        // 13 px.
        int dp10 = DateFormateHelper.dip2px(context, 10);
        if (13<=dp10 && dp10<14) {
            issmallpad = true;
        }else {
            issmallpad = false;
        }
        boolean isLanauage = whichCountry.equals("DE") || whichCountry.equals("ES") || whichCountry.equals("FI")
                || whichCountry.equals("FR") || whichCountry.equals("IT")
                || whichCountry.equals("JP") || whichCountry.equals("PT") || whichCountry.equals("CN");
        if (!isLanauage) {
            isenglish = true;
        }else {
            isenglish = false;
        }
		db = new CircleDBHelper(context);

		Bundle bundle = getArguments();
		if (bundle!=null) {
			isshopping = bundle.getBoolean("shopping");
		}
		
		// The package name plus "_preferences" is the file that Android's default
		// SharedPreferences use, so values written through the default preferences are read here.
		String canshu = context.getPackageName() + "_preferences";
		SharedPreferences sBreferences = context.getSharedPreferences(canshu, Activity.MODE_PRIVATE);
		
		userID = sBreferences.getString("userID", "");
		circleID = sBreferences.getString("circleID", "");
		
		// Each mode keeps its own selected-list key, so the to-do and shopping instances do not
		// overwrite each other's choice.
		if (isshopping) {
			choosetaskpk = sBreferences.getString("chooseshoppinglist", "");
		}else {
			choosetaskpk = sBreferences.getString("chooselist", "");
		}

		userDao = db.getuserbyuserID(userID);

		// Registers this fragment as the callback, so the helper's menu actions come back through
		// refresh, chooseok and the other interface methods.
		longClick = new LongClick(context,circleID,db,userDao);
		longClick.addlongclick(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.largetaskfragment, container, false);
		initviews(view);

        new Thread(new Runnable() {
            @Override
            public void run() {
                initdata();
                handler.sendEmptyMessage(0);
            }
        }).start();
		return view;
	}

    /**
     * Created with the no-argument constructor on the main thread, so its messages run there.
     * Message 0 builds the adapters; 1 and 2 clear the highlight that setlvadapter put on a linked
     * list row or task row one second earlier.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setlvadapter();
                    break;
                case 1:
                    if (adapter!=null) {
                        adapter.setSelecteditem(0,false);
                    }
                    break;
                case 2:
                    if (newadapter!=null) {
                        newadapter.setSelecteditem(0,false);
                    }
                    break;
            }
        }
    };

	/**
	 * Handles the toolbar items of the host Activity: sort dialog, order toggle, bulk complete,
	 * reopen and delete, export, and starting another activity with request code 1.
	 */
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.title_tasksort_rl:
					TaskSortDailog instance = TaskSortDailog.getInstance();
					instance.setinterface(LargeTaskFragment.this,isshopping);
					instance.show(context.getFragmentManager(),"");
					break;
				case R.id.order_rl:
					// The menu title shows the order you would switch to: it is set to the
					// alphabetical label when switching back to creation order, and the other way
					// round.
					if (spHelper.isSortbyalphat()) {
						order_menu.setTitle(R.string.orderbyalpha);
						spHelper.setSortbyalphat(false);
					}else {
						order_menu.setTitle(R.string.orderbycreatetime);
						spHelper.setSortbyalphat(true);
					}
					// One Intent with action "taskinfochange" is reused, and setClass retargets it
					// to each of the three widget providers in turn so that every widget redraws
					// with the new order.
					Intent today = new Intent(context, ProvideToday.class);
					today.setAction("taskinfochange");
					context.sendBroadcast(today);

					today.setClass(context, ProvideList.class);
					context.sendBroadcast(today);

					today.setClass(context, ProvideShopping.class);
					context.sendBroadcast(today);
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
				case R.id.export_rl:
					exportlist();
					break;
				case R.id.title_christmas_rl:
					Intent intent = new Intent();
					intent.setClass(context, ChristmasActivity.class);
					context.startActivityForResult(intent, 1);
					break;
			}
			return true;
		}
	};
	
	/**
	 * Caches the toolbar menu items. It must run after the toolbar menu exists, since setenable,
	 * longdoneclick and onItemLongClick use these fields without null checks.
	 */
	private void getmenuitem(){
		right_tasksort_menu = toolbar.getMenu().findItem(R.id.title_tasksort_rl);
		checkall_menu = toolbar.getMenu().findItem(R.id.completed_rl);
		uncheckall_menu = toolbar.getMenu().findItem(R.id.uncompleted_rl);
		deleteall_menu = toolbar.getMenu().findItem(R.id.delete_rl);
		order_menu = toolbar.getMenu().findItem(R.id.order_rl);
		export_menu = toolbar.getMenu().findItem(R.id.export_rl);
	}

	/**
	 * Local PK of the selected list; "" when nothing has been saved and no list exists.
	 */
	private String choosetaskpk;

	@SuppressLint("Range")
	private void initviews(View view) {
        shuline_tv = (TextView) view.findViewById(R.id.shuline_tv);
		hengline_tv = (TextView) view.findViewById(R.id.task_line);
		toolbar = (Toolbar) context.findViewById(R.id.toolbarheng);
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The navigation icon appears only in edit mode (done_iv), so tapping it leaves
				// edit mode.
				longdoneclick();
			}
		});
		getmenuitem();
		add_iv = (FloatingActionButton) view.findViewById(R.id.add_iv);
		// Hidden at start; the Done handler in onClick makes it visible after list sorting ends.
		add_iv.setVisibility(View.GONE);
		group_lv = (DragSortListView) view.findViewById(R.id.group_lv);
		
		item_lv = (RecyclerView) view.findViewById(R.id.item_lv);
		newtask_et = (EditText) view.findViewById(R.id.newtask_et);
		priority_rl = (RelativeLayout) view.findViewById(R.id.priority_rl);
		
		priority_iv = (ImageView) view.findViewById(R.id.priority_iv);

		add_iv.setOnClickListener(this);
		priority_rl.setOnClickListener(this);
		
		setbacktheme();

		if (isshopping) {
			newtask_et.setHint(context.getResources().getString(R.string.additem));
		}else {
			newtask_et.setHint(context.getResources().getString(R.string.addtask));
		}
		// The footer row sits at position tasklist.size() and is skipped. setlistnum gets the list
		// count and the PK of a list other than the pressed one, index 1 when the first list is
		// pressed and index 0 otherwise; with a single list it gets that list's own PK.
		group_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != tasklist.size()) {
					if (tasklist.size() > 1) {
						if (position == 0) {
							longClick.setlistnum(tasklist.size(), tasklist.get(1).getTpLocalPK());
						}else {
							longClick.setlistnum(tasklist.size(), tasklist.get(0).getTpLocalPK());
						}
					}else {
						longClick.setlistnum(tasklist.size(), tasklist.get(0).getTpLocalPK());
					}
					longClick.showlongclick(null,tasklist.get(position),null,null,null,2);
				}
				return true;
			}
		});
		group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored while the column is in sort mode; a click on the footer opens
				// the new-list dialog.
				if (!issort) {
					if (position == tasklist.size()) {
						addnewlist();
					}else {
						// Leaving edit mode first clears checkedstr and marks, and reloads for the
						// old choice; the code below then rebuilds the task pane for the clicked
						// list.
						longdoneclick();
						choosetaskpk = tasklist.get(position).getTpLocalPK();
						adapter.setselected(choosetaskpk);

						// commit writes synchronously, so initdata on any thread then reads the
						// new choice.
						String canshu = context.getPackageName() + "_preferences";
						SharedPreferences sBreferences = context.getSharedPreferences(canshu, Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sBreferences.edit();
						if (isshopping) {
							editor.putString("chooseshoppinglist", choosetaskpk);
						}else {
							editor.putString("chooselist", choosetaskpk);
						}
						editor.commit();
						showcompleted = spHelper.isShowcompleted();
						chooselist = tasklist.get(position);
						// Repeats the flattening from initdata without reapplying checkedstr
						// marks, since longdoneclick has just cleared them. grouptasks.get returns
						// null for a list with no tasks, which leaves hasdata false and the pane
						// empty.
						selealltasks = grouptasks.get(choosetaskpk);
						showselealltasks.clear();
						alltasks.clear();
						allshowtasks.clear();
						hasdata = false;
						showcheckall = false;
						showuncheckall = false;
						showremovecheckall = false;
						if (selealltasks !=null) {
							hasdata = true;
							// Sorts in place inside grouptasks. Each parent is marked as a parent
							// and followed by its sorted children; for example parents A (child
							// a1) and B give [A, a1, B].
							Collections.sort(selealltasks, spHelper.comparator);
							for (int i = 0; i < selealltasks.size(); i++) {
								TaskDao taskDao = selealltasks.get(i);
								taskDao.setIsparenttask(true);
								alltasks.add(taskDao);
								ArrayList<TaskDao> childtasks = grouptasks.get(taskDao.getTpLocalPK());
								if (childtasks!=null && childtasks.size()>0) {
									Collections.sort(childtasks, spHelper.comparator);
									alltasks.addAll(childtasks);
								}
							}
							// The filter works row by row: a completed parent is hidden, but its
							// open children still show. Any hidden row turns on the
							// remove-completed button.
							if (!showcompleted) {
								for (int i = 0; i < alltasks.size(); i++) {
									if (alltasks.get(i).getTpStatus()==0) {
                                        allshowtasks.add(alltasks.get(i));
                                    }else {
                                    	// 获得显示的选择列表下的 removecheck按钮
                                        showremovecheckall = true;
                                    }
								}
								for (int i = 0; i < selealltasks.size(); i++) {
									if (selealltasks.get(i).getTpStatus()==0) {
                                        showselealltasks.add(selealltasks.get(i));
                                    }
								}
							}else {
								for (int i = 0; i < alltasks.size(); i++) {
									allshowtasks.add(alltasks.get(i));
								}
								for (int i = 0; i < selealltasks.size(); i++) {
									showselealltasks.add(selealltasks.get(i));
								}
							}
						}

						// 判断uncheck removecheck按钮
						if (!showcompleted) {
							showuncheckall = false;
							if (allshowtasks.size()>0) {
								showcheckall = true;
							}else {
								showcheckall = false;
							}
						}else {
							// With completed rows shown, a completed row turns on uncheck-all and
							// remove, and an open row turns on check-all; both can end up true.
							for (int i = 0; i < allshowtasks.size(); i++) {
								if (allshowtasks.get(i).getTpStatus()!=0) {
									showuncheckall = true;
									showremovecheckall = true;
								}else {
									showcheckall = true;
								}
							}
						}

						newadapter.setdata(allshowtasks,showuncheckall,showcheckall,showcompleted,showremovecheckall,hasdata,grouptasks,isedit);
					}
				}
			}
		});
		
		// Only the IME Done action is handled. An empty title shows a toast; otherwise the task is
		// saved as open with the current priority, the screen reloads, the field is cleared and
		// the star is reset.
		newtask_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId==EditorInfo.IME_ACTION_DONE) {
					if (newtask_et.getText().toString().equals("")) {
						Toast.makeText(context, R.string.notasknametip, Toast.LENGTH_SHORT).show();
					}else {
						// savetask reads chooselist for the parent key, so this path expects a
						// list to be selected.
						savetask(newtask_et.getText().toString(),0,priorit);
						setdata();
						newtask_et.setText("");
						if (priorit==1) {
							priorit = 0;
							priority_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.wujiaoxing));
						}
					}
					return true;
				}
				return false;
			}
		});
		// Hides the soft keyboard as soon as the entry field loses focus.
		newtask_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		        	InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(newtask_et.getWindowToken(), 0); //强制隐藏键盘  
		        }
			}
		});
	}
	
	@SuppressLint("Range")
	private synchronized void initdata(){
		String canshu = context.getPackageName() + "_preferences";
		SharedPreferences sBreferences = context.getSharedPreferences(canshu, Activity.MODE_PRIVATE);
		
		// Read on every call, so a choice saved to preferences after onCreate is picked up.
		if (isshopping) {
			choosetaskpk = sBreferences.getString("chooseshoppinglist", "");
		}else {
			choosetaskpk = sBreferences.getString("chooselist", "");
		}
		tasklist.clear();
		grouptasks.clear();
		ArrayList<TaskDao> allparenttask = db.getalltasks(circleID);
		for (int i = 0; i < allparenttask.size(); i++) {
			TaskDao tasks =  allparenttask.get(i);
			// Rows are sorted into three kinds: list rows of the current mode go to tasklist,
			// project rows are skipped, and every other row with a non-null FK is grouped under
			// that FK.
			if (tasks.isTpIsList()) {
				if (isshopping) {
                    if (tasks.getTpStatus() == 10) {
                        tasklist.add(tasks);
                    }
                }else {
                    if (tasks.getTpStatus() != 10) {
                        tasklist.add(tasks);
                    }
                }
			}else if (!tasks.isTpIsProject()) {
				String tpLocalFK = tasks.getTpLocalFK();
				if (tpLocalFK!=null) {
					ArrayList<TaskDao> everytasks;
					// Reuses an existing group so that children with the same FK end up together
					// in database order.
					if (grouptasks.containsKey(tpLocalFK)) {
						everytasks = grouptasks.get(tpLocalFK);
					}else {
						everytasks= new ArrayList<TaskDao>();
					}
					
					everytasks.add(tasks);
					grouptasks.put(tpLocalFK, everytasks);
				}
			}
		}

		Collections.sort(tasklist,comparator);

		// A saved key that matches a list selects it. showcompleted is assigned twice, and the
		// global value from spHelper is the one that remains.
		if ((choosetaskpk!=null) && (!choosetaskpk.equals(""))) {
			boolean find = false;
			for (int i = 0; i < tasklist.size(); i++) {
				if (tasklist.get(i).getTpLocalPK().equals(choosetaskpk)) {
					find = true;
					showcompleted = tasklist.get(i).isTpShowCompleted();
					showcompleted = spHelper.isShowcompleted();
					chooselist = tasklist.get(i);
					break;
				}
			}
			if (!find) {
                chooselist = null;
            }
		}else {
			// With no saved key the first list is selected, but it is not written back here; the
			// fallback below persists it only when chooselist is still null.
			if (tasklist.size()>0) {
				choosetaskpk  = tasklist.get(0).getTpLocalPK();
				showcompleted = tasklist.get(0).isTpShowCompleted();
				showcompleted = spHelper.isShowcompleted();
				chooselist = tasklist.get(0);
			}
		}

		// Covers a saved key whose list no longer exists: the first list becomes the selection and
		// is saved. With an empty tasklist, chooselist stays null and choosetaskpk keeps its old
		// value.
		if (chooselist== null) {
			if (tasklist.size()>0) {
				chooselist = tasklist.get(0);
				choosetaskpk = chooselist.getTpLocalPK();
				
				SharedPreferences.Editor editor = sBreferences.edit();
				if (isshopping) {
					editor.putString("chooseshoppinglist", choosetaskpk);
				}else {
					editor.putString("chooselist", choosetaskpk);
				}
				editor.commit();
			}
		}
		
		selealltasks = grouptasks.get(choosetaskpk);
		showselealltasks.clear();
		allshowtasks.clear();
		alltasks.clear();
		hasdata = false;
		showcheckall = false;
		showuncheckall = false;
		showremovecheckall = false;

        // 统计每个列表中未完成的任务数
		for (int i = 0; i < tasklist.size(); i++) {
			TaskDao project = tasklist.get(i);
			int num = 0;
			ArrayList<TaskDao> parenttasks = grouptasks.get(project.getTpLocalPK());
			if (parenttasks!=null && parenttasks.size()>0) {
				for (int j = 0; j < parenttasks.size(); j++) {
					TaskDao parenttask = parenttasks.get(j);
					if (parenttask.getTpStatus()==0) {
						num +=1;
					}
					ArrayList<TaskDao> subtasks = grouptasks.get(parenttask.getTpLocalPK());
					if (subtasks !=null && subtasks.size()>0){
						for (int k = 0; k <subtasks.size(); k++) {
							TaskDao subtask = subtasks.get(k);
							if (subtask.getTpStatus()==0) {
								num +=1;
							}
						}
					}
				}
			}
			tasklist.get(i).setProjectnum(num);
		}
		

		
		if (selealltasks!=null) {
			hasdata = true;
			Collections.sort(selealltasks, spHelper.comparator);
			for (int i = 0; i < selealltasks.size(); i++) {
				TaskDao taskDao = selealltasks.get(i);
				taskDao.setIsparenttask(true);
				alltasks.add(taskDao);
				ArrayList<TaskDao> childtasks = grouptasks.get(taskDao.getTpLocalPK());
				if (childtasks!=null && childtasks.size()>0) {
					Collections.sort(childtasks, spHelper.comparator);
					alltasks.addAll(childtasks);
				}
			}

			if (!showcompleted) {
				for (int i = 0; i < alltasks.size(); i++) {
					if (alltasks.get(i).getTpStatus()==0) {
						// Rows still listed in checkedstr are marked selected again, so a reload
						// during edit mode keeps the user's selection.
						if (checkedstr.contains(alltasks.get(i).getTpLocalPK())) {
                            alltasks.get(i).setIsedit(true);
                        }
                        allshowtasks.add(alltasks.get(i));
                    }else{
                    	// 获得显示的选择列表下的 removecheck按钮
                        showremovecheckall = true;
                    }
				}
				for (int i = 0; i < selealltasks.size(); i++) {
					if (selealltasks.get(i).getTpStatus()==0) {
                        showselealltasks.add(selealltasks.get(i));
                    }
				}
			}else {
				for (int i = 0; i < alltasks.size(); i++) {
					if (checkedstr.contains(alltasks.get(i).getTpLocalPK())) {
						alltasks.get(i).setIsedit(true);
					}
					allshowtasks.add(alltasks.get(i));
				}
				for (int i = 0; i < selealltasks.size(); i++) {
					showselealltasks.add(selealltasks.get(i));
				}
			}
		}
		
		// 判断uncheck removecheck按钮
		if (!showcompleted) {
			showuncheckall = false;
			if (allshowtasks.size()>0) {
				showcheckall = true;
			}else {
				showcheckall = false;
			}
		}else {
			for (int i = 0; i < allshowtasks.size(); i++) {
				if (allshowtasks.get(i).getTpStatus()!=0) {
					showuncheckall = true;
					showremovecheckall = true;
				}else {
					showcheckall = true;
				}
			}
		}
	}
	
	/**
	 * Turns the three bulk menu items on, with enabled icons, only if at least one visible row is
	 * marked; otherwise it disables them with greyed icons.
	 */
	private void setenable(){
		boolean isenable = false;
		for (int i = 0; i < allshowtasks.size(); i++) {
			if (allshowtasks.get(i).isIsedit()) {
				isenable = true;
				break;
			}
		}
		
		if (isenable) {
			checkall_menu.setEnabled(true);
			uncheckall_menu.setEnabled(true);
			deleteall_menu.setEnabled(true);
			checkall_menu.setIcon(R.drawable.com_enable);
			uncheckall_menu.setIcon(R.drawable.uncom_enable);
			deleteall_menu.setIcon(R.drawable.delete_enable);
		}else {
			checkall_menu.setEnabled(false);
			uncheckall_menu.setEnabled(false);
			deleteall_menu.setEnabled(false);
			checkall_menu.setIcon(R.drawable.com_unenable);
			uncheckall_menu.setIcon(R.drawable.uncom_unenable);
			deleteall_menu.setIcon(R.drawable.delete_unenable);
		}
	}

	/**
	 * Applies the dark or light colours from MyApplication.backtheme to the entry field, the
	 * divider lines and the list footer, and hands the selection colour to the drag callback.
	 * callback and footView are null on the first call from initviews, hence the null checks;
	 * onResume calls this again once they exist.
	 */
	private void setbacktheme(){
		int color = 0;
		int linecolor = 0;
		if (MyApplication.backtheme) {
	        color = context.getResources().getColor(R.color.blackthemetextcolor);
	        linecolor = context.getResources().getColor(R.color.blackline_color);
			newtask_et.setHintTextColor(context.getResources().getColor(R.color.blackgraytext));
			selectedcolor = context.getResources().getColor(R.color.blackselected_color);
		}else {
			color = context.getResources().getColor(R.color.circle_black);
			linecolor = context.getResources().getColor(R.color.line_color);
			selectedcolor = context.getResources().getColor(R.color.selected_color);
		}

		if (callback!=null) {
			callback.setcolor(selectedcolor);
		}

		if (footView!=null) {
			TextView title_tv = (TextView) footView.findViewById(R.id.list_title);
			TextView line_tv = (TextView) footView.findViewById(R.id.line_tv);
			title_tv.setTextColor(color);
			line_tv.setBackgroundColor(linecolor);
		}
		// Text size setting 2 gives an 18 sp entry field; any other value gives 16 sp.
		if (MyApplication.DisplayTextSize==2) {
			newtask_et.setTextSize(18);
		}else {
			newtask_et.setTextSize(16);
		}
        hengline_tv.setBackgroundColor(linecolor);
        shuline_tv.setBackgroundColor(linecolor);
        newtask_et.setTextColor(color);
	}
	
	/**
	 * Colours only the footer title and line; setlvadapter calls it when it creates the footer.
	 */
	private void setdonecolor(){
		int color0 = 0;
		int linecolor = 0;
		if (MyApplication.backtheme) {
	        color0 = context.getResources().getColor(R.color.blackthemetextcolor);
	        linecolor = context.getResources().getColor(R.color.blackline_color);
		}else {
			color0 = context.getResources().getColor(R.color.circle_black);
			linecolor = context.getResources().getColor(R.color.line_color);
		}

		if (footView!=null) {
			TextView title_tv = (TextView) footView.findViewById(R.id.list_title);
			TextView line_tv = (TextView) footView.findViewById(R.id.line_tv);
			title_tv.setTextColor(color0);
			line_tv.setBackgroundColor(linecolor);
		}
	}
	
	/**
	 * Builds both adapters on the main thread after initdata has run. It also wires list dragging,
	 * jumps to a linked row named in MyApplication.actionID, shows the first-run guide and creates
	 * the item touch callback.
	 */
	private void setlvadapter(){
		adapter = new TaskGroupAdapter(context, tasklist,choosetaskpk);

		// The footer is added only once, since setlvadapter can run again; it is non-selectable
		// and starts hidden until sort mode shows done_rl.
		if (footView==null) {
            footView = View.inflate(context,R.layout.largelistsortdone,null);
            group_lv.addFooterView(footView,null,false);
            done_rl = (RelativeLayout) footView.findViewById(R.id.done_rl);
            setdonecolor();
            done_rl.setOnClickListener(this);
            done_rl.setVisibility(View.GONE);
        }
		
		group_lv.setAdapter(adapter);
		// A linked list ID (when actionistaskorshoppinglist is set) scrolls to that list and
		// highlights it; a worker thread posts message 1 after one second to clear the highlight.
		// actionID is cleared only inside this branch, so a task-row ID falls through to the block
		// at the end.
		if (MyApplication.actionID!=null&&MyApplication.actionistaskorshoppinglist) {
			for (int i = 0; i < tasklist.size(); i++) {
				if (MyApplication.actionID.equals(tasklist.get(i).getTpLocalPK())) {
					group_lv.setSelection(i);
					adapter.setSelecteditem(i,true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                handler.sendEmptyMessage(1);
                            } catch (Exception e) {
                            }
                        }
                    }).start();
				}
			}
			MyApplication.actionID = null;
		}
		
		group_lv.setDivider(null);
		// SectionController supplies the float view and touch handling for list drags; onDrop
		// renumbers tasklist when a list is dropped.
		sectionController = new SectionController(group_lv, adapter);
		group_lv.setDropListener(onDrop);
		group_lv.setFloatViewManager(sectionController);
		group_lv.setOnTouchListener(sectionController);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		item_lv.setLayoutManager(layoutManager);
		newadapter = new TasksItemRecycleAdapter(context,allshowtasks,this,issmall,isenglish,issmallpad,grouptasks);
		newadapter.setbuttonenable(showuncheckall,showcheckall,showcompleted,showremovecheckall);
		
		item_lv.setAdapter(newadapter);
		// The guide is shown once: the pre-draw listener waits until the rows are laid out, points
		// the guide at the second row when there are at least two, and then removes itself.
		if (!spHelper.isHasShowGuide()) {
			item_lv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (allshowtasks!=null && allshowtasks.size()>1) {
						dimBackground(item_lv.getChildAt(1));
					}
					item_lv.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		}
		// Rules for dragging and swiping task rows. Positions refer to allshowtasks, which onMove
		// reorders live and isDragFinish persists.
		callback = new MyItemSlideCallback(new MyItemSlideCallback.MyCallback() {

			@Override
	        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
				int srcPosition = srcViewHolder.getAdapterPosition();
				int targetPosition = targetViewHolder.getAdapterPosition();
				if (targetPosition>=allshowtasks.size()) {
					return false;
				}else {
					// true blocks the move
					boolean canmove = false;
					// A collapsed parent being dragged is kept off completed rows only while
					// completed rows sort to the bottom.
					if (ispresslist) {
						if (spHelper.isUncompletedup() && allshowtasks.get(targetPosition).getTpStatus()==1) {
                        	canmove = true;
                        }
					}else {
						// These checks apply only when completed rows sink to the bottom, and they
						// stop a row from entering the completed region. Moving down, it is
						// blocked onto a completed childless parent, onto the last child of a
						// group when that child is completed and belongs to the pressed subtask's
						// group or when any parent above is completed, and onto any other
						// completed subtask.
						if (spHelper.isUncompletedup()) {
							if (srcPosition<targetPosition) {
								if (allshowtasks.get(targetPosition).isIsparenttask()){
									if (allshowtasks.get(targetPosition).getTpStatus()==1) {
										if (targetPosition == (allshowtasks.size()-1)) {
											canmove = true;
										}else if((targetPosition+1)<allshowtasks.size() && allshowtasks.get(targetPosition+1).isIsparenttask()){
											canmove = true;
										}
									}
								}else if ((targetPosition+1)<allshowtasks.size() && allshowtasks.get(targetPosition+1).isIsparenttask()) {
									if (!presssubtaskfk.equals("")&&presssubtaskfk.equals(allshowtasks.get(targetPosition).getTpLocalFK())&&allshowtasks.get(targetPosition).getTpStatus()==1) {
										canmove = true;
									}else {
										for (int i = targetPosition-1; i >=0; i--) {
											if (allshowtasks.get(i).isIsparenttask() && allshowtasks.get(i).getTpStatus()==1) {
												canmove = true;
												break;
											}
										}
									}
								}else{
									if (allshowtasks.get(targetPosition).getTpStatus()==1) {
                                        canmove = true;
                                    }
								}
							}else{
								// Moving up, it is blocked onto a completed parent whose row above
								// is also completed, onto a parent just below a completed row in
								// the pressed subtask's own group, or onto a subtask whose row
								// above is a completed subtask.
								if (allshowtasks.get(targetPosition).isIsparenttask()){
									if (allshowtasks.get(targetPosition).getTpStatus()==1 && targetPosition-1>=0 && allshowtasks.get(targetPosition-1).getTpStatus() ==1) {
                                        canmove = true;
                                    }else {
										if (!presssubtaskfk.equals("")) {
											if ((targetPosition-1)>=0 && presssubtaskfk.equals(allshowtasks.get(targetPosition-1).getTpLocalFK())){
                                                if (allshowtasks.get(targetPosition-1).getTpStatus() ==1) {
                                                    canmove = true;
                                                }
                                            }
                                        }
									}
								}else if ((targetPosition-1)>=0&&!allshowtasks.get(targetPosition-1).isIsparenttask()&&allshowtasks.get(targetPosition-1).getTpStatus()==1) {
									canmove = true;
								}
							}
						}
					}

					Log.v("mtest", "onMove" + srcPosition + "   " + targetPosition + " " + srcViewHolder.itemView.getTag() + "  " + canmove);
					if (!canmove) {
						dragfrom = srcPosition;
						dragto = targetPosition;
						// Moves the row by adjacent swaps so the rows between shift by one: moving
						// from 1 to 3 swaps (1,2) and then (2,3), so [a,b,c,d] becomes [a,c,d,b].
						if (srcPosition < targetPosition) {
							for (int i = srcPosition; i < targetPosition; i++) {
								Collections.swap(allshowtasks,i,i+1);
							}
						} else if (srcPosition > targetPosition) {
							for (int i = srcPosition; i > targetPosition; i--) {
								Collections.swap(allshowtasks,i, i - 1);
							}
						}
						newadapter.notifyItemMoved(srcPosition, targetPosition);
						return true;
					}else{
						return false;
					}
				}
			}

			@Override
			public boolean isLongPressDragEnabled() {
			  return isLongPressDragEnabled;
			}

			@Override
			public void isDragFinish() {
				if (isLongPressDragEnabled) {
					int taskpad = 10000;
					int num = dragto;
					TaskDao movetask = allshowtasks.get(num);
					ArrayList<TaskDao> movedallshowtasks = allshowtasks;
					if (pressposition!=dragto) {
						if (movedallshowtasks!=null&& movedallshowtasks.size()>1) {
							String movetoparenttaskid = "";
							// A drop at the top makes the row a top-level task of the list, dated
							// 10000 past the row below it.
							if (num==0) {
								movetoparenttaskid = chooselist.getTpLocalPK();
								movedallshowtasks.get(num).setTpRecordDate(movedallshowtasks.get(num + 1).getTpRecordDate() + taskpad);
							}else if (num==(movedallshowtasks.size()-1)) {
								int lastposi = num-1;
								if (movedallshowtasks.get(lastposi).isIsparenttask()) {
									movetoparenttaskid = chooselist.getTpLocalPK();
									movedallshowtasks.get(num).setTpRecordDate(movedallshowtasks.get(lastposi).getTpRecordDate()-taskpad);
								}else if (!presssubtaskfk.equals("")&&presssubtaskfk.equals(movedallshowtasks.get(lastposi).getTpLocalFK())) {
									movetoparenttaskid = movedallshowtasks.get(lastposi).getTpLocalFK();
									movedallshowtasks.get(num).setTpRecordDate(movedallshowtasks.get(lastposi).getTpRecordDate()-taskpad);
								}else{
									movetoparenttaskid = chooselist.getTpLocalPK();
									for (int m = num-2; m >= 0; m--) {
										if (movedallshowtasks.get(m).isIsparenttask()) {
											movedallshowtasks.get(num).setTpRecordDate(movedallshowtasks.get(m).getTpRecordDate()-taskpad);
											break;
										}
									}
								}
							}else if(movedallshowtasks.get(num+1).isIsparenttask()){
								if (!presssubtaskfk.equals("")&&presssubtaskfk.equals(movedallshowtasks.get(num-1).getTpLocalFK())) {
									movetoparenttaskid = movedallshowtasks.get(num-1).getTpLocalFK();
									movedallshowtasks.get(num).setTpRecordDate(movedallshowtasks.get(num - 1).getTpRecordDate()-taskpad);
								}else{
									movetoparenttaskid = chooselist.getTpLocalPK();
									if (movedallshowtasks.get(num-1).isIsparenttask()) {
										if (isuncompletedup && movedallshowtasks.get(num+1).getTpStatus()==1) {
											movedallshowtasks.get(num).setTpRecordDate(movedallshowtasks.get(num-1).getTpRecordDate()-taskpad);
										}else {
											movedallshowtasks.get(num).setTpRecordDate((movedallshowtasks.get(num-1).getTpRecordDate()
													+movedallshowtasks.get(num+1).getTpRecordDate())/2);
										}
									}else {
										if (isuncompletedup && movedallshowtasks.get(num+1).getTpStatus()==1) {
											for (int m = num-2; m >= 0; m--) {
												if (movedallshowtasks.get(m).isIsparenttask()) {
													movedallshowtasks.get(num).setTpRecordDate(movedallshowtasks.get(m).getTpRecordDate()-taskpad);
													break;
												}
											}
										}else {
											for (int m = num-2; m >= 0; m--) {
												if (movedallshowtasks.get(m).isIsparenttask()) {
													movedallshowtasks.get(num).setTpRecordDate((movedallshowtasks.get(m).getTpRecordDate()
															+ movedallshowtasks.get(num +1).getTpRecordDate())/2);
													break;
												}
											}
										}
									}
								}
							}else{
								// A drop in the middle of a group makes the row a child of that
								// group. If an open row lands under a completed parent, the parent
								// is reopened so the group does not stay marked done with an open
								// child.
								boolean isunchecktoup = false;
								if (movedallshowtasks.get(num).getTpStatus()==0) {
									isunchecktoup = true;
								}

								movetoparenttaskid = movedallshowtasks.get(num +1).getTpLocalFK();
								if ((movedallshowtasks.get(num-1).isIsparenttask())) {
									movedallshowtasks.get(num).setTpRecordDate(movedallshowtasks.get(num +1).getTpRecordDate()+taskpad);
									if (isunchecktoup && movedallshowtasks.get(num-1).getTpStatus()==1) {
										justupdatestatus(movedallshowtasks.get(num-1),0);
                                    }
								}else{
									if (isuncompletedup && movedallshowtasks.get(num +1).getTpStatus()==1) {
										movedallshowtasks.get(num).setTpRecordDate(movedallshowtasks.get(num-1).getTpRecordDate()-taskpad);
									}else {
										movedallshowtasks.get(num).setTpRecordDate((movedallshowtasks.get(num-1).getTpRecordDate()
												+ movedallshowtasks.get(num +1).getTpRecordDate())/2);
									}

									if (isunchecktoup) {
										for (int m = num-2; m >= 0; m--) {
											if (movedallshowtasks.get(m).isIsparenttask()) {
												if (movedallshowtasks.get(m).getTpStatus()==1) {
                                                    justupdatestatus(movedallshowtasks.get(m),0);
                                                }
												break;
											}
										}
									}
								}
							}
							movedallshowtasks.get(num).setTpLocalFK(movetoparenttaskid);
							db.updatetaskitemsortbycreatetime(movedallshowtasks.get(num));
							refresh();
						}else{
							refresh();
						}
					}else{
						refresh();
					}
				}
			}

			@Override
			public void longclick(int position,float x,float y) {
				if (position>=allshowtasks.size()) {
					return;
				}else {
					if (isLongPressDragEnabled) {
						dragfrom = position;
						dragto = position;
						pressposition = position;
						TaskDao tasks = allshowtasks.get(position);
						Log.v("mtest", "" + position + "position" + tasks.getTpTitle());
						ispresslist = false;
						presssubtaskfk = "";
						if (tasks.isIsparenttask()){
							ArrayList<TaskDao>  subtasks= grouptasks.get(tasks.getTpLocalPK());
							if(subtasks!=null&&subtasks.size()>0){
								ispresslist = true;
								for (int i = 0; i <showselealltasks.size(); i++) {
									if (tasks.getTpLocalPK().equals(showselealltasks.get(i).getTpLocalPK())) {
										dragfrom = i;
										dragto = i;
										pressposition = i;
									}
								}
								for (int i = 0; i < allshowtasks.size(); i++) {
									if (!allshowtasks.get(i).isIsparenttask()) {
										Log.v("mtest", "moved" + i + " " + allshowtasks.get(i).getTpTitle() + "  "+allshowtasks.size());
										allshowtasks.remove(i);
										// Steps back after each removal so the next row, which has
										// shifted into index i, is still checked, and notifies the
										// removal at its original index.
										i -=1;
										newadapter.notifyItemRemoved(i+1);
									}
								}
							}
						}else {
							// For a subtask, keeps its parent key so that the move rules can
							// recognise drops inside the same group.
							presssubtaskfk = tasks.getTpLocalFK();
						}
					}
				}
			}

			@Override
			public boolean Canmoveleft() {
				if (isedit) {
					return false;
				}else {
					return true;
				}
			}

			@Override
			public boolean isPressDragEnabled(int position) {
				if ((!spHelper.isSortbyalphat())&&(!(spHelper.isUncompletedup()&&allshowtasks.get(position).getTpStatus()==1))) {
					return true;
				}else {
					return false;
				}
			}

			@Override
			public boolean islongmode() {
				return isitemsort;
			}
		});
		callback.setcolor(selectedcolor);
		helper = new MyItemTouchHelper(callback);
		helper.attachToRecyclerView(item_lv);
		newadapter.setOnItemClickListener(new TasksItemRecycleAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// In edit mode a tap toggles the row's mark and its entry in checkedstr, then
				// refreshes the menu state. Outside edit mode it opens the editor: EditSubTask for
				// subtasks, with parentpk set to the FK of the subtask's parent (the list key), or
				// EditTask for parents.
				if (isedit) {
					TaskDao task = allshowtasks.get(position);
					if (task.isIsedit()) {
						task.setIsedit(false);
						checkedstr.remove(task.getTpLocalPK());
					}else {
						task.setIsedit(true);
						checkedstr.add(task.getTpLocalPK());
					}
					newadapter.setdata(allshowtasks);
					setenable();
				}else {
					TaskDao task = allshowtasks.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("neworupdate", 1);
					bundle.putString("pk", task.getTpLocalPK());
					if (!task.isIsparenttask()) {
						intent.setClass(context, EditSubTask.class);
						for (int i = 0; i < selealltasks.size(); i++) {
							if (selealltasks.get(i).getTpLocalPK().equals(task.getTpLocalFK())) {
								bundle.putString("parentpk", selealltasks.get(i).getTpLocalFK());
								break;
							}
						}           					
					}else {
						intent.setClass(context, EditTask.class);
					}
					bundle.putBoolean("isshopping", isshopping);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			
			@Override
			public void onItemLongClick(RecyclerView.ViewHolder vh, int position) {
                isitemsort = true;
				if (spHelper.isSortbyalphat()) {
					isitemsort = false;
				}else {
					if (spHelper.isUncompletedup()) {
						isuncompletedup = true;
					}else {
						isuncompletedup = false;
					}
				}

				allshowtasks.get(position).setIsedit(true);
                checkedstr.add(allshowtasks.get(position).getTpLocalPK());
                right_tasksort_menu.setVisible(false);
                uncheckall_menu.setVisible(true);
                checkall_menu.setVisible(true);
                deleteall_menu.setVisible(true);
                export_menu.setVisible(false);
                order_menu.setVisible(false);
                toolbar.setNavigationIcon(R.drawable.done_iv);
                isedit = true;
				newadapter.setsort(allshowtasks,isitemsort,isedit,isuncompletedup);
                setenable();
			}

			@Override
			public void onMoveSelected(String fromid, int pos) {
			    TaskDao movedtask = allshowtasks.get(pos);
			    String tofk = "";
			    if (movedtask.isIsparenttask()) {
                    boolean isunchecktoup = false;
                    if (movedtask.getTpStatus()==0) {
                        isunchecktoup = true;
                    }
                    if (allshowtasks.get(pos-1).isIsparenttask()) {
                        tofk = allshowtasks.get(pos-1).getTpLocalPK();
                        if (isunchecktoup && allshowtasks.get(pos-1).getTpStatus()==1) {
                            justupdatestatus(allshowtasks.get(pos-1),0);
                        }
                    }else {
                        tofk = allshowtasks.get(pos-1).getTpLocalFK();
                        if (isunchecktoup) {
                            for (int i = pos-2; i >= 0; i--) {
                                if (allshowtasks.get(i).isIsparenttask()) {
                                    if (allshowtasks.get(i).getTpStatus()==1) {
                                        justupdatestatus(allshowtasks.get(i),0);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                }else {
                    tofk = chooselist.getTpLocalPK();
                }

				movedtask.setTpLocalFK(tofk);
                db.updatetaskmove(movedtask);
                refresh();
			}

			@Override
			public void onDeleteSelected(String fromid, int pos) {
				final TaskDao tasks = allshowtasks.get(pos);
                String delettitle = "";
                if (tasks.isIsparenttask()) {
                    if (isshopping) {
                        if (pos == (allshowtasks.size() - 1) || allshowtasks.get(pos + 1).isIsparenttask()) {
                            delettitle = getResources().getString(R.string.deletetasktap);
                        } else {
                            delettitle = getResources().getString(R.string.Title_DeleteFatherItem1);
                        }
                    } else {
                        if (pos == (allshowtasks.size() - 1) || allshowtasks.get(pos + 1).isIsparenttask()) {
                            delettitle = getResources().getString(R.string.deletetasktap);
                        } else {
                            delettitle = getResources().getString(R.string.Title_DeleteFatherTask1);
                        }
                    }
                } else {
                    delettitle = getResources().getString(R.string.deletetasktap);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(delettitle).setPositiveButton(R.string.dialogok, null)
                        .setNegativeButton(R.string.dialogcancel, null);
                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        db.updatedeletetasks(tasks, userDao.getUserID(), userDao.getUserName());
                        refresh();
                    }
                });
			}

			@Override
			public void onStatusChange(String fromid, int pos) {
				TaskDao task = allshowtasks.get(pos);
				int status = task.getTpStatus();
				if (status==1) {
					justupdatestatus(task,0);
					if (!task.isIsparenttask()) {
						for (int i = 0; i < selealltasks.size(); i++) {
							if (selealltasks.get(i).getTpLocalPK().equals(task.getTpLocalFK())) {
								if (selealltasks.get(i).getTpStatus()==1) {
                                    justupdatestatus(selealltasks.get(i),0);
                                }
								break;
							}
						}
					}
				}else {
					if (task.isIsparenttask()) {
						ArrayList<TaskDao> childtasks = grouptasks.get(task.getTpLocalPK());
						if (childtasks!=null && childtasks.size()>0) {
							justupdatestatus(task,1);
							for (int i = 0; i < childtasks.size(); i++) {
								justupdatestatus(childtasks.get(i),1);
							}
						}else{
							justupdatestatus(task,1);
						}
					}else{
						justupdatestatus(task,1);
					}
				}
				refresh();
			}
		});
		
		// Jumps to a linked task row and highlights it; message 2 clears the highlight after one
		// second, and actionID is cleared so the jump happens once.
		if (MyApplication.actionID!=null) {
			for (int i = 0; i < allshowtasks.size(); i++) {
				if (MyApplication.actionID.equals(allshowtasks.get(i).getTpLocalPK())) {
					item_lv.smoothScrollToPosition(i);
                    newadapter.setSelecteditem(i,true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                handler.sendEmptyMessage(2);
                            } catch (Exception e) {
                            }
                        }
                    }).start();
				}
			}
			MyApplication.actionID = null;
		}
	}

	/**
	 * Writes one row's status. Project rows use their own share emails; any other row takes them
	 * from the first row whose local PK equals its FK within the user's circle. If there is no
	 * such row, shareEmails is null.
	 */
	private void justupdatestatus(TaskDao task,int status){
		String shareEmails = null;
		if (task.isTpIsProject()) {
			shareEmails = task.getTpShareEmails();
		}else {
			ArrayList<TaskDao> tasks = db.gettasksbylocalpk(userDao.getCircleID(),task.getTpLocalFK());
			if (tasks.size()>0) {
				shareEmails = tasks.get(0).getTpShareEmails();
			}
		}
		db.updatestatus(task.getTpCircleID(),task.getTpLocalPK(),status,task.getTpTitle(),userDao.getUserID(),
				userDao.getUserName(),shareEmails,task.getTpLocalFK());
	}

	/**
	 * Renumbers the lists after a drop: first 0..n-1 by current index, then the dropped list gets
	 * its target number and the lists in between shift by one. Dropping from 1 to 3 gives list 1
	 * the number 3 and lists 2 and 3 the numbers 1 and 2. Drops onto the footer are ignored, and
	 * the new order is saved only when Done runs savelistsortnum.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to && to!=tasklist.size()) {
				for (int i = 0; i < tasklist.size(); i++) {
					tasklist.get(i).setTpListSortNumber(i);
				}
				if (from < to) {
					for (int i = from; i <=to; i++) {
						if (i==from) {
                            tasklist.get(i).setTpListSortNumber(to);
                        }else{
                            tasklist.get(i).setTpListSortNumber(i-1);
                        }
					}
				} else {
					for (int i = to; i <=from; i++) {
						if (i==from) {
                            tasklist.get(i).setTpListSortNumber(to);
                        }else {
                            tasklist.get(i).setTpListSortNumber(i+1);
                        }
					}
				}
				adapter.setdata(tasklist,choosetaskpk);
				Collections.sort(tasklist,comparator);
			}
		}
	};

	/**
	 * Leaves edit mode: restores the normal toolbar items, removes the navigation icon, clears
	 * every mark and checkedstr, then reloads and passes the flags to the item adapter.
	 */
	private void longdoneclick(){
        isedit = false;
        isitemsort = false;
        right_tasksort_menu.setVisible(true);
        uncheckall_menu.setVisible(false);
        checkall_menu.setVisible(false);
        deleteall_menu.setVisible(false);
        export_menu.setVisible(true);
        order_menu.setVisible(true);
        toolbar.setNavigationIcon(null);
        for (int i = 0; i < allshowtasks.size(); i++) {
            if (allshowtasks.get(i).isIsedit()) {
                allshowtasks.get(i).setIsedit(false);
            }
        }
        checkedstr.clear();
        setdata();
        newadapter.setsortokdata(allshowtasks,showuncheckall,showcheckall,showcompleted,showremovecheckall,hasdata,isedit,isitemsort);
    }


    /**
     * Puts the first-run swipe guide over the task pane. It copies the target row into a bitmap,
     * places it at the row's on-screen position, and runs two endless slide animations (128 dp and
     * 108 dp to the left). The guide is marked as shown at once, so it will not reappear even if
     * the user never taps it away.
     */
    private void dimBackground(View view) {
		if (view!=null) {
            Window window = context.getWindow();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The on-screen position replaces the in-window one, since both calls write into the
            // same array.
            view.getLocationOnScreen(location);

            parent = (RelativeLayout) window.getDecorView().findViewById(R.id.all_rl);
            guide = LayoutInflater.from(context).inflate(R.layout.guideactivity, null);
            parent.addView(guide);

            view.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            ImageView copyItemView = new ImageView(context);
            copyItemView.setImageBitmap(bm);
            copyItemView.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));

            RelativeLayout ll = (RelativeLayout) guide.findViewById(R.id.guide_rl);
            RelativeLayout left_all = (RelativeLayout) guide.findViewById(R.id.left_all);
            RelativeLayout all_rl = (RelativeLayout) guide.findViewById(R.id.all_rl);
            RelativeLayout right_all = (RelativeLayout) guide.findViewById(R.id.right_all);
            ImageView iv = (ImageView) guide.findViewById(R.id.iv);
            ImageView move_iv = (ImageView) guide.findViewById(R.id.move_iv);
            iv.setTranslationY(location[1]);
            ll.setTranslationY(location[1]);
            left_all.addView(copyItemView);

            int whitecolor = 0;
            if (MyApplication.backtheme) {
                whitecolor = context.getResources().getColor(R.color.white);
                all_rl.setBackgroundColor(context.getResources().getColor(R.color.guidealphablacktheme));
            } else {
                whitecolor = context.getResources().getColor(R.color.tasks_gray);
                all_rl.setBackgroundColor(context.getResources().getColor(R.color.guidealphawhitetheme));
            }

            iv.getDrawable().setColorFilter(whitecolor, PorterDuff.Mode.SRC_IN);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ll.setLayoutParams(layoutParams);
            right_all.setLayoutParams(new RelativeLayout.LayoutParams(location[0], RelativeLayout.LayoutParams.MATCH_PARENT));

            // The arrow is turned around when the second row is a parent.
            if (allshowtasks!=null && allshowtasks.size()>1 && allshowtasks.get(1).isIsparenttask()) {
                move_iv.setRotation(180);
            }

            animation = new TranslateAnimation(0, -DateFormateHelper.dip2px(context, 128), 0, 0);
            animation.setDuration(1000);
            animation.setRepeatCount(-1);
            ll.setAnimation(animation);
            animation.start();

            slowanimation = new TranslateAnimation(0, -DateFormateHelper.dip2px(context, 108), 0, 0);
            slowanimation.setDuration(1000);
            slowanimation.setRepeatCount(-1);
            iv.setAnimation(slowanimation);
            slowanimation.start();

            spHelper.setHasShowGuide(true);
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (animation!=null) {
                        animation.cancel();
                    }
                    if (slowanimation!=null) {
                        slowanimation.cancel();
                    }
                    parent.removeView(guide);
                }
            });
        }
	}

	/**
	 * Completes every marked open row and removes it from checkedstr; completing a parent also
	 * completes its children in grouptasks. Already completed marked rows only lose their
	 * checkedstr entry.
	 */
	private void getcomaction(){
        for (int i = 0; i < allshowtasks.size(); i++) {
            TaskDao tasks = allshowtasks.get(i);
            if (tasks.isIsedit()) {
                checkedstr.remove(tasks.getTpLocalPK());
                if (tasks.getTpStatus()==0) {
                    if (tasks.isIsparenttask()) {
                        ArrayList<TaskDao> childtasks = grouptasks.get(tasks.getTpLocalPK());
                        if (childtasks!=null && childtasks.size()>0) {
                            justupdatestatus(tasks,1);
                            for (int j = 0; j < childtasks.size(); j++) {
                                justupdatestatus(childtasks.get(j),1);
                            }
                        }else{
                            justupdatestatus(tasks,1);
                        }
                    }else{
                        justupdatestatus(tasks,1);
                    }
                }
            }
            
        }
        refresh();
        setenable();
    }

    /**
     * Reopens every marked completed row; reopening a subtask also reopens its parent if that
     * parent is completed.
     */
    private void getuncomaction(){
        for (int i = 0; i < allshowtasks.size(); i++) {
            TaskDao tasks = allshowtasks.get(i);
            if (tasks.isIsedit()) {
                checkedstr.remove(tasks.getTpLocalPK());
                if (tasks.getTpStatus()==1) {
                    justupdatestatus(tasks,0);
                    if (!tasks.isIsparenttask()) {
                        for (int j = 0; j < selealltasks.size(); j++) {
                            if (selealltasks.get(j).getTpLocalPK().equals(tasks.getTpLocalFK())) {
                                if (selealltasks.get(j).getTpStatus()==1) {
                                    justupdatestatus(selealltasks.get(j),0);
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
     * Asks for confirmation, then deletes each marked visible row and removes it from checkedstr.
     * The OK listener is set after show, so the dialog is dismissed here.
     */
    private void getdeleteaction(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.deleteall).setPositiveButton(R.string.dialogok, null)
                .setNegativeButton(R.string.dialogcancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                for (int i = 0; i < allshowtasks.size(); i++) {
                    TaskDao task = allshowtasks.get(i);
                    if (task.isIsedit()) {
                        checkedstr.remove(task.getTpLocalPK());
                        db.updatedeletetasks(task, userDao.getUserID(), userDao.getUserName());
                    }
                }
				refresh();
                setenable();
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.priority_rl:
			if (priorit==0) {
				priorit = 1;
				priority_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.wujiaoxing_sel));
			}else {
				priorit = 0;
				priority_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.wujiaoxing));
			}
			break;
		case R.id.all_rl:
			if (chooselist!=null) {
				addnewtask();
			}else {
				Toast.makeText(context, R.string.nolisttip, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_iv:
			if (chooselist!=null) {
				addnewtask();
			}else {
				Toast.makeText(context, R.string.nolisttip, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.done_rl:
			group_lv.setLongClickable(true);
			group_lv.setClickable(true);
			adapter.issort(false);
			if (longClick!=null) {
				longClick.setissort(false);
			}
			done_rl.setVisibility(View.GONE);
			add_iv.setVisibility(View.VISIBLE);
			issort = false;
			savelistsortnum();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds an HTML export of the visible rows: a bold list title, then one line per row, with
	 * subtasks indented and a check or box mark for status 1 or 0. Titles are escaped with
	 * htmlEncode. Only share targets whose package or activity names look like mail apps are
	 * offered; the first becomes the chooser's main intent and the rest go in
	 * EXTRA_INITIAL_INTENTS.
	 */
	private void exportlist() {
		if (chooselist==null) {
			return;
		}
		String nameview = "";
		if (chooselist!=null) {
			nameview = "<b>"+TextUtils.htmlEncode(chooselist.getTpTitle())+"</b><br/><br/><br/>";
		}
		String listview = "";
		if (allshowtasks!=null) {
			for (int i = 0; i < allshowtasks.size(); i++) {
				String sectionview = "";
				if (!allshowtasks.get(i).isIsparenttask()) {
					sectionview = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
				}
				if (allshowtasks.get(i).getTpStatus()==1) {
					sectionview += "√&nbsp;&nbsp;&nbsp;";
				}else if(allshowtasks.get(i).getTpStatus()==0) {
					sectionview += "□&nbsp;";
				}
				listview += sectionview + TextUtils.htmlEncode(allshowtasks.get(i).getTpTitle())+"<br/>";
			}
		}

        String info = nameview + listview;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		
		String subject = chooselist.getTpTitle();
		List<Intent> targetSharedIntents = new ArrayList<Intent>();
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/html");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				String packname = resolveInfo.activityInfo.packageName;  
				if (packname.toLowerCase().contains("mail")||
						resolveInfo.activityInfo.name.toLowerCase().contains("mail")||
						resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox")||
						resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")||
						resolveInfo.activityInfo.name.toLowerCase().contains("blue")) {
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(info));
						shareIntent.setPackage(resolveInfo.activityInfo.packageName);    
						targetSharedIntents.add(shareIntent);
				}
				
			}
			if (targetSharedIntents.size() > 0) {	
				Intent chooserIntent = Intent.createChooser(
						targetSharedIntents.remove(0), context.getString(R.string.user_email));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetSharedIntents.toArray(new Parcelable[]{}));
		            // Started from the fragment with request code 3, unlike the toolbar action,
		            // which starts from the Activity.
		            startActivityForResult(chooserIntent,3);
		        }else {
		        	Toast.makeText(context, "Can't find mail application", Toast.LENGTH_SHORT).show();
				}
		}
	}

    /**
     * Orders lists by ascending sort number and breaks ties by title; for example, numbers 2 and 5
     * give -1, so the list numbered 2 comes first.
     */
    static Comparator<TaskDao> comparator = new Comparator<TaskDao>() {
        public int compare(String s1, String s2) {
            if (s1.equals(s2)) {
                return 0;
            }
            return s1.compareTo(s2);
        }

        @Override
        public int compare(TaskDao group1, TaskDao group2) {
            if (group1.getTpListSortNumber()==group2.getTpListSortNumber()) {
                return this.compare(group1.getTpTitle(), group2.getTpTitle());
            }
            if (group1.getTpListSortNumber()>group2.getTpListSortNumber()) {
                return 1;
            }else {
                return -1;
            }
        }
    };

    /**
     * Drag controller for the list column: drags start only from the list_sort_rl handle. The
     * constructor also stores the list view and adapter in the fragment's fields.
     */
    public class SectionController extends DragSortController {
        private int origHeight = -1;
        public SectionController(DragSortListView dslv,TaskGroupAdapter adapter) {
            super(dslv);
            setDragHandleId(R.id.list_sort_rl);
            group_lv = dslv;
            LargeTaskFragment.this.adapter = adapter;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);
            group_lv.getWidth();
            return res;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The float view is a fresh adapter row with a bordered background, built only in sort
            // mode; a null result means no drag outside sort mode. 10000 is the top of the
            // Drawable level range.
            if (issort) {
                View view = adapter.getView(position, null, group_lv);
                if (MyApplication.backtheme) {
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blackrangerect));
                }else {
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rangerect));
                }
                view.getBackground().setLevel(10000);
                return view;
            }else {
                return null;
            }
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }
    }

	/**
	 * Asks for a list name. The keyboard is shown after 200 ms, once the dialog window is up. The
	 * OK listener is set after show, so an empty name keeps the dialog open with a toast. A valid
	 * name is saved, then initdata runs on the main thread and only the list column is refreshed.
	 */
	private void addnewlist() {
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.changenamedialog, null);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(context);
		ad1.setView(textEntryView).setTitle(R.string.newtodolist).setPositiveButton(R.string.dialogok, null)
				.setNegativeButton(R.string.dialogcancel, null);
		final AlertDialog dialog = ad1.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		final EditText email_et = (EditText) textEntryView.findViewById(R.id.send_name);
		email_et.setHint(R.string.listname);
		email_et.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) email_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(email_et, 0);
                timer.cancel();
            }
        }, 200);
				
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (email_et.getText().toString().equals("")) {
					Toast.makeText(context, R.string.nolistnametip, Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					savelist(email_et.getText().toString());
					initdata();
					if (adapter!=null) {
						adapter.setdata(tasklist,choosetaskpk);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		String canshu = context.getPackageName() + "_preferences";
		SharedPreferences sBreferences = context.getSharedPreferences(canshu, Activity.MODE_PRIVATE);
		userID = sBreferences.getString("userID", "");

		userDao = db.getuserbyuserID(userID);
		if (newadapter!=null) {
			setdata();
			setbacktheme();
		}
	}

	/**
	 * Creates a list placed after every existing one: the highest sort number plus one, so numbers
	 * 0 and 3 give 4 and an empty column gives 1. Shopping lists get status 10, the marker
	 * initdata filters on. The key is a random UUID.
	 */
	private void savelist(String tilte) {
		int listnumb = 0;
		for (int i = 0; i < tasklist.size(); i++) {
			if (tasklist.get(i).getTpListSortNumber()>listnumb) {
                listnumb = tasklist.get(i).getTpListSortNumber();
            }
		}

		TaskDao listp = new TaskDao();
		listp.setDelete(false);
		listp.setIsshowlist(1);
		listp.setLastUpdateTime(System.currentTimeMillis());
		listp.setTpIsList(true);
		listp.setTpCircleID(circleID);
		listp.setTpTitle(tilte);
		listp.setWhoEdit("Android");
		listp.setTpRecordDate(System.currentTimeMillis());
		listp.setTpLocalPK(UUID.randomUUID().toString());
		listp.setTpShowCompleted(true);
		listp.setTpListSortNumber(listnumb+1);
		listp.setSyncstatus(1);
		listp.setTpShareEmails(userID);
		if (isshopping) {
            listp.setTpStatus(10);
        }
        db.inserttask(listp, true, userID, userDao.getUserName(), null);
	}
	
	/**
	 * Reloads from the database and pushes the rebuilt lists and flags into whichever adapters
	 * exist.
	 */
	private void setdata() {
		initdata();
		if (adapter!=null) {
			adapter.setdata(tasklist,choosetaskpk);
		}
		if (newadapter!=null) {
			newadapter.setdata(allshowtasks,showuncheckall,showcheckall,showcompleted,showremovecheckall,hasdata,grouptasks,isedit);
		}
	}
	
	@Override
	public void checkaction() {
		checktasks();
	}

	@Override
	public void uncheckaction() {
		unchecktasks();
	}

	@Override
	public void hideaction() {
		hidetasks();
	}

	@Override
	public void deleteaction() {
		deletetasks();
	}

	/**
	 * Stores the hide-completed choice globally through spHelper and rebuilds without completed
	 * rows.
	 */
	private void hidetasks(){
		spHelper.setShowcompleted(false);
		showcompleted = false;
		setdata();
	}
	
	/**
	 * Runs only when check-all is offered, and completes every open visible row through
	 * updatestatusss before reloading.
	 */
	private void checktasks(){
		if (showcheckall) {
			String ids = "";
			String taskname = "";
			for (int i = 0; i < allshowtasks.size(); i++) {
				TaskDao tasks = allshowtasks.get(i);
				if (tasks.getTpStatus()==0) {
					db.updatestatusss(tasks,1);
					if (ids.equals("")) {
                        ids = tasks.getTpLocalPK();
                    }
					taskname +=tasks.getTpTitle()+"\n";
				}
			}
			setdata();
		}
	}

	/**
	 * Runs only when uncheck-all is offered, and reopens every completed visible row.
	 */
	private void unchecktasks(){
		if (showuncheckall) {
			String ids = "";
			String taskname = "";
			for (int i = 0; i < allshowtasks.size(); i++) {
				TaskDao tasks = allshowtasks.get(i);
				if (tasks.getTpStatus()==1) {
					db.updatestatusss(tasks,0);
					if (ids.equals("")) {
                        ids = tasks.getTpLocalPK();
                    }
					taskname +=tasks.getTpTitle()+"\n";
				}
			}
			setdata();
		}
	}

	/**
	 * After confirmation, passes every row of the selected list, sorted, to updatedeletetaskstrans
	 * with true; which rows go is decided by that call.
	 */
	private void deletetasks(){
		if (showremovecheckall) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.deleteallchecked).setPositiveButton(R.string.dialogok, null)
                    .setNegativeButton(R.string.dialogcancel, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Collections.sort(alltasks, spHelper.comparator);
                    db.updatedeletetaskstrans(alltasks, userDao.getUserID(), userDao.getUserName(), true);
                    setdata();
                }
            });
        }
	}

	/**
	 * Task entry dialog with its own OK and Cancel rows and star toggle. It resets priorit first,
	 * so the shared field starts at 0 even if the inline star was on. An empty title keeps the
	 * dialog open with a toast.
	 */
	private void addnewtask() {
		priorit = 0;
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.newtaskdialog, null);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(context);
		ad1.setView(textEntryView);
		final AlertDialog dialog = ad1.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		final EditText email_et = (EditText) textEntryView.findViewById(R.id.task_name);
		final RelativeLayout priority_rl = (RelativeLayout) textEntryView.findViewById(R.id.priority_rl);
		final ImageView priority_iv = (ImageView) textEntryView.findViewById(R.id.priority_iv);
		email_et.setHint(R.string.taskname);
		email_et.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) email_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(email_et, 0);
                timer.cancel();
            }
        }, 200);
		RelativeLayout cancel_rl = (RelativeLayout) textEntryView.findViewById(R.id.cancel_rl);
		RelativeLayout ok_rl = (RelativeLayout) textEntryView.findViewById(R.id.ok_rl);
		priority_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (priorit==0) {
					priorit = 1;
					priority_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.wujiaoxing_sel));
				}else {
					priorit = 0;
					priority_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.wujiaoxing));
				}
			}
		});
		
		cancel_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		ok_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (email_et.getText().toString().equals("")) {
					Toast.makeText(context, R.string.notasknametip, Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					savetask(email_et.getText().toString(),0,priorit);
					setdata();
				}
			}
		});
	}

	/**
	 * Saves an unsynced task (syncstatus 1) under the selected list with a random UUID key and the
	 * current time as both record date and update time.
	 */
	private TaskDao savetask(String tasktitle,int status,int prio){
		TaskDao task = new TaskDao();
		task.setDelete(false);
		task.setLastUpdateTime(System.currentTimeMillis());
		task.setTpCircleID(userDao.getCircleID());
		task.setTpIsList(false);
		task.setTpLocalFK(chooselist.getTpLocalPK());
		task.setTpNewPriority(prio);
		task.setTpStatus(status);
		task.setTpTitle(tasktitle);
		task.setWhoEdit("Android");
		task.setTpDueDateNo(false);
		task.setTpRecordDate(System.currentTimeMillis());
		task.setTpLocalPK(UUID.randomUUID().toString());
		task.setSyncstatus(1);
		db.inserttask(task, true, userID, userDao.getUserName(), null);
		return task;
	}

	@Override
	public void chooseok() {
		refresh();

		Intent today = new Intent(context, ProvideToday.class);
		today.setAction("taskinfochange");
		context.sendBroadcast(today);

		today.setClass(context, ProvideList.class);
		context.sendBroadcast(today);

		today.setClass(context, ProvideShopping.class);
		context.sendBroadcast(today);
	}

	@Override
	public void statuschange() {
		setdata();
	}
	
	@Override
	public void refresh() {
		if (longClick!=null && (longClick.getissort())) {
			if (adapter!=null) {
				adapter.issort(true);
				group_lv.setLongClickable(false);
				group_lv.setClickable(false);
				add_iv.setVisibility(View.GONE);
				sectionController.setSortEnabled(true);
				issort = true;
				done_rl.setVisibility(View.VISIBLE);
			}
		} else {
			setdata();
		}
	}


	@Override
	public void fragmentrefresh(boolean isshow) {
		if (isshow) {
			// Tints the add button for themes 0 to 3; any other value leaves the tint unchanged.
			switch (MyApplication.whichtheme) {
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
		}

		// No reload in edit mode, so the user's selection and row order stay put.
		if (!isedit) {
			if (newadapter!=null) {
				setdata();
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (animation!=null) {
			animation.cancel();
		}
		if (slowanimation!=null) {
			slowanimation.cancel();
		}
		if (parent!=null && guide!=null) {
			parent.removeView(guide);
		}
	}
	
	/**
	 * Stores each list's current index as its sort number, with a fresh update time, one database
	 * write per list.
	 */
	public void savelistsortnum(){
		for (int i = 0; i < tasklist.size(); i++) {
			TaskDao task = tasklist.get(i);
			task.setTpListSortNumber(i);
			task.setLastUpdateTime(System.currentTimeMillis());
			db.updatetasksortnum(task);
        }
	}

	/**
	 * Back handling: in edit mode it only leaves edit mode; otherwise it starts StartActivity as a
	 * new cleared task with fromwhich set to 1 and finishes the host Activity.
	 */
	public void onkeydown() {
		if (isedit) {
			longdoneclick();
		}else{
			Intent intent = new Intent();
			intent.putExtra("fromwhich",1);
			intent.setClass(context, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			context.finish();
		}

	}
}
