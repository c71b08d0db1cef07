/*
 * TextView that measures with its width spec for both dimensions, so its measured height follows
 * the width it is given, making each day cell square when that width is exact.
 */
package com.ixtador.calendarview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DayTextView extends TextView {

	public DayTextView(Context context) {
		super(context);
	}

	public DayTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DayTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
