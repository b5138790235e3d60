/*
 * Runs the railway home screen: train-number search, station-to-station search, today's weather
 * and an ad slot. A HomeEngine is created in onCreate, registered as the HOMEHANDLER observer with
 * handler, and stored in MitazaApplication so that TrainListAct can reuse it. The engine reports
 * back through handler messages that redraw the weather, open TrainInfoAct or TrainListAct, or
 * reload the ad. Each search is saved to DBHistory before the engine is asked to run it. The
 * observer is registered again in onResume and removed in onStop and onDestroy.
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
import mitaza.engine.AdManager;
import mitaza.engine.ImageManager;
import mitaza.entity.History;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;
import mitaza.weather.TWeather;

/**
 * 火车票首页：车次查询、站站查询、今日天气和广告
 */
public class Home extends Activity implements View.OnClickListener {
	//标题
	private Button btn_back, btn_right;
	private TextView txt_title;
	//天气
	private TextView txt_city, txt_weather, txt_minNum, txt_maxNum;
	private ImageView img_t;
	private LinearLayout lin_weather;
	//查询
	private EditText edit_checi, edit_chufa, edit_daoda;
	private Button btn_checi, btn_zhanzhan, btn_history;
	private View lin_ad;
	private HomeEngine homeEngine;
	private DBHistory dbHistory;
	private AdManager adManager;
	private ImageManager imageManager;
	private TWeather weather;
	/**
	 * The station pair of the last station-to-station search, kept in fields because the
	 * MSGWHAT_ZZ reply arrives later and the handler forwards these values.
	 */
	private String chufa = "", daoda = "";
	/**
	 * The ad position passed to AdManager.getAd, both in onCreate and whenever the engine reports
	 * new ads.
	 */
	private static final int AD_POS = 1;// 首页广告位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		//退出软件
		if (bundle != null && bundle.getBoolean("quit")) {
			// Returning right after finish skips setContentView and every engine setup, so
			// homeEngine and imageManager stay null in this case.
			finish();
			return;
		}
		setContentView(R.layout.home);
		// The engine is created before initEngine runs, so initEngine's own null check only
		// matters on later calls from onResume.
		homeEngine = new HomeEngine(this);
		dbHistory = new DBHistory(this);
		initEngine();
		initControl();
		// Draws any weather the engine already holds; initWeather is then asked for data, and a
		// later MSGWHAT_WEATHER message redraws through this same method.
		setWeather();
		homeEngine.initWeather();
		//广告
		imageManager = new ImageManager(this);
		adManager = new AdManager(this);
		// The ImageManager is attached before the first getAd call; onDestroy later calls
		// clearBitmap on this same manager.
		adManager.setImageManager(imageManager);
		adManager.getAd(AD_POS, lin_ad);
		homeEngine.initAd();
	}

	// 引擎的观察者
	private void initEngine() {
		if (homeEngine == null) {
			homeEngine = new HomeEngine(this);
		}
		// Repeated on every onResume because onStop removes this observer; the application
		// reference is refreshed at the same time.
		homeEngine.setObserver(HomeEngine.HOMEHANDLER, handler);
		((MitazaApplication) getApplication()).setHomeEngine(homeEngine);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HomeEngine.MSGWHAT_WEATHER) {
				setWeather();
			} else if (msg.what == HomeEngine.MSGWHAT_CC) {//车次详情
				Intent intent = new Intent();
				intent.setClass(Home.this, TrainInfoAct.class);
				startActivity(intent);
			} else if (msg.what == HomeEngine.MSGWHAT_ZZ) {//站站列表
				// The pair goes both into SResources and into the intent extras read by
				// TrainListAct.
				SResources.chufa = chufa;
				SResources.daoda = daoda;
				Intent intent = new Intent();
				intent.setClass(Home.this, TrainListAct.class);
				intent.putExtra("chufa", chufa);
				intent.putExtra("daoda", daoda);
				startActivity(intent);
			} else if (msg.what == HomeEngine.MSGWHAT_AD) {//新广告
				// initAd runs before getAd refills the slot, so the new ads replace what the slot
				// showed before.
				adManager.initAd();
				adManager.getAd(AD_POS, lin_ad);
			}
		}
	};

	public void onClick(View v) {
		if (v == lin_weather) {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SResources.LINK_TAOBAO_WEATHER));
			startActivity(myIntent);
		} else if (v == btn_checi) {//车次查询
			String checi = edit_checi.getText().toString().trim();
			// Input is trimmed first, so a blank entry only shows a toast and starts no search.
			if (checi.length() < 1) {
				Toast.makeText(Home.this, "请输入车次", Toast.LENGTH_SHORT).show();
			} else {
				History history = new History();
				history.train = checi;
				// Type 0 marks a train-number record, which HistoryAdapter shows by its train
				// field.
				history.type = 0;
				dbHistory.saveToHistory(history);
				homeEngine.getSearchCC(Home.this, checi, HomeEngine.HOMEHANDLER);
			}
		} else if (v == btn_zhanzhan) {//站站查询
			chufa = edit_chufa.getText().toString().trim();
			daoda = edit_daoda.getText().toString().trim();
			if (chufa.length() < 1) {
				Toast.makeText(Home.this, "请输入出发站", Toast.LENGTH_SHORT).show();
			} else if (daoda.length() < 1) {
				Toast.makeText(Home.this, "请输入到达站", Toast.LENGTH_SHORT).show();
			} else {
				History history = new History();
				history.start = chufa;
				history.end = daoda;
				// Type 1 marks a station pair, which HistoryAdapter shows as start-end.
				history.type = 1;
				dbHistory.saveToHistory(history);
				homeEngine.getSearchZZ(Home.this, chufa, daoda);
			}
		} else if (v == btn_history) {
			Intent intent = new Intent();
			intent.setClass(Home.this, HistoryAct.class);
			intent.putExtra("type", 3);
			startActivity(intent);
		}
	}

	// 控件初始化
	private void initControl() {
		View view = findViewById(R.id.inc_home);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setText(R.string.title_txt_home);
		btn_back.setVisibility(View.INVISIBLE);
		btn_right.setVisibility(View.INVISIBLE);
		// 底边栏
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) mb.setParent(MBottomBar.MENU_RAILWAY, true);

		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_weather = (TextView) findViewById(R.id.txt_weather);
		img_t = (ImageView) findViewById(R.id.img_t);
		txt_minNum = (TextView) findViewById(R.id.txt_minNum);
		txt_maxNum = (TextView) findViewById(R.id.txt_maxNum);
		lin_weather = (LinearLayout) findViewById(R.id.lin_weather);
		lin_ad = findViewById(R.id.lin_ad);

		edit_checi = (EditText) findViewById(R.id.edit_checi);
		edit_chufa = (EditText) findViewById(R.id.edit_chufa);
		edit_daoda = (EditText) findViewById(R.id.edit_daoda);
		btn_checi = (Button) findViewById(R.id.btn_checi);
		btn_zhanzhan = (Button) findViewById(R.id.btn_zhanzhan);
		btn_history = (Button) findViewById(R.id.btn_history);

		lin_weather.setOnClickListener(this);
		btn_checi.setOnClickListener(this);
		btn_zhanzhan.setOnClickListener(this);
		btn_history.setOnClickListener(this);
	}

	public void setWeather() {
		weather = homeEngine.weather;
		// Nothing is drawn until the engine holds weather with a first day, so the views keep
		// their layout defaults until then.
		if (weather != null && weather.dayArray[0] != null) {
			int icon = 0;
			String tianqi = "";
			// The hour is shifted by one, so the day icon and text are used when HOUR_OF_DAY is 6
			// through 16. For example, at 06:30 now_hour is 7, which is above 6, so it is day; at
			// 17:10 it is 18, which is not below 18, so it is night.
			int now_hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
			if (now_hour < 18 && now_hour > 6) {
				icon = weather.dayArray[0].dIcon;
				tianqi = weather.dayArray[0].dTianqi;
			} else {
				icon = weather.dayArray[0].nIcon;
				tianqi = weather.dayArray[0].nTianqi;
			}
			// icon is used directly as an index into SResources.img_t, so it must lie within that
			// array.
			img_t.setImageResource(SResources.img_t[icon]);
			txt_weather.setText(tianqi);
			String hi = weather.dayArray[0].hi + "°", low = weather.dayArray[0].low + "°";
			// If either value contains "--", the pair is shown as given. Otherwise, when str2int
			// of hi is below that of low, the two are swapped: hi "3" with low "12" shows a max of
			// 12° and a min of 3°.
			if (hi.indexOf("--") == -1 && low.indexOf("--") == -1
					&& UiUtils.str2int(weather.dayArray[0].hi) < UiUtils.str2int(weather.dayArray[0].low)) {
				hi = weather.dayArray[0].low + "°";
				low = weather.dayArray[0].hi + "°";
			}
			txt_city.setText(weather.iLoc.city);
			txt_minNum.setText(low);
			txt_maxNum.setText(hi);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (homeEngine != null) homeEngine.removeObserver(HomeEngine.HOMEHANDLER);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// homeEngine is null only when onCreate finished early for "quit", and imageManager is
		// also unset in that case, so this one test covers both.
		if (homeEngine != null) {
			homeEngine.removeObserver(HomeEngine.HOMEHANDLER);
			imageManager.clearBitmap();
		}
	}
}
