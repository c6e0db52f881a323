// Stand-in for the Support Library's FragmentManager: hands on to the platform's.
package android.support.v4.app;

public class FragmentManager {
	final android.app.FragmentManager manager;

	FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	// beginTransaction
	public y a() {
		return new y(manager.beginTransaction());
	}
}
