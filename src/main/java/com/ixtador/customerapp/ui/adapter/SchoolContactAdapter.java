package com.ixtador.customerapp.ui.adapter;

// SKELETON
public class SchoolContactAdapter {
}
