/*
 * Reads and writes missed-call rows through the DatabaseHelper held by SystemContext. Every method
 * brackets its work between openDB and closeDB, with closeDB in finally so it runs even after a
 * failure. Each SQLException is printed rather than thrown, so callers see failure only as null,
 * zero, false or an unchanged table. Unread counts filter on isRead and optionally toNumber, and
 * the batch insert clears the table when the total would pass 200.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.MissingCallData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class MissingCallDataDao extends BaseDao{

	public MissingCallDataDao(Context context) {
		super(context);
	}

	/**
	 * Counts unread rows whose toNumber equals otherPhone by loading them and taking the list
	 * size; a failed query leaves the initial empty list, giving 0.
	 */
	public int getNotReadCount(String otherPhone) {
		SystemContext.getInstance(context).openDB();
		List<MissingCallData> list = new ArrayList<MissingCallData>();
		try {
			Dao<MissingCallData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getMissingCallDataDao();
			QueryBuilder<MissingCallData, Integer> qb = dao.queryBuilder();
			Where<MissingCallData, Integer> where = qb.where();
			where.eq("isRead", false);
			where.and();
			where.eq("toNumber",otherPhone);
			list=qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return list.size();
	}

	public List<MissingCallData> getAll() {
		SystemContext.getInstance(context).openDB();
		List<MissingCallData> list = null;
		try {
			Dao<MissingCallData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getMissingCallDataDao();
			QueryBuilder<MissingCallData, Integer> qb = dao.queryBuilder();
			// Newest first, since date is ordered with ascending set false; returns null if the
			// query fails.
			list = qb.orderBy("date", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return list;
	}

	/**
	 * Same count as getNotReadCount without the number filter; the null check turns a failed query
	 * into 0.
	 */
	public int getAllNotRead() {
		SystemContext.getInstance(context).openDB();
		List<MissingCallData> list =null;
		try {
			Dao<MissingCallData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getMissingCallDataDao();
			QueryBuilder<MissingCallData, Integer> qb = dao.queryBuilder();
			Where<MissingCallData, Integer> where = qb.where();
			where.eq("isRead", false);
		    list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return list!=null?list.size():0;
	}

	public boolean addMissingCall(MissingCallData missingCall) {
		SystemContext.getInstance(context).openDB();
		int i = 0;
		try {
			Dao<MissingCallData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getMissingCallDataDao();
			i = dao.create(missingCall);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		// True only when create reports exactly one inserted row.
		return i==1;
	}

	/**
	 * Builds a fresh object per unread entry, copying its fields and setting isRead true, so the
	 * caller's list is left unchanged; ORMLite's update targets the row by the entity's id field,
	 * which is why id is copied. Returns true when every entry was already read or updated one
	 * row, so an empty list gives true; an exception midway gives false while earlier updates
	 * stay.
	 */
	public boolean updateMissingCallList(List<MissingCallData> missingCallsList) {
		SystemContext.getInstance(context).openDB();
		int i = 0;
		try {
			Dao<MissingCallData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getMissingCallDataDao();
			for (int k = 0; k < missingCallsList.size(); k++) {
				// already read: counts as done, nothing to update
				if(missingCallsList.get(k).isRead){
					i++;
					continue;
				}
				MissingCallData mcd = new MissingCallData();
				mcd.date=missingCallsList.get(k).date;
				mcd.fromNumber=missingCallsList.get(k).fromNumber;
				mcd.id=missingCallsList.get(k).id;
				mcd.isRead=true;
				mcd.toNumber=missingCallsList.get(k).toNumber;
				mcd.sId=missingCallsList.get(k).sId;
				int k1 = dao.update(mcd);
				if(k1 == 1){
					i++;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return i == missingCallsList.size();
	}

    public boolean addMissingCallList(List<MissingCallData> missingCallsList) {
        SystemContext.getInstance(context).openDB();
        int i = 0;
        try {
            Dao<MissingCallData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getMissingCallDataDao();

            // 如果本地数据库中的未接来电已达到一定的数量，先将数据库清空
            long count=dao.countOf();
            // The count is taken before any clearing: with 150 stored and 60 incoming, 210 exceeds
            // 200, so the table is emptied and then the 60 are inserted; with 150 and 50 the total
            // is exactly 200 and nothing is cleared.
            if (missingCallsList.size() + count > 200) {
                DatabaseHelper dbHelper = OpenHelperManager.getHelper(SystemContext
                        .getInstance(context).getContext(), DatabaseHelper.class);
                dbHelper.clearMissingCallTable();
            }
            
            for (int k = 0; k < missingCallsList.size(); k++) {
                MissingCallData mcd = missingCallsList.get(k);
                int k1 = dao.create(mcd);
                if(k1 == 1){
                	i++;

                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB(); 
        }
        // True only if every incoming row was created; an empty list returns true.
        return i == missingCallsList.size();
    }

	@Override
	public void clearDateByNumber(String number) {
		// Deletes every missed call whose toNumber matches in one statement; a failure is printed
		// and leaves the rows in place.
		SystemContext.getInstance(context).openDB();
		try {
			Dao<MissingCallData, Integer> dao = SystemContext.getInstance(
					context).getDatabaseHelper().getMissingCallDataDao();
			DeleteBuilder<MissingCallData, Integer> db = dao.deleteBuilder();
			db.where().eq("toNumber",number);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			SystemContext.getInstance(context).closeDB();
		}
	}

}
