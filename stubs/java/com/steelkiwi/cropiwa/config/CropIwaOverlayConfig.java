// Stand-in for com.steelkiwi.cropiwa.config.CropIwaOverlayConfig of the CropIwa image cropper (not served by any
// registry): the crop area's shape, aspect ratio, minimum size and whether it can be resized.
package com.steelkiwi.cropiwa.config;

import com.steelkiwi.cropiwa.AspectRatio;
import com.steelkiwi.cropiwa.shape.CropIwaRectShape;
import com.steelkiwi.cropiwa.shape.CropIwaShape;

/**
 * Holds no colors or stroke widths, which CropIwa's own overlay config also sets.
 */
public class CropIwaOverlayConfig {
    private final Runnable onApply;
    private CropIwaShape cropShape;
    private AspectRatio aspectRatio = new AspectRatio(1, 1);
    private boolean dynamicCrop = true;
    private boolean shouldDrawGrid = true;
    private int minWidth, minHeight;

    public CropIwaOverlayConfig(Runnable onApply) {
        this.onApply = onApply;
        cropShape = new CropIwaRectShape(this);
    }

    public CropIwaOverlayConfig setCropShape(CropIwaShape cropShape) {
        this.cropShape = cropShape;
        return this;
    }

    public CropIwaOverlayConfig setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public CropIwaOverlayConfig setDynamicCrop(boolean dynamicCrop) {
        this.dynamicCrop = dynamicCrop;
        return this;
    }

    public CropIwaOverlayConfig setShouldDrawGrid(boolean shouldDrawGrid) {
        this.shouldDrawGrid = shouldDrawGrid;
        return this;
    }

    public CropIwaOverlayConfig setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        return this;
    }

    public CropIwaOverlayConfig setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    /**
     * Runs the one Runnable given to the constructor, whereas CropIwa's apply calls each listener
     * added with addConfigChangeListener.
     */
    public void apply() {
        onApply.run();
    }

    public CropIwaShape getCropShape() {
        return cropShape;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public boolean shouldDrawGrid() {
        return shouldDrawGrid;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }
}
