/*
 * Stand-in for com.example.android.bitmapfun.util.ImageFetcher (from Android's "BitmapFun"
 * sample, not served by any registry here). It is a stand-in written from the app's calls, not
 * the sample's code: loadImage shows the loading image, fetches the URL on a background thread
 * (memory cache, then disk cache, then HTTP), scales it down to about the requested size, caches
 * it and sets it into the ImageView.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher {

	private Context mContext;
	/** 目标边长（像素），解码时按此缩小 */
	private int mImageSize;
	private Bitmap mLoadingBitmap;
	private ImageCache mImageCache;
	private volatile boolean mExitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/** 为true时，尚未开始的加载任务直接放弃 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	/**
	 * 加载图片到ImageView
	 * 
	 * @param data 图片地址
	 */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		String key = String.valueOf(data);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		// 记下该ImageView当前要显示的地址，复用的ImageView只接收最后一次请求的结果
		imageView.setTag(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(mLoadingBitmap);
			new BitmapWorkerTask(key, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private String key;
		private ImageView imageView;

		BitmapWorkerTask(String key, ImageView imageView) {
			this.key = key;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (mExitTasksEarly) {
				return null;
			}
			File file = null;
			try {
				if (mImageCache != null) {
					file = mImageCache.getDiskCacheFile(key);
				} else {
					file = File.createTempFile("img", null, mContext.getCacheDir());
				}
				if (!file.exists() && !download(key, file)) {
					return null;
				}
				Bitmap bitmap = decodeSampled(file.getAbsolutePath(), mImageSize);
				if (mImageCache != null) {
					mImageCache.addBitmapToMemCache(key, bitmap);
				} else {
					file.delete();
				}
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && !mExitTasksEarly && key.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/** 下载到文件；先写临时文件，成功后改名，失败不留半个文件 */
	private static boolean download(String urlString, File file) {
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			tmp.delete();
		}
	}

	/** 按目标尺寸取2的幂缩小解码，省内存 */
	private static Bitmap decodeSampled(String path, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (reqSize > 0) {
			while (options.outWidth / (sample * 2) >= reqSize && options.outHeight / (sample * 2) >= reqSize) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
