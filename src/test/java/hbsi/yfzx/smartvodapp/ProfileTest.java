/*
 * Drives the personal-information screen and the referral list against the stub server from
 * ScreenTest, checking both what the screen shows and what the server stores. Profile tests seed a
 * signed-in State.User, open InfoPersonActivity, act through its dialogs, then compare the
 * server's fields through saved(), which reads them under the server's monitor. shows() joins the
 * texts of the SHOWN views in order, and pick() keeps reopening a list dialog until the wanted
 * item has loaded. The avatar tests read the activity's private oss and thread fields by
 * reflection, to wait for upload credentials and to check that the refresh thread ends.
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import hbsi.yfzx.smartvodapp.act.EditHeadImgActivity;
import hbsi.yfzx.smartvodapp.act.InfoPersonActivity;
import hbsi.yfzx.smartvodapp.act.MineActivity;
import hbsi.yfzx.smartvodapp.act.RecommendActivity;
import stubserver.State;

/** The profile screen and the referrals list. */
public class ProfileTest extends ScreenTest {
	/**
	 * Order of the views that joined() concatenates; every space-separated string passed to
	 * shows() lists its values in exactly this order, so moving or adding an id changes all of
	 * them.
	 */
	private static final int[] SHOWN = {R.id.tv_user_name, R.id.tv_user_sex, R.id.tv_user_birth, R.id.tv_user_marry,
			R.id.tv_user_address, R.id.tv_user_qq, R.id.tv_user_wechat, R.id.tv_user_alipay, R.id.tv_user_school,
			R.id.tv_user_industry, R.id.tv_user_position, R.id.tv_user_province, R.id.tv_user_city};

	@Test
	public void theProfileShowsNamesAndEachDialogSavesTheWholeProfile() throws Exception {
		State.User u = signedIn("13800000001");
		// Stored codes that the screen is expected to translate: marriage "Y" shows as 已婚, school
		// "04" as 本科, province "13" and city "1302" as 河北省 唐山市, as the shows() below asserts.
		u.sex = "男"; u.birth = "1990-3-7"; u.marriage = "Y"; u.defaultAddr = "石家庄"; u.qq = "10001"; u.wechatNo = "wx1";
		u.aliNo = "ali1"; u.school = "04"; u.industry = "10"; u.position = "1001"; u.province = "13"; u.city = "1302";
		MineActivity m = open(MineActivity.class);
		// tap() fails at once when no view shows the text, so the login name must have loaded
		// before it is tapped.
		waitUntil(() -> text(m, R.id.tv_loginName).equals("13800000001"));
		tap(m, "13800000001");
		InfoPersonActivity a = open(InfoPersonActivity.class, waitForStart(m));
		shows(a, "13800000001 男 1990-3-7 已婚 石家庄 10001 wx1 ali1 本科 信息技术 软件工程师 河北省 唐山市");

		// Tapping the shown address opens an edit dialog whose view is an EditText.
		tap(a, "石家庄");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("唐山市路北区");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The whole profile is compared, so editing one field must resend the others unchanged;
		// only the address differs here.
		saved(u, "男 1990-3-7 Y 唐山市路北区 10001 wx1 ali1 04 10 1001 13 1302");
		pick(a, R.id.tv_user_marry, "未婚");
		saved(u, "男 1990-3-7 N 唐山市路北区 10001 wx1 ali1 04 10 1001 13 1302");
		tap(a, "1990-3-7");
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so (1991, 1, 3) is 3 February and the server receives
		// "1991-2-3", unpadded like the seeded "1990-3-7".
		dp.updateDate(1991, 1, 3);
		dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		saved(u, "男 1991-2-3 N 唐山市路北区 10001 wx1 ali1 04 10 1001 13 1302");
		pick(a, R.id.tv_user_school, "硕士");
		saved(u, "男 1991-2-3 N 唐山市路北区 10001 wx1 ali1 05 10 1001 13 1302");
		// Choosing a province brings up the city list by itself, so the next pick passes 0 to wait
		// for that dialog rather than click a row; 辽宁省 and 大连市 are stored as "21" and "2102".
		pick(a, R.id.tv_user_province, "辽宁省");
		pick(a, 0, "大连市");
		saved(u, "男 1991-2-3 N 唐山市路北区 10001 wx1 ali1 05 10 1001 21 2102");

		// A fresh screen reloads from the server, showing that the stored codes map back to the
		// chosen names.
		shows(open(InfoPersonActivity.class), "13800000001 男 1991-2-3 未婚 唐山市路北区 10001 wx1 ali1 硕士 信息技术 软件工程师 辽宁省 大连市");
	}

