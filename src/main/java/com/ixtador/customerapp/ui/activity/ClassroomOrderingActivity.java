package com.ixtador.customerapp.ui.activity;

// SKELETON
public class ClassroomOrderingActivity extends BaseActivity {
}
