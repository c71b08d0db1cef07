package com.ixtador.customerapp.ui.activity;

// SKELETON
public class SpotlightProgramActivity extends BaseActivity {
}
