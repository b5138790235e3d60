/*
 * Lists city names under letter section headers and returns the tapped name under the "city" extra
 * with RESULT_OK. When the launching intent has "bus" set to true, a row with a text field and a
 * set button is also shown, and a typed name is returned the same way. ContentListAdapter places
 * each header by the row's position, using two parallel arrays that depend on the exact order of
 * cityList.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/*
 * 城市选择
 */
public class CityAct extends Activity implements View.OnClickListener {
	/*界面控件*/
	private Button btn_back,btn_submit;
	private TextView txt_title;
	private LinearLayout lin_mycity;//如果是公交系统显示'我的城市'横栏
	private EditText edit_mycity;//公交系统特有设置我的城市输入框
	private Button btn_set;//设置城市按钮
	private ListView list_city;//城市列表
	
	/**
	 * Unboxed from getBooleanExtra, which defaults to false when the extra is missing.
	 */
	private Boolean isBus;
	
	//城市
	private String[] cityList = { "北京", "上海", "广州", "深圳", "成都", "重庆", "厦门",
			"昆明", "杭州", "西安", "武汉", "长沙", "南京","大连", "天津", "安庆", "阿勒泰", "安康",
			"阿克苏", "包头", "北海", "北京", "百色", "保山", "长治", "长春", "常州", "昌都", "朝阳",
			"常德", "长白山", "成都", "重庆", "长沙", "赤峰", "大同", "大连", "达县", "东营", "大庆",
			"丹东", "大理", "敦煌", "鄂尔多斯", "恩施", "福州", "阜阳", "贵阳", "桂林", "广州", "广元",
			"赣州", "格尔木", "呼和浩特", "哈密", "黑河", "海拉尔", "哈尔滨", "海口", "黄山", "杭州",
			"邯郸", "合肥", "汉中", "和田", "晋江", "锦州", "景德镇", "嘉峪关", "井冈山", "济宁",
			"九江", "佳木斯", "济南", "喀什", "昆明", "康定", "克拉玛依", "库尔勒", "库车", "兰州",
			"洛阳", "丽江", "林芝", "柳州", "泸州", "连云港", "黎平", "连城", "拉萨", "临沧", "临沂",
			"牡丹江", "芒市", "满洲里", "绵阳", "梅县", "漠河", "南京", "南充", "南宁", "南阳",
			"南通", "那拉提", "南昌", "宁波", "攀枝花", "衢州", "秦皇岛", "庆阳", "齐齐哈尔", "青岛",
			"汕头", "深圳", "石家庄", "三亚", "沈阳", "上海", "思茅", "铜仁", "塔城", "腾冲", "台州",
			"天津", "通辽", "太原", "威海", "武汉", "梧州", "文山", "无锡", "潍坊", "武夷山",
			"乌兰浩特", "温州", "乌鲁木齐", "万州", "乌海", "兴义", "西昌", "厦门", "西安", "襄樊",
			"西宁", "锡林浩特", "西双版纳", "徐州", "义乌", "永州", "榆林", "延安", "运城", "烟台",
			"银川", "宜昌", "宜宾", "盐城", "延吉", "玉树", "伊宁", "珠海", "昭通", "张家界",
			"舟山", "郑州", "中卫", "芷江",  "湛江" };

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityselect);
		initControl();
		// Must run after initControl, because it uses list_city found there.
		initData();
	}
	
	private void initControl() {
		//标题
		initTitle();
		
		isBus = getIntent().getBooleanExtra("bus", false);
		lin_mycity = (LinearLayout) findViewById(R.id.lin_bus_mycity);
		if (isBus) {//是公交系统，显示'我的城市'横栏
			lin_mycity.setVisibility(LinearLayout.VISIBLE);
			// These views are found only in bus mode. Otherwise btn_set stays null, so the btn_set
			// branch in onClick never matches a clicked view.
			edit_mycity = (EditText) findViewById(R.id.edit_mycity);
			btn_set = (Button) findViewById(R.id.btn_set);
			btn_set.setOnClickListener(this);
		} else {
			lin_mycity.setVisibility(LinearLayout.GONE);
		}
		
		list_city=(ListView) findViewById(R.id.listview_citys);
		
	}
	
	private void initTitle() {
		View view=findViewById(R.id.inc_cityselect);		
		btn_back=(Button)view.findViewById(R.id.btn_left);
		btn_submit=(Button)view.findViewById(R.id.btn_right);
		txt_title=(TextView)view.findViewById(R.id.txt_title);		
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_city);	
		btn_submit.setVisibility(Button.INVISIBLE);
		btn_back.setOnClickListener(this);
	}
	
	private void initData() {
		ContentListAdapter adapter = new ContentListAdapter(this, cityList); 
		list_city.setAdapter(adapter);
		
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes cityList directly, because the adapter was given this same
				// array.
				String cityName = cityList[position];
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("city", cityName);
				intent.putExtras(b);
				CityAct.this.setResult(RESULT_OK, intent);
				CityAct.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v==btn_back) {
			//返回上一界面
			this.finish();
		} else if (v == btn_set) {
			String city = edit_mycity.getText().toString();
			// The text is not trimmed, so input made only of spaces is accepted.
			if (city==null||city.length()==0) {
				Toast.makeText(CityAct.this, "请输入城市", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				// Putting the extra directly ends in the same "city" key that the list path sets
				// through a Bundle.
				intent.putExtra("city", city);
				CityAct.this.setResult(RESULT_OK, intent);
				CityAct.this.finish();
			}
		}
	}
	
	
	
	private static class ContentListAdapter extends BaseAdapter {
        /**
         * Each entry is the cityList index of the first city under the header with the same index
         * in initialChars; both arrays have 22 entries. For example, position 15 ("安庆") matches
         * entry 1, so "A" is shown above it. Reordering or inserting cities shifts every later
         * header.
         */
        private int[] initialPositions = new int[] {0, 15, 19, 24, 35, 43, 45, 47, 53, 65, 74, 80, 92, 98, 106, 107, 112, 119, 126, 138, 147, 160};
        private String[] initialChars = new String[] {"热门城市","A","B","C","D","E","F","G","H", "J","K","L","M","N","P","Q","S","T","W","X","Y","Z"};

        private LayoutInflater m_inflater;
        private String[] m_dataArray;

        public ContentListAdapter(Context context, String[] cities) {
            m_inflater = LayoutInflater.from(context);
            m_dataArray = cities;
        }

        public int getCount() {
            return m_dataArray == null ? 0 : m_dataArray.length;
        }
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = m_inflater.inflate(R.layout.item_flightcityselect, null);
                holder.initial = (TextView)convertView.findViewById(R.id.initial);
                holder.cityName = (TextView)convertView.findViewById(R.id.cityname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.cityName.setText(m_dataArray[position]);
            // Linear search for a header at this position. Visibility is set in both branches,
            // because a recycled row may still show a header from its earlier position.
            int index = -1;
            for (int i = 0; i < initialPositions.length; i++) {
            	
            	if (position == initialPositions[i]) {
            		index = i;
            		break;
            	}	
            }
            if (index < 0) {
            	holder.initial.setVisibility(View.GONE);
            } else {
            	holder.initial.setVisibility(View.VISIBLE);
	            holder.initial.setText(initialChars[index]);
            }
            return convertView;
        }

        /**
         * Caches both TextViews in the row's tag for reuse when the row is recycled.
         */
        static class ViewHolder {
        	TextView initial;
            TextView cityName;
        }

    }
}
