/*
 * Carries app-wide state: the HomeEngine shared between Home and TrainListAct, plus fields for the
 * map manager and its key. MyGeneralListener only logs the network and permission error codes that
 * the map engine reports.
 */
package mitaza.activity;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import mitaza.functionEngine.HomeEngine;

/**
 * 应用：保存共用的 HomeEngine 和地图管理器
 */
public class MitazaApplication extends Application {

	/**
	 * Set by Home.initEngine; TrainListAct reads it and builds its own engine when it is still
	 * null.
	 */
	private HomeEngine homeEngine;

	// 地图管理器及其授权 key(未申请，为空)
	public BMapManager mBMapMan = null;
	public String mStrKey = "";

	public HomeEngine getHomeEngine() {
		return homeEngine;
	}

	public void setHomeEngine(HomeEngine homeEngine) {
		this.homeEngine = homeEngine;
	}

	// 地图引擎的网络及授权出错通知
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.e("BMapManager", "network error: " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.e("BMapManager", "permission error: " + iError);
		}
	}
}
