/*
 * Runs the startup screen. It reads device ids and two bracketed settings from raw resources,
 * sends once-a-day usage reports, animates five dots on a one-second timer and asks the server for
 * the user's info. The server reply feeds logIn. So does the cached user XML file, when the
 * request fails or about five seconds pass for a returning user. logIn fills the static SResources
 * fields, starts DownloadService and Home, and finishes this screen. The timer task and the server
 * request both report to one Handler, so m_finduser, canLogin and the views are changed on the
 * main thread.
 */
package mitaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import mitaza.engine.FileEngine;
import mitaza.engine.HttpEngine;
import mitaza.entity.UserInfo;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.service.DownloadService;
import mitaza.tools.UiUtils;
import mitaza.xmlParsing.UserInfoXmlParser;

public class Logo extends Activity {
	private  AlertDialog mFailDialog;
	private static final int DIALOG_FAIL = 1;
	/**
	 * User parsed from the server reply or the cached file; null until one succeeds, and the
	 * fallbacks check it so the user is not loaded twice.
	 */
	private UserInfo m_finduser;

	private static final int FINDUSER = 100;
	private static final int TIMESTEP = 102;
	private String m_username;
	private ImageView[] img_logo;
	private int imgNum;
	private final Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Path of the cached user XML; managerUser sets it before findUser runs, so the reply handling
	 * and fallbacks can read it.
	 */
	private String filepath;
	private static final int CMDUPLOADLOCALTTID = 103;
	private static final int CMDUPLOADTTID = 104;
	private static final int CMDPARSEDATAFINISH = 105;
	/**
	 * True when no cached user file existed at start; such a user has no fallback, so a failed
	 * request shows the error dialog.
	 */
	private boolean bnewUser = false;
	/**
	 * Incremented by the timer task on each tick; drives the dot animation and the fallback after
	 * five ticks.
	 */
	private int tickCount = 0;

