/*
 * Lists students, one row each, with a fixed user icon, the student's first and last name, and the
 * school name or "No School" when the student has none. Rows are recycled through a tag-held view
 * holder, and each student's id serves as a stable row id.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;

import java.util.List;

public class ViewChildrenAdapter extends BaseAdapter {

    private Context mContext;

    // List of children.
    private List<Student> mStudents;

    public ViewChildrenAdapter(Context context, List<Student> students) {

        mContext = context;
        mStudents = students;
    }

    @Override
    public int getCount() {
        return mStudents.size();
    }

    @Override
    public Student getItem(int i) {
        return mStudents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are valid only while each student's id is unique in the list and unchanging.
        return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final Student student = getItem(i);
        View view = convertView;

        // Only a null convertView inflates a row and attaches a holder; recycled rows reuse
        // theirs.
        if (view == null) {

            view = LayoutInflater.from(mContext).inflate(R.layout.item_child, viewGroup, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.childIcon   = (ImageView)view.findViewById(R.id.child_icon);
            viewHolder.childName   = (TextView) view.findViewById(R.id.child_name);
            viewHolder.childSchool = (TextView) view.findViewById(R.id.child_school);

            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.childIcon.setImageResource(R.drawable.user_icon);

        // String concatenation turns a null first or last name into the text "null".
        String fullName = student.getFirstName() + " " + student.getLastName();
        viewHolder.childName.setText(fullName);

        School school = student.getSchool();
        // The fallback text must be set explicitly, or a recycled row would keep the previous
        // student's school.
        if (school != null) {
            viewHolder.childSchool.setText(school.getName());
        }
        else {
            viewHolder.childSchool.setText("No School");
        }

        return view;
    }

    /**
     * ViewHolder object that references the view items.
     */
    private static class ViewHolder {
        public ImageView childIcon;
        public TextView childName;
        public TextView childSchool;
    }
}
