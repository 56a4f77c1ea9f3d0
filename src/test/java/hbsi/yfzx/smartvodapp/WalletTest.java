/*
 * Checks the wallet screens against the replacement server's State. Each test sets a user's cash,
 * uncash, cards or pending cash request and opens a screen. It then asserts the shown amounts, the
 * validation toasts in the order the screen checks them, the screens it starts and the balances
 * left on the server. Small helpers build intents with string extras, tap and wait for a toast,
 * and drive the latest AlertDialog. pending always files its request under key 99, so a second
 * call replaces the first.
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hbsi.yfzx.smartvodapp.act.AddBankCardActivity;
import hbsi.yfzx.smartvodapp.act.BankCardActivity;
import hbsi.yfzx.smartvodapp.act.GoldActivity;
import hbsi.yfzx.smartvodapp.act.GoldArchivedActivity;
import hbsi.yfzx.smartvodapp.act.GoldBillActivity;
import hbsi.yfzx.smartvodapp.act.GoldDtlActivity;
import hbsi.yfzx.smartvodapp.act.GoldGivingActivity;
import hbsi.yfzx.smartvodapp.act.GoldRechargeActivity;
import hbsi.yfzx.smartvodapp.act.GoldRefillActivity;
import hbsi.yfzx.smartvodapp.act.MoneyRefillActivity;
import hbsi.yfzx.smartvodapp.act.RealNameActivity;
import hbsi.yfzx.smartvodapp.act.RefillDtlActivity;
import hbsi.yfzx.smartvodapp.act.RefillListActivity;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.SPUtil;
import stubserver.State;

/** The wallet jobs: balances and bills, giving, moving earnings into gold, withdrawing, bank cards. */
public class WalletTest extends ScreenTest {

	/**
	 * Signs in the test user and sets the cash the server reports for them.
	 */
	private State.User user(int cash) {
		State.User u = signedIn("13800000001");
		u.cash = cash;
		return u;
	}

	/**
	 * Extras are key, value pairs; an odd count makes extras[n + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Intent with(Class<?> screen, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int n = 0; n < extras.length; n += 2) i.putExtra(extras[n], extras[n + 1]);
		return i;
	}

	private void opens(Activity from, Class<?> screen) throws Exception {
		assertEquals(screen.getName(), waitForStart(from).getComponent().getClassName());
	}

	private void press(Activity a, String button, String toast) throws Exception {
		tap(a, button);
		waitForToast(toast);
	}

	private static String t(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private State.CashRequest pending(State.User u, int amount) {
		State.CashRequest c = new State.CashRequest();
		c.userId = u.id;
		c.amount = amount;
		server.cashRequests.put(99L, c);
		return c;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper after the click runs whatever the dialog's handler posted before the
	 * test goes on.
	 */
	private static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The tapped label must open an AlertDialog whose view is an EditText; the typed text is then
	 * accepted with the positive button.
	 */
	private void answer(Activity a, String label, String text) {
		tap(a, label);
		((EditText) shadowOf(dialog()).getView()).setText(text);
		confirm();
	}

	/**
	 * Retries until the dialog offers more than which items, dismissing each shorter one so the
	 * next tap shows a fresh dialog. Only then is the item clicked.
	 */
	private void pickBank(final Activity a, final int which) throws Exception {
		waitUntil(() -> {
			tap(a, "银行名称：");
			if (shadowOf(dialog()).getItems().length > which) return true;
			dialog().dismiss();
			return false;
		});
		shadowOf(dialog()).clickOnItem(which);
	}

	@Test
	public void theWalletShowsTheBalancesAndOpensItsEntries() throws Exception {
		State.User u = user(500);
		u.uncash = 300;
		pending(u, 200);
		GoldActivity a = open(GoldActivity.class);
		// With cash 500, uncash 300 and a pending request of 200, the wallet must show 1000. The
		// bill screen must split that as 800 usable, 500 cash, 300 uncash and 200 locked.
		waitUntil(() -> text(a, R.id.tv_money_counts).equals("1000个"));
		tap(a, "金币账单");
		GoldBillActivity b = open(GoldBillActivity.class, waitForStart(a));
		assertEquals("1000 800 500 300 200", text(b, R.id.tv_dtlAll) + " " + text(b, R.id.tv_dtlUse) + " "
				+ text(b, R.id.tv_dtlCash) + " " + text(b, R.id.tv_dtlNoCash) + " " + text(b, R.id.tv_dtlLock));
		tap(a, "金币明细");
		opens(a, GoldDtlActivity.class);
		tap(a, "充值");
		opens(a, GoldRechargeActivity.class);
		tap(a, "转让");
		// The transfer screen gets the cash, 500, as mypoints, not the 1000 total.
		assertEquals("500", waitForStart(a).getStringExtra("mypoints"));
		// Withdrawing first needs a real name and an identity number. Without them the tap toasts
		// and opens the real-name screen; once the server user has both, the same tap opens the
		// withdrawal screen.
		press(a, "提现", "请完善实名认证信息！");
		opens(a, RealNameActivity.class);
		u.name = "张三";
		u.identity = "130102199001011234";
		tap(a, "提现");
		opens(a, MoneyRefillActivity.class);
	}

