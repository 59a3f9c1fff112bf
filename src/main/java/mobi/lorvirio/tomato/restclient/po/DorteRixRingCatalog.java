package mobi.lorvirio.tomato.restclient.po;

import java.util.Map;

/**
 * 铃音分类
 */
public class DorteRixRingCatalog extends AbstractTomatoXmlEntity {
	private long id;
	private String catalogName;

	public long getId() {
		return id;
	}

	public String getCatalogName() {
		return catalogName;
	}

	@Override
	public String toXmlString() {
		return null;
	}

	@Override
	public void fromDesString(String serString) {
		Map<String, String> tags = fromSimpleDesString(serString);
		if (tags.get("id") != null) {
			id = Long.parseLong(tags.get("id"));
		}
		catalogName = tags.get("catalogName");
	}
}
