/*
 * Binds a list of DownloadIntro groups to an expandable list: group 0 is drawn as the active
 * download queue, with progress bars and status buttons, and group 1 as finished files, with an
 * install button. setDownloadList has to be called before the list draws rows, because only
 * getGroupCount and getChild guard against a null list. Each child row stores its group and child
 * positions as view tags. The status button's click handler reads those tags back. In group 0 it
 * sends the next status to DownloadService as Intent extras. In group 1 it opens the saved file,
 * or offers a re-download through the same service when the file is gone.
 */
package mitaza.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import mitaza.activity.R;
import mitaza.engine.RemoteResRefresh;
import mitaza.entity.DownloadIntro;
import mitaza.entity.DownloadedClient;
import mitaza.service.DownloadService;
import mitaza.tools.UiUtils;

/**
 * 下载管理
 */
public class DownloadAdapter extends BaseExpandableListAdapter {
	/**
	 * 暂停、继续、重试、正在下载. They are sent to DownloadService as the new status, so they must
	 * keep these numbers.
	 */
	public static final int STATUS_PAUSE = 1;
	public static final int STATUS_CONTINUE = 2;
	public static final int STATUS_RETRY = 3;
	public static final int STATUS_DOWNLOADING = 4;

	private Context mContext = null;
	/**
	 * Groups are indexed by position. Only positions 0 and 1 get status content in their child
	 * rows; other groups show just the name and icon.
	 */
	private List<DownloadIntro> downloadList = null;

	public DownloadAdapter(Context context) {
		this.mContext = context;
	}

	public void setDownloadList(List<DownloadIntro> downloadList) {
		this.downloadList = downloadList;
	}

