/*
 * Reads every HandlineData row through SystemContext's DatabaseHelper, opening the database first
 * and closing it in finally; a failed query is printed and yields null.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.HandlineData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class HandlineDataDao extends BaseDao {

	public HandlineDataDao(Context context) {
		super(context);
	}

	public List<HandlineData> getList() {
		SystemContext.getInstance(context).openDB();
		List<HandlineData>   list=null;
		 try {
				Dao<HandlineData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getHandlineDataDao();
				list = dao.queryForAll();
		      } catch (SQLException e) {
		        e.printStackTrace();
		      }finally{
		    	SystemContext.getInstance(context).closeDB();
		      }
		return list;
	}

	/**
	 * Empty, so clearing by number leaves handline rows untouched.
	 */
	@Override
	public void clearDateByNumber(String number) {

	}

}
