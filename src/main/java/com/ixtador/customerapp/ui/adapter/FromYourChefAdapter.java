/*
 * Shows a list of chef messages. Each row shows the sender's photo, loaded from a path appended to
 * the app's base URL, along with the sender's name, the subject, the post date and the message
 * text. Rows reuse recycled views through a ViewHolder tag, and every field is rebound on each
 * call so that no recycled content remains.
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
import com.ixtador.customerapp.datamodel.FromYourChef;
import com.ixtador.customerapp.utils.URLImageLoader;

import java.util.List;

public class FromYourChefAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Kept by reference, so changes to the caller's list show up after the list is refreshed.
	 */
	private List<FromYourChef> mFromYourChefList;
			
	public FromYourChefAdapter(Context context, List<FromYourChef> fromYourChefList)
	{
		mContext = context;
		mFromYourChefList = fromYourChefList;
	}
	
	/**
	 * Declared stable because each row's id is the message's own id from `getItemId`.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public int getCount()
	{
		return mFromYourChefList.size();
	}

	@Override
	public FromYourChef getItem(int position)
	{
		return mFromYourChefList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return mFromYourChefList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FromYourChef from = getItem(position);

		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_from_your_chef, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.messengerProfileImage = (ImageView) convertView.findViewById(R.id.messenger_profile_image);
			holder.messengerName = (TextView) convertView.findViewById(R.id.messenger_name);
			holder.messageSubject = (TextView) convertView.findViewById(R.id.message_subject);
			holder.messageDate = (TextView) convertView.findViewById(R.id.message_date);
			holder.message = (TextView) convertView.findViewById(R.id.message);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// The URL is built by plain string concatenation, so the stored photo path must already
		// fit directly after the base URL.
		URLImageLoader.loadImage(com.ixtador.customerapp.Constants.getBaseUrl() + from.getMessengerPhotoPath(), holder.messengerProfileImage);
		
		holder.messengerName.setText(from.getMessengerName());
		holder.messageSubject.setText(from.getMessageSubject());
		// The date is formatted by the model, not by this adapter.
		holder.messageDate.setText(from.getPostDateAsDateString());
		holder.message.setText(from.getMessage());

		return convertView;
	}
	
	/**
	 * Holds the five row views looked up once at inflation.
	 */
	private static class ViewHolder
	{
		public ImageView messengerProfileImage;
		public TextView messengerName;
		public TextView messageSubject;
		public TextView messageDate;
		public TextView message;
	}
}
