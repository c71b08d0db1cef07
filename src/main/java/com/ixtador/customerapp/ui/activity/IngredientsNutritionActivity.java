/*
 * Requests the ingredients and nutrition facts of one menu item with a single operation and keeps
 * the result for a two-page pager. Listeners registered through the setters are called when a
 * successful response arrives, and they read the data through the getters. Until then both getters
 * return null, so a reader must cope with no data yet. The request starts in onCreate, right after
 * the pager is attached.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Ingredient;
import com.ixtador.customerapp.datamodel.NutritionInfo;
import com.ixtador.customerapp.network.networkmodel.getingredientsnutrition.GetIngredientsNutritionResponse;
import com.ixtador.customerapp.operations.GetIngredientsNutritionOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.ui.fragment.IngredientsFragment;
import com.ixtador.customerapp.ui.fragment.NutritionFragment;

import java.util.List;

/**
 * Ingredients and nutrition facts of one menu item (extras menu_id, menu_item_id, item_name) on
 * two pages. The data is fetched once here and handed to the pages through their listeners.
 */
public class IngredientsNutritionActivity extends BaseActivity implements OperationObserver {

    public static final String MENU_ID = "menu_id";
    public static final String MENU_ITEM_ID = "menu_item_id";
    public static final String ITEM_NAME = "item_name";

    public interface OnIngredientsListener {
        void dataReceived();
    }

    public interface OnNutritionInfoListener {
        void dataReceived();
    }

    /**
     * Both stay null until a successful response is handled; an error or a null result leaves them
     * null.
     */
    private List<Ingredient> mIngredients;
    private NutritionInfo mNutritionInfo;
    /**
     * Each listener slot holds one listener, and a later setter call replaces the earlier one.
     */
    private OnIngredientsListener mOnIngredientsListener;
    private OnNutritionInfoListener mOnNutritionInfoListener;
    private GetIngredientsNutritionOperation mOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingredients_nutrition);

        Bundle extras = getIntent().getExtras();
        // Missing extras fall back to 0 for both ids and to no title, and the request is still
        // sent with those zeros.
        long menuId = extras != null ? extras.getLong(MENU_ID) : 0;
        long menuItemId = extras != null ? extras.getLong(MENU_ITEM_ID) : 0;
        String itemName = extras != null ? extras.getString(ITEM_NAME) : null;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (itemName != null) {
                // The name is run through Html.fromHtml and flattened to plain text, so "Mac &amp;
                // Cheese" becomes "Mac & Cheese".
                actionBar.setTitle(Html.fromHtml(itemName).toString());
            }
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the ingredients page; any other position, in practice 1, is the
                // nutrition page.
                return position == 0 ? IngredientsFragment.newInstance() : NutritionFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.menu_ingredients : R.string.menu_nutrition);
            }
        });

        // The progress bar stays up until update runs, whether the request succeeds or fails.
        showProgressBar();
        mOperation = new GetIngredientsNutritionOperation(this);
        mOperation.attach(this);
        mOperation.getIngredientsNutrition(menuId, menuItemId);
    }

    @Override
    public void update(Object data) {
        if (mOperation != null) {
            mOperation.detach(this);
            mOperation = null;
        }

        hideProgressBar();

        // A result of any other type is ignored once the progress bar is hidden.
        if (data == null) {
            showErrorAlert("Unable to get ingredients and nutrition");
        } else if (data instanceof GetIngredientsNutritionResponse) {
            GetIngredientsNutritionResponse response = (GetIngredientsNutritionResponse) data;
            if (response.error) {
                showErrorAlert(response.reason);
            } else {
                // Both parts are stored before either listener is called, so a listener reading
                // either getter sees the new data.
                mIngredients = response.ingredients;
                mNutritionInfo = response.nutritionInfo;

                // A listener set after this point is not called back; it has to read the getters
                // itself.
                if (mOnIngredientsListener != null) {
                    mOnIngredientsListener.dataReceived();
                }
                if (mOnNutritionInfoListener != null) {
                    mOnNutritionInfoListener.dataReceived();
                }
            }
        }
    }

    /**
     * Returns null until a successful response has been handled.
     */
    public List<Ingredient> getIngredients() {
        return mIngredients;
    }

    public NutritionInfo getNutritionInfo() {
        return mNutritionInfo;
    }

    /**
     * Passing null removes the listener, so later data is stored but nobody is called.
     */
    public void setOnIngredientsListener(OnIngredientsListener listener) {
        mOnIngredientsListener = listener;
    }

    public void setOnNutritionInfoListener(OnNutritionInfoListener listener) {
        mOnNutritionInfoListener = listener;
    }
}
