// Stand-in for an analytics SDK's event agent (here com.c.a.a_2): no service behind it, so the
// calls do nothing.
package com.c.a;

import android.content.Context;

import java.util.Map;

public final class a_2 {

	// onEvent
	public static void a(Context context, String eventId) {
	}

	// onEvent with attributes
	public static void a(Context context, String eventId, Map<String, String> attributes) {
	}

	// onPause
	public static void a(Context context) {
	}

	// onResume
	public static void b(Context context) {
	}
}
