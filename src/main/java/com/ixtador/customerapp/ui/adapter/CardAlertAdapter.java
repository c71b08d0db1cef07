/*
 * Renders a list of CardAlert objects as cards with a title, an optional icon and body text. Views
 * are inflated once and recycled through a ViewHolder held in the tag. Every field is set again on
 * each getView call, so a reused card shows only the current alert.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.CardAlert;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;

import java.util.List;

public class CardAlertAdapter extends BaseAdapter {

	// Context to access resources
	private Context mContext;
	// List of CardAlert's
	private List<CardAlert> mAlerts;
	
	public CardAlertAdapter(Context context, List<CardAlert> alerts) {
		mContext = context;
		mAlerts = alerts;
	}
	
	@Override
	public int getCount() {
		return mAlerts.size();
	}

	@Override
	public CardAlert getItem(int position) {
		return mAlerts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every alert gets id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardAlert alert = getItem(position);
		// Check if we need to create View
		if (convertView == null) {
			// Get Layout Inflater and create View
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.card_alert, parent, false);
			// Construct ViewHolder
			ViewHolder vHolder = new ViewHolder();
			vHolder.alertTitle = (TextView) convertView.findViewById(R.id.alert_title);
			vHolder.alertIcon = (ImageView) convertView.findViewById(R.id.alert_icon);
			vHolder.alertText = (TextView) convertView.findViewById(R.id.alert_text);
			// Set ViewHolder
			convertView.setTag(vHolder);
		}
		
		// Get Typefaces
		Typeface raleway = TypefaceFactory.getTypeface(mContext, TypefaceFactory.TypefaceOption.RALEWAY_REGULAR);
		// Both typefaces are requested from TypefaceFactory on every call; the title uses Raleway
		// in the alert's own color and the body uses Lato.
		Typeface lato = TypefaceFactory.getTypeface(mContext, TypefaceFactory.TypefaceOption.LATO_REGULAR);
		
		// Now Construct View
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		vHolder.alertTitle.setText(alert.getTitle());
		vHolder.alertTitle.setTypeface(raleway);
		vHolder.alertTitle.setTextColor(alert.getTitleColor());
		// An icon resource of 0 or more shows the icon, while a negative value such as -1 hides it
		// with GONE, which also removes its space. Setting visibility in both branches keeps a
		// recycled card from showing a previous alert's icon.
		if (alert.getIconRes() >= 0) {
			vHolder.alertIcon.setVisibility(View.VISIBLE);
			vHolder.alertIcon.setImageResource(alert.getIconRes());
		} else {
			vHolder.alertIcon.setVisibility(View.GONE);
		}
		vHolder.alertText.setText(alert.getText());
		vHolder.alertText.setTypeface(lato);
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView alertTitle;
		public ImageView alertIcon;
		public TextView alertText;
	}

}