	@Test
	public void theDetailsTitleEachRowByItsTypeAndIncomeType() throws Exception {
		State.User u = user(0);
		open(GoldDtlActivity.class);
		// With no bills the detail screen only toasts.
		waitForToast("没有账单信息！");
		// Each entry is a two-character type, a two-character income type and the title expected
		// for that pair. The first nine have type "01" and the remaining seven "02".
		String[] rows = ("0101充值 0102推荐奖励 0103观看广告奖励 0104提成 0105受让 0106转存奖励 0107充值奖励 0108被推荐人充值奖励 "
				+ "0109转账汇款 0201提现 0202播放广告 0203转让 0204转让金币服务费 0205提现服务费 0206广告投放服务费 0207转存").split(" ");
		for (int i = 0; i < rows.length; i++) {
			State.Bill b = new State.Bill();
			b.userId = u.id;
			b.coinPoints = i + 1;
			b.type = rows[i].substring(0, 2);
			b.incomeType = rows[i].substring(2, 4);
			b.tradingDate = "2024-05-" + (10 + i) + " 08:00:00";
			// Each bill goes to the front of the server's list, so the list holds them in reverse
			// of rows; the screen is still expected to show them in rows order.
			server.bills.add(0, b);
		}
		GoldDtlActivity d = open(GoldDtlActivity.class);
		ListView lv = d.findViewById(R.id.listview_dtl);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(rows.length, lv.getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Type "01" rows show + and "02" rows show -, followed by points i + 1 and the trading
			// time. For example, the tenth row, 0201提现, must read 提现 -10 and then its time.
			assertEquals(rows[i].substring(4) + (i < 9 ? " +" : " -") + (i + 1) + " 2024-05-" + (10 + i) + " 08:00:00",
					t(row, R.id.tv_billTitle) + " " + t(row, R.id.tv_billPonits) + " " + t(row, R.id.tv_billTime));
		}
	}

	/**
	 * mypoints is fixed at 1000 here, whatever the signed-in user's cash is.
	 */
	private GoldGivingActivity give(String to, String points) {
		GoldGivingActivity a = open(GoldGivingActivity.class, with(GoldGivingActivity.class, "mypoints", "1000"));
		type(a, R.id.et_accountName, to);
		type(a, R.id.et_counts_giving, points);
		return a;
	}

	@Test
	public void givingMovesGoldFromTheGiverToTheRecipient() throws Exception {
		State.User to = server.addUser("13800000002", "123456");
		State.User u = user(1000);
		GoldGivingActivity a = give("13800000002", "500");
		press(a, "确定转让", a.getString(R.string.giving_success));
		assertTrue(a.isFinishing());
		// The latest dialog must not be left showing once the transfer has succeeded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Giving 500 from 1000 leaves the giver 490, so a fee of 10 is taken on top of the gift,
		// while the recipient gets the full 500.
		assertEquals(490, u.cash);
		assertEquals(500, to.cash);
	}

	@Test
	public void givingChecksTheFieldsTheFeeAndTheRecipient() throws Exception {
		State.User u = user(1000);
		GoldGivingActivity a = give("", "");
		press(a, "确定转让", "转让用户为空！");
		// This recipient is never added to the server, which the last case below relies on.
		type(a, R.id.et_accountName, "13800000009");
		press(a, "确定转让", "转让金币为空！");
		// The checks come in this order: an 11-digit amount rejected as improper, more than the
		// 1000 available, not a multiple of 100, 1000 leaving nothing for the fee, and finally an
		// unknown recipient. No case moves any gold.
		String[][] cases = {{"99999999999", "请输入正确的转让金币数！"}, {"1100", "超过当前可转让金币！"}, {"150", "必须是100的整数倍！"}, {"1000", "金币不足支付服务费"},
				{"500", "该用户不存在"}};
		for (String[] c : cases) {
			type(a, R.id.et_counts_giving, c[0]);
			press(a, "确定转让", c[1]);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1000, u.cash);
	}

