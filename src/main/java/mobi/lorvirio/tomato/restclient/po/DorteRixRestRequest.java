package mobi.lorvirio.tomato.restclient.po;

import java.util.Map;

/**
 * REST请求：请求码、号码、token、请求内容和数据对象(3DES)放在XMl里，Base64后作为请求体
 */
public class DorteRixRestRequest extends AbstractTomatoXmlEntity {

	public enum METHOD_TYPE {
		POST, GET
	}

	private String url;
	private Map<String, String> headerMap;
	private METHOD_TYPE methodType = METHOD_TYPE.POST;
	private String requestCode;
	private String phoneNum;
	private String token;
	private String reqContent;
	private ITomatoXmlEntity data;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getHeaderMap() {
		return headerMap;
	}

	public void setHeaderMap(Map<String, String> headerMap) {
		this.headerMap = headerMap;
	}

	public void setMethodType(METHOD_TYPE methodType) {
		this.methodType = methodType;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setReqContent(String reqContent) {
		this.reqContent = reqContent;
	}

	public void setData(ITomatoXmlEntity data) {
		this.data = data;
	}

	@Override
	public String toXmlString() {
		return toSimpleXml("dorteRixRestRequest", "requestCode", requestCode,
				"methodType", methodType.name(), "phoneNum", phoneNum, "token", token,
				"reqContent", reqContent, "data", data == null ? null : data.toDesString());
	}

	@Override
	public void fromDesString(String serString) {
	}
}
