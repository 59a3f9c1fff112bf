package mobi.lorvirio.tomato.restclient.po;

import java.util.Map;

/**
 * REST返回：返回码("00"为成功)、信息、3DES内容和明文对象
 */
public class DorteRixRestResponse {
	private Map<String, String> headerMap;
	private String responseCode;
	private String responseMsg;
	private String content;
	private String respObj;

	public boolean isSuccess() {
		return "00".equals(responseCode);
	}

	public void setHeaderMap(Map<String, String> headerMap) {
		this.headerMap = headerMap;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRespObj() {
		return respObj;
	}

	public void setRespObj(String respObj) {
		this.respObj = respObj;
	}
}
