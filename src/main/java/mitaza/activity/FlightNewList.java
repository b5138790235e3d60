/*
 * Shows the flight-status results left in the shared HomeEngine by the previous query, reading
 * that engine from the application object instead of running its own request. The header row is
 * restyled in code, and each list row comes from the engine's newList through a FlightNewAdapter.
 * Tapping a row builds a multi-line text summary of that flight and passes it to
 * UiUtils.sendMessage. No observer is registered with the engine, so the list is a fixed snapshot
 * of whatever newList held when the screen opened.
 */
package mitaza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mitaza.adapter.FlightNewAdapter;
import mitaza.entity.FlightNews;
import mitaza.functionEngine.HomeEngine;
import mitaza.tools.UiUtils;

public class FlightNewList extends Activity implements View.OnClickListener {
	
	private Button btn_back, btn_right;
	private TextView txt_title;
	private TextView txt_info;
	
	private ListView listview;
	private View viewHeader;
	private FlightNewAdapter adapter;
	
	private List<FlightNews> fList;
	private HomeEngine homeEngine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_new_list);
		// Expects an engine already published through setHomeEngine; this screen only reads it and
		// never registers a handler.
		homeEngine = ((MitazaApplication) getApplication()).getHomeEngine();
		initControl();
		// Assigns the engine's list reference without copying; it must be set before initData,
		// because both the adapter and the item click handler read fList.
		fList = homeEngine.newList;
		initData();
	}
	
	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}
	
	private void initControl() {
		initTitle();
		txt_info = (TextView) findViewById(R.id.txt_info);
		listview = (ListView) findViewById(R.id.listview);
		viewHeader = findViewById(R.id.inc_flightnew_header);
		ImageView img_logo = (ImageView) viewHeader.findViewById(R.id.img_logo);
		
		TextView txt_airnum = (TextView) viewHeader.findViewById(R.id.txt_airnum);
		TextView txt_airport = (TextView) viewHeader.findViewById(R.id.txt_airport);
		TextView txt_plan = (TextView) viewHeader.findViewById(R.id.txt_plan);
		TextView txt_expected = (TextView) viewHeader.findViewById(R.id.txt_expected);
		TextView txt_actual = (TextView) viewHeader.findViewById(R.id.txt_actual);
		TextView txt_status = (TextView) viewHeader.findViewById(R.id.txt_status);
		// INVISIBLE rather than GONE keeps the logo's space in the layout while hiding it.
		img_logo.setVisibility(View.INVISIBLE);
		// setTextSize(float) is in scaled pixels, so 14 follows the user's font-size setting.
		txt_airnum.setTextSize(14);
		txt_airnum.setTextColor(getResources().getColor(R.color.green));
		txt_airport.setTextSize(14);
		txt_airport.setTextColor(getResources().getColor(R.color.green));
		txt_plan.setTextSize(14);
		txt_plan.setTextColor(getResources().getColor(R.color.green));
		txt_expected.setTextSize(14);
		txt_expected.setTextColor(getResources().getColor(R.color.green));
		txt_actual.setTextSize(14);
		txt_actual.setTextColor(getResources().getColor(R.color.green));
		txt_status.setTextSize(14);
		txt_status.setTextColor(getResources().getColor(R.color.green));
		viewHeader.setBackgroundColor(getResources().getColor(R.color.white));
		
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_flightnew_list);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_flightnew);
		btn_right.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
	}
	
	private void initData() {
		adapter = new FlightNewAdapter(this);
		adapter.setList(fList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position indexes fList directly; the header is an included view, not a ListView
				// header, so list positions match list indices.
				FlightNews fn = fList.get(position);
				// Example: from "A" and to "B" produce the first line "A-B"; every later line is a
				// label followed by start and end values joined by " - ". Null fields appear as
				// the text "null" through string concatenation.
				String content = "";
				content += fn.from + "-" + fn.to + "\n";
				
				content += "航班号：" + fn.flightNo + "," + fn.status + "\n";
				content += "计划时间：" + fn.planStart + " - " + fn.planEnd + "\n";
				content += "预计时间：" + fn.expectedStart + " - " + fn.expectedEnd + "\n";
				content += "实际时间：" + fn.actualStart + " - " + fn.actualEnd + "\n";
				content += "航站楼：" + fn.terminalStart + " - " + fn.terminalEnd + "\n";
				// Passes an empty first argument and the whole summary as the second.
				UiUtils.sendMessage(FlightNewList.this, "",content);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Nothing to unregister here, since this screen never set an observer on the engine.
		super.onDestroy();
	}
}
