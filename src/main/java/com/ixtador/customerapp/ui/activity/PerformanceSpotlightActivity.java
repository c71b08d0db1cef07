package com.ixtador.customerapp.ui.activity;

// SKELETON
public class PerformanceSpotlightActivity extends BaseActivity {
}
