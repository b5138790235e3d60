/*
 * Stores a map position as two integer coordinates in the degrees-times-a-million form used by
 * Baidu's GeoPoint, and converts to and from that type.
 */
package mitaza.entity;

import com.baidu.mapapi.GeoPoint;

public class GPoint {
	private int LatitudeE6;
	private int LongitudeE6;
	public int getLatitudeE6() {
		return LatitudeE6;
	}
	public void setLatitudeE6(int latitudeE6) {
		LatitudeE6 = latitudeE6;
	}
	public int getLongitudeE6() {
		return LongitudeE6;
	}
	public void setLongitudeE6(int longitudeE6) {
		LongitudeE6 = longitudeE6;
	}
	public GPoint(){
	}
	public GPoint(GeoPoint point) {
		super();
		LatitudeE6 = point.getLatitudeE6();
		LongitudeE6 = point.getLongitudeE6();
	}
	/**
	 * Builds a new GeoPoint on each call from the two stored integers.
	 */
	public GeoPoint getGeoPoint(){
		GeoPoint point = new GeoPoint(LatitudeE6, LongitudeE6);
		return point;		
	}
}
