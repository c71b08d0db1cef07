package com.ixtador.customerapp.ui.activity;

// SKELETON
public class FromYourChefActivity extends BaseActivity {
}
