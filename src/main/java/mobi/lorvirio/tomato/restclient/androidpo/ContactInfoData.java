/*
 * ORMLite row for a phone contact: a generated id, the name, the number, the phone's contact id
 * and a delete flag.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

public class ContactInfoData {

	@DatabaseField(generatedId = true)
	public int id;//数据库自增
	
	@DatabaseField
	public String name;//手机联系人名
	
	@DatabaseField
	public String number;//手机联系人号码
	
	@DatabaseField
	public int phoneContactId;//手机联系人ID
	
	@DatabaseField
	public boolean deleteFlag;
}
