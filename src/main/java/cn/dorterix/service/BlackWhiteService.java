/*
 * Keeps a phone's block list and allow list in step between a remote REST API and a local store
 * reached through ContactItemDataDao, and reads the device's phone contacts. Each change first
 * posts a comma-joined number list to the API under a request code for add or remove, black or
 * white. The local store changes only when the response reports success, and any exception is
 * swallowed and reported as false. initData pulls both lists from the server into the local store,
 * while lookups such as isBlack and getNumberString read only the local store. One shared instance
 * is made on the first getInstance call and keeps the Context given then.
 */
package cn.dorterix.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.ContactItemDataDao;
import mobi.lorvirio.tomato.restclient.http.DorteRixHttpClient;
import mobi.lorvirio.tomato.restclient.po.AbstractTomatoXmlEntity;
import mobi.lorvirio.tomato.restclient.po.DorteRixBlackCallInfo;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestRequest;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixWhiteCallInfo;
import mobi.lorvirio.tomato.restclient.po.PageInfo;
import mobi.lorvirio.tomato.restclient.service.BaseService;

/**
 * 黑白名单操作服务类
 *
 */
public class BlackWhiteService extends BaseService {
    private final String TAG = "BlackWhiteService";
    /**
     * Set only by getInstance, right after construction; every DAO and HTTP client in this class
     * is built from it.
     */
    private Context context;
    private static BlackWhiteService instance;
    /**
     * Cache filled by getContactList2; once non-null it is returned on every later call instead of
     * querying again.
     */
    private List<ContactItemData> contactList;

    /**
     * * 姓名 * 是否有电话号码 * _id,
     */

    public static final int COL_NAME = 0;

    public static final int COL_HAS_PHONE = 1;
    public static final int COL_ID = 2;
    /**
     * Positions in selPhoneCols: number at 0, display name at 1, type at 2; COL_NAME,
     * COL_HAS_PHONE and COL_ID are the matching positions in selectCol.
     */
    public static final int COL_PHONE_NUMBER = 0;
    public static final int COL_PHONE_NAME = 1;
    public static final int COL_PHONE_TYPE = 2;

    String selectCol[] = new String[]{
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts._ID};
    String selPhoneCols[] = new String[]{
            Phone.NUMBER,
            Phone.DISPLAY_NAME,
            Phone.TYPE};

    /**
     * Private, so instances come only from getInstance; the context field is assigned there, not
     * here.
     */
    private BlackWhiteService(Context context) {

        super(context);
    }

    /**
     * Only the first call's Context is stored, and a Context passed on any later call is ignored.
     */
    public static BlackWhiteService getInstance(Context cont) {
        if (instance == null) {
            instance = new BlackWhiteService(cont);
            instance.context = cont;
        }
        return instance;
    }

    /**
     * A new DAO is built per call; getNumberString guards against this returning null.
     */
    public List<ContactItemData> getBlackContactList() {
        ContactItemDataDao recDao = new ContactItemDataDao(context);
        List<ContactItemData> list = recDao.getBlackList();
        return list;
    }

    public List<ContactItemData> getWhiteContactList() {
        ContactItemDataDao recDao = new ContactItemDataDao(context);
        List<ContactItemData> list = recDao.getWhiteList();
        return list;
    }

