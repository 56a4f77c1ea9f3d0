// EducationInfo: an education level, or a bank, of the dictionary: code and name.
package hbsi.yfzx.smartvodapp.vod.model;

public class EducationInfo {
	private String cd; // 编码
	private String nm; // 名称

	public String getCd() {
		return cd;
	}

	public void setCd(String cd) {
		this.cd = cd;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}
}
