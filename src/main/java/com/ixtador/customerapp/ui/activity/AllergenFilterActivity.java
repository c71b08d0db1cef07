package com.ixtador.customerapp.ui.activity;

// SKELETON
public class AllergenFilterActivity extends BaseActivity {
}
