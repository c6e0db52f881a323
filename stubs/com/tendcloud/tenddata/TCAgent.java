// Stand-in for the TalkingData analytics agent: no service behind it, so the calls do nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public final class TCAgent {

	public static void init(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, String> params) {
	}
}
