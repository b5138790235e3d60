/*
 * Mutable record with an id, a type code and three string fields.
 */
package mitaza.entity;

public class History {
	public String end;
	public int id;
	public String start;
	public String train;
	public int type;
}
