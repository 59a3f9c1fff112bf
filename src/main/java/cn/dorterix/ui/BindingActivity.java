/*
 * Serves three account actions, chosen by the actionType intent extra: binding an email, changing
 * the password, or setting a login password. onCreate reads num_two and actionType before
 * initView, so initStatu can relabel and hide fields for the chosen action. The commit button then
 * checks the EditText contents in onClick and starts one of three AsyncTasks. Each task sends its
 * request through RegService off the UI thread. Back on the UI thread it toasts the outcome,
 * updates AppSetting where needed, and closes the screen on success. num_two picks the second
 * number, token and "sim2"; otherwise the first set and "sim1" are used.
 */
package cn.dorterix.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.service.RegService;

import mobi.lorvirio.frameowrk.core.util.StringUtil;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;

public class BindingActivity extends BaseActivity implements View.OnClickListener {

	public static final int EMAIL_TYPE = 1;// 绑定邮箱
	public static final int UPASS_TYPE = 2;// 修改密码
	public static final int BPASS_TYPE = 3;// 绑定独立密码
	public static final int WEIXIN_TYPE = 4;

	private TextView title;
	private TextView intro;
	private Button commit;
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	/**
	 * Set from the intent in onCreate; 0 or any value other than EMAIL_TYPE, UPASS_TYPE or
	 * BPASS_TYPE matches no branch in initStatu or onClick.
	 */
	private int actionType = 0;

