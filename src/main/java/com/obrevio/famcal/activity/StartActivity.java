/*
 * Acts as the launch router: it seeds default settings and global flags, then opens the screen
 * that fits the stored sign-in state. onCreate runs initdata on a worker thread and waits for it,
 * so defaults for timezone, language code, notification tone and notification channels are written
 * before anything reads them. Purchase queries started there report through the listener from
 * getPurchaseHelperListener, which sets the static ispro and isIAB flags on MyApplication. The
 * user stored under "userID" is then loaded from CircleDBHelper to apply the theme, and the first
 * registered circle member decides the isIAB flag before one target activity is started and this
 * one finishes.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.GoldHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.StringCaseUtil;
import com.obrevio.famcal.large.activity.LargeMainActivity;
import com.obrevio.famcal.notification.NotificationHelper;
import com.obrevio.huawei.iap.PurchaseHelper;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StartActivity extends Activity {
	/**
	 * Read from the "fromwhich" extra; a value of 1 finishes early, skips the purchase queries in
	 * initdata and returns before any routing.
	 */
	int fromfirstcoming;
	private SharedPreferences sp;
	private CircleDBHelper db;
	private SPHelper spHelper;
	private String userID;
	private String circleID; 
	private UserDao userDao;
	private UserDao registeruser;
	private long nowtime;
	private boolean istest=true;
	private PurchaseHelper purchaseHelper;
	/**
	 * Only the values 7 and 14 are forwarded to the main screen; any other value is dropped.
	 */
	private int whichview=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromfirstcoming=getIntent().getIntExtra("fromwhich", 0);
		whichview = getIntent().getIntExtra("whichview", -1);
		// Mode 0 is MODE_PRIVATE; the file name ends in "_preferences", which matches the app's
		// default preference file.
		sp=this.getSharedPreferences(this.getPackageName() + "_preferences", 0);
		spHelper=SPHelper.getInstance(this);
		
		
		// finish() does not stop this method, so the data setup below still runs and the early
		// return comes later.
		if (fromfirstcoming==1) {
			finish();
		}
		
		// sp, spHelper and fromfirstcoming are assigned before the thread starts because initdata
		// reads them.
		Thread thread=new Thread( new Runnable() {		
			public void run() {
				StartActivity.this.initdata();
			}
		});
		thread.start();
		try {
			// Blocking here guarantees that initdata has committed its preference writes before
			// the reads below.
			thread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt status that was cleared when InterruptedException was thrown.
			Thread.currentThread().interrupt();
		}
		
		db=new CircleDBHelper(this);
		userID=sp.getString("userID", "");
		circleID=sp.getString("circleID", "");
		// An empty userID means no stored user, so userDao stays null and the sign-in branch below
		// falls through to welcome or permission.
		if (!userID.equals("")) {
			userDao=db.getuserbyuserID(userID);
			if (userDao!=null) {
				MyApplication.whichtheme=userDao.getUserTheme();
				spHelper.setWhichtheme(MyApplication.whichtheme);
			}
		}
		
		boolean isTablet = DateFormateHelper.isTablet(this);
		if (isTablet) {
			MyApplication.ispad = true;
			
		}else{
			MyApplication.ispad = false;
			
		}
		
		if (circleID!=null) {
			ArrayList<UserDao> allUsers=db.getuserbycircleid(circleID);
			// Picks the first registered member of the circle; later registered members are
			// ignored.
			for (int i = 0; i < allUsers.size(); i++) {
				if (allUsers.get(i).isRegister()) {
					registeruser=allUsers.get(i);
					break;
				}
			}
		}
		
		
		if (fromfirstcoming==1) {
			return;
		}
		
		if (sp.getBoolean("hassingin", false)) {
			
			
			if (userDao!=null) {
				MyApplication.isIAB=false;
				if (registeruser!=null) {
					if (nowtime==0) {
						nowtime=System.currentTimeMillis();
					}
					GoldHelper goldHelper=new GoldHelper();
					// The GoldHelper result for the registered member sets isIAB here, and a
					// purchase callback can later also set it to true.
					if (goldHelper.getlastisgold(registeruser)) {
						MyApplication.isIAB=true;
					}else {
						MyApplication.isIAB=false;
					}
					
				}
				
			
				String namestring=userDao.getCircleName();
						
				if (!spHelper.isHassetpermission()) {
					spHelper.setHassetpermission(true);
				}
				
				
				
				// An empty circle name only redirects a registered user; a name containing the
				// delete marker always redirects.
				if ((namestring==null ||namestring.equals("") ) && userDao.isRegister()) {
					Intent noauthIntent = new Intent();
					noauthIntent.setClass(StartActivity.this , ShareinfoActivity.class);
					startActivity(noauthIntent);
					this.finish();
				}else if(namestring!=null && namestring.contains("------UserDelete------"))
				{
					Intent noauthIntent = new Intent();
					noauthIntent.setClass(StartActivity.this , ShareinfoActivity.class);
					startActivity(noauthIntent);
					this.finish();
				}else {
					
					// A stored passcode takes precedence over the main screen.
					if (sp.getBoolean("setpasscode", false)) {
						Intent intent1 = new Intent();
						intent1.setClass(this, SettingPasscodeActivity.class);
						Bundle bundle5 = new Bundle();
						bundle5.putInt("which", 0);
						intent1.putExtras(bundle5);
						startActivity(intent1);
						finish();
					}else {
						
						Intent intent = new Intent();
				
						intent.putExtra("fromfirstcoming", false);
						if (whichview==7) {
							intent.putExtra("whichview", 7);
						}else if (whichview==14) {
							intent.putExtra("whichview", 14);
						}
						
					// ispad was set from DateFormateHelper.isTablet above and chooses the tablet
					// or phone layout.
					if (MyApplication.ispad) {
							intent.setClass(StartActivity.this, LargeMainActivity.class);
						}else {
						
							intent.setClass(StartActivity.this, MainActivity.class);
						}
				
						startActivity(intent);
						finish();
					}
				
			}
			}else {
				Intent intent = new Intent();
			
					// The permission screen is shown until hassetpermission is stored, and after
					// that the welcome screen.
					if (spHelper.isHassetpermission()) {
						intent.setClass(StartActivity.this , Welcoming.class);
					}else {
						intent.setClass(StartActivity.this, PermissionActivity.class);
					}
			
				startActivity(intent);
				finish();
			}
			
		}else{
			Intent intent = new Intent();
				if (spHelper.isHassetpermission()) {
					intent.setClass(StartActivity.this , Welcoming.class);
				}else {
					intent.setClass(StartActivity.this, PermissionActivity.class);
				}
			startActivity(intent);
			finish();
			
			
		}
		
		
		
	}
	
	
	/**
	 * Runs off the main thread, fills in missing preference defaults and starts the purchase
	 * queries whose answers arrive asynchronously in the listener.
	 */
	private void initdata(){
		MyApplication.checkowner=true;
		MyApplication.ispro=false;
		MyApplication.backtheme = spHelper.isDarkTheme();
		MyApplication.DisplayTextSize = spHelper.getfontsize();
		
		try {
			BitmapHelper.initfolder();
		} catch (Exception e) {
		
		}
		
		
		// Only writes when no timezone is stored, so a value the user picked is kept.
		if(sp.getString("timezone", "").equals("")){
			sp.edit().putString("timezone", Time.getCurrentTimezone()).commit();
		}
		if (sp.getString("setting_language", "").equals("")) {
			// Maps the lowercased device language to a stored code, for example "fr" gives 4 and
			// is saved as the string "4"; unlisted languages give 0.
			int language=0;
				switch (StringCaseUtil.changelowcase(Locale.getDefault().getLanguage())) {
					case "de":
						language=1;
						break;
					case "es":
						language=2;
						break;
					case "fi":
						language=3;
						break;
					case "fr":
						language=4;
						break;
					case "it":
						language=5;
						break;
					case "ja":
						language=6;
						break;
					case "pt":
						language=7;
						break;
					case "zh":
						language=8;
						break;
			}
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("setting_language", ""+language);
				editor.commit();
		}
		
		//android o notification
		if (Build.VERSION.SDK_INT>=26) {
			// The default is true, so on API 26 and above the channels are created on the first
			// run only, and the flag is then saved as false.
			if (sp.getBoolean("setchannel", true)) {
				NotificationHelper notificationHelper=new NotificationHelper();
				notificationHelper.initnotificationchannel(this);
				sp.edit().putBoolean("setchannel", false).commit();
				
			}
			
		}
		
		
		try {
			String defString;
			// When no default notification sound is set, the empty string is stored.
			if (RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION)!=null) {
				defString=RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION).toString();
			}else {
				defString="";
			}
			
			SharedPreferences.Editor editor=sp.edit();
			// The tone is written only when the key is absent or holds "none", so a tone the user
			// chose is not overwritten.
			if (sp.getString("tone", "none").equals("none")) {
				
					editor.putString("tone", defString);
				
			}
			
			
			editor.commit();
		} catch (Exception e) {
		
		}
		
		if (spHelper.isIschristmas()) {
			// The network time lookup runs on its own thread and is not joined, so the flag may be
			// cleared after routing has already happened.
			Thread thread=new Thread(new Runnable() {
				@Override
				public void run() {
					long christime=1577923199999L;
					
					if (christime<DateFormateHelper.getnetworktimereal()+0) {
						spHelper.setIschristmas(false);
					}
					
				}
			});
			thread.start();
			
		}
		
		
		
		if (fromfirstcoming!=1) {
			 // Queries purchase types 2 and then 1; the results come back through the listener
			 // callbacks, not as return values.
			 purchaseHelper = new PurchaseHelper(this , getPurchaseHelperListener());
			 purchaseHelper.getPurchasedItems(2);
			 purchaseHelper.getPurchasedItems(1);
		}
		
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		
		
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		
	}
	
	public PurchaseHelper.PurchaseHelperListener getPurchaseHelperListener() {
		return new PurchaseHelper.PurchaseHelperListener() {
			@Override
			public void onSkuQueryResponse(List<ProductInfo> allproduct) {

			}
			@Override
			public void onServiceConnected(int code) {

			}
			@Override
			public void onHavePurchased(InAppPurchaseData data) {
				data.getProductId();
				// Kind 1 counts as owned at once; any other kind counts only while isSubValid is
				// true, and both paths set ispro and isIAB.
				if (data.getKind() == 1) {
					MyApplication.ispro = true;
					if ("HMS".equals("HMS")) {
						MyApplication.isIAB = true;
					}
				} else {
					if (data.isSubValid()) {
						MyApplication.ispro = true;
						if ("HMS".equals("HMS")) {
							MyApplication.isIAB = true;
						}
						
					}
				}
				Log.v("mtest", "hmsiap onHavePurchased???"+MyApplication.isIAB+"  "+MyApplication.ispro);		
			}


			@Override
			public void onNoPurchase() {
				// Only ispro is cleared here, and isIAB keeps whatever value the GoldHelper check
				// gave it.
				MyApplication.ispro = false;
			}
		};
	}

}
