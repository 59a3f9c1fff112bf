/*
 * Guides the user through dialing a series of forwarding codes from a given phone number. Each
 * step button disables itself, stores a running click count in AppSetting and notifies the
 * caller's SceneServiceListener. The codes come either from fixed strings or from a
 * TransferSetting built in onCreate, chosen by whether the number is a telecom one, by the SIM
 * slot and by the stored scene-open flag. Telecom numbers get two steps and hide the unreachable
 * row, while others get three. Pressing back while a step button is still enabled offers to resume
 * or to abandon.
 */
package cn.dorterix.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorterix.R;
import cn.dorterix.ui.MainActivity;

import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.TransferSetting;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class SceneServiceDialog extends Dialog {

	private String number;

	@Override
	public void onBackPressed() {
		// For a cancelable dialog, super.onBackPressed() closes it first; the warning then appears
		// on its own, and its positive button reopens this dialog with show().
		super.onBackPressed();
		// warn when some of the forwarding numbers have not been dialed yet
		if (isTelcom) {
			// Telecom numbers hide the unreachable row, so only the busy and no-answer buttons
			// count; a button that is still enabled marks a step not yet dialed.
			if (btn_busy.isEnabled()||btn_no_answer.isEnabled()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
				dialog.setTitle("提示信息");
				dialog.setMessage("你的情景服务还没有设置完全");
				dialog.setPositiveButton("继续设置",
						new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									SceneServiceDialog.this.show();
								} catch (Exception e) {
								}
								
							}
						});
				dialog.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Abandoning resets the stored click count to 0 and starts
								// MainActivity only when AppSetting's jump flag is set.
								SceneServiceDialog.this.dismiss();
								AppSetting.getInstance(getContext()).setSceneServiceClickCount(0);
								if(AppSetting.getInstance(getContext()).isJumpFlag()){
									getContext().startActivity(new Intent(getContext(),MainActivity.class));
								}
							}
						});
				dialog.create().show();
			}
		}else{
			// Other numbers have three steps, so the warning appears while any of the three
			// buttons is still enabled.
			if (btn_busy.isEnabled()||btn_no_answer.isEnabled()||btn_unarrive.isEnabled()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
				dialog.setTitle("提示信息");
				dialog.setMessage("你的情景服务还没有设置完全");
				dialog.setPositiveButton("继续设置",
						new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									SceneServiceDialog.this.show();
								} catch (Exception e) {
								}
								
							}
						});
				dialog.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SceneServiceDialog.this.dismiss();
								AppSetting.getInstance(getContext()).setSceneServiceClickCount(0);
								if(AppSetting.getInstance(getContext()).isJumpFlag()){
									getContext().startActivity(new Intent(getContext(),MainActivity.class));
								}
							}
						});
				dialog.create().show();
			}
		} 
	}
	private String phoneType;
	/**
	 * Stays false until onCreate sets it from the number. It decides both which rows are visible
	 * and which buttons onBackPressed checks.
	 */
	boolean isTelcom=false;

	public SceneServiceDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
 
	public SceneServiceDialog(Context context, int theme) {
		super(context, theme);
	}

	public SceneServiceDialog(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets number and phoneType; the other constructors leave both null, and
	 * onCreate passes number on unchanged.
	 */
	public SceneServiceDialog(Context context, String phoneNumber, String phoneType) {
		super(context);
		this.number = phoneNumber;
		this.phoneType = phoneType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_scene_service);
		// trans is built and initialised, and isTelcom computed, before initView, because initView
		// reads both to pick the codes it displays.
		trans = new TransferSetting(getContext());
		trans.init(number);
		
		isTelcom = Utils.isTelecomByNumber(number);
		initView();
		initListener();
	}

	public void initView(){
		tvBusyNumber = (TextView) findViewById(R.id.tvBusyNumber);
		tvUnarriveNumber = (TextView) findViewById(R.id.tvUnarriveNumber);
		tvNoAnswer = (TextView) findViewById(R.id.tvNoAnswer);
		rlUnarrive = (RelativeLayout) findViewById(R.id.rlUnarrive);
		tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		// The number is spliced into HTML, and Html.fromHtml renders it inside a coloured font
		// span.
		String resource = "请使用<font color=\"#876523\">"
				+ number + "</font>依次拨打以下的号码";
		tvPhoneNumber.setText(Html.fromHtml(resource));
		
		btn_busy = (Button) findViewById(R.id.btn_busy);
		btn_no_answer = (Button) findViewById(R.id.btn_no_answer);
		btn_unarrive = (Button) findViewById(R.id.btn_unarrive);
		tv_unarrive = (TextView) findViewById(R.id.tv_unarrive);
		
		// "%23" is the URL-encoded form of '#'
		if (isTelcom) {
			rlUnarrive.setVisibility(View.GONE);
			// Codes depend on three tests: telecom or not, phoneType "sim2" or anything else (null
			// included, since equals is called on the literal), and the scene-open flag for that
			// SIM. With the flag set the codes are fixed strings; otherwise they come from the
			// TransferSetting getters.
			if("sim2".equals(phoneType)){
				if (AppSetting.getInstance(getContext()).isSceneOpen2()) {
					// replaceAll takes a regex, but "%23" contains no special characters, so it
					// matches literally; these literals contain no "%23" and pass through
					// unchanged.
					tvBusyNumber.setText("*900".replaceAll("%23", "#"));
					tvNoAnswer.setText("*920".replaceAll("%23", "#"));
				} else {
					tvBusyNumber.setText(trans.getT_BUSY_ON()
							.replaceAll("%23", "#"));
					tvNoAnswer.setText(trans.getT_INACESSABLE_ON().replaceAll(
							"%23", "#"));
				}
			}else{
				if (AppSetting.getInstance(getContext()).isSceneOpen()) {
					tvBusyNumber.setText("*900".replaceAll("%23", "#"));
					tvNoAnswer.setText("*920".replaceAll("%23", "#"));
				} else {
					tvBusyNumber.setText(trans.getT_BUSY_ON()
							.replaceAll("%23", "#"));
					tvNoAnswer.setText(trans.getT_INACESSABLE_ON().replaceAll(
							"%23", "#"));
				}
			}
		} else {
			rlUnarrive.setVisibility(View.VISIBLE);
			if("sim2".equals(phoneType)){
				if (AppSetting.getInstance(getContext()).isSceneOpen2()) {
					// Worked example: "%23%2367%23" contains three "%23" runs, and each becomes
					// '#', giving "##67#".
					tvBusyNumber.setText("%23%2367%23".replaceAll("%23", "#"));
					tvNoAnswer.setText("%23%2361%23".replaceAll("%23", "#"));
					tvUnarriveNumber
							.setText("%23%2362%23".replaceAll("%23", "#"));
				} else {
					tvBusyNumber.setText(trans.getM_U_BUSY_ON().replaceAll(
							"%23", "#"));
					tvNoAnswer.setText(trans.getM_U_NOANSWER_NO().replaceAll(
							"%23", "#"));
					tvUnarriveNumber.setText(trans.getM_U_INACESSABLE_ON()
							.replaceAll("%23", "#"));
				}
			}else{
				if (AppSetting.getInstance(getContext()).isSceneOpen()) {
					tvBusyNumber.setText("%23%2367%23".replaceAll("%23", "#"));
					tvNoAnswer.setText("%23%2361%23".replaceAll("%23", "#"));
					tvUnarriveNumber
							.setText("%23%2362%23".replaceAll("%23", "#"));
				} else {
					tvBusyNumber.setText(trans.getM_U_BUSY_ON().replaceAll(
							"%23", "#"));
					tvNoAnswer.setText(trans.getM_U_NOANSWER_NO().replaceAll(
							"%23", "#"));
					tvUnarriveNumber.setText(trans.getM_U_INACESSABLE_ON()
							.replaceAll("%23", "#"));
				}
			}
		}
	}

	public void initListener() {
		btn_busy.setOnClickListener(busyListener);
		btn_no_answer.setOnClickListener(onAnswerListener);
		btn_unarrive.setOnClickListener(unarriveListener);
	}

	public SceneServiceListener mListener;
	private RelativeLayout rlUnarrive;
	private TextView tvPhoneNumber;

	private TextView tvBusyNumber, tvUnarriveNumber, tvNoAnswer;
	private Button btn_busy, btn_no_answer, btn_unarrive;
	private TextView tv_unarrive;
	
	/**
	 * Shared by all three step listeners and held per instance, so a new dialog starts again from
	 * 0 and its first click overwrites the stored count with 1.
	 */
	private int clickCount = 0;
	private TransferSetting trans = null;

	public interface SceneServiceListener {
		public void setNoAnswer();

		public void setBusy();
		
		public void setUnarrive();
	}

	/**
	 * Every step listener follows the same order: count the click, persist the count, disable and
	 * restyle its button, then notify mListener, which must be set before any click. The disabled
	 * state is what onBackPressed reads; for example, after busy and no-answer on a telecom number
	 * the count is 2 and back shows no warning.
	 */
	private View.OnClickListener busyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickCount++;
			AppSetting.getInstance(getContext()).setSceneServiceClickCount(clickCount);
			btn_busy.setEnabled(false);
			btn_busy.setBackgroundResource(R.drawable.ic_menu_call);
			mListener.setBusy();
		}
	};
	
	private View.OnClickListener unarriveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickCount++;
			AppSetting.getInstance(getContext()).setSceneServiceClickCount(clickCount);
			btn_unarrive.setEnabled(false);
			btn_unarrive.setBackgroundResource(R.drawable.ic_menu_call);
			mListener.setUnarrive();
		}
	};
	private View.OnClickListener onAnswerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickCount++;
			AppSetting.getInstance(getContext()).setSceneServiceClickCount(clickCount);
			btn_no_answer.setEnabled(false);
			btn_no_answer.setBackgroundResource(R.drawable.ic_menu_call);
			mListener.setNoAnswer();
		}
	};

}
