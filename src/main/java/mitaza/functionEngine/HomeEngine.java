/*
 * Runs the home screen's network lookups for weather, ads, train numbers, station-to-station
 * trains, flight searches, flight details and flight status. It keeps the parsed results in public
 * fields for screens to read. Each request method builds a query and passes HttpEngine a what code
 * together with the private UIHandler. handleMessage then switches on that code, parses the reply
 * bytes, updates the matching field and sends an empty message with a result code to observer
 * handlers looked up by string key. Several replies go to a key stored in a field when the request
 * was made, so a later request of the same kind redirects the earlier reply.
 */
package mitaza.functionEngine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import mitaza.engine.FileEngine;
import mitaza.engine.HttpEngine;
import mitaza.entity.FlightNews;
import mitaza.entity.TAdList;
import mitaza.entity.TFlight;
import mitaza.entity.TrainInfo;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;
import mitaza.weather.TWeather;
import mitaza.weather.TWeatherList;
import mitaza.xmlParsing.FlightNewParser;
import mitaza.xmlParsing.FlightParser;
import mitaza.xmlParsing.StationSearchXMLParser;
import mitaza.xmlParsing.TAdXmlParser;
import mitaza.xmlParsing.TrainNumXMLParser;
import mitaza.xmlParsing.WeatherXmlParser;

public class HomeEngine {

	private Context		m_context;
	/**
	 * Absolute path of the app's files directory; the downloaded weather reply is written under
	 * it.
	 */
	public String		m_datadir;
	/**
	 * Observer handlers by screen key; UIHandler looks keys up here after each reply and skips any
	 * key with no handler registered.
	 */
	private HashMap<String, Handler> mObserverList;
	public String		refund[];
	public List<TAdList> mADList;
	/**
	 * The string constants below are the observer keys used with setObserver and when routing
	 * replies.
	 */
	public static final String HISTORY				 = "history";
	public static final String HOMEHANDLER			 = "homepageact";
	public static final String AVIATION				 = "aviation";
	public static final String TRAIN_LIST			 = "trainlist";
	public static final String TRAIN_INFO			 = "traininfo";
	public static final String FLIGHT_SEARCH		 = "flight_search";
	public static final String MYCENTER				 = "mycenter";
	public static final String FLIGHT_SEARCH_BACK	 = "flight_search_back";
	public static final String FLIGHT_DETAIL	 	 = "flight_detail";
	public static final String FLIGHT_NEW	 	 	 = "flight_new";
	public static final int FUNENGINE_HOME_ID		=10;
	
	private final int HOMEBULLETINNUM=5;
	private Handler handler;
	/**
	 * trainType, searchType and searchBackType hold the observer key given to the last request of
	 * each kind; a reply goes to whatever key is stored when it arrives.
	 */
	public String 	trainType="";
	public String 	searchType="";
	public String   searchBackType;
	/**
	 * 1 routes the next detail reply to flight, 2 to rtnFlight; set by getFlightDetail.
	 */
	public int 		flightType;
	/**
	 * Station-to-station results; a first-page reply replaces them and later pages are appended.
	 */
	public List<TrainInfo> infoList;
	public TrainInfo	trainInfo;
	/**
	 * Outbound and return flight search results, filled by the flight search cases of UIHandler.
	 */
	public List<TFlight> fList;
	public List<TFlight> fListBack;
	/**
	 * Flight status results, replaced only by a reply that parses to at least one row.
	 */
	public List<FlightNews> newList;
	/**
	 * Outbound and return flight details; a return detail counts as loaded only while flight is
	 * also set.
	 */
	public TFlight  flight;
	public TFlight  rtnFlight;
	
