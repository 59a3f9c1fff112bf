/*
 * Reads a voice call notice from an encrypted string. fromDesString decrypts it with EncryptUtil
 * and walks the XML, matching element names case-insensitively. It takes the caller number, call
 * time, voice URL and remaining voice balance. The class only reads XML: toXmlString builds
 * nothing and returns null.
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

public class DorteRixVoiceCall extends AbstractTomatoXmlEntity{

	/**
	 * Shared static formatter. callDate text that does not match the pattern prints a
	 * ParseException and leaves date unchanged.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private String fromNum;
	private String voiceUrl;
	private Date date;
	private int voiceBalance;
	public String getFromNum() {
		return fromNum;
	}
	public void setFromNum(String fromNum) {
		this.fromNum = fromNum;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public int getVoiceBalance() {
		return voiceBalance;
	}
	public void setVoiceBalance(int voiceBalance) {
		this.voiceBalance = voiceBalance;
	}
	@Override
	public String toXmlString() {
		return null;
	}
	@Override
	public void fromDesString(String objString) {
		// No null or empty check comes before decryption here, unlike the user parser.
		String xmlString = EncryptUtil.decryptBy3des(objString);
		InputStream in = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while((eventType=parser.next())!=XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if(name.equalsIgnoreCase("fromCall")){
						// The caller number comes from the fromCall element, not from an element
						// named fromNum.
						fromNum = parser.nextText();
					} else if(name.equalsIgnoreCase("callDate")){
						try {
							date = sdf.parse(parser.nextText());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if(name.equalsIgnoreCase("voiceUrl")){
						voiceUrl= parser.nextText();
					} else if(name.equalsIgnoreCase("voiceBalance")){
						// Non-numeric text throws NumberFormatException, which reaches the caller.
						// XML and I/O errors are swallowed, and fields set before the error stay
						// set.
						voiceBalance = Integer.parseInt(parser.nextText());
					} 
					break;
				default:
					break;
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}

	}
	
}
