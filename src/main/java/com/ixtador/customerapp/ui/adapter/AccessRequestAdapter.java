/*
 * Turns a list of student account access requests into rows that show who is asking for which
 * account, each with allow and deny buttons. Rows are inflated once and then recycled through a
 * ViewHolder kept in the view's tag, while the text and click listeners are set again on every
 * getView call. Both buttons report to the one OnItemClickListener given at construction, passing
 * the row position and the request id.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;

import java.util.List;

public class AccessRequestAdapter extends BaseAdapter {

	// List of requests
	private List<StudentAccountAccessRequest> mAccessRequestList;
	// Context for resources
	private Context mContext;
	// OnItemClick Listener for detecting which request button was clicked
	private AdapterView.OnItemClickListener mListener;
	
	/**
	 * The list reference is kept as given rather than copied. The listener may be null, in which
	 * case button taps do nothing.
	 */
	public AccessRequestAdapter(Context context, List<StudentAccountAccessRequest> requestList, AdapterView.OnItemClickListener listener) {
		mContext = context;
		mAccessRequestList = requestList;
		mListener = listener;
	}
	
	@Override
	public int getCount() {
		return mAccessRequestList.size();
	}

	@Override
	public StudentAccountAccessRequest getItem(int position) {
		return mAccessRequestList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the request ids, which is what lets hasStableIds return true.
		return mAccessRequestList.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// For a request from parent P with no requested student username, the row reads "P is
		// requesting access to your account". With student S it reads "P is requesting access to
		// S's account".
		StudentAccountAccessRequest request = getItem(position);
		
		// Check if we need to create a View
		if (convertView == null) {
			// Get Layout Inflater and inflate View
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.item_access_request, parent, false);
			// Construct ViewHolder
			ViewHolder vHolder = new ViewHolder();
			vHolder.mRequesterUsername = (TextView) convertView.findViewById(R.id.requester_username);
			vHolder.mAllowBtn = (ImageView) convertView.findViewById(R.id.allow_btn);
			vHolder.mDenyBtn = (ImageView) convertView.findViewById(R.id.deny_btn);
			// Set ViewHolder
			convertView.setTag(vHolder);
		}
		
		// Get ViewHolder
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		// Set Requester Name
		vHolder.mRequesterUsername.setText(request.getRequesterParentUsername() + " is requesting access to " + 
				(request.getRequestedStudentUsername() == null ? "your" : request.getRequestedStudentUsername() + "'s")
				+ " account");
		// Set OnClickListeners
		vHolder.mAllowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The tapped button is passed as the view and the AdapterView argument is
					// null, so the listener has to tell allow from deny by the view.
					mListener.onItemClick(null, v, position, getItemId(position));
				}
			}
		});
		vHolder.mDenyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// This is the same call as the allow button; only the view argument differs.
					mListener.onItemClick(null, v, position, getItemId(position));
				}
			}
		});
		
		return convertView;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	private static class ViewHolder {
		public TextView mRequesterUsername;
		public ImageView mAllowBtn;
		public ImageView mDenyBtn;
	}

}
