/*
 * Shows two contact lists, fetched from BlackWhiteService, in one ListView and one adapter; two
 * tab buttons switch between them, and currentType records which list is on screen. initData reads
 * both lists from the service. When a list is null or empty, or when the sim2 load has not yet
 * been marked done in AppSetting, it starts InitBlacKAndWhiteData loads in the background. It then
 * fills in each item's name and gives the active list to the adapter. A long press confirms a
 * delete through DelDataAsyncTask, and the add button opens one of two screens. A finished load, a
 * successful delete or a RESULT_OK result each call initData again.
 */
package cn.dorterix.ui.blackwhite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.BlackWhiteListAdapter;
import cn.dorterix.service.BlackWhiteService;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class BlackWhiteListActivity extends BaseActivity {
	private List<ContactItemData> blackList;
	private List<ContactItemData> whiteList;
	private BlackWhiteListAdapter adapter;
	/**
	 * The long-press handler reads this to pick a list, the add flow sends it as the "type" extra,
	 * and initData reads it to choose the adapter's items.
	 */
	private int currentType = 0;// 0 black list, 1 white list
	private Button btnTabBlack;
	private Button btnTabWhite;
	private ListView listOfNames;

	/**
	 * Allows at most one sim1 load per activity instance. The first check passes (0 < 1) and sets
	 * the count to 1, and every later check fails (1 < 1). An empty result after loading therefore
	 * cannot restart the load through onPostExecute and initData.
	 */
	private int loadCount = 0;

	private AdapterView.OnItemLongClickListener onLongItemClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			ContactItemData nameData;

			// The position indexes the list that currentType marks as shown. The tab handlers
			// change the adapter items and currentType together, so the two stay matched.
			if (currentType == 0) {
				nameData = blackList.get(position);
			} else {
				nameData = whiteList.get(position);
			}
			// A final copy so the confirm listener below can capture it.
			final ContactItemData data = nameData;

			new AlertDialog.Builder(BlackWhiteListActivity.this)
					.setTitle("\u63d0\u793a\u4fe1\u606f")
					.setMessage("\u786e\u8ba4\u5220\u9664?")
					.setPositiveButton("\u786e\u5b9a",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// currentType is read when the button is pressed, not when the
									// dialog was opened.
									if (currentType == 0) {
										onMyEvent(BlackWhiteListActivity.this,
												"2902", "\u5220\u9664\u9ed1\u540d\u5355");
									} else {
										onMyEvent(BlackWhiteListActivity.this,
												"3002", "\u5220\u9664\u767d\u540d\u5355");
									}
									new DelDataAsyncTask(data)
											.execute("");
								}
							})
					.setNegativeButton("\u53d6\u6d88",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();

			// Returning false reports the long press as not consumed.
			return false;
		}
	};

	private View.OnClickListener onBlackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switching tabs only swaps the adapter's items and the button backgrounds; nothing is
			// reloaded from the service.
			adapter.setItems(blackList);
			adapter.notifyDataSetChanged();
			currentType = 0;
			btnTabBlack.setBackgroundResource(R.drawable.tab_left_hover);
			btnTabWhite.setBackgroundResource(R.drawable.tab_right);
		}
	};

	private View.OnClickListener onWhiteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onMyEvent(BlackWhiteListActivity.this, "300", "\u8fdb\u5165 \u767d\u540d\u5355");
			adapter.setItems(whiteList);
			adapter.notifyDataSetChanged();
			currentType = 1;
			btnTabBlack.setBackgroundResource(R.drawable.tab_left);
			btnTabWhite.setBackgroundResource(R.drawable.tab_right_hover);
		}
	};

	private View.OnClickListener onAddClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Choice index 0 opens CreateContactActivity and index 1 opens ContactsListActivity.
			final String[] SELECTITEMS = { "\u624b\u52a8\u6dfb\u52a0", "\u4ece\u8054\u7cfb\u4eba\u6dfb\u52a0" };
			new AlertDialog.Builder(BlackWhiteListActivity.this).setTitle("\u6dfb\u52a0")
					.setItems(SELECTITEMS, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (currentType == 0) {
								onMyEvent(BlackWhiteListActivity.this, "2901", "\u6dfb\u52a0\u9ed1\u540d\u5355");
							} else {
								onMyEvent(BlackWhiteListActivity.this, "3001", "\u6dfb\u52a0\u767d\u540d\u5355");
							}
							if (which == 0) {
								Intent intent = new Intent(
										BlackWhiteListActivity.this,
										CreateContactActivity.class);
								intent.putExtra("type", currentType);
								// Both screens use request code 1. onActivityResult ignores the
								// code and reloads on RESULT_OK.
								startActivityForResult(intent, 1);
							} else if (which == 1) {
								Intent intent = new Intent(
										BlackWhiteListActivity.this,
										ContactsListActivity.class);
								intent.putExtra("type", currentType);
								startActivityForResult(intent, 1);
							}
						}
					}).create().show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_white_list);

		// registerView must run first, because initListener and initData use the buttons, the
		// ListView and the adapter it creates.
		registerView();
		initListener();

		initData();

		onMyEvent(this, "290", "\u8fdb\u5165\u9ed1\u540d\u5355");
	}

	private void registerView() {
		btnTabBlack = (Button) findViewById(R.id.btnBlackList);
		btnTabWhite = (Button) findViewById(R.id.btnWhiteList);
		btnTabBlack.setBackgroundResource(R.drawable.tab_left_hover);

		listOfNames = (ListView) findViewById(R.id.listOfNames);
		// The adapter starts empty; initData supplies its first items.
		adapter = new BlackWhiteListAdapter(this, new ArrayList<ContactItemData>());
		listOfNames.setAdapter(adapter);

	}

	private void initListener() {
		btnTabBlack.setOnClickListener(onBlackClickListener);
		btnTabWhite.setOnClickListener(onWhiteClickListener);

		listOfNames.setOnItemLongClickListener(onLongItemClickListener);

		findViewById(R.id.btnBWListAdd).setOnClickListener(onAddClickListener);

	}

	private void initData() {
		// Each call replaces both fields with whatever the service returns now, so the adapter is
		// handed fresh list references.
		blackList = BlackWhiteService.getInstance(this).getBlackContactList();
		whiteList = BlackWhiteService.getInstance(this).getWhiteContactList();

		if (isHaveRegisterTwoNumber()) {
			if (blackList == null || blackList.size() == 0 || whiteList == null
					|| whiteList.size() == 0) {
				if (loadCount++ < 1) {
					new InitBlacKAndWhiteData(getNumber(), getToken(), "sim1")
							.execute("");
				}
			}
			// The sim2 load is limited by a persisted flag instead of loadCount. It is started on
			// each call until a sim2 task's onPostExecute sets that flag.
			if (!AppSetting.getInstance(this).isInitSim2BWData()) {
				new InitBlacKAndWhiteData(getNumber2(), getToken2(), "sim2")
						.execute("");
			}
		} else {
			if (blackList == null || blackList.size() == 0 || whiteList == null
					|| whiteList.size() == 0) {
				if (loadCount++ < 1) {
					new InitBlacKAndWhiteData(getNumber(), getToken(), "sim1")
							.execute("");
				}
			}
		}

		// Names are looked up on the calling thread for every item on each call, and they
		// overwrite the names the service returned.
		initVipList(blackList);
		initVipList(whiteList);

		if (currentType == 0) {
			adapter.setItems(blackList);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setItems(whiteList);
			adapter.notifyDataSetChanged();
		}
	}

	private void initVipList(List<ContactItemData> list) {
		// Null or empty lists are skipped.
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				ContactItemData item = list.get(i);
				item.name = Utils.lookupPersonName(this, item.number);
			}
		}
	}

	public void onBackClick(View v) {
		finish();
	}

	class InitBlacKAndWhiteData extends AsyncTask<String, Void, Boolean> {
		private String phoneNumber;
		private String token;
		private String phoneType;

		public InitBlacKAndWhiteData(String phoneNumber, String token,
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
			// The service fills its own store. The task's return value is not used by
			// onPostExecute.
			BlackWhiteService.getInstance(BlackWhiteListActivity.this)
					.initData(phoneNumber, token, phoneType);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			BlackWhiteListActivity.this.dismissNetLoadingDialog();
			// The flag is set once the sim2 task finishes, whatever the load did, because no
			// result is checked.
			if ("sim2".equals(phoneType)) {
				AppSetting.getInstance(BlackWhiteListActivity.this)
						.setInitSim2BWData(true);
			}
			// Reloads the lists. loadCount and the sim2 flag keep this from starting the same load
			// again.
			initData();
		}
	}

	class DelDataAsyncTask extends AsyncTask<String, Void, Boolean> {
		ContactItemData nameData;

		DelDataAsyncTask(ContactItemData nameData) {
			this.nameData = nameData;
		}

		/**
		 * Created in onPreExecute and dismissed in onPostExecute. It is not cancelable, so it
		 * stays up until the delete returns.
		 */
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(BlackWhiteListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("\u5220\u9664...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean isuc = BlackWhiteService.getInstance(
					BlackWhiteListActivity.this).delData(nameData);
			return isuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Any exception raised while dismissing, reloading or showing the toast is caught and
			// ignored.
			try {
				progressDialog.dismiss();
				if (result) {
					initData();
				} else {
					Toast.makeText(BlackWhiteListActivity.this, "\u5220\u9664\u5931\u8d25!",
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code that returns RESULT_OK reloads both lists.
		if (resultCode == RESULT_OK) {
			initData();
		}
	}
}
