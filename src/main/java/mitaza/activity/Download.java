/*
 * Shows the download center as an expandable list fed by the static DownloadService.downloadList.
 * onCreate builds the adapter and draws the current list. It then registers a receiver for the
 * "msgDataChanged" broadcast and starts the service. Each broadcast re-runs refresh, which swaps
 * in the service's list and expands the groups only when that list object has changed. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it lives exactly as long as
 * the activity.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import mitaza.adapter.DownloadAdapter;
import mitaza.control.MBottomBar;
import mitaza.entity.DownloadIntro;
import mitaza.service.DownloadService;

/**
 * 下载中心：第0组正在下载，第1组已下载，列表随 DownloadService 的 msgDataChanged 刷新
 */
public class Download extends Activity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_right;
	private TextView txt_title;
	private ExpandableListView expandList;
	private DownloadAdapter adapter;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; unregistering a receiver
	 * that was never registered throws, so the two calls must stay paired.
	 */
	private UpdateReceiver mReceiver;
	/**
	 * The list reference last given to the adapter, compared by identity in refresh to tell a
	 * reloaded list from a change to the same list.
	 */
	private List<DownloadIntro> downloadList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(MBottomBar.MENU_MORE, false);
		}
		expandList = (ExpandableListView) findViewById(R.id.expandList);
		adapter = new DownloadAdapter(this);
		expandList.setAdapter(adapter);
		refresh();

		mReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("msgDataChanged");
		// On API 33 and later the flag form is used, and RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// 服务未运行时启动它，列表加载后会广播
		startService(new Intent(this, DownloadService.class));
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_download);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText("下载中心");
		btn_right.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
	}

	private void refresh() {
		// 服务重新加载列表时换上新列表并展开两组
		boolean isNew = downloadList != DownloadService.downloadList;
		downloadList = DownloadService.downloadList;
		adapter.setDownloadList(downloadList);
		adapter.notifyDataSetChanged();
		// isNew sits in the loop condition, so when the service still holds the same list object
		// no group is expanded again, and groups the user collapsed stay collapsed; on the first
		// call downloadList is null, so any non-null service list counts as new.
		for (int i = 0; isNew && i < adapter.getGroupCount(); i++) {
			expandList.expandGroup(i);
		}
	}

	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered through a context without a Handler runs onReceive on the main
			// thread, so refresh may touch the adapter and views here.
			refresh();
		}
	}
}
