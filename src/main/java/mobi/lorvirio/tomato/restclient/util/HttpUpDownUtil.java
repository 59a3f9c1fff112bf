/*
 * Provides static helpers for an Android client: one classifies the active network as Wi-Fi,
 * mobile or none, and one fetches a URL with a GET request as raw bytes. The GET helper sends the
 * session cookie held in the shared static cookieString. After a successful response it replaces
 * that cookie with the ones the server returned, so consecutive calls anywhere in the process
 * share one session.
 */
package mobi.lorvirio.tomato.restclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUpDownUtil {
	private static String TAG = "HttpUpDownUtil";

	/**
	 * Session cookie as one "name=value; name2=value2" header value; null or empty means no Cookie
	 * header is sent.
	 */
	public static String cookieString = null;
	public static int NET_WIFI = 1;
	public static int NET_MOBILENET = 2;
	public static int NET_NULL = 3;

	/**
	 * Any result other than NET_NULL counts as available, so this is true only for an active Wi-Fi
	 * or mobile network.
	 */
	public static boolean isNetworkAvailable(Context con) {
		boolean isNetworkOn = false;
		int nw = getNetWorkType(con);
		if (nw == NET_NULL) {
			isNetworkOn = false;
		} else {
			isNetworkOn = true;
		}
		return isNetworkOn;
	}

	/**
	 * Returns NET_NULL when there is no active network, when its type is neither Wi-Fi nor mobile
	 * (the initial value is kept), or when the lookup throws.
	 */
	public static int getNetWorkType(Context con) {
		int nw_type = NET_NULL;
		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo == null) {
				nw_type = NET_NULL;
			} else {
				int nwType = mNetworkInfo.getType();
				if (nwType == ConnectivityManager.TYPE_WIFI) {
					nw_type = NET_WIFI;
				} else if (nwType == ConnectivityManager.TYPE_MOBILE) {
					nw_type = NET_MOBILENET;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nw_type;
	}

	/**
	 * Downloads the response body of a GET request, sending and updating the
	 * shared session cookie.
	 *
	 * @param url
	 * @param paraMap query parameters, URL-encoded as UTF-8
	 * @return the response body, or null on failure
	 */
	public static byte[] downWithGetMethodByte(String url,
			Map<String, String> paraMap) {
		Log.e(TAG, "    ## byte getMethod start ####");
		byte[] result = null;
		DefaultHttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			// Builds key=value pairs joined by "&". Only values are URL-encoded, so {q: "a b"}
			// turns the URL into url?q=a+b.
			if ((null != paraMap) && (paraMap.size() > 0)) {
				String paraString = "";
				for (Map.Entry<String, String> entry : paraMap.entrySet()) {
					if (paraString.equalsIgnoreCase("")) {
						paraString = entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
					} else {
						paraString = paraString + "&" + entry.getKey() + "="
								+ URLEncoder.encode(entry.getValue(), "UTF-8");
					}
					Log.e(TAG, entry.getKey() + ":" + entry.getValue());
				}

				url += "?" + paraString;
			}
			HttpGet httpGet = new HttpGet(url);

			if (cookieString != null && !cookieString.equalsIgnoreCase("")) {
				httpGet.setHeader("Cookie", cookieString);
				Log.e(TAG, "Cookie: <set>");
			}
			HttpResponse response = httpClient.execute(httpGet);
			// A non-200 response returns null before the body is read; the finally block still
			// runs.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toByteArray(entity);
			entity.consumeContent();

			// get new cookie
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			String cookeStringT = "";

			for (Cookie cookie : cookies) {
				if (cookeStringT.equalsIgnoreCase("")) {
					cookeStringT = cookie.getName() + "=" + cookie.getValue();
				} else {
					cookeStringT = cookeStringT + "; " + cookie.getName()
							+ "=" + cookie.getValue();
				}
			}

			// An empty result leaves the previous cookie in place, so a response that sets no
			// cookie keeps the current session.
			if (!cookeStringT.equalsIgnoreCase("")
					&& !cookeStringT.equalsIgnoreCase(cookieString)) {
				cookieString = cookeStringT;
				Log.e("NewCookie", "    ----------------------");
				Log.e("NewCookie", "    getNewCookie");
				Log.e("NewCookie", "    ----------------------");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is reported only as null.
			result = null;
		} finally {
			httpClient.getConnectionManager().closeExpiredConnections();
			Log.e(TAG, "    ## byte getMethod end ####");
		}
		return result;
	}
}
