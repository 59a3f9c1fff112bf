package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自制铃音(录音)，ORMLite表recorddata
 */
public class RecordData {
	@DatabaseField(generatedId = true)
	public int id;

	//铃音ID(服务端)
	@DatabaseField
	public long ringId;

	//标题
	@DatabaseField
	public String title;

	//铃音URL
	@DatabaseField
	public String soundURL;

	//声音文件地址
	@DatabaseField
	public String soundPath;

	//铃音大小
	@DatabaseField
	public int soundLength;

	//日期
	@DatabaseField
	public Date date;

	//录制日期
	@DatabaseField
	public String makingDay;

	//所属号码
	@DatabaseField
	public String belognNumber;

	//第二张卡的号码
	@DatabaseField
	public String phoneNumber2;

	//状态 1已上传 2未上传
	@DatabaseField
	public int status;

	//到期日期
	@DatabaseField
	public Date expDate;

	//当前价格
	@DatabaseField
	public double currentprice;

	public int getId() {
		return id;
	}

	public long getRingId() {
		return ringId;
	}

	public void setRingId(Long ringId) {
		this.ringId = ringId == null ? 0 : ringId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSoundURL() {
		return soundURL;
	}

	public void setSoundURL(String soundURL) {
		this.soundURL = soundURL;
	}

	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getStrDate() {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
