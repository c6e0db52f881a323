/*
 * Pager adapter whose pages come from the activity's pageList, read on each call. Its page count
 * and items therefore follow that list rather than the pageFragments argument.
 */
package com.android.flashmemory.activitys;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

class TabPagerAdapter extends FragmentPagerAdapter {
	final MainTabActivity host;

	public TabPagerAdapter(MainTabActivity host,
			FragmentManager fragmentManager, ArrayList pageFragments) {
		super(fragmentManager);
		this.host = host;
	}

	public Fragment getItem(int position) {
		return (Fragment) this.host.pageList.get(position);
	}

	public int getCount() {
		return this.host.pageList.size();
	}
}
