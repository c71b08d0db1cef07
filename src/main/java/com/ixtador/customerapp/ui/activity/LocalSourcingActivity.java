package com.ixtador.customerapp.ui.activity;

// SKELETON
public class LocalSourcingActivity extends BaseActivity {
}
