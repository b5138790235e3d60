/*
 * Shows one business held in the static field business: its name, description, icon, a text ad, a
 * picture ad, a client download link, and one row per phone number and per SMS entry. onCreate
 * inflates the layout, looks up views and sets click handlers, registers a receiver for "isExist"
 * broadcasts, and then fills the views from business. If business is null, the views keep their
 * layout defaults. Clicking the client link starts DownloadService; incoming broadcasts show a
 * toast or an install dialog and store the file path that the dialog opens.
 */
package mitaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import mitaza.engine.ImageManager;
import mitaza.entity.Business;
import mitaza.entity.Phone;
import mitaza.entity.Sms;
import mitaza.service.DownloadService;
import mitaza.tools.UiUtils;

public class ExtensionBusinessInfo  extends Activity implements View.OnClickListener{	
	private Button btn_back;
	private Button btn_share;
	private TextView txt_titleName;
	
	private ImageView img_icon;
	private TextView txt_name;
	private TextView txt_intro;
	private TextView txt_ad;
	private TextView txt_client;
	private ImageView img_clientpic;
	private ImageView img_ad;
	/**
	 * Read in onCreate and in every click handler, so it must be assigned before this activity
	 * starts; onClick handles the null case, and initData skips all filling when it is null.
	 */
	public static Business business;
	
	/**
	 * Rows inflated for each phone entry and added to lin_phone, in the same order as
	 * business.phonelist.
	 */
	private View[] attachLayout;
	private View[] attachSMSLayout;
	
	private LinearLayout lin_phone;
	private LinearLayout lin_sms;
	private LinearLayout lin_txtad;
	private LinearLayout lin_imgad;
	private LinearLayout lin_client;
	
	//图片管理器
	private ImageManager imageManager;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_ISEXIST_DOWNLOADING = 0;
	private static final int DIALOG_ISEXIST_DOWNLOADED = 1;
	private static final int DIALOG_RESTART_DOWNLOAD = 2;
	
	/**
	 * Set only when the client link is clicked; the restart-download dialog does nothing while it
	 * is null or empty.
	 */
	private String url;
	
	private boolean isDeleteObserver = false;
	
	private UpdateReceiver mReceiver;
	
