/*
 * Holds one phone entry as a name and a number string.
 */
package mitaza.entity;

/**
 * 商家电话
 */
public class Phone {
	public String p_name;
	public String p_number;
}
