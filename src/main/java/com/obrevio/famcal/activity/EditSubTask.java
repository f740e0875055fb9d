/*
 * Edits one sub-task or shopping sub-item. onCreate picks a theme from global settings and builds
 * the views, then initdata loads the signed-in user, the circle's users and the task, either from
 * the database (neworupdate == 1) or from a serialized TaskDao in the intent. The user changes the
 * title, priority star, completion mark, parent list (chosen in a dialog) and assignees (chosen in
 * InviatePeopleDialog, which reports back through getnotiyemail). In mode 1, saving writes to
 * CircleDBHelper and may send a push and emails; in the other mode the changed TaskDao is handed
 * back through setResult. The fields assignemails, choosetaskdao, whichtasklist, status and
 * priority carry the edit state between these steps.
 */
package com.obrevio.famcal.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetColorUtils;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.GetNotifyEmails;
import com.obrevio.famcal.push.PushHelper;
import com.beesoft.famcal.huawei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements GetNotifyEmails so the assignee dialog can hand the chosen user IDs back through
 * getnotiyemail.
 */
public class EditSubTask extends BaseThemeActivity implements View.OnClickListener,
		GetNotifyEmails {
	private CircleDBHelper db;
	private Toolbar toolbar;
	/**
	 * Read from the "neworupdate" extra. A value of 1 loads the task by key and saves it to the
	 * database. Any other value, including the default 0, edits the passed TaskDao and returns it
	 * as the activity result.
	 */
	private int neworupdate;
	private RelativeLayout priority_rl,assisn_rl,list_rl;
	private TextView assign_tv,list_tv;
	private ImageView priority_iv,com_iv;
	private EditText title_et;
	/**
	 * Both toggle between 0 and 1 in onClick; status 1 shows the ticked icon and priority 1 the
	 * selected star.
	 */
	private int priority, status;
	/**
	 * Display names of the assignees joined with ", "; publish does nothing while this is null or
	 * empty.
	 */
	private String assignstring;
	/**
	 * dip21 is the left margin given to the title field in shopping mode.
	 */
	private int dip25,dip5,dip21;
    /**
     * Local key of the list whose children fill the list chooser; in mode 1, when the extra is
     * empty, it is replaced by the parent task's own TpLocalFK.
     */
    private String circleID,parentpk,userID;
    private TaskDao thistaskDao;
    private TimeZone timeZone;
    private SPHelper spHelper;
    /**
     * Selected parent list; its TpLocalPK becomes the saved task's TpLocalFK.
     */
    private TaskDao choosetaskdao;
    private ArrayList<TaskDao> tasklist;
    /**
     * Index into tasklist and taskarray; a row tap in the chooser sets it, but choosetaskdao only
     * follows it when OK is pressed.
     */
    private int whichtasklist;
    private ArrayList<UserDao> userDaos;
    private UserDao userDao; 
    /**
     * Labels shown in the assignee dialog; when the circle has more than one user it starts with
     * "All", so its indexes are one ahead of userDaos.
     */
    private ArrayList<String> userarray=new ArrayList<String>();
    /**
     * Each circle user's ID followed by a space, e.g. "u1 u2 ".
     */
    private String allemails = "";
    /**
     * Assigned user IDs separated by spaces. initdata appends a trailing space, and savetask
     * passes a non-empty value through deletelastspace before storing it.
     */
    private String assignemails="";
    private ArrayList<String> taskarray=new ArrayList<String>();
    private boolean isshopping;
    private int textcolor,texthintcolor;
	private InviatePeopleDialog dialog;
	/**
	 * Save requires a non-empty title, otherwise a toast is shown and the screen stays open. On
	 * success it saves, raises the global needupdate flag and closes.
	 */
	private Toolbar.OnMenuItemClickListener onMenuItemClick =new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
	if (item.getItemId()==R.id.save_rl ){
	    	if (title_et.getText().toString().equals("")) {
	    		Toast.makeText(EditSubTask.this,
	    				R.string.notasktitletip, Toast.LENGTH_SHORT).show();
	    	} else {
                savetask();
    	    	MyApplication.needupdate = true;
	    	    finish();
            }
            }
			return true;
        }
    };

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		// Window features must be requested before setContentView, as must the setTheme calls
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Phones are locked to portrait and get their status bar colored; tablets get the
		// dialog-when-large styles and keep free orientation.
		if (DateFormateHelper.isTablet(EditSubTask.this)) {
			MyApplication.ispad = true;		
		} else {			
			MyApplication.ispad = false;
			
		}
		
			// The style depends on backtheme (dark or light) and on whichtheme; a whichtheme
			// outside 0–3 matches no case and leaves the default theme.
			if (MyApplication.backtheme) {
				if (!MyApplication.ispad) {
					switch (MyApplication.whichtheme) {
					case 0:
						setTheme(R.style.BlackCirclebluetheme);
						break;
					case 1:
						setTheme(R.style.BlackCircleorangetheme);
						break;
					case 2:
						setTheme(R.style.BlackCirclegreentheme);
						break;
					case 3:
						setTheme(R.style.BlackCirclepurpletheme);
						break;
					}
					SetStatusBarColorUntil.setStatusBarColor(this, 1);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					switch (MyApplication.whichtheme) {
					case 0:
						setTheme(R.style.BlackCirclebluethemedialogwhenlarge);
						break;
					case 1:
						setTheme(R.style.BlackCircleorangethemedialogwhenlarge);
						break;
					case 2:
						setTheme(R.style.BlackCirclegreenthemedialogwhenlarge);
						break;
					case 3:
						setTheme(R.style.BlackCirclepurplethemedialogwhenlarge);
						break;
					}
				}
			} else {
				if (!MyApplication.ispad) {
					switch (MyApplication.whichtheme) {
					case 0:
						setTheme(R.style.Circlebluetheme);
						break;
					case 1:
						setTheme(R.style.Circleorangetheme);
						break;
					case 2:
						setTheme(R.style.Circlegreentheme);
						break;
					case 3:
						setTheme(R.style.Circlepurpletheme);
						break;
					}
					SetStatusBarColorUntil.setStatusBarColor(this, 1);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					switch (MyApplication.whichtheme) {
					case 0:
						setTheme(R.style.Circlebluethemedialogwhenlarge);
						break;
					case 1:
						setTheme(R.style.Circleorangethemedialogwhenlarge);
						break;
					case 2:
						setTheme(R.style.Circlegreenthemedialogwhenlarge);
						break;
					case 3:
						setTheme(R.style.Circlepurplethemedialogwhenlarge);
						break;
					}
				}
			}


		setContentView(R.layout.edittask);
		db = new CircleDBHelper(this);
		dip25 = dip2px(this, 25);
		dip5 = dip2px(this, 5);
        dip21 = dip2px(this, 21);
		spHelper = SPHelper.getInstance(this);
		timeZone=spHelper.getTimeZone();
		initviews();
		new SetColorUtils().settaskiconcolorfilter(this);
		// Picked before initdata, which uses them to color the assignee label.
		if (MyApplication.backtheme) {
			textcolor = getResources().getColor(R.color.blackthemetextcolor);
			texthintcolor = getResources().getColor(R.color.blackgraytext);
		} else {
			textcolor = getResources().getColor(R.color.textcolorblack);
			texthintcolor = getResources().getColor(R.color.signin_user_bg);
		}
		// Must follow initviews, because it fills the views and retitles the toolbar's save item.
		initdata();
		
	}

    /**
     * Clicks go to assign_tv and list_tv rather than to their surrounding rows.
     */
    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(
                R.drawable.mobcancelback));
        // Closing through the navigation icon saves nothing and sets no result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        priority_rl = (RelativeLayout) findViewById(R.id.priority_rl);
		priority_iv = (ImageView) findViewById(R.id.priority_iv);
        assign_tv = (TextView) findViewById(R.id.assign_tv);
		assisn_rl = (RelativeLayout) findViewById(R.id.assign_rl);
		com_iv = (ImageView) findViewById(R.id.addtask_com_iv);
		list_rl = (RelativeLayout) findViewById(R.id.tasklist_rl);
		title_et = (EditText) findViewById(R.id.addtask_title_et);
        list_tv = (TextView) findViewById(R.id.tasklist_tv);
		priority_rl.setOnClickListener(this);
        list_tv.setOnClickListener(this);
		com_iv.setOnClickListener(this);
		assign_tv.setOnClickListener(this);
		title_et.requestFocus();
		// One-shot timer that fires after 200 ms, by which time initdata has set neworupdate. Mode
		// 1 hides the keyboard and the other mode shows it; cancel then ends the timer thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (neworupdate == 1) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(title_et.getWindowToken(), 0);
				} else {
					InputMethodManager imm = (InputMethodManager) title_et
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(title_et, 0);
				}
				timer.cancel();
			}
		}, 200);		
	}

	private void initdata() {
		// The user ID comes from the app's default preferences file and is "" when absent.
		SharedPreferences mysp = getSharedPreferences(
				getPackageName() + "_preferences", MODE_PRIVATE);
		userID = mysp.getString("userID", "");
        userDao = db.getuserbyuserID(userID);
        circleID = userDao.getCircleID();
        userDaos=db.getauthuserbycircleid(circleID);
        neworupdate = getIntent().getIntExtra("neworupdate", 0);
        isshopping=getIntent().getBooleanExtra("isshopping", false);
        parentpk=getIntent().getStringExtra("parentpk");
        if(isshopping){
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(dip21, 0, dip2px(this, 56), 0);
            title_et.setLayoutParams(layoutParams);
            com_iv.setVisibility(View.GONE);
        }else{
            com_iv.setVisibility(View.VISIBLE);
        }
        // gettasksbylocalpk returns a list, and the first entry is taken. If the task's parent
        // exists and no parentpk was passed, parentpk becomes the parent's own TpLocalFK, so the
        // chooser lists the parent and its siblings.
        if (neworupdate == 1) {
            if(isshopping){
                toolbar.setTitle(getResources().getString(R.string.editsubitem));
            }else{
                toolbar.setTitle(getResources().getString(R.string.editsubtask));
            }
            String pklocal=getIntent().getStringExtra("pk");
            thistaskDao = (TaskDao) db.gettasksbylocalpk(circleID, pklocal).get(0);
            if(db.gettasksbylocalpk(circleID, thistaskDao.getTpLocalFK()).size()!=0){
                choosetaskdao = (TaskDao) db.gettasksbylocalpk(circleID, thistaskDao.getTpLocalFK()).get(0);
                if(parentpk==null||parentpk.equals("")){
                    parentpk =choosetaskdao.getTpLocalFK();
                }
            }
            toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.save));
        } else {
            priority = 0;
            if(isshopping){
                toolbar.setTitle(getResources().getString(R.string.editsubitem));
            }else{
                toolbar.setTitle(getResources().getString(R.string.editsubtask));
            }
            // This mode works on the TaskDao passed as "subtaskdao", and the save item is titled
            // with completed_label.
            thistaskDao = (TaskDao) getIntent().getSerializableExtra("subtaskdao");
            toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.completed_label));
        }
        title_et.setText(thistaskDao.getTpTitle());
        // Puts the cursor after the last character of the title.
        title_et.setSelection(thistaskDao.getTpTitle().length());
        status = thistaskDao.getTpStatus();
        priority = thistaskDao.getTpNewPriority();
        assignemails=thistaskDao.getTpAssignToEmails();
        // A non-empty list gets the same trailing space that allemails uses after every ID; null
        // becomes "".
        if (assignemails != null && !assignemails.equals("")) {
			assignemails = assignemails + " ";
		} else {
			assignemails = "";
		}
        tasklist = db.gettasksbypk(circleID,parentpk, true, 0, null, false);
        // If the caller sent "newlocalpk", a stub list with that key and "newtitle" is placed
        // first in tasklist. Otherwise the parent is loaded from the database and its title is
        // replaced by "newtitle".
        if (neworupdate != 1) {
			String newtitle = getIntent().getStringExtra("newtitle");
            Bundle extras = getIntent().getExtras();
            String newlocalpk=extras.getString("newlocalpk",null);
            if(newlocalpk!=null){
                choosetaskdao=new TaskDao();
                choosetaskdao.setTpTitle(newtitle);
                choosetaskdao.setTpLocalPK(newlocalpk);
                tasklist.add(0, choosetaskdao);
            }else{
                choosetaskdao = (TaskDao) db.gettasksbylocalpk(circleID, thistaskDao.getTpLocalFK()).get(0);
                choosetaskdao.setTpTitle(newtitle);
            }
		}
        // Falls back to the first list when no parent was found.
        if (choosetaskdao == null) {
            choosetaskdao = tasklist.get(0);
		}
        // Finds the selected list by local key, copies its title into that tasklist entry and
        // remembers its index while building taskarray. Example: tasklist [A,B,C] with B selected
        // gives whichtasklist 1. With no match, whichtasklist keeps its earlier value.
        for (int i = 0; i < tasklist.size(); i++) {
            if (choosetaskdao.getTpLocalPK().equals(tasklist.get(i).getTpLocalPK())) {
                tasklist.get(i).setTpTitle(
                        choosetaskdao.getTpTitle());                  
                whichtasklist = i;
			}
            taskarray.add(tasklist.get(i).getTpTitle());
		}
        list_tv.setText(choosetaskdao.getTpTitle());
        if (userDaos.size() > 1) {
			userarray.add("All");
		}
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
        // A user without a name is listed by email.
        for (int i = 0; i < userDaos.size(); i++) {
            if (userDaos.get(i).getUserName() == null) {
				userarray.add(userDaos.get(i).getUserEmail());
			} else {
				userarray.add(userDaos.get(i).getUserName());
			}
			allemails += userDaos.get(i).getUserID() + " ";
		}
		// Example: "u1 u9 " splits into ["u1","u9"], since split drops trailing empty strings. If
		// u9 is unknown it is skipped, giving "Ann, ", which the check below trims to "Ann".
		String assignusers = "";
		if (assignemails != null && !assignemails.equals("")) {
			String alauessignemails[] = assignemails.split(" ");

			for (int i = 0; i < alauessignemails.length; i++) {
				UserDao assignuser = getuser(alauessignemails[i]);
				if (assignuser != null) {
					if (i != alauessignemails.length - 1) {
						assignusers += assignuser.getUserName() + ", ";
					} else {
						assignusers += assignuser.getUserName();
					}
				}
			}
		}
		// With no resolvable assignee the label shows the hint text in the hint color.
		if (assignusers.equals("")) {
			assign_tv.setText(R.string.notifywho);
			assign_tv.setTextColor(texthintcolor);
		} else {
			if (assignusers.length() >= 2) {
				if (assignusers.substring(assignusers.length() - 2,
						assignusers.length()).equals(", ")) {
					assignusers = assignusers.substring(0,
							assignusers.length() - 2);
				}
			}
			assign_tv.setText(assignusers);
			assign_tv.setTextColor(textcolor);
		}
		assignstring = assignusers;

	}



	@Override
	public void onPause() {
		// hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(title_et.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Dispatches on the clicked view's ID; each branch updates the edit state and its icon or
	 * label.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.priority_rl) {
			if (priority == 0) {
				priority = 1;
				priority_iv.setImageResource(R.drawable.wujiaoxing_sel);
			} else {
				priority = 0;
				priority_iv.setImageResource(R.drawable.wujiaoxing);
			}
		} else if (id == R.id.tasklist_tv) {
            // List chooser: a single-choice list over taskarray inside an AlertDialog.
            LayoutInflater inflater = LayoutInflater.from(this);
            final View choiceview = inflater.inflate(
                    R.layout.savewhicheventchoice, null);
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    this);
            alertDialog
                    .setView(choiceview)
                    .setTitle(R.string.chooselist)
                    .setPositiveButton(R.string.dialogok, null)
                    .setNegativeButton(R.string.dialogcancel, null);
            // getButton returns null until the dialog has been created, so the OK listener is
            // attached only after show.
            final AlertDialog dialog = alertDialog.create();
            dialog.show();
            ListView choice_item_lv = (ListView) choiceview
                    .findViewById(R.id.choice_item_lv);
            Button ok_btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ArrayAdapter<String> mynoteadapter = new ArrayAdapter<String>(
                    EditSubTask.this,
                    R.layout.my_simple_list_item_single_choice, taskarray);
            choice_item_lv.setAdapter(mynoteadapter);
            if (choosetaskdao != null) {
                choice_item_lv.setItemChecked(whichtasklist, true);
            }
            choice_item_lv.setDivider(null);
            // Replacing the positive button's listener skips the default dismissal, so this
            // handler dismisses the dialog itself before applying the choice.
            ok_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Applies the last tapped row. Cancel leaves whichtasklist at that row while
                    // choosetaskdao stays unchanged.
                    choosetaskdao = tasklist
                            .get(whichtasklist);
                    list_tv.setText(choosetaskdao.getTpTitle());
                }
            });
            // A row tap only records the position; nothing changes until OK.
            choice_item_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long itemId) {
                    whichtasklist = position;

                }
            });
		} else if (id == R.id.assign_tv) {
			// The dialog receives the users, the current ID string and the labels; its choice
			// comes back through getnotiyemail once setnotifyshareemail has registered this
			// activity.
			dialog = new InviatePeopleDialog(EditSubTask.this, userDaos,
					assignemails, userarray, null, 0,false);
			dialog.show(getFragmentManager(), "");
			dialog.setnotifyshareemail(EditSubTask.this);
		} else if (id == R.id.addtask_com_iv) {
			// Toggles completion, choosing the icon to match the dark or light theme.
			if (status == 1) {
                if (MyApplication.backtheme) {
                    com_iv.setImageResource(R.drawable.hui_black);
                } else {
                    com_iv.setImageResource(R.drawable.hui);
                }
				status = 0;
			} else {
                if (MyApplication.backtheme) {
                    com_iv.setImageResource(R.drawable.yougou_hui_black);
                } else {
                    com_iv.setImageResource(R.drawable.yougou_hui);
                }
				status = 1;
			}
		}
	}

	/**
	 * Mode 1 builds a fresh TaskDao and writes it to the database. The other mode only updates
	 * thistaskDao and returns it when something differs.
	 */
	private void savetask() {
		TaskDao newtaskdao = new TaskDao();
		if (neworupdate == 1) {
            // Spare fields, record date and local key are copied from the loaded task so the
            // update keeps them; the rest comes from the screen.
            newtaskdao.setDataSpareField1(thistaskDao.getDataSpareField1());
            newtaskdao.setDataSpareField2(thistaskDao.getDataSpareField2());
            newtaskdao.setDataSpareField3(thistaskDao.getDataSpareField3());
            newtaskdao.setDataSpareField4(thistaskDao.getDataSpareField4());
            newtaskdao.setDataSpareField5(thistaskDao.getDataSpareField5());
						newtaskdao.setDelete(false);
			newtaskdao.setTpCircleID(userDao.getCircleID());
			newtaskdao.setLastUpdateTime(System.currentTimeMillis());
			newtaskdao.setTpIsList(false);
			newtaskdao.setTpIsProject(false);
			newtaskdao.setTpStatus(status);
            newtaskdao.setTpTitle(title_et.getText().toString());
			newtaskdao.setWhoEdit("Android");
            if (choosetaskdao == null) {
                // fallback parent key when no list is chosen
                newtaskdao.setTpLocalFK(
                        "BB6AE91B-9B8D-4AA3-A916-D9B5E69A4E3C");
            } else {
                newtaskdao.setTpLocalFK(
                        choosetaskdao.getTpLocalPK());
            }
            if (assignemails != null && !assignemails.equals("")) {
				assignemails = DateFormateHelper.deletelastspace(assignemails);
			}
            newtaskdao.setTpAssignToEmails(assignemails);
            newtaskdao.setSyncstatus(1);
            newtaskdao.setTpNewPriority(priority);
            newtaskdao.setTpRecordDate(thistaskDao.getTpRecordDate());
            newtaskdao.setTpLocalPK(thistaskDao.getTpLocalPK());
            // Updates by local key and passes the editor's ID and name plus the previous title.
            db.updatetask(newtaskdao.getTpLocalPK(), newtaskdao, true, userID, userDao.getUserName(), null, thistaskDao.getTpTitle());
			String operate;
            // Neither text contains "added", so publish always runs with insert false from here.
            if(isshopping){
                operate = "Shopping item updated";
                newtaskdao.setFromshopping(true);
            }else{
                operate = "Task updated";
            }
			// Reopening a sub-task (status 0) under a completed parent also sets the parent's
			// status back to 0.
			if (status == 0 && choosetaskdao.getTpStatus() == 1) {
                db.updatestatus(choosetaskdao.getTpCircleID(), choosetaskdao.getTpLocalPK(), status, choosetaskdao.getTpTitle(), userDao.getUserID(), userDao.getUserName(), null, null);
			}
			publish(operate, newtaskdao);
		} else {
            if (assignemails != null && !assignemails.equals("")) {
				assignemails = DateFormateHelper.deletelastspace(assignemails);
			}
			// The task is returned only when the status, priority, title or parent differs, or the
			// assignees differ while either side is non-empty. Examples: old null, new "" does not
			// count; old null, new "u1" counts; old "u1", new "u1" does not.
			if (thistaskDao.getTpStatus() != status
                    || thistaskDao.getTpNewPriority() != priority
                    || !thistaskDao.getTpTitle().equals(title_et.getText().toString())
                    || !thistaskDao.getTpLocalFK().equals(
                    choosetaskdao.getTpLocalPK())
                    || (thistaskDao.getTpAssignToEmails() != null
                    && !thistaskDao.getTpAssignToEmails().equals("") || !assignemails.equals(""))
                    && (thistaskDao.getTpAssignToEmails() == null
                    || !thistaskDao.getTpAssignToEmails().equals(
                    assignemails))) {
                // Tasks already flagged new are not marked edited.
                if (!thistaskDao.isIsnew())
                    thistaskDao.setIsedit(true);
                thistaskDao.setTpStatus(status);
                thistaskDao.setTpTitle(title_et.getText().toString());
                thistaskDao.setTpNewPriority(priority);
                thistaskDao.setTpLocalFK(choosetaskdao.getTpLocalPK());
                thistaskDao.setTpAssignToEmails(assignemails);
				Intent intent = new Intent();
                intent.putExtra("taskdao", thistaskDao);
				// Result code 1 carries the task under "taskdao"; with no change no result is set.
				setResult(1, intent);
			}
		}
	}

	/**
	 * Runs only when the label resolved to at least one name. assignemails has already lost its
	 * trailing space in savetask. The work runs on a new thread, and an IOException from
	 * setpublish is printed while the emails still go out.
	 */
	private void publish(final String operate, final TaskDao taskDao) {
			if (assignstring != null && !assignstring.equals("")) {
				final String[] assignuserarray = assignemails.split(" ");
				new Thread(new Runnable() {

					@Override
					public void run() {
						PushHelper pushHelper = new PushHelper(EditSubTask.this,
								userDao.getCircleID(), db);
						boolean insert = false;
						insert=operate.contains("added");
						pushHelper.setissubtask(true);
                        // The returned text is split at its first line break: "T\nbody" gives
                        // title "T" and message "body".
                        String iscalendarevent=pushHelper.setsnsid(EditSubTask.this,null,
                                taskDao, null,null,null,userDao.getUserName(),insert,userID);
						try {
							pushHelper.setpublish();
						} catch (IOException e) {
							e.printStackTrace();
						}
						String title = "";
						String message = "";
						int i = iscalendarevent.indexOf("\n");
						int length = iscalendarevent.length();
						title = iscalendarevent.substring(0, i);
						message = iscalendarevent.substring(i + 1, length);

						// Emails each known assignee whose email-notification flag is 1 and whose
						// email differs from the current userID.
						for (int j = 0; j < assignuserarray.length; j++) {
							UserDao assignuser = getuser(assignuserarray[j]);
							if (assignuser != null) {
								if ((assignuser.getEmailnotification() == 1)
										&&(!assignuser.getUserEmail().equals(userID))) {
									DateFormateHelper
											.sendemail(EditSubTask.this,
													assignuser.getUserEmail(),
													title, message,
													userDao.getUserName(),
													assignuser.getUserName());
								}
							}
						}
					}
				}) .start();
			}		
	}

	/**
	 * Scans userDaos comparing each getUserID to the argument; the last match wins and null means
	 * no match.
	 */
	private UserDao getuser(String useremail) {
		UserDao user = null;
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserID().equals(useremail)) {
				user = userDaos.get(i);
			}
		}
		return user;
	}

	/**
	 * Multiplies by the screen density and rounds by adding 0.5 before truncating: 25 dp at
	 * density 1.5 is 37.5 + 0.5 = 38 px, and at 2.0 it is 50.5, giving 50 px.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	


	/**
	 * Callback from the assignee dialog with space-separated IDs. It replaces assignemails and
	 * rebuilds the label and assignstring in the same way as initdata.
	 */
	@Override
	public void getnotiyemail(String emails) {
		assignemails = emails;
		String assignusers = "";
		if (assignemails != null && !assignemails.equals("")) {
			String alauessignemails[] = assignemails.split(" ");

			for (int i = 0; i < alauessignemails.length; i++) {
				UserDao assignuser = getuser(alauessignemails[i]);
				if (i != alauessignemails.length - 1) {
					assignusers += assignuser.getUserName() + ", ";
				} else {
					assignusers += assignuser.getUserName();
				}
			}
		}
		if (assignusers.equals("")) {
			assign_tv.setText(R.string.notifywho);
			assign_tv.setTextColor(texthintcolor);
		} else {
			assign_tv.setText(assignusers);
			assign_tv.setTextColor(textcolor);
		}
		assignstring = assignusers;
	}
	
}
