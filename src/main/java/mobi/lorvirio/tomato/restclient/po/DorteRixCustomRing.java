/*
 * Custom ring record sent and received as XML. toXmlString writes ring metadata, the file name and
 * the VIP-group called numbers under a dorteRixCustomRing root. fromDesString decrypts a 3DES
 * string and reads the metadata plus listenHttpUrl. The two directions cover different fields:
 * listenHttpUrl is only read, while ringFile, isVipGroup and calledNums are only written.
 * addCalledNum builds the comma-separated number list that is sent when the ring is for a VIP
 * group.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;
import mobi.lorvirio.frameowrk.core.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 自定义彩铃
 * 
 * 
 */
public class DorteRixCustomRing extends AbstractTomatoXmlEntity {
	
	/** 彩铃ID */
	private Long ringId;
	/** 电话号码 */
	private String phoneNum;
	/** 铃声名称 */
	private String ringName;
	/** 录制时间 */
	private String recordingDate;
	/** 铃声时长 */
	private int length;
	/** 是否VIP群 */
	private boolean isVipGroup;
	/** 群铃被叫号码 */
	private String calledNums;
	/** 自定义铃声文件 */
	private File ringFile;
	
	/**
	 * Filled only by fromDesString from the listenHttpUrl tag, and never written to XML.
	 */
	private String listenHttpUrl;
	
	/**
	 * Appends with a comma separator, and a null or empty list is replaced instead; e.g. adding
	 * 1001 and then 1002 gives 1001,1002.
	 */
	public void addCalledNum(String num){
		if(calledNums == null || calledNums.equals(""))
		{
			this.calledNums = num;
		}
		else
		{
			this.calledNums = this.calledNums + "," +  num;
		}
	}
	
	public void setVipGroup(boolean isVipGroup) {
		this.isVipGroup = isVipGroup;
	}
	
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public Long getRingId() {
		return ringId;
	}

	public void setRingId(Long ringId) {
		this.ringId = ringId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getRingName() {
		return ringName;
	}

	public void setRingName(String ringName) {
		this.ringName = ringName;
	}

	public File getRingFile() {
		return ringFile;
	}

	public void setRingFile(File ringFile) {
		this.ringFile = ringFile;
	}

	public String getRecordingDate() {
		return recordingDate;
	}

	public void setRecordingDate(String recordingDate) {
		this.recordingDate = recordingDate;
	}
	
	public String getListenHttpUrl() {
		return listenHttpUrl;
	}

	public void setListenHttpUrl(String listenHttpUrl) {
		this.listenHttpUrl = listenHttpUrl;
	}

	@Override
	public String toXmlString() {
		StringWriter stringWriter = new StringWriter();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();

			serializer.setOutput(stringWriter);
			serializer.startDocument(null, true);

			serializer.startTag(null, "dorteRixCustomRing");
			// ringId
			if (ringId != null) {
				serializer.startTag(null, "ringId");
				serializer.text(StringUtil.toString(ringId));
				serializer.endTag(null, "ringId");
			}
			// phoneNum
			if (phoneNum != null) {
				serializer.startTag(null, "phoneNum");
				serializer.text(phoneNum);
				serializer.endTag(null, "phoneNum");
			}

			// ringName
			if (ringName != null) {
				serializer.startTag(null, "ringName");
				serializer.text(ringName);
				serializer.endTag(null, "ringName");
			}
			// recordingDate
			if (recordingDate != null) {
				serializer.startTag(null, "recordingDate");
				serializer.text(recordingDate);
				serializer.endTag(null, "recordingDate");
			}

			// length
			if (length != -1) {
				serializer.startTag(null, "length");
				serializer.text(StringUtil.toString(length));
				serializer.endTag(null, "length");
			}
			
			// ringFile
			if(ringFile != null){
				// Only the file's name, not its path, goes into the ringFilePath tag.
				serializer.startTag(null, "ringFilePath");
				serializer.text(ringFile.getName());
				serializer.endTag(null, "ringFilePath");
			}
			
			//--isVipGroup and calledNums
			// isVipGroup
			serializer.startTag(null, "isVipGroup");
			serializer.text(isVipGroup?"1":"0");
			serializer.endTag(null, "isVipGroup");
			
			// calledNums is always written. For a VIP group it holds the joined list, or empty
			// text when no numbers were added; otherwise it is the literal * whatever numbers were
			// added.
			if(isVipGroup){
				serializer.startTag(null, "calledNums");
				serializer.text(calledNums == null ? "" : calledNums);
				serializer.endTag(null, "calledNums");
			}else{// 非VIP群时被叫号码为 *
				serializer.startTag(null, "calledNums");
				serializer.text("*");
				serializer.endTag(null, "calledNums");
			}
			

			serializer.endTag(null, "dorteRixCustomRing");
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
		// After a serializer error the exception is printed and the partly written text is
		// returned.
		return stringWriter.toString();
	}

	/**
	 * Tags match case-insensitively at any depth. Absent tags keep their current values, and a
	 * parse error stops reading while keeping what was already set.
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
					if (name.equalsIgnoreCase("ringId")) {
						// Non-numeric ringId or length text throws NumberFormatException out of
						// this method.
						ringId = Long.parseLong(parser.nextText());
					} else if (name.equalsIgnoreCase("recordingDate")) {
						recordingDate = (parser.nextText());
					} else if (name.equalsIgnoreCase("phoneNum")) {
						phoneNum = (parser.nextText());
					} else if (name.equalsIgnoreCase("ringName")) {
						ringName = (parser.nextText());
					} else if (name.equalsIgnoreCase("recordingDate")) {
						recordingDate = (parser.nextText());
					} else if (name.equalsIgnoreCase("length")) {
						length = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("listenHttpUrl")) {
						listenHttpUrl = parser.nextText();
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
