/*
 * Maps each font choice to its asset path and hands out the matching cached Typeface. getTypeface
 * switches on the option and delegates to that font's holder class. The holder reads its path back
 * from the same enum, so each font file is loaded once and then shared.
 */
package com.ixtador.customerapp.ui.typeface;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceFactory {

    public enum TypefaceOption {

        RALEWAY_REGULAR("fonts/Raleway_Regular.ttf"),
        RALEWAY_BOLD(   "fonts/Raleway_Bold.ttf"),

        LATO_REGULAR(   "fonts/Lato_Regular.ttf"),
        LATO_LIGHT(     "fonts/Lato_Light.ttf"),
        LATO_BOLD(      "fonts/Lato_Bold.ttf"),
        ;

        private String mTypefaceAssetPath;

        TypefaceOption(String typefaceAssetPath) {
            mTypefaceAssetPath = typefaceAssetPath;
        }

        public String getTypefaceAssetPath() {
            return mTypefaceAssetPath;
        }

    }

    public static Typeface getTypeface(Context context, TypefaceOption option) {

        Typeface typeface = null;

        // A null option throws NullPointerException at the switch, and a constant with no case
        // here would return null.
        switch (option) {

            case RALEWAY_REGULAR:
                typeface = RalewayRegular.getInstance(context);
                break;

            case RALEWAY_BOLD:
                typeface = RalewayBold.getInstance(context);
                break;

            case LATO_REGULAR:
                typeface = LatoRegular.getInstance(context);
                break;

            case LATO_LIGHT:
                typeface = LatoLight.getInstance(context);
                break;

            case LATO_BOLD:
                typeface = LatoBold.getInstance(context);
                break;

        }

        return typeface;
    }




}
