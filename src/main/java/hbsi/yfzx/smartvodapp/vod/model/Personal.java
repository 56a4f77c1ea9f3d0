// Personal: the user's profile, filled by fastjson from api/app/userinfo and api/app/getIdentityInfo.
package hbsi.yfzx.smartvodapp.vod.model;

/**
 * Each field has a matching getter and setter, and fastjson binds JSON keys to setter property
 * names, so renaming a setter changes which key fills its field. A key missing from the JSON
 * leaves its field null, so readers should check before use. All values are strings, including
 * ones that hold codes rather than display names.
 */
public class Personal {
	private String userName; // 用户名
	private String headImg; // 头像URL
	private String sex; // 性别
	private String birth; // 生日
	/**
	 * Compare against "Y" or "N" as text; any other value, including null, is neither.
	 */
	private String marriage; // 婚否 Y/N
	private String defaultAddr; // 地址
	private String qq; // QQ
	private String wechatNo; // 微信号
	private String aliNo; // 支付宝账号
	/**
	 * school, industry, position, province and city hold codes, per their field comments, so a
	 * screen must look up the name to show it.
	 */
	private String school; // 学历编码
	private String industry; // 行业编码
	private String position; // 职业编码
	private String province; // 省编码
	private String city; // 市编码
	private String name; // 真实姓名
	private String identity; // 身份证号
	/**
	 * Both card images are URLs, not image data; showing them needs a separate load.
	 */
	private String idCard1; // 身份证正面URL
	private String idCard2; // 身份证背面URL

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getDefaultAddr() {
		return defaultAddr;
	}

	public void setDefaultAddr(String defaultAddr) {
		this.defaultAddr = defaultAddr;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWechatNo() {
		return wechatNo;
	}

	public void setWechatNo(String wechatNo) {
		this.wechatNo = wechatNo;
	}

	public String getAliNo() {
		return aliNo;
	}

	public void setAliNo(String aliNo) {
		this.aliNo = aliNo;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdCard1() {
		return idCard1;
	}

	public void setIdCard1(String idCard1) {
		this.idCard1 = idCard1;
	}

	public String getIdCard2() {
		return idCard2;
	}

	public void setIdCard2(String idCard2) {
		this.idCard2 = idCard2;
	}
}
