/*
 * Wraps calls to one REST backend behind a shared service object. Most methods build a
 * DorteRixRestRequest aimed at DorteRixClientConfig.getApiUrl(), with a numeric request code, a
 * "devicetype" header of "1" and the POST method. They usually add a phone number and token, taken
 * either from AppSetting or from the arguments. Each sends its request through a freshly created
 * DorteRixHttpClient and parses the response content with fromDesString. Results go back into
 * AppSetting (balances, user info, VIP flags, token-disabled flags, last reported version) or into
 * TransferSetting. Every method reads the context field, so getInstance must be called before any
 * of them.
 */
package cn.dorterix.service;

import android.content.Context;
import android.os.Build;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorvirio.frameowrk.core.util.StringUtil;
import mobi.lorvirio.tomato.restclient.androidpo.UpdateData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.config.TransferSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.dao.DatabaseHelper;
import mobi.lorvirio.tomato.restclient.http.DorteRixHttpClient;
import mobi.lorvirio.tomato.restclient.po.AbstractTomatoXmlEntity;
import mobi.lorvirio.tomato.restclient.po.DorteRixAppVersionInfo;
import mobi.lorvirio.tomato.restclient.po.DorteRixDeviceInfo;
import mobi.lorvirio.tomato.restclient.po.DorteRixFeedbackInfo;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestRequest;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.po.PageInfo;
import mobi.lorvirio.tomato.restclient.po.pay.DorteRixPayInfo;
import mobi.lorvirio.tomato.restclient.po.push.DorteRixPushmsgClientInfo;
import mobi.lorvirio.tomato.restclient.service.BaseService;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * @desc 用户注册登录服务
 */
public class RegService extends BaseService {

	/**
	 * The single shared RegService, created on the first getInstance call and returned by every
	 * later call.
	 */
	private static RegService instance;

	/**
	 * Overwritten on every getInstance call, so every request uses the Context from the most
	 * recent caller. The constructor passes its Context to BaseService but never sets this field.
	 */
	private Context context;

	/**
	 * Private so instances come only from getInstance. The context field is left for getInstance
	 * to fill in right after construction.
	 */
	private RegService(Context context) {
		super(context);

	}

	/**
	 * Builds the instance on the first call and rebinds the context on every call. For example,
	 * calling with context A and then with context B leaves B in use for all later requests,
	 * including any made through the reference obtained with A.
	 */
	public static RegService getInstance(Context cont) {

		if (instance == null) {
			instance = new RegService(cont);
			instance.context = cont;
		} else {
			instance.context = cont;
		}

		return instance;
	}