	/**
	 * 根据groupPosition、childPosition获取子节点item
	 **/
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null when the list is null or empty or groupPosition is negative. childPosition
		// is not checked here, so it must be a valid index into that group's client list.
		if (downloadList != null && downloadList.size() >= 1 && groupPosition <= getGroupCount() && groupPosition >= 0) {
			return downloadList.get(groupPosition).client.get(childPosition);
		}
		return null;
	}

	/**
	 * 根据groupPosition、childPosition获取子节点item的id
	 **/
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only its position; hasStableIds returns false, so ids are not relied on
		// across data changes.
		return childPosition;
	}

	/**
	 * 获得子节点view
	 **/
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Rows are recycled, so inflation happens only on the first use; every view below is
		// looked up again on each bind.
		if (convertView == null) {
			LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factory.inflate(R.layout.item_child_download, null);
		}

		ImageView img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
		ImageView img_status = (ImageView) convertView.findViewById(R.id.img_status);
		TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		LinearLayout lin_progressbar = (LinearLayout) convertView.findViewById(R.id.lin_progressbar);
		ProgressBar progressbar_downloading = (ProgressBar) convertView.findViewById(R.id.progressbar_downloading);
		ProgressBar progressbar_continue = (ProgressBar) convertView.findViewById(R.id.progressbar_continue);
		ProgressBar progressbar_retry = (ProgressBar) convertView.findViewById(R.id.progressbar_retry);
		TextView txt_info = (TextView) convertView.findViewById(R.id.txt_info);
		TextView txt_status = (TextView) convertView.findViewById(R.id.txt_status);
		final Button btn_status = (Button) convertView.findViewById(R.id.btn_status);

		// An out-of-range child index returns the row untouched, so it keeps whatever a recycled
		// row last showed.
		if (childPosition >= 0 && childPosition < downloadList.get(groupPosition).client.size()) {
			// The positions are stored on the button so the click handler reads the ones belonging
			// to the row's latest bind.
			convertView.setTag(R.id.tag_download_child, childPosition);
			convertView.setTag(R.id.tag_download_group, groupPosition);
			btn_status.setTag(R.id.tag_download_child, childPosition);
			btn_status.setTag(R.id.tag_download_group, groupPosition);

			DownloadIntro intro = downloadList.get(groupPosition);
			DownloadedClient client = intro.client.get(childPosition);

			txt_name.setText(client.clientName);

			// The saved logo replaces the default icon when RemoteResRefresh.exists reports it.
			// Otherwise, or on an IOException, the default icon stays.
			img_icon.setImageResource(R.drawable.default_client);
			if (client.clientLogoUrl != null) {
				if (RemoteResRefresh.exists(client.clientLogoUrl)) {
					try {
						img_icon.setImageBitmap(RemoteResRefresh.getpic(client.clientLogoUrl));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (groupPosition == 0) {
				lin_progressbar.setVisibility(View.VISIBLE);
				txt_status.setVisibility(View.VISIBLE);

				long downloadSize = client.downloadedSize;
				long length = client.fileLength;

				// Percent is truncated, e.g. 512 of 2048 bytes gives 0.25 and so 25. A fileLength
				// of 0 or less leaves it at 0 and avoids dividing by zero.
				int percent = 0;
				if (length > 0) {
					float per = (float) downloadSize / length;
					percent = (int) (per * 100);
				}

				// All three bars get the same progress; the status switch below decides which one
				// is visible.
				progressbar_downloading.setProgress(percent);
				progressbar_retry.setProgress(percent);
				progressbar_continue.setProgress(percent);

				String statusStr = "";
				// Status 0 or an unknown value sets no image, bar or button, so those keep a
				// recycled row's state and only the status text is cleared.
				switch (client.status) {
				case STATUS_PAUSE: // 暂停
					img_status.setImageResource(R.drawable.status_downloading);
					progressbar_downloading.setVisibility(View.VISIBLE);
					progressbar_continue.setVisibility(View.GONE);
					progressbar_retry.setVisibility(View.GONE);
					btn_status.setBackgroundResource(R.drawable.btn_status_downloading_selector);
					statusStr = "-正在等待";
					break;
				case STATUS_CONTINUE: // 继续
					img_status.setImageResource(R.drawable.status_continue);
					progressbar_continue.setVisibility(View.VISIBLE);
					progressbar_retry.setVisibility(View.GONE);
					progressbar_downloading.setVisibility(View.GONE);
					btn_status.setBackgroundResource(R.drawable.btn_status_continue_selector);
					statusStr = "-正在等待";
					break;
				case STATUS_RETRY: // 重试
					img_status.setImageResource(R.drawable.status_retry);
					progressbar_retry.setVisibility(View.VISIBLE);
					progressbar_continue.setVisibility(View.GONE);
					progressbar_downloading.setVisibility(View.GONE);
					btn_status.setBackgroundResource(R.drawable.btn_status_retry_selector);
					statusStr = "-下载失败";
					break;
				case STATUS_DOWNLOADING: // 正在下载
					img_status.setImageResource(R.drawable.status_downloading);
					progressbar_downloading.setVisibility(View.VISIBLE);
					progressbar_continue.setVisibility(View.GONE);
					progressbar_retry.setVisibility(View.GONE);
					btn_status.setBackgroundResource(R.drawable.btn_status_downloading_selector);
					statusStr = "-正在下载";
					break;
				case 0: // 默认
				default:
					break;
				}
				txt_status.setText(statusStr);

				// Builds "done/total", e.g. nothing downloaded and unknown length gives "0k/未知";
				// sizes above zero are formatted by UiUtils.getDirSize.
				String str = "";
				if (client.downloadedSize > 0) {
					String finishSize = UiUtils.getDirSize(downloadSize);
					str += finishSize;
				} else {
					str += "0k";
				}

				if (client.fileLength > 0) {
					String totalSize = UiUtils.getDirSize(length);
					str += ("/" + totalSize);
				} else {
					str += "/未知";
				}
				txt_info.setText(str);
			} else if (groupPosition == 1) {
				img_status.setImageResource(R.drawable.status_downloaded);
				lin_progressbar.setVisibility(View.GONE);
				txt_status.setVisibility(View.GONE);
				
				if (client.fileLength <= 0) {
					txt_info.setText("文件大小" + "(未知)");
				} else {
					String length = UiUtils.getDirSize(client.fileLength);
					txt_info.setText("文件大小" + "(" + length + ")");
				}
				btn_status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_status_install));
			}

			// A fresh listener is attached on every bind, replacing the one from the row's
			// previous position.
			btn_status.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int childPos = (Integer) btn_status.getTag(R.id.tag_download_child);
					int groupPos = (Integer) btn_status.getTag(R.id.tag_download_group);
					DownloadedClient downloadClient = downloadList.get(groupPos).client.get(childPos);

					// Transitions: DOWNLOADING becomes CONTINUE with isItemDownloading true, PAUSE
					// becomes CONTINUE with it false, and CONTINUE or RETRY becomes PAUSE. Any
					// other status leaves changeStatus at 0, and the intent is still sent.
					if (groupPos == 0) {
						// 把新状态回传业务接口
						int changeStatus = 0;
						boolean isItemDownloading = false; // 是否下载队列条目
						// 是否正在下载
						if (downloadClient.status == STATUS_DOWNLOADING) {
							changeStatus = STATUS_CONTINUE;
							isItemDownloading = true;
						}
						// 如果是暂停，则变为继续
						else if (downloadClient.status == STATUS_PAUSE) { //  暂停
							changeStatus = STATUS_CONTINUE;
							isItemDownloading = false;
						}
						// 如果是继续或重试，则变为暂停
						else if (downloadClient.status == STATUS_CONTINUE || downloadClient.status == STATUS_RETRY) { // 继续或重试
							changeStatus = STATUS_PAUSE;
						}
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						// The extra keys and their meanings must match what DownloadService reads;
						// "position" is the child index within group 0.
						bundle.putBoolean("isChangeStatus", true); // 改变状态
						//（1 正在下载 0 缓存队列）
						bundle.putBoolean("isItemDownloading", isItemDownloading);
						bundle.putInt("position", childPos);
						//改变后状态
						bundle.putInt("status", changeStatus);

						intent.putExtras(bundle);
						intent.setClass(mContext, DownloadService.class);
						mContext.startService(intent);
					} else if (groupPos == 1) {
						// For a finished item, an existing file is opened, and a missing one
						// triggers a dialog offering to download it again.
						final String filePath = downloadClient.saveFile;
						final String url = downloadClient.url;
						final File f = new File(filePath);
						if (!f.exists()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("提示");
							builder.setMessage("该文件不存在，请从新下载");
							builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									Intent intent = new Intent();
									Bundle bundle = new Bundle();

									// The re-download request passes the same url as both "url"
									// and "deleteUrl", with "delete" true and "isDeleteFile"
									// false, plus group 1 and the child index.
									bundle.putString("url", url);
									bundle.putBoolean("delete", true);
									bundle.putInt("groupPos", 1);
									bundle.putInt("childPos", childPos);
									bundle.putString("deleteUrl", url);
									bundle.putBoolean("isDeleteFile", false);

									intent.putExtras(bundle);
									intent.setClass(mContext, DownloadService.class);
									mContext.startService(intent);
								}
							});
							// Cancel only closes the dialog.
							builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							UiUtils.openFile(f, mContext);
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 获取当前子节点的数量
	 **/
	public int getChildrenCount(int groupPosition) {
		// 只有两层（一层是大项，二层是子项）
		return downloadList.get(groupPosition).client != null && downloadList.get(groupPosition).client.size() > 0 ? downloadList.get(groupPosition).client
				.size() : 0;
	}

	/**
	 * 获取指定组位置处的组数据
	 **/
	public Object getGroup(int groupPosition) {
		// No range check; groupPosition must be a valid index.
		return downloadList.get(groupPosition);
	}

	/**
	 * 获取组的数量
	 **/
	public int getGroupCount() {
		// Returns 0 while the list is null or empty, so nothing is drawn before setDownloadList.
		return downloadList != null && downloadList.size() > 0 ? downloadList.size() : 0;
	}

	/**
	 * 获取指定组的ID
	 **/
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 获取指定组的视图
	 **/
	public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_group_downloadtitle, null);
		}

		ImageView img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
		TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		TextView txt_des = (TextView) convertView.findViewById(R.id.txt_des);
		ImageView img_original = (ImageView) convertView.findViewById(R.id.img_original);

		// A child tag of -1, which no valid child index can be, marks this as a group row.
		convertView.setTag(R.id.tag_download_child, -1);
		convertView.setTag(R.id.tag_download_group, groupPosition);

		DownloadIntro download = downloadList.get(groupPosition);
		txt_name.setText(download.downloadCate);

		String str = "";
		// Groups beyond 1 keep the recycled icon and get only the bare count as their description.
		if (groupPosition == 0) {
			img_pic.setImageResource(R.drawable.img_download);
			str = "正在下载文件数:";
		} else if (groupPosition == 1) {
			img_pic.setImageResource(R.drawable.img_downloaded);
			str = "已下载文件数:";
		}

		// The count is the group's client size, e.g. three queued clients give "正在下载文件数:3"; a null
		// list counts as 0.
		if (download.client != null && download.client.size() > 0) {
			str += download.client.size();
		} else {
			str += "0";
		}
		txt_des.setText(str);

		// The down arrow shows only for an expanded group that has children; otherwise the right
		// arrow is shown.
		if (isExpanded && download.client != null && download.client.size() > 0) {
			img_original.setImageResource(R.drawable.img_down_selector);
		} else {
			img_original.setImageResource(R.drawable.img_right_selector);
		}
		return convertView;
	}

	/**
	 * 分组和子选项是否持有稳定的ID,就是说底层数据的改变会不会影响到它们
	 **/
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable when the list changes.
		return false;
	}

	/**
	 * 子选项是否可选中，如果需要设置子选项的点击事件，需要返回true
	 **/
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive clicks.
		return true;
	}
}
