/*
 * A minimal activity that only shows the progress bar layout and holds no logic or state.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Bundle;

import com.ixtador.customerapp.R;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.progress_bar);
    }
}
