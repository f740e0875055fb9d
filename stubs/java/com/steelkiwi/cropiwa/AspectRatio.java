// Stand-in for com.steelkiwi.cropiwa.AspectRatio of the CropIwa image cropper (not served by any registry).
package com.steelkiwi.cropiwa;

public class AspectRatio {
    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getRatio() {
        return (float) width / height;
    }
}
