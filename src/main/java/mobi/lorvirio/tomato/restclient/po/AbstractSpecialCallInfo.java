/*
 * Shared state and decoding for call-list entries, whose type is "0" or "1" and is fixed by the
 * subclass constructor. Subclasses write the XML, while fromDesString here decrypts a 3DES string
 * and reads type, editDate, ringId, fromNum and fromName back by tag name. The edit date is held
 * as a Date and is converted to and from text through one shared format.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 黑白名单对象
 * 
 * 
 */
public abstract class AbstractSpecialCallInfo extends AbstractTomatoXmlEntity {
	/** 白名单类型 */
	protected static String SPECIAL_CALL_TYPE_WHITE_LIST = "0";
	/** 黑名单类型 */
	protected static String SPECIAL_CALL_TYPE_BLACK_LIST = "1";

	/**
	 * One static instance serves getEditDate, setEditDate and fromDesString for every entry.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/** 绑定的来电提醒铃声ID */
	protected long ringId;
	/** 来电号码 */
	protected String fromNum;
	/** 来电名称 */
	protected String fromName;
	/** 编辑时间 */
	protected Date date;
	/** 类型 (0--white 1--black) */
	protected String type;

	protected AbstractSpecialCallInfo(String type){
		this.type = type;
	}
	/** 来电号码 */
	public String getFromNum() {
		return fromNum;
	}

	public void setFromNum(String fromNum) {
		this.fromNum = fromNum;
	}

	/** 编辑日期 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Returns null when no date is set.
	 */
	public String getEditDate() {
		String strDate = null;
		if (date != null) {
			strDate = sdf.format(date);
		}
		return strDate;
	}

	/**
	 * A null or unparsable string leaves the current date untouched.
	 */
	public void setEditDate(String editDate) {
		if (editDate != null) {
			try {
				date = sdf.parse(editDate);
			} catch (ParseException e1) {
			}
		}
	}

	/** 绑定的来电提醒的铃声 */
	public long getRingId() {
		return ringId;
	}

	public void setRingId(long ringId) {
		this.ringId = ringId;
	}

	public String getType() {
		return type;
	}

	protected void setType(String type) {
		this.type = type;
	}

	protected String getFromName() {
		return fromName;
	}

	protected void setFromName(String fromName) {
		this.fromName = fromName;
	}

	/**
	 * Tags match case-insensitively anywhere in the document. Missing tags keep the current field
	 * values, and a type tag overrides the type set by the constructor.
	 */
	@Override
	public void fromDesString(String serString) {
		// 解密
		String xmlString = EncryptUtil.decryptBy3des(serString);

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
					if (name.equalsIgnoreCase("type")) {
						type = (parser.nextText());
					} else if (name.equalsIgnoreCase("editDate")) {
						// A bad editDate stops parsing here, so tags after it are not read; fields
						// set earlier keep their new values.
						date = sdf.parse(parser.nextText());
					} else if (name.equalsIgnoreCase("ringId")) {
						// Non-numeric ringId text throws NumberFormatException, which is not
						// caught here.
						ringId = Long.parseLong(parser.nextText());
					} else if (name.equalsIgnoreCase("fromNum")) {
						fromNum = (parser.nextText());
					} else if (name.equalsIgnoreCase("fromName")) {
						fromName = (parser.nextText());
					}

					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
