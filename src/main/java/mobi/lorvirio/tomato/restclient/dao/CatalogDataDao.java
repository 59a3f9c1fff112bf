/*
 * Lists, inserts and checks CatalogData rows through the shared helper, bracketing each query with
 * openDB and closeDB. SQLExceptions are printed and turn into null or false results.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.CatalogData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class CatalogDataDao extends BaseDao {
	public CatalogDataDao(Context context) {
		super(context);
	}

	public List<CatalogData> getList() {
		List<CatalogData> catalogDatas = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<CatalogData, Integer> catalogDataDao = SystemContext
					.getInstance(context).getDatabaseHelper()
					.getCatalogDataDao();
			// Returns null rather than an empty list if the query throws.
			catalogDatas = catalogDataDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return catalogDatas;
	}

	public boolean insertCatalog(CatalogData catalogData) {
		int tag = 0;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<CatalogData, Integer> catalogDataDao = SystemContext
					.getInstance(context).getDatabaseHelper()
					.getCatalogDataDao();
			tag = catalogDataDao.create(catalogData);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		// create reports the number of rows inserted; only 1 counts as success.
		return tag == 1 ? true : false;
	}

	public boolean isSaveByCatalogId(long catalogId) {
		List<CatalogData> data = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<CatalogData, Integer> catalogDataDao = SystemContext
					.getInstance(context).getDatabaseHelper()
					.getCatalogDataDao();
			data = catalogDataDao.queryBuilder().where()
					.eq("catalogId", catalogId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		// Exactly one row with this catalogId is needed; zero rows and duplicates both give false.
		return data != null && data.size() == 1 ? true : false;
	}

	/**
	 * Left empty, so calls through BaseDao leave catalog rows untouched.
	 */
	@Override
	public void clearDateByNumber(String phoneNumber) {

	}
}
