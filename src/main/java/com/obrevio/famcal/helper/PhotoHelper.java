package com.obrevio.famcal.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.beesoft.famcal.huawei.R;
import com.obrevio.famcal.activity.CropImageActivity;
import com.obrevio.famcal.impletems.ChoosePhoto;

import java.io.InputStream;

/**
 * Picks a photo for a member icon (whichicon 0, cut round) or the family photo (1, cut 25:14):
 * the phone's gallery, then CropImageActivity; the cut picture goes to ChoosePhoto.setphoto.
 * With a photo already set, the user may also remove it (ChoosePhoto.deletephoto). The screens
 * hand their results of request codes 100 and up to onActivityResult.
 */
public class PhotoHelper {

    private static final int REQUEST_PICK = 100;
    private static final int REQUEST_CROP = 101;

    private Activity activity;
    private ChoosePhoto choosePhoto;
    private int whichicon;

    public PhotoHelper(Activity activity, ChoosePhoto choosePhoto) {
        this.activity = activity;
        this.choosePhoto = choosePhoto;
    }

    public void choosephoto(boolean hasphoto, int whichicon) {
        this.whichicon = whichicon;
        if (!hasphoto) {
            pick();
            return;
        }
        String[] items = {activity.getString(R.string.photo_choose), activity.getString(R.string.photo_delete)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    pick();
                } else {
                    choosePhoto.deletephoto();
                }
            }
        }).show();
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        start(intent, REQUEST_PICK);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra("uri", data.getData());
            intent.putExtra("whichicon", whichicon);
            start(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            try {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                    choosePhoto.setphoto(bitmap);
                }
            } catch (Exception e) {
            }
        }
    }

    /** From a fragment's own screen the result must come back to the fragment. */
    private void start(Intent intent, int requestCode) {
        if (choosePhoto instanceof Fragment) {
            ((Fragment) choosePhoto).startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
