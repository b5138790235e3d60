/*
 * Holds the marker items of a map overlay in a list. addOverlay appends an item and calls
 * populate, so the base ItemizedOverlay reads the count again through size and each item through
 * createItem.
 */
package mitaza.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * 地图上的标注图层：MapAct 在这里放上要看的地点
 */
public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	/**
	 * The context argument is not stored.
	 */
	public MapItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
