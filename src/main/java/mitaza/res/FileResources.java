/*
 * Names the app's data files as paths that begin with a slash and are appended to getFilesDir(),
 * the way BusRouteTest builds the HISTORY file.
 */
package mitaza.res;

/**
 * 本地文件路径，接在 getFilesDir() 之后
 */
public class FileResources {
	public static final String FILE_USERINFO = "/user.dat";
	public static final String FILE_AD = "/data/ad.dat";
	public static final String FILE_WEATHER = "/weather.dat";
	public static final String HISTORY = "/history.dat";
}
