/*
 * Full-screen pager that previews a note's images, either from a note being composed (extras
 * "fromnew", "images", "types", "urls") or from a saved note loaded by its local key. initdata
 * builds the page data and shows dot indicators for two or three images, and the toolbar save item
 * removes the current image and rebuilds the adapter. DownloadOkReceiver, registered in onCreate
 * and unregistered in onDestroy, handles "downloadok" broadcasts by replacing a page's spinner
 * with the downloaded bitmap or a retry button. Pages are found with findViewWithTag(index), and
 * num holds the selected index for touch handling and retry.
 */
package com.obrevio.famcal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.adapter.ImageViewAdapter;
import com.obrevio.famcal.dao.NoteDao;
import com.obrevio.famcal.dao.NoteImageDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.BitmapHelper;
import com.obrevio.famcal.view.MyViewPager;
import com.beesoft.famcal.huawei.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

public class NoteImagePreiview extends AllBaseActivity implements View.OnClickListener {

    private CircleDBHelper db;
    /**
     * Page to show, first read from the "which" extra and recomputed after a deletion.
     */
    private int showwhich;
    private ImageView point1;
    private ImageView point2;
    private ImageView point3;
    private MyViewPager viewPager;
    private ImageViewAdapter adapter;
    private NoteDao noteDao;
    private String userID;
    private String circleID;
    private boolean fromnew;
    private int type;//1表示fromnew,2表示已有的note
    /**
     * Number of images, set from the ID count in initdata and from the list size after a deletion.
     */
    private int size;
    /**
     * Index of the selected page, kept up to date by onPageSelected and starting at 0.
     */
    private int num=0;
    private DownloadOkReceiver downloadOkReceiver;
    /**
     * Comma-separated image IDs as received or as stored on the note. Broadcast uuids are matched
     * against its split parts, whose position is the page index.
     */
    private String noteimageids;
    private String[] noteids;
    /**
     * Filled with one entry per ID only in new-note mode, and shortened by the delete action.
     */
    private ArrayList<NoteImageDao> noteImageDaos=new ArrayList<>();

