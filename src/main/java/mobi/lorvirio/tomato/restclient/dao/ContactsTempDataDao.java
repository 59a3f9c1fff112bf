/*
 * Lists, clears and deletes ContactsTempData rows. The list and delete calls use the SystemContext
 * helper between openDB and closeDB, and they print and drop any SQLException.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.ContactsTempData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class ContactsTempDataDao extends BaseDao{

	public ContactsTempDataDao(Context context) {
		super(context);
	}

	@Override
	public void clearDateByNumber(String number) {
		
	}
	
	public List<ContactsTempData> getAllTempContacts(){
		SystemContext.getInstance(context).openDB();
		List<ContactsTempData> infos = null;
		try{
			Dao<ContactsTempData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getContactsTempDataDao();
			// infos stays null when the query throws.
			infos = dao.queryForAll();
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
		return infos;
	}
	
	public void clearAllTempContacts()
	{
		// Builds a new DatabaseHelper instead of using the SystemContext one, and skips the openDB
		// and closeDB calls that the other methods make.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		dbHelper.clearContactsTempTable();
	}
	
	public void deleteTempContact(ContactsTempData contactTemp){
		SystemContext.getInstance(context).openDB();
		try{
			Dao<ContactsTempData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getContactsTempDataDao();
			// Deletes by the row's id; the count of removed rows is thrown away.
			dao.delete(contactTemp);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
	}

}
