/*
 * Lets the user pick a date no earlier than today from a month grid, and returns it to the caller
 * as "yyyy-MM-dd" under the "date" extra with RESULT_OK. onCreate records today and the displayed
 * month in static fields, reads an optional "selectDate" extra, builds the controls and calls
 * updateCalendar. updateCalendar refills the dayStr list, which the adapter shares, and notifies
 * it. The static nested adapter reads the static date fields directly to colour today and the
 * selected day, so they must be set before the grid draws. The month buttons move the displayed
 * month and redraw.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import mitaza.tools.UiUtils;

/** 日历选择 */
public class CalendarAct extends Activity implements View.OnClickListener {
	/*界面控件*/
	private Button btn_back,btn_right;
	private TextView txt_title;
	private Button iv_left;
	private Button iv_right;
	private TextView TV_Month;
	private Button bt_backtoCurMonth;
	private GridView mGridView;// 日历网格
	private GridViewAdapter mAdapter;// 日历适配器
	// 当前日期
	private static int mCurYear;
	/**
	 * Zero-based like Calendar.MONTH, so January is 0.
	 */
	private static int mCurMonth;
	private static int mCurDay;
	// 当前显示的日历
	private static int mDisplayYear;
	/**
	 * Kept in 0 to 11; onClick wraps it and moves the year.
	 */
	private static int mDisplayMonth;
	// 选择日期的日历(传递参数)
	private static String selectDate;
	
	/**
	 * Holds 42 cell labels, blank strings for padding. The adapter holds this same list, so it is
	 * cleared and refilled in place, never replaced.
	 */
	private ArrayList<String> dayStr;

	private long unixtimeIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		//dayStr数据初始化
		dayStr = new ArrayList<String>();
		
		final Calendar c = Calendar.getInstance();
		mCurYear = c.get(Calendar.YEAR);
		mDisplayYear = mCurYear;
		mCurMonth = c.get(Calendar.MONTH);
		mDisplayMonth = mCurMonth;
		mCurDay = c.get(Calendar.DAY_OF_MONTH);
		
		// 日期传入，未传入时选中今天
		Bundle bundle = this.getIntent().getExtras();
		// The adapter splits this on "-" and reads three parts, so any passed value must have
		// year, month and day separated by dashes.
		selectDate = UiUtils.getCurDate();
		if (bundle!=null)
		{
			// getString with a default keeps today's date when the extra is absent.
			selectDate = bundle.getString("selectDate", selectDate);// 选择日期传入
		}
		
