/*
 * Decides whether the family account has premium gold access and keeps it in step with purchases
 * from the Huawei in-app purchase service. Entitlement is kept in each user's UserSpareField3 as a
 * UTC date string, an empty value or one of two sentinel strings, and the checks compare dates
 * with network time. getpurchasedata runs gettime on a background thread, which fetches network
 * time and checks the stored state. Unless the buyhasinsert preference is set and the account is
 * already gold, gettime then posts to a Handler that asks PurchaseHelper to query. The listener
 * callbacks write purchases back to the users, the database and that preference, and set
 * MyApplication's flags.
 */
package com.obrevio.famcal.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.FamilySubscription;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.huawei.iap.PurchaseHelper;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class GoldHelper {

    /**
     * Sentinel values for UserSpareField3 that mean no paid entitlement; both make getstaticisgold
     * return false. freehavebuykey is set on the registered user when another member's
     * subscription is recorded, and getisgold then sets MyApplication.havebuyed.
     */
    public static final String freebuykey = "2000-01-01 00:00:00";
    public static final String freehavebuykey = "2001-01-01 00:00:00";
    private Activity context;
    private CircleDBHelper db;
    private String currentuserID;
    private UserDao userDao;
    private ArrayList<UserDao> userDaos = new ArrayList<>();
    private UserDao registeruser;
    private PurchaseHelper purchaseHelper;
    /**
     * Parses and formats entitlement dates in UTC; both constructors set the zone, so a stored
     * string maps to the same instant on any device.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Stays 0 until gettime runs; the subscription callback compares expiry against it.
     */
    private long networktime;
    private boolean istest;
    private String expirationDate;
    private SharedPreferences sp;
    /**
     * Mirrors the buyhasinsert preference, which is set once a store query reports either no
     * purchase or a recorded one.
     */
    private boolean buyhasinsert;
    private HashMap<String, String> userspecial = new HashMap<>();

    public GoldHelper(){
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The listener's callbacks use the purchaseHelper, sp and networktime fields. Only gettime
     * sets sp and networktime, so it must run before a purchase callback arrives.
     */
    public GoldHelper(Activity context, ArrayList<UserDao> userDaos, UserDao registeruser, UserDao userDao, CircleDBHelper db, String currentuserID) {
        this.context = context;
        this.userDao = userDao;
        this.registeruser = registeruser;
        this.userDaos = userDaos;
        this.db = db;
        this.currentuserID = currentuserID;
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        purchaseHelper = new PurchaseHelper(context, getPurchaseHelperListener());
    }

    /**
     * Runs gettime on a new thread; any store query it requests goes back through handler.
     */
    public void getpurchasedata() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                gettime();
            }
        }).start();
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs
     * GoldHelper, so messages posted from gettime's background thread run queryIsReady on that
     * thread. Only what == 1 is handled, and msg.obj is not read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (purchaseHelper != null) {
                    purchaseHelper.queryIsReady(false);
                }
            }
        }
    };


    public void gettime() {
        networktime = DateFormateHelper.getnetworktimereal();
        // A zero network time means it could not be fetched; then nothing is checked or queried.
        if (networktime != 0) {

            boolean checkis = getisgold(userDaos, registeruser, networktime);
            String packagename = context.getPackageName();
            sp = context.getSharedPreferences(packagename + "_preferences", Context.MODE_PRIVATE);
            buyhasinsert = sp.getBoolean("buyhasinsert", false);
            // Until a store query has completed once, the store is always queried, whatever the
            // local result.
            if (!buyhasinsert) {
                Message message = new Message();
                message.what = 1;
                message.obj = checkis;
                handler.sendMessage(message);
            } else {
                // With the preference set, a locally gold account skips the store query; otherwise
                // the store is queried again.
                if (checkis) {
                    MyApplication.isIAB = true;
                } else {
                    if (!"HMS".equals("HMS") && !MyApplication.ispro) {

                        MyApplication.isIAB = false;
                        Log.v("mtest", "hmsiap ffffuck  oooo" + MyApplication.isIAB);
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = checkis;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Reads the cached gold flag stored on the user, with no date check.
     */
    public static boolean getlastisgold(UserDao userDao) {

        if (userDao.getIsgold() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty field means gold and a sentinel means not gold. Any other value is parsed as
     * a UTC date and counts as gold only if that instant is after networktime; an unparsable value
     * counts as not gold. It builds its own formatter, so it needs no instance.
     */
    public static boolean getstaticisgold(UserDao userDao, long networktime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        boolean isgold;
        if (userDao.getUserSpareField3() == null || userDao.getUserSpareField3().equals("")) {
            isgold = true;
        } else if (userDao.getUserSpareField3().equals(freebuykey) || userDao.getUserSpareField3().equals(freehavebuykey)) {
            isgold = false;
        } else {
            String timedao = userDao.getUserSpareField3();
            Date date = new Date();
            try {
                date = simpleDateFormat.parse(timedao);
                long expiryTime = date.getTime();
                if (expiryTime > networktime) {
                    isgold = true;
                } else {

                    isgold = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                isgold = false;
            }

        }
        return isgold;
    }

    /**
     * Resets MyApplication.havebuyuser and havebuyed on every call. An empty field on the
     * registered user makes the account gold at once; otherwise gold depends on the members in
     * userDaos. havebuyuser is set once any scanned member holds a real date, and the scan stops
     * at the first unexpired one. A date on the registered user only counts if that user is also
     * in userDaos.
     */
    public boolean getisgold(ArrayList<UserDao> userDaos, UserDao registeruser, long networktime) {

        MyApplication.havebuyuser = false;
        boolean isgold;
        MyApplication.havebuyed = false;
        if (registeruser.getUserSpareField3() == null || registeruser.getUserSpareField3().equals("")) {
            isgold = true;

        } else {
            if (registeruser.getUserSpareField3().equals(freehavebuykey)) {
                MyApplication.havebuyed = true;
            }
            isgold = false;
        }

        Date date;
        if (!isgold) {
            for (int i = 0; i < userDaos.size(); i++) {
                String daoUserSpareField3 = userDaos.get(i).getUserSpareField3();
                if (daoUserSpareField3 != null && !daoUserSpareField3.equals("")
                        && !daoUserSpareField3.equals(freebuykey) && !daoUserSpareField3.equals(freehavebuykey)) {
                    MyApplication.havebuyuser = true;
                    date = new Date();
                    try {
                        date = sdf.parse(daoUserSpareField3);
                        long expiryTime = date.getTime();
                        if (expiryTime > networktime) {
                            isgold = true;
                        } else {

                            isgold = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        isgold = false;
                    }
                    if (isgold) {
                        break;
                    }
                }
            }
        }

        return isgold;
    }


    /**
     * The callbacks write results to the database and preferences on new threads, reading the sp
     * and networktime fields that gettime sets.
     */
    public PurchaseHelper.PurchaseHelperListener getPurchaseHelperListener() {
        return new PurchaseHelper.PurchaseHelperListener() {
            @Override
            public void onServiceConnected(int responseType) {
                // 2: subscriptions, 1: non-consumable products
                purchaseHelper.getPurchasedItems(2);
                purchaseHelper.getPurchasedItems(1);
            }

            @Override
            public void onNoPurchase() {
                // Recording that the query found nothing lets a later gettime skip the query while
                // the account is locally gold.
                if (!buyhasinsert) {
                    sp.edit().putBoolean("buyhasinsert", true).commit();
                }
            }

            @Override
            public void onHavePurchased(InAppPurchaseData purchase) {
                final String productId = purchase.getProductId();
                final String SubscriptionId = purchase.getSubscriptionId();

                // kind 1 is a lifetime (non-consumable) purchase
                if (purchase.getKind() == 1) {
                    // A lifetime purchase clears the registered user's field, which getisgold
                    // treats as gold with no expiry. The subscription record gets islifetime 1 and
                    // holds the circle ID in its expiration-date field.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.ispro = true;
                            MyApplication.isIAB = true;
                            registeruser.setUserSpareField3("");
                            registeruser.setSyncstatus(1);
                            db.updateuser(registeruser, true);
                            db.updateusergoldinfo(registeruser, 1);
                            FamilySubscription familySubscription = new FamilySubscription();
                            familySubscription.setPurchaseToken(purchase.getPurchaseToken());
                            familySubscription.setSubscriptionId(productId);
                            familySubscription.setMemberEmail(registeruser.getUserEmail());
                            familySubscription.setIsExpired(0);
                            familySubscription.setSubscribeDate(sdf.format(purchase.getPurchaseTime()));
                            familySubscription.setPlatform("HMS");
                            familySubscription.setIslifetime(1);
                            familySubscription.setExpirationDate(registeruser.getCircleID());
                            db.insertsubsinfo(familySubscription,userDao);
                            sp.edit().putBoolean("buyhasinsert", true).commit();
                        }
                    }).start();
                } else {
                    Log.v("mtest","hmsiap buyinsert???"+MyApplication.isIAB+"  "+MyApplication.ispro);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long expirationDate1 = purchase.getExpirationDate();
                            Log.v("mtest","hmsiap buyinsert  "+purchase.getPurchaseToken()+"  "+productId+"  "+expirationDate1+"  "+purchase.isSubValid());
                            // Only a valid subscription with a nonzero expiry is recorded;
                            // otherwise both MyApplication flags are cleared. A valid one whose
                            // expiry is not after networktime changes nothing.
                            if(expirationDate1!=0&&purchase.isSubValid()){
                                expirationDate = sdf.format(expirationDate1);
                                if (expirationDate1 > networktime) {
                                    MyApplication.ispro = true;
                                    MyApplication.isIAB = true;
                                    // The UTC expiry string becomes this user's entitlement, which
                                    // getisgold later compares with network time.
                                    userDao.setUserSpareField3(expirationDate);
                                    userDao.setSyncstatus(1);
                                    db.updateuser(userDao, true);
                                    // When the purchase belongs to a member other than the
                                    // registered user, and the registered user still holds
                                    // freebuykey, the registered user is switched to
                                    // freehavebuykey so getisgold sets havebuyed.
                                    if (!userDao.isRegister() && registeruser.getUserSpareField3().equals(GoldHelper.freebuykey)) {
                                        registeruser.setUserSpareField3(GoldHelper.freehavebuykey);
                                        registeruser.setSyncstatus(1);
                                        db.updateuser(registeruser, true);
                                    }
                                    db.updateusergoldinfo(registeruser, 1);
                                    FamilySubscription familySubscription = new FamilySubscription();
                                    familySubscription.setPurchaseToken(purchase.getPurchaseToken());
                                    familySubscription.setSubscriptionId(SubscriptionId);
                                    familySubscription.setMemberEmail(userDao.getUserEmail());
                                    familySubscription.setIsExpired(0);
                                    familySubscription.setSubscribeDate(sdf.format(purchase.getPurchaseTime()));
                                    familySubscription.setExpirationDate(expirationDate);
                                    familySubscription.setIsRenewing(1);
                                    familySubscription.setPlatform("HMS");
                                    db.insertsubsinfo(familySubscription,userDao);
                                    sp.edit().putBoolean("buyhasinsert", true).commit();
                                }
                            }else{
                                MyApplication.isIAB = false;
                                MyApplication.ispro = false;
                            }
                        }
                    }).start();
                }

            }

            @Override
            public void onSkuQueryResponse(List<ProductInfo> productInfos) {

            }
        };
    }

}
