// Stand-in for the Support Library's FragmentPagerAdapter: a PagerAdapter whose pages are
// fragments, kept in the fragment manager and detached when they leave the pager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final android.app.FragmentManager manager;
	private android.app.FragmentTransaction pending;

	public FragmentPagerAdapter(FragmentManager manager) {
		this.manager = manager.manager;
	}

	// the fragment for a page
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (pending == null) {
			pending = manager.beginTransaction();
		}
		// The Support Library names its fragments android:switcher: plus the container id and
		// getItemId(position); this stub uses its own prefix and the raw position, with no
		// getItemId to override.
		String tag = "pager:" + container.getId() + ":" + position;
		android.app.Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment != null) {
			pending.attach(fragment);
		} else {
			fragment = getItem(position);
			pending.add(container.getId(), fragment, tag);
		}
		// Unlike the library, which turns off the menu visibility and user-visible hint of every
		// fragment that is not the primary item, this stub leaves both as they are and has no
		// setPrimaryItem.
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
