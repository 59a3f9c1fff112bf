/*
 * Read-only holder for call-forwarding settings decoded from a 3DES-encrypted XML string.
 * fromDesString fills callNum and the three flags by case-insensitive tag name, and only callNum
 * has a getter.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DorteRixCallTransferInfo extends AbstractTomatoXmlEntity {
	/** 漫游通知 */
	private String aFlag;
	/** 无条件呼转 */
	private String bFlag;
	/** 转接号码 */
	private String callNum;
	/** 遇忙呼转 */
	private String iFlag;

	/**
	 * There is no XML form, so toDesString and toBase64String pass null to their encoders.
	 */
	@Override
	public String toXmlString() {
		return null;
	}

	public String getCallNum() {
		return callNum;
	}

	/**
	 * Absent tags keep their earlier values; a parse error stops reading and keeps what was
	 * already set.
	 */
	@Override
	public void fromDesString(String objString) {
		// 解密
		String xmlString = EncryptUtil.decryptBy3des(objString);

		// 解析Xml
		InputStream in = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("callNum")) {
						callNum = (parser.nextText());
					} else if (name.equalsIgnoreCase("bFlag")) {
						bFlag = (parser.nextText());
					} else if (name.equalsIgnoreCase("iFlag")) {
						iFlag = (parser.nextText());
					} else if (name.equalsIgnoreCase("aFlag")) {
						aFlag = (parser.nextText());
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
