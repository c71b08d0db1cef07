/*
 * Builds a read-only allergen legend for a school: one row for each allergen in the school's list
 * that maps to a known type, followed by an oil row and a light bulb row. The constructor fills
 * two parallel lists, icon resource ids and descriptions, which getView reads at the same
 * position, so both must grow together. Rows are disabled and have no item or id.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.utils.AllergenUtils;
import com.ixtador.customerapp.utils.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter that handles the allergen legend
 */
public class AllergenLegendAdapter extends BaseAdapter {

	// Context used to access resources
	private Context mContext;
	// List of Integer Drawable Ids
	private List<Integer> mAllergenLegendIcons;
	// List of Descriptions for each legend item
	private List<String> mAllergenLegendDescs;
	
	
	public AllergenLegendAdapter(Context context, School school) {
		mContext = context;
		
		mAllergenLegendIcons = new LinkedList<Integer>();
		mAllergenLegendDescs = new LinkedList<String>();
		List<Allergen> refinedList = AllergenUtils.getRawAllergenList(school);
		for (Allergen a : refinedList) {
			AllergenUtils.Type type = AllergenUtils.convertIdToType(a.getId());
			// Allergens whose id maps to no type are skipped and add no row.
			if (type != null) {
				// The drawable is found by name: a symbol "AB" gives the name "ab", or "ab_lm"
				// when the allergen id is flagged as learn more.
				String key =AllergenUtils.Type.symbolFor(type).toLowerCase();
				if (AllergenUtils.isLearnMore(a.getId())) {
					key += "_lm";
				}
				// The name is resolved at runtime through getIdentifier in this app's package, so
				// each symbol needs a drawable with exactly that name.
				int icon = mContext.getResources().getIdentifier(key, "drawable", mContext.getPackageName());
				mAllergenLegendIcons.add(icon);
				mAllergenLegendDescs.add(AllergenUtils.Type.nameFor(type));
			}
		}
		
		// Add Oil Icon
		mAllergenLegendIcons.add(R.drawable.oil);
		// Add Description
		mAllergenLegendDescs.add("Foods prepared in a fryer will show a drop of "
				+ "oil icon signaling you to learn more about possible allergens in shared "
				+ "frying oil");
		
		// Add Light bulb Icon
		mAllergenLegendIcons.add(R.drawable.lightbulb);
		// Add Description
		mAllergenLegendDescs.add("A light bulb is a signal to \"learn more\" about "
				+ "one or more of the ingredients listed");
	}
	
	@Override
	public int getCount() {
		return mAllergenLegendIcons.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Legend rows are for display only and cannot be selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		int icon = mAllergenLegendIcons.get(position).intValue();
		String desc = mAllergenLegendDescs.get(position);
		
		// Check if we need to create a View
		if (convertView == null) {
			// Get Layout Inflater and inflate the View
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.item_allergen_legend, parent, false);
			// Construct a View Holder
			ViewHolder vHolder = new ViewHolder();
			vHolder.allergenLegendIcon = (ImageView) convertView.findViewById(R.id.allergen_legend_icon);
			vHolder.allergenLegendDesc = (TextView) convertView.findViewById(R.id.allergen_legend_desc);
			// Set ViewHolder
			convertView.setTag(vHolder);
		}
		
		// 48dp converted to pixels
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, 
		    mContext.getResources().getDisplayMetrics());
		// Each icon is decoded again on every getView call, sampled toward a 48dp square to limit
		// the bitmap's memory.
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(
				BitmapUtils.decodeSampledBitmapFromResource(mContext.getResources(), icon, 
						pixels, pixels));
		
		// Populate ViewHolder
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		vHolder.allergenLegendIcon.setImageBitmap(bitmap.get());
		// Clearing the soft reference does not affect the image, because the ImageView now holds
		// the bitmap itself.
		bitmap.clear();
		vHolder.allergenLegendDesc.setText(desc);
		
		return convertView;
	}
	
	private static class ViewHolder {
		public ImageView allergenLegendIcon;
		public TextView allergenLegendDesc;
	}
}
