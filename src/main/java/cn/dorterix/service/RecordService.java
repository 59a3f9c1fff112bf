/*
 * Client-side service for the user's recorded and purchased rings. Each remote method builds a
 * POST request with a numeric request code, a "devicetype" header, the token and a phone number,
 * sends it through DorteRixHttpClient, and parses the reply's content into a ring, page or order
 * object. After a successful reply, most methods update the local tables through RecordDataDao or
 * SceneDataDao; listing purchased rings writes nothing locally. Token and phone number come from
 * AppSetting, except where a record's own belognNumber is used. The instance is a singleton that
 * keeps the Context it was first created with.
 */
package cn.dorterix.service;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.RecordDataDao;
import mobi.lorvirio.tomato.restclient.dao.SceneDataDao;
import mobi.lorvirio.tomato.restclient.exception.DorteRixClientServiceException;
import mobi.lorvirio.tomato.restclient.http.DorteRixHttpClient;
import mobi.lorvirio.tomato.restclient.po.DorteRixCustomRing;
import mobi.lorvirio.tomato.restclient.po.DorteRixMyRing;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestRequest;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixRingOrder;
import mobi.lorvirio.tomato.restclient.po.PageInfo;
import mobi.lorvirio.tomato.restclient.service.BaseService;
import mobi.lorvirio.tomato.restclient.service.DorteRixCustomRingService;

public class RecordService extends BaseService {
	private static RecordService instance;
	private Context context;
	private final String TAG="RecordService";

	private RecordService(Context context) {
		super(context);
	}

	/**
	 * The Context from the first call is kept for the life of the instance; later calls return the
	 * same object and ignore their argument.
	 */
	public static RecordService getInstance(Context cont) {
		if (instance == null) {
			instance = new RecordService(cont);
			instance.context = cont;
		}
		return instance;
	}

	/**
	 * Uploads the file at the record's sound path, with its title and length, under the phone
	 * number from AppSetting. It returns false if the reply is null or unsuccessful, if upload
	 * throws DorteRixClientServiceException, or if addRecord reports failure.
	 */
	public boolean saveReocord(RecordData recordData){
		// upload 
		boolean suc = false;
		String phoneNum = AppSetting.getInstance(context)
				.getPhoneNumber();
		String token = AppSetting.getInstance(context).getToken();
		
		DorteRixCustomRing customRing = new DorteRixCustomRing();
		customRing.setPhoneNum(phoneNum);
		File ringFile = new File(recordData.getSoundPath());
		customRing.setRingFile(ringFile);
		customRing.setLength(recordData.soundLength);
		customRing.setRingName(recordData.getTitle());
		
		DorteRixCustomRingService customRingService = new DorteRixCustomRingService();
		
		try {
			DorteRixRestResponse resp = customRingService.upload(customRing,
					token);
			// fromDesString fills the same customRing object from the reply, so the getters below
			// return server-assigned values, not the ones set before the upload.
			if (resp != null && resp.isSuccess()) {
				//parse response into customRing
				customRing.fromDesString(resp.getContent());
				// SAVE TO DB
				recordData.setRingId(customRing.getRingId());
				recordData.makingDay = customRing.getRecordingDate();
				recordData.setSoundURL(customRing.getListenHttpUrl());
				recordData.belognNumber = phoneNum;
				RecordDataDao recDao = new RecordDataDao(context);
				suc = recDao.addRecord(recordData);
			}
		} catch (DorteRixClientServiceException e) {
			e.printStackTrace();
		}

		return suc;
	}
	
	
	
