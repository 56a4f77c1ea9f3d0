// BankCardInfo: a bound bank card (api/app/getBankList).
package hbsi.yfzx.smartvodapp.vod.model;

/**
 * Every field has a setter, but cardName has no getter, so it can be stored yet not read back
 * through this class.
 */
public class BankCardInfo {
	private long cardId; // 卡编号
	private String cardName; // 卡名称
	private String cardNo; // 卡号
	private String cardFrom; // 开户银行

	public long getCardId() {
		return cardId;
	}

	public void setCardId(long cardId) {
		this.cardId = cardId;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardFrom() {
		return cardFrom;
	}

	public void setCardFrom(String cardFrom) {
		this.cardFrom = cardFrom;
	}
}
