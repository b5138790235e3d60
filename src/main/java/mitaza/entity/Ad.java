/*
 * Holds one category advertisement: its id, link, text and picture.
 */
package mitaza.entity;

/**
 * 分类中的广告
 */
public class Ad {
	public String ad_id;
	public String ad_url;
	public String ad_context;
	public Picture ad_pic;
}
