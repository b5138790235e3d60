/*
 * Shows the details of one chosen flight, and optionally its return flight, and lets the user
 * share or book them or search for a return flight. Extras from the starting intent supply the
 * cities, date and trip type, while the flight objects themselves are re-read from the shared
 * HomeEngine on every onResume and then drawn by initData. Tapping the right title button opens a
 * date dialog whose listener rewrites the static strDate. Confirming it stores a reversed-route
 * History and asks the engine to search. The engine's answer arrives in the handler registered
 * under FLIGHT_DETAIL, which opens FlightSearchBack with the cities swapped.
 */
package mitaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mitaza.db.DBHistory;
import mitaza.entity.History;
import mitaza.entity.TFlight;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

/**
 * Acts as the single click listener for every clickable view; onClick tells them apart by
 * comparing the view reference against the fields assigned in initTitle and initControl.
 */
public class FlightInfo extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView txt_title;
	private Button btn_right;// 选择返程日期btn
	private LinearLayout lin_sms;

	/* 去程 */
	private LinearLayout lin_go_title;
	private TextView txt_go_way;
	private TextView txt_go_date;
	private TextView txt_go_airname;
	private ImageView img_go_logo;
	private LinearLayout lin_go_details;
	private LinearLayout lin_go_allinfo;
	private ImageView img_go_more;
	
	private TextView txt_go_price;
	private Button btn_go_booking;

	/* 返程 */
	private LinearLayout lin_back_title;
	private TextView txt_back_way;
	private TextView txt_back_date;
	private TextView txt_back_airname;
	private ImageView img_back_logo;
	private LinearLayout lin_back_details;
	private LinearLayout lin_back_allinfo;
	private ImageView img_back_more;
	
	private TextView txt_back_price;
	private Button btn_back_booking;

	private TFlight flight;// 去程机票
	private TFlight rtnFlight;// 返程机票

	/**
	 * Parallel to SResources.img_logo: the position of a two-letter airline code in this list is
	 * used directly as an index into that image array.
	 */
	private List<String> logoList;

	private String startCity;
	private String endCity;
	/**
	 * Static, so its value is shared by every instance and outlives this activity; the date
	 * listener writes it, and the dialog's confirm action and the search handler read it.
	 */
	private static String strDate;
	/**
	 * Stays 0 when the extras lack "flightType", since getInt defaults to 0; then none of the 1/2
	 * branches below set labels or titles.
	 */
	private int flightType;
	private HomeEngine homeEngine;
	private DBHistory dbHistory;

	/**
	 * Replaced each time showDate builds a new dialog, so the date listener always updates the
	 * label and picker of the latest dialog.
	 */
	private TextView txt_showDate;
	private DatePicker picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_info);
		logoList = Arrays.asList(SResources.flight_logo);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strDate = bundle.getString("selDate");
			startCity = bundle.getString("startCity");
			endCity = bundle.getString("endCity");
			flightType = bundle.getInt("flightType");
		}
		dbHistory = new DBHistory(this);
		// The application may not hold an engine yet; initEngine creates a local one in that case.
		homeEngine = ((MitazaApplication) this.getApplication()).getHomeEngine();
		initControl();
		// Views are bound before the engine is set up, and no data is drawn here; initData runs
		// from onResume, which the activity lifecycle always calls after onCreate.
		initEngine();
	}

	private void initEngine() {
		if (homeEngine == null) {
			homeEngine = new HomeEngine(this);
		}
		// The same FLIGHT_DETAIL key is passed with the search request in the date dialog and
		// removed in onDestroy, tying the engine's replies to this handler.
		homeEngine.setObserver(HomeEngine.FLIGHT_DETAIL,handler);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Other message codes are ignored. The new screen searches the reverse route: this
			// trip's destination becomes the departure city, on the date currently held in
			// strDate.
			if(msg.what == HomeEngine.MSGWHAT_FLIGHT_SEARCH){
				Intent intent = new Intent();
				intent.setClass(FlightInfo.this, FlightSearchBack.class);
				intent.putExtra("startCity", endCity);
				intent.putExtra("endCity", startCity);
				intent.putExtra("startDate", strDate);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_right) {
			/* 跳转机票预订时间 */
			showDate();
		} else if (v == lin_sms) {
			/* 短信转发 */
			String content = "";
			// The share text starts with a trip-type header, then lists the outbound flight field
			// by field, one per line; the change rule is added without a label.
			if (flightType == 1) {
				content += "单程航班\n";
			} else if (flightType == 2) {
				content += "往返航班\n";
			}
			content += "日期：" + flight.date + "\n";
			content += "航空公司：" + flight.airways + "\n";
			content += "航班号：" + flight.flightNo + "\n";
			content += "起飞：" + flight.from + "-" + flight.start + "\n";
			content += "到达：" + flight.to + "-" + flight.end + "\n";
			content += "机型：" + flight.model + "\n";
			content += "机建/燃油：" + flight.airtaxAndfuelTax + "\n";
			content += "经停：" + flight.stop + "\n";
			content += flight.changRule + "\n";
			// Return details are added only for a round trip whose return flight has already been
			// loaded.
			if (flightType == 2 && rtnFlight != null) {
				content += "日期：" + rtnFlight.date + "\n";
				content += "航空公司：" + rtnFlight.airways + "\n";
				content += "航班号：" + rtnFlight.flightNo + "\n";
				content += "起飞：" + rtnFlight.from + "-" + rtnFlight.start + "\n";
				content += "到达：" + rtnFlight.to + "-" + rtnFlight.end + "\n";
				content += "机型：" + rtnFlight.model + "\n";
				content += "机建/燃油：" + rtnFlight.airtaxAndfuelTax + "\n";
				content += "经停：" + rtnFlight.stop + "\n";
				content += rtnFlight.changRule + "\n";
			}
			// The recipient is passed as an empty string, so only the message body is filled in.
			UiUtils.sendMessage(FlightInfo.this, "", content);
		} else if (v == lin_go_title) {
			/* 展开/收起去程详情 */
			if (lin_go_allinfo.getVisibility() == View.GONE) {
				img_go_more.setImageResource(R.drawable.img_more_white_right);
				lin_go_allinfo.setVisibility(View.VISIBLE);
			} else {
				img_go_more.setImageResource(R.drawable.img_more_white);
				lin_go_allinfo.setVisibility(View.GONE);
			}
		} else if (v == btn_go_booking) {
			// Opens the booking URL in whatever app handles ACTION_VIEW; a null or empty URL makes
			// the tap do nothing.
			String url = flight.confirmUrl;
			if (url != null && url.length() > 0) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(myIntent);
			}
		} else if (v == lin_back_title) {
			/* 展开/收起返程详情 */
			if (lin_back_allinfo.getVisibility() == View.GONE) {
				img_back_more.setImageResource(R.drawable.img_more_white_right);
				lin_back_allinfo.setVisibility(View.VISIBLE);
			} else {
				img_back_more.setImageResource(R.drawable.img_more_white);
				lin_back_allinfo.setVisibility(View.GONE);
			}
		} else if (v == btn_back_booking) {
			String url = rtnFlight.confirmUrl;
			if (url != null && url.length() > 0) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(myIntent);
			}
		}
	}

	private void initControl() {

		initTitle();

		/* 短信转发 */
		lin_sms = (LinearLayout) findViewById(R.id.lin_sms);

		/* 去程 */
		lin_go_title = (LinearLayout) findViewById(R.id.lin_go_title);
		txt_go_way = (TextView) findViewById(R.id.txt_go_way);
		txt_go_date = (TextView) findViewById(R.id.txt_go_date);
		txt_go_airname = (TextView) findViewById(R.id.txt_go_airname);
		img_go_logo = (ImageView) findViewById(R.id.img_go_logo);
		lin_go_details = (LinearLayout) findViewById(R.id.lin_go_details);
		lin_go_allinfo = (LinearLayout) findViewById(R.id.lin_go_allinfo);
		img_go_more = (ImageView) findViewById(R.id.img_go_more);
		// Both booking sections include views with the same ids (txt_totalprice, btn_booking), so
		// each lookup is scoped to its own include to get the outbound or the return instance.
		View view_go_booking = findViewById(R.id.inc_go_booking);
		txt_go_price = (TextView) view_go_booking.findViewById(R.id.txt_totalprice);
		btn_go_booking = (Button) view_go_booking.findViewById(R.id.btn_booking);

		/* 返程 */
		lin_back_title = (LinearLayout) findViewById(R.id.lin_back_title);
		txt_back_way = (TextView) findViewById(R.id.txt_back_way);
		txt_back_date = (TextView) findViewById(R.id.txt_back_date);
		txt_back_airname = (TextView) findViewById(R.id.txt_back_airname);
		img_back_logo = (ImageView) findViewById(R.id.img_back_logo);

		lin_back_details = (LinearLayout) findViewById(R.id.lin_back_details);
		lin_back_allinfo = (LinearLayout) findViewById(R.id.lin_back_allinfo);
		img_back_more = (ImageView) findViewById(R.id.img_back_more);
		
		View view_back_booking = findViewById(R.id.inc_back_booking);
		txt_back_price = (TextView) view_back_booking.findViewById(R.id.txt_totalprice);
		btn_back_booking = (Button) view_back_booking.findViewById(R.id.btn_booking);

		lin_sms.setOnClickListener(this);

		lin_go_title.setOnClickListener(this);
		btn_go_booking.setOnClickListener(this);

		lin_back_title.setOnClickListener(this);
		btn_back_booking.setOnClickListener(this);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_flight_info);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_right.setText(R.string.title_btn_return);
		// Only a default; initData replaces it with the one-way or round-trip title once
		// flightType is known.
		txt_title.setText("单程航班");
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/* 初始化航班数据 */
	private void initData() {
		/* 往程航班信息 */
		if (flightType == 1) {
			// Type 1 is labelled one-way and type 2 round trip, matching the header built for the
			// shared text in onClick.
			txt_go_way.setText("单程：");
			txt_title.setText("单程航班");
		} else if (flightType == 2) {
			txt_go_way.setText("去程：");
			txt_title.setText("往返航班");
		}
		// Keeps only month and day, so "Y-03-07" shows as "03-07"; a date that does not split into
		// exactly three parts shows as empty.
		String[] newStr = flight.date.split("-");
		String str = "";
		if (newStr != null && newStr.length == 3) {
			str += newStr[1] + "-" + newStr[2];
		}
		txt_go_date.setText(str);
		txt_go_airname.setText(flight.airways + " " + flight.flightNo);
		// Needs at least three characters; the first two are taken as the airline code. If the
		// code is not in logoList, the logo is hidden with INVISIBLE, which keeps its space in the
		// layout.
		if (flight.flightNo != null && flight.flightNo.length() > 2) {
			String company = flight.flightNo.substring(0, 2);
			int index = logoList.indexOf(company);
			if (index != -1) {
				img_go_logo.setVisibility(View.VISIBLE);
				img_go_logo.setImageResource(SResources.img_logo[index]);
			} else {
				img_go_logo.setVisibility(View.INVISIBLE);
				img_go_logo.setImageResource(SResources.img_logo[0]);
			}
		}
		// Status 1 labels the block as departure and 2 as arrival; the outbound leg departs from
		// startCity and arrives at endCity.
		initFlightInfo(R.id.inc_go_start, startCity, flight.start, flight.from, 1);
		initFlightInfo(R.id.inc_go_end, endCity, flight.end, flight.to, 2);
		View model = initFlightDetail("机型：", flight.model);
		View jijian = initFlightDetail("机建/燃油：", flight.airtaxAndfuelTax);
		View stop = initFlightDetail("经停：", flight.stop);
		View agency = initFlightDetail("代理商：", flight.agency);
		View changRule = initFlightDetail("", flight.changRule);
		// Each call inflates new rows, so clearing first keeps repeated onResume calls from
		// stacking duplicate rows.
		lin_go_details.removeAllViews();
		lin_go_details.addView(model);
		lin_go_details.addView(jijian);
		lin_go_details.addView(stop);
		lin_go_details.addView(agency);
		lin_go_details.addView(changRule);
		txt_go_price.setText("去程总价：" + flight.price);
		
		/* 往返航班显示返程信息 */
		if (flightType == 2) {
			initRtnFlight();
		} else {
			/* 单程航班，隐藏返程 */
			lin_back_title.setVisibility(View.GONE);
			lin_back_allinfo.setVisibility(View.GONE);
		}
		
	}

	/* 往返航班初始化 */
	private void initRtnFlight() {
		/* 返程航班信息 */
		if (rtnFlight == null) {
			/* 隐藏返程 */
			lin_back_title.setVisibility(View.GONE);
			lin_back_allinfo.setVisibility(View.GONE);
		} else {
			/* 去程收起 */
			img_go_more.setImageResource(R.drawable.img_more_white);
			lin_go_allinfo.setVisibility(View.GONE);

			txt_back_way.setText("返程：");
			String[] newStr = rtnFlight.date.split("-");
			String str = "";
			if (newStr != null && newStr.length == 3) {
				str += newStr[1] + "-" + newStr[2];
			}
			txt_back_date.setText(str);
			txt_back_airname.setText(rtnFlight.airways + " " + rtnFlight.flightNo);
			if (rtnFlight.flightNo != null && rtnFlight.flightNo.length() > 2) {
				String company = rtnFlight.flightNo.substring(0, 2);
				int index = logoList.indexOf(company);
				if (index != -1) {
					img_back_logo.setVisibility(View.VISIBLE);
					img_back_logo.setImageResource(SResources.img_logo[index]);
				} else {
					img_back_logo.setVisibility(View.INVISIBLE);
					img_back_logo.setImageResource(SResources.img_logo[0]);
				}
			}
			// The cities are swapped for the return leg: it departs from endCity and arrives at
			// startCity.
			initFlightInfo(R.id.inc_back_start, endCity, rtnFlight.start, rtnFlight.from, 1);
			initFlightInfo(R.id.inc_back_end, startCity, rtnFlight.end, rtnFlight.to, 2);
			View model = initFlightDetail("机型：", rtnFlight.model);
			View jijian = initFlightDetail("机建/燃油：", rtnFlight.airtaxAndfuelTax);
			View stop = initFlightDetail("经停：", rtnFlight.stop);
			View agency = initFlightDetail("代理商：", rtnFlight.agency);
			View changRule = initFlightDetail("", rtnFlight.changRule);
			lin_back_details.removeAllViews();
			lin_back_details.addView(model);
			lin_back_details.addView(jijian);
			lin_back_details.addView(stop);
			lin_back_details.addView(agency);
			lin_back_details.addView(changRule);
			txt_back_price.setText("返程总价：" + rtnFlight.price);
		}
	}

	/* 生成一行航班详情（标题 + 内容） */
	private View initFlightDetail(String title, String content) {
		// Builds a new detached row each time; the caller is responsible for adding it to a
		// container.
		View view = getLayoutInflater().inflate(R.layout.layout_flight_details, null);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
		txt_title.setText(title);
		txt_content.setText(content);
		return view;
	}

	/* 默认传入1为起飞时间，2为到达时间 */
	private void initFlightInfo(int id, String city, String time, String airport, int status) {
		View view = findViewById(id);
		TextView txt_city = (TextView) view.findViewById(R.id.txt_city);
		TextView txt_flight_status = (TextView) view.findViewById(R.id.txt_flight_status);
		TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
		TextView txt_airport = (TextView) view.findViewById(R.id.txt_airport);
		txt_city.setText(city);
		txt_time.setText(time);
		txt_airport.setText(airport);
		// Any status other than 1 or 2 leaves the status label with whatever text the layout gives
		// it.
		if (status == 1) {
			txt_flight_status.setText("起飞");
		} else if (status == 2) {
			txt_flight_status.setText("到达");
		}
	}

	/* 跳转显示日期 */
	private void showDate() {
		int year = 0;
		int month = 0;
		int day = 0;
		// strDate is expected as year-month-day. Month is turned to the 0-based form DatePicker
		// uses, so "Y-03-07" starts the picker at month 2, day 7; any other shape falls back to
		// today.
		String[] str = strDate.split("-");
		if (str != null && str.length == 3) {
			year = UiUtils.str2int(str[0]);
			month = UiUtils.str2int(str[1]) - 1;
			day = UiUtils.str2int(str[2]);
		} else {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR); // 获取当前年份
			month = c.get(Calendar.MONTH);// 获取当前月份
			day = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
		}
		View layout = getLayoutInflater().inflate(R.layout.dialog_changetime, null);
		txt_showDate = (TextView) layout.findViewById(R.id.txt_showdate);
		picker = (DatePicker) layout.findViewById(R.id.data_picker);
		// Converts the 0-based month back for display, showing e.g. "Y年3月7日" followed by the
		// weekday text from UiUtils.getWeek.
		String showStr = year + "年" + (month + 1) + "月" + day + "日";
		String week = UiUtils.getWeek(String.valueOf(year), String.valueOf(month + 1), String.valueOf(day));
		showStr += week;
		txt_showDate.setText(showStr);
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setView(layout);
		alert.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				History history = new History();
				// The history entry records the reversed route as type 2, matching the search
				// request sent just after it.
				history.start = endCity;
				history.end = startCity;
				history.type = 2;
				dbHistory.saveToHistory(history);
				// The search runs on whatever strDate holds when confirm is pressed, so only dates
				// accepted by the listener reach it.
				homeEngine.getSearchFlight(FlightInfo.this,endCity,startCity, strDate , HomeEngine.FLIGHT_DETAIL);
				// Resets the shared sort and time filter indexes that the result screen reads from
				// SResources, so it opens with its defaults.
				SResources.id_back_sort = 0;
				SResources.id_back_time = 0;
			}
		});
		alert.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
		// Runs after show; the listener is attached here, so it fires only on user changes, not
		// for this initial date.
		picker.init(year, month, day, dateChangedListener);
	}

	private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			// The current time is reduced to seconds; the picked date's value is divided by 1000
			// below so that both sides of the check use seconds.
			long unixCurTime = calendar.getTimeInMillis() / 1000;
			long unixMillis = UiUtils.date2millis(year, monthOfYear + 1, dayOfMonth);
			int curYear = calendar.get(Calendar.YEAR);
			int curMonth = calendar.get(Calendar.MONTH);
			int curDay = calendar.get(Calendar.DAY_OF_MONTH);
			// A day before today resets the picker and the label to today and leaves strDate
			// unchanged, so confirming keeps the earlier date.
			if (unixMillis / 1000 + 24 * 3600 <= unixCurTime) {
				Toast.makeText(FlightInfo.this, "所选日期不能早于当前日期", Toast.LENGTH_SHORT).show();
				view.updateDate(curYear, curMonth, curDay);
				String curStr = curYear + "年" + (curMonth+1) + "月" + curDay + "日";
				String week = UiUtils.getWeek(String.valueOf(curYear),String.valueOf(curMonth + 1), String.valueOf(curDay));
				curStr += week;
				txt_showDate.setText(curStr);
			} else {
				String month = "";
				// Pads month and day to two digits, so year Y, monthOfYear 2, dayOfMonth 7 becomes
				// strDate "Y-03-07", the same form showDate and initData split on "-".
				if ((monthOfYear + 1) < 10) {
					month = "0" + (monthOfYear + 1);
				} else {
					month = String.valueOf(monthOfYear + 1);
				}
				
				String day = "";
				if (dayOfMonth < 10) {
					day = "0" + (dayOfMonth);
				} else {
					day = String.valueOf(dayOfMonth);
				}
				strDate = year + "-" + month + "-" + day;	
				
				// Uses the padded strings, so this label reads "03月07日", while the label built in
				// showDate shows "3月7日".
				String showStr = year + "年" + (month) + "月" + day + "日";
				String week = UiUtils.getWeek(String.valueOf(year),month, day);
				showStr += week;
				txt_showDate.setText(showStr);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
		// Reading both flights on every resume means values the engine holds after another screen
		// closes are drawn when this one returns to the front.
		flight = homeEngine.flight;
		rtnFlight = homeEngine.rtnFlight;
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the FLIGHT_DETAIL observer so the engine stops holding this activity's
		// handler after it is gone.
		homeEngine.removeObserver(HomeEngine.FLIGHT_DETAIL);
	}
}
