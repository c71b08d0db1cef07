/*
 * A ListView that draws a copy of the current section's header over the top of the list while
 * scrolling, for adapters of type PinnedHeaderListAdapter. On each scroll it finds the section of
 * the first visible position, gets and measures that section's header view from the adapter, and
 * works out how far an incoming header pushes the pinned one up; dispatchDraw then paints it at
 * that offset after the children. It also listens to its own item clicks and reports item clicks
 * to a listener as header and item indexes, dropping header clicks.
 */
package com.ixtador.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Header index of the view last laid out by getHeaderView, used to skip re-measuring while the
	 * section stays the same.
	 */
	private int mCurrentPosition;
	private View mCurrentHeader;

	private int mWidthMode;
	private int mHeightMode;

	/**
	 * Vertical shift of the pinned header, zero or negative when the next header pushes it up.
	 */
	private float mHeaderOffset;

	private OnItemClickListener mListener;
	
	private PinnedHeaderListAdapter mAdapter;
	
	public interface OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int headerIndex, int itemIndex, long id);
	}

	public PinnedHeaderListView(Context context) {
		super(context);
		// Registers this view as its own platform scroll and click listener; callers use the
		// setOnItemClickListener overload below for sectioned clicks.
		setOnScrollListener(this);
		setOnItemClickListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
		setOnItemClickListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		setOnScrollListener(this);
		setOnItemClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The modes are kept so measureHeader can measure the pinned header with the same width
		// mode as the list.
		mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the pinned header covers the rows under it; save and restore
		// keep the translate and clip from affecting later drawing.
		super.dispatchDraw(canvas);

		if (mCurrentHeader != null) {
			int saveCount = canvas.save();
			canvas.translate(0, mHeaderOffset);
			// Clipping to the header's height keeps it from painting over the rows below.
			canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight()); 
			mCurrentHeader.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	@Override 
	public void setAdapter(ListAdapter adapter) {
		mCurrentHeader = null;
		// Any adapter that is not a PinnedHeaderListAdapter fails this cast with
		// ClassCastException; resetting mCurrentHeader drops a view made by the previous adapter.
		mAdapter = ((PinnedHeaderListAdapter) adapter);
		super.setAdapter(adapter);
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// do nothing
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)  {
		// Nothing is pinned when there is no data or the list's own header views are still at the
		// top, and rows that were hidden are shown again.
		if (mAdapter == null || mAdapter.getCount() == 0 || firstVisibleItem < getHeaderViewsCount()) {
			mCurrentHeader = null;
			mHeaderOffset = 0.0f;
			for (int i = firstVisibleItem ; i < firstVisibleItem + visibleItemCount ; i++) {
				View child = getChildAt(i);
				if (child != null) {
					child.setVisibility(View.VISIBLE);
				}
			}
			return;
		}

		int viewType = mAdapter.getItemViewType(firstVisibleItem);
		
		// When the first visible row is itself a header, the current pinned view is passed for
		// reuse; for an item row the adapter gets no convertView.
		View headerView = getHeaderView(viewType == PinnedHeaderListAdapter.VIEW_TYPE_HEADER ? mAdapter.getHeaderPosition(firstVisibleItem) : mAdapter.getItemHeaderPosition(firstVisibleItem), 
				viewType == PinnedHeaderListAdapter.VIEW_TYPE_HEADER ? mCurrentHeader : null);
		mCurrentHeader = headerView;
		measureHeader(headerView);

		mHeaderOffset = 0.0f;
		for (int i = firstVisibleItem, j = 0; i < firstVisibleItem + visibleItemCount ; i++, j++) {
			int itemViewType = mAdapter.getItemViewType(i);
			if (itemViewType == PinnedHeaderListAdapter.VIEW_TYPE_HEADER) {
				View child = getChildAt(j);
				float currentHeaderTop = child.getTop();
				float otherHeaderBottom = mCurrentHeader.getMeasuredHeight();
				child.setVisibility(View.VISIBLE);
				// An incoming header whose top lies inside the pinned header's height pushes it
				// up: with a 40 px pinned header and a 40 px child at top 25, the offset is 25 −
				// 40 = −15, so the pinned copy ends where the child begins. A header at or above
				// the top is hidden, since the pinned copy is drawn in its place.
				if (otherHeaderBottom >= currentHeaderTop && currentHeaderTop > 0.0f) {
					mHeaderOffset = currentHeaderTop - child.getHeight();
				} else if (currentHeaderTop <= 0.0f) {
					child.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
		if (mAdapter == null || mListener == null) {
			return;
		}
		// Header rows never reach the listener.
		if (mAdapter.getItemViewType(position) == PinnedHeaderListAdapter.VIEW_TYPE_ITEM) {
			int headerIndex = mAdapter.getItemHeaderPosition(position);
			int itemPosition = mAdapter.getItemPosition(position);
			mListener.onItemClick(parent, view, headerIndex, itemPosition, id);
		}
	}

	/**
	 * Overloads the AdapterView method that the constructors call with this view; this one only
	 * stores the sectioned listener.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	private View getHeaderView(int position, View convertView) {
		// The header is re-measured when the section changed or the adapter had no view to reuse.
		boolean shouldLayout = position != mCurrentPosition || convertView == null;
		View view = mAdapter.getHeaderView(position, convertView, this);
		if (shouldLayout) {
			measureHeader(view);
			mCurrentPosition = position;
		}
		return view;
	}	

	private void measureHeader(View header) {
		// Work is done only when the header asks for layout, so an unchanged reused view is not
		// re-measured.
		if (header.isLayoutRequested()) {
			int targetWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), mWidthMode);
			int targetHeight;
			ViewGroup.LayoutParams layoutParams = header.getLayoutParams();

			// A positive fixed height in the layout params is used exactly; otherwise the header
			// measures to its content.
			if (layoutParams != null && layoutParams.height > 0) {
				targetHeight = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
			} else {
				targetHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}

			header.measure(targetWidth, targetHeight);
			header.layout(0, 0, header.getMeasuredWidth() + header.getPaddingLeft(), header.getMeasuredHeight() + header.getPaddingTop());
		}
	}

}
