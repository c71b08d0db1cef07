package com.ixtador.customerapp.ui.activity;

// SKELETON
public class AboutActivity extends BaseActivity {
}
