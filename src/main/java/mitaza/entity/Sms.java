/*
 * Holds one SMS entry: a name, a number and the message content.
 */
package mitaza.entity;

/**
 * 商家短信
 */
public class Sms {
	public String sms_name;
	public String sms_num;
	public String sms_content;
}
