package com.ixtador.customerapp.ui.activity;

// SKELETON
public class ContactSAGEActivity extends BaseActivity {
}
