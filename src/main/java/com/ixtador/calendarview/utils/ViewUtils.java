/*
 * Converts a dp length to pixels using the display density; 16dp at density 2.0 gives 32px.
 */
package com.ixtador.calendarview.utils;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtils {
	public static float convertDpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
