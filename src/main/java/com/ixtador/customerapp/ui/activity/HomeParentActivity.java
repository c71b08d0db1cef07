package com.ixtador.customerapp.ui.activity;

// SKELETON
public class HomeParentActivity extends BaseActivity {
}
