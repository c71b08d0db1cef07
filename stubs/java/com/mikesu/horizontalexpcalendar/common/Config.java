// Stand-in for the com.mikesu horizontal expandable calendar library, not served by any registry: the view pager type it reports.
package com.mikesu.horizontalexpcalendar.common;

/** Settings of the calendar; only the page type is needed by the app. */
public final class Config {

    /** Which page the calendar shows: one week (collapsed) or the whole month (expanded). */
    public enum ViewPagerType { WEEK, MONTH }

    private Config() {
    }
}
