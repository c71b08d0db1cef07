/*
 * Shows a student's menu items in a pinned-header list, one section per key of the map given to
 * the constructor, and lets each row expand into three actions: feedback, a favorite or recommend
 * toggle, and nutrition. Sections are built once from the map, and each section holds the map's
 * own item list, so items removed here also leave the caller's lists. Tapping the toggle records
 * the target item in a pending field, starts a MenuItemFavoriteOperation or RecommendItemOperation
 * with this adapter attached as observer, and shows a progress bar. update() then hides the bar,
 * detaches the operations, applies the change to the local favorite or recommend records on
 * success, and refreshes the list on the main thread. The account type "parent" selects
 * recommending, and any other account type selects favoriting.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;
import com.ixtador.customerapp.utils.BitmapUtils;
import com.ixtador.customerapp.utils.DotColorUtils;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListAdapter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/*
 * Displays favorite menu items grouped under pinned headers
 */
public class HomeFavoriteItemsSortedAdapter extends PinnedHeaderListAdapter implements OperationObserver {

    /**
     * Used to inflate layouts, read resources and display metrics, and start the feedback and
     * nutrition activities.
     */
    private Context mContext;
    /**
     * Supplies the current student and shared preferences, and shows the progress bar and alerts
     * around each request.
     */
    private BaseFragment mFragment;
    /**
     * Maps a section title to its items, and section order follows this map's key iteration order.
     */
    private Map<String, LinkedList<MenuItem>> mSortedFavorites;
    /**
     * Built once in the constructor, and each Header's list is the same object as the map's value,
     * not a copy.
     */
    private LinkedList<Header> mHeaders;
    /**
     * Non-null only while a favorite request is pending, and a tap that finds it set is ignored so
     * only one request runs at a time.
     */
    private MenuItemFavoriteOperation mMenuItemFavoriteOperation;
    /**
     * Item sent in a pending add-favorite request, applied and cleared in update(), and a tap sets
     * only one of this field or the remove field.
     */
    private MenuItem mFavoritedItemAdd;
    /**
     * Item sent in a pending remove-favorite request, and update() also strips it from every
     * section on success.
     */
    private MenuItem mFavoritedItemRemove;
    /**
     * When set, a successful favorite change calls this listener instead of notifyDataSetChanged.
     */
    private HomeStudentActivity.FavoritesChangeListener mFavoritesChangeListener;
    /**
     * Non-null only while a recommend request is pending, and it follows the same single-request
     * rule as the favorite operation.
     */
    private RecommendItemOperation mRecommendItemOperation;
    /**
     * Pending recommend targets, resolved and cleared in update() when a RecommendItemResponse
     * arrives.
     */
    private MenuItem mRecommendedItemAdd;
    private MenuItem mRecommendedItemRemove;

    /**
     * The section list is built here only, so keys added to the map later do not show, but edits
     * to the existing item lists do because those lists are shared.
     */
    public HomeFavoriteItemsSortedAdapter(Context context, BaseFragment fragment, Map<String, LinkedList<MenuItem>>
            sortedFavorites) {
        mContext = context;
        mFragment = fragment;
        mSortedFavorites = sortedFavorites;
        mHeaders = buildHeaders(mSortedFavorites);
    }

    @Override
    public int getHeaderCount() {
        return mHeaders.size();
    }

    @Override
    public int getHeaderItemCount(int headerPosition) {
        // Reads the shared list directly, so the count drops as soon as update() removes an
        // unfavorited item.
        return getHeader(headerPosition).favorites.size();
    }

    @Override
    public Header getHeader(int headerPosition) {
        return mHeaders.get(headerPosition);
    }

    @Override
    public MenuItem getHeaderItem(int headerPosition, int itemPosition) {
        return getHeader(headerPosition).favorites.get(itemPosition);
    }

    @Override
    public long getHeaderItemId(int headerPosition, int itemPosition) {
        // The row id is the menu item's own id.
        return getHeaderItem(headerPosition, itemPosition).getId();
    }

