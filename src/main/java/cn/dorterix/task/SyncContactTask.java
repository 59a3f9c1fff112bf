package cn.dorterix.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.service.ContactInfoService;
import cn.dorterix.service.UploadFileService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;
import mobi.lorvirio.tomato.restclient.androidpo.ContactData;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.ContactDataDao;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class SyncContactTask {
	private BaseActivity mContext;
	private TextView sync_progress;
	private List<ContactData> list = new ArrayList<ContactData>();

	public SyncContactTask(BaseActivity mContext, TextView textView) {
		super();
		this.mContext = mContext;
		this.sync_progress = textView;
	}

	public void syncContact(String phoneNumber, String token,
			String phoneType, boolean registerTwoNumber) {
		ContactDataDao contactDao = new ContactDataDao(mContext);

		// 先处理已经删除的联系人
		Set<String> ids = new ContactInfoService(mContext)
				.getAllHaveDeleteContactIds();
		if (ids != null && ids.size() > 0) {
			for (Iterator<String> iterator = ids.iterator(); iterator.hasNext();) {
				String id = iterator.next();
				ContactData contact = contactDao.getContactFromDbByContactId(Integer
						.parseInt(id));
				contact.setOperateType("D");
				contactDao.updateContactOperateType(contact);
			}
		}

		// 获取局部需要上传的联系人信息
		list = contactDao.getAllContactOtyoeFromDb();
		new SyncTask(phoneNumber, token, phoneType, registerTwoNumber)
				.execute("");
	}

	class SyncTask extends AsyncTask<String, Integer, String> {
		private String phoneNumber;
		private String token;
		private String phoneType;
		private boolean isTwoNumber;

		public SyncTask(String phoneNumber, String token, String phoneType,
				boolean isTwoNumber) {
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.isTwoNumber = isTwoNumber;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (sync_progress != null)
				sync_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... paramses) {
			String flagStr = "";
			FileOutputStream fos = null;
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = format.format(new Date());
			String fileName = phoneNumber + "_" + time + ".txt.tmp";
			File dir = Utils.getContactCacheFile();
			if (!dir.exists()) {
				dir.mkdir();
			}
			File uploadFile = new File(dir, fileName);
			boolean isSuccess = true;

			if (isTwoNumber)
				new ContactInfoService(mContext).syncContact(
						mContext.getNumber(), mContext.getToken(),
						mContext.getNumber2());

			if (list == null || list.size() == 0) {
				flagStr = "succ";
			} else {
				try {
					fos = new FileOutputStream(uploadFile);
					for (int j = 0; j < list.size(); j++) {
						publishProgress(j);
						ContactData temp = list.get(j);
						String tempStr = null;
						if (temp != null) {
							tempStr = temp.getNumber() + "|" + temp.getName()
									+ "|" + temp.getOperateType() + "|"
									+ temp.getTime();
							String surffixTimestamp = time + "0000000000";

							String temp1 = EncryptUtil.encryptBy3des(
									surffixTimestamp, tempStr);
							tempStr = temp1 + "\r\n";
							try {
								if (tempStr != null) {
									fos.write(tempStr.getBytes());
								}
								if ("D".equals(temp.getOperateType())) {
									new ContactDataDao(mContext).deleteContact(temp);
								} else {
									temp.setOperateType("");
									new ContactDataDao(mContext).updateContactOperateType(temp);
								}
							} catch (IOException e) {
								e.printStackTrace();
								isSuccess = false;
								break;
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					isSuccess = false;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (isSuccess == true) {
					File newFile = new File(dir, uploadFile.getName()
							.replace(".tmp", ""));
					uploadFile.renameTo(newFile);
				}
				File folder = Utils.getContactCacheFile();
				if (folder.exists()) {
					File[] files = folder.listFiles();
					if (files != null && files.length > 0) {
						for (int i = 0; i < files.length; i++) {
							File file = files[i];
							if (!file.isDirectory()
									&& file.getName().endsWith(".txt")) {
								boolean isSyncSucc = UploadFileService.getInstance(
										mContext).uploadContactInfoFile(file,
										DorteRixClientConfig.CONTACT_INFO_UPLOAD_URL, isTwoNumber);
								if (isSyncSucc) {
									flagStr = "succ";
								}
							}
						}
					}
				}
			}

			return flagStr;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (sync_progress != null) {
				if (list.size() > 0)
					sync_progress.setText("准备数据中：" + (values[0] + 1) + "/"
							+ list.size());
				if (list.size() != 0) {
					if ((values[0] + 1) == list.size()) {
						sync_progress.setText("同步中...");
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (sync_progress != null) {
				sync_progress.setVisibility(View.INVISIBLE);
				if ("".equals(result) || result == null) {
					mContext.showCusToast("同步失败");
				} else {
					mContext.showCusToast("同步中...");
				}
			}
		}
	}
}
