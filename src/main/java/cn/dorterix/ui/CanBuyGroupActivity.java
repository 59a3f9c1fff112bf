/*
 * Lists the groups the current card can buy and runs a purchase when the adapter reports a buy
 * click. onCreate stops after a toast if Utils.checkNetWork fails. Otherwise GetAllCanBuyGroupTask
 * fetches the list through OrderService off the UI thread and hands it to BuyGroupAdapter. The
 * adapter's buyListener, set in initListener, passes the chosen group to
 * GroupBuyTask.addThisGroup. Its callback logs an event by payment outcome and, on success, opens
 * SettingActivity and closes this screen. num_two picks the "sim2" number and token, otherwise
 * "sim1".
 */
package cn.dorterix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.BuyGroupAdapter;
import cn.dorterix.adapter.VipRightAdapter;
import cn.dorterix.adapter.callback.DorteRixCallback;
import cn.dorterix.task.GroupBuyTask;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.exception.DorteRixClientServiceException;
import mobi.lorvirio.tomato.restclient.po.DorteRixGroupInfo;
import mobi.lorvirio.tomato.restclient.service.OrderService;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class CanBuyGroupActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_get_more_right;
	private Button btnBack;
	private ListView listview;
	private BuyGroupAdapter buyAdapter;
	private VipRightAdapter rightAdapter;
	/**
	 * Starts empty so the adapter has a list before loading; GetAllCanBuyGroupTask replaces this
	 * reference with the fetched list.
	 */
	private List<DorteRixGroupInfo> groupList = new ArrayList<DorteRixGroupInfo>();

	private boolean num_two = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_can_buy);
		num_two = this.getIntent().getBooleanExtra("num_two", false);// 是否是副卡的

		initView();
		initListener();

		// Without a network no task starts, so the list stays empty.
		if (!Utils.checkNetWork(this)) {
			showCusToast("网络连接异常，请检查你的网络");
			return;
		} else {
			if (num_two) {
				new GetAllCanBuyGroupTask(getNumber2(), getToken2(), "sim2")
						.execute("");
			} else {
				new GetAllCanBuyGroupTask(getNumber(), getToken(), "sim1")
						.execute("");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	public void initView() {
		btn_get_more_right = (Button) findViewById(R.id.btn_get_more_right);
		btnBack = (Button) findViewById(R.id.btnBack);
		listview = (ListView) findViewById(R.id.listview);
		// The right adapter is built with a null second argument and passed into BuyGroupAdapter
		// together with groupList.
		rightAdapter = new VipRightAdapter(CanBuyGroupActivity.this, null);
		buyAdapter = new BuyGroupAdapter(this, groupList, rightAdapter);
		listview.setAdapter(buyAdapter);
	}

	/**
	 * Must follow initView, since buyAdapter and both buttons are only assigned there.
	 */
	public void initListener() {
		buyAdapter.buyListener = onBuyListener;
		// onClick handles only btnBack; any other id, btn_get_more_right included, falls to
		// default and does nothing.
		btn_get_more_right.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Reads num_two when a buy is clicked, so the card used is the one set in onCreate.
	 */
	private BuyGroupAdapter.OnBuyClickListener onBuyListener = new BuyGroupAdapter.OnBuyClickListener() {
		@Override
		public void buy(final DorteRixGroupInfo group) {
			if (num_two) {
				new GroupBuyTask(CanBuyGroupActivity.this).addThisGroup(group,
						getNumber2(), getToken2(), "sim2",
						new DorteRixCallback() {
							@Override
							public void excuteSuccess(String content) {
								// A content of "bill" picks the bill-payment event and anything
								// else picks the balance event. The code string and a label ending
								// in the group id go to onMyEvent.
								if ("bill".equals(content)) {
									onMyEvent(CanBuyGroupActivity.this, "17120",
											"副卡使用账单支付成功"
													+ group.getGroupId());
								} else {
									onMyEvent(CanBuyGroupActivity.this, "18120",
											"副卡使用余额支付成功"
													+ group.getGroupId());
								}
								Intent intent = new Intent(
										CanBuyGroupActivity.this,
										SettingActivity.class);
								// Only the second-card path passes num_two to SettingActivity; the
								// first-card path sends no extra at this step.
								intent.putExtra("num_two", true);
								startActivity(intent);
								finish();
							}

							@Override
							public void excuteFail(String content) {
								// Failure only logs an event and keeps this screen open; a content
								// of "917" gets its own event code and label.
								if ("bill".equals(content)) {
									onMyEvent(CanBuyGroupActivity.this, "17121",
											"副卡使用账单支付失败"
													+ group.getGroupId());
								} else if ("917".equals(content)) {
									onMyEvent(CanBuyGroupActivity.this, "2002",
											"副卡使用短信代理充值"
													+ group.getGroupId());
								} else {
									onMyEvent(CanBuyGroupActivity.this, "18121",
											"副卡使用余额支付失败"
													+ group.getGroupId());
								}
							}
						});
			} else {
				new GroupBuyTask(CanBuyGroupActivity.this).addThisGroup(group,
						getNumber(), getToken(), "sim1", new DorteRixCallback() {
							@Override
							public void excuteSuccess(String content) {
								if ("bill".equals(content)) {
									onMyEvent(CanBuyGroupActivity.this, "1710",
											"主卡使用账单支付成功"
													+ group.getGroupId());
								} else {
									onMyEvent(CanBuyGroupActivity.this, "1810",
											"主卡使用余额支付成功"
													+ group.getGroupId());
								}
								Intent intent = new Intent(
										CanBuyGroupActivity.this,
										SettingActivity.class);
								startActivity(intent);
								finish();
							}

							@Override
							public void excuteFail(String content) {
								if ("bill".equals(content)) {
									onMyEvent(CanBuyGroupActivity.this, "1711",
											"主卡使用账单支付失败"
													+ group.getGroupId());
								} else if ("917".equals(content)) {
									onMyEvent(CanBuyGroupActivity.this, "200",
											"主卡使用短信代理充值"
													+ group.getGroupId());
								} else {
									onMyEvent(CanBuyGroupActivity.this, "1811",
											"主卡使用余额支付失败"
													+ group.getGroupId());
								}
							}
						});
			}
		}
	};

	/**
	 * Fetches with the number, token and phone type given at construction.
	 */
	class GetAllCanBuyGroupTask extends AsyncTask<String, Void, Boolean> {

		private String phoneNumber;
		private String phoneType;
		private String token;

		public GetAllCanBuyGroupTask(String phoneNumber, String token,
				String phoneType) {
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
			// On a DorteRixClientServiceException, groupList keeps its previous reference, which
			// is the empty initial list on first load, so the result is false. A null or empty
			// result is also false.
			try {
				groupList = new OrderService(CanBuyGroupActivity.this)
						.getAllCanBuyGroupInfo(phoneNumber, token, phoneType);
			} catch (DorteRixClientServiceException e) {
				e.printStackTrace();
			}

			boolean flag = (groupList != null && groupList.size() > 0);
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			// checkToken gets phoneType on both outcomes, before the list update or the failure
			// toast.
			checkToken(phoneType);
			if (result) {
				// Runs on the UI thread, so the adapter is changed only here and never from
				// doInBackground.
				buyAdapter.setItems(groupList);
				buyAdapter.notifyDataSetChanged();
			} else {
				showCusToast("加载数据失败,请检查你的当前网络");
			}

		}

	}
}
