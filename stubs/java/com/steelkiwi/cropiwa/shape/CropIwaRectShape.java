// Stand-in for com.steelkiwi.cropiwa.shape.CropIwaRectShape of the CropIwa image cropper (not served by any registry).
package com.steelkiwi.cropiwa.shape;

import android.graphics.Path;
import android.graphics.RectF;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;

public class CropIwaRectShape extends CropIwaShape {
    public CropIwaRectShape(CropIwaOverlayConfig config) {
        super(config);
    }

    @Override
    public void addToPath(Path path, RectF bounds) {
        path.addRect(bounds, Path.Direction.CW);
    }
}
