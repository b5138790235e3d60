/*
 * Pairs a place name with its GPoint position, built either from a Baidu POI record or from given
 * values.
 */
package mitaza.entity;

import com.baidu.mapapi.MKPoiInfo;

public class PointInfo {
	private String name;
	private GPoint point;
	public PointInfo() {
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public GPoint getPoint() {
		return point;
	}
	public void setPoint(GPoint point) {
		this.point = point;
	}
	/**
	 * Reads the POI's public name and pt fields; pt goes through the GPoint constructor.
	 */
	@SuppressWarnings("static-access")
	public PointInfo(MKPoiInfo stop) {
		name = stop.name;
		point = new GPoint(stop.pt);
	}
	public PointInfo(GPoint gPoint, String name) {
		this.point = gPoint;
		this.name = name;
	}
}
