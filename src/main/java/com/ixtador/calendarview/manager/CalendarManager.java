package com.ixtador.calendarview.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewTreeObserver;

import com.ixtador.calendarview.CalendarView;
import com.ixtador.calendarview.Month;
import com.ixtador.calendarview.Week;
import com.ixtador.calendarview.ui.CalendarLayout;
import com.ixtador.calendarview.ui.WeekLayout;

/**
 * Holds the three LEFT/CENTER/RIGHT slots of layouts, months and weeks, indexed by
 * Position.value(), plus the current swipe direction, state and colors.
 */
public class CalendarManager {
	
	private final Context mContext;
	private final CalendarLayout[] mLayouts = new CalendarLayout[3];
	private final Month[] mMonths = new Month[3];
	private final Week[] mWeeks = new Week[3];
	private final WeekLayout.OnSelectedDayListener mListener;
	private CalendarView.SwipeDirection mSwipeDirection;
	private State mState = State.MONTH;
	
	private int mDayTextColor = Color.BLACK;
	private int mSelectedDayColor = Color.LTGRAY;
	private int mWeekdayTextColor = Color.BLACK;
	private int mDisabledDayTextColor = Color.GRAY;
	private int mBackgroundColor = Color.WHITE;
	
	public CalendarManager(Context context, WeekLayout.OnSelectedDayListener listener) {
		mContext = context;
		mListener = listener;
	}
	
	public Context getContext() {
		return mContext;
	}

	/**
	 * Set the instance of a {@link CalendarLayout} located in the <code>position</code>.
	 * 
	 * @param layout
	 * @param position
	 */
	public void setCalendarLayout(CalendarLayout layout, Position position) {
		// Registering a layout also binds it to this manager and tells it which slot it occupies.
		layout.setCalendarManager(this);
		layout.setPosition(position);
		mLayouts[position.value()] = layout;
	}
	
	/**
	 * Get the instance of a {@link CalendarLayout} located in the <code>position</code>
	 * @param position
	 * @return
	 */
	public CalendarLayout getCalendarLayout(Position position) {
		return mLayouts[position.value()];
	}
	
	/**
	 * Set the instance of a {@link Month} located in the <code>position</code>
	 * @param month
	 * @param position
	 */
	public void setMonth(Month month, Position position) {
		mMonths[position.value()] = month;
	}
	
	/**
	 * Get the instance of a {@link Month} located in the <code>position</code>
	 * @param position
	 */
	public Month getMonth(Position position) {
		return mMonths[position.value()];
	}
	
	/**
	 * Set the instance of a {@link Week} located in the <code>position</code>
	 * @param week
	 * @param position
	 */
	public void setWeek(Week week, Position position) {
		mWeeks[position.value()] = week;
	}
	
	/**
	 * Get the instance of a {@link Week} located in the <code>position</code>
	 * @param position
	 */
	public Week getWeek(Position position) {
		return mWeeks[position.value()];
	}
	
	/**
	 * Set the direction of the swipe.
	 */
	public void setSwipeDirection(CalendarView.SwipeDirection direction) {
		mSwipeDirection = direction;
	}
	
	/**
	 * Get the direction of the swipe.
	 */
	public CalendarView.SwipeDirection getSwipeDirection() {
		return mSwipeDirection;
	}
	
	/**
	 * Shift all instances right (i.e. LEFT position, CENTER position, RIGHT position).
	 */
	public void shiftRight() {
		// CalendarLayouts
		mLayouts[2] = mLayouts[1];
		mLayouts[1] = mLayouts[0];
		mLayouts[0] = null;

		// Only the list for the current state is shifted; the other keeps its old slots until
		// refilled, e.g. by fillWeeksFromMonths.
		if (getState() == State.MONTH) {
			shiftMonthsRight();			
		} else {
			shiftWeeksRight();
		}
	}
	
	public void shiftLeft() {
		// CalendarLayouts
		mLayouts[0] = mLayouts[1];
		mLayouts[1] = mLayouts[2];
		mLayouts[2] = null;
		
		if (getState() == State.MONTH) {
			shiftMonthsLeft();
		} else {
			shiftWeeksLeft();
		}
	}
	
	public void shiftMonthsRight() {
		// Months
		mMonths[2] = mMonths[1];
		mMonths[1] = mMonths[0];
		mMonths[0] = null;
	}
	
	public void shiftMonthsLeft() {
		// Months
		mMonths[0] = mMonths[1];
		mMonths[1] = mMonths[2];
		mMonths[2] = null;
	}
	
	public void shiftWeeksRight() {
		// Weeks
		mWeeks[2] = mWeeks[1];
		mWeeks[1] = mWeeks[0];
		mWeeks[0] = null;
	}
	
	public void shiftWeeksLeft() {
		// Weeks
		mWeeks[0] = mWeeks[1];
		mWeeks[1] = mWeeks[2];
		mWeeks[2] = null;
	}
	
	public void setState(State state) {
		mState = state;
	}
	
	public void onSelectedDay(WeekLayout layout, int day) {
		mListener.onSelectedDay(layout, day);
	}
	
