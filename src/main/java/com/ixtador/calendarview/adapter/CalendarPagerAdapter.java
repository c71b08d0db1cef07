/*
 * Builds the calendar pages for a three-page pager whose LEFT, CENTER and RIGHT slots are held in
 * the shared CalendarManager. The first three calls to instantiateItem fill CENTER, then LEFT,
 * then RIGHT from the months or weeks already stored in the manager. Each later call reads the
 * swipe direction, shifts the manager's arrays one slot, and derives the new neighbour from the
 * CENTER item with minusOne or plusOne. After every page is built, the listener receives the
 * CENTER month.
 */
package com.ixtador.calendarview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixtador.calendarview.CalendarView.SwipeDirection;
import com.ixtador.calendarview.Month;
import com.ixtador.calendarview.Week;
import com.ixtador.calendarview.manager.CalendarManager;
import com.ixtador.calendarview.manager.CalendarManager.Position;
import com.ixtador.calendarview.manager.CalendarManager.State;
import com.ixtador.calendarview.ui.CalendarLayout;

public class CalendarPagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final CalendarManager mManager;
	private final OnDateChangedListener mListener;
	
	/**
	 * The first three instantiations use counted setup: the counter runs 0, 1, 2, and the flag is
	 * cleared on the third call.
	 */
	private boolean mIsInitial = true;
	private int mInitialAddCount = 0;

	public CalendarPagerAdapter(Context context, CalendarManager manager, OnDateChangedListener onDateListener) {
		mContext = context;
		mManager = manager;
		mListener = onDateListener;
	}
	
	@Override
	public Object instantiateItem(ViewGroup containerView, int position) {
		CalendarLayout layout = new CalendarLayout(mContext);
		layout.setCalendarManager(mManager);
		
		Position pos = Position.CENTER;
		State state = mManager.getState();
		Month month = mManager.getMonth(pos);
		Week week = mManager.getWeek(pos);

		if (mIsInitial) {
			// The slot is chosen by call count, not by the position argument: the first call gets
			// CENTER, the second LEFT, the third RIGHT.
			switch (mInitialAddCount) {
			case 0:
				pos = Position.CENTER;
				month = mManager.getMonth(pos);
				week = mManager.getWeek(pos);
				break;
			case 1:
				pos = Position.LEFT;
				month = mManager.getMonth(pos);
				week = mManager.getWeek(pos);
				break;
			case 2:
				pos = Position.RIGHT;
				month = mManager.getMonth(pos);
				week = mManager.getWeek(pos);
				break;
			}
			
			if (mInitialAddCount == 2) {
				mIsInitial = false;
			}
			
			// If the slot's month or week is null, neither branch lays anything out, but the empty
			// layout is still registered below.
			if (state == State.MONTH && month != null) {
				layout.layoutFromMonth(false, month);
			} else if (state == State.WEEK && week != null) {
				layout.layoutFromWeek(week);
			}
			
			mManager.setCalendarLayout(layout, pos);
			mInitialAddCount++;
		} else {			
			// Any direction other than LEFT, including null, takes the RIGHT branch.
			SwipeDirection direction = mManager.getSwipeDirection();
			month = null;
			week = null;

			if (direction == SwipeDirection.LEFT) {
				// After this shift, CENTER holds what was LEFT and the LEFT slot is cleared, so
				// the new LEFT page is one step before the new CENTER.
				mManager.shiftRight();
				pos = Position.LEFT;
				
				// Derive the new LEFT item from the one now in the CENTER position
				Month oldMonth = mManager.getMonth(Position.CENTER);
				Week oldWeek = mManager.getWeek(Position.CENTER);
				
				if (mManager.getState() == State.MONTH) {
					if (oldMonth != null) {
						month = oldMonth.minusOne();
					}
				} else {
					// Set the old week's Month in the CENTER for the next time
					// the user toggles the state
					if (oldWeek != null) {
						mManager.setMonth(oldWeek.getMonth(), Position.CENTER);
						week = oldWeek.minusOne();
					}
					month = oldMonth;
				}
			} else {
				// Mirrors the LEFT case: the old RIGHT item becomes CENTER and the cleared RIGHT
				// slot receives the item one step after it.
				mManager.shiftLeft();
				pos = Position.RIGHT;
				
				// Derive the new RIGHT item from the one now in the CENTER position
				Month oldMonth = mManager.getMonth(Position.CENTER);
				Week oldWeek = mManager.getWeek(Position.CENTER);
				
				if (mManager.getState() == State.MONTH) {
					if (oldMonth != null) {
						month = oldMonth.plusOne();
					}
				} else {
					// Set the old week's Month in the CENTER for the next time
					// the user toggles the state
					if (oldWeek != null) {
						mManager.setMonth(oldWeek.getMonth(), Position.CENTER);
						week = oldWeek.plusOne();
					}
					month = oldMonth;
				}
			}
			
			// The month or week is stored in the new slot only when it is non-null; otherwise the
			// slot keeps the null left by the shift.
			if (mManager.getState() == State.MONTH) {
				if (month != null) {
					layout.layoutFromMonth(false, month);
					mManager.setMonth(month, pos);
				}
			} else {
				if (week != null) {
					layout.layoutFromWeek(week);
					mManager.setWeek(week, pos);
				}
			}
			
			// The layout is registered even when nothing was laid out, so the shifted-out layout
			// slot is always refilled.
			mManager.setCalendarLayout(layout, pos);
		}
		
		// The page on screen is the CENTER one, whichever neighbour was just built.
		mListener.onDateChanged(mManager.getMonth(Position.CENTER));
		
		// The returned key is the view itself, which is why isViewFromObject compares by identity.
		containerView.addView(layout);
		
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup containerView, int position, Object object) {
		// The object is the CalendarLayout that instantiateItem returned.
		containerView.removeView((View) object);
	}

	public CalendarLayout getItem(int position) {
		// Indices outside 0 to 2 have no Position, so this returns null.
		Position pos = Position.getPosition(position);
		if (pos != null) {
			return mManager.getCalendarLayout(pos);
		}
		return null;
	}
	
	@Override
	public int getCount() {
		// Only LEFT, CENTER and RIGHT pages exist; InfinitePagerAdapter can wrap this adapter to
		// make the count appear endless.
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

    public static interface OnDateChangedListener {
        public void onDateChanged(Month month);
    }
}
