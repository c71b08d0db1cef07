/*
 * Lays out a calendar as a vertical stack: a weekday header row as child 0, then one row per week,
 * each backed by a WeekLayout kept in mWeekViews in the same order, so week index w sits at child
 * w + 1. layoutFromMonth and layoutFromWeek rebuild that stack from scratch and add no rows until
 * a CalendarManager has been set. Day taps come back through onSelectedDay, which leaves the
 * tapped row as the only one holding a selection and forwards the tap to the manager.
 * animateToWeek collapses the month onto the selected week with translate animations, and
 * animateToMonth first snaps to that collapsed layout and then slides the rows back out.
 */
package com.ixtador.calendarview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.ixtador.calendarview.Month;
import com.ixtador.calendarview.Week;
import com.ixtador.calendarview.manager.CalendarManager;
import com.ixtador.calendarview.manager.ResizeManager;
import com.ixtador.calendarview.utils.ViewUtils;

import java.util.LinkedList;

public class CalendarLayout extends LinearLayout implements WeekLayout.OnSelectedDayListener {

	/**
	 * Called once, when the last animation of a collapse sequence ends; animateToMonth uses it to
	 * start the expanding phase.
	 */
	public interface OnAnimationCompleteListener{
		void onAnimationCompleted();
	}

	/**
	 * Length of each translate phase; animateToWeek uses 0 instead when asked to skip the visible
	 * animation.
	 */
	private static final int ANIMATION_DURATION = 300; // ms
	/**
	 * Extra bottom margin under the single row shown by layoutFromWeek, converted to pixels when
	 * that row is laid out.
	 */
	private static final int WEEK_STATE_PADDING = 4; // dp

	private CalendarManager mCalendarManager;
	/**
	 * Starts as MONTH; toggleState only flips this value and moves no views.
	 */
	private CalendarManager.State mState;
	/**
	 * Stays null until setPosition is called, and getWeeksView returns null while it is.
	 */
	private CalendarManager.Position mPosition;

	private ResizeManager mResizeManager;

	/**
	 * Week rows in display order without the header, so entry i corresponds to child i + 1.
	 */
	private LinkedList<WeekLayout> mWeekViews;
	private View mWeekdaysView;

