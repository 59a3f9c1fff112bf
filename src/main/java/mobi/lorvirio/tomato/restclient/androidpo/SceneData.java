/*
 * ORMLite-persisted scene with a daily window held as fractional hours, real start and end dates,
 * a ringtone, VIP numbers and an enabled flag. getTimeDisplay turns the two hour values into an
 * HH:MM~HH:MM label.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class SceneData {
	@DatabaseField(generatedId = true)
	public int id;
	
	//场景开始时间
	@DatabaseField
	public double startTime;
	
	//场景结束时间
	@DatabaseField
	public double endTime;
	
	//真实开始时间
	@DatabaseField
	public Date realStartTime;
	
	//真实结束时间
	@DatabaseField
	public Date realEndTime;
	
	//持续时间（秒）
	@DatabaseField
	public long duringSecond;
	
	//场景名称
	@DatabaseField
	public String title="";
	
	//重复类型
	@DatabaseField
	public String repeat="0";
	
	//是否全天
	@DatabaseField
	public boolean isFullDay = false;
	
	//是否为VIP场景
	@DatabaseField
	public boolean isVip;
	
	//系统场景类型
	@DatabaseField
	public String sysType = "";
	
	//vip号码(空格分隔)
	@DatabaseField
	public String vipNumbers = "";
	
	//vip名称
	@DatabaseField
	public String vipName;
	
	//铃音ID
	@DatabaseField
	public long ringId;
	
	@DatabaseField
	public String soundUrl;
	
	@DatabaseField
	public String phoneNumber;
	
	@DatabaseField
	public long sId;
	
	//是否生效
	@DatabaseField
	public boolean isEnabled=false;
	
	public String getTimeDisplay()
	{
		StringBuilder sb = new StringBuilder();
		// The whole hour is padded with a zero below 10, so a startTime of 8.5 gives 08.
		int stT = (int)Math.floor(startTime);
		if(stT<10)
			sb.append("0");
		sb.append(String.valueOf(stT));
		// Any fraction above 0.1 counts as half past, so 8.5 gives 08:30 while 8.0 or 8.05 gives
		// 08:00; only :00 and :30 can appear.
		if(startTime-Math.floor(startTime)>0.1)
		{
			sb.append(":30");
		}
		else
		{
			sb.append(":00");
		}
		sb.append("~");
		// The same steps run for endTime, so 8.5 and 22.5 give 08:30~22:30.
		stT=(int)Math.floor(endTime);
		if(stT<10)
			sb.append("0");
		sb.append(String.valueOf(stT));
		if(endTime-Math.floor(endTime)>0.1)
		{
			sb.append(":30");
		}
		else
		{
			sb.append(":00");
		}
		return sb.toString();
	}
}
