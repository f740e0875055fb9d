/*
 * Lets the user pick or type a location and returns it to the calling screen as an activity
 * result. Typing in the search box calls displayPredictiveResults, which rebuilds the shared mData
 * and mGrouList from the database and then posts a message to mHandler; the handler pushes both
 * into the adapter and expands the groups. Tapping a row returns its name and any "lat,lng"
 * coordinates. The toolbar save item returns the typed text and records it as a new location. A
 * non-zero "id" extra received at start is echoed back in either result.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.adapter.LocationSearchAdapter;
import com.obrevio.famcal.dao.LocationDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Each key in mData is listed once in mGrouList, which gives the adapter its group order. Every
 * put in this class uses RECENTKEY, so the list shows at most one group, both for recent entries
 * and for search matches.
 */
public class LocationSearchActivity extends AllBaseActivity {
    /**
     * Divider under the list, shown only while mData holds at least one group.
     */
    private View			         bottomLine;

    private EditText mEditText = null;
    private ExpandableListView mListView = null;
    private CircleDBHelper db;
    private LocationSearchAdapter adapter;
    final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    private String country = "";
    /**
     * Group key to the rows shown under it, shared with the adapter and replaced on every
     * keystroke.
     */
    private TreeMap<String, ArrayList<LocationDao>> mData = new TreeMap<String,ArrayList<LocationDao>>();
    ArrayList<String> mGrouList = new ArrayList<String>();
    public final static  String RECENTKEY = "recent";
    public final static  String SEARCHKEY = "search";
    /**
     * Zero means no "id" extra was passed; any other value is handed back unchanged in the result
     * bundle.
     */
    private int addressid;
    private Toolbar toolbar;

