/*
 * Shows station-to-station results from the infoList of the shared HomeEngine, which the engine
 * filled before Home opened this screen. The engine is taken from MitazaApplication, and this
 * screen registers as the TRAIN_LIST observer. Tapping a row asks for that train's details, and
 * tapping the footer asks for page currentpage + 1. Paging state lives in SResources.currentpage
 * and SResources.pagecount: the footer is added only while pages remain and is removed once the
 * last page has arrived.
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
import android.widget.ListView;
import android.widget.TextView;

import mitaza.adapter.TrainAdapter;
import mitaza.control.MBottomBar;
import mitaza.entity.TrainInfo;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;

/**
 * 站站查询结果列表，底部"查看更多"加载下一页
 */
public class TrainListAct extends Activity implements View.OnClickListener {

	private Button btn_back, btn_right;
	private TextView txt_title, txt_info;
	private ListView listview;
	private View viewFooter;
	private TrainAdapter adapter;
	private HomeEngine homeEngine;
	/**
	 * Taken from the "chufa" and "daoda" extras that Home puts on the intent, and used for the
	 * title and for the next-page request.
	 */
	private String chufa = "", daoda = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_list);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			chufa = bundle.getString("chufa");
			daoda = bundle.getString("daoda");
		}
		// Reuses the engine Home stored, whose infoList holds the results; initEngine builds a new
		// engine only when none was stored.
		homeEngine = ((MitazaApplication) getApplication()).getHomeEngine();
		initEngine();
		initControl();
		initData();
	}

	private void initEngine() {
		if (homeEngine == null) {
			homeEngine = new HomeEngine(this);
		}
		homeEngine.setObserver(HomeEngine.TRAIN_LIST, handler);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == viewFooter) {//查看更多
			// The page number comes from the shared SResources.currentpage, so after page 1 the
			// request is for page 2; the reply comes back as MSGWHAT_ZZ_MORE.
			homeEngine.getSearchZZMore(TrainListAct.this, chufa, daoda, SResources.currentpage + 1);
		}
	}

	private void initControl() {
		View view = findViewById(R.id.inc_train_list);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_right.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) mb.setParent(MBottomBar.MENU_RAILWAY, false);

		txt_info = (TextView) findViewById(R.id.txt_info);
		listview = (ListView) findViewById(R.id.listview);
		// Inflated once; the same view is added as the footer in initData, matched in onClick and
		// removed in the handler.
		viewFooter = getLayoutInflater().inflate(R.layout.item_footer_getmore, null);
		((TextView) viewFooter.findViewById(R.id.txt_morename)).setText("查看更多");
		viewFooter.setOnClickListener(this);
	}

	private void initData() {
		txt_title.setText(chufa + "-" + daoda);
		if (homeEngine.infoList.size() > 0) {
			// The footer is added before setAdapter, an order ListView required before API 19.
			if (SResources.currentpage < SResources.pagecount) {
				listview.addFooterView(viewFooter);
			}
			adapter = new TrainAdapter(this);
			adapter.setmList(homeEngine.infoList);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Positions at or past infoList.size() belong to the footer row and are
					// skipped here.
					if (position < homeEngine.infoList.size()) {
						TrainInfo info = homeEngine.infoList.get(position);
						// The reply arrives on the TRAIN_LIST observer as MSGWHAT_CC, and the
						// handler then opens TrainInfoAct.
						homeEngine.getSearchCC(TrainListAct.this, info.checi, HomeEngine.TRAIN_LIST);
					}
				}
			});
		} else {
			txt_info.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HomeEngine.MSGWHAT_CC) {//车次详情
				Intent intent = new Intent();
				intent.setClass(TrainListAct.this, TrainInfoAct.class);
				startActivity(intent);
			} else if (msg.what == HomeEngine.MSGWHAT_ZZ_MORE) {//查看更多
				// The footer is removed once currentpage reaches pagecount; notifyDataSetChanged
				// then redraws the rows from the list given to setmList.
				if (SResources.currentpage >= SResources.pagecount) {
					listview.removeFooterView(viewFooter);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registration repeats on every resume, while the observer is removed only in onDestroy.
		initEngine();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		homeEngine.removeObserver(HomeEngine.TRAIN_LIST);
	}
}
