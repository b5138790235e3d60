/*
 * Shows one bus route plan as a list. The start point is the list header, and the end point with
 * the last walking distance is the footer. The plan comes from static fields of LineSearch, chosen
 * by intent extras. The save button either adds the plan to an XML history file in the app's files
 * folder or, when the screen was opened from that history, deletes the entry at the given
 * position. The send button opens the SMS app with a text of every bus leg. Tapping the start or
 * end point opens MapAct on that point.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mitaza.adapter.LineAdapter;
import mitaza.entity.BusLine;
import mitaza.entity.GPoint;
import mitaza.entity.LineSearchResult;
import mitaza.entity.PointInfo;
import mitaza.entity.WalkLine;
import mitaza.res.FileResources;

/**
 * 公交方案详情也，可显示已收藏的，也可显示新搜索的
 */
public class Line_Detial extends Activity implements View.OnClickListener {
	private Button btn_back, btn_right, btn_save, btn_send;
	private TextView txt_title, txt_header, txt_sPoint;
	private TextView txt_end_distance, txt_footer, txt_ePoint;
	private ListView list_line;
	private LineAdapter adapter;
	/**
	 * True selects LineSearch.nearist and false selects LineSearch.minLine; it is read only when
	 * isDetial is false.
	 */
	private boolean isNear;
	private LineSearchResult plan;
	private View header, footer;
	/**
	 * True when opened from the saved history; it shows the title bar, turns the save button into
	 * delete and takes the plan from LineSearch.saved.
	 */
	private boolean isDetial;
	/**
	 * Position of the history entry to delete, counted back from the last item in the file, so 0
	 * means the last saved plan.
	 */
	private int deleteP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_detial);
		initControl();
	}

	/**
	 * The extras are read first because initTitle, the choice of plan and the meaning of the save
	 * button all depend on isDetial.
	 */
	private void initControl() {
		// 判断是从哪个模块进入
		isDetial = getIntent().getBooleanExtra("detial", false);
		// 获取收藏方案中需要删除的值.
		deleteP = getIntent().getIntExtra("p", 0);
		// true为最近方案，false为最短方案
		isNear = getIntent().getBooleanExtra("near", true);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		list_line = (ListView) findViewById(R.id.list_line);
		adapter = new LineAdapter(this);
		initTitle();
		// 若从我的收藏转入,需要修改收藏按钮的文本
		if (isDetial) {
			btn_save.setText("删除");
			// 获取公交方案的值
			plan = LineSearch.saved;
		} else {
			// The plan comes from static fields on LineSearch, not from the intent, so the caller
			// must fill them before starting this screen; addHeaderFooter reads the plan at once
			// and needs it non-null.
			if (isNear) {
				plan = LineSearch.nearist;
			} else {
				plan = LineSearch.minLine;
			}
		}
		adapter.setDate(plan);
		// Header and footer are added before setAdapter, which older Android releases require for
		// ListView; both read the plan, so it must already be set.
		addHeaderFooter();
		list_line.setAdapter(adapter);
	}

	/**
	 * Inflates the same item layout twice, once labelled as start and once as end; both point
	 * texts are clickable and handled in onClick.
	 */
	private void addHeaderFooter() {
		header = LayoutInflater.from(this).inflate(R.layout.item_footer_header,
				null);
		txt_header = ((TextView) header.findViewById(R.id.line_point));
		txt_sPoint = ((TextView) header.findViewById(R.id.line_start));
		txt_sPoint.setText("起点");
		txt_header.setText(plan.getStart());
		txt_header.setOnClickListener(this);
		list_line.addHeaderView(header);

		footer = LayoutInflater.from(this).inflate(R.layout.item_footer_header,
				null);
		txt_footer = ((TextView) footer.findViewById(R.id.line_point));
		txt_ePoint = ((TextView) footer.findViewById(R.id.line_start));
		txt_end_distance = ((TextView) footer
				.findViewById(R.id.line_end_distance));
		txt_ePoint.setText("终点");
		txt_footer.setText(plan.getEnd());
		txt_footer.setOnClickListener(this);
		// Shows the distance of the last WalkLine of the plan in metres; a plan with an empty
		// walk-line list throws IndexOutOfBoundsException here.
		txt_end_distance.setText((plan.getWalkLines()
				.get(plan.getWalkLines().size() - 1).getDistance())
				+ "米");
		list_line.addFooterView(footer);
	}

	/**
	 * The title bar appears only in the history view, where it gives a back button; for a new
	 * search it is hidden with GONE, btn_back stays null and never matches in onClick.
	 */
	private void initTitle() {
		View v = findViewById(R.id.inc_title);
		if (isDetial) {
			txt_title = ((TextView) v.findViewById(R.id.txt_title));
			btn_back = ((Button) v.findViewById(R.id.btn_left));
			btn_right = ((Button) v.findViewById(R.id.btn_right));
			txt_title.setText("公交详情");
			btn_back.setText("返回");
			btn_right.setVisibility(View.INVISIBLE);
			btn_back.setOnClickListener(this);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_save) {
			if (!isDetial) {
				// Save path: read the whole history, drop a matching entry, append the plan, cap
				// the list at ten and rewrite the file.
				XStream xStream = new XStream(new DomDriver());
				// 为各实体类设置XML节点别名
				xStream.alias("geopoint", GeoPoint.class);
				xStream.alias("pointinfo", PointInfo.class);
				xStream.alias("busline", BusLine.class);
				xStream.alias("walkline", WalkLine.class);
				xStream.alias("lineresult", LineSearchResult.class);
				xStream.alias("gpoint", GPoint.class);
				try {
					File file = new File(getFilesDir() + FileResources.HISTORY);
					List<LineSearchResult> history = new ArrayList<LineSearchResult>();

					// With no file yet the history starts empty and the plan becomes its first
					// entry.
					if (file.exists()) {
						FileInputStream is = new FileInputStream(file);
						StringBuilder sb = new StringBuilder();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						for (String s = br.readLine(); s != null; s = br
								.readLine()) {
							sb.append(s).append("\n");
						}
						is.close();
						// The aliases must match the ones used when the file was written, or
						// XStream cannot map the nodes back to the entity classes.
						List<LineSearchResult> temp = (List<LineSearchResult>) xStream
								.fromXML(sb.toString());
						history.addAll(temp);
					}
					// 查看该方案是否已经存在与历史纪录当中
					for (int i = 0; i < history.size(); i++) {
						LineSearchResult result = history.get(i);
						if (result.getStart().equals(plan.getStart())
								&& result.getEnd().equals(plan.getEnd())
								&& result.getType().equals(plan.getType())) {
							history.remove(i);
						}
					}
					// The newest plan goes last. Example: ten saved plans plus a new one make
					// eleven, and removing index 0 drops the oldest, leaving ten.
					history.add(plan);
					if (history.size() > 10) {
						history.remove(0);
					}
					// The whole list is serialised and replaces the file contents.
					String save = xStream.toXML(history);
					File savePath = new File(getFilesDir()
							+ FileResources.HISTORY);
					FileOutputStream out = new FileOutputStream(savePath);
					out.write(save.getBytes());
					out.close();
					Toast.makeText(Line_Detial.this, "保存成功", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Line_Detial.this, "保存失败", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// Delete path: it acts only when the history file exists; otherwise nothing
				// changes, no message appears and the screen stays open.
				XStream xStream = new XStream(new DomDriver());
				// 为各实体类设置XML节点别名
				xStream.alias("geopoint", GeoPoint.class);
				xStream.alias("pointinfo", PointInfo.class);
				xStream.alias("busline", BusLine.class);
				xStream.alias("walkline", WalkLine.class);
				xStream.alias("lineresult", LineSearchResult.class);
				xStream.alias("gpoint", GPoint.class);
				try {
					File file = new File(getFilesDir() + FileResources.HISTORY);
					List<LineSearchResult> history = new ArrayList<LineSearchResult>();

					if (file.exists()) {
						FileInputStream is = new FileInputStream(file);
						StringBuilder sb = new StringBuilder();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						for (String s = br.readLine(); s != null; s = br
								.readLine()) {
							sb.append(s).append("\n");
						}
						is.close();
						List<LineSearchResult> temp = (List<LineSearchResult>) xStream
								.fromXML(sb.toString());
						history.addAll(temp);
						// Counts back from the end. Example: with five entries and deleteP 2 it
						// removes index 5 - 1 - 2 = 2; with deleteP 0 it removes the last entry.
						history.remove(history.size() - 1 - deleteP);
						String save = xStream.toXML(history);
						File savePath = new File(getFilesDir()
								+ FileResources.HISTORY);
						FileOutputStream out = new FileOutputStream(savePath);
						out.write(save.getBytes());
						out.close();
						Toast.makeText(Line_Detial.this, "删除成功",Toast.LENGTH_LONG).show();
						// The screen closes only after the rewrite succeeds; on an exception the
						// stack trace is printed and the screen stays.
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (v == btn_send) {
			// Builds one phrase per bus leg from the boarding stop, by the line title, to the
			// alighting stop, with a separator between legs but not after the last.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < plan.getBuslines().size(); i++) {
				BusLine line = plan.getBuslines().get(i);
				sb.append("从　" + line.getGetOnPoint().getName() + "　坐　"
						+ line.getTitle() + "　到　"
						+ line.getGetOffPoint().getName() + "　下车");
				if (i != plan.getBuslines().size() - 1) {
					sb.append("　,　");
				}
			}
			// smsto: without a number leaves the recipient to the user; the text goes in the
			// sms_body extra.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
			it.putExtra("sms_body", sb.toString());
			startActivity(it);
		} else if (v == txt_header) {
			// The point to show goes into the static LineAdapter.showPoint rather than the intent,
			// so it is set before MapAct starts.
			LineAdapter.showPoint = new PointInfo(plan.getsPoint(),
					plan.getStart());
			Intent it = new Intent(this, MapAct.class);
			startActivity(it);
		} else if (v == txt_footer) {
			LineAdapter.showPoint = new PointInfo(plan.getePoint(),
					plan.getEnd());
			Intent it = new Intent(this, MapAct.class);
			startActivity(it);
		}

	}
}
