/*
 * Shows the details of one train, read from the shared HomeEngine's trainInfo. When a start
 * station is known, it fills the title, end stations, times, type and seat prices, and builds the
 * stop table row by row. Otherwise it shows the txt_info notice in place of the scroll view. Seat
 * prices are kept in four string fields so the share action can reuse them. Views are looked up in
 * initControl before initData fills them. The observer registered in initEngine is removed in
 * onPause and in onDestroy.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import mitaza.entity.Station;
import mitaza.entity.TrainInfo;
import mitaza.functionEngine.HomeEngine;
import mitaza.tools.UiUtils;

/**
 * 类说明 车次详情
 * 
 */
public class TrainInfoAct extends Activity implements View.OnClickListener {

	private Button btn_back, btn_right;
	private TextView txt_title,txt_info, txt_startstation, txt_starttime, txt_endstation, txt_endtime, txt_time, txt_type, txt_ruanzuo, txt_ruanwo, txt_yingzuo,
			txt_yingwo;

	private LinearLayout lin_addtrain,lin_share;
	private ScrollView scollview_info;
	private View view;
	private HomeEngine homeEngine;
	public TrainInfo info;
	/**
	 * These four start empty and are filled in initData. An empty string means the class has no
	 * price: its view is hidden and it is left out of the shared text.
	 */
	private String yingwo = "";// 硬卧
	private String ruanwo = "";// 软卧
	private String yingzuo = "";// 硬座
	private String ruanzuo = "";// 软座

	private View[] attachLayout;

