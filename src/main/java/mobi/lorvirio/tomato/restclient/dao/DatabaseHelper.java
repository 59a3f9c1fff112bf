/*
 * Creates, upgrades and wipes an SQLite schema of ORMLite-mapped entity tables and serves a lazily
 * built Dao for each entity. onCreate builds every table, then installs two triggers on
 * contactdata that stamp its operateType column on insert and on name or number changes; onUpgrade
 * drops every table and calls onCreate again. The cached Dao fields are the shared state: getters
 * fill them and close empties them. Row-clearing methods keep tables and triggers in place, while
 * onUpgrade removes all stored data.
 */
package mobi.lorvirio.tomato.restclient.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import mobi.lorvirio.tomato.restclient.androidpo.BuyedProductData;
import mobi.lorvirio.tomato.restclient.androidpo.CatalogData;
import mobi.lorvirio.tomato.restclient.androidpo.ContactData;
import mobi.lorvirio.tomato.restclient.androidpo.ContactInfoData;
import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;
import mobi.lorvirio.tomato.restclient.androidpo.ContactsTempData;
import mobi.lorvirio.tomato.restclient.androidpo.DeleteContactInfoData;
import mobi.lorvirio.tomato.restclient.androidpo.HandlineData;
import mobi.lorvirio.tomato.restclient.androidpo.MissingCallData;
import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.androidpo.RingData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneNameData;
import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;

