/*
 * Collects the phone numbers of one VIP scene into the public static sceneData, which each
 * onCreate builds afresh with the name from the intent and which other classes can reach. Numbers
 * are added through CreateContactActivity or ContactsListActivity. A RESULT_OK reply from either
 * under request code 1 carries a vipNumbers string that replaces the stored one, and initVipList
 * rebuilds the displayed list from it. A confirmed long press removes one entry, and
 * resetVipNumber writes the shorter list back into sceneData. The finish button opens
 * SceneAddActivity only once VipNumbers is non-empty, while back clears sceneData and returns
 * RESULT_CANCELED.
 */
package cn.dorterix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.BlackWhiteListAdapter;
import cn.dorterix.ui.blackwhite.ContactsListActivity;
import cn.dorterix.ui.blackwhite.CreateContactActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class VipSettingActivity extends BaseActivity implements View.OnClickListener {
	private Button   btnAddContact;
	private Button   btnFinishContact;
	private ListView listVip;
	private List<ContactItemData> contactList;
	private boolean isNew;

	public static SceneData sceneData;// 场景信息
	/**
	 * Comma-separated copy of the numbers on screen; finishContractAdd tests it for emptiness, so
	 * it has to be refreshed whenever contactList changes.
	 */
	String VipNumbers = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_setting);
		isNew = getIntent().getBooleanExtra("isNew", true);
		// registerView must run before initListener, because the listeners are attached to the
		// views it looks up.
		registerView();
		sceneData = new SceneData();
		sceneData.isEnabled = false;
		sceneData.sysType = "";
		sceneData.vipName = getIntent().getStringExtra("name");
		sceneData.isVip = true;
		initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddContact:
			addContact();
			break;
		case R.id.btnFinishContact:
			finishContractAdd();
			break;
		}
	}

	private void registerView() {
		listVip = (ListView) findViewById(R.id.listVip);
		btnAddContact = (Button) findViewById(R.id.btnAddContact);
		btnFinishContact = (Button) findViewById(R.id.btnFinishContact);

	}

	private void initListener() {
		btnFinishContact.setOnClickListener(this);
		btnAddContact.setOnClickListener(this);
		listVip.setOnItemLongClickListener(onVipItemLongClickListener);
	}

	public void onBackClick(View v) {
		sceneData = null;
		setResult(RESULT_CANCELED);
		finish();
	}

	// 初始化VIP列表分析sceneData
	private void initVipList() {
		String numbers = sceneData.vipNumbers;
		VipNumbers = numbers;
		// Empty pieces are skipped below, so "" gives an empty list and "123,,456" gives two
		// contacts, 123 and 456.
		String[] numArray = numbers.split(",");
		contactList = new ArrayList<ContactItemData>();
		for (int i = 0; i < numArray.length; i++) {
			if (!"".equals(numArray[i])) {
				ContactItemData data = new ContactItemData();
				// The shown name is resolved from the number through Utils.lookupPersonName; the
				// number itself is kept unchanged.
				data.name = Utils.lookupPersonName(this, numArray[i]);
				data.number = numArray[i];
				contactList.add(data);
			}
		}
		// A new adapter is set instead of notifying the old one, so the view shows the freshly
		// built contactList.
		BlackWhiteListAdapter adapter = new BlackWhiteListAdapter(VipSettingActivity.this, contactList);
		listVip.setAdapter(adapter);
	}

	// 重置VIP号码
	private void resetVipNumber() {
		// Joins numbers with no trailing comma: [111, 222, 333] becomes "111,222,333". Deleting
		// the only entry yields "", which makes the finish button show the missing-contact alert
		// again.
		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < contactList.size(); i++) {
			if (i != 0) {
				bf.append(",");
			}
			bf.append(contactList.get(i).number);
		}
		VipNumbers = bf.toString();
		sceneData.vipNumbers = VipNumbers;
		BlackWhiteListAdapter adapter = new BlackWhiteListAdapter(this, contactList);
		listVip.setAdapter(adapter);
	}

	private void finishContractAdd() {
		// VipNumbers is empty when no list has come back yet or every entry was deleted; the
		// alert's only button uses negListener.
		if ("".equals(VipNumbers)) {
			AlertDialog dlg = createAlertDialog(this, "提示信息", "缺少联系人信息", "确定", null, negListener, null);
			dlg.show();
		} else {
			Intent intent = new Intent(VipSettingActivity.this, SceneAddActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public void addContact() {
		final String[] SELECTITEMS = { "手动添加", "从联系人添加" };
		new AlertDialog.Builder(VipSettingActivity.this).setTitle("添加").setItems(SELECTITEMS, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				// Both choices pass type 2, the caller's phone number and the current numbers, and
				// use request code 1, so onActivityResult hands the reply to initVipList.
				if (which == 0) {
					Intent intent = new Intent(VipSettingActivity.this, CreateContactActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("phoneNumber", getIntent().getStringExtra("phoneNumber"));
					intent.putExtra("vipNames", sceneData.vipNumbers);
					startActivityForResult(intent, 1);
				} else if (which == 1) {
					Intent intent = new Intent(VipSettingActivity.this, ContactsListActivity.class);
					intent.putExtra("phoneNumber", getIntent().getStringExtra("phoneNumber"));
					intent.putExtra("type", 2);
					intent.putExtra("vipNames", sceneData.vipNumbers);
					startActivityForResult(intent, 1);
				}
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 10 is not started in this class; on success it passes RESULT_OK to this
			// activity's caller and closes it.
			case 10:
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				// The reply holds the complete list, not just the added number, so it overwrites
				// sceneData.vipNumbers outright.
				String numbers = data.getStringExtra("vipNumbers");
				sceneData.vipNumbers = numbers;
				initVipList();
				break;
			}
		}
	}

	private AdapterView.OnItemLongClickListener onVipItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
			DialogInterface.OnClickListener longPosListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// position was captured when the dialog opened, and the entry is removed only
					// after the user confirms.
					contactList.remove(position);
					resetVipNumber();
				}
			};
			AlertDialog dlg = createAlertDialog(VipSettingActivity.this, "提示信息", "确认删除此电话", "确定", "取消", longPosListener, negListener);
			dlg.show();
			return false;
		}
	};
}
