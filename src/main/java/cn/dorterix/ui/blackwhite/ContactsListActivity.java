/*
 * Lets the user pick phone contacts and add them to the blacklist, the whitelist or a VIP list,
 * chosen by the "type" extra. onCreate reads the type, starts a contact sync, builds the views and
 * then loads contacts in the background, sorted by pinyin, marking numbers already on either list.
 * Tapping a row toggles it in and out of selectedItems, and typing a keyword swaps in a filtered
 * adapter through a Handler. The confirm button either returns the VIP numbers to the caller or
 * splits the selection by current list membership, asks before moving numbers from the opposite
 * list, and writes in a background task before finishing.
 */
package cn.dorterix.ui.blackwhite;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.ContactListAdapter;
import cn.dorterix.service.BlackWhiteService;
import cn.dorterix.service.SceneService;
import cn.dorterix.task.SyncContactTask;
import cn.dorterix.view.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;
import mobi.lorvirio.tomato.restclient.util.PinyinComparator;

/**
 * HandlerLeak covers the anonymous Handler field, and DefaultLocale covers toUpperCase without a
 * locale in refreshListView.
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class ContactsListActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listOfNames;
	private ContactListAdapter adapter;
	// Full sorted list set by InitDatasAsyncTask; onItemClickListener uses list positions as
	// indexes into it, so it must back the adapter whenever that listener is attached.
	private List<ContactItemData> contactList;
	// Subset shown while a keyword is typed; the filtered listener indexes into it by position.
	private List<ContactItemData> refushList;
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	// Holds the same objects as contactList, so selections made in the filtered view survive when
	// the filter is cleared.
	private List<ContactItemData> selectedItems;
	private Button btnSure;
	private int currentType = 0; // 0 黑名单，1 白名单，2 VIP号码
	private String vipNames = "";
	// Stored VIP numbers for phoneNumber joined by a comma with vipNames; any contact whose number
	// occurs in it cannot be toggled.
	private String savedVipNumbers = "";
	private LinearLayout llSerach = null;
	private Button btnSearch;
	private Button btnBack;
	private EditText etKeyWord = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the keyboard closed on launch even though the layout contains the keyword field.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_contacts_list);
		// A missing extra falls back to 0, the blacklist.
		currentType = this.getIntent().getIntExtra("type", 0);
		if (currentType == 2) {
			vipNames = this.getIntent().getStringExtra("vipNames");
			phoneNumber = this.getIntent().getStringExtra("phoneNumber");
			// For example, stored "111,222" and vipNames "333" give "111,222,333".
			savedVipNumbers = SceneService.getInstance(this)
					.getAllVipNumber(phoneNumber)
					+ ","
					+ vipNames;
		}

		// Both branches are the same sync except that the last flag says whether two numbers are
		// registered.
		if (this.isHaveRegisterTwoNumber())
			new SyncContactTask(this, null).syncContact(this.getNumber(),
					this.getToken(), "sim1", true);
		else
			new SyncContactTask(this, null).syncContact(this.getNumber(),
					this.getToken(), "sim1", false);
		// registerView must run first: it creates the adapter and selectedItems, which initData's
		// task and the listeners use.
		registerView();
		initData();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground collapses the search bar; the typed keyword and filter
		// stay.
		if (llSerach != null && llSerach.isShown())
			llSerach.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The letter overlay added in registerView goes with the activity.
		mWindowManager.removeView(mDialogText);
	}

	private String phoneNumber = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Tells the caller nothing was added.
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.btnSearch:
			if (!llSerach.isShown()) {
				llSerach.setVisibility(View.VISIBLE);
			} else {
				llSerach.setVisibility(View.GONE);
			}
			break;
		case R.id.btnSure:
			addSelectContact();
			break;
		}
	}

	private void registerView() {
		etKeyWord = (EditText) this.findViewById(R.id.etKeyWord);
		llSerach = (LinearLayout) this.findViewById(R.id.llSearch);
		btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnBack = (Button) this.findViewById(R.id.btnBack);
		listOfNames = (ListView) this.findViewById(R.id.listOfNames);
		btnSure = (Button) this.findViewById(R.id.btnSure);
		indexBar = (SideBar) this.findViewById(R.id.sideBar);
		selectedItems = new ArrayList<ContactItemData>();
		// The letter overlay goes into the window manager, not the layout; it is not focusable or
		// touchable, so touches reach the list, and the SideBar shows the current index letter in
		// it.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.contact_list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);

		// Starts empty and is filled in onPostExecute; savedVipNumbers is already computed because
		// onCreate sets it before registerView runs.
		adapter = new ContactListAdapter(ContactsListActivity.this,
				new ArrayList<ContactItemData>());
		adapter.specials = savedVipNumbers;
		listOfNames.setAdapter(adapter);
		indexBar.setListView(listOfNames);
	}

	private void initListener() {
		btnSure.setOnClickListener(this);
		listOfNames.setOnItemClickListener(onItemClickListener);
		etKeyWord.addTextChangedListener(textWatcher);
		btnSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	private void initData() {
		// The argument is ignored by doInBackground.
		new InitDatasAsyncTask().execute("");
	}

	// Created in a field initializer on the main thread, so refreshListView always runs on the UI
	// thread.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String value = msg.getData().get("value").toString();
			refreshListView(value);

		}
	};
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A message goes out for every change, so the filter reruns for each keystroke.
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			data.putString("value", s.toString());
			msg.setData(data);
			handler.sendMessage(msg);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// Blank input restores the full list with the original listener; any other input builds a
	// filtered list with a listener of its own. Either adapter keeps the black and white marks.
	private void refreshListView(String value) {
		// The old adapter is kept only to copy the black and white data, which InitDatasAsyncTask
		// set on the first adapter.
		ContactListAdapter shown = adapter;
		// Whitespace-only input counts as blank.
		if (value == null || "".equals(value.trim())) {
			adapter = new ContactListAdapter(ContactsListActivity.this,
					contactList);
			adapter.specials = savedVipNumbers;
			adapter.outBlack = shown.outBlack;
			adapter.outWhite = shown.outWhite;
			adapter.isBlackWhite = shown.isBlackWhite;
			listOfNames.setAdapter(adapter);
			listOfNames.setOnItemClickListener(onItemClickListener);
			indexBar.setListView(listOfNames);
			return;
		}
		// A contact matches if the keyword occurs in its name or number as typed, or the
		// uppercased keyword occurs in its letter; typing "138" keeps every number containing 138.
		refushList = new ArrayList<ContactItemData>();
		adapter = new ContactListAdapter(ContactsListActivity.this, refushList);
		for (int i = 0; i < contactList.size(); i++) {
			if (contactList.get(i).name.indexOf(value) >= 0
					|| contactList.get(i).number.indexOf(value) >= 0
					|| contactList.get(i).getLetter().indexOf(
							value.toUpperCase()) >= 0) {
				refushList.add(contactList.get(i));
			}
		}
		adapter.setItems(refushList);
		// Positions now refer to refushList, so this listener reads from it; otherwise it toggles
		// exactly as onItemClickListener does.
		AdapterView.OnItemClickListener onFilteredItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				{
					ContactItemData data = refushList.get(position);
					// The VIP test is a substring search in the comma-joined string.
					if (savedVipNumbers.indexOf(refushList.get(position).number) == -1) {
						if (data.isSelected) {
							data.isSelected = false;
							data.isBlack = false;
							data.isWhite = false;
							selectedItems.remove(data);
						} else {
							data.isSelected = true;
							// Type 0 marks black; types 1 and 2 mark white.
							if (currentType == 0) {
								data.isBlack = true;
							} else {
								data.isWhite = true;
							}
							selectedItems.add(data);
						}

						// At this point the field adapter is the filtered one created above.
						adapter.notifyDataSetChanged();
					}
				}
			}

		};
		adapter.specials = savedVipNumbers;
		adapter.outBlack = shown.outBlack;
		adapter.outWhite = shown.outWhite;
		adapter.isBlackWhite = shown.isBlackWhite;
		listOfNames.setAdapter(adapter);
		listOfNames.setOnItemClickListener(onFilteredItemClickListener);
		indexBar.setListView(listOfNames);
	}

	// Toggles a contact: selecting sets the mark for the current type and adds it to
	// selectedItems, deselecting clears both marks and removes it.
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactItemData data = contactList.get(position);
			if (savedVipNumbers.indexOf(contactList.get(position).number) == -1) {
				if (data.isSelected) {
					data.isSelected = false;
					data.isBlack = false;
					data.isWhite = false;
					selectedItems.remove(data);
				} else {
					data.isSelected = true;
					if (currentType == 0) {
						data.isBlack = true;
					} else {
						data.isWhite = true;
					}
					selectedItems.add(data);
				}

				adapter.notifyDataSetChanged();
			}
		}
	};

	public void addSelectContact() {
		// With nothing selected only a notice dialog is shown.
		if (selectedItems.size() > 0) {
			if (currentType == 2) {
				for (int i = 0; i < selectedItems.size(); i++) {
					ContactItemData data = selectedItems.get(i);
					// A number already contained in vipNames is skipped; from "" with 123 and 456
					// selected the result is "123,456".
					if (vipNames.indexOf(data.number) == -1) {
						vipNames = vipNames.equals("") ? vipNames
								: (vipNames + ",");
						vipNames += data.number;
					}

				}
				Intent intent = new Intent();
				intent.putExtra("vipNumbers", vipNames);
				this.setResult(RESULT_OK, intent);
				this.finish();
			} else {
				// isBlack is checked first, so a number that is on both lists is counted as black.
				ArrayList<ContactItemData> blackside = new ArrayList<ContactItemData>();
				ArrayList<ContactItemData> whiteside = new ArrayList<ContactItemData>();
				ArrayList<ContactItemData> pureside = new ArrayList<ContactItemData>();
				for (int i = 0; i < selectedItems.size(); i++) {
					ContactItemData data = selectedItems.get(i);
					if (BlackWhiteService.getInstance(ContactsListActivity.this)
							.isBlack(data.number)) {
						blackside.add(data);
					} else if (BlackWhiteService.getInstance(
							ContactsListActivity.this).isWhite(data.number)) {
						whiteside.add(data);
					} else
						pureside.add(data);
				}
				// Final copies let the dialog listeners below reach the lists.
				final List<ContactItemData> inB = blackside;
				final List<ContactItemData> inW = whiteside;
				final List<ContactItemData> inP = pureside;
				if (currentType == 0) {
					// In blacklist mode, whitelisted picks need confirmation; on confirm, new
					// numbers are added and white ones moved, while picks already black are left
					// out.
					if (whiteside.size() > 0) {
						DialogInterface.OnClickListener addToBlackPosListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new ChangeDatasAsyncTask(inP, inW)
										.execute("");
							}
						};
						this.createAlertDialog(ContactsListActivity.this,
								"提示信息", "您选择用户中包含白名单用户，您是否确认转移到黑名单？",
								"确定", "取消", addToBlackPosListener, negListener)
								.show();
					} else {
						// Runs with pureside even if every selection was already black.
						new AddDatasAsyncTask(pureside).execute("");
					}
				} else {
					// Whitelist mode mirrors the blacklist case with the roles of black and white
					// swapped.
					if (blackside.size() > 0) {
						DialogInterface.OnClickListener addToWritePosListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new ChangeDatasAsyncTask(inP, inB)
										.execute("");
							}
						};
						this.createAlertDialog(ContactsListActivity.this,
								"提示信息", "您选择用户中包含黑名单用户，您是否确认转移到白名单？",
								"确定", "取消", addToWritePosListener, negListener)
								.show();
					} else {
						if (pureside.size() > 0)
							new AddDatasAsyncTask(pureside).execute("");
						else {
							// Every pick was already white, so it finishes with RESULT_OK without
							// writing anything.
							this.setResult(RESULT_OK);
							this.finish();
						}
					}
				}
			}
		} else {
			// negListener, taken from the base class, serves as the only button's handler.
			this.createAlertDialog(ContactsListActivity.this, "提示信息",
					"你还没有选中要添加的联系人", "确定", null, negListener, null)
					.show();
		}
	}

	// Loads and sorts the contacts off the main thread, stores the existing black and white
	// numbers on the adapter, and hands the list over in onPostExecute.
	class InitDatasAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Reused for both the black string and the white string.
		 */
		String outNumbers = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			contactList = BlackWhiteService.getInstance(
					ContactsListActivity.this).getContactList3(
					getApplicationContext());
			Collections.sort(contactList, new PinyinComparator());
			// VIP mode leaves the adapter without black or white data.
			if (currentType == 0 || currentType == 1) {
				outNumbers = BlackWhiteService
						.getInstance(ContactsListActivity.this).getNumberString(
								true);
				adapter.outBlack = outNumbers;
				outNumbers = BlackWhiteService
						.getInstance(ContactsListActivity.this).getNumberString(
								false);
				adapter.outWhite = outNumbers;
				adapter.isBlackWhite = true;
			}
			// A null or empty list gives false, leaving the adapter empty.
			return contactList != null && contactList.size() > 0 ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			if (result) {
				// Runs on the main thread, after the loading dialog is gone.
				adapter.setItems(contactList);
			}
		}
	}

	/**
	 * 添加NUMBER
	 */
	class AddDatasAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Non-cancelable, so the user cannot leave while the write is running.
		 */
		ProgressDialog progressDialog;
		List<ContactItemData> nameDatas;

		AddDatasAsyncTask(List<ContactItemData> namedatas) {
			this.nameDatas = namedatas;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ContactsListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("添加...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Only types 0 and 1 reach here, since VIP picks finish in addSelectContact; type 1
			// goes to the whitelist.
			boolean isBlack = currentType == 0 ? true : false;
			boolean isuc = BlackWhiteService.getInstance(
					ContactsListActivity.this).insertDatas(nameDatas, isBlack,
					getNumber(), getToken(), "sim1");
			return isuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Exceptions are swallowed, for instance when the activity is already gone before the
			// dialog is dismissed.
			try {
				progressDialog.dismiss();
				if (result) {
					ContactsListActivity.this.setResult(RESULT_OK);
					Toast.makeText(ContactsListActivity.this, "添加成功!",
							Toast.LENGTH_LONG).show();
					ContactsListActivity.this.finish();
				} else {
					Toast.makeText(ContactsListActivity.this, "添加失败!",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
			}
		}
	}

	// addDatas are numbers on neither list; delDatas are on the opposite list and get moved to the
	// current one.
	class ChangeDatasAsyncTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;
		List<ContactItemData> addDatas;
		List<ContactItemData> delDatas;

		ChangeDatasAsyncTask(List<ContactItemData> addDatas,
				List<ContactItemData> delDatas) {
			this.addDatas = addDatas;
			this.delDatas = delDatas;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ContactsListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("添加...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isuc = false;
			// Moved numbers come first, then new ones; the service receives both this combined
			// list and the moved ones on their own.
			List<ContactItemData> mixDatas = new ArrayList<ContactItemData>();
			mixDatas.addAll(delDatas);
			mixDatas.addAll(addDatas);
			// Type 0 writes to the blacklist; any other type writes to the whitelist.
			if (currentType == 0) {
				isuc = BlackWhiteService
						.getInstance(ContactsListActivity.this).insertBlacks(
								delDatas, mixDatas, getNumber(), getToken(),
								"sim1");
			} else {
				isuc = BlackWhiteService
						.getInstance(ContactsListActivity.this).insertWhite(
								delDatas, mixDatas, getNumber(), getToken(),
								"sim1");
			}
			return isuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				progressDialog.dismiss();
				// On success the caller gets RESULT_OK and the screen closes; on failure it stays
				// open, so the user can try again.
				if (result) {
					ContactsListActivity.this.setResult(RESULT_OK);
					Toast.makeText(ContactsListActivity.this, "添加成功!",
							Toast.LENGTH_LONG).show();
					ContactsListActivity.this.finish();
				} else {
					Toast.makeText(ContactsListActivity.this, "添加失败!",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
			}
		}
	}
}
