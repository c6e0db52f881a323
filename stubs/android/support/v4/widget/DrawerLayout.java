// Stand-in for the Support Library's DrawerLayout: a FrameLayout whose children laid out with a
// left/start or right/end layout_gravity are drawers that slide in over the content. The served
// drawerlayout AAR (28.0.0) settles a drawer only from computeScroll, while the view is drawn,
// which Robolectric does not do, so its drawer never counted as open.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class DrawerLayout extends FrameLayout {
	private final Set<View> openDrawers = new HashSet<View>();

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// drawers start closed, and an open one keeps its touches from the content under it
		if (side(child) != 0) {
			child.setVisibility(INVISIBLE);
			child.setClickable(true);
		}
	}

	// -1 for a drawer on the left, 1 for one on the right, 0 for the content
	private int side(View child) {
		int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
			return 0;
		}
		gravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return gravity == Gravity.LEFT ? -1 : gravity == Gravity.RIGHT ? 1 : 0;
	}

	public void openDrawer(View drawer) {
		openDrawers.add(drawer);
		if (drawer.getVisibility() != VISIBLE) {
			drawer.setTranslationX(side(drawer) * drawer.getWidth());
			drawer.setVisibility(VISIBLE);
		}
		drawer.animate().translationX(0);
	}

	public void closeDrawer(final View drawer) {
		openDrawers.remove(drawer);
		drawer.animate().translationX(side(drawer) * drawer.getWidth()).withEndAction(new Runnable() {
			@Override
			public void run() {
				// the drawer may have been opened again meanwhile
				if (!openDrawers.contains(drawer)) {
					drawer.setVisibility(INVISIBLE);
				}
			}
		});
	}

	public boolean isDrawerOpen(View drawer) {
		return openDrawers.contains(drawer);
	}
}
