/*
 * Shows a list of activity records left by other members of the current circle and opens the item
 * each record points to. The user and circle IDs come from the default shared preferences, and the
 * records, items and members come from CircleDBHelper. In normal mode the list holds records with
 * sync status 0. A banner counts the other records, and tapping it opens a second copy of this
 * screen in new mode. New mode lists the status 2 records and sets each one to 0 as it is listed.
 * On tablets a tap hands control back through a result code plus MyApplication fields, and the
 * nested copy's result is passed up to the caller.
 */
package com.obrevio.famcal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.Toolbar.OnMenuItemClickListener;

import com.obrevio.famcal.adapter.ActionAdapter;
import com.obrevio.famcal.dao.ActionDao;
import com.obrevio.famcal.dao.BirthdayDao;
import com.obrevio.famcal.dao.EventDao;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.TaskDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.RemindGoldDialog;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;

public class ActionActivity extends AllBaseActivity implements OnClickListener{

	private Toolbar toolbar;
	private ListView action_lv;
	private LinearLayout show_lin;
	private RelativeLayout new_rl;
	private TextView new_tv;
	private MyUserIcon userIcon;
	private SPHelper spHelper;
	private CircleDBHelper db;
    private ArrayList<UserDao> userDaos;
    private String circleID;
    private String userID;
    /**
     * Rows shown in the ListView and handed to the adapter; click positions index into this list,
     * so it must always be the list the adapter holds.
     */
    private ArrayList<ActionDao> actionDaos;
    private ArrayList<ActionDao> allactionDaos;
    private ActionAdapter adapter;
    private UserDao userDao;
    /**
     * First record in query order that was counted for the banner; its editor's icon is drawn on
     * the banner.
     */
    private ActionDao lastaction;
    private UserDao lastuser;
    /**
     * Both strings are format patterns that take the localized item name as their single argument.
     */
    private String needdownstr;
    private String removedstr;
    /**
     * Set to 1 in onCreate and never changed in the shown code, so setlistadapter keeps every
     * record.
     */
    private int showwhich;
    private boolean isshownew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	     // The theme must be set before setContentView inflates the layout. backtheme picks the
	     // Black styles and ispad picks the dialogwhenlarge styles. A whichtheme outside 0 to 3
	     // leaves the manifest theme in place. Only the phone branches tint the status bar and
	     // lock portrait.
	     if(MyApplication.backtheme){
	        	if(!MyApplication.ispad){ 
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

					default:
						break;
					}
					SetStatusBarColorUntil.setStatusBarColor(ActionActivity.this, 1);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        }else{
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

					default:
						break;
					}
		        }
	        }else{
	        	if(!MyApplication.ispad){ 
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

					default:
						break;
					}
					SetStatusBarColorUntil.setStatusBarColor(ActionActivity.this, 1);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        }else{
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

					default:
						break;
					}
		        }
	        }
		
		setContentView(R.layout.actionactivity);
		db=new CircleDBHelper(this);
		SharedPreferences preferences = getSharedPreferences((getPackageName() + "_preferences"),
				Context.MODE_PRIVATE);
		userID=preferences.getString("userID", "");
		circleID=preferences.getString("circleID", "");
		// The member row for the stored userID must exist, because its other-user colours are read
		// at once to colour the circle's members.
		userDao=db.getuserbyuserID(userID);
		userDaos=db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(), userID);
		showwhich=1;
		spHelper=SPHelper.getInstance(this);
		// The extra is missing on a normal launch, so the screen opens in normal mode; onClick
		// sets it to true for the nested copy.
		isshownew=getIntent().getBooleanExtra("isshownew", false);
		needdownstr=getResources().getString(R.string.actionpressneeddown);
		removedstr=getResources().getString(R.string.actionpresshasdelete);
		// initviews must run first, because initdata writes to the toolbar menu, the list,
		// show_lin and the banner views it looks up.
		initviews();
		initdata();
	}
	
	private OnMenuItemClickListener onMenuItemClick = new OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// Clear removes every record of the circle and turns off the circle's showaction flag.
			// It then rebuilds the list from what the database still returns.
			if (item.getItemId() == R.id.save_rl) {
				                db.deleteallaction(circleID);
							    String packageName = getPackageName();
				                SharedPreferences sharedPreferences =getSharedPreferences(
										(packageName + "_preferences"), MODE_PRIVATE);
								Editor editor =sharedPreferences.edit();
								editor.putBoolean(circleID+"showaction", false);
								editor.commit();
								if(show_lin!=null){
									show_lin.setVisibility(View.GONE);
								}
								// adapter is created in initdata, so the rebuild only runs after
								// the list has been set up once.
								if(adapter!=null){
									setlistadapter();
								}
								
			}

			return true;
		}
		
		
		
	};


	private void initviews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.activitycenter));
		toolbar.inflateMenu(R.menu.circleeventmenu);
		// initdata sets this title again on each reload, or hides the item in new mode.
		toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.clear));
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		if(MyApplication.ispad){
			toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
		}else{
			toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
		}
		// Sets MyApplication.whichview to 1 before closing, without setting a result.
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyApplication.whichview=1;
				finish();
			}
		});
		userIcon = (MyUserIcon)findViewById(R.id.user_iv);
		action_lv = (ListView)findViewById(R.id.action_lv);
		show_lin = (LinearLayout)findViewById(R.id.show_lin);
		new_rl = (RelativeLayout)findViewById(R.id.new_rl);
		new_tv = (TextView)findViewById(R.id.new_tv); 
		new_rl.setOnClickListener(this);
		action_lv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// edit type selects the kind of item and what happened to it; actionID is the id
				// used to look the item up.
				int editType=actionDaos.get(position).getEditType();
	        	String actionID=actionDaos.get(position).getActionID();
				// these edit types record a deleted item
				if(editType==2||editType==5||editType==9||editType==12||editType==15||editType==18){
						String itemname="";
						 switch (editType) {
						case 2:
						{
							itemname=getResources().getString(R.string.itemname1);
							break;
						}
						case 5:
						{
							itemname=getResources().getString(R.string.itemname2);
							break;
						}
						case 9:
						{
							itemname=getResources().getString(R.string.itemname7);
							break;
						}
						case 12:
						{
							itemname=getResources().getString(R.string.itemname4);
							break;
						}
						case 15:
						{
							itemname=getResources().getString(R.string.itemname5);
							break;
						}
						case 18:
						{
							itemname=getResources().getString(R.string.itemname6);
							break;
						}

						default:
							break;
						}
						// Builds the removed message around the item name.
						String act=String.format(removedstr, itemname);
						Toast.makeText(ActionActivity.this, act, Toast.LENGTH_SHORT).show();
				}else if(editType<2) {
					ArrayList<EventDao> eventDaos=db.geteventbyeventid(actionID);
					// If the event is missing or flagged deleted, the log is searched for a type 2
					// record with this id. If one is found the removed message is shown, otherwise
					// the needs-download message.
					if(eventDaos==null||eventDaos.size()<=0||eventDaos.get(0).getHasDeleted()==1){
						String itemname=getResources().getString(R.string.itemname1);
						String act=db.getthisactionhasdelete(circleID, actionID, 2)?String.format(removedstr, itemname):String.format(needdownstr, itemname);
						Toast.makeText(ActionActivity.this, act, Toast.LENGTH_SHORT).show();
					}else{
						if(MyApplication.ispad){
							 if(MyApplication.isIAB){
								 // On tablets the caller reads MyApplication.actionID and
								 // notifitime after result 20. notifitime is the event's repeat
								 // start when isIAB is set, otherwise 0.
								 MyApplication.notifitime=eventDaos.get(0).getRepeatStartTime();
							 }
							 else{
								 MyApplication.notifitime=0;
							 }
							 MyApplication.actionID=actionID;
							 ActionActivity.this.setResult(20);
		                     ActionActivity.this.finish();

						}else{
							   Intent intent = new Intent();
							   intent.setClass(ActionActivity.this, EventDetails.class);
							   intent.putExtra("eventdao", eventDaos.get(0));
							   startActivity(intent);
						}
						
					}
				}else if(editType<7) {
					// For these types currentListID holds the parent list and actionID the item.
					// The parent is checked first against type 9 deletions, then the item against
					// type 5 deletions.
					String eventid=actionDaos.get(position).getCurrentListID();
				    ArrayList<TaskDao> taskDaos=db.gettasksbylocalpk(circleID, eventid);
					ArrayList<TaskDao> taskDaos1=db.gettasksbylocalpk(circleID, actionID);
					if(taskDaos==null||taskDaos.size()<=0){
						String itemname=getResources().getString(R.string.itemname7);
						String act=db.getthisactionhasdelete(circleID, eventid, 9)?String.format(removedstr, itemname):String.format(needdownstr, itemname);
						Toast.makeText(ActionActivity.this, act, Toast.LENGTH_SHORT).show();
					}else if(taskDaos1==null||taskDaos1.size()<=0){
						String itemname=getResources().getString(R.string.itemname2);
						String act=db.getthisactionhasdelete(circleID, actionID, 5)?String.format(removedstr, itemname):String.format(needdownstr, itemname);
						Toast.makeText(ActionActivity.this, act, Toast.LENGTH_SHORT).show();
					}
					else{
						// A completed item (tpStatus 1) turns on showing completed items before
						// the list opens.
						if(taskDaos1.get(0).getTpStatus()==1){
							spHelper.setShowcompleted(true);
						}
						if(!MyApplication.ispad){
							Intent intent = new Intent();
							intent.setClass(ActionActivity.this, MainActivity.class);
						    String packageName = getPackageName();
			                SharedPreferences sharedPreferences =getSharedPreferences(
									(packageName + "_preferences"), MODE_PRIVATE);
							Editor editor =sharedPreferences.edit();
							// A parent with tpStatus 10 opens view 11 and is stored under
							// chooseshoppinglist. Any other parent opens view 12 and is stored
							// under chooselist. The preference is committed before MainActivity
							// starts.
							if(taskDaos.get(0).getTpStatus()==10){
								intent.putExtra("whichview", 11);
								intent.putExtra("actionID", actionID);
								editor.putString("chooseshoppinglist", eventid);
								
							}else{
								intent.putExtra("whichview", 12);
								intent.putExtra("actionID", actionID);
								editor.putString("chooselist", eventid);
							}
							editor.commit();
							intent.putExtra("fromactivity", true);
							startActivity(intent);
						}else{
							String packageName = getPackageName();
			                SharedPreferences sharedPreferences =getSharedPreferences(
									(packageName + "_preferences"), MODE_PRIVATE);
							Editor editor =sharedPreferences.edit();
							// The tablet path keeps the same tpStatus 10 split, but returns result
							// 17 or 18 instead of starting MainActivity.
							if(taskDaos.get(0).getTpStatus()==10){
								 ActionActivity.this.setResult(17);
								 editor.putString("chooseshoppinglist", eventid);
							}else{
								ActionActivity.this.setResult(18);
								 editor.putString("chooselist", eventid);
							}

							editor.commit();
							MyApplication.actionID=actionID;
							// Set to false for a list item here and to true in the whole-list
							// branch below.
							MyApplication.actionistaskorshoppinglist=false;
							ActionActivity.this.finish();
						}
						
					}
				
				}else if(editType<9){
					ArrayList<TaskDao> taskDaos1=db.gettasksbylocalpk(circleID, actionID);
					if(taskDaos1==null||taskDaos1.size()<=0){
						String itemname=getResources().getString(R.string.itemname7);
						String act=db.getthisactionhasdelete(circleID, actionID, 9)?String.format(removedstr, itemname):String.format(needdownstr, itemname);
						Toast.makeText(ActionActivity.this, act, Toast.LENGTH_SHORT).show();
					}else{
						if(!MyApplication.ispad){
							Intent intent = new Intent();
							intent.setClass(ActionActivity.this,	MainActivity.class);
							// In the whole-list branch, a list with tpStatus 10 opens view 3 and
							// any other list opens view 4. On tablets these become results 15 and
							// 16.
							if(taskDaos1.get(0).getTpStatus()==10){
								intent.putExtra("whichview", 3);
								intent.putExtra("actionID", actionID);
							}else{
								intent.putExtra("whichview", 4);
								intent.putExtra("actionID", actionID);
							}
							intent.putExtra("loadtask", false);
							intent.putExtra("fromactivity", true);
							startActivity(intent);
						}else{
							MyApplication.actionID=actionID;
							MyApplication.actionistaskorshoppinglist=true;
							if(taskDaos1.get(0).getTpStatus()==10){
								ActionActivity.this.setResult(15);
							}else{
								ActionActivity.this.setResult(16);
							}
							
							ActionActivity.this.finish();
						}
						
					}
				}else if(editType<12){
					// Covers types 10 and 11, since 9 was taken by the deleted check. The note is
					// looked up by its local key.
					ArrayList<NoteDao> noteDaos=db.getnotebylocalpk(circleID, actionID);
				    if(noteDaos==null||noteDaos.size()<=0){
						String itemname=getResources().getString(R.string.itemname4);
						String act=db.getthisactionhasdelete(circleID, actionID, 12)?String.format(removedstr, itemname):String.format(needdownstr, itemname);
						Toast.makeText(ActionActivity.this, act, Toast.LENGTH_SHORT).show();
				    }else{
				    	if(!MyApplication.ispad){
							Intent toIntent = new Intent();
							toIntent.setClass(ActionActivity.this, NoteDetials.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", actionID);
							toIntent.putExtras(bundle);
							startActivity(toIntent);
				    	}else{
				    		MyApplication.actionID=actionID;
				    		ActionActivity.this.setResult(19);
				    		ActionActivity.this.finish();
				    	}
				    }
		
				}else if(editType<15){
					// Covers types 13 and 14.
					ArrayList<BirthdayDao> birthdaythings=db.getBirthdayByID(circleID, actionID);
					if(birthdaythings==null||birthdaythings.size()<=0){
						String itemname=getResources().getString(R.string.itemname5);
						String act=db.getthisactionhasdelete(circleID, actionID, 15)?String.format(removedstr, itemname):String.format(needdownstr, itemname);
						Toast.makeText(ActionActivity.this, act, Toast.LENGTH_SHORT).show();
					}else{
						// Birthday items open only when isIAB is set. Otherwise RemindGoldDialog
						// is shown with argument 3; the anniversary branch uses 4.
						if(MyApplication.isIAB){
							if(!MyApplication.ispad){
									Intent intent = new Intent();
									intent.setClass(ActionActivity.this, MainActivity.class);
									intent.putExtra("whichview", 7);
									intent.putExtra("actionID", actionID);
									intent.putExtra("fromactivity", true);
									startActivity(intent);
							}else{
								MyApplication.actionID=actionID;
								ActionActivity.this.setResult(12);
								ActionActivity.this.finish();
							}
						}else{
	    					RemindGoldDialog loseDialog=new RemindGoldDialog(ActionActivity.this,3);
	                        loseDialog.show();
						}
						
					}
					
				}else if(editType<18){
					
					// Covers types 16 and 17. This lookup is tested for null, while the others
					// test for an empty list.
					if(db.getAnniversById(circleID,actionID)!=null){
						if(MyApplication.isIAB){
							if(!MyApplication.ispad){
									Intent intent = new Intent();
									intent.setClass(ActionActivity.this, MainActivity.class);
									intent.putExtra("whichview", 14);
									intent.putExtra("actionID", actionID);
									intent.putExtra("fromactivity", true);
									startActivity(intent);
							}else{
								MyApplication.actionID=actionID;
								ActionActivity.this.setResult(13);
								ActionActivity.this.finish();
							}
						}else{
	    					RemindGoldDialog loseDialog=new RemindGoldDialog(ActionActivity.this,4);
	                        loseDialog.show();
						}
					}else{
						String itemname=getResources().getString(R.string.itemname6);
						String act=db.getthisactionhasdelete(circleID, actionID, 18)?String.format(removedstr, itemname):String.format(needdownstr, itemname);
						Toast.makeText(ActionActivity.this, act, Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}
			
		});
	}
	/**
	 * Rebuilds both lists from the database on each call. Example in normal mode, with statuses 0,
	 * 2, 1, 0 and all types at most 18: two rows are shown, newnumber ends at 2, and lastaction is
	 * the status 2 record. Types above 18 are skipped in both modes.
	 */
	private void initdata() {
		allactionDaos=db.getallactionsbutnotme(circleID, userID);
		actionDaos=new ArrayList<ActionDao>();
		int newnumber=0;
		for(int i=0;i<allactionDaos.size();i++){
			ActionDao actionDao=allactionDaos.get(i);
			if(isshownew){
				if(actionDao.getSyncstatus()==2&&actionDao.getEditType()<=18){
					actionDaos.add(actionDao);
					// Writes status 0 back as each row is listed. A later normal-mode load then
					// shows these records in the main list instead of counting them in the banner.
					db.updateactionsyncstatus(actionDao.get_id(), actionDao.getEditDateTime(), 0);
			    }
			}else{
				if(actionDao.getSyncstatus()==0&&actionDao.getEditType()<=18){
					actionDaos.add(actionDao);
				}else if(actionDao.getEditType()<=18){
					if(newnumber==0){
						lastaction=actionDao;
					}
					newnumber++;
				}
			}
			
			
		}
		if(isshownew){
			toolbar.getMenu().findItem(R.id.save_rl).setVisible(false);
		}else{
			toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.clear));
		}
		adapter=new ActionAdapter(this,actionDaos,userDaos);
		action_lv.setAdapter(adapter);
		action_lv.setDivider(null);
		if(actionDaos.size()==0){
			show_lin.setVisibility(View.VISIBLE);
		}else{
			show_lin.setVisibility(View.GONE);
		}
		if(newnumber>0){
			if(newnumber==1){
				new_tv.setText(this.getString(R.string.Activity_1Notification));
			}else{
			// For counts above one, each '2' character in the plural string is replaced by the
			// count. For example, newnumber 5 replaces the '2' with "5".
			new_tv.setText(this.getString(R.string.Activity_2Notifications).replace("2", newnumber+""));
			}
			new_rl.setVisibility(View.VISIBLE);
			// Finds the member who made lastaction. If nobody matches, lastuser keeps its earlier
			// value, and the icon is left alone while lastuser is null.
			for(int i=0;i<userDaos.size();i++){
				if(lastaction.getEditUserID().equals(userDaos.get(i).getUserID())){
					lastuser=userDaos.get(i);
					break;
				}
			}
			if(lastuser!=null){
				String icon=lastuser.getUserIcon();					
				if(icon!=null&&!icon.equals("")){
			    	// A non-empty icon string is turned into a round bitmap; otherwise the view
			    	// draws the member itself from lastuser with argument 8.
			    	Bitmap bm=BitmapHelper.toRoundBitmap(icon, false);
					userIcon.setImageBitmap(bm);
				}else{
					userIcon.setinfo(lastuser, 8, false);
				}
			}
		}else{
			new_rl.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Normal mode reloads so counts and rows stay current. On first launch this means initdata
		// runs twice, once from onCreate and once here. New mode is not reloaded, because its
		// first load already reset every status 2 record to 0, so a second pass would empty the
		// list.
		if(!isshownew){
		initdata();
		
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Turns off the circle's showaction flag, then opens the new-mode copy with request code 1
		// so that its result comes back to onActivityResult.
		case R.id.new_rl:
			SharedPreferences sharedPreferences = getSharedPreferences(
					(getPackageName() + "_preferences"), MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean(circleID+"showaction", false);
			editor.commit();
			Intent intent4 = new Intent();
			intent4.setClass(ActionActivity.this,
					ActionActivity.class);
			intent4.putExtra("isshownew", true);
			startActivityForResult(intent4, 1);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Whatever the nested copy returned is passed up unchanged and this screen closes, so the
		// original caller sees it directly. That includes tablet codes 12 to 20 and the default
		// when it simply closed.
		case 1:
			setResult(resultCode);
			finish();
			break;

		}
	}

	/**
	 * Unlike initdata, this rebuild applies no sync-status or edit-type filter. With showwhich 1
	 * it keeps every record the query returns. Any other value keeps only records assigned to
	 * "ALL" or whose assignee string contains userID as a substring.
	 */
	private void setlistadapter() {
		actionDaos=new ArrayList<ActionDao>();
		allactionDaos=db.getallactionsbutnotme(circleID, userID);
		for(int i=0;i<allactionDaos.size();i++){
			ActionDao actionDao=allactionDaos.get(i);
				if(showwhich==1){
					actionDaos.add(actionDao);
				}else{
					if(actionDao.getAssignUserIDs()!=null&&(actionDao.getAssignUserIDs().equals("ALL")||actionDao.getAssignUserIDs().contains(userID))){
						actionDaos.add(actionDao);
					}
				}
		}
		// Passes the new list to the existing adapter rather than creating a new one, so click
		// positions keep indexing the rows on screen.
		adapter.setdata(actionDaos);
		if(actionDaos.size()==0){
			show_lin.setVisibility(View.VISIBLE);
		}else{
			show_lin.setVisibility(View.GONE);
		}
		
	}
}
