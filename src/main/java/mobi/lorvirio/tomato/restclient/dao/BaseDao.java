/*
 * Holds the Context that each DAO passes to SystemContext.getInstance, and makes every subclass
 * supply a clear-by-number method.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

public abstract class BaseDao {
	protected Context context = null;

	protected BaseDao(Context context) {
		this.context = context;
	}

	public abstract void clearDateByNumber(String phoneNumber);
}
