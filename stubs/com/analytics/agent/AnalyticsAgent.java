// Stand-in for an analytics agent: no service behind it, so the calls do nothing.
package com.analytics.agent;

import android.content.Context;

import java.util.Map;

public final class AnalyticsAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}
}
