/*
 * Keeps ContactItemData rows, each holding a number with isBlack and isWhite flags, and answers
 * whether a number is listed. Every method brackets its ORMLite work with SystemContext.openDB and
 * closeDB. SQLExceptions are printed and swallowed, so list reads return null and checks or writes
 * return false. The black and white checks match numbers by suffix, while isInBlackOrWhiteNumber,
 * isExits, delData and clearDateByNumber match the whole number.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class ContactItemDataDao extends BaseDao {
	public ContactItemDataDao(Context context) {
		super(context);
	}

	/**
	 * Returns every row, or null if the query throws.
	 */
	public List<ContactItemData> getAll() {
		List<ContactItemData> contactItemDatas = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			contactItemDatas = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return contactItemDatas;
	}

	/**
	 * Returns rows with isBlack set; the flag is checked on its own, so a row's isWhite value does
	 * not affect the result.
	 */
	public List<ContactItemData> getBlackList() {
		List<ContactItemData> contactItemDatas = null;
		SystemContext.getInstance(context).openDB();

		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			contactItemDatas = dao.queryBuilder().where().eq("isBlack", true)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return contactItemDatas;
	}

	public List<ContactItemData> getWhiteList() {
		List<ContactItemData> contactItemDatas = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			// Mirror of getBlackList for the isWhite column.
			contactItemDatas = dao.queryBuilder().where().eq("isWhite", true)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return contactItemDatas;
	}

	public boolean insertDatas(List<ContactItemData> items) {
		boolean isSuccess = false;
		SystemContext.getInstance(context).openDB();

		// A null or empty list returns false before any insert.
		if (items == null) {
			return isSuccess;
		}
		if (items.size() == 0) {
			return isSuccess;
		}
		int size = items.size();
		int result = 0;
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			int back = 0;
			// Counts inserts that report exactly one row. An SQLException stops the loop, e.g.
			// three items that fail on the third leave result at 2, so the method returns false.
			for (int i = 0; i < size; i++) {
				back = dao.create(items.get(i));
				if (back == 1) {
					result++;
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}

		isSuccess = result == size ? true : false;
		return isSuccess;
	}

	public boolean insertData(ContactItemData item) {
		boolean isSuccess = false;
		SystemContext.getInstance(context).openDB();
		if (item != null) {
			// Starts at -1 so that a thrown SQLException leaves the result false; a null item is
			// never inserted and also gives false.
			int count = -1;
			try {
				Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
						context).getDatabaseHelper().getContactItemDataDao();
				count = dao.create(item);

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				SystemContext.getInstance(context).closeDB();
			}
			if (count > 0) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	public boolean delData(ContactItemData item) {
		int result = 0;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			DeleteBuilder<ContactItemData, Integer> delBuilder = dao
					.deleteBuilder();
			Where<ContactItemData, Integer> where = delBuilder.where();
			where.eq("number", item.number);
			PreparedDelete<ContactItemData> pd = delBuilder.prepare();
			result = dao.delete(pd);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return result < 1 ? false : true;
	}

	public boolean delDatas(List<ContactItemData> datas) {
		int result = 0;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			// Each element gets its own delete builder, and result counts the elements that
			// removed at least one row. A number that is not stored, or one repeated in the list
			// and already deleted, makes the result false. An SQLException ends the loop early
			// with the same outcome.
			for (int i = 0; i < datas.size(); i++) {
				DeleteBuilder<ContactItemData, Integer> delBuilder = dao
						.deleteBuilder();
				Where<ContactItemData, Integer> where = delBuilder.where();
				where.eq("number", datas.get(i).number);
				PreparedDelete<ContactItemData> pd = delBuilder.prepare();
				if (dao.delete(pd) >= 1) {
					result++;
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}

		return result == datas.size() ? true : false;
	}

	public boolean isWhiteNumber(String number) {
		boolean isWhite = false;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			
			dao.queryBuilder();
			
			// Builds number LIKE '%'+number AND isWhite = true, which is a suffix match, e.g.
			// querying "5551234" finds a stored "0105551234"; the query runs from this Where.
			Where<ContactItemData, Integer> where = dao.queryBuilder().where();
			where.and(where.like("number", "%" + number),
					where.eq("isWhite", true));
			dao.queryBuilder().prepare();
			List<ContactItemData> itemDatas = where.query();
			// An empty result means no white entry ends with the number.
			if (itemDatas != null && itemDatas.size() > 0) {
				isWhite = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return isWhite;
	}
	/**
	 * 
	 * @param number
	 * @return 如果在黑名单或者白名单中返回true
	 */
	public boolean isInBlackOrWhiteNumber(String number) {
		boolean isInBlackOrWhite = false;
		SystemContext.getInstance(context).openDB();
		List<ContactItemData> itemDatas = null;
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			// Exact match on number with no flag check, so any stored row counts, unlike the
			// suffix match used by isBlackNumber and isWhiteNumber.
			itemDatas = dao.queryForEq("number", number);
			if (itemDatas!=null&&itemDatas.size()>0) {
			   isInBlackOrWhite = true;	
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return isInBlackOrWhite;
	}
	

	public boolean isBlackNumber(String number) {
		SystemContext.getInstance(context).openDB();
		boolean isBlack = false;
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			dao.queryBuilder();
			// Same suffix match as isWhiteNumber, filtered on isBlack instead.
			Where<ContactItemData, Integer> where = dao.queryBuilder().where();
			where.and(where.like("number", "%" + number),
					where.eq("isBlack", true));
			dao.queryBuilder().prepare();
			List<ContactItemData> itemDatas = where.query();
			if (itemDatas != null && itemDatas.size() > 0) {
				isBlack = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return isBlack;
	}

	public boolean isExits(String phoneNumber) {

		List<ContactItemData> data = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			data = dao.queryBuilder().where().eq("number", phoneNumber).query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		// Any number of matches counts, unlike ContactDataDao.isExits, which needs exactly one.
		return data != null && data.size() > 0 ? true : false;
	}

	public boolean update(ContactItemData contactItemData) {
		int back = 0;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			// update matches by the row's id; returns true if any row changed.
			back = dao.update(contactItemData);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return back > 0 ? true : false;
	}

	@Override
	public void clearDateByNumber(String phoneNumber) {
		SystemContext.getInstance(context).openDB();
		try {
			Dao<ContactItemData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getContactItemDataDao();
			DeleteBuilder<ContactItemData, Integer> delBuilder = dao.deleteBuilder();
			// Deletes every row whose number equals the argument exactly; no result is reported.
			delBuilder.where().eq("number", phoneNumber);
			delBuilder.delete();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}

	}
}
