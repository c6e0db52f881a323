// Stand-in for the Support Library's FragmentTransaction (short name y): hands on to the
// platform's transaction.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class y {
	private final FragmentTransaction transaction;

	y(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	// replace
	public y a(int containerViewId, Fragment fragment) {
		transaction.replace(containerViewId, fragment);
		return this;
	}

	// commit
	public int a() {
		return transaction.commit();
	}
}
