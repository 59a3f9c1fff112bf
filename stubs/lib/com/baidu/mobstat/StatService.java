/*
 * Stand-in for com.baidu.mobstat.StatService (Baidu Mobile Statistics SDK, not served by any
 * registry here). It is a stand-in, not the SDK: every call is a no-op, so no analytics leave the
 * device. Only the members the app calls are present.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
