/*
 * Holds a scene record (a name, a ring id, a flag and a sort value) and converts it to and from
 * XML in the same way as DorteRixRingOrder. toXmlString writes a dorteRixSysSence root with each
 * field as a child element, leaving out null strings and the value -1 for ringId and sort.
 * fromDesString decrypts its input with EncryptUtil.decryptBy3des before reading those elements
 * back.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;
import mobi.lorvirio.frameowrk.core.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DorteRixSysSence extends AbstractTomatoXmlEntity {
	private String senceName;
	
	private long ringId;
	
	private String flag;
	
	private int sort;

	public String getSenceName() {
		return senceName;
	}

	public void setSenceName(String senceName) {
		this.senceName = senceName;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public long getRingId() {
		return ringId;
	}

	public void setRingId(long ringId) {
		this.ringId = ringId;
	}
	protected int getSort() {
		return sort;
	}

	protected void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public String toXmlString() {
		StringWriter stringWriter = new StringWriter();
		try {
			// 初始化serializer
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(stringWriter);
			serializer.startDocument(null, true);
			serializer.startTag(null, "dorteRixSysSence");
			if (senceName != null) {
				serializer.startTag(null, "senceName");
				serializer.text(senceName);
				serializer.endTag(null, "senceName");
			}
			// Here -1 marks a missing ringId, unlike DorteRixRingOrder where 0 does; a field that
			// was never set holds 0 and is therefore written.
			if (ringId != -1) {
				serializer.startTag(null, "ringId");
				serializer.text(StringUtil.toString(ringId));
				serializer.endTag(null, "ringId");
			}
			if (flag != null) {
				serializer.startTag(null, "flag");
				serializer.text(flag);
				serializer.endTag(null, "flag");
			}
			// sort follows the same -1 rule: sort 3 is written as a sort element with text "3",
			// while -1 produces no element.
			if (sort != -1) {
				serializer.startTag(null, "sort");
				serializer.text(StringUtil.toString(sort));
				serializer.endTag(null, "sort");
			}
			serializer.endTag(null, "dorteRixSysSence");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Serializer exceptions are printed, and the text written so far in stringWriter is still
		// returned.
		return stringWriter.toString();
	}

	@Override
	public void fromDesString(String serString) {
		String xmlString = EncryptUtil.decryptBy3des(serString);

		int eventType;
		InputStream in = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			eventType = parser.getEventType();
			// Only start tags are inspected and names match case-insensitively; unknown elements
			// are skipped and repeated ones overwrite earlier values. An XML or IO error stops the
			// loop and leaves the fields already read as they are.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("senceName")) {
						senceName = parser.nextText();
					} else if (name.equalsIgnoreCase("ringId")) {
						ringId = Long.parseLong(parser.nextText());
					} else if (name.equalsIgnoreCase("flag")) {
						flag = parser.nextText();
					} else if (name.equalsIgnoreCase("sort")) {
						// sort is parsed with Integer.parseInt, so its text must fit in an int,
						// whereas ringId uses Long.parseLong.
						sort = Integer.parseInt(parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} 
	} 
}
