package com.ixtador.customerapp.ui.activity;

// SKELETON
public class Covid19Activity extends BaseActivity {
}
