/*
 * Shows the scene list for one of up to two registered phone numbers, where tab 0 is the primary
 * number and tab 1 the secondary. Users can toggle, delete, preview or add scenes from the list.
 * Each server call runs in an AsyncTask. Its doInBackground fills the shared listSceneDatas, and
 * its onPostExecute hands that list to listAdapter and refreshes the ListView. currIndex decides
 * which number and token every action uses, and it must be updated before the tip and list reloads
 * that follow a tab switch. After a scene is toggled, the screen may offer to turn on auto-refuse,
 * and it turns unconditional call transfer on or off by placing a call. phoneListener hangs that
 * call up 3 seconds after it goes off-hook. onCreate looks up views before attaching listeners and
 * loading data, and it chains the upgrade check before client-id registration.
 */
package cn.dorterix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.SceneItemAdapter;
import cn.dorterix.service.ProductService;
import cn.dorterix.service.RegService;
import cn.dorterix.service.SceneService;
import cn.dorterix.view.dialog.BindPassDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.TransferSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.po.DorteRixRing;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * Acts as the click listener for the More, Add, missed-call tip and both SIM tab views;
 * initListener routes all of them to onClick, which dispatches by view id.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 简单的手势操作监听器
	 */
	class GestureDetectorListener implements GestureDetector.OnGestureListener{

		/**
		 * Returning false reports the down event as not handled to any GestureDetector using this
		 * listener.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Every fling is reported as consumed, although nothing is done with it.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
	} 
	
	/**
	 * registerViews listens for this action and refreshes the missed-call tip when it arrives.
	 */
	public static final String INTENT_MISS_CALL_ACTION = "MISS_CALL";
	public static final String INTENT_VOICE_MAIL_ACTION = "VOICE_MAIL_NEW";
	/**
	 * Request codes 5 to 8 belong to the primary number's transfer-code calls, and
	 * onActivityResult maps each one to a stored flag. The secondary number uses the literal codes
	 * 25 to 28 instead.
	 */
	private static final int CALLTRANS_ON_ACT_REQCODE = 5;
	private static final int CALLTRANS_OFF_ACT_REQCODE = 6;
	private static final int NOANSWERTRANS_ON_ACT_REQCODE = 7;
	private static final int NOANSWERTRANS_OFF_ACT_REQCODE = 8;
	/**
	 * Because this is static, it outlives any single MainActivity instance. The primary number's
	 * scene initialisation is therefore tried at most once per process, however often the list
	 * comes back empty.
	 */
	private static int loadCount = 0;
	private SceneItemAdapter listAdapter;
	private ListView mListView;
	/**
	 * The one list every task rebuilds and then passes to listAdapter.setItems. Background tasks
	 * clear, fill and reorder it in doInBackground.
	 */
	private List<SceneData> listSceneDatas = new ArrayList<SceneData>();
	private Button btnMore;
	private Button btnAddScene;

	private FrameLayout flRejectTip;
	private TextView tvReject;
	
	/**
	 * Used to start listening for call state before a transfer-code call is placed, and to stop
	 * listening in onDestroy.
	 */
	private TelephonyManager manager = null;
	private MediaPlayer mMediaPlayer;
	
	private ImageView cursor;//游标
	/**
	 * The left margin that centres the cursor image inside half of the screen width; InitImageView
	 * computes it.
	 */
	private int offset = 0;//动画图片偏移量
	/**
	 * 0 means the primary number tab and 1 means the secondary one. It starts at 0, so the first
	 * load after onCreate is always for the primary number.
	 */
	private int currIndex = 0;//当前页卡编号
	/**
	 * The pixel width of the cursor drawable, used together with offset to work out the tab
	 * animation distances.
	 */
	private int bmpW;
	private LinearLayout llSimBar, llImage, llView; 
	private LinearLayout llSim1, llSim2; 
	private TextView tvSim1, tvSim2;
	private TextView tvNumber1, tvNumber2;
	
	/**
	 * Created lazily on first use and then reused, so only one password-binding dialog instance
	 * ever exists.
	 */
	private BindPassDialog bindDialog = null;
	
	
	/**
	 * Stays null until onCreateOptionsMenu runs. onKeyDown checks for that before retitling item
	 * 0.
	 */
	private Menu menu;
	
	/**
	 * 这个监听器用于在离开主界面前做{@link DialogInterface.OnClickListener}接口的实现，在用户确认离开后通过{@link MainActivity#finishAll()}来关闭APP
	 */
	private DialogInterface.OnClickListener backPosListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// The exit event is logged first, while the activity is still usable.
			onMyEvent(MainActivity.this,"103","用户退出");
			
			// finishAll is given 100 ms on a separate thread before System.exit ends the whole
			// process. The click handler itself returns at once.
			MainActivity.finishAll();
			
			new Thread(new Runnable(){
				public void run() {
					try{
						Thread.sleep(100L);
					}catch (Exception e){
					}
					System.exit(0);
				}
			}).start();
		}
	};
	
	/**
	 * 大部分对话框的取消按钮都用这个空的监听器，所以将其定义成全局，防止重复创建
	 */
	private DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	/**
	 * Runs on the thread that created the activity. Message 1 ends the current call through
	 * stopCall; any other code is ignored.
	 */
	private Handler stopCallHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				stopCall();//结束通话
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only registered by setAllCallTrans and setAllCallTrans2. Once the transfer-code call placed
	 * by them goes off-hook, a delayed message 1 makes stopCallHandler hang it up.
	 */
	private PhoneStateListener phoneListener = new PhoneStateListener(){
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK: //通话中，3秒后结束通话
				// onDestroy sets stopCallHandler to null, so a call-state change that arrives
				// after that point posts nothing.
				if(stopCallHandler != null){
					stopCallHandler.sendEmptyMessageDelayed(1, 3000L);
				}				 
				break;	
				
			}
		}
	};
	
	/**
	 * 删除情景的回调
	 */
	private SceneItemAdapter.OnDeleteSceneListener onDeleteSceneListener = new SceneItemAdapter.OnDeleteSceneListener() {
		
		@Override
		public void deleteScene(SceneData sceneData) {
			getDel(sceneData);
		}
	};
	
	/**
	 * 播放情景音的回调
	 */
	private SceneItemAdapter.OnPlaySceneSoundListener onPlaySceneSoundListener = new SceneItemAdapter.OnPlaySceneSoundListener() {
		
		@Override
		public void playSound(SceneData sceneData) {
			playSceneSound(sceneData);
		}
	};
	
	/**
	 * 切换情景开关的回调
	 */
	private SceneItemAdapter.OnSwitchSceneListener onSwitchSceneListener = new SceneItemAdapter.OnSwitchSceneListener() {
		
		@Override
		public void switchScene(SceneData sceneData) {
			switchMyScene(sceneData);
		}
	};
	
	private DialogInterface.OnClickListener onDialogPlayButtonClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any exception from stopping the player is swallowed, so this button always just
			// closes the dialog.
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system context is set up for this activity before any layout or service singleton is
		// used below.
		SystemContext.getInstance(MainActivity.this);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示窗口顶上的标题栏
		setContentView(R.layout.activity_main1);
	
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);	
		// Must run after setContentView, because it looks up the cursor view and positions it.
		InitImageView();//初始化动画
		
		//主界面的list适配器
		listAdapter = new SceneItemAdapter(this, null);
		// The adapter's callbacks are wired to this activity's delete, switch and play handlers
		// before registerViews attaches the adapter to the ListView.
		listAdapter.deleteSceneListener = onDeleteSceneListener;
		listAdapter.switchSceneListener = onSwitchSceneListener;
		listAdapter.playSoundListener = onPlaySceneSoundListener;

		// Must come before initListener, which calls setOnClickListener on the views looked up
		// here; otherwise those fields would still be null.
		registerViews();//注册界面
		initListener();//初始化按键监听
		
		// A true "num_two" extra selects the secondary number's binding dialog. For either number,
		// the dialog shows only when that number is not bound yet and its dialog has not already
		// been shown.
		if(getIntent().getBooleanExtra("num_two", false)){
			if(!AppSetting.getInstance(MainActivity.this).isBindPass2()){
				if(!AppSetting.getInstance(MainActivity.this).isShowBindPassDialog2()){
					showBindPassDialog(true);
				}
			}
		}else{
			//显示绑定密码的对话框
			if(!AppSetting.getInstance(MainActivity.this).isBindPass()){
				if(!AppSetting.getInstance(MainActivity.this).isShowBindPassDialog()){
					showBindPassDialog(false);
				}
			}
		}
		
		// Runs after the views exist, because the task's onPostExecute writes into listAdapter and
		// mListView.
		initData();//数据处理
		
		//异步检查升级，完成后注册推送的ClientId
		new AppUpgradTask().execute();
		
	}

	//数据处理
	public void initData() {
		
		// The secondary number's list is loaded only when two numbers are registered and tab 1 is
		// selected; every other case loads the primary number.
		if(isHaveRegisterTwoNumber()){
			//注册了两个号码时
			if(currIndex == 1){//tab2-副卡
				onMyEvent(MainActivity.this,"1072","进入副卡的情景列表");
				new GetSceneDataAsyncTask(false, getNumber2(), getToken2(), "sim2").execute("");	
			}else{//tab1-主卡
				onMyEvent(MainActivity.this,"107","进入情景列表");
				new GetSceneDataAsyncTask(false, getNumber(), getToken(), "sim1").execute("");
			}
		}else{
			onMyEvent(MainActivity.this,"107","进入情景列表");
			new GetSceneDataAsyncTask(false, getNumber(), getToken(), "sim1").execute("");
		}
		
		
	}
	
	@Override
    public void onResume() {
		
		// Called on every resume, so the missed-call count stays current after returning from
		// other screens.
		updateMissCallTig();//更新你的未接来电
		
		// The SIM tab bar, the cursor strip and its divider appear only when two numbers are
		// registered, and then both numbers are written into the tabs.
		if(isHaveRegisterTwoNumber()){
			llSimBar.setVisibility(View.VISIBLE);
			llView.setVisibility(View.VISIBLE);
			llImage.setVisibility(View.VISIBLE);
			initStatus2();//填写两个手机号码
		}else{
			llSimBar.setVisibility(View.GONE);
			llView.setVisibility(View.GONE);
			llImage.setVisibility(View.GONE);
		}
		
		super.onResume();
    }

	//创建操作菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu from the application context and keeps a reference so onKeyDown can
		// retitle item 0 later.
		MenuInflater mi = new MenuInflater(getApplication());
		mi.inflate(R.menu.activity_main, menu);//填充菜单布局
		this.menu = menu;
		if(AppSetting.getInstance(MainActivity.this).isAutoRefuse()){
			// Item 0 is the auto-refuse toggle. Its title names the action a tap would take, so
			// "close" is shown while auto-refuse is on.
			menu.getItem(0).setTitle(R.string.close_auto_refuse);//menu序号是从0开始的
		}else{
			menu.getItem(0).setTitle(R.string.open_auto_refuse);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

        case R.id.menu_switchAutoRefuse:
        	// Flips the stored auto-refuse flag, broadcasts the new state, and redraws the list
        	// without scrolling to the top.
        	SceneService.getInstance(MainActivity.this).setAutoRefuse(!AppSetting.getInstance(MainActivity.this).isAutoRefuse());
        	sendAutoResfuseBC();//发送自动拒接的广播
        	updateListView(false);
        	
            break;
        case R.id.menu_setting:
        	
        	//跳转到设置界面
        	Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        	startActivity(intent);
        	
        	break;
        case R.id.menu_share:
        	String title = "XXX";
        	
        	// The share text names the currently enabled non-VIP scene. When there is none, the
        	// placeholder title stays.
        	SceneData data = SceneService.getInstance(MainActivity.this).getCurrentEnableNoVip();
        	if(data == null){
        		title = "XXX";
        	}else{
        		title = data.title;
        	}
        	
        	
        	Intent intent1 = new Intent(android.content.Intent.ACTION_SEND);
        	intent1.setType("text/plain");
        	intent1.putExtra(Intent.EXTRA_SUBJECT, "来电情景");
        	intent1.putExtra(Intent.EXTRA_TEXT, "我正在使用来电情景应用，支持免费的漏话提醒和语音信箱功能，还能修改我的状态音很有趣，我现在的状态设置成了【"+title+"】，可以打我电话试试很神奇。应用下载地址：http://app.example/download");
        	// Lets the user pick the sharing app from a system chooser, titled with this
        	// activity's title.
        	startActivity(Intent.createChooser(intent1, getTitle()));
            break;
            default:
            	break;
        }
		// The superclass is still called after any item has been handled here.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Points the single dialog at the primary or secondary number each time. It is shown only if
	 * not already visible, so repeated calls never stack dialogs.
	 */
	public void showBindPassDialog(boolean num_two){
		if(bindDialog == null){
			bindDialog = new BindPassDialog(MainActivity.this);
		}
		
		bindDialog.setNum_two(num_two);
		if(!bindDialog.isShowing()){				
			bindDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		
		// Tapping a SIM tab switches tabs and reloads data even when that tab is already selected.
		switch(v.getId()){
    	
    	case R.id.btnMore:
    		
    		//跳转到更多界面
    		jumpByIntent(MainActivity.this, MoreOperationActivity.class);
    		
    		break;
    	case R.id.btnAddScene:
    		addScene();//添加情景
    		break;
    		
    	case R.id.llSim1:// tab1-主卡
    		getSim1Data();
    		break;
    		
    	case R.id.llSim2:// tab2-副卡
    		getSim2Data();
    		break;
    		
    	case R.id.flRejectTips:
    		
    		jumpByIntent(MainActivity.this, MissedCallActivity.class);
    		
    		break;
    	}
    }
	
	/**
	 * 界面注册
	 */
	private void registerViews() {

		// A "SCENE_DATA_INTERVAL" broadcast reloads the list for the selected tab; the intent's
		// contents are ignored.
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context _context, Intent _intent) {
				setStatus(_intent);
			}
		}, new IntentFilter("SCENE_DATA_INTERVAL"));
		
		// A missed-call broadcast only refreshes the tip; the scene list is left alone.
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context _context, Intent _intent) {
				updateMissCallTig();
			}
		}, new IntentFilter(INTENT_MISS_CALL_ACTION));
		
		// The adapter created in onCreate is attached here, so it must already exist when
		// registerViews runs.
		mListView = (ListView) findViewById(R.id.listViewScene);
		mListView.setAdapter(listAdapter);
		btnAddScene = (Button) findViewById(R.id.btnAddScene);
		btnMore = (Button) findViewById(R.id.btnMore);
		
		flRejectTip = (FrameLayout) findViewById(R.id.flRejectTips);
		tvReject = (TextView) findViewById(R.id.tvReject);

		llSimBar = (LinearLayout) findViewById(R.id.llSimBar);
		llImage = (LinearLayout) findViewById(R.id.llImage);
		llView = (LinearLayout) findViewById(R.id.llView);
		llSim1 = (LinearLayout) findViewById(R.id.llSim1);
		llSim2= (LinearLayout) findViewById(R.id.llSim2);
		tvSim1 = (TextView) findViewById(R.id.tvSim1);
		tvNumber1 = (TextView) findViewById(R.id.tvNumber1);
		tvSim2= (TextView) findViewById(R.id.tvSim2);
		tvNumber2= (TextView) findViewById(R.id.tvNumber2);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {

		btnMore.setOnClickListener(this);
		btnAddScene.setOnClickListener(this);
		flRejectTip.setOnClickListener(this);
		
		llSim1.setOnClickListener(this);
		llSim2.setOnClickListener(this);
	}
	
	/**
	 * Writes both stored phone numbers into the tab labels; onResume calls this only when two
	 * numbers are registered.
	 */
	public void initStatus2(){
		tvNumber1.setText(AppSetting.getInstance(MainActivity.this).getPhoneNumber());
		tvNumber2.setText(AppSetting.getInstance(MainActivity.this).getPhoneNumber2());
	}

	/**
	 * Reloads whichever number's scenes belong to the visible tab; the intent is ignored. Without
	 * two registered numbers it always reloads the primary list.
	 */
	private void setStatus(Intent i){
		if(isHaveRegisterTwoNumber() && currIndex == 1){//tab2-副卡
			new GetSceneDataAsyncTask(false, getNumber2(), getToken2(), "sim2").execute("");
		}else{
			new GetSceneDataAsyncTask(false, getNumber(), getToken(), "sim1").execute("");
		}
	}
    
	@SuppressWarnings("deprecation")
	public void getSim1Data(){
		// The cursor moves only when switching from tab 1. With screenW 720 and bmpW 100, offset
		// is 130 and the animation runs from x 360 back to 0. setFillAfter keeps it there.
		if( currIndex== 1){
			TranslateAnimation animation = new TranslateAnimation(offset*2 + bmpW, 0, 0, 0);
			// currIndex changes before updateMissCallTig and the reload below, so both of them
			// already see the primary tab.
			currIndex = 0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);//动画的持续时间，单位为毫秒
			cursor.startAnimation(animation);//开始动画
		}
		
		updateMissCallTig();//更新你的未接来电
		new GetSceneDataAsyncTask(false, getNumber(), getToken(), "sim1").execute("");
	}
	
	@SuppressWarnings("deprecation")
	public void getSim2Data(){
		if( currIndex== 0){
			// Moving to tab 1 animates the cursor from offset to offset*2 + bmpW. With offset 130
			// and bmpW 100 that is 130 to 360, which is half of a 720 px screen.
			TranslateAnimation animation = new TranslateAnimation(offset, offset*2 + bmpW, 0, 0);
			// Set before the tip refresh so the secondary number's missed-call count is the one
			// shown.
			currIndex = 1;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);//动画的持续时间，单位为毫秒
			cursor.startAnimation(animation);//开始动画
		}
		
		updateMissCallTig();//更新你的未接来电
		new GetSceneDataAsyncTask(false, getNumber2(), getToken2(), "sim2").execute("");
	}
	
	/**
	 * 把已打开的情景排到前面，主卡，副卡都用到了排序
	 */
	private void sortSceneList(){
		
		// A stable partition: enabled scenes move to the front and disabled ones follow, each
		// group in its original order. For example, [A off, B on, C off, D on] becomes [B, D, A,
		// C]. An empty list stays empty.
		ArrayList<SceneData> temp = new ArrayList<SceneData>();
		temp.addAll(listSceneDatas);
		listSceneDatas.clear();
		for(int i = 0; i < temp.size(); i++){
			if(temp.get(i).isEnabled){
				listSceneDatas.add(temp.get(i));
				// Removing from temp shifts the next element into index i, so i is decremented to
				// look at that slot again.
				temp.remove(i);
				i--;
			}
		}
		// Whatever is left in temp is the disabled scenes, still in their original order.
		listSceneDatas.addAll(temp);
	}

	private void updateMissCallTig(){
		// Reads the missed-call count that belongs to the selected tab. A count of 0 hides the
		// tip; otherwise it shows the count, for example "3个未接电话".
		if(currIndex == 1){
			
			int count2 = AppSetting.getInstance(MainActivity.this).getMissCallNum2();
			if (count2 == 0) {
				flRejectTip.setVisibility(View.GONE);
			} else {
				if(flRejectTip.getVisibility() != View.VISIBLE)
					flRejectTip.setVisibility(View.VISIBLE);
				tvReject.setText(count2 + "个未接电话");
			}
			
		}else{
			int count1 = AppSetting.getInstance(MainActivity.this).getMissCallNum();
			if (count1 == 0) {
				flRejectTip.setVisibility(View.GONE);
			} else {
				if(flRejectTip.getVisibility() != View.VISIBLE)
					flRejectTip.setVisibility(View.VISIBLE);
				tvReject.setText(count1 + "个未接电话");
			}
		}
	}

	/**
	 * 添加情景的逻辑判断
	 */
	public void addScene() {
		// These static fields are shared between activities. They are cleared here so the add flow
		// starts with no scene already set in them.
		VipSettingActivity.sceneData = null;
		ShopDetailActivity.sceneData = null;
		// With two numbers, the selected tab is passed along so the new scene is added to the
		// number currently shown.
		if (isHaveRegisterTwoNumber()) {
			
			Intent intent = new Intent(MainActivity.this, SceneAddActivity.class);
			intent.putExtra("isNew", true);
			intent.putExtra("currIndex", currIndex);
			startActivityForResult(intent, 2);
			
		} else {
			
			Intent intent = new Intent(MainActivity.this, SceneAddActivity.class);
			intent.putExtra("isNew", true);
			startActivityForResult(intent, 2);
			
		}
	}
	
	/**
	 * 重写onKeyDown用来监听点击键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back never closes the screen directly. It asks for confirmation, and backPosListener
		// then ends the whole app.
		case KeyEvent.KEYCODE_BACK:
			
			createAlertDialog(MainActivity.this, "提示信息", "你确定要退出", "确定", "取消", backPosListener, negListener).show();
			
			return true;
		case KeyEvent.KEYCODE_MENU:
			
			// The menu may not have been created yet. Its first item is retitled to match the
			// current auto-refuse state before the menu opens.
			if (menu != null) {//为空的话报错的
				if(AppSetting.getInstance(MainActivity.this).isAutoRefuse()){
					menu.getItem(0).setTitle(R.string.close_auto_refuse);
				}else{
					menu.getItem(0).setTitle(R.string.open_auto_refuse);
				}
			}
			super.openOptionsMenu();
			return true;
		default :
		}
		return super.onKeyDown(keyCode, event);
	}

	//刷新列表，需要时先滑动到顶部
	 private void updateListView(boolean stableToTop){
	        // Scrolls to the top only when asked, when the list has items, and when the first
	        // visible row is not already row 0. The adapter is notified in every case.
	        if(stableToTop){
	            if(listAdapter.getCount() > 0 && mListView.getFirstVisiblePosition() > 0)
	            {    
	            	mListView.smoothScrollToPosition(0);
	            }
	        }
	        listAdapter.notifyDataSetChanged();
	    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// resultCode is never checked, so any return from a transfer-code call records the new
		// state as if the call had succeeded.
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		
		//主卡
		case CALLTRANS_ON_ACT_REQCODE:
			
			// Primary-number changes broadcast "transAction" with no extra, while secondary-number
			// changes add transState 3, so receivers can tell which number changed.
			AppSetting.getInstance(MainActivity.this).setAllTransferCalled(true);
			Intent transIntent1 = new Intent("transAction");
			sendBroadcast(transIntent1);//通知呼叫转移状态变化
			
			break;
			
		case CALLTRANS_OFF_ACT_REQCODE:
			
			AppSetting.getInstance(MainActivity.this).setAllTransferCalled(false);
			Intent transIntent2 = new Intent("transAction");
			sendBroadcast(transIntent2);
			
			break;
			
		case NOANSWERTRANS_ON_ACT_REQCODE:
			
			// The no-answer transfer flags are only stored; no broadcast goes out for them.
			AppSetting.getInstance(MainActivity.this).setNoAnswerTranCalled(true);
			
			break;
			
		case NOANSWERTRANS_OFF_ACT_REQCODE:
			
			AppSetting.getInstance(MainActivity.this).setNoAnswerTranCalled(false);
			
			break;
		
			
		//副卡	
		case 25:
			
			// Codes 25 to 28 mirror codes 5 to 8 for the secondary number. setAllCallTrans2 is
			// what passes them to Utils.sendDial.
			AppSetting.getInstance(MainActivity.this).setAllTransferCalled2(true);
			Intent transIntent3 = new Intent("transAction");
			transIntent3.putExtra("transState", 3);
			sendBroadcast(transIntent3);//通知呼叫转移状态变化
			
			break;
			
		case 26:
			
			AppSetting.getInstance(MainActivity.this).setAllTransferCalled2(false);
			Intent transIntent4 = new Intent("transAction");
			transIntent4.putExtra("transState", 3);
			sendBroadcast(transIntent4);
			
			break;
			
		case 27:
			
			AppSetting.getInstance(MainActivity.this).setNoAnswerTranCalled2(true);
			
			break;
			
		case 28:
			
			AppSetting.getInstance(MainActivity.this).setNoAnswerTranCalled2(false);
			
			
			break;
		}
	}
	
	/**
	 * 设置或取消无条件呼叫转移
	 * @param number 手机号码
	 * @param flag  是否开启
	 */
	private void setAllCallTrans(String number, boolean flag){
		// Logs the change, starts listening for call state so phoneListener can hang up 3 seconds
		// after off-hook, and then places the transfer-code call. The request code lets
		// onActivityResult record the new state.
		if(flag){
			onMyEvent(MainActivity.this,"113","开启无条件转移");
		}else{
			onMyEvent(MainActivity.this,"114","关闭无条件转移");
		}
		
		manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		TransferSetting settingParam = new TransferSetting(MainActivity.this);
		// TransferSetting is initialised with the number before its enable codes are read.
		settingParam.init(number);
		boolean isTelecom = Utils.isTelecomByNumber(number);
		// Utils.isTelecomByNumber decides which family of enable and disable codes is dialled.
		if(isTelecom){
			if(flag)
				Utils.sendCall(MainActivity.this, number, settingParam.getT_ANY_ON(), CALLTRANS_ON_ACT_REQCODE);
			else
				Utils.sendCall(MainActivity.this, number, "*720", CALLTRANS_OFF_ACT_REQCODE);	
		}else{
			if(flag)
				Utils.sendCall(MainActivity.this, number, settingParam.getM_U_ANY_ON(), CALLTRANS_ON_ACT_REQCODE);
			else
				Utils.sendCall(MainActivity.this, number, "%23%2321%23", CALLTRANS_OFF_ACT_REQCODE);
		}	
	}
	
	/**
	 * 设置或取消副卡的无条件呼叫转移
	 */
	private void setAllCallTrans2(String number, boolean flag){
		// Same flow as setAllCallTrans, but for the secondary number. It goes through
		// Utils.sendDial with request codes 25 and 26.
		if(flag){
			onMyEvent(MainActivity.this,"1132","开启副卡无条件转移");
		}else{
			onMyEvent(MainActivity.this,"1142","关闭副卡无条件转移");
		}

		manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		TransferSetting settingParam = new TransferSetting(MainActivity.this);
		settingParam.init(number);
		boolean isTelecom = Utils.isTelecomByNumber(number);
		if(isTelecom){
			if(flag)
				Utils.sendDial(MainActivity.this, number, settingParam.getT_ANY_ON(), 25);
			else
				Utils.sendDial(MainActivity.this, number, "*720", 26);	
		}else{
			if(flag)
				Utils.sendDial(MainActivity.this, number, settingParam.getM_U_ANY_ON(), 25);
			else
				Utils.sendDial(MainActivity.this, number, "%23%2321%23", 26);
		}
	}
	
	
	/**
	 * 有情景打开时按设置提示开启无条件转移，没有情景打开时取消无条件转移
	 */
	private void checkTransferState(){
		// Decision table: a scene is enabled, transfer is not yet recorded and the transfer
		// setting is on gives a confirm dialog; a scene is enabled otherwise gives nothing; no
		// scene is enabled gives a cancel call if transfer was recorded, and the flag is always
		// cleared. Only the primary number's scenes count here.
		boolean sceneEnable = SceneService.getInstance(MainActivity.this).isAnySceneEnable(AppSetting.getInstance(MainActivity.this).getPhoneNumber());
		boolean transCalled = AppSetting.getInstance(MainActivity.this).isTransferCalled();
		boolean isSetTrans = AppSetting.getInstance(MainActivity.this).isSetAllCallTransfer();
		if(sceneEnable){ //有情景打开，并且还没有呼叫转移
			
			// Transfer is offered only when it has not been recorded yet and the user has turned
			// the transfer option on.
			if(!transCalled && isSetTrans){
			
				new AlertDialog.Builder(MainActivity.this).setTitle(R.string.prompt_info)
				.setMessage(R.string.transfer_tips)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setAllCallTrans(AppSetting.getInstance(MainActivity.this).getPhoneNumber(),true);
				}
				}).create().show();
		
			}
		}else{
			//不需要呼叫转移时去掉呼叫转移
			if(transCalled){
				setAllCallTrans(AppSetting.getInstance(MainActivity.this).getPhoneNumber(),false);
			}
			
			// The flag is cleared at once, without waiting for onActivityResult from the cancel
			// call.
			AppSetting.getInstance(MainActivity.this).setAllTransferCalled(false);
		}
	}
	
	/**
	 * Mirrors checkTransferState for the secondary number, but uses the same single
	 * isSetAllCallTransfer option. Its confirm dialog has no negative button, so only Back
	 * dismisses it.
	 */
	private void checkTransferState2(){
		boolean sceneEnable = SceneService.getInstance(MainActivity.this).isAnySceneEnable(AppSetting.getInstance(MainActivity.this).getPhoneNumber2());
		boolean transCalled = AppSetting.getInstance(MainActivity.this).isTransferCalled2();
		if(sceneEnable){ //有情景
			if(!transCalled && AppSetting.getInstance(MainActivity.this).isSetAllCallTransfer()){
				new AlertDialog.Builder(MainActivity.this).setTitle(R.string.prompt_info)
				.setMessage(R.string.transfer_tips)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setAllCallTrans2(AppSetting.getInstance(MainActivity.this).getPhoneNumber2(),true);
					}
				}).create().show();
			}
		}else{
			if(transCalled){
				setAllCallTrans2(AppSetting.getInstance(MainActivity.this).getPhoneNumber2(),false);
			}
			
			AppSetting.getInstance(MainActivity.this).setAllTransferCalled2(false);
		}
	}
	
	/**
	 * 删除情景前弹出确认框，已打开的情景不能删除
	 */
	private void getDel(SceneData sceneData){
		
		// Copied into final locals so the confirm listener can use them after getDel has returned.
		final SceneData data = sceneData;
		final boolean isVip = sceneData.isVip;
		
		DialogInterface.OnClickListener delScenePosListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// The enabled state is checked when the user confirms, not when the dialog opens. An
			// enabled scene is refused with a toast instead of being deleted.
			if(!data.isEnabled){
				
				if(isHaveRegisterTwoNumber()){
					if(currIndex == 1){
					
						new DelSceneDataAsyncTask(getNumber2(), getToken2(),"sim2",data).execute("");
						
					}else{
						
						new DelSceneDataAsyncTask(getNumber(), getToken(),"sim1",data).execute("");
					}
				}else{
					
					new DelSceneDataAsyncTask(getNumber(), getToken(),"sim1",data).execute("");
				}
			}else{
				
				Toast.makeText(MainActivity.this, "情景打开的情况下不能删除", Toast.LENGTH_SHORT).show();
			}
		}
		};
		
		createAlertDialog(MainActivity.this, "提示信息", "确认删除此情景", "确定", "取消", delScenePosListener, negListener).show();
	}
	
	public void switchMyScene(SceneData sceneData){
		// Toggling needs the network, so it stops early with a toast when no connection is
		// available.
		if(!Utils.checkNetWork(MainActivity.this)){
			showCusToast("网络连接异常，请检查你的网络状况");
			return ;
		}
		
		final boolean isEnable = sceneData.isEnabled;
		
		// Turning on an "email" scene goes through the voicemail path first. Turning one off takes
		// the normal path below.
		if("email".equals(sceneData.sysType) && !isEnable){
			if(currIndex == 1){
				showSwitchVoiceMailDialog(sceneData, true);
			}else{
				showSwitchVoiceMailDialog(sceneData, false);
			}
			
		}else{	
			// The group switch is used only when the scene is being turned on, is not VIP, and has
			// intersecting scenes. For example, turning on a non-VIP scene with two intersecting
			// scenes switches all three in one task; turning it off toggles it alone.
			List<SceneData> listSDatas = SceneService.getInstance(MainActivity.this).getIntersectSceneData(sceneData);
			//没有交集情景时只切换这个情景，否则连同交集情景一起切换
			if(listSDatas == null || listSDatas.size() == 0 || isEnable ||  sceneData.isVip){
				if(isHaveRegisterTwoNumber()){
					if(currIndex == 1){
						new UpdateSceneDataAsyncTask(sceneData, getToken2(), "sim2").execute("");
					}else{
						new UpdateSceneDataAsyncTask(sceneData, getToken(), "sim1").execute("");
					}
				}else{
					
					new UpdateSceneDataAsyncTask(sceneData, getToken(), "sim1").execute("");
				}
				
				
			}else{
				
				if(AppSetting.getInstance(MainActivity.this).haveRegTwoNumber()){
					if(currIndex == 1){
						new SwitchSceneDataAsyncTask(sceneData, getToken2(), "sim2", listSDatas).execute("");
					}else{
						new SwitchSceneDataAsyncTask(sceneData, getToken(), "sim1", listSDatas).execute("");
					}
				}else{
					
					new SwitchSceneDataAsyncTask(sceneData, getToken(), "sim1", listSDatas).execute("");
				}
				
			}
		}
	}
	
	/***
	 * 初始化动画
	 */
	private void InitImageView() {
		// Positions the tab cursor after the layout is set.
		cursor = (ImageView) findViewById(R.id.cursor);
		// The drawable is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in the left half of the screen. With screenW 720 and bmpW 100, (360 -
		// 100) / 2 gives 130. The value becomes negative if the image is wider than half the
		// screen.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * 界面销毁时取消通话状态监听
	 */
	@Override
	public void onDestroy() {
		// Call-state callbacks stop here, and the handler is set to null so phoneListener's null
		// check skips posting.
		manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		stopCallHandler = null;
		super.onDestroy();
	}
	
	private void playSceneSound(SceneData data){
		
		// A sound preview needs the network for the ring lookup and the possible download, so it
		// stops early without a connection.
		if(!Utils.checkNetWork(MainActivity.this)){
			showCusToast("网络连接异常，请检查你的网络状况");
			return ;
		}
		
		if("".equals(data.ringId+"")){
			Toast.makeText(MainActivity.this, "该情景音无法播放", Toast.LENGTH_SHORT).show();;
		}else{
			
			// The token follows the selected tab when two numbers are registered; otherwise the
			// primary token is used.
			if(AppSetting.getInstance(MainActivity.this).haveRegTwoNumber()){
				if(currIndex == 1){
					new GetRingInfoByIdTask(data, getToken2(), "sim2").execute("");
				}else{
					new GetRingInfoByIdTask(data, getToken(), "sim1").execute("");
				}
			}else{
				
				new GetRingInfoByIdTask(data, getToken(), "sim1").execute("");
			}
		}
	}
	
	public void showSwitchVoiceMailDialog(final SceneData mScene, final boolean num_two){
		// Confirming turns on the primary number's voicemail, and SwitchVoiceMailTask then toggles
		// the scene once that succeeds.
		DialogInterface.OnClickListener simVoiceMailPosListener = new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				onMyEvent(MainActivity.this,"1212","主卡开启语音信箱");
				
				new SwitchVoiceMailTask(mScene, getNumber(), getToken(), "sim1", true).execute("");
			}
		};
		
		// Confirming turns on the secondary number's voicemail, followed by the same scene toggle.
		DialogInterface.OnClickListener sim2VoiceMailPosListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				onMyEvent(MainActivity.this,"1212","副卡卡开启语音信箱");
				
				new SwitchVoiceMailTask(mScene, getNumber2(), getToken2(), "sim2", true).execute("");
					
			}
		};
		
		// If voicemail is off for the chosen number, the user is asked first. If it is already on,
		// the scene is toggled directly under the same group-or-single rule as switchMyScene.
		if(num_two){
			boolean vmEnable = AppSetting.getInstance(MainActivity.this).isVoiceBoxEnable2();
			if(!vmEnable){
				
				createAlertDialog(MainActivity.this, "提示信息", R.string.open_voice_mail_tip, "确定", "取消", sim2VoiceMailPosListener, null).show();
				
			}else{
				
				List<SceneData> listSDatas = SceneService.getInstance(MainActivity.this).getIntersectSceneData(mScene);
				if(listSDatas != null && listSDatas.size() != 0 && !mScene.isEnabled && !mScene.isVip){
					new SwitchSceneDataAsyncTask(mScene, getToken2(), "sim2", listSDatas).execute("");
				}else{
					new UpdateSceneDataAsyncTask(mScene, getToken2(), "sim2").execute("");
				}
				
			}
		}else{
			boolean vmEnable = AppSetting.getInstance(MainActivity.this).isVoiceBoxEnable();
			if(!vmEnable){
				
				createAlertDialog(MainActivity.this, "提示信息", R.string.open_voice_mail_tip, "确定", "取消", simVoiceMailPosListener, null).show();
				
			}else{
				
				List<SceneData> listSDatas = SceneService.getInstance(MainActivity.this).getIntersectSceneData(mScene);
				if(listSDatas != null && listSDatas.size() != 0 && !mScene.isEnabled && !mScene.isVip){
					new SwitchSceneDataAsyncTask(mScene, getToken(), "sim1", listSDatas).execute("");
				}else{
					new UpdateSceneDataAsyncTask(mScene, getToken(), "sim1").execute("");
				}
				
			}
		}
	}
	
	/**
	 * Runs the upgrade check off the UI thread. onPostExecute starts client-id registration, so
	 * registration always follows the check.
	 */
	class AppUpgradTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			RegService.getInstance(MainActivity.this).appUpgrad();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			//注册推送的ClientId
			new RegClientIdTask().execute();
		}
	}
	
	/**
	 * Switches a scene together with its intersecting scenes in one service call. On success it
	 * copies their new enabled states into listSceneDatas and re-sorts the list.
	 */
	class SwitchSceneDataAsyncTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;
		private SceneData sceneData;
		private String token;
		private String phoneType;
		List<SceneData> listSDatas;

		SwitchSceneDataAsyncTask(SceneData mSceneData, String token, String phoneType, List<SceneData> sdList) {
			this.sceneData = mSceneData;
			this.listSDatas = sdList;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setCancelable(false);
			// The message is chosen from the state before the switch: a disabled scene means it is
			// being turned on. setCancelable(false) blocks dismissal until onPostExecute.
			if (sceneData.isEnabled == false) {
				progressDialog.setMessage("正在开启状态，请稍等...");
			} else {
				progressDialog.setMessage("正在关闭状态，请稍等...");
			}
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isuc = SceneService.getInstance(MainActivity.this).switchSeceneStatusEnable(sceneData, token, phoneType, listSDatas);
			if (isuc) {
				if("sim2".equals(phoneType)){
					onMyEvent(MainActivity.this,"1092","打开副卡情景");
					onMyEvent(MainActivity.this,"1102","关闭副卡情景");
				}else{
					onMyEvent(MainActivity.this,"109","打开情景");
					onMyEvent(MainActivity.this,"110","关闭情景");
				}
				// This runs in the background: the enabled flags in listSDatas are copied onto the
				// matching list entries, and then enabled scenes are moved to the front.
				updateSceneList();
				sortSceneList();
			}
			return isuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		// The catch covers the case where the activity has gone before the task finishes;
		// everything after the dismiss is then skipped.
		try {
			progressDialog.dismiss();
			// checkToken runs on both success and failure, with the phone type of the number that
			// was used.
			checkToken(phoneType);
			if (result) {
				listAdapter.setItems(listSceneDatas);
				// The list scrolls to the top, where sortSceneList has just placed the enabled
				// scenes.
				updateListView(true);
				
				sendSceneChangeBroadcast();
				
				if("sim2".equals(phoneType)){
					
					// The transfer check runs before the auto-refuse prompt. The prompt appears
					// only when auto-refuse is off and the transfer option is off.
					checkTransferState2();
					boolean isSetTrans = AppSetting.getInstance(MainActivity.this).isSetAllCallTransfer();
					//没自动拒接并且没设置无条件转移提示可以打开
					if(!AppSetting.getInstance(MainActivity.this).isAutoRefuse() && !isSetTrans){
						new AlertDialog.Builder(MainActivity.this).setTitle(R.string.prompt_info).setMessage(R.string.auto_refuse_prompt)
								.setPositiveButton("开启", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Accepting turns on auto-refuse, marks it as caused by a
										// scene for this number, redraws the list, and broadcasts
										// the change.
										SceneService.getInstance(MainActivity.this).setAutoRefuse(true);
										AppSetting.getInstance(MainActivity.this).setSceneCausedRefuse2(true);
										updateListView(false);
										sendAutoResfuseBC();
									}
								}).setNegativeButton("不开启", new DialogInterface.OnClickListener() {
									// Do nothing.
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
					}
					
				}else{
					checkTransferState();
					
					boolean isSetTrans = AppSetting.getInstance(MainActivity.this).isSetAllCallTransfer();
					//没自动拒接并且没设置无条件转移提示可以打开
					if(!AppSetting.getInstance(MainActivity.this).isAutoRefuse() && !isSetTrans){
						new AlertDialog.Builder(MainActivity.this).setTitle(R.string.prompt_info).setMessage(R.string.auto_refuse_prompt)
								.setPositiveButton("开启", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										SceneService.getInstance(MainActivity.this).setAutoRefuse(true);
										AppSetting.getInstance(MainActivity.this).setSceneCausedRefuse(true);
										updateListView(false);
										sendAutoResfuseBC();
									}
								}).setNegativeButton("不开启", new DialogInterface.OnClickListener() {
									// Do nothing.
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
					}

				}
				
				
			}
		} catch (Exception e) {//如果点击情景弹出窗口，然后页面关闭了会报错的
			 return;
		}
		}

		/**
		 * 更新情景列表数据
		 */
		private void updateSceneList() {
			// For each switched scene, the first list entry with the same id gets its isEnabled
			// value. Ids with no match are skipped.
			for (int i = 0; i < listSDatas.size(); i++) {
				for (int j = 0; j < listSceneDatas.size(); j++) {
					if (listSDatas.get(i).id == listSceneDatas.get(j).id) {
						listSceneDatas.get(j).isEnabled = listSDatas.get(i).isEnabled;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Toggles a single scene by asking the service for the opposite of its current enabled state.
	 */
	class UpdateSceneDataAsyncTask extends AsyncTask<String, Void, Boolean> {

		ProgressDialog progressDialog;
		SceneData sceneData;
		private String token;
		private String phoneType;

		public UpdateSceneDataAsyncTask(SceneData mSceneData, String token, String phoneType) {
			this.sceneData = mSceneData;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setCancelable(false);
			if (sceneData.isEnabled == false) {
				progressDialog.setMessage("正在开启状态，请稍等...");
			} else {
				progressDialog.setMessage("正在关闭状态，请稍等...");
			}
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The target state is !sceneData.isEnabled, read when doInBackground runs.
			boolean isuc = SceneService.getInstance(MainActivity.this).setSceneStatus(sceneData, token, phoneType, !sceneData.isEnabled);
			return isuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only the dismiss and checkToken are guarded here; the list refresh and dialogs below
			// run in any case.
			try {
				progressDialog.dismiss();
				checkToken(phoneType);
			} catch (Exception e) { //如果点击情景弹出窗口，然后页面关闭了会报错的
			}
			if (result) {
				
				// The event logged depends on sceneData.isEnabled as it reads after the service
				// call.
				if("sim2".equals(phoneType)){
					if(sceneData.isEnabled == false){
						onMyEvent(MainActivity.this,"1092","打开副卡情景");
					}else{
						onMyEvent(MainActivity.this,"1102","关闭副卡情景");
					}
				}else{
					if(sceneData.isEnabled == false){
						onMyEvent(MainActivity.this,"109","打开情景");
					}else{
						onMyEvent(MainActivity.this,"110","关闭情景");
					}
				}
				
				
				// The re-sort runs on the UI thread here, before the adapter receives the list.
				sortSceneList();
				listAdapter.setItems(listSceneDatas);
				updateListView(true);//点开关之后直接滑动到顶部
				sendSceneChangeBroadcast();
				
				//主卡，副卡都用此逻辑
				if("sim2".equals(phoneType)){
					// When the scene reads as disabled, auto-refuse is switched off along with the
					// scene-caused flag for this number. Otherwise the prompt is offered, but
					// never for VIP scenes.
					if(sceneData.isEnabled == false){
						SceneService.getInstance(MainActivity.this).setAutoRefuse(false);
						AppSetting.getInstance(MainActivity.this).setSceneCausedRefuse2(false);
					}else{
						boolean isSetTrans = AppSetting.getInstance(MainActivity.this).isSetAllCallTransfer();
						//没自动拒接并且没设置无条件转移提示可以打开，VIP情景不提示
						if(!AppSetting.getInstance(MainActivity.this).isAutoRefuse() && !sceneData.isVip && !isSetTrans){
							
							// Accepting marks auto-refuse as scene-caused for the secondary number
							// before turning it on and broadcasting the change.
							DialogInterface.OnClickListener setAutoRefusePosListener = new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppSetting.getInstance(MainActivity.this).setSceneCausedRefuse2(true);
									SceneService.getInstance(MainActivity.this).setAutoRefuse(true);
									sendAutoResfuseBC();
									updateListView(false);
									
								}
							};
							
							createAlertDialog(MainActivity.this, "提示信息", R.string.auto_refuse_prompt, "开启", "不开启", setAutoRefusePosListener, negListener).show();
							
						}
					}
				}else{
					if(sceneData.isEnabled == false){
						SceneService.getInstance(MainActivity.this).setAutoRefuse(false);
						AppSetting.getInstance(MainActivity.this).setSceneCausedRefuse(false);
					}else{
						// Same rule as the secondary branch: no prompt while auto-refuse is on,
						// for VIP scenes, or while the transfer option is set.
						boolean isSetTrans = AppSetting.getInstance(MainActivity.this).isSetAllCallTransfer();
						if (!AppSetting.getInstance(MainActivity.this).isAutoRefuse() && !sceneData.isVip && !isSetTrans) {
							
							new AlertDialog.Builder(MainActivity.this).setTitle(R.string.prompt_info).setMessage(R.string.auto_refuse_prompt)
							.setPositiveButton("开启", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									AppSetting.getInstance(MainActivity.this).setSceneCausedRefuse(true);
									SceneService.getInstance(MainActivity.this).setAutoRefuse(true);
									sendAutoResfuseBC();
									updateListView(false);
								}
							}).setNegativeButton("不开启", new DialogInterface.OnClickListener() {
								// Do nothing.
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						}
					}
					
					
				}
				
				//主卡，副卡都用此逻辑
				if("sim2".equals(phoneType)){
					// The transfer state is checked after every successful toggle, whichever
					// branch ran above.
					checkTransferState2();
				}else{
					checkTransferState();
				}
			}
		}
		
		
	}
	
	/**
	 * Turns on voicemail for one number and, on success, toggles the scene that required it.
	 */
	class SwitchVoiceMailTask extends AsyncTask<String, Void, Boolean>{
		ProgressDialog progressDialog;
		private String token;
		private String phoneType;
		private String number;
		private SceneData mScene;

		/**
		 * isOpen is not stored, so switchVoiceMail is always asked to turn voicemail on.
		 */
		public SwitchVoiceMailTask(SceneData scene, String phoneNumber, String token, String phoneType, boolean isOpen){
			this.mScene = scene;
			this.number = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在打开语音信箱...");
			progressDialog.show();
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = ProductService.getInstance(MainActivity.this).switchVoiceMail(number, token, phoneType, true);
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dismiss may fail if the activity has gone, so its exception is swallowed and the
			// result is still handled.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
			
			checkToken(phoneType);
			if(result){
				if("sim2".equals(phoneType)){
					// The stored voicemail flag is negated rather than set, so it reads as on only
					// if it was off before.
					AppSetting.getInstance(MainActivity.this).setVoiceBoxe2(!AppSetting.getInstance(MainActivity.this).isVoiceBoxEnable2());
				}else{
					AppSetting.getInstance(MainActivity.this).setVoiceBoxe(!AppSetting.getInstance(MainActivity.this).isVoiceBoxEnable());
				}
				List<SceneData> listSDatas = SceneService.getInstance(MainActivity.this).getIntersectSceneData(mScene);
				// Same rule as switchMyScene: a group switch when there are intersecting scenes
				// and the scene is off and not VIP, otherwise a single toggle.
				if(listSDatas != null && listSDatas.size() != 0 && !mScene.isEnabled && !mScene.isVip){
					if("sim2".equals(phoneType)){
						new SwitchSceneDataAsyncTask(mScene, getToken2(), "sim2", listSDatas).execute("");
					}else{
						new SwitchSceneDataAsyncTask(mScene, getToken(), "sim1", listSDatas).execute("");
					}
				}else{
					if("sim2".equals(phoneType)){
						new UpdateSceneDataAsyncTask(mScene, getToken2(), "sim2").execute("");
					}else{
						new UpdateSceneDataAsyncTask(mScene, getToken(), "sim1").execute("");
					}
				}
				
			}else{
				showCusToast("开启语音信箱失败");
			}
		}
	}

	
	/**
	 * Registers the push client id in the background and logs the event afterwards; AppUpgradTask
	 * starts it.
	 */
	class RegClientIdTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			RegService.getInstance(MainActivity.this).regClientId(true);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			onMyEvent(MainActivity.this,"98","注册推送的ClientId");
		}
	}
	
	
	/**
	 * Rebuilds listSceneDatas for one number from its system scenes followed by its custom scenes.
	 * If nothing comes back, it may start a one-time initialisation.
	 */
	class GetSceneDataAsyncTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Every caller shown passes false, so no scene-change broadcast is sent after these loads.
		 */
		boolean isSendMSG;
		private String phoneNumber;
		private String token;
		private String phoneType;

		GetSceneDataAsyncTask(boolean send, String phoneNumber, String token, String phoneType) {
			this.isSendMSG = send;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// The shared list is emptied before reloading, so null or empty service results leave
			// it empty rather than stale.
			listSceneDatas.clear();
			List<SceneData> listSceneData = SceneService.getInstance(MainActivity.this).getSYSScene(phoneNumber);
			if (listSceneData != null && listSceneData.size() > 0) {
				listSceneDatas.addAll(listSceneData);
			}
			listSceneData = SceneService.getInstance(MainActivity.this).getCustomScene(phoneNumber);
			if (listSceneData != null && listSceneData.size() > 0) {
				listSceneDatas.addAll(listSceneData);
			}
			
			// The list is already ordered enabled-first before onPostExecute hands it to the
			// adapter.
			sortSceneList();
			
			// The result value is not read in onPostExecute, which looks only at the list size.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			// An empty list can mean no network or a number with no scenes yet. The network is
			// checked first, and without it nothing is initialised.
			if (listSceneDatas.size() == 0) {
				//先判断网络
				if(!Utils.checkNetWork(MainActivity.this)){
					Toast.makeText(MainActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					return ;
				}
				
				if("sim2".equals(phoneType)){
					
					// The secondary number's initialisation is limited by a flag persisted in
					// AppSetting, which InitSceneDataAsyncTask sets.
					if(!AppSetting.getInstance(MainActivity.this).isInitSim2Scene()){
						
						new InitSceneDataAsyncTask(phoneNumber, token, phoneType).execute("");
					}
					
				}else{
					// The primary number's initialisation is limited by the static loadCount, so
					// it is tried once per process.
					if (loadCount < 1) {
						loadCount++;
						new InitSceneDataAsyncTask(phoneNumber, token, phoneType).execute("");
					}
				}
				
			} else {
				// Guarded because the activity may have gone before the load finishes.
				try {
					listAdapter.setItems(listSceneDatas);
					updateListView(false);
					if (isSendMSG) {
						sendSceneChangeBroadcast();
					}
				} catch (Exception e) {//如果点击情景弹出窗口，然后页面关闭了会报错的
					 return;
				}
			}
		}
	}

	/**
	 * Downloads a ring file to the given path. A non-null result is the playable path, while null
	 * means the download failed.
	 */
	class DownloadRingAsyncTask extends AsyncTask<String, Void, String> {

		String fileUrl;
		String filePath;

		public DownloadRingAsyncTask(String fUrl, String fPath) {
			this.fileUrl = fUrl;
			this.filePath = fPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {

			return ProductService.getInstance(MainActivity.this).downloadRing(fileUrl, filePath);

		}

		@Override
		protected void onPostExecute(String result) {

			dismissNetLoadingDialog();
			if (result != null) {
				// The path returned by the service is played, not the filePath that was passed in.
				playRing(MainActivity.this, result, "正在播放你的情景音");
			} else {
				showCusToast("该情景无法播放，请检查你的网络状况");
			}
		}
	}

	/**
	 * Deletes a scene on the server and then reloads the shared list.
	 */
	class DelSceneDataAsyncTask extends AsyncTask<String, Void, Boolean> {

		SceneData sceneData;
		String phoneNumber;
		String token;
		String phoneType;

		public DelSceneDataAsyncTask(String phoneNumber,String token, String phoneType, SceneData mSceneData) {
			this.sceneData = mSceneData;
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isuc = SceneService.getInstance(MainActivity.this).deleteScene(phoneNumber, token, phoneType, sceneData);
			if (isuc) {
				 		
				listSceneDatas.clear();
				
				// The reload uses the deleted scene's own phoneNumber, not the phoneNumber the
				// task was created with.
				List<SceneData> listSceneData = SceneService.getInstance(MainActivity.this).getSYSScene(sceneData.phoneNumber);
				if(listSceneData != null && listSceneData.size() > 0){
					listSceneDatas.addAll(listSceneData);
				}
				listSceneData = SceneService.getInstance(MainActivity.this).getCustomScene(sceneData.phoneNumber);
				if(listSceneData != null && listSceneData.size() > 0){
					listSceneDatas.addAll(listSceneData);
				}
				
				
				// Sorting happens in the background, so onPostExecute receives an ordered list.
				sortSceneList();
			}
			return isuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
		try {
			if (result) {
				showCusToast("删除成功");
				listAdapter.setItems(listSceneDatas);
				updateListView(false);//删除的时候不必置顶
				
				// Auto-refuse is turned off once no scene is enabled for the primary number
				// (getNumber()), whichever tab the deletion came from.
				if(!SceneService.getInstance(MainActivity.this).isAnySceneEnable(getNumber())){
					SceneService.getInstance(MainActivity.this).setAutoRefuse(false);
				}
				
				sendSceneChangeBroadcast();
			} else {
				showCusToast("删除失败");
			}
		} catch (Exception e) {//如果点击情景弹出窗口，然后页面关闭了会报错的
			 return;
		}
		}
	}
	
	/**
	 * Asks the service to create the default system scenes for a number that has none. Its
	 * returned list replaces listSceneDatas outright instead of being copied in.
	 */
	class InitSceneDataAsyncTask extends AsyncTask<String, Void, Boolean> {

		private String phoneNumber;
		private String token;
		private String phoneType;

		InitSceneDataAsyncTask(String phoneNumber, String token, String phoneType) {
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The user object carries only the number and token this task was given.
			DorteRixUser user = new DorteRixUser();
			user.setPhoneNum(phoneNumber);
			user.setToken(token);
			// After this assignment listSceneDatas points to the service's list, and the adapter
			// receives that new list in onPostExecute.
			listSceneDatas = SceneService.getInstance(MainActivity.this).initSysSceneData(user, phoneType);
			sortSceneList();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			if("sim2".equals(phoneType)){
				// The secondary number is marked initialised after every run, so
				// GetSceneDataAsyncTask will not start another initialisation for it.
				AppSetting.getInstance(MainActivity.this).setInitSim2Scene(true);
			}
			listAdapter.setItems(listSceneDatas);
			updateListView(false);
		}
	}
	
	/**
	 * Looks up a scene's ring details, then plays a cached copy or downloads one first.
	 */
	class GetRingInfoByIdTask extends AsyncTask<String, Void, DorteRixRing>{

		private SceneData scene;
		private String token;
		private String phoneType;
		
		public GetRingInfoByIdTask(SceneData scene, String token, String phoneType){
			this.scene = scene;
			this.token = token;
			this.phoneType = phoneType;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected DorteRixRing doInBackground(String... params) {
			return ProductService.getInstance(MainActivity.this).getRingDetail(scene, token, phoneType);
		}

		@Override
		protected void onPostExecute(DorteRixRing result){
			// Both a missing ring and a ring with no listen URL end in the same toast.
			if(result == null){
				Toast.makeText(MainActivity.this, "没有找到你想播放的情景音", Toast.LENGTH_SHORT).show();
			}else{
				String url = result.getListenUrlAddress();
				if(url == null){
					Toast.makeText(MainActivity.this, "没有找到你想播放的情景音", Toast.LENGTH_SHORT).show();
				}else{
					
					// The local file path is derived from the URL, so the same ring always maps to
					// the same cache file.
					String filePath = Utils.getSysRingFilePathFromUrl(url);
					File dirFile = new File(filePath);
					// A zero-length file counts as missing and is downloaded again, so an empty
					// leftover file is never played.
					if(dirFile.exists() && dirFile.length() > 0){
						playRing(MainActivity.this, filePath, "正在播放你的情景音");
					}else{
						
						new DownloadRingAsyncTask(url, filePath).execute("");					
					}
					
				}
			}
		}
		
	}
	
}
