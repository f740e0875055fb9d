/*
 * Runs the upgrade screen where the user buys a monthly, yearly or lifetime plan through the HMS
 * in-app purchase client and, once a valid purchase is reported, records it for the circle and
 * closes. onCreate picks the theme and colors and creates a PurchaseHelper with this activity as
 * its listener; initviews then wires the views, and initdata fills in the text, the selection
 * state and the feature pager. The helper answers through the listener methods. Product details
 * land in price_list at the index of their product ID in sku_list, and reach the labels through
 * handler message 11010. A valid purchase becomes handler message 0, which writes the local
 * database, sets the activity result and finishes. The field buywhich carries the chosen column
 * between the click handler, the highlight methods and buyselceter, and spHelper.isIschristmas()
 * decides whether the card row chris_lin or the three-column row normal_rl is shown.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.adapter.GoldAdapter;
import com.obrevio.famcal.adapter.UpgradeAdapter;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.dao.FamilySubscription;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.Utils;
import com.obrevio.famcal.push.PushHelper;
import com.obrevio.famcal.view.MyShadoContainer;
import com.obrevio.huawei.iap.PurchaseHelper;
import com.beesoft.famcal.huawei.R;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.util.IapClientHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as its own click listener for every buy and back view, and as the PurchaseHelper listener,
 * so all purchase callbacks arrive at the methods of this class.
 */
public class CircleGold extends AllBaseActivity implements View.OnClickListener, PurchaseHelper.PurchaseHelperListener {
    private RelativeLayout back_rl;
    private NestedScrollView scrollView;
    private RecyclerView lv;
    private TextView tab1_tv;
    private TextView lifetime_tv;
    private TextView tab3_tv;
    private RelativeLayout show_rl1;
    private RelativeLayout show_rl2;
    private RelativeLayout show_rl3;
    private MyShadoContainer shape_co1;
    private MyShadoContainer shape_co2;
    private MyShadoContainer shape_co3;
    private LinearLayout buylin1;
    private LinearLayout buylin2;
    private LinearLayout buylin3;
    private RelativeLayout buy_lin1;
    private RelativeLayout buy_lin2;
    private RelativeLayout buy_lin3;
    private TextView buymoney_tv1;
    private TextView buymoney_tv2;
    private TextView buymoney_tv3;
    private TextView buyeverymoney_tv1;
    private TextView buyeverymoney_tv3;
    private TextView month1_tv;
    private TextView month3_tv;
    private TextView save1_tv;
    private TextView save3_tv;
    private TextView build1_tv;
    private TextView build2_tv;
    private TextView build3_tv;
    private TextView line_tv1;
    private TextView line_tv2;
    private TextView line_tv3;
    private ViewPager viewPager;
    /**
     * Local circle database; supplies the users in initdata and receives the user, gold-info and
     * subscription writes in handler message 0.
     */
    private CircleDBHelper db;
    private String circleID;
    private String[] goldtitles;
    private String[] goldtips;
    private GoldAdapter adapter;
    /**
     * Accent color read from the theme attribute in onCreate, with blue_theme as the fallback;
     * alphathiscolor is the same color at 65% alpha and is used for unselected labels.
     */
    private int thiscolor;
    private int thisbackcolor;
    /**
     * Card fill color: blacktheme in the dark theme, white otherwise; the unselected cards in both
     * layouts are painted with it.
     */
    private int backcolor;
    private int alphathiscolor;
    private int textblackcolor;
    private int textwhitecolor;
    private int textalphawhitecolor;
    private int textgraycolor;
    private String month;
    private String quarter;
    private String savepercent;
    private String monthStr;
    private String yearStr;
    private String monthsStr;
    private String howmuchstr;
    private TextView saletab_tv3;
    private TextView salemonth_tv3;
    private TextView salemoney_tv3;
    private TextView normalmoney_tv3;
    private TextView salesave_tv3;
    private RelativeLayout show_normal_rl3;
    private RelativeLayout show_sale_rl3;
    private RelativeLayout show_normal_rl1;
    private RelativeLayout show_sale_rl1;
    private RelativeLayout show_normal_rl2;
    private RelativeLayout show_sale_rl2;
    private TextView salesave_tv2;
    private TextView salelifetime_tv2;
    private TextView salemoney_tv2;
    private TextView normalmoney_tv2;
    private TextView saletab_tv1;
    private TextView salemonth_tv1;
    private TextView salemoney_tv1;
    private TextView normalmoney_tv1;
    private TextView salesave_tv1;
    private TextView sale_line1;
    private TextView sale_line2;
    private TextView sale_line3;
    /**
     * Size span applied to the leading price part of the per-month strings; initdata sets it to
     * 18dp and setSelected swaps it for a 12dp span under language setting 3, so whichever ran
     * last sizes the labels in message 11010.
     */
    private CharacterStyle spanstyle;
    private AmazonClientManager clientManager;
    /**
     * First registered member of the current circle, found in initdata; handler message 0 records
     * a purchase only when this is non-null.
     */
    private UserDao registeruser;
    /**
     * Current user, loaded from the userID stored in preferences; its name fills the push text and
     * its email goes on non-lifetime subscription records.
     */
    private UserDao userDao;
    private String userID;
    private SharedPreferences sp;
    private int screenWidth;
    private RelativeLayout normal_rl;
    private LinearLayout chris_lin;
    private TextView chritab1_tv;
    private TextView chritab2_tv;
    private TextView chritab3_tv;
    private TextView chrimoney1_tv;
    private TextView chrimoney2_tv;
    private TextView chrimoney3_tv;
    private TextView chrioldmoney2_tv;
    private TextView chrieverymoney1_tv;
    private TextView chrieverymoney2_tv;
    private TextView chrieverymoney3_tv;
    private TextView chribuild1_tv;
    private TextView chribuild3_tv;
    private CardView chribuy1_lin;
    private CardView chribuy2_lin;
    private CardView chribuy3_lin;
    /**
     * Read once in onCreate from SPHelper; decides in initviews which of the two purchase layouts
     * is visible.
     */
    private boolean ischristmas;
    private String purchaseToken;
    private String subscriptionId;
    /**
     * Set by onHavePurchased: true for a purchase of kind 1, false otherwise; selects the lifetime
     * or subscription branch of handler message 0.
     */
    private boolean islifetime;
    private long purchasetime;//毫秒
    private TextView terms_tv;
    private SPHelper spHelper;
    private RelativeLayout chrisale_rl;
    private PurchaseHelper purchaseHelper;
    /**
     * Product IDs in a fixed order; onSkuQueryResponse matches returned products by ID, so index i
     * here and index i in price_list always describe the same product.
     */
    private ArrayList<String> sku_list = new ArrayList<>();
    /**
     * Display prices parallel to sku_list, filled with "N/A" so that every index 0 to 5 exists
     * before any query answer arrives; getmoney reads "N/A" as 0.
     */
    private ArrayList<String> price_list = new ArrayList<>();
    private boolean isPaid = false;
    private HashMap<String,String> userspecial = new HashMap<>();
    private String expirationDate;
    /**
     * Switched to UTC in onCreate and used to format both the purchase time and the subscription
     * expiry before they are stored.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * One-shot pulse for the highlighted column, built in initviews and started by setanimation or
     * setSelected.
     */
    private Animation scaleAnimation;
    /**
     * Chosen option: 1, 2 and 3 are the three columns of the normal layout, and 4 is used only by
     * the middle card of chris_lin. The default 2 makes the second column highlighted when the
     * screen opens.
     */
    private int buywhich = 2;
    /**
     * Becomes true only in buyselceter, so a purchase reported without a tap on this screen is
     * still recorded but does not trigger publish().
     */
    private boolean buyselected = false;
    private String buypush;
    /**
     * Set by onServiceConnected; while it is false, a purchase result in onActivityResult first
     * calls queryIsReady(false) before handing the data on.
     */
    private boolean hasshow = false;

    /**
     * Both flags accumulate across query responses; price labels and the sale layout are updated
     * only once responses have included at least one subscription and one non-consumable product.
     */
    private boolean CONSUMABLE = false;
    private boolean SUBSCRIPTIONENABLE = false;
    private static final int RC_REQUEST = 10001;
    /**
     * "from" extra of the starting intent: picks the first pager page and, after a purchase, which
     * result code is set or whether the export screen is opened.
     */
    private int firstcomecurrent;

