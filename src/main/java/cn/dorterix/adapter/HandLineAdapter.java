package cn.dorterix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dorterix.R;

import com.example.android.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条广告图片的翻页Adapter类：每页一张图片，由ImageFetcher按地址加载
 */
public class HandLineAdapter extends FragmentStatePagerAdapter {

	private List<String> urls = new ArrayList<String>();
	private ImageFetcher mImageFetcher;

	public HandLineAdapter(FragmentManager fm, List<String> urlList, ImageFetcher imageFetcher) {
		super(fm);
		mImageFetcher = imageFetcher;
		if (urlList != null) {
			urls.addAll(urlList);
		}
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Fragment getItem(int position) {
		ImageFragment fragment = ImageFragment.newInstance(urls.get(position));
		fragment.imageFetcher = mImageFetcher;
		return fragment;
	}

	/**
	 * 显示一张图片的页面
	 */
	public static class ImageFragment extends Fragment {
		private static final String IMAGE_URL = "url";
		ImageFetcher imageFetcher;

		public static ImageFragment newInstance(String url) {
			ImageFragment fragment = new ImageFragment();
			Bundle args = new Bundle();
			args.putString(IMAGE_URL, url);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			// 页面被系统重建时没有ImageFetcher，只显示空白
			if (imageFetcher != null) {
				imageFetcher.loadImage(getArguments().getString(IMAGE_URL), imageView);
			}
			return view;
		}
	}
}