	/**
	 * Each code serves both as the what of a request and as the what sent to observers once the
	 * reply is handled.
	 */
	public static final int MSGWHAT_WEATHER    	= 1;
	public static final int MSGWHAT_CC    			= 2;
	public static final int MSGWHAT_ZZ    			= 3;
	public static final int MSGWHAT_ZZ_MORE    		= 4;
	public static final int MSGWHAT_FLIGHT_SEARCH   = 5;
	public static final int MSGWHAT_FLIGHT_DETAIL   = 6;
	public static final int MSGWHAT_FLIGHT_STATUS_SEARCHNUM   = 7;
	public static final int MSGWHAT_FLIGHT_STATUS_SEARCH   = 8;
	public static final int MSGWHAT_AD   			= 9;
	public static final int MSGWHAT_FLIGHT_DETAIL_ERROR   = 10;
	public static final int MSGWHAT_FLIGHT_STATUS_SEARCHNUM_NULL  = 12;
	public static final int MSGWHAT_FLIGHT_SEARCH_MORE   = 13;
	/**
	 * Internal code posted by initWeather so cached weather is announced from the handler's
	 * thread; observers themselves receive MSGWHAT_WEATHER.
	 */
	private static final int	INIT_WEATHER		=  11;
	
	/**
	 * Flights per page in both flight search queries.
	 */
	public static final int ONEPAGE = 10;
	public static final int REFRESH_SPECIAL_HOTEL = 20;
	public static boolean isResreshSpecial = false;
	
	
	/**
	 * First entry of the last weather list parsed, from the cache file or a download.
	 */
	public TWeather 	weather;


	/**
	 * 构造函数
	 */
	public HomeEngine(Context context) {
		
		m_context = context;
		m_datadir = m_context.getFilesDir().getAbsolutePath();
		mObserverList = new HashMap<String, Handler>();
		refund = new String[2];
		mADList = new ArrayList<TAdList>();
		// The no-argument Handler binds to the Looper of the constructing thread, so the engine
		// must be built on a thread with a Looper, and every reply case, including the list
		// updates, runs on that thread.
		handler = new UIHandler();
		infoList= new ArrayList<TrainInfo>();
		trainInfo=new TrainInfo();
		fList=new ArrayList<TFlight>();
		fListBack=new ArrayList<TFlight>();
		newList=new ArrayList<FlightNews>();
	}

	// 注册监听者
	public void setObserver(String handlerKey, Handler handler) {

		// An existing key is never replaced: registering again under the same key is ignored until
		// removeObserver drops it; empty keys and null handlers are ignored too.
		if (handlerKey != null && handlerKey.length() >= 1 && handler != null
				&& !mObserverList.containsKey(handlerKey)) {

			mObserverList.put(handlerKey, handler);
		}
	}

