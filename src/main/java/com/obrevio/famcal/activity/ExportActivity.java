/*
 * Renders the calendar into an image and either hands it to mail apps as an attachment or sends it
 * to the system print framework, depending on the "type" extra. onCreate picks a theme from the
 * MyApplication flags. initviews then wires the toolbar, and initdata loads the signed-in user's
 * circle members, builds a space-separated list of their user IDs as the default selection and
 * attaches a TabViewPageAdapter of ExportFragment pages. Fragments push date and member changes up
 * through the ExportInterface callbacks setdate and setShareemails, which store them here and fan
 * them out to every cached fragment. Pressing the save item reads the current page's date, members
 * and view, draws the bitmap off the UI thread, writes it to a JPEG and then emails or prints it.
 */
package com.obrevio.famcal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.adapter.TabViewPageAdapter;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.fragment.ExportFragment;
import com.obrevio.famcal.helper.EventCanvasHelper;
import com.obrevio.famcal.helper.SPHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.obrevio.famcal.impletems.ExportInterface;
import com.beesoft.famcal.huawei.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class ExportActivity extends AllBaseActivity implements ExportInterface{

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private String[] titles;
    private TabViewPageAdapter adapter;
    private ViewPager viewPager;
    /**
     * 1 means email and any other value means print; read from the intent extra in initdata,
     * defaulting to 1.
     */
    private int type;
    private GregorianCalendar gc;
    /**
     * Space-separated user IDs (from getUserID, each followed by a space), not email addresses,
     * despite the field name; it starts as every member and is replaced by fragment selections.
     */
    private String shareemails="";
    private TimeZone timeZone;
    private SPHelper spHelper;
    private CircleDBHelper db;
    private ArrayList<UserDao> userDaos = new ArrayList<>();
    private ArrayList<String> userarray =new ArrayList<>();
    private String allemails="";
    private EventCanvasHelper eventCanvasHelper;
    /**
     * Guard against overlapping exports: cleared when a save starts and set true again only after
     * a non-null bitmap has been handled, so taps in between are ignored.
     */
    private boolean hasdone=true;
    /**
     * Selects the rendering in the background task: 1, 2 or 3 call the day, week or month canvas
     * method; starts at 1 and is overwritten from the current ExportFragment on save.
     */
    private int whichview =1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // backtheme selects the Black styles, ispad selects the dialogwhenlarge styles, and
        // whichtheme 0 to 3 picks blue, orange, green or purple; any other whichtheme leaves the
        // manifest theme. setTheme runs before setContentView so the layout inflates with it.
        if(MyApplication.backtheme) {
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
                }
                // Only phones get the status bar tint and the portrait lock; tablets keep free
                // rotation.
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
                }
            }
        }else {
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
                }
                SetStatusBarColorUntil.setStatusBarColor(this, 1);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
                }
            }
        }

        setContentView(R.layout.exportactivity);
        // Created before initviews and initdata because initdata needs timeZone and db, and the
        // save task later draws with eventCanvasHelper.
        spHelper = SPHelper.getInstance(ExportActivity.this);
        timeZone = spHelper.getTimeZone();
        db =  new CircleDBHelper(ExportActivity.this);
        eventCanvasHelper = new EventCanvasHelper(ExportActivity.this);
        initviews();
        initdata();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    private void initviews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager =findViewById(R.id.viewpager);
        // Reuses the circleeventmenu menu and relabels its save_rl item; the click listener acts
        // on that item only.
        toolbar.inflateMenu(R.menu.circleeventmenu);
        toolbar.getMenu().findItem(R.id.save_rl).setTitle(getResources().getString(R.string.completed_label));
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobback));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout = (TabLayout)findViewById(R.id.tablayout);
    }

    /**
     * Always returns true, so every menu click counts as handled, including ones that start
     * nothing because an export is still running.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.save_rl:
                    if(hasdone){
                        hasdone =false;
                        // The adapter's fragment map is keyed by page position as a string, e.g.
                        // "0" for the first tab. If no fragment is cached there, the values last
                        // stored by setdate, setShareemails or initdata, and the previous
                        // whichview, are used.
                        ExportFragment exportFragment = (ExportFragment) adapter.getfragement().get(viewPager.getCurrentItem()+"");
                        if(exportFragment!=null){

                            gc = exportFragment.getdate();
                            shareemails = exportFragment.getshares();
                            whichview = exportFragment.getWhichview();
                        }
                        // executeOnExecutor with THREAD_POOL_EXECUTOR lets drawing run in parallel
                        // instead of queuing behind other AsyncTasks on the default serial
                        // executor.
                        new AsyncTask<Integer, Long, Bitmap>(){
                            @Override
                            protected Bitmap doInBackground(Integer... integers) {
                                Bitmap bitmap=null;

                                // Any whichview other than 1, 2 or 3 leaves bitmap null, and
                                // onPostExecute then returns without writing or sending anything.
                                if(whichview==1){
                                    bitmap=eventCanvasHelper.getDayCanvasBitmap(4,gc,shareemails);
                                }else {
                                    if(whichview==2){
                                        bitmap = eventCanvasHelper.getWeekcanvasbitmap(4, gc,shareemails);
                                    }else {
                                        if(whichview==3){
                                            bitmap = eventCanvasHelper.getmonthcanvasbitmap(4, gc,shareemails);
                                        }
                                    }
                                }
                                return bitmap;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                if(bitmap==null){
                                    return;
                                }
                                // Every export goes to the same path, print.jpg under
                                // FamCal/IMAGESFOLDER on external storage (made if missing),
                                // replacing the previous file.
                                File path = new File(Environment.getExternalStorageDirectory().getPath()+"/FamCal"+"/IMAGESFOLDER");
                                path.mkdirs();
                                File file = new File(path, "print.jpg");
                                if(file.exists()){
                                    file.delete();
                                }
                                try {
                                    file.createNewFile();
                                    try (FileOutputStream fos = new FileOutputStream(file)) {
                                        // JPEG at quality 50 keeps the attachment small. On an
                                        // IOException the trace is printed and only the print
                                        // step below still runs.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                                        fos.flush();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if(type==1){
                                        hasdone=true;
                                        return;
                                    }
                                }

                                // Printing uses the in-memory bitmap, while email needs the file
                                // on disk to attach.
                                if(type==1){
                                    sendemail(file);
                                }else {
                                    PrintHelper printHelper = new PrintHelper(ExportActivity.this);
                                    // SCALE_MODE_FIT shows the whole image on the page without
                                    // cropping; "OK" is passed as the print job name.
                                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                                    printHelper.printBitmap("OK", bitmap);
                                }
                                hasdone=true;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,type);




                    }
                    break;

                default:
                    break;
            }

            return true;
        }
    };

    /**
     * A getter despite the set prefix: returns the date last stored by initdata, setdate or a
     * save.
     */
    public GregorianCalendar setGc() {
        return gc;
    }

    /**
     * Getter for the member ID list; the one-argument overload further down is the setter.
     */
    public String setShareemails() {
        return shareemails;
    }

    /**
     * Must run after initviews, because it uses tabLayout, viewPager and toolbar.
     */
    private void initdata(){
        gc = new GregorianCalendar(timeZone);
        // Reads the app's default preferences file by name; a missing userID becomes an empty
        // string and is passed to getuserbyuserID as is.
        SharedPreferences sharedPreferences = this.getSharedPreferences(getPackageName()+"_preferences",
                MODE_PRIVATE);

        String userId = sharedPreferences.getString("userID", "");
        UserDao userDao = db.getuserbyuserID(userId);
        // The signed-in user's circle ID and getOtherusercolors value drive the query for all
        // members of that circle.
        String othercolors = userDao.getOtherusercolors();
        userDaos = db.getuserbycircleidandsetcolor(userDao.getCircleID(),othercolors,userId);
        // "All" is added only when there are at least two members, so it is always the first
        // entry. Example: two members give userarray ["All", name1, name2] and allemails "idA idB
        // ".
        if(userDaos.size()>1){
            userarray.add("All");
        }
        allemails="";
        for (int i=0;i<userDaos.size();i++){
            // A member without a user name is labelled by email instead.
            if(userDaos.get(i).getUserName()==null){
                userarray.add(userDaos.get(i).getUserEmail());
            }else {
                userarray.add(userDaos.get(i).getUserName());
            }
            allemails+= userDaos.get(i).getUserID()+" ";
        }
        // Every member is selected by default until a fragment calls setShareemails.
        shareemails = allemails;

        titles= ExportActivity.this.getResources().getStringArray(R.array.tabtitles);
        type = getIntent().getIntExtra("type",1);
        // The tabs follow the pager, with labels supplied by the adapter from the tabtitles array.
        tabLayout.setupWithViewPager(viewPager);
        adapter =new TabViewPageAdapter(getSupportFragmentManager(),titles);
        viewPager.setAdapter(adapter);
        if(type==1){
            toolbar.setTitle(getResources().getString(R.string.export_email));
        }else {
            toolbar.setTitle(getResources().getString(R.string.export_print));
        }

    }
    @Override
    public void setdate(GregorianCalendar gc) {
        // Stores the date, then pushes it to every fragment the adapter has cached, found through
        // getFragmentkeys; keys whose fragment is null are skipped. Nothing is pushed before
        // initdata creates the adapter.
        this.gc = gc;
        if(adapter!=null){
            for (int i = 0; i < adapter.getFragmentkeys().size(); i++) {
                Log.v("mtest","asssss"+adapter.getFragmentkeys().get(i)+"    "+ adapter.getFragmentkeys().size());
                ExportFragment exportFragment = (ExportFragment) adapter.getfragement().get(adapter.getFragmentkeys().get(i));

                if(exportFragment!=null){
                    exportFragment.setdate(gc);
                }
            }
        }


    }

    @Override
    public void setShareemails(String shareemails) {
        // Same fan-out as setdate, for the member ID list. The loop runs to the size of
        // getfragement() while indexing getFragmentkeys(), so the two must stay the same size.
        this.shareemails = shareemails;
        if(adapter!=null){
            for (int i = 0; i < adapter.getfragement().size(); i++) {
                ExportFragment exportFragment = (ExportFragment) adapter.getfragement().get(adapter.getFragmentkeys().get(i));
                if(exportFragment!=null){
                    exportFragment.setshareemails(shareemails);
                }
            }
        }


    }

    /**
     * 发送邮件
     *
     * @param imgUri  image file to attach
     */
    private void sendemail(File imgUri)
    {
        // Builds one ACTION_SEND intent per installed app whose package or activity name matches a
        // fixed set of substrings, each carrying the image and pinned to that package, then shows
        // a chooser limited to those apps.
        Intent email=new Intent(android.content.Intent.ACTION_SEND);
        email.setType("image/*");
        email.setType("message/rfc822");
        List<Intent> emailIntents = new ArrayList<Intent>();
        PackageManager pm = getPackageManager();
        // The query uses only the second type, because setType replaces the value set on the line
        // before.
        List<ResolveInfo> acts = pm.queryIntentActivities(email, 0);
        if (!acts.isEmpty())
        {
            for (ResolveInfo resolveInfo : acts)
            {
                String packageName = resolveInfo.activityInfo.packageName;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/*");
                // Matching is case-insensitive; e.g. any package whose name contains "mail" or
                // "inbox" qualifies, as does any activity whose name contains "mail" or "blue".
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") || resolveInfo.activityInfo.name.toLowerCase().contains("mail")||resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox")||resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")||resolveInfo.activityInfo.name.toLowerCase().contains("blue")) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ExportActivity.this, "com.beesoft.famcal.huawei.fileProvider", imgUri));
                    }
                    else{
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgUri));
                    }
                    intent.setPackage(packageName);
                    emailIntents.add(intent);

                }
            }
            if(emailIntents.size()>0){
                // The first matching intent becomes the chooser's main target and the rest are
                // added as EXTRA_INITIAL_INTENTS, so only filtered apps appear.
                Intent chooser = Intent.createChooser(emailIntents.remove(0), ExportActivity.this.getString(R.string.user_email));
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toArray(new Parcelable[0]));
                startActivityForResult(chooser, 3);

            }else {
                // Shown only when apps answered the query but none passed the name filter; with an
                // empty query result nothing is shown.
                Toast.makeText(this, "Can't find mail application",Toast.LENGTH_SHORT).show();
            }

        }
    }
}
