/*
 * Holds one purchased ring record and converts it to and from XML. toXmlString writes a
 * dorteRixMyRing element holding ringId, buyDate, ringName, price, currentPrice and expDate as
 * plain text. fromDesString first decrypts its input with 3DES and then also reads ringType,
 * length and listenUrl. The two directions therefore cover different field sets, and dates travel
 * as year-month-day text through the one shared formatter.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;
import mobi.lorvirio.frameowrk.core.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DorteRixMyRing extends AbstractTomatoXmlEntity {

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Date buyDate;
	private Date expDate;
	private float price;
	private float currentPrice;
	private String ringName;
	/**
	 * Uses the enum from DorteRixRing. It is set from XML only for the exact texts SYSTEM, CUSTOM
	 * and THEME.
	 */
	private DorteRixRing.RING_TYPE ringType;
	private String listenUrl;
	private int length;
	private Long ringId;

	public Long getRingId() {
		return ringId;
	}

	public void setRingId(Long ringId) {
		this.ringId = ringId;
	}

	public Date getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(Date buyDate) {
		this.buyDate = buyDate;
	}

	public Date getExpDate() {
		return expDate;
	}

	public void setExpDate(Date expDate) {
		this.expDate = expDate;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(float currentPrice) {
		this.currentPrice = currentPrice;
	}

	public String getRingName() {
		return ringName;
	}

	public void setRingName(String ringName) {
		this.ringName = ringName;
	}

	public DorteRixRing.RING_TYPE getRingType() {
		return ringType;
	}

	public void setRingType(DorteRixRing.RING_TYPE ringType) {
		this.ringType = ringType;
	}

	public String getListenUrl() {
		return listenUrl;
	}

	public void setListenUrl(String listenUrl) {
		this.listenUrl = listenUrl;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Returns the same value as getListenUrl.
	 */
	public String getListenUrlAddress() {
		return this.listenUrl;
	}

	/**
	 * Optional object fields get an element only when non-null. price and currentPrice are
	 * primitives and are always written, even at their default of 0.
	 */
	@Override
	public String toXmlString() {
		StringWriter stringWriter = new StringWriter();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();

			serializer.setOutput(stringWriter);
			// No encoding attribute is declared, and the document is marked standalone.
			serializer.startDocument(null, true);
			serializer.startTag(null, "dorteRixMyRing");

			if( ringId !=null){
				serializer.startTag(null, "ringId");
				serializer.text(StringUtil.toString(ringId));
				serializer.endTag(null, "ringId");
			}

			if( buyDate !=null){
				serializer.startTag(null, "buyDate");
				// Only the date part is written, so any time of day on buyDate is lost and reads
				// back as midnight.
				serializer.text(sdf.format(buyDate));
				serializer.endTag(null, "buyDate");
			}
			if(  ringName !=null){
				serializer.startTag(null, "ringName");
				serializer.text(ringName);
				serializer.endTag(null, "ringName");
			}
			serializer.startTag(null, "price");
			serializer.text(StringUtil.toString(price));
			serializer.endTag(null, "price");
			
			serializer.startTag(null, "currentPrice");
			serializer.text(StringUtil.toString(currentPrice));
			serializer.endTag(null, "currentPrice");

			if( expDate !=null){
				serializer.startTag(null, "expDate");
				serializer.text(sdf.format(expDate));
				serializer.endTag(null, "expDate");
			}

			serializer.endTag(null, "dorteRixMyRing");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			// On a serializer failure the stack trace is printed, and the method still returns
			// whatever text was written before it, which may be an unclosed fragment.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	/**
	 * Decrypts the input, then copies each recognised element's text into the matching field.
	 * Element names match case-insensitively, and fields with no element keep their current
	 * values.
	 */
	@Override
	public void fromDesString(String objString) {

		String xmlString = EncryptUtil.decryptBy3des(objString);
		InputStream inStream = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName();
					if (name.equalsIgnoreCase("ringId")) {
						// Long.parseLong, like the float and int parses below, throws
						// NumberFormatException on bad text. Nothing here catches it, so it
						// reaches the caller.
						this.ringId = Long.parseLong(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("buyDate")) {
						this.buyDate = sdf.parse(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("expDate")) {
						this.expDate = sdf.parse(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("price")) {
						this.price = Float.parseFloat(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("currentPrice")) {
						this.currentPrice =  Float.parseFloat(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("ringName")) {
						this.ringName = xmlPullParser.nextText();
					} else if (name.equalsIgnoreCase("ringType")) {
						String type = xmlPullParser.nextText();
						// Unlike the element names, the type text must match exactly, case
						// included. Any other value leaves ringType unchanged.
						if (type.equals("SYSTEM"))
							this.ringType = DorteRixRing.RING_TYPE.SYSTEM;
						else if (type.equals("CUSTOM"))
							this.ringType = DorteRixRing.RING_TYPE.CUSTOM;
						else if (type.equals("THEME"))
							this.ringType = DorteRixRing.RING_TYPE.THEME;
					} else if (name.equalsIgnoreCase("length")) {
						this.length = Integer.parseInt(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("listenUrl")) {
						this.listenUrl = xmlPullParser.nextText();
					}
				}
				// nextText has already moved the parser onto the end tag, so this step lands on
				// the next event.
				eventType = xmlPullParser.next();
			}

		} catch (ParseException e) {

			// Date errors print a stack trace, and XML or read errors are ignored. Either way,
			// parsing stops with the fields set so far.
			e.printStackTrace();
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}

	}
}
