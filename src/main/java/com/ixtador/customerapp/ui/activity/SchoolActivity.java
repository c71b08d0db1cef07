package com.ixtador.customerapp.ui.activity;

// SKELETON
public class SchoolActivity extends BaseActivity {
}
