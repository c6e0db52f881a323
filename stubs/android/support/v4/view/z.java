// Stand-in for the Support Library's MotionEventCompat under its short name z: hands on to
// MotionEvent.
package android.support.v4.view;

import android.view.MotionEvent;

public final class z {

	// getActionMasked
	public static int a(MotionEvent event) {
		return event.getActionMasked();
	}

	// getActionIndex
	public static int b(MotionEvent event) {
		return event.getActionIndex();
	}
}
