/*
 * Lists product catalogs. With a network connection, GetCatListAsyncTask fetches them from
 * ProductService on a background thread. Without one, they are read from the local CatalogDataDao.
 * Either way the list adapter receives catList. Row 0 opens RecordListActivity, and any other row
 * opens ShopDetailActivity for the matching catalog under request code 10. When that screen
 * returns RESULT_OK, this screen passes the result to its own caller and closes.
 */
package cn.dorterix.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.HandLineAdapter;
import cn.dorterix.adapter.ProCatalogListAdapter;
import cn.dorterix.service.ProductService;
import cn.dorterix.view.widget.CircleFlowIndicator;
import cn.dorterix.view.widget.IndicatorViewPager;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.CatalogData;
import mobi.lorvirio.tomato.restclient.dao.CatalogDataDao;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class ShopActivity extends BaseActivity implements View.OnClickListener {
	private List<CatalogData> catList = new ArrayList<CatalogData>();

	private ListView listProduct;
	private ProCatalogListAdapter catAd;

	private CatalogDataDao catalogDataDao = null;

	private HandLineAdapter mAdapter = null;

	private FrameLayout rlHandline;
	private ViewPager viewPager;
	/**
	 * Name of the image cache that registerHandline creates.
	 */
	private static final String IMAGE_CACHE_DIR = "shopActivity";

	private ImageFetcher mImageFetcher;
	private CircleFlowIndicator mImagePointsGroup = null;
	private ScrollView mMainScrollView = null;
	private int mPagerImageWidth = 0;
	private int mPagerImageHeight = 0;

	private List<String> urlList;
	/**
	 * Both flags come from the launching intent, default to false, and are forwarded to
	 * ShopDetailActivity only when isCustom is true.
	 */
	private boolean isCustom;
	private static int loadCount = 0;
	private boolean isVip;


	private AdapterView.OnItemClickListener onTypeListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int location,
				long id) {

			if (location == 0) {
				// The static sceneData on RecordListActivity is cleared before it opens.
				RecordListActivity.sceneData = null;
				Intent intent = new Intent(ShopActivity.this,
						RecordListActivity.class);
				startActivity(intent);

			} else {
				// Rows are shifted by one because row 0 is the record-list entry. Example: row 3
				// opens catList.get(2).
				CatalogData catalog = catList.get(location - 1);
				
				Intent intent = new Intent(ShopActivity.this,
						ShopDetailActivity.class);
				intent.putExtra("type", catalog.catalogId);
				intent.putExtra("typeName", catalog.catalogName);
				// isNewCreate defaults to true when the launching intent does not carry it.
				intent.putExtra("isNewCreate", getIntent().getBooleanExtra(
						"isNewCreate", true));
				// Both branches use request code 10, which onActivityResult watches for.
				if (isCustom) {
					intent.putExtra("isCustom", isCustom);
					intent.putExtra("isVip", isVip);
					startActivityForResult(intent, 10);
				} else {
					startActivityForResult(intent, 10);
				}
				
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isCustom = getIntent().getBooleanExtra("isCustom", false);
		isVip = getIntent().getBooleanExtra("isVip", false);
		setContentView(R.layout.activity_shop);
		
		catAd = new ProCatalogListAdapter(this, null);
		catalogDataDao = new CatalogDataDao(this);

		registerView();// 组件初始化
		initListener();// 监听初始化
		initData();
		
		onMyEvent(ShopActivity.this, "310", "进入铃音库");

	}

	@SuppressWarnings("deprecation")
	public void initData() {
		// Offline, catList is replaced by the list from the DAO, and the adapter receives that new
		// list.
		if (Utils.checkNetWork(this)) {
			new GetCatListAsyncTask().execute("");
		} else {
			catList.clear();
			catList = catalogDataDao.getList();
			catAd.setItems(catList);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Sets up a header ViewPager. It uses an ImageFetcher whose cache takes 25% of memory, four
	 * image URLs, and a circle indicator sized to the URL count. The pager view must be an
	 * IndicatorViewPager for the cast to succeed.
	 */
	public void registerHandline() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		mImageFetcher = new ImageFetcher(this, getResources()
				.getDimensionPixelSize(R.dimen.headlindHeight));
		mImageFetcher.setLoadingImage(R.drawable.ic_empty);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		List<String> urlList = new ArrayList<String>();
		urlList.add("http://imgstatic.baidu.com/img/image/shouye/1111111.jpg");
		urlList.add("http://imgstatic.baidu.com/img/image/shouye/1111111.jpg");
		urlList.add("http://imgstatic.baidu.com/img/image/shouye/1111111.jpg");
		urlList.add("http://imgstatic.baidu.com/img/image/shouye/1111111.jpg");

		mAdapter = new HandLineAdapter(getSupportFragmentManager(), urlList,
				mImageFetcher);
		mImagePointsGroup = (CircleFlowIndicator) findViewById(R.id.imagePointsGroup);
		mImagePointsGroup.setCount(urlList.size());

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setCurrentItem(0);

		((IndicatorViewPager) viewPager).setFlowIndicator(mImagePointsGroup);
		viewPager.setAdapter(mAdapter);
	}

	/**
	 * 组件初始化
	 */
	private void registerView() {
		listProduct = (ListView) findViewById(R.id.listProduct);
		listProduct.setAdapter(catAd);
	}

	/**
	 * 监听初始化
	 */
	private void initListener() {
		listProduct.setOnItemClickListener(onTypeListItemClickListener);

	}
	
	public void onBackClick(View v) {
		finish();
	}

	/**
	 * Loads catalogs into catList on the background thread, then starts GetCatListAsyncTask, which
	 * loads them again and passes them to the adapter.
	 */
	class InitCatalogAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showNetLoadingDialog();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			catList = ProductService.getInstance(ShopActivity.this).getType();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			new GetCatListAsyncTask().execute("");
		}

	}

	class GetCatListAsyncTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuc = false;
			List<CatalogData> list = ProductService
					.getInstance(ShopActivity.this).getType();
			// When the service returns null, catList keeps its previous items. The adapter is
			// updated in onPostExecute on the main thread.
			if (list != null) {
				catList.clear();
				catList.addAll(list);
			}
			return isSuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissNetLoadingDialog();
			catAd.setItems(catList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 10 with RESULT_OK closes this screen and reports RESULT_OK to its own caller.
		// Other results leave it open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
	
	/**
	 * Sets the ListView height to the sum of each row's measured height plus one divider between
	 * each pair of rows. Example: 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    }  
}