	/**
	 * Path from the last broadcast that carried extras; the install button reads it when clicked.
	 */
	private String saveFile;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extension_businessinfo);
        
        imageManager = new ImageManager(this);
        
        // Must run before initData, which writes into the views looked up here.
        initControl();
        
		bindObserver();
		initData();
    }
    
    /**
     * The null check keeps unregisterReceiver from being called with a receiver that was never
     * created.
     */
    public void unbindObserver()
    {
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
    }
    
    /**
     * 绑定观察者
     */
    private void bindObserver(){
    	mReceiver = new UpdateReceiver();  
        IntentFilter filter = new IntentFilter();    
        // Only broadcasts with exactly this action string reach UpdateReceiver.
        filter.addAction("isExist");
        registerReceiver(mReceiver, filter);
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog1 = null;

		switch(id){
		//提示正在下载
		case DIALOG_ISEXIST_DOWNLOADING:
		{
			dialog1 = new AlertDialog.Builder(this)
				.setTitle("提示")					
				.setMessage("该文件已在下载列表中")
				.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener(){
				//监听单击事件
					public void onClick(DialogInterface dialog, int which){
					}
				})
				.create();
			break;
		}
		//检测到已下载
		case DIALOG_ISEXIST_DOWNLOADED:
		{
			dialog1 = new AlertDialog.Builder(this)
				.setTitle("提示")					
				.setMessage("该文件已下载成功,是否需要安装")
				.setPositiveButton("安装", new DialogInterface.OnClickListener(){
				//监听单击事件
					public void onClick(DialogInterface dialog, int which){
						//打开文件
						File f = new File(saveFile);
						// If the downloaded file was removed, the install dialog leads on to the
						// restart-download dialog instead of opening a missing file.
						if(!f.exists()){
							showDialog(DIALOG_RESTART_DOWNLOAD);
						} else {
							UiUtils.openFile(f,ExtensionBusinessInfo.this);
						}
					}
				})
				.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
					}
				})
				.create();
			break;
		}
		//未检测到已下载，请重新下载
		case DIALOG_RESTART_DOWNLOAD:
		{
			dialog1  = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("该文件不存在，请从新下载")
				.setPositiveButton("下载", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){

						// The extras are read by DownloadService; "url" comes from the current
						// business, and "deleteUrl" is the link stored by the last client click.
						if(url!=null&&url.length()>0){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();	
							bundle.putString("url", business.clientLink);
							bundle.putBoolean("delete", true);
							bundle.putInt("groupPos", 1);
							bundle.putInt("childPos", -1);
							bundle.putString("deleteUrl", url);
							bundle.putBoolean("isDeleteFile", false);
							intent.putExtras(bundle);
							intent.setClass(ExtensionBusinessInfo.this, DownloadService.class);
							startService(intent);
						}
					}
				})
				.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog,
							int whichButton) {
						//取消
					}
					
				})
				.create();
			break;
		}
		}
		return dialog1;
	}
    
   
    /**
     * Views are matched by identity, and the back button is tested first so it still closes the
     * screen when business is null.
     */
    public void onClick(View v) {
    	//返回
		if(v == btn_back) {
			this.finish();
		}
		else if(business==null)
		{
			//进程重启后没有商家，其余按钮无事可做
		}
		else if(v==btn_share)
		{
			//分享到短信
			String content  = business.b_name+",";
			List<Phone> phoneList = business.phonelist;
			if(phoneList!=null&&phoneList.size()>0)
			{
				int length = phoneList.size();
				for(int i=0;i<length;i++)
				{
					if(phoneList.get(i).p_name!=null&&phoneList.get(i).p_name.length()>0)
					{
						content +=phoneList.get(i).p_name+":";
					}else
					{
						content +="服务电话:";
					}
					content+=phoneList.get(i).p_number;
				}
			}
			
			content +="【波波 旅行电话导航】";
			// Passes an empty recipient, so only the message body is prefilled.
			UiUtils.sendMessage(ExtensionBusinessInfo.this, "", content);
		}
		else if(v==txt_client||v==img_clientpic)
		{
			//下载客户端
			url = business.clientLink;
			
			if(url!=null&&url.length()>0){
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("clientName", business.clientTitle);
				intent.setClass(ExtensionBusinessInfo.this, DownloadService.class);
				startService(intent);
			}
		}
		else if(v==img_icon||v==txt_name)
		{
			String businessUrl = business.b_url;
			if(businessUrl!=null&&businessUrl.length()>0){
    			// Business and ad links go through buildRedirectUrl before they are opened with
    			// ACTION_VIEW.
    			businessUrl = UiUtils.buildRedirectUrl(businessUrl);
    			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
    					.parse(businessUrl));
    			startActivity(myIntent);
			}
		}
		else if(v==img_ad)
		{
			String adUrl =business.picLink;
			if(adUrl!=null&&adUrl.length()>0){
				adUrl = UiUtils.buildRedirectUrl(adUrl);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(adUrl));
				startActivity(myIntent);
			}
		}
		else if(v==txt_ad)
		{
			String adUrl =business.adLink;
			if(adUrl!=null&&adUrl.length()>0){
				adUrl = UiUtils.buildRedirectUrl(adUrl);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(adUrl));
				startActivity(myIntent);
			}
		}
	}
    
    /**
     * Phone and SMS row buttons are not wired here; each row gets its own listener when it is
     * inflated.
     */
    private void initControl(){
    	initTitle();
    	img_icon = (ImageView)findViewById(R.id.img_icon);
    	txt_name = (TextView)findViewById(R.id.txt_name);
    	txt_intro = (TextView)findViewById(R.id.txt_intro);
    	txt_ad = (TextView)findViewById(R.id.txt_ad);
    	txt_client = (TextView)findViewById(R.id.txt_client);
    	img_clientpic = (ImageView)findViewById(R.id.img_clientpic);
    	img_ad = (ImageView)findViewById(R.id.img_ad);
    	lin_phone = (LinearLayout)findViewById(R.id.lin_phone);
    	lin_sms = (LinearLayout)findViewById(R.id.lin_sms);
    	lin_txtad = (LinearLayout)findViewById(R.id.lin_txtad);
    	lin_client = (LinearLayout)findViewById(R.id.lin_client);
    	lin_imgad = (LinearLayout)findViewById(R.id.lin_imgad);
    	txt_ad.setOnClickListener(this);
    	txt_client.setOnClickListener(this);
    	img_icon.setOnClickListener(this);
    	img_ad.setOnClickListener(this);
    	img_clientpic.setOnClickListener(this);
    	txt_name.setOnClickListener(this);
    }
    
    private void initTitle(){
    		// The title bar is an included layout, so its buttons are looked up inside that view
    		// rather than in the activity root.
    		View view = findViewById(R.id.inc_extension_info);
        	btn_back = (Button)view.findViewById(R.id.btn_left);
        	btn_share = (Button)view.findViewById(R.id.btn_right);
        	txt_titleName = (TextView)view.findViewById(R.id.txt_title);
        	
    		btn_back.setText(R.string.title_btn_back);
        	btn_share.setText(R.string.title_btn_share);
        	
        	btn_back.setOnClickListener(this);    	
        	btn_share.setOnClickListener(this);
        	
        	
    }
    
    private void initData()
    {
    	
    	if(business!=null)
    	{
    		// Falls back to a fixed title when the name is null or empty.
    		if(business.b_name!=null&&business.b_name.length()>0)
    		{
    			txt_titleName.setText(business.b_name);
    		}else
    		{
    			txt_titleName.setText("商家详情");
    		}
    		
    		txt_name.setText(business.b_name);
    		txt_intro.setText(business.b_des);
    		
    		img_icon.setImageResource(R.drawable.icon_default);
    		// When a remote icon exists, the name text is hidden, because the image is expected to
    		// stand in for it; the default icon shows until the fetch finishes.
    		if(business.b_pic!=null&&business.b_pic.picUrl!=null&&imageManager!=null)
    		{
    			UiUtils.adjustImageView(this, img_icon, 5, 0);
    			imageManager.fetchDrawableOnThread(business.b_pic.picUrl,img_icon);
    			txt_name.setVisibility(View.GONE);
    		}
    		
    		String adTitle = business.adTitle;
    		if(adTitle!=null&&adTitle.length()>0)
    		{
    			lin_txtad.setVisibility(View.VISIBLE);
    			// The title is placed into HTML without escaping, so any markup in adTitle is
    			// rendered too.
    			txt_ad.setText(Html.fromHtml("<u>"+business.adTitle+"</u>"));
    		}else
    		{
    			lin_txtad.setVisibility(View.GONE);
    		}
    		
    		if(business.clientTitle!=null&&business.clientTitle.length()>0)
    		{
    			lin_client.setVisibility(View.VISIBLE);
    			txt_client.setText(Html.fromHtml("<u>"+business.clientTitle+"</u>"));
    		}else
    		{
    			lin_client.setVisibility(View.GONE);
    		}
    		img_ad.setImageResource(R.drawable.default_ad);
    		// Without a picture URL, the whole picture-ad row is hidden rather than showing the
    		// default ad image.
    		if(business.picUrl!=null&&business.picUrl.picUrl!=null&&imageManager!=null)
    		{
    			UiUtils.adjustImageView(this, img_ad, 6, 0);
    			imageManager.fetchDrawableOnThread(business.picUrl.picUrl,img_ad);
    		}else
    		{
    			lin_imgad.setVisibility(View.GONE);
    		}
    		
    		img_clientpic.setImageResource(R.drawable.default_client);
    		// The client row's visibility depends only on clientTitle above, so a missing logo
    		// leaves the default image shown.
    		if(business.clientLogo!=null&&imageManager!=null)
    		{
    			UiUtils.adjustImageView(this, img_clientpic, 5, 0);
    			imageManager.fetchDrawableOnThread(business.clientLogo,img_clientpic);
    		}
    		initAttachLayout();
    		initAttachLayoutSMS();
    	}
    }
    
    /**
     * 初始化电话列表
     */
    private void initAttachLayout(){
    	if(business.phonelist!=null&&business.phonelist.size()>0)
    	{
    		attachLayout = new LinearLayout[business.phonelist.size()];
    		for(int i=0;i<business.phonelist.size();i++)
    		{	
    			// The index is captured for the click listener, which reads business.phonelist
    			// again at click time instead of using the phone object from this pass.
    			final int childId = i;
    			final Phone phone = business.phonelist.get(i);
    			attachLayout[i] = (LinearLayout) getLayoutInflater().inflate(R.layout.item_phone, null);
    			TextView txt_phoneName = (TextView)attachLayout[i].findViewById(R.id.txt_phonename);
    			TextView txt_phone = (TextView)attachLayout[i].findViewById(R.id.txt_phone);	
    			Button btn_phone = (Button)attachLayout[i].findViewById(R.id.btn_phone);
    			// A null entry still adds a row, but with layout defaults and no click handler.
    			if(phone!=null)
    			{
    				String phoneName;
    				if(phone.p_name!=null&&phone.p_name.length()>0)
    				{
    					phoneName = phone.p_name;
    				}else
    				{
    					phoneName = "服务电话:";
    					          
    				}
    				txt_phoneName.setText(phoneName);
    				txt_phone.setText(phone.p_number);
    				btn_phone.setOnClickListener(new android.view.View.OnClickListener() {	
    					public void onClick(View v) {
    						String phone = business.phonelist.get(childId).p_number;
    						Calendar date = Calendar.getInstance();
    						// Stores the call time in whole seconds since the epoch on the shared
    						// business object before dialing.
    						long unixCurTime = date.getTimeInMillis() / 1000L;
    						business.time = unixCurTime;
    						Uri telUri = Uri.parse("tel:"+phone);
    						// ACTION_CALL places the call directly instead of opening the dialer.
    						Intent intent = new Intent(Intent.ACTION_CALL, telUri);
    						startActivity(intent);
    					}
    				});
    			}
    			lin_phone.addView(attachLayout[i]);
    			
    		}
    	}else
    	{
    		// An empty or missing list hides the whole phone section.
    		lin_phone.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 初始化短信列表
     */
    private void initAttachLayoutSMS(){
    	if(business.smslist!=null&&business.smslist.size()>0)
    	{
    		attachSMSLayout = new LinearLayout[business.smslist.size()];
    		for(int i=0;i<business.smslist.size();i++)
    		{	
    			// As with phones, the index is captured and the SMS number and text are read from
    			// business.smslist when clicked.
    			final int childId = i;
    			final Sms sms = business.smslist.get(i);
    			attachSMSLayout[i] = (LinearLayout) getLayoutInflater().inflate(R.layout.item_sms, null);
    			TextView txt_smsName = (TextView)attachSMSLayout[i].findViewById(R.id.txt_phonename);
    			TextView txt_smsPhone = (TextView)attachSMSLayout[i].findViewById(R.id.txt_phone);	
    			Button btn_smsPhone = (Button)attachSMSLayout[i].findViewById(R.id.btn_phone);
    			if(sms!=null)
    			{
    				String phoneName;
    				if(sms.sms_name!=null&&sms.sms_name.length()>0)
    				{
    					phoneName = sms.sms_name;
    				}else
    				{
    					phoneName = "短信电话:";
    					          
    				}
    				txt_smsName.setText(phoneName);
    				txt_smsPhone.setText(sms.sms_num);
    				// Opens a message to sms_num with sms_content already filled in.
    				btn_smsPhone.setOnClickListener(new android.view.View.OnClickListener() {	
    					public void onClick(View v) {
    						String phone = business.smslist.get(childId).sms_num;
    						String content = business.smslist.get(childId).sms_content;
    						UiUtils.sendMessage(ExtensionBusinessInfo.this, phone, content);
    					}
    				});
    			}
    			lin_sms.addView(attachSMSLayout[i]);
    			
    		}
    	}else
    	{
    		// An empty or missing list hides the whole SMS section.
    		lin_sms.setVisibility(View.GONE);
    	}
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	// Images are released on pause; initData runs only in onCreate, so they are not fetched
    	// again when the activity resumes.
    	imageManager.clearBitmap();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregisters the receiver so no broadcast reaches this activity after it is destroyed.
    	unbindObserver();
    	imageManager.clearBitmap();
    }
    
    /**
     * An inner class, so it can reach the activity's saveFile and showDialog.
     */
    public class UpdateReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		Bundle extras = intent.getExtras();
    		if(extras != null)
    		{
	    		// A missing flag reads as false, and the broadcast is then ignored apart from
	    		// overwriting saveFile.
	    		boolean isExists = extras.getBoolean("isExists");
	    		
	    		// A missing id reads as 0; ids 0 and 2 show the same toast, 1 opens the install
	    		// dialog, and any other value does nothing.
	    		int id = extras.getInt("id");
	    		
	    		// Overwritten on every broadcast that has extras, even when no dialog follows.
	    		saveFile = extras.getString("saveFile");
	    		
	    		if(isExists)
	    		{
		    		if(id == 0)
		    		{
		    			Toast.makeText(ExtensionBusinessInfo.this, "已添加至下载列表，请到更多—下载中心查看", Toast.LENGTH_SHORT).show();
		    		}
		    		else if(id==1)
		    		{
		    			showDialog(DIALOG_ISEXIST_DOWNLOADED);
		    		}
		    		else if(id==2)
		    		{
		    			Toast.makeText(ExtensionBusinessInfo.this, "已添加至下载列表，请到更多—下载中心查看", Toast.LENGTH_SHORT).show();
		    		}
	    		}
    		}
    	}
    }
}
