package com.ixtador.customerapp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ViewUtils {

    /**
     * The result is in pixels and scales with screen density; 8dp at density 2.0 gives 16f.
     */
    public static float dpToPx(Resources resources, float dp) {
        // The result is fractional and rounding is left to the caller. 1.5dp at density 1.5 gives
        // 2.25f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Width of the screen in pixels.
     */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
