/*
 * Shows a local weather summary above an expandable list of business categories read from a
 * bundled XML asset, with a footer that starts a download through DownloadService. onCreate
 * creates the static engine and registers the handler as its observer, finds the views, asks the
 * engine to load weather, fills the list and registers a broadcast receiver. Weather can arrive
 * later: the engine's MSGWHAT_WEATHER message reaches the handler, which calls setWeather to
 * reread the engine's data. The receiver handles "isExist" broadcasts by showing a toast or
 * offering to install or re-download the file.
 */
package mitaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import mitaza.adapter.BusinessAdapter;
import mitaza.control.MBottomBar;
import mitaza.engine.ImageManager;
import mitaza.entity.Ad;
import mitaza.entity.BoboCategory;
import mitaza.functionEngine.ExtensionEngine;
import mitaza.res.SResources;
import mitaza.service.DownloadService;
import mitaza.tools.UiUtils;
import mitaza.weather.TWeather;
import mitaza.xmlParsing.BoboCategoryXmlParser;

public class ExtensionToBobo extends Activity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance and outlives this activity; onCreate replaces it
	 * with a new engine before initEngine runs.
	 */
	public static ExtensionEngine extensionEngine;
	
	private Button btn_back;
	private Button btn_right;
	private TextView txt_title;
	private TextView txt_city;
	private TextView txt_weather;
	private TextView txt_minNum;
	private TextView txt_maxNum;
	private ImageView img_t;
	private ExpandableListView expandList;
	private BusinessAdapter adapter;
	
	private List<BoboCategory> boboList;

	private TWeather weather;
	
	private LinearLayout lin_weather;
	
	private LinearLayout lin_morebobo;
	
	private View viewFooter;
	
	private ImageManager imageManager;
	
	private UpdateReceiver mReceiver;

	/**
	 * Set by the most recent broadcast and read only when the install button is clicked, so a
	 * newer broadcast arriving while the dialog is open changes which file is opened.
	 */
	String saveFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extension_bobo);
		extensionEngine = new ExtensionEngine(ExtensionToBobo.this);
		imageManager = new ImageManager(ExtensionToBobo.this);
		initEngine();
		weather = extensionEngine.weather;
		initControl();		
		// Runs after initControl because the weather result ends in setWeather, which writes into
		// the views found there.
		extensionEngine.initWeather();	
		initData();
		bindObserver();
	}
	
	/**
	 * unregisterReceiver throws if the receiver is not registered; mReceiver becomes non-null only
	 * in bindObserver, which onCreate always calls.
	 */
	public void unbindObserver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	private void bindObserver() {
		mReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("isExist");
		// From API 33 the export flag is accepted, and RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps away from this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

    private void initEngine(){
	    if(extensionEngine == null){
		    extensionEngine = new ExtensionEngine(this);
	    }
	    // onPause removes this observer and onResume calls initEngine again, so weather messages
	    // reach the handler only while the screen is in the foreground.
	    extensionEngine.setObserver(ExtensionEngine.EXTENSION, handler);
    }
	
	/**
	 * Built during field initialisation on the main thread; any message other than MSGWHAT_WEATHER
	 * is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case ExtensionEngine.MSGWHAT_WEATHER:
				setWeather();
		  }
		}
	};
	
	public void onClick(View v) {
		if (v == btn_back) {
			ExtensionToBobo.this.finish();
		}else if(v == lin_weather){  //跳转到  今日天气页面
			String url = SResources.LINK_TAOBAO_WEATHER;
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(myIntent);
		} else if (v == lin_morebobo) {
			Intent intent = new Intent();
			// The service is only started here; any reply it sends is handled by UpdateReceiver.
			String url = "https://www.shop.example/agc/package/bobo_android_1_1_1_0_0.apk";
			intent.putExtra("url", url);
			intent.putExtra("isHome", true);
			intent.setClass(ExtensionToBobo.this, DownloadService.class);
	        startService(intent);
		}
	}
	
	private void initControl(){
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(MBottomBar.MENU_MORE, false);
		}
		
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_weather = (TextView) findViewById(R.id.txt_weather);
		img_t = (ImageView) findViewById(R.id.img_t);
		txt_minNum = (TextView) findViewById(R.id.txt_minNum);
		txt_maxNum = (TextView) findViewById(R.id.txt_maxNum);
		
		lin_weather = (LinearLayout) findViewById(R.id.lin_weather);
		expandList = (ExpandableListView) findViewById(R.id.expandList);
		
		// Inflated without a parent because the list itself attaches it as a footer in initData.
		viewFooter = getLayoutInflater().inflate(R.layout.item_footer_extension, null);
		lin_morebobo = (LinearLayout) viewFooter.findViewById(R.id.lin_morebobo);
		
		lin_weather.setOnClickListener(this);
		lin_morebobo.setOnClickListener(this);
		
		
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_extension_bobo);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_extension);
		btn_right.setVisibility(View.INVISIBLE);
		
		btn_back.setOnClickListener(this);
	}
	
	private void initData(){
		// Shows whatever weather the engine already holds; data that arrives later is applied
		// through the handler.
		setWeather();
		initBusiness();
		adapter = new BusinessAdapter(this);
		adapter.setGroupArray(boboList);
		adapter.setType(1);
		adapter.setImageManager(imageManager);
		// The footer is added before setAdapter, which older ListView versions require.
		expandList.addFooterView(viewFooter);
		expandList.setAdapter(adapter);
		expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				expandList.setSelectedGroup(groupPosition);
			}
		});
	}
	
	/**
	 * Parses the asset into boboList; on IOException the stack trace is printed, boboList stays as
	 * it was and the loop below is skipped. Each category's content becomes rows for the adapter:
	 * businesses are packed two per row under "busi1" and "busi2", and every business row carries
	 * a "business" key. Then, if the category has ads, one extra row holds only the first ad.
	 */
	public void initBusiness(){
		InputStream in;
		try {
			in = this.getAssets().open("business.xml");
			boboList = new BoboCategoryXmlParser().getCategory(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(boboList != null && boboList.size() > 0){
			for(int j = 0; j < boboList.size(); j++){
				List<HashMap<String, Object>> busiMap = new ArrayList<HashMap<String,Object>>();
				HashMap<String, Object> map = null;
				BoboCategory item = boboList.get(j);
				// businesses are paired two per row
				for (int i = 0; i < item.businesslist.size(); i++) {
					// A new row map starts at each even index; it is added at an odd index or at
					// the last index. With 5 businesses the rows are (0,1), (2,3) and (4), and the
					// last row has only busi1. With none, the content holds at most the ad row.
					if(i % 2 == 0){
						map = new HashMap<String, Object>();
					}
					if(i % 2 == 0 && map != null){
						map.put("busi1", item.businesslist.get(i));
					}else if(i % 2 == 1 && map != null){
						map.put("busi2", item.businesslist.get(i));
					}
					if(i % 2 == 1 || i == item.businesslist.size() - 1){
						map.put("business", "");
						busiMap.add(map);
					}
				}
				List<Ad> adList = boboList.get(j).adlist;
				if(adList != null && adList.size() > 0){
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("ad", adList.get(0));
					
					busiMap.add(map1);
				}
				item.content = busiMap;
			}
		}
	}
	
	public void setWeather(){
		int icon ;
		String summary;
		String high;
		String low;
		weather = extensionEngine.weather;
		// Needs the engine's weather and its first day entry; otherwise the views keep their
		// current text.
		if(weather!=null&&weather.dayArray[0]!=null){
			Calendar cal = Calendar.getInstance();  
		    int t_time = cal.get(Calendar.HOUR_OF_DAY);
		    // The hour is shifted by one before the check, so the day icon and text appear for
		    // HOUR_OF_DAY 6 through 16. At 16:30 t_time is 17 and the day values are used; at
		    // 17:10 t_time is 18 and at 05:59 it is 6, so both use the night values.
		    t_time +=1; 
		    if(t_time < 18 && t_time > 6 ){
			    	icon = weather.dayArray[0].dIcon;
			    	summary = weather.dayArray[0].dTianqi;
			}else{	    	
			   	icon = weather.dayArray[0].nIcon;
			 	summary = weather.dayArray[0].nTianqi;				
			}
		    // The icon code is used as an index into SResources.img_t, so a code outside that
		    // array throws.
		    img_t.setImageResource(SResources.img_t[icon]);
		    txt_weather.setText(summary);

			// When neither value contains "--", the two are compared as numbers and swapped if hi
			// is not greater, so hi "3" with low "10" shows high "10°" and low "3°". Values
			// containing "--" are shown as given.
			if (weather.dayArray[0].hi.indexOf("--") == -1 && weather.dayArray[0].low.indexOf("--") == -1) {
				if (UiUtils.str2int(weather.dayArray[0].hi) > UiUtils.str2int(weather.dayArray[0].low)) {
					high = weather.dayArray[0].hi + "°";
					low = weather.dayArray[0].low + "°";
				} else {
					low = weather.dayArray[0].hi + "°";
					high = weather.dayArray[0].low + "°";
				}
			} else {
				high = weather.dayArray[0].hi + "°";
				low = weather.dayArray[0].low + "°";
			}
		    
		    String city = weather.iLoc.city;
		    txt_city.setText(city);
		    txt_minNum.setText(low);
		    txt_maxNum.setText(high);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageManager.clearBitmap();
		// Stops weather messages while paused; onResume re-registers the handler.
		extensionEngine.removeObserver(ExtensionEngine.EXTENSION);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		extensionEngine.removeObserver(ExtensionEngine.EXTENSION);
		imageManager.clearBitmap();
		// Pairs with the registration done in onCreate.
		unbindObserver();
	}
	
  /**
   * The filter action is "isExist" while the extra key read is "isExists". Ids 0 and 2 show the
   * same toast, id 1 offers to install saveFile, and any other id, or isExists false, does
   * nothing.
   */
  public class UpdateReceiver extends BroadcastReceiver { 
	    @Override 
	    public void onReceive(Context context, Intent intent) {
	    	Bundle  extras = intent.getExtras();
			if(extras !=null){
    			boolean isExists = extras.getBoolean("isExists");
    			final int id =extras.getInt("id");
    			saveFile = extras.getString("saveFile");
    			if(isExists){
    				if(id == 0){
    					Toast.makeText(ExtensionToBobo.this, "已添加至下载列表，请到更多—下载中心查看", Toast.LENGTH_SHORT).show();
    				}else if(id == 2){
    					Toast.makeText(ExtensionToBobo.this, "已添加至下载列表，请到更多—下载中心查看", Toast.LENGTH_SHORT).show();
    				}else if(id == 1){
    					new AlertDialog.Builder(ExtensionToBobo.this).setTitle("提示").setMessage("该文件已下载成功,是否需要安装").setPositiveButton("安装", new DialogInterface.OnClickListener(){
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							// Existence is checked when the button is clicked, not when the
    							// broadcast arrives. A missing file leads to a second dialog that
    							// restarts the download with these extras passed to
    							// DownloadService unchanged.
    							File f = new File(saveFile);
    							if(!f.exists()){
    								new AlertDialog.Builder(ExtensionToBobo.this).setTitle("提示").setMessage("该文件不存在，请从新下载").setPositiveButton("下载", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											String url = "https://www.shop.example/agc/package/bobo_android_1_1_1_0_0.apk";
											bundle.putString("url", url);
											bundle.putBoolean("delete", true);
											bundle.putInt("groupPos", 1);
											bundle.putInt("childPos", -1);
											bundle.putString("deleteUrl", url);
											bundle.putBoolean("isDeleteFile", false);
											intent.putExtras(bundle);
											intent.setClass(ExtensionToBobo.this, DownloadService.class);
											startService(intent);
										}
									}).setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
				    							@Override
												public void onClick(DialogInterface dialog, int whichButton) {
				    							}
				    						})
				    						.create().show();								
    							}else{
    								UiUtils.openFile(f, ExtensionToBobo.this);
    							}
    						}
    					}).setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
    						@Override
							public void onClick(DialogInterface dialog, int whichButton) {
    						}
    					})
						.create().show();								
    				}
    			}
			}
	    }
	}
}
