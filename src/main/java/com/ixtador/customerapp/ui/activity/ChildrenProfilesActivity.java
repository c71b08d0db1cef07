package com.ixtador.customerapp.ui.activity;

// SKELETON
public class ChildrenProfilesActivity extends BaseActivity {
}
