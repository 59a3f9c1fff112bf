package mobi.lorvirio.frameowrk.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Http Client：POST请求，返回状态码、Header和内容；非2xx的返回也原样返回
 */
public class DboxHttpClient {
	private Class<? extends DboxStringHttpResponse> responseClass;

	public DboxHttpClient(Class<? extends DboxStringHttpResponse> responseClass) {
		this.responseClass = responseClass;
	}

	public DboxStringHttpResponse post(String url, Map<String, String> headers, String body,
			String charset, int connectTimeout, int readTimeout) throws DboxHTTPClientException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=" + charset);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					if (header.getKey() != null && header.getValue() != null) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body == null ? new byte[0] : body.getBytes(charset));
			out.close();

			DboxStringHttpResponse resp = responseClass.newInstance();
			resp.setHttpStatus(conn.getResponseCode());
			Map<String, String> respHeader = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					respHeader.put(header.getKey(), header.getValue().get(0));
				}
			}
			resp.setRespHeader(respHeader);
			InputStream in = resp.getHttpStatus() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					data.write(buf, 0, len);
				}
				in.close();
				resp.setResponseData(data.toString(charset));
			}
			return resp;
		} catch (IOException e) {
			throw new DboxHTTPClientException(url, e);
		} catch (InstantiationException e) {
			throw new DboxHTTPClientException(url, e);
		} catch (IllegalAccessException e) {
			throw new DboxHTTPClientException(url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
