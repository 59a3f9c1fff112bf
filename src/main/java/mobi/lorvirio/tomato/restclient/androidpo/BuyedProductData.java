/*
 * ORMLite-persisted record of one ringtone tied to a target phone number, with its URL, local file
 * path, length in seconds and whether it was downloaded or imported.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class BuyedProductData {
	@DatabaseField(generatedId = true)
	public int id;
	
	//铃音ID
	@DatabaseField
	public long ringId;
	
	//日期
	@DatabaseField
	public Date date;
	
	//目标号码
	@DatabaseField
	public String phoneNumber;
	
	//标题
	@DatabaseField
	public String title;
	
	//铃音URL
	@DatabaseField
	public String soundURL;

	//声音文件地址
	@DatabaseField
	public String soundPath = "";
	
	//铃音时长（秒）
	@DatabaseField
	public int soundLength;
	
	//铃音类型 1线上手动下载 2线下本地导入
	  @DatabaseField
	  public int recordType;
	
}
