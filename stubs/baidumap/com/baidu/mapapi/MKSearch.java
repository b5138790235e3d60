// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Place and bus route search over one city's data, the asset busdata.txt: "C city", then
 * "P name,address,latE6,lngE6" per place and "L title,stop,stop,..." per bus line (stops are
 * places). Replies reach the listener on the main thread; error 100 when nothing is found.
 */
public class MKSearch {
	static final int ERROR_NOT_FOUND = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;
	private String mCity;
	private final List<MKPoiInfo> mPlaces = new ArrayList<MKPoiInfo>();
	private final List<String> mTitles = new ArrayList<String>();
	private final List<List<MKPoiInfo>> mLines = new ArrayList<List<MKPoiInfo>>();

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					manager.context.getAssets().open("busdata.txt"), "UTF-8"));
			Map<String, MKPoiInfo> byName = new HashMap<String, MKPoiInfo>();
			for (String s = br.readLine(); s != null; s = br.readLine()) {
				String[] f = s.substring(2).split(",");
				if (s.startsWith("C ")) {
					mCity = f[0];
				} else if (s.startsWith("P ")) {
					MKPoiInfo p = new MKPoiInfo();
					p.name = f[0];
					p.address = f[1];
					p.pt = new GeoPoint(Integer.parseInt(f[2]), Integer.parseInt(f[3]));
					mPlaces.add(p);
					byName.put(p.name, p);
				} else if (s.startsWith("L ")) {
					List<MKPoiInfo> stops = new ArrayList<MKPoiInfo>();
					for (int i = 1; i < f.length; i++)
						stops.add(byName.get(f[i]));
					mTitles.add(f[0]);
					mLines.add(stops);
				}
			}
			br.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The places of the city whose name holds the key. */
	public int poiSearchInCity(String city, String key) {
		final MKPoiResult res = new MKPoiResult();
		if (city.equals(mCity))
			for (MKPoiInfo p : mPlaces)
				if (p.name.contains(key))
					res.pois.add(p);
		mHandler.post(new Runnable() {
			public void run() {
				boolean found = res.pois.size() > 0;
				mListener.onGetPoiResult(found ? res : null, 0, found ? 0 : ERROR_NOT_FOUND);
			}
		});
		return 0;
	}

	/**
	 * Plans from the stop nearest the start to the stop nearest the end: direct lines, then one
	 * change at a shared stop (the shortest change for each pair of lines), each group by distance.
	 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKTransitRouteResult res = new MKTransitRouteResult();
		if (city.equals(mCity) && start.pt != null && end.pt != null) {
			MKPoiInfo s = nearestStop(start.pt);
			MKPoiInfo e = nearestStop(end.pt);
			for (int a = 0; s != e && a < mLines.size(); a++) {
				if (!mLines.get(a).contains(s))
					continue;
				if (mLines.get(a).contains(e))
					res.plans.add(plan(start.pt, end.pt, new int[] { a }, s, e));
				for (int b = 0; b < mLines.size(); b++) {
					if (b == a || !mLines.get(b).contains(e))
						continue;
					MKTransitRoutePlan best = null;
					for (MKPoiInfo t : mLines.get(a)) {
						if (t == s || t == e || !mLines.get(b).contains(t))
							continue;
						MKTransitRoutePlan p = plan(start.pt, end.pt, new int[] { a, b }, s, t, e);
						if (best == null || p.distance < best.distance)
							best = p;
					}
					if (best != null)
						res.plans.add(best);
				}
			}
			Collections.sort(res.plans, new Comparator<MKTransitRoutePlan>() {
				public int compare(MKTransitRoutePlan p1, MKTransitRoutePlan p2) {
					int lines = p1.getNumLines() - p2.getNumLines();
					return lines != 0 ? lines : p1.distance - p2.distance;
				}
			});
		}
		mHandler.post(new Runnable() {
			public void run() {
				boolean found = res.plans.size() > 0;
				mListener.onGetTransitRouteResult(found ? res : null, found ? 0 : ERROR_NOT_FOUND);
			}
		});
		return 0;
	}

	private MKPoiInfo nearestStop(GeoPoint pt) {
		MKPoiInfo nearest = null;
		for (List<MKPoiInfo> line : mLines)
			for (MKPoiInfo stop : line)
				if (nearest == null || distance(pt, stop.pt) < distance(pt, nearest.pt))
					nearest = stop;
		return nearest;
	}

	/** Rides lines[k] from stops[k] to stops[k + 1], with a walk before each ride and to the end. */
	private MKTransitRoutePlan plan(GeoPoint from, GeoPoint to, int[] lines, MKPoiInfo... stops) {
		MKTransitRoutePlan plan = new MKTransitRoutePlan();
		GeoPoint walkFrom = from;
		for (int k = 0; k < lines.length; k++) {
			List<MKPoiInfo> stopsOfLine = mLines.get(lines[k]);
			int i = stopsOfLine.indexOf(stops[k]);
			int j = stopsOfLine.indexOf(stops[k + 1]);
			plan.routes.add(new MKRoute(walkFrom, stops[k].pt));
			MKLine line = new MKLine();
			line.title = mTitles.get(lines[k]);
			line.getOnStop = stops[k];
			line.getOffStop = stops[k + 1];
			line.numViaStops = Math.abs(j - i);
			for (int x = Math.min(i, j); x < Math.max(i, j); x++)
				plan.distance += distance(stopsOfLine.get(x).pt, stopsOfLine.get(x + 1).pt);
			plan.lines.add(line);
			walkFrom = stops[k + 1].pt;
		}
		plan.routes.add(new MKRoute(walkFrom, to));
		for (MKRoute walk : plan.routes)
			plan.distance += walk.getDistance();
		return plan;
	}

	/** Metres between two points (flat-earth approximation, fine within a city). */
	static int distance(GeoPoint a, GeoPoint b) {
		double lat = Math.toRadians((a.getLatitudeE6() + b.getLatitudeE6()) / 2e6);
		double dx = (a.getLongitudeE6() - b.getLongitudeE6()) / 1e6 * Math.cos(lat);
		double dy = (a.getLatitudeE6() - b.getLatitudeE6()) / 1e6;
		return (int) Math.round(Math.sqrt(dx * dx + dy * dy) * 111195);
	}
}
