package com.ixtador.customerapp.ui.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.utils.AllergenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that handles the display of Allergen Filter items in a {@link GridView}
 */
public class AllergenFilterAdapter extends BaseAdapter {

	// List of Allergen Filter Objects
	private List<Allergen> mAllergens;
	// Context used to access resources
	private BaseActivity mActivity;
	// List of Types Selected
	private List<AllergenUtils.Type> mTypesSelected;
	// GridView to deploy on
	private GridView mParent;
	
	/**
	 * When ids is null, nothing starts selected. Otherwise the ids are turned into types, with
	 * duplicates collapsed.
	 */
	public AllergenFilterAdapter(BaseActivity activity, List<Allergen> allergenList, List<Integer> ids, GridView parent) {
		mActivity = activity;
		mAllergens = allergenList;
		mParent = parent;
		if (ids != null) {
			buildTypesSelected(ids);
		} else {
			mTypesSelected = new ArrayList<>();
		}
	}
	
	@Override
	public int getCount() {
		return mAllergens.size();
	}

	@Override
	public Allergen getItem(int position) {
		return mAllergens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mAllergens.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Check if we need to create a View
		if (convertView == null) {
			// Get Layout Inflater and inflate the View
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			// Rows are never built from a list, so the GridView must be passed in to size cells
			// and to find positions on click.
			convertView = inflater.inflate(R.layout.grid_item_allergen_filter, parent, false);
			// Construct a View Holder
			ViewHolder vHolder = new ViewHolder();
			vHolder.allergenSymbol = (TextView) convertView.findViewById(R.id.allergen_symbol);
			vHolder.allergenName = (TextView) convertView.findViewById(R.id.allergen_name);
			vHolder.allergenImage = (ImageView) convertView.findViewById(R.id.allergen_image);
			// Set ViewHolder
			convertView.setTag(vHolder);
		}
		
		// Calculate set 1:1 ratio for this View
		// 8dp converted to pixels
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, 
		    mActivity.getResources().getDisplayMetrics());
		// Calculate height/width of View
		int viewDimensions = mParent.getWidth() / mParent.getNumColumns() - pixels;
		// Set these dimensions on ViewGroup.LayoutParams of the view
		convertView.getLayoutParams().width = viewDimensions;
		convertView.getLayoutParams().height = viewDimensions;
		
		// Get the type for this allergen filter
		final AllergenUtils.Type type = AllergenUtils.convertIdToType(getItem(position).getId());
		
		// Now populate the ViewHolder
		ViewHolder vHolder = (ViewHolder) convertView.getTag();
		vHolder.allergenName.setText(AllergenUtils.Type.nameFor(type));
		vHolder.allergenSymbol.setText(AllergenUtils.Type.symbolFor(type));
		// The image is only set for PERFORMANCEPLATE and is cleared for every other type, so a
		// recycled view does not keep that image.
		if (type == AllergenUtils.Type.PERFORMANCEPLATE) {
			vHolder.allergenImage.setImageResource(R.mipmap.performancerunner_orig);
		} else {
			vHolder.allergenImage.setImageDrawable(null);
		}
		
		// If the item is clicked, handle selection
		vHolder.allergenSymbol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is looked up again at click time instead of captured, so a recycled
				// cell acts on the allergen it shows now.
				int index = mParent.getPositionForView(v);
				AllergenUtils.Type type = AllergenUtils.convertIdToType(getItem(index).getId());
				if (!mTypesSelected.contains(type)) {
					if (type == AllergenUtils.Type.TREE_NUT) {
						mActivity.showAlert("Info", "The tree nut filter does not include coconut");
					}
					selectView(v, type);
					mTypesSelected.add(type);
				} else {
					deselectView(v);
					// Several allergen ids can map to one type, so selection is tracked per type.
					// Removing the type removes it once, which is enough because each type is
					// stored only once.
					mTypesSelected.remove(type);
				}
			}
		});
		
		// Check if the type of this child view is selected, if so, select it
		if (!mTypesSelected.contains(type)) {
			deselectView(vHolder.allergenSymbol);
		} else {
			selectView(vHolder.allergenSymbol, type);
		}
		
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows are disabled so that the grid does not handle clicks itself; only the symbol's
		// click listener toggles selection.
		return false;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Every selected type is expanded to all of its ids, with -99 left out as a marker for "no
	 * id". The result can therefore hold more ids than were passed in.
	 */
	public ArrayList<Integer> getIdsSelected() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Start by looping through types selected
		for (AllergenUtils.Type type : mTypesSelected) {
			// Get the ids for this type
			long[] idsForType = AllergenUtils.Type.idsFor(type);
			// Now add all ids that aren't -99 to the array list
			for (Long id : idsForType) {
				if (id != -99L) ids.add(id.intValue());
			}
		}
		return ids;
	}
	
	/**
	 * Helper method that colors the symbols and the background
	 * @param view = the Symbol to color
	 * @param type = the Type that contains the color
	 */
	private void selectView(View view, AllergenUtils.Type type) {
		int color = AllergenUtils.Type.colorFor(type);
		// The color is rebuilt from its RGB parts only, so any alpha in the type's color is
		// dropped and the background is always opaque.
		view.setBackgroundColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
		((TextView) view).setTextColor(Color.WHITE);
	}
	
	/**
	 * Reset symbols back to a faint gray background with gray text
	 * @param view = the View to reset
	 */
	private void deselectView(View view) {
		view.setBackgroundColor(Color.argb(20, 0, 0, 0));
		((TextView) view).setTextColor(Color.argb(79, 0, 0, 0));
	}
	
	/**
	 * Constructs the initial selected types off of id's passed in from context
	 * @param ids = list of ids to construct types from
	 */
	private void buildTypesSelected(List<Integer> ids) {
		mTypesSelected = new ArrayList<AllergenUtils.Type>();
		for (Integer id : ids) {
			AllergenUtils.Type type = AllergenUtils.convertIdToType(id);
			if (!mTypesSelected.contains(type)) {
				mTypesSelected.add(type);
			}
		}
	}
	
	private static class ViewHolder {
		public TextView allergenName;
		public ImageView allergenImage;
		public TextView allergenSymbol;
	}

}
