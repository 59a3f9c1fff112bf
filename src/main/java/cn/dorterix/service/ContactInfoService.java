package cn.dorterix.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import mobi.lorvirio.tomato.restclient.androidpo.ContactData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.dao.ContactDataDao;
import mobi.lorvirio.tomato.restclient.service.BaseService;

/**
 * 通讯录同步：维护手机联系人在本地表contactdata中的副本，供SyncContactTask上传。
 * 文件上传本身由UploadFileService.uploadContactInfoFile完成。
 */
public class ContactInfoService extends BaseService {

	public ContactInfoService(Context context) {
		super(context);
	}

	/**
	 * 先把手机通讯录写入本地副本：新联系人插入（触发器标记I），姓名或号码变了的更新（触发器标记U）；
	 * 再返回本地副本中有、手机通讯录里已没有的联系人ID。读库失败时返回null。
	 * 一个联系人有多个号码时只取第一个。
	 */
	public Set<String> getAllHaveDeleteContactIds() {
		ContactDataDao contactDao = new ContactDataDao(context);
		Set<String> phoneIds = new HashSet<String>();
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					int contactId = cursor.getInt(0);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					if (!phoneIds.add(contactId + "")) {
						continue;
					}
					ContactData contact = contactDao.getContactFromDbByContactId(contactId);
					if (contact == null) {
						contact = new ContactData();
						contact.contactId = contactId;
						contact.name = name;
						contact.number = number;
						contact.time = time;
						contactDao.insertContact(contact);
					} else if (!equals(contact.name, name) || !equals(contact.number, number)) {
						contact.name = name;
						contact.number = number;
						contact.time = time;
						contactDao.updateContact(contact);
					}
				}
			} finally {
				cursor.close();
			}
		}

		Set<String> deletedIds = contactDao.getContactIdSet();
		if (deletedIds != null) {
			deletedIds.removeAll(phoneIds);
		}
		return deletedIds;
	}

	/**
	 * 注册了两个号码时调用。副号码随上传请求的phonenum2头（UploadFileService）一起提交，不另发请求；
	 * 这里只记下副号码的通讯录已同步（ContactHaveSync2，注销副号码时AppSetting.removeSim2Data清除）。
	 */
	public boolean syncContact(String phoneNumber, String token, String phoneNumber2) {
		SystemContext.getInstance(context).getSettingPreferences().edit()
				.putBoolean("ContactHaveSync2", true).commit();
		return true;
	}

	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