    /**
     * Joins the stored numbers with commas, for example numbers 111 and 222 give "111,222"; a null
     * or empty list gives an empty string.
     */
    public String getNumberString(boolean isBlack) {
        StringBuffer sb = new StringBuffer();
        List<ContactItemData> list;
        if (isBlack) {
            list = getBlackContactList();
        } else {
            list = getWhiteContactList();
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(list.get(i).number);

            }

        }
        return sb.toString();

    }

    /**
     * Unlike delDatas, the phone number and token come from AppSetting rather than parameters; the
     * result is the DAO's delete result, and false on server failure or any exception.
     */
    public boolean delData(ContactItemData data) {
        try {
            String phoneNum = AppSetting.getInstance(context).getPhoneNumber();
            String token = AppSetting.getInstance(context).getToken();
            DorteRixRestRequest req = new DorteRixRestRequest();
            req.setUrl(DorteRixClientConfig.getApiUrl());
            // Any entry whose isBlack flag is false goes out as an allow-list delete.
            if (data.isBlack) {
                req.setRequestCode("714");// 黑名单删除
            } else {
                req.setRequestCode("712");// 白名单删除
            }
            Map<String, String> reqHeaderMap = new HashMap();
            reqHeaderMap.put("devicetype", "1");
            req.setHeaderMap(reqHeaderMap);
            req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
            req.setToken(token);
            req.setPhoneNum(phoneNum);
            // The request body is this single number, with no comma list.
            req.setReqContent(data.number);
            DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
            DorteRixRestResponse resp = httpClient.call(req);
            if (resp != null && resp.isSuccess()) {
                ContactItemDataDao recDao = new ContactItemDataDao(context);
                return recDao.delData(data);

            }
        } catch (Exception ex) {
        }
        return false;

    }

    /**
     * datas.size() is read before the try block, so a null list throws to the caller instead of
     * returning false; an empty list still sends a request with an empty body.
     */
    public boolean delDatas(List<ContactItemData> datas, boolean isBlack, String phoneNumber, String token,
                            String phoneType) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < datas.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(datas.get(i).number);

        }
        String delNumbers = sb.toString();
        try {
            DorteRixRestRequest req = new DorteRixRestRequest();
            req.setUrl(DorteRixClientConfig.getApiUrl());
            if (isBlack) {
                req.setRequestCode("714");// 黑名单删除
            } else {
                req.setRequestCode("712");// 白名单删除
            }
            Map<String, String> reqHeaderMap = new HashMap();
            reqHeaderMap.put("devicetype", "1");
            req.setHeaderMap(reqHeaderMap);
            req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
            req.setToken(token);
            req.setPhoneNum(phoneNumber);
            req.setReqContent(delNumbers);
            DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
            DorteRixRestResponse resp = httpClient.call(req);
            // Local rows are removed only after the server confirms, so a failed call leaves both
            // sides unchanged.
            if (resp != null && resp.isSuccess()) {
                ContactItemDataDao recDao = new ContactItemDataDao(context);
                return recDao.delDatas(datas);

            }
        } catch (Exception ex) {
        }
        return false;

    }

    /**
     * Moves numbers onto the block list: the given allow-list entries are removed on the server
     * and locally first, and the insert runs only if that removal succeeded.
     */
    public boolean insertBlacks(List<ContactItemData> whites, List<ContactItemData> datas, String phoneNumber, String token,
                                String phoneType) {

        // whites goes through delDatas, so a null list throws here before any insert is attempted.
        boolean isSuc = delDatas(whites, false, phoneNumber, token, phoneType);
        if (isSuc) {
            isSuc = insertDatas(datas, true, phoneNumber, token, phoneType);
        }
        return isSuc;
    }

    /**
     * Mirror of insertBlacks: removes the given block-list entries, then adds datas to the allow
     * list only on success.
     */
    public boolean insertWhite(List<ContactItemData> blacks, List<ContactItemData> datas, String phoneNumber, String token,
                               String phoneType) {
        boolean isSuc = delDatas(blacks, true, phoneNumber, token, phoneType);
        if (isSuc) {
            isSuc = insertDatas(datas, false, phoneNumber, token, phoneType);
        }
        return isSuc;
    }

    /**
     * Returns false for a null or empty list without any network call; otherwise returns true as
     * soon as the server accepts, whatever the local inserts do.
     */
    public boolean insertDatas(List<ContactItemData> datas, boolean isBlack, String phoneNumber, String token,
                               String phoneType) {
        if (datas == null || datas.size() == 0) {
            return false;
        }
        try {
            StringBuffer phoneNumbers = new StringBuffer();
            int i = 0;
            for (ContactItemData dt : datas) {
                // The counter puts a comma before every number but the first, so three numbers
                // give "a,b,c".
                if (i != 0) {
                    phoneNumbers.append(",");
                }
                phoneNumbers.append(dt.number);
                i++;

            }

            DorteRixRestRequest req = new DorteRixRestRequest();
            req.setUrl(DorteRixClientConfig.getApiUrl());
            if (isBlack) {
                req.setRequestCode("711");// 黑名单新增接口
            } else {
                req.setRequestCode("713");// 白名单新增接口
            }
            Map<String, String> reqHeaderMap = new HashMap();
            reqHeaderMap.put("devicetype", "1");
            req.setHeaderMap(reqHeaderMap);
            req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
            req.setToken(token);
            req.setPhoneNum(phoneNumber);
            req.setReqContent(phoneNumbers.toString());
            DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
            DorteRixRestResponse resp = httpClient.call(req);
            if (resp != null && resp.isSuccess()) {
                ContactItemDataDao recDao = new ContactItemDataDao(context);
                for (ContactItemData dt : datas) {
                    // Numbers the DAO already reports as present are skipped, so repeats within
                    // datas or earlier stored rows are not inserted twice.
                    if (!recDao.isExits(dt.number)) {
                        recDao.insertData(dt);
                    }
                }
                return true;
            }
        } catch (Exception ex) {
        }
        return false;

    }

    /**
     * Sends the block-list query and then the allow-list query in order; the second runs even if
     * the first fails, but an exception anywhere skips whatever remains.
     */
    public void initData(String phoneNumber, String token, String phoneType) {
        ContactItemDataDao contactDao = new ContactItemDataDao(context);

        try {
            List<ContactItemData> datas = new ArrayList();
            DorteRixRestRequest req = new DorteRixRestRequest();
            req.setUrl(DorteRixClientConfig.getApiUrl());
            // No page parameters are set on this request, so only what the server returns by
            // default is stored.
            req.setRequestCode("715");// 查询屏蔽黑名单(分页查询接口)
            Map<String, String> reqHeaderMap = new HashMap();
            reqHeaderMap.put("devicetype", "1");
            req.setHeaderMap(reqHeaderMap);
            req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
            req.setToken(token);
            req.setPhoneNum(phoneNumber);
            DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
            DorteRixRestResponse resp = httpClient.call(req);

            if (resp != null && resp.isSuccess()) {
                // The class name given to PageInfo matches the DorteRixBlackCallInfo cast applied
                // to each entry below.
                PageInfo pageInfo = new PageInfo(DorteRixBlackCallInfo.class.getName());
                pageInfo.fromDesString(resp.getContent());
                if (resp.getContent() != null) {
                    List<AbstractTomatoXmlEntity> list = pageInfo.getContent();
                    int size = pageInfo.getContent().size();
                    for (int i = 0; i < size; i++) {
                        DorteRixBlackCallInfo sdata = (DorteRixBlackCallInfo) list.get(i);
                        ContactItemData item = new ContactItemData();
                        item.isBlack = true;
                        // The response entries supply only a number here, so the number doubles as
                        // the display name.
                        item.name = sdata.getFromNum();
                        item.number = sdata.getFromNum();
                        datas.add(item);
                    }
                    // Existing numbers are skipped, so running initData again does not duplicate
                    // rows already stored.
                    for (ContactItemData cid : datas) {
                        if (!contactDao.isExits(cid.number)) {
                            contactDao.insertData(cid);
                        }
                    }

                }
            }

            DorteRixRestRequest req1 = new DorteRixRestRequest();
            req1.setUrl(DorteRixClientConfig.getApiUrl());
            req1.setRequestCode("716");// 查询白名单(分页查询接口)
            Map<String, String> reqHeaderMap1 = new HashMap();
            reqHeaderMap1.put("devicetype", "1");
            req1.setHeaderMap(reqHeaderMap1);
            req1.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
            req1.setToken(token);
            req1.setPhoneNum(phoneNumber);
            DorteRixHttpClient httpClient1 = new DorteRixHttpClient(context);
            resp = httpClient1.call(req1);
            if (resp != null && resp.isSuccess()) {
                PageInfo pageInfo = new PageInfo(DorteRixWhiteCallInfo.class
                        .getName());
                pageInfo.fromDesString(resp.getContent());
                if (resp.getContent() != null) {
                    // Clearing removes the block-list items, so they are not inserted again as
                    // allow-list entries.
                    datas.clear();
                    List<AbstractTomatoXmlEntity> list = pageInfo.getContent();
                    int size = pageInfo.getContent().size();
                    for (int i = 0; i < size; i++) {
                        DorteRixWhiteCallInfo sdata = (DorteRixWhiteCallInfo) list.get(i);
                        ContactItemData item = new ContactItemData();
                        // Only isWhite is set; isBlack keeps the ContactItemData default.
                        item.isWhite = true;
                        item.name = sdata.getFromNum();
                        item.number = sdata.getFromNum();
                        datas.add(item);
                    }
                    for (ContactItemData cid : datas) {
                        if (!contactDao.isExits(cid.number)) {
                            contactDao.insertData(cid);
                        }
                    }

                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * This check and the two below query only the local store, never the server.
     */
    public boolean isBlack(String number) {
        ContactItemDataDao recDao = new ContactItemDataDao(context);
        return recDao.isBlackNumber(number);
    }

    public boolean isWhite(String number) {
        ContactItemDataDao recDao = new ContactItemDataDao(context);
        return recDao.isWhiteNumber(number);
    }

    public boolean isInBlackOrWhite(String number) {
        ContactItemDataDao recDao = new ContactItemDataDao(context);
        return recDao.isInBlackOrWhiteNumber(number);
    }

    /**
     * Also clears isSelected on each value, which changes the objects still held in the map; list
     * order follows the map's value iteration.
     */
    @SuppressWarnings("unchecked")
    private List<ContactItemData> castMapToList(
            Map<String, ContactItemData> map) {
        List<ContactItemData> listValue = new ArrayList();

        for (Iterator it = map.values().iterator(); it.hasNext(); ) {
            ContactItemData value = (ContactItemData) it.next();
            value.isSelected = false;
            listValue.add(value);
        }
        return listValue;

    }

    /**
     * The first call queries the phone table with no sort order and caches the result, so later
     * calls return the same list with isSelected reset and ignore their Context argument.
     */
    @SuppressWarnings("unused")
    public List<ContactItemData> getContactList2(Context context) {

        List<ContactItemData> mContactList;
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                contactList.get(i).isSelected = false;

            }
            mContactList = contactList;
            return mContactList;
        }
        mContactList = new ArrayList<ContactItemData>();
        Map<Integer, String> mapPhoneNumbers = new HashMap<Integer, String>();
        final String[] phoneNumberProjection = new String[]{
                Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME, "sort_key"};
        Cursor phonecursor = context.getContentResolver().query(
                Phone.CONTENT_URI, phoneNumberProjection, null, null,
                null);
        if (phonecursor != null) {
            try {
                while (phonecursor.moveToNext()) {
                    // Column positions follow phoneNumberProjection: contact id, number, display
                    // name, sort key.
                    final int contactId = phonecursor.getInt(0);

                    final String phoneNumber = phonecursor.getString(1);

                    final String name = phonecursor.getString(2);
                    final String sortkey = phonecursor.getString(3);
                    // A further number for a known contact is compared only with that contact's
                    // first stored entry; for example numbers A then B give two entries, the
                    // second reusing the first entry's name.
                    if (mapPhoneNumbers.containsKey(contactId)) {
                        for (ContactItemData contact : mContactList) {
                            if (contact.contactId == contactId) {
                                if (phoneNumber.equals(contact.number)) {
                                } else {
                                    String sname = contact.name;
                                    ContactItemData cc = new ContactItemData();
                                    cc.contactId = contactId;
                                    cc.name = sname;
                                    cc.number = phoneNumber;
                                    cc.pinyin = sortkey;
                                    mContactList.add(cc);
                                }
                                break;
                            }
                        }
                        // The continue skips the block below, which handles only the first row
                        // seen for each contact id.
                        continue;
                    }
                    if (!mapPhoneNumbers.containsKey(contactId)) {
                        mapPhoneNumbers.put(contactId, phoneNumber);
                        ContactItemData contact = new ContactItemData();
                        contact.contactId = contactId;
                        contact.name = name;
                        contact.number = phoneNumber;
                        contact.pinyin = sortkey;
                        mContactList.add(contact);
                    }
                }
            } catch (Exception ex) {
                Log.d("contact", ex.toString());
            } finally {
                phonecursor.close();
            }
        }

        // The list is cached even when the cursor was null, so an empty result is also kept for
        // later calls.
        contactList = mContactList;
        return mContactList;
    }

    /**
     * Builds a fresh list on every call, uncached, sorted by sort_key with localized collation.
     */
    public List<ContactItemData> getContactList3(Context context) {
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        String[] projection =
                {
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        Phone.NUMBER, "sort_key"
                };
        List<ContactItemData> mContactList = new ArrayList<ContactItemData>();
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
        Map<String, String> mapPhoneNumbers = new HashMap<String, String>();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    List<Map<String, String>> phoneNumbers = new ArrayList<Map<String, String>>();
                    cursor.moveToFirst();
                    for (int counter = 0; counter < cursor.getCount(); counter++) {
                        cursor.moveToPosition(counter);
                        String name = cursor.getString(1);
                        String number = cursor.getString(2);
                        // Normalizes the number step by step; for example "+86 (10) 1234-5678"
                        // loses "-", then "+86", then "(", ")" and spaces, giving "1012345678".
                        // Removing "+86" before "+" keeps the 86 from being left behind, and "+86"
                        // is stripped wherever it appears, not only at the start.
                        number = number.replace("-", "");
                        number = number.replace("+86", "");
                        number = number.replace("+", "");
                        number = number.replace("(", "");
                        number = number.replace(")", "");
                        number = number.replace(" ", "");
                        String sortKey = cursor.getString(3);
                        int contactId = cursor.getInt(0);
                        // The key joins name and normalized number, so the same number under two
                        // names is kept twice, while formatting variants of one number under one
                        // name collapse to one entry.
                        if (!mapPhoneNumbers.containsKey(name + number)) {
                            mapPhoneNumbers.put(name + number, number);
                            ContactItemData contact = new ContactItemData();
                            contact.contactId = contactId;
                            contact.name = name;
                            contact.number = number;
                            contact.pinyin = sortKey;
                            mContactList.add(contact);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mContactList;

    }

}
