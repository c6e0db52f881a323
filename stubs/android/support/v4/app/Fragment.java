// Stand-in for the Support Library's Fragment, on the platform's android.app.Fragment.
package android.support.v4.app;

/**
 * Unlike the Support Library's Fragment, this one is a platform android.app.Fragment.
 */
public class Fragment extends android.app.Fragment {
}
