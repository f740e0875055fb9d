/*
 * Drives the screen that creates or edits one task or shopping item together with its subtasks,
 * and files it under a chosen list. onCreate applies the theme, then initviews wires the controls
 * and initdata loads the user, circle members, lists and any existing task from CircleDBHelper.
 * Subtask changes stay in the in-memory subtasks list, tagged with isnew, isedit, delete or
 * changeparent flags; notifysubtasks filters that list into showsubtasks for the adapter. Nothing
 * reaches the database until savetask writes the parent and every pending subtask. publishtogether
 * then groups the changed tasks by assigned user ID on a background thread and sends push messages
 * and emails.
 */
package com.obrevio.famcal.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.famcal.adapter.RecyleAdapter;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetColorUtils;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.GetNotifyEmails;
import com.obrevio.famcal.itemtouch.PlusItemSlideCallback;
import com.obrevio.famcal.itemtouch.WItemTouchHelperPlus;
import com.obrevio.famcal.push.PushHelper;
import com.beesoft.famcal.huawei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

@SuppressLint("ResourceAsColor")
public class EditTask extends BaseThemeActivity implements View.OnClickListener, GetNotifyEmails {

	private Toolbar toolbar;

	private SPHelper spHelper;

	/**
	 * Parent task status, 0 or 1; 1 shows the check icon. Checking the parent sets every shown
	 * subtask to 1, and adding or reopening an open subtask drops it back to 0.
	 */
	private int status;
	private RelativeLayout list_rl, assisn_rl, priority_rl,subpriority_rl;
	private LinearLayout sub_lin;
	private ImageView com_iv, priority_iv,subprioprty_iv;
	private boolean isshopping;
	private TextView assign_tv, list_tv;
	private String circleID;
	private UserDao userDao;
	private String userID;
	private CircleDBHelper db;
	private ArrayList<UserDao> userDaos;
	private EditText title_et, subtask_et;
	private ArrayList<TaskDao> tasklist;
	private TaskDao choosetaskdao;
	/**
	 * Built in initdata as each circle member's user ID followed by a space, e.g. "u1 u2 ".
	 */
	private String allemails = "";
	/**
	 * Space-separated user IDs chosen to be notified. In edit mode a trailing space is appended on
	 * load; savetask and havechangedata pass it through deletelastspace before storing or
	 * comparing.
	 */
	private String assignemails = "";
	/**
	 * Titles of tasklist in the same order, so a position picked in the list dialog is also an
	 * index into tasklist.
	 */
	private ArrayList<String> taskarray = new ArrayList<String>();
	private int dip25;
	private int dip5;
	private int dip21;
	/**
	 * Local primary key of the parent task: the stored PK when editing, a fresh UUID when new.
	 * Subtasks point to it through their LocalFK, and notifysubtasks shows only those that match.
	 */
	private String newlocalpk;
	private int priority;
	/**
	 * Priority given to the next subtask typed in subtask_et; after a starred subtask is added it
	 * resets to 0.
	 */
	private int subpriority;
	private TaskDao thistaskDao;
	/**
	 * 1 when editing an existing task named by the "pk" extra, 0 when creating one.
	 */
	private int neworupdate;
	/**
	 * Index of the selected list in tasklist. The list dialog updates it on each tap, but
	 * choosetaskdao changes only when OK is pressed.
	 */
	private int whichtasklist;
	private TimeZone timeZone;
	private String assignstring;
	private int texthintcolor;
	private int textcolor;
	private int substatus = 0;
	private RecyclerView subrecycleview;
	/**
	 * Every loaded or newly typed subtask, including ones flagged deleted or moved to another
	 * parent, so savetask can write each of them.
	 */
	private ArrayList<TaskDao> subtasks = new ArrayList<TaskDao>();
	/**
	 * Filtered and sorted view of subtasks that the adapter displays; adapter positions index into
	 * this list, not into subtasks.
	 */
	private ArrayList<TaskDao> showsubtasks = new ArrayList<TaskDao>();
	private RecyleAdapter adapter;
    /**
     * Set by any subtask add, toggle, delete or returned edit, so that havechangedata reports
     * unsaved work even when the parent fields are unchanged.
     */
    private boolean subtaskchanged=false;

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The tablet flag is stored in shared MyApplication state and chooses between the phone
		// themes and the dialogwhenlarge themes below.
		if (DateFormateHelper.isTablet(this)) {
			MyApplication.ispad = true;
		} else {
			MyApplication.ispad = false;
		}

		// The theme has to be applied before setContentView so the layout inflates with it.
		// whichtheme 0 to 3 picks a colour, and any other value keeps the default theme. Only
		// phones get the status bar colour and a portrait lock.
		if (MyApplication.backtheme) {
			if (!MyApplication.ispad) {
				switch (MyApplication.whichtheme) {
					case 0:
						this.setTheme(R.style.BlackCirclebluetheme);
						break;
					case 1:
						this.setTheme(R.style.BlackCircleorangetheme);
						break;
					case 2:
						this.setTheme(R.style.BlackCirclegreentheme);
						break;
					case 3:
						this.setTheme(R.style.BlackCirclepurpletheme);
						break;
					default:
						break;				
				}
				SetStatusBarColorUntil.setStatusBarColor(this, 1);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				switch (MyApplication.whichtheme) {
				case 0:
					this.setTheme(R.style.BlackCirclebluethemedialogwhenlarge);
					break;
				case 1:
					this.setTheme(R.style.BlackCircleorangethemedialogwhenlarge);
					break;
				case 2:
					this.setTheme(R.style.BlackCirclegreenthemedialogwhenlarge);
					break;
				case 3:
					this.setTheme(R.style.BlackCirclepurplethemedialogwhenlarge);
					break;
				default:
					break;				
				}
			}
		} else {
			if (!MyApplication.ispad) {
				switch (MyApplication.whichtheme) {
					case 0:
						this.setTheme(R.style.Circlebluetheme);
						break;
					case 1:
						this.setTheme(R.style.Circleorangetheme);
						break;
					case 2:
						this.setTheme(R.style.Circlegreentheme);
						break;
					case 3:
						this.setTheme(R.style.Circlepurpletheme);
						break;
					default:
						break;				
				}
				SetStatusBarColorUntil.setStatusBarColor(this, 1);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				switch (MyApplication.whichtheme) {
				case 0:
					this.setTheme(R.style.Circlebluethemedialogwhenlarge);
					break;
				case 1:
					this.setTheme(R.style.Circleorangethemedialogwhenlarge);
					break;
				case 2:
					this.setTheme(R.style.Circlegreenthemedialogwhenlarge);
					break;
				case 3:
					this.setTheme(R.style.Circlepurplethemedialogwhenlarge);
					break;
				default:
					break;				
				}
			}
		}

