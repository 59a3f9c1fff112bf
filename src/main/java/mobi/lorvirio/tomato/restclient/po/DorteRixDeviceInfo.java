package mobi.lorvirio.tomato.restclient.po;

import android.content.Context;
import android.os.Build;

import mobi.lorvirio.tomato.restclient.context.SystemContext;

/**
 * 终端信息
 */
public class DorteRixDeviceInfo extends AbstractTomatoXmlEntity {
	private String terminal;
	private String resolution;
	private String imsiId;
	private String os;
	private String channelId;
	private String clientType;

	public DorteRixDeviceInfo(Context context) {
		terminal = Build.DEVICE;
		resolution = SystemContext.getInstance(context).getWindowWH();
		imsiId = SystemContext.getInstance(context).getIMSI();
		os = "Android " + Build.VERSION.RELEASE;
		channelId = SystemContext.getInstance(context).getChannelId();
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getImsiId() {
		return imsiId;
	}

	public void setImsiId(String imsiId) {
		this.imsiId = imsiId;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	@Override
	public String toXmlString() {
		return toSimpleXml("dorteRixDeviceInfo", "terminal", terminal, "resolution", resolution,
				"imsiId", imsiId, "os", os, "channelId", channelId, "clientType", clientType);
	}

	@Override
	public void fromDesString(String serString) {
	}
}
