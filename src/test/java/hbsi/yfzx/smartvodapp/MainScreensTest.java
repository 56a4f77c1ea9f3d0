/*
 * Runs the main tab host, the home and Mine screens, the static pages and the partner web page
 * under Robolectric against the stub server. Most tests tap a labelled entry and compare the next
 * started activity with the expected class. Others wait on images loaded from the server, read
 * private fields by reflection, or drive the web view's client directly. The helpers screen,
 * assertOpens, bitmap and shown read the tab content, check started screens, get an ImageView's
 * bitmap and collect visible text.
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.Permission;

import javax.imageio.ImageIO;

import hbsi.yfzx.smartvodapp.act.*;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.SPUtil;
import stubserver.State;

/** The main tabs, the home and Mine screens, the static pages and the partner page. */
public class MainScreensTest extends ScreenTest {

	@Test
	public void theRadioGroupSwitchesTheFourTabs() throws Exception {
		MainMenuActivity a = open(MainMenuActivity.class);
		ShadowTabHost tabs = shadowOf(a.getTabHost());
		// The ids pair with screens by index. Clicking them in this order selects tabs 1, 2, 3 and
		// then 0, which is (i + 1) % 4 with i = 3 giving 0.
		int[] ids = {R.id.main_tab_car_recent, R.id.main_tab_upload, R.id.main_tab_my, R.id.main_tab_home};
		Class<?>[] screens = {VideoActivity.class, UploadVideoActivity.class, MineActivity.class, HomeActivity.class};
		// The tab host opens on Home before any click.
		assertEquals(HomeActivity.class.getName(), screen(tabs));
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals((i + 1) % 4, a.getTabHost().getCurrentTab());
			assertEquals(screens[i].getName(), screen(tabs));
		}
	}

	@Test
	public void backAsksAndConfirmClosesTheApp() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		MainMenuActivity a = open(MainMenuActivity.class);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出吗？", shadowOf(d).getMessage());
		// The negative button only closes the dialog. Neither screen finishes.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the click posted on the main looper, so its effects are visible to the
		// next line.
		idle();
		assertFalse(d.isShowing() || login.isFinishing() || a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		SecurityManager before = System.getSecurityManager();
		// This security manager turns System.exit into a SecurityException that carries the
		// status. checkPermission is empty so that every other check still passes. The old manager
		// is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// Reached only when confirming never called System.exit.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The login screen opened earlier must also be finishing once the exit is called.
		assertTrue(login.isFinishing());
	}

	@Test
	public void homeShowsTheBannerAndOpensEachEntry() throws Exception {
		HomeActivity a = open(HomeActivity.class);
		final ViewGroup banner = a.findViewById(R.id.home_banner);
		// The banner holds three image views. Each must show a bitmap once its image has loaded.
		assertEquals(3, banner.getChildCount());
		waitUntil(() -> bitmap(banner.getChildAt(0)) != null && bitmap(banner.getChildAt(1)) != null && bitmap(banner.getChildAt(2)) != null);
		// The labels and screens arrays are matched by index for assertOpens.
		String[] labels = {"发起视频", "看回放", "看视频", "上传视频", "实名认证", "我的钱包", "我要充值", "我要提现", "我要推荐", "我的合伙人", "修改密码"};
		Class<?>[] screens = {PutVideoListActivity.class, RecentActivity.class, VideoActivity.class, UploadVideoActivity.class,
				RealNameActivity.class, GoldActivity.class, GoldRechargeActivity.class, MoneyRefillActivity.class,
				MyQrcodeActivity.class, PartnerActivity.class, EditPwdActivity.class};
		assertOpens(a, labels, screens);
	}

	@Test
	public void mineShowsTheUserAndOpensEachEntry() throws Exception {
		final State.User u = signedIn("13800000001");
		u.userName = "小明";
		// Adds a cash request with id 7 for this user, so Mine's loading has server data to read.
		// The wait also needs the private result to reach 1.
		State.CashRequest c = new State.CashRequest();
		c.id = 7;
		c.userId = u.id;
		server.cashRequests.put(c.id, c);
		final MineActivity a = open(MineActivity.class);
		waitUntil(() -> "小明".equals(text(a, R.id.tv_loginName)) && (Integer) ReflectionHelpers.getField(a, "result") == 1);
		// Without a headImg, the icon must match the default_user drawable pixel for pixel,
		// compared with sameAs.
		assertTrue(Common.readBitMap(a, R.drawable.default_user).sameAs(bitmap(a.findViewById(R.id.img_mycard_icon))));
		String[] labels = {"个人资料", "我的钱包", "实名认证", "我的推荐", "我的视频", "我的投放", "修改密码", "修改手机号", "使用帮助", "关于我们"};
		Class<?>[] screens = {InfoPersonActivity.class, GoldActivity.class, RealNameActivity.class, RecommendActivity.class,
				VideoListActivity.class, PutManagerListActivity.class, EditPwdActivity.class, EditPhoneActivity.class, HelpActivity.class,
				AboutActivity.class};
		assertOpens(a, labels, screens);

		// Stores a 40 by 30 PNG on the server at img/<id>/head.png. A new Mine screen must then
		// show a bitmap of exactly that size.
		u.headImg = "img/" + u.id + "/head.png";
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		server.objects.put(u.headImg, out.toByteArray());
		final MineActivity b = open(MineActivity.class);
		waitUntil(() -> {
			Bitmap bm = bitmap(b.findViewById(R.id.img_mycard_icon));
			return bm != null && bm.getWidth() == 40 && bm.getHeight() == 30 && (Integer) ReflectionHelpers.getField(b, "result") == 1;
		});
	}

	@Test
	public void mineSendsAStaleLoginBackToLogin() throws Exception {
		signedIn("13800000001");
		// A token the server does not know makes Mine start the login screen.
		SPUtil.putString(SysParam.TOKEN, "stale");
		MineActivity a = open(MineActivity.class);
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
	}

	@Test
	public void theStaticPagesShowTheirTexts() throws Exception {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("关于我们", text(about, R.id.clude_title));
		// About hides the back arrow and the title icon of its included title bar.
		assertFalse(about.findViewById(R.id.go_back).isShown() || about.findViewById(R.id.clude_icon).isShown());
		assertTrue(shown(about).contains("看视频、发视频"));
		assertTrue(shown(open(HelpActivity.class)).contains("使用帮助"));
		tap(about, "公司介绍");
		// The company and business pages are opened from the intents About started, so their
		// extras arrive as About sent them.
		assertTrue(shown(open(InfoCompanyActivity.class, waitForStart(about))).contains("公司介绍："));
		tap(about, "商务合作");
		assertTrue(shown(open(InfoBusinessActivity.class, waitForStart(about))).contains("商务合作："));
		// GoldRefillActivity gets its two amounts as extras, and its 提现帮助 entry opens Help.
		Intent i = new Intent(about, GoldRefillActivity.class).putExtra("refillMoney", "100").putExtra("servicePay", "5");
		GoldRefillActivity refill = open(GoldRefillActivity.class, i);
		assertOpens(refill, new String[]{"提现帮助"}, new Class<?>[]{HelpActivity.class});
	}

	@Test
	public void partnerPageGetsTheBridgeAndKeepsItsOwnLinks() throws Exception {
		State.User u = signedIn("13800000001");
		PartnerActivity a = open(PartnerActivity.class);
		WebView w = a.findViewById(R.id.web_h5);
		ShadowWebView sw = shadowOf(w);
		// The start address is read from the private static PARTNER_URL. The page must load it
		// with JavaScript on and expose a bridge named android whose back() returns the user id as
		// text.
		String home = ReflectionHelpers.getStaticField(PartnerActivity.class, "PARTNER_URL");
		assertEquals(home, sw.getLastLoadedUrl());
		assertTrue(w.getSettings().getJavaScriptEnabled());
		assertEquals(String.valueOf(u.id), ((PartnerActivity.JsInteration) sw.getJavascriptInterface("android")).back());
		WebViewClient c = sw.getWebViewClient();
		// If home ends with /partner/partner, own is the detail page on the same host. Otherwise
		// own equals home.
		String own = home.replaceFirst("/partner/partner$", "/partner/detail?id=3");
		assertTrue(c.shouldOverrideUrlLoading(w, own));
		assertEquals(own, sw.getLastLoadedUrl());
		// An empty URL is consumed without starting any activity.
		assertTrue(c.shouldOverrideUrlLoading(w, ""));
		assertNull(shadowOf(a).getNextStartedActivity());
		// The regex puts a 1 before the port, so for example :8080/ becomes :18080/. A URL on
		// another port, another scheme or another host opens an ACTION_VIEW intent, while the web
		// view keeps showing own.
		String port = home.replaceFirst(":(\\d+)/", ":1$1/");
		for (String other : new String[]{port, home.replaceFirst("^http:", "https:"), "https://www.vodapp.example/smartvod/x.html"}) {
			assertTrue(c.shouldOverrideUrlLoading(w, other));
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(other, i.getDataString());
		}
		assertEquals(own, sw.getLastLoadedUrl());
	}

	private static String screen(ShadowTabHost tabs) {
		// Extracts the shadow of the current tab spec and returns the class named by its content
		// intent.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getCurrentTabSpec());
		return spec.getContentAsIntent().getComponent().getClassName();
	}

	private void assertOpens(Activity a, String[] labels, Class<?>[] screens) {
		for (int i = 0; i < labels.length; i++) {
			tap(a, labels[i]);
			Intent next = shadowOf(a).getNextStartedActivity();
			// The label is the assertion message. A missing start compares as null and fails with
			// that label, not with a NullPointerException.
			assertEquals(labels[i], screens[i].getName(), next == null ? null : next.getComponent().getClassName());
		}
	}

	private static Bitmap bitmap(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// Returns null while the view shows no BitmapDrawable, which the waits above treat as not
		// loaded yet.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static String shown(Activity a) {
		return shown(a.getWindow().getDecorView());
	}

	private static String shown(View v) {
		// Walks the tree depth first and adds the text of each shown TextView with a newline.
		// Buttons are TextViews, so their labels are included.
		String s = v instanceof TextView && v.isShown() ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static void idle() {
		// Runs every task pending on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
