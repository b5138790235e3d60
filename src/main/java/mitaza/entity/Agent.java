/*
 * Plain holder of five public string fields, each null by default.
 */
package mitaza.entity;

public class Agent {
	public String link;
	public String name;
	public String note;
	public String phone;
	public String price;
}