	public CalendarLayout(Context context) {
		this(context, null);
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mState = CalendarManager.State.MONTH;
		mWeekViews = new LinkedList<>();

		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void removeAllViews() {
		// Dropping the cached header and row list keeps mWeekViews aligned with the children after
		// each rebuild; both layout methods rely on this by calling removeAllViews first.
		mWeekdaysView = null;
		mWeekViews.clear();
		super.removeAllViews();
	}

	@Override
	public void onSelectedDay(WeekLayout weekLayout, int selectedDay) {
		if (this.mCalendarManager != null) {
			// Clear selected days
			for (WeekLayout v : mWeekViews) {
				// Only the tapped row keeps a selection and every other row is cleared, so at most
				// one day is highlighted across the whole layout.
				if (v == weekLayout) {
					v.setSelectedDay(selectedDay);
				} else {
					v.clearSelectedDays();
				}
			}
		}
		this.mCalendarManager.onSelectedDay(weekLayout, selectedDay);
	}

	public void setCalendarManager (CalendarManager calendarManager) {
		this.mCalendarManager = calendarManager;
		// Each call builds a fresh ResizeManager bound to this layout.
		this.mResizeManager = new ResizeManager(this);
	}

	public CalendarManager getCalendarManager() {
		return this.mCalendarManager;
	}

	public void setPosition(CalendarManager.Position position) {
		this.mPosition = position;
	}

	public CalendarManager.Position getPosition() {
		return this.mPosition;
	}

	public void setState(CalendarManager.State state) {
		this.mState = state;
	}

	public CalendarManager.State getState() {
		return this.mState;
	}

	public void layoutFromMonth(boolean shouldHideExcessWeeks, Month month) {
		// Must clear all prior views before laying out
		removeAllViews();
		layoutWeekdays();
		// Without a manager the layout stays empty, because layoutWeekdays also adds nothing in
		// that case.
		if (mCalendarManager == null) {
			return;
		}

		// Zero-based index of the selected week; it is the only row left visible when excess weeks
		// are hidden.
		int currentWeek = mCalendarManager.getWeekOfMonth();

		setBackgroundColor(mCalendarManager.getBackgroundColor());

		int weeksInMonth = month.getNumOfWeeksInMonth();

		// Only the first getNumOfWeeksInMonth weeks are laid out, even if the month's week list
		// holds more.
		for (int i = 0; i < weeksInMonth; i++) {
			Week w = month.getWeeks().get(i);
			WeekLayout wL = new WeekLayout(mCalendarManager, this, w, this);
			wL.setBackgroundColor(mCalendarManager.getBackgroundColor());

			View v = wL.getView();
			// Hide weeks that aren't relevant (this allows animation)
			if (shouldHideExcessWeeks && i != currentWeek) {
				if (v != null) {
					// GONE rows keep their place in mWeekViews and in the child list, which
					// animateToMonth relies on when it makes every child visible again.
					v.setVisibility(GONE);
				}
			}

			mWeekViews.add(wL);
			addView(v);
		}
	}

	public void layoutFromWeek(Week currentWeek) {
		// Must clear all prior views before laying out
		removeAllViews();
		// Add weekdays
		layoutWeekdays();
		if (mCalendarManager == null) {
			return;
		}

		setBackgroundColor(mCalendarManager.getBackgroundColor());

		WeekLayout wL = new WeekLayout(mCalendarManager, this, currentWeek, this);
		wL.setBackgroundColor(mCalendarManager.getBackgroundColor());

		View wV = wL.getView();
		if (wV != null) {
			// The cast assumes the row view already carries LinearLayout params before it is added
			// here.
			LayoutParams lp = (LayoutParams) wV.getLayoutParams();
			lp.bottomMargin = (int) ViewUtils.convertDpToPx(mCalendarManager.getContext(), WEEK_STATE_PADDING);
		}

		mWeekViews.add(wL);
		addView(wV);
	}

	public void animateToMonth() {
		if (mCalendarManager == null) {
			return;
		}

		// Passing true runs the collapse with zero duration, so the rows jump straight to the week
		// layout before the expansion starts in the callback.
		animateToWeek(true, new OnAnimationCompleteListener() {
			@Override
			public void onAnimationCompleted() {
				int currentWeek = mCalendarManager.getWeekOfMonth();

				// Show everything
				for (int i = 0; i < getChildCount(); i++) {
					// Rows hidden by layoutFromMonth are shown again so the expansion has every
					// week to move.
					getChildAt(i).setVisibility(VISIBLE);
				}

				View previousViewView = getChildAt(0);
				View currentWeekView = getChildAt(currentWeek + 1);

				if (previousViewView == null || currentWeekView == null) {
					return;
				}

				// The small elevation draws the header and the selected row above the other rows
				// while those slide behind them.
				ViewCompat.setElevation(previousViewView, 0.01f);
				ViewCompat.setElevation(currentWeekView, 0.01f);

				int currentWeekHeight = currentWeekView.getHeight();
				// Example: 100 px rows, selected week 2 and five weeks (six children) give yAbove
				// 200 and yBelow 400, the offsets the collapse left the rows at.
				int yAboveSelectedWeekDelta = currentWeekHeight * currentWeek;
				int yBelowSelectedWeekDelta = currentWeekHeight * (getChildCount() - 2);

				TranslateAnimation ta;
				// When rows follow the selected week, they first slide from -yBelow back to 0 and
				// the last one's end starts the shared second phase; otherwise only that second
				// phase runs.
				if (currentWeek + 2 < getChildCount()) {
					for (int i = currentWeek + 2; i < getChildCount(); i++) {
						View v = getChildAt(i);
						ta = new TranslateAnimation(0, 0, -yBelowSelectedWeekDelta , 0);
						ta.setDuration(ANIMATION_DURATION);
						ta.setFillBefore(true);
						ta.setFillAfter(true);
						ta.setInterpolator(new AccelerateInterpolator());

						if (i == getChildCount() - 1) {
							ta.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// Second phase: every week row, the selected one included,
									// slides from -yAbove back to its laid-out position.
									for (int i = 1; i < getChildCount(); i++) {
										View vv = getChildAt(i);
										TranslateAnimation ta = new TranslateAnimation(0, 0, -yAboveSelectedWeekDelta, 0);
										ta.setDuration(ANIMATION_DURATION);
										ta.setFillAfter(true);
										ta.setInterpolator(new AccelerateDecelerateInterpolator());
										vv.startAnimation(ta);
									}
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});
						}

						v.startAnimation(ta);
					}
				} else {
					for (int i = 1; i < getChildCount(); i++) {
						View v = getChildAt(i);
						ta = new TranslateAnimation(0, 0, -yAboveSelectedWeekDelta, 0);
						ta.setDuration(ANIMATION_DURATION);
						ta.setFillAfter(true);
						ta.setInterpolator(new AccelerateDecelerateInterpolator());
						v.startAnimation(ta);
					}
				}
			}
		});
	}

	/**
	 * Collapses in two phases: every week row moves up by yAbove so the selected week sits right
	 * under the header, then the rows after it move on to -yBelow behind the raised header and
	 * selected row. The listener fires once, after the last animation, and is never called when
	 * the manager or the needed children are missing.
	 */
	public void animateToWeek (boolean shouldDisableAnimation, OnAnimationCompleteListener listener) {
		if (mCalendarManager == null) {
			return;
		}

		int scrollTo = mCalendarManager.getWeekOfMonth();
		final int selectedWeek = scrollTo;

		View previousViewView = getChildAt(0);
		// Child selectedWeek + 1 is the selected row because child 0 is the header; a null here
		// ends the method without animating.
		View currentWeekView = getChildAt(selectedWeek + 1);

		if (previousViewView == null || currentWeekView == null) {
			return;
		}

		ViewCompat.setElevation(previousViewView, 0.01f);
		ViewCompat.setElevation(currentWeekView, 0.01f);

		int yAboveSelectedWeekDelta = currentWeekView.getHeight() * selectedWeek;
		// Uses the selected row's height for every row; with six children and 100 px rows this is
		// 400.
		final int yBelowSelectedWeekDelta = currentWeekView.getHeight() * (getChildCount() - 2);

		// Starting at 1 leaves the header row in place.
		for (int i = 1; i < getChildCount(); i++) {
			final View v = getChildAt(i);
			TranslateAnimation a = new TranslateAnimation(0, 0, 0, -yAboveSelectedWeekDelta);
			a.setDuration(shouldDisableAnimation ? 0 : ANIMATION_DURATION);
			// setFillAfter keeps each row drawn at its translated position after the animation
			// ends; the rows' layout positions themselves never change.
			a.setFillAfter(true);
			a.setInterpolator(new AccelerateInterpolator());

			// Only the last row gets a listener, so the next phase starts once, after all rows
			// finish the first move.
			if (i == getChildCount() - 1) {
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if (selectedWeek + 2 < getChildCount()) {
							// Only the last trailing row gets the listener, so the completion
							// callback fires once overall, not once per row below the selected week.
							for (int i = selectedWeek + 2; i < getChildCount(); i++) {
								View vv = getChildAt(i);
								TranslateAnimation aa = new TranslateAnimation(0, 0,
																			   -yAboveSelectedWeekDelta,
																			   -yBelowSelectedWeekDelta);
								aa.setDuration(shouldDisableAnimation ? 0 : ANIMATION_DURATION);
								aa.setFillAfter(true);
								aa.setInterpolator(new AccelerateDecelerateInterpolator());
								if (i == getChildCount() - 1) {
								aa.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										if (listener != null) {
											listener.onAnimationCompleted();
										}
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
								}
								vv.startAnimation(aa);
							}
						} else {
							// With the selected week last in the month no row trails it, so
							// completion is reported right after the first phase.
							if (listener != null) {
								listener.onAnimationCompleted();
							}
						}
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
			v.startAnimation(a);
		}
	}

	/**
	 * Returns the row view for the month's selected week by indexing mWeekViews, or null when no
	 * manager, position or month is available.
	 */
	public View getWeeksView() {
		if (mCalendarManager != null && mPosition != null) {
			Month m = mCalendarManager.getMonth(mPosition);
			if (m != null) {
				int weekOfMonth = m.getSelectedWeekOfMonth();
				return mWeekViews.get(weekOfMonth).getView();
			}
		}
		return null;
	}

	public void toggleState() {
		if (getState() == CalendarManager.State.MONTH) {
			toggleToWeekState();
		} else {
			toggleToMonthState();
		}
	}

	private void toggleToMonthState() {
		setState(CalendarManager.State.MONTH);
	}

	private void toggleToWeekState() {
		setState(CalendarManager.State.WEEK);
	}

	private void layoutWeekdays() {
		if (this.mCalendarManager != null) {
			// The header row is rebuilt on each layout and cached in mWeekdaysView until
			// removeAllViews clears it.
			WeekdayLayout mWeekdayLayout = new WeekdayLayout(getContext(), this,
															 mCalendarManager.getWeekdayTextColor());
			mWeekdayLayout.setBackgroundColor(mCalendarManager.getBackgroundColor());
			mWeekdaysView = mWeekdayLayout.getView();
			addView(mWeekdaysView);
		}
	}


}