	/**
	 * Get the current state of the calendar: Month, Week, etc.
	 * @return the current state of the calendar
	 */
	public State getState() {
		return mState;
	}
	
	public int getWeekOfMonth() {
		// Throws if no CENTER month has been set.
		return mMonths[Position.CENTER.value()].getSelectedWeekOfMonth();
	}
	
	/**
	 * Toggle the state of the calendar (i.e. WEEK -> MONTH or MONTH -> WEEK)
	 */
	public void toggleState() {
		if (getState() == State.MONTH) {
			setState(State.WEEK);
		} else {
			setState(State.MONTH);
		}
		
		// Every slot must hold a layout here, or this loop throws.
		for (CalendarLayout layout : mLayouts) {
			layout.toggleState();
			
		}

		// Fill the values in LEFT and RIGHT positions based on the CENTER position (i.e. current month, current week)
		fillWeeksFromMonths();
		
		layoutFromState();
	}
	
	/**
	 * Layout the center CalendarLayout based on the current state.
	 */
	public void layoutFromState() {		
		if (getState() == State.MONTH) {
			// The month is laid out first, and the animation waits for the next global layout so
			// it runs with measured sizes; the listener removes itself so it fires only once.
			mLayouts[1].layoutFromMonth(true, mMonths[1]);
			final ViewTreeObserver vto = mLayouts[1].getViewTreeObserver();  
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					vto.removeGlobalOnLayoutListener(this);    
					mLayouts[1].animateToMonth();
				}
			});
		} else {
			mLayouts[Position.CENTER.value()].animateToWeek(false, 
				new CalendarLayout.OnAnimationCompleteListener() {
					@Override
					public void onAnimationCompleted() {
						// Layout the weeks in the appropriate CalendarLayout
						for (int i = 0; i < mLayouts.length; i++) {
							// Runs only after the collapse animation, and needs all three layouts
							// and weeks present.
							mLayouts[i].layoutFromWeek(mWeeks[i]);
						}
					}
				}
			);
		}
	}
	
	public int getDayTextColor() {
		return mDayTextColor;
	}
	
	public void setDayTextColor(int color) {
		mDayTextColor = color;
	}
	
	public int getSelectedDayColor() {
		return mSelectedDayColor;
	}
	
	public void setSelectedDayColor(int color) {
		mSelectedDayColor = color;
	}
	
	public int getWeekdayTextColor() {
		return mWeekdayTextColor;
	}
	
	public void setWeekdayTextColor(int color) {
		mWeekdayTextColor = color;
	}
	
	public int getDisabledDayTextColor() {
		return mDisabledDayTextColor;
	}
	
	public void setDisabledDayTextColor(int color) {
		mDisabledDayTextColor = color;
	}
	
	public int getBackgroundColor() {
		return mBackgroundColor;
	}
	
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}
	
	private void fillWeeksFromMonths() {
		Month currentMonth = getMonth(Position.CENTER);

		if (currentMonth != null) {
			int wom = getWeekOfMonth();
			int numWeeks = currentMonth.getNumOfWeeksInMonth();
			
			// When the selected week is the first of the month, the previous week is taken from
			// the LEFT month at index count - 2, the second last, which this code treats as the
			// week before; e.g. a five-week LEFT month gives index 3.
			if (wom == 0) {
				// Get the week before the selected week (which is located in a different month)
				Month leftMonth = getMonth(Position.LEFT);
				if (leftMonth != null) {
					int oldNumWeeks = leftMonth.getNumOfWeeksInMonth();
					Week leftWeek = leftMonth.getWeeks().get(oldNumWeeks - 2);
					setWeek(leftWeek, Position.LEFT);
				}
			} else {						
				Week leftWeek = currentMonth.getWeeks().get(wom - 1);
				setWeek(leftWeek, Position.LEFT);
			}
	
			// When the selected week is the last of the month, the next week is the one after it,
			// which is the RIGHT month's second row when this row already holds its first days.
			if (wom + 1 == numWeeks) {
				Month rightMonth = getMonth(Position.RIGHT); 
				if (rightMonth != null) {
					Week rightWeek = currentMonth.getWeeks().get(wom).plusOne();
					setWeek(rightWeek, Position.RIGHT);
				}
			} else {
				Week rightWeek = currentMonth.getWeeks().get(wom + 1);
				setWeek(rightWeek, Position.RIGHT);
			}
			
			// The CENTER week is always the selected week of the CENTER month; if that month is
			// null no week slot changes.
			Week week = currentMonth.getWeeks().get(wom);
			setWeek(week, Position.CENTER);
		}
	}

	public static enum Position {
		LEFT(0),
		CENTER(1),
		RIGHT(2);
		
		private int mPosition;
		
		Position(int value) {
			mPosition = value;
		}
		
		public int value() {
			return mPosition;
		}
		
		/**
		 * Maps a pager index to a slot; anything outside 0..2 gives null.
		 */
		public static Position getPosition(int level) {
			switch (level) {
			case 0:
				return LEFT;
			case 1:
				return CENTER;
			case 2:
				return RIGHT;
			default:
				return null;
			}
		}
	}
	
	public static enum State {
		MONTH,
		WEEK;
	}
}
