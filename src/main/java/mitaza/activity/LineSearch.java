/*
 * Lets the user name a start and an end place in the chosen city, resolve each through a city
 * point-of-interest search, and then run a transit search between the two points. getBusLine sets
 * the static isEndPoint and needNextPoint flags and starts the first point search; onGetPoiResult
 * shows a popup list for the field being resolved; picking a start item either chains the end
 * search or starts the transit search. The transit callback keeps the shortest-distance plan and
 * the fewest-lines plan in static fields and opens Line. A location listener keeps myPoint current
 * for fields set to the current-location text, and onResume reloads saved searches from an XML
 * file into the history list.
 */
package mitaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import mitaza.adapter.BusLineHistoryAdapter;
import mitaza.adapter.PointAdapter;
import mitaza.control.MBottomBar;
import mitaza.entity.BusLine;
import mitaza.entity.GPoint;
import mitaza.entity.LineSearchResult;
import mitaza.entity.PointInfo;
import mitaza.entity.WalkLine;
import mitaza.res.FileResources;
import mitaza.res.SResources;

/**
 * A single onClick serves every clickable view and picks the action by comparing the clicked view
 * with the stored references.
 */
public class LineSearch extends Activity implements OnClickListener {
    /**
     * Request code for the city picker; onActivityResult acts only on results carrying this code.
     */
    private static final int SETCITY = 0;

    private EditText edit_start;
    private EditText edit_end;
    private LinearLayout lin_start;
    private LinearLayout lin_end;
    private Button btn_exchange;
    private Button btn_search;
    private ListView list_history;

    /**
     * Texts captured by getBusLine; end is read again later when the start popup chains the end
     * search.
     */
    private String start;
    private String end;

    /**
     * Static, so the chosen city outlives this instance; it is the city argument of every point
     * and transit search.
     */
    public static String myCity = SResources.LOCATIONCITY;

    private LinearLayout lin_select;
    private Button btn_back;
    private Button btn_right;
    private TextView txt_title;

    private TextView divider;

    /**
     * Filled from a popup pick or from myPoint; both must be set before transitSearch is called.
     */
    private GeoPoint startPoint;
    private GeoPoint endPoint;

    private BusLineHistoryAdapter adapter;
    private PopupWindow popupWindowStart;
    private PopupWindow popUpWindowEnd;

    MKLocationManager manager;
    LocationListener mLocationListener = null;
    /**
     * Integer microdegrees from the location listener; null until the first fix arrives.
     */
    public static GeoPoint myPoint;
    MKSearch mSearch = null;
    /**
     * Tells onGetPoiResult which progress dialog to dismiss and which popup to show.
     */
    static boolean isEndPoint;
    /**
     * True only when both fields need a point search, so picking a start item triggers the end
     * search.
     */
    static boolean needNextPoint = false;

    /**
     * Results handed to the next screen through static fields rather than intent extras.
     */
    static LineSearchResult nearist;
    static LineSearchResult minLine;
    static LineSearchResult saved;

