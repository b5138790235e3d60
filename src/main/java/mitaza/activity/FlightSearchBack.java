/*
 * Shows the return-leg flight list for the route and date passed in the launching Intent, starting
 * from the flights already held in the application's shared HomeEngine. The activity registers its
 * Handler with that engine under FLIGHT_SEARCH_BACK. Engine replies arrive there and either open a
 * flight's details or refill the list after a "more" page load. The sort and time choices are made
 * in FlightSort, which writes them into SResources; on return, flightSort re-sorts from the
 * engine's list into the local copy and rebuilds the summary line. The observer is re-registered
 * on every resume and removed on destroy.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mitaza.adapter.FlightSearchAdapter;
import mitaza.entity.TFlight;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;

/**
 * 机票回程航班信息
 */
public class FlightSearchBack extends Activity implements View.OnClickListener {
	
	/**
	 * Value of SResources.id_back_sort for which a page load also switches the list to stack from
	 * the bottom before clearing it again.
	 */
	public static final int SORT = 1;
	
	private TextView txt_title;						//标题
	private TextView txt_sort;						//排序样式
	private TextView txt_prompt;
	private FlightSearchAdapter adapter;	
	
	private ListView listview;
	private View viewFooter;
	
	private Button btn_back;
	private Button btn_right;
	private LinearLayout lin_sort;					//排序栏
	
	private String startCity;
	private String endCity;
	/**
	 * Static, so it holds the date most recently received by any instance; it is sent with each
	 * page request and passed on to the detail screen.
	 */
	private static String selDate;					//选择的时间
	private HomeEngine homeEngine;
	/**
	 * Static flag, cleared in onCreate and set once a page load brings the list to exactly
	 * SResources.flightBackNum; while it is set, a footer click only shows a toast.
	 */
	private static boolean isEnd;
	/**
	 * Next page to request. It starts at 2 because the first page is already in the engine when
	 * this screen opens, and it advances only after a load that leaves the list short of the
	 * total.
	 */
	private int mNextPage;
	
	/**
	 * Local list bound to the adapter; it is refilled from the engine's fListBack, never appended
	 * to piecemeal.
	 */
	private List<TFlight> fListBack;
	
