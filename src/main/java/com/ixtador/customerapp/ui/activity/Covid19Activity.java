package com.ixtador.customerapp.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ixtador.customerapp.R;

/**
 * The COVID-19 screen, opened from the drawer's footer row.
 */
public class Covid19Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.title_activity_covid19);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
