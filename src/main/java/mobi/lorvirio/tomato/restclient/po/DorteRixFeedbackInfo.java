package mobi.lorvirio.tomato.restclient.po;

/**
 * 意见反馈
 */
public class DorteRixFeedbackInfo extends AbstractTomatoXmlEntity {
	private String content;

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toXmlString() {
		return toSimpleXml("dorteRixFeedbackInfo", "content", content);
	}

	@Override
	public void fromDesString(String serString) {
	}
}
