/*
 * Feeds a two-page ViewPager: page 0 creates a NewChildFragment titled "New" and page 1 an
 * ExistingChildFragment titled "Existing".
 */
package com.ixtador.customerapp.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixtador.customerapp.ui.fragment.ExistingChildFragment;
import com.ixtador.customerapp.ui.fragment.NewChildFragment;

/**
 * Adapter responsible for feeding a ViewPager with
 * fragments for creating a new child or selecting an existing one
 */
public class AddChildrenPagerAdapter extends FragmentStatePagerAdapter {

	public AddChildrenPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		switch(position) {
			case 0:
				return NewChildFragment.newInstance();
			case 1:
				return ExistingChildFragment.newInstance();
			// This is not reached while getCount returns 2; any other position gets a blank
			// fragment.
			default:
				return new Fragment();
		}
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				return "New";
			case 1:
				return "Existing";
			default:
				// Any position other than 0 or 1 gets an empty title.
				return "";
		}
	}

}
