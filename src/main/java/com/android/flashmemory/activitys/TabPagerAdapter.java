package com.android.flashmemory.activitys;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

class TabPagerAdapter extends FragmentPagerAdapter {
	final MainTabActivity host;

	public TabPagerAdapter(MainTabActivity host,
			FragmentManager paramFragmentManager, ArrayList pageFragments) {
		super(paramFragmentManager);
		this.host = host;
	}

	public Fragment getItem(int paramInt) {
		// Reads host.pageList on every call, so the adapter follows that list as it changes.
		return (Fragment) this.host.pageList.get(paramInt);
	}

	public int getCount() {
		return this.host.pageList.size();
	}
}
