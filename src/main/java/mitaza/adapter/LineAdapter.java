/*
 * Binds a bus route plan to a list, one row per bus segment, paired with the walk segment at the
 * same index of the plan. Each row shows the boarding stop, walk distance, line title, stop count
 * and alighting stop. setDate must supply the plan before the list asks for rows, since the count
 * and every row read it directly. Tapping a boarding or alighting stop stores that point in the
 * static showPoint and then starts MapAct.
 */
package mitaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mitaza.activity.MapAct;
import mitaza.activity.R;
import mitaza.entity.BusLine;
import mitaza.entity.LineSearchResult;
import mitaza.entity.PointInfo;
import mitaza.entity.WalkLine;

public class LineAdapter extends BaseAdapter
{

	/**
	 * Reassigned on every getView to the views of the row being bound, so they only hold meaning
	 * within that call.
	 */
	private RelativeLayout		lin_start;

	private TextView			txt_start;
	private TextView			txt_end;
	private TextView			txt_distance; /* 步行距离 */

	private TextView			txt_bus;
	private TextView			txt_stationnum;
	private TextView			txt_takebus;
	private TextView			txt_takeoffbus;

	private LineSearchResult	    routePlan;
	private Context				mContext;
	private BusLine				busLine;

	public static PointInfo			showPoint;
	
	public LineAdapter(Context context)
	{
		super();
		this.mContext = context;
	}

	public void setDate(LineSearchResult routePlan)
	{
		this.routePlan = routePlan;
	}

	@Override
	public int getCount()
	{
		return routePlan.getBuslines().size();
	}

	@Override
	public Object getItem(int position)
	{
		return routePlan.getBuslines().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		/******************************** 初始化控件 ********************************/
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_line, null);

			txt_start = (TextView) convertView.findViewById(R.id.line_start);
			txt_end = (TextView) convertView.findViewById(R.id.line_end);
			txt_bus = (TextView) convertView.findViewById(R.id.line_bus);
			txt_distance = (TextView) convertView.findViewById(R.id.line_distance);
			txt_stationnum = (TextView) convertView.findViewById(R.id.line_stationnum);
			txt_takebus = (TextView) convertView.findViewById(R.id.line_takebus);
			txt_takeoffbus = (TextView) convertView.findViewById(R.id.line_takeoff_bus);
			lin_start = (RelativeLayout) convertView.findViewById(R.id.line_lin_start);

			// setTag with a key needs a resource id, so the layout's own view ids serve as keys;
			// the else branch reads the same keys back for a recycled row.
			convertView.setTag(R.id.line_start, txt_start);
			convertView.setTag(R.id.line_end, txt_end);
			convertView.setTag(R.id.line_bus, txt_bus);
			convertView.setTag(R.id.line_distance, txt_distance);
			convertView.setTag(R.id.line_stationnum, txt_stationnum);
			convertView.setTag(R.id.line_takebus, txt_takebus);
			convertView.setTag(R.id.line_takeoff_bus, txt_takeoffbus);
			convertView.setTag(R.id.line_lin_start, lin_start);
		}
		else
		{

			txt_start = (TextView) convertView.getTag(R.id.line_start);
			txt_end = (TextView) convertView.getTag(R.id.line_end);
			txt_bus = (TextView) convertView.getTag(R.id.line_bus);
			txt_distance = (TextView) convertView.getTag(R.id.line_distance);
			txt_stationnum = (TextView) convertView.getTag(R.id.line_stationnum);
			txt_takebus = (TextView) convertView.getTag(R.id.line_takebus);
			lin_start = (RelativeLayout) convertView.getTag(R.id.line_lin_start);
			txt_takeoffbus = (TextView) convertView.getTag(R.id.line_takeoff_bus);
		}

		/********************************** 填充数据 *********************************/
		busLine = routePlan.getBuslines().get(position);
		// Walk lines share the bus line's index, so the plan must hold at least as many walk lines
		// as bus lines.
		WalkLine walkLine = routePlan.getWalkLines().get(position);
		
		// Integer microdegree coordinates are compared exactly; a walk that starts and ends at the
		// same point has no length, so its block is hidden, and the else branch must show it again
		// for a recycled row.
		if ((walkLine.getStartPoint().getLatitudeE6() == walkLine.getEndPoint().getLatitudeE6())
				&& (walkLine.getStartPoint().getLongitudeE6() == walkLine.getEndPoint().getLongitudeE6()))
		{
			lin_start.setVisibility(View.GONE);
		}
		else
		{
			lin_start.setVisibility(View.VISIBLE);			
		}


		txt_start.setText(busLine.getGetOnPoint().getName() + "站");
		txt_distance.setText(walkLine.getDistance() + "米");
		txt_takebus.setText("乘坐");
		txt_bus.setText(busLine.getTitle());
		txt_end.setText(busLine.getGetOffPoint().getName() + "站");
		txt_stationnum.setText(busLine.getNumSteps() + "站");
		
		// With three bus lines only position 2 gives 3 == getCount() and gets the
		// walk-to-destination text; positions 0 and 1 just say get off.
		if(position+1 == getCount()){
			txt_takeoffbus.setText("下车，步行至终点");
		}
		else{
			txt_takeoffbus.setText("下车");
		}

		//给下车点设置监听器
		txt_end.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The segment is read again by the captured position because by click time the
				// busLine field holds whichever row was bound last.
				busLine = routePlan.getBuslines().get(position);
				showPoint = busLine.getGetOffPoint();
				
				Intent intent = new Intent(mContext,MapAct.class);
				mContext.startActivity(intent);
			}
		});
		
		//给上车点设置监听器
		txt_start.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				busLine = routePlan.getBuslines().get(position);
				showPoint = busLine.getGetOnPoint();
				
				Intent intent = new Intent(mContext,MapAct.class);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