	@Test
	public void earningsMoveIntoGoldInMultiplesOf1000UpToTheLimit() throws Exception {
		State.User u = user(2500);
		GoldActivity g = open(GoldActivity.class);
		// With cash 2500 and nothing else, the wallet shows 2500.
		waitUntil(() -> text(g, R.id.tv_money_counts).equals("2500个"));
		tap(g, "转存");
		GoldArchivedActivity a = open(GoldArchivedActivity.class, waitForStart(g));
		assertEquals("2500", text(a, R.id.tv_mayCounts));
		press(a, "确定转存", "转存金币为空");
		// Moving goes in multiples of 1000 up to the cash: 3000 exceeds it and 1500 is no
		// multiple. 2000 succeeds, leaving cash 500 and uncash 2000, so no fee is taken.
		String[][] cases = {{"99999999999", "请输入正确的转存金币数！"}, {"3000", "超过当前可转存金币！"}, {"1500", "必须是1000的倍数！"}, {"2000", a.getString(R.string.archived_success)}};
		for (String[] c : cases) {
			type(a, R.id.et_counts, c[0]);
			press(a, "确定转存", c[1]);
		}
		assertTrue(a.isFinishing());
		assertEquals(500, u.cash);
		assertEquals(2000, u.uncash);
	}

	@Test
	public void aWithdrawalIsRequestedThenListedWithItsDetail() throws Exception {
		State.User u = user(1000);
		u.wechatNo = "wx_zhang";
		MoneyRefillActivity m = open(MoneyRefillActivity.class);
		waitUntil(() -> text(m, R.id.tv_AllCounts).equals("1000"));
		// The next screen must get the amount passed to getCashService, not the field's text at
		// the time the fee arrives.
		m.getCashService(500, 1000, SPUtil.getString(SysParam.TOKEN)); // 500 passed the checks
		type(m, R.id.et_refillInput, "900"); // and is edited while the fee is asked for
		assertEquals("500", waitForStart(m).getStringExtra("refillMoney"));
		type(m, R.id.et_refillInput, "500");
		tap(m, "下一步");
		Intent next = waitForStart(m);
		// For 500 the server is expected to ask a fee of 25.
		assertEquals("500 25", next.getStringExtra("refillMoney") + " " + next.getStringExtra("servicePay"));
		GoldRefillActivity g = open(GoldRefillActivity.class, next);
		press(g, "确认提现", g.getString(R.string.refill_success));
		assertTrue(g.isFinishing());
		State.CashRequest c = server.cashRequests.values().iterator().next();
		// Confirming takes amount plus fee from cash, 1000 − 500 − 25 = 475. With only a WeChat
		// account set, the request's type is "03".
		assertEquals("500 25 03", c.amount + " " + c.servicePay + " " + c.type);
		assertEquals(475, u.cash);
		tap(m, "提现明细");
		RefillListActivity l = open(RefillListActivity.class, waitForStart(m));
		ListView lv = l.findViewById(R.id.refill_dtl_list);
		waitUntil(() -> lv.getChildCount() == 1);
		// The row shows the request's trading date, its pending status and +500. The detail shows
		// TX plus the request id as its number and 5.0 as the money for 500 gold.
		assertEquals(c.tradingDate + "(申请中) +500", t(lv.getChildAt(0), R.id.tv_refillTime) + " " + t(lv.getChildAt(0), R.id.tv_refillGold));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		RefillDtlActivity d = open(RefillDtlActivity.class, waitForStart(l));
		assertEquals("TX" + c.id + " 500 5.0 微信 申请中", text(d, R.id.tv_no) + " " + text(d, R.id.tv_gold) + " "
				+ text(d, R.id.tv_money) + " " + text(d, R.id.tv_type) + " " + text(d, R.id.tv_status));
	}

