package com.ixtador.customerapp.ui.activity;

// SKELETON
public class ScratchCookingActivity extends BaseActivity {
}
