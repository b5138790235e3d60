/*
 * Android screen where the user enters a flight search (departure city, arrival city, date) and
 * sees today's weather for the current city from a shared HomeEngine. onCreate creates the engine
 * and the history DB helper and reads optional startCity/endCity extras. It then registers the
 * handler as the engine's AVIATION observer, binds the views, requests weather and fills the
 * fields. The city and date pickers report back through onActivityResult into the fields. The
 * price button validates the input, saves a history record and asks the engine to search; the
 * engine's MSGWHAT_FLIGHT_SEARCH message then opens FlightSearch with the values captured at click
 * time.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import mitaza.control.MBottomBar;
import mitaza.db.DBHistory;
import mitaza.entity.History;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;
import mitaza.weather.TWeather;

public class Flight extends Activity  implements View.OnClickListener{
	//标题
	private Button btn_back,btn_right;
	private TextView txt_title;
	//主界面的控件
	private TextView txt_city,txt_weather,txt_minNum,txt_maxNum,txt_date_start;
	private ImageView img_t;
	private EditText edit_city_start,edit_city_end;
	private LinearLayout lin_weather,lin_city_start,lin_city_end,lin_date_start;
	private Button btn_price,btn_history;
	private HomeEngine homeEngine;
	private DBHistory dbHistory;
	/**
	 * Hold the launch extras at first, then the values read at search click; the handler reads
	 * them later, when the search message arrives.
	 */
	private String startCity = "";
	private String endCity = "";
	/**
	 * Static, so it outlives one instance; onCreate resets it to the current date and the date
	 * picker overwrites it.
	 */
	private static String dateStr = "";
	/**
	 * Date text captured when the search button is pressed and forwarded as "startDate" to
	 * FlightSearch.
	 */
	private static String selDate = "";
	//引擎数据
	private TWeather weather;
	/**
	 * Request codes that let onActivityResult tell the two city pickers and the date picker apart.
	 */
	private static final int RESULT_START = 1;// 结果页面1
	private static final int RESULT_END = 2;// 结果页面2
	private static final int SELECT_DATE = 3;// 选择日期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight);
		dateStr = UiUtils.getCurDate();
		
		{//实例化类
			homeEngine = new HomeEngine(this);
			dbHistory = new DBHistory(this);
			//接受穿过来的值
			Bundle bundle = this.getIntent().getExtras();
			if(bundle != null){
				startCity = bundle.getString("startCity");
				endCity = bundle.getString("endCity");
			}
		}
		//数据初始化
		{
			// Order matters: the observer is registered before initWeather so the weather message
			// reaches the handler, and views are bound before initData and setWeather touch them.
			initEngine();
			initControl();
			weather = homeEngine.weather;
			// If weather loads later, the handler's MSGWHAT_WEATHER branch redraws it; the
			// setWeather call in initData covers weather that is already loaded.
			homeEngine.initWeather();
			initData();
		}
	}
	// 引擎的观察者
	private void initEngine(){
		//引擎的观察者
		if (homeEngine == null){
			homeEngine  = new HomeEngine(this);	
		}
		// Registers the handler under the AVIATION key and publishes this engine on the
		// application object.
		homeEngine.setObserver(HomeEngine.AVIATION, handler);
		((MitazaApplication) getApplication()).setHomeEngine(homeEngine);
	}
	// handle调用
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HomeEngine.MSGWHAT_WEATHER){
				setWeather();//获取当前城市的天气
			}else if(msg.what == HomeEngine.MSGWHAT_FLIGHT_SEARCH){
				// Uses startCity, endCity and selDate as set by the price-button click, not the
				// current contents of the fields.
				Intent intent = new Intent();
				intent.setClass(Flight.this, FlightSearch.class);
				intent.putExtra("startCity", startCity);
				intent.putExtra("endCity", endCity);
				intent.putExtra("startDate", selDate);
				startActivity(intent);
			}
		}
	}; 
	public void onClick(View v) {
		if( v == lin_weather){
			// Tapping the weather panel opens this link in an external viewer via ACTION_VIEW.
			String url = SResources.LINK_TAOBAO_WEATHER;
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(myIntent); 
		}else if(v == btn_back){
			finish();
		}else if(v == lin_city_start){
			Intent intent = new Intent();
			intent.setClass(Flight.this, CityAct.class);
			startActivityForResult(intent,RESULT_START);
		}else if(v == lin_city_end){
			Intent intent = new Intent();
			intent.setClass(Flight.this, CityAct.class);
			startActivityForResult(intent,RESULT_END);
		}else if(v == lin_date_start){
			// The date currently shown is passed so the calendar can start from it.
			String selectDate = txt_date_start.getText().toString();
			Intent intent = new Intent();
			intent.setClass(Flight.this, CalendarAct.class);
			intent.putExtra("selectDate", selectDate);
			startActivityForResult(intent,SELECT_DATE);
		}else if(v == btn_price){//机票搜索
			// Re-read from the fields, since the user may have typed or a picker may have filled
			// them.
			startCity = edit_city_start.getText().toString();
			endCity = edit_city_end.getText().toString();
			selDate = txt_date_start.getText().toString();
			// Empty departure shows a toast and stops; the arrival check runs only when departure
			// is filled.
			if(startCity == null || startCity.length()<1){
				Toast.makeText(Flight.this, "请输入出发城市", Toast.LENGTH_SHORT).show();
			}else{
				if(endCity == null || endCity.length()<1){
					Toast.makeText(Flight.this, "请输入到达城市", Toast.LENGTH_SHORT).show();
				}else{
					//添加历史记录
					History history = new History();
					history.start = startCity;
					history.end   = endCity;
					// Type 2 marks flight entries; the history button opens HistoryAct with the
					// same type 2.
					history.type  = 2;
					dbHistory.saveToHistory(history);
					{
						homeEngine.getSearchFlight(Flight.this, startCity, endCity, selDate, HomeEngine.AVIATION);
						//排序和筛选去掉
						SResources.id_sort = 0;
						SResources.id_time = 0;
						SResources.id_back_sort = 0;
						SResources.id_back_time = 0;
					}
				}
			}
		}else if(v == btn_history){
			Intent intent = new Intent();
			intent.setClass(Flight.this, HistoryAct.class);
			intent.putExtra("type", 2);
			startActivity(intent); 
		}
	}
	// 控件初始化
	private void initControl(){
		initTitle();	
		// 底边栏
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		// The bottom bar is optional in the layout; when present it is marked with the aviation
		// menu.
		if (mb != null) mb.setParent(MBottomBar.MENU_AVIATION, true);
		
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_weather = (TextView) findViewById(R.id.txt_weather);
		img_t = (ImageView) findViewById(R.id.img_t);
		txt_minNum = (TextView) findViewById(R.id.txt_minNum);
		txt_maxNum = (TextView) findViewById(R.id.txt_maxNum);
		
		lin_weather = (LinearLayout) findViewById(R.id.lin_weather);
		lin_city_start = (LinearLayout) findViewById(R.id.lin_city_start);
		lin_city_end = (LinearLayout) findViewById(R.id.lin_city_end);
		lin_date_start = (LinearLayout) findViewById(R.id.lin_date_start);
		
		edit_city_start = (EditText) findViewById(R.id.edit_city_start);
		edit_city_end = (EditText) findViewById(R.id.edit_city_end);
		txt_date_start = (TextView) findViewById(R.id.txt_date_start);
		btn_price = (Button) findViewById(R.id.btn_price);
		btn_history = (Button) findViewById(R.id.btn_history);
		
		lin_weather.setOnClickListener(this);
		lin_city_start.setOnClickListener(this);
		lin_city_end.setOnClickListener(this);
		lin_date_start.setOnClickListener(this);
		btn_price.setOnClickListener(this);
		btn_history.setOnClickListener(this);
	}
	// 初始化标题
	private void initTitle(){
		View view = findViewById(R.id.inc_flight);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_aviation);
		// The right title button is hidden and gets no listener; only back is wired.
		btn_right.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
	}
	private void initData(){
		setWeather();
		txt_date_start.setText(dateStr);
		edit_city_start.setText(startCity);
		edit_city_end.setText(endCity);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch updates its field only on RESULT_OK with extras, so a cancelled picker
		// leaves the field unchanged; the date branch also updates static dateStr.
		if(requestCode == RESULT_START){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String city = bundle.getString("city");
					edit_city_start.setText(city);
				}
			}
		}else if(requestCode == RESULT_END){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String city = bundle.getString("city");
					edit_city_end.setText(city);
				}
			}
		}else if(requestCode == SELECT_DATE){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					dateStr = bundle.getString("date");
					txt_date_start.setText(dateStr);
				}
			}
		}
	}
	public void setWeather(){
		weather = homeEngine.weather;
		//更新当前城市的温度
		if(weather != null && weather.dayArray[0] != null){
			int icon = 0;
			String tianqi = "";
			// One hour is added before testing, so daytime icons show for HOUR_OF_DAY 6 through
			// 16: at 16:59, now_hour is 17 and counts as day; at 17:00, now_hour is 18 and counts
			// as night.
			int now_hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+1;
			if (now_hour < 18 && now_hour > 6) {
				icon = weather.dayArray[0].dIcon;
				tianqi = weather.dayArray[0].dTianqi;
			} else {
				icon = weather.dayArray[0].nIcon;
				tianqi = weather.dayArray[0].nTianqi;
			}
			// The icon code from the weather data indexes SResources.img_t directly.
			img_t.setImageResource(SResources.img_t[icon]);
			txt_weather.setText(tianqi);
			
			String hi = "",	low = "";
			// If either value contains "--", both are shown unchanged; otherwise the parsed
			// numbers decide the order, e.g. hi "3" and low "10" become max 10° and min 3°.
			if(weather.dayArray[0].hi.indexOf("--")!=-1||weather.dayArray[0].low.indexOf("--")!=-1){
				hi = weather.dayArray[0].hi + "°";
				low =weather.dayArray[0].low + "°";
			}else{
				if (UiUtils.str2int(weather.dayArray[0].hi) > UiUtils.str2int(weather.dayArray[0].low)) {
					hi = weather.dayArray[0].hi + "°";
					low =weather.dayArray[0].low + "°";
				} else {
					hi = weather.dayArray[0].low + "°";
					low =weather.dayArray[0].hi + "°";
				}
			}
			
			String cityName = weather.iLoc.city;
			txt_city.setText(cityName);
			txt_minNum.setText(low);
			txt_maxNum.setText(hi);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers on every resume because onStop removes the observer; engine messages sent
		// while stopped do not reach this handler.
		initEngine();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Unregister so a stopped screen does not react to weather or search results.
		homeEngine.removeObserver(HomeEngine.AVIATION);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed again on destroy, because onStop removes it and onResume registers it each time.
		homeEngine.removeObserver(HomeEngine.AVIATION);
	}
}
