package com.ixtador.customerapp.ui.activity;

// SKELETON
public class IngredientsNutritionActivity extends BaseActivity {
}
