// Stand-in for the Support Library's FragmentManager: hands on to the platform's.
package android.support.v4.app;

public class FragmentManager {
	final android.app.FragmentManager manager;

	FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	/**
	 * Only beginTransaction exists here, and each call wraps a new platform transaction; the
	 * library's manager offers far more.
	 */
	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(manager.beginTransaction());
	}
}
