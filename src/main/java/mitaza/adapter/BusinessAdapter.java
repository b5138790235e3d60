/*
 * Fills the convenience-phone expandable list. Each group is a BoboCategory, and each child is one
 * map from its content list: an ad row under the key "ad", or a business row holding up to two
 * businesses under "busi1" and "busi2". Two child view types keep recycled views apart. Images
 * start from a local default and are replaced through ImageManager when one is set and the item
 * has a picture URL. A click opens the ad link, or opens ExtensionBusinessInfo, which reads the
 * chosen business from a static field.
 */
package mitaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mitaza.activity.ExtensionBusinessInfo;
import mitaza.activity.R;
import mitaza.engine.ImageManager;
import mitaza.entity.Ad;
import mitaza.entity.BoboCategory;
import mitaza.entity.Business;
import mitaza.tools.UiUtils;

/**
 * 便利电话：组是分类，子项是分类 content 的行（busi1/busi2 两个商家一行，或 ad 广告）
 */
public class BusinessAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<BoboCategory> groupArray;
	private int type;
	private ImageManager imageManager;

	public BusinessAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * May stay null, in which case getGroupCount reports 0; a group's content may also be null,
	 * and getChildrenCount reports 0 for it.
	 */
	public void setGroupArray(List<BoboCategory> groupArray) {
		this.groupArray = groupArray;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setImageManager(ImageManager imageManager) {
		this.imageManager = imageManager;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groupArray.get(groupPosition).content.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildTypeCount() {
		// Matches the two values getChildType returns, 0 and 1; the list recycles convertView only
		// within the same type.
		return 2;
	}

	/**
	 * 0 商家行，1 广告行
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Uses the same "ad" test as getChildView, so the recycled view passed in always has the
		// layout that the row needs.
		return groupArray.get(groupPosition).content.get(childPosition).containsKey("ad") ? 1 : 0;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = groupArray.get(groupPosition).content.get(childPosition);
		LayoutInflater factory = LayoutInflater.from(mContext);
		if (map.containsKey("ad")) {
			if (convertView == null) {
				convertView = factory.inflate(R.layout.item_business_ad, null);
			}
			final Ad ad = (Ad) map.get("ad");
			ImageView img_ad = (ImageView) convertView.findViewById(R.id.img_ad);
			TextView txt_ad = (TextView) convertView.findViewById(R.id.txt_ad);
			txt_ad.setText(ad.ad_context);
			// The default is set first because a recycled view may still show the picture of an
			// earlier row until the fetch replaces it.
			img_ad.setImageResource(R.drawable.default_ad);
			if (ad.ad_pic != null && ad.ad_pic.picUrl != null && imageManager != null) {
				imageManager.fetchDrawableOnThread(ad.ad_pic.picUrl, img_ad);
			}
			// The listener is set on every bind, so a recycled row opens the link of the ad it now
			// shows; a null or empty ad_url does nothing, and other URLs go through
			// UiUtils.buildRedirectUrl before the view intent.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (ad.ad_url != null && ad.ad_url.length() > 0) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UiUtils.buildRedirectUrl(ad.ad_url)));
						mContext.startActivity(intent);
					}
				}
			});
		} else {
			if (convertView == null) {
				convertView = factory.inflate(R.layout.item_business, null);
			}
			// Both cells are bound on every call; a missing "busi2" hides the second cell, as when
			// a category has an odd number of businesses.
			setBusiness(convertView.findViewById(R.id.lin_busi1), (Business) map.get("busi1"));
			setBusiness(convertView.findViewById(R.id.lin_busi2), (Business) map.get("busi2"));
		}
		return convertView;
	}

	/**
	 * 一个商家格子：点击打开商家详情；没有商家时留空
	 */
	private void setBusiness(View view, final Business business) {
		if (business == null) {
			// INVISIBLE keeps the cell's space in the row, and clearing the listener stops a
			// recycled cell from opening the business it showed before.
			view.setVisibility(View.INVISIBLE);
			view.setOnClickListener(null);
			return;
		}
		view.setVisibility(View.VISIBLE);
		ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		txt_name.setText(business.b_name);
		img_icon.setImageResource(R.drawable.icon_default);
		if (business.b_pic != null && business.b_pic.picUrl != null && imageManager != null) {
			imageManager.fetchDrawableOnThread(business.b_pic.picUrl, img_icon);
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The business is handed over through a static field, so it is set before
				// startActivity.
				ExtensionBusinessInfo.business = business;
				mContext.startActivity(new Intent(mContext, ExtensionBusinessInfo.class));
			}
		});
	}

	public int getChildrenCount(int groupPosition) {
		List<HashMap<String, Object>> content = groupArray.get(groupPosition).content;
		return content != null ? content.size() : 0;
	}

	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	public int getGroupCount() {
		return groupArray != null ? groupArray.size() : 0;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_business_group, null);
		}
		ImageView img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
		TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		TextView txt_des = (TextView) convertView.findViewById(R.id.txt_des);
		ImageView img_original = (ImageView) convertView.findViewById(R.id.img_original);

		BoboCategory cate = groupArray.get(groupPosition);
		txt_name.setText(cate.name);
		txt_des.setText(cate.des);
		img_pic.setImageResource(R.drawable.icon_default);
		if (cate.pic != null && cate.pic.picUrl != null && imageManager != null) {
			imageManager.fetchDrawableOnThread(cate.pic.picUrl, img_pic);
		}
		// The arrow points down while the group is expanded and right while it is collapsed.
		img_original.setImageResource(isExpanded ? R.drawable.img_down_selector : R.drawable.img_right_selector);
		return convertView;
	}

	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
