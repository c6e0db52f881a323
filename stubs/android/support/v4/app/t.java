// Stand-in for the Support Library's FragmentPagerAdapter (short name t): a PagerAdapter whose
// pages are fragments, kept in the fragment manager and detached when they leave the pager.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class t extends PagerAdapter {
	private final android.app.FragmentManager manager;
	private FragmentTransaction pending;

	public t(FragmentManager manager) {
		this.manager = manager.manager;
	}

	// getItem: the fragment for a page
	public abstract Fragment a(int position);

	// getCount
	public abstract int b();

	@Override
	public int getCount() {
		return b();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (pending == null) {
			pending = manager.beginTransaction();
		}
		String tag = "pager:" + container.getId() + ":" + position;
		android.app.Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment != null) {
			pending.attach(fragment);
		} else {
			fragment = a(position);
			pending.add(container.getId(), fragment, tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (pending == null) {
			pending = manager.beginTransaction();
		}
		pending.detach((android.app.Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (pending != null) {
			pending.commitNowAllowingStateLoss();
			pending = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((android.app.Fragment) object).getView() == view;
	}
}
