package com.ixtador.customerapp.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;

/**
 * One entry of the navigation drawer: an icon, a title and an optional subtitle. Entries of the
 * drawer's list carry the id that NavController.onItemClick switches on; the fixed rows of the
 * drawer layout are bound in place through the view constructor.
 */
public class NavItem {

    private long mId;
    private int mIconRes;
    private String mTitle;
    private String mSubtitle;
    /**
     * True for an entry of the drawer's list, false for a fixed row of the drawer layout.
     */
    private boolean mInList;

    public NavItem(long id, int iconRes, String title, String subtitle, boolean inList) {
        mId = id;
        mIconRes = iconRes;
        mTitle = title;
        mSubtitle = subtitle;
        mInList = inList;
    }

    /**
     * Binds the entry to a row that already exists in the drawer layout (one with an icon and a
     * title view). Such a row is clicked through its own listener, so it gets id -1.
     */
    public NavItem(BaseActivity activity, View view, int iconRes, String title, String subtitle, boolean inList) {
        this(-1, iconRes, title, subtitle, inList);
        // Fixed rows are filled at once, in Lato regular.
        bind(view, TypefaceFactory.getTypeface(activity, TypefaceFactory.TypefaceOption.LATO_REGULAR));
    }

    /**
     * Fills a row that has an ImageView "icon", a TextView "title" and, optionally, a TextView
     * "text_view" for the subtitle.
     */
    public void bind(View view, Typeface typeface) {
        ImageView icon = view.findViewById(R.id.icon);
        // The row must contain the icon and title views, or this throws a NullPointerException.
        icon.setImageResource(mIconRes);
        TextView title = view.findViewById(R.id.title);
        title.setText(mTitle);
        title.setTypeface(typeface);
        TextView subtitle = view.findViewById(R.id.text_view);
        if (subtitle != null) {
            subtitle.setText(mSubtitle);
            // A null subtitle hides the view so the title sits alone; an empty string still leaves
            // it visible.
            subtitle.setVisibility(mSubtitle == null ? View.GONE : View.VISIBLE);
        }
    }

    public long getId() {
        return mId;
    }
}
