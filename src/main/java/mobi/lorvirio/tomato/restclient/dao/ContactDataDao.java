/*
 * Stores ContactData rows and lets callers list them, look them up by contactId, insert, update
 * and delete them, and clear an operateType marker. Each method opens the shared helper through
 * SystemContext, runs one ORMLite call and closes the helper in finally. SQLExceptions are
 * printed, leaving a null, false or empty result. getContactIdSet is built on getAllContactFromDb.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.lorvirio.tomato.restclient.androidpo.ContactData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class ContactDataDao extends BaseDao {
	public ContactDataDao(Context context) {
		super(context);
	}

	/**
	 * Left empty, so clearing by phone number has no effect on contact rows.
	 */
	@Override
	public void clearDateByNumber(String phoneNumber) {

	}

	public Set<String> getContactIdSet() {
		Set<String> contIds = new HashSet<String>();
		List<ContactData> list = getAllContactFromDb();
		// A failed read gives null rather than an empty set, which lets callers tell an error from
		// an empty table. Ids become strings and duplicates collapse, e.g. contactIds 7, 7 and 9
		// give {"7", "9"}.
		if (list == null) {
			contIds = null;
		} else {
			for (ContactData contactData : list) {
				contIds.add(contactData.getContactId() + "");
			}
		}
		return contIds;

	}

	public List<ContactData> getAllContactFromDb() {
		List<ContactData> list = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getContactDataDao();
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return list;
	}

	public List<ContactData> getAllContactOtyoeFromDb() {
		List<ContactData> list = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getContactDataDao();
			// Returns rows whose operateType differs from the value that updateContactOperateType
			// writes. In SQL a NULL operateType also fails this comparison, so such rows are left
			// out.
			list = dao.queryBuilder().where().ne("operateType", "").query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return list;
	}

	public ContactData getContactFromDbByContactId(int contactId) {
		List<ContactData> list = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getContactDataDao();
			list = dao.queryBuilder().where().eq("contactId", contactId).query();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		// When several rows share the contactId, the first one the database returns is used; no
		// match or a failure gives null.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public boolean insertContact(ContactData cont) {
		SystemContext.getInstance(context).openDB();
		ContactData contactData = null;
		try {
			Dao<ContactData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getContactDataDao();
			// createIfNotExists returns the existing row when one with the same id is already
			// stored, so true means the row is present afterwards, not necessarily that it was
			// newly inserted.
			contactData = dao.createIfNotExists(cont);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return contactData != null;

	}

	public boolean isExits(ContactData cont) {
		List<ContactData> contactDatas = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getContactDataDao();
			contactDatas = dao.queryBuilder().where()
					.eq("contactId", cont.getContactId()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		// Unlike ContactItemDataDao.isExits, this requires exactly one match; duplicates give
		// false.
		return contactDatas != null && contactDatas.size() == 1 ? true : false;
	}

	public boolean updateContact(ContactData contactData) {
		int back = 0;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getContactDataDao();
			back = dao.update(contactData);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return back > 0 ? true : false;
	}

	public boolean updateContactOperateType(ContactData contactData) {
		int back = 0;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getContactDataDao();
			// Clears operateType for the row with this id, which drops it from
			// getAllContactOtyoeFromDb; executeRaw returns the number of affected rows.
			back = dao.executeRaw("update contactdata set operateType = '' where id = "+contactData.getId());

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return back != 0 ? true : false;
	}

	public boolean deleteContact(ContactData contactData) {
		int back = 0;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getContactDataDao();
			// Deletes by the object's id; a result of 0 means no row had that id.
			back = dao.delete(contactData);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return back != 0 ? true : false;
	}

}
