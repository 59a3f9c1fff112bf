package mobi.lorvirio.tomato.restclient.po;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 被拒接的来电
 */
public class DorteRixRefuseCall extends AbstractTomatoXmlEntity {
	private String fromNum;
	private Date date;

	public String getFromNum() {
		return fromNum;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public String toXmlString() {
		return null;
	}

	@Override
	public void fromDesString(String serString) {
		Map<String, String> tags = fromSimpleDesString(serString);
		fromNum = tags.get("fromNum");
		try {
			if (tags.get("callDate") != null) {
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tags.get("callDate"));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
