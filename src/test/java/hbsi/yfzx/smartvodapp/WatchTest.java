/*
 * Seeds a media owned by another user, with a delivery of it, and signs in a viewer. It then
 * checks the video tab and the recent-plays screen against the server's State. It asserts the rows
 * shown, the tag and delivery id passed to the player, the lock on the delivery, its play count
 * and the viewer's gold. Playback is ended by calling the VideoView's completion listener directly
 * rather than by playing anything.
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import hbsi.yfzx.smartvodapp.act.GoldActivity;
import hbsi.yfzx.smartvodapp.act.RecentActivity;
import hbsi.yfzx.smartvodapp.act.VideoActivity;
import hbsi.yfzx.smartvodapp.vod.video.PlayerActivity;
import stubserver.State;

/** Watching: the video tab's list, lock, play and earn; replaying from 看回放. */
public class WatchTest extends ScreenTest {
	/**
	 * The delivery's 5 is what a full play shows and earns in these tests; the media's size of 30
	 * is shown as 30.0秒.
	 */
	private State.Delivery ad() {
		State.User owner = server.addUser("13900000009", "123456");
		State.Media md = server.addMedia(owner.id, "春天", "02");
		md.size = 30;
		return server.addDelivery(owner.id, md.id, 100, 5);
	}

	private void rowShown(Activity a, int id, String t) throws Exception {
		waitUntil(() -> a.findViewById(id) != null && text(a, id).equals(t));
	}

	/** Plays the started screen to its end, as the VideoView reports it. */
	private PlayerActivity playToEnd(Intent next) {
		PlayerActivity p = open(PlayerActivity.class, next);
		// The listener gets null for its MediaPlayer, so the screen's completion handling must not
		// use that argument.
		shadowOf((VideoView) p.findViewById(R.id.vv_player)).getOnCompletionListener().onCompletion(null);
		return p;
	}

	@Test
	public void watchingAnAdToTheEndEarnsItsPoints() throws Exception {
		State.Delivery d = ad();
		State.User me = signedIn("13800000001");
		VideoActivity a;
		synchronized (server) { // the screen comes back before its list has answered
			ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class).setup();
			a = c.pause().resume().get();
		}
		rowShown(a, R.id.tv_mediaName, "春天-第1期");
		letRequestsEnd();
		// After the pause and resume, and once all requests have ended, the list must still hold
		// exactly one row.
		assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getCount());
		assertEquals("5", text(a, R.id.tv_mediaPoints));
		assertEquals("30.0秒", text(a, R.id.tv_mediaSize));
		tapRow(a, R.id.listview, "春天-第1期");
		Intent next = waitForStart(a);
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		// Tag 1 marks a play started from the video tab; by now the tap has locked the delivery
		// for the viewer.
		assertEquals(1, next.getIntExtra("tag", -1));
		assertEquals(d.id, next.getLongExtra("deliveryId", 0));
		assertEquals(me.id, (long) d.lockedBy.get(0));
		PlayerActivity p = playToEnd(next);
		waitUntil(p::isFinishing);
		waitForToast(R.string.commitLock_success);
		// Reaching the end commits the lock: one play is counted, the lock is released and 5
		// points are credited.
		assertEquals(1, d.currentCount);
		assertEquals(0, d.lockedBy.size());
		GoldActivity g = open(GoldActivity.class);
		waitUntil(() -> text(g, R.id.tv_money_counts).equals("5个"));
	}

	@Test
	public void aDeliveryWithNothingLeftIsRefused() throws Exception {
		State.Delivery d = ad();
		signedIn("13800000001");
		VideoActivity a = open(VideoActivity.class);
		rowShown(a, R.id.tv_mediaName, "春天-第1期");
		// The count is filled only after the row is shown, so the refusal comes from the tap
		// rather than from the list.
		d.currentCount = d.totalCount;
		tapRow(a, R.id.listview, "春天-第1期");
		waitForToast("该视频已播放完，请选择其他视频");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, d.lockedBy.size());
	}

	@Test
	public void aReplayFromRecentEarnsNothing() throws Exception {
		State.Delivery d = ad();
		State.User me = signedIn("13800000001");
		State.Play p = new State.Play();
		p.userId = me.id;
		p.deliveryId = d.id;
		server.plays.add(p);
		d.lockedBy.add(me.id); // left an earlier play of the video tab before its end
		RecentActivity a = open(RecentActivity.class);
		rowShown(a, R.id.tvAdName, "春天-第1期");
		assertEquals("5", text(a, R.id.tvAdPoints));
		assertEquals("30.0秒", text(a, R.id.tvAdSize));
		tapRow(a, R.id.lv_recent, "春天-第1期");
		Intent next = waitForStart(a);
		// A replay carries tag 0. Playing it to the end counts nothing and pays nothing, even with
		// the viewer's lock left on the delivery.
		assertEquals(0, next.getIntExtra("tag", -1));
		assertEquals(d.id, next.getLongExtra("deliveryId", 0));
		playToEnd(next);
		GoldActivity g = open(GoldActivity.class);
		waitUntil(() -> text(g, R.id.tv_money_counts).equals("0个"));
		assertEquals(0, d.currentCount);
		assertEquals(0, me.cash);
	}
}
