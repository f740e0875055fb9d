/*
 * Converts 0–255 red, green and blue values into a three-element array of hue in degrees,
 * saturation from 0 to 1 and brightness from 0 to 1.
 */
package com.obrevio.famcal.helper;

import java.util.Arrays;

public class ColorUtil {
    public static float[] rgb2hsb(int r, int g, int b) {
        int[] rgbArr = {r, g, b};
        Arrays.sort(rgbArr);
        int max = rgbArr[2];
        int min = rgbArr[0];

        float hsv[] = new float[3];
        hsv[2] = max / 255.0f;
        hsv[1] = max != 0 ? (max - min) / (float) max : 0;

        if (max == min) {
            // gray: hue is undefined, use 0
            hsv[0] = 0;
        } else if (max == r && g >= b) {
            hsv[0] = 0 + (g - b) * 60f / (max - min);
        } else if (max == r && g < b) {
            // A red-dominant color leaning to blue wraps the hue below 360. For example, r=255,
            // g=0, b=128 gives 360 − 128·60/255 ≈ 329.9.
            hsv[0] = 360 + (g - b) * 60f / (max - min);
        } else if (max == g) {
            hsv[0] = 120f + (b - r) * 60f / (max - min);
        } else if (max == b) {
            hsv[0] = 240f + (r - g) * 60f / (max - min);
        }
        return hsv;
    }
}
