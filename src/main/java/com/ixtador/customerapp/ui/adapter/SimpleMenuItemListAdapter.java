/*
 * Shows a fragment's menu items as list rows and lets the user act on each item for the fragment's
 * current student. getView binds each row and calls buildSubMenus, which wires three buttons:
 * feedback, favorite or recommend, and nutrition. The favorite/recommend tap stores the item in
 * one of four pending fields, starts an operation with this adapter attached as its observer, and
 * shows the progress bar. update() then receives the response, detaches both operations and
 * applies the pending change. It drops the row when the host is the matching favorites or
 * recommendations fragment, and refreshes on the main looper. Because a tap is ignored while its
 * operation field is non-null, at most one favorite and one recommend request are in flight at a
 * time.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.network.networkmodel.menuitemfavorite.MenuItemFavoriteResponse;
import com.ixtador.customerapp.network.networkmodel.recommenditem.RecommendItemResponse;
import com.ixtador.customerapp.operations.MenuItemFavoriteOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RecommendItemOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.HomeStudentActivity;
import com.ixtador.customerapp.ui.activity.IngredientsNutritionActivity;
import com.ixtador.customerapp.ui.activity.MenuItemFeedbackActivity;
import com.ixtador.customerapp.ui.fragment.BaseFragment;
import com.ixtador.customerapp.ui.fragment.HomeFavoritesFragment;
import com.ixtador.customerapp.ui.fragment.HomeRecommendationsFragment;
import com.ixtador.customerapp.utils.BitmapUtils;
import com.ixtador.customerapp.utils.DotColorUtils;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Also acts as the OperationObserver for its own favorite and recommend operations, so responses
 * arrive through update().
 */
public class SimpleMenuItemListAdapter extends BaseAdapter implements OperationObserver {

    // Menu item currently being added to the user's favorites.
    private MenuItem mFavoritedItemAdd;

    // Menu item currently being removed from the user's favorites.
    private MenuItem mFavoritedItemRemove;

    // Menu item currently being added to the user's recommended items list.
    private MenuItem mRecommendedItemAdd;

    // Menu item currently being removed from the user's recommended items list.
    private MenuItem mRecommendedItemRemove;

    /**
     * Supplies the student, user controller, preferences, progress bar and alerts, and its
     * concrete type decides whether a removal also drops the row.
     */
    private BaseFragment mFragment;

    /**
     * Taken once from the fragment in the constructor and reused for inflation, resources and
     * starting activities.
     */
    private Context mContext;

    /**
     * Held by reference, not copied, so rows removed in update() also disappear from the caller's
     * list.
     */
    private List<MenuItem> mMenuItems;

    // Send a favorite change to the server.
    private MenuItemFavoriteOperation mMenuItemFavoriteOperation;

    // Send a recommendation change to the server.
    private RecommendItemOperation mRecommendItemOperation;

    // Interface to force a menu data update.
    private HomeStudentActivity.FavoritesChangeListener mFavoritesChangeListener;

    // Holder object that relates to the data used to construct the views.
    private static class ViewHolder {
        /**
         * Child views looked up once per inflated row and kept in the tag, so recycled rows skip
         * findViewById.
         */
        ImageView lightBulb;
        ImageView dotColor;
        TextView itemName;
        ImageView fullNameDotColor;
        ImageView favorite;
        ImageView recommended;
        TextView fullNamePopup;
    }

    public SimpleMenuItemListAdapter(BaseFragment fragment, List<MenuItem> menuItems) {

        mFragment = fragment;
        // Read once here, so a fragment with no context at construction leaves every later use
        // without one.
        mContext = mFragment.getContext();

        mMenuItems = menuItems;
    }

