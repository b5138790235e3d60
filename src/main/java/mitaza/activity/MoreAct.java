/*
 * Builds the "more" menu: a title bar with a back button, a bottom bar set to its more entry, and
 * seven item rows. Each row gets a label and an icon from initItem and is routed to this
 * activity's onClick, which tells the rows apart by view id. Most rows start another activity. The
 * share row sends a fixed recommendation text through UiUtils.sendMessage. The exit row asks for
 * confirmation and then returns to Home with a quit flag.
 */
package mitaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mitaza.control.MBottomBar;
import mitaza.tools.UiUtils;

public class MoreAct extends Activity implements View.OnClickListener {

	private Button btn_back, btn_search;
	private TextView txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more);
		initControl();
	}

	@Override
	public void onClick(View v) {
		// The back button is matched by reference; the rows are matched by id, because they are
		// registered only through the ids passed to initItem.
		if (v == btn_back) {
			this.finish();
		} else {
			if (v.getId() == R.id.inc_more_mycenter) {
				// 转向我的中心
				Intent intent = new Intent();
				intent.setClass(MoreAct.this, MyCenterAct.class);
				startActivity(intent);
			} else if (v.getId() == R.id.inc_more_download) {
				// 转向软件下载
				Intent intent = new Intent();
				intent.setClass(MoreAct.this, Download.class);
				startActivity(intent);
			} else if (v.getId() == R.id.inc_more_feedback) {
				// 转向意见反馈
				Intent intent = new Intent();
				intent.setClass(MoreAct.this, FeedBack.class);
				startActivity(intent);
			} else if (v.getId() == R.id.inc_more_share) {
				String sendMsg = "我推荐您下载《交通票务》手机旅行旅行必备软件，购买机票，火车票不用愁！点击http://m.app.example/trans/ 免费安装！";
				// The share row opens no screen of its own; it hands the fixed text to UiUtils
				// with an empty first argument.
				UiUtils.sendMessage(MoreAct.this, "", sendMsg);
			} else if (v.getId() == R.id.inc_more_about) {
				// 转向关于
				Intent intent = new Intent();
				intent.setClass(MoreAct.this, About.class);
				startActivity(intent);
			} else if (v.getId() == R.id.inc_more_exit) {
				// 退出
				this.logout();
			} else if (v.getId() == R.id.inc_more_tobobo) {
				Intent intent = new Intent(MoreAct.this, ExtensionToBobo.class);
				startActivity(intent);

			}
		}
	}

	/**
	 * 退出
	 */
	private void logout() {
		// The dialog is titled with the app name. Confirm brings back Home, and cancel only closes
		// the dialog.
		AlertDialog dialog = new AlertDialog.Builder(MoreAct.this).setTitle(R.string.app_name)
				.setMessage("确定要退出酒店预定？").setPositiveButton("确定", new DialogInterface.OnClickListener() { // 设置确定按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 返回主界面
						Intent intent = new Intent();
						intent.setClass(MoreAct.this, Home.class);
						Bundle bundle = new Bundle();
						// Home receives a boolean extra "quit" set to true.
						bundle.putBoolean("quit", true);

						// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing Home
						// in the task, this one included, and delivers the intent to that Home.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						MoreAct.this.startActivity(intent);

					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() { // 设置取消按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create(); // 创建AlertDialog对象
		dialog.show();

	}

	/**
	 * 初始化菜单
	 */
	private void initControl() {

		initTitle();

		// The lookup may return null, so the bottom bar is configured only when the layout
		// contains it.
		MBottomBar mb = (MBottomBar) this.findViewById(R.id.mb);
		if (null != mb) {
			mb.setParent(MBottomBar.MENU_MORE, true);
		}
		// Each id must name an included row that contains txt_name and img_center_icon; otherwise
		// initItem throws a NullPointerException.
		initItem(R.id.inc_more_mycenter, "个人中心", R.drawable.more_mycenter);
		initItem(R.id.inc_more_download, "下载中心", R.drawable.more_download);
		initItem(R.id.inc_more_feedback, "意见反馈", R.drawable.more_feedback);
		initItem(R.id.inc_more_share, "分享", R.drawable.more_share);
		initItem(R.id.inc_more_about, "关于", R.drawable.more_about);
		initItem(R.id.inc_more_exit, "退出软件", R.drawable.more_exit);
		initItem(R.id.inc_more_tobobo, "便利电话", R.drawable.more_bobo);
	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		View view = findViewById(R.id.inc_more);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_search = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_more);
		// INVISIBLE hides the right button but keeps its layout space.
		btn_search.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
	}

	/**
	 * 初始化组件
	 * 
	 * @param id
	 * @param name
	 * @param imgSrc
	 */
	private void initItem(int id, String name, int imgSrc) {
		// Fills one included row: shows the icon, which starts hidden, sets the label, and makes
		// this activity the row's click listener.
		View itemView = findViewById(id);
		TextView txt_name = (TextView) itemView.findViewById(R.id.txt_name);
		ImageView img_center_icon = (ImageView) itemView.findViewById(R.id.img_center_icon);
		img_center_icon.setVisibility(View.VISIBLE);
		img_center_icon.setImageResource(imgSrc);
		txt_name.setText(name);
		itemView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
