/*
 * Backs a list of ingredients that cannot be clicked, showing each ingredient's name as HTML
 * followed by a row of small allergen icons. getView reuses the row's holder and strips icons left
 * by an earlier bind. It then adds one ImageView per distinct allergen symbol. Decoded icon
 * bitmaps stay in a map keyed by allergen id for the adapter's lifetime, so each allergen's
 * drawable is decoded only on its first appearance.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.Ingredient;
import com.ixtador.customerapp.utils.AllergenUtils;
import com.ixtador.customerapp.utils.BitmapUtils;
import com.ixtador.wrappinglayout.WrappingLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IngredientsListAdapter extends ArrayAdapter<Ingredient> {

    /**
     * The caller's list is stored without copying, and count, items, positions and ids all read it
     * directly.
     */
    private List<Ingredient> mIngredients;
    /**
     * Holds the decoded icon for each allergen id as a strong reference; entries are only added,
     * never removed.
     */
    private Map<Long, Bitmap> mAllergenTagCache;
    private Map<Long, List<Long>> mIngredientAllergenMap;

    public IngredientsListAdapter(Context context, List<Ingredient> ingredients) {
        // No items go to the superclass; every item accessor below is overridden to read
        // mIngredients instead.
        super(context, 0);
        mIngredients = ingredients;
        mAllergenTagCache = new HashMap<Long, Bitmap>();
        mIngredientAllergenMap = new HashMap<Long, List<Long>>();
    }

    @Override
    public int getCount() {
        return mIngredients.size();
    }

    @Override
    public Ingredient getItem(int position) {
        return mIngredients.get(position);
    }

    @Override
    public int getPosition(Ingredient item) {
        return mIngredients.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the ingredients' own ids, which hasStableIds declares stay with the same
        // item.
        return mIngredients.get(position).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so no row can be clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_ingredient, parent, false);
            holder = new ViewHolder();
            holder.ingredientName = (TextView) view.findViewById(R.id.ingredient_name);
            view.setTag(holder);
        }

        final Ingredient ingredient = getItem(position);
        // Read for both fresh and recycled rows; a recycled row carries the holder set when it was
        // inflated.
        holder = (ViewHolder) view.getTag();
        holder.ingredientName.setText(Html.fromHtml(ingredient.name));

        // Remove allergen tags left over from a recycled row, keeping only the name view
        ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup.getChildCount() > 1) {
            // Removes from the last child down to index 1 so the remaining indices don't shift,
            // and child 0, the name view, is kept.
            for (int i = viewGroup.getChildCount() - 1; i >= 1; i--) {
                viewGroup.removeViewAt(i);
            }
        }

        // Symbols already shown in this row; a second allergen mapping to the same symbol hits the
        // continue and adds no icon.
        holder.allergenShortNames = new ArrayList<String>();
        if (ingredient.allergens != null && ingredient.allergens.size() > 0) {
            for (Allergen allergen : ingredient.allergens) {
                // Allergens whose id maps to no type get no icon.
                AllergenUtils.Type type = AllergenUtils.convertIdToType(allergen.getId());
                if (type != null) {
                    String allergenName = AllergenUtils.Type.symbolFor(type).toLowerCase();
                    if (holder.allergenShortNames.contains(allergenName)) continue;
                    holder.allergenShortNames.add(allergenName);

                    // The suffix is added after the duplicate check, so a learn-more allergen
                    // shares its symbol's entry but loads a differently named drawable.
                    if (AllergenUtils.isLearnMore(allergen.getId())) {
                        allergenName = allergenName + "_lm";
                    }
                    // The drawable is found by name at run time; getIdentifier returns 0 when no
                    // drawable has that name.
                    int id = getContext().getResources().getIdentifier(allergenName, "drawable", getContext().getPackageName());
                    // 26dp in pixels, for example 52 px at density 2.0, used both as the decode
                    // target and as the icon's width and height.
                    int desiredSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26.0f, getContext().getResources().getDisplayMetrics());
                    SoftReference<Bitmap> bitmapSoftReference;

                    // The cache is keyed by allergen id, so each id decodes its drawable once.
                    if (mAllergenTagCache.containsKey(allergen.getId())) {
                        bitmapSoftReference = new SoftReference<Bitmap>(mAllergenTagCache.get(allergen.getId()));
                    } else {
                        bitmapSoftReference = new SoftReference<Bitmap>(BitmapUtils.decodeSampledBitmapFromResource(getContext().getResources(), id, desiredSize, desiredSize));
                        mAllergenTagCache.put(allergen.getId(), bitmapSoftReference.get());
                    }
                    ImageView imageView = new ImageView(getContext());
                    WrappingLayout.LayoutParams parms = new WrappingLayout.LayoutParams(desiredSize, desiredSize);
                    // Icons get 1dp of spacing on the right; learn-more icons get 2dp on the left,
                    // 4 px at density 2.0, instead of 1dp.
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getContext().getResources().getDisplayMetrics());
                    parms.rightMargin = margin;
                    if (AllergenUtils.isLearnMore(allergen.getId())) {
                        parms.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getContext().getResources().getDisplayMetrics());
                    } else {
                        parms.leftMargin = margin;
                    }
                    parms.setGravity(Gravity.CENTER_VERTICAL);
                    imageView.setLayoutParams(parms);
                    imageView.setImageBitmap(bitmapSoftReference.get());
                    viewGroup.addView(imageView);
                    // Only the soft reference is cleared; the ImageView and the cache still hold
                    // the bitmap.
                    bitmapSoftReference.clear();
                }
            }
        }
        return view;
    }

    private static class ViewHolder {
        public TextView ingredientName;
        public List<String> allergenShortNames;
        public long ingredientId;
    }
}
