/*
 * Adapts History records for display: type 0 rows show the train number, and every other type
 * shows start-end, matching the types 0 and 1 that Home saves. A null list counts as empty.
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
import mitaza.entity.History;

/**
 * 查询历史列表：车次记录显示车次，其余显示出发-到达
 */
public class HistoryAdapter extends BaseAdapter
{

	private Context			mContext;
	private List<History>	mList;

	public HistoryAdapter(Context context)
	{
		super();
		this.mContext = context;
	}

	public void setmList(List<History> mList)
	{
		this.mList = mList;
	}

	@Override
	public int getCount()
	{
		// With no list set the count is 0, so the adapter can be attached before setmList is
		// called.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history, null);
		}
		TextView txt_history = (TextView)convertView.findViewById(R.id.txt_history);
		History h = mList.get(position);
		// For example, a record with start "A" and end "B" shows "A-B".
		if(h.type == 0){
			txt_history.setText(h.train);
		}else{
			txt_history.setText(h.start + "-" + h.end);
		}
		return convertView;
	}

}