	@Test
	public void aNewIndustryDropsThePositionOfTheOldOne() throws Exception {
		State.User u = signedIn("13800000001");
		InfoPersonActivity a = open(InfoPersonActivity.class);
		waitUntil(() -> text(a, R.id.tv_user_name).equals("13800000001"));
		// Choosing a position before any industry gives only a toast.
		a.findViewById(R.id.tv_user_position).performClick();
		waitForToast("请先选择行业！");
		pick(a, R.id.tv_user_industry, "信息技术");
		// The leading space makes "10" match a whole field; position, province and city are
		// expected as "00" while unset.
		saved(u, " 10 00 00 00");
		pick(a, R.id.tv_user_position, "软件工程师");
		saved(u, " 10 1001 00 00");
		// Switching industry is expected to reset the position to "00" on the server and clear its
		// text on screen.
		pick(a, R.id.tv_user_industry, "教育");
		saved(u, " 20 00 00 00");
		assertEquals("", text(a, R.id.tv_user_position));
		pick(a, R.id.tv_user_position, "教师");
		saved(u, " 20 2001 00 00");
	}

	@Test
	public void theAvatarGoesToOssAndComesBackAsAPictureUrl() throws Exception {
		State.User u = signedIn("13800000001");
		InfoPersonActivity a = open(InfoPersonActivity.class);
		// The avatar is tapped only once the private oss field is set, so the upload that follows
		// has a client.
		Field oss = InfoPersonActivity.class.getDeclaredField("oss");
		oss.setAccessible(true);
		waitUntil(() -> oss.get(a) != null);
		a.findViewById(R.id.iv_user_icon).performClick();
		// Tapping the avatar starts EditHeadImgActivity for a result, passing the current picture
		// URL as headImg, which is empty while the user has none.
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(EditHeadImgActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("", edit.getStringExtra("headImg"));
		// A real JPEG is written so the uploaded bytes can be compared with what the server
		// stored.
		File f = new File(a.getCacheDir(), "head.jpg");
		Bitmap small = Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565);
		try (FileOutputStream out = new FileOutputStream(f)) {
			small.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answers as EditHeadImgActivity would, with request code 101, the bitmap and the file
		// path.
		shadowOf(a).receiveResult(edit, 101, new Intent().putExtra("dataImg", small).putExtra("path", f.getPath()));
		waitUntil(() -> { synchronized (server) { return !u.headImg.isEmpty(); } });
		// The key is expected under img/<user id>/, e.g. img/7/… for user 7; only the file name is
		// left free.
		assertEquals("img/" + u.id + "/", u.headImg.substring(0, u.headImg.lastIndexOf('/') + 1));
		assertArrayEquals(Files.readAllBytes(f.toPath()), server.objects.get(u.headImg));

		InfoPersonActivity b = open(InfoPersonActivity.class);
		// A fresh screen must pass the picture on as ossEndpoint/key; it taps repeatedly because
		// the profile may not have loaded yet, each tap consuming one started intent.
		String url = server.ossEndpoint + "/" + u.headImg;
		waitUntil(() -> {
			b.findViewById(R.id.iv_user_icon).performClick();
			return url.equals(shadowOf(b).getNextStartedActivityForResult().intent.getStringExtra("headImg"));
		});
	}

	@Test
	public void withoutUploadCredentialsTheAvatarIsRefusedAndLeavingEndsTheRefresh() throws Exception {
		signedIn("13800000001");
		server.ossEndpoint = ""; // the server has no storage to hand out credentials for
		ActivityController<InfoPersonActivity> c = Robolectric.buildActivity(InfoPersonActivity.class).setup();
		InfoPersonActivity a = c.get();
		// With no storage the credential request fails as soon as the screen opens, shown by this
		// toast.
		waitForToast(R.string.stsToken205);
		// Cleared so the next wait needs a new toast, not the one from opening.
		ShadowToast.reset();
		a.findViewById(R.id.iv_user_icon).performClick();
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		Bitmap small = Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565);
		shadowOf(a).receiveResult(edit, 101, new Intent().putExtra("dataImg", small).putExtra("path", new File(a.getCacheDir(), "head.jpg").getPath()));
		waitForToast(R.string.stsToken205);
		// The refresh thread is taken before destroy; it must end within 5 seconds of leaving the
		// screen.
		Field f = InfoPersonActivity.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread refresh = (Thread) f.get(a);
		c.pause().stop().destroy();
		refresh.join(5000);
		assertFalse(refresh.isAlive());
	}

