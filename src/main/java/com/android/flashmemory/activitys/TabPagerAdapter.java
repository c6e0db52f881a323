package com.android.flashmemory.activitys;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

class TabPagerAdapter extends android.support.v4.app.t {
	final MainTabActivity host;

	public TabPagerAdapter(MainTabActivity host,
			FragmentManager paramFragmentManager, ArrayList pageFragments) {
		super(paramFragmentManager);
		this.host = host;
	}

	public Fragment a(int paramInt) {
		// Reads host.pageList on every call, so the adapter follows that list as it changes.
		return (Fragment) this.host.pageList.get(paramInt);
	}

	public int b() {
		return this.host.pageList.size();
	}
}
