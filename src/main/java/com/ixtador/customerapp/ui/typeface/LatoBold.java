/*
 * Loads the Lato bold font from assets the first time getInstance runs and returns the same cached
 * Typeface on every later call.
 */
package com.ixtador.customerapp.ui.typeface;

import android.content.Context;
import android.graphics.Typeface;

public class LatoBold {

    private static Typeface sTypeface;

    private LatoBold() {}

    public static Typeface getInstance(Context context) {

        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(
                    context.getAssets(),
                    TypefaceFactory.TypefaceOption.LATO_BOLD.getTypefaceAssetPath()
            );
        }

        return sTypeface;
    }

}