	/**
	 * OpenHelperManager keeps a usage count, so each getHelper must be matched by releaseHelper.
	 * If delTables throws, the release line is not reached.
	 */
	public void ResetDataTable() {
		DatabaseHelper databaseHelper = OpenHelperManager
				.getHelper(context, DatabaseHelper.class);

		databaseHelper.delTables();
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Registers the user under code "900" and returns the parsed server user, or null. Before
	 * sending, it replaces the caller's user device info with a DorteRixDeviceInfo built from
	 * SystemContext and Build. Any exception, null response or unsuccessful response falls through
	 * to the final null.
	 */
	public DorteRixUser regUser(DorteRixUser user) {

		try {
			DorteRixRestRequest reqeust1 = new DorteRixRestRequest();
			reqeust1.setUrl(DorteRixClientConfig.getApiUrl());
			reqeust1.setRequestCode("900");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap
					.put("devicetype",
							"1");

			reqeust1.setHeaderMap(reqHeaderMap);

			DorteRixDeviceInfo deviceInfo = new DorteRixDeviceInfo(context);
			deviceInfo.setChannelId("1");
			deviceInfo.setClientType("1");
			deviceInfo.setImsiId(SystemContext.getInstance(context).getIMSI());
			// The OS string joins the Android release and Build.PRODUCT with spaces; for example,
			// release "9" and product "x" give "Android 9 x". registerByImsi and appUpgrad send
			// only "Android " plus the release.
			deviceInfo
					.setOs("Android " + android.os.Build.VERSION.RELEASE
							+ " "
							+ Build.PRODUCT);

			deviceInfo.setResolution(SystemContext.getInstance(context)
					.getWindowWH());
			deviceInfo.setTerminal(android.os.Build.DEVICE);
			user.setDeviceInfo(deviceInfo);

			// The caller's user object, now carrying the device info, is sent as the body. Its
			// phone number is also copied onto the request.
			reqeust1.setData(user);
			reqeust1.setPhoneNum(user.getPhoneNum());

			reqeust1.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

			DorteRixRestResponse resp = httpClient.call(reqeust1);

			DorteRixUser user1 = new DorteRixUser();

			// Balances are copied into AppSetting only after parsing succeeds, so on failure the
			// stored VM balance and used balance stay as they were.
			if (resp != null && resp.isSuccess()) {
				user1.fromDesString(resp.getContent());

				AppSetting.getInstance(context).setVmTotalBalance(
						user1.getVmBalance());
				AppSetting.getInstance(context).setVmBalanceUsed(
						user1.getVmBalanceUse());
				return user1;

			}

		} catch (Exception e) {
		}

		return null;

	}

	/**
	 * Sends only a device description under code "907", using the imsiId argument instead of the
	 * IMSI that SystemContext reports. There is no try/catch here, so exceptions from the HTTP
	 * call or parsing reach the caller. Nothing is stored locally, and null is returned unless the
	 * call succeeds.
	 */
	public DorteRixUser registerByImsi(String imsiId) {

		DorteRixDeviceInfo deviceInfo = new DorteRixDeviceInfo(context);
		deviceInfo.setChannelId("1");
		deviceInfo.setClientType("1");
		deviceInfo.setImsiId(imsiId);
		deviceInfo.setOs("Android " + android.os.Build.VERSION.RELEASE);

		deviceInfo.setResolution(SystemContext.getInstance(context)
				.getWindowWH());
		deviceInfo.setTerminal(android.os.Build.DEVICE);

		DorteRixRestRequest reqeust1 = new DorteRixRestRequest();
		reqeust1.setUrl(DorteRixClientConfig.getApiUrl());
		reqeust1.setRequestCode("907");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");
		reqeust1.setHeaderMap(reqHeaderMap);
		reqeust1.setData(deviceInfo);

		reqeust1.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(reqeust1);

		DorteRixUser user = null;

		if (resp != null && resp.isSuccess()) {
			user = new DorteRixUser();
			user.fromDesString(resp.getContent());

		}
		return user;
	}

	/**
	 * Always returns a non-null UpdateData. Its fields keep their defaults unless the "601" call
	 * succeeds with non-null content. The request carries the stored token and phone number, plus
	 * the local version name from Utils.getAppVersionName.
	 */
	public UpdateData checkUpdate() {
		String phoneNum = AppSetting.getInstance(context).getPhoneNumber();
		String token = AppSetting.getInstance(context).getToken();

		UpdateData data = new UpdateData();

		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("601");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		reqHeaderMap.put("appversion",
				"1");

		req.setHeaderMap(reqHeaderMap);

		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNum);

		DorteRixAppVersionInfo versionInfo = new DorteRixAppVersionInfo();
		versionInfo.setDeviceType("1");
		versionInfo.setVersion(Utils.getAppVersionName(context));

		req.setData(versionInfo);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(req);

		// A successful response with content is treated as an available update. This method itself
		// never compares the returned version with the local one.
		if (resp != null && resp.isSuccess() && resp.getContent() != null) {
			DorteRixAppVersionInfo respVersionInfo = new DorteRixAppVersionInfo();
			respVersionInfo.fromDesString(resp.getContent());
			data.isUpdateAvalable = true;
			data.latestVersion = respVersionInfo.getVersion();
			data.appUrl = respVersionInfo.getAppPath();
			data.updateContent = respVersionInfo.getAppContent();

			// Only the exact string "1" makes the update forced; null or any other flag value
			// gives isForce false.
			if (respVersionInfo.getUpgradFlag() != null
					&& respVersionInfo.getUpgradFlag().equals("1")) {
				data.isForce = true;
			} else {
				data.isForce = false;
			}

		}

		return data;
	}

