/*
 * Holds one transit leg of a route: its title, number of via stops, and the stops where riders get
 * on and off. The SDK-based constructor fills it from a Baidu MKLine; the empty constructor and
 * setters let it be filled field by field instead.
 */
package mitaza.entity;

import com.baidu.mapapi.MKLine;

public class BusLine {
	private int numSteps;
	private String title;
	private PointInfo getOnPoint;
	private PointInfo getOffPoint;
	public BusLine(){
		
	}
	public int getNumSteps() {
		return numSteps;
	}
	public void setNumSteps(int numSteps) {
		this.numSteps = numSteps;
	}
	
	public PointInfo getGetOnPoint() {
		return getOnPoint;
	}
	public void setGetOnPoint(PointInfo getOnPoint) {
		this.getOnPoint = getOnPoint;
	}
	public PointInfo getGetOffPoint() {
		return getOffPoint;
	}
	public void setGetOffPoint(PointInfo getOffPoint) {
		this.getOffPoint = getOffPoint;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Takes the via-stop count and title from the line and wraps its get-on and get-off stops in
	 * PointInfo, which turns each stop's point into a GPoint.
	 */
	@SuppressWarnings("static-access")
	public BusLine(MKLine line) {
		super();
		numSteps = line.getNumViaStops();
		title = line.getTitle();
		getOnPoint = new PointInfo(line.getGetOnStop());
		getOffPoint = new PointInfo(line.getGetOffStop());
	}
}
