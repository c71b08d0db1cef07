/*
 * Backs the drawer list with NavItems. Each NavItem binds its own row, and one typeface, loaded
 * once, is shared by every row. Rows are recycled, so bind must set every part of the row it uses.
 */
package com.ixtador.customerapp.ui.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.ui.NavItem;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;

import java.util.List;

/**
 * The navigation drawer's list. The row id is the NavItem's own id, not its position, so
 * NavController.onItemClick can tell the entries apart whichever of them are shown.
 */
public class NavigationAdapter extends BaseAdapter {

    private BaseActivity mActivity;
    private List<NavItem> mNavItems;
    private Typeface mTypeface;

    public NavigationAdapter(BaseActivity activity, List<NavItem> navItems) {
        mActivity = activity;
        mNavItems = navItems;
        // Loaded once here instead of once per row, then passed to each item's bind.
        mTypeface = TypefaceFactory.getTypeface(activity, TypefaceFactory.TypefaceOption.LATO_REGULAR);
    }

    @Override
    public int getCount() {
        return mNavItems.size();
    }

    @Override
    public NavItem getItem(int position) {
        return mNavItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // For example, if an entry is hidden and another moves up to position 2, the click still
        // reports that entry's own id.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list has no recycled one to give.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_nav, parent, false);
        }
        // The row may have shown another item before, so bind must overwrite all of it.
        getItem(position).bind(convertView, mTypeface);
        return convertView;
    }
}
