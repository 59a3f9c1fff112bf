/*
 * ORMLite row recording a removed contact's phone contact id, name and number under a generated
 * id.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

/**
 * 存储已删除联系人
 *
 */
public class DeleteContactInfoData {
	@DatabaseField(generatedId = true)
	public int id;//数据库自增
	
	@DatabaseField
	public int contactId;//手机联系人ID
	
	@DatabaseField
	public String name;//手机联系人名
	
	@DatabaseField
	public String number;//手机联系人号码
	
}
