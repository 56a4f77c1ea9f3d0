/*
 * Drives the upload, my-videos and upload-list screens against the replacement server's State.
 * Each test seeds users and media before a screen opens, then checks both what the screen shows
 * and what the server recorded. withMedia gives the signed-in user two media. One has status "02"
 * and a size. The other has status "03" with an audit remark and review time. It also adds another
 * user's media, which neither list may show. shown polls until every given text is on screen.
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static hbsi.yfzx.smartvodapp.WatchTest.shows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import hbsi.yfzx.smartvodapp.act.UploadListActivity;
import hbsi.yfzx.smartvodapp.act.UploadVideoActivity;
import hbsi.yfzx.smartvodapp.act.VideoListActivity;
import hbsi.yfzx.smartvodapp.vod.model.VideoInfo;
import stubserver.State;

/** Uploading a video, my videos and the audit result. */
public class UploadTest extends ScreenTest {
	private void shown(Activity a, String... texts) throws Exception {
		waitUntil(() -> {
			for (String t : texts) if (!shows(a.getWindow().getDecorView(), t)) return false;
			return true;
		});
	}

	private void withMedia() {
		State.User me = signedIn("13800000001");
		server.addMedia(server.addUser("13900000009", "123456").id, "别人的", "02");
		server.addMedia(me.id, "已通过", "02").size = 12;
		State.Media no = server.addMedia(me.id, "被拒绝", "03");
		no.remark = "画面模糊";
		no.reviewDate = "2024-05-01 10:00:00";
	}

	@Test
	public void aPickedVideoIsUploadedAndAwaitsReview() throws Exception {
		State.User me = signedIn("13800000001");
		// The fixed seed makes the 300000 bytes the same on every run, and the stored object must
		// match them byte for byte.
		byte[] bytes = new byte[300000];
		new Random(7).nextBytes(bytes);
		File f = File.createTempFile("clip", ".mp4");
		f.deleteOnExit();
		Files.write(f.toPath(), bytes);
		UploadVideoActivity a = open(UploadVideoActivity.class);
		tap(a, "上传");
		// The name is checked before the file: with both empty, only the name toast is expected.
		waitForToast(R.string.video_name_null);
		type(a, R.id.et_videoName, "我的视频");
		tap(a, "上传");
		waitForToast(R.string.video_file_null);
		tap(a, "选择视频");
		// The picker started by the tap is answered directly with RESULT_OK and the temp file's
		// Uri, standing for the chosen video.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertEquals(f.getName(), text(a, R.id.tv_videoFile));
		tap(a, "上传");
		waitForToast(R.string.upload_success);
		// Exactly one object must be stored. The new media must point to its key, belong to the
		// signed-in user and start with status "01".
		assertEquals(1, server.objects.size());
		Map.Entry<String, byte[]> o = server.objects.entrySet().iterator().next();
		assertArrayEquals(bytes, o.getValue());
		State.Media md = server.media.values().iterator().next();
		assertEquals(me.id, md.userId);
		assertEquals("我的视频", md.mediaName);
		assertEquals("01", md.status);
		assertEquals(o.getKey(), md.fileKey);
		// A successful upload clears the name field.
		assertEquals("", text(a, R.id.et_videoName));
	}

	@Test
	public void myVideosShowTheirStatusAndARejectedOneItsAudit() throws Exception {
		withMedia();
		// The controller is kept, rather than using open, so that resumeDropsTheOldRows can drive
		// it; the same rows must be found again afterwards.
		ActivityController<VideoListActivity> c = Robolectric.buildActivity(VideoListActivity.class).setup();
		VideoListActivity a = c.get();
		shown(a, "已通过", "已审核", "12.0秒", "被拒绝", "审核未通过");
		resumeDropsTheOldRows(c, R.id.lv_videoList);
		shown(a, "已通过", "已审核", "12.0秒", "被拒绝", "审核未通过");
		assertFalse(shows(a.getWindow().getDecorView(), "别人的"));
		// Only the "03" row opens anything. Tapping the "02" row starts nothing, while tapping the
		// rejected row passes its VideoInfo as "videoInfo".
		tapRow(a, R.id.lv_videoList, "已通过");
		assertNull(shadowOf(a).getNextStartedActivity());
		tap(a, "上传新视频");
		assertEquals(UploadVideoActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		tapRow(a, R.id.lv_videoList, "被拒绝");
		Intent next = waitForStart(a);
		assertEquals("被拒绝", ((VideoInfo) next.getSerializableExtra("videoInfo")).getMediaName());
		VideoAuditActivity v = open(VideoAuditActivity.class, next);
		// The remark is waited for, and the review time and status are read once it has appeared.
		waitUntil(() -> text(v, R.id.tv_auditRemark).equals("画面模糊"));
		assertEquals("2024-05-01 10:00:00", text(v, R.id.tv_auditTime));
		assertEquals("审核未通过", text(v, R.id.tv_auditStatus));
	}

	@Test
	public void theUploadListShowsTheSameMedia() throws Exception {
		withMedia();
		UploadListActivity a = open(UploadListActivity.class);
		// Besides the my-videos texts, 0.0秒 is expected for the signed-in user's media whose size
		// the test never sets.
		shown(a, "已通过", "已审核", "12.0秒", "被拒绝", "审核未通过", "0.0秒");
		assertFalse(shows(a.getWindow().getDecorView(), "别人的"));
		tapRow(a, R.id.upload_list, "被拒绝");
		// Here the rejected row is checked only for which screen it starts.
		assertEquals(VideoAuditActivity.class.getName(), waitForStart(a).getComponent().getClassName());
	}
}
