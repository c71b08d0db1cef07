package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.utils.URLImageLoader;

import java.util.List;

/**
 * Adapter that handles the display of children in the "Choose Child" popup
 */
public class ChildListAdapter extends ArrayAdapter<Student> {

	// Context used to access resources
	private Context mContext;
	// List of Children
	private List<Student> mStudents;
	
	public ChildListAdapter(Context context, List<Student> students) {
		// The resource id of 0 is unused because getView inflates its own layout. Count and items
		// come from mStudents, not from the ArrayAdapter's own storage.
		super(context, 0);
		mContext = context;
		mStudents = students;
	}
	
	@Override
	public int getCount() {
		return mStudents.size();
	}

	@Override
	public Student getItem(int position) {
		return mStudents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are student ids, so the parent's own entry reports -1.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Student student = getItem(position);
		// Check if we need to inflate a new View
		if (convertView == null) {
			// Get Layout Inflater
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflate Layout
			convertView = inflater.inflate(R.layout.item_child_popup, parent, false);
			// Create ViewHolder with references to View IDs
			ViewHolder vHolder = new ViewHolder();
			vHolder.userProfileIcon = (ImageView) convertView.findViewById(R.id.child_icon);
			vHolder.userName = (TextView) convertView.findViewById(R.id.child_name);
			vHolder.schoolName = (TextView) convertView.findViewById(R.id.child_school);
			// Tag View with ViewHolder
			convertView.setTag(vHolder);
		}
		
		// Get ViewHolder
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		// First populate ImageView
		if (student.getUserProfileImagePath() == null) {
			// Set default profile
			vHolder.userProfileIcon.setImageResource(R.drawable.ic_default_user);
		} else {
			// The stored path is relative and gets joined onto a fixed base URL.
			URLImageLoader.loadImage(com.ixtador.customerapp.Constants.getBaseUrl() + com.ixtador.customerapp.Constants.INTRANET_PATH + student.getUserProfileImagePath(), vHolder.userProfileIcon);
		}
		// Now populate userName
		String name = student.getFirstName() + " " + student.getLastName();
		vHolder.userName.setText(name);
		
		// Get School
		School school = null;
		// An id of -1 marks the parent's own entry; its school comes from the stored parent school id
		if (student.getId() == -1) {
			// The parent's school is looked up each time from the saved parent school id. If that
			// lookup finds no school, the row shows "No School".
			school = School.getSchoolForId(SageSharedPreferences.getSharedPreferences(mContext).getParentSchoolId());
		} else {
			school = student.getSchool();
		}
		// Now change schoolName
		if (school != null) {
			vHolder.schoolName.setText(school.getName());
		} else {
			vHolder.schoolName.setText("No School");
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView schoolName;
		public TextView userName;
		public ImageView userProfileIcon;
	}

}
