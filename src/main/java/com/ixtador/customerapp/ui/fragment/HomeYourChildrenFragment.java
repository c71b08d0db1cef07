package com.ixtador.customerapp.ui.fragment;

// SKELETON
public class HomeYourChildrenFragment {
}
