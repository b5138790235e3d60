// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

/** n bus rides with n + 1 walks: one before each ride and one to the end. */
public class MKTransitRoutePlan {
	final List<MKLine> lines = new ArrayList<MKLine>();
	final List<MKRoute> routes = new ArrayList<MKRoute>();
	int distance;

	public int getDistance() {
		return distance;
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}

	public int getNumRoute() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
