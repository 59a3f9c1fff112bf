/*
 * Holds one order record (called numbers, a phone number, a nested DorteRixRing, a start and end
 * time, on/all-day/VIP switches, repeat days, a flag and a ring id) and converts it to and from
 * XML. toXmlString writes the fields as child elements of a dorteRixRingOrder root, skipping null
 * strings and marker numbers. fromDesString first runs its input through EncryptUtil.decryptBy3des
 * and then reads each known element back into the same fields. Both methods share the format
 * field, so times travel as HH:mm:ss only and the calendar date of startTime and endTime is lost
 * in a round trip.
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

public class DorteRixRingOrder extends AbstractTomatoXmlEntity {
    private long id;

    /**
     * A comma-separated list, either built by addCalledNums or set whole; it is written as one
     * calledNums element and read back as the raw string, without splitting.
     */
    private String calledNums;

    private String phoneNum;

    private DorteRixRing ring;

    private Date startTime;
    
    private String vipName;
    
    private String flag;

    /**
     * Shared by toXmlString and fromDesString so times are written and read in the same 24-hour
     * pattern; a startTime of 8:05 pm becomes "20:05:00", and parsing that text gives a Date
     * holding only that time of day.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

    private Date endTime;

    private String orderName;

    private boolean isAllDay;

    private boolean isOn;
    
    private String repeatDay;
    
    private boolean isVip;
    
    private long ringId;
    
    /**
     * True only when ringId is above 10000, so 10001 counts and 10000 does not; a ringId that was
     * never set stays 0 and gives false.
     */
    public boolean isCustomRing(){
    	return ringId > 10000;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRepeatDay() {
		return repeatDay;
	}

	public void setRepeatDay(String repeatDay) {
		this.repeatDay = repeatDay;
	}

	/**
	 * Starts the list on the first call, while calledNums is null, and after that joins with a
	 * comma; adding "100" and then "200" gives "100,200". No check is made for duplicates or for
	 * commas inside calledNum.
	 */
	public void addCalledNums(String calledNum) {
        if (calledNums == null) {
            calledNums = calledNum;
        } else {
            calledNums = calledNums + "," + calledNum;
        }
    }

    public String getCalledNums() {
        return calledNums;
    }

    public void setCalledNums(String calledNums) {
        this.calledNums = calledNums;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public DorteRixRing getRing() {
        return ring;
    }

    public void setRing(DorteRixRing ring) {
        this.ring = ring;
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

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public void setAllDay(boolean isAllDay) {
        this.isAllDay = isAllDay;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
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

	public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	@Override
    public String toXmlString() {
        StringWriter stringWriter = new StringWriter();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer serializer = factory.newSerializer();
            serializer.setOutput(stringWriter);
            // Passes no encoding, so none is named in the XML declaration, and marks the document
            // standalone; all output collects in stringWriter.
            serializer.startDocument(null, true);
            serializer.startTag(null, "dorteRixRingOrder");
            // String fields are written only when they are non-null, so a missing element leaves
            // the matching field unchanged when the text is read back by fromDesString.
            if (calledNums != null) {
                serializer.startTag(null, "calledNums");
                serializer.text(calledNums);
                serializer.endTag(null, "calledNums");
            }
            if (orderName != null) {
                serializer.startTag(null, "orderName");
                serializer.text(orderName);
                serializer.endTag(null, "orderName");
            }
            if (vipName != null) {
                serializer.startTag(null, "vipName");
                serializer.text(vipName);
                serializer.endTag(null, "vipName");
            }
            // Here -1 means no id; any other value, including the unset default 0, is written
            // through StringUtil.toString.
            if (id != -1) {
                serializer.startTag(null, "id");
                serializer.text(StringUtil.toString(id));
                serializer.endTag(null, "id");
            }
            if (phoneNum != null) {
                serializer.startTag(null, "phoneNum");
                serializer.text(phoneNum);
                serializer.endTag(null, "phoneNum");
            }
            // The nested ring goes out as its own toDesString text inside this element.
            // fromDesString hands that text to a fresh DorteRixRing, so the ring's format is kept
            // apart from this one.
            if (ring != null) {
                serializer.startTag(null, "ringDes");
                serializer.text(ring.toDesString());
                serializer.endTag(null, "ringDes");
            }
            if (startTime != null) {
                serializer.startTag(null, "start");
                serializer.text(format.format(startTime));
                serializer.endTag(null, "start");
            }
            if (endTime != null) {
                serializer.startTag(null, "end");
                serializer.text(format.format(endTime));
                serializer.endTag(null, "end");
            }
            // The three boolean switches are always written, as "1" for true and "0" for false,
            // unlike the optional elements around them.
            serializer.startTag(null, "isAllDay");
            if (isAllDay)
                serializer.text("1");
            else
                serializer.text("0");
            serializer.endTag(null, "isAllDay");
            serializer.startTag(null, "isOn");
            if (isOn)
                serializer.text("1");
            else
                serializer.text("0");
            serializer.endTag(null, "isOn");
            
            if (repeatDay != null) {
                serializer.startTag(null, "repeatDay");
                serializer.text(repeatDay);
                serializer.endTag(null, "repeatDay");
            }
            if (flag != null) {
                serializer.startTag(null, "flag");
                serializer.text(flag);
                serializer.endTag(null, "flag");
            }
            // Unlike id, ringId uses 0 as its no-value marker, so a ringId of 0 is never sent and
            // is read back as the default 0 anyway.
            if (ringId != 0) {
                serializer.startTag(null, "ringId");
                serializer.text(StringUtil.toString(ringId));
                serializer.endTag(null, "ringId");
            }
            serializer.startTag(null, "isVip");
            if (isVip)
                serializer.text("1");
            else
                serializer.text("0");
            serializer.endTag(null, "isVip");
            
            serializer.endTag(null, "dorteRixRingOrder");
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
        // If the serializer throws, the exception is printed and whatever text was written up to
        // that point is returned instead of an exception.
        return stringWriter.toString();
    }

    @Override
    public void fromDesString(String serString) {
        // The input must be the 3DES-encrypted form; decrypting it should give XML with the
        // element names that toXmlString writes.
        String xmlString = EncryptUtil.decryptBy3des(serString);

        int eventType;
        InputStream in = new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            eventType = parser.getEventType();
            // Reads every parser event until the end of the document but acts only on start tags.
            // Names are compared case-insensitively, unknown tags (the root included) are ignored,
            // and a repeated element overwrites the earlier value.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("calledNums")) {
                            calledNums = parser.nextText();
                        } else if (name.equalsIgnoreCase("phoneNum")) {
                            phoneNum = parser.nextText();
                        } else if (name.equalsIgnoreCase("ringDes")) {
                            DorteRixRing ring = new DorteRixRing();
                            ring.fromDesString(parser.nextText());
                            this.ring = ring;
                        } else if (name.equalsIgnoreCase("end")) {
                            // Parsing HH:mm:ss text gives a Date that carries only the time of
                            // day; a ParseException ends the whole loop through the catch below,
                            // so later elements stay unread.
                            endTime = format.parse(parser.nextText());
                        } else if (name.equalsIgnoreCase("start")) {
                            startTime = format.parse(parser.nextText());
                        } else if (name.equalsIgnoreCase("id")) {
                            id = Long.parseLong(parser.nextText());
                        }  else if (name.equalsIgnoreCase("orderName")) {
                            orderName = parser.nextText();
                        } else if (name.equalsIgnoreCase("vipName")) {
                            vipName = parser.nextText();
                        } else if (name.equalsIgnoreCase("isAllDay")) {
                            // Any text other than exactly "1", such as "true" or "0", sets the
                            // switch to false.
                            if (parser.nextText().equals("1")) {
                                isAllDay = true;
                            } else {
                                isAllDay = false;
                            }
                        } else if (name.equalsIgnoreCase("isOn")) {
                            if (parser.nextText().equals("1")) {
                                isOn = true;
                            } else {
                                isOn = false;
                            }
                        } else if (name.equalsIgnoreCase("isVip")) {
                            if (parser.nextText().equals("1")) {
                                isVip = true;
                            } else {
                                isVip = false;
                            }
                        } else if (name.equalsIgnoreCase("repeatDay")) {
                            repeatDay = parser.nextText();
                        }  else if (name.equalsIgnoreCase("flag")) {
                            flag = parser.nextText();
                        } else if (name.equalsIgnoreCase("ringId")) {
                            ringId = Long.parseLong(parser.nextText());
                        }
                        break;
                }
                // nextText has already moved the parser onto the element's end tag, so advancing
                // from there means no element is read twice.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } catch (ParseException e) {
        }
    }

}
