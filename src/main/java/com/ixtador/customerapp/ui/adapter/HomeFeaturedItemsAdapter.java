/*
 * Shows featured menu items as a pinned-header list, with one header per key of the given map and
 * that key's items listed under it. Each row also has three sub-menu buttons: feedback, a middle
 * toggle and nutrition. The middle button recommends items for parent accounts and favorites them
 * for other accounts. A tap on the toggle stores the target item in a pending field, starts an
 * operation with this adapter attached as its observer, and shows the progress bar. When the
 * response reaches update(), the adapter hides the bar, detaches and clears both operations,
 * applies the change locally on success, and clears that kind's pending fields. Each toggle
 * returns early while its own operation is still set, so only one favorite request and one
 * recommend request can be in flight at once.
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

import java.util.LinkedList;
import java.util.Map;

public class HomeFeaturedItemsAdapter extends PinnedHeaderListAdapter implements OperationObserver {

    private Context mContext;
    private BaseFragment mFragment;

    /**
     * Built once by buildHeaders from mFeaturedItems; a header position passed to the methods
     * below indexes this list.
     */
    private LinkedList<Header> mHeaders;
    /**
     * Keyed by header text. Each Header holds a reference to the map's own list for its key, not a
     * copy. Keys added after construction get no header, because headers are built only in the
     * constructor.
     */
    private Map<String, LinkedList<MenuItem>>mFeaturedItems;

    private MenuItemFavoriteOperation mMenuItemFavoriteOperation;
    /**
     * The item whose favorite add or remove is in flight. Only one of the pair is set per request,
     * and both are cleared when a MenuItemFavoriteResponse arrives.
     */
    private MenuItem mFavoritedItemAdd;
    private MenuItem mFavoritedItemRemove;

    /**
     * Non-null only while a recommend request is in flight. The middle button uses this to ignore
     * taps until update() clears it.
     */
    private RecommendItemOperation mRecommendItemOperation;
    /**
     * The item whose recommend add or remove is in flight. Both fields are cleared when a
     * RecommendItemResponse arrives, whether it succeeded or failed.
     */
    private MenuItem mRecommendedItemAdd;
    private MenuItem mRecommendedItemRemove;

    /**
     * When set, a successful favorite change calls this listener instead of only redrawing this
     * list.
     */
    private HomeStudentActivity.FavoritesChangeListener mFavoritesChangeListener;


    /**
     * The map must be non-null, because buildHeaders iterates its key set straight away.
     */
    public HomeFeaturedItemsAdapter(Context context, BaseFragment fragment,
                                    Map<String, LinkedList<MenuItem>> featuredItems) {
        mContext = context;
        mFragment = fragment;
        mFeaturedItems = featuredItems;
        buildHeaders();
    }

    @Override
    public int getHeaderCount() {
        return mHeaders.size();
    }

    @Override
    public int getHeaderItemCount(int headerPosition) {
        Header header = getHeader(headerPosition);
        return header.featuredItems.size();
    }

    @Override
    public Header getHeader(int headerPosition) {
        return mHeaders.get(headerPosition);
    }

    @Override
    public long getHeaderId(int headerPosition) {
        // Every header reports id 0.
        return 0;
    }

    @Override
    public MenuItem getHeaderItem(int headerPosition, int itemPosition) {
        return getHeader(headerPosition).featuredItems.get(itemPosition);
    }

    @Override
    public long getHeaderItemId(int headerPosition, int itemPosition) {
        // Row ids come from the menu item's own id, not from its position.
        return getHeaderItem(headerPosition, itemPosition).getId();
    }

    @Override
    public View getHeaderView(int headerPosition, View convertView, ViewGroup parent) {
        Header header = getHeader(headerPosition);

        HeaderViewHolder headerViewHolder;
        // A view is inflated only when none is recycled. The holder is kept in the view's tag, so
        // rebinding skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_dates, parent, false);

            headerViewHolder = new HeaderViewHolder();
            headerViewHolder.date = (TextView) convertView.findViewById(R.id.date);

            convertView.setTag(headerViewHolder);
        }

        headerViewHolder = (HeaderViewHolder) convertView.getTag();

        // The font is set on every bind, so recycled and new header views look the same.
        Typeface headerFont = TypefaceFactory.getTypeface(mContext, TypefaceFactory.TypefaceOption.LATO_BOLD);
        headerViewHolder.date.setTypeface(headerFont);
        headerViewHolder.date.setText(header.headerText);

        return convertView;
    }

    @Override
    public View getItemView(int headerPosition, int itemPosition, View convertView, ViewGroup parent) {
        final MenuItem menuItem = getHeaderItem(headerPosition, itemPosition);

        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_item, parent, false);

            itemViewHolder = new ItemViewHolder();
            itemViewHolder.lightBulb = (ImageView) convertView.findViewById(R.id.light_bulb);
            itemViewHolder.oil = (ImageView) convertView.findViewById(R.id.oil);
            itemViewHolder.dotColor = (ImageView) convertView.findViewById(R.id.dot_color);
            itemViewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            itemViewHolder.favorite = (ImageView) convertView.findViewById(R.id.item_favorite);
            itemViewHolder.recommended = (ImageView) convertView.findViewById(R.id.recommended);

            convertView.setTag(itemViewHolder);
        }

        itemViewHolder = (ItemViewHolder) convertView.getTag();

        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(mContext);

        DotColorUtils.DotColor dotColor = DotColorUtils.getDotColor(menuItem.getDot());
        // 20 dp is converted to pixels and the cast truncates. For example, at density 2.0 this
        // gives 40, and at 1.5 it gives 30.
        int bitmapHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                mContext.getResources().getDisplayMetrics());
        int bitmapWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                mContext.getResources().getDisplayMetrics());
        // The drawable is picked from the item's dot value and the user's nutrition program, then
        // decoded and downsampled to the 20 dp square.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(
                mContext.getResources(), dotColor.getDotColorResId(sharedPreferences.getNutritionProgram()),
                bitmapWidth, bitmapHeight);
        itemViewHolder.dotColor.setImageBitmap(bitmap);

        // The recommended marker uses INVISIBLE, which keeps its space in the layout. The favorite
        // marker below uses GONE, which removes its space.
        if (RecommendedItem.isItemRecommended(menuItem, mFragment.getStudent())) {
            itemViewHolder.recommended.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.recommended.setVisibility(View.INVISIBLE);
        }

        // Both branches set visibility, because a recycled row may still show the previous item's
        // state.
        if (MenuItemFavorite.getMenuItemFavorite(menuItem, mFragment.getStudent()) != null) {
            itemViewHolder.favorite.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.favorite.setVisibility(View.GONE);
        }

        // Item names can contain HTML markup, so they are rendered rather than shown as raw text.
        itemViewHolder.itemName.setText(Html.fromHtml(menuItem.getName()));

        // Allergens are loaded from the database on the first bind where the item has none.
        if (menuItem.getAllergens() == null) {
            menuItem.setAllergensFromDb();
        }

        // Sub-menus are rebuilt on every bind, because a recycled row's listeners capture the item
        // it was last bound to.
        buildSubMenus(convertView, menuItem, mFragment.getSharedPreferences());

        if (menuItem.isSubMenuShowing()) {
            convertView.findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.sub_menu).setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class HeaderViewHolder {
        TextView date;
    }

    private static class ItemViewHolder {
        ImageView lightBulb;
        ImageView oil;
        ImageView dotColor;
        TextView itemName;
        ImageView favorite;
        ImageView recommended;
    }

    @Override
    public void update(Object object) {
        mFragment.hideProgressBar();

        // Both operations are detached and cleared on any response, so the next tap of either kind
        // can start a new request.
        if (mMenuItemFavoriteOperation != null) {
            mMenuItemFavoriteOperation.detach(this);
            mMenuItemFavoriteOperation = null;
        }

        if (mRecommendItemOperation != null) {
            mRecommendItemOperation.detach(this);
            mRecommendItemOperation = null;
        }

        if (object instanceof MenuItemFavoriteResponse) {
            MenuItemFavoriteResponse menuItemFavoriteResponse = (MenuItemFavoriteResponse) object;
            // On error, an alert is shown and local favorite data is left unchanged. The pending
            // fields are still cleared below.
            if (menuItemFavoriteResponse.error) {
                mFragment.showErrorAlert(menuItemFavoriteResponse.reason);
            } else {
                if (mFavoritedItemAdd != null) {
                    MenuItemFavorite.favoriteItem(mFavoritedItemAdd, mFragment.getStudent());
                }

                if (mFavoritedItemRemove != null) {
                    MenuItemFavorite.unFavoriteItem(mFavoritedItemRemove, mFragment.getStudent());
                }

                // Posting to the main looper makes the refresh run on the UI thread, whatever
                // thread delivers update().
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener path lets the owner reinitialize its pages. Without a
                        // listener, only this list is redrawn.
                        if (mFavoritesChangeListener != null) {
                            mFavoritesChangeListener.onFavoritesChanged();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            mFavoritedItemAdd = null;
            mFavoritedItemRemove = null;
        }

        if (object instanceof RecommendItemResponse) {
            RecommendItemResponse recommendItemResponse = (RecommendItemResponse) object;
            if (recommendItemResponse.error) {
                mFragment.showErrorAlert(recommendItemResponse.reason);
            } else {
                // The student is checked because the confirmation alert reads the student's first
                // name.
                if (mRecommendedItemAdd != null && mFragment.getStudent() != null) {
                    RecommendedItem.recommendItem(mRecommendedItemAdd, mFragment.getStudent());
                    // Converting the HTML name to a string strips its markup for the alert text.
                    mFragment.showRecommendedItemAlert(mFragment.getStudent().getFirstName(),
                            Html.fromHtml(mRecommendedItemAdd.getName()).toString());
                }

                if (mRecommendedItemRemove != null) {
                    RecommendedItem.unrecommendItem(mRecommendedItemRemove, mFragment.getStudent());
                }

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
     * Sets up the left (feedback), middle (recommend or favorite) and right (nutrition) sub-menu
     * buttons. The middle button's label shows the action a tap will take: it reads UNRECOMMEND or
     * UNFAVORITE when the item is already marked.
     */
    private void buildSubMenus(View convertView, final MenuItem menuItem, final SageSharedPreferences sharedPreferences) {
        LinearLayout subMenuLeft = (LinearLayout) convertView.findViewById(R.id.sub_menu_1);
        LinearLayout subMenuMiddle = (LinearLayout) convertView.findViewById(R.id.sub_menu_2);
        LinearLayout subMenuRight = (LinearLayout) convertView.findViewById(R.id.sub_menu_3);

        ((ImageView) subMenuLeft.findViewById(R.id.icon)).setImageResource(R.drawable.ic_star_white);
        ((TextView) subMenuLeft.findViewById(R.id.title)).setText("FEEDBACK");

        // equals is called on the stored account type, so that value must not be null. Only
        // "parent" selects the recommend flow.
        if (sharedPreferences.getAccountType().equals("parent")) {
            if (RecommendedItem.isItemRecommended(menuItem, mFragment.getStudent())) {
                ((ImageView) subMenuMiddle.findViewById(R.id.icon)).setImageResource(R.drawable.ic_thumb_up_white);
                ((TextView) subMenuMiddle.findViewById(R.id.title)).setText("UNRECOMMEND");
            } else {
                ((ImageView) subMenuMiddle.findViewById(R.id.icon)).setImageResource(R.drawable.ic_thumb_up_white);
                ((TextView) subMenuMiddle.findViewById(R.id.title)).setText("RECOMMEND");
            }
        } else {
            if (MenuItemFavorite.getMenuItemFavorite(menuItem, mFragment.getStudent()) != null) {
                ((ImageView) subMenuMiddle.findViewById(R.id.icon)).setImageResource(R.drawable.ic_favorite_white);
                ((TextView) subMenuMiddle.findViewById(R.id.title)).setText("UNFAVORITE");
            } else {
                ((ImageView) subMenuMiddle.findViewById(R.id.icon)).setImageResource(R.drawable.ic_favorite_white);
                ((TextView) subMenuMiddle.findViewById(R.id.title)).setText("FAVORITE");
            }
        }

        ((ImageView) subMenuRight.findViewById(R.id.icon)).setImageResource(R.drawable.ic_pyramids_white);
        ((TextView) subMenuRight.findViewById(R.id.title)).setText("NUTRITION");

        // Opens feedback for the tapped item, passing its id and raw name as extras.
        subMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, MenuItemFeedbackActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putLong("menu_item_id", menuItem.getId());
                        bundle.putString("item_name", menuItem.getName());
                        intent.putExtras(bundle);

                        mContext.startActivity(intent);
                    }
                });
            }
        });

        // The pending target is recorded before the request starts. A tap while an operation is
        // running is ignored, so the response applies to the target that was sent.
        subMenuMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds "add" or "remove". The direction comes from the item's current state, so a
                // second tap after success reverses the first.
                String operationType;
                if (sharedPreferences.getAccountType().equals("parent")) {
                    if (mRecommendItemOperation != null) {
                        return;
                    }

                    // An item that is already recommended is removed; otherwise it is added.
                    if (RecommendedItem.isItemRecommended(menuItem, mFragment.getStudent())) {
                        mRecommendedItemRemove = menuItem;
                        operationType = "remove";
                    } else {
                        mRecommendedItemAdd = menuItem;
                        operationType = "add";
                    }

                    // The operation is always null at this point, because of the early return
                    // above. No request is sent when there is no student.
                    if (mRecommendItemOperation == null && mFragment.getStudent() != null) {
                        mRecommendItemOperation = new RecommendItemOperation(mContext);
                        mRecommendItemOperation.attach(HomeFeaturedItemsAdapter.this);
                        mRecommendItemOperation.recommendItem(menuItem, mFragment.getStudent(), operationType);

                        mFragment.showProgressBar();
                    }
                } else {
                    if (mMenuItemFavoriteOperation != null) {
                        return;
                    }

                    if (MenuItemFavorite.getMenuItemFavorite(menuItem, mFragment.getStudent()) != null) {
                        mFavoritedItemRemove = menuItem;
                        operationType = "remove";
                    } else {
                        mFavoritedItemAdd = menuItem;
                        operationType = "add";
                    }

                    // Unlike the recommend request, the favorite request passes no student.
                    if (mMenuItemFavoriteOperation == null) {
                        mMenuItemFavoriteOperation = new MenuItemFavoriteOperation(mContext);
                        mMenuItemFavoriteOperation.attach(HomeFeaturedItemsAdapter.this);

                        mMenuItemFavoriteOperation.setMenuItemFavorite(menuItem, operationType);

                        mFragment.showProgressBar();
                    }
                }
            }
        });

        // Opens ingredients and nutrition, passing the menu id as well as the item id and name.
        subMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, IngredientsNutritionActivity.class);

                        Bundle bundle = new Bundle();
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
     * Header order follows whatever order the map's key set yields. An empty map gives zero
     * headers and an empty list.
     */
    private void buildHeaders() {
        mHeaders = new LinkedList<>();

        for (String key : mFeaturedItems.keySet()) {
            Header header = new Header();
            header.headerText = key;
            header.featuredItems = mFeaturedItems.get(key);
            mHeaders.add(header);
        }
    }

    public void setFavoritesChangeListener(HomeStudentActivity.FavoritesChangeListener favoritesChangeListener) {
        mFavoritesChangeListener = favoritesChangeListener;
    }

    /**
     * One section of the list: its display text and the items shown under it.
     */
    public static class Header {
        String headerText;
        LinkedList<MenuItem> featuredItems;
    }
}
