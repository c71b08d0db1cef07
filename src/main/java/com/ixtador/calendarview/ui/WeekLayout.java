/*
 * Inflates one calendar week row from the week layout, puts the day numbers from a Week into its
 * child text views, and tracks which day is highlighted. A tap stores the child's index in the
 * Week and passes it to the listener, but does not repaint; highlighting changes only through
 * setSelectedDay and clearSelectedDays. setSelectedDay clears every child first, so at most one
 * day carries the selection overlay. Construction selects and reports a day that matches today's
 * date.
 */
package com.ixtador.calendarview.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtador.calendarview.R;
import com.ixtador.calendarview.Week;
import com.ixtador.calendarview.manager.CalendarManager;

import java.util.LinkedList;

import org.joda.time.LocalDate;

public class WeekLayout {

	private final CalendarManager mManager;
	private final ViewGroup mParent;
	private final Week mWeek;
	private final OnSelectedDayListener mListener;
	private View mView;

	public interface OnSelectedDayListener {
		public void onSelectedDay(WeekLayout weekLayout, int day);
	}

	public WeekLayout(CalendarManager manager, ViewGroup parent, Week weekData, OnSelectedDayListener listener) {
		mManager = manager;
		mParent = parent;
		mWeek = weekData;
		mListener = listener;
		init();
	}

	public View getView() { return mView; }
	
	public void setBackgroundColor(int color) {
		View view = getView();
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	/**
	 * An index outside 0 to childCount-1 still runs the clear step, so the row is left plain and
	 * the Week is marked unselected; for example, index 7 on a seven-child row.
	 */
	public void setSelectedDay(int dayIndex) { 
		clearSelectedDays();
		
		ViewGroup view = (ViewGroup) getView();
		
		if (view != null && (dayIndex >= 0 && dayIndex < view.getChildCount())) {
			TextView day = (TextView) view.getChildAt(dayIndex);
			day.setTextColor(Color.BLACK);
			// A new overlay is built on each call from the manager's settings, while cleared days
			// get no background at all.
			day.setBackgroundDrawable(new SelectedDayOverlay(mManager).getDrawable());
			mWeek.setSelected(true);
		}
	}
	
	public void clearSelectedDays() {
		ViewGroup view = (ViewGroup) getView();
		
		if (view != null) {
			int childCount = view.getChildCount();
			
			
			for (int i = 0; i < childCount; i++) {
				TextView day = (TextView) view.getChildAt(i);
				day.setTextColor(mManager.getDayTextColor());
				day.setBackgroundDrawable(null);
			}
			mWeek.setSelected(false);			
		}
	}
	
	public LocalDate getDateForSelectedDay() { return mWeek.getDateForSelectedDay(); }

	private View inflate() {
		LayoutInflater inflater = LayoutInflater.from(mManager.getContext());
		return inflater.inflate(R.layout.week, mParent, false);
	}
	
	private boolean init() {
		mView = inflate();
		
		if (mView == null) {
			return false;
		}
		
		ViewGroup view = (ViewGroup) mView;
		
		LinkedList<Integer> daysInWeek = mWeek.getDays();
		
		LocalDate now = LocalDate.now();
		
		int childCount = view.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			TextView day = (TextView) view.getChildAt(i);
			// The tag is the child's position, which lets the shared click logic recover it; it
			// must match the index that setSelectedDay uses.
			day.setTag(Integer.valueOf(i));
			day.setTextColor(mManager.getDayTextColor());
			day.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// this works since TextView is Tagged with integer index of view within the week layout
					Integer tagValue = (Integer) v.getTag();
					mWeek.setSelectedDayIndex(tagValue);
					if (mListener != null) {
						mListener.onSelectedDay(WeekLayout.this, tagValue);
					} // if
				}
			});
			// daysInWeek needs at least as many entries as the row has children, or get(i) throws
			// IndexOutOfBoundsException.
			String dayValue = daysInWeek.get(i).toString();
			if (dayValue != null) {
				day.setText(dayValue);
			}
			
			// The year, month and day are all compared, so only the real "today" is marked.
			if ((now.getYear() == mWeek.getMonth().toLocalDate().getYear()) && (now.getMonthOfYear() == mWeek.getMonth().toLocalDate().getMonthOfYear()) && (now.getDayOfMonth() == daysInWeek.get(i).intValue())) {
				mWeek.setSelectedDayIndex(i);
				mWeek.setSelected(true);
			} // if
		} // for
		
		// This is also true when the Week was already selected before this layout was built, so a
		// stored selection is repainted and reported to the manager as well.
		if (mWeek.isSelected()) {
			setSelectedDay(mWeek.getSelectedDayIndex());
			mManager.onSelectedDay(WeekLayout.this, mWeek.getSelectedDayIndex());
		}
		
		return true;
	}
}
