/*
 * Lets the user pick a sort order and a departure-time range, either for outbound flights (type 1)
 * or for return flights (type 2). Each radio change is written straight into SResources. The
 * confirm button therefore only returns RESULT_OK, and the caller re-reads the chosen values from
 * SResources. The back button finishes without a result, but any selection already made stays
 * stored.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mitaza.res.SResources;

/**
 * 机票航班排序条件
 */
public class FlightSort extends Activity implements View.OnClickListener {
	
	private TextView txt_title;
	private Button btn_back;
	private Button btn_right;
	private RadioGroup radioGroup_sort;						//排序类型
	private RadioGroup radioGroup_time;						//出发时间限制
	
	/**
	 * The array index is the value stored in SResources, so button order must match the
	 * flight_sort and flight_time tables that callers index with it.
	 */
	private RadioButton[] radioBtn_sort;
	private RadioButton[] radioBtn_time;
	
	private int type;										//查询类型：1:(去程)查询，2:(返程)查询
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_sort);
		
		Bundle bundle = this.getIntent().getExtras();
		//查询类型：1:(去程)查询，2:(返程)查询
        if(bundle != null){
        	// Stays 0 without extras; then no button is pre-checked and no selection is stored.
        	type = bundle.getInt("type");        	
        }
        
        initControl();
        
        initData();
	}
	
	//点击事件处理
	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_right) {
			Intent intent = new Intent();        	
        	// The intent is empty because the chosen values travel through SResources, not extras.
        	setResult(RESULT_OK, intent); 
        	finish();
		}
	}
	
	//实例所有控件
	private void initControl(){
		initTitle();
		
		radioGroup_sort = (RadioGroup) findViewById(R.id.radioGroup_sort);
		radioGroup_time = (RadioGroup) findViewById(R.id.radioGroup_time);
		
		radioBtn_sort = new RadioButton[4];
		radioBtn_time = new RadioButton[4];
		
		// Four buttons per group, taken in the order 0 to 3.
		int[] sortButtonIds = new int[]{R.id.radioBtn_sort_0, R.id.radioBtn_sort_1, R.id.radioBtn_sort_2, R.id.radioBtn_sort_3};
		int[] timeButtonIds = new int[]{R.id.radioBtn_time_0, R.id.radioBtn_time_1, R.id.radioBtn_time_2, R.id.radioBtn_time_3};
		
		for (int i = 0; i < 4; i++) {
			radioBtn_sort[i] = (RadioButton) findViewById(sortButtonIds[i]);
			radioBtn_time[i] = (RadioButton) findViewById(timeButtonIds[i]);
		}
	}
	
	//初始化标题
	private void initTitle(){
		View view = findViewById(R.id.inc_flight_sort);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_back.setText(R.string.title_btn_back);
		btn_right.setText(R.string.title_btn_sure);
		txt_title.setText(R.string.title_txt_sort);
		
		//监听
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	//初始化数据
	private void initData(){
		//判断选中项
		if (type == 1) {
			// Pre-checks from the stored indexes before the listeners are attached, so this
			// initial check writes nothing back.
			radioBtn_sort[SResources.id_sort].setChecked(true);
			radioBtn_time[SResources.id_time].setChecked(true);
		} else if (type == 2) {
			radioBtn_sort[SResources.id_back_sort].setChecked(true);
			radioBtn_time[SResources.id_back_time].setChecked(true);
		}
		
		//航班排序号选中
		radioGroup_sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < 4; i++) {
					// Maps the checked view id back to its array index; for example, checking the
					// third button stores 2.
					if(radioBtn_sort[i].getId() == checkedId){
						if (type == 1) {
							SResources.id_sort = i;
						} else if (type == 2) {
							SResources.id_back_sort = i;
						}
						
						break;
					}
				}
			}
		});
		
		//航班起飞时间号选中
		radioGroup_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < 5; i++) {
					if(radioBtn_time[i].getId() == checkedId){
						if (type == 1) {
							SResources.id_time = i;
						} else if (type == 2) {
							SResources.id_back_time = i;
						}
						
						break;
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
