/*
 * A plain public-field holder for one voice-message contact: unread count, names, numbers, time
 * and icon stream.
 */
package mobi.lorvirio.tomato.restclient.po;

import java.io.InputStream;
import java.util.Date;

public class VoiceMsgContact {
	/**
	 * 未读语音消息数
	 */
	public int unRead = 0;
	/**
	 * 留言显示名称
	 */
	public String displayName;
	/**
	 * 留言的源号码
	 */
	public String fromNumber;
	/**
	 * 留言提交的时间
	 */
	public Date date;

	public InputStream icon = null;
	/**
	 * 留言的目的号码
	 */
	public String toNumber;
}
