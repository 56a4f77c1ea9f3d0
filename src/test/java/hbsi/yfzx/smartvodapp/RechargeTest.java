/*
 * Checks recharges from GoldRechargeActivity and MoneyRechargeActivity against the stub server's
 * list of orders. recharge() opens a fresh screen, types an amount and confirms; the tests then
 * wait for the resulting toast and inspect server.orders. Without a shadow the Alipay payment is
 * expected to end in 支付失败; one test installs PaidPayTask through @Config, which returns a paid
 * answer and records the order string it received.
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

import hbsi.yfzx.smartvodapp.act.GoldRechargeActivity;
import hbsi.yfzx.smartvodapp.act.LoginActivity;
import hbsi.yfzx.smartvodapp.act.MoneyRechargeActivity;
import stubserver.State;

/** Recharge with Alipay or WeChat Pay: GoldRechargeActivity and MoneyRechargeActivity. */
public class RechargeTest extends ScreenTest {

	/** Alipay answering paid, for one test. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * volatile so the test thread sees the value that payV2 sets, on whichever thread the app
		 * calls it from.
		 */
		static volatile String order;

		@Implementation
		protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
			order = orderInfo;
			Map<String, String> m = new HashMap<String, String>();
			// This status and result are what make the app report 支付成功.
			m.put("resultStatus", "9000");
			m.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"},\"sign_type\":\"RSA2\"}");
			return m;
		}
	}

	/**
	 * Opens a new screen on each call, so one test can try several amounts.
	 */
	private GoldRechargeActivity recharge(String amount) {
		GoldRechargeActivity a = open(GoldRechargeActivity.class);
		type(a, R.id.et_inputpoints, amount);
		tap(a, "确认充值");
		return a;
	}

	@Test
	public void alipayOrderGoesToPayTaskAndUnpaidShowsFailure() throws Exception {
		signedIn("13800000001");
		recharge("30");
		waitForToast("支付失败");
		// Exactly one Alipay order is created, holding the amount as typed and 充值 as its subject.
		assertEquals(1, server.orders.size());
		State.Order o = server.orders.get(0);
		assertEquals("alipay", o.kind);
		assertEquals("30", o.amount);
		assertEquals("充值", o.subject);
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
	public void alipayPaidShowsSuccess() throws Exception {
		signedIn("13800000001");
		recharge("50");
		waitForToast("支付成功");
		// The order string handed to PayTask must include the order number the server issued.
		assertTrue(PaidPayTask.order.contains(server.orders.get(0).orderNo));
	}

	@Test
	public void amountChecksAndPendingCardRequestBlockPayment() throws Exception {
		State.User u = signedIn("13800000001");
		// Each amount check shows its own message: empty, below 10, not a multiple of 10, and too
		// long to be valid.
		recharge("");
		waitForToast("请输入充值金额");
		recharge("5");
		waitForToast("充值金额最小10元！");
		recharge("25");
		waitForToast("必须是10的整数倍！");
		recharge("99999999999");
		waitForToast("请输入正确的充值金额！");
		// A pending bank-card recharge blocks payment even for a valid amount.
		u.pendingBankCharges = 1;
		recharge("30");
		waitForToast("已有银行卡充值申请");
		// None of the refused attempts may create an order.
		assertTrue(server.orders.isEmpty());
		// With the token rejected, confirming sends the user to LoginActivity.
		server.tokens.clear();
		assertEquals(LoginActivity.class.getName(), waitForStart(recharge("30")).getComponent().getClassName());
	}

	@Test
	public void wechatWithoutTheAppShowsTheMessageAndOrdersNothing() throws Exception {
		signedIn("13800000001");
		GoldRechargeActivity a = open(GoldRechargeActivity.class);
		// Switches the payment method to WeChat Pay.
		a.findViewById(R.id.WX_pay_check).performClick();
		type(a, R.id.et_inputpoints, "30");
		tap(a, "确认充值");
		waitForToast("没有安装微信或者版本不支持！");
		assertTrue(server.orders.isEmpty());
	}

	@Test
	public void moneyRechargeHandsTheAmountOn() throws Exception {
		signedIn("13800000001");
		MoneyRechargeActivity m = open(MoneyRechargeActivity.class);
		// MoneyRechargeActivity applies the same amount checks before handing on.
		type(m, R.id.et_inputpoints, "99999999999");
		tap(m, "确认充值");
		waitForToast("请输入正确的充值金额！");
		type(m, R.id.et_inputpoints, "25");
		tap(m, "确认充值");
		waitForToast("必须是10的整数倍！");
		type(m, R.id.et_inputpoints, "40");
		tap(m, "确认充值");
		// A valid amount starts GoldRechargeActivity with the amount passed along, where it
		// appears already filled in.
		Intent next = waitForStart(m);
		assertEquals(GoldRechargeActivity.class.getName(), next.getComponent().getClassName());
		GoldRechargeActivity a = open(GoldRechargeActivity.class, next);
		assertEquals("40", text(a, R.id.et_inputpoints));
		tap(a, "确认充值");
		waitForToast("支付失败");
		// The order carries the amount handed on from MoneyRechargeActivity.
		assertEquals("40", server.orders.get(0).amount);
	}
}
