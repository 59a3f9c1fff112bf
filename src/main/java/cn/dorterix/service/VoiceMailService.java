/*
 * Fetches new voice mail entries from the server, stores them locally, and manages the stored
 * entries and their audio files. getNewVoiceCallList posts request code "717" and unpacks the
 * reply into DorteRixVoiceCall items. It converts them to VoiceMsgData, saves them through
 * VoiceMsgDataDao and records balance and token state in AppSetting. The other methods read, mark,
 * delete or clear stored entries, or download one audio file to a path. One shared instance keeps
 * the Context it received on first creation, and that Context backs every DAO, settings and HTTP
 * call.
 */
package cn.dorterix.service;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.DatabaseHelper;
import mobi.lorvirio.tomato.restclient.dao.VoiceMsgDataDao;
import mobi.lorvirio.tomato.restclient.http.DorteRixHttpClient;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestRequest;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.po.DorteRixVoiceCall;
import mobi.lorvirio.tomato.restclient.po.PageInfo;
import mobi.lorvirio.tomato.restclient.service.BaseService;
import mobi.lorvirio.tomato.restclient.util.HttpUpDownUtil;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 浏览未接来电服务
 * 
 * 
 */
public class VoiceMailService extends BaseService
{
	private final String TAG="MissingCallService";
	
	private Context context;
	
	private VoiceMailService(Context context) {
		super(context);
	}
	
	/**
	 * 单例模式
	 */
	private static VoiceMailService instance = null;

	/**
	 * 获取单例
	 * 
	 * @return VoiceMailService 语音留言服务
	 */
	public static VoiceMailService getInstance(Context context) {
		// Only the first call stores its Context, and later calls get the same instance whatever
		// Context they pass.
		if (instance == null) {
			instance = new VoiceMailService(context);
			instance.context = context;
		}

		return instance;
	}
	
	
	/**
	 * 从服务器获取未接来电
	 * 
	 * @return SysRec 列表
	 */
	public List<VoiceMsgData> getNewVoiceCallList(String phoneNumber,String token,String phoneType) {

		List<VoiceMsgData> sysRecList = new ArrayList<VoiceMsgData>();

		// A failed fetch, parse or save returns null, so callers can tell it from no new voice mail.
		try {
			DorteRixRestRequest req = new DorteRixRestRequest();
			
			req.setUrl(DorteRixClientConfig.getApiUrl());

			req.setRequestCode("717");
			
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			// Each fetch sends a fixed devicetype header of "1" alongside the token and phone
			// number.
			reqHeaderMap.put("devicetype", "1");

			req.setHeaderMap(reqHeaderMap);
			req.setMethodType(DorteRixRestRequest.METHOD_TYPE.POST);
			req.setToken(token);
			req.setPhoneNum(phoneNumber);

			DorteRixHttpClient httpClient = new DorteRixHttpClient(context);


			DorteRixRestResponse resp = httpClient.call(req);
			
			// Code "03" marks a token as disabled. phoneType "sim2" selects the second set of
			// settings, and any other value, including null, selects the first.
			if (resp != null && "03".equals(resp.getResponseCode())) {
				if ("sim2".equals(phoneType)) {
					AppSetting.getInstance(context).setTokenDisable2(true);
				}
				else {
					AppSetting.getInstance(context).setTokenDisable(true);
				}
			}
			
			if (resp != null && resp.isSuccess()) {
				PageInfo pageInfo = new PageInfo(DorteRixVoiceCall.class.getName());
				pageInfo.fromDesString(resp.getContent());
				
				// When the page has no content, an empty list is returned and nothing is saved.
				if (pageInfo.getContent() != null) {
					VoiceMsgDataDao dao = new VoiceMsgDataDao(context);
					
					for (int i = 0; i < pageInfo.getContent().size(); i++) {
						DorteRixVoiceCall vmc = (DorteRixVoiceCall) pageInfo.getContent().get(i);
						
						VoiceMsgData msgData = new VoiceMsgData();
						msgData.date = vmc.getDate();
						msgData.fromNumber = vmc.getFromNum();
						msgData.toNumber = phoneNumber;
						msgData.voiceUrl = vmc.getVoiceUrl();
						
						// The balance is overwritten for each item, so the last item's value
						// remains. For example, balances 5 then 3 leave 3.
						if ("sim2".equals(phoneType)) {
							AppSetting.getInstance(context).setVmBalanceUsed2(vmc.getVoiceBalance());
						}
						else {
							AppSetting.getInstance(context).setVmBalanceUsed(vmc.getVoiceBalance());
						}
						
						sysRecList.add(msgData);
					}

					// The whole list is saved at once, and a failed save returns null even though
					// the entries were built.
					if (!dao.addVoiceMsgList(sysRecList)) {
						return null;
					}
				}
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}

		return sysRecList;
	}
	
	/**
	 * 从本地获取未接来电
	 * 
	 * @return SysRec 列表
	 */
	public List<VoiceMsgData> getSavedVoiceCallList() {
		VoiceMsgDataDao recDao = new VoiceMsgDataDao(context);
		List<VoiceMsgData> list = recDao.getAll();
		return list;
	}
	
	/**
	 * 根据用户联系电话从本地获取未接来电
	 * 
	 * @return SysRec 列表
	 */
	
	public List<VoiceMsgData> getVoiceMailListByNumber(String number)
	{
		VoiceMsgDataDao recDao = new VoiceMsgDataDao(context);
		List<VoiceMsgData> list = recDao.getOtherMsgListByNumber(number);
		return list;
	}
	
    /**
     * 删除数据
     */
    public void clearData() {
    	// The helper obtained here must be released after the clear, so the two calls stay paired.
    	DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context,DatabaseHelper.class); 
    	databaseHelper.clearVoiceMsgTable();
    	OpenHelperManager.releaseHelper();
    		
    }
	
	
	/**
	 * 修改为已读
	 * @param data
	 */
	public void setReaded(VoiceMsgData data) {
		// The passed object is changed in memory before the stored record is updated.
		data.isRead = true;
		VoiceMsgDataDao recDao = new VoiceMsgDataDao(context);
		recDao.updateRecord(data);
	}
	
