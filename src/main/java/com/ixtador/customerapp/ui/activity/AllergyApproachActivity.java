package com.ixtador.customerapp.ui.activity;

// SKELETON
public class AllergyApproachActivity extends BaseActivity {
}
