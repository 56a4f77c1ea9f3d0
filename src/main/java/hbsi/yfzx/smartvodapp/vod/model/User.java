// User: a user found by name, filled by fastjson from api/app/getUserinfo.
package hbsi.yfzx.smartvodapp.vod.model;

public class User {
	private long userId; // 用户编号

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
