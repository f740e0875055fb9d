/*
 * Shows the circle's to-do lists, or its shopping lists when isshoppinglist is set (lists with
 * status 10), in a drag-sortable list; a tap at the position one past the last list opens a dialog
 * that creates a new list. initdata loads every task from CircleDBHelper, keeps the list rows,
 * counts each list's open items and resolves the chosen list key kept in shared preferences;
 * setlvadapter then wires the adapter, the SectionController and the drop listener. onResume,
 * refresh and addnewlist all rerun initdata and push the result into the adapter. Sort mode starts
 * when LongClick reports it through refresh, and ends from the toolbar sort item, which saves the
 * new order through savelistsortnum.
 */
package com.obrevio.famcal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrevio.famcal.activity.MainActivity;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.adapter.TaskListAdapter;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.draglistview.DragSortController;
import com.obrevio.famcal.draglistview.DragSortListView;
import com.obrevio.famcal.draglistview.DragSortListView.DropListener;
import com.obrevio.famcal.impletems.ActivityInterface;
import com.obrevio.famcal.impletems.LongClickInterface;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.obrevio.famcal.setview.LongClick;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

public class TasksFragment extends Fragment implements OnClickListener, LongClickInterface, ActivityInterface {

	private CircleDBHelper db;

	private Activity context;

	private Toolbar toolbar;
	private MenuItem title_sort_menu;
	private DragSortListView task_lv;
	private TaskListAdapter adapter;
	/**
	 * Read from the fragment arguments; it picks which lists are shown and which preference keys
	 * ("chooseshoppinglist" or "chooselist") hold the selection.
	 */
	public boolean isshoppinglist;

	/**
	 * Static, and replaced by a new controller on every setlvadapter call.
	 */
	public static SectionController sectionController;
	private String userID;// 用户ID
	private UserDao userDao;
	/**
	 * Local key of the selected list; an empty string means no selection is stored.
	 */
	private String choosetaskpk;

	private String circleID;// 圈子ID
	/**
	 * Lists sorted by comparator; an index here is the same as a row position in task_lv.
	 */
	private ArrayList<TaskDao> tasklist;

	private boolean isshowitem = true;
	private int priorit = 0;

	private LongClick longClick;
	/**
	 * True while sort mode is on; item taps are ignored then.
	 */
	private boolean issort;

