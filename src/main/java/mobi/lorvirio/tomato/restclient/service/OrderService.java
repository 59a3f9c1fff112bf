/*
 * Wraps ordering, payment, balance and unsubscribe calls, each as one blocking round trip: a
 * method fills a DorteRixRestRequest with URL, request code, headers, token and phone number,
 * sends it through a new DorteRixHttpClient, and then reads the response code. A "03" code marks
 * the cached token disabled. On the purchase paths the codes "00", "04" and "05" update cached
 * user state in AppSetting or the local bought-product store. Response content is parsed with
 * fromDesString into the values that are cached and returned. Each method throws
 * DorteRixClientServiceException with code "02" when the client returns no response, and some also
 * throw when the response is not a success.
 */
package mobi.lorvirio.tomato.restclient.service;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorvirio.tomato.restclient.androidpo.BuyedProductData;
import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.BuyedProductDataDao;
import mobi.lorvirio.tomato.restclient.exception.DorteRixClientServiceException;
import mobi.lorvirio.tomato.restclient.http.DorteRixHttpClient;
import mobi.lorvirio.tomato.restclient.po.DorteRixGroupInfo;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestRequest;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.po.PageInfo;

/**
 * Client wrappers for the ordering and payment calls. Every call posts to the one API URL from
 * DorteRixClientConfig and is told apart only by its request code. A phoneType of "sim2" sends
 * cached state to the second set of AppSetting values; any other value, null included, uses the
 * first set.
 */
public class OrderService extends BaseService {

	/**
	 * Passed to BaseService; the inherited context is used below to build each HTTP client and to
	 * reach the AppSetting instance and the DAO.
	 */
	public OrderService(Context context) {
		super(context);
	}

	/**
	 * 查询用户支付方式
	 */
	public DorteRixRestResponse getUserPayType(String phoneNumber, String token, String phoneType)
			throws DorteRixClientServiceException {
		// 设置请求数据
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("809");
		// A fresh header map is built per call; this method and the two bill-payment ones send
		// both devicetype and appversion, while the others send only devicetype.
		Map<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("devicetype", "1");
		reqHeaderMap.put("appversion", "1");
		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNumber);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		// The call blocks until the client returns; a null result is the only failure this method
		// detects, so any non-null response, whatever its code, goes back to the caller.
		DorteRixRestResponse resp = httpClient.call(req);
		// The disabled-token flag is set before the null check, so a "03" reply is recorded even
		// though the response is still returned as is; this class only ever sets the flag to true.
		if (resp != null && "03".equals(resp.getResponseCode())) {
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2(true);
			}
			else
			{
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}

