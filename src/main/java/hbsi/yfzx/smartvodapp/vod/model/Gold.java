/*
 * Serializable bean that carries one user's coin figures: available, frozen, transferred in, paid
 * out, cash earnings, unwithdrawn earnings, free coins and transferable coins, along with a
 * trading date. It holds plain getters and setters only, with no validation and no enforced
 * relationship between the figures, such as totals matching their parts. The date is kept as an
 * unparsed string.
 */
package hbsi.yfzx.smartvodapp.vod.model;

import java.io.Serializable;

/**
 * 金币明细信息
 *
 */
public class Gold implements Serializable {
    /**
     * A fixed version id keeps previously serialized instances readable after field changes until
     * this value is changed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The user id is a long while every coin amount is an int, so the amounts are whole coins with
     * no fractional part.
     */
    private long userId; // 用户编号
    private int coinPoints; // 可用总金币
    private int lockPoints; // 冻结金币
    private int inPoints; // 转入金币
    private int payoutPoints; // 支出金币
    private int cashPoints; // 总现金收益
    private int uncashPoints; // 总未提现收益
    private int freePoints; // 免费金币
    private String tradingDate; // 交易日期
    private int transfer; //可转金币

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getCoinPoints() {
        return coinPoints;
    }

    public void setCoinPoints(int coinPoints) {
        this.coinPoints = coinPoints;
    }

    public int getLockPoints() {
        return lockPoints;
    }

    public void setLockPoints(int lockPoints) {
        this.lockPoints = lockPoints;
    }

    public int getInPoints() {
        return inPoints;
    }

    public void setInPoints(int inPoints) {
        this.inPoints = inPoints;
    }

    public int getPayoutPoints() {
        return payoutPoints;
    }

    public void setPayoutPoints(int payoutPoints) {
        this.payoutPoints = payoutPoints;
    }

    public int getCashPoints() {
        return cashPoints;
    }

    public void setCashPoints(int cashPoints) {
        this.cashPoints = cashPoints;
    }

    public int getUncashPoints() {
        return uncashPoints;
    }

    public void setUncashPoints(int uncashPoints) {
        this.uncashPoints = uncashPoints;
    }

    public int getFreePoints() {
        return freePoints;
    }

    public void setFreePoints(int freePoints) {
        this.freePoints = freePoints;
    }

    public String getTradingDate() {
        return tradingDate;
    }

    public void setTradingDate(String tradingDate) {
        this.tradingDate = tradingDate;
    }

    public int getTransfer() {
        return transfer;
    }

    public void setTransfer(int transfer) {
        this.transfer = transfer;
    }
}
