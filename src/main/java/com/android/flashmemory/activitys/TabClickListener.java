/*
 * Maps each of the five tab header views to a ViewPager page by identity, from tabOne on page 0
 * through tabFive on page 4. A view matching none of them is ignored.
 */
package com.android.flashmemory.activitys;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	
	final MainTabActivity activity;
	
	TabClickListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
    	if (activity.tabOne == view) {
    		activity.viewPager.setCurrentItem(0);
    	} else if (activity.tabTwo == view) {
    		activity.viewPager.setCurrentItem(1);
    	} else if (activity.tabThree == view) {
    		activity.viewPager.setCurrentItem(2);
    	} else if (activity.tabFour == view) {
    		activity.viewPager.setCurrentItem(3);
    	} else if (activity.tabFive == view) {
    		activity.viewPager.setCurrentItem(4);
    	}
	}

}
