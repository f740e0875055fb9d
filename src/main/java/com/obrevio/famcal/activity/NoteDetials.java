/*
 * Shows one memo ("id" is its local key) with its photos and its comments, and takes new comments.
 * A new comment is stored pending sync and sent at once through DbManagerTask (INSERT_COMMENTS);
 * the memo's writer and the members who commented are pushed about it. Comments shown here count
 * as seen. Edit opens NewMemo, delete marks the memo deleted as the long-press menu does. Opened
 * from a notification ("fromnotification"), going back leads to the main screen.
 */
package com.obrevio.famcal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.CommentsAdapter;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.dao.CommentsDao;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.SyncInterface;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.obrevio.famcal.push.PushHelper;
import com.obrevio.famcal.s3helper.MSyncImageLoader;
import com.obrevio.famcal.view.MyUserIcon;
import com.beesoft.famcal.huawei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Implements SyncInterface; it is passed to DbManagerTask and to the adapter, and syncrefresh
 * reloads the comments.
 */
public class NoteDetials extends AllBaseActivity implements SyncInterface {
	private CircleDBHelper db;
	private AmazonClientManager clientManager;
	private TimeZone timeZone;
	private Toolbar toolbar;
	private ListView comment_lv;
	private EditText comment_et;
	private ImageView icon_iv;
	private MyUserIcon user_iv;
	private TextView name_tv;
	private TextView date_tv;
	private TextView content_tv;
	private View imagelin;
	private ImageView[] image_ivs;
	private CommentsAdapter adapter;
	private MSyncImageLoader mSyncImageLoader;
	/**
	 * memoID comes from the required "id" extra and is the memo's local key.
	 */
	private String userID, circleID, memoID;
	private UserDao userDao;
	private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
	private NoteDao noteDao;
	/**
	 * Replaced on every setcomments, then handed to the adapter.
	 */
	private ArrayList<CommentsDao> commentsDaos = new ArrayList<CommentsDao>();
	private boolean fromnotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Same theme choice as the memo editor, and it also has to run before setContentView.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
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
		setContentView(R.layout.notedetials);
		db = new CircleDBHelper(this);
		clientManager = new AmazonClientManager(this);
		timeZone = SPHelper.getInstance(this).getTimeZone();
		SharedPreferences share = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		userID = share.getString("userID", "");
		circleID = share.getString("circleID", "");
		userDao = db.getuserbyuserID(userID);
		// Circle members, with colours set for the other users. They are used to find the writer
		// and are shared with the adapter.
		userDaos = db.getuserbycircleidandsetcolor(circleID, userDao.getOtherusercolors(), userID);
		memoID = getIntent().getExtras().getString("id");
		fromnotification = getIntent().getExtras().getBoolean("fromnotification", false);
		mSyncImageLoader = new MSyncImageLoader();
		mSyncImageLoader.setCacheDir("/mnt/sdcard/FamCal/IMAGESFOLDER/");
		initviews();
	}

	private void initviews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.memo));
		toolbar.inflateMenu(R.menu.notedetialsmenu);
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		comment_lv = (ListView) findViewById(R.id.comment_lv);
		comment_et = (EditText) findViewById(R.id.comment_et);
		// The memo is a non-selectable list header, so it scrolls together with the comments below
		// it.
		View header = LayoutInflater.from(this).inflate(R.layout.notedetialsheader, null);
		icon_iv = (ImageView) header.findViewById(R.id.user_icon);
		user_iv = (MyUserIcon) header.findViewById(R.id.user_iv);
		name_tv = (TextView) header.findViewById(R.id.user_name);
		date_tv = (TextView) header.findViewById(R.id.date_tv);
		content_tv = (TextView) header.findViewById(R.id.note_content);
		imagelin = header.findViewById(R.id.imagelin);
		image_ivs = new ImageView[]{(ImageView) header.findViewById(R.id.image1),
				(ImageView) header.findViewById(R.id.image2), (ImageView) header.findViewById(R.id.image3)};
		for (int i = 0; i < image_ivs.length; i++) {
			final int which = i;
			image_ivs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showphoto(which);
				}
			});
		}
		comment_lv.addHeaderView(header, null, false);
		comment_lv.setDivider(null);
		// The adapter gets this activity as its SyncInterface.
		adapter = new CommentsAdapter(this, commentsDaos, userDaos, db, this, clientManager, timeZone);
		comment_lv.setAdapter(adapter);
		findViewById(R.id.send_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendcomment();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<NoteDao> noteDaos = db.getnotebylocalpk(circleID, memoID);
		if (noteDaos == null || noteDaos.size() == 0 || noteDaos.get(0).getIsDelete() == 1) {
			finish();
			return;
		}
		noteDao = noteDaos.get(0);
		setnote();
		setcomments();
	}

	private void setnote() {
		// An unknown writer leaves the name blank and hides both icons. A known writer gets a
		// round bitmap from their icon, or the MyUserIcon view when no bitmap results.
		UserDao writer = getuser(noteDao.getnCreateUserId());
		name_tv.setText(writer != null ? writer.getUserName() : "");
		Bitmap bitmap = writer != null ? BitmapHelper.toRoundBitmap(writer.getUserIcon(), true) : null;
		if (bitmap != null) {
			icon_iv.setImageBitmap(bitmap);
			icon_iv.setVisibility(View.VISIBLE);
			user_iv.setVisibility(View.GONE);
		} else {
			icon_iv.setVisibility(View.GONE);
			user_iv.setVisibility(writer != null ? View.VISIBLE : View.GONE);
			if (writer != null) {
				user_iv.setinfo(writer, 8, false);
			}
		}
		date_tv.setText(DateFormateHelper.getyearmonthday(this, noteDao.getnDate(), timeZone));
		content_tv.setText(noteDao.getnContentHtml());
		String ids = noteDao.getNoteimageids();
		// A null or empty id list gives no photos and hides imagelin; each thumbnail's key is the
		// id plus "_s".
		String[] split = ids == null || ids.equals("") ? new String[0] : ids.split(",");
		imagelin.setVisibility(split.length > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < image_ivs.length; i++) {
			if (i < split.length) {
				String key = split[i] + "_s";
				image_ivs[i].setVisibility(View.VISIBLE);
				// The key is used as the view's tag so onLoaded can find the view later. A bitmap
				// returned at once is set here; otherwise the listener fills it in.
				image_ivs[i].setTag(key);
				Bitmap thumb = mSyncImageLoader.loadimage(key, this, key, imageLoadListener);
				if (thumb != null) {
					image_ivs[i].setImageBitmap(thumb);
				}
			} else {
				image_ivs[i].setVisibility(View.GONE);
			}
		}
	}

	private MSyncImageLoader.OnImageLoadListener imageLoadListener = new MSyncImageLoader.OnImageLoadListener() {
		@Override
		public void onFailed(IOException e, String url) {
		}

		@Override
		public void onLoaded(String imageUrl, Bitmap loadedImage) {
			// Finds the view by the key set as its tag in setnote. With no matching view or no
			// bitmap, nothing changes.
			ImageView iv = (ImageView) comment_lv.findViewWithTag(imageUrl);
			if (iv != null && loadedImage != null) {
				iv.setImageBitmap(loadedImage);
			}
		}
	};

	/**
	 * Starts loading the full photos the viewer shows; the viewer swaps them in as they arrive.
	 */
	private void showphoto(int which) {
		// Starts loading each full photo by its id; the viewer itself only gets the memo key and
		// the index.
		String[] split = noteDao.getNoteimageids().split(",");
		for (int i = 0; i < split.length; i++) {
			mSyncImageLoader.loadimage(split[i], this, split[i], imageLoadListener);
		}
		Intent intent = new Intent();
		intent.setClass(this, NoteImagePreiview.class);
		Bundle bundle = new Bundle();
		bundle.putString("noteid", memoID);
		bundle.putInt("which", which);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void setcomments() {
		// Syncstatus 3 marks an unseen comment. It is reset to 0 in the database and in memory,
		// and needupdate makes other screens refresh.
		commentsDaos = db.getthismemocomments(circleID, memoID);
		for (int i = 0; i < commentsDaos.size(); i++) {
			if (commentsDaos.get(i).getSyncstatus() == 3) {
				db.updatehavelookcomments(commentsDaos.get(i).getCommentID(), 0);
				commentsDaos.get(i).setSyncstatus(0);
				MyApplication.needupdate = true;
			}
		}
		adapter.setdata(commentsDaos);
	}

	private void sendcomment() {
		// The comment is trimmed, and a blank comment is ignored.
		final String content = comment_et.getText().toString().trim();
		if (content.equals("")) {
			return;
		}
		CommentsDao commentsDao = new CommentsDao();
		commentsDao.setCommentID(UUID.randomUUID().toString());
		commentsDao.setCommentFamilyID(circleID);
		commentsDao.setCommentContent(content);
		commentsDao.setCommentSyncDate(System.currentTimeMillis());
		commentsDao.setCommentIsDeleted(0);
		commentsDao.setCommentUserEmail(userID);
		// The index is the count before adding, so the first comment gets 0.
		commentsDao.setCommentIndex(commentsDaos.size());
		commentsDao.setMemoID(memoID);
		commentsDao.setSyncstatus(1);
		// Stored as pending (syncstatus 1) and shown at once, before DbManagerTask uploads it; the
		// task reports back through syncrefresh.
		db.insertcomments(commentsDao, true, userDao.getUserName());
		comment_et.setText("");
		setcomments();
		DbManagerTask dbManagerTask = new DbManagerTask(this, clientManager, db);
		dbManagerTask.setcommentsdao(commentsDao);
		dbManagerTask.setinterface(this);
		dbManagerTask.execute(DbManagerType.INSERT_COMMENTS);
		// The memo's writer and everyone who commented on it hear of the new comment.
		String notifywho = noteDao.getnCreateUserId();
		// Built after setcomments, so the list already holds the new comment. Wrapping in spaces
		// matches whole ids only, so "ab" does not match inside "abc". A creator "a" with comments
		// by "b", "a" and "c" gives "a b c".
		for (int i = 0; i < commentsDaos.size(); i++) {
			if (!(" " + notifywho + " ").contains(" " + commentsDaos.get(i).getCommentUserEmail() + " ")) {
				notifywho = notifywho + " " + commentsDaos.get(i).getCommentUserEmail();
			}
		}
		final String notifys = notifywho;
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushHelper pushHelper = new PushHelper(NoteDetials.this, circleID, db);
				pushHelper.setmessage(userDao, notifys, content, memoID);
				pushHelper.setpublishcomments();
			}
		}).start();
		// needupdate makes other screens reload after the new comment.
		MyApplication.needupdate = true;
	}

	@Override
	public void syncrefresh() {
		setcomments();
	}

	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			switch (menuItem.getItemId()) {
				// Opens NewMemo in edit mode; onResume reloads the memo on return.
				case R.id.edit_iv:
					Intent intent = new Intent();
					intent.setClass(NoteDetials.this, NewMemo.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", memoID);
					bundle.putInt("neworupdate", 1);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case R.id.delete_iv:
					AlertDialog.Builder builder = new AlertDialog.Builder(NoteDetials.this);
					builder.setMessage(R.string.deletenotetap).setPositiveButton(R.string.dialogok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deletenote();
						}
					}).setNegativeButton(R.string.dialogcancel, null);
					builder.create().show();
					break;
			}
			return true;
		}
	};

	private void deletenote() {
		// A soft delete: the row stays, with isDelete set to 1 and a new update time.
		noteDao.setIsDelete(1);
		noteDao.setnLastUpdateTime(System.currentTimeMillis());
		db.updatedeletenote(noteDao, userDao.getUserName(), userDao.getUserID());
		// The notify list is the space-separated ids NewMemo stores in DataSpareField1; those
		// members get a push and, where enabled, a mail with isadd false.
		final String notify = noteDao.getDataSpareField1();
		if (notify != null && !notify.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					PushHelper pushHelper = new PushHelper(NoteDetials.this, circleID, db);
					String message = pushHelper.setsnsid(NoteDetials.this, null, null, null, noteDao, null,
							userDao.getUserName(), false, userID);
					try {
						pushHelper.setpublish();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The subject is the text before the first newline and the body is the text
					// after it.
					int index = message.indexOf("\n");
					String[] ids = notify.split(" ");
					for (int i = 0; i < ids.length; i++) {
						UserDao user = getuser(ids[i]);
						if (user != null && user.getEmailnotification() == 1 && !user.getUserEmail().equals(userID)) {
							DateFormateHelper.sendemail(NoteDetials.this, user.getUserEmail(), message.substring(0, index),
									message.substring(index + 1), userDao.getUserName(), user.getUserName());
						}
					}
				}
			}).start();
		}
		MyApplication.needupdate = true;
		back();
	}

	private void back() {
		// When opened from a notification there may be no screen beneath, so the main screen for
		// pad or phone opens before this one finishes.
		if (fromnotification) {
			Intent intent = new Intent();
			intent.setClass(this, MyApplication.ispad ? LargeMainActivity.class : MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() and is consumed, so the notification case is handled
		// here too.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A linear scan that returns the last member with a matching id, or null if none matches.
	 */
	private UserDao getuser(String id) {
		UserDao user = null;
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserID().equals(id)) {
				user = userDaos.get(i);
			}
		}
		return user;
	}
}
