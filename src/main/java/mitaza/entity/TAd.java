/*
 * Holds one ad with an id, a picture, a link and text. The id and the content have setters only,
 * while the picture and the link can also be read.
 */
package mitaza.entity;

/**
 * 单个广告
 */
public class TAd {
	private int id;
	private Picture adPic;
	private String link;
	private String content;

	public void setId(int id) {
		this.id = id;
	}

	public void setADPic(Picture adPic) {
		this.adPic = adPic;
	}

	public Picture getADPic() {
		return adPic;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