    private Toolbar.OnMenuItemClickListener onMenuItemClick=new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()){
                case R.id.save_rl:
                    // The removed entry is the one at the pager's current index.
                    int deletenum=viewPager.getCurrentItem(); //得到要删的下标

                    noteImageDaos.remove(deletenum);
                    // When the last image is removed in new-note mode, the caller receives
                    // RESULT_OK with an empty "backids" string before the screen closes.
                    if (noteImageDaos.size()==0){//表示删完了
                        adapter=new ImageViewAdapter(NoteImagePreiview.this,type,noteimageids,noteImageDaos);
                        viewPager.setAdapter(adapter);

                        if (type==1&&noteids.length!=noteImageDaos.size()){
                            Intent intent=new Intent();
                            Bundle bundle=new Bundle();
                            bundle.putString("backids","");
                            intent.putExtras(bundle);
                            NoteImagePreiview.this.setResult(RESULT_OK, intent);
                        }
                        NoteImagePreiview.this.finish();
                    }else {
                        adapter=new ImageViewAdapter(NoteImagePreiview.this,type,noteimageids,noteImageDaos);
                        viewPager.setAdapter(adapter);
                      // Picks the page to show after removal: deleting page 0 shows 0, deleting
                      // page 1 shows 0 if one image remains and 1 otherwise, and deleting page 2
                      // shows 1. For example, deleting index 1 of three leaves two, so page 1, the
                      // former third image, is shown.
                      if (deletenum==0){
                          showwhich=0;
                      }else if (deletenum==1){
                          if (noteImageDaos.size()==1){
                              showwhich=0;
                          }else {
                              showwhich=1;
                          }
                      }else if (deletenum==2){
                          showwhich=1;
                      }
                      viewPager.setCurrentItem(showwhich);
                        size=noteImageDaos.size();
                    }


                    break;

            }
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView and before the theme is set, so both take effect on the
        // inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Unlike other screens there is no black-theme branch here. Phones get the colour
            // theme, portrait lock and a fullscreen window, and tablets get the dialog-when-large
            // style.
            if (!MyApplication.ispad) {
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
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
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


        setContentView(R.layout.imagepreiview);
        db=new CircleDBHelper(this);
        IntentFilter filter = new IntentFilter();
        // Listens for the "downloadok" action for the activity's lifetime, with the matching
        // unregister in onDestroy.
        filter.addAction("downloadok");
        downloadOkReceiver = new DownloadOkReceiver();
        registerReceiver(downloadOkReceiver, filter);
        // initviews must run first because initdata hides the dots and sets the pager adapter.
        initviews();
        initdata();

    }


    private void initviews() {
        point1=findViewById(R.id.whichiv1);
        point2=findViewById(R.id.whichiv2);
        point3=findViewById(R.id.whichiv3);
        // Starts with the first dot highlighted, matching the initial num of 0.
        point1.setColorFilter(getResources().getColor(R.color.selectedpoint));
        point2.setColorFilter(getResources().getColor(R.color.unselectedpoint));
        point3.setColorFilter(getResources().getColor(R.color.unselectedpoint));
        viewPager=findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Records the index for dispatchTouchEvent and retry and highlights the matching
                // dot. Indexes above 2 leave the dots unchanged.
                num=i;
                if (i==0){
                    point1.setColorFilter(getResources().getColor(R.color.selectedpoint));
                    point2.setColorFilter(getResources().getColor(R.color.unselectedpoint));
                    point3.setColorFilter(getResources().getColor(R.color.unselectedpoint));
                }else  if (i==1){
                    point1.setColorFilter(getResources().getColor(R.color.unselectedpoint));
                    point2.setColorFilter(getResources().getColor(R.color.selectedpoint));
                    point3.setColorFilter(getResources().getColor(R.color.unselectedpoint));
                }else  if (i==2){
                    point1.setColorFilter(getResources().getColor(R.color.unselectedpoint));
                    point2.setColorFilter(getResources().getColor(R.color.unselectedpoint));
                    point3.setColorFilter(getResources().getColor(R.color.selectedpoint));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });




    }


    private void initdata() {
        // The intent must carry extras; a missing bundle makes the getBoolean call below fail.
        Bundle bundle=getIntent().getExtras();
        SharedPreferences preferences=getSharedPreferences(getPackageName()+"_preferences", Context.MODE_PRIVATE);
         userID=preferences.getString("userID", "");
         circleID=preferences.getString("circleID","");
        fromnew=bundle.getBoolean("fromnew",false);
        String noteid;
        String types="";
        String urls="";

        // In new-note mode, "images", "types" and "urls" are parallel comma lists in the same
        // order.
        if (fromnew){
            noteimageids=bundle.getString("images");
            type=1;
            types=bundle.getString("types");
            urls=bundle.getString("urls");
        }else {
            type=2;
            noteid=bundle.getString("noteid");
            // In saved-note mode, the first note with that local key supplies the IDs, and
            // noteImageDaos stays empty.
            noteDao=(NoteDao) db.getnotebylocalpk(circleID,noteid).get(0);
            noteimageids=noteDao.getNoteimageids();
        }
        showwhich=bundle.getInt("which");
        // All dots start hidden and are shown only when there are two or three images.
        point1.setVisibility(View.GONE);
        point2.setVisibility(View.GONE);
        point3.setVisibility(View.GONE);
       // With no image IDs there is nothing to show, so the screen closes at once.
       if (noteimageids!=null){
           noteids=noteimageids.split(",");
           if (type==1){
               String[] type=types.split(",");
               String[] urll=urls.split(",");
               for (int i = 0; i < noteids.length; i++) {
                   NoteImageDao dao=new NoteImageDao();

                   dao.setUUID(noteids[i]);
                   // A type of "1" marks an existing image; any other value marks a newly added
                   // one, which takes the URL at the same index. For example, types "1,0" make the
                   // first image not new and the second new, with the second URL.
                   if (type[i].equals("1")){
                       dao.setIsnewadd(false);
                   }else {
                       dao.setIsnewadd(true);
                       dao.setUrl(urll[i]);
                   }
                   noteImageDaos.add(dao);
               }
           }


           adapter=new ImageViewAdapter(this,type,noteimageids,noteImageDaos);
           viewPager.setAdapter(adapter);
           viewPager.setCurrentItem(showwhich);
           // size comes from the ID count, not the list, so it is also set in saved-note mode
           // where the list is empty.
           size=noteids.length;
           if (size==1){

           }else if (size==2){
               point1.setVisibility(View.VISIBLE);
               point2.setVisibility(View.VISIBLE);
           }else if (size==3){
               point1.setVisibility(View.VISIBLE);
               point2.setVisibility(View.VISIBLE);
               point3.setVisibility(View.VISIBLE);
           }

       }else {
           finish();
       }
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before each touch is dispatched, the page tagged with num is looked up and its zoomable
        // photo is handed to the pager. If the page is not found, the exception is only logged and
        // the touch is still dispatched normally.
        try {
            View viewGroup=viewPager.findViewWithTag(num);
            ImageViewTouch imageViewTouch= (ImageViewTouch) viewGroup.findViewById(R.id.photo);
            viewPager.setImage(imageViewTouch);

        }catch (Exception e){
            Log.e("detailerro",""+e.toString());
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with a fade transition. Every key returns false, so it is
        // reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity is torn down.
        unregisterReceiver(downloadOkReceiver);
        super.onDestroy();
    }

    /**
     * Handles "downloadok" broadcasts that carry an image "uuid" and an optional "failed" flag. It
     * maps the uuid to its index in noteimageids and updates that page only if its view currently
     * exists in the pager.
     */
    public class DownloadOkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must include "uuid", since it is compared with equals against each ID.
            String uuid = intent.getStringExtra("uuid");
             Log.v("mtest", "getpathokkk" + uuid);
            String[] uuids;
            //如果下载错误了
            if (intent.getBooleanExtra("failed",false)){
                if (noteimageids != null && noteimageids.length() > 0) {
                    uuids = noteimageids.split(",");
                    Log.v("mtest", "getpathokkk1111");
                    for (int i = 0; i < uuids.length; i++) {
                        if (uuid.equals(uuids[i])) {
                            Log.v("mtest", "getpathokkk2222");
                            View viewGroup=viewPager.findViewWithTag(i);
                            if (viewGroup!=null){
                                Log.v("mtest", "getpathokkk3333");
                                ImageView retryiv= (ImageView) viewGroup.findViewById(R.id.retry_iv);
                                ImageViewTouch imageViewTouch= (ImageViewTouch) viewGroup.findViewById(R.id.photo);
                                ProgressBar progressBar=(ProgressBar) viewGroup.findViewById(R.id.progressBar);
                                RelativeLayout back_rl= (RelativeLayout) viewGroup.findViewById(R.id.back_rl);
                                // On failure the photo's tag is cleared to "", the retry icon and
                                // background are shown, and the spinner is hidden.
                                imageViewTouch.setTag("");
                                retryiv.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                back_rl.setVisibility(View.VISIBLE);


                              // Retry rebuilds the whole adapter and returns to page num, so every
                              // page is recreated rather than just the failed one.
                              retryiv.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      adapter = new ImageViewAdapter(NoteImagePreiview.this,type,noteimageids,noteImageDaos);
                                      viewPager.setAdapter(adapter);

                                      viewPager.setCurrentItem(num);
                                  }
                              });


                            }


                            // Only the first ID equal to the uuid is handled.
                            break;
                        }
                    }
                }
            }else {
                if (noteimageids != null && noteimageids.length() > 0) {
                    uuids = noteimageids.split(",");
                    Log.v("mtest", "getpathokkk44444");
                    for (int i = 0; i < uuids.length; i++) {
                        if (uuid.equals(uuids[i])) {
                            Log.v("mtest","okk11111k");
                            View viewGroup=viewPager.findViewWithTag(i);
                            if (viewGroup!=null){
                                Log.v("mtest", "okkk222");
                                ProgressBar progressBar=(ProgressBar) viewGroup.findViewById(R.id.progressBar);
                                ImageViewTouch imageViewTouch= (ImageViewTouch) viewGroup.findViewById(R.id.photo);

                                // On success the bitmap is loaded by uuid through BitmapHelper,
                                // the photo is shown, and the spinner and background are hidden.
                                imageViewTouch.setImageBitmap(BitmapHelper.getbitmapbyuuid(NoteImagePreiview.this,uuid));
                                RelativeLayout back_rl= (RelativeLayout) viewGroup.findViewById(R.id.back_rl);
                                progressBar.setVisibility(View.GONE);
                                imageViewTouch.setVisibility(View.VISIBLE);
                                back_rl.setVisibility(View.GONE);
                                // The photo's tag holds the uuid once loaded, and "" after a
                                // failed download.
                                imageViewTouch.setTag(uuid);
                                Log.v("mtest", "getpathokkk5555");
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

}
