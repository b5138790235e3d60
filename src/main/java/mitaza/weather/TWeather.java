/*
 * Holds one city's weather: a Loc with the city name and an array of Day records whose text fields
 * stay "--" until set.
 */
package mitaza.weather;

/**
 * 一个城市的天气，dayArray 按日期排列
 */
public class TWeather {

	public Loc iLoc = new Loc();
	public Day[] dayArray;

	public static class Loc {
		public String city;
	}

	// 一天的天气，图标为 SResources.img_t 的下标，未知值为 "--"
	public static class Day {
		public int dIcon;
		public int nIcon;
		public String dTianqi = "--";
		public String nTianqi = "--";
		public String hi = "--";
		public String low = "--";
	}
}
