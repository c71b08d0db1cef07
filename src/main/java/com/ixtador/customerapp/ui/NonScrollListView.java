package com.ixtador.customerapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all of its rows, so it can sit inside a scrolling parent (the
 * navigation drawer) without scrolling on its own.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry lets the list measure every row.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is 536870911 pixels, far past any real row total, so the list
        // reports the full height of all rows.
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
