package com.obrevio.famcal.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of the app: member icons and the family photo kept as Base64 JPEG strings, round
 * icons, memo photos kept by uuid in the image folder, and the scaling and turning done before
 * a photo is uploaded.
 */
public class BitmapHelper {

    /** Memo photos and cropped pictures, one file per uuid. */
    private static final String IMAGESFOLDER = "/mnt/sdcard/FamCal/IMAGESFOLDER/";

    public static void initfolder() {
        new File(IMAGESFOLDER).mkdirs();
    }

    /**
     * A picture as the Base64 JPEG string the user rows keep: a member icon (big false) fits
     * in 15 KB, the family photo (big true) in 100 KB.
     */
    public static String bitmaptostring(Bitmap bitmap, boolean big) {
        int maxkb = big ? 100 : 15;
        int maxside = big ? 1024 : 256;
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = side > maxside ? small(bitmap, (float) maxside / side) : bitmap;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxkb && quality > 10) {
            quality -= 10;
            baos.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /** The picture of a Base64 string, or null when there is none. */
    public static Bitmap stringtobitmap(String string) {
        if (string == null || string.equals("")) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A round copy of the picture, cut from its centre square. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
        return output;
    }

    /** A round member icon from its string, halved when scale, or null when there is none. */
    public static Bitmap toRoundBitmap(String icon, boolean scale) {
        return toRoundBitmap(icon, scale, 0.5f);
    }

    /** A round member icon from its string, scaled by size when scale, or null when there is none. */
    public static Bitmap toRoundBitmap(String icon, boolean scale, float size) {
        Bitmap bitmap = stringtobitmap(icon);
        if (bitmap == null) {
            return null;
        }
        return toRoundBitmap(scale ? small(bitmap, size) : bitmap);
    }

    /** A round member icon from its string, size pixels wide, or null when there is none. */
    public static Bitmap toRoundBitmap(String icon, int size) {
        Bitmap round = toRoundBitmap(stringtobitmap(icon));
        if (round == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(round, size, size, true);
    }

    /** A memo photo kept in the image folder, or null when it is not there (yet). */
    public static Bitmap getbitmapbyuuid(Context context, String uuid) {
        File file = new File(IMAGESFOLDER + uuid);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Keeps a picked memo photo in the image folder as the upload makes it, so it shows before it is
     * uploaded: uuid upright and at most 100 KB, uuid_s its centre square, 288 pixels, at most 10 KB.
     */
    public static void saveinfolder(String uuid, String path) {
        initfolder();
        int angle = getExifOrientation(path);
        Bitmap bitmap = resizescreen(BitmapFactory.decodeFile(path), angle);
        byte[] jpeg = tojpeg(bitmap, 100, 100, 30);
        if (jpeg.length / 1024 > 100) {
            jpeg = tojpeg(small(bitmap, (float) Math.sqrt(1.0 / (jpeg.length / 1024.0 / 100))), 0, 30, 30);
        }
        write(IMAGESFOLDER + uuid, jpeg);
        write(IMAGESFOLDER + uuid + "_s", tojpeg(resizescreen(centerSquareScaleBitmap1(path, 288), angle), 10, 100, 20));
    }

    /** The picture as a JPEG of at most maxkb KB, its quality lowered from quality in steps of 15 down to lowest. */
    private static byte[] tojpeg(Bitmap bitmap, int maxkb, int quality, int lowest) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxkb && quality > lowest) {
            quality = Math.max(quality - 15, lowest);
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    private static void write(String file, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A photo just picked from the phone, read at about the screen's size and turned upright. */
    public static Bitmap showin(Context context, String path) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= metrics.widthPixels
                && options.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return resizescreen(bitmap, getExifOrientation(path));
    }

    /** Puts a memo photo into the phone's gallery; false when that fails. */
    public static boolean saveimagetogallery(String uuid, Context context) {
        try {
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), IMAGESFOLDER + uuid, uuid, null);
            return url != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The centre square of a picture file, edge pixels wide (the small copy of a memo photo). */
    public static Bitmap centerSquareScaleBitmap1(String path, int edge) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, edge, edge, true);
    }

    /** The turn, in degrees, that a photo file's EXIF data asks for. */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The picture turned by angle degrees. */
    public static Bitmap resizescreen(Bitmap bitmap, int angle) {
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The picture scaled by scale (0.5f halves it). */
    public static Bitmap small(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A drawable drawn at its own size. */
    public static Bitmap drawableToBitamp(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