	/**
	 * Whichever of user-found and data-ready comes second calls logIn. Messages are handled only
	 * after onCreate returns, when hasParseData is already true, so the user paths call logIn
	 * directly.
	 */
	private boolean hasParseData = false;
	private boolean canLogin = false;// 3个条件异步控制，不能出乱子。
	/**
	 * Created on the main thread while the activity is built, so each case below runs there and
	 * may touch views and start activities.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINDUSER:
				if (msg.getData().getBoolean("done")) {

					// Element 1 of the message's object array holds the raw reply bytes; they are
					// parsed and, when a user comes out, the same bytes are stored as the cached
					// file.
					byte[] pb = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(pb);
					try {
						m_finduser = new UserInfoXmlParser().getUserInfo(is);
						if (m_finduser != null) {
							String inputXml = new String(pb);
							storeUserInfo(inputXml);
							if (hasParseData) {
								logIn();
							} else {
								canLogin = true;
							}

						} else {
							showDialog(DIALOG_FAIL);
						}

					} catch (Exception e) {
						e.printStackTrace();
						showDialog(DIALOG_FAIL);
					}

				} else if (msg.getData().getBoolean("wrongurl")) {

					if (!bnewUser) {
						if (m_finduser == null) {

							String inputXml = FileEngine.read(filepath);
							if (inputXml != null && inputXml.length() > 0) {
								InputStream is = new ByteArrayInputStream(
										inputXml.getBytes());
								m_finduser = new UserInfoXmlParser()
										.getUserInfo(is);

								if (hasParseData) {
									logIn();
								} else {
									canLogin = true;
								}

							}
						}
					} else if (bnewUser) {
						showDialog(DIALOG_FAIL);
					}
				}
				break;
			case TIMESTEP:

				int times = msg.getData().getInt("times");
				// The index cycles through 0 to 5 over five dots, so one tick in six lights none.
				// Example: tick 1 lights dot 1, tick 5 lights no dot and tick 6 lights dot 0.
				int litDot = times % 6;
				if (litDot < 6 && litDot >= 0) {

					for (int j = 0; j < 5; j++) {
						if (j == litDot) {
							img_logo[j].setImageResource(R.drawable.circle_pressed);

						} else {
							img_logo[j].setImageResource(R.drawable.circle_default);
						}

					}
				}
				// From the sixth tick, about five seconds after start, each tick tries the cached
				// user file until a user is loaded; a new user or an empty cache just keeps
				// waiting.
				if (times > 5) {

					if (!bnewUser && m_finduser == null) {
						String inputXml = FileEngine.read(filepath);
						if (inputXml != null && inputXml.length() > 0) {
							InputStream is = new ByteArrayInputStream(
									inputXml.getBytes());
							m_finduser = new UserInfoXmlParser().getUserInfo(is);
							if (hasParseData) {
								logIn();
							} else {
								canLogin = true;
							}
						}
					}
				}

				break;
			case CMDPARSEDATAFINISH:
				// Completes a login that the user path put off by setting canLogin.
				if (canLogin) {
					logIn();
				}
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		SResources.PHONE_IMEI = UiUtils.getIMEI(this);
		SResources.PHONE_IMSI = UiUtils.getIMSI(this);
		// getTtid runs before sentTaoBaoTTID(0) because the report URL includes SResources.TTID.
		getChannel();
		getTtid();
		initControl();

		sentTaoBaoTTID(0);

		// 判断是否是新用户，新用户发送不同参数
		managerUser();

		// The task only counts and posts a message; the handler does the view work on the main
		// thread.
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = TIMESTEP;
				tickCount++;
				message.getData().putInt("times", tickCount);
				handler.sendMessage(message);
			}
		};
		// First tick after 200 ms, then one every 1000 ms until the timer is cancelled.
		timer.schedule(task, 200, 1000);

		findUser();
		hasParseData = true;// 暂时不解析了。
	}

	private void initControl() {

		// TIMESTEP lights dots by index 0 to 4, so it relies on exactly these five views.
		int[] img = new int[] { R.id.img_logo1, R.id.img_logo2, R.id.img_logo3,
				R.id.img_logo4, R.id.img_logo5 };
		this.imgNum = img.length;
		this.img_logo = new ImageView[imgNum];
		for (int i = 0; i < imgNum; i++) {
			img_logo[i] = (ImageView) findViewById(img[i]);
		}
	}

	/**
	 * Starts the user lookup; the result comes back to handler as a FINDUSER message. The dialog's
	 * retry button calls it again.
	 */
	private void findUser() {
		String url = SResources.HOST_NAME + SResources.LINK_KEuLoginFindUserUrl;
		HttpEngine.getHttpEngine()
				.begineGet(url, FINDUSER, handler, this, false);
	}

	/**
	 * No cached user file means a first run: it sends the once-a-day new-user report and sets
	 * bnewUser.
	 */
	private void managerUser() {
		filepath = getFilesDir() + FileResources.FILE_USERINFO;
		if (FileEngine.isExist(filepath)) {
			bnewUser = false;
		} else {
			sentTaoBaoTTID(1);
			bnewUser = true;
		}

	}

	private void sentLocalTTID() {
		String url = "http://www.statlibrary.com/log.html";
		HttpEngine.getHttpEngine().begineGet(url, CMDUPLOADLOCALTTID, null,
				this, false, 0);
	}

	/**
	 * Compares year, month and day of the month in the device's time zone. Example: a last time of
	 * 23:59 yesterday and now 00:01 differ in day, so the result is false.
	 */
	private boolean isSameDay(long last) {
		boolean ret = false;
		Date lastDate = new Date(last);
		Date date = new Date();
		if (lastDate != null && lastDate.getYear() == date.getYear()
				&& lastDate.getMonth() == date.getMonth()
				&& lastDate.getDate() == date.getDate()) {
			ret = true;
		}
		return ret;
	}

