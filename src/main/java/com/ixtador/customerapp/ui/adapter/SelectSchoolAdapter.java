/*
 * Fills one row per school from the given list, with the name on one line and the city and state
 * joined on the other. Rows are recycled through a view holder kept as the row's tag.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;

import java.util.List;

/**
 * Lists the schools a search found, each with its name and its city and state.
 */
public class SelectSchoolAdapter extends BaseAdapter {

    private Context mContext;
    private List<School> mSchools;

    public SelectSchoolAdapter(Context context, List<School> schools) {
        mContext = context;
        mSchools = schools;
    }

    @Override
    public int getCount() {
        return mSchools.size();
    }

    @Override
    public School getItem(int position) {
        return mSchools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, the row id is just the position, so it names a row, not
        // a school.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        School school = getItem(position);

        // Only new rows are inflated and searched for their views; the holder saves those lookups
        // when the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_school, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.schoolName = (TextView) convertView.findViewById(R.id.school_name);
            holder.schoolCityState = (TextView) convertView.findViewById(R.id.school_city_state);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.schoolName.setText(school.getName());
        // City and state are joined with a comma and a space, so Austin and TX show as "Austin,
        // TX".
        holder.schoolCityState.setText(school.getCity() + ", " + school.getState());

        return convertView;
    }

    /**
     * Caches a row's two text views so they are found once, when the row is inflated.
     */
    private static class ViewHolder {
        public TextView schoolName;
        public TextView schoolCityState;
    }
}
