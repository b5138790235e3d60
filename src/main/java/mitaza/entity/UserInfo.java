/*
 * Holds a user's profile as public fields: account and contact strings, score and level strings,
 * int credit and completion values, and an avatar Picture. Only city and avatar have setters;
 * every other field is assigned directly.
 */
package mitaza.entity;

/**
 * 用户信息
 */
public class UserInfo {
	public String username;
	public String nickname;
	public String mobile;
	public String gender;
	public String birthday;
	public String city;
	public String email;
	public String note;
	public String password;
	public String id;
	public String score;
	public String level;
	public String faith;
	public String lianghao;
	public String regdate;
	public int credit;
	public int taobaocredit;
	public int complete;
	public Picture avatar;

	public void setCity(String city) {
		this.city = city;
	}

	public void setAvatar(Picture avatar) {
		this.avatar = avatar;
	}
}
