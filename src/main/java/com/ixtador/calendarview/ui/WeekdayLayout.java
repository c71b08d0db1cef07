/*
 * Builds the row of one-letter weekday headings from the weekdays layout, starting with Sunday.
 * Each child text view gets the given color and a letter chosen by its position. The view is
 * inflated once in the constructor and exposed through getView.
 */
package com.ixtador.calendarview.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtador.calendarview.R;

public class WeekdayLayout {

	private final ViewGroup mParent;
	private final Context mContext;
	private final int mTextColor;
	private View mView;

	public WeekdayLayout(Context context, ViewGroup parent, int textColor) {
		mContext = context;
		mParent = parent;
		mTextColor = textColor;
		init();
	}

	public View getView() { return mView; }
	
	private View inflate() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		return inflater.inflate(R.layout.weekdays, mParent, false);
	}
	
	private boolean init() {
		mView = inflate();
		
		if (mView == null) {
			return false;
		}
		
		ViewGroup view = (ViewGroup) mView;
		
		int childCount = view.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			TextView day = (TextView) view.getChildAt(i);
			
			day.setTextColor(mTextColor);
			
			// Positions start at 0 but the mapping starts at 1: child 0 gets 1 (S) and child 1
			// gets 2 (M), while an eighth or later child gets null and keeps its layout text.
			String dayValue = getStringForWeekday(i + 1);
			if (dayValue != null) {
				day.setText(dayValue);
			}
		}
		
		return true;
	}
	
	public void setBackgroundColor(int color) {
		View view = getView();
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}
	
	/**
	 * Days 1 and 7 both give S, and 3 and 5 both give T.
	 */
	private String getStringForWeekday(int day) {
		switch (day) {
		case 1:
		case 7:
			return "S";
		case 2:
			return "M";
		case 3:
		case 5:
			return "T";
		case 4:
			return "W";
		case 6:
			return "F";
		default:
			return null;
		}
	}
}
