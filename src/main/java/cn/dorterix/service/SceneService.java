/*
 * Keeps scene records in step between a remote REST API and the local database behind
 * SceneDataDao, and offers local-only queries over those records. Each write method checks the
 * network, builds a POST DorteRixRestRequest with a request code and a devicetype header, and
 * sends it through DorteRixHttpClient. Only after a successful response does it insert, update or
 * delete the local record, so the database follows the server and not the reverse. A response code
 * of "03" marks the token disabled in AppSetting, using the second flag when phoneType is "sim2"
 * and the first otherwise. Any exception inside a request is caught and turns into a false, or a
 * null list, result.
 */
package cn.dorterix.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.SceneDataDao;
import mobi.lorvirio.tomato.restclient.http.DorteRixHttpClient;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestRequest;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixRing;
import mobi.lorvirio.tomato.restclient.po.DorteRixRingOrder;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.po.PageInfo;
import mobi.lorvirio.tomato.restclient.service.BaseService;
import mobi.lorvirio.tomato.restclient.util.HttpUpDownUtil;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class SceneService extends BaseService {

	/**
	 * Single shared instance, created on the first getInstance call and kept from then on.
	 */
	private static SceneService instance;
	/**
	 * Context from the first getInstance call. Later calls with another context do not replace it.
	 * It is used for DAOs, AppSetting, network checks and broadcasts.
	 */
	private Context context;

	public static SceneService getInstance(Context context) {
		if (instance == null) {
			instance = new SceneService(context);
			// Set after construction because the constructor only hands the context to
			// BaseService.
			instance.context = context;
		}

		return instance;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private SceneService(Context context) {
		super(context);
	}

	/**
	 * 根据当前的时间和记录的时间查看时间过了多久 若未传入记录时间，就取当前时间
	 * 
	 * @param oldInput
	 * @return
	 */
	public long getLastTime(Date oldInput) {
		// 若未传入记录时间，就取当前时间
		Date old = (oldInput == null) ? new Date() : oldInput;

		// The Calendar only converts to milliseconds, so the result equals the difference of the
		// two Date getTime values.
		Calendar c = Calendar.getInstance();
		c.setTime(old);

		long oldInMills = c.getTimeInMillis();

		Date dt = new Date();
		c.setTime(dt);

		long nowInMills = c.getTimeInMillis();

		// Elapsed milliseconds, positive when old lies in the past. Example: a record 90 seconds
		// old gives 90000. A null input gives about 0.
		return nowInMills - oldInMills;
	}

	/**
	 * 不经过网络，直接在本地更新场景的开关状态
	 * 
	 * @param sceneData
	 * @param enable
	 * @return
	 */
	public boolean setSceneDataWithoutNet(SceneData sceneData, boolean enable) {

		// Changes the caller's object before saving. No request is sent, so the server keeps its
		// previous on/off state. The result is the DAO's update result.
		sceneData.isEnabled = enable;

		SceneDataDao sceneDao = new SceneDataDao(context);
		return sceneDao.updateScenItem(sceneData);
	}

	/**
	 * Switches one scene on or off on the server, then saves the same SceneData locally. When
	 * enabling, it gives the scene a start of now and an end set by the global scene duration.
	 */
	public boolean setSceneStatus(SceneData sceneData, String token,
			String phoneType, boolean enable) {

		// 检查是否有网络
		if (!HttpUpDownUtil.isNetworkAvailable(context)) {
			// Without a network, returns before sceneData is touched.
			return false;
		}

		sceneData.isEnabled = enable;
		Calendar c = Calendar.getInstance();
		sceneData.realStartTime = c.getTime(); // 立即开始
		// Duration in hours as a float, read from AppSetting.
		float during = AppSetting.getInstance(context).getGlobeSceneTime(); // 场景持续时间
		// 拆分数值的小时与分钟
		int wholeHours = (int) Math.floor(during);
		// Only whole hours are added here; the fraction is handled just below.
		c.add(Calendar.HOUR, (int) during); // 结束时间
		// A fraction above 0.1 adds exactly 30 minutes. Example: 2.5 gives +2h30m, 1.75 gives
		// +1h30m, and 2.05 gives +2h only.
		if ((during - wholeHours) > 0.1) {
			c.add(Calendar.MINUTE, 30); // 加半小时
		}
		sceneData.realEndTime = c.getTime();

		// Stays false unless the server reports success. The local update runs outside the try, so
		// a DAO exception is not caught here.
		boolean isSuc = false;
		try {
			sceneData.isEnabled = enable; // 开启

			DorteRixRestRequest req = new DorteRixRestRequest();
			
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("706");

			Map<String,String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);

			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(sceneData.phoneNumber);

			DorteRixRingOrder order = new DorteRixRingOrder();
			order.setId(sceneData.sId);
			order.setOn(sceneData.isEnabled);
			// A disabling request carries the id and flags but no start or end time.
			if (sceneData.isEnabled) { // 开启的时候才设置时间
				order.setStartTime(sceneData.realStartTime);
				order.setEndTime(sceneData.realEndTime);
			}
			DorteRixRing ring = new DorteRixRing();
			ring.setId(sceneData.ringId);
			order.setRing(ring);
			order.setOrderName(sceneData.title);
			order.setVip(sceneData.isVip);
			order.setFlag(sceneData.sysType);
			order.setRepeatDay(sceneData.repeat);
			order.setAllDay(sceneData.isFullDay);
			order.setRingId(sceneData.ringId);
			
			// Any vipNumbers value other than null, "" or "*" is sent as the called numbers.
			// Otherwise "*" is sent. isVip is set here after order.setVip has already taken the
			// earlier value, so only the saved local record sees that change.
			if(sceneData.vipNumbers!=null && !"".equals(sceneData.vipNumbers) && !"*".equals(sceneData.vipNumbers)) {
				sceneData.isVip = true;
				order.addCalledNums(sceneData.vipNumbers);
			} else {
				order.addCalledNums("*");
			}
			  
			req.setData(order);
			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			/*
			* token验证是否过期
			*/
			if(resp!=null && "03".equals(resp.getResponseCode())) {
				if("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2(true);
				} else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}
			
			/*
			 * 打开网络正常
			 */
			if (resp != null && resp.isSuccess()) {
				isSuc = true;
			}
		} catch (Exception e) {
		}

		// The local record is written only after server success, and the method returns the DAO's
		// own result.
		if (isSuc) {
			SceneDataDao sceneDao = new SceneDataDao(context);

			return sceneDao.updateScenItem(sceneData);
		}

		return false;
	}

	/**
	 * Turns off every scene in list with one request, then marks them all disabled locally.
	 */
	public boolean closeAllOpenScene(String phoneNumber, String token,
			String phoneType, List<SceneData> list) {
		if (!HttpUpDownUtil.isNetworkAvailable(context)) {
			return false;
		}
		SceneDataDao sceneDao = new SceneDataDao(context);

		try {
			String idList = "";
			// Clears each scene's flag and joins the sIds with commas. Example: ids 3, 7, 9 become
			// "3,7,9". An empty list sends "".
			for (SceneData data : list) {

				data.isEnabled = false;
				if (idList.equals("")) {
					idList += data.sId;
				} else {
					idList = idList + "," + data.sId;
				}
			}
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());

			req.setRequestCode("709"); // 一次关闭多个场景

			Map<String,String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);

			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(phoneNumber);
			// The id string goes as raw request content, not as an order object.
			req.setReqContent(idList);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			/*
			* token验证是否过期
			*/
			if(resp!=null && "03".equals(resp.getResponseCode())) {
				if("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2(true);
				} else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}
			
			/*
			 * 打开网络正常
			 */
			if (resp != null && resp.isSuccess()) {
				// The DAO result is not checked, so true means the server accepted the request.
				sceneDao.updateScenItems(list);
				return true;
			}
		} catch (Exception e) {
		}
		
		return false;
	}

	/**
	 * Turns off the scenes in list, then turns on sceneData. It makes two requests: the same bulk
	 * request as closeAllOpenScene, then setSceneStatus with true. The result is that of the
	 * second call.
	 */
	public boolean switchSeceneStatusEnable(SceneData sceneData, String token,
			String phoneType, List<SceneData> list) {
		if (!HttpUpDownUtil.isNetworkAvailable(context)) {
			return false;
		}
		SceneDataDao sceneDao = new SceneDataDao(context);

		try {
			String idList = "";
			for (SceneData data : list) {

				data.isEnabled = false;
				if (idList.equals("")) {
					idList += data.sId;
				} else {
					idList = idList + "," + data.sId;
				}
			}
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());

			req.setRequestCode("709");

			Map<String,String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);

			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			// The phone number comes from sceneData, not from the scenes being closed.
			req.setPhoneNum(sceneData.phoneNumber);
			req.setReqContent(idList);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			/*
			* token验证是否过期
			*/
			if(resp!=null && "03".equals(resp.getResponseCode())) {
				if("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2(true);
				} else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}
			
			/*
			 * 打开网络正常
			 */
			if (resp != null && resp.isSuccess()) {
				// The closed scenes are saved before enabling. If the enabling call then fails,
				// they stay off both on the server and locally.
				sceneDao.updateScenItems(list);
				sceneData.isEnabled = true;
				return setSceneStatus(sceneData, token, phoneType, true);
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Like switchSeceneStatusEnable, but takes an already joined, comma-separated id string. It
	 * saves none of the closed scenes locally; only sceneData is saved, through setSceneStatus.
	 */
	public boolean switchSeceneStatusEnable2(SceneData sceneData, String token,
			String phoneType, String sids) {
		if (!HttpUpDownUtil.isNetworkAvailable(context)) {
			return false;
		}
		new SceneDataDao(context);

		try {

			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());

			req.setRequestCode("709");

			Map<String,String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);

			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(sceneData.phoneNumber);
			// sids is sent unchanged, so the caller must supply the comma-separated form.
			req.setReqContent(sids);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			/*
			* token验证是否过期
			*/
			if(resp!=null && "03".equals(resp.getResponseCode())) {
				if("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2(true);
				} else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}
			
			/*
			 * 打开网络正常
			 */
			if (resp != null && resp.isSuccess()) {
				sceneData.isEnabled = true;
				return setSceneStatus(sceneData, token, phoneType, true);
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 删除场景
	 * 
	 * @param phoneNumber
	 * @param token
	 * @param sceneData
	 * @return
	 */
	public boolean deleteScene(String phoneNumber, String token,
			String phoneType, SceneData sceneData) {
		if (!HttpUpDownUtil.isNetworkAvailable(context)) {
			return false;
		}
		boolean isSuc = false;
		try {
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());

			req.setRequestCode("707");

			Map<String,String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);

			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(sceneData.phoneNumber);

			DorteRixRingOrder order = new DorteRixRingOrder();
			// Only the scene id is sent for deletion.
			order.setId(sceneData.sId);
			req.setData(order);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			/*
			* token验证是否过期
			*/
			if(resp!=null && "03".equals(resp.getResponseCode())) {
				if("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2(true);
				} else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}
			
			/*
			 * 打开网络正常
			 */
			if (resp != null && resp.isSuccess()) {
				isSuc = true;
			}
		} catch (Exception e) {
		}

		// Removes the local row only after the server confirmed the delete, and returns the DAO
		// result.
		if (isSuc) {
			SceneDataDao sceneDao = new SceneDataDao(context);
			return sceneDao.deleteSceneItem(sceneData);
		}

		return false;
	}

	/**
	 * Local-only update with no request; the DAO result is returned unchanged.
	 */
	public boolean updateSceneData2(SceneData sceneData) {
		SceneDataDao sceneDao = new SceneDataDao(context);

		return sceneDao.updateScenItem(sceneData);
	}

	/**
	 * Passes straight through to the DAO query for enabled non-VIP scenes matched against
	 * sceneData.
	 */
	public List<SceneData> getIntersectSceneData(SceneData sceneData) {

		SceneDataDao sceneDao = new SceneDataDao(context);

		// 获取需要检测的场景
		return sceneDao.getCurrentEnableNoVipData(sceneData);
	}

	/**
	 * 自定义的
	 * 
	 * @return
	 */
	public List<SceneData> getCustomScene(String phoneNumber) {
		SceneDataDao sceneDao = new SceneDataDao(context);

		return sceneDao.getCustomeSceneItem(phoneNumber);
	}

	/**
	 * 系统提供的
	 * 
	 * @return
	 */
	public List<SceneData> getSYSScene(String phoneNumber) {
		SceneDataDao sceneDao = new SceneDataDao(context);

		return sceneDao.getSYSSceneItem(phoneNumber);
	}

	public List<SceneData> getAllSNoVipScene() {
		SceneDataDao sceneDao = new SceneDataDao(context);

		return sceneDao.getAllSNoVipScene();
	}

	public List<SceneData> getAllScenes(String phoneNumber) {
		SceneDataDao sceneDao = new SceneDataDao(context);

		return sceneDao.getAllSceneItem(phoneNumber);
	}

	public int getRecSeceneCount(String number) {
		SceneDataDao sceneDao = new SceneDataDao(context);

		return sceneDao.getRecSeceneCount(number);
	}

	/**
	 * First element of the DAO list, or null when the list is null or empty.
	 */
	public SceneData getCurrentEnableNoVip(SceneData sceneData) {

		SceneDataDao sceneDao = new SceneDataDao(context);

		// 获取一个在运行的(非vip)场景
		List<SceneData> list = sceneDao.getCurrentEnableNoVipData(sceneData);

		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Same first-or-null rule, using the DAO query that takes no arguments.
	 */
	public SceneData getCurrentEnableNoVip() {

		SceneDataDao sceneDao = new SceneDataDao(context);

		// 获取一个在运行的(非vip)场景
		List<SceneData> list = sceneDao.getCurrentEnableNoVipData();

		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	// 某一号码的
	public SceneData getCurrentEnableNoVip(String number) {

		SceneDataDao sceneDao = new SceneDataDao(context);

		// 获取一个在运行的(非vip)场景
		List<SceneData> list = sceneDao.getCurrentEnableNoVipData(number);

		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Returns the DAO list as is, which may be null or empty.
	 */
	public List<SceneData> getVips(String phoneNumber) {

		SceneDataDao sceneDao = new SceneDataDao(context);

		// 获取vip完整的场景(可能是全天有用的，可能是当前特定时间有用的)
		List<SceneData> list = sceneDao.getVIPSceneData(phoneNumber);

		return list;
	}

	/**
	 * Creates a scene on the server with request code "801", then inserts it locally using the id
	 * the server returns. The order is always sent switched off, and carries no id. There is no
	 * network check first; a failed call ends in a caught exception or an unsuccessful response,
	 * and the result is false.
	 */
	public boolean insertSceneData(SceneData sceneData, String token,
			String phoneType) {

		boolean isSuc = false;
		try {
			DorteRixRestRequest req = new DorteRixRestRequest();
			DorteRixRingOrder order = new DorteRixRingOrder();
			DorteRixRing ring = new DorteRixRing();

			req.setToken(token);
			req.setPhoneNum(sceneData.phoneNumber);
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("801");

			Map<String,String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);

			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);

			ring.setId(sceneData.ringId);
			order.setRing(ring);
			order.setOrderName(sceneData.title);
			order.setVip(sceneData.isVip);
			order.setVipName(sceneData.vipName);

			// VIP scenes send their numbers; all others send "*".
			if (sceneData.isVip) {
				order.addCalledNums(sceneData.vipNumbers);
			} else {
				order.addCalledNums("*");
			}

			// Start and end are stored as doubles locally and converted to Date for the request by
			// Utils.doubleToDate.
			order.setStartTime(Utils.doubleToDate(sceneData.startTime));
			order.setEndTime(Utils.doubleToDate(sceneData.endTime));
			order.setPhoneNum(sceneData.phoneNumber);
			order.setFlag(sceneData.sysType);
			order.setRepeatDay(sceneData.repeat);
			order.setOn(false);
			order.setAllDay(sceneData.isFullDay);
			order.setRingId(sceneData.ringId);
			req.setData(order);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			/*
			* token验证是否过期
			*/
			if(resp!=null && "03".equals(resp.getResponseCode())) {
				if("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2(true);
				} else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}
			
			if (resp != null && resp.isSuccess())
			{
				DorteRixRingOrder respOrder = new DorteRixRingOrder();
				// The response content is parsed as an order only to read the id the server
				// assigned.
				respOrder.fromDesString(resp.getContent());
				sceneData.sId = respOrder.getId();
				isSuc = true;
			}
		} catch (Exception e) {

		}

		if (isSuc) { // 如果提交成功
			SceneDataDao sceneDao = new SceneDataDao(context);

			// The insert happens only after sId holds the server id, so local rows carry the
			// server's identity.
			return sceneDao.insertSceneItem(sceneData);
		}
		return false;
	}

	/**
	 * Sends the full scene with its sId through the same "801" request as insertSceneData. The
	 * phone number and token come from AppSetting rather than from parameters. On success, ringId
	 * and sId from the reply overwrite those in sceneData before the local update.
	 */
	public boolean updateSceneData(SceneData sceneData) {

		if (!HttpUpDownUtil.isNetworkAvailable(context)) {
			return false;
		}
		boolean isSuc = false;
		try {
			DorteRixRestRequest req = new DorteRixRestRequest();
			DorteRixRingOrder order = new DorteRixRingOrder();
			DorteRixRing ring = new DorteRixRing();

			String phoneNum = AppSetting.getInstance(context)
					.getPhoneNumber();
			String token = AppSetting.getInstance(context).getToken();

			req.setToken(token);
			req.setPhoneNum(phoneNum);
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("801");
			Map<String,String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);
			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);

			ring.setId(sceneData.ringId);
			order.setRing(ring);
			order.setOrderName(sceneData.title);
			order.setVip(sceneData.isVip);

			if (sceneData.isVip) {
				order.addCalledNums(sceneData.vipNumbers);
				// The VIP name is sent only for VIP scenes here, whereas insertSceneData always
				// sends it.
				order.setVipName(sceneData.vipName);
			} else {
				order.addCalledNums("*");
			}

			order.setStartTime(Utils.doubleToDate(sceneData.startTime));
			order.setEndTime(Utils.doubleToDate(sceneData.endTime));
			order.setPhoneNum(phoneNum);
			order.setFlag(sceneData.sysType);
			order.setRepeatDay(sceneData.repeat);
			// The current on/off state is sent as stored in sceneData, unlike an insert, which
			// always sends off.
			order.setOn(sceneData.isEnabled);
			order.setAllDay(sceneData.isFullDay);
			order.setRingId(sceneData.ringId);
			order.setId(sceneData.sId);
			req.setData(order);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);

			if (resp != null && resp.isSuccess()) {
				isSuc = true;
				DorteRixRingOrder respOrder = new DorteRixRingOrder();
				respOrder.fromDesString(resp.getContent());
				sceneData.ringId = respOrder.getRingId();
				sceneData.sId = respOrder.getId();
			}
		} catch (Exception e) {
		}

		if (isSuc) { // 如果提交成功
			SceneDataDao sceneDao = new SceneDataDao(context);

			return sceneDao.updateScenItem(sceneData);
		}

		return false;
	}

	/**
	 * Joins the vipNumbers of every VIP scene for the number with commas. Example: two scenes "a"
	 * and "b" give "a,b". No VIP scenes give "".
	 */
	public String getAllVipNumber(String phoneNumber) {

		StringBuffer bf = new StringBuffer();
		SceneDataDao sceneDao = new SceneDataDao(context);

		List<SceneData> list = sceneDao.getVIPSceneData(phoneNumber);
		for (int i = 0; i < list.size(); i++) {
			SceneData data = list.get(i);

			if (i > 0) {
				bf.append(",");
			}
			bf.append(data.vipNumbers);
		}

		return bf.toString();
	}

	/**
	 * Fetches the scene list with request code "705" and maps each order to a SceneData owned by
	 * user's phone number. It inserts only those not yet saved locally. The returned list holds
	 * every server scene, including those already saved, whose local rows are not updated. An
	 * unsuccessful response gives an empty list.
	 */
	public List<SceneData> initSysSceneData(DorteRixUser user, String phoneType) {

		List<SceneData> list = new ArrayList<SceneData>();
		SceneDataDao sceneDao = new SceneDataDao(context);

		try {
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("705");
			Map<String,String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);
			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(user.getToken());
			req.setPhoneNum(user.getPhoneNum());

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			/*
			* token验证是否过期
			*/
			if(resp!=null && "03".equals(resp.getResponseCode())) {
				if("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2(true);
				} else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}
			
			if (resp != null && resp.isSuccess()) {

				// PageInfo is given the order class name before parsing, and each content entry is
				// then cast to DorteRixRingOrder.
				PageInfo pageInfo = new PageInfo(
						DorteRixRingOrder.class.getName());
				pageInfo.fromDesString(resp.getContent());

				for (int i = 0; i < pageInfo.getContent().size(); i++) {
					DorteRixRingOrder order = (DorteRixRingOrder) pageInfo
							.getContent().get(i);

					SceneData data = new SceneData();
					data.title = order.getOrderName();
					data.sysType = order.getFlag();
					data.repeat = order.getRepeatDay();
					data.isVip = order.isVip();
					// Dates from the server are converted back to the local double form, the
					// reverse of the conversion used when sending.
					data.endTime = Utils.dateToDouble(order.getEndTime());
					data.startTime = Utils.dateToDouble(order.getStartTime());
					data.isEnabled = order.isOn();
					data.isFullDay = order.isAllDay();
					data.ringId = order.getRingId();
					data.sId = order.getId();
					data.vipNumbers = order.getCalledNums();
					data.vipName = order.getVipName();
					data.phoneNumber = user.getPhoneNum();

					list.add(data);

					// Skips rows the DAO reports as already present, so repeated calls do not
					// duplicate them.
					if (sceneDao.isSceneHaveSave(data) == false) {
						sceneDao.insertSceneItem(data);
					}
				}
			}
		} catch (Exception ex) {
			// Null signals an exception, as distinct from an empty list for an unsuccessful
			// response. Rows inserted before the failure stay in the database.
			list = null;
		}

		return list;
	}

	/**
	 * 是否有开启的情景
	 * 
	 * @return
	 */
	public boolean isAnySceneEnable(String number) {
		SceneDataDao sceneDao = new SceneDataDao(context);

		List<SceneData> list = sceneDao.getEnabledSceneData(number);

		if (list == null || list.size() == 0) {
			return false;
		}

		return true;
	}

	public SceneData getCurrentScene() {
		return null;
	}

	/**
	 * Sets the auto-refuse flag in AppSetting and broadcasts the change.
	 */
	public void setAutoRefuse(boolean autoRefuse) {
		// 开启时记住这次开启的时间
		if (autoRefuse) {
			// The start time is recorded only when turning on, so turning off keeps the last start
			// time.
			long now = Calendar.getInstance().getTimeInMillis();
			AppSetting.getInstance(context).setAutoRefuseStartTime(now);
		}
		AppSetting.getInstance(context).setAutoRefuse(autoRefuse);

		// 发送广播状态改变
		Intent intent = new Intent(AppSetting.TRANSCALL_INTENT_ACTION);
		intent.putExtra(AppSetting.TRANSCALL_STATE, AppSetting.TRANSCALL_STATE_AUTOREFUSE);
		// The broadcast is sent on every call, whether enabling or disabling, with the auto-refuse
		// state as its extra.
		context.sendBroadcast(intent);

	}

}