	/**
	 * Handler registered with the engine as the TRAIN_INFO observer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_info);
		// The engine comes from the application; initEngine builds a new one only when that value
		// is null. It must run before trainInfo is read.
		homeEngine = ((MitazaApplication) this.getApplication()).getHomeEngine();
		initControl();
		initEngine();
		info = homeEngine.trainInfo;
		initData();

	}

	/**
	 * 初始化引擎
	 */
	private void initEngine() {
		if (homeEngine == null) {
			homeEngine = new HomeEngine(this);
		}
		homeEngine.setObserver(HomeEngine.TRAIN_INFO, handler); // 注册观察者
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			this.finish();
		} else if (v == btn_right) {
			// 拨打电话
			String phone = "95105105";
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// call-phone permission.
			Uri teluri = Uri.parse("tel:" + phone);
			Intent it = new Intent(Intent.ACTION_CALL, teluri);
			startActivity(it);
		} else if (v == lin_share) {
			//分享
			String sendMsg = "";
			sendMsg += "(http://share.example/)\n";
			sendMsg += "车次：" + info.checi + "\n";
			sendMsg += "列车类型：" + info.type + "\n";
			sendMsg += "始发站：" + info.startstation + "\n";
			sendMsg += "终点站：" + info.endstation + "\n";
			sendMsg += "发车时间：" + info.starttime + "\n";
			sendMsg += "到达时间：" + info.endtime + "\n";
			sendMsg += "里程：" + info.distance + "公里" + "\n";
			sendMsg += "运行时间：" + info.yunxingtime + "\n";
			// Only classes with a price are appended. Hard and soft seat add the ￥ sign here,
			// while the berth strings already carry one before each price.
			if (yingzuo!=null&&yingzuo.length()>0) {
				sendMsg += "硬座：￥" +yingzuo + "\n";
			}
			if (yingwo!=null&&yingwo.length()>0) {
				sendMsg += "硬卧：" +yingwo + "\n";
			}
			if (ruanzuo!=null&&ruanzuo.length()>0) {
				sendMsg += "软座：￥" +ruanzuo + "\n";
			}
			if (ruanwo!=null&&ruanwo.length()>0) {
				sendMsg += "软卧：" +ruanwo + "\n";
			}
			UiUtils.sendMessage(TrainInfoAct.this, "", sendMsg);
		}
	}

	private void initControl() {
		// initTitle runs first because it looks up txt_title, which initData later sets to the
		// train number.
		initTitle();

		lin_share = (LinearLayout) this.findViewById(R.id.lin_share);
		txt_startstation = (TextView) this.findViewById(R.id.txt_startstation);
		txt_starttime = (TextView) this.findViewById(R.id.txt_starttime);
		txt_type = (TextView) this.findViewById(R.id.txt_type);
		txt_time = (TextView) this.findViewById(R.id.txt_time);
		txt_endstation = (TextView) this.findViewById(R.id.txt_endstation);
		txt_endtime = (TextView) this.findViewById(R.id.txt_endtime);
		txt_yingzuo = (TextView) this.findViewById(R.id.txt_yingzuo);
		txt_yingwo = (TextView) this.findViewById(R.id.txt_yingwo);
		txt_ruanzuo = (TextView) this.findViewById(R.id.txt_ruanzuo);
		txt_ruanwo = (TextView) this.findViewById(R.id.txt_ruanwo);
		// The table header row, which initData fills through initItem with num -1.
		view = findViewById(R.id.inc_traintitle);

		lin_addtrain = (LinearLayout) this.findViewById(R.id.lin_addtrain);
		scollview_info=(ScrollView) this.findViewById(R.id.scollview_info);
		txt_info=(TextView) this.findViewById(R.id.txt_info);
		
		lin_share.setOnClickListener(this);
		
	}

	private void initData() {
		// Details are shown only when info exists and has a non-empty start station; any other
		// case shows the notice text and hides the scroll view.
		if (info != null&&info.startstation!=null&&info.startstation.length()>0) {

			txt_title.setText(info.checi);
			txt_startstation.setText(info.startstation);
			txt_starttime.setText(info.starttime);
			txt_type.setText(info.type);
			txt_time.setText(info.yunxingtime);
			txt_endstation.setText(info.endstation);
			txt_endtime.setText(info.endtime);
			// A price of "0" counts as absent, the same as null or empty, so that seat line is
			// hidden.
			if (info.yingzuo != null && info.yingzuo.length() > 0 && !info.yingzuo.equals("0")) {
				yingzuo=info.yingzuo;
				txt_yingzuo.setVisibility(View.VISIBLE);
				txt_yingzuo.setText("硬座:￥" + yingzuo);
			} else {
				txt_yingzuo.setVisibility(View.GONE);
			}

			if (info.yingwoshang != null && info.yingwoshang.length() > 0 && !info.yingwoshang.equals("0")) {
				// Berth prices are joined with "/". For example, upper 100, middle 105, lower 110
				// gives "￥100/￥105/￥110", and middle 105, lower 110 alone give "￥105/￥110".
				yingwo += "￥" + info.yingwoshang;
			}

			if (info.yingwozhong != null && info.yingwozhong.length() > 0 && !info.yingwozhong.equals("0")) {
				yingwo += (yingwo.length() > 0 ? "/￥" : "￥") + info.yingwozhong;
			}

			if (info.yingwoxia != null && info.yingwoxia.length() > 0 && !info.yingwoxia.equals("0")) {
				yingwo += (yingwo.length() > 0 ? "/￥" : "￥") + info.yingwoxia;
			}

			if (yingwo != null && yingwo.length() > 0) {
				txt_yingwo.setVisibility(View.VISIBLE);
				txt_yingwo.setText("硬卧:" + yingwo);
			} else {
				txt_yingwo.setVisibility(View.GONE);
			}

			if (info.ruanzuo != null && info.ruanzuo.length() > 0 && !info.ruanzuo.equals("0")) {
				ruanzuo=info.ruanzuo;
				txt_ruanzuo.setVisibility(View.VISIBLE);
				txt_ruanzuo.setText("软座:￥" + ruanzuo);
			} else {
				txt_ruanzuo.setVisibility(View.GONE);
			}

			// Soft berth joins its two prices the same way: upper 200 and lower 210 give
			// "￥200/￥210", and lower 210 alone gives "￥210".
			if (info.ruanwoshang != null && info.ruanwoshang.length() > 0 && !info.ruanwoshang.equals("0")) {
				ruanwo += "￥" + info.ruanwoshang;
			}

			if (info.ruanwoxia != null && info.ruanwoxia.length() > 0 && !info.ruanwoxia.equals("0")) {
				ruanwo += (ruanwo.length() > 0 ? "/￥" : "￥") + info.ruanwoxia;
			}

			if (ruanwo != null && ruanwo.length() > 0) {
				txt_ruanwo.setVisibility(View.VISIBLE);
				txt_ruanwo.setText("软卧:" + ruanwo);
			} else {
				txt_ruanwo.setVisibility(View.GONE);
			}

			//添加站次信息头部

			initItem(view, -1, "车站", "到达时间", "发车时间", "里程");
			// Passing -1 makes initItem write the column labels in white; the green background
			// marks the row as the header.
			view.setBackgroundColor(getResources().getColor(R.color.green));

			//添加站次信息
			List<Station> staList = info.stationList;
			if (staList != null && staList.size() > 0) {

				int size = staList.size();
				// Each stop gets its own inflated row, followed by a divider one pixel high at
				// full width. Rows at odd indexes (the second, fourth and so on) get the alternate
				// background, so the table is striped.
				attachLayout = new LinearLayout[size];
				for (int i = 0; i < size; i++) {
					Station sta = staList.get(i);
					attachLayout[i] = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_train, null);
					TextView txt_line = new TextView(this);
					txt_line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
					txt_line.setBackgroundColor(getResources().getColor(R.color.line_color));

					// The stop number is parsed from zhanci with UiUtils.str2int and shown as an
					// int string.
					int num = UiUtils.str2int(sta.zhanci);

					// The distance is shown with its unit appended, so a licheng of 120 reads
					// "120公里".
					initItem(attachLayout[i], num, sta.station, sta.ddtime, sta.cftime, sta.licheng + "公里");
					if (i % 2 == 1) {
						attachLayout[i].setBackgroundColor(getResources().getColor(R.color.bg_train));
					}

					lin_addtrain.addView(attachLayout[i]);
					lin_addtrain.addView(txt_line);
				}
			}

		}else {
			txt_info.setVisibility(View.VISIBLE);
			scollview_info.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		View view = findViewById(R.id.inc_train_info);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_right.setText(R.string.title_btn_book);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * 列表列信息
	 * 
	 * @param view
	 * @param num
	 * @param chezhan
	 * @param endtime
	 * @param starttime
	 * @param licheng
	 */
	private void initItem(View view, int num, String chezhan, String endtime, String starttime, String licheng) {

		// Fills the five columns of one table row. A num of -1 writes the header label "站次" and
		// turns all five texts white; any other num is shown as text.
		TextView txt_num = (TextView) view.findViewById(R.id.txt_num);
		TextView txt_chezhan = (TextView) view.findViewById(R.id.txt_chezhan);
		TextView txt_endtime = (TextView) view.findViewById(R.id.txt_endtime);
		TextView txt_starttime = (TextView) view.findViewById(R.id.txt_starttime);
		TextView txt_licheng = (TextView) view.findViewById(R.id.txt_licheng);
		if (num == -1) {
			txt_num.setText("站次");
			txt_num.setTextColor(getResources().getColor(R.color.white));
			txt_chezhan.setTextColor(getResources().getColor(R.color.white));
			txt_endtime.setTextColor(getResources().getColor(R.color.white));
			txt_starttime.setTextColor(getResources().getColor(R.color.white));
			txt_licheng.setTextColor(getResources().getColor(R.color.white));
		} else {
			txt_num.setText(String.valueOf(num));
		}
		txt_chezhan.setText(chezhan);
		txt_endtime.setText(endtime);
		txt_starttime.setText(starttime);
		txt_licheng.setText(licheng);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Drops the TRAIN_INFO observer that initEngine registered in onCreate.
		homeEngine.removeObserver(HomeEngine.TRAIN_INFO);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same observer once more when the activity is destroyed.
		homeEngine.removeObserver(HomeEngine.TRAIN_INFO);
	}

}
