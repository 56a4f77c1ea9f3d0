/*
 * Tests the placement of videos under Robolectric against the stub server: choosing an approved
 * video, filling the placement form, the server's refusals, the date and time pickers, and the
 * list of one's placements. Tests add users, media and deliveries directly on the server. They
 * then check what the screens show and how the gold and delivery records change. The helpers
 * putScreen, fill, date, time, picker and ok reach the form, wait for the fee, and drive the
 * picker dialogs. ok clears toasts first, so a check after a pick reads only that pick's toast.
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import hbsi.yfzx.smartvodapp.act.HomeActivity;
import hbsi.yfzx.smartvodapp.act.MineActivity;
import hbsi.yfzx.smartvodapp.act.PutManagerListActivity;
import hbsi.yfzx.smartvodapp.act.PutVideoActivity;
import hbsi.yfzx.smartvodapp.act.PutVideoListActivity;
import hbsi.yfzx.smartvodapp.act.VideoActivity;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.VideoInfo;
import hbsi.yfzx.utils.SPUtil;
import stubserver.State;

/** Placing videos (投放): the list of one's media, the placement screen and my placements. */
public class PlacementTest extends ScreenTest {
	/**
	 * A day-only format, used to compare the date part of the start and end fields.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	@Test
	public void onlyAnApprovedVideoOpensThePlacementScreen() throws Exception {
		State.User u = signedIn("13800000001");
		// Statuses 01, 02 and 03 behave differently. Tapping 01 shows 未审核 and tapping 03 shows
		// 审核未通过. Only 02 opens the placement screen, and another user's media is not listed.
		server.addMedia(u.id, "新视频", "01");
		State.Media ok = server.addMedia(u.id, "好视频", "02");
		server.addMedia(u.id, "坏视频", "03");
		server.addMedia(server.addUser("13800000002", "123456").id, "别人的", "02");
		HomeActivity h = open(HomeActivity.class);
		tap(h, "发起视频");
		Intent next = waitForStart(h);
		assertEquals(PutVideoListActivity.class.getName(), next.getComponent().getClassName());
		// Built through a controller, so the same activity can be taken through a resume below.
		ActivityController<PutVideoListActivity> c = Robolectric.buildActivity(PutVideoListActivity.class, next).setup();
		PutVideoListActivity a = c.get();
		waitUntil(() -> row(a, R.id.lv_putVideoList, "新视频") != null);
		resumeDropsTheOldRows(c, R.id.lv_putVideoList);
		tapRow(a, R.id.lv_putVideoList, "新视频");
		waitForToast("未审核");
		tapRow(a, R.id.lv_putVideoList, "坏视频");
		waitForToast("审核未通过");
		assertTrue(shadowOf(a).getNextStartedActivity() == null && row(a, R.id.lv_putVideoList, "别人的") == null);
		tapRow(a, R.id.lv_putVideoList, "好视频");
		// The chosen media reaches the placement screen as the serializable extra vodInfo.
		VideoInfo v = (VideoInfo) waitForStart(a).getSerializableExtra("vodInfo");
		assertEquals(ok.id, v.getMediaId());
		assertEquals("好视频", v.getMediaName());
	}

	@Test
	public void aPlacementCostsGoldAndShowsInMyListAndToOthers() throws Exception {
		State.User u = signedIn("13800000001");
		u.uncash = 1500;
		String token = SPUtil.getString(SysParam.TOKEN);
		PutVideoActivity a = putScreen(server.addMedia(u.id, "好视频", "02"));
		assertEquals("好视频", text(a, R.id.et_vodName));
		// 200 plays at 5 points make a total of 1000, and the fee for 200 is 100.
		fill(a, "200", "5", "100");
		assertEquals("1000", text(a, R.id.et_putAllCounts));
		String start = text(a, R.id.et_startDt), end = text(a, R.id.et_endDt);
		tap(a, "投放");
		waitForToast(R.string.myputSuccess);
		assertTrue(a.isFinishing());
		// 1500 minus the 1000 points minus the 100 fee leaves 400 gold.
		assertEquals(400, u.cash + u.uncash);
		State.Delivery d = server.deliveries.values().iterator().next();
		assertEquals(200, d.totalCount);
		assertEquals(5, d.points);
		assertEquals(100, d.servicePay);
		assertEquals(start + end, d.startDate + d.endDate);
		PutManagerListActivity m = open(PutManagerListActivity.class);
		waitUntil(() -> row(m, R.id.lv_putList, "好视频-第1期") != null);
		assertTrue(row(m, R.id.lv_putList, "剩余播放：200次") != null);
		// A second user sees the placement in the video list. The owner gets 没有广告信息！ and no row
		// for it.
		signedIn("13800000002");
		VideoActivity v = open(VideoActivity.class);
		waitUntil(() -> row(v, R.id.listview, "好视频-第1期") != null);
		SPUtil.putString(SysParam.TOKEN, token);
		VideoActivity own = open(VideoActivity.class);
		waitForToast("没有广告信息！");
		assertTrue(row(own, R.id.listview, "好视频-第1期") == null);
	}

	@Test
	public void countAndPointsAreCheckedBeforeSending() throws Exception {
		State.User u = signedIn("13800000001");
		u.uncash = 100000;
		server.addMedia(u.id, "好视频", "02");
		PutVideoListActivity l = open(PutVideoListActivity.class);
		tapRow(l, R.id.lv_putVideoList, "好视频");
		Intent next = waitForStart(l);
		PutVideoActivity a;
		synchronized (server) { // count and points are typed before the rate arrives
			a = open(PutVideoActivity.class, next);
			// Every fill in this file shows a fee of half the count: 100 gives 50, 200 gives 100,
			// 300 gives 150.
			type(a, R.id.et_putCount, "300");
			type(a, R.id.et_putGold, "5");
		}
		waitUntil(() -> text(a, R.id.et_putMoney).equals("150"));
		// Each row is count, points and the toast expected on tap. The checks are: too large,
		// empty count, not a multiple of 100, empty points, below 1 and above 50.
		String[][] cases = {{"10000000000", "5", "投放数量过大！"}, {"", "5", "投放数量为空！"}, {"150", "5", "投放数量必须是100的整数倍！"}, {"100", "", "悬赏金币为空！"},
				{"100", "0", "悬赏金币小于1！"}, {"100", "51", "悬赏金币大于50！"}};
		for (String[] c : cases) {
			type(a, R.id.et_putCount, c[0]);
			type(a, R.id.et_putGold, c[1]);
			tap(a, "投放");
			waitForToast(c[2]);
		}
		// Typing 0 or 51 also shows these warnings while typing, before any tap.
		assertTrue(ShadowToast.showedToast("悬赏金币需大于0！") && ShadowToast.showedToast("悬赏金币超过50！"));
		fill(a, "300", "5", "150");
		assertEquals("1500", text(a, R.id.et_putAllCounts));
		// 2000000000 times 5 is 10000000000, more than an int holds. The total must still show it
		// exactly.
		fill(a, "2000000000", "5", "1000000000");
		assertEquals("10000000000", text(a, R.id.et_putAllCounts));
		type(a, R.id.et_putCount, "");
		// Clearing the count empties both the total and the fee.
		assertEquals("", text(a, R.id.et_putAllCounts) + text(a, R.id.et_putMoney));
		assertTrue(server.deliveries.isEmpty());
	}

	@Test
	public void theServersRefusalsShowTheirMessages() throws Exception {
		State.User u = signedIn("13800000001");
		// 549 gold is one short of 100 × 5 + 50 = 550, so the server answers put302 and takes
		// nothing.
		u.uncash = 549;
		State.Media md = server.addMedia(u.id, "好视频", "02");
		PutVideoActivity a = putScreen(md);
		fill(a, "100", "5", "50");
		tap(a, "投放");
		waitForToast(R.string.put302);
		assertEquals(549, u.uncash);
		md.status = "03";
		tap(a, "投放");
		waitForToast(R.string.put303);
		md.status = "02";
		u.uncash = 10000;
		// Picking a new start date clears the end date. Sending without one gives put304.
		date(a, R.id.et_startDt, 1);
		assertEquals("", text(a, R.id.et_endDt));
		tap(a, "投放");
		waitForToast(R.string.put304);
		date(a, R.id.et_startDt, 2);
		date(a, R.id.et_endDt, 1);
		tap(a, "投放");
		// The date picks reset the toasts, so exactly one toast must come from this tap. It is
		// put304 again because the end is before the start.
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(a.getString(R.string.put304), ShadowToast.getTextOfLatestToast());
		assertTrue(server.deliveries.isEmpty() && u.uncash == 10000 && a.findViewById(R.id.btn_push).isClickable());
	}

	@Test
	public void theDateAndTimePickersKeepTheirRules() throws Exception {
		while (!day(-60000L).equals(day(120000L))) Thread.sleep(1000);
		State.User u = signedIn("13800000001");
		PutVideoActivity a = putScreen(server.addMedia(u.id, "好视频", "02"));
		String today = day(0), tomorrow = day(1), later = day(2);
		// The end date starts 15 days ahead.
		assertEquals(day(15), text(a, R.id.et_endDt).substring(0, 10));
		date(a, R.id.et_startDt, -1);
		assertEquals("只能选择未来日期！", ShadowToast.getTextOfLatestToast());
		assertTrue(text(a, R.id.et_startDt).startsWith(today));
		time(a, R.id.et_startDt, 10, 0);
		assertEquals("只能选择未来日期！", ShadowToast.getTextOfLatestToast());
		date(a, R.id.et_startDt, 0);
		assertTrue(text(a, R.id.et_startDt).startsWith(today) && text(a, R.id.et_endDt).isEmpty());
		// Midnight today is already past, so the time is refused.
		time(a, R.id.et_startDt, 0, 0);
		assertEquals("只能选择未来时间！", ShadowToast.getTextOfLatestToast());
		date(a, R.id.et_startDt, 1);
		assertTrue(text(a, R.id.et_startDt).startsWith(tomorrow));
		time(a, R.id.et_startDt, 15, 30);
		assertEquals(tomorrow + " 15:30:00", text(a, R.id.et_startDt));
		// Reopening the time picker starts it at the hour chosen before.
		assertEquals(15, shadowOf(picker(a, R.id.et_startDt, 3, TimePickerDialog.class)).getHourOfDay());
		date(a, R.id.et_endDt, 2);
		time(a, R.id.et_endDt, 20, 10);
		assertEquals(later + " 20:10:00", text(a, R.id.et_endDt));
		assertEquals(20, shadowOf(picker(a, R.id.et_endDt, 3, TimePickerDialog.class)).getHourOfDay());
		date(a, R.id.et_endDt, -1);
		assertEquals("只能选择未来日期！", ShadowToast.getTextOfLatestToast());
		date(a, R.id.et_endDt, 0);
		assertTrue(text(a, R.id.et_endDt).startsWith(today));
		while (Calendar.getInstance().get(Calendar.SECOND) > 56) Thread.sleep(500);
		Calendar now = Calendar.getInstance();
		time(a, R.id.et_endDt, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		now.add(Calendar.MINUTE, 30);
		// A time not far enough ahead is moved: picking the current minute shows that minute plus
		// 30.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now.getTime()), text(a, R.id.et_endDt).substring(0, 16));
	}

	@Test
	public void myPlacementsShowWhatIsLeft() throws Exception {
		State.User u = signedIn("13800000001");
		State.Delivery d = server.addDelivery(u.id, server.addMedia(u.id, "好视频", "02").id, 200, 5);
		// 200 plays with 30 used leaves 170, shown as 使用中. 100 with 100 used leaves 0, shown as
		// 已结束. Periods are numbered in the order they were added, and the other user's placement
		// is left out.
		d.currentCount = 30;
		server.addDelivery(u.id, d.mediaId, 100, 2).currentCount = 100;
		State.User o = server.addUser("13800000002", "123456");
		server.addDelivery(o.id, server.addMedia(o.id, "别人的", "02").id, 100, 1);
		MineActivity mine = open(MineActivity.class);
		tap(mine, "我的投放");
		Intent next = waitForStart(mine);
		assertEquals(PutManagerListActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<PutManagerListActivity> c = Robolectric.buildActivity(PutManagerListActivity.class, next).setup();
		PutManagerListActivity a = c.get();
		waitUntil(() -> row(a, R.id.lv_putList, "好视频-第2期") != null);
		resumeDropsTheOldRows(c, R.id.lv_putList);
		waitUntil(() -> row(a, R.id.lv_putList, "好视频-第2期") != null);
		View r1 = row(a, R.id.lv_putList, "好视频-第1期"), r2 = row(a, R.id.lv_putList, "好视频-第2期");
		assertEquals("剩余播放：170次", ((TextView) r1.findViewById(R.id.tv_videoCounts)).getText().toString());
		assertEquals("使用中", ((TextView) r1.findViewById(R.id.tv_videoStatus)).getText().toString());
		assertEquals("结束日期：" + d.endDate, ((TextView) r1.findViewById(R.id.tv_videoEndDate)).getText().toString());
		assertEquals("剩余播放：0次", ((TextView) r2.findViewById(R.id.tv_videoCounts)).getText().toString());
		assertEquals("已结束", ((TextView) r2.findViewById(R.id.tv_videoStatus)).getText().toString());
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_putList)).getCount());
	}

	private PutVideoActivity putScreen(State.Media md) throws Exception {
		PutVideoListActivity l = open(PutVideoListActivity.class);
		tapRow(l, R.id.lv_putVideoList, md.mediaName);
		return open(PutVideoActivity.class, waitForStart(l));
	}

	/** Types count and points until the fee that the rate of api/app/getDeliveryRadio gives shows. */
	private void fill(PutVideoActivity a, String count, String points, String fee) throws Exception {
		type(a, R.id.et_putCount, count);
		// The points are typed again on each poll, so a fee computed before the rate arrived is
		// worked out again once it is there.
		waitUntil(() -> {
			type(a, R.id.et_putGold, points);
			return fee.equals(text(a, R.id.et_putMoney));
		});
	}

