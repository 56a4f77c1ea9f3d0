/*
 * Serializable bean describing one recharge record. Its fields cover two kinds: coin recharges,
 * which use the order number and coin count, and membership recharges, which use the month count
 * and coefficient. Nothing ties a field to its kind, so fields that don't apply keep their
 * defaults: 0 for numbers and null for strings. Both dates and the status are kept as unparsed
 * strings.
 */
package hbsi.yfzx.smartvodapp.vod.model;

import java.io.Serializable;

/**
 * 金币充值记录信息
 *
 */
public class RefillListInfo implements Serializable {
    /**
     * A fixed version id keeps previously serialized records readable until this value is changed.
     */
    private static final long serialVersionUID = 1L;

    private String incomeType; // 充值类型(金币充值)
    /**
     * The amount is the only fractional figure; the coin count, months and coefficient are whole
     * ints.
     */
    private double amountOfMoney; // 金额
    /**
     * The order number is kept as text, so it is never parsed or compared as a number.
     */
    private String serialNumberStr; // 订单编号 （金币充值）
    private int monthCount; // 月数(会员充值)
    private int coefficient; // 系数(会员充值)
    private String status; // 状态信息
    private String tradingDate; // 交易时间
    private String payoutDate; // 交易完成时间
    private String remarks; // 备注
    private int coinPoints; // 金币

    public String getSerialNumberStr() {
        return serialNumberStr;
    }

    public void setSerialNumberStr(String serialNumberStr) {
        this.serialNumberStr = serialNumberStr;
    }

    public int getCoinPoints() {
        return coinPoints;
    }

    public void setCoinPoints(int coinPoints) {
        this.coinPoints = coinPoints;
    }

    public double getAmountOfMoney() {
        return amountOfMoney;
    }

    public void setAmountOfMoney(double amountOfMoney) {
        this.amountOfMoney = amountOfMoney;
    }

    public String getIncomeType() {
        return incomeType;
    }

    public void setIncomeType(String incomeType) {
        this.incomeType = incomeType;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(int monthCount) {
        this.monthCount = monthCount;
    }

    public int getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(int coefficient) {
        this.coefficient = coefficient;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTradingDate() {
        return tradingDate;
    }

    public void setTradingDate(String tradingDate) {
        this.tradingDate = tradingDate;
    }

    public String getPayoutDate() {
        return payoutDate;
    }

    public void setPayoutDate(String payoutDate) {
        this.payoutDate = payoutDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