    /**
     * Order matters here: the window feature and theme must be applied before setContentView,
     * theme attributes must be read after setTheme, and initviews must run before initdata, which
     * uses the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects a window feature request once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Picks one of four accent styles from MyApplication.whichtheme, in a dark or light family
        // and as a full-screen or dialog-when-large variant on tablets; an index outside 0 to 3
        // keeps the manifest theme.
        if(MyApplication.backtheme){
            if(!MyApplication.ispad){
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
                // Only phones are locked to portrait; the tablet branches leave the orientation
                // free.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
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
        }else{
            if(!MyApplication.ispad){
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
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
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
        // All timestamps written to the subscription records come out of this formatter as UTC
        // wall-clock text.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        int widthPixels = getWindowManager().getDefaultDisplay().getWidth();

        // From API 21 the content is laid out behind a transparent status bar instead of using the
        // translucent window flags.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.circlegold);
        // Preferences helper; besides the flag read on the next line, this activity does not use
        // it.
        spHelper=SPHelper.getInstance(this);
        ischristmas = spHelper.isIschristmas();
        clientManager = new AmazonClientManager(this);
        db = new CircleDBHelper(this);
        // Index 0 is bought as a subscription, 1 as a non-consumable and 2 as a subscription (see
        // buyselceter); indexes 3 to 5 are never bought here and only supply the struck-through
        // reference prices.
        sku_list.add("hw_fc_ars_1m_t2");
        sku_list.add("hw_fc_lt_t25");
        sku_list.add("hw_fc_ars_1y_t12");
        sku_list.add("hw_fc_ars_1m_t5");
        sku_list.add("hw_fc_lt_t60_readded");
        sku_list.add("hw_fc_ars_1y_t24");
        price_list.add("N/A");
        price_list.add("N/A");
        price_list.add("N/A");
        price_list.add("N/A");
        price_list.add("N/A");
        price_list.add("N/A");

        // Reads the accent attribute of the theme just set; the TypedArray must be recycled once
        // the color has been read.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{R.attr.circlethemecolor, R.attr.circlealphathemecolor});
        thiscolor = a.getColor(0, getResources().getColor(R.color.blue_theme));
        alphathiscolor = Utils.getColorWithAlpha(0.65f, thiscolor);
        a.recycle();
        goldtips = getResources().getStringArray(R.array.upgrade_inv_tips);
        goldtitles = getResources().getStringArray(R.array.upgrade_inv_labels);
        buypush = getResources().getString(R.string.upgradesuccesspush);
        howmuchstr = getResources().getString(R.string.howmuch);
        quarter = getResources().getString(R.string.buyquarter);
        month = getResources().getString(R.string.buymonth);
        savepercent = getResources().getString(R.string.savepercent);
        monthStr = getResources().getString(R.string.mainmonth);
        yearStr = getResources().getString(R.string.buyYear);
        monthsStr = getResources().getString(R.string.months);
        textwhitecolor = getResources().getColor(R.color.white);
        textalphawhitecolor = getResources().getColor(R.color.alphawhite);
        // The dark theme uses fixed resource colors; in both branches the switch leaves
        // thisbackcolor at 0 when whichtheme is outside 0 to 3.
        if(MyApplication.backtheme){
            backcolor = getResources().getColor(R.color.blacktheme);
            textblackcolor = getResources().getColor(R.color.blackthemetextcolor);
            textgraycolor = getResources().getColor(R.color.blackgraytext);
            switch (MyApplication.whichtheme) {
                case 0:
                    thisbackcolor =getResources().getColor(R.color.goldaplhadarkblue);
                    break;
                case 1:
                    thisbackcolor =getResources().getColor(R.color.goldaplhadarkorange);
                    break;
                case 2:
                    thisbackcolor =getResources().getColor(R.color.goldaplhadarkgreen);
                    break;
                case 3:
                    thisbackcolor =getResources().getColor(R.color.goldaplhadarkpurple);
                    break;
            }
        }else{
            backcolor = getResources().getColor(R.color.white);
            // The second assignment keeps the RGB value and applies 65% alpha, so body text is a
            // translucent near-black.
            textblackcolor = Color.rgb(33, 33, 33);
            textblackcolor = Utils.getColorWithAlpha(0.65f, textblackcolor);
            textgraycolor = Color.rgb(180, 180, 180);
            switch (MyApplication.whichtheme) {
                case 0:
                    thisbackcolor =getResources().getColor(R.color.goldaplhablue);
                    break;
                case 1:
                    thisbackcolor =getResources().getColor(R.color.goldaplhaorange);
                    break;
                case 2:
                    thisbackcolor =getResources().getColor(R.color.goldaplhagreen);
                    break;
                case 3:
                    thisbackcolor =getResources().getColor(R.color.goldaplhapurple);
                    break;
            }
        }
        // The activity serves as both the context and the listener, so onServiceConnected,
        // onSkuQueryResponse, onHavePurchased and onNoPurchase are called on this instance.
        purchaseHelper = new PurchaseHelper(this,this);
        purchaseHelper.queryIsReady(true);

        initviews();

        initdata();

    }

    /**
     * Styles the three columns of the normal layout so that they read as one segmented strip.
     * whichstroke is the border width in pixels, and initviews passes 1dp.
     */
    private void setbuyback(int whichstroke) {
        show_rl1.setBackgroundColor(backcolor);
        show_rl2.setBackgroundColor(backcolor);
        show_rl3.setBackgroundColor(backcolor);
        // Corner radius of 5dp in pixels, shared by all the shapes below.
        int dp4 = DateFormateHelper.dip2px(CircleGold.this, 5);
        GradientDrawable left = new GradientDrawable();
        left.setShape(GradientDrawable.RECTANGLE);
        left.setStroke(whichstroke, thiscolor);
        left.setColor(backcolor);
        // setCornerRadii takes x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so this rounds only the left corners; rightr rounds only the right ones, and
        // the middle column stays square.
        float[] leftr = {dp4, dp4, 0, 0,0,0, dp4, dp4};
        left.setCornerRadii(leftr);

        GradientDrawable middle = new GradientDrawable();
        middle.setShape(GradientDrawable.RECTANGLE);
        middle.setStroke(whichstroke, thiscolor);
        middle.setColor(backcolor);
        float[] middler = {0, 0, 0, 0,0, 0, 0, 0};
        middle.setCornerRadii(middler);

        GradientDrawable right = new GradientDrawable();
        right.setShape(GradientDrawable.RECTANGLE);
        right.setStroke(whichstroke, thiscolor);
        right.setColor(backcolor);
        float[] rightr = {0, 0, dp4, dp4,dp4,dp4, 0, 0};
        right.setCornerRadii(rightr);
        buy_lin1.setBackgroundDrawable(left);
        buy_lin2.setBackgroundDrawable(middle);
        buy_lin3.setBackgroundDrawable(right);

        Utils.getColorWithAlpha(0.8f,thiscolor);
        // The same drawable object backs all three show panels, filled and stroked in the card
        // color so that only the rounded shape shows.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(1,backcolor);
        shape.setColor(backcolor);
        float[] radius = {dp4, dp4, dp4, dp4,dp4, dp4, dp4, dp4};
        shape.setCornerRadii(radius);
        show_rl1.setBackgroundDrawable(shape);
        show_rl2.setBackgroundDrawable(shape);
        show_rl3.setBackgroundDrawable(shape);

        // The accent-filled bar at the bottom of each column, with only its bottom-left and
        // bottom-right corners rounded so it fits under the column's rounded edge.
        GradientDrawable shape1 = new GradientDrawable();
        shape1.setShape(GradientDrawable.RECTANGLE);
        shape1.setStroke(whichstroke, thiscolor);
        shape1.setColor(thiscolor);
        float[] radius1 = {0, 0, 0, 0,dp4, dp4, dp4, dp4};
        shape1.setCornerRadii(radius1);
        buylin1.setBackgroundDrawable(shape1);
        buylin2.setBackgroundDrawable(shape1);
        buylin3.setBackgroundDrawable(shape1);
    }

