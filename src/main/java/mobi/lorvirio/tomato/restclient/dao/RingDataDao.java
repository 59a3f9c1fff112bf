/*
 * Inserts and looks up RingData rows through SystemContext's DatabaseHelper, with openDB before
 * and closeDB in finally around each call. Both query methods start from an empty list, so a
 * failed lookup yields an empty result or false rather than null.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.RingData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class RingDataDao extends BaseDao {

	public RingDataDao(Context context) {
		super(context);
	}

	/**
	 * Left empty, so number-based clearing keeps every ring row.
	 */
	@Override
	public void clearDateByNumber(String number) {
	}

	public boolean insertRing(RingData ringData) {
		SystemContext.getInstance(context).openDB();
		int i = 0;
		try {
			Dao<RingData, Integer> RingDataDao = SystemContext.getInstance(
					context).getDatabaseHelper().getRingDataDao();
			i = RingDataDao.create(ringData);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		// True only when create reports exactly one inserted row.
		return i == 1;
	}

	/**
	 * Catches any Exception, not only SQLException, so any failure while building or running the
	 * query ends in the initial empty list.
	 */
	public List<RingData> getAllRingsFromDb(long catalogId) {
		SystemContext.getInstance(context).openDB();
		List<RingData> list = new ArrayList<RingData>();
		try {
			Dao<RingData, Integer> RingDataDao = SystemContext.getInstance(
					context).getDatabaseHelper().getRingDataDao();
			list = RingDataDao.queryBuilder().where()
					.eq("catalogId", catalogId).query();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return list;
	}

	/**
	 * Matches on ringId only, so the argument's other fields do not affect the result.
	 */
	public boolean isExits(RingData ringData) {
		SystemContext.getInstance(context).openDB();
		List<RingData> list = new ArrayList<RingData>();
		try {
			Dao<RingData, Integer> RingDataDao = SystemContext.getInstance(
					context).getDatabaseHelper().getRingDataDao();

			QueryBuilder<RingData, Integer> qb = RingDataDao.queryBuilder();
			Where<RingData, Integer> where = qb.where();
			where.eq("ringId", ringData.ringId);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return list.size() != 0;
	}
}
