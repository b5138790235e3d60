/*
 * Pairs a picture URL with a bitmap; both are public fields and both are set by the constructor.
 */
package mitaza.entity;

import android.graphics.Bitmap;

/**
 * 图片：地址及已取得的位图
 */
public class Picture {
	public String picUrl;
	public Bitmap bitmap;

	public Picture(String picUrl, Bitmap bitmap) {
		this.picUrl = picUrl;
		this.bitmap = bitmap;
	}
}
