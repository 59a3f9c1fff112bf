/*
 * Holds one group record and its list of bundled entries, filled from an encrypted XML payload.
 * fromDesString decrypts the text, then walks it with a pull parser, matching element names
 * without regard to case and copying each recognised element's text into a field. Nested perInfo
 * elements each build one DorteRixGroupPerMapInfo, and the collected list reaches the perInfoList
 * field only when its closing tag is read. The getters and setters give plain access to the same
 * fields, and toXmlString returns null instead of XML.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DorteRixGroupInfo extends AbstractTomatoXmlEntity {

	/**
	 * One formatter shared by every instance and every call. It reads dates as year-month-day
	 * only, so parsed values carry no time of day and land at midnight in the default time zone.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String groupId;
	private String groupName;
	private String groupPerValue;// 资费对象主键
	private String groupDesc;
	/**
	 * fromDesString fills this through Integer.parseInt, so the incoming text must fit in an int
	 * even though the field is a long.
	 */
	private long groupCount;
	private String groupIcon;
	private String groupUpdateUser;
	private String groupInsertUser;
	private Date groupInsertDate;
	private Date groupUpdateDate;
	/**
	 * Boxed, so it stays null until a groupPrice element is parsed.
	 */
	private Double groupPrice;
	/**
	 * startTime, endTime and groupCanBug, like groupPerValue, are never read from the XML; only
	 * their setters assign them.
	 */
	private Date startTime;
	private Date endTime;
	private String groupCanBug;

	public String getGroupPerValue() {
		return groupPerValue;
	}

	public void setGroupPerValue(String groupPerValue) {
		this.groupPerValue = groupPerValue;
	}
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

   /**
    * Package-visible. fromDesString replaces it only when a closing perInfoList tag is reached;
    * otherwise any earlier list stays in place.
    */
   List<DorteRixGroupPerMapInfo>  perInfoList;

public List<DorteRixGroupPerMapInfo> getPerInfoList() {
		return perInfoList;
	}

	public void setPerInfoList(List<DorteRixGroupPerMapInfo> perInfoList) {
		this.perInfoList = perInfoList;
	}

public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getGroupUpdateUser() {
		return groupUpdateUser;
	}

	public void setGroupUpdateUser(String groupUpdateUser) {
		this.groupUpdateUser = groupUpdateUser;
	}

	public String getGroupInsertUser() {
		return groupInsertUser;
	}

	public void setGroupInsertUser(String groupInsertUser) {
		this.groupInsertUser = groupInsertUser;
	}

	public Date getGroupUpdateDate() {
		return groupUpdateDate;
	}

	public void setGroupUpdateDate(Date groupUpdateDate) {
		this.groupUpdateDate = groupUpdateDate;
	}

	public Date getGroupInsertDate() {
		return groupInsertDate;
	}

	public void setGroupInsertDate(Date groupInsertDate) {
		this.groupInsertDate = groupInsertDate;
	}

	public long getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(long groupCount) {
		this.groupCount = groupCount;
	}

	public Double getGroupPrice() {
		return groupPrice;
	}

	public void setGroupPrice(Double groupPrice) {
		this.groupPrice = groupPrice;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getGroupCanBug() {
		return groupCanBug;
	}

	public void setGroupCanBug(String groupCanBug) {
		this.groupCanBug = groupCanBug;
	}

	@Override
	public String toXmlString() {
		return null;
	}

	@Override
	public void fromDesString(String objString) {

		// The argument is 3DES-encrypted XML. The decrypted text is turned into bytes and handed
		// to the parser as UTF-8.
		String xmlString = EncryptUtil.decryptBy3des(objString);
		InputStream inStream = new ByteArrayInputStream(xmlString.getBytes());
		// Local list that collects entries while parsing. It shadows the field and is copied over
		// only at the closing perInfoList tag.
		List<DorteRixGroupPerMapInfo>  perInfoList =null;
		// Entry under construction: it is created at a perInfo start tag and appended at its end
		// tag, so the entry-level tags below must sit inside a perInfo element.
		DorteRixGroupPerMapInfo  tmpPerInfo = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			// Each nextText call below consumes the element's text and leaves the parser on its
			// end tag, so next() then moves on to the following event.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName();
					// Element names match case-insensitively, so groupid and GROUPID fill the same
					// field.
					if (name.equalsIgnoreCase("groupId")) {
						this.groupId = xmlPullParser.nextText();
					} else if (name.equalsIgnoreCase("groupUpdateDate")) {
						this.groupUpdateDate= sdf.parse(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("groupPrice")) {
						this.groupPrice = Double.parseDouble(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("groupInsertDate")) {
						this.groupInsertDate = sdf.parse(xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("groupName")) {
						this.groupName = xmlPullParser.nextText();
					} else if (name.equalsIgnoreCase("groupDesc")) {
						this.groupDesc = xmlPullParser.nextText();
					} else if (name.equalsIgnoreCase("groupIcon")) {
						this.groupIcon = xmlPullParser.nextText();
					} else if (name.equalsIgnoreCase("groupUpdateUser")) {
						this.groupUpdateUser = xmlPullParser.nextText();
					}else if (name.equalsIgnoreCase("groupInsertUser")) {
						this.groupInsertUser = xmlPullParser.nextText();
					}else if (name.equalsIgnoreCase("groupIcon")) {
						this.groupIcon = xmlPullParser.nextText();
					}else if (name.equalsIgnoreCase("groupCount")) {
						this.groupCount = Integer.parseInt(xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("perInfoList")){//策略组捆绑策略(开始)
						perInfoList = new ArrayList<DorteRixGroupPerMapInfo>();
					}else if (name.equalsIgnoreCase("prgId")){
						tmpPerInfo.setPerId( xmlPullParser.nextText());
					} else if (name.equalsIgnoreCase("name")){
						tmpPerInfo.setName( xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("perType")){
						tmpPerInfo.setPerType( xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("perPayType")){
						tmpPerInfo.setPerPayType( xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("perDesc")){
						tmpPerInfo.setPerDesc( xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("perDistModel")){
						tmpPerInfo.setPerDistModel( xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("perChoose")){
						tmpPerInfo.setPerChoose( xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("perValue")){
						tmpPerInfo.setPerValue( xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("insertUser")){
						tmpPerInfo.setInsertUser( xmlPullParser.nextText());
					}else if (name.equalsIgnoreCase("updateUser")){
						tmpPerInfo.setUpdateUser( xmlPullParser.nextText());
					}else if(name.equalsIgnoreCase("perInfo")){
						// Opening a perInfo element starts a fresh entry. Its place last in the
						// chain does not matter, because every test compares a different name.
						tmpPerInfo = new DorteRixGroupPerMapInfo();
					}
				 break;
				case XmlPullParser.END_TAG:
					name = xmlPullParser.getName();
					// Closing tags publish results: perInfo adds the finished entry to the local
					// list, and perInfoList hands that list to the field. A list element with no
					// entries still publishes an empty list.
					if (name.equalsIgnoreCase("perInfoList")){
						this.perInfoList = perInfoList;
					}else if(name.equalsIgnoreCase("perInfo")){
						perInfoList.add(tmpPerInfo);
					}
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (ParseException e) {
			// A bad date prints a stack trace and ends parsing, while XML and read errors end it
			// silently. In both cases, fields assigned before the failure keep their new values.
			// Number format errors are not caught and reach the caller.
			e.printStackTrace();
		}catch (XmlPullParserException e) {
		} catch (IOException e) {
		
	}
}
}
