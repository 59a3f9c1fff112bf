package mobi.lorvirio.tomato.restclient.po.push;

import android.content.Context;

import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.po.AbstractTomatoXmlEntity;

/**
 * 推送客户端信息：个推ClientId和终端
 */
public class DorteRixPushmsgClientInfo extends AbstractTomatoXmlEntity {
	private String clientId;
	private String imsiId;

	public DorteRixPushmsgClientInfo(Context context) {
		imsiId = SystemContext.getInstance(context).getIMSI();
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	@Override
	public String toXmlString() {
		return toSimpleXml("dorteRixPushmsgClientInfo", "clientId", clientId, "imsiId", imsiId,
				"deviceType", "1");
	}

	@Override
	public void fromDesString(String serString) {
	}
}
