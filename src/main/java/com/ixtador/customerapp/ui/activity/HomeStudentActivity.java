package com.ixtador.customerapp.ui.activity;

// SKELETON
public class HomeStudentActivity extends BaseActivity {
}