    /**
     * Binds every view of both layouts, sets up the first-frame sizing of the columns, the six
     * page-indicator dots and the pulse animation, and then paints the borders via setbuyback.
     */
    private void initviews() {
        chris_lin = (LinearLayout) findViewById(R.id.christmas_lin);
        normal_rl = (RelativeLayout) findViewById(R.id.normal_rl);
        chribuy1_lin = (CardView) findViewById(R.id.christmas_buy1);
        chribuy2_lin = (CardView) findViewById(R.id.christmas_buy2);
        chribuy3_lin = (CardView) findViewById(R.id.christmas_buy3);
        chrimoney1_tv = (TextView) findViewById(R.id.chrimoney_tv1);
        chrimoney2_tv = (TextView) findViewById(R.id.chrimoney_tv2);
        chrimoney3_tv = (TextView) findViewById(R.id.chrimoney_tv3);
        chrieverymoney1_tv = (TextView) findViewById(R.id.chrieverymoney_tv1);
        chrieverymoney2_tv = (TextView) findViewById(R.id.chrieverymoney_tv2);
        chrieverymoney3_tv = (TextView) findViewById(R.id.chrieverymoney_tv3);
        chrioldmoney2_tv = (TextView) findViewById(R.id.chrioldmoney_tv2);
        chritab1_tv = (TextView) findViewById(R.id.chritab1_tv);
        chritab2_tv = (TextView) findViewById(R.id.chritab2_tv);
        chritab3_tv = (TextView) findViewById(R.id.chritab3_tv);
        chribuild1_tv = (TextView) findViewById(R.id.chribuild1);
        chribuild3_tv = (TextView) findViewById(R.id.chribuild3);
        chrisale_rl = (RelativeLayout) findViewById(R.id.sale);

        // The card row uses fixed labels; its prices are filled in later by handler message 11010.
        chritab1_tv.setText("1 "+monthStr);
        chritab2_tv.setText("1 "+yearStr);
        chritab3_tv.setText(getResources().getString(R.string.lifetime));
        chribuy1_lin.setOnClickListener(this);
        chribuy2_lin.setOnClickListener(this);
        chribuy3_lin.setOnClickListener(this);
        // Exactly one of the two purchase layouts is visible: the card row when the flag is set,
        // the three-column row otherwise.
        if(ischristmas){
            chris_lin.setVisibility(View.VISIBLE);
            normal_rl.setVisibility(View.GONE);
        }else{
            chris_lin.setVisibility(View.GONE);
            normal_rl.setVisibility(View.VISIBLE);
        }

        shape_co1 = (MyShadoContainer) findViewById(R.id.shape_rl1);
        shape_co2 = (MyShadoContainer) findViewById(R.id.shape_rl2);
        shape_co3 = (MyShadoContainer) findViewById(R.id.shape_rl3);
        show_rl1 = (RelativeLayout) findViewById(R.id.show1);
        show_rl2 = (RelativeLayout) findViewById(R.id.show2);
        show_rl3 = (RelativeLayout) findViewById(R.id.show3);
        buy_lin1 = (RelativeLayout) findViewById(R.id.buy_lin1);
        buy_lin2 = (RelativeLayout) findViewById(R.id.buy_lin2);
        buy_lin3 = (RelativeLayout) findViewById(R.id.buy_lin3);
        show_normal_rl3 = (RelativeLayout) findViewById(R.id.show_normal_rl3);
        show_sale_rl3 = (RelativeLayout) findViewById(R.id.show_sale_rl3);
        saletab_tv3 = (TextView) findViewById(R.id.saletab3_tv);
        salemonth_tv3 = (TextView)findViewById(R.id.salemonth3_tv);
        salemoney_tv3 = (TextView)findViewById(R.id.salemoney_tv3);
        normalmoney_tv3 = (TextView)findViewById(R.id.normalmoney_tv3);
        salesave_tv3 = (TextView) findViewById(R.id.salesave3);
        show_normal_rl1 = (RelativeLayout) findViewById(R.id.show_normal_rl1);
        show_sale_rl1 = (RelativeLayout) findViewById(R.id.show_sale_rl1);
        saletab_tv1 = (TextView) findViewById(R.id.saletab1_tv);
        salemonth_tv1 = (TextView)findViewById(R.id.salemonth1_tv);
        salemoney_tv1 = (TextView)findViewById(R.id.salemoney_tv1);
        normalmoney_tv1 = (TextView)findViewById(R.id.normalmoney_tv1);
        salesave_tv1 = (TextView) findViewById(R.id.salesave1);
        show_normal_rl2 = (RelativeLayout) findViewById(R.id.show_normal_rl2);
        show_sale_rl2 = (RelativeLayout) findViewById(R.id.show_sale_rl2);
        salelifetime_tv2 = (TextView) findViewById(R.id.salelifetime_tv);
        salemoney_tv2 = (TextView)findViewById(R.id.salemoney_tv2);
        normalmoney_tv2 = (TextView)findViewById(R.id.normalmoney_tv2);
        salesave_tv2 = (TextView) findViewById(R.id.salesave2);

        sale_line1 = (TextView) findViewById(R.id.saleline1);
        sale_line2 = (TextView) findViewById(R.id.saleline2);
        sale_line3 = (TextView) findViewById(R.id.saleline3);

        final RelativeLayout rootview = (RelativeLayout)getWindow().getDecorView().findViewById(R.id.root_lin);
        // Fixed column height of 164dp; only the width depends on the measured screen.
        final int height = DateFormateHelper.dip2px(CircleGold.this, 164);
        final int addheight = DateFormateHelper.dip2px(CircleGold.this,0);
        final int marginnumber = DateFormateHelper.dip2px(CircleGold.this,1);
        final int addwidith = DateFormateHelper.dip2px(CircleGold.this,0);

        // The root has no measured width until the first layout pass, so the column sizes are set
        // in a one-time pre-draw callback.
        ViewTreeObserver vto = rootview.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                screenWidth = rootview.getMeasuredWidth();
                if(MyApplication.ispad){
                    // Tablets use two thirds of the root width (1536px becomes 1024px) and give
                    // the card row a fixed 184dp height with a 10dp top margin.
                    screenWidth = screenWidth - screenWidth/3;
                    int chrimaxheight = DateFormateHelper.dip2px(CircleGold.this, 184);
                    LinearLayout.LayoutParams laychris = new LinearLayout.LayoutParams(screenWidth,
                            chrimaxheight);
                    laychris.setMargins(0,DateFormateHelper.dip2px(CircleGold.this, 10),0,0);
                    chris_lin.setLayoutParams(laychris);
                }
                // Three equal columns after 46dp of side space: with a 1080px root at density 3,
                // 46dp is 138px, so each column is (1080 - 138) / 3 = 314px wide.
                int width = (screenWidth - DateFormateHelper.dip2px(CircleGold.this, 46)) / 3;
                if (screenWidth == 0){
                    screenWidth = 1000;
                }
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(width,
                        height);
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width,
                        height);
                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(width,
                        height);
                // Columns 2 and 3 sit to the right of the previous one with a -1dp left margin, so
                // neighbouring 1dp borders overlap and draw as a single line.
                layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.buy_lin1);
                layoutParams3.addRule(RelativeLayout.RIGHT_OF, R.id.buy_lin2);
                layoutParams2.setMargins(-marginnumber, 0, 0, 0);
                layoutParams3.setMargins(-marginnumber, 0, 0, 0);
                buy_lin1.setLayoutParams(layoutParams1);
                buy_lin2.setLayoutParams(layoutParams2);
                buy_lin3.setLayoutParams(layoutParams3);
                // Each shadow panel gets the column size, since addwidith and addheight are both
                // 0dp.
                MyShadoContainer.LayoutParams laybuy = new MyShadoContainer.LayoutParams(
                        width+addwidith, height+addheight);
                show_rl1.setLayoutParams(laybuy);
                show_rl2.setLayoutParams(laybuy);
                show_rl3.setLayoutParams(laybuy);

                // Removing the listener keeps the sizing from repeating on every frame; returning
                // true lets the current frame draw.
                rootview.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        back_rl = (RelativeLayout) findViewById(R.id.back_rl);
        terms_tv = (TextView) findViewById(R.id.terms_tv);
        scrollView = (NestedScrollView) findViewById(R.id.srcollview);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        lv = (RecyclerView) findViewById(R.id.gold_lv);

        buylin1 = (LinearLayout) findViewById(R.id.buy1);
        buylin2 = (LinearLayout) findViewById(R.id.buy2);
        buylin3 = (LinearLayout) findViewById(R.id.buy3);
        buymoney_tv1 = (TextView) findViewById(R.id.money_tv1);
        buymoney_tv2 = (TextView) findViewById(R.id.money_tv2);
        buymoney_tv3 = (TextView) findViewById(R.id.money_tv3);
        buyeverymoney_tv1 = (TextView) findViewById(R.id.everymoney_tv1);
        buyeverymoney_tv3 = (TextView) findViewById(R.id.everymoney_tv3);
        tab1_tv = (TextView) findViewById(R.id.tab1_tv);
        lifetime_tv = (TextView) findViewById(R.id.lifetime_tv);
        tab3_tv = (TextView) findViewById(R.id.tab3_tv);
        month1_tv = (TextView)findViewById(R.id.month1_tv);
        month3_tv = (TextView)findViewById(R.id.month3_tv);
        save1_tv = (TextView) findViewById(R.id.save_tv1);
        save3_tv = (TextView) findViewById(R.id.save_tv3);
        build1_tv = (TextView) findViewById(R.id.build1);
        build2_tv = (TextView) findViewById(R.id.build2);
        build3_tv = (TextView) findViewById(R.id.build3);
        line_tv1 = (TextView) findViewById(androidx.media.R.id.line1);
        line_tv2 = (TextView) findViewById(R.id.line2);
        line_tv3 = (TextView) findViewById(androidx.media.R.id.line3);

        // Both the outer column and its inner accent bar start the same purchase flow in onClick.
        buylin1.setOnClickListener(this);
        buylin2.setOnClickListener(this);
        buylin3.setOnClickListener(this);
        buy_lin1.setOnClickListener(this);
        buy_lin2.setOnClickListener(this);
        buy_lin3.setOnClickListener(this);
        back_rl.setOnClickListener(this);

        // Six dots under the feature pager; the one for the current page gets the filled drawable.
        final ImageView iv1 = (ImageView) findViewById(R.id.whichiv1);
        final ImageView iv2 = (ImageView) findViewById(R.id.whichiv2);
        final ImageView iv3 = (ImageView) findViewById(R.id.whichiv3);
        final ImageView iv4 = (ImageView) findViewById(R.id.whichiv4);
        final ImageView iv5 = (ImageView) findViewById(R.id.whichiv5);
        final ImageView iv6 = (ImageView) findViewById(R.id.whichiv6);

        // Starts the screen scrolled to the top.
        scrollView.smoothScrollTo(0, 0);

        int lay = DateFormateHelper.dip2px(CircleGold.this, 50);
        int strokewi = DateFormateHelper.dip2px(CircleGold.this, 1);
        int strokeSize = DateFormateHelper.dip2px(CircleGold.this, 10);
        // Unselected dot: a 10dp circle with a 1dp accent ring, filled in the page background
        // color so that it reads as hollow.
        final GradientDrawable undrawable = new GradientDrawable();
        undrawable.setShape(GradientDrawable.OVAL);
        undrawable.setStroke(strokewi, thiscolor);
        if(MyApplication.backtheme){
            undrawable.setColor(getResources().getColor(R.color.blacktheme));
        }else{
            undrawable.setColor(getResources().getColor(R.color.white));
        }
        undrawable.setSize(strokeSize, strokeSize);

        // Selected dot: the same circle filled with the accent color.
        final GradientDrawable sedrawable = new GradientDrawable();
        sedrawable.setShape(GradientDrawable.OVAL);
        sedrawable.setStroke(strokewi, thiscolor);
        sedrawable.setColor(thiscolor);
        sedrawable.setSize(strokeSize, strokeSize);

        iv1.setImageDrawable(sedrawable);
        iv2.setImageDrawable(undrawable);
        iv3.setImageDrawable(undrawable);
        iv4.setImageDrawable(undrawable);
        iv5.setImageDrawable(undrawable);
        iv6.setImageDrawable(undrawable);

        // Grows the view to 110% width and 106% height around its centre in 500ms, once; fillAfter
        // keeps it enlarged until clearAnimation is called.
        scaleAnimation = new ScaleAnimation(1f, 1.10f, 1f, 1.06f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);

        setbuyback(strokewi);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int arg0) {
                iv1.setImageDrawable(undrawable);
                iv2.setImageDrawable(undrawable);
                iv3.setImageDrawable(undrawable);
                iv4.setImageDrawable(undrawable);
                iv5.setImageDrawable(undrawable);
                iv6.setImageDrawable(undrawable);
                switch (arg0) {
                    case 0:
                        iv1.setImageDrawable(sedrawable);
                        break;
                    case 1:
                        iv2.setImageDrawable(sedrawable);
                        break;
                    case 2:
                        iv3.setImageDrawable(sedrawable);
                        break;
                    case 3:
                        iv4.setImageDrawable(sedrawable);
                        break;
                    case 4:
                        iv5.setImageDrawable(sedrawable);
                        break;
                    case 5:
                        iv6.setImageDrawable(sedrawable);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts the store checkout for the option in buywhich. 1 and 3 are subscriptions, 2 is the
     * non-consumable product, and any other value matches no case, so productID stays "" and the
     * type stays subscription. Nothing happens if the helper is null.
     */
    private void buyselceter() {
        if (purchaseHelper != null) {
            String productID = "";
            int productType = IapClient.PriceType.IN_APP_SUBSCRIPTION;
            switch (buywhich) {
                case 1:
                    productID = "hw_fc_ars_1m_t2";
                    productType = IapClient.PriceType.IN_APP_SUBSCRIPTION;
                    break;
                case 2:
                    productID = "hw_fc_lt_t25";
                    productType = IapClient.PriceType.IN_APP_NONCONSUMABLE;
                    break;
                case 3:
                    productID = "hw_fc_ars_1y_t12";
                    productType = IapClient.PriceType.IN_APP_SUBSCRIPTION;
                    break;
                default:
                    break;
            }
            // Marks the purchase as started here, so handler message 0 will call publish() when it
            // succeeds.
            buyselected = true;
            purchaseHelper.launchBillingFLow(productType,productID,"");
        }
    }

    /**
     * Pulses the shadow container of the chosen column and stops the other two; it runs from
     * mHandler about 300ms after initdata and does nothing when buywhich is 4.
     */
    private void setanimation() {
        if(buywhich == 1){
            shape_co2.clearAnimation();
            shape_co3.clearAnimation();
            shape_co1.startAnimation(scaleAnimation);
        }else if(buywhich == 2){
            shape_co1.clearAnimation();
            shape_co3.clearAnimation();
            shape_co2.startAnimation(scaleAnimation);
        }else if(buywhich == 3) {
            shape_co1.clearAnimation();
            shape_co2.clearAnimation();
            shape_co3.startAnimation(scaleAnimation);
        }
    }

    /**
     * Repaints the card row: first every card returns to its unselected colors, then the card for
     * buywhich gets the accent fill and white text.
     */
    private void setchrisselected() {
        // Unselected state: gray labels and accent-colored prices on the card background.
        chritab1_tv.setTextColor(textgraycolor);
        chritab2_tv.setTextColor(textgraycolor);
        chritab3_tv.setTextColor(textgraycolor);
        chrimoney1_tv.setTextColor(thiscolor);
        chrimoney2_tv.setTextColor(thiscolor);
        chrimoney3_tv.setTextColor(thiscolor);
        chrioldmoney2_tv.setTextColor(textgraycolor);
        chrieverymoney3_tv.setTextColor(textgraycolor);
        chribuild1_tv.setTextColor(textgraycolor);
        chrieverymoney2_tv.setTextColor(textgraycolor);
        chribuild3_tv.setTextColor(textgraycolor);
        if(buywhich == 1){
            chribuy1_lin.setCardBackgroundColor(thiscolor);
            chribuy2_lin.setCardBackgroundColor(backcolor);
            chribuy3_lin.setCardBackgroundColor(backcolor);

            chritab1_tv.setTextColor(textwhitecolor);
            chrimoney1_tv.setTextColor(textwhitecolor);
            chribuild1_tv.setTextColor(textwhitecolor);
        }else if(buywhich == 2){
            chribuy1_lin.setCardBackgroundColor(backcolor);
            chribuy2_lin.setCardBackgroundColor(thiscolor);
            chribuy3_lin.setCardBackgroundColor(backcolor);

            chritab2_tv.setTextColor(textwhitecolor);
            chrimoney2_tv.setTextColor(textwhitecolor);
            chrioldmoney2_tv.setTextColor(textalphawhitecolor);
            chrieverymoney2_tv.setTextColor(textwhitecolor);
        }else if(buywhich == 3) {
            chribuy1_lin.setCardBackgroundColor(backcolor);
            chribuy2_lin.setCardBackgroundColor(backcolor);
            chribuy3_lin.setCardBackgroundColor(thiscolor);

            chritab3_tv.setTextColor(textwhitecolor);
            chrimoney3_tv.setTextColor(textwhitecolor);
            chrieverymoney3_tv.setTextColor(textwhitecolor);
            chribuild3_tv.setTextColor(textwhitecolor);
        }else if(buywhich == 4){
            chribuy1_lin.setCardBackgroundColor(backcolor);
            chribuy2_lin.setCardBackgroundColor(thiscolor);
            chribuy3_lin.setCardBackgroundColor(backcolor);

            chritab2_tv.setTextColor(textwhitecolor);
            chrimoney2_tv.setTextColor(textwhitecolor);
            chrioldmoney2_tv.setTextColor(textalphawhitecolor);
            chrieverymoney2_tv.setTextColor(textwhitecolor);

        }
    }

    /**
     * Repaints the three-column layout for buywhich and sets language-specific text sizes. With
     * isfirst true the pulse is skipped, because on first entry the delayed mHandler message
     * starts it instead.
     */
    private void setSelected(boolean isfirst) {
        // Every label is first reset to its unselected color, so only the branch below decides
        // which column stands out.
        saletab_tv1.setTextColor(alphathiscolor);
        salelifetime_tv2.setTextColor(alphathiscolor);
        saletab_tv3.setTextColor(alphathiscolor);
        salemonth_tv1.setTextColor(alphathiscolor);
        salemonth_tv3.setTextColor(alphathiscolor);
        salemoney_tv1.setTextColor(textblackcolor);
        salemoney_tv2.setTextColor(textblackcolor);
        salemoney_tv3.setTextColor(textblackcolor);
        salesave_tv1.setTextColor(thiscolor);
        salesave_tv2.setTextColor(thiscolor);
        salesave_tv3.setTextColor(thiscolor);
        normalmoney_tv1.setTextColor(textgraycolor);
        normalmoney_tv2.setTextColor(textgraycolor);
        normalmoney_tv3.setTextColor(textgraycolor);

        tab1_tv.setTextColor(alphathiscolor);
        lifetime_tv.setTextColor(alphathiscolor);
        tab3_tv.setTextColor(alphathiscolor);
        month1_tv.setTextColor(alphathiscolor);
        month3_tv.setTextColor(alphathiscolor);
        // Divider lines use the accent at 40% alpha unless their column is highlighted.
        int lowcolor = Utils.getColorWithAlpha(0.4f,thiscolor);
        line_tv1.setBackgroundColor(lowcolor);
        line_tv2.setBackgroundColor(lowcolor);
        line_tv3.setBackgroundColor(lowcolor);
        sale_line1.setBackgroundColor(lowcolor);
        sale_line2.setBackgroundColor(lowcolor);
        sale_line3.setBackgroundColor(lowcolor);
        buyeverymoney_tv1.setTextColor(alphathiscolor);
        buyeverymoney_tv3.setTextColor(alphathiscolor);
        build1_tv.setTextColor(textgraycolor);
        build2_tv.setTextColor(textgraycolor);
        build3_tv.setTextColor(textgraycolor);
        buymoney_tv1.setTextColor(textblackcolor);
        buymoney_tv2.setTextColor(textblackcolor);
        buymoney_tv3.setTextColor(textblackcolor);
        save1_tv.setTextColor(thiscolor);
        save3_tv.setTextColor(thiscolor);

        if (buywhich == 1) {
            saletab_tv1.setTextColor(thiscolor);
            salemonth_tv1.setTextColor(thiscolor);
            salesave_tv1.setTextColor(textwhitecolor);
            salemoney_tv1.setTextColor(textwhitecolor);
            normalmoney_tv1.setTextColor(textalphawhitecolor);
            sale_line1.setBackgroundColor(getResources().getColor(R.color.linealphalight));

            tab1_tv.setTextColor(thiscolor);
            buyeverymoney_tv1.setTextColor(thiscolor);
            month1_tv.setTextColor(thiscolor);
            save1_tv.setTextColor(textwhitecolor);
            build1_tv.setTextColor(textwhitecolor);
            buymoney_tv1.setTextColor(textwhitecolor);
            line_tv1.setBackgroundColor(getResources().getColor(R.color.linealphalight));

            // Only the shadow container of the highlighted column stays visible, so only that
            // column shows the shadow and the pulse.
            shape_co1.setVisibility(View.VISIBLE);
            shape_co2.setVisibility(View.GONE);
            shape_co3.setVisibility(View.GONE);
            // Bringing the column to the front lets its full border draw over the 1dp overlap with
            // its neighbours.
            buy_lin1.bringToFront();
            if(!isfirst){
                shape_co2.clearAnimation();
                shape_co3.clearAnimation();
                shape_co1.startAnimation(scaleAnimation);
            }
        } else if (buywhich == 2) {
            salelifetime_tv2.setTextColor(thiscolor);
            salesave_tv2.setTextColor(textwhitecolor);
            salemoney_tv2.setTextColor(textwhitecolor);
            normalmoney_tv2.setTextColor(textalphawhitecolor);
            sale_line2.setBackgroundColor(getResources().getColor(R.color.linealphalight));

            lifetime_tv.setTextColor(thiscolor);
            build2_tv.setTextColor(textwhitecolor);
            buymoney_tv2.setTextColor(textwhitecolor);
            line_tv2.setBackgroundColor(getResources().getColor(R.color.linealphalight));
            shape_co2.setVisibility(View.VISIBLE);
            shape_co1.setVisibility(View.GONE);
            shape_co3.setVisibility(View.GONE);
            buy_lin2.bringToFront();
            if(!isfirst) {
                shape_co1.clearAnimation();
                shape_co3.clearAnimation();
                shape_co2.startAnimation(scaleAnimation);
            }
        } else if (buywhich == 3) {
            saletab_tv3.setTextColor(thiscolor);
            salemonth_tv3.setTextColor(thiscolor);
            salesave_tv3.setTextColor(textwhitecolor);
            salemoney_tv3.setTextColor(textwhitecolor);
            normalmoney_tv3.setTextColor(textalphawhitecolor);
            sale_line3.setBackgroundColor(getResources().getColor(R.color.linealphalight));

            tab3_tv.setTextColor(thiscolor);
            buyeverymoney_tv3.setTextColor(thiscolor);
            month3_tv.setTextColor(thiscolor);
            save3_tv.setTextColor(textwhitecolor);
            build3_tv.setTextColor(textwhitecolor);
            buymoney_tv3.setTextColor(textwhitecolor);
            line_tv3.setBackgroundColor(getResources().getColor(R.color.linealphalight));
            shape_co3.setVisibility(View.VISIBLE);
            shape_co1.setVisibility(View.GONE);
            shape_co2.setVisibility(View.GONE);
            buy_lin3.bringToFront();
            if(!isfirst) {
                shape_co1.clearAnimation();
                shape_co2.clearAnimation();
                shape_co3.startAnimation(scaleAnimation);
            }
        }

        // 14sp is the base for the saving labels; the language cases below may shrink it.
        salesave_tv1.setTextSize(14);
        salesave_tv2.setTextSize(14);
        salesave_tv3.setTextSize(14);

        // Requires "setting_language" in the preferences to hold an integer string; an absent key
        // yields "", which Integer.parseInt rejects with NumberFormatException. Values with no
        // case keep the sizes set above.
        switch (Integer.parseInt(sp.getString("setting_language", ""))){
            case 1:
                build1_tv.setTextSize(9);
                build2_tv.setTextSize(9);
                build3_tv.setTextSize(9);
                chribuild1_tv.setTextSize(9);
                chrieverymoney2_tv.setTextSize(9);
                chribuild3_tv.setTextSize(9);
                salesave_tv1.setTextSize(12);
                salesave_tv2.setTextSize(12);
                salesave_tv3.setTextSize(12);
                break;
            case 2:
                build1_tv.setTextSize(9);
                build2_tv.setTextSize(9);
                build3_tv.setTextSize(9);
                chribuild1_tv.setTextSize(9);
                chrieverymoney2_tv.setTextSize(9);
                chribuild3_tv.setTextSize(9);
                break;
            case 3:
                buyeverymoney_tv1.setTextSize(9);
                buyeverymoney_tv3.setTextSize(9);
                build1_tv.setTextSize(9);
                build2_tv.setTextSize(9);
                build3_tv.setTextSize(9);
                chribuild1_tv.setTextSize(9);
                chrieverymoney2_tv.setTextSize(9);
                chribuild3_tv.setTextSize(9);
                chrioldmoney2_tv.setTextSize(9);
                chrieverymoney3_tv.setTextSize(9);
                chrieverymoney1_tv.setTextSize(12);
                // This language also replaces the 18dp price span from initdata with a 12dp one,
                // which message 11010 then applies.
                spanstyle  = new AbsoluteSizeSpan(DateFormateHelper.dip2px(CircleGold.this, 12));
                break;
            case 4:
                build1_tv.setTextSize(9);
                build2_tv.setTextSize(9);
                build3_tv.setTextSize(9);
                chribuild1_tv.setTextSize(9);
                chrieverymoney2_tv.setTextSize(9);
                chribuild3_tv.setTextSize(9);
                salesave_tv1.setTextSize(10);
                salesave_tv2.setTextSize(10);
                salesave_tv3.setTextSize(10);
                break;
            case 5:
                salesave_tv1.setTextSize(12);
                salesave_tv2.setTextSize(12);
                salesave_tv3.setTextSize(12);
                break;
            case 7:
                build1_tv.setTextSize(9);
                build2_tv.setTextSize(9);
                build3_tv.setTextSize(9);
                chribuild1_tv.setTextSize(9);
                chrieverymoney2_tv.setTextSize(9);
                chribuild3_tv.setTextSize(9);
                break;
        }

    }

    /**
     * Fills all data-driven parts of the screen: preferences, initial selection, users, the terms
     * text and the feature pager and list. sp is assigned first because setSelected, called
     * further down, reads the language from it.
     */
    private void initdata() {
        // "<package>_preferences" in private mode is the same file that PreferenceManager uses for
        // default shared preferences.
        sp = getSharedPreferences(getPackageName() + "_preferences", 0);
        // Default size for the price part of the per-month strings, which setSelected may replace.
        spanstyle  = new AbsoluteSizeSpan(DateFormateHelper.dip2px(CircleGold.this, 18));

        chrieverymoney1_tv.setTextSize(18);
        chrieverymoney3_tv.setTextSize(18);

        // Mirrors buywhich in the selected state of the inner bars, so selector backgrounds match
        // the first highlight.
        if (buywhich == 1) {
            buylin1.setSelected(true);
            buylin2.setSelected(false);
            buylin3.setSelected(false);
        }else if (buywhich == 2) {
            buylin1.setSelected(false);
            buylin2.setSelected(true);
            buylin3.setSelected(false);
        }else if (buywhich == 3) {
            buylin1.setSelected(false);
            buylin2.setSelected(false);
            buylin3.setSelected(true);
        }

        // Waits 300ms on a worker thread and then posts to mHandler, which runs setanimation on
        // the main thread after the first layout.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(0);
            }
        }).start();

        // The first paint of both layouts; true skips the pulse because the delayed message above
        // starts it.
        setSelected(true);
        setchrisselected();

        // 0 when the extra is absent; the same value later picks the result code after a purchase.
        firstcomecurrent = getIntent().getIntExtra("from",0);

        userID = sp.getString("userID", "");
        circleID = sp.getString("circleID", "");
        userDao = db.getuserbyuserID(userID);
        // The purchase is credited to the first member of the circle with isRegister() true; when
        // none is found, registeruser stays null and a later purchase is not recorded.
        ArrayList<UserDao> allCircleUsers = db.getuserbycircleid(circleID);
        for(int i = 0;i<allCircleUsers.size();i++){
            if(allCircleUsers.get(i).isRegister()){
                registeruser = allCircleUsers.get(i);
                break;
            }
        }

        String stringall = getResources().getString(R.string.termsofusandroid);
        String stringpriv = getResources().getString(R.string.privacypolicy);
        String stringros = getResources().getString(R.string.termsofus);

        int startcxy = 0;
        int endcxy = 0;
        int startdis = 0;
        int enddis = 0;

        // If either phrase is missing from the full text, its start and end both stay 0 and its
        // spans cover no characters.
        if (stringall.contains(stringpriv)) {
            startcxy = stringall.indexOf(stringpriv);
            endcxy = startcxy + stringpriv.length();
        }

        if (stringall.contains(stringros)) {
            startdis = stringall.indexOf(stringros);
            enddis = startdis + stringros.length();
        }

        // Each phrase gets an underline plus a click span over the same range.
        SpannableString s = new SpannableString(stringall);
        s.setSpan(new UnderlineSpan(), startcxy, endcxy,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new UnderlineSpan(), startdis, enddis,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opens the privacy policy page in whatever app handles ACTION_VIEW for that address.
        ClickableSpan one = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://privacy.example/privacy-policy");
                intent.setData(content_url);
                startActivity(intent);
            }
        };

        // Opens the in-app terms screen.
        ClickableSpan two = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(CircleGold.this, TermsUs.class);//跳转activity
                startActivity(intent);
            }
        };

        s.setSpan(one, startcxy, endcxy,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(two, startdis, enddis,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        terms_tv.setText(s);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        terms_tv.setMovementMethod(LinkMovementMethod.getInstance());


        // Feature pager built from the same titles and tips as the list below; the "from" extra
        // chooses the first page.
        adapter = new GoldAdapter(this, goldtitles, goldtips,MyApplication.whichtheme);
        viewPager.setAdapter(adapter);
        if(firstcomecurrent!=0) {
            viewPager.setCurrentItem(firstcomecurrent);
        }else{
            viewPager.setCurrentItem(0);
        }
        UpgradeAdapter inadapter = new UpgradeAdapter(this, goldtitles, goldtips);
        lv.setAdapter(inadapter);
        // Vertical scrolling is disabled so the list shows all its rows and the enclosing
        // NestedScrollView scrolls the whole screen.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        lv.setLayoutManager(linearLayoutManager);
        lv.setNestedScrollingEnabled(false);
        lv.setHasFixedSize(true);
        lv.setFocusable(false);
    }

    /**
     * Sets a ListView's height to the sum of its rows plus dividers, so it can show every row
     * inside a scrolling parent. Returns without change when no adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listadapter = listView.getAdapter();

        if (listadapter == null) {
            return;
        }
        int totalheight = 0;
        for(int i = 0,len = listadapter.getCount();i<len;i++)
        {
            // Each row is created fresh (no convert view) and measured with an unspecified size so
            // it reports its natural height.
            View listItem = listadapter.getView(i, null, listView);
            //计算子项View 的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度
            totalheight += listItem.getMeasuredHeight();
        }
        //listView.getDividerHeight()获取子项间分隔符的高度
        //params.height设置ListView完全显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 48px with a 2px divider give 3 * 48 + 2 * (3 - 1) = 148px.
        params.height = totalheight + (listView.getDividerHeight() * (listadapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void sethowmuchtvtext() {
        if (buywhich == 1) {
            if (price_list.get(0) != null && !price_list.get(0).equals("")) {
            }
        } else if (buywhich == 2) {
        } else if (buywhich == 3){
        }

    }

    /**
     * Handles the two store round-trips: 1111 carries a checkout result and 1112 a sign-in result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A checkout result without data shows a short "error" toast and stops there.
        if (requestCode == 1111) {
            if(data==null){
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            // If the service has not been connected yet, readiness is queried again before the
            // result is handed to the helper.
            if (!hasshow) {
                purchaseHelper.queryIsReady(false);
            }
            purchaseHelper.onPurchaseBack(data);
        }else if (requestCode == 1112) {
            // On sign-in, code 0 loads the product details just as a normal connection does; 60054
            // shows a region message, and any other code is only logged.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (returnCode == 0) {
                onServiceConnected(1);
            }else if(returnCode == 60054){
                Toast.makeText(this, "This is unavailable in your country/region.", Toast.LENGTH_SHORT).show();
            }
            else {
                Log.v("mtest","user cancel login");
            }
        }
    }

    /**
     * Turns a store price string into a per-month price in the same format. It keeps only digits
     * and dots, drops leading dots, parses the rest and divides by 3 for buywhich 2 or by 12 for
     * 3; callers here pass only 3. For example, "$29.99" with 3 gives 29.99 / 12 = 2.499,
     * formatted "2.50", so the result is "$2.50". A null or empty input, or one without digits or
     * dots, returns "".
     */
    private String replacenumber(String pricestring, int buywhich) {
        if(pricestring==null||"".equals(pricestring)){
            return "";
        }
        String returnstring = "";
        for (int j = 0; j < pricestring.length(); j++) {
            // 48 to 57 are the character codes of '0' to '9'.
            if (pricestring.charAt(j) >= 48 && pricestring.charAt(j) <= 57) {
                returnstring = returnstring + pricestring.charAt(j);
            }else if(pricestring.charAt(j)=='.'){
                returnstring = returnstring+pricestring.charAt(j);
            }
        }
        Log.v("mtest", "returnstring" + returnstring + "  ");
        double finish = 0;
        if(!returnstring.equals("")) {
            // Counts leading dots, so ".99" taken from "Rs.99" parses as 99; if the string has
            // only dots, the substring is empty and Double.parseDouble throws
            // NumberFormatException.
            int deletenum = 0;
            for (int j = 0; j < returnstring.length(); j++) {
                if (returnstring.charAt(j) >= 48 && returnstring.charAt(j) <= 57) {
                    break;
                } else {
                    deletenum = deletenum + 1;
                }
            }
            finish = Double.parseDouble(returnstring.substring(deletenum));
            double money = 0;
            if (buywhich == 2) {
                money = finish/3;
            } else if (buywhich == 3) {
                money = finish/12;
            }
            // The divided value is put back only where the extracted digits appear contiguously in
            // the original, so with "1,200.00" the extracted "1200.00" is not found and the
            // original string comes back unchanged.
            pricestring = pricestring.replace(""+returnstring, String.format(("%.2f"), money));
            Log.v("mtest", "returnstring" + pricestring+ "  "+finish+"  " + money);
            return pricestring;
        }
        return "";
    }

    /**
     * Parses the numeric part of a store price with the same rules as replacenumber: "US$ 4.99"
     * gives 4.99, and "N/A", null or "" give 0.
     */
    private double getmoney(String pricestring) {
        if(pricestring==null||"".equals(pricestring)){
            return 0;
        }
        String returnstring = "";
        for (int j = 0; j < pricestring.length(); j++) {
            if (pricestring.charAt(j) >= 48 && pricestring.charAt(j) <= 57) {
                returnstring = returnstring + pricestring.charAt(j);
            }else if(pricestring.charAt(j)=='.'){
                returnstring = returnstring+pricestring.charAt(j);
            }
        }
        double finish = 0;
        if(!returnstring.equals("")) {
            int deletenum = 0;
            for (int j = 0; j < returnstring.length(); j++) {
                if (returnstring.charAt(j) >= 48 && returnstring.charAt(j) <= 57) {
                    break;
                } else {
                    deletenum = deletenum + 1;
                }
            }
            finish = Double.parseDouble(returnstring.substring(deletenum));
        }
        return finish;
    }

    /**
     * Puts the user's name into the success message and sends it to the circle on a worker thread,
     * so the database and network work stay off the main thread.
     */
    private void publish() {
        // Replacing the XXXX placeholder in the field means a second call finds nothing left to
        // replace.
        buypush = buypush.replace("XXXX", userDao.getUserName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushHelper pushHelper = new PushHelper(CircleGold.this, userDao.getCircleID(), db);
                pushHelper.setbuygoldmessage(buypush );
                pushHelper.setpublishbuyinfos();
            }
        }).start();
    }

    /**
     * Created on the main thread as a field initializer, so it uses the main looper; message 0
     * comes from the delayed thread in initdata and starts the pulse.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  //设置动画
                    setanimation();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Main-thread receiver for the purchase callbacks. Message 0 records a valid purchase and
     * closes the screen; 11010 writes the queried prices into both layouts.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    // With no registered member in the circle, the purchase is not stored and the
                    // screen stays open.
                    if (registeruser != null) {
                        // Lifetime purchase: clears the registered member's third spare field,
                        // marks it for sync, updates the gold info and stores a subscription row
                        // flagged as lifetime with the UTC purchase time.
                        if(islifetime){
                            registeruser.setUserSpareField3("");
                            registeruser.setSyncstatus(1);
                            db.updateuser(registeruser, true);
                            db.updateusergoldinfo(registeruser, 1);

                            FamilySubscription subscription = new FamilySubscription();
                            subscription.setPurchaseToken(purchaseToken);
                            subscription.setSubscriptionId(subscriptionId);
                            subscription.setMemberEmail(registeruser.getUserEmail());
                            subscription.setIsExpired(0);
                            // purchasetime is in milliseconds since the epoch, which
                            // SimpleDateFormat.format accepts as a Long.
                            subscription.setSubscribeDate(sdf.format(purchasetime));   //毫秒
                            subscription.setPlatform("HMS");
                            subscription.setIslifetime(1);
                            subscription.setExpirationDate(registeruser.getCircleID());
                            db.insertsubsinfo(subscription,userDao);
                        }else {
                            // Subscription purchase: when the current user is not registered and
                            // the registered member's third spare field holds one fixed timestamp,
                            // that field is changed to another fixed timestamp and marked for sync
                            // before the gold info is updated.
                            if (!userDao.isRegister() && registeruser.getUserSpareField3().equals("2000-01-01 00:00:00")) {
                                registeruser.setUserSpareField3("2001-01-01 00:00:00");
                                registeruser.setSyncstatus(1);
                                db.updateuser(registeruser, true);
                            }
                            db.updateusergoldinfo(registeruser, 1);

                            FamilySubscription subscription = new FamilySubscription();
                            // The expiry is known only if onHavePurchased received a non-zero
                            // expiration date; the current user's third spare field then takes
                            // that UTC text and is marked for sync.
                            if(expirationDate!=null) {
                                subscription.setExpirationDate(expirationDate);
                                subscription.setIsRenewing(1);
                                userDao.setUserSpareField3(expirationDate);
                                userDao.setSyncstatus(1);
                                db.updateuser(userDao, true);
                            }
                            subscription.setPurchaseToken(purchaseToken);
                            subscription.setSubscriptionId(subscriptionId);
                            subscription.setMemberEmail(userDao.getUserEmail());
                            subscription.setIsExpired(0);
                            subscription.setSubscribeDate(sdf.format(purchasetime));   //毫秒
                            subscription.setPlatform("HMS");
                            db.insertsubsinfo(subscription,userDao);

                        }
                        // Application-wide flags; any screen reading them sees the upgrade from
                        // now on.
                        MyApplication.ispro = true;
                        MyApplication.isIAB = true;
                        // Only a purchase started here by a tap sends the push message.
                        if(buyselected) {
                            publish();
                        }
                        // The "from" value selects the result: 1 → 14, 2 → 11, 3 → 12, 4 → 13,
                        // while 5 opens the export screen instead; 0 or any other value finishes
                        // with no explicit result.
                        if(firstcomecurrent == 1){
                            setResult(14);
                        }else if(firstcomecurrent == 2){
                            setResult(11);
                        }else if(firstcomecurrent == 3){
                            setResult(12);
                        }else if(firstcomecurrent == 4){
                            setResult(13);
                        }else if(firstcomecurrent == 5){
                            Intent intent = new Intent();
                            intent.setClass(CircleGold.this, ExportSetActivity.class);//跳转activity
                            startActivity(intent);
                        }
                        finish();
                    }
                    break;
                case 11010:
                    // Index 0 fills the first column and the first card, plus a per-month line in
                    // which spanstyle sizes everything up to and including the "/".
                    if(price_list.get(0)!=null&&!price_list.get(0).equals("")) {
                        buymoney_tv1.setText(price_list.get(0));
                        String pricestring = price_list.get(0)+ "/" + month;
                        SpannableString moneyspanstr = new SpannableString(pricestring);
                        // For "$2.99/" followed by the month label, indexOf("/") is 5, so the span
                        // covers characters 0 to 5, i.e. "$2.99/".
                        moneyspanstr.setSpan(spanstyle, 0, pricestring.indexOf("/") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        buyeverymoney_tv1.setText(moneyspanstr);

                        chrimoney1_tv.setText(price_list.get(0));
                    }
                    // The index 1 price appears in the middle column and on the third card.
                    if(price_list.get(1)!=null&&!price_list.get(1).equals("")) {
                        buymoney_tv2.setText(price_list.get(1));
                        chrimoney3_tv.setText(price_list.get(1));
                    }
                    if(price_list.get(2)!=null&&!price_list.get(2).equals("")){
                        buymoney_tv3.setText(price_list.get(2));

                        // The third column shows the index 2 price divided by 12 as a per-month
                        // line.
                        String pricestring = replacenumber(price_list.get(2),3)+ "/" + month;
                        SpannableString moneyspannerstr = new SpannableString(pricestring);
                        moneyspannerstr.setSpan(spanstyle, 0, pricestring.indexOf("/") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        buyeverymoney_tv3.setText(moneyspannerstr);

                        double money_3 = getmoney(price_list.get(2));
                        if(price_list.get(0)!=null){
                            // Saving versus twelve months at the index 0 price: with "$11.99" and
                            // "$2.99", 11.99 / 12 / 2.99 = 0.334, (1 - 0.334) * 100 = 66.58,
                            // floored to 66.0; the first two characters "66" replace the "50"
                            // inside the savepercent text.
                            String percent = Math.floor((1-money_3/12/getmoney(price_list.get(0)))*100)+"";
                            percent = percent.substring(0,2);
                            save3_tv.setText(savepercent.replace("50",percent));
                        }
                        //划线
                        String lifetime = "("+price_list.get(2)+"/"+yearStr+")";
                        // The index 2 price per year, wrapped in parentheses and struck through,
                        // becomes the reference price on the middle card.
                        SpannableString oldmoneyspannerstr = new SpannableString(lifetime);
                        oldmoneyspannerstr.setSpan(spanstyle, 0, lifetime.indexOf("/") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        oldmoneyspannerstr.setSpan(new StrikethroughSpan(), 0, lifetime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        chrioldmoney2_tv.setText(oldmoneyspannerstr);

                    }
                    // The middle card shows the index 3 price with a per-month line computed as
                    // index 3 divided by 12.
                    if(price_list.get(3)!=null&&!price_list.get(3).equals("")) {
                        chrimoney2_tv.setText(price_list.get(3));
                      String pricestring = replacenumber(price_list.get(3),3)+ "/" + month;
                      chrieverymoney2_tv.setText(pricestring);
                    }

                    // The sale panels pair the bought prices 0, 1 and 2 with the struck-through
                    // reference prices 3, 4 and 5, and show the saving the same way: index 2 at
                    // 11.99 against index 5 at 23.99 gives (1 - 0.4998) * 100 = 50.02, shown as
                    // "50".
                    if(price_list.get(2)!=null&&!price_list.get(2).equals("")){
                        salemoney_tv3.setText(price_list.get(2));
                        double money_3 = getmoney(price_list.get(2));
                        if(price_list.get(5)!=null&&!price_list.get(5).equals("")) {
                            SpannableString strinfo3 = new SpannableString(price_list.get(5));
                            strinfo3.setSpan(new StrikethroughSpan(), 0, price_list.get(5).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            normalmoney_tv3.setText(strinfo3);

                            String percent = Math.floor((1-money_3/getmoney(price_list.get(5)))*100)+"";     //旧价格
                            percent = percent.substring(0,2);
                            salesave_tv3.setText(savepercent.replace("50",percent));
                        }
                    }
                    if(price_list.get(0)!=null&&!price_list.get(0).equals("")) {
                        salemoney_tv1.setText(price_list.get(0));
                        double money_1 = getmoney(price_list.get(0));
                        if(price_list.get(3)!=null&&!price_list.get(3).equals("")) {
                            SpannableString strq = new SpannableString(price_list.get(3));
                            strq.setSpan(new StrikethroughSpan(), 0, price_list.get(3).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            normalmoney_tv1.setText(strq);

                            String percent = Math.floor((1-money_1/getmoney(price_list.get(3)))*100)+"";   //旧价格
                            percent = percent.substring(0,2);
                            salesave_tv1.setText(savepercent.replace("50",percent));
                        }
                    }
                    if(price_list.get(1)!=null&&!price_list.get(1).equals("")) {
                        salemoney_tv2.setText(price_list.get(1));
                        double money_2 = getmoney(price_list.get(1));
                        if(price_list.get(4)!=null&&!price_list.get(4).equals("")) {
                            SpannableString strm = new SpannableString(price_list.get(4));
                            strm.setSpan(new StrikethroughSpan(), 0, price_list.get(4).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            normalmoney_tv2.setText(strm);

                            String percent = Math.floor((1-money_2/getmoney(price_list.get(4)))*100)+"";   //旧价格
                            percent = percent.substring(0,2);
                            salesave_tv2.setText(savepercent.replace("50",percent));
                        }
                    }

                    sethowmuchtvtext();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies each returned product's display price into price_list at the index of its ID and
     * records which price types have appeared. Once both types have been seen, it chooses between
     * the sale and normal panels and posts message 11010 to write the labels.
     */
    @Override
    public void onSkuQueryResponse(List<ProductInfo> skuDetails) {
        for (ProductInfo productInfo : skuDetails) {
            if (productInfo.getPriceType() == IapClient.PriceType.IN_APP_SUBSCRIPTION) {
                SUBSCRIPTIONENABLE = true;
            }else if (productInfo.getPriceType() == IapClient.PriceType.IN_APP_NONCONSUMABLE) {
                CONSUMABLE = true;
            }
            // A product whose ID is not in sku_list is ignored.
            for (int i = 0; i < sku_list.size(); i++) {
                if (sku_list.get(i).equals(productInfo.getProductId())) {
                    price_list.set(i, productInfo.getPrice());
                }
            }
        }
        if(SUBSCRIPTIONENABLE&&CONSUMABLE) {
            //设置优惠
            if (sku_list.get(1) != null && sku_list.get(4) != null) {
                // Relative gap between the reference price at index 4 and the price at index 1:
                // 59.99 against 24.99 gives 35 / 24.99 = 1.40, so the sale panels show; 27.99
                // against 24.99 gives 0.12, so the normal panels stay. If both are "N/A", 0 / 0 is
                // NaN and the comparison is false.
                double discountaaa = (getmoney(price_list.get(4)) - getmoney(price_list.get(1))) / getmoney(price_list.get(1));
                Log.v("mtest", "aaaaa set scale " + discountaaa + "  "+getmoney(price_list.get(4))+"   "+ getmoney(price_list.get(1)));
                //下面是比较是否大于20%则打折
                if (discountaaa >= 0.2) {
                    show_normal_rl3.setVisibility(View.GONE);
                    show_sale_rl3.setVisibility(View.VISIBLE);
                    show_normal_rl1.setVisibility(View.GONE);
                    show_sale_rl1.setVisibility(View.VISIBLE);
                    show_normal_rl2.setVisibility(View.GONE);
                    show_sale_rl2.setVisibility(View.VISIBLE);
                    // In the sale layout, the accent bars become full-width 96dp strips pinned to
                    // the bottom of each column.
                    final int height = DateFormateHelper.dip2px(CircleGold.this, 96);
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(-1,
                            height);
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    buylin1.setLayoutParams(layoutParams1);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1,
                            height);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    buylin2.setLayoutParams(layoutParams2);
                    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-1,
                            height);
                    layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    buylin3.setLayoutParams(layoutParams3);
                } else {
                    show_normal_rl3.setVisibility(View.VISIBLE);
                    show_sale_rl3.setVisibility(View.GONE);
                    show_normal_rl1.setVisibility(View.VISIBLE);
                    show_sale_rl1.setVisibility(View.GONE);
                    show_normal_rl2.setVisibility(View.VISIBLE);
                    show_sale_rl2.setVisibility(View.GONE);
                }
            }

            // Label text is written in handler message 11010, on the main thread.
            Message message = new Message();
            message.what = 11010;
            handler.sendMessage(message);
        }
    }

    /**
     * Takes a purchase reported by the helper, whether or not it was started here. Kind 1 counts
     * as lifetime and is valid when its purchase state is 0; any other kind counts as a
     * subscription whose validity comes from isSubValid. Only a valid purchase posts message 0.
     */
    @Override
    public void onHavePurchased(InAppPurchaseData purchaseData) {
        boolean purse = false;
        purchaseToken = purchaseData.getPurchaseToken();
        String productId = purchaseData.getProductId();
        purchasetime = purchaseData.getPurchaseTime();
        if(purchaseData.getKind() == 1){
            purse = (purchaseData.getPurchaseState() == 0);
            subscriptionId = purchaseData.getProductId();
            islifetime = true;
        }else {
            purse = purchaseData.isSubValid();
            subscriptionId = purchaseData.getSubscriptionId();
            islifetime = false;
            long expirdate = purchaseData.getExpirationDate();
            // An expiration date of 0 leaves expirationDate unchanged, which is null unless an
            // earlier callback set it.
            if(expirdate!=0) {
                expirationDate = sdf.format(expirdate);
            }
        }
        if(purse) {
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onNoPurchase() {

    }

    /**
     * Once the store service is ready, requests details for the full ID list twice, once per price
     * type, so that both subscription and non-consumable products can be reported to
     * onSkuQueryResponse.
     */
    @Override
    public void onServiceConnected(int status) {
        hasshow = true;
        if (purchaseHelper != null){
            purchaseHelper.getSkuDetails(sku_list, IapClient.PriceType.IN_APP_SUBSCRIPTION);
        }
        if (purchaseHelper != null) {
            purchaseHelper.getSkuDetails(sku_list, IapClient.PriceType.IN_APP_NONCONSUMABLE);
        }

    }

    /**
     * In the normal layout, each outer column and its inner bar set the same buywhich, repaint and
     * start checkout. In the card row, the first card sets 1, the second sets 4 and the third sets
     * 2, so the third card buys the index 1 product whose price it shows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_rl:
                finish();
                break;
            case R.id.buy_lin1:
                buywhich = 1;
                sethowmuchtvtext();
                setSelected(false);
                buyselceter();
                break;
          case R.id.buy_lin2:
                buywhich = 2;
                sethowmuchtvtext();
                setSelected(false);
                buyselceter();
                break;
            case R.id.buy_lin3:
                buywhich = 3;
                sethowmuchtvtext();
                setSelected(false);
                buyselceter();
                break;

            case R.id.buy1:
                buywhich = 1;
                sethowmuchtvtext();
                setSelected(false);
                buyselceter();
                break;
            case R.id.buy2:
                buywhich = 2;
                sethowmuchtvtext();
                setSelected(false);
                buyselceter();
                break;
            case R.id.buy3:
                buywhich = 3;
                sethowmuchtvtext();
                setSelected(false);
                buyselceter();
                break;

            case R.id.christmas_buy1:
                buywhich = 1;
                setchrisselected();
                buyselceter();
                break;
            case R.id.christmas_buy2:
                buywhich = 4;
                setchrisselected();
                buyselceter();
                break;
            case R.id.christmas_buy3:
                buywhich = 2;
                setchrisselected();
                buyselceter();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
