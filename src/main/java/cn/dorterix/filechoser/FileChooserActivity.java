package cn.dorterix.filechoser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorterix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 浏览外部存储选择一个文件。选中后以RESULT_OK返回，Intent的data为该文件的file://地址；
 * 返回键回到上一级目录，已在根目录时取消选择。
 */
public class FileChooserActivity extends ListActivity {

	private File rootDir;
	private File currentDir;
	private FileListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, R.string.storage_removed, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		rootDir = Environment.getExternalStorageDirectory();
		adapter = new FileListAdapter();
		setListAdapter(adapter);
		showDir(rootDir);
	}

	private void showDir(File dir) {
		currentDir = dir;
		File[] files = dir.listFiles();
		List<File> list = new ArrayList<File>();
		if (files != null) {
			for (File f : files) {
				// 不显示隐藏文件
				if (!f.getName().startsWith(".")) {
					list.add(f);
				}
			}
		}
		// 目录在前，同类按名称排序
		File[] sorted = list.toArray(new File[0]);
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		adapter.setItems(Arrays.asList(sorted));
		setTitle(dir.getAbsolutePath());
		if (sorted.length == 0) {
			Toast.makeText(this, R.string.empty_directory, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = adapter.getItem(position);
		if (file.isDirectory()) {
			showDir(file);
		} else {
			Intent data = new Intent();
			data.setData(Uri.fromFile(file));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
			showDir(currentDir.getParentFile());
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	class FileListAdapter extends BaseAdapter {
		private List<File> items = new ArrayList<File>();

		public void setItems(List<File> files) {
			items.clear();
			if (files != null) {
				items.addAll(files);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public File getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FileChooserActivity.this).inflate(R.layout.file, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.name = (TextView) convertView.findViewById(R.id.file_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			File file = items.get(position);
			holder.name.setText(file.getName());
			holder.icon.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}
}
