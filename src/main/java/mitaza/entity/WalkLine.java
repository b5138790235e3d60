/*
 * Holds one walking leg of a route: its distance and start and end points, filled from a Baidu
 * MKRoute or through the setters.
 */
package mitaza.entity;

import com.baidu.mapapi.MKRoute;

public class WalkLine {
	private int distance;
	private GPoint startPoint;
	private GPoint endPoint;
	public WalkLine(){
		
	}
	/**
	 * Reads the route's distance and turns its start and end GeoPoints into GPoints, each read
	 * through getLatitudeE6 and getLongitudeE6.
	 */
	@SuppressWarnings("static-access")
	public WalkLine(MKRoute route) {
		distance = route.getDistance();
		startPoint = new GPoint(route.getStart());
		endPoint = new GPoint(route.getEnd());
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public GPoint getStartPoint() {
		return startPoint;
	}
	public void setStartPoint(GPoint startPoint) {
		this.startPoint = startPoint;
	}
	public GPoint getEndPoint() {
		return endPoint;
	}
	public void setEndPoint(GPoint endPoint) {
		this.endPoint = endPoint;
	}
}
