// IndustryInfo: an industry or position of the dictionary: code and name.
package hbsi.yfzx.smartvodapp.vod.model;

public class IndustryInfo {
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
