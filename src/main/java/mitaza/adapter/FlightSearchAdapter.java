/*
 * Binds TFlight search results to list rows, caching each row's views in a ViewHolder stored as
 * the row's tag. The list comes from the two-argument constructor or setM_list. clear() empties
 * that same list object in place and then notifies the view. Each row shows airline, flight
 * number, price, times, airports, discount, aircraft model and a logo chosen from the
 * flight-number prefix.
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
import mitaza.entity.TFlight;
import mitaza.res.SResources;

public class FlightSearchAdapter extends BaseAdapter {
	private List<TFlight> m_list = null;
	private Context m_context = null;

	public FlightSearchAdapter(Context context) {
		m_context = context;
	}

	/**
	 * The list is kept by reference, so clear() also empties the caller's list.
	 */
	public FlightSearchAdapter(Context context, List<TFlight> list) {
		m_context = context;
		this.m_list = list;
	}

	public void setM_list(List<TFlight> mList) {
		this.m_list = mList;
	}

	/**
	 * Notifies even when the list is null or already empty, so the view always refreshes.
	 */
	public void clear() {
		if (m_list != null && m_list.size() > 0) {
			m_list.clear();
		}
		notifyDataSetChanged();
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
		ViewHolder holder = null;
		// Views are found once when a row is inflated; recycled rows reuse the holder from their
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.item_flight_listview, null);

			holder.airways = (TextView) convertView.findViewById(R.id.txt_airways);
			holder.airline = (TextView) convertView.findViewById(R.id.txt_airline);
			holder.price = (TextView) convertView.findViewById(R.id.txt_price);
			holder.start = (TextView) convertView.findViewById(R.id.txt_start);
			holder.from = (TextView) convertView.findViewById(R.id.txt_from);
			holder.discount = (TextView) convertView.findViewById(R.id.txt_discount);
			holder.end = (TextView) convertView.findViewById(R.id.txt_end);
			holder.to = (TextView) convertView.findViewById(R.id.txt_to);
			holder.model = (TextView) convertView.findViewById(R.id.txt_model);
			holder.logo = (ImageView) convertView.findViewById(R.id.img_logo);
			// getTag is later cast to ViewHolder, so any convertView passed in must come from this
			// adapter.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		List<String> logoList = Arrays.asList(SResources.flight_logo);
		TFlight item = m_list.get(position);
		// A null item leaves a recycled row showing its previous flight.
		if (item != null) {
			holder.airways.setText(item.airways);
			holder.airline.setText(item.flightNo);
			holder.price.setText("￥" + item.price);
			holder.start.setText("起飞:" + item.start);
			holder.from.setText(item.from);

			// The prefix is added only when "折" appears after the first character, e.g. "8.5折"
			// shows "折扣：8.5折". Other text is shown as is, and a null discount is not handled.
			if (item.discount.indexOf("折") > 0) {
				holder.discount.setText("折扣：" + item.discount);
			} else {
				holder.discount.setText(item.discount);
			}
			holder.end.setText("到达:" + item.end);
			holder.to.setText(item.to);
			// Model number and model name are joined with no separator.
			holder.model.setText("机型:" + item.modelNo + item.model);

			// The logo lookup is the same as in FlightNewAdapter: the first two characters of a
			// flight number longer than two characters select the image.
			if (null != item.flightNo && item.flightNo.length() > 2) {
				String company = item.flightNo.substring(0, 2);

				int index = logoList.indexOf(company);
				if (index != -1) {
					holder.logo.setVisibility(View.VISIBLE);
					holder.logo.setImageResource(SResources.img_logo[index]);
				} else {
					holder.logo.setVisibility(View.INVISIBLE);
					holder.logo.setImageResource(SResources.img_logo[0]);
				}
			} else {
				holder.logo.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Holds a row's views, found once at inflation.
	 */
	static class ViewHolder {
		TextView airways;
		TextView airline;
		TextView price;
		TextView start;
		TextView from;
		TextView discount;
		TextView end;
		TextView to;
		TextView model;
		ImageView logo;
	}

}
