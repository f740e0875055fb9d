/*
 * Pages through zoomable images in one of two modes set by type: with type 1 the pages follow a
 * NoteImageDao list, otherwise they follow the comma-separated id string. Each page first checks
 * the shared map MyApplication.mImageCaches. It then loads the full bitmap through BitmapHelper,
 * in the background for type 1 and on the calling thread otherwise. If the full image is not
 * there, it shows a small "_s" thumbnail with a spinner instead. The ImageView tag records which
 * full image is on screen, and the long-press save dialog opens only when that tag is non-empty; a
 * single tap closes the activity.
 */
package com.obrevio.famcal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.dao.NoteImageDao;
import com.obrevio.famcal.dialog.ButtonAnimDialog;
import com.obrevio.famcal.helper.BitmapHelper;
import com.beesoft.famcal.huawei.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class ImageViewAdapter extends PagerAdapter {
    private Activity context;
    private String imageids;
    private String[] images;
    /**
     * Holds the value from the last getCount call; it is recomputed every time.
     */
    private int count;
    private Animation animation;
    private ArrayList<NoteImageDao> noteImageDaos=new ArrayList<>();
    private int type;
    public ImageViewAdapter(Activity context, int type, String imageids, ArrayList<NoteImageDao> noteImageDaos) {
        this.context=context;
        this.imageids=imageids;
        this.type=type;
        // split drops trailing empty pieces, so "a,b," gives ["a","b"], which is two pages when
        // type is not 1. The array is also read in the type 1 branch for images that are not new.
        images=imageids.split(",");
        this.noteImageDaos=noteImageDaos;
        animation =AnimationUtils.loadAnimation(context,R.anim.rolata);
    }

    @Override
    public int getCount() {
        // The count is recomputed on each call, so a new list passed to setdata changes the page
        // count once notifyDataSetChanged runs.
        if (type==1){
            count=noteImageDaos.size();
        }else{
            count=images.length;
        }
        return count;
    }
    /**
     * Only the dao list is replaced; images keeps the ids split in the constructor.
     */
    public void setdata(ArrayList<NoteImageDao> noteImageDaos){
        this.noteImageDaos=noteImageDaos;
        notifyDataSetChanged();
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }
    @Override
    public Object instantiateItem(View container, int i) {
        View view= LayoutInflater.from(context).inflate(R.layout.viewpageritem, null);
        view.setTag(i);
        ((ViewPager)container).addView(view);
        final ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.photo);
        final RelativeLayout back_rl =(RelativeLayout)view.findViewById(R.id.back_rl);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        ImageView retry_iv =(ImageView)view.findViewById(R.id.retry_iv);
        final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        retry_iv.setVisibility(View.GONE);
        // An empty tag means no full image is loaded yet. Each successful load sets the tag to the
        // image's key, and the long-press handler checks it.
        imageView.setTag("");
        if (type==1){
            final NoteImageDao noteImageDao=noteImageDaos.get(i);
            boolean findcache =false;
            Log.v("mtest",MyApplication.mImageCaches.size()+"ssssize");
            // In type 1 the cache is keyed by the dao's UUID.
            if (MyApplication.mImageCaches.containsKey(noteImageDao.getUUID())) {
                Bitmap bitmap = MyApplication.mImageCaches.get(noteImageDao.getUUID());
                if (bitmap != null) {
                    findcache =true;
                    progressBar.setVisibility(View.GONE);
                    back_rl.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);
                    imageView.setTag(noteImageDao.getUUID());
                }
            }
            if (!findcache){
                // A newly added image is decoded from its url rather than looked up by id. The
                // result is cached under the UUID only when decoding succeeds.
                if (noteImageDao.isnewadd()){
                    progressBar.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    back_rl.setVisibility(View.VISIBLE);
                    // Decoding runs in doInBackground, off the UI thread, and the page's views are
                    // only touched in onPostExecute, which runs on the UI thread.
                    new AsyncTask<Integer, Long, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Integer... params) {
                            Bitmap bitmap =BitmapHelper.showin(context,noteImageDao.getUrl());
                            if (bitmap!=null){
                                MyApplication.mImageCaches.put(noteImageDao.getUUID(), bitmap);
                            }
                            return bitmap;
                        }
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                            back_rl.setVisibility(View.GONE);
                            if (bitmap!=null){
                                imageView.setTag(noteImageDao.getUUID());
                            }
                        }
                    }.execute(i);
                }else{
                    new AsyncTask<Integer, Long, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Integer... params) {
                            // The lookup and the cache entry both use the dao's UUID.
                            Bitmap bitmap =BitmapHelper.getbitmapbyuuid(context,noteImageDao.getUUID());
                            if (bitmap!=null){
                                MyApplication.mImageCaches.put(noteImageDao.getUUID(), bitmap);
                            }
                            return bitmap;
                        }
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            if (bitmap==null){
                                // full image missing: show the small thumbnail while waiting
                                Log.v("mtest","imageview!=null");
                                progressBar.setVisibility(View.VISIBLE);
                                // The thumbnail key is the id plus "_s" and is decoded on the UI
                                // thread. The spinner stays visible and the tag stays empty, so
                                // saving is not offered for a thumbnail.
                                bitmap=BitmapHelper.getbitmapbyuuid(context,noteImageDao.getUUID()+"_s");

                                imageView.setImageBitmap(bitmap);
                                back_rl.setVisibility(View.VISIBLE);
                                imageView.setTag("");
                            }else{
                                Log.v("mtest","imageview====null");
                                progressBar.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageBitmap(bitmap);
                                back_rl.setVisibility(View.GONE);
                                imageView.setTag(noteImageDao.getUUID());

                            }
                        }
                    }.execute(i);
                }


            }

        }else{
            // Outside type 1 the cache is keyed by the id string itself.
            boolean findcache =false;
            if (MyApplication.mImageCaches.containsKey(images[i])) {
                Bitmap bitmap = MyApplication.mImageCaches.get(images[i]);
                if (bitmap != null) {
                    findcache =true;
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);
                    back_rl.setVisibility(View.GONE);
                    imageView.setTag(images[i]);
                }
            }
            if (!findcache){
                // Here the full image is decoded synchronously on the thread calling
                // instantiateItem, and a hit is stored in the shared cache.
                Bitmap bitmap= BitmapHelper.getbitmapbyuuid(context, images[i]);
                if (bitmap!=null){
                    imageView.setImageBitmap(bitmap);
                    progressBar.setVisibility(View.GONE);
                    back_rl.setVisibility(View.GONE);
                    MyApplication.mImageCaches.put(images[i], bitmap);
                    imageView.setTag(images[i]);
                }else{
                    imageView.setTag("");
                    progressBar.setVisibility(View.VISIBLE);
                    back_rl.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(BitmapHelper.getbitmapbyuuid(context, images[i]+"_s"));
                }
            }
        }

        imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // A single tap finishes the hosting activity with fade animations.
                context.finish();
                context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The tag carries the key of the full image currently shown, set by whichever load
                // path succeeded.
                final String uuid = (String) imageView.getTag();
                if (uuid != null && !uuid.equals("")) {
                    final ButtonAnimDialog dialog = new ButtonAnimDialog(context);
                    dialog.setOnItemListener(new ButtonAnimDialog.BottonAnimDialogListener() {
                        @Override
                        public void onItemcilckListener() {
                            dialog.dismiss();
                            // The image is saved under that key; a failed save shows no message.
                            boolean isok = BitmapHelper.saveimagetogallery(uuid, context);
                            if (isok) {
                                Toast.makeText(context, R.string.saveimagetogalllery, Toast.LENGTH_SHORT).show();
                            } }
                    });
                    dialog.show();

                }
                // Returning false leaves the long click unconsumed, so the event can still reach
                // other handling.
                return false;
            }
        });




        return view;
    }

    /**
     * Removes the page view that instantiateItem returned, which is also the object the pager
     * passes back here.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }
}
