package com.ixtador.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixtador.calendarview.adapter.CalendarPagerAdapter;
import com.ixtador.calendarview.adapter.InfinitePagerAdapter;
import com.ixtador.calendarview.manager.CalendarManager;
import com.ixtador.calendarview.ui.WeekLayout;

import org.joda.time.LocalDate;

public class CalendarView extends ViewPager implements CalendarPagerAdapter.OnDateChangedListener,
    WeekLayout.OnSelectedDayListener {

  /**
   * Callback interface for when the selected date changes
   */
  public interface OnDateChangedListener {
    void onDateChanged(LocalDate date);
  }

  private int mPagePosition = -1;
  private SwipeDirection mSwipeDirection;
  public enum SwipeDirection {
    RIGHT, LEFT
  }

  private CalendarManager mManager;
  private OnDateChangedListener mListener;
  private String mTitle;

  public CalendarView(Context context) {
    this(context, null);
  }

  public CalendarView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mManager = new CalendarManager(getContext(), this);

    TypedArray calendarAttrs = context.getTheme().obtainStyledAttributes(
        attrs, R.styleable.CalendarView, 0, 0);
    try {
      // Set day text color
      mManager.setDayTextColor(calendarAttrs
          .getColor(R.styleable.CalendarView_dayTextColor,
              mManager.getDayTextColor()));

      // Set selected day color
      mManager.setSelectedDayColor(calendarAttrs
          .getColor(R.styleable.CalendarView_selectedDayColor,
              mManager.getSelectedDayColor()));

      // Set weekday text color
      mManager.setWeekdayTextColor(calendarAttrs
          .getColor(R.styleable.CalendarView_weekdayTextColor,
              mManager.getWeekdayTextColor()));

      // Set disabled day text color
      mManager.setDisabledDayTextColor(calendarAttrs
          .getColor(R.styleable.CalendarView_disabledDayTextColor,
              mManager.getDisabledDayTextColor()));

      // Set background color
      mManager.setBackgroundColor(calendarAttrs
          .getColor(R.styleable.CalendarView_backgroundColor,
              mManager.getBackgroundColor()));
    } finally {
      calendarAttrs.recycle();
    }

    init();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // Children are measured with an unspecified height so each reports its natural height; a
      // plain ViewPager would otherwise fill the parent.
      child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      int h = child.getMeasuredHeight();
      if (h > height) height = h;
    }
    // The pager is then forced to the tallest child's height, so switching between month and week
    // pages resizes the view.
    int h2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, h2);
  }

  /**
   * Set the current item on the calendar view and offset it by a position
   * @param item the week position to show
   */
  @Override
  public void setCurrentItem(int item) {
    this.setCurrentItem(item, false);
  }

  /**
   * Set the current item on the calendar view and offset it by a position
   * @param item the week position to show
   */
  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    // An empty adapter gets no offset or modulo, which also avoids a division by zero.
    if (getAdapter().getCount() == 0) {
      super.setCurrentItem(item, smoothScroll);
      return;
    }
    // Adds the infinite adapter's offset (real count times 100) so the pager starts far from
    // position zero and can be swiped both ways. With 3 real pages, item 1 becomes 301.
    super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()), smoothScroll);
  }

  /**
   * Gets the real current item position (without offset).
   * @return The current item position.
   */
  @Override
  public int getCurrentItem() {
      if (getAdapter().getCount() == 0) {
          return super.getCurrentItem();
      }
      int position = super.getCurrentItem();
      if (getAdapter() instanceof InfinitePagerAdapter) {
        // Maps the inflated adapter position back to a real page index, e.g. 301 % 3 = 1.
        position = position % ((InfinitePagerAdapter) getAdapter()).getRealCount();
      } else {
        return super.getCurrentItem();
      }
      return position;
  }

  /**
   * Called when the date changes. Notify the {@link OnDateChangedListener}
   * if there is one.
   */
  @Override
  public void onDateChanged(Month month) {
    if (mListener != null) {
      // The listener receives the selected day of the week marked as selected, or of week 0 when
      // none is marked.
      int index = month.getSelectedWeekOfMonth();
      Week selectedWeek = month.getWeeks().get(index);
      mListener.onDateChanged(selectedWeek.getDateForSelectedDay());
    }
  }

  @Override
  public void onSelectedDay(WeekLayout layout, int index) {
     if (mListener != null) {
         LocalDate date = layout.getDateForSelectedDay();
         // The title is only updated when a listener is set, so getTitle stays null until one is
         // registered and a day is picked.
         mTitle = CalendarUtil.calendarToString(date);
         mListener.onDateChanged(date);
     }
  }

  /**
   * Toggle between month and week view.
   */
  public void toggleState() {
    mManager.toggleState();
  }

  /**
   * Sets listener to call when a date changes.
   */
  public void setOnDateChangedListener(OnDateChangedListener l) {
    mListener = l;
  }

  /**
   * Returns the title of the last selected date
   * @return the title or null if there is none
   */
  public String getTitle() {
      return mTitle;
  }

  /**
   * Initializes calendar
   */
  private void init() {
    // Three months are loaded around today so the centre page has neighbours on both sides at
    // start-up.
    Month center = Month.getMonthForCalendar(LocalDate.now());
    Month left = center.minusOne();
    Month right = center.plusOne();

    if (left != null && right != null) {
      mManager.setMonth(left, CalendarManager.Position.LEFT);
      mManager.setMonth(center, CalendarManager.Position.CENTER);
      mManager.setMonth(right, CalendarManager.Position.RIGHT);
    }

    setAdapter(new InfinitePagerAdapter(new CalendarPagerAdapter(getContext(), mManager, this)));
    // Page 1 is the centre month; the override turns this into the offset position.
    setCurrentItem(1);
    addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int pos) { /* Do nothing */ }

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
            // The first scroll callback records the starting page so the first selection can be
            // compared with it.
            if (mPagePosition == -1) {
                mPagePosition = pos;
            }
        }

        @Override
        public void onPageSelected(int pos) {
            // A higher page index means the user moved forward; an equal index also counts as
            // LEFT.
            if (pos > mPagePosition) {
                mSwipeDirection = SwipeDirection.RIGHT;
            } else {
                mSwipeDirection = SwipeDirection.LEFT;
            }

            // The manager uses the direction to decide which neighbour month to load next.
            mManager.setSwipeDirection(mSwipeDirection);
            // The position is updated after each selection so the next swipe is compared with this
            // page.
            mPagePosition = pos;
        }

    });
  }

  private int getOffsetAmount() {
    if (getAdapter().getCount() == 0) {
        return 0;
    }
    if (getAdapter() instanceof InfinitePagerAdapter) {
        // Multiplying by 100 gives 100 full cycles of pages before position zero.
        return ((InfinitePagerAdapter) getAdapter()).getRealCount() * 100;
    } else {
        return 0;
    }
  }
}
