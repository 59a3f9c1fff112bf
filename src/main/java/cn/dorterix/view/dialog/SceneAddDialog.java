/*
 * Asks for a name, pre-filled from vipName, and on save passes the trimmed text to the caller's
 * OnSureClickListener, which accepts or rejects it. The dialog closes only on acceptance or on
 * cancel. A name that is too long, or one the listener rejects, keeps the dialog open and shows a
 * toast.
 */
package cn.dorterix.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dorterix.R;

public class SceneAddDialog extends Dialog{
	private Button btnSave, btnCancel;
	private EditText etSceneName;
	public OnSureClickListener mListener;
	/** 用于在编辑套餐时使用，显示原有套餐名称**/
	public String vipName = "";
	
	public SceneAddDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SceneAddDialog(Context context, int theme) {
		super(context, theme);
	}

	public SceneAddDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_scene_add);
		registerView();
		initListener();
	}
	
	private void registerView() {
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		etSceneName = (EditText) findViewById(R.id.etSceneName);
		// vipName must be assigned before the first show, because it is copied into the field only
		// once, during onCreate.
		etSceneName.setText(vipName);
	}
	
	private void initListener() {
		btnSave.setOnClickListener(onSaveClickListener);
		btnCancel.setOnClickListener(onCancelClickListener);
	}
		
	private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String name = etSceneName.getText().toString().trim();
			// Counts characters after trimming. For example, "  abcd " becomes "abcd", length 4,
			// and passes; "abcde" has length 5 and is refused. An empty name is not refused here
			// and goes on to the listener.
			if (name.length() > 4) {
				Toast.makeText(getContext(), "请输入小于4个字的名称",
						Toast.LENGTH_SHORT).show();
			} else {
				// the listener reports false when the name is already taken
				boolean suc = mListener.getText(name);
				if (suc) {
					SceneAddDialog.this.dismiss();
				} else {
					Toast.makeText(getContext(), "已有重名,请重新输入!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public interface OnSureClickListener{
		public boolean getText(String name);
	}
}
