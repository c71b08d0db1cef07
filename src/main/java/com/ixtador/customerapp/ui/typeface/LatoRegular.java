/*
 * Creates the Lato regular Typeface from its asset path on first use and keeps it in a static
 * field, so any context passed on a later call goes unused.
 */
package com.ixtador.customerapp.ui.typeface;

import android.content.Context;
import android.graphics.Typeface;

public class LatoRegular {

    private static Typeface sTypeface;

    private LatoRegular() {}

    public static Typeface getInstance(Context context) {

        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(
                    context.getAssets(),
                    TypefaceFactory.TypefaceOption.LATO_REGULAR.getTypefaceAssetPath()
            );
        }

        return sTypeface;
    }

}
