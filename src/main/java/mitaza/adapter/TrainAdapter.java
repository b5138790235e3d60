/*
 * Lists train results, one row per TrainInfo, showing train number and type, running time,
 * departure and arrival times and stations, and the fares for each seat class. A fare counts as
 * present only when it is non-null, non-empty and not "0". A seat class with no present fare has
 * its view hidden. The count and item lookups tolerate a list that was never set, and the row
 * views are found again on every bind instead of being cached.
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
import mitaza.entity.TrainInfo;

public class TrainAdapter extends BaseAdapter
{

	private Context				mContext;
	private List<TrainInfo>		mList;

	public TrainAdapter(Context context)
	{
		super();
		this.mContext = context;
	}

	public void setmList(List<TrainInfo> mList)
	{
		this.mList = mList;
	}

	@Override
	public int getCount()
	{
		// A list never set counts as empty, so the adapter can be attached before setmList is
		// called.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Any position outside 0 to size-1, or a missing list, gives null instead of an exception.
		return ((position < getCount() && position >= 0) && (mList != null && mList.size() >= 1)) ? mList.get(position) : null;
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
			// Only a new row is inflated; a recycled one is reused and refilled below, which
			// resets every text and visibility it had.
			LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factory.inflate(R.layout.item_train, null);
		}
		
		TextView txt_traintype = (TextView)convertView.findViewById(R.id.txt_traintype);
		TextView txt_time = (TextView)convertView.findViewById(R.id.txt_yunxingtime);
		TextView txt_starttime = (TextView)convertView.findViewById(R.id.txt_starttime);
		TextView txt_startstation = (TextView)convertView.findViewById(R.id.txt_startstation);
		TextView txt_endtime = (TextView)convertView.findViewById(R.id.txt_endtime);
		TextView txt_endstation = (TextView)convertView.findViewById(R.id.txt_endstation);
		TextView txt_yingzuo = (TextView)convertView.findViewById(R.id.txt_yingzuo);
		TextView txt_yingwo = (TextView)convertView.findViewById(R.id.txt_yingwo);
		TextView txt_ruanzuo = (TextView)convertView.findViewById(R.id.txt_ruanzuo);
		TextView txt_ruanwo = (TextView)convertView.findViewById(R.id.txt_ruanwo);
		
		TrainInfo info = mList.get(position);
		
		// Shown as number then type in brackets, so checi "K1" and type "A" give "K1[A]".
		txt_traintype.setText(info.checi + "[" + info.type + "]");
		txt_time.setText(info.yunxingtime);
		txt_starttime.setText(info.starttime);
		txt_startstation.setText(info.startstation);
		txt_endtime.setText(info.endtime);
		txt_endstation.setText(info.endstation);
		// Each visibility is set in both branches so that a recycled row never keeps a fare shown
		// for another train.
		if((info.yingzuo != null)&&(info.yingzuo.length()>0)&&(!info.yingzuo.equals("0"))){
			txt_yingzuo.setVisibility(View.VISIBLE);
			txt_yingzuo.setText("硬座:￥"+info.yingzuo);
		}else{
			txt_yingzuo.setVisibility(View.GONE);
		}
		// Upper, middle and lower berth fares are joined, and a slash is added only when a later
		// one is also present. Prices 100, 110 and 120 give "￥100/￥110/￥120", while upper and
		// lower alone give "￥100/￥120".
		String yingwo = "";
		if((info.yingwoshang != null)&&(info.yingwoshang.length()>0)&&(!info.yingwoshang.equals("0"))){
			yingwo+="￥"+info.yingwoshang;
			if(((info.yingwozhong != null)&&(info.yingwozhong.length()>0)&&(!info.yingwozhong.equals("0")))||((info.yingwoxia != null)&&(info.yingwoxia.length()>0)&&(!info.yingwoxia.equals("0")))){
				yingwo+="/";
			}
		}
		if((info.yingwozhong != null)&&(info.yingwozhong.length()>0)&&(!info.yingwozhong.equals("0"))){
			yingwo+="￥"+info.yingwozhong;
			if((info.yingwoxia != null)&&(info.yingwoxia.length()>0)&&(!info.yingwoxia.equals("0"))){
				yingwo+="/";
			}
		}
		if((info.yingwoxia != null)&&(info.yingwoxia.length()>0)&&(!info.yingwoxia.equals("0"))){
			yingwo+="￥"+info.yingwoxia;
		}
		if((yingwo != null)&&(yingwo.length()>0)){
			txt_yingwo.setVisibility(View.VISIBLE);
			txt_yingwo.setText("硬卧:"+yingwo);
		}else{
			txt_yingwo.setVisibility(View.GONE);
		}
		
		if((info.ruanzuo != null)&&(info.ruanzuo.length()>0)&&(!info.ruanzuo.equals("0"))){
			txt_ruanzuo.setVisibility(View.VISIBLE);
			txt_ruanzuo.setText("软座:￥"+info.ruanzuo);
		}else{
			txt_ruanzuo.setVisibility(View.GONE);
		}
		String ruanwo = "";
		// Soft sleeper has only upper and lower fares, and the slash is added only when both are
		// present: 200 and 220 give "￥200/￥220", while 200 with a lower fare of "0" gives "￥200".
		if((info.ruanwoshang != null)&&(info.ruanwoshang.length()>0)&&(!info.ruanwoshang.equals("0"))){
			ruanwo+="￥"+info.ruanwoshang;
			if((info.ruanwoxia != null)&&(info.ruanwoxia.length()>0)&&(!info.ruanwoxia.equals("0"))){
				ruanwo+="/";
			}
		}
		if((info.ruanwoxia != null)&&(info.ruanwoxia.length()>0)&&(!info.ruanwoxia.equals("0"))){
			ruanwo+="￥"+info.ruanwoxia;
		}
		if((ruanwo != null)&&(ruanwo.length()>0)){
			txt_ruanwo.setVisibility(View.VISIBLE);
			txt_ruanwo.setText("软卧:"+ruanwo);
		}else{
			txt_ruanwo.setVisibility(View.GONE);
		}
		return convertView;
	}

}
