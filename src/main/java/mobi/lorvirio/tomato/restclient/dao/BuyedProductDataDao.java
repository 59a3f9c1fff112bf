/*
 * Reads and writes BuyedProductData rows keyed by phone number and ring id through the shared
 * ORMLite helper. Each method brackets its work with SystemContext.openDB and a closeDB in
 * finally. An SQLException is printed and swallowed, so queries then return null and writes return
 * false.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.BuyedProductData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class BuyedProductDataDao extends BaseDao {
	public BuyedProductDataDao(Context context) {
		super(context);
	}

	/**
	 * Returns all rows whose phoneNumber equals the argument, an empty list when none match, or
	 * null if the query throws.
	 */
	public List<BuyedProductData> getBuyedProductByNumber(String phoneNumber) {
		List<BuyedProductData> datas = null;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<BuyedProductData, Integer> dao = SystemContext
					.getInstance(context).getDatabaseHelper()
					.getBuyedProductDataDao();
			datas = dao.queryBuilder().where().eq("phoneNumber", phoneNumber)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		return datas;
	}

	public boolean addHaveBuyedProduct(BuyedProductData data) {
		int back = 0;
		SystemContext.getInstance(context).openDB();
		try {
			Dao<BuyedProductData, Integer> dao = SystemContext
					.getInstance(context).getDatabaseHelper()
					.getBuyedProductDataDao();
			// create returns the number of rows inserted, so only exactly 1 counts as success.
			back = dao.create(data);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}

		return back == 1 ? true : false;

	}
	
    public boolean isHaveBuyProduct(long ringId,String phoneNumber){
    	List<BuyedProductData> datas = null;
    	SystemContext.getInstance(context).openDB();
		try {
			Dao<BuyedProductData, Integer> dao = SystemContext
					.getInstance(context).getDatabaseHelper()
					.getBuyedProductDataDao();
			datas = dao.queryBuilder().where().eq("ringId", ringId).and().eq("phoneNumber", phoneNumber)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
		// True only for exactly one match; two duplicate rows for the same ring and number yield
		// false.
		return datas != null && datas.size() == 1 ? true : false;
    }

	@Override
	public void clearDateByNumber(String phoneNumber) {
		SystemContext.getInstance(context).openDB();
		try {
			Dao<BuyedProductData, Integer> dao = SystemContext
					.getInstance(context).getDatabaseHelper()
					.getBuyedProductDataDao();
			DeleteBuilder<BuyedProductData, Integer> db = dao.deleteBuilder();
			// Removes only rows whose phoneNumber equals the argument exactly.
			db.where().eq("phoneNumber", phoneNumber);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
	}

	public void clearAllBuyedRing() {
		SystemContext.getInstance(context).openDB();
		try {
			Dao<BuyedProductData, Integer> dao = SystemContext
					.getInstance(context).getDatabaseHelper()
					.getBuyedProductDataDao();
			// A delete builder with no where clause removes every row in the table.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SystemContext.getInstance(context).closeDB();
		}
	}

}
