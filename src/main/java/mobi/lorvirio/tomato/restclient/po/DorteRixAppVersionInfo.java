package mobi.lorvirio.tomato.restclient.po;

import java.util.Map;

/**
 * 客户端版本信息：请求带终端类型和当前版本，返回最新版本、下载地址、更新内容和是否强制更新
 */
public class DorteRixAppVersionInfo extends AbstractTomatoXmlEntity {
	private String deviceType;
	private String version;
	private String appPath;
	private String appContent;
	private String upgradFlag;// 1:强制更新

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppPath() {
		return appPath;
	}

	public String getAppContent() {
		return appContent;
	}

	public String getUpgradFlag() {
		return upgradFlag;
	}

	@Override
	public String toXmlString() {
		return toSimpleXml("dorteRixAppVersionInfo", "deviceType", deviceType, "version", version);
	}

	@Override
	public void fromDesString(String serString) {
		Map<String, String> tags = fromSimpleDesString(serString);
		version = tags.get("version");
		appPath = tags.get("appPath");
		appContent = tags.get("appContent");
		upgradFlag = tags.get("upgradFlag");
	}
}
