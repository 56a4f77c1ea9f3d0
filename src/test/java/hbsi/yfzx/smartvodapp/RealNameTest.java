/*
 * Covers the real-name screens: editing name and ID number through edit dialogs, the lock once a
 * withdrawal exists, uploading both ID photos through EditIdcardImgActivity, and the Step1-3 flow.
 * Camera and gallery are simulated by answer(), which writes a JPEG of a given width to external
 * storage and returns it as the result of the last activity started for a result. width() reads
 * the width of the bitmap an ImageView shows, so each photo is recognised by the width it was
 * given. Before each test a stub media-store provider is registered and camera and storage
 * permissions are granted; private fields such as result, oss and thread are read through field().
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import hbsi.yfzx.smartvodapp.act.EditIdcardImgActivity;
import hbsi.yfzx.smartvodapp.act.RealNameActivity;
import hbsi.yfzx.smartvodapp.act.RealNameActivityStep1;
import hbsi.yfzx.smartvodapp.act.RealNameActivityStep2;
import hbsi.yfzx.smartvodapp.act.RealNameActivityStep3;
import stubserver.State;

/** Real name: name, ID number and ID photos (RealNameActivity, EditIdcardImgActivity), and the Step1-3 screens. */
public class RealNameTest extends ScreenTest {

	/** The system's media store, which Android asks to scan a camera's output file (Robolectric has none). */
	public static class MediaScan extends ContentProvider {
		/**
		 * Each method answers with an empty, null or zero result, so the app's media-store
		 * requests succeed without storing anything.
		 */
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void grant() {
		// Registered under MediaStore.AUTHORITY, so resolver calls for media reach MediaScan.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		// Granted up front so no permission request interrupts the camera or storage steps.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void theNameAndTheIdNumberAreSaved() throws Exception {
		State.User u = signedIn("13800000001");
		u.name = "张三";
		u.identity = "130102199001011234";
		RealNameActivity a = open(RealNameActivity.class);
		// Waits for the profile to load, since edit() taps the shown values.
		waitUntil(() -> text(a, R.id.tv_idcard).equals(u.identity));
		edit(a, "张三", "李四");
		waitForToast(R.string.sub_success);
		// Only the edited field changes; the ID number stays as it was.
		assertEquals("李四", u.name);
		assertEquals("130102199001011234", u.identity);
		ShadowToast.reset();
		edit(a, "130102199001011234", "130102199202022345");
		waitForToast(R.string.sub_success);
		assertEquals("李四", u.name);
		assertEquals("130102199202022345", u.identity);
	}

	@Test
	public void afterAWithdrawalNothingCanBeChanged() throws Exception {
		State.User u = signedIn("13800000001");
		u.name = "张三";
		// A cash request owned by the user should make the screen read only, which it reports by
		// setting its private result field to 1.
		State.CashRequest c = new State.CashRequest();
		c.id = 1;
		c.userId = u.id;
		server.cashRequests.put(c.id, c);
		RealNameActivity a = open(RealNameActivity.class);
		waitUntil(() -> (Integer) field(a, "result") == 1 && text(a, R.id.tv_trueName).equals("张三"));
		// Tapping the name and both photos must open no dialog and start no screen.
		tap(a, "张三");
		a.findViewById(R.id.iv_idcardImg1).performClick();
		a.findViewById(R.id.iv_idcardImg2).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void eachIdPhotoIsUploadedAndShows() throws Exception {
		State.User u = signedIn("13800000001");
		// The controller is kept so the screen can be paused and resumed at the end.
		ActivityController<RealNameActivity> c = Robolectric.buildActivity(RealNameActivity.class).setup();
		RealNameActivity a = c.get();
		// The front ("01") comes from the gallery at 90 pixels wide and the back ("02") from the
		// camera at 110, so the widths tell the two apart.
		byte[] front = upload(a, R.id.iv_idcardImg1, "01", "相册", 90);
		byte[] back = upload(a, R.id.iv_idcardImg2, "02", "拍照", 110);
		// The server records each uploaded key in idCard1 and idCard2, and its objects must hold
		// the same bytes that were written.
		assertArrayEquals(front, server.objects.get(u.idCard1));
		assertArrayEquals(back, server.objects.get(u.idCard2));
		// Pausing and resuming reloads the screen, which must show both photos again at their own
		// widths.
		c.pause().resume();
		waitUntil(() -> width(a, R.id.iv_idcardImg1) == 90 && width(a, R.id.iv_idcardImg2) == 110);
	}

	@Test
	public void theStepsGoOnOnceBothPhotosAreSetThenTheName() throws Exception {
		RealNameActivityStep1 s = open(RealNameActivityStep1.class);
		pick(s, R.id.person_image1, "从相册选择", 90);
		tap(s, "下一步");
		// With only one photo, 下一步 starts nothing.
		assertNull(shadowOf(s).getNextStartedActivity());
		pick(s, R.id.person_image2, "拍照", 110);
		tap(s, "下一步");
		RealNameActivityStep2 s2 = open(RealNameActivityStep2.class, next(s, RealNameActivityStep2.class));
		type(s2, R.id.et_user_name, "张三");
		tap(s2, "确认提交");
		// The name alone is not enough; the ID number is also required.
		assertNull(shadowOf(s2).getNextStartedActivity());
		type(s2, R.id.et_IDcard, "130102199001011234");
		tap(s2, "确认提交");
		next(s2, RealNameActivityStep3.class);
		// A second round with the methods swapped must also proceed.
		s = open(RealNameActivityStep1.class);
		pick(s, R.id.person_image1, "拍照", 100);
		pick(s, R.id.person_image2, "从相册选择", 120);
		tap(s, "下一步");
		next(s, RealNameActivityStep2.class);
	}

	@Test
	public void withoutUploadCredentialsAPhotoIsRefusedAndLeavingEndsTheRefresh() throws Exception {
		signedIn("13800000001");
		server.ossEndpoint = ""; // the server has no storage to hand out credentials for
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditIdcardImgActivity.class).putExtra("type", "01");
		ActivityController<EditIdcardImgActivity> c = Robolectric.buildActivity(EditIdcardImgActivity.class, i).setup();
		EditIdcardImgActivity e = c.get();
		waitForToast(R.string.stsToken205);
		ShadowToast.reset();
		tap(e, "相册");
		answer(e, "DCIM/id01.jpg", 90);
		// The picked picture still shows even though no credentials arrived.
		waitUntil(() -> width(e, R.id.iv_img1) == 90);
		tap(e, "上传");
		waitForToast(R.string.stsToken205);
		// After the refusal no progress dialog may stay open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Thread refresh = (Thread) field(e, "thread");
		c.pause().stop().destroy();
		refresh.join(5000);
		assertFalse(refresh.isAlive());
		// Nothing may reach storage.
		assertTrue(server.objects.isEmpty());
	}

