/*
 * Loads the selected_day drawable once per instance and tints it with the manager's selected-day
 * color for callers of getDrawable.
 */
package com.ixtador.calendarview.ui;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.ixtador.calendarview.R;
import com.ixtador.calendarview.manager.CalendarManager;

public class SelectedDayOverlay {

	private Drawable mDrawable;

	public SelectedDayOverlay(CalendarManager calendarManager) {
		Resources resources = calendarManager.getContext().getResources();

		mDrawable = resources.getDrawable(R.drawable.selected_day);

		if (mDrawable != null) {
			// SRC_ATOP paints the filter color only where the drawable is opaque, so its shape
			// stays and only its color changes.
			mDrawable.setColorFilter(calendarManager.getSelectedDayColor(), PorterDuff.Mode.SRC_ATOP);
		}
	}

	public Drawable getDrawable() {
		return this.mDrawable;
	}
}