		if (resp == null) {
			throw new DorteRixClientServiceException("02",
					"调用服务异常!");
		}
		return resp;
	}


	/**
	 * 设置一次账单支付
	 */
	public DorteRixRestResponse buyGroupByBill(String groupId, String phoneNumber, String token, String phoneType
	) throws DorteRixClientServiceException {
		
		// Only a null groupId is rejected; an empty string still goes to the server as the request
		// content.
		if (groupId == null) {
			throw new DorteRixClientServiceException(
					"140", "缺少参数" + "groupId");
		}
		// 设置请求数据
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("810");
		Map<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("devicetype", "1");
		reqHeaderMap.put("appversion", "1");
		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNumber);
		// The group id is the whole request body.
		req.setReqContent(groupId);
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		
		if (resp != null && "03".equals(resp.getResponseCode())) {
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2(true);
			}
			else
			{
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}

		if (resp == null) {
			throw new DorteRixClientServiceException("02",
					"调用服务异常!");
		}
		
		// These three codes all count as a completed purchase here, so each refreshes the cached
		// VIP flag, group name and both balances; any other non-null code returns without touching
		// the cache.
		if("00".equals(resp.getResponseCode())
				|| "04".equals(resp.getResponseCode())
				|| "05".equals(resp.getResponseCode())) {
			
			// The response content is parsed into a fresh user object, and the cache is written
			// from whatever fields that parse produced.
			DorteRixUser respUser = new DorteRixUser();
			respUser.fromDesString(resp.getContent());
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setVipValue2(respUser.isVip());
				// A missing group stores an empty name, so a group name cached by an earlier call
				// is overwritten rather than left stale.
				if (respUser.getGroupInfo() == null) {
					AppSetting.getInstance(context).setGroupName2("");
				} else {
					AppSetting.getInstance(context).setGroupName2(respUser.getGroupInfo().getGroupName());
				}
				// Both balances are copied straight from the parsed user; nothing here sums or
				// converts them.
				AppSetting.getInstance(context).setVmTotalBalance2(respUser.getVmBalance());
				AppSetting.getInstance(context).setUserBalance2(respUser.getUserBalance());
			}
			else
			{
				AppSetting.getInstance(context).setVipValue(respUser.isVip());
				if (respUser.getGroupInfo() == null) {
					AppSetting.getInstance(context).setGroupName("");
				} else {
					AppSetting.getInstance(context).setGroupName(respUser.getGroupInfo().getGroupName());
				}
				AppSetting.getInstance(context).setVmTotalBalance(respUser.getVmBalance());
				AppSetting.getInstance(context).setUserBalance(respUser.getUserBalance());
			}
		}
		
		return resp;
		
	}

	/**
	 * 获取可购买的铃音组
	 * @throws DorteRixClientServiceException
	 */
	public List<DorteRixGroupInfo> getAllCanBuyGroupInfo(String phoneNum, String token, String phoneType
	) throws DorteRixClientServiceException {

		// Items are copied into a new list, so an empty page yields an empty list rather than
		// null.
		List<DorteRixGroupInfo> list = new ArrayList<>();
		// 设置请求数据
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("918");
		Map<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNum);
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);

		if (resp != null && "03".equals(resp.getResponseCode())) {
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2(true);
			}
			else
			{
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}

		// Unlike the purchase calls, a non-success reply also throws here, so callers never see a
		// partial page; the token flag above is recorded whether or not this throws.
		if (resp == null || !resp.isSuccess()) {
			throw new DorteRixClientServiceException("02",
					"调用服务异常!");
		}

		// 获取分页信息
		PageInfo page = new PageInfo(DorteRixGroupInfo.class.getName());
		// PageInfo is given the DorteRixGroupInfo class name, and each element of its content is
		// cast to that type below, so an element of another type would fail with a
		// ClassCastException.
		page.fromDesString(resp.getContent());

		// Elements are copied in order, so a page of three groups gives a list of size three in
		// the same order.
		for (int i = 0; i < page.getContent().size(); i++) {
			DorteRixGroupInfo user = (DorteRixGroupInfo) page.getContent().get(i);
			list.add(user);
		}

		return list;
	}


	/**
	 * 通过话费支付
	 * @throws DorteRixClientServiceException
	 */
	public DorteRixRestResponse useNotePay(String groupId, String phoneNum, String token, String phoneType
	) throws DorteRixClientServiceException {

		// Same null-only guard as buyGroupByBill, checked before any network call so a missing id
		// sends no request.
		if (groupId == null) {
			throw new DorteRixClientServiceException(
					"140", "缺少参数" + "groupId");
		}

		//设置请求数据
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("813");
		Map<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setReqContent(groupId);
		req.setPhoneNum(phoneNum);
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		
		if (resp != null && "03".equals(resp.getResponseCode())) {
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2(true);
			}
			else
			{
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}
		
		// The resp != null test is needed here because the throwing null check comes only after
		// this block; without it a null response would end in a NullPointerException instead of
		// the service exception.
		if ( resp != null && ("00".equals(resp.getResponseCode())
				|| "04".equals(resp.getResponseCode())
				|| "05".equals(resp.getResponseCode()))) {

			DorteRixUser respUser = new DorteRixUser();
			respUser.fromDesString(resp.getContent());
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setVipValue2(respUser.isVip());
				if (respUser.getGroupInfo() == null) {
					AppSetting.getInstance(context).setGroupName2("");
				} else {
					AppSetting.getInstance(context).setGroupName2(respUser.getGroupInfo().getGroupName());
				}
				AppSetting.getInstance(context).setVmTotalBalance2(respUser.getVmBalance());
				AppSetting.getInstance(context).setUserBalance2(respUser.getUserBalance());
			}
			else
			{
				AppSetting.getInstance(context).setVipValue(respUser.isVip());
				if (respUser.getGroupInfo() == null) {
					AppSetting.getInstance(context).setGroupName("");
				} else {
					AppSetting.getInstance(context).setGroupName(respUser.getGroupInfo().getGroupName());
				}
				AppSetting.getInstance(context).setVmTotalBalance(respUser.getVmBalance());
				AppSetting.getInstance(context).setUserBalance(respUser.getUserBalance());
			}
		}
		
		// A null response reaches this throw only after both cache blocks were skipped, so nothing
		// in AppSetting changes for it.
		if (resp == null) {
			throw new DorteRixClientServiceException("02",
					"调用服务异常!");
		}

		return resp;
	}

	/**
	 * 余额查询
	 * @throws DorteRixClientServiceException
	 */
	public DorteRixUser checkAccountBalancess(String phoneNum, String token, String phoneType
	) throws DorteRixClientServiceException {

		//设置请求数据
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("812");
		Map<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNum);
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		
		if (resp != null && "03".equals(resp.getResponseCode())) {
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2(true);
			}
			else
			{
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}

		// A non-success reply throws, so the balance below is only cached from a reply the client
		// marked successful.
		if (resp == null || !resp.isSuccess()) {
			throw new DorteRixClientServiceException("02",
					"调用服务异常!");
		}

		// Only the user balance is cached from this reply; the VIP flag, group name and
		// VmTotalBalance stay as earlier calls left them.
		DorteRixUser user = new DorteRixUser();
		user.fromDesString(resp.getContent());

		if ("sim2".equals(phoneType)) {
			AppSetting.getInstance(context).setUserBalance2(user.getUserBalance());
		}
		else
		{
			AppSetting.getInstance(context).setUserBalance(user.getUserBalance());
		}

		// The parsed user is returned instead of the raw response, so callers read the balance
		// from it directly.
		return user;
	}
	/**
	 * 设置铃音账单支付
	 */
	public DorteRixRestResponse buyRingByBill(RecordData ring, String phoneNumber, String token, String phoneType
	) throws DorteRixClientServiceException {
		
		if (String.valueOf(ring.getRingId()) == null) {
			throw new DorteRixClientServiceException(
					"140", "缺少参数" + "ringId");
		}

		// 设置请求数据
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("814");
		Map<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("devicetype", "1");
		reqHeaderMap.put("appversion", "1");
		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNumber);
		// The ring id is sent in its string form; a null ring fails with a NullPointerException at
		// the getRingId call above, before any request is built.
		req.setReqContent(String.valueOf(ring.getRingId()));

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		
		if (resp != null && "03".equals(resp.getResponseCode())) {
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2(true);
			}
			else
			{
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}

		if (resp == null) {
			throw new DorteRixClientServiceException("02",
					"调用服务异常!");
		}
		
		// The three purchase codes add a local record of the bought ring for this phone number; no
		// AppSetting values are refreshed on this path.
		if("00".equals(resp.getResponseCode())
				|| "04".equals(resp.getResponseCode())
				|| "05".equals(resp.getResponseCode())) {
			// A new DAO is made per purchase; the record holds the phone number plus the ring id
			// and sound URL taken from the RecordData passed in.
			BuyedProductDataDao buyDao = new BuyedProductDataDao(context);
			BuyedProductData data = new BuyedProductData();
			data.phoneNumber = phoneNumber;
			data.ringId = ring.getRingId();
			data.soundURL = ring.getSoundURL();
			buyDao.addHaveBuyedProduct(data);
		}
		
		return resp;
		
	}

	/**
	 * 通过话费购买铃音
	 */
	public DorteRixRestResponse buyRingByNote(RecordData ring, String phoneNum, String token,
			String phoneType
		) throws DorteRixClientServiceException {

		if (String.valueOf(ring.getRingId()) == null) {
			throw new DorteRixClientServiceException(
					"140", "缺少参数" + "ringId");
		}

		// 设置请求数据
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("805");
		Map<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		// Same request content as buyRingByBill, but sent under code "805" and without the
		// appversion header.
		req.setReqContent(String.valueOf(ring.getRingId()));
		req.setPhoneNum(phoneNum);

		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		if (resp != null && "03".equals(resp.getResponseCode())) {
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2(true);
			}
			else
			{
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}

		if (resp == null) {
			throw new DorteRixClientServiceException("02",
					"调用服务异常!");
		}

		// Mirrors the bill path: a reply coded "00", "04" or "05" stores the ring as bought for
		// phoneNum in the local store.
		if("00".equals(resp.getResponseCode())
				|| "04".equals(resp.getResponseCode())
				|| "05".equals(resp.getResponseCode())) {
			BuyedProductDataDao buyDao = new BuyedProductDataDao(context);
			BuyedProductData data = new BuyedProductData();
			data.phoneNumber = phoneNum;
			data.ringId = ring.getRingId();
			data.soundURL = ring.getSoundURL();
			buyDao.addHaveBuyedProduct(data);
		}

		return resp;
	}

	/**
	 * 退订业务
	 * @throws DorteRixClientServiceException
	 */
	public DorteRixRestResponse unsubscribe(String phoneNum, String token, String phoneType
	) throws DorteRixClientServiceException {

		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("906");
		Map<String, String> reqHeaderMap = new HashMap<>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(phoneNum);
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		
		if (resp != null && "03".equals(resp.getResponseCode())) {
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2(true);
			}
			else
			{
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}

		// Only a successful reply updates the cached group status and VIP expiry; a failed
		// non-null reply is returned without changes.
		if (resp != null && resp.isSuccess()) {
			DorteRixUser user = new DorteRixUser();
			user.fromDesString(resp.getContent());

			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setUserGroupStatus2(user.getStatus());

				// The expiry is written as yyyy-MM-dd text in the device's default time zone, and
				// only when present, so a reply without an end date keeps the previously cached
				// expiry.
				Date exeDate = user.getVipEndDate();
				if (exeDate != null) {
					AppSetting.getInstance(context).setVipExpDate2(new SimpleDateFormat("yyyy-MM-dd").format(exeDate));
				}
			}
			else
			{
				AppSetting.getInstance(context).setUserGroupStatus(user.getStatus());

				Date exeDate = user.getVipEndDate();
				if (exeDate != null) {
					AppSetting.getInstance(context).setVipExpDate(new SimpleDateFormat("yyyy-MM-dd").format(exeDate));
				}
			}
		}

		// The null throw comes last; the update block above has already skipped a null response
		// through its own null test.
		if (resp == null) {
			throw new DorteRixClientServiceException("02",
					"调用服务异常!");
		}

		return resp;
	}
}
