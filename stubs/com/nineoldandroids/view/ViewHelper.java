// Stand-in for NineOldAndroids' ViewHelper: hands on to the View's own translation.
package com.nineoldandroids.view;

import android.view.View;

public final class ViewHelper {

	public static float getTranslationX(View view) {
		return view.getTranslationX();
	}

	public static void setTranslationX(View view, float value) {
		view.setTranslationX(value);
	}
}
