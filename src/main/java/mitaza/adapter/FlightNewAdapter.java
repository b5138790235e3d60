/*
 * Shows one row per FlightNews. Each row has an airline logo chosen from the flight-number prefix,
 * the flight number, the departure and arrival airports with terminals, planned, expected and
 * actual times each as start over end, and a status. Rows alternate background colours by
 * position. setList replaces the list reference without notifying the view.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mitaza.activity.R;
import mitaza.entity.FlightNews;
import mitaza.res.SResources;

/**
 * 航班动态界面适配器
 */
public class FlightNewAdapter extends BaseAdapter {
	/**
	 * Null until setList is called, in which case getCount reports 0.
	 */
	private List<FlightNews> m_list = null;
	private Context mContext = null;

	public FlightNewAdapter(Context context) {
		this.mContext = context;
	}

	public void setList(List<FlightNews> mList) {
		this.m_list = mList;
	}

	public int getCount() {
		return m_list == null ? 0 : m_list.size();
	}

	public Object getItem(int position) {
		// Returns null for a negative position or an empty or null list.
		return (position <= getCount() && position >= 0) && (m_list != null && m_list.size() >= 1) ? m_list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factory.inflate(R.layout.item_flight_new, null);
		}

		ImageView img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
		TextView txt_airnum = (TextView) convertView.findViewById(R.id.txt_airnum);
		TextView txt_airport = (TextView) convertView.findViewById(R.id.txt_airport);
		TextView txt_plan = (TextView) convertView.findViewById(R.id.txt_plan);
		TextView txt_expected = (TextView) convertView.findViewById(R.id.txt_expected);
		TextView txt_actual = (TextView) convertView.findViewById(R.id.txt_actual);
		TextView txt_status = (TextView) convertView.findViewById(R.id.txt_status);

		// Position must be a valid index; the list is read without a null check.
		FlightNews fn = m_list.get(position);

		// 使用不同背景色
		if (position % 2 == 0) {
			// Even positions use bg_train and odd ones white, e.g. position 0 is tinted and
			// position 1 is white.
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_train));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		// A code's index in flight_logo is also its image's index in img_logo, so the two arrays
		// must stay in the same order.
		List<String> logoList = Arrays.asList(SResources.flight_logo);
		
		// The code is the first two characters of the flight number, so "AB1234" gives "AB".
		// Numbers of two characters or fewer show no logo.
		if (null != fn.flightNo && fn.flightNo.length() > 2) {
			String company = fn.flightNo.substring(0, 2);

			// An unrecognised code hides the logo while still resetting the image to the first
			// entry.
			int index = logoList.indexOf(company);
			if (index != -1) {
				img_logo.setVisibility(View.VISIBLE);
				img_logo.setImageResource(SResources.img_logo[index]);
			} else {
				img_logo.setVisibility(View.INVISIBLE);
				img_logo.setImageResource(SResources.img_logo[0]);
			}
		} else {
			img_logo.setVisibility(View.INVISIBLE);
		}

		txt_airnum.setText(fn.flightNo);

		// Terminals are appended directly after the airport name only when non-empty, with
		// departure and arrival on separate lines.
		String airpostStr = "";
		airpostStr += fn.from;
		if (fn.terminalStart != null && fn.terminalStart.length() > 0) {
			airpostStr += fn.terminalStart;
		}
		airpostStr += "\n";
		airpostStr += fn.to;
		if (fn.terminalEnd != null && fn.terminalEnd.length() > 0) {
			airpostStr += fn.terminalEnd;
		}
		txt_airport.setText(airpostStr);

		// Planned, expected and actual times each use two lines, start above end, matching the
		// airport layout.
		String planStr = "";
		planStr += fn.planStart;
		planStr += "\n";
		planStr += fn.planEnd;
		txt_plan.setText(planStr);

		String expectedStr = "";
		expectedStr += fn.expectedStart;
		expectedStr += "\n";
		expectedStr += fn.expectedEnd;
		txt_expected.setText(expectedStr);

		String actualStr = "";
		actualStr += fn.actualStart;
		actualStr += "\n";
		actualStr += fn.actualEnd;
		txt_actual.setText(actualStr);

		txt_status.setText(fn.status);

		return convertView;
	}

}
