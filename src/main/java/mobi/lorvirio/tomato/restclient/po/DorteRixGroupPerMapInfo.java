package mobi.lorvirio.tomato.restclient.po;

/**
 * 策略组捆绑的一项权限(perInfo)
 */
public class DorteRixGroupPerMapInfo {
	private String perId;
	private String name;
	private String perType;// 0:布尔型
	private String perPayType;
	private String perDesc;
	private String perDistModel;// 显示模板，如"{0}查看"
	private String perChoose;
	private String usedPerValue;
	private String specialPerValue;
	private String perValue;
	private String insertUser;
	private String updateUser;

	public void setPerId(String perId) {
		this.perId = perId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPerType() {
		return perType;
	}

	public void setPerType(String perType) {
		this.perType = perType;
	}

	public void setPerPayType(String perPayType) {
		this.perPayType = perPayType;
	}

	public void setPerDesc(String perDesc) {
		this.perDesc = perDesc;
	}

	public String getPerDistModel() {
		return perDistModel;
	}

	public void setPerDistModel(String perDistModel) {
		this.perDistModel = perDistModel;
	}

	public void setPerChoose(String perChoose) {
		this.perChoose = perChoose;
	}

	public void setUsedPerValue(String usedPerValue) {
		this.usedPerValue = usedPerValue;
	}

	public void setSpecialPerValue(String specialPerValue) {
		this.specialPerValue = specialPerValue;
	}

	public String getPerValue() {
		return perValue;
	}

	public void setPerValue(String perValue) {
		this.perValue = perValue;
	}

	public void setInsertUser(String insertUser) {
		this.insertUser = insertUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}
}
