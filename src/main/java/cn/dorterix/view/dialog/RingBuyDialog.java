/*
 * Offers two ways to pay, bill and note, each of which closes the dialog and calls the matching
 * OnBuyClickListener method, plus a cancel button. The caller sets displayTxt and mListener before
 * the first show, when onCreate looks up the buttons and fills in the text. The hide and show
 * methods switch either payment button off or on and only take effect once onCreate has run.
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

public class RingBuyDialog extends Dialog{
	private Button btnBillPayment, btnCancel, btnNotePayment;
	private TextView tvBuyDisp;
	public String displayTxt;
	public OnBuyClickListener mListener;
	
	public RingBuyDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public RingBuyDialog(Context context, int theme) {
		super(context, theme);
	}

	public RingBuyDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_ring_buy);
		registerView();
		setDisp(displayTxt);
		initListener();
	}
	
	private void registerView() {
		btnBillPayment = (Button) findViewById(R.id.btnBillPayment);
		btnNotePayment = (Button) findViewById(R.id.btnNotePayment);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvBuyDisp = (TextView) findViewById(R.id.tvBuyDisp);
		
	}
	
	private void setDisp(String txt) {
		tvBuyDisp.setText(txt);
	}
	
	private void initListener() {
		btnBillPayment.setOnClickListener(onBillClickListener);
		btnNotePayment.setOnClickListener(onNoteClickListener);
		btnCancel.setOnClickListener(onCancelClickListener);
	}
		
	private View.OnClickListener onBillClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			// Dismissal comes first. mListener must be non-null, or the click throws a
			// NullPointerException after the dialog is gone.
			mListener.buyRingByBill();
		}
	};
	
	private View.OnClickListener onNoteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			mListener.buyRingByNote();
		}
	};
	
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public interface OnBuyClickListener{
		public void buyRingByBill();
		public void buyRingByNote();
	}

	/**
	 * Does nothing before onCreate, while the button field is still null. isShown() is true only
	 * when the button and every ancestor are visible and attached to a window, so this hides the
	 * button only while the dialog is on screen.
	 */
	public void hideBillBtn() {
		if(btnBillPayment != null && btnBillPayment.isShown()) {
			btnBillPayment.setVisibility(View.GONE);
		}
	}
	
	public void hideNoteBtn() {
		if(btnNotePayment != null && btnNotePayment.isShown()) {
			btnNotePayment.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Acts whenever isShown() is false, which includes a button that is already VISIBLE inside a
	 * hidden dialog; setting VISIBLE again then changes nothing.
	 */
	public void showBillBtn() {
		if(btnBillPayment != null && !btnBillPayment.isShown()) {
			btnBillPayment.setVisibility(View.VISIBLE);
		}
	}
	
	public void showNoteBtn() {
		if(btnNotePayment != null && !btnNotePayment.isShown()) {
			btnNotePayment.setVisibility(View.VISIBLE);
		}
	}
}
