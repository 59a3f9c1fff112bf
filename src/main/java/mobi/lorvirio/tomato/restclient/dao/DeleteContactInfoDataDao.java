/*
 * Stores and looks up DeleteContactInfoData rows through the SystemContext helper, opening the
 * database before each call and closing it in finally.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.DeleteContactInfoData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class DeleteContactInfoDataDao extends BaseDao{

	public DeleteContactInfoDataDao(Context context) {
		super(context);
	}

	@Override
	public void clearDateByNumber(String number) {
		
	}
	/**
	 * 存储删除联系人id
	 * @param contactInfo
	 */
	public void addDeleteContact(DeleteContactInfoData contactInfo){
		SystemContext.getInstance(context).openDB();
		try{
			Dao<DeleteContactInfoData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getDeleteContactInfoDataDao();
			// create adds a new row on every call, so storing one contactId twice leaves two rows,
			// and getDeleteContactById then returns the first of them.
			dao.create(contactInfo);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
	}
	
	/**
	 * 判断是否存在存在滴
	 * @param cid
	 * @return
	 */
	public DeleteContactInfoData getDeleteContactById(int cid){
		SystemContext.getInstance(context).openDB();
		List<DeleteContactInfoData> list = null;
		try{
			Dao<DeleteContactInfoData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getDeleteContactInfoDataDao();
			// Any Exception is dropped without being printed, which leaves list null; the return
			// then gives null, just as it does for an empty result.
			list = dao.queryBuilder().where().eq("contactId",cid).query();		
		}catch(Exception e)
		{
		}finally{
			SystemContext.getInstance(context).closeDB();
		}
		return list == null || list.size() == 0 ? null:list.get(0);
	}
}
