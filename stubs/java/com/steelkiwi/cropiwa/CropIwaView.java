// Stand-in for com.steelkiwi.cropiwa.CropIwaView of the CropIwa image cropper (not served by any registry): shows the
// image fitted to the view, with a crop area in the configured shape and aspect ratio that the user drags (inside:
// move; a corner, with dynamic crop: resize), and saves the cropped region scaled to the save config's size.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the CropIwa library, this stub never zooms or pans the image: it stays fitted to the view
 * and only the crop area moves.
 */
public class CropIwaView extends View {
    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private static final int MAX_SIDE = 2048;
    private final CropIwaOverlayConfig overlayConfig = new CropIwaOverlayConfig(this::resetCrop);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private CropSaveCompleteListener cropSaveCompleteListener;
    private ErrorListener errorListener;
    private boolean moving, resizing;
    private float lastX, lastY, anchorX, anchorY;

    public CropIwaView(Context context) {
        super(context);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        cropSaveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** Loads the image once the view is attached, so that the listeners set after this call hear of a failure. */
    public void setImageUri(final Uri uri) {
        // Decodes on the main thread, unlike the CropIwa library, which loads the bitmap in the
        // background.
        post(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                if (bitmap == null) {
                    throw new IOException("not an image: " + uri);
                }
                resetCrop();
            } catch (IOException | RuntimeException e) {
                errorListener.onError(e);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCrop();
    }

    /** Fits the image into the view and centres the largest crop area of the aspect ratio inside it (80%). */
    private void resetCrop() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float ratio = overlayConfig.getAspectRatio().getRatio();
        float cw = Math.min(w, h * ratio) * 0.8f, ch = cw / ratio;
        cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
                imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        Path shape = new Path();
        overlayConfig.getCropShape().addToPath(shape, cropRect);
        Path outside = new Path(shape);
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawPath(shape, paint);
        if (overlayConfig.shouldDrawGrid()) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3, y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, paint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float touch = 24 * getResources().getDisplayMetrics().density;
                float nearX = Math.abs(x - cropRect.left) < Math.abs(x - cropRect.right) ? cropRect.left : cropRect.right;
                float nearY = Math.abs(y - cropRect.top) < Math.abs(y - cropRect.bottom) ? cropRect.top : cropRect.bottom;
                resizing = overlayConfig.isDynamicCrop() && Math.abs(x - nearX) < touch && Math.abs(y - nearY) < touch;
                moving = !resizing && cropRect.contains(x, y);
                anchorX = nearX == cropRect.left ? cropRect.right : cropRect.left;
                anchorY = nearY == cropRect.top ? cropRect.bottom : cropRect.top;
                lastX = x;
                lastY = y;
                return moving || resizing;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else if (resizing) {
                    float ratio = overlayConfig.getAspectRatio().getRatio();
                    int dirX = x >= anchorX ? 1 : -1, dirY = y >= anchorY ? 1 : -1;
                    float maxW = dirX > 0 ? imageRect.right - anchorX : anchorX - imageRect.left;
                    float maxH = dirY > 0 ? imageRect.bottom - anchorY : anchorY - imageRect.top;
                    float w = Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY) * ratio);
                    w = Math.max(w, Math.max(overlayConfig.getMinWidth(), overlayConfig.getMinHeight() * ratio));
                    w = Math.min(w, Math.min(maxW, maxH * ratio));
                    float h = w / ratio;
                    cropRect.set(Math.min(anchorX, anchorX + dirX * w), Math.min(anchorY, anchorY + dirY * h),
                            Math.max(anchorX, anchorX + dirX * w), Math.max(anchorY, anchorY + dirY * h));
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                moving = resizing = false;
                return true;
        }
    }

    /** Saves the region under the crop area, scaled to the config's size, then tells the listener where it is. */
    public void crop(CropIwaSaveConfig saveConfig) {
        // Crops and saves on the calling thread, so the listener hears before crop returns, unlike
        // the CropIwa library, which saves on a background task.
        try {
            float scale = bitmap.getWidth() / imageRect.width();
            Rect src = new Rect(Math.round((cropRect.left - imageRect.left) * scale),
                    Math.round((cropRect.top - imageRect.top) * scale),
                    Math.round((cropRect.right - imageRect.left) * scale),
                    Math.round((cropRect.bottom - imageRect.top) * scale));
            src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Bitmap result = Bitmap.createBitmap(saveConfig.getWidth(), saveConfig.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(result).drawBitmap(bitmap, src, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
            try (OutputStream out = getContext().getContentResolver().openOutputStream(saveConfig.getDstUri())) {
                result.compress(saveConfig.getCompressFormat(), saveConfig.getQuality(), out);
            }
            cropSaveCompleteListener.onCroppedRegionSaved(saveConfig.getDstUri());
        } catch (IOException | RuntimeException e) {
            errorListener.onError(e);
        }
    }
}
