// Stand-in for the Support Library's FragmentActivity: a platform Activity whose fragments are
// the platform's, reached through the FragmentManager stand-in.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	private FragmentManager supportManager;

	public FragmentManager getSupportFragmentManager() {
		if (supportManager == null) {
			// The Support Library's FragmentActivity has its own fragment manager; this stub wraps
			// the platform's, created once on first use.
			supportManager = new FragmentManager(getFragmentManager());
		}
		return supportManager;
	}
}
