/*
 * Stand-in for com.example.android.bitmapfun.util.ImageCache (from Android's "BitmapFun" sample,
 * not served by any registry here). It is a stand-in written from the app's calls, not the
 * sample's code: a memory cache (LruCache sized as a share of the heap) plus a folder of files on
 * disk, used by the stand-in ImageFetcher.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ImageCache {

	private LruCache<String, Bitmap> memCache;
	private File diskCacheDir;

	public ImageCache(ImageCacheParams params) {
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 以KB计
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		diskCacheDir = params.diskCacheDir;
		diskCacheDir.mkdirs();
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memCache.get(key);
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memCache.put(key, bitmap);
		}
	}

	/** 某个图片地址在磁盘缓存中对应的文件（不一定存在） */
	public File getDiskCacheFile(String key) {
		return new File(diskCacheDir, hashKey(key));
	}

	public void clearCache() {
		memCache.evictAll();
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static String hashKey(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return new BigInteger(1, md.digest(key.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * 缓存参数：磁盘缓存目录名和内存缓存大小
	 */
	public static class ImageCacheParams {
		/** 内存缓存大小，单位KB，默认5MB */
		public int memCacheSize = 5 * 1024;
		public File diskCacheDir;

		public ImageCacheParams(Context context, String uniqueName) {
			// 有外部存储时放在外部缓存目录，否则放在应用内部缓存目录
			File cacheRoot = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				cacheRoot = context.getExternalCacheDir();
			}
			if (cacheRoot == null) {
				cacheRoot = context.getCacheDir();
			}
			diskCacheDir = new File(cacheRoot, uniqueName);
		}

		/**
		 * 按可用堆内存的比例设置内存缓存大小，例如0.25f为四分之一
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
