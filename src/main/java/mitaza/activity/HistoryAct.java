/*
 * Lists saved searches from DBHistory, filtered by the type extra, and lets the user rerun, delete
 * or clear them. Tapping a train or station-pair entry starts a query through a HomeEngine, and
 * the engine's reply reaches the handler, which opens the result screen. Flight entries open the
 * Flight screen directly. This activity creates its own engine and publishes it to the
 * application, where other screens such as FlightSearchBack fetch it; onResume replaces it with a
 * fresh one each time. Deletions go to the database first, and the list is then reloaded from it.
 */
package mitaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mitaza.adapter.HistoryAdapter;
import mitaza.db.DBHistory;
import mitaza.entity.History;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;

//查询历史
public class HistoryAct extends Activity implements View.OnClickListener {
	
	private ListView listview;
	private TextView txt_info;
	private TextView txt_title;
	private Button btn_back;
	private Button btn_right;					//清除按钮
	
	private int type;							//显示内容类型：0:列车查询历史，1：站站查询历史，2：航班查询历史, 3：列车+站站历史
	private List<History> historyList;
	private HistoryAdapter historyAdapter;
	
	private DBHistory dbHistory;
	private HomeEngine homeEngine;
	
	/**
	 * Station pair of the last tapped entry, kept so the handler can pass it on when the
	 * asynchronous reply arrives.
	 */
	private String chufa = "", daoda = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		
		historyAdapter = new HistoryAdapter(this);
		dbHistory = new DBHistory(this);
		homeEngine = new HomeEngine(this);
		historyList = new ArrayList<History>();
		
		Bundle bundle = this.getIntent().getExtras();
		//判断显示内容类型
		if(bundle != null){
			// Without extras the type stays 0, the train history.
			type = bundle.getInt("type");
		}
		
		initControl();
		
		initEngine();
		
		initData();
	}
	
	//初始化数据引擎
	private void initEngine() {
		if (homeEngine == null) {
			homeEngine = new HomeEngine(this);
		}
		
		// Registers the handler and installs this engine as the application-wide one that later
		// screens read.
		homeEngine.setObserver(HomeEngine.HISTORY, handler);
		((MitazaApplication)getApplication()).setHomeEngine(homeEngine);
	}
	
	//点击事件处理
	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_right) {
			//清除历史记录
			if(historyList != null && historyList.size() >= 1){
				new AlertDialog.Builder(HistoryAct.this).setTitle("提示").setMessage("是否要清空所有记录")
			    .setPositiveButton("确定", 
			    new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int which){
			    		//清空数据库查询记录
			    		if (type == 3) {
			    			dbHistory.deleteToAllHistory(0);
			    			dbHistory.deleteToAllHistory(1);
						}else{
							dbHistory.deleteToAllHistory(type);
						}
			    		
			    		historyList.clear();
			    		historyAdapter.notifyDataSetChanged();
			    		
			    		//更新显示界面
			    		txt_info.setVisibility(View.VISIBLE);
			    		listview.setVisibility(View.GONE);
			    	}
			    }).setNegativeButton("取消", null).create().show();
			}
		}
	}
	
	//实例所有控件
	private void initControl(){
		initTitle();
		
		txt_info = (TextView) findViewById(R.id.txt_info);
		listview = (ListView) findViewById(R.id.listview);
	}
	
	//初始化标题
	private void initTitle(){
		View view = findViewById(R.id.inc_history);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_home);
		btn_right.setText(R.string.title_btn_clear);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	//初始化数据
	private void initData(){
		// Every type except 2 is a train history, including the combined type 3.
		if (type != 2){
			txt_title.setText("我的列车搜索历史");
		}else{
			txt_title.setText("我的航班搜索历史");
		}
		
		if (type == 3) {					//列车+站站回显
			historyList.addAll(dbHistory.getTrainHistoryList());
		}else{
			historyList.addAll(dbHistory.getHistoryList(type));
		}
		
		historyAdapter.setmList(historyList);
		listview.setAdapter(historyAdapter);				
				
		//查询历史单条记录查询
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's own type chooses the action, so a combined list still handles each
				// entry by its kind.
				History history = historyList.get(arg2);
				int historyType = history.type;				
				if (historyType == 0) {								//列车
					String checi = history.train;
					if (checi != null && checi.length() > 0) {
						// The reply arrives in the handler as MSGWHAT_CC.
						homeEngine.getSearchCC(HistoryAct.this, checi, HomeEngine.HISTORY);
					}
				}else if (historyType == 1) {						//站站
					// Stored in fields because the handler needs them after the reply arrives.
					chufa = history.start;
					daoda = history.end;
					if (chufa != null && chufa.length() > 0 && daoda != null && daoda.length() > 0) {
						homeEngine.getSearchZZ(HistoryAct.this, chufa, daoda);
					}					
				}else if (historyType == 2) {						//航班
					Intent intent = new Intent();
					intent.setClass(HistoryAct.this, Flight.class);
					intent.putExtra("startCity", history.start);
					intent.putExtra("endCity", history.end);
					startActivity(intent);
				}
			}
		});
		
		//查询历史单条记录长按删除
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Final so the dialog callback, run later, deletes the entry that was pressed.
				final History history = historyList.get(arg2);
				
				//删除历史记录
				new AlertDialog.Builder(HistoryAct.this).setTitle("提示").setMessage("是否要删除此条历史记录")
			    .setPositiveButton("确定", 
			    new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int which){
			    		
			    		//删除数据库中该条记录
			    		dbHistory.deleteToHistory(history);
			    		
			    		// Reloads from the database instead of removing one row, so the list
			    		// matches what is stored after the delete.
			    		historyList.clear();
			    		if(type == 3){
			    			historyList.addAll(dbHistory.getTrainHistoryList());
			    		}else{
			    			historyList.addAll(dbHistory.getHistoryList(type));
			    		}					    	
			    		historyAdapter.notifyDataSetChanged();
			    		if (historyList.size() < 1) {
			    			txt_info.setVisibility(View.VISIBLE);
			    			listview.setVisibility(View.GONE);
			    		}
			    	}
			    }).setNegativeButton("取消", null).create().show();
				
				// Returning true consumes the long press, so no item click also fires.
				return true;
			}
		});
		
		if (historyList == null || historyList.size() < 1) {
			txt_info.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == HomeEngine.MSGWHAT_CC) {				//列车查询
				Intent intent = new Intent();
				intent.setClass(HistoryAct.this, TrainInfoAct.class);
				startActivity(intent);
			}else if (what == HomeEngine.MSGWHAT_ZZ) {			//站站查询
				// Stored in SResources as well as sent as extras to the list screen.
				SResources.chufa = chufa;
				SResources.daoda = daoda;
				Intent intent = new Intent();
				intent.setClass(HistoryAct.this, TrainListAct.class);
				intent.putExtra("chufa", chufa);
				intent.putExtra("daoda", daoda);
				startActivity(intent);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the field makes initEngine build, register and publish a new engine on every
		// resume.
		homeEngine = null;
		initEngine();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		homeEngine.removeObserver(HomeEngine.HISTORY);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