	/**
	 * Fetches the custom rings of the given number with request code 720 and returns them as
	 * RecordData. The list is empty on any failure or when the page has no content. phoneType
	 * picks which token-disabled flag is raised: "sim2" sets the second one, and any other value,
	 * null included, sets the first.
	 */
	public List<RecordData> getCustomRec2(String number,String token,String phoneType){

		RecordDataDao recordDao = new RecordDataDao(context);
		List<RecordData> list = new ArrayList<RecordData>();
		
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("720");
		Map<String,String> reqHeaderMap = new HashMap<String,String>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		req.setPhoneNum(number);
		
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		// Response code "03" is checked apart from isSuccess, so the flag is set whatever
		// isSuccess reports.
		if (resp!=null&&"03".equals(resp.getResponseCode())) {
			// token rejected by server
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(context).setTokenDisable2(true);
			} else {
				AppSetting.getInstance(context).setTokenDisable(true);
			}
		}
		if (resp != null && resp.isSuccess()) {
			
			PageInfo pageInfo = new PageInfo(DorteRixCustomRing.class.getName());
			pageInfo.fromDesString(resp.getContent());
			if (pageInfo.getContent() == null)
				return list;
			getSettedShopRec();
			for (int i = 0; i < pageInfo.getContent().size(); i++) {
				DorteRixCustomRing rec = (DorteRixCustomRing) pageInfo
						.getContent().get(i);
				RecordData data = new RecordData();
				data.setRingId(rec.getRingId());
				data.setTitle(rec.getRingName());
				data.setSoundURL(rec.getListenHttpUrl());
				data.makingDay = rec.getRecordingDate();
				data.belognNumber = number;
				// Only ring ids not yet stored locally are inserted, so repeated syncs add no
				// duplicates. Every ring is still added to the returned list, with belognNumber
				// set to the number argument.
				if(!recordDao.isExits(rec.getRingId())){
					recordDao.addRecord(data);
				}
				list.add(data);
				
			}
		}
		
