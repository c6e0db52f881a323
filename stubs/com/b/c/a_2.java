// Stand-in for NineOldAndroids' ViewHelper (here com.b.c.a_2): hands on to the View's own
// translation.
package com.b.c;

import android.view.View;

public final class a_2 {

	// getTranslationX
	public static float a(View view) {
		return view.getTranslationX();
	}

	// setTranslationX
	public static void a(View view, float value) {
		view.setTranslationX(value);
	}
}
