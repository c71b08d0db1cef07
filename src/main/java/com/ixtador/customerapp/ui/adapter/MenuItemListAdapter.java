/*
 * Feeds a pinned-header list in which each station is a header row and that station's items for
 * one meal are the rows beneath it. The constructor copies, filters and sorts the station groups,
 * and every accessor then indexes into that list through the chosen meal. getItemView binds each
 * row: a dot-colour bitmap from a shared cache, allergen and oil flags, favorite and recommended
 * markers, the price, and a three-action sub-menu. Tapping favorite or recommend starts an
 * operation and records the pending item in a field. update() receives the response, detaches,
 * applies the change locally and refreshes the list on the main looper.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.core.view.ViewCompat;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.Meal;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.datamodel.StationGroup;
import com.ixtador.customerapp.network.networkmodel.menuitemfavorite.MenuItemFavoriteResponse;
import com.ixtador.customerapp.network.networkmodel.recommenditem.RecommendItemResponse;
import com.ixtador.customerapp.operations.MenuItemFavoriteOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RecommendItemOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.IngredientsNutritionActivity;
import com.ixtador.customerapp.ui.activity.MenuItemFeedbackActivity;
import com.ixtador.customerapp.ui.activity.YourProfileActivity;
import com.ixtador.customerapp.ui.fragment.BaseFragment;
import com.ixtador.customerapp.utils.AllergenUtils;
import com.ixtador.customerapp.utils.BitmapUtils;
import com.ixtador.customerapp.utils.DotColorUtils;
import com.ixtador.customerapp.utils.DotColorUtils.DotColor;
import com.ixtador.customerapp.utils.MealUtils;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListAdapter;

import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuItemListAdapter extends PinnedHeaderListAdapter implements OperationObserver {
    private Context mContext;
    private List<StationGroup> mGroups;
    private MealUtils.Meal mMealType;
    private List<Integer> mAllergenIds;
    private Menu mMenu;
    private BaseFragment mFragment;
    private MenuItemFavoriteOperation mMenuItemFavoriteOperation;
    /**
     * The item waiting for a favorite or unfavorite response. At most one of this pair is set per
     * request, and update() clears both once the response arrives.
     */
    private MenuItem mFavoritedItemAdd;
    private MenuItem mFavoritedItemRemove;
    /**
     * The item waiting for a recommend or unrecommend response, handled the same way as the
     * favorite pair.
     */
    private MenuItem mRecommendedItemAdd;
    private MenuItem mRecommendedItemRemove;
    private RecommendItemOperation mRecommendItemOperation;
    /**
     * Bitmap cache passed in by the caller and keyed by dot colour alone, so every row with the
     * same colour reuses one decoded bitmap.
     */
    private LruCache<DotColor, Bitmap> mBitmapCache;

    /**
     * The constructor works on a copy of the caller's groups list: it removes every station lacking
     * the chosen meal and then sorts the rest. The strip must run first, because every item lookup
     * below calls meals.get(mMealType) without a null check.
     */
    public MenuItemListAdapter(Context context, BaseFragment fragment, List<StationGroup> groups, Menu menu, MealUtils.Meal mealType,
                               List<Integer> allergens,
                               LruCache<DotColor, Bitmap> bitmapCache) {
        mContext = context;
        mFragment = fragment;
        mGroups = new ArrayList<>(groups);
        mMenu = menu;
        mMealType = mealType;
        mAllergenIds = allergens;
        mBitmapCache = bitmapCache;
        stripGroupsMissingMeal();
        // Collections.sort orders stations by StationGroup's own natural ordering.
        sortStations();
    }

    @Override
    public int getHeaderCount() {
        return mGroups.size();
    }

    @Override
    public int getHeaderItemCount(int headerPosition) {
        // The strip in the constructor guarantees that every remaining group has mMealType, so
        // this lookup cannot return null.
        return mGroups.get(headerPosition).meals.get(mMealType).items.size();
    }

    @Override
    public StationGroup getHeader(int headerPosition) {
        return mGroups.get(headerPosition);
    }

    @Override
    public MenuItem getHeaderItem(int headerPosition, int itemPosition) {
        return mGroups.get(headerPosition).meals.get(mMealType).items.get(itemPosition);
    }

    @Override
    public long getHeaderId(int headerPosition) {
        // Every header shares id 0; only item rows carry distinct ids.
        return 0L;
    }

    @Override
    public long getHeaderItemId(int headerPosition, int itemPosition) {
        return mGroups.get(headerPosition).meals.get(mMealType).items.get(itemPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Item ids come from the menu items' own ids through getHeaderItemId, which is why the ids
        // can be declared stable.
        return true;
    }

    /**
     * Uses the view-holder pattern: a freshly inflated header stores its holder in the view tag,
     * and a recycled view reads it back, so findViewById runs once per inflated view.
     */
    @Override
    public View getHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        final GroupViewHolder groupViewHolder;
        StationGroup group = getHeader(groupPosition);

        //Attempt to recycle header view
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_stations, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.stationLogo = (ImageView) convertView.findViewById(R.id.station_logo);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        //Update header view
        groupViewHolder.stationLogo.setImageResource(group.stationLogoId);

        return convertView;
    }

    @Override
    public View getItemView(int groupPosition, int itemPosition, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;
        final MenuItem item = getHeaderItem(groupPosition, itemPosition);

        //Attempt to recycle view
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_item_update, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.lightBulb = (ImageView) convertView.findViewById(R.id.light_bulb);
            viewHolder.oil = (ImageView) convertView.findViewById(R.id.oil);
            viewHolder.dotColor = (ImageView) convertView.findViewById(R.id.dot_color);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.favorite = (ImageView) convertView.findViewById(R.id.item_favorite);
            viewHolder.recommended = (ImageView) convertView.findViewById(R.id.recommended);
            viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.item_price);
            viewHolder.fullNamePopup = (TextView) convertView.findViewById(R.id.full_name_popup);
            viewHolder.fullNameDotColor = (ImageView) convertView.findViewById(R.id.full_name_dot_color);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Preferences are read on every bind because the dot drawable depends on the current
        // nutrition program.
        final SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(mContext);

        //Set dot color, decoding and caching the bitmap if needed
        final DotColor dotColor = DotColorUtils.getDotColor(item.getDot());
        // The cache result is wrapped in a SoftReference. A null means no bitmap has been decoded
        // yet for this colour.
        SoftReference<Bitmap> softDotColor = new SoftReference<>(mBitmapCache.get(dotColor));

        if (softDotColor.get() == null) {
            // Both bounds are 20dp converted to pixels; on a display with density 2.0 this gives
            // 40 pixels.
            final int maxWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            final int maxHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            softDotColor = new SoftReference<>(
                    BitmapUtils.decodeSampledBitmapFromResource(mContext.getResources(), dotColor.getDotColorResId(sharedPreferences.getNutritionProgram()),
                            maxWidth, maxHeight));

            // The decoded bitmap is stored under the colour alone, so later binds with the same
            // colour skip decoding even if the nutrition program has changed since.
            mBitmapCache.put(dotColor, softDotColor.get());
        }

        viewHolder.dotColor.setImageBitmap(softDotColor.get());
        viewHolder.fullNameDotColor.setImageBitmap(softDotColor.get());

        // clear() drops only the SoftReference wrapper; the bitmap itself stays referenced by the
        // cache and by both image views.
        softDotColor.clear();

        //Recommended and favorite symbols
        if(RecommendedItem.isItemRecommended(item, mFragment.getStudent())) {
            viewHolder.recommended.setVisibility(View.VISIBLE);
        }else {
            viewHolder.recommended.setVisibility(View.GONE);
        }

        if(MenuItemFavorite.getMenuItemFavorite(item, mFragment.getStudent()) != null) {
            viewHolder.favorite.setVisibility(View.VISIBLE);
        }else {
            viewHolder.favorite.setVisibility(View.GONE);
        }

        // Item names may contain HTML markup, so both text views render them through
        // Html.fromHtml.
        viewHolder.itemName.setText(Html.fromHtml(item.getName()));
        viewHolder.fullNamePopup.setPadding(0,0,0,0);
        viewHolder.fullNamePopup.setText(Html.fromHtml(item.getName()));

        // learnMoreOnly starts true and turns false on any matched allergen that is not
        // learn-more. A row whose only matches are learn-more tags therefore keeps full opacity
        // and shows the bulb.
        boolean learnMoreOnly = true;
        boolean hasAllergen = false;
        boolean lifestyle = false;
        boolean oil = false;
        // Allergens are loaded lazily from the database the first time an item is bound.
        if (item.getAllergens() == null) {
            item.setAllergensFromDb();
        }

        //Find out if this item contains allergens
        if (!shouldIgnoreAllergens(item) && mAllergenIds.size() > 0) {
            for (final Allergen allergen : item.getAllergens()) {
                // A selected id marks the row as lifestyle or allergen. An oil id counts only when
                // the user has not selected it, because selected ids take the first branch.
                if (mAllergenIds.contains(allergen.getId().intValue())) {
                    if (AllergenUtils.isLifestyleTag(allergen.getId())) {
                        lifestyle = true;
                    } else {
                        hasAllergen = true;
                    }

                    if (!AllergenUtils.isLearnMore(allergen.getId())) {
                        learnMoreOnly = false;
                    }
                } else if (AllergenUtils.isOil(allergen.getId())) {
                    oil = true;
                }
            }
        }

        //Oil symbol
        if (mAllergenIds.size() > 0) {
            if (oil) {
                viewHolder.oil.setVisibility(View.VISIBLE);
            }else {
                viewHolder.oil.setVisibility(View.GONE);
            }
        }else{
            viewHolder.oil.setVisibility(View.GONE);
        }

        //Lightbulb symbol
        if (!hasAllergen && !lifestyle) {
            ViewCompat.setAlpha(viewHolder.itemName, 1.0f);
            ViewCompat.setAlpha(viewHolder.fullNamePopup, 1.0f);
            viewHolder.lightBulb.setVisibility(View.GONE);
        } else if (!learnMoreOnly) {
            ViewCompat.setAlpha(viewHolder.itemName, 0.30f);
            ViewCompat.setAlpha(viewHolder.fullNamePopup, 0.30f);
            viewHolder.lightBulb.setVisibility(View.GONE);
        } else {
            ViewCompat.setAlpha(viewHolder.itemName, 1.0f);
            ViewCompat.setAlpha(viewHolder.fullNamePopup, 1.0f);
            viewHolder.lightBulb.setVisibility(View.VISIBLE);
        }

        // Rebuilt on every bind because the sub-menu listeners capture the item, and a recycled
        // row would otherwise act on the previous item.
        buildSubMenus(convertView, item, mFragment.getSharedPreferences());

        // When expanded and the name is cut off, the full-name wrapper replaces the default row so
        // the whole name shows.
        if(item.isSubMenuShowing()) {
            convertView.findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
            if(hasTextElipsizedOutOfBounds(viewHolder.itemName.getLayout())) {
                convertView.findViewById(R.id.full_name_wrapper).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.default_item_wrapper).setVisibility(View.GONE);
            }
        }else {
            convertView.findViewById(R.id.sub_menu).setVisibility(View.GONE);
            convertView.findViewById(R.id.full_name_wrapper).setVisibility(View.GONE);
            convertView.findViewById(R.id.default_item_wrapper).setVisibility(View.VISIBLE);
        }

        //Set item price
        if(mMenu != null && mMenu.isShowPrices()) {
            if (item.getPrice() > 0) {
                viewHolder.itemPrice.setVisibility(View.VISIBLE);
            }else {
                viewHolder.itemPrice.setVisibility(View.GONE);
            }
        }else {
            viewHolder.itemPrice.setVisibility(View.GONE);
        }
        // Formats with the currency of the device's default locale.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        final String finalPrice = currencyFormat.format(item.getPrice());
        viewHolder.itemPrice.setText(finalPrice);

        // Posted so the parent and the icons have been laid out and report real widths. The name's
        // width becomes the parent width minus the space visibleItems reserves.
        viewHolder.itemPrice.post(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.itemName.getLayoutParams();

                //Shrink the name to the space left by the visible icons
                final int width = ((View) viewHolder.itemName.getParent()).getWidth();
                layoutParams.width = width - visibleItems(viewHolder);

                viewHolder.itemName.setLayoutParams(layoutParams);
            }
        });

        return convertView;
    }

    /**
     * Sums the pixel widths of the visible icons, adding a fixed gap for each plus a base of 8.
     * Example: with the bulb at 40, the price at 100 and the dot at 40 visible, the result is 8 +
     * 42 + 108 + 46 = 204.
     */
    private int visibleItems(ChildViewHolder viewHolder) {
        int remove = 8;
        if (viewHolder.lightBulb.getVisibility() == View.VISIBLE) {
            remove += viewHolder.lightBulb.getWidth() + 2;
        }
        if (viewHolder.oil.getVisibility() == View.VISIBLE) {
            remove += viewHolder.oil.getWidth() + 2;
        }
        if (viewHolder.favorite.getVisibility() == View.VISIBLE) {
            remove += viewHolder.favorite.getWidth() + 2;
        }
        if (viewHolder.recommended.getVisibility() == View.VISIBLE) {
            remove += viewHolder.recommended.getWidth() + 2;
        }
        if (viewHolder.itemPrice.getVisibility() == View.VISIBLE) {
            remove += viewHolder.itemPrice.getWidth() + 8;
        }
        if (viewHolder.dotColor.getVisibility() == View.VISIBLE) {
            remove += viewHolder.dotColor.getWidth() + 6;
        }
        return remove;
    }

    /**
     * Only the last line's ellipsis count is checked. A null layout, such as before the first
     * layout pass, or an empty layout returns false.
     */
    public boolean hasTextElipsizedOutOfBounds(Layout l) {
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0) {
                int ellipsisCount = l.getEllipsisCount(lines-1);
                if (ellipsisCount > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void update(Object object) {
        mFragment.hideProgressBar();
        if (mMenuItemFavoriteOperation != null) {
            mMenuItemFavoriteOperation.detach(this);
            mMenuItemFavoriteOperation = null;
        }

        if (mRecommendItemOperation != null) {
            mRecommendItemOperation.detach(this);
            mRecommendItemOperation = null;
        }

        // On success the favorite is applied locally with the pending item. The refresh is posted
        // to the main looper so notifyDataSetChanged runs on the UI thread whatever thread called
        // update.
        if(object instanceof MenuItemFavoriteResponse) {
            MenuItemFavoriteResponse response = (MenuItemFavoriteResponse) object;
            if (response.error) {
                mFragment.showErrorAlert(response.reason);
            } else {
                if (mFavoritedItemAdd != null) {
                    MenuItemFavorite.favoriteItem(mFavoritedItemAdd, mFragment.getStudent());
                }
                if (mFavoritedItemRemove != null) {
                    MenuItemFavorite.unFavoriteItem(mFavoritedItemRemove, mFragment.getStudent());
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
            // The pending items are cleared after errors too, so a failed request leaves nothing
            // behind for the next response.
            mFavoritedItemAdd = null;
            mFavoritedItemRemove = null;
        }

        if(object instanceof RecommendItemResponse) {
            RecommendItemResponse response = (RecommendItemResponse) object;
            if (response.error) {
                mFragment.showErrorAlert(response.reason);
            } else {
                // The alert shows the student's first name and the item name with its HTML markup
                // removed.
                if (mRecommendedItemAdd != null && mFragment.getStudent() != null) {
                    RecommendedItem.recommendItem(mRecommendedItemAdd, mFragment.getStudent());
                    mFragment.showRecommendedItemAlert(mFragment.getStudent().getFirstName(), Html.fromHtml(mRecommendedItemAdd.getName()).toString());
                }
                if (mRecommendedItemRemove != null) {
                    RecommendedItem.unrecommendItem(mRecommendedItemRemove, mFragment.getStudent());
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
            mRecommendedItemAdd = null;
            mRecommendedItemRemove = null;
        }
    }

    /**
     * Fills the three sub-menu slots: feedback, a favorite or recommend toggle, and nutrition. It
     * also attaches click listeners that capture this item and the preferences.
     */
    private void buildSubMenus(View convertView, final MenuItem item, final SageSharedPreferences prefs) {
        final LinearLayout captureFeedback = (LinearLayout) convertView.findViewById(R.id.sub_menu_1);
        final LinearLayout favorite = (LinearLayout) convertView.findViewById(R.id.sub_menu_2);
        final LinearLayout nutrition = (LinearLayout) convertView.findViewById(R.id.sub_menu_3);

        ((ImageView)captureFeedback.findViewById(R.id.icon)).setImageResource(R.drawable.ic_star_white);
        ((TextView)captureFeedback.findViewById(R.id.title)).setText("FEEDBACK");

        // Recommend mode needs both a parent account and a selected student; every other case uses
        // favorites.
        boolean isParent = mFragment.getUserController().isParent() && mFragment.getStudent() != null;

        if(isParent) {
            if(RecommendedItem.isItemRecommended(item, mFragment.getStudent())) {
                ((ImageView)favorite.findViewById(R.id.icon)).setImageResource(R.drawable.ic_thumb_up_white);
                ((TextView)favorite.findViewById(R.id.title)).setText("UNRECOMMEND");
            }else {
                ((ImageView)favorite.findViewById(R.id.icon)).setImageResource(R.drawable.ic_thumb_up_white);
                ((TextView)favorite.findViewById(R.id.title)).setText("RECOMMEND");
            }
        }else {
            if(MenuItemFavorite.getMenuItemFavorite(item, mFragment.getStudent()) != null) {
                ((ImageView)favorite.findViewById(R.id.icon)).setImageResource(R.drawable.ic_favorite_white);
                ((TextView)favorite.findViewById(R.id.title)).setText("UNFAVORITE");
            }else {
                ((ImageView)favorite.findViewById(R.id.icon)).setImageResource(R.drawable.ic_favorite_white);
                ((TextView)favorite.findViewById(R.id.title)).setText("FAVORITE");
            }
        }
        ((ImageView)nutrition.findViewById(R.id.icon)).setImageResource(R.drawable.ic_pyramids_white);
        ((TextView)nutrition.findViewById(R.id.title)).setText("NUTRITION");

        // The launch is posted to the main looper. Users whose email is not verified are sent to
        // the profile screen instead of the feedback form.
        captureFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!prefs.isEmailVerified()) {
                            Intent profileActivity = new Intent(mContext, YourProfileActivity.class);
                            mContext.startActivity(profileActivity);
                        }else {
                            Intent intent = new Intent(mContext, MenuItemFeedbackActivity.class);
                            Bundle extras = new Bundle();
                            extras.putLong("menu_item_id", item.getId());
                            extras.putString("item_name", item.getName());
                            intent.putExtras(extras);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        });

        // Parent mode is checked again at tap time rather than when the row was bound. operation
        // defaults to "remove" and becomes "add" only when the item is not yet marked.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isParent = mFragment.getUserController().isParent() && mFragment.getStudent() != null;
                String operation = "remove";
                if(isParent) {
                    if (mRecommendItemOperation != null) {
                        return;
                    }

                    if (RecommendedItem.isItemRecommended(item, mFragment.getStudent())) {
                        // A tap while a request is running is ignored above, so the response
                        // applies to the item that was sent.
                        mRecommendedItemRemove = item;
                    } else {
                        mRecommendedItemAdd = item;
                        operation = "add";
                    }

                    // Because isParent already requires a student, this check passes whenever this
                    // branch is reached.
                    if(mRecommendItemOperation == null && mFragment.getStudent() != null) {
                        mRecommendItemOperation = new RecommendItemOperation(mContext);
                        mRecommendItemOperation.attach(MenuItemListAdapter.this);
                        mRecommendItemOperation.recommendItem(item, mFragment.getStudent(), operation);
                        mFragment.showProgressBar();
                    }
                }else {
                    if (mMenuItemFavoriteOperation != null) {
                        return;
                    }

                    if (MenuItemFavorite.getMenuItemFavorite(item, mFragment.getStudent()) != null) {
                        mFavoritedItemRemove = item;
                    } else {
                        mFavoritedItemAdd = item;
                        operation = "add";
                    }

                    if (mMenuItemFavoriteOperation == null) {
                        // The progress bar shown here is hidden in update() once the response
                        // arrives.
                        mFragment.showProgressBar();
                        mMenuItemFavoriteOperation = new MenuItemFavoriteOperation(mContext);
                        mMenuItemFavoriteOperation.attach(MenuItemListAdapter.this);
                        mMenuItemFavoriteOperation.setMenuItemFavorite(item, operation);
                    }
                }
            }
        });

        // Opens ingredients and nutrition with the item's menu id, its id and its name, using the
        // same string keys the receiving screen reads.
        nutrition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent ingredientsNutritionActivity = new Intent(mContext, IngredientsNutritionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("menu_id", item.getMenuId());
                        bundle.putLong("menu_item_id", item.getId());
                        bundle.putString("item_name", item.getName());
                        ingredientsNutritionActivity.putExtras(bundle);
                        mContext.startActivity(ingredientsNutritionActivity);
                    }
                });
            }
        });
    }

    /**
     * Returns a flat position counting one header row per station plus its items, through the
     * item's station. The running count already includes the current group's header and items,
     * so the group's items are taken off again before the item offset is added. A station match
     * without the item returns that count. No station match returns -1.
     */
    public int getItemTruePosition(MenuItem item){
        // The meal comes from the item itself, not from the adapter's meal type.
        MealUtils.Meal meal = MealUtils.convertFromInt(item.getMeal());
        boolean isFound = false;
        int count = 0;
        int returnPosition = -1;
        for (int x = 0; x < mGroups.size() && !isFound; x++) {
            final StationGroup group = mGroups.get(x);

            // The running count adds one header plus the items of every station visited so far.
            // Example: stations with 3 and 2 items, looking for index 1 of the second station. The
            // count is 4 after the first station and 7 after the second, so the result is 7 - 2 +
            // 1 = 6: header at 4, items at 5 and 6.
            count = count + (group.meals.get(meal).items.size() + 1);

            if(item.getStation() == group.stationId) {
                final Meal stationMeal = group.meals.get(meal);
                //Falls back to the running count when the item isn't in this station
                returnPosition = count;
                for (int y = 0; y < stationMeal.items.size(); y++) {
                    final MenuItem tempItem = stationMeal.items.get(y);

                    if (item.getId().equals(tempItem.getId())) {
                        isFound = true;
                        returnPosition = count - stationMeal.items.size() + y;
                        break;
                    }
                }
            }
        }

        return returnPosition;
    }

    private void stripGroupsMissingMeal() {
        // Iterates backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = mGroups.size() - 1; i >= 0; --i) {
            final StationGroup stationGroup = mGroups.get(i);

            if (!stationGroup.meals.containsKey(mMealType)) {
                mGroups.remove(i);
            }
        }
    }

    private void sortStations() {
        Collections.sort(mGroups);
    }

    /**
     * Rows named "Not Serving" or "Also Serving", compared without regard to case, are
     * placeholders and never get allergen flags.
     */
    private boolean shouldIgnoreAllergens(MenuItem item) {
        if (item.getName().equalsIgnoreCase("Not Serving")) {
            return true;
        }

        if (item.getName().equalsIgnoreCase("Also Serving")) {
            return true;
        }

        return false;
    }

    //Headers, or stations
    private static class GroupViewHolder {
        public ImageView stationLogo;
    }

    //Menu items
    private static class ChildViewHolder {
        public ImageView lightBulb;
        public ImageView oil;
        public ImageView fullNameDotColor;
        public ImageView dotColor;
        public TextView itemName;
        public TextView fullNamePopup;
        public TextView itemPrice;
        public ImageView recommended;
        public ImageView favorite;
    }
}