		setContentView(R.layout.edittask);
		
		db = new CircleDBHelper(this);
		dip25 = dip2px(this, 25);
		dip5 = dip2px(this, 5);
		dip21 = dip2px(this, 21);
		spHelper=SPHelper.getInstance(this);
		timeZone=spHelper.getTimeZone();
		// initviews must run before initdata, because initdata writes into the views that
		// initviews looks up.
		initviews();
		new SetColorUtils().settaskiconcolorfilter(this);
		
		// These colours must be set before initdata, which uses them to style assign_tv as hint or
		// as normal text.
		if (MyApplication.backtheme) {
			textcolor = getResources().getColor(R.color.blackthemetextcolor);
			texthintcolor = getResources().getColor(R.color.blackgraytext);
		} else {
			textcolor = getResources().getColor(R.color.textcolorblack);
			texthintcolor = getResources().getColor(R.color.signin_user_bg);
		}
		initdata();

	}
	
    /**
     * Only edit mode is checked; for a new task this always returns false, so Back leaves without
     * a prompt. Title, status, priority, assignees, target list and subtask changes are compared
     * in turn, and the first difference returns true.
     */
    private boolean havechangedata() {
    	if(neworupdate==1&&thistaskDao!=null){
    		if(!thistaskDao.getTpTitle().equals(title_et.getText().toString())){
    			return true;
    		}
    		else if(thistaskDao.getTpStatus()!=status){
    			return true;
    		}
    		else if(thistaskDao.getTpNewPriority()!=priority){
    			return true;
    		}
    		else if(thistaskDao.getTpAssignToEmails()==null||thistaskDao.getTpAssignToEmails().equals("")){
                if (assignemails != null && !assignemails.equals("")) {
                    return true;
                }
            }
            else {
                // This also rewrites the assignemails field, so the trailing space added in
                // initdata is gone after the first check.
                if (assignemails != null && !assignemails.equals("")) {
                    assignemails=DateFormateHelper.deletelastspace(assignemails);
                }
                if (!thistaskDao.getTpAssignToEmails().equals(assignemails)){
                    return true;
                }
            }
    		// A different choosetaskdao PK from the stored LocalFK means the task was moved to
    		// another list.
    		if(!choosetaskdao.getTpLocalPK().equals(thistaskDao.getTpLocalFK()))
    			return true;
    		if(subtaskchanged)
    			return true;
    	}
        return false;
    }

	private void initviews() {
		toolbar=(Toolbar) findViewById(R.id.toolbar);
		// The shared event menu is reused here; its save item is retitled as Save and handled by
		// onMenuItemClick.
		toolbar.inflateMenu(R.menu.circleeventmenu);
		((MenuItem)toolbar.getMenu().findItem(R.id.save_rl)).setTitle(getResources().getString(R.string.save));
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
		// Back with unsaved changes asks to save or discard, without changes it just finishes.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
                if(havechangedata()){
        			AlertDialog.Builder builder = new AlertDialog.Builder(EditTask.this);
        			builder.setTitle(R.string.Title_DiscardEditing)
        					.setMessage(R.string.Message_DiscardEditing)
        					.setPositiveButton(R.string.save, null)
        					.setNegativeButton(R.string.Title_Discard, null);
        			final AlertDialog dialog = builder.create();
        			dialog.show();
        			// Handlers are attached after show() because getButton returns the buttons
        			// only once the dialog is shown. Each handler calls dismiss itself because it
        			// replaces the builder's null listener. Saving with an empty title only shows
        			// a toast and keeps the screen open.
        			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

        				@Override
        				public void onClick(View v) {
        					dialog.dismiss();
        					if(title_et.getText().toString().equals("")){
        	        			Toast.makeText(EditTask.this, R.string.notasktitletip, Toast.LENGTH_SHORT).show();
        	        		}else{
								savetask();
                                MyApplication.needupdate = true;
        	        			finish();
        	        		}
        					
        				}
        			});
        			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					dialog.dismiss();
        					EditTask.this.finish();
        				}
        			});
                }
                else {
                    EditTask.this.finish();
                }

			}
		});
		priority_rl=(RelativeLayout) findViewById(R.id.priority_rl);
		priority_iv=(ImageView) findViewById(R.id.priority_iv);
		assign_tv=(TextView) findViewById(R.id.assign_tv);
		assisn_rl=(RelativeLayout) findViewById(R.id.assign_rl);
		com_iv=(ImageView) findViewById(R.id.addtask_com_iv);
		sub_lin=(LinearLayout) findViewById(R.id.sub_rl);
		list_rl=(RelativeLayout) findViewById(R.id.tasklist_rl);
		title_et=(EditText) findViewById(R.id.addtask_title_et);
		list_tv=(TextView) findViewById(R.id.tasklist_tv);
		subtask_et=(EditText) findViewById(R.id.newtask_et);
		subpriority_rl = (RelativeLayout) findViewById(R.id.subpriority_rl);
		subprioprty_iv=(ImageView) findViewById(R.id.subpriority_iv);
		subrecycleview = (RecyclerView) findViewById(R.id.recyleview);
		
		priority_rl.setOnClickListener(this);
		list_tv.setOnClickListener(this);
		com_iv.setOnClickListener(this);
		assign_tv.setOnClickListener(this);
		subpriority_rl.setOnClickListener(this);
		
		title_et.requestFocus();
		// A one-shot timer 200 ms after setup hides the keyboard in edit mode and shows it for a
		// new task. timer.cancel ends the timer thread after that single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(neworupdate==1){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(title_et.getWindowToken(), 0);
				}
				else {
					InputMethodManager imm2 = (InputMethodManager) title_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm2.showSoftInput(title_et, 0);
				}
				timer.cancel();
			}
		}, 200);

        // While MyApplication.isIAB is false, focusing the subtask field drops the focus and opens
        // CircleGold with from=1 instead of allowing entry.
        subtask_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!MyApplication.isIAB&&hasFocus){
                    try {
                        subtask_et.clearFocus();
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(EditTask.this,CircleGold.class);
                    intent.putExtra("from",1);
                    startActivity(intent);
                }
            }
        });
        subtask_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key adds the typed subtask to the in-memory list, refreshes the view,
				// clears the field and resets a starred subtask priority to 0. Returning true
				// consumes the action; other actions fall through.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					if(subtask_et.getText().toString().equals("")){
						Toast.makeText(EditTask.this, R.string.notasknametip, Toast.LENGTH_SHORT).show();
					}
                    else{
                        subtaskchanged=true;
                        savesubtask(subtask_et.getText().toString(), 0, subpriority);
                        notifysubtasks();
						subtask_et.setText("");
						if (subpriority == 1) {
							subpriority = 0;
							subprioprty_iv.setImageDrawable(getResources().getDrawable(R.drawable.wujiaoxing));
						}
                    }
					return true;
				}
				return false;
			}
		});
	}

	private void initdata() {
		// getPackageName() + "_preferences" is the default SharedPreferences file name, so these
		// are the app's default preferences.
		SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);	
		userID = sharedPreferences.getString("userID", "");
		userDao = db.getuserbyuserID(userID);
		circleID = userDao.getCircleID();
		userDaos = db.getauthuserbycircleid(circleID);

		String chooselocalpk;
		neworupdate = getIntent().getIntExtra("neworupdate", 0);
		isshopping = getIntent().getBooleanExtra("isshopping", false);

		// Shopping mode widens the title's right margin to 56dp, hides the check control, relabels
		// the list field and loads shopping lists and the last chosen shopping list key instead of
		// task lists.
		if (isshopping) {
			RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(dip21, 0, dip2px(this, 56), 0);
			title_et.setLayoutParams(linearParams);
			com_iv.setVisibility(View.GONE);
			list_tv.setText(R.string.moveto);
			tasklist = db.getshoppinglists(circleID);
			chooselocalpk = sharedPreferences.getString("chooseshoppinglist", "");
			subtask_et.setHint(getResources().getString(R.string.newsubitem));
		} else {
			com_iv.setVisibility(View.VISIBLE);
			tasklist = db.gettasklists(circleID);
			chooselocalpk = sharedPreferences.getString("chooselist", "");
			subtask_et.setHint(getResources().getString(R.string.newsubtask));
		}

		if (neworupdate == 1) {
			if (isshopping) {
				toolbar.setTitle(getResources().getString(R.string.edititem));
			} else {
				toolbar.setTitle(getResources().getString(R.string.edittask));
			}
			String pk = getIntent().getStringExtra("pk");
			// Both lookups take the first row returned for the local PK; the second finds the list
			// the task currently belongs to.
			thistaskDao = db.gettasksbylocalpk(circleID, pk).get(0);
			title_et.setText(thistaskDao.getTpTitle());
			title_et.setSelection(thistaskDao.getTpTitle().length());
			status = thistaskDao.getTpStatus();
			substatus = status;
			priority = thistaskDao.getTpNewPriority();
			choosetaskdao = db.gettasksbylocalpk(circleID, thistaskDao.getTpLocalFK()).get(0);
			assignemails = thistaskDao.getTpAssignToEmails();
			// The space gives the loaded value the same "id " per member form used when allemails
			// is built below.
			if (assignemails != null && !assignemails.equals("")) {
				assignemails = assignemails + " ";
			} else
				assignemails = "";
			newlocalpk = thistaskDao.getTpLocalPK();

		} else {

			// A new task gets its PK now, so subtasks typed before saving can already carry it as
			// their LocalFK.
			newlocalpk = UUID.randomUUID().toString();
			if (isshopping) {
				toolbar.setTitle(getResources().getString(R.string.additem));
			} else {
				toolbar.setTitle(getResources().getString(R.string.addtask));
			}
			priority = 0;
		}
		
		// Target list precedence: the stored parent in edit mode, then the last chosen list from
		// preferences, then the first list in tasklist.
		ArrayList<TaskDao> taskDaos = db.gettasksbylocalpk(circleID, chooselocalpk);
		if (choosetaskdao == null && taskDaos.size()!=0) {
			choosetaskdao = taskDaos.get(0);
		}

		if (choosetaskdao == null) {
			choosetaskdao = tasklist.get(0);
		}
		// Besides filling taskarray, this records where the chosen list sits, e.g. the third list
		// gives whichtasklist 2, which the list dialog pre-checks.
		for (int i = 0; i < tasklist.size(); i++) {
			taskarray.add(tasklist.get(i).getTpTitle());
			if (choosetaskdao.getTpLocalPK().equals(tasklist.get(i).getTpLocalPK())) {
				whichtasklist = i;
			}
		}
		list_tv.setText(choosetaskdao.getTpTitle());

		// With more than one member, "All" is added first, so userarray positions are then one
		// ahead of userDaos positions.
		if (userDaos.size() > 1) {
			userarray.add("All");
		}
		// In new mode status is still its default 0, so the unchecked icon is shown.
		if (MyApplication.backtheme) {
			if (status == 1) {
				com_iv.setImageResource(R.drawable.yougou_hui_black);
			} else {
				com_iv.setImageResource(R.drawable.hui_black);
			}
		} else {
			if (status == 1) {
				com_iv.setImageResource(R.drawable.yougou_hui);
			} else {
				com_iv.setImageResource(R.drawable.hui);
			}
		}
		
		if (priority == 0) {
			priority_iv.setImageResource(R.drawable.wujiaoxing);
		} else {
			priority_iv.setImageResource(R.drawable.wujiaoxing_sel);
		}
		

		for (int i = 0; i < userDaos.size(); i++) {
			// Members without a user name are listed by their email.
			if (userDaos.get(i).getUserName() == null) {
				userarray.add(userDaos.get(i).getUserEmail());
			} else {
				userarray.add(userDaos.get(i).getUserName());
			}
			allemails = allemails + userDaos.get(i).getUserID() + " ";
		}

		String assignnames = "";
		if (assignemails != null && !assignemails.equals("")) {
			// split drops the trailing empty piece, so "a b " yields ["a","b"]. IDs with no
			// matching member are skipped.
			String[] emails = assignemails.split(" ");
			for (int i = 0; i < emails.length; i++) {
				UserDao userDao5 = getuser(emails[i]);
				if (userDao5 != null) {
					if (i != emails.length - 1)
						assignnames = assignnames + userDao5.getUserName() + ", ";
					else
						assignnames = assignnames + userDao5.getUserName();
				}
			}
		}
		if (assignnames.equals("")) {
			assign_tv.setText(R.string.notifywho);
			assign_tv.setTextColor(texthintcolor);
		}
		else {
			// If the last ID had no matching member, the previous name still ends in ", ". For
			// example, "a b " with only a known gives "NameA, ", which is cut to "NameA".
			if(assignnames.length()>= 2&&assignnames.substring(assignnames.length()-2,assignnames.length()).equals(", "))
            {
                assignnames=assignnames.substring(0,assignnames.length()-2);
            }
            assign_tv.setText(assignnames);
			assign_tv.setTextColor(textcolor);
		}

		assignstring = assignnames;


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false; //禁止滑动
            }
        };
        subrecycleview.setLayoutManager(linearLayoutManager);
        // Drag and move are turned off here by returning false from onMove and
        // isLongPressDragEnabled.
        PlusItemSlideCallback callback = new PlusItemSlideCallback(new PlusItemSlideCallback.MyCallback() {
            @Override
            public void longclick(int pos, float x, float y) {

            }

            @Override
            public void isDragFinish() {

            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled(){
                return false;
            }

        });

        WItemTouchHelperPlus helper = new WItemTouchHelperPlus(callback);
        helper.attachToRecyclerView(subrecycleview);

        if(thistaskDao!=null) {
            // Only an existing task loads stored subtasks; a new task starts with an empty list.
            subtasks = db.gettasksbypk(circleID, thistaskDao.getTpLocalPK(), true, 0, thistaskDao.getTpShareEmails(),false);
        }
        sub_lin.setVisibility(View.VISIBLE);
        // The first notifysubtasks call creates the adapter, so it must come before
        // setOnItemClickListener below.
        notifysubtasks();
        adapter.setOnItemClickListener(new RecyleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Opens EditSubTask for the tapped subtask with the parent's current title
                // ("untitled" text if blank), the chosen list's PK and, for a new parent, its
                // pending PK. The edited subtask comes back through onActivityResult with request
                // code 1.
                TaskDao taskDao = showsubtasks.get(pos);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("neworupdate", 0);
                bundle.putSerializable("subtaskdao", taskDao);
                String newtitle = title_et.getText().toString();
                if (newtitle == null || newtitle.equals("")) {
                    newtitle = getResources().getString(R.string.untitled);
                }
                if (neworupdate == 0) {
                    bundle.putString("newlocalpk", newlocalpk);
                }
                bundle.putString("newtitle", newtitle);
                bundle.putString("parentpk", choosetaskdao.getTpLocalPK());
                bundle.putBoolean("isshopping", isshopping);
                intent.putExtras(bundle);
                intent.setClass(EditTask.this, EditSubTask.class);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onSubclick(View v, int pos) {
                subtaskchanged=true;
                TaskDao taskDao = showsubtasks.get(pos);
                for(int i=0;i<subtasks.size();i++){
                    if(subtasks.get(i).getTpLocalPK().equals(taskDao.getTpLocalPK())){
                        // Rows not yet stored are inserted whole at save time, so only stored rows
                        // need the isedit mark. taskDao is the same object held in subtasks, since
                        // showsubtasks holds references.
                        if(!taskDao.isIsnew()){
                            taskDao.setIsedit(true);
                        }
                        taskDao.setTpStatus(taskDao.getTpStatus() == 1 ? 0 : 1);
                        // Reopening any subtask unchecks a checked parent.
                        if (taskDao.getTpStatus() == 0 && status == 1) {
                            status = 0;
                            if (MyApplication.backtheme) {
                                com_iv.setImageResource(R.drawable.hui_black);
                            } else {
                                com_iv.setImageResource(R.drawable.hui);
                            }
                        }
                        subtasks.set(i,taskDao);
                        break;
                    }
                }
                notifysubtasks();
            }

            @Override
            public void onDeleteSelected(String id, final int pos) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditTask.this);
                builder.setMessage(R.string.deletetasktap)
                        .setPositiveButton(R.string.dialogok, null)
                        .setNegativeButton(R.string.dialogcancel, null);
                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subtaskchanged=true;
                        dialog.dismiss();
                        TaskDao taskDao = showsubtasks.get(pos);
                        for(int i=0;i<subtasks.size();i++){
                            if(subtasks.get(i).getTpLocalPK().equals(taskDao.getTpLocalPK())){
                                // An unsaved subtask is simply dropped. A stored one is flagged
                                // deleted and edited so that savetask updates it and
                                // publishtogether reports it as deleted, while notifysubtasks
                                // hides it.
                                if(taskDao.isIsnew()){
                                    subtasks.remove(taskDao);
                                }
                                else{
                                    taskDao.setDelete(true);
                                    taskDao.setIsedit(true);
                                    subtasks.set(i,taskDao);
                                }
                                break;
                            }
                        }
                        notifysubtasks();
                    }
                });
            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }
        });
	}
	
	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(title_et.getWindowToken(), 0);
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is the result code set by EditSubTask here, not RESULT_OK (-1), so a plain back press
		// from that screen is ignored.
		if (resultCode == 1) {
            subtaskchanged=true;
            TaskDao subtaskDao = (TaskDao) data.getExtras().getSerializable("taskdao");
            // If the subtask still belongs to this task and is open, the parent is unchecked. If
            // its LocalFK now names another task and it is open, changeparent asks savetask to
            // uncheck that other parent in the database.
            if (subtaskDao.getTpLocalFK().equals(newlocalpk)) {
                if (subtaskDao.getTpStatus() == 0 && status == 1) {
                    status = 0;
                    if (MyApplication.backtheme) {
                        com_iv.setImageResource(R.drawable.hui_black);
                    } else {
                        com_iv.setImageResource(R.drawable.hui);
                    }
                }
            } else {
                if (subtaskDao.getTpStatus() == 0) {
                    subtaskDao.setChangeparent(true);
                }
            }
            // The returned copy replaces the entry with the same PK. A subtask moved elsewhere
            // stays in subtasks for saving but no longer matches newlocalpk, so it leaves the
            // visible list.
            for(int i=0;i<subtasks.size();i++){
                if(subtasks.get(i).getTpLocalPK().equals(subtaskDao.getTpLocalPK())){
                    subtasks.set(i,subtaskDao);
                }
            }
            notifysubtasks();
		}
	}

    /**
     * Rebuilds showsubtasks from subtasks: only rows whose LocalFK is this task and that are not
     * flagged deleted, sorted with the shared comparator. The same list object is handed to the
     * adapter each time.
     */
    private void notifysubtasks(){
		showsubtasks.clear();
		for(int i=0;i<subtasks.size();i++){
			if(subtasks.get(i).getTpLocalFK().equals(newlocalpk)&&!subtasks.get(i).isDelete()){
				showsubtasks.add(subtasks.get(i));
			}
		}
		Collections.sort(showsubtasks, spHelper.comparator);
		if(adapter!=null) {
            adapter.setdata(showsubtasks);
        }
        else{
            adapter=new RecyleAdapter(EditTask.this,showsubtasks);
            subrecycleview.setAdapter(adapter);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the plain star when MyApplication.isIAB is true and the gold icon otherwise.
		if (MyApplication.isIAB) {
			subprioprty_iv.setImageDrawable(getResources().getDrawable(R.drawable.wujiaoxing));
		} else {
			subprioprty_iv.setImageDrawable(getResources().getDrawable(R.drawable.gold));
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.addtask_com_iv:
			// Unchecking changes only the parent. Checking sets every visible subtask to 1 and
			// marks stored ones as edited; hidden deleted rows are left alone.
			if (status == 1) {
				if (MyApplication.backtheme) {
					com_iv.setImageResource(R.drawable.hui_black);
				} else {
					com_iv.setImageResource(R.drawable.hui);
				}
				status = 0;
				substatus = 0;
			} else {
				for(int i=0;i<showsubtasks.size();i++){
					if(!showsubtasks.get(i).isIsnew()){
						showsubtasks.get(i).setIsedit(true);
					}
					showsubtasks.get(i).setTpStatus(1);
				}
				notifysubtasks();
                if (MyApplication.backtheme) {
                    com_iv.setImageResource(R.drawable.yougou_hui_black);
                } else {
                    com_iv.setImageResource(R.drawable.yougou_hui);
                }
				status = 1;
				substatus = 1;
			}
			break;
		case R.id.assign_tv:
			// The picker gets the members, the current assignee IDs and the display names; it
			// reports the new selection back through getnotiyemail.
			dialog=new InviatePeopleDialog(EditTask.this,userDaos, assignemails, userarray,null,0,false);
			dialog.show(getFragmentManager(),"");
			dialog.setnotifyshareemail(this);
			break;
		case R.id.priority_rl:
			if (priority == 0) {
				priority = 1;
				priority_iv.setImageResource(R.drawable.wujiaoxing_sel);
			} else {
				priority = 0;
				priority_iv.setImageResource(R.drawable.wujiaoxing);
			}
			break;
		case R.id.subpriority_rl:
			if (subpriority == 0) {
				subpriority = 1;
				subprioprty_iv.setImageResource(R.drawable.wujiaoxing_sel);
			} else {
				subpriority = 0;
				subprioprty_iv.setImageResource(R.drawable.wujiaoxing);
			}
			break;

		// Single-choice list of taskarray. A tap only records the position; OK applies it to
		// choosetaskdao and the label.
		case R.id.tasklist_tv:
			View view = LayoutInflater.from(this).inflate(R.layout.savewhicheventchoice, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view)
					.setTitle(R.string.chooselist)
					.setPositiveButton(R.string.dialogok, null)
					.setNegativeButton(R.string.dialogcancel, null);
			final AlertDialog dialog = builder.create();
			dialog.show();
			ListView choice_listView = (ListView) view.findViewById(R.id.choice_item_lv);
			Button positivebutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			ArrayAdapter<String> whicheventAdapter = new ArrayAdapter<String>(this, R.layout.my_simple_list_item_single_choice, taskarray);
			choice_listView.setAdapter(whicheventAdapter);
			if (choosetaskdao != null) {
				choice_listView.setItemChecked(whichtasklist, true);
			}
			choice_listView.setDivider(null);
			positivebutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					choosetaskdao = tasklist.get(whichtasklist);
					list_tv.setText(choosetaskdao.getTpTitle());
				}
			});
			choice_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					whichtasklist = position;
				}
			});
			break;
		default:
			break;
		}

	}
    private	Toolbar.OnMenuItemClickListener onMenuItemClick =new Toolbar.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Saving needs a non-empty title. needupdate tells other screens to reload. Every menu
			// item is reported as handled.
			if(item.getItemId()==R.id.save_rl){
				if(title_et.getText().toString().equals("")){
					Toast.makeText(EditTask.this, R.string.notasktitletip, Toast.LENGTH_SHORT).show();
				}else{
					savetask();
					MyApplication.needupdate  =true;
					finish();
				}	
			}
			return true;
		}
	};
	/**
	 * Creates a new subtask row in memory only, linked to this task's PK and marked new with sync
	 * status 1, so savetask inserts it later. Adding a subtask also unchecks a checked parent.
	 */
	private TaskDao savesubtask(String title,int status,int priority){
		TaskDao subtaskDao = new TaskDao();
		subtaskDao.setDelete(false);
		subtaskDao.setLastUpdateTime(System.currentTimeMillis());
		subtaskDao.setTpCircleID(userDao.getCircleID());
		subtaskDao.setTpIsList(false);
		if (neworupdate == 1) {
			subtaskDao.setTpLocalFK(thistaskDao.getTpLocalPK());
		} else {
			subtaskDao.setTpLocalFK(newlocalpk);
		}
		subtaskDao.setTpNewPriority(priority);
		subtaskDao.setTpStatus(status);
		subtaskDao.setTpTitle(title);
		subtaskDao.setWhoEdit("Android");
		subtaskDao.setTpDueDateNo(false);
		subtaskDao.setTpRecordDate(System.currentTimeMillis());
		subtaskDao.setTpLocalPK(UUID.randomUUID().toString());
		subtaskDao.setSyncstatus(1);
        subtaskDao.setIsnew(true);
		subtasks.add(subtaskDao);
		if (this.status == 1) {
			this.status = 0;
			if (MyApplication.backtheme) {
				com_iv.setImageResource(R.drawable.hui_black);
			} else {
				com_iv.setImageResource(R.drawable.hui);
			}
		}
		return subtaskDao;
	}
	/**
	 * Builds the parent row from the current UI state, then writes it and every pending subtask,
	 * and finally notifies the assignees.
	 */
	private void savetask() {
		TaskDao taskDao = new TaskDao();
		taskDao.setDelete(false);
		taskDao.setTpCircleID(userDao.getCircleID());
		taskDao.setLastUpdateTime(System.currentTimeMillis());
		taskDao.setTpIsList(false);
		taskDao.setTpIsProject(false);
		taskDao.setTpStatus(status);
		taskDao.setTpTitle(title_et.getText().toString());
		taskDao.setWhoEdit("Android");
		// With no chosen list, the parent is filed under this fixed key.
		if(choosetaskdao==null){
			taskDao.setTpLocalFK("BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C");
		}else{
			taskDao.setTpLocalFK(choosetaskdao.getTpLocalPK());
		}

        if (assignemails != null && !assignemails.equals("")) {
            assignemails=DateFormateHelper.deletelastspace(assignemails);
        }
        taskDao.setTpAssignToEmails(assignemails);
        taskDao.setSyncstatus(1);
        taskDao.setTpNewPriority(priority);
        // Edit mode keeps the stored spare fields, record date and PK, and updates the row. Each
        // subtask is then inserted if new, or updated with a fresh time and sync status if edited;
        // unchanged ones are not written.
        if (neworupdate == 1) {
            taskDao.setDataSpareField1(thistaskDao.getDataSpareField1());
            taskDao.setDataSpareField2(thistaskDao.getDataSpareField2());
            taskDao.setDataSpareField3(thistaskDao.getDataSpareField3());
            taskDao.setDataSpareField4(thistaskDao.getDataSpareField4());
            taskDao.setDataSpareField5(thistaskDao.getDataSpareField5());
            taskDao.setTpRecordDate(thistaskDao.getTpRecordDate());
            taskDao.setTpLocalPK(thistaskDao.getTpLocalPK());
            taskDao.setIsedit(true);
            taskDao.setIsparenttask(true);
            db.updatetask(taskDao.getTpLocalPK(), taskDao, true, userID, userDao.getUserName(), null,thistaskDao.getTpTitle());
            for(int i=0;i<subtasks.size();i++){
                TaskDao taskDao2=subtasks.get(i);
                if(taskDao2.isIsnew()){
                    db.inserttask(taskDao2,true, userID, userDao.getUserName(),null);
                }
                else{
                    if(taskDao2.isIsedit()){
                        taskDao2.setSyncstatus(1);
                        taskDao2.setLastUpdateTime(System.currentTimeMillis());
                        db.updatetask(taskDao2.getTpLocalPK(), taskDao2, true, userID, userDao.getUserName(), null, taskDao2.getTpTitle());
                    }
                }
                // A subtask reopened and moved to another parent reverts that parent to status 0
                // if it is currently checked.
                if(taskDao2.isChangeparent()){
                    ArrayList<TaskDao> parenttasks=db.gettasksbylocalpk(circleID,taskDao2.getTpLocalFK());
                    if(parenttasks.size()>0){
                        TaskDao parentdao=parenttasks.get(0);
                        if(parentdao.getTpStatus()==1){
                            db.updatestatus(parentdao.getTpCircleID(),parentdao.getTpLocalPK(),0,parentdao.getTpTitle(),userDao.getUserID(),userDao.getUserName(),null,null);
                        }
                    }
                }
            }
        } else {
            // New mode inserts the parent under newlocalpk and then inserts every subtask. isnew
            // is set after the insert so publishtogether files the parent under new tasks.
            taskDao.setTpRecordDate(System.currentTimeMillis());
            taskDao.setTpLocalPK(newlocalpk);
            taskDao.setIsparenttask(true);
            db.inserttask(taskDao,true, userID, userDao.getUserName(),null);
            taskDao.setIsnew(true);
            for(int i=0;i<subtasks.size();i++){
                TaskDao taskDao2=subtasks.get(i);
                db.inserttask(taskDao2,true, userID, userDao.getUserName(),null);
                if(taskDao2.isChangeparent()){
                    ArrayList<TaskDao> parenttasks=db.gettasksbylocalpk(circleID,taskDao2.getTpLocalFK());
                    if(parenttasks.size()>0){
                        TaskDao parentdao=parenttasks.get(0);
                        if(parentdao.getTpStatus()==1){
                            db.updatestatus(parentdao.getTpCircleID(),parentdao.getTpLocalPK(),0,parentdao.getTpTitle(),userDao.getUserID(),userDao.getUserName(),null,null);
                        }
                    }
                }
            }
        }
        publishtogether(taskDao,subtasks);
	}

	/**
	 * Note that subtasks here is the activity's field, so the parent is appended to it. The thread
	 * sorts each task that has assigned IDs into new, edited or deleted buckets keyed by user ID,
	 * then sends one push and at most one email per ID per bucket.
	 */
	private void publishtogether(TaskDao taskDao,final ArrayList<TaskDao>subtasks){
		subtasks.add(taskDao);
        new Thread(new Runnable() {
            @Override
            public void run() {
                TreeMap<String,ArrayList<TaskDao>> newTask=new TreeMap<String,ArrayList<TaskDao>>();
                TreeMap<String,ArrayList<TaskDao>> editTask=new TreeMap<String,ArrayList<TaskDao>>();
                TreeMap<String,ArrayList<TaskDao>> deleteTask=new TreeMap<String,ArrayList<TaskDao>>();
                for(int i=0;i<subtasks.size();i++){
                    TaskDao taskdao2=subtasks.get(i);
                    String emailstring=taskdao2.getTpAssignToEmails();
                    if (emailstring != null && !emailstring.equals("")) {
                        String[] emails = emailstring.split(" ");
                        if(taskdao2.isIsnew()){
                            for(int j=0;j<emails.length;j++){
                                ArrayList<TaskDao> newtasks=new ArrayList<>();
                                if(newTask.containsKey(emails[j])){
                                    newtasks=newTask.get(emails[j]);
                                }
                                newtasks.add(taskdao2);
                                newTask.put(emails[j],newtasks);
                            }
                        }
                        else{
                            // Stored rows that were not edited are not reported. A deletion always
                            // carries isedit, so it lands in deleteTask.
                            if(taskdao2.isIsedit()){
                                if(taskdao2.isDelete()){
                                    for(int j=0;j<emails.length;j++){
                                        ArrayList<TaskDao> deletetasks=new ArrayList<>();
                                        if(deleteTask.containsKey(emails[j])){
                                            deletetasks=deleteTask.get(emails[j]);
                                        }
                                        deletetasks.add(taskdao2);
                                        deleteTask.put(emails[j],deletetasks);
                                    }
                                }
                                else{
                                    for(int j=0;j<emails.length;j++){
                                        ArrayList<TaskDao> edittasks=new ArrayList<>();
                                        if(editTask.containsKey(emails[j])){
                                            edittasks=editTask.get(emails[j]);
                                        }
                                        edittasks.add(taskdao2);
                                        editTask.put(emails[j],edittasks);
                                    }
                                }
                            }
                        }
                    }
                }
                PushHelper push = new PushHelper(EditTask.this, userDao.getCircleID(), db);
                // Titles are joined with commas and the last comma is cut, e.g. ["Milk","Eggs"]
                // becomes "Milk,Eggs". The two seteverymessage flags are false, true here; the
                // edit loop passes false, false and the delete loop true, false.
                for(String everypeople:(Set<String>)newTask.keySet()){
                    ArrayList<TaskDao> taskDaos=newTask.get(everypeople);
                    String titles="";
                    for(int i=0;i<taskDaos.size();i++){
                        titles = titles + taskDaos.get(i).getTpTitle()+",";
                    }
                    titles=titles.substring(0, titles.length()-1);
                    String mesage = push.seteverymessage(EditTask.this, everypeople, isshopping, false, true,userDao.getUserName(), titles, newlocalpk);
                    // A failed push is ignored so the email step still runs.
                    try {
                        push.setpublisheveny();
                    } catch (Exception e) {
                    }
                    UserDao userall = getuser(everypeople);
                    if(userall==null){
                        continue;
                    }
                    // Email goes only to members with emailnotification 1 whose email differs from
                    // the current userID. The message is split at its first newline into subject
                    // and body.
                    if (userall.getEmailnotification() == 1) {
                        if (!userall.getUserEmail().equals(userID)) {
                            int titleindex = mesage.indexOf("\n");
                            int lenght = mesage.length();
                            String titlestring = mesage.substring(0, titleindex);
                            String mesagestring = mesage.substring(titleindex + 1, lenght);
                            DateFormateHelper.sendemail(EditTask.this, userall.getUserEmail(), titlestring, mesagestring, userDao.getUserName(), userall.getUserName());
                        }
                    }
                }

                for(String everypeople:(Set<String>)editTask.keySet()){
                    ArrayList<TaskDao> taskDaos=editTask.get(everypeople);
                    String titles="";
                    for(int i=0;i<taskDaos.size();i++){
                        titles = titles + taskDaos.get(i).getTpTitle()+",";
                    }
                    titles=titles.substring(0, titles.length()-1);
                    String mesage = push.seteverymessage(EditTask.this, everypeople, isshopping, false, false,userDao.getUserName(), titles, newlocalpk);
                    try {
                        push.setpublisheveny();
                    } catch (Exception e) {
                    }
                    UserDao userall = getuser(everypeople);
                    if(userall==null){
                        continue;
                    }
                    if (userall.getEmailnotification() == 1) {
                        if (!userall.getUserEmail().equals(userID)) {
                            int titleindex = mesage.indexOf("\n");
                            int lenght = mesage.length();
                            String titlestring = mesage.substring(0, titleindex);
                            String mesagestring = mesage.substring(titleindex + 1, lenght);
                            DateFormateHelper.sendemail(EditTask.this, userall.getUserEmail(), titlestring, mesagestring, userDao.getUserName(), userall.getUserName());
                        }
                    }
                }

                for(String everypeople:(Set<String>)deleteTask.keySet()){
                    ArrayList<TaskDao> taskDaos=deleteTask.get(everypeople);
                    String titles="";
                    for(int i=0;i<taskDaos.size();i++){
                        titles = titles + taskDaos.get(i).getTpTitle()+",";
                    }
                    titles=titles.substring(0, titles.length()-1);
                    String mesage = push.seteverymessage(EditTask.this, everypeople, isshopping, true, false,userDao.getUserName(), titles, newlocalpk);
                    try {
                        push.setpublisheveny();
                    } catch (Exception e) {
                    }
                    UserDao userall = getuser(everypeople);
                    if(userall==null){
                        continue;
                    }
                    if (userall.getEmailnotification() == 1) {
                        if (!userall.getUserEmail().equals(userID)) {
                            int titleindex = mesage.indexOf("\n");
                            int lenght = mesage.length();
                            String titlestring = mesage.substring(0, titleindex);
                            String mesagestring = mesage.substring(titleindex + 1, lenght);
                            DateFormateHelper.sendemail(EditTask.this, userall.getUserEmail(), titlestring, mesagestring, userDao.getUserName(), userall.getUserName());
                        }
                    }
                }
            }
        }).start();
	}
	
	private void publish(final String type,final TaskDao taskDao) {
		if (assignstring != null && !assignstring.equals("")) {
			final String[] emails = assignemails.split(" ");
			new Thread(new Runnable() {
				@Override
				public void run() {
					PushHelper push = new PushHelper(EditTask.this, userDao.getCircleID(), db);
					boolean isadd = false;
					if (type.contains("added")) {
						isadd = true;
					}
					String mesage = push.setsnsid(EditTask.this, null, taskDao, null, null, null, userDao.getUserName(), isadd, userID);
					try {
						push.setpublish();
					} catch (IOException e) {
						e.printStackTrace();
					}
					int titleindex = mesage.indexOf("\n");
					int lenght = mesage.length();
					String titlestring = mesage.substring(0, titleindex);
					String mesagestring = mesage.substring(titleindex + 1, lenght);
					for (int i = 0; i < emails.length; i++) {
						UserDao userall = getuser(emails[i]);
						if (userall != null) {
							if (userall.getEmailnotification() == 1) {
								if (!userall.getUserEmail().equals(userID)) {
									DateFormateHelper.sendemail(EditTask.this, userall.getUserEmail(), titlestring, mesagestring, userDao.getUserName(), userall.getUserName());
								}
							}
						}
					}

				}
			}).start();

		}
	}

	/**
	 * Linear search of circle members by user ID. It returns the last match, or null when none
	 * matches.
	 */
	private UserDao getuser(String email) {
		UserDao userall = null;
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserID().equals(email)) {
				userall = userDaos.get(i);
			}
		}
		return userall;
	}

	/**
	 * Converts dp to pixels rounding to nearest: 25dp at density 1.5 is 37.5 + 0.5, giving 38.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Display names passed to the picker, with "All" first when the circle has more than one
	 * member.
	 */
	private ArrayList<String> userarray = new ArrayList<String>();
	private InviatePeopleDialog dialog;

	@Override
	public void getnotiyemail(String emails) {
		assignemails = emails;
		String assignnames = "";
		if (assignemails != null && !assignemails.equals("")) {
			String[] emails1 = assignemails.split(" ");
			for (int i = 0; i < emails1.length; i++) {
				UserDao userDao5 = getuser(emails1[i]);
				if (i != emails1.length - 1)
					assignnames = assignnames + userDao5.getUserName() + ", ";
				else
					assignnames = assignnames + userDao5.getUserName();
			}
		}
		if (assignnames.equals("")) {
			assign_tv.setText(R.string.notifywho);
			assign_tv.setTextColor(texthintcolor);
		} else {
			assign_tv.setText(assignnames);
			assign_tv.setTextColor(textcolor);
		}
		assignstring = assignnames;

	}
}
