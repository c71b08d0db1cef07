package com.ixtador.customerapp.ui.activity;

// SKELETON
public class FromHereActivity extends BaseActivity {
}
