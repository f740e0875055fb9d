// Stand-in for com.steelkiwi.cropiwa.shape.CropIwaShape of the CropIwa image cropper (not served by any registry):
// the outline of the crop area.
package com.steelkiwi.cropiwa.shape;

import android.graphics.Path;
import android.graphics.RectF;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;

public abstract class CropIwaShape {
    protected final CropIwaOverlayConfig config;

    public CropIwaShape(CropIwaOverlayConfig config) {
        this.config = config;
    }

    public abstract void addToPath(Path path, RectF bounds);
}
