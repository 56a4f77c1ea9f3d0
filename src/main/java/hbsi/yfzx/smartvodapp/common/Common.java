// Common: the app's shared helpers (toasts, strings, the loading dialog, checks, dates, files, bitmaps).
package hbsi.yfzx.smartvodapp.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {
	private static ProgressDialog dialog;

	/**
	 * Shows a toast on the main thread, so worker threads may call it too.
	 */
	public static void showToast(final String msg, final boolean isLong) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApp.getInstance(), msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToastLong(String msg) {
		showToast(msg, true);
	}

	public static void showLongToast(String msg) {
		showToast(msg, true);
	}

	public static void showShortToast(String msg) {
		showToast(msg, false);
	}

	public static void showToastShort(String msg) {
		showToast(msg, false);
	}

	public static String getStringById(int id) {
		return MyApp.getInstance().getString(id);
	}

	/**
	 * Opens the one progress dialog. A tab screen of MainMenuActivity cannot own a dialog, so
	 * its parent does.
	 */
	public static void showdialog(Context context, String title, String msg, boolean indeterminate, boolean cancelable) {
		cancelLoading();
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		dialog = ProgressDialog.show(context, title, msg, indeterminate, cancelable);
	}

	public static void Loading(Context context, String msg) {
		showdialog(context, null, msg, true, false);
	}

	public static void cancelLoading() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static void DestroyLoading(Context context) {
		cancelLoading();
		dialog = null;
	}

	/**
	 * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * Hides the middle four digits of a mobile number.
	 */
	public static String settingPhone(String phone) {
		return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	public static void log(String msg) {
		Log.i("smartvodapp", msg);
	}

	public static Bitmap readBitMap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The picture at path, scaled down to about 480x800 at most.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth / 480, options.outHeight / 800));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * The local path of a file:// uri or of a picture from the media store.
	 */
	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * The app's own folder on external storage, ending with "/".
	 */
	public static String getAppDir(Context context) {
		return context.getExternalFilesDir(null).getPath() + "/";
	}

	public static String dateTimeFormat(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String getCurrentTime() {
		return dateTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Compares two "yyyy-MM-dd HH:mm:ss" times: 1 when the first is later, 0 when equal, -1 when
	 * earlier. That fixed-width format sorts as text in time order.
	 */
	public static int timeCompare(String time1, String time2) {
		return Integer.signum(time1.compareTo(time2));
	}
}
