/*
 * Serializes one white-list special call entry as XML. The constructor fixes the type to
 * SPECIAL_CALL_TYPE_WHITE_LIST through the parent class. toXmlString writes the inherited type,
 * fromNum, ringId and fromName under a dorteRixWhiteCallInfo root, leaving out each value that is
 * unset.
 */
package mobi.lorvirio.tomato.restclient.po;

import java.io.IOException;
import java.io.StringWriter;

import mobi.lorvirio.frameowrk.core.util.StringUtil;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DorteRixWhiteCallInfo extends AbstractSpecialCallInfo {
	
	public DorteRixWhiteCallInfo(){
		super(SPECIAL_CALL_TYPE_WHITE_LIST);
	}

	@Override
	public String toXmlString() {
		StringWriter stringWriter = new StringWriter();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(stringWriter);
			serializer.startDocument(null, true);
			serializer.startTag(null, "dorteRixWhiteCallInfo");
			if(type!=null){
				serializer.startTag(null, "type");
				serializer.text(type);
				serializer.endTag(null, "type");
			}
			if(fromNum!=null){
				serializer.startTag(null, "fromNum");
				serializer.text(fromNum);
				serializer.endTag(null, "fromNum");
			}
			// -1 means no ring, so that value leaves the element out. Any other int, including 0,
			// is written as text through StringUtil.toString.
			if (ringId != -1) {
				serializer.startTag(null, "ringId");
				serializer.text(StringUtil.toString(ringId));
				serializer.endTag(null, "ringId");
			}
			if (fromName != null) {
				serializer.startTag(null, "fromName");
				serializer.text(fromName);
				serializer.endTag(null, "fromName");
			}
			serializer.endTag(null, "dorteRixWhiteCallInfo");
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
		// After a serializer exception the trace is printed and the text written so far is
		// returned, which may be an unclosed document.
		return stringWriter.toString();
	}

}
