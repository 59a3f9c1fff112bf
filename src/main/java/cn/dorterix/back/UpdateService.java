package cn.dorterix.back;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.dorterix.R;

import java.io.File;
import java.io.FileOutputStream;

import mobi.lorvirio.tomato.restclient.util.HttpUpDownUtil;
import mobi.lorvirio.tomato.restclient.util.Utils;

/**
 * 在线更新：下载新版本安装包（地址由SettingActivity写入INSTALL_APK_URL），
 * 下载期间在通知栏显示进度，完成后打开系统安装界面
 */
public class UpdateService extends Service {

	/** 新版本安装包的下载地址，启动服务前设置 */
	public static String INSTALL_APK_URL = null;

	private static final int DOWNLOAD_NOTIFICATION_ID = 20;

	private NotificationManager notificationManager;
	private Notification notification;
	private Handler handler = new Handler();
	private boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 重复点击“立即更新”时不重复下载
		if (!isDownloading) {
			isDownloading = true;
			final String url = INSTALL_APK_URL;
			showNotification();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final File apkFile = download(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							onDownloadFinish(apkFile);
						}
					});
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void showNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.app_download_notification);
		views.setImageViewResource(R.id.download_icon, R.drawable.ic_launcher);
		views.setTextViewText(R.id.download_name, getString(R.string.app_name));
		views.setTextViewText(R.id.update_notification_progresstext, "正在下载...");
		// HttpUpDownUtil一次取回整个文件，没有中间进度，进度条显示为不确定状态
		views.setProgressBar(R.id.update_notification_progressbar, 100, 0, true);
		notification.contentView = views;
		notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
	}

	/**
	 * 下载安装包到Utils.getApkPath()，失败返回null
	 */
	private File download(String url) {
		if (url == null) {
			return null;
		}
		byte[] data = HttpUpDownUtil.downWithGetMethodByte(url, null);
		if (data == null) {
			return null;
		}
		File apkFile = new File(Utils.getApkPath(), "dorterix.apk");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(apkFile);
			fos.write(data);
			return apkFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private void onDownloadFinish(File apkFile) {
		isDownloading = false;
		if (apkFile != null) {
			notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
			// 打开系统安装界面
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} else {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView.setTextViewText(R.id.update_notification_progresstext, "下载失败");
			notification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, 0, false);
			notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
		}
		stopSelf();
	}
}