	@Test
	public void referralsListTheUsersThisUserReferred() throws Exception {
		State.User me = signedIn("13800000001");
		open(RecommendActivity.class);
		// With nobody referred, the screen reports it by toast instead of a list.
		waitForToast("暂无推荐人！");
		State.User x = server.addUser("13800000002", "123456"), y = server.addUser("13800000003", "123456");
		x.referrerId = me.id;
		y.referrerId = me.id;
		y.userName = "小王";
		// This user was referred by x, not by me, so only x and y may appear.
		server.addUser("13800000004", "123456").referrerId = x.id;
		ListView lv = open(RecommendActivity.class).findViewById(R.id.lv_tuijian);
		waitUntil(() -> lv.getAdapter() != null);
		Adapter ad = lv.getAdapter();
		assertEquals(2, ad.getCount());
		// A user without userName shows the mobile masked to its first 3 and last 4 digits, e.g.
		// 13800000002 as 138****0002, then the register date and "+10".
		assertEquals("138****0002 " + x.registerDate + " +10", row(ad.getView(0, null, lv)));
		assertEquals("小王 " + y.registerDate + " +10", row(ad.getView(1, null, lv)));
	}

	/** Opens the dialog of the row (0: waits for the dialog already coming) and picks the item once it is listed. */
	private void pick(Activity a, int row, String item) throws Exception {
		waitUntil(() -> {
			// Clicking the row each round reopens the dialog, so a list still empty while options
			// load gets another try.
			if (row != 0) a.findViewById(row).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			Adapter l = d.getListView().getAdapter();
			// The adapter can still be null while options are fetched.
			for (int i = 0; l != null && i < l.getCount(); i++)
				if (item.equals(l.getItem(i).toString())) {
					d.getListView().performItemClick(null, i, i);
					return true;
				}
			// A dialog without the item is dismissed before the next reopen; with row 0 it stays
			// open, since nothing would reopen it, and the next round rereads the latest dialog.
			if (row != 0) d.dismiss();
			return false;
		});
	}

	/**
	 * On timeout, waitUntil's failure becomes a comparison of expected and shown text that keeps
	 * the timeout message.
	 */
	private void shows(Activity a, String expected) throws Exception {
		try {
			waitUntil(() -> expected.equals(joined(a)));
		} catch (AssertionError e) {
			assertEquals(e.getMessage(), expected, joined(a));
		}
	}

	private static String joined(Activity a) {
		StringBuilder s = new StringBuilder();
		// Values are joined by single spaces, so an empty text leaves an empty field between two
		// spaces.
		for (int id : SHOWN) s.append(s.length() == 0 ? "" : " ").append(text(a, id));
		return s.toString();
	}

	/** Waits for the server's copy of the profile (sex birth marriage address qq wechat alipay school industry position province city) to end so. */
	private void saved(State.User u, String expected) throws Exception {
		try {
			// Only the tail is matched, so a test names just the fields it cares about; on timeout
			// the full profile is shown in the failure.
			waitUntil(() -> profile(u).endsWith(expected));
		} catch (AssertionError e) {
			assertEquals(expected, profile(u));
		}
	}

	private String profile(State.User u) {
		// Taken under the server's monitor, as the other reads of server state in these tests are.
		synchronized (server) {
			return String.join(" ", u.sex, u.birth, u.marriage, u.defaultAddr, u.qq, u.wechatNo, u.aliNo, u.school,
					u.industry, u.position, u.province, u.city);
		}
	}

	private static String row(View v) {
		ViewGroup g = (ViewGroup) v;
		StringBuilder s = new StringBuilder();
		// Assumes every child of the row is a TextView.
		for (int i = 0; i < g.getChildCount(); i++) s.append(i == 0 ? "" : " ").append(((TextView) g.getChildAt(i)).getText());
		return s.toString();
	}
}
