package mobi.lorvirio.frameowrk.core.http;

/**
 * Http请求失败(连接、超时、读写)
 */
public class DboxHTTPClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public DboxHTTPClientException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
