/*
 * Serves as the shared base for the app's screens. It keeps a static list of live instances so
 * finishAll can close them together, manages reusable loading, progress and ring-playback dialogs,
 * and wraps analytics events. Two SIM slots, sim1 and sim2, follow parallel paths: checkToken
 * shows a rebind prompt for a slot, and its buttons call initSim1Info or initSim2Info, which reset
 * stored settings through AppSetting and restart at the welcome or register screen.
 * Call-forwarding and scene-service helpers pick dial strings by carrier, using TransferSetting
 * and Utils. Broadcast helpers announce SIM2 removal and scene data changes.
 */
package cn.zenvitor.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telecom.TelecomManager;
import android.widget.Toast;

import cn.dorterix.R;
import cn.dorterix.service.ProductService;
import cn.dorterix.service.RegService;
import cn.dorterix.ui.RegisterActivity;
import cn.dorterix.ui.WelcomeActivity;
import cn.dorterix.view.dialog.SceneServiceDialog;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.TransferSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.dao.BuyedProductDataDao;
import mobi.lorvirio.tomato.restclient.util.Utils;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Holds each BaseActivity between its onCreate and onDestroy. It is static, so it outlives any
	 * single screen, and finishAll walks it to close the whole stack.
	 */
	public static LinkedList<Activity> sAllActivitys = new LinkedList<Activity>();
	private Dialog mDialog = null;

	private ProgressDialog mProgressDialog = null;
	
	/**
	 * The builders and the dialogs created from them are kept so repeated prompts reuse one dialog
	 * instead of stacking several.
	 */
	private AlertDialog.Builder mSim1AlertDialog = null;
	private AlertDialog.Builder mSim2AlertDialog = null;
	private AlertDialog sim1Dialog = null;
	private AlertDialog sim2Dialog = null;
	/**
	 * Player and dialog used by playRing. onPause stops, releases and nulls the player, so
	 * playback ends when the screen leaves the foreground.
	 */
	private MediaPlayer mMediaPlayer;
	private ProgressDialog pgPlayDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sAllActivitys.add(this);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		// Pausing closes the loading and playback dialogs and frees the player. The try block
		// keeps a failure in that cleanup from skipping super.onPause, which Android requires.
		StatService.onPause(this);
		dismissNetLoadingDialog();
		try {
			if(pgPlayDialog != null) {
				pgPlayDialog.dismiss();
			}
			if(mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				// a released player cannot be reused, playRing creates a new one
				mMediaPlayer = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onDestroy() {
		// Both loading dialogs are dismissed before their references are dropped. The activity
		// then leaves sAllActivitys, so finishAll no longer finishes it.
		dismissNetLoadingDialog();
		hideNetLoadingProgressDialog();
		mProgressDialog = null;
		mDialog = null;
		sAllActivitys.remove(this);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 显示网络加载动画
	 */
	public void showNetLoadingDialog() {
		// Created on first use and reused afterwards. Calling again while it is showing does
		// nothing, so repeated network starts do not stack spinners.
		if (mDialog == null) {
			mDialog = new Dialog(BaseActivity.this,
					R.style.laoding_progress_dialog_style);
			mDialog.setContentView(R.layout.loading_progress_bar_layout);
			mDialog.setCancelable(true);
			// A back-press cancel goes through dismissNetLoadingDialog, the same path code uses to
			// hide it.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dismissNetLoadingDialog();
				}
			});
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public boolean isShowingNetLoadingDialog() {
		return mDialog != null && mDialog.isShowing();
	}

	public void dismissNetLoadingDialog() {
		// Does nothing when the dialog was never created or is already hidden, because
		// isShowingNetLoadingDialog checks for null first.
		if (isShowingNetLoadingDialog()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 显示网络加载的信息
	 * */
	public void showNetLoadingProgressDialog(String loadingMsg) {
		// The dialog is created once; the message is set on every call, so a later call with a
		// different loadingMsg shows its own text.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(BaseActivity.this);
			mProgressDialog.setTitle("提示信息");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
		mProgressDialog.setMessage(loadingMsg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void hideNetLoadingProgressDialog() {
		// Does nothing before the first showNetLoadingProgressDialog call, while the dialog is
		// still null.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	// 根据Class进行跳转
	public void jumpByIntent(Context packageContext, Class cls) {
		startActivity(new Intent(packageContext, cls));
	}

	/**
	 * 显示sim的提示信息(判断是否被另一台手机登录)
	 * */
	public void showSim1AlertDialog() {
		// The builder is reused, but sim1Dialog is created from it only once. The title, message
		// and button set here therefore shape only the first dialog, and later calls just reshow
		// it if it is hidden.
		if(mSim1AlertDialog == null)
			mSim1AlertDialog = new AlertDialog.Builder(this);
		mSim1AlertDialog.setTitle(R.string.prompt_info);
		mSim1AlertDialog.setMessage(R.string.repet_login);
		
		mSim1AlertDialog.setPositiveButton("重新绑定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebinding calls initSim1Info(false), which wipes the settings and restarts at
				// WelcomeActivity rather than RegisterActivity.
				initSim1Info(false);
			}
		});
		if(sim1Dialog == null){
			sim1Dialog = mSim1AlertDialog.create();
		}
		if(!sim1Dialog.isShowing()){
			sim1Dialog.show();
		}
	}
	
	/**
	 * sim2的提示信息
	 * 
	 * */
	public void showSim2AlertDialog() {
		if(mSim2AlertDialog == null)
			mSim2AlertDialog = new AlertDialog.Builder(this);
		mSim2AlertDialog.setTitle(R.string.prompt_info);
		mSim2AlertDialog.setMessage(R.string.repet_login);
		mSim2AlertDialog.setPositiveButton("重新绑定sim2", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebinding SIM2 clears only the SIM2 data and opens registration; SIM1 settings
				// stay.
				initSim2Info();
			}
		});
		// Signing out broadcasts REMOVE_SIM2_INFO, clears the SIM2 data and opens WelcomeActivity.
		// It finishes only this screen and leaves the rest of sAllActivitys alive.
		mSim2AlertDialog.setNegativeButton("注销", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendRemoveSim2AllInfoBroadcast();
				AppSetting.getInstance(BaseActivity.this).removeSim2Data();
				Intent intent = new Intent(BaseActivity.this,WelcomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		if(sim2Dialog == null){
			sim2Dialog = mSim2AlertDialog.create();
		}
		if(!sim2Dialog.isShowing()){
			sim2Dialog.show();
		}
	}

	/**
	 * @初始化SIM卡信息
	 * */
	public void initSim1Info(boolean isLogout) {
		onMyEvent(this, "230", "重新绑定主卡的信息");
		// With a second number registered, the SIM2 removal broadcast is sent; otherwise only a
		// scene change is announced.
		if (isHaveRegisterTwoNumber()) {
			sendRemoveSim2AllInfoBroadcast();
		} else {
			sendSceneChangeBroadcast();
		}
		// Client-id unregistration runs on a background thread, so the reset and navigation below
		// do not wait for it.
		new UnRegClientIdTask().execute("");
		AppSetting.getInstance(this).resetSetting();
		// These two flags are written after resetSetting, so they end with first launch on and
		// guide off whatever the reset did.
		AppSetting.getInstance(this).setFirstLaunch(true);
		AppSetting.getInstance(this).setNeedGuide(false);
		// isLogout picks the destination: true opens RegisterActivity, and false opens
		// WelcomeActivity, as the SIM1 rebind dialog does.
		if (isLogout) {
			jumpByIntent(this, RegisterActivity.class);
		}else{
			Intent intent = new Intent(this, WelcomeActivity.class); 
			startActivity(intent);
		}
		// startActivity returns before the new screen is created, so finishAll closes every
		// tracked screen, this one included, but not the one just launched.
		finishAll();
	}

	/**
	 * SIM2信息初始化
	 * */
	public void initSim2Info() {
		onMyEvent(this, "2302", "重新绑定副卡的信息");
		sendRemoveSim2AllInfoBroadcast();
		AppSetting.getInstance(this).removeSim2Data();
		Intent intent = new Intent(this, RegisterActivity.class);
		// The num_two extra, set to true, is what separates this launch from the plain
		// RegisterActivity launch in initSim1Info.
		intent.putExtra("num_two", true);
		startActivity(intent);

	}
	
	/**
	 * @校验token是否可用
	 * @phoneType
	 * */
	public void checkToken(String phoneType) {
		// A null or empty phoneType does nothing, "sim2" checks the second token, and any other
		// value is treated as SIM1. For example, "sim1" and "abc" both test isTokenDisable and may
		// show the SIM1 dialog.
		if(phoneType != null && !"".equals(phoneType)){
			if("sim2".equals(phoneType)){
				if(AppSetting.getInstance(this).isTokenDisable2()) {
					onMyEvent(this, "2402", "副卡token过期");
					showSim2AlertDialog();
				}
			} else {
				if (AppSetting.getInstance(this).isTokenDisable()) {
					onMyEvent(this, "240", "主卡token过期");
					showSim1AlertDialog();
				}
			}
		}
	}

	/**
	 * @ 自定义toast
	 * 
	 * */
	public void showCusToast(String msg) {
		// Prefixing an empty string turns a null msg into the text "null" instead of failing.
		Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Its result is always true and nothing reads it; only the regClientId(false) call, run off
	 * the main thread, matters.
	 */
	class UnRegClientIdTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... arg) {
			RegService.getInstance(BaseActivity.this).regClientId(false);

			return true;
		}
	}

	/**
	 * finish does not run onDestroy synchronously, so the loop is not disturbed by removals. clear
	 * then empties the list, and the later remove calls find nothing.
	 */
	public static void finishAll() {
		for (Activity activity : sAllActivitys) {
			activity.finish();
		}
		sAllActivitys.clear();
	}

	// 获取是否有两个号码
	public boolean isHaveRegisterTwoNumber() {
		AppSetting mAppSetting = AppSetting.getInstance(this);
		return mAppSetting.haveRegTwoNumber();
	}

	public String getNumber() {
		return AppSetting.getInstance(this).getPhoneNumber();
	}

	public String getNumber2() {
		return AppSetting.getInstance(this).getPhoneNumber2();
	}

	public String getToken() {
		return AppSetting.getInstance(this).getToken();
	}

	public String getToken2() {
		return AppSetting.getInstance(this).getToken2();
	}

	/**
	 * Does nothing, for a button that should only close the dialog.
	 */
	public DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	/**
	 * Ends the current call through TelecomManager. Any failure, such as a missing permission, is
	 * printed and ignored.
	 */
	public void stopCall() {
		try {
			((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a dialog with one or two buttons. A null btn1 leaves only the negative button, a null
	 * btn2 leaves only the positive one, and two non-null labels give both. Both sides of the SDK
	 * check build the same dialog.
	 */
	public AlertDialog createAlertDialog(Activity activity, String title,
			String message, String btn1, String btn2,
			DialogInterface.OnClickListener posListner, DialogInterface.OnClickListener negListener
			) {
		AlertDialog at;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		if (btn1==null) {
			at = new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(message).setNegativeButton(btn2, negListener).create();
		}else if (btn2==null) {
			at = new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(message).setPositiveButton(btn1, posListner).create();
		} else {
			at = new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(message).setPositiveButton(btn1, posListner)
					.setNegativeButton(btn2, negListener).create();
		}
		}else {
			if (btn1==null) {
				at = new AlertDialog.Builder(activity).setTitle(title)
						.setMessage(message).setNegativeButton(btn2, negListener).create();
			}else if (btn2==null) {
				at = new AlertDialog.Builder(activity).setTitle(title)
						.setMessage(message).setPositiveButton(btn1, posListner).create();
			} else {
				at = new AlertDialog.Builder(activity).setTitle(title)
						.setMessage(message).setPositiveButton(btn1, posListner)
						.setNegativeButton(btn2, negListener).create();
			}
		}
		return at;
	}

	/**
	 * Same button rules as the String overload, with the message given as a string resource id.
	 */
	public AlertDialog createAlertDialog(Activity activity, String title,
			int messageId, String btn1, String btn2,
			DialogInterface.OnClickListener posListner, DialogInterface.OnClickListener negListener) {
		AlertDialog at;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		if (btn1==null) {
			at = new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(messageId).setNegativeButton(btn2, negListener).create();
		}else if (btn2==null) {
			at = new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(messageId).setPositiveButton(btn1, posListner).create();
		} else {
			at = new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(messageId).setPositiveButton(btn1, posListner)
					.setNegativeButton(btn2, negListener).create();
		}
		}else {
			if (btn1==null) {
				at = new AlertDialog.Builder(activity).setTitle(title)
						.setMessage(messageId).setNegativeButton(btn2, negListener).create();
			}else if (btn2==null) {
				at = new AlertDialog.Builder(activity).setTitle(title)
						.setMessage(messageId).setPositiveButton(btn1, posListner).create();
			} else {
				at = new AlertDialog.Builder(activity).setTitle(title)
						.setMessage(messageId).setPositiveButton(btn1, posListner)
						.setNegativeButton(btn2, negListener).create();
			}
		}
		return at;
	}

	
	/**
	 * Sends the dial code that turns busy forwarding on or off for number, chosen by whether
	 * Utils.isTelecomByNumber matches. Enabling uses a code from TransferSetting after
	 * init(number); disabling uses a fixed string. Each of the four cases passes its own last
	 * argument, 1 to 4, and only enabling logs an event.
	 */
	public void setCallForward(String number, boolean isForward) {
		
		if (isForward) {
			onMyEvent(this, "115", "开启情景服务");
		}
		
		TransferSetting trans = new TransferSetting(this);
		trans.init(number);
		
		boolean isTelecom = Utils.isTelecomByNumber(number);
		if (isTelecom) {
			if (isForward) { //设置电信的呼叫转移
				Utils.sendCall(this, number, trans.getT_BUSY_ON(), 1);
			} else {
				Utils.sendCall(this, number, "*900", 2);
			}
		} else {
			if (isForward) { //设置移动/联通 的忙线
				Utils.sendCall(this, number, trans.getM_U_BUSY_ON(), 3);
				
			} else {
				Utils.sendCall(this, number, "%23%2367%23", 4);
			}
		}
	}

	/**
	 * 设置sim2的情景模式
	 * 
	 * */
	SceneServiceDialog sceneDialog;
	public void setSim2SceneService(final String phoneNumber) {
		
		// The logged event reflects the state before the dialog opens: open logs closing, closed
		// logs opening.
		if (AppSetting.getInstance(this).isSceneOpen2()) {
			onMyEvent(this, "1162", "关闭副卡情景服务");
		} else {
			onMyEvent(this, "1152", "开启副卡情景服务");
		}
		
		AppSetting.getInstance(this).setSceneServiceClickCount(0);
		
		final TransferSetting trans = new TransferSetting(this);
		trans.init(phoneNumber);

		final boolean isTelcom = Utils.isTelecomByNumber(phoneNumber);

		sceneDialog = new SceneServiceDialog(this,phoneNumber, "sim2");
		// Each callback reads isSceneOpen2 at click time, not when the dialog opened. Open sends a
		// fixed string, and closed sends a code from TransferSetting. Every dial passes 40, where
		// the SIM1 version passes 41. For a telecom number, setNoAnswer sends the same strings as
		// setUnarrive.
		sceneDialog.mListener = new SceneServiceDialog.SceneServiceListener() {
			@Override
			public void setUnarrive() {
				if (AppSetting.getInstance(BaseActivity.this).isSceneOpen2()) {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, "*920",40);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, "%23%2362%23",40);
					}
				} else {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getT_INACESSABLE_ON(),40);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getM_U_INACESSABLE_ON(),40);
					}
				}
			}

			@Override
			public void setNoAnswer() {
				if (AppSetting.getInstance(BaseActivity.this).isSceneOpen2()) {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, "*920",40);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, "%23%2361%23",40);
					}
				} else {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getT_INACESSABLE_ON(),40);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getM_U_NOANSWER_NO(),40);
					}
				}
			}

			@Override
			public void setBusy() {
				if (AppSetting.getInstance(BaseActivity.this).isSceneOpen2()) {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, "*900",40);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, "%23%2367%23",40);
					}
				} else {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getT_BUSY_ON(),40);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getM_U_BUSY_ON(),40);
					}
				}
			}
		};
		sceneDialog.show();
	}

	/**
	 * 设置sim1的情景服务
	 * 
	 * */
	public void setSim1SceneService(final String phoneNumber) {
		
		// Mirrors setSim2SceneService, reading isSceneOpen instead of isSceneOpen2 and passing 41
		// to sendDial.
		if (AppSetting.getInstance(this).isSceneOpen()) {
			onMyEvent(this, "116", "关闭情景服务");
		} else {
			onMyEvent(this, "115", "开启情景服务");
		}
		AppSetting.getInstance(this).setSceneServiceClickCount(0);
		
		final TransferSetting trans = new TransferSetting(this);
		trans.init(phoneNumber);

		final boolean isTelcom = Utils.isTelecomByNumber(phoneNumber);

		// sceneDialog is shared with the SIM2 path, so opening either one replaces the reference
		// that hideDialog dismisses.
		sceneDialog = new SceneServiceDialog(this, phoneNumber, "sim1");
		sceneDialog.mListener = new SceneServiceDialog.SceneServiceListener() {
			@Override
			public void setUnarrive() {
				if (AppSetting.getInstance(BaseActivity.this).isSceneOpen()) {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, "*920",41);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, "%23%2362%23",41);
					}
				} else {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getT_INACESSABLE_ON(),41);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getM_U_INACESSABLE_ON(),41);
					}
				}
			}

			@Override
			public void setNoAnswer() {
				if (AppSetting.getInstance(BaseActivity.this).isSceneOpen()) {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, "*920",41);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, "%23%2361%23",41);
					}
				} else {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getT_INACESSABLE_ON(),41);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getM_U_NOANSWER_NO(),41);
					}
				}
			}

			@Override
			public void setBusy() {
				if (AppSetting.getInstance(BaseActivity.this).isSceneOpen()) {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, "*900",41);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, "%23%2367%23",41);
					}
				} else {
					if (isTelcom) {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getT_BUSY_ON(),41);
					} else {
						Utils.sendDial(BaseActivity.this, phoneNumber, trans.getM_U_BUSY_ON(),41);
					}
				}
			}
		};
		sceneDialog.show();
	}


	

	public void hideDialog() {
		try {
			// The empty catch covers a sceneDialog that was never created, so hideDialog may be
			// called before either scene method.
			sceneDialog.dismiss();
		}catch(Exception e){
			
		}
	}

	public DialogInterface.OnClickListener onDialogPlayButtonClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			try {
				// Only stops playback. Dialog buttons dismiss their dialog, and the player is
				// released later in onPause.
				mMediaPlayer.stop();
			} catch (Exception e) {

			}

		}
	};
	
	
	public void playRing(Activity activity, String filePath,String msg){
		// The dialog and player are reused across calls. Because the dialog is not cancelable, it
		// closes only through its end button, playback completion, an error or onPause.
		if(pgPlayDialog == null){
			pgPlayDialog =  new ProgressDialog(activity);
		}
		pgPlayDialog.setButton("结束", onDialogPlayButtonClickListener);

		pgPlayDialog.setCancelable(false);
		pgPlayDialog.setMessage(msg);
		pgPlayDialog.show();
		
		if(mMediaPlayer == null){
			mMediaPlayer = new MediaPlayer();
		}
		
		try {
			// reset returns a reused player to the idle state that setDataSource needs. prepare is
			// synchronous, so a slow source blocks the calling thread.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();

		} catch (IllegalArgumentException e) {
			// A load failure closes the dialog and playback never starts; the completion listener
			// is still attached below.
			pgPlayDialog.dismiss();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			pgPlayDialog.dismiss();
			e.printStackTrace();
		} catch (IOException e) {
			pgPlayDialog.dismiss();
			e.printStackTrace();
		}
		
		// When playback ends on its own, the dialog closes and the player is stopped but kept for
		// the next call.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				try{
					pgPlayDialog.dismiss();
					mMediaPlayer.stop();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	public void sendRemoveSim2AllInfoBroadcast() {
		// An implicit broadcast carrying only an action string, heard by any receiver registered
		// for REMOVE_SIM2_INFO.
		Intent intent = new Intent("REMOVE_SIM2_INFO");
		this.sendBroadcast(intent);
	}
	
	public void sendSceneChangeBroadcast() {
		Intent intent = new Intent("SCENE_DATA_CHANGE");
		this.sendBroadcast(intent);
	}
	
	public void sendRegisterSim2SuccessBroadcast() {
		Intent intent = new Intent("REGISTER_SIM2_SUCCESS");
		this.sendBroadcast(intent);
	}
	
	public void sendAutoResfuseBC() {
		if (AppSetting.getInstance(this).isAutoRefuse()) {
			// Calls StatService directly rather than onMyEvent, so these events carry no number or
			// IMSI prefix.
			StatService.onEvent(this, "111", "开启自动拒接"); 
		} else {
			StatService.onEvent(this, "112", "关闭自动拒接");
		}
		
		// Reuses the SCENE_DATA_CHANGE action, and the refuse_bc extra set to true sets it apart
		// from the plain broadcast in sendSceneChangeBroadcast.
		Intent intent = new Intent("SCENE_DATA_CHANGE");
		intent.putExtra("refuse_bc", true);
		this.sendBroadcast(intent);
	}

	public void initUserInfoEveryDay() {
		long currTime = new Date().getTime();
		// refresh at most once every 24 hours
		if (currTime - AppSetting.getInstance(this).getInitEveryDayTime() >= 86400000L) {
			// The timestamp is stored before any request, so a failing refresh waits another 24
			// hours. For example, a last run at 1,000,000 ms and now at 87,000,000 ms gives
			// 86,000,000, under 86,400,000, so nothing runs.
			AppSetting.getInstance(this).setInitEveryDayTime(currTime);
			if (isHaveRegisterTwoNumber()) {
				// sim1
				RegService.getInstance(this).initUserBaseInfoEveryDay(getNumber(), getToken(), "sim1");
				// sim2
				RegService.getInstance(this).initUserBaseInfoEveryDay(getNumber2(), getToken2(), "sim2");
				// Purchased rings are cleared once, before either getBuyedShopRec call, so the
				// SIM2 fetch does not clear the SIM1 results.
				new BuyedProductDataDao(this).clearAllBuyedRing();
				ProductService.getInstance(this).getBuyedShopRec(getNumber(), getToken(), "sim1");
				ProductService.getInstance(this).getBuyedShopRec(getNumber2(), getToken2(), "sim2");
			} else {
				new BuyedProductDataDao(this).clearAllBuyedRing(); //清空数据库里面的购买过得信息
				RegService.getInstance(this).initUserBaseInfoEveryDay(getNumber(), getToken(), "sim1");
				ProductService.getInstance(this).getBuyedShopRec(getNumber(), getToken(), "sim1");
			}
		}
	}

	/***
	 * 百度统计
	 */
	public void onMyEvent(Context context,String appid,String title) {
		// The label is number_IMSI_channel_title, while context receives the event. For example,
		// number 123, IMSI 456, channel 7 and title X give 123_456_7_X. Only the send is inside
		// the try; building the label is not.
		String sumId = getNumber() + "_" + 
		SystemContext.getInstance(this).getIMSI() + "_" + 
		SystemContext.getInstance(this).getChannelId();
		try{
			//发送统计
			StatService.onEvent(context, appid, sumId + "_" + title);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
