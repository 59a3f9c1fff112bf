package cn.dorterix.filechoser;

import android.net.Uri;

import java.io.File;

/**
 * 文件选择的工具方法
 */
public class FileUtils {

	/**
	 * 由文件选择返回的file://地址得到文件；不是本地文件地址时返回null
	 */
	public static File getFile(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) {
			return new File(uri.getPath());
		}
		return null;
	}
}
