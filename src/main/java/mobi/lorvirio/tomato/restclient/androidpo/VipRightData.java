/*
 * Holds a single string field and has no database mapping.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

/**
 * VIP权益列表类
 */
public class VipRightData {
	public String str;
}
