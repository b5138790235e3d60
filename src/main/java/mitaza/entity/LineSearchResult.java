/*
 * Collects one transit route plan: total distance, its bus legs as BusLine objects and its walking
 * legs as WalkLine objects, plus start and end names, points and a type string from the caller.
 * The plan-based constructor turns each SDK line and route into these entity types; the empty
 * constructor with setters lets the object be rebuilt field by field.
 */
package mitaza.entity;

import com.baidu.mapapi.MKTransitRoutePlan;

import java.util.ArrayList;
import java.util.List;

public class LineSearchResult {
	private int distance;
	private List<BusLine> buslines;
	private List<WalkLine> walkLines;	
	private String start;
	private String end;
	private String type;
	/**
	 * The start and end points are taken from the caller, not from the plan, so they may differ
	 * from the plan's own route ends.
	 */
	private GPoint sPoint;
	private GPoint ePoint;	
	public List<BusLine> getBuslines() {
		return buslines;
	}
	public void setBuslines(List<BusLine> buslines) {
		this.buslines = buslines;
	}
	public List<WalkLine> getWalkLines() {
		return walkLines;
	}
	public void setWalkLines(List<WalkLine> walkLines) {
		this.walkLines = walkLines;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public LineSearchResult() {
		
	}
	/**
	 * Reads the plan's distance, then walks its lines and routes by index into new lists; a plan
	 * with no lines or no routes gives empty lists rather than null.
	 */
	public LineSearchResult(MKTransitRoutePlan plan,	String start, GPoint sPoint,String end, GPoint ePoint, String type) {
		super();
		this.distance = plan.getDistance();
		List<BusLine> buslines = new ArrayList<BusLine>();
		// Each index from 0 to getNumLines() minus one gives one BusLine, so a plan with three
		// lines yields a three-element list in plan order.
		for (int i = 0; i < plan.getNumLines(); i++) {
			BusLine buslineForPlan = new BusLine(plan.getLine(i));
			buslines.add(buslineForPlan);
		}
		this.buslines = buslines;
		List<WalkLine> walkLines = new ArrayList<WalkLine>();
		// Walking routes are counted by getNumRoute(), separately from the bus lines, so the two
		// lists can differ in length.
		for (int i = 0; i < plan.getNumRoute(); i++) {
			WalkLine walkLine = new WalkLine(plan.getRoute(i));
			walkLines.add(walkLine);
		}
		this.walkLines = walkLines;
		this.start = start;
		this.end = end;
		this.type = type;
		this.sPoint = sPoint;
		this.ePoint = ePoint;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public GPoint getePoint() {
		return ePoint;
	}
	public void setePoint(GPoint ePoint) {
		this.ePoint = ePoint;
	}
	public GPoint getsPoint() {
		return sPoint;
	}
	public void setsPoint(GPoint sPoint) {
		this.sPoint = sPoint;
	}	
}
