/*
 * Lists favorite menu items by name with a colored dot icon, hiding the price and light bulb views
 * and giving the name a fixed layout weight. Each bind reads the nutrition program from shared
 * preferences and empties the shared dot bitmap cache when the program has changed. It then takes
 * the dot bitmap from that cache or decodes and stores it. The item list and cache come from the
 * caller and are stored without copying.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.utils.BitmapUtils;
import com.ixtador.customerapp.utils.DotColorUtils;

import java.lang.ref.SoftReference;
import java.util.List;

public class MenuItemFavoritesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Shared with the caller and keyed by dot color alone, so it is emptied whenever the nutrition
     * program differs from the one its bitmaps were decoded under.
     */
    private LruCache<DotColorUtils.DotColor, Bitmap> mBitmapCache;
    /**
     * Program the cached bitmaps were decoded under; it starts null, so the first getView always
     * evicts the cache.
     */
    private String mNutritionProgram;
    private List<MenuItem> mMenuItems;

    public MenuItemFavoritesAdapter(Context context, List<MenuItem> menuItems, LruCache<DotColorUtils.DotColor, Bitmap> bitmapCache) {
        mContext = context;
        mMenuItems = menuItems;
        mBitmapCache = bitmapCache;
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the menu items' own ids, which hasStableIds declares stay with the same
        // item.
        return mMenuItems.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        final MenuItem menuItem = getItem(position);
        // A recycled view keeps the holder stored in its tag, read back just below.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_item, parent, false);
            holder = new ViewHolder();
            holder.lightBulb = (ImageView) view.findViewById(R.id.light_bulb);
            holder.dotColor = (ImageView) view.findViewById(R.id.dot_color);
            holder.itemName = (TextView) view.findViewById(R.id.item_name);
            holder.itemPrice = (TextView) view.findViewById(R.id.item_price);
            view.setTag(holder);
        }

        holder = (ViewHolder) view.getTag();
        SageSharedPreferences sageSharedPreferences = SageSharedPreferences.getSharedPreferences(mContext);
        String nutritionProgram = sageSharedPreferences.getNutritionProgram();
        // equals is called on the preference value, so that value must be non-null.
        if (!nutritionProgram.equals(mNutritionProgram)) {
            mBitmapCache.evictAll();
            mNutritionProgram = nutritionProgram;
        }

        // All items whose dot maps to the same color share one cached bitmap.
        DotColorUtils.DotColor dotColor = DotColorUtils.getDotColor(menuItem.getDot());
        SoftReference<Bitmap> bitmapSoftReference = new SoftReference<Bitmap>(mBitmapCache.get(dotColor));
        if (bitmapSoftReference.get() == null) {
            // The dot is decoded at 18dp square, for example 36 px at density 2.0.
            int desiredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, mContext.getResources().getDisplayMetrics());
            int desiredWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, mContext.getResources().getDisplayMetrics());
            // The drawable depends on both color and program, which is why a cache keyed by color
            // alone is emptied when the program changes.
            bitmapSoftReference = new SoftReference<Bitmap>(
                    BitmapUtils.decodeSampledBitmapFromResource(mContext.getResources(),
                            dotColor.getDotColorResId(sageSharedPreferences.getNutritionProgram()),
                            desiredWidth,
                            desiredHeight));
            mBitmapCache.put(dotColor, bitmapSoftReference.get());
        }
        holder.dotColor.setImageBitmap(bitmapSoftReference.get());
        // Only the soft reference is cleared; the ImageView and the cache still hold the bitmap.
        bitmapSoftReference.clear();
        // Price and light bulb are hidden on every bind, recycled rows included, and the name
        // takes weight 0.80 of the row.
        holder.itemPrice.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemName.getLayoutParams();
        params.weight = 0.80f;
        // Setting the params again makes the weight change take effect.
        holder.itemName.setLayoutParams(params);
        holder.itemName.setText(Html.fromHtml(menuItem.getName()));
        holder.lightBulb.setVisibility(View.GONE);
        return view;
    }

    private static class ViewHolder {
        public ImageView lightBulb;
        public ImageView dotColor;
        public TextView itemName;
        public TextView itemPrice;
    }
}
