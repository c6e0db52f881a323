// Stand-in for a statistics agent: no service behind it, so the calls do nothing.
package com.stats.agent;

import android.content.Context;

public final class StatsAgent {

	public static void onEvent(Context context, String eventId) {
	}
}