    private ProgressDialog dialogStart = null;
    private ProgressDialog dialogEnd = null;
    private ProgressDialog dialogSearch = null;
    /**
     * Stays null until the history file has been read successfully.
     */
    private List<LineSearchResult> histroylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.tab_line);

	// initControl must run first: it creates the adapter, divider and list that initHistoryDate
	// uses in onResume.
	initControl();
	initMap();
	getMyLocation();
    }

    private void initHistoryDate() {
	// The aliases must match the element names in the history file; without them XStream would
	// expect fully qualified class names.
	XStream stream = new XStream(new DomDriver());
	stream.alias("geopoint", GeoPoint.class);
	stream.alias("pointinfo", PointInfo.class);
	stream.alias("busline", BusLine.class);
	stream.alias("walkline", WalkLine.class);
	stream.alias("lineresult", LineSearchResult.class);
	stream.alias("gpoint", GPoint.class);
	// The history name is appended directly to the files-directory path string.
	File file = new File(getFilesDir() + FileResources.HISTORY);
	boolean exists = file.exists();
	FileInputStream fis;
	InputStreamReader isr;
	BufferedReader bufferedReader;
	try {
	    if (exists) {
		fis = new FileInputStream(file);
		StringBuilder sb = new StringBuilder();
		isr = new InputStreamReader(fis, "UTF-8");
		bufferedReader = new BufferedReader(isr);
		while (true) {
		    String line = bufferedReader.readLine();
		    if (line == null) {
			break;
		    }
		    sb.append(line).append("\n");
		}
		fis.close();
		// Any read or parse error lands in the catch below and leaves the previous list and
		// adapter as they were; a missing file does the same.
		histroylist = (List<LineSearchResult>) stream.fromXML(sb
			.toString());

		// The divider is shown once there is at least one entry and is never hidden again here.
		if (histroylist.size() > 0) {
		    divider.setVisibility(View.VISIBLE);
		}
		adapter.setDate(histroylist);
		list_history.setAdapter(adapter);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    private void initTitle() {
	View view = findViewById(R.id.inc_title);
	btn_back = (Button) view.findViewById(R.id.btn_left);
	btn_right = (Button) view.findViewById(R.id.btn_right);
	txt_title = (TextView) view.findViewById(R.id.txt_title);
	lin_select = (LinearLayout) view.findViewById(R.id.lin_title_select);
	// Created here so the history loader finds an adapter ready.
	adapter = new BusLineHistoryAdapter(this);

	btn_back.setOnClickListener(this);
	btn_back.setText(R.string.title_btn_back);

	btn_right.setVisibility(View.GONE);
	// Shows the current city; onActivityResult updates it after a new choice.
	txt_title.setText(myCity);
	lin_select.setOnClickListener(this);
    }

    private void initMap() {
	MitazaApplication app = (MitazaApplication) this.getApplication();
	// Creates the shared map manager only if no screen has done so yet; getMyLocation repeats this
	// check, so either may run first.
	if (app.mBMapMan == null) {
	    app.mBMapMan = new BMapManager(getApplication());
	    app.mBMapMan.init(app.mStrKey,
		    new MitazaApplication.MyGeneralListener());
	}
	app.mBMapMan.start();
	manager = app.mBMapMan.getLocationManager();
	manager.enableProvider(0);
	mSearch = new MKSearch();
	mSearch.init(app.mBMapMan, new MKSearchListener() {

	    @Override
	    public void onGetPoiResult(MKPoiResult res, int type, int error) {
		// The flag set before the search decides which field's dialog closes.
		if (isEndPoint) {
		    if (dialogEnd != null && dialogEnd.isShowing())
			dialogEnd.dismiss();
		} else {
		    if (dialogStart != null && dialogStart.isShowing())
			dialogStart.dismiss();
		}

		// A popup appears only for an error-free result with a non-null point list; anything else
		// gives a toast.
		if (error == 0 && res != null && res.getAllPoi() != null) {
		    getPopupWindow(res);
		    if (isEndPoint) {
			popUpWindowEnd.showAsDropDown(edit_end);
		    } else {
			popupWindowStart.showAsDropDown(edit_start);
		    }
		} else {
		    Toast.makeText(LineSearch.this, "抱歉，未找到结果",
			    Toast.LENGTH_LONG).show();

		}
	    }

	    @Override
	    public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

	    }

	    @Override
	    public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

	    }

	    @Override
	    public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
		    int arg1) {

	    }

	    @Override
	    public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

	    }

	    @Override
	    public void onGetTransitRouteResult(MKTransitRouteResult res,
		    int error) {
		// Every transit search is started from a popup handler right after dialogSearch is shown,
		// so the dialog exists here.
		dialogSearch.dismiss();

		if (error == 0 && res != null) {
		    int distance = 0;
		    int transfer = 0;
		    int nearestIndex = 0;
		    int fewestLinesIndex = 0;
		    // Keeps the first plan as the baseline, then records the index of the shortest
		    // distance and the fewest lines separately. The comparisons are strict, so ties keep
		    // the earlier plan. With distances 5000, 3000, 3000, nearestIndex ends at 1.
		    for (int i = 0; i < res.getNumPlan(); i++) {
			MKTransitRoutePlan plan = res.getPlan(i);
			if (i == 0) {
			    distance = plan.getDistance();
			    transfer = plan.getNumLines();
			} else {
			    if (distance > plan.getDistance()) {
				distance = plan.getDistance();
				nearestIndex = i;
			    }
			    if (transfer > plan.getNumLines()) {
				transfer = plan.getNumLines();
				fewestLinesIndex = i;
			    }
			}
		    }

		    // Both results use the current field texts and points; when one plan is both shortest
		    // and has the fewest lines, the two wrap the same plan.
		    nearist = new LineSearchResult(res.getPlan(nearestIndex),
			    edit_start.getText().toString(), new GPoint(
				    startPoint), edit_end.getText().toString(),
			    new GPoint(endPoint), "最短距离");
		    minLine = new LineSearchResult(res.getPlan(fewestLinesIndex),
			    edit_start.getText().toString(), new GPoint(
				    startPoint), edit_end.getText().toString(),
			    new GPoint(endPoint), "最少换乘");

		    // Line gets no extras; it reads nearist and minLine.
		    Intent intent = new Intent(LineSearch.this, Line.class);
		    startActivity(intent);
		} else {
		    Toast.makeText(LineSearch.this, "抱歉，未找到结果",
			    Toast.LENGTH_SHORT).show();
		}

	    }

	    @Override
	    public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
		    int arg1) {

	    }

	});
    }

    private void initControl() {
	MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
	if (mb != null) {
	    mb.setParent(MBottomBar.MENU_LINESEARCH, true);
	}

	// Falls back to a default city when none is set.
	if (myCity == null || myCity == ""
		|| myCity.length() <= 0)
	    myCity = "北京";

	initTitle();
	edit_start = (EditText) findViewById(R.id.edit_loc_start);
	edit_end = (EditText) findViewById(R.id.edit_loc_end);
	lin_start = (LinearLayout) findViewById(R.id.lin_start);
	lin_end = (LinearLayout) findViewById(R.id.lin_end);
	btn_exchange = (Button) findViewById(R.id.btn_exchange);
	btn_search = (Button) findViewById(R.id.btn_search);
	list_history = (ListView) findViewById(R.id.list_history);
	divider = (TextView) findViewById(R.id.histroy_divider);

	edit_start.setOnClickListener(this);
	edit_end.setOnClickListener(this);
	lin_start.setOnClickListener(this);
	lin_end.setOnClickListener(this);
	btn_exchange.setOnClickListener(this);
	btn_search.setOnClickListener(this);

	list_history.setOnItemClickListener(new OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		    long arg3) {
		// The position is counted from the end of the list: with three entries, position 0 selects
		// index 2, the last entry stored.
		saved = histroylist.get(histroylist.size() - 1 - arg2);
		Intent intent = new Intent(LineSearch.this, Line_Detial.class);
		intent.putExtra("detial", true);
		// The raw list position is passed on unchanged.
		intent.putExtra("p", arg2);
		startActivity(intent);
	    }
	});
    }

    @Override
    public void onClick(View v) {
	// Confirming writes the current-location marker text; getBusLine recognizes that text later
	// and uses myPoint instead of a search.
	if (v == lin_start) {
	    new AlertDialog.Builder(LineSearch.this)
		    .setTitle("设置当前位置为起点？")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
				int which) {
			    edit_start.setText(R.string.set_loc);
			}
		    }).setNegativeButton("取消", null).show();
	} else if (v == lin_end) {
	    new AlertDialog.Builder(LineSearch.this)
		    .setTitle("设置当前位置为终点？")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
				int which) {
			    edit_end.setText(R.string.set_loc);
			}
		    }).setNegativeButton("取消", null).show();
	} else if (v == btn_search) {
	    getBusLine();
	} else if (v == btn_exchange) {
	    // Swaps the two texts and searches again at once.
	    String temp = edit_start.getText().toString();
	    edit_start.setText(edit_end.getText().toString());
	    edit_end.setText(temp);
	    getBusLine();
	} else if (v == btn_back) {
	    this.finish();
	} else if (v == lin_select) {
	    Intent intent = new Intent(this, CityAct.class);
	    intent.putExtra("bus", true);
	    startActivityForResult(intent, SETCITY);
	} else if (v == edit_start) {
	    edit_end.selectAll();
	    edit_start.selectAll();
	} else if (v == edit_end) {
	    edit_end.selectAll();
	    edit_start.selectAll();
	}
    }

    private void getBusLine() {
	start = edit_start.getText().toString();
	end = edit_end.getText().toString();
	// Equality is checked first, so two empty fields get the different-places message.
	if (start.equals(end)) {
	    Toast.makeText(this, "请输入不同的起点和终点", Toast.LENGTH_LONG).show();
	} else if (start == null || start.length() == 0) {
	    Toast.makeText(this, "请输入起点", Toast.LENGTH_LONG).show();
	} else if (end == null || end.length() == 0) {
	    Toast.makeText(this, "请输入终点", Toast.LENGTH_LONG).show();
	} else {
	    // With the start at the current location only the end is searched and isEndPoint is true;
	    // no dialog is shown on this path.
	    if (start.equals(getResources().getString(R.string.set_loc))) {
		startPoint = myPoint;
		isEndPoint = true;
		needNextPoint = false;
		mSearch.poiSearchInCity(myCity, end);
	    } else if (end.equals(getResources().getString(R.string.set_loc))) {
		endPoint = myPoint;
		isEndPoint = false;
		needNextPoint = false;
		dialogStart = ProgressDialog.show(this, "查询", "正在联网查询起点位置");
		dialogStart.setCancelable(true);
		dialogStart.setCanceledOnTouchOutside(true);
		mSearch.poiSearchInCity(myCity, start);
	    } else {
		// Neither field is the current location: search the start first, then chain the end search
		// from the start popup.
		isEndPoint = false;
		needNextPoint = true;
		dialogStart = ProgressDialog.show(this, "查询", "正在联网查询起点位置");
		dialogStart.setCancelable(true);
		dialogStart.setCanceledOnTouchOutside(true);
		mSearch.poiSearchInCity(myCity, start);
	    }
	}

    }

    private void getMyLocation() {
	MitazaApplication app = (MitazaApplication) this.getApplication();
	if (app.mBMapMan == null) {
	    app.mBMapMan = new BMapManager(getApplication());
	    app.mBMapMan.init(app.mStrKey,
		    new MitazaApplication.MyGeneralListener());
	}
	app.mBMapMan.start();
	manager = app.mBMapMan.getLocationManager();
	manager.enableProvider(0);
	mLocationListener = new LocationListener() {

	    @Override
	    public void onLocationChanged(Location location) {
		// Converts degrees to microdegrees: a latitude of 39.9 becomes 39900000.
		myPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
			(int) (location.getLongitude() * 1E6));
	    }
	};
	// The listener is kept in a field so onDestroy can remove the same instance.
	manager.requestLocationUpdates(mLocationListener);
    }

    @Override
    protected void onPause() {
	MitazaApplication app = (MitazaApplication) this.getApplication();
	// Stopped here and started again in onResume, so the manager runs only while the screen is in
	// front.
	app.mBMapMan.stop();
	super.onPause();
    }

    @Override
    protected void onResume() {
	MitazaApplication app = (MitazaApplication) this.getApplication();
	app.mBMapMan.start();
	// History is reloaded on every resume, so the list reflects the file's current contents each
	// time the screen returns.
	initHistoryDate();
	super.onResume();
    }

    @Override
    protected void onDestroy() {
	// The location manager is shared, so this screen's listener is removed from it.
	manager.removeUpdates(mLocationListener);
	super.onDestroy();
    }

    private void getPopupWindow(final MKPoiResult res) {
	// Chooses the start or end popup by the same flag the search set.
	if (isEndPoint) {
	    initEndPopuptWindow(res);
	} else {
	    initStartPopuptWindow(res);
	}
    }

    private void initStartPopuptWindow(final MKPoiResult res) {
	View view = getLayoutInflater().inflate(R.layout.popupwindow, null,
		false);
	// A new popup is built for every result, as wide as the start field and focusable so it gets
	// touch and key input.
	popupWindowStart = new PopupWindow(view, edit_start.getWidth(),
		LayoutParams.WRAP_CONTENT, true);

	// A background drawable lets a PopupWindow close on outside touches and the back key.
	popupWindowStart.setBackgroundDrawable(new BitmapDrawable());
	PointAdapter adapter = new PointAdapter(this);
	adapter.setList(res);

	TextView kindName = (TextView) view.findViewById(R.id.pop_kind);
	kindName.setText("请选择起点");
	ListView listView = (ListView) view.findViewById(R.id.pop_list);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(new OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		    long arg3) {
		// The position indexes the search result directly, since the adapter was filled from the
		// same result.
		edit_start.setText(res.getPoi(arg2).name);
		startPoint = res.getPoi(arg2).pt;
		// In the chained case the end search starts here, with isEndPoint switched so its result
		// opens the end popup.
		if (needNextPoint) {
		    isEndPoint = true;
		    dialogEnd = ProgressDialog.show(LineSearch.this, "查询",
			    "正在联网查询终点位置");
		    dialogEnd.setCancelable(true);
		    dialogEnd.setCanceledOnTouchOutside(true);
		    mSearch.poiSearchInCity(myCity, end);
		} else {
		    // 寻路
		    MKPlanNode snode = new MKPlanNode();
		    snode.pt = startPoint;
		    MKPlanNode enode = new MKPlanNode();
		    enode.pt = endPoint;
		    dialogSearch = ProgressDialog.show(LineSearch.this, "查询",
			    "正在联网查询路线");
		    dialogSearch.setCancelable(true);
		    dialogSearch.setCanceledOnTouchOutside(true);
		    mSearch.transitSearch(myCity, snode, enode);
		}
		// The popup closes after the next request has been sent.
		popupWindowStart.dismiss();
	    }
	});
    }

    private void initEndPopuptWindow(final MKPoiResult res) {
	View view = getLayoutInflater().inflate(R.layout.popupwindow, null,
		false);
	// Built like the start popup, but anchored to the end field's width.
	popUpWindowEnd = new PopupWindow(view, edit_end.getWidth(),
		LayoutParams.WRAP_CONTENT, true);

	popUpWindowEnd.setBackgroundDrawable(new BitmapDrawable());
	PointAdapter adapter = new PointAdapter(this);
	adapter.setList(res);

	TextView kindName = (TextView) view.findViewById(R.id.pop_kind);
	kindName.setText("请选择终点");
	ListView listView = (ListView) view.findViewById(R.id.pop_list);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(new OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		    long arg3) {
		// An end pick always leads to the transit search, since the start point was already set
		// before the end search began.
		edit_end.setText(res.getPoi(arg2).name);
		endPoint = res.getPoi(arg2).pt;
		popUpWindowEnd.dismiss();
		// 寻路
		MKPlanNode snode = new MKPlanNode();
		snode.pt = startPoint;
		MKPlanNode enode = new MKPlanNode();
		enode.pt = endPoint;
		dialogSearch = ProgressDialog.show(LineSearch.this, "查询",
			"正在联网查询路线");
		dialogSearch.setCancelable(true);
		dialogSearch.setCanceledOnTouchOutside(true);
		mSearch.transitSearch(myCity, snode, enode);
	    }
	});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only a successful result from the city picker changes the city; a cancelled pick keeps the
	// old one.
	if (resultCode == RESULT_OK && requestCode == SETCITY) {
	    myCity = data.getStringExtra("city");
	    txt_title.setText(myCity);
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the first press of back is handled: the first showing popup or dialog, in this order,
	// is dismissed.
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

	    if (popupWindowStart != null && popupWindowStart.isShowing()) {
		popupWindowStart.dismiss();
	    } else if (popUpWindowEnd != null && popUpWindowEnd.isShowing()) {
		popUpWindowEnd.dismiss();
	    } else if (dialogStart != null && dialogStart.isShowing()) {
		dialogStart.dismiss();
	    } else if (dialogEnd != null && dialogEnd.isShowing()) {
		dialogEnd.dismiss();
	    } else if (dialogSearch != null && dialogSearch.isShowing()) {
		dialogSearch.dismiss();
	    }
	}
	// The event is passed to the superclass whether or not anything was dismissed.
	return super.onKeyDown(keyCode, event);
    }

}
