/*
 * Shows a prompt with a set button that opens UserInfoActivity and a cancel button that closes the
 * dialog. Either button, when the checkbox is ticked, writes one of two AppSetting flags, and
 * num_two picks which one. onCreate inflates the layout, looks up the views and then makes this
 * dialog their click listener, in that order because each step uses what the previous one
 * produced.
 */
package cn.dorterix.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import cn.dorterix.R;
import cn.dorterix.ui.UserInfoActivity;

import mobi.lorvirio.tomato.restclient.config.AppSetting;

public class BindPassDialog extends Dialog implements android.view.View.OnClickListener {

	private Button set,cancel;
	private boolean num_two;
	private CheckBox isShow;
	
	public BindPassDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener,boolean isNumberTwo) {
		super(context, cancelable, cancelListener);
		num_two = isNumberTwo;
	}

	public BindPassDialog(Context context, int theme) {
		super(context, theme);
	}

	public BindPassDialog(Context context) {
		super(context);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_bind_pass);  
        
		// Must follow setContentView, because findViewById searches the inflated layout and
		// returns null before it; initListening then uses the buttons found here.
		registerView();
		initListening();
	}
	
	public void registerView(){
		set = (Button) this.findViewById(R.id.set);
        cancel = (Button) this.findViewById(R.id.cannel);
        isShow = (CheckBox) this.findViewById(R.id.isShow);
	}
	
	public void initListening(){
		set.setOnClickListener(this);
    	cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.set:
			// num_two is false unless isNumberTwo or setNum_two(true) set it before the click. It
			// selects the second AppSetting flag and adds the "num_two" extra for UserInfoActivity.
			if(isNum_two())	{
				// An unticked box writes nothing, so the stored flag keeps whatever value it
				// already had.
				if(isShow.isChecked())	{
					AppSetting.getInstance(getContext()).setShowBindPassDialog2(true);
				}
				Intent intent2 =new Intent(getContext(), UserInfoActivity.class);
				intent2.putExtra("num_two", true);
				getContext().startActivity(intent2);
			} else {
				if(isShow.isChecked())	{
					AppSetting.getInstance(getContext()).setShowBindPassDialog(true);
				}
				Intent intent =new Intent(getContext(), UserInfoActivity.class);
				getContext().startActivity(intent);
			}
			break;
		// Cancel records the same flag the set button would, but launches nothing and then closes
		// the dialog.
		case R.id.cannel:
			if(isNum_two())	{
				if(isShow.isChecked())	{
					AppSetting.getInstance(getContext()).setShowBindPassDialog2(true);
				}
			} else {
				if(isShow.isChecked())	{
					AppSetting.getInstance(getContext()).setShowBindPassDialog(true);
				} 
			}
			
			dismiss();
			break;
		default:
			break;
		}
	}

	public boolean isNum_two() {
		return num_two;
	}

	public void setNum_two(boolean num_two) {
		this.num_two = num_two;
	}
}
