/*
 * Lists favorite entries using the same `item_menu_item` row layout as the daily offerings list.
 * It binds only the dot color, the name in a fixed typeface, a hidden light bulb and a visible
 * favorite marker. The dot image is set from a resource on every bind, with no bitmap cache, and
 * is chosen by the item's dot color and the nutrition program preference.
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
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;
import com.ixtador.customerapp.utils.DotColorUtils;

import java.util.List;

public class HomeFavoriteItemsNormalAdapter extends BaseAdapter
{
	private Context mContext;
	private List<MenuItemFavorite> mFavorites;
		
	public HomeFavoriteItemsNormalAdapter(Context context, List<MenuItemFavorite> favorites)
	{
		mContext = context;
		mFavorites = favorites;
	}

	@Override
	public int getCount()
	{
		return mFavorites.size();
	}

	@Override
	public MenuItemFavorite getItem(int position)
	{
		return mFavorites.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the favorite entry's id, not the menu item's id.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The favorite entry may carry no menu item. In that case nothing is bound and the row is
		// returned with whatever content the view already holds.
		MenuItem menuItem = getItem(position).getMenuItem();

		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.dotColor = (ImageView) convertView.findViewById(R.id.dot_color);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			holder.lightBulb = (ImageView) convertView.findViewById(R.id.light_bulb);
			holder.favorite = (ImageView) convertView.findViewById(R.id.item_favorite);

			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		if (menuItem != null)
		{
			SageSharedPreferences preferences = SageSharedPreferences.getSharedPreferences(mContext);
			
			DotColorUtils.DotColor color = DotColorUtils.getDotColor(menuItem.getDot());
			
			// The resource depends on both the dot color and the current nutrition program
			// preference.
			holder.dotColor.setImageResource(color.getDotColorResId(preferences.getNutritionProgram()));
			// The typeface is set on each bind because the view may have been recycled.
			Typeface tf = TypefaceFactory.getTypeface(mContext, TypefaceFactory.TypefaceOption.LATO_REGULAR);
			holder.itemName.setTypeface(tf);
			holder.itemName.setText(menuItem.getName());
			holder.lightBulb.setVisibility(View.GONE);
			holder.favorite.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Only these four views are looked up; the other views in the shared row layout are left as
	 * inflated.
	 */
	private static class ViewHolder
	{
		public ImageView lightBulb;
		public ImageView dotColor;
		public TextView itemName;
		public ImageView favorite;
	}
}