	/**
	 * Builds the fragment with its list kind in the arguments, so onCreate can restore it after
	 * recreation.
	 */
	public static Fragment getInstance(boolean isshoppinglist) {
		TasksFragment f = new TasksFragment();
		Bundle args = new Bundle();
		args.putBoolean("isshoppinglist", isshoppinglist);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new CircleDBHelper(getActivity());
		context = getActivity();
		Bundle bb = getArguments();
		if (bb != null) {
			isshoppinglist = bb.getBoolean("isshoppinglist");
		}
		// Each creation writes 1 under "shoppingwhich" or "taskwhich", depending on the list kind.
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (isshoppinglist) {
			editor.putInt("shoppingwhich", 1);
		} else {
			editor.putInt("taskwhich", 1);
		}
		editor.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taskfragment, container, false);
        // The toolbar belongs to the host activity, so its layout must contain R.id.toolbar;
        // context is set in onCreate, which runs before this.
        toolbar = context.findViewById(R.id.toolbar);
		title_sort_menu = toolbar.getMenu().findItem(R.id.title_sort_rl);
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		initviews(view);
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
		// userID must be read before initdata, which loads the user and circle with it.
		userID = preferences.getString("userID", "");
		if (isshoppinglist) {
			choosetaskpk = preferences.getString("chooseshoppinglist", "");
		} else {
			choosetaskpk = preferences.getString("chooselist", "");
		}
		initdata();
		setlvadapter();
        return view;
	}

	private void initviews(View view) {
		task_lv = (DragSortListView) view.findViewById(R.id.task_list);
		task_lv.setDivider(null);
		task_lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on the row one past the last list is ignored.
				if (position != tasklist.size()) {
					// LongClick gets the list count and the key of some other list: the second one
					// when the first is pressed, otherwise the first. Example: pressing row 0 of
					// three lists passes the key of row 1; with a single list its own key is
					// passed.
					if (tasklist.size() > 1) {
						if (position == 0) {
							longClick.setlistnum(tasklist.size(), tasklist.get(1).getTpLocalPK());
						} else {
							longClick.setlistnum(tasklist.size(), tasklist.get(0).getTpLocalPK());
						}
					} else {
						longClick.setlistnum(tasklist.size(), tasklist.get(0).getTpLocalPK());
					}

					longClick.showlongclick(null, tasklist.get(position), null, null, null, 2);

				}
				return true;
			}
		});

		task_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing in sort mode; the row one past the last list opens the new-list
				// dialog.
				if (!issort) {
					if (position == tasklist.size()) {
						addnewlist();
					} else {
						SharedPreferences preferences = context.getSharedPreferences(
								context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
						Editor editor = preferences.edit();
						if (isshoppinglist) {
							editor.putString("chooseshoppinglist", tasklist.get(position).getTpLocalPK());
						} else {
							editor.putString("chooselist", tasklist.get(position).getTpLocalPK());
						}
						editor.commit();

						// The chosen key is committed first, then whichview is set to 11 for
						// shopping lists or 12 for to-do lists, and the host activity, large or
						// phone by MyApplication.ispad, switches with setview(0).
						if (isshoppinglist) {
							MyApplication.whichview = 11;
							if (MyApplication.ispad) {
								((LargeMainActivity) context).setview(0);
							} else {
								((MainActivity) context).setview(0);
							}

						} else {
							MyApplication.whichview = 12;
							if (MyApplication.ispad) {
								((LargeMainActivity) context).setview(0);
							} else {
								((MainActivity) context).setview(0);
							}
						}
					}
				}
			}
		});
	}

	private void initdata() {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
		if (isshoppinglist) {
			choosetaskpk = preferences.getString("chooseshoppinglist", "");
		} else {
			choosetaskpk = preferences.getString("chooselist", "");
		}
		// Both the user and a new LongClick registered to this fragment are recreated on every
		// call.
		userDao = db.getuserbyuserID(userID);
		circleID = userDao.getCircleID();
		longClick = new LongClick(context, circleID, db, userDao);
		longClick.addlongclick(this);
		tasklist = new ArrayList<>();
		tasklist.clear();
		// Maps a parent key to its child tasks; only tasks that are neither lists nor projects,
		// have status 0 and a non-null parent key are kept.
		Map<String, ArrayList<TaskDao>> map = new TreeMap<>();
		ArrayList<TaskDao> alltasks = db.getalltasks(circleID);
		for (int i = 0; i < alltasks.size(); i++) {
			TaskDao current = alltasks.get(i);
			// List rows are split by status: 10 goes to shopping mode, anything else to to-do
			// mode.
			if (current.isTpIsList()) {
				if (isshoppinglist) {
					if (current.getTpStatus() == 10) {
						tasklist.add(current);
					}
				} else {
					if (current.getTpStatus() != 10) {
						tasklist.add(current);
					}
				}
			} else {
				if (!current.isTpIsProject()) {
					String tpLocalParentPK = current.getTpLocalFK();
					if (tpLocalParentPK != null && current.getTpStatus() == 0) {
						ArrayList<TaskDao> temp;
						if (map.containsKey(tpLocalParentPK)) {
							temp = map.get(tpLocalParentPK);
						} else {
							temp = new ArrayList<>();
						}
						temp.add(current);
						map.put(tpLocalParentPK, temp);
					}
				}
			}
		}
		Collections.sort(tasklist, comparator);
		// projectnum counts each list's direct children plus those children's own children, one
		// level deeper only. Example: a list with 2 open tasks, one of which has 3 open subtasks,
		// gets 5.
		for (int i = 0; i < tasklist.size(); i++) {
			String project = tasklist.get(i).getTpLocalPK();
			ArrayList<TaskDao> ttt = map.get(project);
			int projectnum = 0;
			if (ttt != null && ttt.size() > 0) {
				for (int j = 0; j < ttt.size(); j++) {
					TaskDao t = ttt.get(j);
					projectnum++;
					ArrayList<TaskDao> ttt2 = map.get(t.getTpLocalPK());
					if (ttt2 != null && ttt2.size() > 0) {
						projectnum += ttt2.size();
					}
				}
			}
			tasklist.get(i).setProjectnum(projectnum);

		}
		// An empty stored key falls back to the first list; a stored key that matches no list
		// leaves chooseDao null, so the first list is selected below and written back to
		// preferences. With no lists the stored key is kept.
		TaskDao chooseDao = null;
		if (choosetaskpk == null || choosetaskpk.equals("")) {
			if (tasklist.size() > 0) {
				choosetaskpk = tasklist.get(0).getTpLocalPK();
				chooseDao = tasklist.get(0);
			}
		} else {
			boolean hasfind = false;
			TaskDao temp = null;
			for (int i = 0; i < tasklist.size(); i++) {
				if (tasklist.get(i).getTpLocalPK().equals(choosetaskpk)) {
					temp = tasklist.get(i);
					hasfind = true;
					break;
				}
			}
			if (hasfind) {
				chooseDao = temp;
			}
		}
		if (chooseDao == null) {
			if (tasklist.size() > 0) {
				choosetaskpk = tasklist.get(0).getTpLocalPK();

				Editor editor = preferences.edit();
				if (isshoppinglist) {
					editor.putString("chooseshoppinglist", choosetaskpk);
				} else {
					editor.putString("chooselist", choosetaskpk);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Drops with no move, or onto the position one past the last list, are ignored.
	 */
	private DropListener onDrop = new DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to && to != tasklist.size()) {
				// Sort numbers are first reset to the current positions, so stored gaps or
				// duplicates cannot disturb the shift below.
				for (int i = 0; i < tasklist.size(); i++) {
					tasklist.get(i).setTpListSortNumber(i);
				}
				// Moving down, e.g. from 1 to 3: row 1 gets 3 and rows 2 and 3 get 1 and 2. Moving
				// up, e.g. from 3 to 1: row 3 gets 1 and rows 1 and 2 get 2 and 3. The sort then
				// puts them in the new order.
				if (from < to) {
					for (int i = from; i <= to; i++) {
						if (i == from) {
							tasklist.get(i).setTpListSortNumber((to));
						} else {
							tasklist.get(i).setTpListSortNumber((i - 1));
						}
					}
				} else {
					for (int i = to; i <= from; i++) {
						if (i == from) {
							tasklist.get(i).setTpListSortNumber((to));
						} else {
							tasklist.get(i).setTpListSortNumber((i + 1));
						}
					}

				}
				Collections.sort(tasklist, comparator);
				// The order is only held in memory here; it is written to the database by
				// savelistsortnum when sort mode ends.
				adapter.setdata(tasklist, choosetaskpk);
			}
		}
	};

	private void setlvadapter() {
		adapter = new TaskListAdapter(getActivity(), tasklist, choosetaskpk);

		task_lv.setAdapter(adapter);
		// A pending actionID that matches a list scrolls to it and highlights it; about a second
		// later a background thread posts message 1, which calls setSelecteditem(0, false).
		if (MyApplication.actionID != null) {
			for (int i = 0; i < tasklist.size(); i++) {
				if (MyApplication.actionID.equals(tasklist.get(i).getTpLocalPK())) {
					task_lv.setSelection(i);
					adapter.setSelecteditem(i, true);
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

			// Cleared so the jump happens only once.
			MyApplication.actionID = null;
		}

		sectionController = new SectionController(task_lv, adapter);
		task_lv.setDropListener(onDrop);
		task_lv.setFloatViewManager(sectionController);
		task_lv.setOnTouchListener(sectionController);
	}

	/**
	 * Drags start only from the R.id.list_sort_rl handle inside a row; the constructor also
	 * reassigns the fragment's task_lv and adapter fields.
	 */
	public class SectionController extends DragSortController {
		private int origHeight = -1;

		public SectionController(DragSortListView dslv, TaskListAdapter edslva) {
			super(dslv);
			setDragHandleId(R.id.list_sort_rl);
			task_lv = dslv;
			adapter = edslva;
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			int res = super.dragHandleHitPosition(ev);
			task_lv.getWidth();

			return res;
		}

		@Override
		public View onCreateFloatView(int position) {

			View view = null;
			// The floating row is built only in sort mode; otherwise null is returned.
			if (issort) {
				view = adapter.getView(position, null, task_lv);
				if (MyApplication.backtheme) {
					view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blackrangerect));
				} else {
					view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rangerect));
				}

				// 10000 is the highest Drawable level.
				view.getBackground().setLevel(10000);
			}
			return view;
		}

		@Override
		public void onDragFloatView(View floatView, Point location, Point touch) {
		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}
	}

	@Override
	public void onClick(View v) {

	}

	private void settext() {

	}

	/**
	 * Message 0 reruns setlvadapter; message 1 comes from the highlight thread started in
	 * setlvadapter.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				settext();
				setlvadapter();
				break;
			case 1:
				if (adapter != null) {
					adapter.setSelecteditem(0, false);
				}
				break;
			}
		};
	};

	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			// Leaving sort mode restores taps and long presses, hides the sort item, turns off
			// dragging and saves the current order.
			if (menuItem.getItemId() == R.id.title_sort_rl) {
				task_lv.setLongClickable(true);
				task_lv.setClickable(true);
				adapter.issort(false);

				if(longClick!=null){
					longClick.setissort(false);
				}
				
				setMemuItemVisible(title_sort_menu, false, R.id.title_sort_rl);
				sectionController.setSortEnabled(false);
				issort = false;
				savelistsortnum();
			}
			return true;
		}
	};

	/**
	 * Reloads the user and selection from preferences each time the fragment resumes, since other
	 * screens may have changed them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
		userID = preferences.getString("userID", "");
		userDao = db.getuserbyuserID(userID);
		if (isshoppinglist) {
			choosetaskpk = preferences.getString("chooseshoppinglist", "");
		} else {
			choosetaskpk = preferences.getString("chooselist", "");
		}
		if (adapter != null) {
			adapter.setchoosetaskpk(choosetaskpk);
		}
		initdata();
		settext();
		if (adapter != null) {
			adapter.setdata(tasklist, choosetaskpk);
		}
	}

	/**
	 * Falls back to finding the item by id when the cached item is null.
	 */
	private void setMemuItemVisible(MenuItem menuItem, boolean visible, int id) {
		if (menuItem == null) {
			menuItem = toolbar.getMenu().findItem(id);
		}
		menuItem.setVisible(visible);
	}

	/**
	 * Writes positions 0 to n-1 as sort numbers with the current time, one database update per
	 * list.
	 */
	public void savelistsortnum() {

		for (int i = 0; i < tasklist.size(); i++) {
			TaskDao taskDao = tasklist.get(i);
			taskDao.setTpListSortNumber(i);
			taskDao.setLastUpdateTime(System.currentTimeMillis());
			db.updatetasksortnum(taskDao);
		}
	}

	@Override
	public void refresh() {
		if (longClick != null) {
			if (longClick.getissort()) {
				if (adapter != null) {

					adapter.issort(true);
					task_lv.setLongClickable(false);
					task_lv.setClickable(false);
					title_sort_menu.setVisible(true);
					sectionController.setSortEnabled(true);
					issort = true;
				}

				return;
			}
		}

		initdata();
		settext();
		if (adapter != null) {
			adapter.setdata(tasklist, choosetaskpk);
		}
	}

	private void addnewlist() {
		View dialogview = LayoutInflater.from(context).inflate(R.layout.changenamedialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogview).setTitle(R.string.newtodolist).setPositiveButton(R.string.dialogok, null)
				.setNegativeButton(R.string.dialogcancel, null);

		// The positive button gets its listener after show, because getButton returns null before
		// that; the dialog then stays open when the name is empty.
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		final EditText email_et = (EditText) dialogview.findViewById(R.id.send_name);
		email_et.setHint(R.string.listname);
		email_et.requestFocus();
		// A one-shot timer shows the soft keyboard 200 ms later and then cancels itself.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) email_et.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(email_et, 0);
				timer.cancel();
			}
		}, 200);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty name is refused; a name made of spaces is accepted.
				if (email_et.getText().toString().equals("")) {
					Toast.makeText(context, R.string.nolistnametip, Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					savelist(email_et.getText().toString());
					initdata();
					if (adapter != null) {
						adapter.setdata(tasklist, choosetaskpk);
					}
				}
			}
		});
	}

	private void savelist(String name) {
		// maxsort starts at 0, so a new list gets one more than the largest sort number and at
		// least 1. Example: numbers 0, 2, 1 give 3.
		int maxsort = 0;
		for (int i = 0; i < tasklist.size(); i++) {
			if (tasklist.get(i).getTpListSortNumber() > maxsort) {
				maxsort = tasklist.get(i).getTpListSortNumber();
			}
		}
		TaskDao taskDao = new TaskDao();
		taskDao.setDelete(false);
		taskDao.setIsshowlist(1);
		taskDao.setLastUpdateTime(System.currentTimeMillis());
		taskDao.setTpIsList(true);
		taskDao.setTpCircleID(circleID);
		taskDao.setTpTitle(name);
		taskDao.setWhoEdit("Android");
		taskDao.setTpRecordDate(System.currentTimeMillis());
		taskDao.setTpLocalPK(UUID.randomUUID().toString());
		taskDao.setTpShowCompleted(true);
		taskDao.setTpListSortNumber(maxsort + 1);
		taskDao.setSyncstatus(1);
		taskDao.setTpShareEmails(userID);
		// Status 10 marks a shopping list; for to-do lists no status is set here.
		if (isshoppinglist) {
			taskDao.setTpStatus(10);

		}

		db.inserttask(taskDao, true, userID, userDao.getUserName(), null);
	}

	@Override
	public void fragmentrefresh(boolean b) {
		// true only refreshes the adapter's font size; false runs refresh.
		if (b) {
			if (adapter != null) {
				adapter.setfontsize();
			}

		} else {
			refresh();
		}
	}

	/**
	 * Orders by sort number ascending and breaks ties by title with String.compareTo; it is static
	 * and shared by every instance.
	 */
	static Comparator<TaskDao> comparator = new Comparator<TaskDao>() {

		public int compare(String str_a, String str_b) {

			if (str_a.equals(str_b)) {
				return 0;
			}

			return str_a.compareTo(str_b);
		}

		@Override
		public int compare(TaskDao lhs, TaskDao rhs) {
			if (lhs.getTpListSortNumber() == rhs.getTpListSortNumber()) {
				return compare(lhs.getTpTitle(), rhs.getTpTitle());
			}
			return lhs.getTpListSortNumber() > rhs.getTpListSortNumber() ? 1 : -1;
		}
	};
}
