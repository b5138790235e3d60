/*
 * Keeps global settings and shared state in static fields: server paths, client and device
 * identity strings, the current user, the located city, and search state for trains and flights.
 * The non-final fields are written and read by other screens, so their values persist across
 * activities only while the process lives. The constant arrays map list positions to labels and
 * drawables.
 */
package mitaza.res;

import mitaza.activity.R;
import mitaza.entity.UserInfo;

/**
 * 全局配置及共享数据
 */
public class SResources {

	// 服务器
	public static final String HOST_NAME = "http://txk.mitaza.cn";
	/**
	 * Each path begins with a slash so that it joins HOST_NAME by plain concatenation, as UiUtils
	 * does.
	 */
	public static final String LINK_KEuLoginFindUserUrl = "/trans/user/finduser.html";
	public static final String LINK_WEATHER = "/trans/weather/weather.html";
	public static final String LINK_AD = "/trans/ad/ad.html";
	public static final String LINK_TAOBAO_WEATHER = "http://m.taobao.com/weather.htm";
	public static final String HEADER_NewVersion = "X_NewVersion";

	// 客户端信息
	public static String K_VERSION = "1.0";
	public static String K_CHANNEL = "";
	public static String TTID = "";
	public static String PHONE_IMEI = "";
	public static String PHONE_IMSI = "";
	public static String X_newVersion = "";

	// 用户
	public static String CurUserName = "";
	public static String gender = "";
	public static UserInfo userinfo;
	public static String systemTime = "";

	// 定位城市
	public static String LOCATIONCITY = "";
	/**
	 * Unlike LOCATIONCITY, the id starts as null and the coordinates start at 0.0 until something
	 * sets them.
	 */
	public static String LOCATIONCITYID;
	public static double LOCATIONCITYLAT;
	public static double LOCATIONCITYLNG;
	public static boolean isLocationChanged = false;

	// 火车站站查询
	public static String chufa = "";
	public static String daoda = "";
	public static int currentpage;
	public static int pagecount;

	// 航班动态
	public static String fromCity = "";
	public static String endCity = "";

	// 机票
	public static int flightNum;
	public static int flightBackNum;
	public static String flightDetailUrl = "";
	public static int id_sort = 0;
	public static int id_time = 0;
	public static int id_back_sort = 0;
	public static int id_back_time = 0;
	/**
	 * Each array has four entries, so an index into either one runs from 0 to 3.
	 */
	public static final String[] flight_time = { "全天", "上午", "下午", "晚上" };
	public static final String[] flight_sort = { "价格从低到高", "价格从高到低", "起飞时间从早到晚", "起飞时间从晚到早" };

	// 航空公司代码及标志
	public static final String[] flight_logo = { "CA", "MU", "CZ", "HU", "ZH", "3U", "FM", "MF", "SC", "KN" };
	public static final int[] img_logo = { R.drawable.logo_ca, R.drawable.logo_mu, R.drawable.logo_cz,
			R.drawable.logo_hu, R.drawable.logo_zh, R.drawable.logo_3u, R.drawable.logo_fm,
			R.drawable.logo_mf, R.drawable.logo_sc, R.drawable.logo_kn };

	// 天气图标
	public static final int[] img_t = { R.drawable.weather_0, R.drawable.weather_1, R.drawable.weather_2,
			R.drawable.weather_3, R.drawable.weather_4, R.drawable.weather_5, R.drawable.weather_6,
			R.drawable.weather_7, R.drawable.weather_8, R.drawable.weather_9 };
}
