/*
 * Switches a phone number's scenes into a low-battery mode and back again. On low battery, it
 * finds the scene with ringId 45 and vipNumbers "" or "*", inserting one if none exists. It saves
 * the sIds of the other enabled scenes as a comma-separated string in AppSetting, turns those
 * scenes off and turns the low-battery scene on. On recovery, it turns that scene off, re-enables
 * each saved sId and clears the string. Both steps run as AsyncTasks that share the DAO and report
 * through the callback on the main thread.
 */
package cn.dorterix.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.dorterix.adapter.callback.DorteRixCallback;
import cn.dorterix.service.ProductService;
import cn.dorterix.service.SceneService;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.dao.SceneDataDao;
import mobi.lorvirio.tomato.restclient.po.DorteRixRing;

/**
 * 打开电量低是触发的情景
 */


public class OpenSceneWhenLowBatteryTask {

	/**
	 * Shared by both tasks; allScene and enableScene are reassigned on each low-battery run rather
	 * than kept per task.
	 */
	private SceneDataDao sceneDao=null;
	private List<SceneData> allScene;
	private List<SceneData> enableScene;
	private Context mContext;
	public OpenSceneWhenLowBatteryTask(Context context)
	{
		mContext=context;
		sceneDao=new SceneDataDao(context);
		allScene=new ArrayList<SceneData>();
	}
	
	/**
	 * 电量不足启动情景
	 * @param phoneNumber
	 * @param token
	 * @param callBack
	 * @param phoneType
	 */
	public void openLowBatteryScene(String phoneNumber,String token,String phoneType,DorteRixCallback callBack) 
	{
		// The "" argument is never read by doInBackground.
		new OpenLowBatteySceneTask(phoneNumber,token,phoneType,callBack).execute("");
	}
	
	/**
	 * 恢复电量正常后的情景
	 * @param phoneNumber
	 * @param token
	 * @param callBack
	 * @param phoneType
	 */
	public void recoverNormalBattertScene(String phoneNumber,String token,String phoneType,DorteRixCallback callBack)
	{
		new RecoverNormalBatterySceneTask(phoneNumber,token,phoneType,callBack).execute("");
	}
    
	class OpenLowBatteySceneTask extends AsyncTask<String, Void, Boolean>{
		private DorteRixCallback callBack=null;
		private String token;
		private String phoneNumber;
		private String phoneType;
		
