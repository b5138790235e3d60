/*
 * Holds one category with its picture, its businesses, its ads and a list of key-value maps for
 * further content.
 */
package mitaza.entity;

import java.util.HashMap;
import java.util.List;

/**
 * 便利电话分类
 */
public class BoboCategory {
	public String id;
	public String name;
	public String des;
	public String ts;
	public String locId;
	public Picture pic;
	public List<Business> businesslist;
	public List<Ad> adlist;
	public List<HashMap<String, Object>> content;
}