	// 注销监听者
	public void removeObserver(String handlerKey) {

		if (mObserverList != null && handlerKey != null) {

			mObserverList.remove(handlerKey);
		}
	}
	/**
	 * 加载车次数据
	 */
	public void getSearchCC(Context context, String checi, String type){
		// Stored before the request so the MSGWHAT_CC case notifies this key.
		trainType = type;
		String link = "http://search.huochepiao.com/wap/cc/?charset=utf-8&checi="+checi+"&email=";
		HttpEngine.getHttpEngine().begineGet(link, MSGWHAT_CC, handler,context, true,60L);
	}
	/**
	 * 加载站站查询
	 */
	public void getSearchZZ(Context context, String chufa, String daoda){
		
		try {
			String chufa2 = "";
			String daoda2 = "";
			// Null or empty station names become empty parameters; others are percent-encoded from
			// their GB2312 bytes.
			if(chufa!=null&&chufa.length()>0){
				 chufa2 = URLEncoder.encode(chufa,"gb2312");
			}
			if(daoda!=null&&daoda.length()>0){
				 daoda2 = URLEncoder.encode(daoda,"gb2312");
			}
					
					
			String link = "http://search.huochepiao.com/wap/zz/?charset=UTF-8&chufa="+chufa2+"&daoda="+daoda2+"&page=1&pagesize=10";
			// Always asks for page 1 of 10 rows; the MSGWHAT_ZZ case replaces infoList with the
			// result.
			HttpEngine.getHttpEngine().begineGet(link, MSGWHAT_ZZ, handler,context, true);
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}
	}
	/**
	 * 站站查询加载更多
	 */
	public void getSearchZZMore(Context context, String chufa, String daoda, int page){
		
		try {
			String chufa2 = "";
			String daoda2 = "";
			if(chufa!=null&&chufa.length()>0){
				 chufa2 = URLEncoder.encode(chufa,"gb2312");
			}
			if(daoda!=null&&daoda.length()>0){
				 daoda2 = URLEncoder.encode(daoda,"gb2312");
			}
					
					
			// Same query as getSearchZZ but with the given page; the MSGWHAT_ZZ_MORE case appends
			// the reply.
			String link = "http://search.huochepiao.com/wap/zz/?charset=UTF-8&chufa="+chufa2+"&daoda="+daoda2+"&page="+page+"&pagesize=10";
			HttpEngine.getHttpEngine().begineGet(link, MSGWHAT_ZZ_MORE, handler,context, true);
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}
	}
	/**
	 * 查询航班数据
	 */
	public void getSearchFlight(Context context, String fromCity, String toCity, String time,String type){
		// Key for the MSGWHAT_FLIGHT_SEARCH reply; FLIGHT_DETAIL sends the results to fListBack,
		// any other key to fList.
		searchType = type;
		String url = "http://jp.m.taobao.com/flight_search_result.htm?fcity="+fromCity+"&tcity="+toCity+"&sdate="+time+"&ps="+ONEPAGE+"&p=1&ttid="+SResources.TTID;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_FLIGHT_SEARCH, handler,context, true);
	}
	/**
	 * 查询航班数据更多
	 */
	public void getSearchFlightMore(Context context, String fromCity, String toCity, String time,int page,String type){
		// Key for the MSGWHAT_FLIGHT_SEARCH_MORE reply, which also picks the list to append to.
		searchBackType = type;
		String url = "http://jp.m.taobao.com/flight_search_result.htm?fcity="+fromCity+"&tcity="+toCity+"&sdate="+time+"&ps="+ONEPAGE+"&p="+page+"&ttid="+SResources.TTID;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_FLIGHT_SEARCH_MORE, handler,context, true);
	}
	/**
	 * 查询航班详情
	 */
	public void getFlightDetail(Context context, String url, int type){
		// Set even when url is null or empty and nothing is requested.
		flightType = type;
		if(url!=null&&url.length()>0){
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_FLIGHT_DETAIL, handler,context, true);
		}
	}
	/**
	 * 通过航班号查询航班动态
	 */
	public void getFlightStatusForNum(Context context, String flightNum){
		String url = "http://m.veryzhun.com/flightstatus/searchnum.asp";
		// Sent as a UTF-8 form body; an empty result list yields
		// MSGWHAT_FLIGHT_STATUS_SEARCHNUM_NULL to the FLIGHT_NEW observer.
		String params = "flightNum="+flightNum;
		try {
			byte[] data = params.getBytes("UTF-8");
			HttpEngine.getHttpEngine().beginePostPiaowu(url, data, MSGWHAT_FLIGHT_STATUS_SEARCHNUM, handler,context, true);
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}
	}
	/**
	 * 通过始发地查询航班动态
	 */
	public void getFlightStatusForCity(Context context, String fromCity, String toCity){
		String url = "http://m.veryzhun.com/flightstatus/search.asp";
		// Same body encoding and empty-result handling as getFlightStatusForNum, but the reply is
		// parsed by city.
		String params = "fafrom="+fromCity+"&fato="+toCity;
		try {
			byte[] data = params.getBytes("UTF-8");
			HttpEngine.getHttpEngine().beginePostPiaowu(url, data, MSGWHAT_FLIGHT_STATUS_SEARCH, handler,context, true);
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
			}
	}
	/**
	 * 航班按起飞时段筛选，再按价格或时间排序
	 */
	public void sort(List<TFlight> list,List<TFlight> fList, int sortOrder,int time){
		// Filters list by departure band into fList, then sorts fList in place; list and fList
		// must be different objects, because fList is cleared before list is read.
		if(fList == null){
			fList = new ArrayList<TFlight>();
		}
		fList.clear();
		if(list!=null){
			// Band edges in minutes are 360, 720, 1140 and 1440. A flight leaving at 13:05 gives
			// 785, which falls in band 2 since 720 ≤ 785 < 1140; one at 0:30 gives 30 and falls in
			// band 3.
			int timeA = timeToMinutes("6:00");
			int timeB = timeToMinutes("12:00");
			int timeC = timeToMinutes("19:00");
			int timeD = timeToMinutes("24:00");
			// time 0 keeps every flight, 1 morning, 2 afternoon, 3 evening plus early morning; any
			// other value leaves fList empty. A band takes the flights leaving from its first minute
			// on, so 6:00, 12:00 and 19:00 each open one.
			if(time == 0){
				fList.addAll(list);
			}else if(time == 1){//上午
				for(TFlight f : list){
					int s = timeToMinutes(f.start);
					if(s>=timeA&&s<timeB){
						fList.add(f);
					}
				}
			}else if(time == 2){//下午
				for(TFlight f : list){
					int s = timeToMinutes(f.start);
					if(s>=timeB&&s<timeC){
						fList.add(f);
					}
				}
			}else if(time == 3){//晚上及凌晨
				for(TFlight f : list){
					int s = timeToMinutes(f.start);
					// The upper test is inclusive, so a start of 24:00 (1440) still lands in band
					// 3.
					if((s>=timeC&&s<=timeD)||(s>=0&&s<timeA)){
						fList.add(f);
					}
				}
			}
			
			// sortOrder 0 sorts by price ascending, 1 by price descending, 2 by departure ascending, 3 by
			// departure descending; any other value falls back to price ascending.
			Collections.sort(fList, new Comparator<TFlight>(){  
	    		public int compare(TFlight f1, TFlight f2) {  
	    			int i1 = UiUtils.str2int(f1.price);
	    			int i2 = UiUtils.str2int(f2.price);
	    			String s1 = f1.start;
	    			String s2 = f2.start;
	    			int t1 = timeToMinutes(s1);
	    			int t2 = timeToMinutes(s2);
	    			int result=0;
	    			if(sortOrder == 0){
	    				result = i1-i2;
	    			}else if(sortOrder == 1){
	    				result =i2-i1;
	    			}else if(sortOrder == 2){
	    				result = t1-t2;
	    			}else if(sortOrder == 3){
	    				result = t2-t1;
	    			}else{
	    				result = i1-i2;
	    			}
	    			return result;
	    		}  
	    	});
		}
	}
	/**
	 * Turns "H:MM" into minutes after midnight, e.g. "7:30" gives 7 × 60 + 30 = 450. time must not
	 * be null; a string with no colon, or with the colon first, returns 0 and so filters and sorts
	 * as midnight.
	 */
	public int timeToMinutes(String time){	
		int h = 0;
		int m = 0;
		int index = time.indexOf(":");
		if(index>0){
			h = UiUtils.str2int(time.substring(0,index));
			m = UiUtils.str2int(time.substring(index+1));
		}
		return h*60+m;
	}
	/**
	 * 下载广告
	 */
	public void downloadAd(){
		// The reply is handled by the MSGWHAT_AD case, which replaces mADList and rewrites the ad
		// file.
		String url = SResources.HOST_NAME + SResources.LINK_AD;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_AD, handler,m_context, false);
	}
	/**
	 * Downloads only when the cached ad file is missing or empty; the cached file is not parsed
	 * here, so mADList is filled only by a download reply.
	 */
	public void initAd(){
		String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
		String adstring = FileEngine.read(filepath);
		if(adstring==null || adstring.length() <=0 ){
			downloadAd();
		}
	}
	/**
	 * 初始化天气
	 */
	public void initWeather(){
		String filepath = m_context.getFilesDir() + FileResources.FILE_WEATHER;
		String weatherstring = FileEngine.read(filepath);
		TWeatherList temweatherlist = null;
		if(weatherstring!=null && weatherstring.length() >0){
			// getBytes here uses the platform default charset.
			InputStream in = new ByteArrayInputStream(weatherstring.getBytes());
			try {
				temweatherlist = new WeatherXmlParser()
						.loadWeatherList(in);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
			
				e.printStackTrace();
			}
			if(temweatherlist!=null){
				weather = temweatherlist.getWeather(0);
				// Going through the engine's own handler means observers hear of cached weather on
				// the handler's thread, after this call returns.
				Message msg = Message.obtain();
				msg.what = INIT_WEATHER;
				handler.sendMessage(msg);
			}
		}
		// A download follows when FileEngine reports the file out of date for the value 3, when
		// the cache was missing or did not parse, or when SResources.isLocationChanged is set;
		// weather already loaded from the cache is replaced once the reply arrives.
		if (FileEngine.isOutDate(filepath, 3) || (temweatherlist == null)||SResources.isLocationChanged) {
			downloadWeather();
		}
		
	}
	// 下载天气
	public void downloadWeather() {
		String url = SResources.HOST_NAME + SResources.LINK_WEATHER;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_WEATHER, handler,
				m_context, false);
	}
	
	
	/**
	 * 处理handler信息的控制部件
	 */
	private final class UIHandler extends Handler {

		/**
		 * Each reply case reads success from the "done" boolean in the message data and the reply
		 * bytes from index 1 of the Object[] in msg.obj; a false flag ends the case with no notice
		 * to observers.
		 */
		public void handleMessage(Message msg) {
			Handler tHandler = null;
			Handler tHandler_avi = null;
			Handler tHandler_his = null;
			Handler tHandler_my = null;
			switch (msg.what) {
			// Cached weather is announced to the home and my-center screens only, not to AVIATION.
			case INIT_WEATHER:
				tHandler = mObserverList.get(HOMEHANDLER);
				if (tHandler != null) {

					tHandler.sendEmptyMessage(MSGWHAT_WEATHER);

				}
				tHandler_my = mObserverList.get(MYCENTER);
				if (tHandler_my != null) {

					tHandler_my.sendEmptyMessage(MSGWHAT_WEATHER);

				}
				break;
			case MSGWHAT_WEATHER:
				boolean success = msg.getData().getBoolean("done");
				if (success) {
					byte[] bt1 = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);
					TWeatherList temweatherlist = null;
					try {
						temweatherlist = new WeatherXmlParser()
								.loadWeatherList(is);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					// Only a reply that parses is written to the weather cache, so a bad reply
					// does not overwrite the file; observers are notified either way.
					if(temweatherlist!=null){
						weather = temweatherlist.getWeather(0);
						FileEngine.writebytes(m_datadir
								+ FileResources.FILE_WEATHER, bt1);
					}
					tHandler = mObserverList.get(HOMEHANDLER);
					if (tHandler != null) {

						tHandler.sendEmptyMessage(MSGWHAT_WEATHER);

					}
					tHandler_avi = mObserverList.get(AVIATION);
					if (tHandler_avi != null) {

						tHandler_avi.sendEmptyMessage(MSGWHAT_WEATHER);

					}
					tHandler_my = mObserverList.get(MYCENTER);
					if (tHandler_my != null) {

						tHandler_my.sendEmptyMessage(MSGWHAT_WEATHER);

					}
					
				}
				break;
			case MSGWHAT_CC:
				boolean done = msg.getData().getBoolean("done");
				if (done) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if(data!=null&&data.length > 0){
						InputStream in = new ByteArrayInputStream(data);
						TrainInfo temInfo = new TrainNumXMLParser()
							.getTrainInfo(in);
						// A reply that does not parse leaves the previous trainInfo in place but
						// still notifies the observer.
						if(temInfo != null)
						{
							trainInfo = temInfo;
						}
						tHandler = mObserverList.get(trainType);
						if (tHandler != null) {

							tHandler.sendEmptyMessage(MSGWHAT_CC);

						}
					}
				}
				break;
			case MSGWHAT_ZZ:
				boolean done_zz = msg.getData().getBoolean("done");
				if (done_zz) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if(data!=null&&data.length > 0){
						// Cleared only when the reply has data; HOMEHANDLER and HISTORY are
						// notified even for an empty reply.
						infoList.clear();
						InputStream in = new ByteArrayInputStream(data);
						List<TrainInfo> temList = new StationSearchXMLParser().getStationList(in);
						if(temList !=null && temList.size() > 0 )
						{
							infoList.addAll(temList);
						}
					}
					tHandler = mObserverList.get(HOMEHANDLER);
					if (tHandler != null) {

						tHandler.sendEmptyMessage(MSGWHAT_ZZ);

					}
					
					tHandler_his = mObserverList.get(HISTORY);
					if (tHandler_his != null) {

						tHandler_his.sendEmptyMessage(MSGWHAT_ZZ);

					}
				}
				break;
			case MSGWHAT_ZZ_MORE:
				boolean done_zz_more = msg.getData().getBoolean("done");
				if (done_zz_more) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if(data!=null&&data.length > 0){
						InputStream in = new ByteArrayInputStream(data);
						List<TrainInfo> temList = new StationSearchXMLParser().getStationList(in);
						if(temList !=null && temList.size() > 0 )
						{
							int temlast = temList.size()-1;
							int infolast = infoList.size() -1;
							// A page whose last train number equals the current list's last is
							// treated as already loaded and not appended, so a repeated page adds
							// no duplicates.
							if(!temList.get(temlast).checi.equals(infoList.get(infolast).checi)){
								infoList.addAll(temList);
							}
						}
					}
					tHandler = mObserverList.get(TRAIN_LIST);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_ZZ_MORE);
					}
				}
				break;
			case MSGWHAT_FLIGHT_SEARCH_MORE:
				boolean done_fl_more = msg.getData().getBoolean("done");
				if (done_fl_more) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if(data!=null&&data.length > 0){
						List<TFlight> temList = new FlightParser().getSearchFlight(data,m_context);
						if(temList !=null && temList.size() > 0 )
						{
							// Any other stored key receives the notice with nothing appended.
							if(searchBackType.equals(FLIGHT_SEARCH))
							{
								fList.addAll(temList);
							}else
							if(searchBackType.equals(FLIGHT_SEARCH_BACK))
							{
								fListBack.addAll(temList);
							}
						}
						tHandler = mObserverList.get(searchBackType);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_SEARCH_MORE);
						}
					}
				}
				break;
			case MSGWHAT_FLIGHT_SEARCH:
				boolean done_fl = msg.getData().getBoolean("done");
				if (done_fl) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if(data!=null&&data.length > 0){
						FlightParser parser = new FlightParser();
						List<TFlight> temList = parser.getSearchFlight(data,m_context);
						// FLIGHT_DETAIL as the search key marks the return leg: getFlightNum's
						// value goes to SResources.flightBackNum and the list to fListBack.
						if(searchType.equals(FLIGHT_DETAIL)){
							SResources.flightBackNum = parser.getFlightNum(data,m_context);
							fListBack.clear();
							if(temList !=null && temList.size() > 0 )
							{
								fListBack.addAll(temList);
							}
						}else{
							SResources.flightNum = parser.getFlightNum(data,m_context);
							fList.clear();
							if(temList !=null && temList.size() > 0 )
							{
								fList.addAll(temList);
							}
						}
						tHandler = mObserverList.get(searchType);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_SEARCH);
						}
					}
				}
				break;
			case MSGWHAT_FLIGHT_DETAIL:
				boolean detailFl_detail = msg.getData().getBoolean("done");
				if (detailFl_detail) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if(data!=null&&data.length > 0){
						
						// Detail replies with a flightType other than 1 or 2 are dropped without a
						// notice.
						if(flightType == 1){
							flight = new FlightParser().getFlightDetail(data,m_context);
							if(flight!=null){
								tHandler = mObserverList.get(FLIGHT_SEARCH);
								if (tHandler != null) {
									tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_DETAIL);
								}
							}else{
								tHandler = mObserverList.get(FLIGHT_SEARCH);
								if (tHandler != null) {
									tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_DETAIL_ERROR);
								}
							}
						}else if( flightType == 2){
							rtnFlight = new FlightParser().getFlightDetail(data,m_context);
							// The return detail counts as loaded only when the outbound flight is
							// already set, so the outbound detail must be fetched first.
							if(flight!=null&&rtnFlight!=null){
								tHandler = mObserverList.get(FLIGHT_SEARCH_BACK);
								if (tHandler != null) {
									tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_DETAIL);
								}
							}else{
								tHandler = mObserverList.get(FLIGHT_SEARCH_BACK);
								if (tHandler != null) {
									tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_DETAIL_ERROR);
								}
							}
						}
					}
				}
				break;
			case MSGWHAT_FLIGHT_STATUS_SEARCHNUM:
				boolean status_fl = msg.getData().getBoolean("done");
				if (status_fl) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if(data!=null&&data.length > 0){
						List<FlightNews> temList = new FlightNewParser().getSearchNum(data,m_context);
						// newList keeps its old rows when the reply parses to none.
						if(temList !=null && temList.size() > 0 )
						{
							newList.clear();
							newList.addAll(temList);
							tHandler = mObserverList.get(FLIGHT_NEW);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_STATUS_SEARCHNUM);
							}
						}else{
							tHandler = mObserverList.get(FLIGHT_NEW);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_STATUS_SEARCHNUM_NULL);
							}
						}
					}
				}
				break;
			case MSGWHAT_FLIGHT_STATUS_SEARCH:
				boolean status_fl_ss = msg.getData().getBoolean("done");
				if (status_fl_ss) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if(data!=null&&data.length > 0){
						List<FlightNews> temList = new FlightNewParser().getSearchCity(data,m_context);
						if(temList !=null && temList.size() > 0 )
						{
							newList.clear();
							newList.addAll(temList);
							tHandler = mObserverList.get(FLIGHT_NEW);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_STATUS_SEARCH);
							}
						}else{
							tHandler = mObserverList.get(FLIGHT_NEW);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_FLIGHT_STATUS_SEARCHNUM_NULL);
							}
						}
					}
				}
				break;
			case MSGWHAT_AD:
				boolean adsuccess = msg.getData().getBoolean("done");
				if (adsuccess) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
						if(data!=null&&data.length > 0){
							InputStream in = new ByteArrayInputStream(data);
							List<TAdList> temList = new TAdXmlParser().getTAd(in);
							// mADList and the ad file change only for a reply that parses to at
							// least one ad; the home screen is notified for any non-empty reply.
							if(temList != null && temList.size() > 0)
							{
								mADList.clear();
								mADList.addAll(temList);
								String filepath = m_context.getFilesDir() + FileResources.FILE_AD;
								FileEngine.writebytes(filepath, data);
							}
							tHandler = mObserverList.get(HOMEHANDLER);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_AD);
							}
						}
				}
				break;
			default:
				break;
			}
		}
	}
}
