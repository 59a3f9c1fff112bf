/*
 * Shows a line of text with a bill-payment button and a cancel button. The bill-payment button
 * closes the dialog and hands the purchase to the caller's OnBuyClickListener; cancel only closes
 * it. Callers fill the public displayTxt and mListener fields, and onCreate copies displayTxt into
 * the view once, on the first show.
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

public class BuyWithBillDialog extends Dialog{
	private Button btnBillPayment, btnCancel, btnNotePayment;
	private TextView tvBuyDisp;
	/**
	 * Read only in onCreate, so a value assigned after the first show never reaches the screen.
	 */
	public String displayTxt;
	public OnBuyClickListener mListener;
	
	public BuyWithBillDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public BuyWithBillDialog(Context context, int theme) {
		super(context, theme);
	}

	public BuyWithBillDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_buy_with_bill);
		
		registerView();
		setDisp(displayTxt);
		initListener();
	}
	
	private void registerView() {
		btnBillPayment = (Button) findViewById(R.id.btnBuyWithBill);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvBuyDisp = (TextView) findViewById(R.id.tvBuyDisp);
		
	}
	
	private void setDisp(String txt) {
		tvBuyDisp.setText(txt);
	}
	
	private void initListener() {
		btnBillPayment.setOnClickListener(onBillClickListener);
		btnCancel.setOnClickListener(onCancelClickListener);
	}
		
	private View.OnClickListener onBillClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dismisses before calling back, so the listener runs while this dialog is already
			// closing. mListener must be set by then, or the click throws a NullPointerException.
			dismiss();
			mListener.buyWithBill();
		}
	};
	
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public interface OnBuyClickListener{
		public void buyWithBill();
	}
}
