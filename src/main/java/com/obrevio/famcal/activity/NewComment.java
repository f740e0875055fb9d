/*
 * Lists comments from the current circle and opens the related note when one is tapped. Only
 * comments whose author email belongs to a circle member are shown. onCreate picks a theme from
 * MyApplication flags before inflating the layout. It then reads the user and circle ids from
 * shared preferences and loads the user and the circle's members from CircleDBHelper. initdata
 * fills commentsDaos and builds the adapter, and onResume rebuilds the same list and passes it to
 * the adapter, so returning from a note refreshes it. The toolbar menu item passes each listed
 * comment id to updatehavelookcomments with 0, sets MyApplication.needupdate and closes the
 * screen.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.NewCommentAdapter;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class NewComment extends AllBaseActivity implements View.OnClickListener{
	private CircleDBHelper db;
	private SPHelper spHelper;
	private TimeZone timeZone;
	private Toolbar toolbar;
	private String userID, circleID;
	private ArrayList<UserDao> userDaos=new ArrayList<UserDao>();
	private ArrayList<CommentsDao> commentsDaos = new ArrayList<CommentsDao>();
	private UserDao userDao;
	private ListView lv;
	private NewCommentAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The setTheme calls below must come before setContentView, since the layout is inflated
		// with whichever theme is active at that point.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// backtheme selects the Black styles and ispad the dialogwhenlarge variants; only phones
		// get the status bar color and a portrait lock. A whichtheme outside 0 to 3 matches no
		// case, leaving the activity's default theme.
		if (MyApplication.backtheme) {
			if (!MyApplication.ispad){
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
				SetStatusBarColorUntil.setStatusBarColor(this,1);
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}else {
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

		}else {

			if (!MyApplication.ispad){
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
				SetStatusBarColorUntil.setStatusBarColor(this,1);
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}else {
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
		setContentView(R.layout.newcomment);
		db = new CircleDBHelper(NewComment.this);
		spHelper = SPHelper.getInstance(this);
		timeZone = spHelper.getTimeZone();
		//获取用户信息
		SharedPreferences share = getSharedPreferences(getPackageName()+ "_preferences", MODE_PRIVATE);
		userID = share.getString("userID", "");
		circleID = share.getString("circleID", "");
		userDao = db.getuserbyuserID(userID);
		// Members of the circle, colored from the current user's other-user color setting; their
		// emails later decide which comments appear.
		userDaos = db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(), userID);

		initviews();
		initdata();
	}


	private void initviews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.Memo_NewComments));
		toolbar.inflateMenu(R.menu.circleeventmenu);
		toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.Memo_ClearAllComments));
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView)findViewById(R.id.action_lv);
		// position indexes commentsDaos directly, so this list must stay in the same order as the
		// rows the adapter shows.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(NewComment.this, NoteDetials.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", commentsDaos.get(position).getMemoID());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			// Only the save_rl item, retitled to clear all comments, does anything; the listener
			// returns true for any item, so the click is always consumed.
			if (menuItem.getItemId() == R.id.save_rl){
				for (int i = 0; i < commentsDaos.size(); i++) {
					db.updatehavelookcomments(commentsDaos.get(i).getCommentID(),0);
				}
				MyApplication.needupdate = true;
				finish();
			}
			return true;
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first display the list is built twice;
		// the adapter already exists by then because initdata ran in onCreate.
		commentsDaos.clear();
		ArrayList<CommentsDao>temps=db.getallshowtodaycomments(circleID);
		ArrayList<String>emails=new ArrayList<String>();
		for(int i=0;i<userDaos.size();i++){
			emails.add(userDaos.get(i).getUserEmail());
		}
		for(int i=0;i<temps.size();i++){
			// Linear search of the member emails for each comment: a comment whose author is not
			// in userDaos is dropped, and an empty member list yields an empty screen.
			if(emails.contains(temps.get(i).getCommentUserEmail())){
				commentsDaos.add(temps.get(i));
			}
		}
		adapter.setdata(commentsDaos);
	}

	private void initdata() {
		commentsDaos.clear();
		ArrayList<CommentsDao>temps=db.getallshowtodaycomments(circleID);
		ArrayList<String>emails=new ArrayList<String>();
		for(int i=0;i<userDaos.size();i++){
			emails.add(userDaos.get(i).getUserEmail());
		}
		for(int i=0;i<temps.size();i++){
			if(emails.contains(temps.get(i).getCommentUserEmail())){
				commentsDaos.add(temps.get(i));
			}
		}
		// The adapter receives the commentsDaos list itself, which onResume later clears, refills
		// and passes to setdata.
		adapter = new NewCommentAdapter(NewComment.this, commentsDaos,userDaos, timeZone);
		lv.setAdapter(adapter);
		lv.setDivider(null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}


}
