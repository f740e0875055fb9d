/*
 * Drives one account screen whose mode field picks its job: changing the password of a removed
 * member, signing in, creating a family account or sending a password-reset request. onCreate
 * reads the mode and any prefilled values from the launching intent and may rewrite the mode. It
 * then builds the views, attaches the field watchers and fills the texts, in that order. The
 * confirm button passes the field values and an encoded password to a shared database task, which
 * reports back through syncrefresh; that callback branches on the mode as it stands then and may
 * switch it again. A connectivity receiver, live from onCreate to onDestroy, closes the loading
 * dialog and cancels the task when the network drops.
 */
package com.obrevio.famcal.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManagerTask;
import com.obrevio.famcal.aws.db.DbManagerType;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.AESHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.DialogHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.SyncInterface;
import com.obrevio.famcal.widget.ProvideEvents;
import com.obrevio.famcal.widget.ProvideList;
import com.obrevio.famcal.widget.ProvideMonth;
import com.obrevio.famcal.widget.ProvideShopping;
import com.obrevio.famcal.widget.ProvideToday;
import com.beesoft.famcal.huawei.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as its own click listener for the button and the tip text, and as the SyncInterface
 * callback the database task calls when it finishes.
 */
public class RemoveChangePasword extends NormalBaseActivity
		implements View.OnClickListener, SyncInterface {

	private RelativeLayout ok_rl;
	private EditText name_et, email_et, newpassword_et;
	private UserDao userDao;
	private TextView ok_tv, tip_tv, line2;
	private Dialog dialog;
	/**
	 * The mode changes at runtime: a finished sign-in sets it to 0, confirming the reset dialog
	 * sets it to 4, and pressing the button in mode 4 sets it back to 1 before signing in.
	 */
	private int type;  //0为remove member修改密码界面，1为登录界面，2为创建新账号界面，4为忘记密码
	private AlertDialog alertDialog;
	private CircleDBHelper db;
	private AESHelper aesHelper;
	/**
	 * Recomputed by each sign-up and sign-in attempt; any blank field clears it and nothing is
	 * sent.
	 */
	private boolean notempty;
	private String useremail;
	private String username;
	private String newshortpassword;
	/**
	 * Non-empty state of each field, kept current by the text watchers and read by isallok to
	 * enable the button.
	 */
	private boolean nameok, emailok, newpasswordok;
	private boolean userdelete;
	private boolean backfromactivity;//返回时是否跳转到欢迎界面
	private boolean passwordwordchange;//情况为账号已经在其他设备改了密码
	/**
	 * Shared by sign-up, password change and reset; sign-in replaces it with a fresh task before
	 * running, and the network receiver cancels whichever one is current.
	 */
	private DbManagerTask mDbManagerTask;
	private AmazonClientManager clientManager = null;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Phones are locked to portrait; tablets keep free rotation.
		if (!DateFormateHelper.isTablet(RemoveChangePasword.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		SetStatusBarColorUntil.setStatusBarColor(this, Color.WHITE);

		setContentView(R.layout.removechangepassword);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		IntentFilter filter =
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		//CONNECTIVITY_ACTION标识网络状态改变的广播
		// 创建网络广播接收器
		receiver = new NetworkReceiver();
		// 注册网络广播，接收系统网络状态改变的广播
		registerReceiver(receiver, filter);
		clientManager = new AmazonClientManager(RemoveChangePasword.this);
		db = new CircleDBHelper(this);
		// Built once with the same client and database; sign-up, password change and reset all
		// reuse this instance.
		mDbManagerTask = new DbManagerTask(RemoveChangePasword.this, clientManager, db);
		aesHelper = new AESHelper();
		Intent intent = getIntent();
		// A missing extra defaults to 0, the removed-member mode.
		type = intent.getIntExtra("type", 0);
		passwordwordchange = getIntent().getBooleanExtra("passwordchange", false);

		if (type == 0) {
			// Every mode-0 entry, including those rewritten to 1 or 2 below, sends the user to the
			// welcome screen on back navigation.
			backfromactivity = true;
			userdelete = intent.getBooleanExtra("userdelete", false);
			if (passwordwordchange) {
				// One intent is retargeted at each of the five widget providers in turn, so all of
				// them get the same "allchange" action before the screen switches to sign-in.
				Intent inte = new Intent(RemoveChangePasword.this, ProvideMonth.class);
				inte.setAction("allchange");
				sendBroadcast(inte);
				inte.setClass(RemoveChangePasword.this, ProvideToday.class);
				sendBroadcast(inte);
				inte.setClass(RemoveChangePasword.this, ProvideEvents.class);
				sendBroadcast(inte);
				inte.setClass(RemoveChangePasword.this, ProvideShopping.class);
				sendBroadcast(inte);
				inte.setClass(RemoveChangePasword.this, ProvideList.class);
				sendBroadcast(inte);

				//在别的设备改过密码情况
				type = 1;
				// Sign-in then opens with the account email prefilled, so only the password needs
				// typing.
				useremail = getIntent().getStringExtra("email");
				AlertDialog.Builder builder = new AlertDialog.Builder(RemoveChangePasword.this);
				builder.setTitle(R.string.sorry).setMessage(R.string.passwordchange)
						.setPositiveButton(R.string.dialogok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
				// The button only dismisses the notice; the screen underneath stays in sign-in
				// mode.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else if (userdelete) {
				// A deleted user lands on account creation with the old email, which initdata
				// fills in only when userdelete is set.
				useremail = getIntent().getStringExtra("email");
				type = 2;
			} else {//在本地改过密码情况
				// The intent must carry a serialized UserDao here; changepassword later reads its
				// stored password.
				userDao = (UserDao) getIntent().getSerializableExtra("userdao");
				useremail = userDao.getUserEmail();
				username = userDao.getUserName();
			}
		} else {
			backfromactivity = false;
			// Non-zero modes start with an empty email, and back navigation just closes the
			// screen.
			this.useremail = "";

		}
		// Watchers are attached before initdata so that its setText calls already update the field
		// flags and the button state.
		initviews();
		registertextchangelistener();
		initdata();
	}

	private void initviews() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		// Back goes to the welcome screen first only when the screen was opened in mode 0;
		// otherwise it just closes.
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (backfromactivity){
					Intent intent= new Intent();
					intent.setClass(RemoveChangePasword.this, Welcoming.class);
					startActivity(intent);
				}

				finish();
			}
		});

		line2 = findViewById(R.id.line2);
		ok_tv = findViewById(R.id.ok_tv);
		ok_rl = findViewById(R.id.ok_rl);
		email_et = findViewById(R.id.email_et);
		name_et = findViewById(R.id.name_et);
		newpassword_et = findViewById(R.id.newpassword_et);
		tip_tv = findViewById(R.id.tip_tv);

		ok_rl.setOnClickListener(this);
		tip_tv.setOnClickListener(this);

		// Sign-in focuses the email field because the name field is hidden in that mode.
		if (type == 1) {
			email_et.requestFocus();
		} else {
			name_et.requestFocus();
		}

		// Asks the input method to show the keyboard for the same field after 200 ms, from the
		// timer's thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (type == 1) {
					InputMethodManager imm = (InputMethodManager) email_et.getContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(email_et, 0);
				} else {
					InputMethodManager imm = (InputMethodManager) name_et.getContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(name_et, 0);
				}

			}
		}, 200);
	}

	/**
	 * Fills titles, hints, texts and the tip link for the current mode; syncrefresh calls it again
	 * after switching from sign-in to mode 0, so each branch resets the fields it uses.
	 */
	private void initdata() {
		//设置name为空
		if (Build.VERSION.SDK_INT >= 21) {
			// The button gets a ripple in the theme green over the gold drawable; older platforms
			// keep the layout background.
			RippleDrawable color = new RippleDrawable(ColorStateList.valueOf(getResources().getColor(R.color.green_theme)), getResources().getDrawable(R.drawable.circlegold_upgrade_drawable), null);
			ok_rl.setBackground(color);
		}
		// Clearing both fields fires their watchers, so the name and password flags go false and
		// the button stays disabled until they are refilled.
		newpassword_et.setText("");
		name_et.setText("");
		switch (type) {
			case 0:
				//remove member修改密码
				AlertDialog.Builder builder = new AlertDialog.Builder(RemoveChangePasword.this);
				builder.setTitle(R.string.sorry).setMessage(R.string.deletebycircle)
						.setPositiveButton(R.string.dialogok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				toolbar.setTitle(getResources().getString(R.string.createfamilyaccount));
				name_et.setVisibility(View.VISIBLE);
				name_et.setText("");
				name_et.setHint(R.string.name);
				// useremail and username come from the intent's UserDao or, after a sign-in, from
				// the UserDao the task returned.
				email_et.setText(useremail);
				name_et.setText(username);
				email_et.setHint(R.string.user_email);
				line2.setVisibility(View.VISIBLE);
				newpassword_et.setHint(R.string.sharedpassword);
				newpassword_et.requestFocus();//请求焦点
				ok_tv.setText(R.string.createfamilyaccount);

				// Only the link text inside the tip is underlined and clickable; if the tip lacks
				// it, the whole tip is used. Example: tip "Read our Privacy Policy" with link
				// "Privacy Policy" gives start 9 and end 23.
				int start = 0;
				String tip = getResources().getString(R.string.create_tip);
				String linktip1 = getString(R.string.setting_privacy);
				int end;
				if (tip.contains(linktip1)) {
					start = tip.indexOf(linktip1);
					end = start + linktip1.length();
				} else {
					// 不包含
					end = tip.length();
				}
				SpannableString s = new SpannableString(tip);
				UnderlineSpan underlineSpan = new UnderlineSpan();
				s.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(@NonNull View widget) {
						// Opens the privacy policy page in whichever app handles a view intent.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("https://www.iubenda.com/privacy-policy/67047593");
						intent.setData(content_url);
						startActivity(intent);
					}
				};
				s.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tip_tv.setText(s);
				// Without LinkMovementMethod the ClickableSpan would receive no taps.
				tip_tv.setMovementMethod(LinkMovementMethod.getInstance());
				break;
			case 1:
				//login界面
				toolbar.setTitle(getResources().getString(R.string.signin));
				name_et.setHint(R.string.name);
				name_et.setVisibility(View.GONE);
				email_et.setText(useremail);
				email_et.setHint(R.string.user_email);
				// With no prefilled email, focus stays on the email field set in initviews;
				// otherwise it moves to the password.
				if (useremail == null || useremail.equals("")) {

				} else {
					newpassword_et.requestFocus();
				}
				newpassword_et.setHint(R.string.sharedpassword);
				ok_tv.setText(R.string.signin);
				// In sign-in mode the tip becomes a fully underlined forgot-password text; taps on
				// it are handled in onClick, not by a span.
				String tip2 = getResources().getString(R.string.forget_password);
				SpannableString sp = new SpannableString(tip2);
				UnderlineSpan ul = new UnderlineSpan();
				sp.setSpan(ul, 0, tip2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tip_tv.setText(sp);
				line2.setVisibility(View.GONE);
				break;
			case 2:
				// create new circle
				name_et.setVisibility(View.VISIBLE);
				toolbar.setTitle(getResources().getString(R.string.createfamilyaccount));
				name_et.setHint(R.string.name);
				email_et.setHint(R.string.user_email);
				// The email is prefilled only for a deleted user arriving from onCreate.
				if (userdelete) {
					email_et.setText(useremail);
				}
				newpassword_et.setHint(R.string.sharedpassword);
				ok_tv.setText(R.string.createfamilyaccount);

				int startIndex = 0;
				String tipText = getResources().getString(R.string.create_tip);
				String linktip = getString(R.string.privacypolicy);
				int endIndex;
				if (tipText.contains(linktip)) {
					startIndex = tipText.indexOf(linktip);
					endIndex = startIndex + linktip.length();
				} else {
					// 不包含
					endIndex = tipText.length();
				}
				SpannableString ss = new SpannableString(tipText);
				UnderlineSpan underline = new UnderlineSpan();
				ss.setSpan(underline, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ClickableSpan clickSpan = new ClickableSpan() {
					@Override
					public void onClick(@NonNull View view) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("https://www.iubenda.com/privacy-policy/67047593");
						intent.setData(content_url);
						startActivity(intent);
					}
				};
				ss.setSpan(clickSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tip_tv.setText(ss);
				tip_tv.setMovementMethod(LinkMovementMethod.getInstance());
				break;
		}
	}

	/**
	 * Validates all three fields, encodes the password and runs a user query on the shared task;
	 * the result comes back through syncrefresh in mode 2.
	 */
	private void signup() {
		notempty = true;
		// Two fresh random ids go to the task together with the new name.
		String uuidString = UUID.randomUUID().toString();
		String uuidString1 = UUID.randomUUID().toString();
		String name = name_et.getText().toString();
		String newpassword = newpassword_et.getText().toString();
		String email = email_et.getText().toString();
		// Blank checks use the raw text; the email is trimmed only after this, so a spaces-only
		// email passes here and is then judged by isEmail.
		if (name.equals("")) notempty = false;
		if (newpassword.equals("")) notempty = false;
		if (email.equals("")) notempty = false;

		if (notempty) {
			email = email.trim();
			if (DateFormateHelper.isEmail(email)) {
				dialog = DialogHelper.createLoadingDialog(RemoveChangePasword.this, "");
				dialog.show();
				//密码加密 AES
				String passwordAndd = newpassword;
				// The task receives the encoded password, never the typed text; login encodes the
				// same way before its lookup.
				String wordmysign = AESHelper.encode(passwordAndd);
				mDbManagerTask.setnewuserinfo(uuidString, uuidString1, name, true, 5, 0);
				mDbManagerTask.setinterface(RemoveChangePasword.this);
				mDbManagerTask.setemailandpassword(email, wordmysign, dialog);
				// The loading dialog is handed to the task with the credentials; the network
				// receiver also dismisses it on disconnect.
				mDbManagerTask.executeOnExecutor(DbManagerType.QUERY_USER);
			} else {
				Toast.makeText(RemoveChangePasword.this, R.string.unvaliableemail, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Same checks as signup minus the name; a valid email and encoded password go to a FIND_USER
	 * lookup.
	 */
	private void login() {
		notempty = true;
		String newpassword = newpassword_et.getText().toString();
		String email = email_et.getText().toString();
		if (newpassword.equals("")) notempty = false;
		if (email.equals("")) notempty = false;

		if (notempty) {
			email = email.trim();
			if (DateFormateHelper.isEmail(email)) {
				dialog = DialogHelper.createLoadingDialog(RemoveChangePasword.this, "");
				dialog.show();
				//密码加密 AES
				String passwordAndd = newpassword;
				String wordmysign = AESHelper.encode(passwordAndd);
				// Each sign-in builds a new task and replaces the field, so the receiver cancels
				// this newest one.
				mDbManagerTask = new DbManagerTask(RemoveChangePasword.this, clientManager, db);
				mDbManagerTask.setformfirst(true);
				mDbManagerTask.setinterface(RemoveChangePasword.this);
				mDbManagerTask.setemailandpassword(email, wordmysign, dialog);
				mDbManagerTask.executeOnExecutor(DbManagerType.FIND_USER);
			} else {
				Toast.makeText(RemoveChangePasword.this, R.string.unvaliableemail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the typed text as the new password along with the stored one from userDao, which
	 * exists only after onCreate's local-change path or a finished sign-in.
	 */
	private void changepassword() {
		newshortpassword = newpassword_et.getText().toString();

		String oldpassword = this.userDao.getUserPwd();

		dialog = DialogHelper.createLoadingDialog(RemoveChangePasword.this, "");
		dialog.show();
		mDbManagerTask.setinterface(this);
		// No emptiness checks here; in mode 0 the button stays disabled until email and password
		// are non-empty.
		mDbManagerTask.setnewshortpassword(null, newshortpassword);
		mDbManagerTask.setemailandpassword(email_et.getText().toString(), oldpassword, dialog);
		mDbManagerTask.setusername(name_et.getText().toString());
		mDbManagerTask.executeOnExecutor(DbManagerType.REMOVEMEMBER_CHANGEPASSWORD);
	}

	@Override
	public void onClick(View v) {
		// The button and the tip share this listener; the button's action follows the current
		// mode.
		switch (v.getId()) {
			case R.id.ok_rl:
				switch (type) {
					case 0:
						//remove member 修改密码界面按下create按钮修改密码
						changepassword();
						break;
					case 1:
						//按下login按钮，登录账号
						login();
						break;
					case 2:
						signup();
						break;
					// Mode 4 remains after a reset request; pressing the button then treats the
					// screen as sign-in again.
					case 4:
						type = 1;
						login();
						break;
				}
				break;
			case R.id.tip_tv:
				// The reset dialog opens only from sign-in or after a reset request.
				if ((type == 1) || (type == 4)) {
					//login界面点击forgot password
					createforgetDialog(RemoveChangePasword.this, "");
				}
				break;
		}
	}

	@Override
	public void syncrefresh() {

		switch (type) {
			case 0:
				// After a password change the user moves on to the share screen and this screen
				// closes.
				Intent intent = new Intent();
				intent.setClass(RemoveChangePasword.this, ShareinfoActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				//login界面查询数据库返回的结果，只要用到userdao，circlename和email
				String circlename = "";
				// A null UserDao leaves the screen unchanged; otherwise its email and name are
				// copied and the screen is rebuilt in mode 0.
				userDao = mDbManagerTask.getUserDao();
				if (userDao != null) {
					circlename = userDao.getCircleName();
					// The user-deleted marker and everything after it are cut off; for example
					// "Smiths------UserDelete------1" gives "Smiths".
					if (circlename != null && circlename.contains("------UserDelete------")) {
						int pos = circlename.indexOf("------UserDelete------");
						circlename = circlename.substring(0, pos);
					}
					useremail = userDao.getUserEmail();
					username = userDao.getUserName();
					type = 0;
					initdata();
				}
				break;
			case 2:
				// In mode 2 this callback shows an account-creation error and clears the password,
				// which also disables the button through its watcher.
				AlertDialog.Builder builder3 = new AlertDialog.Builder(RemoveChangePasword.this);
				builder3.setTitle(R.string.sorry).setMessage("Failed to create account, please try again!")
						.setPositiveButton(R.string.dialogok, null);
				AlertDialog dialog3 = builder3.create();
				dialog3.show();
				dialog3.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog3.dismiss();
					}
				});
				newpassword_et.setText("");
				break;
			case 4:
				// From API 17 the dialog is skipped once the activity is destroyed; older releases
				// lack isDestroyed, so isFinishing is checked instead.
				if (Build.VERSION.SDK_INT >= 17) {
					if(!isDestroyed()){
						AlertDialog.Builder builderx = new AlertDialog.Builder(RemoveChangePasword.this);
						builderx.setMessage(getResources().getString(R.string.resetemailok))
								.setNegativeButton(R.string.dialogyes, null);
						AlertDialog dialogx = builderx.create();
						dialogx.show();
					}
				} else {
					if(!isFinishing()){
						AlertDialog.Builder builderx = new AlertDialog.Builder(RemoveChangePasword.this);
						builderx.setMessage(getResources().getString(R.string.resetemailok))
								.setNegativeButton(R.string.dialogyes, null);
						AlertDialog dialogx = builderx.create();
						dialogx.show();
					}

				}
				break;

		}
	}

	private void registertextchangelistener() {
		// The button starts disabled; only the watchers below, through isallok, enable it.
		ok_rl.setEnabled(false);
		name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each watcher tracks only empty versus non-empty, so a single space counts as
				// filled.
				if (s.toString().equals("")) {
					nameok = false;
				} else {
					nameok = true;
				}
				isallok();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		email_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("")) {
					emailok = false;
				} else {
					emailok = true;
				}
				isallok();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		newpassword_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("")) {
					newpasswordok = false;
				} else {
					newpasswordok = true;
				}
				isallok();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Modes 0, 1 and 4 need email and password, and mode 2 also needs a name; ok_tv is toggled
	 * with the button so its look follows. Any other mode value leaves the state unchanged.
	 */
	private void isallok() {

		switch (type) {
			case 0:
				if (emailok && newpasswordok) {
					ok_rl.setEnabled(true);
					ok_tv.setEnabled(true);
				} else {
					ok_rl.setEnabled(false);
					ok_tv.setEnabled(false);
				}
				break;
			case 1:
				if (emailok && newpasswordok) {
					ok_rl.setEnabled(true);
					ok_tv.setEnabled(true);
				} else {
					ok_rl.setEnabled(false);
					ok_tv.setEnabled(false);
				}
				break;
			case 2:
				if (nameok && emailok && newpasswordok) {
					ok_rl.setEnabled(true);
					ok_tv.setEnabled(true);
				} else {
					ok_rl.setEnabled(false);
					ok_tv.setEnabled(false);
				}
				break;
			case 4:
				if (emailok && newpasswordok) {
					ok_rl.setEnabled(true);
					ok_tv.setEnabled(true);
				} else {
					ok_rl.setEnabled(false);
					ok_tv.setEnabled(false);
				}
				break;
		}
	}

	/**
	 * Shows a reset dialog prefilled from the email field; a valid address switches the mode to 4
	 * and starts a reset query on the shared task, whose result lands in syncrefresh case 4.
	 */
	public void createforgetDialog(Context context, String emailtext) {
		View view = LayoutInflater.from(context).inflate(R.layout.forgetpassword, null);
		EditText edittext = view.findViewById(R.id.send_email);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view).setTitle(R.string.resetpassword)
				.setPositiveButton(R.string.dialogok, null)
				.setNegativeButton(R.string.dialogcancel, null);

		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();

		edittext.setText(email_et.getText().toString());
		// Places the cursor at the end of the copied address.
		edittext.setSelection(email_et.getText().toString().length());
		// The listener is set after show() so that an invalid address keeps the dialog open and
		// shows a toast instead of closing it.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = edittext.getText().toString().trim();
				if (email != null && DateFormateHelper.isEmail(email)) {
					type = 4;
					if (alertDialog != null) alertDialog.dismiss();
					mDbManagerTask.setemail(email);
					mDbManagerTask.setinterface(RemoveChangePasword.this);
					mDbManagerTask.executeOnExecutor(DbManagerType.FORGET_PASSWORD_QUERY);
				} else {
					Toast.makeText(context, R.string.emailnotavailable, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Created and registered in onCreate, unregistered in onDestroy.
	 */
	NetworkReceiver receiver;

	/**
	 * Reacts only when connectivity is lost: shows a toast, closes the loading dialog and cancels
	 * the current task; reconnecting does nothing.
	 */
	public class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("TAG", "intent============>>>>" + intent.toString());
			//网络变化的时候会发送通知 1>网络断开到网络连接成功   2>网络连接成功到网络断开
			// 网络连接有变化就会执行这个方法

			if (!isNetworkConnected(context)) {
				Toast.makeText(RemoveChangePasword.this, R.string.checkinternet, Toast.LENGTH_SHORT).show();
				if (dialog != null) {
					dialog.dismiss();
				}
				if (mDbManagerTask != null) {
					mDbManagerTask.cancel();
				}
			}

		}
	}

	//判断网络是否可用
	public boolean isNetworkConnected(Context context) {
		// A null context, no active network, or an unavailable one all give false.
		if (context != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络连接管理的对象
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				// 判断当前网络是否可用
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Removes the receiver registered in onCreate before the base teardown runs.
	 */
	@Override
	protected void onDestroy() {
		// 注销网络广播接收器
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
