/*
 * Hosts an image cropper that takes a source Uri and a mode flag from the launching Intent, crops
 * either an oval icon or a 25:14 rectangular cover, and writes the result as a JPEG. onCreate
 * first picks a theme and orientation from static MyApplication settings and inflates the layout.
 * It then calls initviews to wire the toolbar and initdata to configure the crop view. Tapping the
 * save item starts the crop, and the crop view's listeners return RESULT_OK with the saved Uri, or
 * RESULT_CANCELED on error, and close the screen.
 */
package com.obrevio.famcal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obrevio.famcal.helper.DateFormateHelper;
import com.obrevio.famcal.helper.SetStatusBarColorUntil;
import com.beesoft.famcal.huawei.R;
import com.steelkiwi.cropiwa.AspectRatio;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import com.steelkiwi.cropiwa.shape.CropIwaOvalShape;
import com.steelkiwi.cropiwa.shape.CropIwaRectShape;

import java.io.File;

public class CropImageActivity extends AllBaseActivity {
	private CropIwaView cropView;
	private Uri imageUri;
	/**
	 * Destination file Uri, chosen from whichicon each time save is tapped.
	 */
	private Uri newuri;
	private Toolbar toolbar;
	/**
	 * 0 selects oval icon mode; any other value selects rectangular cover mode.
	 */
	private int whichicon;
	/**
	 * Pixel size of one dp, set in initdata and used to scale the overlay minimums and the cover
	 * output size.
	 */
	private int dip1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The tablet flag is a static on MyApplication, so it is refreshed here on each launch
		// before the theme choice below reads it.
		if(DateFormateHelper.isTablet(CropImageActivity.this)){
			MyApplication.ispad=true;
		}else{
			MyApplication.ispad=false;
		}
		// The theme must be set before setContentView to take effect, and a whichtheme outside 0
		// to 3 leaves the theme untouched. Phones also get a tinted status bar and are locked to
		// portrait, while tablets get the dialog-when-large styles and keep free rotation.
		if(MyApplication.backtheme){
			if(!MyApplication.ispad){
				switch (MyApplication.whichtheme){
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
				switch (MyApplication.whichtheme){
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
				switch (MyApplication.whichtheme){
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
				switch (MyApplication.whichtheme){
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

		setContentView(R.layout.activity_crop);
		initviews();
		initdata();
	}

	private void initviews(){
		toolbar=(Toolbar) findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.circleeventmenu);
		// The save item shows only the done icon, with its title cleared.
		toolbar.getMenu().findItem(R.id.save_rl).setTitle("");
		toolbar.getMenu().findItem(R.id.save_rl).setIcon(getResources().getDrawable(R.drawable.done_iv));
		
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.mobcancelback));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private Toolbar.OnMenuItemClickListener onMenuItemClick =new Toolbar.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			switch (menuItem.getItemId()) {

			case R.id.save_rl:
				int with;
				int height;
				// Icon output is a fixed 200 by 200 pixels. Cover output is 300 by 168 dp, close
				// to the overlay's 25:14 ratio, so with dip1 of 3 it comes to 900 by 504 pixels.
				if(whichicon==0){
					newuri=Uri.fromFile(new File("/mnt/sdcard/FamCal/IMAGESFOLDER/circleicon"));
					with=200;
					height=200;
				}else{
					newuri = Uri.fromFile(new File("/mnt/sdcard/FamCal/IMAGESFOLDER/circlecover"));

					with=300*dip1;
					height=168*dip1;
				}

				// The crop finishes later; the activity closes only from the save-complete or
				// error listener set in initdata.
				cropView.crop(new CropIwaSaveConfig.Builder(newuri)
						.setCompressFormat(Bitmap.CompressFormat.JPEG)
						.setSize(with,height)
						.setQuality(80)
						.build());	
				
			    break;
			}

			// Returns true for every item, marking the click as handled.
			return true;
		}
	};
	
	private void initdata() {
		dip1 = DateFormateHelper.dip2px(CropImageActivity.this,1);
		
		imageUri= getIntent().getParcelableExtra("uri");
		whichicon=getIntent().getIntExtra("whichicon", 0);
		Log.v("mtest", "sssssss"+imageUri);
		cropView = (CropIwaView) findViewById(R.id.crop_view);
        cropView.setImageUri(imageUri);

		// The oval overlay has a 100 dp minimum on both sides. The cover overlay is locked to
		// 25:14 with a 178 by 100 dp minimum, which fits that ratio. Both stay resizable and hide
		// the grid.
		if(whichicon==0){
			cropView.configureOverlay()
					.setCropShape(new CropIwaOvalShape(cropView.configureOverlay()))
					.setDynamicCrop(true)
					.setShouldDrawGrid(false)
					.setMinWidth(100*dip1)
					.setMinHeight(100*dip1)
					.apply();
		}else{

			cropView.configureOverlay()
					.setCropShape(new CropIwaRectShape(cropView.configureOverlay()))
					.setAspectRatio(new AspectRatio(25, 14))
					.setDynamicCrop(true)
					.setShouldDrawGrid(false)
					.setMinWidth(178*dip1)
					.setMinHeight(100*dip1)
					.apply();
		}
		
		// The caller receives the saved file's Uri as the result Intent's data.
		cropView.setCropSaveCompleteListener(new CropIwaView.CropSaveCompleteListener() {
			
			@Override
			public void onCroppedRegionSaved(Uri uri) {
				Log.v("mtest", "sssssss"+uri);
				Intent intent = new Intent();
				intent.setData(uri);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		cropView.setErrorListener(new CropIwaView.ErrorListener() {
			
			@Override
			public void onError(Throwable e) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

	}
}
