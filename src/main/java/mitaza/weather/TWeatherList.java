/*
 * Holds TWeather entries in order; getWeather returns null, not an exception, for an index at or
 * past the end.
 */
package mitaza.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气列表
 */
public class TWeatherList {

	public List<TWeather> weathers = new ArrayList<TWeather>();

	public TWeather getWeather(int index) {
		return index < weathers.size() ? weathers.get(index) : null;
	}
}
