/*
 * Shows the payment history of one of two SIM lines in a list. onCreate builds the list with an
 * adapter over a still-null list. If the network check passes, it starts a background task with
 * the second SIM's number and token when the intent extra "num_two" is true, and the first SIM's
 * otherwise. The task stores the fetched records in payList, then on the UI thread hands them to
 * the adapter and refreshes the view. A scroll listener shows a toast near the end of a long list.
 */
package cn.dorterix.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import cn.zenvitor.base.BaseActivity;
import cn.dorterix.R;
import cn.dorterix.adapter.ExpenseCalendarAdapter;
import cn.dorterix.service.RegService;

import java.util.List;

import mobi.lorvirio.tomato.restclient.po.pay.DorteRixPayInfo;
import mobi.lorvirio.tomato.restclient.util.Utils;

public class ExpenseCalendarActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btnBack;
	private ListView listview;
	private ExpenseCalendarAdapter expenseAdapter;
	/**
	 * Null until the background fetch assigns it; the adapter is built around this null value and
	 * gets data only through setItems.
	 */
	private List<DorteRixPayInfo> payList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expense_calendar);
		initView();
		initListener();
		
		if (!Utils.checkNetWork(ExpenseCalendarActivity.this)) {
			showCusToast("网络连接异常,请检查你的网络");
		} else {
			if(getIntent().getBooleanExtra("num_two", false)){
				new GetHistoryExpenseCalendar(getNumber2(),getToken2(),"sim2").execute("");
			}else{
				new GetHistoryExpenseCalendar(getNumber(),getToken(),"sim1").execute("");
			}
			
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// True once more than ten rows exist and the last visible row reaches the
					// second-to-last item; e.g. 20 items, first visible 12, 7 visible: 19 >= 19,
					// so the toast shows on every such scroll callback.
					boolean loadMore = (totalItemCount > 10) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		            if (loadMore) {
		            	showCusToast("正在加载中");
		            }
				}
			});
		}
	}

	
	public void initView(){
		btnBack = (Button)findViewById(R.id.btnBack);
		listview = (ListView)findViewById(R.id.listView);
		expenseAdapter = new ExpenseCalendarAdapter(ExpenseCalendarActivity.this, payList);
		listview.setAdapter(expenseAdapter);
	}
	
	public void initListener(){
		btnBack.setOnClickListener(ExpenseCalendarActivity.this);
	}
	
	
	class GetHistoryExpenseCalendar extends AsyncTask<String, Void, Boolean>{

		private String phoneNumber;
		private String token;
		private String phoneType;
		
		public GetHistoryExpenseCalendar(String phoneNumber,String token,String phoneType){
			this.phoneNumber = phoneNumber;
			this.token = token;
			this.phoneType = phoneType;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoadingProgressDialog("查看消费记录");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Only page 1 is requested, and the result is returned as true whatever the list
			// holds.
			payList = RegService.getInstance(ExpenseCalendarActivity.this).getPayList(this.phoneNumber, this.token, this.phoneType, 1);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideNetLoadingProgressDialog();
			// The token check for the same SIM label runs before the adapter receives the new
			// list.
			checkToken(this.phoneType);
			expenseAdapter.setItems(payList);
			expenseAdapter.notifyDataSetChanged();
		}
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
	
	
}
