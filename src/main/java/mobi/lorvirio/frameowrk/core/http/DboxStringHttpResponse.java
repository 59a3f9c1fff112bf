package mobi.lorvirio.frameowrk.core.http;

import java.util.Map;

/**
 * Http返回：状态码、返回的Header和字符串内容
 */
public class DboxStringHttpResponse {
	private int httpStatus;
	private Map<String, String> respHeader;
	private String responseData;

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	public Map<String, String> getRespHeader() {
		return respHeader;
	}

	public void setRespHeader(Map<String, String> respHeader) {
		this.respHeader = respHeader;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}
