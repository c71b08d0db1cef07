package com.ixtador.customerapp.ui.activity;

// SKELETON
public class BatchCookingActivity extends BaseActivity {
}
