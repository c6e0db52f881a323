// Stand-in for the Umeng analytics SDK's MobclickAgent: no service behind it, so the calls do
// nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
