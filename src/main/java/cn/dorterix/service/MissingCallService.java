package cn.dorterix.service;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorvirio.tomato.restclient.androidpo.MissingCallData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.DatabaseHelper;
import mobi.lorvirio.tomato.restclient.dao.MissingCallDataDao;
import mobi.lorvirio.tomato.restclient.http.DorteRixHttpClient;
import mobi.lorvirio.tomato.restclient.po.DorteRixRefuseCall;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestRequest;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.PageInfo;
import mobi.lorvirio.tomato.restclient.service.BaseService;

public class MissingCallService extends BaseService {

	private static MissingCallService instance;

	private final String TAG = "MissingCallService";
	
	private MissingCallService(Context context) {
		super(context);
	}

	public static MissingCallService getInstance(Context cont) {
		if (instance == null) {
			instance = new MissingCallService(cont);
			instance.context = cont;
		}
		return instance;
	}

	public List<MissingCallData> getMissingCallList(String number,String token,String phoneType) {
		List<MissingCallData> sysRecList = new ArrayList<MissingCallData>();
		try {
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("710");
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);
			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(number);
			
			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			
			//if token disabled,set token disabled property
			if (resp != null && "03".equals(resp.getResponseCode())) {
				if ("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2(true);
				} else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}
			
			if (resp != null && resp.isSuccess()) {
				PageInfo pageInfo = new PageInfo(
						DorteRixRefuseCall.class.getName());
				pageInfo.fromDesString(resp.getContent());
				if (pageInfo.getContent() != null ) {       
					MissingCallDataDao recDao = new MissingCallDataDao(context);

					for (int i = 0; i < pageInfo.getContent().size(); i++) {
						
						DorteRixRefuseCall call = (DorteRixRefuseCall) pageInfo
								.getContent().get(i);
						MissingCallData data = new MissingCallData();

						data.fromNumber = call.getFromNum();
						data.toNumber = number;
						data.date = call.getDate();
						data.isRead = false;
						
						if (!recDao.addMissingCall(data)) {
							return null;
						}
						
						sysRecList.add(data);
					}
					
				}
   
			} else {
				// No list came back: null, so callers can tell a failure from no missing calls.
				return null;
			}
		} 
		catch (Exception e) {
			return null;
		}
		
		return sysRecList;
	}

	/**
	 * get the missing call list which saved to local data
	 * @return the missing call list
	 */
	public List<MissingCallData> getSavedMissingCallList() {
		MissingCallDataDao recDao = new MissingCallDataDao(context);
		List<MissingCallData> list = recDao.getAll();
		
		recDao.updateMissingCallList(list);

		return list;
	}

	/**
	 * clear data
	 */
	public void clearData() {
		DatabaseHelper databaseHelper =OpenHelperManager.getHelper(context, DatabaseHelper.class);
		databaseHelper.clearMissingCallTable();
		OpenHelperManager.releaseHelper();
	}

	/**
	 * get new miss call count
	 * @return the count of not read missing calls for the number
	 */
	public int getNotReadMissCallCount(String number) {
		MissingCallDataDao recDao = new MissingCallDataDao(context);
		return recDao.getNotReadCount(number);
	}
}
