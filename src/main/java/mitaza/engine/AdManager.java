/*
 * Loads ad groups from an XML file in the app's files directory at construction. On request, it
 * binds the first ad of the group with a matching position to an image view inside a given view.
 * Clicking the image opens the ad link, rewritten by UiUtils.buildRedirectUrl, with a view intent.
 * setImageManager must be called before getAd for the ad picture to be fetched.
 */
package mitaza.engine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mitaza.activity.R;
import mitaza.entity.TAd;
import mitaza.entity.TAdList;
import mitaza.res.FileResources;
import mitaza.tools.UiUtils;
import mitaza.xmlParsing.TAdXmlParser;

public class AdManager {

	private Activity mActivity;
	private HashMap<Integer, ImageView> mViewMap;
	private List<TAdList> mADList = null;

	private ImageManager imageManager;	

	public AdManager(Activity activity) {
		mActivity = activity;
		mViewMap = new HashMap<Integer, ImageView>();
		mADList = new ArrayList<TAdList>();
		initAd();
	}
	
	public void setImageManager(ImageManager imageManager){
		this.imageManager = imageManager;
	}

	/**
	 * The image view is hidden first, so it stays hidden when no ad is found. Returns null when
	 * the list is empty or no group with this position has ads. The first matching group in file
	 * order wins.
	 */
	public HashMap<Integer, ImageView> getAd(int id, View view) {
		List<TAd> ads = null;
		
		ImageView img_ad = (ImageView) view.findViewById(R.id.imgview_ad);

		img_ad.setVisibility(View.GONE);

		if (mADList == null || mADList.size() < 1) {
			return null;
		}

		for (int i = 0; i < mADList.size(); i++) {
			TAdList temAds = mADList.get(i);
			if (temAds.getAdPos() == id) {
				if (temAds.getAds() != null && temAds.getAds().size() > 0) {
					ads = temAds.getAds();
					break;
				}
			}
		}

		if (ads == null || ads.size() < 1) {
			return null;
		}

		final TAd ad = ads.get(0);

		img_ad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = ad.getLink();

				// Links shorter than two characters are ignored, so the click does nothing.
				if (url != null && url.length() > 1) {

					url = UiUtils.buildRedirectUrl(url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(myIntent);

				}
			}
		});

		if (ad.getADPic() != null && ad.getADPic().picUrl != null && imageManager!= null) {
			img_ad.setVisibility(View.GONE);
			
			imageManager.fetchDrawableOnThread(ad.getADPic().picUrl, img_ad);	
		}

		return mViewMap;

	}

	/**
	 * Replaces the list only when the file is non-empty and parses to at least one group;
	 * otherwise the previous contents stay. The text is turned back into bytes with the platform
	 * default charset before parsing.
	 */
	public void initAd() {
		String filepath = mActivity.getFilesDir() + FileResources.FILE_AD;
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0){
			InputStream in = new ByteArrayInputStream(str.getBytes());
			List<TAdList> temList = new TAdXmlParser().getTAd(in);
			if (temList != null && temList.size() > 0) {
				mADList.clear();
				mADList.addAll(temList);
			}
		}
	}
}
