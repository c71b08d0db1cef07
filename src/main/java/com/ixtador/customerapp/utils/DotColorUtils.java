package com.ixtador.customerapp.utils;

import android.text.TextUtils;

import com.ixtador.customerapp.R;

/**
 * Maps a menu item's dot value to its coloured dot. Schools with a nutrition program show the
 * program's dots; schools without one show plain dots.
 */
public class DotColorUtils {

    public enum DotColor {
        GREEN(R.drawable.dot_green, R.drawable.dot_green_plain),
        YELLOW(R.drawable.dot_yellow, R.drawable.dot_yellow_plain),
        RED(R.drawable.dot_red, R.drawable.dot_red_plain),
        /**
         * No colour has no program variant, so both slots use the same drawable.
         */
        NONE(R.drawable.dot_none, R.drawable.dot_none);

        private final int mProgramResId;
        private final int mPlainResId;

        DotColor(int programResId, int plainResId) {
            mProgramResId = programResId;
            mPlainResId = plainResId;
        }

        public int getDotColorResId(String nutritionProgram) {
            // Null and empty both count as no nutrition program.
            return TextUtils.isEmpty(nutritionProgram) ? mPlainResId : mProgramResId;
        }
    }

    /**
     * 0 is green, 1 yellow and 2 red; any other value has no colour.
     */
    public static DotColor getDotColor(int dot) {
        // Negative values and values above 2 fall through to NONE.
        switch (dot) {
            case 0:
                return DotColor.GREEN;
            case 1:
                return DotColor.YELLOW;
            case 2:
                return DotColor.RED;
            default:
                return DotColor.NONE;
        }
    }
}
