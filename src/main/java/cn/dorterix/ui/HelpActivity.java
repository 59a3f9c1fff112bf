/*
 * Shows a three-page image guide with a row of dot indicators, and clears the guide flag so the
 * guide counts as seen. onCreate reads the flag into isFirst before registerView, which hides the
 * header on a first run. registerView must run before initData, because initData adds dots to
 * llIndicator and sets the adapter on viewFlow. The page listener keeps one dot focused and shows
 * the start button only on the last page of a first run; the button opens WelcomeActivity and
 * closes the guide.
 */
package cn.dorterix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;

import java.util.ArrayList;

import mobi.lorvirio.tomato.restclient.config.AppSetting;

/**
 * 引导页
 * 
 */
public class HelpActivity extends BaseActivity {
	private ViewPager viewFlow;
	private ArrayList<ImageView> mPageViews;
	private ImageView[] mImageViews;
	private LinearLayout llIndicator;
	private LinearLayout llHead;
	private Button btnStart;
	private boolean isFirst;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// isFirst keeps the value read here, because setNeedGuide(false) on the next line changes
		// the stored setting; later launches read false.
		isFirst = AppSetting.getInstance(HelpActivity.this).isNeedGuide();
		if (isFirst) {
			AppSetting.getInstance(HelpActivity.this).setNeedGuide(false);
			// A window feature must be requested before setContentView, so this comes first; the
			// title bar is removed only on a first run.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_help);

		registerView();

		initData();

		initListener();

		onMyEvent(this, "99", "首次使用应用");
	}

	private void initData() {
		mPageViews = new ArrayList<ImageView>();

		// One LayoutParams object is shared by all three page images.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(0, 0, 0, 0);
		ImageView mImageView = new ImageView(this);
		mImageView.setLayoutParams(lp);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setImageResource(R.drawable.pic_01);
		mPageViews.add(mImageView);

		ImageView mImageView1 = new ImageView(this);
		mImageView1.setLayoutParams(lp);
		mImageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView1.setImageResource(R.drawable.pic_02);
		mPageViews.add(mImageView1);

		ImageView mImageView2 = new ImageView(this);
		mImageView2.setLayoutParams(lp);
		mImageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView2.setImageResource(R.drawable.pic_03);
		mPageViews.add(mImageView2);

		// One dot per page, so dot indexes match page positions; dot 0 starts focused to match the
		// first page shown.
		mImageViews = new ImageView[mPageViews.size()];

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(10, 0, 10, 0);
		for (int i = 0; i < mPageViews.size(); i++) {
			mImageViews[i] = new ImageView(this);
			if (i == 0) {
				mImageViews[i].setImageResource(R.drawable.page_indicator_focused);
			} else {
				mImageViews[i].setImageResource(R.drawable.page_indicator_normal);
			}
			mImageViews[i].setLayoutParams(lp2);
			llIndicator.addView(mImageViews[i]);
		}

		viewFlow.setAdapter(new MyPagerAdapter());
	}

	private void registerView() {
		llHead = (LinearLayout) this.findViewById(R.id.llHead);
		llIndicator = (LinearLayout) this.findViewById(R.id.llIndicator);
		btnStart = (Button) this.findViewById(R.id.btnStart);
		if (isFirst) {
			llHead.setVisibility(View.GONE);
		}
		viewFlow = (ViewPager) this.findViewById(R.id.viewFlow);
		viewFlow.setPageMargin(0);
	}

	private void initListener() {
		btnStart.setOnClickListener(onStartClickListener);
		viewFlow.setOnPageChangeListener(onPageChangeListener);
	}

	/**
	 * Finishing after starting WelcomeActivity removes the guide from the back stack.
	 */
	private View.OnClickListener onStartClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HelpActivity.this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Example: selecting position 2 of 3 focuses the third dot and resets the other two to
			// normal.
			for (int i = 0; i < mImageViews.length; i++) {
				if (i == position) {
					mImageViews[i].setImageResource(R.drawable.page_indicator_focused);
				} else {
					mImageViews[i].setImageResource(R.drawable.page_indicator_normal);
				}
			}

			// On a first run the start button appears only on the last page (position 2 of 3) and
			// is hidden again on moving back; when it is not a first run, every page change makes
			// it invisible.
			if (isFirst && position == mImageViews.length - 1) {
				btnStart.setVisibility(View.VISIBLE);
			} else {
				btnStart.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Pages are the prebuilt ImageViews in mPageViews, added to and removed from the pager by
	 * position; each page object is the view itself, which is why isViewFromObject compares by
	 * identity.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View view, int position, Object arg2) {
			((ViewPager) view).removeView(mPageViews.get(position));
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	/**
	 * Closes the guide without starting WelcomeActivity.
	 */
	public void onBackClick(View view) {
		this.finish();
	}
}