	/**
	 * Offset in milliseconds. Java picks this overload only for long arguments such as -60000L.
	 */
	private static String day(long ms) {
		return DAY.format(new Date(System.currentTimeMillis() + ms));
	}

	/**
	 * Offset in whole days. Java picks this overload for int arguments such as day(15).
	 */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return DAY.format(c.getTime());
	}

	/** Taps the date (button 2) or time (button 3) beside the field and returns the dialog it opened. */
	private <T extends AlertDialog> T picker(Activity a, int field, int button, Class<T> type) {
		((ViewGroup) a.findViewById(field).getParent()).getChildAt(button).performClick();
		// Runs the click so the dialog exists before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return type.cast(ShadowDialog.getLatestDialog());
	}

	private void date(Activity a, int field, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		DatePickerDialog d = picker(a, field, 2, DatePickerDialog.class);
		// Calendar months and updateDate months both start at 0, so the month passes through
		// unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		ok(d);
	}

	private void time(Activity a, int field, int hour, int minute) {
		TimePickerDialog d = picker(a, field, 3, TimePickerDialog.class);
		d.updateTime(hour, minute);
		ok(d);
	}

	private static void ok(AlertDialog d) {
		// Clears earlier toasts, so the latest toast and the toast count reflect only this pick.
		ShadowToast.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(Activity a, int list, String text) {
		ListView lv = (ListView) a.findViewById(list);
		// Only child views on screen are searched, so a row scrolled out of the list is not found.
		for (int i = 0; i < lv.getChildCount(); i++) if (shows(lv.getChildAt(i), text)) return lv.getChildAt(i);
		return null;
	}
}
