/*
 * Lets the user pick a daily time window and the weekdays it repeats on, and returns them to the
 * caller as a result. Times are held as fractional hours, e.g. 14:30 as 14.5, seeded from the
 * "start" and "end" extras and replaced through TimeDialog; weekdays are a string of digits 1 to 7
 * for Monday to Sunday that the day buttons toggle. Confirm rejects an end not later than the
 * start and otherwise returns isFullDay, start, end and repeat with RESULT_OK; back returns
 * RESULT_CANCELED.
 */
package cn.dorterix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.view.dialog.TimeDialog;

public class TimeSettingActivity extends BaseActivity {
	private Button btnMon, btnTue, btnWed, btnThu, btnFri, btnSat, btnSun, btnFullDay;
	private TextView txtStartTime, txtEndTime;
	/**
	 * Each digit present marks a selected day, 1 for Monday up to 7 for Sunday; the default "124"
	 * selects Monday, Tuesday and Thursday. Order carries no meaning, since the string is only
	 * read with contains.
	 */
	private String strDays = "124";
	private Button btnConfirm;
	private boolean isFullDay = false;
	/**
	 * Hour of the day as a fraction, e.g. 8.5 for 08:30; 0 when the intent has no extra.
	 */
	private double m_startTime = 0;
	private double m_endTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_setting);
		m_startTime = this.getIntent().getDoubleExtra("start", 0);
		m_endTime = this.getIntent().getDoubleExtra("end", 0);
		// registerView displays m_startTime and m_endTime, so the extras must be read first.
		registerView();
		// The buttons must be found before intiDays colours them.
		intiDays();
		initListener();
	}
	private void registerView() {
		btnMon = (Button) findViewById(R.id.btnMon);
		btnTue = (Button) findViewById(R.id.btnTue);
		btnWed = (Button) findViewById(R.id.btnWed);
		btnThu = (Button) findViewById(R.id.btnThu);
		btnFri = (Button) findViewById(R.id.btnFri);
		btnSat = (Button) findViewById(R.id.btnSat);
		btnSun = (Button) findViewById(R.id.btnSun);
		btnFullDay = (Button) findViewById(R.id.btnFullDay);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		txtStartTime.setText(doubleTimeToString(m_startTime));
		txtEndTime.setText(doubleTimeToString(m_endTime));
	}
	private void initListener() {
		btnMon.setOnClickListener(onDateClickListener);
		btnTue.setOnClickListener(onDateClickListener);
		btnWed.setOnClickListener(onDateClickListener);
		btnThu.setOnClickListener(onDateClickListener);
		btnFri.setOnClickListener(onDateClickListener);
		btnSat.setOnClickListener(onDateClickListener);
		btnSun.setOnClickListener(onDateClickListener);
		btnFullDay.setOnClickListener(onFullDayClickListener);
		txtStartTime.setOnClickListener(OnStartTimeClickListener);
		txtEndTime.setOnClickListener(OnEndTimeClickListener);
		btnConfirm.setOnClickListener(onConfirmClickListener);
	}
	public void onBackClick(View v) {
		this.setResult(Activity.RESULT_CANCELED);
		this.finish();
	}
	private String doubleTimeToString(double startTime) {
		StringBuilder sb = new StringBuilder();
		// Whole hours, padded to two digits below 10, e.g. 9.5 gives "09".
		int stT = (int) Math.floor(startTime);
		if (stT < 10) {
			sb.append("0");
		}
		sb.append(String.valueOf(stT));
		// Only two minute values are shown: any fraction above 0.1 prints ":30", so 9.5 and 9.25
		// both give "09:30", while 9.0 gives "09:00".
		if (startTime - Math.floor(startTime) > 0.1) {
			sb.append(":30");
		} else {
			sb.append(":00");
		}
		return sb.toString();
	}
	private String formateTimeDisplay(int hourOfDay, final int minute) {
		String strHour;
		if (hourOfDay < 10) {
			strHour = "0" + hourOfDay;
		} else {
			strHour = "" + hourOfDay;
		}
		// A zero minute would print as a single "0", so a second one is added: 7 and 0 give
		// "07:00", while 14 and 30 give "14:30".
		if (minute == 0) {
			strHour += ":" + minute + "0";
		} else {
			strHour += ":" + minute;
		}
		return strHour;
	}
	private void intiDays() {
		setButtonStatus(btnSun, strDays.contains("7"));
		setButtonStatus(btnSat, strDays.contains("6"));
		setButtonStatus(btnFri, strDays.contains("5"));
		setButtonStatus(btnThu, strDays.contains("4"));
		setButtonStatus(btnWed, strDays.contains("3"));
		setButtonStatus(btnTue, strDays.contains("2"));
		setButtonStatus(btnMon, strDays.contains("1"));
	}
	private void setButtonStatus(Button btn, boolean isSelected) {
		if (isSelected) {
			btn.setBackgroundResource(R.drawable.btn_date_select);
			btn.setTextColor(Color.WHITE);
		} else {
			btn.setBackgroundResource(R.drawable.btn_date_default);
			btn.setTextColor(Color.BLUE);
		}
	}
	private OnClickListener OnStartTimeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TimeDialog time = new TimeDialog(TimeSettingActivity.this);
			time.mListener = new TimeDialog.OnSureClickListener() {
				@Override
				public void getTime(int hourOfDay, final int minute) {
					txtStartTime.setText(formateTimeDisplay(hourOfDay, minute));
					// Stored as a fraction of an hour: 14 and 30 give 14.5, which
					// doubleTimeToString shows again as "14:30".
					m_startTime = hourOfDay + (minute / 60D);
				}
			};
			time.show();
		}
	};
	private OnClickListener OnEndTimeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TimeDialog time = new TimeDialog(TimeSettingActivity.this);
			time.mListener = new TimeDialog.OnSureClickListener() {
				@Override
				public void getTime(int hourOfDay, final int minute) {
					txtEndTime.setText(formateTimeDisplay(hourOfDay, minute));
					m_endTime = hourOfDay + (minute / 60D);
				}
			};
			time.show();
		}
	};
	private OnClickListener onConfirmClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Equal times fail too, and so does a window crossing midnight such as 22.0 to 6.0,
			// since the end must be numerically greater.
			if (m_endTime <= m_startTime) {
				new AlertDialog.Builder(TimeSettingActivity.this).setTitle("提示信息").setMessage("设定时间段有误")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("isFullDay", isFullDay);
			intent.putExtra("start", m_startTime);
			intent.putExtra("end", m_endTime);
			// The day digits come back in the order they were toggled, e.g. "124" followed by a
			// Wednesday click gives "1243".
			intent.putExtra("repeat", strDays);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
	private OnClickListener onFullDayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the flag and the button background change; the time fields keep their values
			// and are still checked and returned on confirm.
			if (isFullDay) {
				btnFullDay.setBackgroundResource(R.drawable.tab_btn_disable);
				isFullDay = false;
			} else {
				btnFullDay.setBackgroundResource(R.drawable.tab_btn_enable);
				isFullDay = true;
			}
		}
	};
	private OnClickListener onDateClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnMon:
				if (strDays.contains("1")) {
					// replace removes the digit wherever it sits, and each digit occurs at most
					// once because it is only appended when absent.
					strDays = strDays.replace("1", "");
					setButtonStatus(btnMon, false);
				} else {
					setButtonStatus(btnMon, true);
					strDays += "1";
				}
				break;
			case R.id.btnTue:
				if (strDays.contains("2")) {
					strDays = strDays.replace("2", "");
					setButtonStatus(btnTue, false);
				} else {
					setButtonStatus(btnTue, true);
					strDays += "2";
				}
				break;
			case R.id.btnWed:
				if (strDays.contains("3")) {
					strDays = strDays.replace("3", "");
					setButtonStatus(btnWed, false);
				} else {
					setButtonStatus(btnWed, true);
					strDays += "3";
				}
				break;
			case R.id.btnThu:
				if (strDays.contains("4")) {
					strDays = strDays.replace("4", "");
					setButtonStatus(btnThu, false);
				} else {
					setButtonStatus(btnThu, true);
					strDays += "4";
				}
				break;
			case R.id.btnFri:
				if (strDays.contains("5")) {
					strDays = strDays.replace("5", "");
					setButtonStatus(btnFri, false);
				} else {
					setButtonStatus(btnFri, true);
					strDays += "5";
				}
				break;
			case R.id.btnSat:
				if (strDays.contains("6")) {
					strDays = strDays.replace("6", "");
					setButtonStatus(btnSat, false);
				} else {
					setButtonStatus(btnSat, true);
					strDays += "6";
				}
				break;
			case R.id.btnSun:
				if (strDays.contains("7")) {
					strDays = strDays.replace("7", "");
					setButtonStatus(btnSun, false);
				} else {
					setButtonStatus(btnSun, true);
					strDays += "7";
				}
				break;
			}
		}
	};
}