	/**
	 * App下载安装与升级统计
	 */
	public void appUpgrad() {

		// Reports the device under code "911" only when the current version differs from the last
		// one stored. The stored value is updated only after a successful call. For example, with
		// last "1.0" and current "1.1" the report is sent and last becomes "1.1", so later calls
		// send nothing until the version changes again. A null last version, meaning nothing has
		// been stored yet, also triggers the report.
		String currentVersion = SystemContext.getInstance(context)
				.getAppVersion();

		String lastVersion = AppSetting.getInstance(context)
				.getLastAppVersion();

		if (lastVersion == null || !lastVersion.equals(currentVersion)) {
			/**
			 * 上次未上传或版本不一致
			 */
			DorteRixDeviceInfo deviceInfo = new DorteRixDeviceInfo(context);
			deviceInfo.setChannelId("1");
			deviceInfo.setClientType("1");
			deviceInfo.setImsiId(SystemContext.getInstance(context).getIMSI());
			deviceInfo.setOs("Android " + android.os.Build.VERSION.RELEASE);

			deviceInfo.setResolution(SystemContext.getInstance(context)
					.getWindowWH());
			deviceInfo.setTerminal(android.os.Build.DEVICE);

			DorteRixRestRequest reqeust1 = new DorteRixRestRequest();

			reqeust1.setPhoneNum(AppSetting.getInstance(context)
					.getPhoneNumber());
			reqeust1.setUrl(DorteRixClientConfig.getApiUrl());
			reqeust1.setRequestCode("911");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype",
					"1");
			reqeust1.setHeaderMap(reqHeaderMap);
			reqeust1.setData(deviceInfo);

			reqeust1.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

			DorteRixRestResponse resp = httpClient.call(reqeust1);

			// On failure, lastAppVersion is left unchanged, so the next call retries the report.
			if (resp != null && resp.isSuccess()) {
				AppSetting.getInstance(context)
						.setLastAppVersion(currentVersion);
			}

		}

	}

	/**
	 * regFlag selects request code "913" when true and "914" when false. The outcome is only
	 * logged; nothing is stored or returned.
	 */
	public void regClientId(boolean regFlag) {
		String phoneNum = AppSetting.getInstance(context).getPhoneNumber();
		String token = AppSetting.getInstance(context).getToken();

		DorteRixRestRequest reqeust1 = new DorteRixRestRequest();
		reqeust1.setUrl(DorteRixClientConfig.getApiUrl());

		if (regFlag) {
			reqeust1.setRequestCode("913");
		} else {
			reqeust1.setRequestCode("914");
		}

		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");
		reqeust1.setHeaderMap(reqHeaderMap);

		reqeust1.setToken(token);
		reqeust1.setPhoneNum(phoneNum);

		// When no Gexin client id is stored, the prepared request is discarded and no network call
		// is made.
		if (AppSetting.getInstance(context).getGexinClientId() != null) {

			DorteRixPushmsgClientInfo clientInfo = new DorteRixPushmsgClientInfo(
					context);
			clientInfo.setClientId(AppSetting.getInstance(context)
					.getGexinClientId());

			reqeust1.setData(clientInfo);

			reqeust1.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

			DorteRixRestResponse resp = httpClient.call(reqeust1);

			if (resp != null && resp.isSuccess()) {
				Utils.showLog("reg clientid success");
			}
		}
	}

	/**
	 * Returns true only when the "718" call succeeds. A null response, a failure or any exception
	 * yields false.
	 */
	public boolean feedBack(String content) {
		try {
			String phoneNum = AppSetting.getInstance(context).getPhoneNumber();
			String token = AppSetting.getInstance(context).getToken();

			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("718");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype",
					"1");
			req.setHeaderMap(reqHeaderMap);

			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(phoneNum);

			DorteRixFeedbackInfo feedbackInfo = new DorteRixFeedbackInfo();
			feedbackInfo.setContent(content);

			req.setData(feedbackInfo);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

			DorteRixRestResponse resp = httpClient.call(req);

			// This check runs before, and independently of, the success check. A "03" response
			// code therefore sets the token-disabled flag while the method still returns false.
			// Only the first flag is set, because no phoneType is available here.
			if (resp != null && "03".equals(resp.getResponseCode())){
				AppSetting.getInstance(context).setTokenDisable(true);
			}			
			
			if (resp != null && resp.isSuccess()) {
				return true;
			}
		} catch (Exception e) {

		}

		return false;

	}

	/**
	 * Sends the given imsi as the request content under code "807", with the stored token and
	 * phone number. On success, the returned string is stored as every call-forwarding number.
	 */
	public void initCallTransferNum(String imsi) {
		String phoneNum = AppSetting.getInstance(context).getPhoneNumber();
		String token = AppSetting.getInstance(context).getToken();

		DorteRixRestRequest req = new DorteRixRestRequest();

		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("807");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		req.setHeaderMap(reqHeaderMap);

		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNum);
		req.setReqContent(imsi);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(req);

		if (resp != null && resp.isSuccess()) {
			String str = resp.getRespObj();

			TransferSetting trans = new TransferSetting(context);

			// Only an exact match gets a leading zero; for example, "2100000000" becomes
			// "02100000000". Every other value, including null, is stored unchanged.
			if ("2100000000".equalsIgnoreCase(str)) {
				str = "0" + str;
			}

			// The same string is written to all four TransferSetting numbers, so they always hold
			// one value after a success.
			trans.setBUSY_NUMBER(str);
			trans.setINACCESSIBLE_NUMBER(str);
			trans.setALL_NUMBER(str);
			trans.setNoAnswer_NUMBER(str);

		}

	}

	/**
	 * Makes a "807" call only when Utils.checkNetWork reports a network. It sends the given number
	 * as the phone number, with no token, body or request content, and stores the result exactly
	 * as the single-argument overload does.
	 */
	public void initCallTransferNum(String number, String phoneType) {

		if (Utils.checkNetWork(context)) {

			DorteRixRestRequest req = new DorteRixRestRequest();

			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("807");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype",
					"1");

			req.setHeaderMap(reqHeaderMap);

			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setPhoneNum(number);
			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

			DorteRixRestResponse resp = httpClient.call(req);

			if (resp != null && resp.isSuccess()) {
				String str = resp.getRespObj();

				TransferSetting trans = new TransferSetting(context);

				if ("2100000000".equalsIgnoreCase(str)) {
					str = "0" + str;
				}

				trans.setBUSY_NUMBER(str);
				trans.setINACCESSIBLE_NUMBER(str);
				trans.setALL_NUMBER(str);
				trans.setNoAnswer_NUMBER(str);

			}

		}

	}

	/**
	 * Requests code "909" for the given phone number alone, without token or body, and returns
	 * true only on success. Exceptions from the call are not caught.
	 */
	public boolean getSignupCheckMsg(String phoneNum) {
		DorteRixRestRequest reqeust1 = new DorteRixRestRequest();

		reqeust1.setUrl(DorteRixClientConfig.getApiUrl());
		reqeust1.setRequestCode("909");

		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		reqeust1.setHeaderMap(reqHeaderMap);

		reqeust1.setPhoneNum(phoneNum);

		reqeust1.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(reqeust1);

		if (resp != null && resp.isSuccess()) {
			return true;
		}

		return false;

	}

	/**
	 * Sends the user as the body and checkNum as the request content under code "910". On success,
	 * the parsed user is saved for phoneType with a third argument of false, whereas
	 * initUserBaseInfoEveryDay passes true, and the parsed user is returned. Otherwise the result
	 * is null.
	 */
	public DorteRixUser signupByCheckMsg(DorteRixUser user, String checkNum,
			String phoneType) {

		DorteRixRestRequest reqeust1 = new DorteRixRestRequest();

		reqeust1.setUrl(DorteRixClientConfig.getApiUrl());
		reqeust1.setRequestCode("910");

		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		reqeust1.setHeaderMap(reqHeaderMap);
		reqeust1.setPhoneNum(user.getPhoneNum());

		reqeust1.setData(user);
		reqeust1.setReqContent(checkNum);

		reqeust1.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(reqeust1);

		if (resp != null && resp.isSuccess()) {
			DorteRixUser user1 = new DorteRixUser();
			user1.fromDesString(resp.getContent());
			if (user1 != null) {
				AppSetting.getInstance(context).saveUserInfoToLocal(user1,
						phoneType, false);
				return user1;
			}

		}

		return null;

	}

	/**
	 * Fetches the user under code "917" with the given phone number and token. The whole parsed
	 * user is saved locally with a third argument of true and returned; failure returns null.
	 */
	public DorteRixUser initUserBaseInfoEveryDay(String phoneNum, String token,
			String phoneType) {
		DorteRixRestRequest req = new DorteRixRestRequest();

		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("917");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		req.setHeaderMap(reqHeaderMap);

		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNum);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(req);

		// Only the exact string "sim2" selects the second token-disabled flag. Any other
		// phoneType, including null, marks the first flag.
		if (resp != null && "03".equals(resp.getResponseCode())){
			if("sim2".equals(phoneType)){
				AppSetting.getInstance(context).setTokenDisable2(true);
			} else {
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}		
		
		if (resp != null && resp.isSuccess()) {
			DorteRixUser user = new DorteRixUser();
			user.fromDesString(resp.getContent());

			if (user != null) {
				AppSetting.getInstance(context).saveUserInfoToLocal(user,
						phoneType, true);
				return user;
			}
		}
		return null;
	}

	/**
	 * Uses the same "917" code as initUserBaseInfoEveryDay, but instead of saving the whole user
	 * it stores only the VIP flag, split by SIM as with the token flags. Exceptions are swallowed.
	 * If one is thrown after tomatoUser is assigned, that object is still returned.
	 */
	public DorteRixUser getUserInfoByNumber(String phoneNum, String token,
			String phoneType) {
		DorteRixUser tomatoUser = null;

		try {

			DorteRixRestRequest req = new DorteRixRestRequest();

			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("917");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype",
					"1");

			req.setHeaderMap(reqHeaderMap);

			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(phoneNum);
			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

			DorteRixRestResponse resp = httpClient.call(req);

			if (resp != null && "03".equals(resp.getResponseCode())){
				if("sim2".equals(phoneType)){
					AppSetting.getInstance(context).setTokenDisable2(true);
				} else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}		
			
			if (resp != null && resp.isSuccess()) {
				tomatoUser = new DorteRixUser();
				tomatoUser.fromDesString(resp.getContent());

				boolean isVip = tomatoUser.isVip();

				if ("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setVipValue2(isVip);
				} else {
					AppSetting.getInstance(context).setVipValue(isVip);
				}

			}

		} catch (Exception e) {

		}
		return tomatoUser;
	}

	/**
	 * Returns null when there is no network. Otherwise it returns a list that is empty when the
	 * call fails or an exception is thrown. The page number is sent twice: as the "pagenum" header
	 * and in the PageInfo body with a fixed size of 20. For example, pageNum 2 gives header "2"
	 * and a body with number 2 and size 20.
	 */
	public List<DorteRixPayInfo> getPayList(String phoneNumber, String token,
			String phoneType, int pageNum) {
		List<DorteRixPayInfo> respObj = null;

		// respObj stays null in this branch, unlike the empty list produced once a request is
		// attempted, so callers can tell the two cases apart.
		if (!Utils.checkNetWork(context)) {

		} else {
			// The list is created before the try block, so every exception after this point still
			// returns a list, possibly partly filled.
			respObj = new ArrayList<DorteRixPayInfo>();

			try {

				DorteRixRestRequest req = new DorteRixRestRequest();

				req.setUrl(DorteRixClientConfig.getApiUrl());
				req.setRequestCode("725");
				Map<String, String> reqHeaderMap = new HashMap<String, String>();
				reqHeaderMap.put("pagenum",
						StringUtil.toString(pageNum));
				reqHeaderMap.put("devicetype",
						"1");

				req.setHeaderMap(reqHeaderMap);

				req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
				req.setToken(token);

				PageInfo reqPageInfo = new PageInfo(
						DorteRixPayInfo.class.getName());
				reqPageInfo.setNumber(pageNum);
				reqPageInfo.setSize(20);

				req.setPhoneNum(phoneNumber);
				req.setData(reqPageInfo);

				DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

				DorteRixRestResponse resp = httpClient.call(req);

				if (resp != null && "03".equals(resp.getResponseCode())){
					if("sim2".equals(phoneType)){
						AppSetting.getInstance(context).setTokenDisable2(true);
					} else {
						AppSetting.getInstance(context).setTokenDisable(true);
					}
				}		
				
				if (resp != null && resp.isSuccess()) {
					// The response PageInfo gets the same DorteRixPayInfo class name as the
					// request PageInfo before its content is parsed.
					PageInfo pageInfo = new PageInfo(
							DorteRixPayInfo.class.getName());
					pageInfo.fromDesString(resp.getContent());

					List<AbstractTomatoXmlEntity> respList = pageInfo
							.getContent();

					// A null or empty content list leaves respObj empty rather than null.
					if (respList != null && respList.size() > 0) {
						for (AbstractTomatoXmlEntity obj : respList) {
							// Each entry is cast to DorteRixPayInfo. A mismatch throws, is caught
							// below, and ends the loop early.
							respObj.add((DorteRixPayInfo) obj);
						}
					}

				}

			} catch (Exception e) {
			}
		}
		return respObj;
	}

	/**
	 * Sends code "726" with the given token and phone number. It applies the same "03" flag
	 * handling and returns true only on success.
	 */
	public boolean clearAllSceneStatus(String phoneNumber, String token,
			String phoneType) {
		DorteRixRestRequest req = new DorteRixRestRequest();

		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("726");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		req.setHeaderMap(reqHeaderMap);

		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNumber);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(req);

		if (resp != null && "03".equals(resp.getResponseCode())){
			if("sim2".equals(phoneType)){
				AppSetting.getInstance(context).setTokenDisable2(true);
			} else {
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}
		if (resp != null && resp.isSuccess()) {
			return true;
		}
		return false;
	}

	/**
	 * Sends code "919" with the given token and phone number. It marks the token disabled per SIM
	 * on "03" and returns true only on success.
	 */
	public boolean logoutGroup(String phoneNumber, String token,
			String phoneType) {
		DorteRixRestRequest req = new DorteRixRestRequest();

		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("919");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		req.setHeaderMap(reqHeaderMap);

		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNumber);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(req);

		if (resp != null &&"03".equals(resp.getResponseCode())){
			if("sim2".equals(phoneType)){
				AppSetting.getInstance(context).setTokenDisable2(true);
			} else {
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}		
		if (resp != null && resp.isSuccess()) {
			return true;
		}
		return false;
	}

	/**
	 * Logs in under code "920", sending the user as the body and no token. On success, the parsed
	 * user is saved for phoneType with a third argument of false and returned; otherwise the
	 * result is null.
	 */
	public DorteRixUser loginByScret(DorteRixUser user, String phoneType) {
		DorteRixRestRequest req = new DorteRixRestRequest();

		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("920");

		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);

		req.setPhoneNum(user.getPhoneNum());
		req.setData(user);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(req);

		if (resp != null &&"03".equals(resp.getResponseCode())){
			if("sim2".equals(phoneType)){
				AppSetting.getInstance(context).setTokenDisable2(true);
			} else {
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}		
		
		if (resp != null && resp.isSuccess()) {
			DorteRixUser user1 = new DorteRixUser();
			user1.fromDesString(resp.getContent());
			if (user1 != null) {
				AppSetting.getInstance(context).saveUserInfoToLocal(user1,
						phoneType, false);
				return user1;
			}

		}

		return null;
	}

	/**
	 * Sends scret as the request content under code "922", together with the given token and phone
	 * number. It returns true only on success.
	 */
	public boolean bindingScret(String phoneNumber, String token,
			String phoneType, String scret) {

		DorteRixRestRequest req = new DorteRixRestRequest();

		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("922");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		req.setHeaderMap(reqHeaderMap);

		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);

		req.setReqContent(scret);
		req.setPhoneNum(phoneNumber);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(req);

		if (resp != null && "03".equals(resp.getResponseCode())){
			if("sim2".equals(phoneType)){
				AppSetting.getInstance(context).setTokenDisable2(true);
			} else {
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}		
		if (resp != null && resp.isSuccess()) {
			return true;
		}

		return false;

	}

	/**
	 * Sends code "921" with the token read from the user object itself, not from AppSetting or an
	 * argument. The same user is the body, and its phone number goes on the request.
	 */
	public boolean updateScret(DorteRixUser user, String phoneType) {
		DorteRixRestRequest req = new DorteRixRestRequest();

		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("921");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		req.setHeaderMap(reqHeaderMap);

		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(user.getToken());

		req.setData(user);
		req.setPhoneNum(user.getPhoneNum());

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(req);

		if (resp != null && "03".equals(resp.getResponseCode())){
			if("sim2".equals(phoneType)){
				AppSetting.getInstance(context).setTokenDisable2(true);
			} else {
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}		
		
		if (resp != null && resp.isSuccess()) {
			return true;
		}
		return false;

	}

	/**
	 * Sends the email as the request content under code "923", with the given token and phone
	 * number. The same "03" flag handling applies, and true is returned only on success.
	 */
	public boolean bindEmail(String phoneNumber, String token,
			String phoneType, String email) {

		DorteRixRestRequest req = new DorteRixRestRequest();

		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("923");
		Map<String, String> reqHeaderMap = new HashMap<String, String>();
		reqHeaderMap.put("devicetype",
				"1");

		req.setHeaderMap(reqHeaderMap);

		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);

		req.setReqContent(email);
		req.setPhoneNum(phoneNumber);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);

		DorteRixRestResponse resp = httpClient.call(req);

		if (resp != null && "03".equals(resp.getResponseCode())){
			if("sim2".equals(phoneType)){
				AppSetting.getInstance(context).setTokenDisable2(true);
			} else {
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}		
		if (resp != null && resp.isSuccess()) {
			return true;
		}

		return false;

	}
}