		public OpenLowBatteySceneTask(String phoneNumber,String token,String phoneType,DorteRixCallback callBack) 
		{
			this.phoneNumber=phoneNumber;
			this.token=token;
			this.phoneType=phoneType;
			this.callBack=callBack;
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			boolean isSuccess=true;
			boolean isHaveAddLowBatteryScene=false;
			SceneData lowScene=null;
			//判断是否有添加过电量不足时情景
			allScene=sceneDao.getAllSceneItem(phoneNumber);
			for(int i=0;i<allScene.size()&&allScene.size()!=0;i++)
			{
				// A low-battery scene is ringId 45 with vipNumbers "" or "*"; the same test is
				// used when filtering enabled scenes and during recovery, and the first match
				// found here is used.
				if(allScene.get(i).ringId==45&&("".equals(allScene.get(i).vipNumbers)||"*".equals(allScene.get(i).vipNumbers)))
				{
					isHaveAddLowBatteryScene=true;
					lowScene=allScene.get(i);
					break;
				}				
			}
			//如果有添加过自动生成的情景则使用
			if(isHaveAddLowBatteryScene&&lowScene!=null)
			{
				enableScene=sceneDao.getEnabledSceneData(phoneNumber);
				// When lowScene is already on, it appears in the enabled list and is dropped so it
				// is neither recorded nor turned off.
				if(lowScene.isEnabled&&enableScene.size()>0)
				{
					for(int i=0;i<enableScene.size();i++)
					{
						if(enableScene.get(i).ringId==45&&("".equals(enableScene.get(i).vipNumbers)||"*".equals(enableScene.get(i).vipNumbers)))
						{
							//如果打开的情景中有省电模式的自动情景把这个情景排除
							enableScene.remove(i);
						}
					}
				}
				//关闭所有打开的情景，打开添加好的省电模式情景
				if(enableScene!=null&&enableScene.size()!=0)
				{
					// Builds the list that recovery restores, e.g. enabled sIds 3 and 7 give
					// "3,7".
					String sid="";
					for(SceneData item:enableScene)
					{
						item.isEnabled=false;
						//把打开的情景保存起来后续使用
						if(sid.equals(""))
						{
							sid+=item.sId;
						}
						else
						{
							sid+=",";
							sid+=item.sId;
						}
					}
						// "sim2" has its own key, so each card's list is saved and restored
						// separately.
						if("sim2".equals(phoneType))
						{
							AppSetting.getInstance(mContext).setLowBattertAllEnableSceneSid2(sid);
						}
						else
						{
							AppSetting.getInstance(mContext).setLowBattertAllEnableSceneSid(sid);
						}
					// The remaining scenes were marked isEnabled=false above and go to the service
					// together with lowScene.
					isSuccess=SceneService.getInstance(mContext).switchSeceneStatusEnable(lowScene, token,phoneType, enableScene);
					
				}
				else	//把该情景打开
				{
					// Nothing else is on and the scene is already enabled, so it succeeds without
					// a service call.
					if(lowScene.isEnabled)
					{
						return true;
					}
					else
					{	
						isSuccess=SceneService.getInstance(mContext).setSceneStatus(lowScene, token,phoneType, true);
					}
				}
			}
			else //没有添加过自动生成的情景则插入
			{
				//关闭除了低电量情景之外的其他情景，保存起始情景到app配置中
				enableScene=sceneDao.getEnabledSceneData(phoneNumber);
				if(enableScene!=null&&enableScene.size()>0)
				{
					String sid="";
					for(SceneData item:enableScene)
					{
						item.isEnabled=false;
						//把打开的情景保存起来后续使用
						if(sid.equals(""))
						{
							sid+=item.sId;
						}
						else
						{
							sid+=",";
							sid+=item.sId;
						}
					}
						if("sim2".equals(phoneType))
						{
							AppSetting.getInstance(mContext).setLowBattertAllEnableSceneSid2(sid);
						}
						else
						{
							AppSetting.getInstance(mContext).setLowBattertAllEnableSceneSid(sid);
						}
					SceneService.getInstance(mContext).closeAllOpenScene(phoneNumber, token, phoneType, enableScene);
				}
				// Built to pass the ringId 45 and vipNumbers "" test, so later runs reuse it
				// instead of inserting again.
				SceneData scene=new SceneData();
				scene.phoneNumber=phoneNumber;
				scene.ringId=45;
				// The title and sound URL are filled only when the ring detail is found; otherwise
				// the scene is inserted without them.
				DorteRixRing ring=ProductService.getInstance(mContext).getRingDetail(scene, token, phoneType);
				if(ring!=null)
				{
					try {
						scene.title=ring.getRingName();
						scene.vipNumbers="";
						scene.isVip=false;
						scene.soundUrl=ring.getListenUrlAddress();	
						} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				//说明没有添加过这个电量不足时的情景
				isSuccess=SceneService.getInstance(mContext).insertSceneData(scene, token, phoneType);
				//新插入的情景是关闭的，插入后再打开
				isSuccess=isSuccess&&SceneService.getInstance(mContext).setSceneStatus(scene, token,phoneType, true);
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			// Runs on the main thread, so the callback can touch the UI.
			if(result)
			{
				callBack.excuteSuccess("");
			}
			else
			{
				callBack.excuteFail("");
			}
		}
	}
    //恢复情景
	class RecoverNormalBatterySceneTask extends AsyncTask<String, Void, Boolean>{
		private DorteRixCallback callBack=null;
		private String token;
		private String phoneNumber;
		private String phoneType;
		
		RecoverNormalBatterySceneTask(String phoneNumber,String token,String phoneType,DorteRixCallback callBack) 
		{
			this.phoneNumber=phoneNumber;
			this.token=token;
			this.callBack=callBack;
			this.phoneType=phoneType;
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			// Starts false, so when no sIds were saved the task reports failure and the saved
			// string is not cleared.
			boolean isSuccess=false;
			List<SceneData> data=sceneDao.getEnabledSceneData(phoneNumber);
			if(data!=null&&data.size()>0)
			{
				//关闭省电模式的情景
				for(int i=0;i<data.size();i++)
				{
					if(data.get(i).ringId==45&&("".equals(data.get(i).vipNumbers)||"*".equals(data.get(i).vipNumbers))&&data.get(i).isEnabled)
					{
						// The results of these calls are not checked.
						SceneService.getInstance(mContext).setSceneStatus(data.get(i), token, phoneType, false);
					}
				}
			}
			String sceneId="";
			if("sim2".equals(phoneType))
			{
				sceneId=AppSetting.getInstance(mContext).getLowBattertAllEnableSceneSid2();
			}
			else
			{
				sceneId=AppSetting.getInstance(mContext).getLowBattertAllEnableSceneSid();
			}
			if(!"".equals(sceneId))
			{
				// Each piece must parse as a long, because Long.parseLong throws on anything else.
				String[] id=sceneId.split(",");
				if(id.length>0)
				{
					for(String item:id)
					{
						SceneData scene=sceneDao.getSceneBySidAndNumber(Long.parseLong(item), phoneNumber);
						// The local row is marked enabled and saved before the service call.
						scene.isEnabled=true;
						sceneDao.updateScenItem(scene);
						// Overwritten on each pass, so only the last scene's result decides
						// success.
						isSuccess=SceneService.getInstance(mContext).setSceneStatus(scene, token, phoneType, true);
					}
				}
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			if(result)
			{
				callBack.excuteSuccess("");
				// The saved list is cleared only on success, so a failed recovery can run again
				// with the same list.
				if("sim2".equals(phoneType))
				{
					AppSetting.getInstance(mContext).setLowBattertAllEnableSceneSid2("");
				}
				else
				{
					AppSetting.getInstance(mContext).setLowBattertAllEnableSceneSid("");
				}
			}
			else
			{
				callBack.excuteFail("");
			}	
		}
	  }
}
