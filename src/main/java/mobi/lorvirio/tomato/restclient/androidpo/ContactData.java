package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

/**
 * 手机联系人的本地副本，表contactdata；operateType由触发器置为I/U，同步后清空
 */
public class ContactData {
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public int contactId;//手机联系人ID

	@DatabaseField
	public String name;

	@DatabaseField
	public String number;

	@DatabaseField
	public String operateType = "";//I新增 U修改 D删除

	@DatabaseField
	public String time;//添加时间

	public int getId() {
		return id;
	}

	public int getContactId() {
		return contactId;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String getTime() {
		return time;
	}
}