    @Override
    public int getCount() {
        // Follows the live list size, so removals in update() show up after the next data-set
        // refresh.
        return mMenuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {

        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids come from the menu item, but hasStableIds keeps BaseAdapter's default of false.
        return mMenuItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItem menuItem = getItem(position);
        View view;

        // A null convertView means no row to recycle, so a fresh row is inflated and given its
        // holder; a recycled row already carries one in its tag.
        if (convertView == null) {

            view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.lightBulb = (ImageView) view.findViewById(R.id.light_bulb);
            viewHolder.dotColor = (ImageView) view.findViewById(R.id.dot_color);
            viewHolder.itemName = (TextView) view.findViewById(R.id.item_name);
            viewHolder.favorite = (ImageView) view.findViewById(R.id.item_favorite);
            viewHolder.recommended = (ImageView) view.findViewById(R.id.recommended);
            viewHolder.fullNamePopup = (TextView) view.findViewById(R.id.full_name_popup);
            viewHolder.fullNameDotColor = (ImageView) view.findViewById(R.id.full_name_dot_color);

            view.setTag(viewHolder);
        }
        else {
            view = convertView;
        }

        // Fill in view holder object.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Every field below is rebound on each call, because a recycled row still shows the
        // previous item's state.
        SageSharedPreferences sharedPrefs = SageSharedPreferences.getSharedPreferences(mContext);
        DotColorUtils.DotColor dotColor = DotColorUtils.getDotColor(menuItem.getDot());


        // Converts 20 dp to pixels for the current density: at density 2.0 this gives 40 px, and
        // at 1.5 it gives 30 px. The int cast truncates any fraction.
        int dotWidth  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        int dotHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        // A new bitmap is decoded on every bind, for the dot resource chosen by the item's dot and
        // the stored nutrition program. Both image views take the same bitmap and keep their own
        // references, so clearing the SoftReference afterwards only drops the wrapper.
        SoftReference<Bitmap> softDotColorBitmap = new SoftReference<>(BitmapUtils.decodeSampledBitmapFromResource(mContext.getResources(),
                dotColor.getDotColorResId(sharedPrefs.getNutritionProgram()), dotWidth, dotHeight));
        viewHolder.dotColor.setImageBitmap(softDotColorBitmap.get());
        viewHolder.fullNameDotColor.setImageBitmap(softDotColorBitmap.get());
        softDotColorBitmap.clear();

        // Display recommended icon.
        if (RecommendedItem.isItemRecommended(menuItem, mFragment.getStudent()) == true) {

            viewHolder.recommended.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.recommended.setVisibility(View.INVISIBLE);
        }

        // Display the favorite icon.
        if (MenuItemFavorite.getMenuItemFavorite(menuItem, mFragment.getStudent()) != null) {
            viewHolder.favorite.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.favorite.setVisibility(View.GONE);
        }

        // The name is parsed as HTML, so entities and markup in item names render as formatted
        // text in both the row and the popup.
        viewHolder.itemName.setText(Html.fromHtml(menuItem.getName()));
        viewHolder.fullNamePopup.setPadding(0, 0, 0, 0);
        viewHolder.fullNamePopup.setText(Html.fromHtml(menuItem.getName()));

        // Allergens are loaded lazily on the first bind that finds them null and stay on the item
        // for later binds.
        if (menuItem.getAllergens() == null) {
            menuItem.setAllergensFromDb();
        }

        // Sub-menu labels and click listeners are replaced on every bind, so a recycled row always
        // acts on its current item.
        buildSubMenus(view, menuItem, mFragment.getSharedPreferences());

        // Expanded state comes from the item, not the row, so it survives recycling.
        if (menuItem.isSubMenuShowing()) {
            view.findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
        }
        else {
            view.findViewById(R.id.sub_menu).setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public void update(Object operationResponse) {

        // Both operations are detached and cleared whichever response type arrives.
        mFragment.hideProgressBar();

        if (mMenuItemFavoriteOperation != null) {
            mMenuItemFavoriteOperation.detach(this);
            mMenuItemFavoriteOperation = null;
        }

        if (mRecommendItemOperation != null) {
            mRecommendItemOperation.detach(this);
            mRecommendItemOperation = null;
        }

        // A favorite response clears both favorite pending fields at the end, after an error too,
        // so a failed request leaves nothing pending.
        if (operationResponse instanceof MenuItemFavoriteResponse) {

            MenuItemFavoriteResponse menuItemFavoriteResponse = (MenuItemFavoriteResponse) operationResponse;

            // Check for error in operation.
            if (menuItemFavoriteResponse.error) {

                mFragment.showErrorAlert(menuItemFavoriteResponse.reason);
            }
            // Operation executed successfully.
            else {

                // A tap sets only one of the add/remove pair, so at most one of these two branches
                // runs per response.
                if (mFavoritedItemAdd != null) {

                    MenuItemFavorite.favoriteItem(mFavoritedItemAdd, mFragment.getStudent());
                }

                if (mFavoritedItemRemove != null) {

                    MenuItemFavorite.unFavoriteItem(mFavoritedItemRemove, mFragment.getStudent());

                    // Only the favorites fragment loses the row; elsewhere the row stays and only
                    // its icon and label change on refresh.
                    if (mFragment instanceof HomeFavoritesFragment) {
                        mMenuItems.remove(mFavoritedItemRemove);
                    }
                }

                // With a listener set, the refresh goes through it and this adapter is not
                // notified directly. Without one, the adapter refreshes itself.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // If a listener is assigned have the listener notify of the update.
                        if (mFavoritesChangeListener != null) {
                            mFavoritesChangeListener.onFavoritesChanged();
                        }
                        // If a listener is not assigned just notify the data has changed.
                        else {
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            mFavoritedItemAdd = null;
            mFavoritedItemRemove = null;
        }

        // If the RecommendItemOperation was executed.
        if (operationResponse instanceof RecommendItemResponse) {

            RecommendItemResponse recommendItemResponse = (RecommendItemResponse) operationResponse;

            // Check for error in the operation.
            if (recommendItemResponse.error) {

                mFragment.showErrorAlert(recommendItemResponse.reason);
            }
            else {

                // The add path also needs a student, because the confirmation alert uses the
                // student's first name and the item name with HTML turned into plain text.
                if (mRecommendedItemAdd != null && mFragment.getStudent() != null) {

                    RecommendedItem.recommendItem(mRecommendedItemAdd, mFragment.getStudent());

                    mFragment.showRecommendedItemAlert(mFragment.getStudent().getFirstName(),
                            Html.fromHtml(mRecommendedItemAdd.getName()).toString());
                }

                if (mRecommendedItemRemove != null) {

                    RecommendedItem.unrecommendItem(mRecommendedItemRemove, mFragment.getStudent());

                    // As with favorites, only the recommendations fragment drops the unrecommended
                    // row.
                    if (mFragment instanceof HomeRecommendationsFragment) {
                        mMenuItems.remove(mRecommendedItemRemove);
                    }
                }

                // Recommendation changes always refresh this adapter directly and never go through
                // the favorites listener.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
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
     * Sub-menu 1 is feedback, 2 is the mode-dependent favorite or recommend action, and 3 is
     * nutrition. The listeners capture menuItem, so rebinding replaces them.
     */
    private void buildSubMenus(View view, MenuItem menuItem, SageSharedPreferences sharedPreferences) {

        final LinearLayout subMenu1 = (LinearLayout) view.findViewById(R.id.sub_menu_1);
        final LinearLayout subMenu2 = (LinearLayout) view.findViewById(R.id.sub_menu_2);
        final LinearLayout subMenu3 = (LinearLayout) view.findViewById(R.id.sub_menu_3);

        // Setup feedback.
        ImageView feedbackIcon = (ImageView) subMenu1.findViewById(R.id.icon);
        feedbackIcon.setImageResource(R.drawable.ic_star_white);
        TextView feedbackTitle = (TextView) subMenu1.findViewById(R.id.title);
        feedbackTitle.setText("FEEDBACK");

        // Check edit mode.
        boolean isParentMode = false;
        // Parent mode needs both a parent user and a selected student. A parent with no student
        // selected gets the favorite action.
        if (mFragment.getUserController().isParent() == true && mFragment.getStudent() != null) {
            isParentMode = true;
        }

        // Setup action button by mode.
        if (isParentMode == true) {

            // Both branches use the same thumb icon, so only the title tells recommend from
            // unrecommend; the favorite branch below does the same with its heart icon.
            if (RecommendedItem.isItemRecommended(menuItem, mFragment.getStudent()) == true) {

                ImageView actionIcon = (ImageView) subMenu2.findViewById(R.id.icon);
                actionIcon.setImageResource(R.drawable.ic_thumb_up_white);
                TextView actionTitle = (TextView) subMenu2.findViewById(R.id.title);
                actionTitle.setText("UNRECOMMEND");
            }
            else {

                ImageView actionIcon = (ImageView) subMenu2.findViewById(R.id.icon);
                actionIcon.setImageResource(R.drawable.ic_thumb_up_white);
                TextView actionTitle = (TextView) subMenu2.findViewById(R.id.title);
                actionTitle.setText("RECOMMEND");
            }
        }
        else {

            if (MenuItemFavorite.getMenuItemFavorite(menuItem, mFragment.getStudent()) != null) {

                ImageView actionIcon = (ImageView) subMenu2.findViewById(R.id.icon);
                actionIcon.setImageResource(R.drawable.ic_favorite_white);
                TextView actionTitle = (TextView) subMenu2.findViewById(R.id.title);
                actionTitle.setText("UNFAVORITE");
            }
            else {

                ImageView actionIcon = (ImageView) subMenu2.findViewById(R.id.icon);
                actionIcon.setImageResource(R.drawable.ic_favorite_white);
                TextView actionTitle = (TextView) subMenu2.findViewById(R.id.title);
                actionTitle.setText("FAVORITE");
            }
        }

        // Setup nutrition button.
        ImageView nutritionIcon = (ImageView) subMenu3.findViewById(R.id.icon);
        nutritionIcon.setImageResource(R.drawable.ic_pyramids_white);
        TextView nutritionTitle = (TextView) subMenu3.findViewById(R.id.title);
        nutritionTitle.setText("NUTRITION");

        // The feedback screen gets the item id and its raw name, which may still contain HTML.
        subMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(mContext, MenuItemFeedbackActivity.class);

                        Bundle extras = new Bundle();
                        extras.putLong("menu_item_id", menuItem.getId());
                        extras.putString("item_name", menuItem.getName());
                        intent.putExtras(extras);

                        mContext.startActivity(intent);
                    }
                });
            }
        });

        subMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Check edit mode.
                boolean isParentMode = false;
                // Mode is checked again at tap time, so the action matches the user and student
                // when tapped, not when the row was bound.
                if (mFragment.getUserController().isParent() == true && mFragment.getStudent() != null) {
                    isParentMode = true;
                }

                // Handle action button by mode.
                if (isParentMode == true) {

                    // A tap while a recommend operation is in flight sends nothing and leaves the
                    // pending fields untouched.
                    if (mRecommendItemOperation != null) {
                        return;
                    }

                    String addOrRemove = "add";

                    if (RecommendedItem.isItemRecommended(menuItem, mFragment.getStudent()) == true) {
                        // The pending field is set just before the operation starts.
                        mRecommendedItemRemove = menuItem;
                        addOrRemove = "remove";
                    }
                    else {
                        mRecommendedItemAdd = menuItem;
                    }

                    // The operation gets the literal "add" or "remove" chosen from the item's
                    // current recommended state.
                    if (mRecommendItemOperation == null && mFragment.getStudent() != null) {

                        mRecommendItemOperation = new RecommendItemOperation(mContext);
                        mRecommendItemOperation.attach(SimpleMenuItemListAdapter.this);
                        mRecommendItemOperation.recommendItem(menuItem, mFragment.getStudent(), addOrRemove);

                        // The progress bar stays up until update() hides it when a response
                        // arrives.
                        mFragment.showProgressBar();
                    }
                }
                else {

                    // Same rule as for recommend: a tap while a favorite request is pending
                    // changes nothing.
                    if (mMenuItemFavoriteOperation != null) {
                        return;
                    }

                    String favoriteOrUnfavorite = "add";

                    if (MenuItemFavorite.getMenuItemFavorite(menuItem, mFragment.getStudent()) != null){
                        mFavoritedItemRemove = menuItem;
                        favoriteOrUnfavorite = "remove";
                    }
                    else {
                        mFavoritedItemAdd = menuItem;
                    }

                    if (mMenuItemFavoriteOperation == null) {

                        mMenuItemFavoriteOperation = new MenuItemFavoriteOperation(mContext);
                        mMenuItemFavoriteOperation.attach(SimpleMenuItemListAdapter.this);
                        // Unlike the recommend request, the favorite request passes no student,
                        // though the add/remove choice above was made with the fragment's student.
                        mMenuItemFavoriteOperation.setMenuItemFavorite(menuItem, favoriteOrUnfavorite);

                        mFragment.showProgressBar();
                    }
                }
            }
        });

        subMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(mContext, IngredientsNutritionActivity.class);

                        Bundle extras = new Bundle();
                        // The nutrition screen also receives the menu id, besides the item id and
                        // raw name sent to feedback.
                        extras.putLong("menu_id", menuItem.getMenuId());
                        extras.putLong("menu_item_id", menuItem.getId());
                        extras.putString("item_name", menuItem.getName());
                        intent.putExtras(extras);

                        mContext.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Once set, favorite refreshes go through this listener instead of notifyDataSetChanged;
     * passing null brings back the direct refresh.
     */
    public void setFavoritesChangeListener(HomeStudentActivity.FavoritesChangeListener listener) {

        mFavoritesChangeListener = listener;
    }
}
