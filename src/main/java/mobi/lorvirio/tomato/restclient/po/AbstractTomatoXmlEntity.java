/*
 * Base for XML entities: a subclass supplies toXmlString, and toDesString and toBase64String wrap
 * that text in 3DES or Base64. Two static helpers build flat XML from tag/value pairs and read
 * text-only tags back from a 3DES string.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import mobi.lorvirio.frameowrk.core.util.EncodeUtil;
import mobi.lorvirio.frameowrk.core.util.EncryptUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class AbstractTomatoXmlEntity implements ITomatoXmlEntity {

	@Override
	public String toDesString() {
		return EncryptUtil.encryptBy3des(toXmlString());
	}

	@Override
	public String toBase64String() {
		return EncodeUtil.base64Encode(toXmlString());
	}

	/**
	 * 生成简单的XMl串：根节点下依次为(标签,值)对，值为null的标签不输出
	 */
	protected static String toSimpleXml(String root, String... tagValues) {
		StringWriter stringWriter = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);
			serializer.startDocument(null, true);
			serializer.startTag(null, root);
			// Arguments are read two at a time and a trailing unpaired tag is ignored; e.g. root a
			// with x, 1, y, null yields only element x with text 1 inside a.
			for (int i = 0; i + 1 < tagValues.length; i += 2) {
				if (tagValues[i + 1] != null) {
					serializer.startTag(null, tagValues[i]);
					serializer.text(tagValues[i + 1]);
					serializer.endTag(null, tagValues[i]);
				}
			}
			serializer.endTag(null, root);
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	/**
	 * 解密3DES串并读出其中只含文本的标签
	 */
	protected static Map<String, String> fromSimpleDesString(String objString) {
		Map<String, String> tags = new HashMap<String, String>();
		String xmlString = EncryptUtil.decryptBy3des(objString);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(xmlString.getBytes()), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// A tag name is kept only when the very next event is text, so an empty element or
				// a tag whose first child is an element is skipped. A repeated name keeps the last
				// text, and a parse error returns what was collected so far.
				String name = eventType == XmlPullParser.START_TAG ? parser.getName() : null;
				eventType = parser.next();
				if (name != null && eventType == XmlPullParser.TEXT) {
					tags.put(name, parser.getText());
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return tags;
	}
}