	@Test
	public void withdrawingChecksTheAmountTheFeeAndAPendingRequest() throws Exception {
		State.User u = user(30000);
		MoneyRefillActivity m = open(MoneyRefillActivity.class);
		waitUntil(() -> text(m, R.id.tv_AllCounts).equals("30000"));
		press(m, "下一步", "请输入提现金币数！");
		// The rate is raised before the cases; the 20000 case is expected to fail on the fee
		// against the 30000 balance.
		server.cashRate = 0.6;
		// The checks come in this order: not a proper amount, under 100, over the cash, over the
		// 20000 cap, not a multiple of 100, then the fee.
		String[][] cases = {{"99999999999", "请输入正确的提现金币数！"}, {"50", "提现金币不能少于100！"}, {"30100", "超过当前可提现金币！"}, {"20100", "超过规定限度20000币！"},
				{"150", "必须是100的整数倍！"}, {"20000", "金币不足支付服务费"}};
		for (String[] c : cases) {
			type(m, R.id.et_refillInput, c[0]);
			press(m, "下一步", c[1]);
		}
		// A pending request blocks even a valid 100, and no screen is started.
		pending(u, 100);
		type(m, R.id.et_refillInput, "100");
		press(m, "下一步", "已有提现申请");
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void theWithdrawalChecksTheChosenAccount() throws Exception {
		State.User u = user(1000);
		// Without a servicePay extra, confirming fails at once, before any account is looked at.
		press(open(GoldRefillActivity.class, with(GoldRefillActivity.class, "refillMoney", "500")), "确认提现", "服务费获取失败！");
		GoldRefillActivity g = open(GoldRefillActivity.class, with(GoldRefillActivity.class, "refillMoney", "500", "servicePay", "25"));
		// WeChat, checked first, needs a WeChat number and then wechatBound. Alipay and bank card
		// each need their own details.
		press(g, "确认提现", "请完善微信账号信息");
		u.wechatNo = "wx_zhang";
		u.wechatBound = false;
		press(g, "确认提现", "请先关注官方微信公众号！");
		g.findViewById(R.id.cb_zhifubao).performClick();
		press(g, "确认提现", "请完善支付宝账号信息");
		g.findViewById(R.id.cb_yinhangka).performClick(); // a card needs a bound card, not Alipay
		press(g, "确认提现", "请先绑定银行卡");
		State.Card card = new State.Card();
		card.userId = u.id;
		card.cardNo = "6217000012345678";
		server.cards.put(1L, card);
		press(g, "确认提现", g.getString(R.string.refill_success));
		// Paying to a bank card files type "01", unlike the "03" of the WeChat withdrawal.
		assertEquals("01", server.cashRequests.values().iterator().next().type);
	}

	@Test
	public void aCardIsBoundListedAndUnbound() throws Exception {
		user(0);
		GoldActivity g = open(GoldActivity.class);
		tap(g, "银行卡");
		// The controller is kept so the card list can later be paused and resumed to show the new
		// card.
		ActivityController<BankCardActivity> ctl = Robolectric.buildActivity(BankCardActivity.class, waitForStart(g)).setup();
		BankCardActivity b = ctl.get();
		waitForToast("没有银行卡！");
		tap(b, "添加银行卡");
		AddBankCardActivity a = open(AddBankCardActivity.class, waitForStart(b));
		// Bank item 1 is stored as bankCd "02" and later listed by its bank name.
		pickBank(a, 1);
		answer(a, "银行开户名：", "张三");
		answer(a, "开户支行：", "石家庄支行");
		answer(a, "银行卡号：", "6217000012345678");
		press(a, "绑定银行卡", a.getString(R.string.add_success));
		assertTrue(a.isFinishing());
		State.Card c = server.cards.values().iterator().next();
		assertEquals("02 6217000012345678 石家庄支行 张三", c.bankCd + " " + c.cardNo + " " + c.bankOf + " " + c.bankUser);
		ctl.pause().resume();
		ListView lv = b.findViewById(R.id.lv_bankCard);
		waitUntil(() -> lv.getChildCount() == 1);
		assertEquals("中国建设银行 6217000012345678", t(lv.getChildAt(0), R.id.tv_bankName) + " " + t(lv.getChildAt(0), R.id.tv_bankNo));
		// While a card is bound the add button is hidden. Removing the card by tapping its row and
		// confirming shows the button again and empties both the server and the list.
		assertFalse(b.findViewById(R.id.btnAddBankCard).isShown());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		confirm();
		waitForToast(R.string.remove_success);
		waitUntil(() -> b.findViewById(R.id.btnAddBankCard).isShown());
		assertTrue(server.cards.isEmpty());
		assertEquals(0, lv.getChildCount());
		assertFalse(lv.isFocusable()); // told it is empty (here the button's return re-measures it anyway)
	}

	@Test
	public void bindingACardChecksEachField() throws Exception {
		user(0);
		AddBankCardActivity a = open(AddBankCardActivity.class);
		press(a, "绑定银行卡", "银行名称为空！");
		// Each empty field is reported in this order: bank name, account name, branch, card
		// number.
		pickBank(a, 0);
		press(a, "绑定银行卡", "银行开户名为空！");
		answer(a, "银行开户名：", "张三");
		press(a, "绑定银行卡", "开户支行为空！");
		answer(a, "开户支行：", "石家庄支行");
		press(a, "绑定银行卡", "银行卡号为空！");
		// A 15-digit number fails the 16 to 19 length check. The number field stays empty while
		// the chosen bank remains.
		answer(a, "银行卡号：", "621700001234567");
		waitForToast("长度必须在16~19位之间！");
		assertEquals("中国工商银行 ", text(a, R.id.tv_bcName) + " " + text(a, R.id.tv_bankNo));
		assertTrue(server.cards.isEmpty());
	}
}
