/*
 * Caches the Raleway bold Typeface for the whole process: the asset is read once, while sTypeface
 * is still null, and every later call returns that object.
 */
package com.ixtador.customerapp.ui.typeface;

import android.content.Context;
import android.graphics.Typeface;

public class RalewayBold {

    private static Typeface sTypeface;

    private RalewayBold() {}

    public static Typeface getInstance(Context context) {

        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(
                    context.getAssets(),
                    TypefaceFactory.TypefaceOption.RALEWAY_BOLD.getTypefaceAssetPath()
            );
        }

        return sTypeface;
    }

}
