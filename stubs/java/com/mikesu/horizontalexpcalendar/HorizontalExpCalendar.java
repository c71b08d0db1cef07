// Stand-in for the com.mikesu horizontal expandable calendar library, not served by any registry: a week row / month grid of day TextViews.
package com.mikesu.horizontalexpcalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikesu.horizontalexpcalendar.common.Config;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar that shows the days of one week (collapsed) or the weeks of one month (expanded), with
 * previous/next arrows. Each day is a TextView (content description "yyyy-MM-dd", tag the day's
 * DateTime); tapping it selects the day and calls onDateSelected. Weeks start on Monday.
 * While an expand/collapse settles (until the main looper's next turn) the calendar is locked and
 * further expand/collapse requests wait for it.
 */
public class HorizontalExpCalendar extends LinearLayout {

    public interface HorizontalExpCalListener {
        /** The shown week or month changed; the date is its first day. */
        void onCalendarScroll(DateTime dateTime);

        /** A day was picked (at the start of that day). */
        void onDateSelected(DateTime dateTime);

        /** The calendar switched between the week and the month page. */
        void onChangeViewPager(Config.ViewPagerType viewPagerType);
    }

    public interface WaitCompleteListener {
        void onWaitComplete();
    }

    private static final int ACCENT = Color.rgb(0x1E, 0x88, 0xE5);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private final TextView title;
    private final LinearLayout grid;
    private HorizontalExpCalListener listener;
    private DateTime selected = DateTime.now().withTimeAtStartOfDay();
    private DateTime shown = selected; // a day of the shown week or month
    private boolean expanded;
    private boolean locked;

    public HorizontalExpCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(arrow("\u2039", "Previous", -1));
        title = text("");
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(arrow("\u203A", "Next", 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        build();
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expandOrWait(WaitCompleteListener waitCompleteListener) {
        change(true, waitCompleteListener);
    }

    public void collapseOrWait(WaitCompleteListener waitCompleteListener) {
        change(false, waitCompleteListener);
    }

    public void setHorizontalExpCalListener(HorizontalExpCalListener l) {
        listener = l;
    }

    private void change(final boolean expand, final WaitCompleteListener done) {
        if (locked) {
            waiting.add(() -> change(expand, done));
            return;
        }
        if (expanded != expand) {
            expanded = expand;
            if (!expand) {
                shown = selected;
            }
            build();
            if (listener != null) {
                listener.onChangeViewPager(expand ? Config.ViewPagerType.MONTH : Config.ViewPagerType.WEEK);
            }
        }
        locked = true;
        handler.post(() -> {
            locked = false;
            if (done != null) {
                done.onWaitComplete();
            }
            List<Runnable> next = new ArrayList<>(waiting);
            waiting.clear();
            for (Runnable r : next) {
                r.run();
            }
        });
    }

    private void scroll(int direction) {
        if (locked) {
            return;
        }
        shown = expanded ? shown.plusMonths(direction) : shown.plusWeeks(direction);
        build();
        if (listener != null) {
            listener.onCalendarScroll(expanded ? shown.withDayOfMonth(1) : shown.withDayOfWeek(DateTimeConstants.MONDAY));
        }
    }

    private void select(DateTime day) {
        selected = day;
        shown = day;
        build();
        if (listener != null) {
            listener.onDateSelected(day);
        }
    }

    private void build() {
        grid.removeAllViews();
        title.setText(shown.toString("MMMM yyyy"));
        DateTime start = (expanded ? shown.withDayOfMonth(1) : shown).withDayOfWeek(DateTimeConstants.MONDAY);
        DateTime end = expanded ? shown.dayOfMonth().withMaximumValue() : start.plusDays(6);
        LinearLayout row = addRow();
        for (int i = 0; i < 7; i++) {
            TextView label = text(start.plusDays(i).toString("EEE"));
            label.setTextColor(Color.GRAY);
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        for (DateTime d = start; !d.isAfter(end) || d.getDayOfWeek() != DateTimeConstants.MONDAY; d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DateTimeConstants.MONDAY) {
                row = addRow();
            }
            final DateTime day = d;
            TextView cell = text(String.valueOf(day.getDayOfMonth()));
            cell.setTag(day);
            cell.setContentDescription(day.toString("yyyy-MM-dd"));
            if (expanded && day.getMonthOfYear() != shown.getMonthOfYear()) {
                cell.setTextColor(Color.LTGRAY);
            }
            if (day.equals(today)) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (day.equals(selected)) {
                GradientDrawable mark = new GradientDrawable();
                mark.setShape(GradientDrawable.OVAL);
                mark.setColor(ACCENT);
                cell.setBackground(mark);
                cell.setTextColor(Color.WHITE);
            }
            cell.setOnClickListener(v -> select(day));
            row.addView(cell, new LayoutParams(0, dp(36), 1f));
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView arrow(String glyph, String description, final int direction) {
        TextView arrow = text(glyph);
        arrow.setTextSize(22);
        arrow.setContentDescription(description);
        arrow.setPadding(dp(16), 0, dp(16), 0);
        arrow.setOnClickListener(v -> scroll(direction));
        return arrow;
    }

    private TextView text(String s) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(14);
        t.setTextColor(Color.DKGRAY);
        t.setPadding(0, dp(4), 0, dp(4));
        return t;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
