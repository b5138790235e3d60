/*
 * Adapts saved bus plans with the newest first. getItem maps row p to list index size - 1 - p, so
 * with three plans row 0 shows index 2. getView fills the start → end title, the plan type and the
 * line chain. The static getBusTitles is also used by Line for its rows.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mitaza.activity.R;
import mitaza.entity.LineSearchResult;

/**
 * 收藏的公交方案，最新的在最上面：第 0 行是列表的最后一个(LineSearch 的点击按同样的顺序读)
 */
public class BusLineHistoryAdapter extends BaseAdapter
{

	private Context					mContext;
	private List<LineSearchResult>	mList;

	public BusLineHistoryAdapter(Context context)
	{
		super();
		this.mContext = context;
	}

	/**
	 * Must be called before the list is drawn, since getCount reads mList without a null check.
	 */
	public void setDate(List<LineSearchResult> list)
	{
		this.mList = list;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// The list itself is not reordered: with size 3, position 0 reads index 2 and position 2
		// reads index 0.
		return mList.get(mList.size() - 1 - position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bus_history, null);
		}
		LineSearchResult plan = (LineSearchResult) getItem(position);
		((TextView) convertView.findViewById(R.id.bus_txt_title)).setText(plan.getStart() + " → " + plan.getEnd());
		((TextView) convertView.findViewById(R.id.bus_txt_type)).setText(plan.getType());
		((TextView) convertView.findViewById(R.id.bus_txt_lines)).setText(getBusTitles(plan));
		return convertView;
	}

	/**
	 * 方案所乘的线路，如 "28路 → 15路"
	 */
	public static String getBusTitles(LineSearchResult plan)
	{
		// " → " is placed only between titles, so a single line gives just its title and an empty
		// line list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < plan.getBuslines().size(); i++)
		{
			if (i > 0)
			{
				sb.append(" → ");
			}
			sb.append(plan.getBuslines().get(i).getTitle());
		}
		return sb.toString();
	}
}
