/*
 * Wraps another PagerAdapter so a ViewPager sees a near-endless page count. Each virtual position
 * is mapped back to a real index by remainder, and all calls are forwarded to the wrapped adapter.
 */
package com.ixtador.calendarview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class InfinitePagerAdapter extends PagerAdapter {

    private PagerAdapter mAdapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public int getCount() {
    	// An empty wrapped adapter reports zero pages, so no item is requested and the modulo
    	// below never runs with a zero divisor.
    	if (getRealCount() == 0) {
    		return 0;
    	}
        return Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	// With three real pages, position 7 maps to 7 % 3 = 1.
    	int virtualPosition = position % getRealCount();
        return mAdapter.instantiateItem(container, virtualPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	int virtualPosition = position % getRealCount();
        mAdapter.destroyItem(container, virtualPosition, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }

    public PagerAdapter getRealAdapter() {
        return this.mAdapter;
    }
}