	private void edit(Activity a, String shown, String value) {
		tap(a, shown);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(value);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Picks (相册) or takes (拍照) a picture w pixels wide in EditIdcardImgActivity and uploads it. */
	private byte[] upload(Activity a, int photo, String type, String how, int w) throws Exception {
		a.findViewById(photo).performClick();
		Intent i = next(a, EditIdcardImgActivity.class);
		// The "type" extra tells EditIdcardImgActivity which side it handles: "01" for the front,
		// "02" for the back.
		assertEquals(type, i.getStringExtra("type"));
		EditIdcardImgActivity e = open(EditIdcardImgActivity.class, i);
		ShadowToast.reset();
		tap(e, how);
		// The camera writes to idcard.jpg; a gallery pick lives at DCIM/id<type>.jpg, e.g.
		// DCIM/id01.jpg.
		byte[] jpg = answer(e, how.equals("拍照") ? "idcard.jpg" : "DCIM/id" + type + ".jpg", w);
		// Uploading needs both the preview and the private oss client.
		waitUntil(() -> width(e, R.id.iv_img1) == w && field(e, "oss") != null);
		tap(e, "上传");
		// The screen is expected to finish after a successful upload.
		waitUntil(e::isFinishing);
		assertTrue(ShadowToast.showedToast(e.getString(R.string.sub_success)));
		return jpg;
	}

	/** Chooses 拍照 or 从相册选择 for a photo of Step1 and answers with a picture w pixels wide. */
	private void pick(Activity a, int image, String how, int w) throws Exception {
		a.findViewById(image).performClick();
		ShadowDialog.getLatestDialog().findViewById(how.equals("拍照") ? R.id.take : R.id.album).performClick();
		// peek leaves the intent for answer() to take; a camera intent carries EXTRA_OUTPUT, e.g.
		// a path "/external/x.jpg" becomes "x.jpg" under external storage, while a gallery pick
		// gets DCIM/<w>.jpg, e.g. DCIM/90.jpg.
		Uri out = shadowOf(a).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		answer(a, out != null ? out.getPath().replaceFirst("/external/", "") : "DCIM/" + w + ".jpg", w);
		waitUntil(() -> width(a, image) == w);
	}

	/** The camera or the gallery answers with a JPEG w pixels wide at this path of the external storage. */
	private static byte[] answer(Activity a, String path, int w) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A blank image w pixels wide and 60 high is enough, because the tests only compare widths
		// and bytes.
		ImageIO.write(new BufferedImage(w, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		Files.write(f.toPath(), jpg.toByteArray());
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The same start is also recorded among plain started activities; dropping it keeps later
		// waitForStart calls to screens started afterwards.
		shadowOf(a).getNextStartedActivity();
		// The result carries the file as a file Uri, which is how both the camera and the gallery
		// are answered here.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		return jpg.toByteArray();
	}

	private Intent next(Activity from, Class<?> screen) throws Exception {
		Intent i = waitForStart(from);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static int width(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// 0 while no bitmap is shown, so waiting for a given width also waits for the picture to
		// be decoded.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
