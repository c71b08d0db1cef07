package com.ixtador.customerapp.ui.activity;

// SKELETON
public class OnlineOrderingActivity extends BaseActivity {
}
