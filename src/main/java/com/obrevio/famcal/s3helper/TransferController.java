package com.obrevio.famcal.s3helper;

import android.content.Context;
import android.content.Intent;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.util.IOUtils;
import com.obrevio.famcal.activity.MyApplication;
import com.obrevio.famcal.aws.db.AmazonClientManager;
import com.obrevio.famcal.aws.db.DbManager;
import com.obrevio.famcal.dao.UserDao;
import com.obrevio.famcal.db.CircleDBHelper;
import com.obrevio.famcal.helper.SPHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Moves the members' pictures between the local database and S3. A picture is kept in S3 under
 * a key of its own; the key goes into the member's record (userSpareField2 for the icon,
 * userSpareField1 for the family photo) and the object remembers whose picture it is.
 */
public class TransferController {

    /**
     * type 1: the family photo (circleImg), type 2: the member's icon (userIcon).
     */
    public static void uploadactions(Context context, int type, String image, String email) {
        try {
            String key = UUID.randomUUID().toString();
            put(context, key, image.getBytes("UTF-8"), email);
            CircleDBHelper db = new CircleDBHelper(context);
            UserDao userDao = db.getuserbyuserID(email);
            if (userDao != null) {
                if (type == 1) {
                    userDao.setUserSpareField1(key);
                    userDao.setBackupdate(0);
                    userDao.setBacksync(1);
                } else {
                    userDao.setUserSpareField2(key);
                    userDao.setIconupdate(0);
                    userDao.setIconsync(1);
                }
                db.updateuser(userDao, false);
            }
            new DbManager(new AmazonClientManager(context), db, SPHelper.getInstance(context))
                    .deleteuserimageindb(context, type, key, email, System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    /**
     * Each name is a key followed by "icon" or "back": the picture is stored into the member
     * whose record holds that key, and the screens are told to show it.
     */
    public static void downloadicons(Context context, ArrayList<String> keys) {
        CircleDBHelper db = new CircleDBHelper(context);
        boolean downloaded = false;
        for (String name : keys) {
            String key = name.substring(0, name.length() - 4);
            boolean isicon = name.endsWith("icon");
            try {
                S3Object object = Util.s3(context).getObject(Util.BUCKET_NAME, key);
                InputStream content = object.getObjectContent();
                String image;
                try {
                    image = IOUtils.toString(content);
                } finally {
                    content.close();
                }
                UserDao userDao = db.getuserbyuserID(object.getObjectMetadata().getUserMetadata().get("email"));
                if (userDao != null) {
                    if (isicon && key.equals(userDao.getUserSpareField2())) {
                        userDao.setUserIcon(image);
                        userDao.setIconsync(1);
                        db.updateuser(userDao, false);
                        downloaded = true;
                    } else if (!isicon && key.equals(userDao.getUserSpareField1())) {
                        userDao.setCircleImg(image);
                        userDao.setBacksync(1);
                        db.updateuser(userDao, false);
                        downloaded = true;
                    }
                }
            } catch (Exception e) {
            }
            MyApplication.allkeys.remove(key);
        }
        if (downloaded) {
            context.sendBroadcast(new Intent("downloadokrefresh"));
        }
    }

    /**
     * Keeps a backend error in S3 for reading later; type tells which request failed
     * (0 sign-in, 1 table download, 2 sign-up).
     */
    public static void uploadlog(Context context, String log, String email, int type) {
        try {
            put(context, "log/" + email + "/" + System.currentTimeMillis() + "_" + type + ".txt", log.getBytes("UTF-8"), email);
        } catch (Exception e) {
        }
    }

    private static void put(Context context, String key, byte[] data, String email) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(data.length);
        metadata.addUserMetadata("email", email);
        Util.s3(context).putObject(Util.BUCKET_NAME, key, new ByteArrayInputStream(data), metadata);
    }
}
