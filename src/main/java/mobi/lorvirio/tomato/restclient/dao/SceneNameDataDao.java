/*
 * Reads, filters, inserts and deletes SceneNameData rows through the ORMLite DAO that
 * SystemContext's database helper supplies. Every method brackets its work the same way: openDB on
 * the shared SystemContext instance, query or update inside try, and closeDB in finally, so the
 * database is closed even when a SQLException is thrown. Errors are printed and swallowed, never
 * rethrown. Callers therefore see null lists or false results instead of exceptions.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.SceneNameData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

public class SceneNameDataDao extends BaseDao {

    public SceneNameDataDao(Context context) {
        super(context);
    }

    /**
     * Returns every row, or null (not an empty list) if the query throws.
     */
    public List<SceneNameData> getAll() {
        SystemContext.getInstance(context).openDB();
        List<SceneNameData> ls = null;
        try {
            Dao<SceneNameData, Integer> sampleDao = SystemContext.getInstance(context).getDatabaseHelper()
                    .getSceneNameDataDao();
            ls = sampleDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }

        return ls;
    }

    /**
     * 获取预设场景名称列表
     *
     * @return List<SceneNameData>
     */
    public List<SceneNameData> getSysSceneName() {
        SystemContext.getInstance(context).openDB();
        List<SceneNameData> ls = null;
        try {
            Dao<SceneNameData, Integer> sampleDao = SystemContext.getInstance(context).getDatabaseHelper()
                    .getSceneNameDataDao();
            // Filters on the isSysScene column; rows flagged true are the preset scenes, and a
            // SQLException leaves the result null.
            ls = sampleDao.queryBuilder().where().eq("isSysScene", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }

        return ls;
    }

    /**
     * 获取自定义场景列表
     *
     * @return List<SceneNameData>
     */
    public List<SceneNameData> getCustomeSceneName() {
        SystemContext.getInstance(context).openDB();
        List<SceneNameData> ls = null;
        try {
            Dao<SceneNameData, Integer> sampleDao = SystemContext.getInstance(context).getDatabaseHelper()
                    .getSceneNameDataDao();
            // Same query with the flag false, selecting user-defined scenes; null on failure.
            ls = sampleDao.queryBuilder().where().eq("isSysScene", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }

        return ls;
    }

    /**
     * 删除场景名称
     *
     * @param sceneNameData
     * @return boolean
     */
    public boolean delSceneNameData(SceneNameData sceneNameData) {
        // Rows flagged as system scenes are refused up front, returning false without opening the
        // database.
        if (!sceneNameData.isSysScene) {
            SystemContext.getInstance(context).openDB();
            int ret = 0;
            try {
                Dao<SceneNameData, Integer> sampleDao = SystemContext.getInstance(context).getDatabaseHelper()
                        .getSceneNameDataDao();
                // Deletion is by primary key only, so sceneNameData.id must match a stored row;
                // other fields are ignored.
                ret = sampleDao.deleteById(sceneNameData.id);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                SystemContext.getInstance(context).closeDB();
            }
            // True only when exactly one row was removed; a missing id gives 0 and an exception
            // leaves ret at 0, both yielding false.
            return ret == 1;
        } else
            return false;
    }
    /**
     * 检测场景名称是否可用
     *
     * @param sceneName
     * @return boolean
     */
    public boolean isSceneNameAvailable(String sceneName) {
        SystemContext.getInstance(context).openDB();
        List<SceneNameData> ret = null;
        try {
            Dao<SceneNameData, Integer> sampleDao = SystemContext.getInstance(context).getDatabaseHelper()
                    .getSceneNameDataDao();
            // Matches sceneName exactly; a null name or a query failure leaves the result null or
            // empty.
            ret = sampleDao.queryBuilder().where().eq("sceneName", sceneName).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        // True when at least one row already carries this name, false when none does or the query
        // failed.
        return ret != null && ret.size() > 0;
    }

    /**
     * add scene name
     *
     */
    public boolean addSceneNameData(SceneNameData sceneNameData) {
        SystemContext.getInstance(context).openDB();
        SceneNameData dataR = null;
        try {
            Dao<SceneNameData, Integer> sampleDao = SystemContext.getInstance(context).getDatabaseHelper()
                    .getSceneNameDataDao();
            // createIfNotExists returns the stored object whether it was found by id or newly
            // inserted, so an existing row also counts as success.
            dataR = sampleDao.createIfNotExists(sceneNameData);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        // dataR stays null only if the call threw, which makes the result false.
        return dataR != null;
    }

    @Override
    public void clearDateByNumber(String userPhoneNumber) {
        SystemContext.getInstance(context).openDB();
        try {
            Dao<SceneNameData, Integer> sampleDao = SystemContext.getInstance(context).getDatabaseHelper()
                    .getSceneNameDataDao();
            DeleteBuilder<SceneNameData, Integer> db = sampleDao.deleteBuilder();
            // Deletes every row whose phoneNumber column equals userPhoneNumber, removing all of
            // that user's scene names, system and custom alike.
            db.where().eq("phoneNumber", userPhoneNumber);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }

    }

}
