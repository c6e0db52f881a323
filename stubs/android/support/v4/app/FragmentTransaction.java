// Stand-in for the Support Library's FragmentTransaction: hands on to the platform's transaction.
package android.support.v4.app;

public class FragmentTransaction {
	private final android.app.FragmentTransaction transaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * Only replace and commit exist, each passed straight to the platform transaction; the
	 * library's FragmentTransaction is abstract with many more operations.
	 */
	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		transaction.replace(containerViewId, fragment);
		return this;
	}

	public int commit() {
		return transaction.commit();
	}
}
