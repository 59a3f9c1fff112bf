/*
 * Holds one user account and moves it both ways as XML. toXmlString writes a dorteRixUser root
 * with phone number and user type as attributes and the other set fields as child elements.
 * fromDesString decrypts an incoming string with EncryptUtil, then walks it with a pull parser to
 * fill this object, a nested DorteRixGroupInfo and that group's list of DorteRixGroupPerMapInfo
 * entries. The two directions differ: VIP dates, balances and group data are only read, and the
 * device block is only written. Parsing depends on element order, because group and per-entry
 * children go to whichever object the latest groupInfo or perInfo tag opened.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DorteRixUser extends AbstractTomatoXmlEntity {
	
	/**
	 * One static formatter is shared by every instance for all date elements parsed below. Text
	 * must match year-month-day hour:minute:second on a 24-hour clock, or the target keeps its
	 * earlier value.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private String phoneNum;
	private List<DorteRixUserRole> roles;
	
	private String userName;
	private String userPass;
	private String oldUserPass;
	private String setPass;
	private String userType;
	
	private String email;
	private String vmFlag;
	/**
	 * Set only by the parser from the vipFlag element, where the text "1" gives true and any other
	 * text gives false. There is no setter.
	 */
	private boolean isVip;
	private boolean isNeedCallForward;
	private boolean isCanLogoutGroup;
	
	/**
	 * Filled only from vipStartDateString and vipEndDateString. They stay null when the element is
	 * absent or its text fails to parse.
	 */
	private Date vipStartDate;
	private Date vipEndDate;
	
	private DorteRixDeviceInfo deviceInfo;
	
	/**
	 * Parsed with Integer.parseInt. Non-numeric text throws NumberFormatException, which none of
	 * fromDesString's catch clauses handle, so it reaches the caller.
	 */
	private int msgSendFlag;
	
	//计费
	private String isMonthPayUser;
	/**
	 * Boxed, so it stays null until a userBalance element is parsed, rather than reading as 0.
	 */
	private Double userBalance;
	/**
	 * These two fields take usedPerValue and specialPerValue only outside a perInfo block. Inside
	 * one, the same tags fill the current per-entry instead.
	 */
	private String usedPerValue;
	private String specialPerValue;
	
	//语音信箱
	private int vmBalance;
	private int vmBalanceUse;
	
	private DorteRixGroupInfo groupInfo;
	
	/**
	 * deviceType, token, smstext and status are the only fields besides the names, passwords,
	 * email and vmFlag that are both written and read as plain child elements.
	 */
	private String deviceType;
	private String token;
	private String smstext;
	private String status;

	
	public String getSetPass() {
		return setPass;
	}

	public void setSetPass(String setPass) {
		this.setPass = setPass;
	}

	public boolean isNeedCallForward() {
		return isNeedCallForward;
	}

	public void setNeedCallForward(boolean isNeedCallForward) {
		this.isNeedCallForward = isNeedCallForward;
	}
	
	public boolean isCanLogoutGroup() {
		return isCanLogoutGroup;
	}

	public void setCanLogoutGroup(boolean isCanLogoutGroup) {
		this.isCanLogoutGroup = isCanLogoutGroup;
	}

	public String getOldUserPass() {
		return oldUserPass;
	}

	public void setOldUserPass(String oldUserPass) {
		this.oldUserPass = oldUserPass;
	}

	public int getMsgSendFlag() {
		return msgSendFlag;
	}

	public void setMsgSendFlag(int msgSendFlag) {
		this.msgSendFlag = msgSendFlag;
	}

	
	
	public String getIsMonthPayUser() {
		return isMonthPayUser;
	}

	public void setIsMonthPayUser(String isMonthPayUser) {
		this.isMonthPayUser = isMonthPayUser;
	}

	public Double getUserBalance() {
		return userBalance;
	}

	public void setUserBalance(Double userBalance) {
		this.userBalance = userBalance;
	}

	public String getUsedPerValue() {
		return usedPerValue;
	}

	public void setUsedPerValue(String usedPerValue) {
		this.usedPerValue = usedPerValue;
	}

	public String getSpecialPerValue() {
		return specialPerValue;
	}

	public void setSpecialPerValue(String specialPerValue) {
		this.specialPerValue = specialPerValue;
	}

	public DorteRixGroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(DorteRixGroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public List<DorteRixUserRole> getRoles() {
		return roles;
	}

	public void setRoles(List<DorteRixUserRole> roles) {
		this.roles = roles;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getVmFlag() {
		return vmFlag;
	}

	public void setVmFlag(String vmFlag) {
		this.vmFlag = vmFlag;
	}

	public boolean isVip() {
		return isVip;
	}

	public Date getVipStartDate() {
		return vipStartDate;
	}

	public Date getVipEndDate() {
		return vipEndDate;
	}

	public DorteRixDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DorteRixDeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public int getVmBalance() {
		return vmBalance;
	}

	public void setVmBalance(int vmBalance) {
		this.vmBalance = vmBalance;
	}

	public int getVmBalanceUse() {
		return vmBalanceUse;
	}

	public void setVmBalanceUse(int vmBalanceUse) {
		this.vmBalanceUse = vmBalanceUse;
	}

	@Override
	public String toXmlString() {
		StringWriter stringWriter = new StringWriter();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(stringWriter);
			// Declares standalone as true and writes no encoding attribute.
			serializer.startDocument(null, true);
			serializer.startTag(null, "dorteRixUser");
			// XmlSerializer accepts attributes only right after startTag and before any content,
			// so phoneNum and userType must stay ahead of the first child element.
			if(phoneNum!=null){
				serializer.attribute(null, "phoneNum", phoneNum);
			}
			if(userType!=null){
				serializer.attribute(null, "userType", userType);
			}
			if(userName!=null){
				serializer.startTag(null, "userName");
				serializer.text(userName);
				serializer.endTag(null, "userName");
			}
			if(userPass!=null){
				serializer.startTag(null, "userPass");
				serializer.text(userPass);
				serializer.endTag(null, "userPass");
			}
			if(oldUserPass!=null){
				serializer.startTag(null, "oldUserPass");
				serializer.text(oldUserPass);
				serializer.endTag(null, "oldUserPass");
			}
			if(email!=null){
				serializer.startTag(null, "email");
				serializer.text(email);
				serializer.endTag(null, "email");
			}
			if(vmFlag!=null){
				serializer.startTag(null, "vmFlag");
				serializer.text(vmFlag);
				serializer.endTag(null, "vmFlag");
			}
			if(roles!=null){
				serializer.startTag(null, "role");
				serializer.endTag(null, "role");
			}
			if(deviceType!=null){
				serializer.startTag(null, "deviceType");
				serializer.text(deviceType);
				serializer.endTag(null, "deviceType");
			}
			if(token!=null){
				serializer.startTag(null, "token");
				serializer.text(token);
				serializer.endTag(null, "token");
			}
			if(smstext!=null){
				serializer.startTag(null, "smstext");
				serializer.text(smstext);
				serializer.endTag(null, "smstext");
			}
			if(status!=null){
				serializer.startTag(null, "status");
				serializer.text(status);
				serializer.endTag(null, "status");
			}
			// Only non-null device fields are written. phoneNum is repeated here as a child
			// element besides being the root attribute, so a device block with no values set still
			// holds phoneNum whenever it is known.
			if(deviceInfo!=null){
				serializer.startTag(null, "deviceInfo");
				if(deviceInfo.getTerminal()!=null){
					serializer.startTag(null, "terminal");
					serializer.text(deviceInfo.getTerminal());
					serializer.endTag(null, "terminal");
				}
				if(deviceInfo.getResolution()!=null){
					serializer.startTag(null, "resolution");
					serializer.text(deviceInfo.getResolution());
					serializer.endTag(null, "resolution");
				}
				if(deviceInfo.getImsiId()!=null){
					serializer.startTag(null, "imsiId");
					serializer.text(deviceInfo.getImsiId());
					serializer.endTag(null, "imsiId");
				}
				if(deviceInfo.getOs()!=null){
					serializer.startTag(null, "os");
					serializer.text(deviceInfo.getOs());
					serializer.endTag(null, "os");
				}
				if(deviceInfo.getChannelId()!=null){
					serializer.startTag(null, "channelId");
					serializer.text(deviceInfo.getChannelId());
					serializer.endTag(null, "channelId");
				}
				if(deviceInfo.getChannelId()!=null){
					serializer.startTag(null, "clientType");
					serializer.text(deviceInfo.getChannelId());
					serializer.endTag(null, "clientType");
				}
				if(phoneNum!=null){
					serializer.startTag(null, "phoneNum");
					serializer.text(phoneNum);
					serializer.endTag(null, "phoneNum");
				}
				serializer.endTag(null, "deviceInfo");
			}
			serializer.endTag(null, "dorteRixUser");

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
		// Reached after a failure too, returning the partial text; nothing tells the caller that
		// an exception happened.
		return stringWriter.toString();
	}
	
	
	@Override
	public void fromDesString(String objString) {
		if(objString==null || objString.equals(""))
			return;
		// The decrypted plaintext must be an XML document. Its bytes are then handed to the parser
		// as UTF-8.
		String xmlString = EncryptUtil.decryptBy3des(objString);

		InputStream in = new ByteArrayInputStream(xmlString.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			// tmpPerInfo is non-null only between a perInfo start tag and its end tag. That state
			// decides where usedPerValue and specialPerValue go. perInfoList holds entries until
			// its own end tag.
			DorteRixGroupPerMapInfo tmpPerInfo = null;
			List<DorteRixGroupPerMapInfo> perInfoList = null;
			// next() runs before the first check, so the START_DOCUMENT event returned by
			// getEventType is skipped, and the loop stops at END_DOCUMENT.
			while((eventType=parser.next())!=XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Most tag names are matched case-insensitively, but canLogoutGroup and
					// needCallTransfer must match case exactly.
					if(name.equalsIgnoreCase("dorteRixUser")){
						this.phoneNum = parser.getAttributeValue(null, "phoneNum");
						this.userType = parser.getAttributeValue(null, "userType");
					} else if(name.equals("canLogoutGroup")){
						// nextText reads the element's text and moves the parser to its end tag,
						// so the loop carries on with the next sibling. The text "1" gives true
						// and anything else gives false.
						this.isCanLogoutGroup = "1".equals(parser.nextText());
					} else if(name.equals("needCallTransfer")){ // 是否需要呼叫转移
						this.isNeedCallForward = "1".equals(parser.nextText());
					} else if(name.equalsIgnoreCase("userName")){
						this.userName = parser.nextText();
					} else if(name.equalsIgnoreCase("userPass")){
						this.userPass = parser.nextText();
					} else if(name.equalsIgnoreCase("oldUserPass")){
						this.oldUserPass = parser.nextText();
					} else if(name.equalsIgnoreCase("msgSendFlag")){
						this.msgSendFlag = Integer.parseInt(parser.nextText());
					} else if(name.equalsIgnoreCase("setPass")){
						this.setPass = parser.nextText();
					} else if(name.equalsIgnoreCase("email")){
						this.email = parser.nextText();
					} else if(name.equalsIgnoreCase("vmFlag")){
						this.vmFlag = parser.nextText();
					} else if(name.equalsIgnoreCase("deviceType")){
						this.deviceType = parser.nextText();
					} else if(name.equalsIgnoreCase("smstext")){
						this.smstext = parser.nextText();
					} else if(name.equalsIgnoreCase("token")){
						this.token = parser.nextText();
					} else if(name.equalsIgnoreCase("vipFlag")){
						this.isVip = parser.nextText().equals("1");
					} else if(name.equalsIgnoreCase("isMonthPayUser")){
						this.isMonthPayUser = parser.nextText();
					} else if(name.equalsIgnoreCase("userBalance")){
						this.userBalance = Double.parseDouble(parser.nextText());
					} else if(name.equalsIgnoreCase("usedPerValue") && tmpPerInfo == null){
						this.usedPerValue = parser.nextText();
					} else if(name.equalsIgnoreCase("specialPerValue") && tmpPerInfo == null){
						this.specialPerValue = parser.nextText();
					} else if(name.equalsIgnoreCase("status")){
						this.status = parser.nextText();
					} else if(name.equalsIgnoreCase("vipStartDateString")){
						// A ParseException is only printed. The date keeps its earlier value, and
						// parsing goes on with the next element.
						try {
							vipStartDate = sdf.parse(parser.nextText());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if(name.equalsIgnoreCase("vipEndDateString")){
						try {
							vipEndDate = sdf.parse(parser.nextText());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if(name.equalsIgnoreCase("vmBalance")){
						this.vmBalance = Integer.parseInt(parser.nextText());
					} else if(name.equalsIgnoreCase("vmBalanceUse")){
						this.vmBalanceUse = Integer.parseInt(parser.nextText());
					} else if(name.equalsIgnoreCase("groupInfo")){
						// Each groupInfo start tag replaces any earlier group object, and the
						// group children that follow fill this newest one.
						groupInfo = new DorteRixGroupInfo();
					} else if(name.equalsIgnoreCase("groupPrice")){
						groupInfo.setGroupPrice(Double.parseDouble(parser.nextText()));
					} else if(name.equalsIgnoreCase("groupId")){
						// groupId is the only group child that is skipped when no groupInfo tag
						// has opened a group yet.
						if(groupInfo!=null)
							groupInfo.setGroupId(parser.nextText());
					} else if(name.equalsIgnoreCase("groupUpdateDate")){
						try {
							groupInfo.setGroupUpdateDate(sdf.parse(parser.nextText()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if(name.equalsIgnoreCase("groupInsertDate")){
						try {
							groupInfo.setGroupInsertDate(sdf.parse(parser.nextText()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if(name.equalsIgnoreCase("startTime")){
						try {
							groupInfo.setStartTime(sdf.parse(parser.nextText()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if(name.equalsIgnoreCase("endTime")){
						try {
							groupInfo.setEndTime(sdf.parse(parser.nextText()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if(name.equalsIgnoreCase("groupPrice")){
						groupInfo.setGroupPrice(Double.parseDouble(parser.nextText()));
					} else if(name.equalsIgnoreCase("groupCanBug")){
						groupInfo.setGroupCanBug(parser.nextText());
					} else if(name.equalsIgnoreCase("groupName")){
						groupInfo.setGroupName(parser.nextText());
					} else if(name.equalsIgnoreCase("groupDesc")){
						groupInfo.setGroupDesc(parser.nextText());
					} else if(name.equalsIgnoreCase("groupIcon")){
						groupInfo.setGroupIcon(parser.nextText());
					}  else if(name.equalsIgnoreCase("groupCount")){
						groupInfo.setGroupCount(Integer.parseInt(parser.nextText()));
					} else if(name.equalsIgnoreCase("perInfoList")){
						// A new list is started here but attached to groupInfo only at the
						// perInfoList end tag, so a list that is never closed is never attached.
						perInfoList = new ArrayList<DorteRixGroupPerMapInfo>();
					} else if(name.equalsIgnoreCase("prgId")){
						tmpPerInfo.setPerId(parser.nextText());
					} else if(name.equalsIgnoreCase("name")){
						tmpPerInfo.setName(parser.nextText());
					} else if(name.equalsIgnoreCase("perType")){
						tmpPerInfo.setPerType(parser.nextText());
					} else if(name.equalsIgnoreCase("perPayType")){
						tmpPerInfo.setPerPayType(parser.nextText());
					} else if(name.equalsIgnoreCase("perDesc")){
						tmpPerInfo.setPerDesc(parser.nextText());
					} else if(name.equalsIgnoreCase("perDistModel")){
						tmpPerInfo.setPerDistModel(parser.nextText());
					} else if(name.equalsIgnoreCase("perChoose")){
						tmpPerInfo.setPerChoose(parser.nextText());
					} else if(name.equalsIgnoreCase("usedPerValue")){
						tmpPerInfo.setUsedPerValue(parser.nextText());
					} else if(name.equalsIgnoreCase("specialPerValue")){
						tmpPerInfo.setSpecialPerValue(parser.nextText());
					} else if(name.equalsIgnoreCase("perValue")){
						tmpPerInfo.setPerValue(parser.nextText());
					} else if(name.equalsIgnoreCase("insertUser")){
						tmpPerInfo.setInsertUser(parser.nextText());
					} else if(name.equalsIgnoreCase("updateUser")){
						tmpPerInfo.setUpdateUser(parser.nextText());
					} else if(name.equalsIgnoreCase("perInfo")){
						// Opens a new entry. The prgId through updateUser tags that follow fill it
						// until its end tag appends it.
						tmpPerInfo = new DorteRixGroupPerMapInfo();
					}
					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					// Closing perInfoList assigns the collected list straight to the group's
					// perInfoList field. Closing perInfo appends the entry and clears tmpPerInfo,
					// so later usedPerValue and specialPerValue tags go back to the user fields.
					if(name.equalsIgnoreCase("perInfoList")){
						groupInfo.perInfoList = perInfoList;
					} else if(name.equalsIgnoreCase("perInfo")){
						perInfoList.add(tmpPerInfo);
						tmpPerInfo = null;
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

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSmstext() {
		return smstext;
	}

	public void setSmstext(String smstext) {
		this.smstext = smstext;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
