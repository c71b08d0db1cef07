package com.ixtador.customerapp.ui.activity;

// SKELETON
public class DailyOfferingsActivity extends BaseActivity {
}
