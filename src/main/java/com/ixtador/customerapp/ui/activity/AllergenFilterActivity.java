/*
 * Lets the user pick allergens to filter the menu by and returns the choice to the screen that
 * started this one for a result. The grid's adapter is seeded from the school's allergen list and
 * the ids passed in, and it keeps the selection as the user taps. The save button reads the
 * selection back, and the legend button opens the allergen legend popup for the same school.
 */
package com.ixtador.customerapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.ui.adapter.AllergenFilterAdapter;
import com.ixtador.customerapp.ui.popup.PopupAllergenLegend;
import com.ixtador.customerapp.utils.AllergenUtils;

/**
 * Grid of the school's allergens to filter the menu by. Starts from the ids passed in
 * "extra_selected_ids" and, on save, returns RESULT_OK with the chosen ids in
 * "result_selected_ids".
 */
public class AllergenFilterActivity extends BaseActivity {

    public static final String EXTRA_SELECTED_IDS = "extra_selected_ids";
    public static final String RESULT_SELECTED_IDS = "result_selected_ids";

    private AllergenFilterAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allergen_filter);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.menu_filter_allergens);
        }

        // getExtras is null when the intent carries no extras, and in that case the adapter gets
        // null for the starting ids.
        Bundle extras = getIntent().getExtras();
        GridView gridView = findViewById(R.id.allergen_grid);
        mAdapter = new AllergenFilterAdapter(this,
                AllergenUtils.getRawAllergenList(getUserController().getSchool()),
                extras != null ? extras.getIntegerArrayList(EXTRA_SELECTED_IDS) : null,
                gridView);
        gridView.setAdapter(mAdapter);

        findViewById(R.id.legend_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupAllergenLegend.newInstance(AllergenFilterActivity.this, getUserController().getSchool());
            }
        });

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The selection is read only at save time. Leaving with back or up never calls
                // setResult, so the caller receives RESULT_CANCELED and nothing changes.
                data.putIntegerArrayListExtra(RESULT_SELECTED_IDS, mAdapter.getIdsSelected());
                // setResult has to come before finish for the data to reach the caller.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
