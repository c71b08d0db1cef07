package com.ixtador.customerapp.ui.activity;

// SKELETON
public class MKSActivity extends BaseActivity {
}
