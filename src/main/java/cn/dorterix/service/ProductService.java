/*
 * Wraps the ringtone, voice mail and purchase calls of a REST API and mirrors their results into
 * local DAOs and AppSetting. Most network methods follow one path: check connectivity, build a
 * POST DorteRixRestRequest with a request code, token and phone number, call DorteRixHttpClient,
 * then on success parse the response content through PageInfo or an entity's fromDesString.
 * Several methods treat response code "03" by setting a token-disabled flag for either the "sim2"
 * slot or the primary one. All methods share the Context held by a single lazily created instance,
 * and the two download methods write fetched audio to a caller-given file path.
 */
package cn.dorterix.service;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorvirio.frameowrk.core.util.StringUtil;
import mobi.lorvirio.tomato.restclient.androidpo.BuyedProductData;
import mobi.lorvirio.tomato.restclient.androidpo.CatalogData;
import mobi.lorvirio.tomato.restclient.androidpo.RingData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.BuyedProductDataDao;
import mobi.lorvirio.tomato.restclient.dao.CatalogDataDao;
import mobi.lorvirio.tomato.restclient.dao.RingDataDao;
import mobi.lorvirio.tomato.restclient.dao.SceneDataDao;
import mobi.lorvirio.tomato.restclient.http.DorteRixHttpClient;
import mobi.lorvirio.tomato.restclient.po.AbstractTomatoXmlEntity;
import mobi.lorvirio.tomato.restclient.po.DorteRixMyRing;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestRequest;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixRing;
import mobi.lorvirio.tomato.restclient.po.DorteRixRingCatalog;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.po.PageInfo;
import mobi.lorvirio.tomato.restclient.service.BaseService;
import mobi.lorvirio.tomato.restclient.util.HttpUpDownUtil;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class ProductService extends BaseService {

	private final String TAG = "ProductService";

	/**
	 * Shared instance; it is created on the first getInstance call and never replaced.
	 */
	private static ProductService instance = null;

	/**
	 * Used by every DAO, HTTP client, connectivity check and AppSetting lookup in this class. It
	 * is set only once, so it always belongs to the first caller of getInstance.
	 */
	private Context context = null;

	/**
	 * @return used to instance a member that extend from this class
	 */
	public static ProductService getInstance(Context cont) {
		// Only the first call creates the instance. Later calls ignore their Context argument and
		// return the same object, which still holds the first caller's context.
		if (instance == null) {
			instance = new ProductService(cont);
			// The field is assigned after construction because the constructor only passes the
			// Context on to BaseService.
			instance.context = cont;
		}
		return instance;
	}

	private ProductService(Context context) {
		super(context);
	}

	/**
	 * 获取彩铃所属类别
	 */
	public List<CatalogData> getType() {
		List<CatalogData> catList = null;
		// When offline, this returns null instead of a list, so callers can tell "no network"
		// apart from "request failed".
		if (!Utils.checkNetWork(context)) {
			return null;
		}
		String phoneNum = AppSetting.getInstance(context)
				.getPhoneNumber();
		String token = AppSetting.getInstance(context).getToken();
		// The list is created before the call, so a null or unsuccessful response returns an empty
		// list, not null.
		catList = new ArrayList<CatalogData>();
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("803");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNum);
		CatalogDataDao catalogDao = new CatalogDataDao(context);
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		if (resp != null && resp.isSuccess()) {
			// PageInfo is given the entity class name so that fromDesString can build
			// DorteRixRingCatalog items from the content.
			PageInfo pageInfo = new PageInfo(
					DorteRixRingCatalog.class.getName());
			pageInfo.fromDesString(resp.getContent());
			List<AbstractTomatoXmlEntity> catalogList = pageInfo.getContent();
			for (int i = 0; i < catalogList.size(); i++) {
				DorteRixRingCatalog mTomataoRingCatalog = (DorteRixRingCatalog) catalogList
						.get(i);
				CatalogData catalog = new CatalogData();
				catalog.catalogName = mTomataoRingCatalog.getCatalogName();
				catalog.catalogId = mTomataoRingCatalog.getId();
				catList.add(catalog);
				// Every catalog is added to the returned list, but it is inserted into the local
				// table only when its id is not stored yet. This keeps repeated calls from making
				// duplicate rows.
				if (!catalogDao.isSaveByCatalogId(catalog.catalogId)) {
					catalogDao.insertCatalog(catalog);
				}
			}
		}
		return catList;
	}

	/**
	 * 根据栏目分页获取彩铃
	 * 
	 * @param pageNo
	 *            当前页码
	 * @param catalogId
	 *            栏目ID
	 */
	public List<AbstractTomatoXmlEntity> getRingList(int pageNo, String catalogId) {
		List<AbstractTomatoXmlEntity> list = null;
		// Checks connectivity with HttpUpDownUtil rather than Utils.checkNetWork. Offline,
		// unsuccessful or throwing calls all leave the list null.
		if (HttpUpDownUtil.isNetworkAvailable(context)) {
			try {
				String phoneNum = AppSetting.getInstance(context).getPhoneNumber();
				String token = AppSetting.getInstance(context).getToken();
				DorteRixRestRequest req = new DorteRixRestRequest();
				req.setUrl(DorteRixClientConfig.getApiUrl());
				req.setRequestCode("804");
				Map<String, String> reqHeaderMap = new HashMap<String, String>();
				reqHeaderMap.put("devicetype", "1");
				req.setHeaderMap(reqHeaderMap);
				req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
				req.setToken(token);
				PageInfo reqPageInfo = new PageInfo(
						DorteRixRingCatalog.class.getName());
				reqPageInfo.setNumber(pageNo);
				// Asks for 20 rings per page. getAllRingFromNetByCid sends the same request code
				// with a page size of 15.
				reqPageInfo.setSize(20);
				reqPageInfo.setReqContent(catalogId);
				req.setPhoneNum(phoneNum);
				req.setData(reqPageInfo);
				DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
				DorteRixRestResponse resp = httpClient.call(req);
				// A null response returns at once; an unsuccessful one falls through and returns
				// the null list.
				if (resp == null) {
					return null;
				}
				if (resp.isSuccess()) {
					PageInfo pageInfo = new PageInfo(DorteRixRing.class.getName());
					pageInfo.fromDesString(resp.getContent());
					list = pageInfo.getContent();
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * 
	 * 根据栏目、分页号获取某一栏目下的所有彩铃
	 * 
	 * @param pageNo,catalogId
	 */

	public List<RingData> getAllRingFromNetByCid(int pageNo, String catalogId) {
		// Returns null when offline, when the response is null or unsuccessful, or when any
		// exception is thrown. It returns an empty list when the call succeeds with no items.
		List<RingData> list = null;
		if(!Utils.checkNetWork(context)) {
			return null;
		}
		RingDataDao ringDao = new RingDataDao(context);
		try {
			// Unlike getRingList, this request sets no token and no phone number.
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("804");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);
			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			PageInfo reqPageInfo = new PageInfo(
					DorteRixRingCatalog.class.getName());
			reqPageInfo.setNumber(pageNo);
			reqPageInfo.setSize(15);
			reqPageInfo.setReqContent(catalogId);
			req.setData(reqPageInfo);
			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			if (resp != null && resp.isSuccess()) {
				PageInfo pageInfo = new PageInfo(DorteRixRing.class.getName());
				pageInfo.fromDesString(resp.getContent());
				List<AbstractTomatoXmlEntity> items = pageInfo.getContent();
				list = new ArrayList<RingData>();
				// The null and size checks keep a successful response with no content from
				// failing. The empty list built just above is then returned.
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						DorteRixRing ring = (DorteRixRing) items.get(i);
						RingData data = new RingData();
						data.flag = ring.getFlag();
						data.expDate = ring.getExpDate();
						data.price = ring.getPrice();
						data.currentPrice = ring.getCurrentPrice();
						data.title = ring.getRingName();
						data.ringId = ring.getRingId();
						data.sId = ring.getId();
						data.catalogId = ring.getCatalogId();
						data.soundURL = ring.getListenUrlAddress();
						data.isFree = ring.getIsFree();
						// Each ring is cached through RingDataDao only if isExits reports it
						// absent. The ring is still added to the returned page either way.
						if (!ringDao.isExits(data))
							ringDao.insertRing(data);
						list.add(data);
					}
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a bad cast of a parsed item, discards the rings gathered so
			// far and returns null, even if some were already inserted into the database.
			list = null;
		}
		return list;
	}


	/**
	 * 获取已设置过彩铃的彩铃订单
	 */
	public Map<Long, SceneData> getSettedShopRec() {
		// Builds the map locally from SceneService with no network call, and never returns null. A
		// null scene list gives an empty map.
		Map<Long, SceneData> buyedMap = new HashMap<Long, SceneData>();
		List<SceneData> list = SceneService.getInstance(context)
				.getAllSNoVipScene();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Keyed by ringId, so if two scenes share a ring, the one later in the list wins.
				buyedMap.put(list.get(i).ringId, list.get(i));
			}
			return buyedMap;
		} else {
			return buyedMap;
		}
	}

	/**
	 * 获取已购买彩铃的彩铃订单
	 */
	public boolean getBuyedShopRec(String phoneNumber,
			String token, String phoneType) {
		// The result is true only when the server reports success. A "03" response or any other
		// failure leaves it false.
		boolean flag = false;
		if(!Utils.checkNetWork(context)) {
			return flag;
		}
		Map<Long, SceneData> buyedMap = new HashMap<Long, SceneData>();
		try {
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("704");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);
			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(phoneNumber);

			BuyedProductDataDao buyDao = new BuyedProductDataDao(context);
			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			// Response code "03" marks the token as disabled: for the second slot when phoneType
			// is "sim2", otherwise for the primary one.
			if (resp != null && "03".equals(resp.getResponseCode())) {
				if ("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2 (true);
				}else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			} 
			if (resp != null && resp.isSuccess()) {
				// The flag is set before parsing, so a later exception in parsing or in the DAO
				// still makes the method return true.
				flag = true;
				PageInfo pageInfo = new PageInfo(DorteRixMyRing.class.getName());
				pageInfo.fromDesString(resp.getContent());
				if (pageInfo.getContent() != null) {
					for (int i = 0; i < pageInfo.getContent().size(); i++) {
						DorteRixMyRing ring = (DorteRixMyRing) pageInfo
								.getContent().get(i);
						BuyedProductData product = new BuyedProductData();
						// Rows synced from the server get recordType 1 and keep the expiry date
						// and listen URL, which buyRing does not store.
						product.recordType = 1;
						product.phoneNumber = phoneNumber;
						product.ringId = ring.getRingId();
						product.title = ring.getRingName();
						product.date = ring.getExpDate();
						product.soundURL = ring.getListenUrlAddress();
						// Checks by ring id and phone number before inserting, so each number
						// keeps one local row per purchased ring.
						if (!buyDao.isHaveBuyProduct(ring.getRingId(),
								phoneNumber)) {
							buyDao.addHaveBuyedProduct(product);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Downloads the whole body into memory, then writes it to path. It returns path on success and
	 * null when offline, on download failure, on an empty result or on a write error.
	 */
	public String downloadRing(String url, String path) {
		String localPath = null;
		if(!Utils.checkNetWork(context)){
			return localPath;
		}
		byte[] returnData = null;
		try {
			// Any exception from the download is turned into a null return.
			returnData = HttpUpDownUtil.downWithGetMethodByte(url, null);
		} catch (Exception e) {
			return null;
		}
		if (null == returnData) {
			return null;
		}
		FileOutputStream fileOutputStream = null;

		try {
			fileOutputStream = new FileOutputStream(path);
			fileOutputStream.write(returnData);
			fileOutputStream.flush();
			// localPath is set only after the write and flush succeed, so a failing write returns
			// null.
			localPath = path;
		} catch (Exception e) {
			localPath = null;
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return localPath;
	}

	/**
	 * 根据音乐地址，下载对应的音乐文件
	 * 
	 * @param url
	 * @param path
	 */
	public String downloadSceneRing(String url, String path) {
		if(!Utils.checkNetWork(context)){
			return null;
		}
		FileOutputStream fileOutputStream = null;
		// Streams the body through a 10 KB buffer instead of holding the whole file in memory like
		// downloadRing.
		byte[] buff = new byte[1024 * 10];
		HttpURLConnection conn = null;
		try {
			URL targetUrl = new URL(url);
			conn = (HttpURLConnection) targetUrl
					.openConnection();
			fileOutputStream = new FileOutputStream(path);
			while (true) {
				// HttpURLConnection throws an IOException here for error status codes, which the
				// catch below turns into a null return.
				int count = conn.getInputStream().read(buff);
				if (count == -1) { // 当读取到流的结尾时，读取完成
					break;
				}
				fileOutputStream.write(buff, 0, count); // 写数据到文件系统
				// Flushes after each chunk, so the bytes already read reach the file even if a
				// later read fails.
				fileOutputStream.flush();
			}
			// The finally block still runs after this return and disconnects and closes the file.
			return path;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据情景模式id，获取彩铃详情，含试听地址
	 * 
	 * @param scene
	 */
	public DorteRixRing getRingDetail(SceneData scene, String token,
			String phoneType) {
		// Returns the parsed ring only on success. When offline, on failure or on an exception it
		// returns null and leaves the scene unchanged.
		DorteRixRing respRing = null;
		SceneDataDao sceneDao = new SceneDataDao(context);
		if(Utils.checkNetWork(context)) {
			try {
				DorteRixRestRequest req = new DorteRixRestRequest();
				req.setUrl(DorteRixClientConfig.getApiUrl());
				req.setRequestCode("808");
				Map<String, String> reqHeaderMap = new HashMap<String, String>();
				reqHeaderMap.put("devicetype", "1");
				req.setHeaderMap(reqHeaderMap);
				req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
				req.setToken(token);
				req.setPhoneNum(scene.phoneNumber);
				// The scene's numeric ringId is sent as a string in the request content; for
				// example, ringId 42 becomes "42".
				req.setReqContent(StringUtil.toString(Long.valueOf(scene.ringId)));
				DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
				DorteRixRestResponse resp = httpClient.call(req);
				if (resp != null && resp.isSuccess()) {
					respRing = new DorteRixRing();
					respRing.fromDesString(resp.getContent());
					// Updates the caller's SceneData in place with the listen URL and saves it, so
					// the caller's object and the database match afterwards.
					scene.soundUrl = respRing.getListenUrlAddress();
					sceneDao.updateScenItem(scene);
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
		return respRing;
	}

	/**
	 * 购买彩铃
	 * 
	 * @param ring
	 */
	public DorteRixRestResponse buyRing(DorteRixRing ring, String number,
			String token) {
		// The raw response is returned even when unsuccessful, so callers can read its code and
		// message. It is null only when offline, when the client returns null, or when an
		// exception is thrown before the call ends.
		DorteRixRestResponse resp = null;
		if (!HttpUpDownUtil.isNetworkAvailable(context)) {
			return null;
		}
		try {
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("805");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);
			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(number);
			// The whole ring entity is sent as the request data.
			req.setData(ring);
			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			resp = httpClient.call(req);
			BuyedProductDataDao buyDao = new BuyedProductDataDao(context);
			// The local purchase record uses ring.getRingId() as its ringId and sets no recordType,
			// date or soundURL, unlike the rows written by getBuyedShopRec.
			if (resp != null && resp.isSuccess()) {
				BuyedProductData buyProduct = new BuyedProductData();
				buyProduct.ringId = ring.getRingId();
				buyProduct.title = ring.getRingName();
				buyProduct.phoneNumber = number;
				buyDao.addHaveBuyedProduct(buyProduct);
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return resp;
	}

	/**
	 * 是否开启语音信箱功能
	 * 
	 * @param flag
	 */
	public boolean switchVoiceMail(String phoneNumber, String token,
			String phoneType, boolean flag) {
		if(!Utils.checkNetWork(context)) {
			return false;
		}
		// Unlike most requests here, this one sends no devicetype header.
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("708");
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNumber);
		// Sends "1" for true and "0" for false.
		req.setReqContent(flag ? "1" : "0");
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		if (resp != null && "03".equals(resp.getResponseCode())) {
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2 (true);
			}else {
				AppSetting.getInstance(context).setTokenDisable(true);
			}
			
		}
		// A "03" response sets the disable flag and also makes this return false, since it is not
		// a success.
		return (resp != null && resp.isSuccess());
	}

	/**
	 * Sends the same request as switchVoiceMail, but reads the phone number from getPhoneNumber2
	 * and the token from getToken. It does not handle response code "03".
	 */
	public boolean switchVoiceMail2(boolean flag) {
		if (!HttpUpDownUtil.isNetworkAvailable(context)) {
			return false;
		}
		String phoneNum = AppSetting.getInstance(context)
				.getPhoneNumber2();
		String token = AppSetting.getInstance(context).getToken();
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("708");
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNum);
		req.setReqContent(flag ? "1" : "0");

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		return (resp != null && resp.isSuccess());
	}

	/**
	 * 获取语音邮箱彩铃余额
	 */
	public boolean getMoreVmBalance(String number, String token,
			String whichCard) {
		// True only on a successful response. The balance values are then saved to AppSetting for
		// the card chosen by whichCard.
		boolean success = false;
		if(!Utils.checkNetWork(context)) {
			return success;
		}
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("915");
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(number);
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		if (resp != null && resp.isSuccess()) {
			DorteRixUser user = new DorteRixUser();
			user.fromDesString(resp.getContent());
			if (user != null) {
				// "sim2" writes the second set of balance settings; any other value, including
				// null, writes the primary set.
				if ("sim2".equals(whichCard)) {
					AppSetting.getInstance(context).setVmTotalBalance2
					        (user.getVmBalance());
					AppSetting.getInstance(context).setVmBalanceUsed2
                            (user.getVmBalanceUse());
				}else {
					AppSetting.getInstance(context).setVmTotalBalance
					(user.getVmBalance());
			AppSetting.getInstance(context).setVmBalanceUsed
			(user.getVmBalanceUse());
				}
			}
			success = true;
		}else if (resp != null) {
			// Unsuccessful responses only print the server message; no setting is changed.
			System.out.println(resp.getResponseMsg());
		}
		return success;
	}

	/**
	 * 购买语音邮箱
	 */
	public DorteRixUser buyVipService(String number, String token,
			String numType) {
		// Returns the parsed user on success, otherwise null. When offline, nothing is sent.
		DorteRixUser user = null;
		if(!Utils.checkNetWork(context)) {
			return user;
		}
		try {
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("905");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);
			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(number);
			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			// Same "03" token-disable handling as getBuyedShopRec and switchVoiceMail, keyed on
			// numType.
			if (resp != null && "03".equals(resp.getResponseCode())) {
					if ("sim2".equals(numType)) {
						AppSetting.getInstance(context).setTokenDisable2 (true);
					}else {
						AppSetting.getInstance(context).setTokenDisable(true);
					}
			}
			if (resp != null && resp.isSuccess()) {
				user = new DorteRixUser();
				user.fromDesString(resp.getContent());
				if (user != null) {
					// Stores the purchased balance for the card chosen by numType, matching the
					// branch in getMoreVmBalance.
					if ("sim2".equals(numType)) {
						AppSetting.getInstance(context).setVmTotalBalance2
                        (user.getVmBalance());
						AppSetting.getInstance(context).setVmBalanceUsed2
						(user.getVmBalanceUse());
					} else {
						AppSetting.getInstance(context).setVmTotalBalance
						(user.getVmBalance());
					  AppSetting.getInstance(context).setVmBalanceUsed
					  (user.getVmBalanceUse());
					}
				}
			}
		} catch (Exception e) {
			// A parse or settings error drops a user that was already built, so callers see null.
			user = null;
		}
		return user;
	}

	/**
	 * Reads only the local cache that getAllRingFromNetByCid fills; no connectivity check or
	 * network call is made.
	 */
	public List<RingData> getAllRingsFromDb(long catalogId) {
		RingDataDao ringDao = new RingDataDao(context);
		return ringDao.getAllRingsFromDb(catalogId);
	}
}
