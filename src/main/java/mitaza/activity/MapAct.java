/*
 * Shows one point on a map, centered on the PointInfo that LineAdapter.showPoint holds when the
 * activity is created, with a marker overlay for that point and a location overlay with a compass.
 * A single BMapManager is kept on MitazaApplication and shared by the app's map screens. It is
 * created and initialised only the first time, started in onCreate and onResume, and stopped in
 * onPause. objPoint must be read before initTitle runs, because the title uses the point's name.
 */
package mitaza.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;

import java.util.List;

import mitaza.adapter.LineAdapter;
import mitaza.entity.PointInfo;

/**
 * 地图
 * 
 */
public class MapAct extends MapActivity {

	private MapView mapView;
	private Button btn_back, btn_right;
	private TextView txt_title;
	private PointInfo objPoint;
	private MapController mapController;
	private MapItemizedOverlay overlay;
	private OverlayItem overlayItem;

	private MKLocationManager mLocationManager;
	LocationListener mLocationListener = null;
	private MyLocationOverlay myLocationOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		// Reads a static field that is set elsewhere; it is dereferenced at once for the title and
		// the map center, so it has to be non-null by now.
		objPoint = LineAdapter.showPoint;
		initTitle();

		MitazaApplication app = (MitazaApplication) this.getApplication();
		// The manager is built and initialised with the app key only once; later visits skip this
		// block and only call start.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new MitazaApplication.MyGeneralListener());
		}
		app.mBMapMan.start();

		// initMapActivity receives the started manager, so it runs after start and before the
		// MapView is looked up from the layout.
		super.initMapActivity(app.mBMapMan);

		mapView = (MapView) findViewById(R.id.map);
		mapView.setBuiltInZoomControls(true);

		Drawable marker = getResources().getDrawable(
				R.drawable.iconmarka);

		// A Drawable with no bounds has an empty rectangle; setting them to its intrinsic size
		// makes the marker draw at its natural size.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		mapController = mapView.getController();
		mapController.setCenter(objPoint.getPoint().getGeoPoint());
		mapController.setZoom(16);

		overlay = new MapItemizedOverlay(marker, this);
		// The single item uses the point's name as both its title and its snippet.
		overlayItem = new OverlayItem(objPoint.getPoint().getGeoPoint(),
				objPoint.getName(), objPoint.getName());

		overlay.addOverlay(overlayItem);

		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.add(overlay);

		mLocationManager = app.mBMapMan.getLocationManager();
		mLocationManager.enableProvider(0);

		// 添加定位图层
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		mapOverlays.add(myLocationOverlay);

	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title.setText(objPoint.getName() + "位置");
		btn_back.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MapAct.this.finish();
			}
		});
	}

	/**
	 * This screen draws no route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		// Stops the shared manager while the screen is paused; onResume starts it again.
		MitazaApplication app = (MitazaApplication) this.getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		MitazaApplication app = (MitazaApplication) this.getApplication();
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 停止定位图层的定位和指南针
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		super.onDestroy();
	}

}
