/*
 * ORMLite row holding a contact id, an operation type string and a date string under a generated
 * id.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

public class ContactsTempData {
	
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField
	public int contactsId;
	
	@DatabaseField
	public String operateType;
	
	@DatabaseField
	public String date;//添加时间
	
}