		return list;
		
		
	}
	
	/**
	 * @param sceneData scene whose ring is set for its vip numbers, or for all callers otherwise
	 * @return true if sucess server;false otherwise
	 */
	public boolean setSceneCustom(SceneData sceneData){
		long customRingId=sceneData.ringId;
		boolean suc = false;
		
		String phoneNum = AppSetting.getInstance(context)
				.getPhoneNumber();
		String token = AppSetting.getInstance(context).getToken();
		
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("722");
		Map<String,String> reqHeaderMap = new HashMap<String,String>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		
		DorteRixCustomRing customRing = new DorteRixCustomRing();
		customRing.setRingId(customRingId);
		customRing.setVipGroup(sceneData.isVip);
		
		// The VIP flag decides the called-number list: the scene's vipNumbers for VIP scenes,
		// otherwise a single "*".
		if(sceneData.isVip)
			customRing.addCalledNum(sceneData.vipNumbers);
		else {
			//generic type
			customRing.addCalledNum("*");
		}
		
		
		req.setPhoneNum(phoneNum);
		req.setData(customRing);
		
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		if (resp != null && resp.isSuccess()) {
			DorteRixRingOrder respOrder = new DorteRixRingOrder();
			respOrder.fromDesString(resp.getContent());
			
			//set id from server
			sceneData.ringId = respOrder.getRingId();
			sceneData.sId = respOrder.getId();
			sceneData.sysType=respOrder.getFlag();
			
			//SAVE TO DB
			SceneDataDao sceneDao = new SceneDataDao(context);
			suc = sceneDao.insertSceneItem(sceneData);
		}
		
		return suc;
	}
	
	
	/**
	 * Lists purchased rings (request code 704) parsed as DorteRixMyRing, copying name, id, expiry
	 * date and listen URL; nothing is stored locally. Any exception is swallowed, and whatever
	 * rings were collected before it are returned, so the list can be partial.
	 */
	public List<RecordData> getShopRec(){
		
		List<RecordData> sysRecList = new ArrayList<RecordData>();
		
		try {
			
			String phoneNum = AppSetting.getInstance(context)
					.getPhoneNumber();
			String token = AppSetting.getInstance(context).getToken();
			
			DorteRixRestRequest req = new DorteRixRestRequest();
			req.setUrl(DorteRixClientConfig.getApiUrl());
			req.setRequestCode("704");
			Map<String,String> reqHeaderMap = new HashMap<String,String>();
			reqHeaderMap.put("devicetype", "1");
			req.setHeaderMap(reqHeaderMap);
			
			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(phoneNum);
			
			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
			DorteRixRestResponse resp = httpClient.call(req);
			if (resp != null && resp.isSuccess()) {
				
				PageInfo pageInfo = new PageInfo(DorteRixMyRing.class.getName());
				pageInfo.fromDesString(resp.getContent());
				if (pageInfo.getContent() == null)
					return sysRecList;
				for (int i = 0; i < pageInfo.getContent().size(); i++) {
					DorteRixMyRing ring = (DorteRixMyRing) pageInfo
							.getContent().get(i);
					RecordData data = new RecordData();
					data.setTitle(ring.getRingName());
					data.setRingId(ring.getRingId());
					data.setDate(ring.getExpDate());
					data.setSoundURL(ring.getListenUrlAddress());
					
					sysRecList.add(data);
					
				}
			}
		} catch (Exception e) {
		}
		
		return sysRecList;
		
	}
	/**
	 * Deletes only the local row; no request is sent to the server.
	 */
	public boolean delRecordData(RecordData recordData) {
		
		RecordDataDao recDao = new RecordDataDao(context);
		return recDao.delRecord(recordData);
	}
	
	/**
	 * Sends a delete (code 723) for the record's ring id under its belognNumber rather than the
	 * AppSetting number. The local row is removed only after the server reports success. The
	 * return value reflects only that reply, not the result of delRecord.
	 */
	public boolean delRecordData2(RecordData recordData){
		boolean suc = false;
		
		RecordDataDao recordDao = new RecordDataDao(context);
		
		long customRingId=recordData.getRingId();
		String token = AppSetting.getInstance(context).getToken();
		
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("723");
		Map<String,String> reqHeaderMap = new HashMap<String,String>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		
		DorteRixCustomRing customRing = new DorteRixCustomRing();
		customRing.setRingId(customRingId);
		
		req.setPhoneNum(recordData.belognNumber);
		req.setData(customRing);
		
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		if (resp != null && resp.isSuccess()) {
			recordDao.delRecord(recordData);
			suc = true;
		}
		
		return suc;
	}
	
	
	
	/**
	 * Maps ring id to scene for the scenes returned by getAllSNoVipScene. When two scenes share a
	 * ringId, the later one in the list replaces the earlier. A null list gives an empty map.
	 */
	public Map<Long,SceneData> getSettedShopRec(){
		Map<Long,SceneData> buyedMap = new HashMap<Long,SceneData>();
		
		List<SceneData> list = SceneService.getInstance(context).getAllSNoVipScene();
		if(list!=null){
			for(int i=0;i<list.size();i++){
				buyedMap.put(list.get(i).ringId, list.get(i));
			}
			return buyedMap;
		}else {
			return buyedMap;
		}
	}
	/**
	 * Renames a ring on the server (code 724) under the record's belognNumber. A null record
	 * returns false before any request is made. On success, the title is changed in the passed
	 * object and saved with updateRecord; the return value depends only on the server reply.
	 */
	public boolean customRingEditName(RecordData recordData,String newName){
		boolean suc = false;
		if(recordData==null)return suc;
		
		
		RecordDataDao recordDao = new RecordDataDao(context);
		
		long customRingId=recordData.getRingId();
		String token = AppSetting.getInstance(context).getToken();
		
		DorteRixRestRequest req = new DorteRixRestRequest();
		req.setUrl(DorteRixClientConfig.getApiUrl());
		req.setRequestCode("724");
		Map<String,String> reqHeaderMap = new HashMap<String,String>();
		reqHeaderMap.put("devicetype", "1");
		req.setHeaderMap(reqHeaderMap);
		
		req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
		req.setToken(token);
		
		DorteRixCustomRing customRing = new DorteRixCustomRing();
		customRing.setRingId(customRingId);
		customRing.setRingName(newName);
		
		req.setPhoneNum(recordData.belognNumber);
		req.setData(customRing);
		
		DorteRixHttpClient httpClient = new DorteRixHttpClient(context);
		DorteRixRestResponse resp = httpClient.call(req);
		if (resp != null && resp.isSuccess()) {
			suc = true; 
			recordData.setTitle(newName);
			recordDao.updateRecord(recordData);
		}
		
		return suc;
	}
	
	/**
	 * Returns exactly what getAllRecords gives; the empty list created first is discarded.
	 */
	public List<RecordData> getRecordsFromDb(){
		List<RecordData> recList = new ArrayList<RecordData>();
		RecordDataDao recordDao = new RecordDataDao(context);
		recList = recordDao.getAllRecords();
		return recList;
	}

}
