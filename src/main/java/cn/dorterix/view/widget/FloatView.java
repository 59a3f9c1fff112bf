/*
 * Shows a floating panel of scene toggles with voicemail and missed-call badges, for the first
 * phone number or, when two are registered, for the one currentCard selects. The constructor and
 * each attach load listSceneDatas through getSceneData and redraw llContainer from it through
 * setContainer. The sim buttons, broadcasts and finished tasks repeat that load-and-redraw pair.
 * Receivers are registered on each attach and all of them are unregistered on detach through the
 * shared receivers list. Tapping a scene starts a background task that either toggles that scene
 * or turns it on together with the scenes it overlaps, and a successful switch broadcasts
 * SCENE_DATA_CHANGE to other views.
 */
package cn.dorterix.view.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorterix.R;
import cn.dorterix.service.SceneService;
import cn.dorterix.ui.MissedCallActivity;
import cn.dorterix.ui.VoiceMsgContactActivity;
import cn.dorterix.ui.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.util.Utils;

/***
 * 悬浮窗
 *
 */
public class FloatView extends LinearLayout {
	private LinearLayout llContainer;

	/**
	 * Scenes drawn in llContainer. getSceneData and the sim listeners refill this list in place,
	 * so setContainer must follow each refill to keep the drawn items in step with it.
	 */
	private ArrayList<SceneData> listSceneDatas = new ArrayList<SceneData>();
	private LinearLayout llSimBar;
	private Button ivSim1;
	private Button ivSim2;

	private FrameLayout flWidVm, flWidMissCall;
	private TextView tvWVm, tvWMissCall;

	/**
	 * Selects the number shown: 2 selects the second number, and any other value selects the
	 * first. It is reset to 1 when the second number is gone, and it is read by getSceneData,
	 * updateVmNum2, updateMissCallNum2 and both tasks.
	 */
	private int currentCard = 1;