		initControl();
		updateCalendar(mDisplayYear, mDisplayMonth);

	}

	private void initControl() {
		//标题
		initTitle();
		
		TV_Month = (TextView) findViewById(R.id.month);
		iv_left = (Button) findViewById(R.id.left);
		iv_right = (Button) findViewById(R.id.right);
		bt_backtoCurMonth = (Button) findViewById(R.id.backtocurmonth);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		bt_backtoCurMonth.setOnClickListener(this);

		// 实例化控件和适配器
		mGridView = (GridView) findViewById(R.id.calender);
		mAdapter = new GridViewAdapter(this, dayStr);
		
		// GridView样式和点击事件
		mGridView.setSelector(new ColorDrawable(0)); //去除点击的背景
		
		int screenw = UiUtils.getScreenWidth(this); 	//屏幕宽度
		// One seventh of the screen plus one pixel per column; e.g. a 1080 px screen gives 155 px
		// columns.
		mGridView.setColumnWidth(screenw/7+1);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String day = dayStr.get(position);
				// Blank padding cells are ignored.
				if (day != null && day.length() > 0) {
					//日期不早于今天才能够点击选定
					final Calendar c = Calendar.getInstance();
					long unixCurTime = c.getTimeInMillis()/1000;
					// Setting the clicked day to 23:59:00 lets today itself pass the check below.
					// At 10:00, today's cell gives a later time and is accepted, while yesterday's
					// 23:59 is earlier and is rejected.
					c.set(mDisplayYear, mDisplayMonth, UiUtils.str2int(day), 23, 59, 00);//获取点击日期的日历，时分秒
					
					long unixDateIn = c.getTimeInMillis();
					// Both sides are compared in whole seconds, which drops the milliseconds left
					// in the calendar.
					if (unixDateIn / 1000 < unixCurTime) {
						Toast.makeText(CalendarAct.this, "所选日期不能早于当前日期", Toast.LENGTH_SHORT).show();
					} else {
						String date = mDisplayYear + "";
						date += "-";
						// Month and day are zero-padded to two digits; e.g. month index 2 and day
						// 7 become "-03-" and "-07".
						if ((mDisplayMonth + 1) >= 10) {
							date += (mDisplayMonth + 1);
						} else {
							date += "0" + (mDisplayMonth + 1);
						}
						date += "-";
						int dayint =UiUtils.str2int(day);
						if (dayint >= 10) {
							date += dayint;
						} else {
							date += "0" + dayint;
						}
						
						//日期选择完成，回传数据
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("date", date);
						intent.putExtras(b);
						CalendarAct.this.setResult(RESULT_OK, intent);
						CalendarAct.this.finish();
						
					}
				}
			}
			
		});
		
	}
	
	private void initTitle() {
		View view=findViewById(R.id.inc_calendar);		
		btn_back=(Button)view.findViewById(R.id.btn_left);
		btn_right=(Button)view.findViewById(R.id.btn_right);
		txt_title=(TextView)view.findViewById(R.id.txt_title);		
		btn_back.setText(R.string.title_btn_back);
		btn_right.setVisibility(Button.INVISIBLE);
		txt_title.setText(R.string.title_txt_calender);		
		btn_back.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		if (v==btn_back) {
			//返回上一界面
			this.finish();
		} else if (v == iv_left) {
			// Stepping back from January (0) wraps to December (11) of the previous year; the next
			// branch mirrors this going forward.
			mDisplayMonth--;
			if (mDisplayMonth < 0) {
				mDisplayYear--;
				mDisplayMonth = 11;
			}
			updateCalendar(mDisplayYear, mDisplayMonth);
		} else if (v == iv_right) {
			mDisplayMonth++;
			if (mDisplayMonth > 11) {
				mDisplayYear++;
				mDisplayMonth = 0;
			}
			updateCalendar(mDisplayYear, mDisplayMonth);
		} else if (v == bt_backtoCurMonth) {
			mDisplayYear = mCurYear;
			mDisplayMonth = mCurMonth;
			updateCalendar(mDisplayYear, mDisplayMonth);
		}
	}
	
	// 日历控制：按年月刷新日期网格
	private void updateCalendar(int year, int month) {
		// Pinning the calendar to day 1 of the month gives the weekday of the first day.
		// DAY_OF_WEEK runs from 1 (Sunday), so week-1 blanks start a Sunday-first grid; e.g. a
		// month starting on Wednesday (4) gets 3 blanks. At most 6 blanks plus 31 days is 37, so
		// the padding to 42 cells (6 rows of 7) always fits.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int week = calendar.get(Calendar.DAY_OF_WEEK);// 本月第一天是星期几
		int days = calendar.getActualMaximum(Calendar.DATE);// 获取最大天数

		dayStr.clear();

		for (int i = 0; i < week - 1; i++) {
			dayStr.add("");
		}
		for (int i = 1; i <= days; i++) {
			dayStr.add(i + "");
		}
		for (int i = dayStr.size(); i < 42; i++) {
			dayStr.add("");
		}

		String monstr = year + "年" +(month + 1) + "月" ;
		TV_Month.setText(monstr);
		
		// Needed after the in-place refill so the grid redraws.
		mAdapter.notifyDataSetChanged();

	}
	
	
	/**
	 * 重写BaseAdapter 适配器
	 */
	private static class GridViewAdapter extends BaseAdapter {
		private ArrayList<String> m_strList;
		private Context m_context;

		/**
		 * Index 2 (white) marks the selected day and index 1 (red) marks today.
		 */
		private int[] colors = new int[] { Color.BLACK, Color.RED, Color.WHITE };
		
		public GridViewAdapter(Context context, ArrayList<String> strList) {
			m_context = context;
			m_strList = strList;
		}

		@Override
		public int getCount() {
			return m_strList == null ? 0 : m_strList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_strList == null ? null : m_strList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {

				holder = new ViewHolder();// convertView为空时初始化holder
				convertView = LayoutInflater.from(m_context).inflate(R.layout.item_gridview_calendar, null);

				holder.content = (TextView) convertView.findViewById(R.id.calendar_day);

				convertView.setTag(holder);// 为convertView设置一个tag

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			String titlestr = m_strList.get(position);
			holder.content.setText(titlestr);
			//日历控制
			int day = UiUtils.str2int(titlestr);
			
			
			// The selected date is parsed again for every cell, with the month made zero-based to
			// match mDisplayMonth.
			String[] str = selectDate.split("-");
			int mSelectYear = UiUtils.str2int(str[0]);
			int mSelectMonth = UiUtils.str2int(str[1])-1;
			int mSelectDay = UiUtils.str2int(str[2]);
			
			// The selected-day check comes first, so when today is also selected it gets the
			// selected style.
			if (day == mSelectDay && mDisplayYear == mSelectYear && mDisplayMonth == mSelectMonth) { // 选择的日期
				holder.content.setTextColor(colors[2]);//显示白色
				holder.content.setBackgroundResource(R.drawable.bg_item_curdate_focuse);
			} else {
				if (day == mCurDay && mDisplayYear == mCurYear && mDisplayMonth == mCurMonth) {
					// 当前日期
					holder.content.setTextColor(colors[1]);//显示红色
					holder.content.setBackgroundDrawable(null);
				} else {
					holder.content.setTextColor(m_context.getResources().getColor(R.drawable.textcolor_black_selector));
					holder.content.setBackgroundDrawable(null);
				}
			}
			
			//对空日期控制
			if (titlestr==null||titlestr.length()<=0) {
				holder.content.setBackgroundResource(R.drawable.bg_item_discurdate);
			}
			
			return convertView;
		}

		/**
		 * Caches the day TextView found at inflate time. It is stored as the view's tag so
		 * recycled views skip findViewById.
		 */
		static class ViewHolder {
			TextView content;
		}

	}
	
}
