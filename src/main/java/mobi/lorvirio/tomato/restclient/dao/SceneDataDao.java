/*
 * Reads and writes SceneData rows through the ORMLite DAO supplied by the SystemContext database
 * helper, selecting by phone number, enabled and VIP flags, sysType, sId, ringId and start and end
 * times. Every method opens the database through SystemContext first, and all but
 * getSceneBySidAndNumber close it again in a finally block. An SQLException is printed and
 * swallowed, so list queries then return null, the count returns 0 and the boolean write methods
 * return false. A write counts as successful only when ORMLite reports exactly one affected row
 * per scene.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;

/**
 * clearDateByNumber overrides the BaseDao hook for removing the rows of one number.
 */
public class SceneDataDao extends BaseDao {
    public SceneDataDao(Context context) {
        super(context);
    }

    /**
     * Returns the scenes saved for one phone number, sorted descending on isEnabled so enabled
     * scenes come ahead of disabled ones. The order among rows with equal isEnabled is left to the
     * database.
     */
    public List<SceneData> getAllSceneItem(String phoneNumber) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            scenedatas = dao.queryBuilder().orderBy("isEnabled", false).where().eq("phoneNumber", phoneNumber).query();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    /**
     * Not filtered by phone number: returns every row whose isVip differs from true. In SQL a NULL
     * isVip makes the comparison unknown, so such rows are left out along with the VIP ones.
     */
    public List<SceneData> getAllSNoVipScene() {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            scenedatas = dao.queryBuilder().where().ne("isVip", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    /**
     * Counts the rows of one number whose ringId is 10000 or more by loading them and taking the
     * list size. 0 comes back both when nothing matches and when the query fails.
     */
    public int getRecSeceneCount(String number) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            scenedatas = dao.queryBuilder().where().eq("phoneNumber", number).and().ge("ringId", 10000).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return null == scenedatas ? 0 : scenedatas.size();
    }

    /**
     * Rows with an empty sysType are the custom ones of getCustomeSceneItem, so they are left out
     * here; a NULL sysType still counts as a system scene.
     */
    public List<SceneData> getSYSSceneItem(String phoneNumber) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            Where<SceneData, Integer> where = dao.queryBuilder().where();
            // Each eq, isNull and ne call pushes a clause onto the shared Where, and or/and pop
            // their arguments back off to combine them. This yields phoneNumber = ? AND (sysType
            // IS NULL OR sysType <> '').
            scenedatas = where.and(where.eq("phoneNumber", phoneNumber), where.or(where.isNull("sysType"), where.ne("sysType", ""))).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    public List<SceneData> getCustomeSceneItem(String phoneNumber) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            // Matches only a sysType equal to the empty string, so rows with a NULL sysType land
            // in getSYSSceneItem instead. The two lists never share a row.
            scenedatas = dao.queryBuilder().where().eq("sysType", "").and().eq("phoneNumber", phoneNumber).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    public boolean deleteSceneItem(SceneData scenedata) {
        SystemContext.getInstance(context).openDB();
        int res = 0;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            // Deletes by the id field alone. The result is true only when exactly one row was
            // removed, so an id not in the table gives false, as does a thrown SQLException, which
            // leaves res at 0.
            res = dao.deleteById(scenedata.id);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        if (res != 1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean updateScenItem(SceneData scenedata) {
        SystemContext.getInstance(context).openDB();
        int res = 0;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            // ORMLite's update rewrites the mapped columns of the row whose id matches scenedata.
            // If no row changes, for example for an id not in the table, the method returns false.
            res = dao.update(scenedata);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }

        if (res != 1) {
            return false;
        } else {
            return true;
        }

    }

    public boolean updateScenItems(List<SceneData> scenedatas) {
        SystemContext.getInstance(context).openDB();
        int res = 0;
        // A null or empty list counts as success without touching the table.
        if (scenedatas == null || scenedatas.size() == 0)
            return true;
        int count = 0;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            // Rows are updated one by one with no transaction. If an SQLException stops the loop,
            // the rows already updated stay changed and count falls short, so false is returned.
            // Example: three scenes where the second matches no id give count 2 and false.
            for (SceneData data : scenedatas) {
                res = dao.update(data);
                if (res == 1)
                    count++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }

        if (count != scenedatas.size()) {
            return false;
        } else {
            return true;
        }

    }

    public boolean insertSceneItem(SceneData scenedata) {
        SystemContext.getInstance(context).openDB();
        int res = 0;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            // ORMLite's create returns the number of rows inserted, so 1 means the insert worked.
            res = dao.create(scenedata);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        if (res != 1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isSceneHaveSave(SceneData scenedata) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            // Looks up by sId across all phone numbers, so a scene saved under another number
            // still counts as saved. A failed query reports false.
            scenedatas = dao.queryBuilder().where().eq("sId", scenedata.sId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        if (scenedatas == null || scenedatas.size() == 0) {
            return false;
        } else {
            return true;
        }

    }

    public List<SceneData> getEnabledSceneData(String phoneNumber) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            Where<SceneData, Integer> statement = dao.queryBuilder().where();
            // The two eq clauses are pushed first and then joined into isEnabled = true AND
            // phoneNumber = ?.
            Where<SceneData, Integer> eqWhere = statement.and(statement.eq("isEnabled", true), statement.eq("phoneNumber", phoneNumber));
            scenedatas = eqWhere.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    public SceneData getSceneBySidAndNumber(long sid, String number) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            // Returns the first row matching both sId and number, in whatever order the database
            // yields them. Returns null when none matches or the query fails.
            scenedatas = dao.queryBuilder().where().eq("sId", sid).and().eq("phoneNumber", number).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (scenedatas != null && scenedatas.size() > 0)
            return scenedatas.get(0);
        else
            return null;
    }

    public List<SceneData> getVIPSceneData(String phoneNumber) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            // Unlike the getCurrentEnableNoVipData queries, this has no isEnabled filter, so
            // disabled VIP scenes are returned too.
            scenedatas = dao.queryBuilder().where().eq("isVip", true).and().eq("phoneNumber", phoneNumber).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    // Enabled scenes other than the given one whose time span overlaps it (or that run all day)
    public List<SceneData> getIntersectSceneData(SceneData scene) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            dao.queryBuilder();
            Where<SceneData, Integer> wHeres = dao.queryBuilder().where();
            // The overlap test reads startTime < scene.endTime AND endTime > scene.startTime, so
            // spans that only touch do not intersect. Example: for a scene from 8 to 10, a row
            // from 9 to 11 matches, while a row from 10 to 12 does not (startTime >= 10). Any
            // enabled isFullDay row matches whatever its times. Excluding scene.id stops the scene
            // from matching itself, and phoneNumber is not checked.
            wHeres.and(wHeres.and(wHeres.eq("isEnabled", true), wHeres.ne("id", scene.id)), wHeres.or(wHeres.eq("isFullDay", true), wHeres.and(wHeres.not(wHeres.ge("startTime", scene.endTime)), wHeres.not(wHeres.le("endTime", scene.startTime)))));
            dao.queryBuilder().prepare();

            scenedatas = wHeres.query();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    /**
     * Only scene.phoneNumber is read, so this returns the same rows as the String overload for
     * that number.
     */
    public List<SceneData> getCurrentEnableNoVipData(SceneData scene) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            dao.queryBuilder();
            Where<SceneData, Integer> wHeres = dao.queryBuilder().where();
            // The three-argument and joins all three clauses. eq on isVip false leaves out rows
            // whose isVip is NULL as well as the VIP ones.
            wHeres.and(wHeres.eq("isEnabled", true), wHeres.eq("isVip", false), wHeres.eq("phoneNumber", scene.phoneNumber));
            dao.queryBuilder().prepare();
            scenedatas = wHeres.query();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    public List<SceneData> getCurrentEnableNoVipData() {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            dao.queryBuilder();
            Where<SceneData, Integer> wHeres = dao.queryBuilder().where();
            // Same filter without a phone number, so enabled non-VIP scenes of every number are
            // returned.
            wHeres.and(wHeres.eq("isEnabled", true), wHeres.eq("isVip", false));
            dao.queryBuilder().prepare();
            scenedatas = wHeres.query();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    /**
     * Returns the enabled non-VIP scenes of the given number, matching the SceneData overload
     * given a scene with that phoneNumber.
     */
    public List<SceneData> getCurrentEnableNoVipData(String number) {
        SystemContext.getInstance(context).openDB();
        List<SceneData> scenedatas = null;
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            dao.queryBuilder();
            Where<SceneData, Integer> wHeres = dao.queryBuilder().where();
            wHeres.and(wHeres.eq("isEnabled", true), wHeres.eq("isVip", false), wHeres.eq("phoneNumber", number));
            dao.queryBuilder().prepare();
            scenedatas = wHeres.query();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return scenedatas;
    }

    @Override
    public void clearDateByNumber(String phoneNumber) {
        SystemContext.getInstance(context).openDB();
        try {
            Dao<SceneData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getSceneDataDao();
            DeleteBuilder<SceneData, Integer> db = dao.deleteBuilder();
            db.where().eq("phoneNumber", phoneNumber);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
    }

}
