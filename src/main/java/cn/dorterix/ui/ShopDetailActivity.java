/*
 * Shows the rings of one category, chosen by the "type" extra, in a paged list and lets the user
 * preview or pick a ring. Each time the activity starts, initData reloads page 1 from the network
 * through GetProListAsyncTask, or, when offline, loads all rings of the category from the local
 * database. Scrolling to the end fetches the next page into the same ringList the adapter holds.
 * Preview plays a cached file or first downloads it with DownloadRingAsyncTask. Picking a ring
 * fills the static sceneData and opens SceneAddActivity with the chosen phone number.
 */
package cn.dorterix.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.ProductListAdapter;
import cn.dorterix.service.ProductService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.lorvirio.tomato.restclient.androidpo.BuyedProductData;
import mobi.lorvirio.tomato.restclient.androidpo.RingData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.dao.BuyedProductDataDao;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 铃声列表详情
 * 
 */
public class ShopDetailActivity extends BaseActivity {
	/**
	 * Handed to the adapter through setItems; the network task refills this same list in place on
	 * the UI thread.
	 */
	private List<RingData> ringList = new ArrayList<RingData>();
	private ListView listProduct;
	private TextView tvTitle;
	private ProductListAdapter proAd;
	/**
	 * Static, so it outlives this instance: setRing creates or reuses it and fills it before
	 * opening SceneAddActivity, and finish resets it to null.
	 */
	public static SceneData sceneData = null;// 情景模式
	private long typeId;
	private boolean isVip;
	private BuyedProductDataDao buyedDao = null;
	/**
	 * Back to 1 on each reload and raised by one each time the user scrolls to the end of the list.
	 */
	private int currentPage = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		// Category id, 0 when the extra is missing; it selects both the database rows offline and
		// the network pages.
		typeId = getIntent().getLongExtra("type", 0);
		buyedDao = new BuyedProductDataDao(this);
		isVip = getIntent().getBooleanExtra("isVip", false);
		// The adapter starts with no items; setItems supplies them once a load finishes.
		proAd = new ProductListAdapter(this, null, getIntent().getBooleanExtra("isCustom", false));
		proAd.onTryClickListener = onTryClickListener;
		proAd.isVip = isVip;
		registerView();
		String typeName = getIntent().getStringExtra("typeName");
		tvTitle.setText(typeName);
		initListener();
		this.onMyEvent(this, "320", "选择分类进入");
	}
	@Override
	public void onStart() {
		super.onStart();
		// Loading here rather than in onCreate reloads the list whenever the activity becomes
		// visible again, for example after returning from SceneAddActivity.
		initData();
	}
	public void initData() {
		if (Utils.checkNetWork(this)) {
			// Resetting to 1 makes the task's onPostExecute clear the old items before adding the
			// new page instead of appending to them.
			currentPage = 1;
			new GetProListAsyncTask(currentPage).execute("");
		} else {
			// Clearing first empties the list object the adapter still holds; the reassignment
			// then makes the database result the list that later pages are appended to.
			ringList.clear();
			ringList = ProductService.getInstance(ShopDetailActivity.this).getAllRingsFromDb(typeId);
			proAd.setItems(ringList);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The sim1 buy listener is set in both branches; the sim2 one only when a second number is
		// registered.
		if (isHaveRegisterTwoNumber()) {
			proAd.onBuyClickListener = onBuyClickListener;
			proAd.onBuy2ClickListener = onBuy2ClickListener;
		} else {
			proAd.onBuyClickListener = onBuyClickListener;
		}
	}
	private void registerView() {
		listProduct = (ListView) findViewById(R.id.listProduct);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listProduct.setAdapter(proAd);
		listProduct.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 滑动到底部时加载下一页
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						currentPage = currentPage + 1;
						new GetProListAsyncTask(currentPage).execute("");
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	private void initListener() {
	}
	public void onBackClick(View v) {
		this.finish();
	}
	@Override
	public void finish() {
		sceneData = null;
		super.finish();
	}
	ProductListAdapter.OnBuyClickListener onBuyClickListener = new ProductListAdapter.OnBuyClickListener() {
		@Override
		public void getRing(RingData data) {
			buyRing(data, getNumber(), getToken(), "sim1");
		}
	};
	ProductListAdapter.OnBuy2ClickListener onBuy2ClickListener = new ProductListAdapter.OnBuy2ClickListener() {
		@Override
		public void getRing(RingData data) {
			buyRing(data, getNumber2(), getToken2(), "sim2");
		}
	};
	ProductListAdapter.OnTryClickListener onTryClickListener = new ProductListAdapter.OnTryClickListener() {
		@Override
		public void getRing(RingData data) {
			String url = data.soundURL;
			String filePath = Utils.getSysRingFilePathFromUrl(url);
			File dirFile = new File(filePath);
			// A missing or zero-length file counts as not cached, so an empty leftover file is
			// downloaded again.
			if (dirFile.exists() && dirFile.length() > 0) {
				playRing(ShopDetailActivity.this, filePath, "正在播放铃声");
			} else {// 判断网络状态
				if (!Utils.checkNetWork(ShopDetailActivity.this)) {
					showCusToast("网络连接异常，请检查你的网络");
				} else {
					new DownloadRingAsyncTask(url, filePath).execute("");
				}
			}
		}
	};
	class DownloadRingAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		String fileUrl;
		String filePath;
		DownloadRingAsyncTask(String url, String path) {
			fileUrl = url;
			filePath = path;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			// Returns the local path of the saved file; a null result means onPostExecute plays
			// nothing.
			String path = ProductService.getInstance(ShopDetailActivity.this).downloadRing(fileUrl, filePath);
			return path;
		}
		@Override
		protected void onPostExecute(String result) {
			dismissNetLoadingDialog();
			if (result != null) {
				ShopDetailActivity.this.playRing(ShopDetailActivity.this, result, "正在播放你的铃声");
			}
		}
	}
	/**
	 * @Title: buyRing
	 * @Description: 购买
	 * @param data
	 * @param phoneNumber
	 * @param phoneToken
	 * @param phoneType
	 */
	public void buyRing(RingData data, String phoneNumber, String phoneToken, String phoneType) {
		setRing(data, phoneNumber, phoneType);
	}
	/**
	 * @Title: setRing
	 * @Description: 设置铃声
	 * @param data
	 */
	private void setRing(RingData data, String phoneNumber, String phoneType) {
		// 进入情景模式
		if (sceneData == null) {
			sceneData = new SceneData();
		}
		sceneData.title = data.title;
		sceneData.isVip = isVip;
		sceneData.ringId = data.ringId;
		sceneData.sysType = data.flag;
		Intent intent = new Intent(this, SceneAddActivity.class);
		intent.putExtra("phoneNumber", phoneNumber);
		// Only the phone number goes in the intent; the ring details travel in the static
		// sceneData.
		startActivity(intent);
	}
	/**
	 * 初始化铃声list的状态
	 * 
	 * @param proList
	 * @param set
	 */
	public void initProListState(List<RingData> proList, Set<String> set) {
		// Null or empty input leaves nothing to mark and returns at once.
		if (proList == null || proList.size() == 0) {
			return;
		}
		for (int i = 0; i < proList.size(); i++) {
			RingData rd = proList.get(i);
			// Keys have the form number_ringId, the same form getBuyedRingSet builds, so number N
			// and ring 7 match the key "N_7".
			if (set.contains(getNumber() + "_" + rd.ringId)) {
				rd.ringType = 1;
				if (rd.number == null || "".equals(rd.number)) {
					rd.number = getNumber();
				} else if (rd.number.indexOf(getNumber()) == -1) {
					rd.number = rd.number + getNumber();
				}
			}
			if (isHaveRegisterTwoNumber() && set.contains(getNumber2() + "_" + rd.ringId)) {
				rd.ringType = 1;
				if (rd.number == null || "".equals(rd.number)) {
					rd.number = getNumber2();
				} else if (rd.number.indexOf(getNumber2()) == -1) {
					rd.number = rd.number + getNumber2();
				}
			}
		}
	}
	/**
	 * @Title: getBuyedRingSet
	 * @Description: 获取已经购买的铃声 (单卡，双卡)
	 * @return
	 */
	public Set<String> getBuyedRingSet() {
		Set<String> phone_ringid_set = new HashSet<String>();
		// With two numbers registered, purchases of both are merged into one set; otherwise only
		// the first number is queried. Keys use each record's own phoneNumber, so sim1 and sim2
		// purchases of the same ring stay separate entries.
		if (AppSetting.getInstance(this).haveRegTwoNumber()) {
			List<BuyedProductData> buyList = new ArrayList<BuyedProductData>();
			List<BuyedProductData> buyList2 = new ArrayList<BuyedProductData>();
			buyList = buyedDao.getBuyedProductByNumber(getNumber());// sim1的号码
			buyList2 = buyedDao.getBuyedProductByNumber(getNumber2());// sim2的号码
			// 处理从本地查询出来的已购买铃声id集合
			if (buyList.size() > 0) {
				for (int i = 0; i < buyList.size(); i++) {
					phone_ringid_set.add(buyList.get(i).phoneNumber + "_" + buyList.get(i).ringId);
				}
			}
			if (buyList2.size() > 0) {
				for (int i = 0; i < buyList2.size(); i++) {
					phone_ringid_set.add(buyList2.get(i).phoneNumber + "_" + buyList2.get(i).ringId);
				}
			}
		} else {
			List<BuyedProductData> buyList = new ArrayList<BuyedProductData>();
			buyList = buyedDao.getBuyedProductByNumber(getNumber());// sim1的号码
			// 处理从本地查询出来的已购买铃声id集合
			if (buyList.size() > 0) {
				for (int i = 0; i < buyList.size(); i++) {
					phone_ringid_set.add(buyList.get(i).phoneNumber + "_" + buyList.get(i).ringId);
				}
			}
		}
		return phone_ringid_set;
	}
	class GetProListAsyncTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;
		int pIndex;
		List<RingData> list;
		public GetProListAsyncTask(int pageIndex) {
			this.pIndex = pageIndex;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = false;
				// Runs on the worker thread and keeps the page in list for onPostExecute.
				list = ProductService.getInstance(ShopDetailActivity.this).getAllRingFromNetByCid(pIndex, typeId+"");
			if (buyedDao == null) {
				buyedDao = new BuyedProductDataDao(ShopDetailActivity.this);
			}
			// Always false here; onPostExecute does not read it and checks list instead.
			return isSuc;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			// Runs on the UI thread, so the list and the adapter are updated here and not in
			// doInBackground. An empty or null page leaves the current items untouched; the first
			// page replaces them and a later page is appended.
			if (list != null && list.size() > 0) {
				if (pIndex == 1) {
					ringList.clear();
				}
				ringList.addAll(list);
			}
			proAd.setItems(ringList);
		}
	}
}