	private LinearLayout lin_more;
	private TextView txt_morename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.flight_search);
		
		Bundle bundle = this.getIntent().getExtras();   
        if(bundle != null){
        	startCity = bundle.getString("startCity");
        	endCity = bundle.getString("endCity");
        	selDate = bundle.getString("startDate");
        }
        
        mNextPage = 2;
		isEnd = false;
		
        fListBack = new ArrayList<TFlight>();
        
		//HomeEngine
        homeEngine = ((MitazaApplication)getApplication()).getHomeEngine();
        
        initControl();
        
 		// Runs before the copy below so the engine exists; a new engine is created only if the
 		// application handed back none.
 		initEngine();
 		
 		// Seeds the list with flights the engine already holds, so opening this screen sends no
 		// request for the first page.
 		fListBack.addAll(homeEngine.fListBack);
        
		initData();
	}
	
	//初始化数据引擎
	private void initEngine() {
		if (homeEngine == null) {
			homeEngine = new HomeEngine(this);
		}
		
		// Routes this screen's engine replies to the handler below; onResume calls this again.
		homeEngine.setObserver(HomeEngine.FLIGHT_SEARCH_BACK, handler);
	}
	
	//点击事件处理
	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}else if (v == lin_sort) {
			// Sorting is offered only when the engine's fList is non-empty. Request code 1 is
			// matched in onActivityResult, and type 2 makes FlightSort edit the return-leg
			// settings.
			if (homeEngine.fList != null && homeEngine.fList.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, FlightSort.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 1);
			}
		}else if(v == viewFooter){
			// When the list is complete the toast is shown; otherwise the next page is requested,
			// and the handler's MSGWHAT_FLIGHT_SEARCH_MORE branch takes the reply.
			if(isEnd){
				Toast.makeText(FlightSearchBack.this, "已无更多信息", Toast.LENGTH_SHORT).show();
			}else{
				//异步回程航班数据
				homeEngine.getSearchFlightMore(this, startCity, endCity, selDate, mNextPage, HomeEngine.FLIGHT_SEARCH_BACK);
			}
		}
	}
	
	//实例所有控件
	private void initControl(){
		initTitle();
		lin_sort = (LinearLayout) findViewById(R.id.lin_sort);
		txt_sort = (TextView) findViewById(R.id.txt_sort);		
		listview = (ListView) findViewById(R.id.listview);
		
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);
		
		// Inflated without a parent; initData attaches it only when more pages may exist, and it
		// is removed once the list reaches the total.
		viewFooter = this.getLayoutInflater().inflate(R.layout.item_footer_getmore, null);
		lin_more = (LinearLayout) viewFooter.findViewById(R.id.lin_more);
		txt_morename = (TextView) viewFooter.findViewById(R.id.txt_morename);
		
		viewFooter.setOnClickListener(this);
		lin_sort.setOnClickListener(this);
	}
	
	//初始化标题
	private void initTitle(){
		View view = findViewById(R.id.inc_flight_search);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_back.setText(R.string.title_btn_back);
		btn_right.setVisibility(View.INVISIBLE);
		
		//监听
		btn_back.setOnClickListener(this);
	}
	
	//初始数据
	private void initData() {
		int style_sort = SResources.id_back_sort;
		int style_time = SResources.id_back_time;
		// Summary line of date, departure-time filter and sort order, indexed by the return-leg
		// settings in SResources; flightSort rebuilds the same string.
		String sortStr = selDate + " " + SResources.flight_time[style_time] + " " + SResources.flight_sort[style_sort];
		txt_title.setText(startCity + "-" + endCity);
		txt_sort.setText(sortStr);
		if (this.fListBack != null && fListBack.size() > 0) {
			txt_prompt.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			
			//判断临时数据是否能显示更多
			int fSize = fListBack.size();
			// Footer shows only for a partial list of at least 10 flights: if flightBackNum were
			// 35, a list of 10 shows it, while 9 or 35 do not.
			if(fSize < SResources.flightBackNum && fSize >= 10){
				txt_morename.setText("查看更多");
				listview.addFooterView(viewFooter);
			}
			
			adapter = new FlightSearchAdapter(this);
			adapter.setM_list(fListBack);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The row position indexes fListBack directly, since the list has no header
					// rows.
					TFlight f = fListBack.get(arg2);
					String url = f.detailUrl;
					// The detail URL is kept in SResources as well as passed to the engine, whose
					// reply comes back as MSGWHAT_FLIGHT_DETAIL.
					SResources.flightDetailUrl = url;
					homeEngine.getFlightDetail(FlightSearchBack.this, url, 2);
				}
			});
		} else {
			txt_prompt.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			lin_sort.setVisibility(View.GONE);
		}
	}
	
	//页面数据请求返回监听
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == HomeEngine.MSGWHAT_FLIGHT_DETAIL) {
				//航班详情
				Intent intent = new Intent();
				intent.setClass(FlightSearchBack.this, FlightInfo.class);
				intent.putExtra("selDate", selDate);
				// Cities are swapped because the return flight departs from endCity.
				intent.putExtra("startCity", endCity);
				intent.putExtra("endCity", startCity);
				intent.putExtra("flightType", 2);
				startActivity(intent);
				
			} else if (what == HomeEngine.MSGWHAT_FLIGHT_DETAIL_ERROR) {
				Toast.makeText(FlightSearchBack.this, "系统繁忙,请稍后再试", Toast.LENGTH_SHORT).show();
			} else if(what == HomeEngine.MSGWHAT_FLIGHT_SEARCH_MORE){	//异步更多回程航班数据
				// The engine's fListBack is taken as the whole list to show, so the local copy is
				// replaced rather than extended.
				fListBack.clear();
				fListBack.addAll(homeEngine.fListBack);
				//已无更多信息
				if(fListBack != null && fListBack.size() == SResources.flightBackNum){
					isEnd = true;
					listview.removeFooterView(viewFooter);
				}else{
					mNextPage += 1;
				}
				
				flightSort();
				
				// Paired with the call below: setting and then clearing stack-from-bottom is how
				// the list position gets reset after new data.
				if(!listview.isStackFromBottom() && SResources.id_back_sort == SORT){
					listview.setStackFromBottom(true);
				}
				
				//重置列表位置
				listview.setStackFromBottom(false);
				
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when FlightSort returned through its confirm button; its radio listeners have
		// already stored the new choice in SResources.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			flightSort();
			if(!listview.isStackFromBottom()){
				listview.setStackFromBottom(true);
			}
			
			listview.setStackFromBottom(false);
			adapter.notifyDataSetChanged();
		}
	}
	
	//更新排序后数据与界面显示
	private void flightSort() {		
		//改变排序样式
		homeEngine.sort(homeEngine.fListBack, fListBack, SResources.id_back_sort, SResources.id_back_time);
		
		adapter.notifyDataSetChanged();
		
		// The sort above fills fListBack from the engine's list using the return-leg sort and time
		// settings; if it ends up empty, the prompt replaces the list.
		if (fListBack != null && fListBack.size() >= 1) {
			txt_prompt.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			txt_prompt.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
		
		int style_sort = SResources.id_back_sort;
		int style_time = SResources.id_back_time;
		String sortStr = selDate + " " + SResources.flight_time[style_time] + " " + SResources.flight_sort[style_sort];
		txt_sort.setText(sortStr);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the handler each time the screen returns to the front.
		initEngine();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the engine no longer posts messages to this activity's handler.
		homeEngine.removeObserver(HomeEngine.FLIGHT_SEARCH_BACK);
	}		
}
