/*
 * Stores and reads VoiceMsgData rows through the ORMLite DAO from the SystemContext database
 * helper, wrapping each database call in openDB and a closeDB in finally. Reads give an unread
 * count, all messages, or the messages to or from one number, each list sorted by latest date
 * first. getVoiceMsgContacts folds the messages sent to a number into one VoiceMsgContact per
 * sender, with unread counts. Writes report success only when ORMLite reports one affected row per
 * message, and addVoiceMsgList empties the table before a batch that would push it past 200 rows.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.po.VoiceMsgContact;

public class VoiceMsgDataDao extends BaseDao {
    public VoiceMsgDataDao(Context context) {
        super(context);
    }

    /**
     * Counts the unread messages of every number. The list starts empty rather than null, so a
     * failed query leaves it empty and yields 0.
     */
    public int getNotReadMail() {
        int res = 0;
        SystemContext.getInstance(context).openDB();
        List<VoiceMsgData> voiceMsgDatas = new ArrayList<VoiceMsgData>();
        try {
            Dao<VoiceMsgData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getVoiceMsgDataDao();
            voiceMsgDatas = dao.queryBuilder().where().eq("isRead", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        if (voiceMsgDatas != null)
            res = voiceMsgDatas.size();
        return res;
    }

    public List<VoiceMsgData> getAll() {
        SystemContext.getInstance(context).openDB();
        List<VoiceMsgData> voiceMsgDatas = null;
        try {
            Dao<VoiceMsgData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getVoiceMsgDataDao();
            // Date descending is the main key. isRead ascending only orders messages with equal
            // dates, placing unread ones first.
            voiceMsgDatas = dao.queryBuilder().orderBy("date", false).orderBy("isRead", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return voiceMsgDatas;
    }

    public List<VoiceMsgData> getMyMsgListByNumber(String number) {
        SystemContext.getInstance(context).openDB();
        List<VoiceMsgData> voiceMsgDatas = null;
        try {
            Dao<VoiceMsgData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getVoiceMsgDataDao();
            // Returns the messages whose toNumber is number. Any exception, not only SQLException,
            // is swallowed without a trace, and null is returned.
            voiceMsgDatas = dao.queryBuilder().orderBy("date", false).orderBy("isRead", true).where().eq("toNumber", number).query();
        } catch (Exception e) {
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return voiceMsgDatas;
    }

    public List<VoiceMsgData> getOtherMsgListByNumber(String number) {
        SystemContext.getInstance(context).openDB();
        List<VoiceMsgData> voiceMsgDatas = null;
        try {
            Dao<VoiceMsgData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getVoiceMsgDataDao();
            // Same ordering for the messages whose fromNumber is number, with the same silent null
            // on failure.
            voiceMsgDatas = dao.queryBuilder().orderBy("date", false).orderBy("isRead", true).where().eq("fromNumber", number).query();
        } catch (Exception e) {
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return voiceMsgDatas;
    }

    public ArrayList<VoiceMsgContact> getVoiceMsgContacts(String myPhoneNumber) {
        ArrayList<VoiceMsgContact> vListContacts = new ArrayList<VoiceMsgContact>();
        // Because the list comes latest date first, each contact takes its date from the latest
        // message of its sender. A null list from a failed query gives an empty result.
        List<VoiceMsgData> vList = getMyMsgListByNumber(myPhoneNumber);
        for (int i = 0; vList != null && i < vList.size(); i++) {
            addToContactList(vListContacts, vList.get(i));
        }

        return vListContacts;
    }

    // Groups messages by sender, counting unread ones per contact
    private void addToContactList(ArrayList<VoiceMsgContact> vListContacts, VoiceMsgData vData) {
        for (int i = 0; i < vListContacts.size(); i++) {
            // Scans the list for an existing contact with the same sender. A match only gains an
            // unread count and keeps its earlier date.
            if (vListContacts.get(i).fromNumber.equals(vData.fromNumber)) {
                if (!vData.isRead) {
                    vListContacts.get(i).unRead++;
                }
                return;
            }
        }
        // First message from this sender. Example: messages from A unread, B read, A unread
        // produce contacts A then B, with A's unRead raised twice and B's not at all.
        VoiceMsgContact cnt = new VoiceMsgContact();
        cnt.date = vData.date;
        cnt.fromNumber = vData.fromNumber;
        cnt.toNumber = vData.toNumber;
        if (!vData.isRead) {
            cnt.unRead++;
        }
        vListContacts.add(cnt);
    }

    public boolean delRecord(VoiceMsgData voiceMsgData) {
        SystemContext.getInstance(context).openDB();
        int res = 0;
        try {
            Dao<VoiceMsgData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getVoiceMsgDataDao();
            // Deletes by id. The result is true only when exactly one row went away.
            res = dao.deleteById(voiceMsgData.id);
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

    public boolean addRecord(VoiceMsgData voiceMsgData) {
        SystemContext.getInstance(context).openDB();
        int res = 0;
        try {
            Dao<VoiceMsgData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getVoiceMsgDataDao();
            res = dao.create(voiceMsgData);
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

    public boolean addVoiceMsgList(List<VoiceMsgData> voiceMsgDatas) {
        SystemContext.getInstance(context).openDB();
        int res = 0;
        try {
            Dao<VoiceMsgData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getVoiceMsgDataDao();
            long curNum = dao.countOf();

            // Clear the table once it would hold more than 200 messages
            if ((voiceMsgDatas.size() + curNum) > 200) {
                // The table is emptied through a helper from OpenHelperManager rather than the
                // SystemContext one. Example: 190 stored plus 15 new is 205, so all 190 go before
                // the 15 are inserted. 185 plus 15 is exactly 200, and nothing is cleared.
                DatabaseHelper mDBHelper = OpenHelperManager.getHelper(SystemContext.getInstance(context).getContext(), DatabaseHelper.class);
                mDBHelper.clearVoiceMsgTable();
            }
            // Each message is inserted on its own with no transaction. A batch of more than 200 is
            // still inserted in full after the clear.
            for (int i = 0; i < voiceMsgDatas.size(); i++) {
                int t = dao.create(voiceMsgDatas.get(i));
                if (t == 1) {
                    res++;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        // Returns true only if every message created one row. An exception partway leaves the
        // earlier inserts in place and returns false.
        if (res == voiceMsgDatas.size()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean updateRecord(VoiceMsgData voiceMsgData) {
        SystemContext.getInstance(context).openDB();
        int res = 0;
        try {
            Dao<VoiceMsgData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getVoiceMsgDataDao();
            // Updates the row matching voiceMsgData's id. The result is true only when one row
            // changed.
            res = dao.update(voiceMsgData);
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

    @Override
    public void clearDateByNumber(String phoneNumber) {
        SystemContext.getInstance(context).openDB();
        try {
            Dao<VoiceMsgData, Integer> dao = SystemContext.getInstance(context).getDatabaseHelper().getVoiceMsgDataDao();
            DeleteBuilder<VoiceMsgData, Integer> db = dao.deleteBuilder();
            // Deletes the messages addressed to phoneNumber by matching toNumber. Messages sent
            // from that number to others stay.
            db.where().eq("toNumber", phoneNumber);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
    }
}