	/**
	 * When true, onClick and the tasks use getNumber2, getToken2, "sim2" and the second AppSetting
	 * entries; read once from the intent in onCreate.
	 */
	private boolean num_two = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		// Both extras must be read before initView, because initStatu branches on actionType while
		// setting up the labels.
		num_two = getIntent().getBooleanExtra("num_two", false);
		actionType = getIntent().getIntExtra("actionType", 0);
		initView();
		// Must run after initView, since commit is only assigned there.
		initListening();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			if (EMAIL_TYPE == actionType) {// 绑定邮箱
				// 验证邮箱并绑定
				String email_num = edit1.getText().toString();
				// Checks run in order: empty input, then StringUtil.checkMailFormat, then a match
				// with the address stored in AppSetting for the chosen card; only an address that
				// passes all three starts BingEmailTask.
				if (email_num != null && !"".equals(email_num)) {
					if (StringUtil.checkMailFormat(email_num)) {
						if (this.num_two) {
							// The stored value is compared as is; BingEmailTask stores the address
							// with "status_checking" appended, so a typed address matches only a
							// stored value without that suffix.
							if (email_num.equals(AppSetting.getInstance(this)
									.getBindEmail2())) {
								showCusToast("该邮箱你已经激活了");
							} else {
								new BingEmailTask(getNumber2(), getToken2(),
										"sim2", email_num).execute("");
							}
						} else {
							if (email_num.equals(AppSetting.getInstance(this)
									.getBindEmail())) {
								showCusToast("该邮箱你已经激活了");
							} else {
								new BingEmailTask(getNumber(), getToken(),
										"sim1", email_num).execute("");
							}
						}
					} else {
						showCusToast("邮箱格式不合法");
					}
				} else {
					showCusToast("邮箱不能为空");
				}
			} else if (UPASS_TYPE == actionType) {// 修改独立密码
				String oldPass = edit1.getText().toString();
				String newPass = edit2.getText().toString();
				String newPassAgain = edit3.getText().toString();
				// All three fields must be non-empty and the two new entries equal before a
				// request is built; old and new passwords then travel together in one
				// DorteRixUser.
				if (oldPass != null && !"".equals(oldPass)) {
					if (newPass != null && !"".equals(newPass)) {
						if (newPassAgain != null && !"".equals(newPassAgain)) {
							if (newPass.equals(newPassAgain)) {
								DorteRixUser user = new DorteRixUser();
								user.setOldUserPass(oldPass);
								user.setUserPass(newPass);
								// The token and phone number of the chosen card are set on the
								// same user object, and phoneType tells RegService which card it
								// is.
								if (num_two) {
									user.setToken(getToken2());// 副卡的
									user.setPhoneNum(getNumber2());
									new UpdatePassTask(user, "sim2")
											.execute("");
								} else {
									user.setToken(getToken());// 主卡的
									user.setPhoneNum(getNumber());
									new UpdatePassTask(user, "sim1")
											.execute("");
								}
							} else {
								showCusToast("新密码不一致");
							}
						} else {
							showCusToast("请输入新密码");

						}

					} else {
						showCusToast("请输入新密码");

					}
				} else {
					showCusToast("请输入原密码");
				}

			} else if (BPASS_TYPE == actionType) {// 设置登录密码
				String scret = edit1.getText().toString();
				String scret_again = edit2.getText().toString();
				// Both entries must be non-empty and identical; only the first one is sent to
				// BindPassTask.
				if (scret != null && !"".equals(scret)) {
					if (scret_again != null && !"".equals(scret_again)) {
						if (scret.equals(scret_again)) {
							if (this.num_two) {
								new BindPassTask(getNumber2(), getToken2(),
										"sim2", scret).execute("");
							} else {
								new BindPassTask(getNumber(), getToken(),
										"sim1", scret).execute("");
							}
						} else {
							showCusToast("密码不一致");
						}
					} else {
						showCusToast("请输入确认密码");
					}
				} else {
					showCusToast("密码不能为空 ");
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Must run before initStatu and initListening, which both use these view fields.
	 */
	public void initView() {
		title = (TextView) findViewById(R.id.title);
		intro = (TextView) findViewById(R.id.intro);
		commit = (Button) findViewById(R.id.commit);
		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
		edit3 = (EditText) findViewById(R.id.edit3);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		initStatu();
	}

	/**
	 * Relabels the shared layout for the action: EMAIL_TYPE hides the second and third rows,
	 * BPASS_TYPE hides only the third, and both password actions mask their fields with a
	 * text-password input type.
	 */
	public void initStatu() {
		if (EMAIL_TYPE == actionType) {
			// Reads the num_two extra again instead of the field; both hold the same value once
			// onCreate has run. A null or empty stored email keeps the plain bind labels, and any
			// stored value switches to the rebind labels.
			if (getIntent().getBooleanExtra("num_two", false)) {
				String email = AppSetting.getInstance(this).getBindEmail2();
				if (email == null || "".equals(email)) {
					title.setText("绑定邮箱");
					commit.setText("绑定邮箱");
				} else {
					title.setText("重新绑定邮箱");
					commit.setText("重新绑定邮箱");
				}
			} else {
				String email = AppSetting.getInstance(this).getBindEmail();
				if (email == null || "".equals(email)) {
					title.setText("绑定邮箱");
					commit.setText("绑定邮箱");
				} else {
					title.setText("重新绑定邮箱");
					commit.setText("重新绑定邮箱");
				}
			}
			intro.setText("绑定指定的邮箱可以及时的把漏电提醒，"
					+ "语音信箱提醒通知到你的邮箱里面，绑定成功后你会收到一封邮箱，需要你确认激活");
			edit2.setVisibility(View.GONE);
			edit3.setVisibility(View.GONE);
			text2.setVisibility(View.GONE);
			text3.setVisibility(View.GONE);
			text1.setText("请输入邮箱账号");
		} else if (UPASS_TYPE == actionType) {
			title.setText("修改密码");
			intro.setText("修改密码需要原先密码，如果你忘了原密码可以在设置界面重新绑定你的手机号，"
					+ "然后通过验证码加密码方式登录就可以重置你的密码");
			commit.setText("修改密码");
			edit1.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit2.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit3.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (BPASS_TYPE == actionType) {
			title.setText("设置登录密码");
			intro.setText("设置独立密码可以利用来电情景绑定的手机号加独立密码登陆。如绑定手机后可以使用手机号和独立密码登陆来电情景");
			commit.setText("设置登录密码");
			edit3.setVisibility(View.GONE);
			text3.setVisibility(View.GONE);
			text1.setText("请输入密码 ");
			text2.setText("请重新输入密码 ");
			edit1.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit2.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	public void initListening() {
		commit.setOnClickListener(this);
	}

	/**
	 * Holds the request values given at construction; the "" passed to execute is not read by
	 * doInBackground.
	 */
	class BingEmailTask extends AsyncTask<String, Void, Boolean> {

		private String phoneNumber;
		private String phoneType;
		private String email;
		private String token;

		public BingEmailTask(String phoneNumber, String token,
				String phoneType, String email) {
			this.phoneNumber = phoneNumber;
			this.email = email;
			this.phoneType = phoneType;
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground; onPostExecute dismisses the dialog on
			// both outcomes.
			showNetLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the UI thread; the Boolean returned here is what onPostExecute receives.
			boolean flag = RegService.getInstance(BindingActivity.this)
					.bindEmail(phoneNumber, token, phoneType, email);
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissNetLoadingDialog();
			if (result) {
				showCusToast("请你登陆邮箱激活");
				// Only success writes AppSetting: the address with "status_checking" appended goes
				// to the entry for the card named by phoneType, then the screen closes. Failure
				// leaves it open for another try.
				if ("sim2".equals(phoneType)) {
					AppSetting.getInstance(BindingActivity.this).setBindEmail2(
							email + "status_checking");
				} else {
					AppSetting.getInstance(BindingActivity.this).setBindEmail(
							email + "status_checking");
				}
				finish();
			} else {
				showCusToast("绑定失败");
			}
		}
	}

	/**
	 * Sends the new login password; unlike the other two tasks it shows no loading dialog.
	 */
	class BindPassTask extends AsyncTask<String, Void, Boolean> {

		private String phoneNumber;
		private String token;
		private String mPass;
		String phoneType;

		BindPassTask(String phoneNumber, String token, String phoneType,
				String pass) {
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
			this.mPass = pass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = RegService.getInstance(BindingActivity.this)
					.bindingScret(phoneNumber, token, phoneType, mPass);
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				showCusToast("绑定成功");
				// On success the bind-password flag of the matching card is set to true in
				// AppSetting before finish.
				if ("sim2".equals(phoneType)) {
					AppSetting.getInstance(BindingActivity.this)
							.setBindPassFlag2(true);
				} else {
					AppSetting.getInstance(BindingActivity.this)
							.setBindPassFlag(true);
				}
				finish();
			} else {
				showCusToast("绑定失败");
			}
		}
	}

	/**
	 * Sends the DorteRixUser built in onClick, which already carries the old and new passwords,
	 * token and phone number; phoneType names the card to RegService.
	 */
	class UpdatePassTask extends AsyncTask<String, Void, Boolean> {

		private DorteRixUser dorteRixUser;
		private String phoneType;

		public UpdatePassTask(DorteRixUser user, String phoneType) {
			this.dorteRixUser = user;
			this.phoneType = phoneType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingProgressDialog("正在修改密码");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Hides the dialog opened in onPreExecute before reporting, on both outcomes.
			hideNetLoadingProgressDialog();
			if (result) {
				showCusToast("修改成功");
				finish();
			} else {
				showCusToast("修改失败");
			}

		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = RegService.getInstance(BindingActivity.this)
					.updateScret(dorteRixUser, phoneType);
			return flag;
		}

	}

	public void onBackClick(View view) {
		finish();
	}

}
