// Replacement for the app's servers (a stand-in, for tests and development only): gold balances and bills,
// transfers, withdrawals, bank cards and recharge orders.
package stubserver;

import com.alibaba.fastjson.JSON;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.State.Bill;
import stubserver.State.Card;
import stubserver.State.CashRequest;
import stubserver.State.Dict;
import stubserver.State.Order;
import stubserver.State.User;
import stubserver.VodServer.Api;
import stubserver.VodServer.Fail;
import stubserver.VodServer.Req;

import static stubserver.VodServer.json;
import static stubserver.VodServer.obj;

class WalletApi {
	private static final String W = "/smartvod/api/app/";

	static void register(Map<String, Api> m) {
		m.put(W + "userTotalGold", r -> {
			User u = r.user();
			int in = 0, out = 0, lock = r.st.lockPoints(u.id);
			for (Bill b : r.st.bills) if (b.userId == u.id) { if (b.type.equals("01")) in += b.coinPoints; else out += b.coinPoints; }
			return obj(json("userId", u.id, "coinPoints", u.cash + u.uncash + lock, "lockPoints", lock, "inPoints", in,
					"payoutPoints", out, "cashPoints", u.cash, "uncashPoints", u.uncash, "freePoints", u.cash + u.uncash,
					"tradingDate", State.now(), "transfer", u.cash));
		});
		m.put(W + "getBillDetail", r -> {
			User u = r.user();
			List<Object> list = new ArrayList<Object>();
			for (Bill b : r.st.bills)
				if (b.userId == u.id) list.add(0, json("serialNumber", b.serialNumber, "tradingDate", b.tradingDate,
						"coinPoints", b.coinPoints, "incomeType", b.incomeType, "validateCode", "", "date1", b.tradingDate.substring(0, 10),
						"date2", b.tradingDate.substring(11), "type", b.type));
			return obj(list);
		});
		m.put(W + "getTransferService", r -> {
			r.user();
			return obj(r.num("transferCount") * r.st.transferRate);
		});
		m.put(W + "transferedGold", r -> {
			User u = r.user();
			User to = r.st.users.get(r.num("toUserId"));
			if (to == null) throw new Fail(404, "该用户不存在");
			if (to == u) throw new Fail(9000, "不能转让给自己");
			int points = points(r, "points"), fee = (int) (points * r.st.transferRate);
			if (points + fee > u.cash) throw new Fail(9000, "可转让金币不足");
			u.cash -= points + fee;
			to.cash += points;
			r.st.bill(u.id, "02", "03", points);
			r.st.bill(u.id, "02", "04", fee);
			r.st.bill(to.id, "01", "05", points);
			return obj(points);
		});
		m.put(W + "platTransfer", r -> {
			User u = r.user();
			int points = points(r, "points");
			if (points > u.cash) throw new Fail(9000, "超过可转存金币");
			u.cash -= points;
			u.uncash += points;
			r.st.bill(u.id, "02", "07", points);
			return obj(points);
		});
		m.put(W + "getCashService", r -> {
			r.user();
			return obj(r.num("points") * r.st.cashRate);
		});
		m.put(W + "getUserCashRequest", r -> {
			User u = r.user();
			int n = 0;
			for (CashRequest c : r.st.cashRequests.values()) if (c.userId == u.id && c.status.equals("01")) n++;
			return obj(n);
		});
		m.put(W + "generateCashRequest", r -> {
			User u = r.user();
			String type = r.need("type");
			if (!type.matches("0[123]")) throw new Fail(9000, "提现方式不正确");
			int amount = points(r, "amount"), fee = (int) (amount * r.st.cashRate);
			if (amount < 100 || amount > 20000 || amount % 100 != 0) throw new Fail(9000, "提现金币必须是100到20000之间100的整数倍");
			for (CashRequest c : r.st.cashRequests.values())
				if (c.userId == u.id && c.status.equals("01")) throw new Fail(9000, "已有提现申请");
			if (amount + fee > u.cash) throw new Fail(9000, "可提现金币不足");
			u.cash -= amount + fee;
			CashRequest c = new CashRequest();
			c.id = r.st.nextId++;
			c.userId = u.id;
			c.amount = amount;
			c.servicePay = fee;
			c.type = type;
			c.tradingDate = State.now();
			r.st.cashRequests.put(c.id, c);
			r.st.bill(u.id, "02", "01", amount);
			r.st.bill(u.id, "02", "05", fee);
			return obj(c.id);
		});
		m.put(W + "getUserCashDetail", r -> {
			User u = r.user();
			List<Object> list = new ArrayList<Object>();
			for (CashRequest c : r.st.cashRequests.values())
				if (c.userId == u.id) list.add(0, json("serialNumber", "TX" + c.id, "coinPoints", c.amount,
						"amountOfMoney", (double) c.amount / r.st.coinsPerYuan, "incomeType", c.type, "monthCount", 1,
						"coefficient", r.st.coinsPerYuan, "status", c.status, "tradingDate", c.tradingDate,
						"payoutDate", c.payoutDate, "remarks", c.remarks));
			return obj(list);
		});
		m.put(W + "getCashOutCount", r -> { // called without a token
			long userId = r.num("userId");
			int n = 0;
			for (CashRequest c : r.st.cashRequests.values()) if (c.userId == userId) n++;
			return obj(n);
		});
		m.put(W + "getUserAccountDetail", r -> { // called without a token: [bank card, Alipay, WeChat]
			User u = r.st.users.get(r.num("userId"));
			if (u == null) throw new Fail(9000, "该用户不存在");
			String cardNo = "";
			for (Card c : r.st.cards.values()) if (c.userId == u.id && cardNo.isEmpty()) cardNo = c.cardNo;
			List<Object> list = new ArrayList<Object>();
			list.add(cardNo);
			list.add(u.aliNo);
			list.add(u.wechatNo);
			return obj(list);
		});
		m.put(W + "checkUserWechat", r -> obj(r.user().wechatBound ? "Y" : "N"));
		m.put(W + "getBankList", r -> {
			User u = r.user();
			List<Object> list = new ArrayList<Object>();
			for (Card c : r.st.cards.values())
				if (c.userId == u.id) list.add(json("cardId", c.id, "cardName", c.bankUser, "cardNo", c.cardNo,
						"cardFrom", bankName(r, c.bankCd), "bankOf", c.bankOf));
			return obj(list);
		});
		m.put(W + "addBank", r -> { // JSON: bankId = card number, bankName = bank code, bankOf = branch, bankUser = holder
			User u = r.user();
			Card c = new Card();
			c.bankCd = r.need("bankName");
			bankName(r, c.bankCd);
			c.cardNo = r.need("bankId");
			c.bankOf = r.get("bankOf");
			c.bankUser = r.get("bankUser");
			c.id = r.st.nextId++;
			c.userId = u.id;
			r.st.cards.put(c.id, c);
			return obj(c.id);
		});
		m.put(W + "removeBank", r -> {
			User u = r.user();
			Card c = r.st.cards.get(r.num("cardId"));
			if (c == null || c.userId != u.id) throw new Fail(9000, "银行卡不存在");
			r.st.cards.remove(c.id);
			return obj(c.id);
		});
		m.put(W + "getUserBankChargeRequest", r -> obj(r.user().pendingBankCharges));
		m.put(W + "appAliPay", r -> {
			User u = r.user();
			if (!r.get("amount").matches("[1-9]\\d*")) return json("success", false, "body", "");
			Order o = order(r, u, "alipay");
			String biz = JSON.toJSONString(json("out_trade_no", o.orderNo, "total_amount", o.amount, "subject", o.subject,
					"product_code", "QUICK_MSECURITY_PAY"));
			String body = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8")
					+ "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
					+ URLEncoder.encode(State.now(), "UTF-8") + "&version=1.0&sign=" + sign(o.orderNo);
			return json("success", true, "body", body);
		});
		m.put(W + "appPrePay", r -> { // flat WeChat prepay fields, as GoldRechargeActivity reads them
			User u = r.user();
			if (!r.get("amount").matches("[1-9]\\d*")) return json("return_code", "FAIL", "return_msg", "金额不正确");
			Order o = order(r, u, "wechat");
			return json("return_code", "SUCCESS", "return_msg", "OK", "result_code", "SUCCESS", "appid", "wx0000000000000000",
					"partnerid", "1900000000", "prepay_id", "wx" + o.orderNo, "noncestr", UUID.randomUUID().toString().replace("-", ""),
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", sign(o.orderNo));
		});
	}

	private static int points(Req r, String name) {
		long n = r.num(name);
		if (n <= 0) throw new Fail(9000, name + "必须大于0");
		return (int) n;
	}

	private static String bankName(Req r, String cd) {
		for (Dict d : r.st.banks) if (d.cd.equals(cd)) return d.nm;
		throw new Fail(9000, "银行不存在");
	}

	private static Order order(Req r, User u, String kind) {
		Order o = new Order();
		o.userId = u.id;
		o.kind = kind;
		o.amount = r.get("amount");
		o.subject = r.get("subject");
		o.orderNo = "CZ" + (r.st.nextId++);
		r.st.orders.add(o);
		return o;
	}

	/**
	 * The signature is only a name-based (MD5) UUID of the order number, written as uppercase hex
	 * without dashes, so it covers no other field and uses no key. A real Alipay order string with
	 * sign_type=RSA2 carries an RSA-SHA256 signature over all of its sorted parameters, and WeChat
	 * Pay signs the sorted prepay fields with the merchant key.
	 */
	private static String sign(String s) {
		return UUID.nameUUIDFromBytes(s.getBytes(VodServer.UTF8)).toString().replace("-", "").toUpperCase();
	}
}