	private void sentTaoBaoTTID(int type) {
		String filepath = this.getFilesDir() + "/ttidconfig" + (type > 0 ? type : "") + ".dat";
		String str = FileEngine.read(filepath);
		long lastTime = UiUtils.str2long(str);
		// Each report goes at most once per calendar day; the time of its last one is kept in
		// ttidconfig.dat (startup), ttidconfig1.dat (new user) or ttidconfig2.dat (login) and
		// rewritten before each send.
		if (!isSameDay(lastTime)) {
			// The time is written before the request goes out, so a failed send still counts for
			// the day.
			FileEngine.write(filepath,
					String.valueOf(System.currentTimeMillis()), false);

			// startup is used for type 0 and for any type other than 1 and 2.
			String act = "startup";
			if (type == 1) {
				act = "startup1";
			} else if (type == 2) {
				act = "login1";
			}
			String url = "http://m.taobao.com/syscheck.htm?ttid="
					+ SResources.TTID + "&clt_act=" + act + "&sid=t"
					+ UiUtils.getIMEI(this);
			HttpEngine.getHttpEngine().begineGet(url, CMDUPLOADTTID, null,
					this, false, 0);
		}
	}

	private void logIn() {
		// Once logged in (or left) Logo is finishing: a server reply that comes after the login from
		// the cached file starts nothing more.
		if (isFinishing()) {
			return;
		}
		// m_finduser must be non-null here; systemTime holds whole seconds.
		SResources.userinfo = m_finduser;
		SResources.CurUserName = m_finduser.username;
		SResources.gender = m_finduser.gender;
		SResources.systemTime = String.valueOf(System.currentTimeMillis() / 1000);
		m_username = m_finduser.username;
		String filepath = this.getFilesDir() + File.separator + m_username;
		FileEngine.createFolder(filepath);

		Intent serviceIntent = new Intent(this, DownloadService.class);
		startService(serviceIntent);
		sentTaoBaoTTID(2);
		checkLocationChanged();
		preLoadData();
		Intent it = new Intent(Logo.this, Home.class);
		startActivity(it);
		// The timer is also cancelled in onDestroy; a second cancel has no further effect.
		timer.cancel();
		finish();

	}

	private void checkLocationChanged() {
		String filepath = this.getFilesDir() + File.separator + "locationId.dat";
		String oldId = FileEngine.read(filepath);
		// Marked as changed unless both ids are known and equal. Example: stored A and current B
		// give true and the file becomes B; a missing current id gives true and leaves the file
		// unchanged.
		if (oldId == null || SResources.LOCATIONCITYID == null) {
			SResources.isLocationChanged = true;
		} else if (!oldId.equals(SResources.LOCATIONCITYID)) {
			SResources.isLocationChanged = true;
		} else {
			SResources.isLocationChanged = false;
		}

		if (SResources.LOCATIONCITYID != null) {
			FileEngine.write(filepath, SResources.LOCATIONCITYID, false);
		}
	}

	private void storeUserInfo(String inputXml) {
		int startPos = inputXml.indexOf("<user>");
		int endPos = inputXml.indexOf("</user>");
		// Keeps only the user element. The substring stops before endPos, so the closing tag is
		// added back. Example: '<?xml ...?><user>a</user>' stores '<user>a</user>'.
		if (startPos >= 0 && endPos > startPos) {
			String userinfo = inputXml.substring(startPos, endPos);
			userinfo += "</user>";
			FileEngine.write(filepath, userinfo, false);
		}
	}

