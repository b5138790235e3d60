/*
 * Builds a personal center screen with a back button and two rows. Both rows open HistoryAct and
 * differ only in the int "type" extra: 3 for the train history row and 2 for the flight history
 * row. initItem wires the rows to this activity's onClick, which tells them apart by view id.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * 类说明 我的中心
 * 
 */
public class MyCenterAct extends Activity implements View.OnClickListener {

	private Button btn_back, btn_search;
	private TextView txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_center);
		initControl();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			this.finish();
		} else {
			if (v.getId() == R.id.inc_center_railway) {
				// 转向列车票搜索历史
				Intent intent = new Intent();
				intent.setClass(MyCenterAct.this, HistoryAct.class);
				// The extra is the only difference from the flight row, which sends 2 instead.
				intent.putExtra("type", 3);
				startActivity(intent);
			} else if (v.getId() == R.id.inc_center_aviation) {
				// 转飞机票搜索历史
				Intent intent = new Intent();
				intent.setClass(MyCenterAct.this, HistoryAct.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		}
	}

	/**
	 * 初始化菜单
	 */
	private void initControl() {

		initTitle();
		initItem(R.id.inc_center_railway, "我的列车搜索历史", R.drawable.img_mycenter);
		// Both rows use the same icon; only their labels differ.
		initItem(R.id.inc_center_aviation, "我的航班搜索历史", R.drawable.img_mycenter);
	}

	/**
	 * 初始化组件
	 * 
	 * @param id
	 * @param name
	 * @param imgSrc
	 */
	private void initItem(int id, String name, int imgSrc) {
		// The row found by id must contain txt_name and img_center_icon. The icon is made VISIBLE
		// before the image is set.
		View itemView = findViewById(id);
		TextView txt_name = (TextView) itemView.findViewById(R.id.txt_name);
		ImageView img_center_icon = (ImageView) itemView.findViewById(R.id.img_center_icon);
		img_center_icon.setVisibility(View.VISIBLE);
		img_center_icon.setImageResource(imgSrc);
		txt_name.setText(name);
		itemView.setOnClickListener(this);
	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		View view = findViewById(R.id.inc_my_center);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_search = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_mycenter);
		// INVISIBLE hides the right button while keeping its layout space.
		btn_search.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
