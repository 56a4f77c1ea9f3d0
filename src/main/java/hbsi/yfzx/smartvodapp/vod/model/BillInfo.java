// BillInfo: a row of the gold bill (api/app/getBillDetail).
package hbsi.yfzx.smartvodapp.vod.model;

/**
 * serialNumber, validateCode, date1 and date2 have setters only, so they are filled but never read
 * back through this class; the getters cover trading date, coins, income type and type.
 */
public class BillInfo {
	private int serialNumber; // 序号
	private String tradingDate; // 交易时间
	private int coinPoints; // 金币
	private String incomeType; // 收支类别
	private String validateCode; // 校验码
	private String date1; // 日期1
	private String date2; // 日期2
	/**
	 * Compare as text: the codes keep the leading zero, so "01" and "1" are different values.
	 */
	private String type; // 01 入账，02 出账

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getTradingDate() {
		return tradingDate;
	}

	public void setTradingDate(String tradingDate) {
		this.tradingDate = tradingDate;
	}

	public int getCoinPoints() {
		return coinPoints;
	}

	public void setCoinPoints(int coinPoints) {
		this.coinPoints = coinPoints;
	}

	public String getIncomeType() {
		return incomeType;
	}

	public void setIncomeType(String incomeType) {
		this.incomeType = incomeType;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public void setDate1(String date1) {
		this.date1 = date1;
	}

	public void setDate2(String date2) {
		this.date2 = date2;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
