package mobi.lorvirio.tomato.restclient.po.pay;

import java.util.Map;

import mobi.lorvirio.tomato.restclient.po.AbstractTomatoXmlEntity;

/**
 * 一条消费记录：日期和说明
 */
public class DorteRixPayInfo extends AbstractTomatoXmlEntity {
	private String payDate;
	private String payDesc;

	public String getPayDate() {
		return payDate;
	}

	public String getPayDesc() {
		return payDesc;
	}

	@Override
	public String toXmlString() {
		return null;
	}

	@Override
	public void fromDesString(String serString) {
		Map<String, String> tags = fromSimpleDesString(serString);
		payDate = tags.get("payDate");
		payDesc = tags.get("payDesc");
	}
}