/**
 * Owns the schema for the fourteen mapped entity tables and caches one Dao per entity; the caches are
 * reset on close.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this value makes the open helper call onUpgrade on existing databases, which drops
	 * every table and so discards all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "dorterix2.43.db";

	/**
	 * Must stay declared above the two trigger strings: instance fields initialize in textual
	 * order, so moving it below them would splice the text null into both statements.
	 */
	private String CONTACT_INFO = "contactdata";

	/**
	 * Fires only when name or number appears in an UPDATE's SET list, then marks every row with
	 * the old contactId as 'U'; updates touching only other columns, including operateType, do not
	 * fire it, so the trigger's own update does not set it off again.
	 */
	private String UPDATE_CONTACT_TRIGGER = "CREATE TRIGGER update_contact_trigger "
			+ " AFTER UPDATE OF name,number ON " + CONTACT_INFO + " BEGIN"
			+ " UPDATE " + CONTACT_INFO + " SET operateType  = 'U' "
			+ " WHERE contactId = old.contactId ; END";

	/**
	 * Runs after each insert and sets operateType to 'I' on rows with the new contactId, replacing
	 * whatever value the insert itself supplied.
	 */
	private String INSERT_CONTACT_TRIGGER = "CREATE TRIGGER insert_contact_trigger "
			+ " AFTER INSERT ON " + CONTACT_INFO + " BEGIN " + " UPDATE "
			+ CONTACT_INFO + " SET operateType  = 'I' "
			+ " WHERE contactId = new.contactId ; END";

	/**
	 * Each cache stays null until its getter first runs and returns to null in close; the getters
	 * are the only place they are filled.
	 */
	private Dao<RecordData, Integer> recordDataDao = null;
	private Dao<SceneData, Integer> sceneDataDao = null;
	private Dao<VoiceMsgData, Integer> voiceMsgDataDao = null;
	private Dao<MissingCallData, Integer> missingCallDataDao = null;
	private Dao<ContactItemData, Integer> contactItemDataDao = null;
	private Dao<CatalogData, Integer> catalogDataDao = null;
	private Dao<BuyedProductData, Integer> buyedProductDataDao = null;
	private Dao<HandlineData, Integer> hendlineDataDao = null;
	private Dao<ContactData, Integer> contactDataDao = null;
	private Dao<RingData, Integer> ringDataDao = null;
	private Dao<ContactInfoData, Integer> contactInfoDataDao = null;
	private Dao<ContactsTempData, Integer> contactsTempDataDao = null;
	private Dao<DeleteContactInfoData, Integer> deleteContactInfoDataDao = null;
	private Dao<SceneNameData, Integer> sceneNameDataDao = null;

	public DatabaseHelper(Context ctx) {
		// A null cursor factory selects SQLite's default cursors; the name and version fix which
		// file is opened and when onUpgrade runs.
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		Log.i(DatabaseHelper.class.getName(), "onCreate");
		// Tables come first because CREATE TRIGGER needs contactdata to exist; if createTable
		// throws, the trigger step is skipped and creation fails as a whole.
		createTable();
		createContactItemDataTableTriggers(db);
	}

	private void createContactItemDataTableTriggers(SQLiteDatabase db) {
		Log.i(DatabaseHelper.class.getName(), "create trigger");
		// Dropping both triggers first means a repeated run, such as the one at the end of
		// onUpgrade, never fails on a trigger that already exists.
		db.execSQL("DROP TRIGGER IF EXISTS update_contact_trigger");
		db.execSQL("DROP TRIGGER IF EXISTS insert_contact_trigger");
		db.execSQL(UPDATE_CONTACT_TRIGGER);
		db.execSQL(INSERT_CONTACT_TRIGGER);
	}

	/**
	 * Works on the inherited connectionSource field, not onCreate's argument; the if-not-exists
	 * form leaves existing tables and their rows untouched, so calling it on a populated database
	 * changes nothing for those tables.
	 */
	private void createTable() {
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					RecordData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					SceneData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					VoiceMsgData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MissingCallData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ContactItemData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					CatalogData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					BuyedProductData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					HandlineData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ContactData.class);
			TableUtils
					.createTableIfNotExists(connectionSource, RingData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ContactInfoData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ContactsTempData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					DeleteContactInfoData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					SceneNameData.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Rethrown unchecked so the failure reaches the open helper instead of a partial
			// schema passing as complete; tables created before the failing one remain.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empties every mapped table but keeps their definitions and the contact triggers; it stops at
	 * the first failing table, so tables later in the order keep their rows, and rethrows that
	 * failure unchecked.
	 */
	public void delTables() {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			TableUtils.clearTable(connectionSource, RecordData.class);
			TableUtils.clearTable(connectionSource, SceneData.class);
			TableUtils.clearTable(connectionSource, VoiceMsgData.class);
			TableUtils.clearTable(connectionSource, MissingCallData.class);
			TableUtils.clearTable(connectionSource, ContactItemData.class);
			TableUtils.clearTable(connectionSource, CatalogData.class);
			TableUtils.clearTable(connectionSource, BuyedProductData.class);
			TableUtils.clearTable(connectionSource, HandlineData.class);
			TableUtils.clearTable(connectionSource, ContactData.class);
			TableUtils.clearTable(connectionSource, RingData.class);
			TableUtils.clearTable(connectionSource, ContactInfoData.class);
			TableUtils.clearTable(connectionSource, ContactsTempData.class);
			TableUtils.clearTable(connectionSource, DeleteContactInfoData.class);
			TableUtils.clearTable(connectionSource, SceneNameData.class);

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored: any version change drops all tables, each with
		// ignoreErrors set so a missing table does not stop the sweep, then rebuilds from scratch.
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			TableUtils.dropTable(connectionSource, RecordData.class, true);
			TableUtils.dropTable(connectionSource, SceneData.class, true);
			TableUtils.dropTable(connectionSource, VoiceMsgData.class, true);
			TableUtils
					.dropTable(connectionSource, MissingCallData.class, true);
			TableUtils.dropTable(connectionSource, ContactItemData.class, true);
			TableUtils.dropTable(connectionSource, CatalogData.class, true);
			TableUtils
					.dropTable(connectionSource, BuyedProductData.class, true);
			TableUtils.dropTable(connectionSource, HandlineData.class, true);
			TableUtils.dropTable(connectionSource, ContactData.class, true);
			TableUtils.dropTable(connectionSource, RingData.class, true);
			TableUtils.dropTable(connectionSource, ContactInfoData.class, true);
			TableUtils.dropTable(connectionSource, ContactsTempData.class, true);
			TableUtils.dropTable(connectionSource, DeleteContactInfoData.class, true);
			TableUtils.dropTable(connectionSource, SceneNameData.class, true);
			// Rebuilds tables and reinstalls triggers on the same db; SQLite removes a table's
			// triggers when the table is dropped, so this step is needed for them to exist again.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		// The caches are nulled only after super.close, so the next getter call asks getDao again
		// rather than returning a Dao obtained before the close.
		super.close();
		recordDataDao = null;
		sceneDataDao = null;
		voiceMsgDataDao = null;
		missingCallDataDao = null;
		contactItemDataDao = null;
		catalogDataDao = null;
		buyedProductDataDao = null;
		hendlineDataDao = null;
		contactDataDao = null;
		ringDataDao = null;
		contactInfoDataDao = null;
		contactsTempDataDao = null;
		deleteContactInfoDataDao = null;
		sceneNameDataDao = null;
	}

	public Dao<RingData, Integer> getRingDataDao() throws SQLException {
		// Each getter follows this shape: on first use it asks getDao for the entity and stores
		// the result, and later calls return the stored instance until close; a thrown
		// SQLException leaves the field null so the next call tries again.
		if (ringDataDao == null) {
			ringDataDao = getDao(RingData.class);
		}
		return ringDataDao;
	}

	public Dao<ContactData, Integer> getContactDataDao() throws SQLException {
		if (contactDataDao == null) {
			contactDataDao = getDao(ContactData.class);
		}
		return contactDataDao;
	}

	public Dao<HandlineData, Integer> getHandlineDataDao() throws SQLException {
		if (hendlineDataDao == null) {
			hendlineDataDao = getDao(HandlineData.class);
		}
		return hendlineDataDao;
	}

	public Dao<BuyedProductData, Integer> getBuyedProductDataDao()
			throws SQLException {
		if (buyedProductDataDao == null) {
			buyedProductDataDao = getDao(BuyedProductData.class);
		}
		return buyedProductDataDao;
	}

	public Dao<CatalogData, Integer> getCatalogDataDao() throws SQLException {
		if (catalogDataDao == null) {
			catalogDataDao = getDao(CatalogData.class);
		}
		return catalogDataDao;
	}

	public Dao<RecordData, Integer> getRecordDataDao() throws SQLException {
		if (recordDataDao == null) {
			recordDataDao = getDao(RecordData.class);
		}
		return recordDataDao;
	}

	public Dao<SceneData, Integer> getSceneDataDao() throws SQLException {
		if (sceneDataDao == null) {
			sceneDataDao = getDao(SceneData.class);
		}
		return sceneDataDao;
	}

	public Dao<VoiceMsgData, Integer> getVoiceMsgDataDao() throws SQLException {
		if (voiceMsgDataDao == null) {
			voiceMsgDataDao = getDao(VoiceMsgData.class);
		}
		return voiceMsgDataDao;
	}

	public Dao<MissingCallData, Integer> getMissingCallDataDao()
			throws SQLException {
		if (missingCallDataDao == null) {
			missingCallDataDao = getDao(MissingCallData.class);
		}
		return missingCallDataDao;
	}

	/**
	 * Unlike delTables, a failure here is only printed, so callers cannot tell whether the rows
	 * were removed.
	 */
	public void clearBuyedProductDataTable() {
		try {
			TableUtils.clearTable(connectionSource, BuyedProductData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearMissingCallTable() {
		try {
			// addMissingCallList calls this when stored plus incoming missed calls would exceed
			// 200.
			TableUtils.clearTable(connectionSource, MissingCallData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearVoiceMsgTable() {
		try {
			TableUtils.clearTable(connectionSource, VoiceMsgData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Dao<ContactItemData, Integer> getContactItemDataDao()
			throws SQLException {
		if (contactItemDataDao == null) {
			contactItemDataDao = getDao(ContactItemData.class);
		}
		return contactItemDataDao;
	}

	public Dao<ContactInfoData, Integer> getContactInfoDataDao() throws SQLException {
		if (contactInfoDataDao == null) {
			contactInfoDataDao = getDao(ContactInfoData.class);
		}
		return contactInfoDataDao;
	}

	public Dao<ContactsTempData, Integer> getContactsTempDataDao() throws SQLException {
		if (contactsTempDataDao == null) {
			contactsTempDataDao = getDao(ContactsTempData.class);
		}
		return contactsTempDataDao;
	}

	public Dao<DeleteContactInfoData, Integer> getDeleteContactInfoDataDao() throws SQLException {
		if (deleteContactInfoDataDao == null) {
			deleteContactInfoDataDao = getDao(DeleteContactInfoData.class);
		}
		return deleteContactInfoDataDao;
	}

	public Dao<SceneNameData, Integer> getSceneNameDataDao() throws SQLException {
		if (sceneNameDataDao == null) {
			sceneNameDataDao = getDao(SceneNameData.class);
		}
		return sceneNameDataDao;
	}

	public void clearContactsTempTable() {
		try {
			// Empties only the ContactsTempData table; errors are printed and not passed on.
			TableUtils.clearTable(connectionSource, ContactsTempData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
