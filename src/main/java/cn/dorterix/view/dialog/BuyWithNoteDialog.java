/*
 * Shows a line of text with a buy button and a cancel button. The buy button closes the dialog and
 * then calls the caller's OnBuyClickListener.buy(); cancel only closes it. The caller must fill
 * the public displayTxt and mListener fields, and displayTxt is copied into the layout once, when
 * onCreate runs on the first show.
 */
package cn.dorterix.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.dorterix.R;

public class BuyWithNoteDialog extends Dialog{

	private Button btnBuy, btnCancel;
	private TextView tvBuyDisp;
	public String displayTxt;
	public OnBuyClickListener mListener;
	public BuyWithNoteDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public BuyWithNoteDialog(Context context, int theme) {
		super(context, theme);
	}

	public BuyWithNoteDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_buy_with_note);
		registerView();
		// Runs after registerView because it writes to the TextView that registerView looks up.
		setDisp(displayTxt);
		initListener();
	}
	
	private void registerView() {
		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvBuyDisp = (TextView) findViewById(R.id.tvBuyDisp);
		
	}

	private void setDisp(String txt) {
		tvBuyDisp.setText(txt);
	}
	
	private void initListener() {
		btnBuy.setOnClickListener(onNoteBuyClickListener);
		btnCancel.setOnClickListener(onCancelClickListener);
		
	}
	
	private View.OnClickListener onNoteBuyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// mListener must be non-null here, or the click throws after the dialog has already
			// been dismissed.
			dismiss();
			mListener.buy();
		}
	};
	
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public interface OnBuyClickListener{
		public void buy();
	}
}