    private Activity mActivity;
    /**
     * The window feature and theme are applied before setContentView, because both must be set
     * before the content view is created. Phones get a full-screen theme, the status-bar helper
     * and a portrait lock. Tablets get the dialog-when-large styles and can rotate. A whichtheme
     * outside 0 to 3 matches no case, so the theme already set on the activity stays in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(MyApplication.backtheme){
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
                }
            }


        }else {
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
                }
            }
        }

        setContentView(R.layout.location_search_activity);
        Intent intent = getIntent();
        addressid = intent.getIntExtra("id",0);
        mActivity = this;
        db = new CircleDBHelper(this);

        initviews();

        mEditText = (EditText)findViewById(R.id.location_editTxt);
        // Every edit, including one that clears the box, runs a fresh query through
        // displayPredictiveResults. Only onTextChanged does any work.
        mEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                displayPredictiveResults(mEditText.getText().toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });

        mListView = (ExpandableListView) findViewById(R.id.location_listView);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes group clicks, so the always-expanded groups cannot be
                // collapsed.
                return true;
            }
        });
        mListView.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                LocationDao mobileEntity;
                String mcountry;
                // Checks that both indexes still fall inside the current data, because mData may
                // have been rebuilt since the view was drawn. A stale tap is ignored.
                if (groupPosition < mGrouList.size() && childPosition < mData.get(mGrouList.get(groupPosition)).size()) {
                    mobileEntity = mData.get(mGrouList.get(groupPosition)).get(childPosition);
                    mcountry = mobileEntity.getLocationname();
                } else {
                    return false;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("Location", mcountry);
                String coor = mobileEntity.getLocationcoor();
                // Coordinates are stored as one "lat,lng" string and split at the first comma. For
                // example, "31.2,121.5" gives lat 31.2 and lng 121.5. An empty or null value sets
                // "hascoor" to false and adds no numbers.
                if (coor != null && !coor.equals("")) {
                    bundle.putBoolean("hascoor",true);
                    int index = coor.indexOf(",");
                    String lat = coor.substring(0, index);
                    String lng = coor.substring(index+1, coor.length());
                    bundle.putDouble("lat",Double.parseDouble(lat));
                    bundle.putDouble("lng",Double.parseDouble(lng));
                }else{
                    bundle.putBoolean("hascoor",false);
                }

                if (addressid != 0) {
                    bundle.putInt("id",addressid);
                }

                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                // The result must be set before finish() for the caller to receive it.
                mActivity.finish();
                return false;
            }
        });
        bottomLine = findViewById(R.id.bottom_line);
        initdata();

        mEditText.requestFocus();
        // After 400 ms the keyboard is requested on the timer's own thread. The task then cancels
        // the timer so its thread can end.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mEditText
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
                timer.cancel();
            }

        }, 400);

    }
    /**
     * Loads the recent locations once at start, creates the adapter over the same mData and
     * mGrouList objects that later searches overwrite, and expands every group. Removing the group
     * indicator hides the expand arrows, which matches groups that cannot be collapsed.
     */
    private void initdata() {
        ArrayList<LocationDao> dataList = db.getlocationrecent();
        if (dataList.size() > 0) {
            mData.put(RECENTKEY,dataList);
            mGrouList.add(RECENTKEY);
        }



        adapter = new LocationSearchAdapter(this, mData, mGrouList);
        mListView.setAdapter(adapter);
        if (mData.size() > 0) {
            bottomLine.setVisibility(View.VISIBLE);
        }else {
            bottomLine.setVisibility(View.GONE);
        }
        for(int i=0; i< mGrouList.size(); i++)
        {
            mListView.expandGroup(i);
        }

        mListView.setGroupIndicator(null);
    }
    /**
     * The save item returns whatever is typed, even an empty string, under "Location". A database
     * row is written only for non-empty text. Its row id is added under the key "loactionid" only
     * when insertlocation returns zero or more.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int i = item.getItemId();
            if (i == R.id.save_rl) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle ();
                bundle.putString("Location", mEditText.getText().toString());
                if (addressid != 0) {
                    bundle.putInt("id",addressid);
                }
                if (mEditText.getText().toString() != null && !mEditText.getText().toString().equals("")) {
                    LocationDao locationDao = new LocationDao();
                    locationDao.setLocationname(mEditText.getText().toString());
                    locationDao.setCreatetime(System.currentTimeMillis());
                    long id = db.insertlocation(locationDao);
                    if (id >= 0) {
                        bundle.putLong("loactionid", id);
                    }

                }
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                mActivity.finish();
            }

            return true;
        }
    };
    /**
     * The save item's title is cleared so that only the done icon shows. Both the back arrow and
     * the save item close the screen, but only save sets a result.
     */
    private void initviews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.getMenu().findItem(R.id.save_rl).setTitle("");
        toolbar.getMenu().findItem(R.id.save_rl).setIcon(getResources().getDrawable(R.drawable.done_iv));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Clears the group list and the RECENTKEY entry first, so a query with no matches leaves mData
     * empty and the divider hidden. Before querying, each "_" and "%" gets a "/" in front and each
     * single quote is doubled. For example, a'b_c% becomes a''b/_c/%. Empty or null text falls
     * back to the recent list.
     */
    private void getsearchdata(String search) {
        mGrouList.clear();
        mData.remove(RECENTKEY);
        if (search != null && !search.equals("")) {
            if(search.contains("_")){
                search = search.replaceAll("_","/_");
            }

            if(search.contains("'")){
                search = search.replaceAll("'","''");
            }

            if(search.contains("%")){
                search = search.replaceAll("%","/%");
            }

            ArrayList<LocationDao> dataList = db.getlocation(search);
            if (dataList.size() > 0) {
                mGrouList.add(RECENTKEY);
                mData.put(RECENTKEY, dataList);
            }
        }else{
            ArrayList<LocationDao> dataList = db.getlocationrecent();
            if (dataList.size() > 0) {
                mGrouList.add(RECENTKEY);
                mData.put(RECENTKEY, dataList);
            }
        }

    }

    /**
     * Rebuilds the data synchronously, then defers the view refresh to mHandler so that the
     * adapter update runs as a separate step after the text callback returns.
     */
    private synchronized void displayPredictiveResults(String locationName) {
        getsearchdata(locationName);
        mHandler.sendEmptyMessage(1);

    }

    /**
     * The callback Handler is created with the activity, so it runs on the main thread. Message 1
     * is the only code acted on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what)
            {
                case 1:
                    if (mData.size() > 0) {
                        bottomLine.setVisibility(View.VISIBLE);
                    }else {
                        bottomLine.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.setdata(mData, mGrouList);
                        // Expanding by mData.size() matches the group count, because each key in
                        // mData also appears once in mGrouList.
                        for (int i = 0; i < mData.size(); i++) {
                            mListView.expandGroup(i);
                        }
                    }
                    break;

                default:

                    break;
            }
            return false;
        }
    });

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

}
