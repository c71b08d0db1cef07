/*
 * Flattens a list of sections into one ListView position sequence where each header is followed by
 * its items, and maps flat positions back to header and item indexes. Subclasses supply counts,
 * data, ids and views per header and per item; the BaseAdapter methods decide header versus item
 * with isHeader and forward to those. Every lookup walks the sections from the start, calling
 * getHeaderCount and getHeaderItemCount along the way, so its cost grows with the number of
 * positions walked.
 */
package com.ixtador.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class PinnedHeaderListAdapter extends BaseAdapter {

	public static final int VIEW_TYPE_HEADER = 0;
	public static final int VIEW_TYPE_ITEM = 1;

	private View mHeaderConvertView = null;
	private View mItemConvertView = null;
	
	@Override
	public int getViewTypeCount() {
		// Two view types, matching VIEW_TYPE_HEADER and VIEW_TYPE_ITEM, so the list recycles
		// header and item views separately.
		return 2;
	}
	
	@Override
	public int getCount() {
		// Each header takes one position plus one per item; for item counts [2, 3] the total is 3
		// + 4 = 7.
		int count = 0;
		for (int headerIndex = 0 ; headerIndex < getHeaderCount() ; headerIndex++) {
			count++;
			for (int sectionIndex = 0 ; sectionIndex < getHeaderItemCount(headerIndex) ; sectionIndex++) {
				count++;
			}
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		// Item lookups are only reached for non-header positions, which is what getItemPosition
		// expects.
		if (isHeader(position)) {
			return getHeader(getHeaderPosition(position));
		} else {
			return getHeaderItem(getItemHeaderPosition(position), getItemPosition(position));
		}
	}

    @Override 
    public long getItemId(int position) {
    	if (isHeader(position)) {
			return getHeaderId(getHeaderPosition(position));
		} else {
			return getHeaderItemId(getItemHeaderPosition(position), getItemPosition(position));
		}
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isHeader(position)) {
			return getHeaderView(getHeaderPosition(position), convertView, parent);
		} else {
			return getItemView(getItemHeaderPosition(position), getItemPosition(position), convertView, parent);
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return PinnedHeaderListAdapter.VIEW_TYPE_HEADER;
		} else {
			return PinnedHeaderListAdapter.VIEW_TYPE_ITEM;
		}
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be selected or clicked.
		return !isHeader(position);
	}

	public boolean isHeader(int position) {
		int currLocation = 0;
		for (int headerIndex = 0 ; headerIndex < getHeaderCount() ; headerIndex++) {
			if (position == currLocation) {
				return true;
			}
			currLocation++;
			for (int sectionIndex = 0 ; sectionIndex < getHeaderItemCount(headerIndex) ; sectionIndex++) {
				if (position == currLocation) {
					return false;
				}
				currLocation++;
			}
		}
		// Positions past the end are reported as items.
		return false;
	}
	
	/**
	 * Returns the header index only when the position is exactly a header's: with counts [2, 3],
	 * position 3 gives 1 and position 4 gives -1.
	 */
	public int getHeaderPosition(int position) {
		int currLocation = 0;
		for (int headerIndex = 0 ; headerIndex < getHeaderCount() ; headerIndex++) {
			if (position == currLocation) {
				return headerIndex;
			}
			currLocation += getHeaderItemCount(headerIndex) + 1;
		}
		return -1;
	}

	/**
	 * For an item position returns its index within its section: with [2, 3], section 0 ends
	 * before 0 + 2 + 1 = 3 < 5 and is skipped, then section 1 starts at 3 and counting 4, 5
	 * returns index 1.
	 */
	public int getItemPosition(int position) {
		int currLocation = 0;
		for (int headerIndex = 0 ; headerIndex < getHeaderCount() ; headerIndex++) {
			int sectionCount = getHeaderItemCount(headerIndex);
			if (currLocation + sectionCount + 1 < position) {
				currLocation += (sectionCount + 1);
			} else if (currLocation + sectionCount + 1 > position) {
				for (int sectionIndex = 0 ; sectionIndex < sectionCount ; sectionIndex++) {
					currLocation++;
					if (position == currLocation) {
						return sectionIndex;
					}
				}
			} else if (currLocation + sectionCount + 1 == position) {
				return (sectionCount - 1);
			}
		}
		return -1;
	}

	/**
	 * Returns the first section whose start plus item count reaches the position, so headers and
	 * items both map to their section: with [2, 3], position 5 fails 0 + 2 >= 5, advances to 3,
	 * and 3 + 3 >= 5 gives 1.
	 */
	public int getItemHeaderPosition(int position) {
		int currLocation = 0;
		for (int headerIndex = 0 ; headerIndex < getHeaderCount() ; headerIndex++) {
			if (currLocation + getHeaderItemCount(headerIndex) >= position) {
				return headerIndex;
			} else {
				currLocation += (1 + getHeaderItemCount(headerIndex));
			}
		}
		return -1;
	}
	
	abstract public int getHeaderCount();
	abstract public int getHeaderItemCount(int headerPosition);
	abstract public Object getHeader(int headerPosition);
    abstract public long getHeaderId(int headerPosition);
	abstract public Object getHeaderItem(int headerPosition, int itemPosition);
    abstract public long getHeaderItemId(int headerPosition, int itemPosition);

	abstract public View getHeaderView(int headerPosition, View convertView, ViewGroup parent);
    abstract public View getItemView(int headerPosition, int itemPosition, View convertView, ViewGroup parentView);
	
}
