/*
 * Stand-in for com.igexin.slavesdk.MessageManager (Getui push SDK, not served by any registry
 * here). It is a stand-in, not the SDK: initialize only remembers the context and no push
 * connection is made, so no client id or payload broadcast is ever produced. Only the members
 * the app calls are present.
 */
package com.igexin.slavesdk;

import android.content.Context;

public class MessageManager {

	private static MessageManager instance;

	private Context context;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		this.context = context;
	}
}
