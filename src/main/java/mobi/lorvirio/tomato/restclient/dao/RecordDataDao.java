/*
 * Stores and queries RecordData rows through SystemContext's DatabaseHelper, opening the database
 * before each operation and closing it in finally. SQL failures are printed, not thrown, so
 * results collapse to null or false. Existence checks match on ringId, and deletion by number
 * matches on belognNumber.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class RecordDataDao extends BaseDao {

	public RecordDataDao(Context context) {
		super(context);
	}

	/**
	 * Returns every record in no set order, or null if the query failed.
	 */
	public List<RecordData> getAllRecords() {
		SystemContext.getInstance(context).openDB();
		List<RecordData> list = null;
		try {
			Dao<RecordData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getRecordDataDao();

			list = dao.queryForAll();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return list;

	}

	/**
	 * True when at least one record carries this ringId; a failed query leaves list null and gives
	 * false.
	 */
	public boolean isExits(long ringId) {
		SystemContext.getInstance(context).openDB();
		List<RecordData> list = null;
		try {
			Dao<RecordData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getRecordDataDao();
			QueryBuilder<RecordData, Integer> qb = dao.queryBuilder();
			Where<RecordData, Integer> where = qb.where();
			where.eq("ringId", ringId);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return list != null && list.size() > 0;
	}

	/**
	 * Deletes by the record's id alone, so its other fields are ignored; true only when exactly
	 * one row was removed.
	 */
	public boolean delRecord(RecordData record) {
		SystemContext.getInstance(context).openDB();
		int i = 0;
		try {
			Dao<RecordData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getRecordDataDao();
			i = dao.deleteById(record.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return i == 1;
	}

	public boolean addRecord(RecordData data) {
		SystemContext.getInstance(context).openDB();
		int i = 0;
		try {
			Dao<RecordData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getRecordDataDao();
			i = dao.create(data);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return i == 1;
	}

	/**
	 * ORMLite's update targets the row by the entity's id; when no row changes, as for a record
	 * never saved, the result is false.
	 */
	public boolean updateRecord(RecordData data) {
		SystemContext.getInstance(context).openDB();
		int i = 0;
		try {
			Dao<RecordData, Integer> RecordDataDao = SystemContext.getInstance(
					context).getDatabaseHelper().getRecordDataDao();
			i = RecordDataDao.update(data);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return i == 1;
	}

	@Override
	public void clearDateByNumber(String number) {
		// Removes all matching records in one delete; on failure the rows stay and only a stack
		// trace is printed.
		SystemContext.getInstance(context).openDB();
		try {
			Dao<RecordData, Integer> dao = SystemContext.getInstance(context)
					.getDatabaseHelper().getRecordDataDao();
			DeleteBuilder<RecordData, Integer> db = dao.deleteBuilder();
			// Matches on belognNumber, the number a record is saved under.
			db.where().eq("belognNumber", number);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}

	}

}
