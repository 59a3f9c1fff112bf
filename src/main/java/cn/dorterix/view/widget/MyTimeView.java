/*
 * Lets the user step a stored day, hour and minute value with up and down arrows. Each click reads
 * the current value from AppSetting, steps it with wraparound, writes it back and shows it, so
 * AppSetting, not the count fields, holds the value. Days run from 0 to 9, hours from 0 to 23, and
 * minutes from 0 to 50 in steps of ten.
 */
package cn.dorterix.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorterix.R;

import mobi.lorvirio.tomato.restclient.config.AppSetting;

public class MyTimeView extends RelativeLayout implements View.OnClickListener{
	private ImageView day_up;
	private ImageView day_down;
	private ImageView hour_up;
	private ImageView hour_down;
	private ImageView minute_up;
	private ImageView minute_down;
	private TextView day;
	private TextView hour;
	private TextView minute;
	/**
	 * Scratch copies filled from AppSetting at the start of each click. Their starting values are
	 * never read.
	 */
	private int dayCount=0;
	private int hourCount=0;
	private int minuteCount=0;
	/**
	 * This constructor inflates nothing and finds no views. The layout and listeners come only
	 * from the two-argument constructor.
	 */
	public MyTimeView(Context context) {
		super(context);
		
	}
	public MyTimeView(Context context,AttributeSet arrs ){
		super(context,arrs);
		LayoutInflater.from(context).inflate(R.layout.dlg_my_date, this,true);
		initview();
		initlistener();
		
	}
	
	public void initview(){
		day_up=(ImageView)findViewById(R.id.day_up);
		day_down=(ImageView)findViewById(R.id.day_down);
		hour_up=(ImageView)findViewById(R.id.hour_up);
		hour_down=(ImageView)findViewById(R.id.hour_down);
		minute_up=(ImageView)findViewById(R.id.minute_up);
		minute_down=(ImageView)findViewById(R.id.minute_down);
		day=(TextView)findViewById(R.id.day);
		hour=(TextView)findViewById(R.id.hour);
		minute=(TextView)findViewById(R.id.minute);
		// The texts start from the stored values, so they match what the first click will step
		// from.
		day.setText(""+AppSetting.getInstance(getContext()).getDay());
		hour.setText(""+AppSetting.getInstance(getContext()).getHour());
		minute.setText(""+AppSetting.getInstance(getContext()).getMinute());
		
		
	}
	public void initlistener(){
		day_up.setOnClickListener(this);
		day_down.setOnClickListener(this);
		hour_up.setOnClickListener(this);
		hour_down.setOnClickListener(this);
		minute_up.setOnClickListener(this);
		minute_down.setOnClickListener(this);
	
	
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.day_up:
			dayCount=AppSetting.getInstance(getContext()).getDay();
			dayCount++;
			// 9 stepped up becomes 10 and wraps to 0.
			if(dayCount==10)
				dayCount=0;
			AppSetting.getInstance(getContext()).setDay(dayCount);
			day.setText(""+dayCount);
			break;
		case R.id.day_down:
			dayCount=AppSetting.getInstance(getContext()).getDay();
			dayCount--;
			// 0 stepped down becomes -1 and wraps to 9.
			if(dayCount==-1)
				dayCount=9;
			AppSetting.getInstance(getContext()).setDay(dayCount);
			day.setText(""+dayCount);
			break;
		case R.id.hour_up:
			hourCount=AppSetting.getInstance(getContext()).getHour();
			hourCount++;
			// 23 stepped up wraps to 0.
			if(hourCount==24)
				hourCount=0;
			AppSetting.getInstance(getContext()).setHour(hourCount);
			hour.setText(""+hourCount);
			break;
		case R.id.hour_down:
			hourCount=AppSetting.getInstance(getContext()).getHour();
			hourCount--;
			// 0 stepped down wraps to 23.
			if(hourCount==-1)
				hourCount=23;
			AppSetting.getInstance(getContext()).setHour(hourCount);
			hour.setText(""+hourCount);
			break;
		
		// minutes move in steps of ten
		case R.id.minute_up:
			// The stored minute is floored to its ten. 35 gives 3, then 4, which is stored and
			// shown as 40. 50 gives 5, then 6, and 60 % 60 is 0, so it wraps to 0.
			minuteCount=AppSetting.getInstance(getContext()).getMinute()/10;
			minuteCount++;
			if(minuteCount*10%60==0)
				minuteCount=0;
			AppSetting.getInstance(getContext()).setMinute(minuteCount*10);
			minute.setText(""+minuteCount*10);
			break;
		case R.id.minute_down:
			minuteCount=AppSetting.getInstance(getContext()).getMinute()/10;
			minuteCount--;
			// From 0 the step goes to -1 and wraps to 5, which is shown as 50.
			if(minuteCount==-1)
				minuteCount=5;
			AppSetting.getInstance(getContext()).setMinute(minuteCount*10);
			minute.setText(""+minuteCount*10);
			break;
			
		
		}
	}
	/**
	 * Returns the hour TextView itself, not the stored number.
	 */
	public TextView getHour(){
		return hour;
		
	}
	
}
