/*
 * Shows a detail screen with an image, title and description, and lets the user pick one of the
 * registered phone numbers in a dialog. registerView builds the image fetcher and finds the views,
 * then initListener wires the buttons, so registerView must run first or the listeners would be
 * set on null fields. The fetcher is shared by the lifecycle methods: onPause stops its work early
 * and clears the cache, and onResume lets it run again. chooseNumber keeps the picked index and
 * number in chooseId and chooseNumber.
 */
package cn.dorterix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import cn.dorterix.service.ProductService;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;

import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;

public class HandlineDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in registerView during onCreate; onPause, onResume and onDestroy use it without a
	 * null check, so it must exist before those callbacks run.
	 */
	private ImageFetcher mImageFetcher;
	private static final String IMAGE_CACHE_DIR = "handlineDetailActivity";
	private ImageView handline_image;
	private TextView handline_title, handline_desc;
	private Button handline_listening, handline_action, btnBack;
	/**
	 * -1 means no item has been tapped in the current dialog; otherwise it is an index into that
	 * dialog's numbers array.
	 */
	private int chooseId = -1;
	private String chooseNumber = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_handline_detail);

		this.registerView();
		this.initListener();
	}

	public void registerView() {
		// 设置加载图片
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of app memory
		// The fetcher is given the headlindHeight dimension as its image size and shows ic_empty
		// until an image arrives.
		mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.headlindHeight));
		mImageFetcher.setLoadingImage(R.drawable.ic_empty);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		handline_image = (ImageView) this.findViewById(R.id.handline_image);
		handline_title = (TextView) this.findViewById(R.id.handline_title);
		handline_desc = (TextView) this.findViewById(R.id.handline_desc);
		handline_listening = (Button) this.findViewById(R.id.handline_listening);
		handline_action = (Button) this.findViewById(R.id.handline_action);
		btnBack = (Button) this.findViewById(R.id.btnBack);

	}

	public void initListener() {
		handline_listening.setOnClickListener(this);
		handline_action.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.handline_action:// 操作
			this.chooseNumber();
			break;
		case R.id.btnBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.clearCache();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused, pending fetches are told to exit early and the cache is cleared; onResume
		// lifts only the exit flag, so images are fetched again after a pause.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.clearCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	/**
	 * Shows a single-choice dialog of getNumber(), and getNumber2() when a second number is
	 * registered, with item 0 preselected.
	 */
	public void chooseNumber() {
		// The list has one or two entries, because the second number is added only when
		// haveRegTwoNumber() is true, so chooseId can only be 0 or 1.
		final String[] numbers = AppSetting.getInstance(this).haveRegTwoNumber() ? new String[] { this.getNumber(), this.getNumber2() }
				: new String[] { this.getNumber() };
		// Reset on every call so that an index tapped in an earlier dialog is not reused.
		chooseId = -1;
		AlertDialog.Builder chooseNumberDialog = new AlertDialog.Builder(this);
		chooseNumberDialog.setTitle("请选择要创建的手机号码").setSingleChoiceItems(numbers, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chooseId = which;
			}
		});
		chooseNumberDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item listener fires only on a tap, so confirming with the preselected first
				// item leaves chooseId at -1 and this branch falls back to index 0. Example: with
				// two numbers, tapping the second sets chooseId to 1 and chooseNumber to
				// numbers[1]; tapping nothing gives numbers[0].
				if (chooseId != -1) {
					chooseNumber = numbers[chooseId];
				} else {
					chooseId = 0;
					chooseNumber = numbers[0];
				}
			}
		});
		chooseNumberDialog.create().show();
	}

	/**
	 * Shows the loading dialog, downloads fileUrl to filePath through ProductService on a
	 * background thread, then hands the returned value to playRing.
	 */
	class DownloadRingAsyncTask extends AsyncTask<String, Void, String> {
		String fileUrl;
		String filePath;
		ProgressDialog progressDialog;

		DownloadRingAsyncTask(String fileUrl, String filePath) {
			this.fileUrl = fileUrl;
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String audition = ProductService.getInstance(HandlineDetailActivity.this).downloadRing(fileUrl, filePath);
			return audition;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissNetLoadingDialog();
			// A null result skips playback; the dialog is dismissed first on both paths.
			if (result != null) {
				playRing(HandlineDetailActivity.this, result, "正在播放铃声");
			}
		}

	}

	class SetRingTask extends AsyncTask<String, Void, DorteRixRestResponse> {
		private String token;
		private String phoneType;
		private String phoneNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected DorteRixRestResponse doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(final DorteRixRestResponse result) {
			super.onPostExecute(result);
		}

	}

}
