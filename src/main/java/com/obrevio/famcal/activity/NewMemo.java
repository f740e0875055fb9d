/*
 * Writes a new memo or edits one ("id" with "neworupdate" 1). A memo is a text with up to three
 * photos, dated by the "calendar" extra when one is given, and the members chosen under "notify
 * who" (Gold) are told of it. Saving stores the memo and, for every photo added here, two image
 * rows (the photo and its "_s" thumbnail) pending upload; the sync uploads them from their file.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.NoteImageDao;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.dialog.InviatePeopleDialog;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.GetNotifyEmails;
import com.obrevio.famcal.push.PushHelper;
import com.beesoft.famcal.huawei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Implements GetNotifyEmails so the notify dialog can hand back its choice through getnotiyemail,
 * as a space-separated list of user ids.
 */
public class NewMemo extends AllBaseActivity implements View.OnClickListener, GetNotifyEmails {
	/**
	 * Request code for the image picker; onActivityResult acts only on results carrying it.
	 */
	private static final int CHOOSE_PHOTO = 1;
	private CircleDBHelper db;
	private TimeZone timeZone;
	private Toolbar toolbar;
	private TextView date_tv;
	private EditText content_et;
	private ImageView[] image_ivs;
	private ImageView addphoto_iv;
	private TextView assign_tv;
	/**
	 * Read from the app's default preferences in onCreate; an empty string when not stored.
	 */
	private String userID, circleID;
	private UserDao userDao;
	/**
	 * The circle's members. They feed the notify dialog, and getuser resolves notify ids against
	 * this list.
	 */
	private ArrayList<UserDao> userDaos = new ArrayList<UserDao>();
	/**
	 * Display labels for the notify dialog: "All" first when there is more than one member, then
	 * each member's name, or its email when the name is null, in userDaos order.
	 */
	private ArrayList<String> userarray = new ArrayList<String>();
	/**
	 * 1 edits thisnoteDao; any other value creates a new memo.
	 */
	private int neworupdate;
	private NoteDao thisnoteDao;
	private long notedate;
	/**
	 * Space-separated user ids of the members to notify. It is stored in the memo's
	 * DataSpareField1 and read back from there when editing.
	 */
	private String assignemails = "";
	/**
	 * Comma-joined names of the ids in assignemails that resolve to a member. publish only runs
	 * when this is non-empty.
	 */
	private String assignstring = "";
	/**
	 * The memo's photos in order; isnewadd marks the ones picked here, whose url is their file.
	 */
	private ArrayList<NoteImageDao> images = new ArrayList<NoteImageDao>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature and setTheme must both run before setContentView so the inflated
		// views pick up the style. The theme depends on the dark flag, the pad flag and whichtheme
		// 0 to 3; any other value leaves the manifest theme. Only phones set the status bar colour
		// and lock to portrait.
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
		setContentView(R.layout.newmemo);
		db = new CircleDBHelper(this);
		timeZone = SPHelper.getInstance(this).getTimeZone();
		SharedPreferences share = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		userID = share.getString("userID", "");
		circleID = share.getString("circleID", "");
		// Both users are loaded before initviews and initdata: initdata builds the labels from
		// userDaos, and getnotiyemail resolves ids against that list.
		userDao = db.getuserbyuserID(userID);
		userDaos = db.getauthuserbycircleid(circleID);
		// initviews must run first because initdata writes into the views it finds.
		initviews();
		initdata();
	}

	private void initviews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.memo));
		// Reuses the event editor's menu, with its save item retitled; the navigation button
		// leaves without saving.
		toolbar.inflateMenu(R.menu.circleeventmenu);
		toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.save));
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		date_tv = (TextView) findViewById(R.id.date_tv);
		content_et = (EditText) findViewById(R.id.content_et);
		image_ivs = new ImageView[]{(ImageView) findViewById(R.id.image1), (ImageView) findViewById(R.id.image2),
				(ImageView) findViewById(R.id.image3)};
		addphoto_iv = (ImageView) findViewById(R.id.addphoto_iv);
		assign_tv = (TextView) findViewById(R.id.assign_tv);
		addphoto_iv.setOnClickListener(this);
		assign_tv.setOnClickListener(this);
		// which is captured per slot. Slot i always shows images[i] because setimages fills the
		// slots in list order.
		for (int i = 0; i < image_ivs.length; i++) {
			final int which = i;
			image_ivs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showphoto(which);
				}
			});
			// A long press takes the photo off the memo.
			image_ivs[i].setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Removing shifts later photos one place left; setimages then redraws the
					// slots so the indexes line up again.
					images.remove(which);
					setimages();
					return true;
				}
			});
		}
	}

	private void initdata() {
		Bundle bundle = getIntent().getExtras();
		// Without extras the screen writes a new memo dated now.
		neworupdate = bundle == null ? 0 : bundle.getInt("neworupdate", 0);
		if (neworupdate == 1) {
			// Loads the memo by its local key. Its text, date, notify list and photo ids seed the
			// form.
			thisnoteDao = db.getnotebylocalpk(circleID, bundle.getString("id")).get(0);
			content_et.setText(thisnoteDao.getnContentHtml());
			content_et.setSelection(content_et.getText().length());
			notedate = thisnoteDao.getnDate();
			assignemails = thisnoteDao.getDataSpareField1() == null ? "" : thisnoteDao.getDataSpareField1();
			// Noteimageids is a comma-separated list, for example "a,b" gives two entries. Each is
			// marked not new, so it is shown from its stored "_s" thumbnail and is not inserted
			// again on save.
			String ids = thisnoteDao.getNoteimageids();
			if (ids != null && !ids.equals("")) {
				String[] split = ids.split(",");
				for (int i = 0; i < split.length; i++) {
					NoteImageDao dao = new NoteImageDao();
					dao.setUUID(split[i]);
					dao.setIsnewadd(false);
					images.add(dao);
				}
			}
		} else {
			// A "calendar" extra dates the new memo; otherwise it is dated at the current time.
			GregorianCalendar calendar = bundle == null ? null : (GregorianCalendar) bundle.getSerializable("calendar");
			notedate = calendar == null ? System.currentTimeMillis() : calendar.getTimeInMillis();
		}
		date_tv.setText(DateFormateHelper.getyearmonthday(this, notedate, timeZone));
		if (userDaos.size() > 1) {
			userarray.add("All");
		}
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserName() == null) {
				userarray.add(userDaos.get(i).getUserEmail());
			} else {
				userarray.add(userDaos.get(i).getUserName());
			}
		}
		// Fills assign_tv and assignstring from the loaded list; for a new memo the list is "",
		// which shows the prompt.
		getnotiyemail(assignemails);
		setimages();
	}

	private void setimages() {
		// One slot per photo, three at most. For example, two photos make slots 0 and 1 visible,
		// hide slot 2 and keep the add button; a third photo hides the add button, so no more can
		// be picked.
		for (int i = 0; i < image_ivs.length; i++) {
			if (i < images.size()) {
				NoteImageDao dao = images.get(i);
				Bitmap bitmap;
				if (dao.isnewadd()) {
					// A picked photo is decoded from its copied file and scaled to a 288 square
					// from the centre; a stored one is read by its id plus "_s".
					bitmap = BitmapHelper.centerSquareScaleBitmap1(dao.getUrl(), 288);
				} else {
					bitmap = BitmapHelper.getbitmapbyuuid(this, dao.getUUID() + "_s");
				}
				image_ivs[i].setImageBitmap(bitmap);
				image_ivs[i].setVisibility(View.VISIBLE);
			} else {
				image_ivs[i].setVisibility(View.GONE);
			}
		}
		addphoto_iv.setVisibility(images.size() < image_ivs.length ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the photo viewer on the memo's photos as they are now, picked ones read from their file.
	 */
	private void showphoto(int which) {
		// Builds three parallel lists, one entry per photo in order, each followed by a comma. For
		// a stored "a" and a picked "b" copied to path p, this gives images "a,b,", types "1,2,"
		// and urls ",p,".
		String ids = "", types = "", urls = "";
		for (int i = 0; i < images.size(); i++) {
			ids = ids + images.get(i).getUUID() + ",";
			types = types + (images.get(i).isnewadd() ? "2" : "1") + ",";
			urls = urls + (images.get(i).isnewadd() ? images.get(i).getUrl() : "") + ",";
		}
		Intent intent = new Intent();
		intent.setClass(this, NoteImagePreiview.class);
		Bundle bundle = new Bundle();
		// "fromnew" tells the viewer to read the photos from these lists rather than from a stored
		// memo.
		bundle.putBoolean("fromnew", true);
		bundle.putString("images", ids);
		bundle.putString("types", types);
		bundle.putString("urls", urls);
		bundle.putInt("which", which);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.addphoto_iv:
				// Lets the user pick any image; the result arrives in onActivityResult under
				// CHOOSE_PHOTO.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, CHOOSE_PHOTO);
				break;
			case R.id.assign_tv:
				// Choosing whom to notify needs MyApplication.isIAB; otherwise the Gold screen
				// opens instead. The dialog gets the current assignemails, and the chosen list
				// comes back through getnotiyemail.
				if (MyApplication.isIAB) {
					InviatePeopleDialog dialog = new InviatePeopleDialog(NewMemo.this,
							userDaos, assignemails, userarray, null, 0, false);
					dialog.show(getFragmentManager(), "");
					dialog.setnotifyshareemail(NewMemo.this);
				} else {
					Intent gold = new Intent();
					gold.setClass(NewMemo.this, CircleGold.class);
					startActivity(gold);
				}
				break;
		}
	}

	/**
	 * A picked photo is copied into the app's files under a new image id, so the upload can read
	 * it whatever gave it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a uri are ignored.
		if (requestCode == CHOOSE_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The random id is both the file name and the image's id; the thumbnail row reuses it
			// with "_s" added.
			String uuid = UUID.randomUUID().toString();
			File file = new File(getFilesDir(), uuid);
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read returns no more bytes.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
				return;
			}
			NoteImageDao dao = new NoteImageDao();
			dao.setUUID(uuid);
			dao.setUrl(file.getPath());
			dao.setIsnewadd(true);
			images.add(dao);
			setimages();
		}
	}

	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			if (menuItem.getItemId() == R.id.save_rl) {
				// Saving is refused only when the text is blank after trimming and there are no
				// photos. The text itself is saved untrimmed.
				if (content_et.getText().toString().trim().equals("") && images.size() == 0) {
					Toast.makeText(NewMemo.this, R.string.lists_emptymemotip, Toast.LENGTH_SHORT).show();
				} else {
					savememo();
					// needupdate is set so other screens reload the memo list; the screen closes
					// after saving.
					MyApplication.needupdate = true;
					finish();
				}
			}
			return true;
		}
	};

	private void savememo() {
		// One timestamp serves as the last update time and, for a new memo, as its record date.
		long now = System.currentTimeMillis();
		String imageids = "";
		for (int i = 0; i < images.size(); i++) {
			NoteImageDao dao = images.get(i);
			// Ids are joined without a trailing comma, in list order, for example "a,b". Stored
			// photos are included, so a photo removed here drops out of the memo.
			imageids = imageids + (i == 0 ? "" : ",") + dao.getUUID();
			if (dao.isnewadd()) {
				// Each picked photo gets two rows marked pending (syncstatus 1). Both point at the
				// same copied file and differ only by the "_s" suffix that setimages and the
				// detail screen use for thumbnails.
				BitmapHelper.saveinfolder(dao.getUUID(), dao.getUrl());
				dao.setCircleID(circleID);
				dao.setStatus(0);
				dao.setSyncstatus(1);
				db.insertnoteimage(dao);
				NoteImageDao small = new NoteImageDao();
				small.setUUID(dao.getUUID() + "_s");
				small.setUrl(dao.getUrl());
				small.setCircleID(circleID);
				small.setStatus(0);
				small.setSyncstatus(1);
				db.insertnoteimage(small);
			}
		}
		// deletelastspace strips the trailing space before the list is stored.
		if (assignemails != null && !assignemails.equals("")) {
			assignemails = DateFormateHelper.deletelastspace(assignemails);
		}
		NoteDao noteDao = new NoteDao();
		noteDao.setnCircleID(circleID);
		noteDao.setnContentHtml(content_et.getText().toString());
		noteDao.setnDate(notedate);
		noteDao.setnLastUpdateTime(now);
		noteDao.setIsDelete(0);
		noteDao.setNoteimageids(imageids);
		noteDao.setSyncstatus(1);
		noteDao.setDataSpareField1(assignemails);
		// An edit keeps the stored row's key, creator, record date, share users, comment sync time
		// and spare fields 2 to 5. Spare field 1 is replaced by the new notify list.
		if (neworupdate == 1) {
			noteDao.setnLocalPK(thisnoteDao.getnLocalPK());
			noteDao.setnCreateUserId(thisnoteDao.getnCreateUserId());
			noteDao.setnRecordDate(thisnoteDao.getnRecordDate());
			noteDao.setnShareUsers(thisnoteDao.getnShareUsers());
			noteDao.setCommentlastsynctime(thisnoteDao.getCommentlastsynctime());
			noteDao.setDataSpareField2(thisnoteDao.getDataSpareField2());
			noteDao.setDataSpareField3(thisnoteDao.getDataSpareField3());
			noteDao.setDataSpareField4(thisnoteDao.getDataSpareField4());
			noteDao.setDataSpareField5(thisnoteDao.getDataSpareField5());
			db.updatenote(noteDao.getnLocalPK(), noteDao, true, userID, userDao.getUserName(), null);
		} else {
			// A new memo gets a fresh random key, with the current user as its creator.
			noteDao.setnLocalPK(UUID.randomUUID().toString());
			noteDao.setnCreateUserId(userID);
			noteDao.setnRecordDate(now);
			db.insertnote(noteDao, true, userDao.getUserName());
		}
		// isadd is true only for a new memo.
		publish(noteDao, neworupdate != 1);
	}

	/**
	 * Pushes and mails the members to notify, as the other editors do, off the UI thread.
	 */
	private void publish(final NoteDao noteDao, final boolean isadd) {
		// Runs only when at least one notify id resolved to a member; getnotiyemail sets
		// assignstring.
		if (assignstring != null && !assignstring.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					PushHelper publish = new PushHelper(NewMemo.this, circleID, db);
					// setsnsid returns a text whose first line serves as the mail subject and the
					// rest as its body; setpublish sends the push.
					String push = publish.setsnsid(NewMemo.this, null, null, null, noteDao, null,
							userDao.getUserName(), isadd, userID);
					try {
						publish.setpublish();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Splits at the first newline, so "Title\nBody" gives "Title" and "Body".
					int pos = push.indexOf("\n");
					String subject = push.substring(0, pos);
					String content = push.substring(pos + 1);
					String[] invite = assignemails.split(" ");
					for (int i = 0; i < invite.length; i++) {
						UserDao user = getuser(invite[i]);
						// Mails only resolved members who have email notification set to 1,
						// skipping the member whose email equals the current userID.
						if (user != null && user.getEmailnotification() == 1 && !user.getUserEmail().equals(userID)) {
							DateFormateHelper.sendemail(NewMemo.this, user.getUserEmail(), subject, content,
									userDao.getUserName(), user.getUserName());
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void getnotiyemail(String string) {
		// Replaces the whole list. Ids that match no member are skipped when building names; for
		// example "u1 u9", where only u1 is known, shows only u1's name.
		assignemails = string;
		String whohave = "";
		if (assignemails != null && !assignemails.equals("")) {
			String[] assigns = assignemails.split(" ");
			for (int i = 0; i < assigns.length; i++) {
				UserDao assignuser = getuser(assigns[i]);
				if (assignuser != null) {
					whohave = whohave + (whohave.equals("") ? "" : ", ") + assignuser.getUserName();
				}
			}
		}
		// An empty name list shows the prompt text and leaves assignstring empty, which stops
		// publish.
		if (whohave.equals("")) {
			assign_tv.setText(R.string.notifywho);
		} else {
			assign_tv.setText(whohave);
		}
		assignstring = whohave;
	}

	/**
	 * A linear scan that returns the last member whose id equals tag, or null if none does.
	 */
	private UserDao getuser(String tag) {
		UserDao assignuser = null;
		for (int i = 0; i < userDaos.size(); i++) {
			if (userDaos.get(i).getUserID().equals(tag)) {
				assignuser = userDaos.get(i);
			}
		}
		return assignuser;
	}
}
