/*
 * Singleton service that keeps the Context passed on the first getInstance call; later calls
 * return that same instance and ignore their argument.
 */
package cn.dorterix.service;

import android.content.Context;

import mobi.lorvirio.tomato.restclient.service.BaseService;

public class SceneNameService extends BaseService{
	private static SceneNameService instance;
	private Context context;
	
	public static SceneNameService getInstance(Context cont){
		if(instance==null){
			instance = new SceneNameService(cont);
			instance.context = cont;
		}
		return instance;
	}
	
	private SceneNameService(Context context) {
		super(context);
	}
	
	
	public void initCustomNameData(){
	}

}
