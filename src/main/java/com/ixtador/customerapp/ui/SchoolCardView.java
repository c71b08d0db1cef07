package com.ixtador.customerapp.ui;

// SKELETON
public class SchoolCardView {
}
