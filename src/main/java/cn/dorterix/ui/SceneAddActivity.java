/*
 * Lets the user build a scene by choosing a ring, optionally a group of caller numbers, and which
 * registered number it belongs to when two numbers exist, and then saves it through SceneService.
 * State moves between screens through public static sceneData fields. onCreate replaces this
 * class's copy for a new scene, and onResume copies in values that ShopDetailActivity and
 * VipSettingActivity left in their own static copies, then clears theirs. createNewScene checks
 * the ring choice, duplicate groups and custom-ring limits, then either starts AddSceneAsyncTask
 * directly or, for "email" scenes, first ensures voice mail is on through SwitchVoiceMailTask.
 * Limit dialogs can start BuyVipAsyncTask, which only updates AppSetting flags, and a successful
 * save opens MainActivity and finishes.
 */
package cn.dorterix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.service.ProductService;
import cn.dorterix.service.SceneService;

import java.util.List;
import java.util.Locale;

import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneNameData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class SceneAddActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnChooseRing;
	private Button btnChooseGroup;
	private TextView tvGroupName;
	private TextView tvGroupTip;
	private RelativeLayout rlChooseNumber;
	private ArrayAdapter<String> adapter;
	private boolean hasVip;
	private boolean isNew;
	private Spinner spinner;
	private Button btnCreate;
	/**
	 * The scene under construction, shared across screens; when launched with isNew false,
	 * whatever this static already holds is kept and edited, and it is set to null on back or
	 * after a successful save.
	 */
	public static SceneData sceneData;

	/**
	 * Number of group scenes already stored for the current number, used by onSpecialClick to name
	 * the next one, e.g. 2 existing groups give "VIP2"; it keeps its previous value when getVips
	 * returns null.
	 */
	private int currentVipIndex = 0;

	/**
	 * Group limits for ordinary and VIP accounts; chooseGroup allows a new group only while the
	 * stored count is below the one that applies.
	 */
	private int VIP_COUNT = 3;
	private int VIP_MAX_COUNT = 10;

	/**
	 * Custom-ring scene limits applied by checkRecode: 1 for ordinary accounts, 10 for VIP.
	 */
	private int REC_COUNT = 1;
	private int VIP_REC_COUNT = 10;

	public int chooseId = -1;

	/**
	 * Set in createNewScene from the ring id; the custom-ring limit is enforced only when this is
	 * true.
	 */
	private boolean isCusRecord = false;

	private String currentNumber = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_add);
		// A missing extra counts as a new scene, so a fresh SceneData is created.
		isNew = this.getIntent().getBooleanExtra("isNew", true);

		if (isNew) {
			sceneData = new SceneData();
		}

		registerView();
		initListener();
		this.onMyEvent(this, "108", "进入创建情景页面");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChooseRing:
			enterMoreRing();
			break;
		case R.id.btnSetGroup:
			chooseGroup();
			break;
		case R.id.btnCreate:
			createNewScene();
			break;
		default:
			break;
		}
	}

	private void registerView() {
		btnChooseRing = (Button) this.findViewById(R.id.btnChooseRing);
		btnChooseGroup = (Button) this.findViewById(R.id.btnSetGroup);
		tvGroupName = (TextView) this.findViewById(R.id.tvChooseGroup);
		tvGroupTip = (TextView) this.findViewById(R.id.tvGroupTip);
		rlChooseNumber = (RelativeLayout) this
				.findViewById(R.id.rlChooseNumber);
		spinner = (Spinner) this.findViewById(R.id.btnChooseNumber);
		btnCreate = (Button) this.findViewById(R.id.btnCreate);

		// The number picker appears only with two registered numbers; otherwise every path falls
		// back to getNumber().
		if (AppSetting.getInstance(this).haveRegTwoNumber()) {
			rlChooseNumber.setVisibility(View.VISIBLE);

			// 创建一个数组适配器
			adapter = new ArrayAdapter<String>(this,
					R.layout.simple_spinner_item);
			// Item 0 is the first number and item 1 the second; setSelection(1) below and the id
			// check in enterMoreRing depend on this order.
			adapter.add(this.getNumber());
			adapter.add(this.getNumber2());

			// 设置下拉的样式
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// 级联适配器到Spinner
			spinner.setAdapter(adapter);

			// currIndex is applied only to new scenes, and a non-empty phoneNumber extra then
			// overrides it: index 1 if it equals the second number, else index 0.
			int currIndex = this.getIntent().getIntExtra("currIndex", 0);
			if (isNew) {
				spinner.setSelection(currIndex);
			}

			if (this.getIntent().getStringExtra("phoneNumber") != null
					&& !"".equals(this.getIntent()
							.getStringExtra("phoneNumber"))) {
				if (this.getIntent().getStringExtra("phoneNumber")
						.equals(this.getNumber2())) {
					spinner.setSelection(1);
				} else {
					spinner.setSelection(0);
				}
			}
		} else {
			rlChooseNumber.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		// Runs on every return to this screen, so ring and group choices made in the shop or group
		// screens are merged here.
		updateAddSceneData();
		super.onResume();
	}

	private void initListener() {
		btnChooseRing.setOnClickListener(this);
		btnChooseGroup.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
	}

	/**
	 * Each static from another screen is cleared after copying so the same values are not merged
	 * twice; sceneData.title must be non-null here.
	 */
	private void updateAddSceneData() {
		if (ShopDetailActivity.sceneData != null) {
			sceneData.title = ShopDetailActivity.sceneData.title;
			sceneData.isVip = ShopDetailActivity.sceneData.isVip;
			sceneData.ringId = ShopDetailActivity.sceneData.ringId;
			sceneData.sysType = ShopDetailActivity.sceneData.sysType;

			ShopDetailActivity.sceneData = null;
		}

		if (sceneData.title.length() == 0) {
			btnChooseRing.setText(R.string.choose_ring);
		} else {
			btnChooseRing.setText(sceneData.title);
		}

		// Group values are taken only when the returned data is marked isVip.
		if (VipSettingActivity.sceneData != null
				&& VipSettingActivity.sceneData.isVip) {
			sceneData.isVip = VipSettingActivity.sceneData.isVip;
			sceneData.vipName = VipSettingActivity.sceneData.vipName;
			sceneData.vipNumbers = VipSettingActivity.sceneData.vipNumbers;
			VipSettingActivity.sceneData = null;
		}

		if (sceneData.vipName != null) {
			tvGroupTip.setVisibility(View.GONE);
			String groupName = getGroupThumb(this, sceneData.vipNumbers);

			// A group name that resolves to an empty thumbnail is shown like no group at all, with
			// the default tip.
			if ("".equals(groupName)) {
				tvGroupTip.setVisibility(View.VISIBLE);
				tvGroupTip.setText(R.string.default_all);
				tvGroupName.setText(R.string.choose_group);
			} else {
				tvGroupName.setText(groupName);
			}
		} else {
			tvGroupTip.setVisibility(View.VISIBLE);
			tvGroupTip.setText(R.string.default_all);
			tvGroupName.setText(R.string.choose_group);
		}
	}

	/**
	 * 根据群组成员号码获得群组缩略名称
	 * 
	 * @param ctx 上下文
	 * @param vipNumbers 以逗号分隔的成员号码
	 * @return 缩略名称，号码为空时返回空字符串
	 */
	public static String getGroupThumb(Context ctx, String vipNumbers) {
		if (vipNumbers.length() != 0) {
			String[] numArray = vipNumbers.split(",");

			String thumb = "";
			String end = String.format(Locale.CHINESE, "...等%d人",
					numArray.length);

			int i;

			for (i = 0; i < numArray.length; i++) {
				String contract = Utils.lookupPersonName(ctx, numArray[i]);

				// Numbers without a contact name are shown as the raw number.
				if ("未命名".equals(contract)) {
					contract = numArray[i];
				}

				if (thumb.length() + contract.length() > 12) {
					break;
				}

				if (thumb.length() == 0) {
					thumb += contract;
				} else {
					thumb += "," + contract;
				}
			}

			if (i < numArray.length) {
				thumb += end;
			}

			return thumb;
		} else {
			return "";
		}
	}

	public void createNewScene() {
		// A missing system type defaults to "default" before any other check.
		if (sceneData.sysType == null || "".equals(sceneData.sysType)) {

			sceneData.sysType = "default";
		}
		// A ring id of 0 means no ring was chosen; the dialog's positive button opens the shop.
		if (sceneData.ringId == 0) {
			createAlertDialog(this, "提示信息", R.string.choose_ring_first, "选择音乐",
					"返回", chooseRingPosListener, negListener).show();
			return;
		}

		// Ring ids above 10000 are treated as custom recordings.
		isCusRecord = sceneData.ringId > 10000;
		/**
		 * 设置号码
		 */
		if (isHaveRegisterTwoNumber()) {
			sceneData.phoneNumber = (String) spinner.getSelectedItem();
		} else {
			sceneData.phoneNumber = getNumber();
		}

		// 检查是否有网络，没有网络提示
		if (!Utils.checkNetWork(this)) {
			showCusToast("网络异常，请检查你的网络连接状况");
		}

		/**
		 * 设置是否Vip用户
		 */
		if (sceneData.vipNumbers != null && !"".equals(sceneData.vipNumbers)) {
			sceneData.isVip = true;

			if (isHaveRegisterTwoNumber()) {
				currentNumber = (String) spinner.getSelectedItem();
			} else {
				currentNumber = getNumber();
			}
			String allVipNumber = SceneService.getInstance(this).getAllVipNumber(currentNumber);

			if (allVipNumber != null && !"".equals(allVipNumber)) {
				if (allVipNumber.indexOf(sceneData.vipNumbers) != -1) {
					this.showCusToast("你已经设置了号码" + sceneData.vipNumbers
							+ "为你的群组了");
					return;
				}
			}
			onMyEvent(this, "1082", "创建指定用户情景");
		} else {
			onMyEvent(this, "1081", "创建面向所有用户情景");
			sceneData.isVip = false;
		}

		if (isHaveRegisterTwoNumber()) {
			currentNumber = (String) spinner.getSelectedItem();
		} else {
			currentNumber = getNumber();
		}

		// Voice-mail scenes skip the custom-ring limit and go through the voice-mail check, which
		// picks the second card when the chosen number is not the first one.
		if ("email".equals(sceneData.sysType)) {

			// 如果创建语音信箱用户情景
			if (getNumber().equals(currentNumber)) {
				showSwitchVoiceMailDialog(false);
			} else {
				showSwitchVoiceMailDialog(true);
			}
		} else {
			if (isHaveRegisterTwoNumber()) {
				if (getNumber2().equals(spinner.getSelectedItem())) {
					// The dialog text here follows isVip2, while checkRecode's limit follows
					// isVip() for whichever number is passed.
					if (!checkRecode(getNumber2()) && isCusRecord) {
						if (AppSetting.getInstance(this).isVip2()) {
							String message = "自定义铃音已达到VIP添加上限";
							createAlertDialog(this, "提示信息", message, "确定", null,
									negListener, null).show();
						} else {
							String message = "自定义铃音已达到普通用户添加上限";
							createAlertDialog(this, "提示信息", message, "成为Vip",
									"取消", sim2BecomeVip, negListener).show();
						}
					} else {
						new AddSceneAsyncTask(sceneData, getToken2(), "sim2")
								.execute("");
					}
				} else {
					if (!checkRecode(getNumber()) && isCusRecord) {
						if (AppSetting.getInstance(this).isVip()) {
							String message = "自定义铃音已达到VIP添加上限";
							createAlertDialog(this, "提示信息", message, "确定", null,
									negListener, null).show();
						} else {
							String message = "自定义铃音已达到普通用户添加上限";
							createAlertDialog(this, "提示信息", message, "成为Vip",
									"取消", sim1BecomeVip, negListener).show();
						}
					} else {
						new AddSceneAsyncTask(sceneData, getToken(), "sim1")
								.execute("");
					}
				}
			} else {
				if (!checkRecode(getNumber()) && isCusRecord) {
					if (AppSetting.getInstance(this).isVip()) {
						String message = "自定义铃音已达到VIP添加上限";
						createAlertDialog(this, "提示信息", message, "确定", null,
								negListener, null).show();
					} else {
						String message = "自定义铃音已达到普通用户添加上限";
						createAlertDialog(this, "提示信息", message, "成为Vip",
								"取消", sim1BecomeVip, negListener).show();
					}
				} else {
					new AddSceneAsyncTask(sceneData, AppSetting.getInstance(
							this).getToken(), "sim1").execute("");
				}
			}
		}
	}

	/**
	 * 进入商店
	 */
	private void enterMoreRing() {
		// Request code 10 is handled in onActivityResult, which closes this screen when the shop
		// returns RESULT_OK.
		Intent intent = new Intent(this, ShopActivity.class);
		intent.putExtra("isCustom", true);
		intent.putExtra("isNewCreate", isNew);
		// Item id 1 is the second number; any other id, including the id reported when the hidden
		// single-number spinner has no selection, maps to "sim1".
		if (spinner.getSelectedItemId() == 1) {
			SystemContext.phoneType = "sim2";
		} else {
			SystemContext.phoneType = "sim1";
		}
		// An existing scene is handed to the shop through its static so its current values are
		// shown; a new scene clears it.
		if (isNew) {
			ShopDetailActivity.sceneData = null;
		} else {
			ShopDetailActivity.sceneData = sceneData;
		}
		startActivityForResult(intent, 10);
	}

	/**
	 * 设置群组
	 */
	private void chooseGroup() {

		/* 计算当前Vip数量 */
		if (isHaveRegisterTwoNumber()) {
			currentNumber = (String) spinner.getSelectedItem();
		} else {
			currentNumber = getNumber();
		}
		// hasVip ends up true when the limit is reached, e.g. an ordinary account with 3 groups
		// fails 3<3 and gets the limit dialog, while a VIP account with 3 passes 3<10; a null list
		// always allows a new group.
		List<SceneData> vipDatas = SceneService.getInstance(this).getVips(currentNumber);
		if (vipDatas != null) {
			currentVipIndex = vipDatas.size();
		}

		if (isHaveRegisterTwoNumber()) {
			if (getNumber2().equals(currentNumber)) {
				if ((vipDatas == null) || ((!AppSetting.getInstance(this).isVip2() && (vipDatas.size() < VIP_COUNT)))
						|| ((AppSetting.getInstance(this).isVip2() && (vipDatas
								.size() < VIP_MAX_COUNT)))) {
					hasVip = false;
				} else {
					hasVip = true;
				}
			} else {
				if ((vipDatas == null)
						|| ((!AppSetting.getInstance(this).isVip() && (vipDatas
								.size() < VIP_COUNT)))
						|| ((AppSetting.getInstance(this).isVip() && (vipDatas
								.size() < VIP_MAX_COUNT)))) {
					hasVip = false;
				} else {
					hasVip = true;
				}
			}
		} else {
			if ((vipDatas == null)
					|| ((!AppSetting.getInstance(this).isVip() && (vipDatas
							.size() < VIP_COUNT)))
					|| ((AppSetting.getInstance(this).isVip() && (vipDatas
							.size() < VIP_MAX_COUNT)))) {
				hasVip = false;
			} else {
				hasVip = true;
			}
		}

		if (!hasVip) {
			onSpecialClick(true);
		} else {
			if (isHaveRegisterTwoNumber()) {
				if (getNumber2().equals(currentNumber)) {
					if (AppSetting.getInstance(this).isVip2()) {
						createAlertDialog(this, "提示信息", "已达到VIP添加上限", "确定",
								null, null, null).show();
					} else {
						createAlertDialog(this, "提示信息", "已达到普通用户添加上限",
								"确定", null, null, null).show();
					}
				} else {
					if (AppSetting.getInstance(this).isVip()) {
						createAlertDialog(this, "提示信息", "已达到VIP添加上限", "确定",
								null, null, null).show();
					} else {
						createAlertDialog(this, "提示信息", "已达到普通用户添加上限",
								"确定", null, null, null).show();
					}
				}
			} else {
				if (AppSetting.getInstance(this).isVip()) {
					createAlertDialog(this, "提示信息", "已达到VIP添加上限", "确定",
							null, null, null).show();
				} else {
					createAlertDialog(this, "提示信息", "已达到普通用户添加上限", "确定",
							null, null, null).show();
				}
			}
		}
	}

	/**
	 * Opens the group editor with a generated name such as "VIP2" and the chosen number, using
	 * request code 10 so a successful result also finishes this screen.
	 */
	private void onSpecialClick(boolean isVip) {
		String name = "VIP" + currentVipIndex;

		SceneNameData sceneNameData = new SceneNameData();
		sceneNameData.sceneName = name;
		sceneNameData.isSysScene = false;
		sceneNameData.isVip = isVip;

		Intent intent = new Intent(this, VipSettingActivity.class);
		intent.putExtra("isNew", true);
		intent.putExtra("name", name);
		intent.putExtra("isVip", isVip);

		if (isHaveRegisterTwoNumber()) {
			intent.putExtra("phoneNumber", (String) spinner.getSelectedItem());
		} else {
			intent.putExtra("phoneNumber", getNumber());
		}

		startActivityForResult(intent, 10);
	}

	private DialogInterface.OnClickListener chooseRingPosListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			enterMoreRing();
		}
	};

	/**
	 * 成为主卡VIP
	 */
	private DialogInterface.OnClickListener sim1BecomeVip = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Buys VIP for the first number; the save is not retried afterwards, so the user must
			// press create again.
			new BuyVipAsyncTask(getNumber(), getToken(), "sim1").execute("");

		}

	};

	/**
	 * 成为副卡VIP
	 */
	private DialogInterface.OnClickListener sim2BecomeVip = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Same as sim1BecomeVip, for the second number and its token.
			new BuyVipAsyncTask(getNumber2(), getToken2(), "sim2")
					.execute("");
		}

	};

	/**
	 * Returns false once the stored custom-ring scene count for the number has reached the limit,
	 * e.g. an ordinary account with 1 such scene gets false; the VIP status comes from isVip()
	 * whichever number is passed.
	 */
	private boolean checkRecode(String number) {
		boolean flag = true;
		int count = SceneService.getInstance(this).getRecSeceneCount(number);

		if (AppSetting.getInstance(this).isVip()) {
			if (count >= VIP_REC_COUNT) {
				flag = false;
			}
		} else {
			if (count >= REC_COUNT) {
				flag = false;
			}
		}
		return flag;
	}

	public void onBackClick(View v) {
		// The shared static is cleared so a later launch with isNew false does not reuse this
		// unsaved scene.
		sceneData = null;
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK for request 1 or 10 closes this screen with RESULT_OK; any other result
		// leaves it open for further editing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
			case 10:// 商店或群组设置返回
				this.setResult(RESULT_OK);
				this.finish();
				break;
			}

			break;
		}

	}
	
	/**
	 * Turns on voice mail for the first number; SwitchVoiceMailTask then saves the scene if that
	 * succeeds.
	 */
	private DialogInterface.OnClickListener simVoiceMailPosListener = new DialogInterface.OnClickListener() { // 主卡语音信箱设置效果
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 打开主卡语音信箱
			onMyEvent(SceneAddActivity.this, "1212", "主卡开启语音信箱");
			new SwitchVoiceMailTask(getNumber(), getToken(), "sim1", true)
					.execute("");
		}
	};

	/**
	 * Same as simVoiceMailPosListener, for the second number.
	 */
	private DialogInterface.OnClickListener sim2VoiceMailPosListener = new DialogInterface.OnClickListener() { // 副卡语音信箱设置效果
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 打开副卡语音信箱
			onMyEvent(SceneAddActivity.this, "1212", "副卡卡开启语音信箱");
			new SwitchVoiceMailTask(getNumber2(), getToken2(), "sim2", true)
					.execute("");
		}
	};

	/**
	 * num_two true means the second card; if voice mail is already on for that card the scene is
	 * saved at once, otherwise the user is asked to turn it on first and cancel stops the save.
	 */
	public void showSwitchVoiceMailDialog(boolean num_two) {
		if (num_two == true) { // true 副卡

			boolean vmEnable = AppSetting.getInstance(this)
					.isVoiceBoxEnable2();
			if (!vmEnable) {
				// 开启副卡语音信箱
				createAlertDialog(this, "提示信息", R.string.open_voice_mail_tip,
						"确定", "取消", sim2VoiceMailPosListener, null).show();
			} else {
				new AddSceneAsyncTask(sceneData, getToken2(), "sim2")
						.execute("");
			}
		} else { // false 主卡

			boolean vmEnable = AppSetting.getInstance(this).isVoiceBoxEnable();
			if (!vmEnable) {
				// 开启主卡语音信箱
				createAlertDialog(this, "提示信息", R.string.open_voice_mail_tip,
						"确定", "取消", simVoiceMailPosListener, null).show();
			} else {
				new AddSceneAsyncTask(sceneData, getToken(), "sim1")
						.execute("");
			}
		}
	}

	/**
	 * Inserts the scene, then, only if that worked, looks up stored scenes that intersect it. If
	 * any exist and the scene targets all callers (null, empty or "*" numbers), their statuses are
	 * switched together; otherwise only this scene is enabled. The last service call's result
	 * decides success.
	 */
	class AddSceneAsyncTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;
		String token;
		String phoneType;
		SceneData data;

		public AddSceneAsyncTask(SceneData sdata, String token, String phoneType) {
			this.data = sdata;
			this.token = token;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SceneAddActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在保存...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = SceneService.getInstance(SceneAddActivity.this).insertSceneData(data, token,phoneType);
			if (b) {
				List<SceneData> listSDatas = SceneService.getInstance(
						SceneAddActivity.this).getIntersectSceneData(data);
				if ((listSDatas != null) && (listSDatas.size() != 0)) {

					// 针对*号进行设置
					if ((data.vipNumbers == null) || ("".equals(data.vipNumbers)) || ("*".equals(data.vipNumbers))) {
						b = SceneService.getInstance(SceneAddActivity.this).switchSeceneStatusEnable(data, token,phoneType, listSDatas);
					}else{ 
						b = SceneService.getInstance(SceneAddActivity.this).setSceneStatus(data, token, phoneType, true);
					}
				} else {
					b = SceneService.getInstance(SceneAddActivity.this).setSceneStatus(data, token, phoneType, true);
				}

			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissal and the token check are wrapped so an exception in either cannot block the
			// result handling below.
			try {
				progressDialog.dismiss();
				checkToken(phoneType);
			} catch (Exception e) {

			}

			if (result) {
				// The shared static is cleared before leaving so the next new scene starts empty.
				sceneData = null;
				SceneAddActivity.this.setResult(RESULT_OK);
				SceneAddActivity.this.jumpByIntent(SceneAddActivity.this,
						MainActivity.class);
				SceneAddActivity.this.finish();
			} else {
				Toast.makeText(SceneAddActivity.this, "保存失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	/**
	 * onPostExecute works from the returned user, not the Boolean result: a vmFlag of "1" marks
	 * voice mail on and isVip marks the card VIP in AppSetting, for "sim2" or otherwise the first
	 * card.
	 */
	class BuyVipAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String mNumber;
		private String mToken;
		private String mNumType;
		private DorteRixUser user;
		public BuyVipAsyncTask(String number, String token, String numType) {
			mNumber = number;
			mToken = token;
			mNumType = numType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			user = ProductService.getInstance(SceneAddActivity.this).buyVipService(
					mNumber, mToken, mNumType);
			return user != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				dismissNetLoadingDialog();
				checkToken(mNumType);
				// getVmFlag() returning null would throw here, and the surrounding catch then
				// skips the toast as well.
				if (user != null && user.getVmFlag().equals("1")) {
					if ("sim2".equals(mNumType)) {
						AppSetting.getInstance(SceneAddActivity.this)
								.setVoiceBoxe2(true);
					} else {
						AppSetting.getInstance(SceneAddActivity.this).setVoiceBoxe(
								true);
					}
				}
				if (user != null && user.isVip()) {
					Toast.makeText(getApplicationContext(), "购买成功", Toast.LENGTH_SHORT)
							.show();

					if ("sim2".equals(mNumType)) {
						AppSetting.getInstance(SceneAddActivity.this).setVipValue2(
								true);
					} else {
						AppSetting.getInstance(SceneAddActivity.this).setVipValue(
								true);
					}
				} else {
					Toast.makeText(getApplicationContext(), "购买失败", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {

			}
		}

	}
	/**
	 * On success it updates the stored voice-mail flag and immediately saves sceneData with the
	 * matching token; on failure it shows a message and nothing is saved.
	 */
	class SwitchVoiceMailTask extends AsyncTask<String, Void, Boolean> {
		private String number;
		private boolean mFlag = false;
		private String token;
		private String phoneType;
		ProgressDialog progressDialog;

		public SwitchVoiceMailTask(String phoneNumber, String token, String type,
				boolean flag) {
			this.mFlag = flag;
			this.number = phoneNumber;
			this.token = token;
			this.phoneType = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SceneAddActivity.this);
			progressDialog.setCancelable(false);
			if (mFlag) {
				progressDialog.setMessage("正在打开...");
			} else {
				progressDialog.setMessage("正在关闭...");
			}
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = ProductService.getInstance(SceneAddActivity.this)
					.switchVoiceMail(number, token, phoneType, mFlag);
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			}

			checkToken(phoneType); // 错误提示
			if (result) {
				// 改变语音信箱开启和关闭状态值
				// 再保存情景
				if ("sim2".equals(phoneType)) {
					// The stored flag is flipped rather than set to mFlag; the task is only
					// started with true when voice mail is off, so the flip turns it on.
					AppSetting.getInstance(SceneAddActivity.this).setVoiceBoxe2(
							!AppSetting.getInstance(SceneAddActivity.this)
									.isVoiceBoxEnable2());
					new AddSceneAsyncTask(sceneData, getToken2(), "sim2")
							.execute("");
				} else {
					AppSetting.getInstance(SceneAddActivity.this).setVoiceBoxe(
							!AppSetting.getInstance(SceneAddActivity.this)
									.isVoiceBoxEnable());
					new AddSceneAsyncTask(sceneData, getToken(), "sim1")
							.execute("");
				}

			} else {

				if (mFlag) {
					SceneAddActivity.this.showCusToast("开启语音信箱失败");
				} else {
					SceneAddActivity.this.showCusToast("关闭语音信箱失败");
				}

			}
		}
	}
}
