/*
 * A base for services that keep the Android Context passed to them for subclasses.
 */
package mobi.lorvirio.tomato.restclient.service;

import android.content.Context;

public abstract class BaseService {
	protected Context	context;

	protected BaseService(Context context) {
		this.context = context;
	}

}