    @Override
    public long getHeaderId(int headerPosition) {
        // Every section reports the same id, 0.
        return 0;
    }

    @Override
    public View getHeaderView(int headerPosition, View convertView, ViewGroup parent) {

        // A recycled header view may have shown another section, so the typeface and text are set
        // again on every call.
        Header header = getHeader(headerPosition);

        // Keep old header view if we can
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_dates, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder();
            headerViewHolder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(headerViewHolder);
        }

        HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();

        Typeface typeface = TypefaceFactory.getTypeface(mContext, TypefaceFactory.TypefaceOption.LATO_BOLD);
        holder.date.setTypeface(typeface);
        holder.date.setText(header.headerText);

        return convertView;
    }


    @Override
    public View getItemView(int headerPosition, int itemPosition, View convertView, ViewGroup parent) {

        // For a null item the recycled view is returned unchanged, and it may itself be null.
        final MenuItem menuItem = getHeaderItem(headerPosition, itemPosition);
        if (menuItem == null) {
            return convertView;
        }

        // Keep old item view if we can
        if (convertView == null) {
            // The holder caches child views so findViewById runs only when a row is first
            // inflated.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_item_update, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder();
            itemViewHolder.lightBulb = (ImageView) convertView.findViewById(R.id.light_bulb);
            itemViewHolder.oil = (ImageView) convertView.findViewById(R.id.oil);
            itemViewHolder.dotColor = (ImageView) convertView.findViewById(R.id.dot_color);
            itemViewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            itemViewHolder.favorite = (ImageView) convertView.findViewById(R.id.item_favorite);
            itemViewHolder.recommended = (ImageView) convertView.findViewById(R.id.recommended);
            convertView.setTag(itemViewHolder);
        }

        final ItemViewHolder holder = (ItemViewHolder) convertView.getTag();

        // The preferences supply the nutrition program that picks which dot image resource is
        // decoded.
        final SageSharedPreferences sageSharedPreferences = SageSharedPreferences.getSharedPreferences(mContext);

        // Dot Color
        DotColorUtils.DotColor dotColor = DotColorUtils.getDotColor(menuItem.getDot());

        // 20 dp is converted to pixels, so with a display density of 2.0 this gives 40, and that
        // value becomes the requested size passed to the bitmap decoder.
        int desiredHeight = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        int desiredWidth = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(mContext.getResources(),
                dotColor.getDotColorResId(sageSharedPreferences.getNutritionProgram()), desiredWidth, desiredHeight);
        holder.dotColor.setImageBitmap(bitmap);

        // Show recommended
        if (RecommendedItem.isItemRecommended(menuItem, mFragment.getStudent())) {
            // INVISIBLE keeps the icon's space in the layout, while the favorite icon uses GONE
            // and gives its space up, and visibleItems counts only icons that are VISIBLE.
            holder.recommended.setVisibility(View.VISIBLE);
        } else {
            holder.recommended.setVisibility(View.INVISIBLE);
        }

        // Show favorited
        if (MenuItemFavorite.getMenuItemFavorite(menuItem, mFragment.getStudent()) != null) {
            holder.favorite.setVisibility(View.VISIBLE);
        } else {
            holder.favorite.setVisibility(View.GONE);
        }

        // Set item name
        holder.itemName.setText(Html.fromHtml(menuItem.getName()));

        // Allergens are loaded from the database only when the item does not already hold them.
        if (menuItem.getAllergens() == null) {
            menuItem.setAllergensFromDb();
        }

        // Labels and click listeners are rebound on every call because a recycled row may belong
        // to another item, and each listener captures this row's menuItem.
        buildSubMenus(convertView, menuItem, mFragment.getSharedPreferences());

        // The expanded state is stored on the MenuItem rather than on the view, so it follows the
        // item when rows are recycled.
        if (menuItem.isSubMenuShowing()) {
            convertView.findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.sub_menu).setVisibility(View.GONE);
        }

        // The full-name wrapper stays hidden in this list.
        convertView.findViewById(R.id.full_name_wrapper).setVisibility(View.GONE);

        // Width is calculated from the visible icons beside the item name
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemName.getLayoutParams();
        // The name gets the parent's width minus the icon space, using widths from the last layout
        // pass. Example: parent 600 px with favorite and dot visible at 40 px each and recommended
        // invisible gives 8+40+2+40+6 = 96, so the name gets 504 px.
        params.width = ((ViewGroup) holder.itemName.getParent()).getWidth() - visibleItems(holder);

        holder.itemName.setLayoutParams(params);

        return convertView;
    }

    /**
     * Sums the pixel width of the visible icons beside the name. It starts at 8 for right padding,
     * adds each icon's width plus 2, and adds the dot's width plus 6. The values are raw pixels,
     * not dp.
     */
    private int visibleItems(ItemViewHolder holder) {
        int visibleWidth = 8; // start with padding on right side

        if (holder.lightBulb.getVisibility() == View.VISIBLE) {
            visibleWidth = visibleWidth + holder.lightBulb.getWidth() + 2;
        }
        if (holder.oil.getVisibility() == View.VISIBLE) {
            visibleWidth = visibleWidth + holder.oil.getWidth() + 2;
        }
        if (holder.favorite.getVisibility() == View.VISIBLE) {
            visibleWidth = visibleWidth + holder.favorite.getWidth() + 2;
        }
        if (holder.recommended.getVisibility() == View.VISIBLE) {
            visibleWidth = visibleWidth + holder.recommended.getWidth() + 2;
        }
        if (holder.dotColor.getVisibility() == View.VISIBLE) {
            visibleWidth = visibleWidth + holder.dotColor.getWidth() + 6;
        }
        return visibleWidth;
    }

    @Override
    public void update(Object event) {
        // Both operations are detached and cleared whatever type the event is, so after any
        // response new taps for either action are accepted again.
        mFragment.hideProgressBar();

        if (mMenuItemFavoriteOperation != null) {
            mMenuItemFavoriteOperation.detach(this);
            mMenuItemFavoriteOperation = null;
        }

        if (mRecommendItemOperation != null) {
            mRecommendItemOperation.detach(this);
            mRecommendItemOperation = null;
        }

        // Check for errors from IO operations
        if (event instanceof MenuItemFavoriteResponse) {
            final MenuItemFavoriteResponse response = (MenuItemFavoriteResponse) event;
            // On error only the reason is shown, and the pending item fields below are still
            // cleared so the next tap starts fresh.
            if (response.error) {
                mFragment.showErrorAlert(response.reason);
            } else {
                // favoriteItem or unFavoriteItem
                if (mFavoritedItemAdd != null) {
                    MenuItemFavorite.favoriteItem(mFavoritedItemAdd, mFragment.getStudent());
                }

                if (mFavoritedItemRemove != null) {
                    MenuItemFavorite.unFavoriteItem(mFavoritedItemRemove, mFragment.getStudent());

                    // Remove from list of headers
                    for (int headerIndex = 0; headerIndex < mHeaders.size(); headerIndex++) {
                        Iterator<MenuItem> iterator = mHeaders.get(headerIndex).favorites.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getRecipeId() == mFavoritedItemRemove.getRecipeId()) {
                                iterator.remove();
                            }
                        }
                    }
                }

                // Invalidate the view on the main thread
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // A registered listener takes precedence, and the adapter refreshes itself
                        // only when none is set.
                        if (mFavoritesChangeListener != null) {
                            mFavoritesChangeListener.onFavoritesChanged();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            // These fields are cleared on both success and error.
            mFavoritedItemAdd = null;
            mFavoritedItemRemove = null;

        }

        // Check for errors from IO operations
        if (event instanceof RecommendItemResponse) {
            final RecommendItemResponse response = (RecommendItemResponse) event;
            if (response.error) {
                mFragment.showErrorAlert(response.reason);
            } else {
                // Adding needs a student, because the alert names the student's first name.
                // Html.fromHtml(...).toString() strips markup from the item name before it goes
                // into the alert.
                if (mRecommendedItemAdd != null && mFragment.getStudent() != null) {
                    RecommendedItem.recommendItem(mRecommendedItemAdd, mFragment.getStudent());
                    mFragment.showRecommendedItemAlert(mFragment.getStudent().getFirstName(),
                            Html.fromHtml(mRecommendedItemAdd.getName()).toString());
                }
                if (mRecommendedItemRemove != null) {
                    // The local recommended record is updated only after the server reports
                    // success, and the row is redrawn by the posted refresh below.
                    RecommendedItem.unrecommendItem(mRecommendedItemRemove, mFragment.getStudent());
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            // These fields are cleared whether or not the response was an error.
            mRecommendedItemAdd = null;
            mRecommendedItemRemove = null;
        }
    }

    /**
     * Fills the three action rows under an item. The middle row's title shows the action a tap
     * will take, based on the item's current state, while its icon stays the same in both states.
     * The click listeners close over the menuItem and prefs passed in.
     */
    private void buildSubMenus(final View view, final MenuItem menuItem, final SageSharedPreferences prefs) {
        LinearLayout subMenu1 = (LinearLayout) view.findViewById(R.id.sub_menu_1);
        final LinearLayout subMenu2 = (LinearLayout) view.findViewById(R.id.sub_menu_2);
        LinearLayout subMenu3 = (LinearLayout) view.findViewById(R.id.sub_menu_3);

        ((ImageView) subMenu1.findViewById(R.id.icon)).setImageResource(R.drawable.ic_star_white);
        ((TextView) subMenu1.findViewById(R.id.title)).setText("FEEDBACK");

        // An account type of "parent" labels the middle row for recommending, and any other value
        // labels it for favoriting.
        if (prefs.getAccountType().equals("parent")) {
            // Recommend
            if (RecommendedItem.isItemRecommended(menuItem, mFragment.getStudent())) {
                ((ImageView) subMenu2.findViewById(R.id.icon)).setImageResource(R.drawable.ic_thumb_up_white);
                ((TextView) subMenu2.findViewById(R.id.title)).setText("UNRECOMMEND");
            } else {
                ((ImageView) subMenu2.findViewById(R.id.icon)).setImageResource(R.drawable.ic_thumb_up_white);
                ((TextView) subMenu2.findViewById(R.id.title)).setText("RECOMMEND");
            }
        } else {
            // Favorite
            if (MenuItemFavorite.getMenuItemFavorite(menuItem, mFragment.getStudent()) != null) {
                // Already favorited
                ((ImageView) subMenu2.findViewById(R.id.icon)).setImageResource(R.drawable.ic_favorite_white);
                ((TextView) subMenu2.findViewById(R.id.title)).setText("UNFAVORITE");
            } else {
                // Not favorited
                ((ImageView) subMenu2.findViewById(R.id.icon)).setImageResource(R.drawable.ic_favorite_white);
                ((TextView) subMenu2.findViewById(R.id.title)).setText("FAVORITE");
            }
        }
        ((ImageView) subMenu3.findViewById(R.id.icon)).setImageResource(R.drawable.ic_pyramids_white);
        ((TextView) subMenu3.findViewById(R.id.title)).setText("NUTRITION");

        subMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posting the launch to the main looper defers it until the current click has been
                // handled.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(mContext, MenuItemFeedbackActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes the item's id and its name, which may contain HTML, to the
                        // feedback screen.
                        bundle.putLong("menu_item_id", menuItem.getId());
                        bundle.putString("item_name", menuItem.getName());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });

            }
        });

        subMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The account type is read again at click time rather than taken from the value
                // seen when the row was bound.
                if (prefs.getAccountType().equals("parent")) {
                    if (mRecommendItemOperation != null) {
                        return;
                    }

                    // The action starts as "remove" and becomes "add" when the item is not
                    // recommended yet, and the matching pending field is set before the request so
                    // update() knows what to apply.
                    String action = "remove";
                    if (RecommendedItem.isItemRecommended(menuItem, mFragment.getStudent())) {
                        mRecommendedItemRemove = menuItem;
                    } else {
                        mRecommendedItemAdd = menuItem;
                        action = "add";
                    }
                    // Only one recommend request runs at a time. A second tap while one is pending
                    // is ignored above, so update() acts on the item actually sent.
                    if (mRecommendItemOperation == null && mFragment.getStudent() != null) {
                        mRecommendItemOperation = new RecommendItemOperation(mContext);
                        mRecommendItemOperation.attach(HomeFavoriteItemsSortedAdapter.this);
                        // The action string "add" or "remove" is sent together with the item and
                        // the student.
                        mRecommendItemOperation.recommendItem(menuItem, mFragment.getStudent(), action);
                        mFragment.showProgressBar();
                    }
                } else {
                    if (mMenuItemFavoriteOperation != null) {
                        return;
                    }

                    // Same choice as the recommend branch, where an existing favorite record means
                    // this tap removes it.
                    String action = "remove";
                    if (MenuItemFavorite.getMenuItemFavorite(menuItem, mFragment.getStudent()) != null) {
                        mFavoritedItemRemove = menuItem;
                    } else {
                        mFavoritedItemAdd = menuItem;
                        action = "add";
                    }
                    // Same single-request rule as above: a tap while a favorite request is pending
                    // is ignored.
                    if (mMenuItemFavoriteOperation == null) {
                        mMenuItemFavoriteOperation = new MenuItemFavoriteOperation(mContext);
                        mMenuItemFavoriteOperation.attach(HomeFavoriteItemsSortedAdapter.this);
                        // Unlike the recommend request, the favorite request is given no student.
                        mMenuItemFavoriteOperation.setMenuItemFavorite(menuItem, action);
                        mFragment.showProgressBar();
                    }
                }
            }
        });
        subMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(mContext, IngredientsNutritionActivity.class);
                        Bundle bundle = new Bundle();
                        // The nutrition screen also gets the item's menu id, which the feedback
                        // screen does not.
                        bundle.putLong("menu_id", menuItem.getMenuId());
                        bundle.putLong("menu_item_id", menuItem.getId());
                        bundle.putString("item_name", menuItem.getName());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Creates one Header per map key in key iteration order, so the map's type decides section
     * order. Each Header takes the map's list object, not a copy.
     */
    private LinkedList<Header> buildHeaders(Map<String, LinkedList<MenuItem>> sortedFavorites) {
        LinkedList<Header> headers = new LinkedList<>();
        for (String headerString : sortedFavorites.keySet()) {
            Header header = new Header();
            header.headerText = headerString;
            header.favorites = sortedFavorites.get(headerString);
            headers.add(header);
        }
        return headers;
    }

    // Set a listener to be notified when favorites change
    public void setFavoritesChangeListener(HomeStudentActivity.FavoritesChangeListener favoritesChangeListener) {
        mFavoritesChangeListener = favoritesChangeListener;
    }

    /**
     * One section: the title drawn by getHeaderView and the items listed under it.
     */
    public static class Header {
        String headerText;
        LinkedList<MenuItem> favorites;
    }

    private static class HeaderViewHolder {
        /**
         * Shows the section title taken from Header.headerText.
         */
        TextView date;
    }

    /**
     * Caches a row's child views. This adapter never sets lightBulb or oil visibility, so their
     * widths count in visibleItems only when the layout leaves them visible.
     */
    private static class ItemViewHolder {
        ImageView lightBulb;
        ImageView oil;
        ImageView dotColor;
        TextView itemName;
        ImageView favorite;
        ImageView recommended;
    }
}
