/*
 * Lists the points of interest in a Baidu map search result, one row per point showing its name
 * and address. setList must be called before the list asks for rows, since getCount reads the
 * result directly.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;

import mitaza.activity.R;

public class PointAdapter extends BaseAdapter
{

	private TextView	txt_point; // 地点
	private TextView	txt_area; // 地址

	private MKPoiResult	result;
	private Context		mContext;

	public PointAdapter(Context context)
	{
		super();
		this.mContext = context;
	}
	
	public void setList(MKPoiResult result)
	{
		this.result = result;
	}
	
	@Override
	public int getCount()
	{
		return result.getAllPoi().size();
	}

	@Override
	public Object getItem(int position)
	{
		return result.getPoi(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popwin, null);
			
			txt_point = (TextView)convertView.findViewById(R.id.item_point);
			txt_area = (TextView)convertView.findViewById(R.id.item_area);
			
			// Keys are the layout's view ids, as setTag with a key requires a resource id; the
			// else branch reads them back for a recycled row.
			convertView.setTag(R.id.item_point, txt_point);
			convertView.setTag(R.id.item_area, txt_area);
		}
		else
		{
			
			txt_point = (TextView)convertView.getTag(R.id.item_point);
			txt_area = (TextView)convertView.getTag(R.id.item_area);
		}
		
		MKPoiInfo info = result.getPoi(position);
		
		txt_point.setText(info.name);
		txt_area.setText(info.address);
		
		return convertView;
	}

}
