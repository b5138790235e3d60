/*
 * Lists two bus plans, shortest distance and fewest transfers, read from the static fields
 * LineSearch.nearist and LineSearch.minLine. Each plan gets one row, drawn by a SimpleAdapter with
 * the item_bus_history layout. Tapping a row opens Line_Detial with a boolean "near" that says
 * which plan was picked. Both fields must be set before this screen opens, because each plan is
 * read without a null check.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mitaza.adapter.BusLineHistoryAdapter;
import mitaza.entity.LineSearchResult;

/**
 * 公交方案：LineSearch 找到的最短距离与最少换乘两个方案，各占一行，点击看详情
 */
public class Line extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line);

		View title = findViewById(R.id.inc_title);
		((TextView) title.findViewById(R.id.txt_title)).setText("公交方案");
		title.findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		Button btn_back = (Button) title.findViewById(R.id.btn_left);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 第 0 行最短距离(nearist)，第 1 行最少换乘(minLine)
		LineSearchResult[] plans = { LineSearch.nearist, LineSearch.minLine };
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (LineSearchResult plan : plans) {
			Map<String, String> row = new HashMap<String, String>();
			// The three keys map in order to the three text views given to SimpleAdapter below;
			// for example, a distance of 3200 shows "全程3200米", and the line chain comes from
			// getBusTitles as "A → B".
			row.put("type", plan.getType());
			row.put("distance", "全程" + plan.getDistance() + "米");
			row.put("lines", BusLineHistoryAdapter.getBusTitles(plan));
			rows.add(row);
		}
		ListView list_plan = (ListView) findViewById(R.id.list_bus_plan);
		list_plan.setAdapter(new SimpleAdapter(this, rows, R.layout.item_bus_history,
				new String[] { "type", "distance", "lines" }, new int[] {
						R.id.bus_txt_title, R.id.bus_txt_type, R.id.bus_txt_lines }));
		list_plan.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(Line.this, Line_Detial.class);
				// Row 0 holds nearist, so "near" is true only for the first row; any other row
				// means minLine.
				intent.putExtra("near", arg2 == 0);
				startActivity(intent);
			}
		});
	}
}