	/**
	 * Reads at most 512 bytes of the raw channel resource, decoded with the default charset, and
	 * keeps the text between the first '[' and the first ']'. Example: [12_3] gives 12_3; text
	 * lacking either bracket gives 0_0.
	 */
	private void getChannel() {
		byte[] word_utf = new byte[512];
		String channel = null;
		try {
			InputStream is = this.getResources().openRawResource(R.raw.channel);
			int i = 0;
			int ch = 0;
			while ((ch = is.read()) != -1 && i < 512) {
				word_utf[i] = (byte) ch;
				i++;
			}
			int len = i;
			try {
				channel = new String(word_utf, 0, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			is.close();

		} catch (IOException ex) {
			System.out.println(ex);
		}
		if (channel != null) {
			int pos1 = channel.indexOf("[");
			int pos2 = channel.indexOf("]");
			if (pos1 >= 0 && pos2 >= 0) {
				channel = channel.substring(pos1 + 1, pos2);
			} else {
				channel = "0_0";
			}
		} else {
			channel = "0_0";
		}
		SResources.K_CHANNEL = channel;
	}

	/**
	 * 从raw资源中读取方括号内的TTID
	 */
	private void getTtid() {

		byte[] word_utf = new byte[512];
		String ttid = null;
		try {
			InputStream is = this.getResources().openRawResource(R.raw.ttid);
			int i = 0;
			int ch = 0;
			while ((ch = is.read()) != -1 && i < 512) {
				word_utf[i] = (byte) ch;
				i++;
			}
			int len = i;
			try {
				ttid = new String(word_utf, 0, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			is.close();

		} catch (IOException ex) {
			System.out.println(ex);
		}
		// Same parsing as getChannel, falling back to YOUR_TTID when a bracket is missing or the
		// read failed.
		if (ttid != null) {
			int pos1 = ttid.indexOf("[");
			int pos2 = ttid.indexOf("]");
			if (pos1 >= 0 && pos2 >= 0) {
				ttid = ttid.substring(pos1 + 1, pos2);
			} else {
				ttid = "YOUR_TTID";
			}
		} else {
			ttid = "YOUR_TTID";
		}
		SResources.TTID = ttid;

	}

	/**
	 * Copies the seed files from assets into files/data when that folder has fewer than two
	 * entries; files of the same name are overwritten.
	 */
	private void preLoadData() {
		// check data folder
		String dataFolderPath = this.getFilesDir() + "/data";
		File dataFolder = new File(dataFolderPath);
		String[] fileList = null;
		boolean isNeedInstall = false;
		if (dataFolder != null) {
			fileList = dataFolder.list();
			// list() returns null when the folder does not exist, which also counts as needing the
			// copy.
			if (fileList == null || fileList.length < 2) {
				isNeedInstall = true;
			}
		}
		if (isNeedInstall) {
			dataFolder.mkdirs();
			String[] preLoadFileName = { "business.dat", "ad.dat" };
			if (preLoadFileName != null && preLoadFileName.length >= 1) {
				// Each file is copied in 1 KB chunks; an IOException on one is printed and the
				// loop goes on with the next.
				for (int i = 0; i < preLoadFileName.length; i++) {
					try {
						AssetManager am = getAssets();
						InputStream in = am.open(preLoadFileName[i]);
						if (in != null) {
							String temFilePath = this.getFilesDir() + "/data"
									+ File.separator + preLoadFileName[i];
							File OutFile = new File(temFilePath);

							OutputStream out = new FileOutputStream(OutFile);
							byte buf[] = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
							in.close();
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * showDialog builds this once per id and reuses it. Retry resets the wait and asks the server
	 * again; exit stops the timer and closes the screen.
	 */
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DIALOG_FAIL:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("网络有误").setMessage("网络有误，请确认网络设置正确或稍后重试！").setIcon(R.drawable.icon);

			mFailDialog = ab.create();
			mFailDialog.setButton("重试",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Resetting tickCount restarts the wait of about five seconds before the
							// cached-user fallback.
							tickCount = 0;
							findUser();
						}
					});
			mFailDialog.setButton2("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							timer.cancel();
							finish();
						}
					});
			break;

		}
		return mFailDialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks when the screen goes away without logging in, for example after exit.
		if (timer != null) {
			timer.cancel();
		}

	}
}