	/**
	 * 删除未接来电
	 * @param data
	 */
	public void delMsg(VoiceMsgData data){
		try {
			VoiceMsgDataDao recDao = new VoiceMsgDataDao(context);
			// The record is removed before the files. Any exception, including one from path
			// derivation, ends the method silently and leaves whatever files remain.
			recDao.delRecord(data);
			
			String tempFilePath = Utils.getVoiceMailFilePathFromUrl(data.voiceUrl);
			File tempFile = new File(tempFilePath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			// The last three characters of the path are replaced, so "a/b.amr" becomes "a/b.vox".
			String wavFilePath = tempFilePath.substring(0, tempFilePath.length() - 3) + "vox";
			tempFile = new File(wavFilePath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Data is written to toPath, which is returned.
	 */
	public String downloadVoiceFile(String url, String toPath) {
		String fininalPath = toPath;
		
		byte[] returnData = null;
		
		// Without a network, no download is tried and null is returned.
		if (HttpUpDownUtil.isNetworkAvailable(context)) {
			try {
				returnData = HttpUpDownUtil.downWithGetMethodByte(url, null);
			} catch (Exception e) {
			}
		}
		
		// A null download or a failed write gives null. Otherwise toPath is returned, and a
		// non-null empty array still writes an empty file.
		if (returnData == null) {
			fininalPath = null;
		}
		else {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(toPath);
				out.write(returnData);
				out.flush();
			}
			catch (Exception e) {
				e.printStackTrace();
				fininalPath = null;
			}
			finally {
				if (out != null) {
					try {
						out.close();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return fininalPath;
	}
	
	
}
