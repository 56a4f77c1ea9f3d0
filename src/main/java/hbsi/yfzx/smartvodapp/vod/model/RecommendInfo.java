// RecommendInfo: a user whom this user referred (api/app/getMyRecommands).
package hbsi.yfzx.smartvodapp.vod.model;

/**
 * Each field stays a string as sent; registerDate is not parsed, so sorting or comparing dates
 * depends on the text format the server uses.
 */
public class RecommendInfo {
	private String userName; // 用户名
	private String mobile; // 手机号
	private String registerDate; // 注册时间

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
}
