/*
 * Holds the ads of one ad position: an int position and a list of TAd, each behind a getter and a
 * setter.
 */
package mitaza.entity;

import java.util.List;

/**
 * 一个广告位的广告组
 */
public class TAdList {
	private int adPos;
	private List<TAd> ads;

	public void setAdPos(int adPos) {
		this.adPos = adPos;
	}

	public int getAdPos() {
		return adPos;
	}

	public void setAds(List<TAd> ads) {
		this.ads = ads;
	}

	public List<TAd> getAds() {
		return ads;
	}
}
