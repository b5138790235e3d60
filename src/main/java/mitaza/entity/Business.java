/*
 * Holds one business: descriptive strings and links, an int type, a long time, two Picture fields,
 * and its phone and SMS lists.
 */
package mitaza.entity;

import java.util.List;

/**
 * 商家
 */
public class Business {
	public String b_id;
	public String b_name;
	public String b_des;
	public String b_url;
	public String adTitle;
	public String adLink;
	public String picLink;
	public String clientTitle;
	public String clientLink;
	public String clientLogo;
	public int traderType;
	public long time;
	public Picture b_pic;
	public Picture picUrl;
	public List<Phone> phonelist;
	public List<Sms> smslist;
}
