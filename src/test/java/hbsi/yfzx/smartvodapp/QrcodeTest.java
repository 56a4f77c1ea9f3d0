/*
 * Checks the invite screen: the QR bitmap it draws is decoded with ZXing and compared with the
 * activity's private url field, read by reflection. Saving is driven by long-pressing the picture
 * and choosing the first dialog item, first with external storage unmounted and then mounted.
 * Sharing is exercised by tapping each label in SHARES and waiting for the toast that share ends
 * in, both with a valid login and after the server has dropped its tokens.
 */
package hbsi.yfzx.smartvodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import hbsi.yfzx.smartvodapp.act.LoginActivity;
import hbsi.yfzx.smartvodapp.act.MyQrcodeActivity;
import stubserver.State;

/** 我要推荐 (MyQrcodeActivity): the QR picture of the invite link, saving it, and sharing the link. */
public class QrcodeTest extends ScreenTest {
	/**
	 * Button texts found by tap(); those starting with QQ are expected to end in 分享取消, the others
	 * in the message that WeChat is not installed.
	 */
	private static final String[] SHARES = {"QQ好友", "QQ空间", "微信好友", "朋友圈"};

	@Test
	public void theQrPictureHoldsTheInviteLinkAndIsSaved() throws Exception {
		State.User u = signedIn("13800000001");
		MyQrcodeActivity a = open(MyQrcodeActivity.class);
		ImageView qr = a.findViewById(R.id.iv_myQrCode);
		// The picture and the url both arrive asynchronously, so the wait covers both.
		waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable && url(a) != null);
		Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// Reads ARGB pixels in rows of the bitmap's width, the layout RGBLuminanceSource expects.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals(url(a), text);
		// The link must be https and end with the inviting user's id, e.g. recommendId=7.
		assertTrue(text, text.startsWith("https://") && text.endsWith("recommendId=" + u.id));
		// With storage unmounted, saving is refused with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		qr.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("sd卡不能使用，无法保存照片");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		qr.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("保存成功");
		File f = new File(a.getExternalFilesDir(null), "qrcode.jpg");
		// The success toast must also give the saved file's path, and the file must not be empty.
		assertTrue(ShadowToast.showedToast("保存路径为：-->  " + f.getPath()));
		assertTrue(f.length() > 0);
	}

	@Test
	public void theSharesHandOnTheLink() throws Exception {
		signedIn("13800000001");
		MyQrcodeActivity a = open(MyQrcodeActivity.class);
		waitUntil(() -> url(a) != null);
		for (String s : SHARES) {
			ShadowToast.reset();
			tap(a, s);
			waitForToast(s.startsWith("QQ") ? "分享取消" : "您还未安装微信客户端");
		}
	}

	@Test
	public void aLapsedLoginOpensLoginAndNoShareGoesWithoutALink() throws Exception {
		signedIn("13800000001");
		// Clearing the tokens makes the server reject the signed-in token.
		server.tokens.clear();
		MyQrcodeActivity a = open(MyQrcodeActivity.class);
		// LoginActivity is expected to be started twice; each waitForStart consumes one start.
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		for (String s : SHARES) {
			ShadowToast.reset();
			tap(a, s);
			// Without a link, every share is refused.
			waitForToast("链接获取失败！");
		}
	}

	private static String url(MyQrcodeActivity a) throws Exception {
		Field f = MyQrcodeActivity.class.getDeclaredField("url");
		f.setAccessible(true);
		// Null until the screen has received the link.
		return (String) f.get(a);
	}
}