	// The receivers registered while the panel is attached to a window.
	private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	/**
	 * Order matters here. Views must be found before setContainer draws into llContainer, and
	 * ivSim1/ivSim2 must exist before initListener (run on attach) attaches to them.
	 */
	public FloatView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.view_float_widget, this, true);
		registerView();
		getSceneData();
		setContainer();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receivers live only while the panel is shown, so what they would have redrawn
		// meanwhile is read again here. The badges follow onVisibilityChanged.
		if (AppSetting.getInstance(getContext()).haveRegTwoNumber()) {
			llSimBar.setVisibility(View.VISIBLE);
		} else {
			llSimBar.setVisibility(View.GONE);
			// Without a second number the panel falls back to the first one, so a selection of 2
			// left from an earlier attach is dropped.
			currentCard = 1;
		}
		getSceneData();
		setContainer();
		// Each attach registers a fresh set of receivers, and onDetachedFromWindow unregisters
		// them, so only one set is live between an attach and its detach.
		initListener();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters everything the helper recorded and empties the list, so the next attach
		// starts from none.
		for (BroadcastReceiver receiver : receivers) {
			getContext().unregisterReceiver(receiver);
		}
		receivers.clear();
		super.onDetachedFromWindow();
	}

	/**
	 * The receiver is recorded before it is registered, so every receiver added through here is
	 * unregistered on detach.
	 */
	private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		getContext().registerReceiver(receiver, filter);
	}

	// 更新voicemail计数显示
	private void updateVmNum() {
		int num = AppSetting.getInstance(getContext()).getVmNum();

		// A count of 7 shows "7", anything above 99, such as 150, shows "99", and 0 or below hides
		// the badge frame.
		if (num > 0) {
			if (flWidVm.getVisibility() != View.VISIBLE)
				flWidVm.setVisibility(View.VISIBLE);
			if (num > 99)
				tvWVm.setText("99");
			else
				tvWVm.setText(String.format("%d", num));
		} else
			flWidVm.setVisibility(View.GONE);
	}

	// 更新miss call计数
	private void updateMissCallNum() {
		int num = AppSetting.getInstance(getContext()).getMissCallNum();

		// Same rule as updateVmNum, read from the first number's missed-call count.
		if (num > 0) {
			if (flWidMissCall.getVisibility() != View.VISIBLE)
				flWidMissCall.setVisibility(View.VISIBLE);
			if (num > 99)
				tvWMissCall.setText("99");
			else
				tvWMissCall.setText(String.format("%d", num));
		} else
			flWidMissCall.setVisibility(View.GONE);
	}

	// 更新voicemail计数显示
	private void updateVmNum2() {
		// Acts only when the second number is selected, which is why the sim2 listener sets
		// currentCard to 2 before calling it. Otherwise the badge is left as it was.
		if (currentCard == 2) {

			int num = AppSetting.getInstance(getContext()).getVmNum2();

			if (num > 0) {
				if (flWidVm.getVisibility() != View.VISIBLE)
					flWidVm.setVisibility(View.VISIBLE);
				if (num > 99)
					tvWVm.setText("99");
				else
					tvWVm.setText(String.format("%d", num));
			} else
				flWidVm.setVisibility(View.GONE);
		}
	}

	// 更新miss call计数
	private void updateMissCallNum2() {
		// Same guard and 99 cap as updateVmNum2, for the second number's missed calls.
		if (currentCard == 2) {

			int num = AppSetting.getInstance(getContext()).getMissCallNum2();

			if (num > 0) {
				if (flWidMissCall.getVisibility() != View.VISIBLE)
					flWidMissCall.setVisibility(View.VISIBLE);
				if (num > 99)
					tvWMissCall.setText("99");
				else
					tvWMissCall.setText(String.format("%d", num));
			} else
				flWidMissCall.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// any key hides the floating window
		setVisibility(View.INVISIBLE);

		// The event is still passed on after the panel is hidden. INVISIBLE keeps the panel's
		// layout space, unlike the GONE used by the launch listeners.
		return super.dispatchKeyEvent(event);
	}

	/***
	 * register all views
	 */
	private void registerView() {
		llSimBar = (LinearLayout) findViewById(R.id.llSimBar);
		ivSim1 = (Button) findViewById(R.id.ivSim1);
		ivSim2 = (Button) findViewById(R.id.ivSim2);
		// Sim bar visibility is set here from the stored registration, and again on every attach.
		if (AppSetting.getInstance(getContext()).haveRegTwoNumber()) {
			llSimBar.setVisibility(View.VISIBLE);
		} else {
			llSimBar.setVisibility(View.GONE);
		}

		llContainer = (LinearLayout) findViewById(R.id.llContainer);
		flWidVm = (FrameLayout) findViewById(R.id.flWidVm);
		flWidMissCall = (FrameLayout) findViewById(R.id.flWidRej);

		tvWVm = (TextView) findViewById(R.id.tvWidVm);
		tvWMissCall = (TextView) findViewById(R.id.tvWidMissCall);

		// The first number's counts are drawn at construction, whatever currentCard later selects.
		updateVmNum();
		updateMissCallNum();
	}

	/***
	 * init listeners
	 */
	private void initListener() {
		// Click listeners are set again on each attach, and each set call replaces the previous
		// listener rather than adding another.
		findViewById(R.id.llWidSceneSetting)
				.setOnClickListener(onSettinglClickListener);
		findViewById(R.id.llWidVm).setOnClickListener(onMailClickListener);
		findViewById(R.id.llWidMissCall).setOnClickListener(
				onMissCallClickListener);
		ivSim1.setOnClickListener(onSim1ClickListener);
		ivSim2.setOnClickListener(onSim2ClickListener);
		setOnTouchListener(onTouchListener);

		// Scene broadcasts rebuild from getSceneData, which loads the scenes of the number that
		// currentCard selects.
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Shows the sim bar but keeps currentCard, so the panel stays on the number
				// already selected.
				llSimBar.setVisibility(View.VISIBLE);
				getSceneData();
				setContainer();

			}
		}, new IntentFilter("REGISTER_SIM2_SUCCESS"));

		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				llSimBar.setVisibility(View.GONE);
				// the second number is gone, so the first one is shown again
				currentCard = 1;
				getSceneData();
				setContainer();
			}
		}, new IntentFilter("REMOVE_SIM2_INFO"));

		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context _context, Intent _intent) {

				getSceneData();
				setContainer();

			}
		}, new IntentFilter("SCENE_DATA_CHANGE"));

		// The voicemail and missed-call receivers refresh through updateVmNum and
		// updateMissCallNum, which read the first number's counts.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				updateVmNum();
			}
		}, new IntentFilter("VOICE_MAIL_NEW"));

		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context _context, Intent _intent) {
				_intent.getIntExtra("miss_count", 0);

				updateMissCallNum();
			}
		}, new IntentFilter("MISS_CALL"));

		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context _context, Intent _intent) {
				updateVmNum();
			}
		}, new IntentFilter("VOICE_MAIL_CLEAR"));
	}

	/***
	 * load scenes of the number that currentCard selects
	 */
	private void getSceneData() {
		// Clearing first means that a null or empty number leaves the list empty, which
		// setContainer draws as the placeholder.
		listSceneDatas.clear();
		String number = currentCard == 2 ? AppSetting.getInstance(getContext())
				.getPhoneNumber2() : AppSetting.getInstance(getContext()).getPhoneNumber();
		if (number != null
				&& !"".equals(number)) {
			listSceneDatas.addAll(SceneService.getInstance(getContext())
					.getAllScenes(
							number));
		}
	}

	/***
	 * add scenes into the container
	 */
	private void setContainer() {
		// Old items are removed first, so each call redraws the whole list rather than appending
		// to it.
		llContainer.removeAllViews();
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;

		// An empty list gets one invisible image. INVISIBLE still takes layout space, so the
		// container keeps the size of that background instead of collapsing.
		if (listSceneDatas.size() == 0) {
			ImageView img = new ImageView(getContext());
			img.setVisibility(View.INVISIBLE);
			img.setBackgroundResource(R.drawable.widget_all_line);

			llContainer.addView(img, params);
			return;
		}

		for (int i = 0; i < listSceneDatas.size(); i++) {
			// One item is added per scene, and all items share the same bottom-aligned params and
			// the same click listener.
			WidgetItem item = new WidgetItem(getContext());
			item.setData(listSceneDatas.get(i));
			item.onWidgetItemClickListener = onSceneClickListener;
			llContainer.addView(item, params);
		}

	}

	/***
	 * scene click listener
	 */
	private WidgetItem.OnWidgetItemClickListener onSceneClickListener = new WidgetItem.OnWidgetItemClickListener() {
		@Override
		public void getItemClick(SceneData sceneData, WidgetItem item) {
			// Read before any task runs, so the choice rests on the state the item was drawn with.
			boolean isEnable = sceneData.isEnabled;

			List<SceneData> listSDatas = SceneService.getInstance(
					getContext()).getIntersectSceneData(sceneData);
			// An enabled scene, or one with no intersecting scenes, is simply toggled. Only a
			// disabled scene that overlaps others goes through the switch task with that list:
			// tapping a disabled scene that intersects two others starts SwitchSceneDataAsyncTask
			// with both of them.
			if (listSDatas == null || listSDatas.size() == 0 || isEnable) {
				new UpdateSceneDataAsyncTask(sceneData, item).execute("");

			} else {
				new SwitchSceneDataAsyncTask(sceneData, listSDatas)
						.execute("");
			}
		}
	};

	/**
	 * Turns a scene on together with the list of intersecting scenes it was given, then reloads
	 * the whole panel, because other scenes may have changed too.
	 */
	class SwitchSceneDataAsyncTask extends AsyncTask<String, Void, Boolean> {

		SceneData sceneData;
		List<SceneData> listSDatas;

		SwitchSceneDataAsyncTask(SceneData mSceneData, List<SceneData> sdList) {
			sceneData = mSceneData;
			listSDatas = sdList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			// The second token and "sim2" are used only when two numbers are registered and
			// currentCard is 2. Every other case uses the first token and "sim1".
			if (AppSetting.getInstance(getContext()).haveRegTwoNumber()) {
				if (currentCard == 2) {
					isSuccess = SceneService.getInstance(getContext())
							.switchSeceneStatusEnable(
									sceneData,
									AppSetting.getInstance(getContext())
											.getToken2(), "sim2", listSDatas);
				} else {
					isSuccess = SceneService.getInstance(getContext())
							.switchSeceneStatusEnable(
									sceneData,
									AppSetting.getInstance(getContext())
											.getToken(), "sim1", listSDatas);
				}
			} else {
				isSuccess = SceneService.getInstance(getContext())
						.switchSeceneStatusEnable(
								sceneData,
								AppSetting.getInstance(getContext()).getToken(),
								"sim1", listSDatas);
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// The shared list is reloaded here, on the UI thread that draws from it.
					getSceneData();
					setContainer();
					// While attached, the broadcast also reaches this panel's own
					// SCENE_DATA_CHANGE receiver, which loads and draws once more. It also reaches
					// other listeners such as FlowIcon.
					sendSceneChangeBroadcast();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Toggles a single scene and redraws only its item, without reloading the list or
	 * broadcasting.
	 */
	class UpdateSceneDataAsyncTask extends AsyncTask<String, Void, Boolean> {

		SceneData sceneData;
		WidgetItem widgetIcon;

		UpdateSceneDataAsyncTask(SceneData mSceneData, WidgetItem item) {
			sceneData = mSceneData;
			widgetIcon = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			// Same token and sim choice as SwitchSceneDataAsyncTask.
			if (AppSetting.getInstance(getContext()).haveRegTwoNumber()) {
				if (currentCard == 2) {
					// Asks for the opposite of the current isEnabled, so an enabled scene is
					// turned off and a disabled one on.
					isSuccess = SceneService.getInstance(getContext())
							.setSceneStatus(
									sceneData,
									AppSetting.getInstance(getContext())
											.getToken2(), "sim2",
									!sceneData.isEnabled ? true : false);
				} else {
					isSuccess = SceneService.getInstance(getContext())
							.setSceneStatus(
									sceneData,
									AppSetting.getInstance(getContext())
											.getToken(), "sim1",
									!sceneData.isEnabled ? true : false);
				}
			} else {
				isSuccess = SceneService.getInstance(getContext())
						.setSceneStatus(
								sceneData,
								AppSetting.getInstance(getContext()).getToken(),
								"sim1", !sceneData.isEnabled ? true : false);
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Redraws from the same sceneData object that was passed to setSceneStatus.
				widgetIcon.setData(sceneData);
			}
		}
	}

	/***
	 * sim1 click listener
	 */
	private OnClickListener onSim1ClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ivSim1.setBackgroundResource(R.color.color_blue);
			ivSim2.setBackgroundResource(R.color.color_bg);
			// The list is reloaded only on an actual switch. A tap on the already-selected card
			// only redraws from the current list.
			if (currentCard != 1) {
				listSceneDatas.clear();
				listSceneDatas.addAll(SceneService.getInstance(getContext())
						.getAllScenes(
								AppSetting.getInstance(getContext())
										.getPhoneNumber()));
			}
			setContainer();
			currentCard = 1;
			// The first number's badges are refreshed on every tap.
			updateVmNum();
			updateMissCallNum();
		}
	};

	/***
	 * sim2 click listener
	 */
	private OnClickListener onSim2ClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ivSim2.setBackgroundResource(R.color.color_blue);
			ivSim1.setBackgroundResource(R.color.color_bg);
			if (currentCard != 2) {
				listSceneDatas.clear();
				listSceneDatas.addAll(SceneService.getInstance(getContext())
						.getAllScenes(
								AppSetting.getInstance(getContext())
										.getPhoneNumber2()));
			}
			setContainer();
			// Set before the badge calls, because updateVmNum2 and updateMissCallNum2 do nothing
			// unless currentCard is 2.
			currentCard = 2;
			updateVmNum2();
			updateMissCallNum2();

		}
	};

	/***
	 * setting click listener
	 */
	private OnClickListener onSettinglClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The panel is hidden with GONE before the activity starts. FLAG_ACTIVITY_NEW_TASK is
			// needed to start an activity from a context that is not an Activity.
			setVisibility(View.GONE);
			Intent intent = new Intent(getContext(), WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	};

	/***
	 * touch listener
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
				// A touch reported outside the panel hides it. Returning false leaves every event
				// unconsumed, so the view's own touch handling still runs.
				setVisibility(View.INVISIBLE);
				break;
			}

			return false;
		}
	};

	/***
	 * missed call click listener
	 */
	private OnClickListener onMissCallClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setVisibility(View.GONE);
			// Same hide-then-launch pattern as the settings listener, opening the missed-call
			// screen.
			Intent intent = new Intent(getContext(), MissedCallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	};

	/**
	 * Opens the voicemail contact screen in the same hide-then-launch way.
	 */
	private OnClickListener onMailClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setVisibility(View.GONE);
			Intent intent = new Intent(getContext(), VoiceMsgContactActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	};

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		Utils.showLog("FloatView change:" + visibility);
		// Each time the panel becomes visible again after a key press, an outside touch or a
		// launch hid it, the first number's badges are reread.
		if (visibility == View.VISIBLE) {
			updateMissCallNum();
			updateVmNum();
		}
	}

	/***
	 * send scene change broadcast
	 */
	private void sendSceneChangeBroadcast() {
		// Carries no extras, so receivers can only reload from storage.
		Intent intent = new Intent("SCENE_DATA_CHANGE");
		getContext().sendBroadcast(intent);
	}
}
