/*
 * Lists the ingredients held by the hosting IngredientsNutritionActivity. When its view is created
 * it shows any ingredients already loaded and registers itself as the activity's listener.
 * dataReceived later re-reads the activity's list on the main thread and refreshes the list view.
 * The host must be an IngredientsNutritionActivity, because both paths cast getActivity to it.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Ingredient;
import com.ixtador.customerapp.ui.activity.IngredientsNutritionActivity;
import com.ixtador.customerapp.ui.adapter.IngredientsListAdapter;

import java.util.List;

public class IngredientsFragment extends Fragment implements IngredientsNutritionActivity.OnIngredientsListener {


    private ListView mListView;
    private List<Ingredient> mIngredients;
    private IngredientsListAdapter mAdapter;

    public static IngredientsFragment newInstance() {
        Bundle args = new Bundle();
        IngredientsFragment fragment = new IngredientsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ingredients, container, false);
        mListView = view.findViewById(R.id.list_view);
        // The ListView shows this view while it has no adapter or the adapter has no rows.
        mListView.setEmptyView(view.findViewById(R.id.empty_list_ingredient));
        initialize();
        return view;
    }

    @Override
    public void dataReceived() {
        // Posted to the main thread; the activity is null-checked because the fragment may have
        // been detached by the time this runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                IngredientsNutritionActivity activity = (IngredientsNutritionActivity) getActivity();
                if (activity != null) {
                    mIngredients = activity.getIngredients();
                    populateListView();
                }
            }
        });
    }

    private void initialize() {
        IngredientsNutritionActivity activity = (IngredientsNutritionActivity) getActivity();
        if (activity != null) {
            // Reading the list first covers data loaded before this fragment existed; registering
            // the listener covers data that arrives later.
            if (activity.getIngredients() != null) {
                mIngredients = activity.getIngredients();
                populateListView();
            }
            activity.setOnIngredientsListener(this);
        }
    }

    /**
     * The first call builds the adapter from mIngredients; later calls only notify the existing
     * adapter, which keeps the list it was built with.
     */
    private void populateListView() {
        if (mAdapter == null) {
            mAdapter = new IngredientsListAdapter(getContext(), mIngredients);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
