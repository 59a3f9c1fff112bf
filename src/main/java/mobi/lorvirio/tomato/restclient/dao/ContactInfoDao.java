/*
 * Reads and writes ContactInfoData rows through the ORMLite Dao held by the database helper of the
 * SystemContext singleton. Every method calls openDB before its single operation and closeDB in
 * finally, so the database is closed again even when the operation throws. SQL errors are printed
 * and swallowed, so callers see a failure only as a null, false or unchanged result. The three Set
 * helpers load the whole table through getAll and reduce it to strings in memory.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.lorvirio.tomato.restclient.androidpo.ContactInfoData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class ContactInfoDao extends BaseDao{

	public ContactInfoDao(Context context) {
		super(context);
	}
	public List<ContactInfoData> getAll(){
		SystemContext.getInstance(context).openDB();
		// Stays null, not an empty list, when the query throws.
		List<ContactInfoData> infos = null;
		try{
			Dao<ContactInfoData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getContactInfoDataDao();
			infos = dao.queryForAll();
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
		return infos;
	}
	public ContactInfoData getContactByCid(int cid){
		SystemContext.getInstance(context).openDB();
		List<ContactInfoData> infos = null;
		try{
			Dao<ContactInfoData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getContactInfoDataDao();
			// Matches the phoneContactId column, not the generated id; when several rows match,
			// the first row the query returns is used.
			infos = dao.queryBuilder().where().eq("phoneContactId",cid).query();
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
		return (infos != null && infos.size() != 0) ? infos.get(0):null;
	}
	public boolean isExits(ContactInfoData contactInfo)
	{
		SystemContext.getInstance(context).openDB();
		List<ContactInfoData> infos = null;
		try{
			Dao<ContactInfoData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getContactInfoDataDao();
			// Does the same phoneContactId lookup as getContactByCid but catches any Exception;
			// the result is true only when at least one row matches.
			infos = dao.queryBuilder().where().eq("phoneContactId",contactInfo.phoneContactId).query();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
		return (infos !=null) && (infos.size() != 0);
	}
	public void addContact(ContactInfoData contactInfo){
		SystemContext.getInstance(context).openDB();
		try{
			Dao<ContactInfoData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getContactInfoDataDao();
			// On success ORMLite writes the generated id back into contactInfo.id.
			dao.create(contactInfo);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
	}
	public boolean deleteContact(ContactInfoData contactInfo){
		int ret = 0;
		SystemContext.getInstance(context).openDB();
		try{
			Dao<ContactInfoData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getContactInfoDataDao();
			// Deletes by the object's id. The result is true only when exactly one row was
			// removed; an exception leaves ret at 0, which gives false.
			ret = dao.delete(contactInfo);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
		return ret == 1 ? true:false;
	}
	public boolean updateContact(ContactInfoData contactInfo){
		int returnValue = 0;
		SystemContext.getInstance(context).openDB();
		try{
			Dao<ContactInfoData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getContactInfoDataDao();
			// Rewrites every mapped column of the row whose id matches contactInfo.id; the result
			// is true when exactly one row changed.
			returnValue = dao.update(contactInfo);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
		return returnValue == 1 ? true:false;
	}
	public ContactInfoData getContactById(int contact_id)
	{
		SystemContext.getInstance(context).openDB();
		List<ContactInfoData> list = null;
		try{
			Dao<ContactInfoData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getContactInfoDataDao();
			// Looks up the generated id column, unlike getContactByCid, which uses phoneContactId.
			list = dao.queryBuilder().where().eq("id", contact_id).query();
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
		return list.size() == 0 ? null:list.get(0);
	}
	@Override
	public void clearDateByNumber(String number) {
		
	}
	
	//获取所有的手机联系人号码set集合
	public Set<String> getNumAndContactIdSet()
	{
		Set<String> set = new HashSet<String>();
		List<ContactInfoData> list = getAll();
		for(ContactInfoData c:list)
		{
			// Each key joins the number and phoneContactId with an underscore: number 12345 with
			// id 42 gives 12345_42.
			set.add(c.number + "_" + c.phoneContactId);
		}
		return set;
	}
	
	public Set<String> getNameSet()
	{
		Set<String> set = new HashSet<String>();
		List<ContactInfoData> list = getAll();
		for(ContactInfoData c:list)
		{
			// Contacts that share a name collapse into one entry.
			set.add(c.name);
		}
		return set;
	}
	
	public Set<String> getContactIdSet()
	{
		Set<String> set = new HashSet<String>();
		List<ContactInfoData> list = getAll();
		for(ContactInfoData c:list)
		{
			// Concatenating with an empty string stores the id as decimal text, so 42 becomes the
			// string 42.
			set.add(c.phoneContactId + "");
		}
		return set;
	}
}
