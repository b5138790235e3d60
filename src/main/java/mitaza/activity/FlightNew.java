/*
 * Lets the user look up flight status either by flight number or by a departure and arrival city
 * pair, with both cities chosen on CityAct. CityAct is started for a result, and the request code
 * decides which city field the returned "city" extra fills. Each query goes through a HomeEngine,
 * which this screen creates, registers its handler with under FLIGHT_NEW, and stores in the
 * application object. FlightNewList later reads its results from that same engine instance. The
 * handler opens the result list on a success message or shows a toast when nothing was found, and
 * onDestroy unregisters the handler.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mitaza.control.MBottomBar;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;

public class FlightNew extends Activity implements View.OnClickListener {
	
	/**
	 * Request codes for the two city pickers; onActivityResult compares against them to know
	 * whether the picked city belongs in the start field or the end field.
	 */
	private static final int FLIGHT_START = 1;
	private static final int FLIGHT_END = 2;
	
	private Button btn_back, btn_right;
	private TextView txt_title;
	
	private EditText edit_aviation_num, edit_flight_start, edit_flight_end; // 航班号,出发城市,到达城市
	private Button btn_flight_num, btn_flight_new; // 查询动态
	private LinearLayout lin_flight_start, lin_flight_end; // 出发地,到达地
	/**
	 * Shared with FlightNewList through the application object, so results fetched here are read
	 * there without being passed in an Intent.
	 */
	private HomeEngine homeEngine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_new);
		// Created before initEngine runs, so the null check there only matters if this order
		// changes.
		homeEngine = new HomeEngine(this);
		initControl();
		initEngine();
		initData();
	}
	
	private void initEngine() {
		if (homeEngine == null) {
			homeEngine = new HomeEngine(this);
		}
		// Handler registration must happen before any query, otherwise the engine's result
		// messages for this screen have nowhere to go; publishing the engine lets the next screen
		// read the same newList.
		homeEngine.setObserver(HomeEngine.FLIGHT_NEW, handler);
		((MitazaApplication) getApplication()).setHomeEngine(homeEngine);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btn_back) { // 返回
			finish();
		} else if (v == btn_flight_num) { // 航班号
			String flightNum = edit_aviation_num.getText().toString();
			// Only length is checked, not trimmed content, so a single space (length 1) is sent as
			// a flight number while an empty field only shows a toast.
			if (flightNum == null || flightNum.length() < 1) {
				Toast.makeText(FlightNew.this, "请输入航班号", Toast.LENGTH_SHORT).show();
			} else {
				homeEngine.getFlightStatusForNum(FlightNew.this, flightNum);
			}
		} else if (v == lin_flight_start) { // 出发地
			// Both city rows open the same picker; only the request code differs, and it routes
			// the result to the right field.
			Intent intent = new Intent();
			intent.setClass(FlightNew.this, CityAct.class);
			startActivityForResult(intent, FLIGHT_START);
		} else if (v == lin_flight_end) { // 到达地
			Intent intent = new Intent();
			intent.setClass(FlightNew.this, CityAct.class);
			startActivityForResult(intent, FLIGHT_END);
		} else if (v == btn_flight_new) { // 查询航班
			String startCity = edit_flight_start.getText().toString();
			String endCity = edit_flight_end.getText().toString();
			if (startCity == null || startCity.length() < 1) { // 出发城市
				Toast.makeText(FlightNew.this, "请输入出发城市", Toast.LENGTH_SHORT).show();
			} else if (endCity == null || endCity.length() < 1) { // 到达城市
				Toast.makeText(FlightNew.this, "请输入到达城市", Toast.LENGTH_SHORT).show();
			} else {
				// Cities are written to static SResources fields before the request, so they stay
				// readable from any screen after this one.
				SResources.fromCity = startCity;
				SResources.endCity = endCity;
				homeEngine.getFlightStatusForCity(FlightNew.this, startCity, endCity);
			}
		}
	}
	
	private void initControl() {
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(MBottomBar.MENU_FLIGHTNEW, true);
		}
		edit_aviation_num = (EditText) findViewById(R.id.edit_aviation_num);
		btn_flight_num = (Button) findViewById(R.id.btn_flight_num);
		lin_flight_start = (LinearLayout) findViewById(R.id.lin_flight_start);
		lin_flight_end = (LinearLayout) findViewById(R.id.lin_flight_end);
		edit_flight_start = (EditText) findViewById(R.id.edit_flight_start);
		edit_flight_end = (EditText) findViewById(R.id.edit_flight_end);
		btn_flight_new = (Button) findViewById(R.id.btn_flight_new);
		// The back button's listener is attached in initTitle; these four cover the remaining
		// views that onClick dispatches on.
		btn_flight_num.setOnClickListener(this);
		lin_flight_start.setOnClickListener(this);
		lin_flight_end.setOnClickListener(this);
		btn_flight_new.setOnClickListener(this);
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_flightnew);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_flightnew);
		btn_right.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply with extras changes a field; a cancelled picker leaves the
		// existing text untouched.
		if (requestCode == FLIGHT_START) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String city = bundle.getString("city");
					edit_flight_start.setText(city);
				}
			}
		} else if (requestCode == FLIGHT_END) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String city = bundle.getString("city");
					edit_flight_end.setText(city);
				}
			}
		}
	}
	
	private void initData() {
		
	}
	
	/**
	 * Created on the main thread in a field initializer, so the Handler binds to the main looper
	 * and can start activities and show toasts directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both the by-number and by-city success messages open the same list screen, which
			// takes its data from the shared engine rather than from the Intent.
			if (msg.what == HomeEngine.MSGWHAT_FLIGHT_STATUS_SEARCHNUM) { // 航班动态
				Intent intent = new Intent();
				intent.setClass(FlightNew.this, FlightNewList.class);
				startActivity(intent);
			}
			if (msg.what == HomeEngine.MSGWHAT_FLIGHT_STATUS_SEARCH) { // 航班动态
				Intent intent = new Intent();
				intent.setClass(FlightNew.this, FlightNewList.class);
				startActivity(intent);
			} else if (msg.what == HomeEngine.MSGWHAT_FLIGHT_STATUS_SEARCHNUM_NULL) {
				Toast.makeText(FlightNew.this, "没有找到相关的内容", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the FLIGHT_NEW registration so the engine stops posting to this handler once the
		// activity is gone.
		homeEngine.removeObserver(HomeEngine.FLIGHT_NEW);
	}
}
