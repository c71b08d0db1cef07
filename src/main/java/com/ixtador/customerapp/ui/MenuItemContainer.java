/*
 * Drives the menu screen's ViewPager of meal tabs and holds a bitmap cache keyed by dot color.
 * setMeals rebuilds the meal list from a menu-items response on the main thread and then picks a
 * tab. It picks the recommended item's meal when the controller has one, and otherwise the page
 * the user last moved to. The meal list, the selected page and the cache are static, so they are
 * shared across instances; onCreate replaces the cache, and finish empties it and drops the meal
 * list.
 */
package com.ixtador.customerapp.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.collection.LruCache;
import androidx.viewpager.widget.ViewPager;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.controller.menu.MenuController;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.network.networkmodel.getmenuitems.GetMenuItemsResponse;
import com.ixtador.customerapp.ui.adapter.MealPagerAdapter;
import com.ixtador.customerapp.utils.DotColorUtils;
import com.ixtador.customerapp.utils.MealUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuItemContainer {
    private static LruCache<DotColorUtils.DotColor, Bitmap> mBitmapCache;
    private static List<MealUtils.Meal> mMeals = new ArrayList<>();
    /**
     * Last page the pager reported; -1 until the user moves, and kept across instances because it
     * is static.
     */
    private static int mSelectedPage = -1;

    private MenuController mController;
    private long mRecommendedItemId = -1L;
    private MealPagerAdapter mAdapter;
    private ViewPager mViewPager;

    public MenuItemContainer(long recommendedItemId) {
        mRecommendedItemId = recommendedItemId;
    }

    public void onCreate(MenuController controller) {
        mController = controller;

        // The cache uses the default per-entry size of one, so the 1024 * 1024 limit counts
        // entries, not bytes.
        mBitmapCache = new LruCache<>(1024 * 1024);

        mViewPager = (ViewPager) mController.getActivity().findViewById(R.id.view_pager);

        initialize();
    }

    public void finish() {
        if (mBitmapCache != null) {
            mBitmapCache.evictAll();
        }

        mMeals = null;
    }

    public void
    setMeals(final GetMenuItemsResponse response) {
        // WE NEED TO FORCE THIS OPERATION TO OCCUR IN THE MAIN THREAD

        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper lets this be called from any thread while the pager and
        // progress bar are touched only on the main thread.
        handler.post(new Runnable() {
            @Override public void
            run() {
                mMeals = MealUtils.mealsAvailableFromResponse(response);

                // IF USER SELECTED A TAB IN THE PAST, SET THAT TAB NOW THAT DATA IS LOADED
                RecommendedItem recommendedItem = mController.getRecommendedItem();

                // IF USER HAS SELECTED A TAB PREVIOUSLY
                if (mSelectedPage > -1 && recommendedItem == null) {
                    // A recommended item takes priority over the remembered page; with neither,
                    // the pager keeps its current tab.
                    mViewPager.setCurrentItem(mSelectedPage);
                } else if (recommendedItem != null) {
                    MenuItem requestedMenuItem = recommendedItem.getMenuItem();
                    if (requestedMenuItem != null) {
                        // GET INDEX OF MEAL AND SET TAB INDEX

                        MealUtils.Meal meal = MealUtils.convertFromInt(requestedMenuItem.getMeal());
                        // The tab index is the position of the first meal in the rebuilt list that
                        // equals the recommended item's meal.
                        int index = mMeals.indexOf(meal);

                        mViewPager.setCurrentItem(index);
                    }
                }

                // The progress bar is hidden whether or not a tab was chosen.
                mController.showProgressBar(false);
            }
        });
    }

    public void
    showView() {
        mViewPager.setVisibility(View.VISIBLE);
    }

    public void
    hideView() {
        mViewPager.setVisibility(View.GONE);
    }

    // GETTER AND SETTER METHODS

    public LruCache<DotColorUtils.DotColor, Bitmap>
    getBitmapCache() {
        return mBitmapCache;
    }

    public void
    notifyAdapterOfDataChange() {
        // With no adapter set, this does nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public long
    getRecommendedItemId() {
        return mRecommendedItemId;
    }

    // PRIVATE METHODS

    private void
    initialize() {
        // REMEMBER THE LAST PAGE THE USER MOVED TO
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void
            onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, position is the leftmost visible page, so sliding from page 2
                // back toward 1 records 1 before onPageSelected stores the page that settles.
                mSelectedPage = position;
            }

            @Override public void
            onPageSelected(int position) {
                mSelectedPage = position;
            }

            @Override public void
            onPageScrollStateChanged(int state) {

            }
        });
    }
}
