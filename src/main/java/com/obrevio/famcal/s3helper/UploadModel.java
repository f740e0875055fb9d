package com.obrevio.famcal.s3helper;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.db.CircleDBHelper;

import java.io.File;

/**
 * Uploads one memo photo (or its "_s" thumbnail) to S3 under its file name, the image's uuid,
 * and marks it uploaded.
 */
public class UploadModel {
    private Context context;
    private File file;
    private TransferManager tm;

    public UploadModel(Context context, String uri, TransferManager tm) {
        this.context = context;
        this.file = new File(Uri.parse(uri).getPath());
        this.tm = tm;
        if (AmazonClientManager.CLOUD != null) {
            tm.getAmazonS3Client().setEndpoint(AmazonClientManager.CLOUD);
        }
    }

    public void upload() {
        try {
            tm.upload(Util.BUCKET_NAME, file.getName(), file).waitForCompletion();
            new CircleDBHelper(context).updatenoteimagesyncstatus(file.getName());
        } catch (Exception e) {
        }
    }
}
