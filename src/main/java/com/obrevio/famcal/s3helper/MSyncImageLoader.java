package com.obrevio.famcal.s3helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;

/**
 * Loads memo photos by uuid: from the cache folder when there, else from S3 into the cache
 * folder in the background; then the listener gets the picture and a "downloadok" broadcast
 * (extra "uuid", and "failed" when the download failed) tells the screens. A failed photo is not
 * asked for again by this loader (the screens reload on every broadcast).
 */
public class MSyncImageLoader {
    private String cacheDir;
    private HashSet<String> loading = new HashSet<>();

    public interface OnImageLoadListener {
        void onLoaded(String tag, Bitmap bitmap);

        void onFailed(IOException e, String tag);
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public Bitmap loadcaceimage(String uuid) {
        File file = new File(cacheDir, uuid);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap loadimage(final String uuid, final Context context, final String tag, final OnImageLoadListener listener) {
        Bitmap bitmap = loadcaceimage(uuid);
        if (bitmap != null || !loading.add(uuid)) {
            return bitmap;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    File file = new File(cacheDir, uuid);
                    file.getParentFile().mkdirs();
                    Util.s3(context).getObject(new GetObjectRequest(Util.BUCKET_NAME, uuid), file);
                    return loadcaceimage(uuid);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                Intent intent = new Intent("downloadok");
                intent.putExtra("uuid", uuid);
                if (bitmap != null) {
                    loading.remove(uuid);
                    listener.onLoaded(tag, bitmap);
                } else {
                    intent.putExtra("failed", true);
                    listener.onFailed(new IOException("could not download " + uuid), tag);
                }
                context.sendBroadcast(intent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }
}
