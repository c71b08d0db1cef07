/*
 * Holds a static helper that divides a pixel count by the display density; for example, 300 px at
 * density 2.0 gives 150 dp.
 */
package com.ixtador.sageeffects.utils;

import android.content.Context;

public class ViewUtils {

    /**
     * Convert pixels to density-independent pixels.
     */
    public static float pxToDp(Context context, float pixels) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }

}
