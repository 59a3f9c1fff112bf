/*
 * Holds one ring catalog record, converts it to and from XML, and defines the ring type enum that
 * DorteRixMyRing also uses. toXmlString writes a dorteRixRing element, skipping null object
 * fields, skipping length when it is -1, and writing the two prices only when isFree is set.
 * fromDesString decrypts its input with 3DES and reads back most of those fields, plus the
 * download and listen addresses, which arrive under ringUrlPath and listenUrlPath and are never
 * written. ringFile is held only through its accessors and takes no part in either conversion.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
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

public class DorteRixRing extends AbstractTomatoXmlEntity {

	/**
	 * Shared by all instances. Dates are written and parsed as year-month-day text with no time of
	 * day.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Long id;  //主键id
	private String flag; //模块标识
	private Long catalogId;
	private RING_TYPE ringType;
	private Long ringId;
	private String ringName;
	/**
	 * Primitive with a default of 0. toXmlString treats -1 as absent.
	 */
	private int length;
	/**
	 * Kept as text. Its presence, not its value, decides whether prices are serialized.
	 */
	private String isFree;
	private String ringUrl;
	private String listenUrl;
	private float price;
	private float currentPrice;
	private File ringFile;
	private Date startDate;
	private Date expDate;

	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}


	public String getRingName() {
		return ringName;
	}

	public void setRingName(String ringName) {
		this.ringName = ringName;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getRingUrl() {
		return ringUrl;
	}

	public void setRingUrl(String ringUrl) {
		this.ringUrl = ringUrl;
	}

	public String getListenUrl() {
		return listenUrl;
	}

	public void setListenUrl(String listenUrl) {
		this.listenUrl = listenUrl;
	}

	public Long getRingId() {
		return ringId;
	}

	public void setRingId(Long ringId) {
		this.ringId = ringId;
	}

	public File getRingFile() {
		return ringFile;
	}

	public void setRingFile(File ringFile) {
		this.ringFile = ringFile;
	}

	public Long getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(Long catalogId) {
		this.catalogId = catalogId;
	}

	public RING_TYPE getRingType() {
		return ringType;
	}

	public void setRingType(RING_TYPE ringType) {
		this.ringType = ringType;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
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

	/**
	 * Same value as getListenUrl; the download counterpart below returns ringUrl.
	 */
	public String getListenUrlAddress() {
		return this.listenUrl;
	}

	public String getDownloadUrlAddress() {
		return this.ringUrl;
	}

	public Date getStartDate() {
		return startDate;
	}
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getExpDate() {
		return expDate;
	}
	public void setExpDate(Date expDate) {
		this.expDate = expDate;
	}


	@Override
	public String toXmlString() {
		StringWriter stringWriter = new StringWriter();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();

			serializer.setOutput(stringWriter);
			serializer.startDocument(null, true);
			serializer.startTag(null, "dorteRixRing");
			if( catalogId !=null){
			serializer.startTag(null, "catalogId");
			serializer.text(StringUtil.toString(catalogId));
			serializer.endTag(null, "catalogId");
			}
			
			if( id !=null){
				serializer.startTag(null, "id");
				serializer.text(StringUtil.toString(id));
				serializer.endTag(null, "id");
			}
			
			if( flag !=null){
				serializer.startTag(null, "flag");
				serializer.text(StringUtil.toString(flag));
				serializer.endTag(null, "flag");
			}
			if( ringType !=null){
				serializer.startTag(null, "ringType");
				serializer.text(StringUtil.toString(ringType));
				serializer.endTag(null, "ringType");
			}
			// The value -1 suppresses the length element. A fresh object holds 0 and so writes a
			// length of 0.
			if( length !=-1){
				serializer.startTag(null, "length");
				serializer.text(StringUtil.toString(length));
				serializer.endTag(null, "length");
			}
			if( ringId !=null){
				serializer.startTag(null, "ringId");
				serializer.text(StringUtil.toString(ringId));
				serializer.endTag(null, "ringId");
			}
			if (ringName != null) {
				serializer.startTag(null, "ringName");
				serializer.text(StringUtil.toString(ringName));
				serializer.endTag(null, "ringName");
			}
			if (isFree != null) {
				serializer.startTag(null, "isFree");
				serializer.text(StringUtil.toString(isFree));
				serializer.endTag(null, "isFree");
			}	
			// Tied to isFree rather than to the prices. With isFree null, neither price is written
			// even if set; with any isFree text, both are written, including default 0 values.
			if (isFree != null) {
				serializer.startTag(null, "price");
				serializer.text(StringUtil.toString(price));
				serializer.endTag(null, "price");
				serializer.startTag(null, "currentPrice");
				serializer.text(StringUtil.toString(currentPrice));
				serializer.endTag(null, "currentPrice");
			}
			if( startDate !=null){
				// startDate and expDate lose any time of day, since the formatter writes only the
				// date part.
				serializer.startTag(null, "startDate");
				serializer.text(sdf.format(startDate));
				serializer.endTag(null, "startDate");
			}
			if( expDate !=null){			
				serializer.startTag(null, "expDate");
				serializer.text(sdf.format(expDate));
				serializer.endTag(null, "expDate");
			}
			serializer.endTag(null, "dorteRixRing");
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
		// If the serializer fails part way, the caught exception is printed and the partial text
		// written so far is returned.
		return stringWriter.toString();
	}

	/**
	 * Element names match case-insensitively. Each matching element overwrites its field, and
	 * fields with no element keep their earlier values.
	 */
	@Override
	public void fromDesString(String objString) {
		String xmlString = EncryptUtil.decryptBy3des(objString);	
		InputStream inStream = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inStream, "utf-8");
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName();
					if (name.equalsIgnoreCase("catalogId")) {
						this.catalogId = Long.parseLong(xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("id")) {
						this.id = Long.parseLong(xmlPullParser.nextText());
					}
					 else if (name.equalsIgnoreCase("ringType")) {
						String type = xmlPullParser.nextText();
						// Type text must equal an enum name exactly, case included. Other text
						// leaves ringType unchanged.
						if (type.equals("SYSTEM"))
							this.ringType = RING_TYPE.SYSTEM;
						else if (type.equals("CUSTOM"))
							this.ringType = RING_TYPE.CUSTOM;
						else if (type.equals("THEME"))
							this.ringType = RING_TYPE.THEME;
					} else if (name.equalsIgnoreCase("ringId")) {
						this.ringId = Long.parseLong(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("flag")) {
						this.flag = xmlPullParser.nextText();
					} else if (name.equalsIgnoreCase("ringName")) {
						this.ringName = xmlPullParser.nextText();
					} else if (name.equalsIgnoreCase("length")) {
						// Numeric text that does not parse throws NumberFormatException, which
						// none of the catch clauses handle, so it reaches the caller.
						this.length = Integer.parseInt(xmlPullParser.nextText());
					}  else if (name.equalsIgnoreCase("isFree")) {
						this.isFree = xmlPullParser.nextText();
					}  else if (name.equalsIgnoreCase("price")) {
						this.price = Float.parseFloat(xmlPullParser.nextText());
					}   else if (name.equalsIgnoreCase("currentPrice")) {
						this.currentPrice =  Float.parseFloat(xmlPullParser.nextText());
					}  else if (name.equalsIgnoreCase("ringUrlPath")) {
						this.ringUrl = xmlPullParser.nextText();
					} else if (name.equalsIgnoreCase("listenUrlPath")) {
						this.listenUrl = xmlPullParser.nextText();
					} else if (name.equalsIgnoreCase("startDate")) {
						this.startDate = sdf.parse(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("expDate")) {
						this.expDate  =sdf.parse(xmlPullParser.nextText());
					} 
				// START_TAG falls through here, and default only breaks, so the fall-through has
				// no effect.
				default:
					break;
				}
				// nextText leaves the parser on each element's end tag, so this step always
				// advances to a fresh event.
				eventType = xmlPullParser.next();
			}

		} catch (ParseException e) {

			// A bad date prints a stack trace, and XML or read errors are dropped silently.
			// Parsing stops either way, keeping the fields already assigned.
			e.printStackTrace();
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}
	}

	/**
	 * The parse code in this class and in DorteRixMyRing compares against these names as literal
	 * strings, so renaming or adding a constant means updating those checks too.
	 */
	public static enum RING_TYPE {
		SYSTEM, CUSTOM, THEME
	}

}
