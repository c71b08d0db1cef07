package com.ixtador.customerapp.ui.activity;

// SKELETON
public class BlogPostActivity extends BaseActivity {
}
