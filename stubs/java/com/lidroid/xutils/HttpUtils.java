// Stand-in for xUtils 2's HttpUtils (not served by any registry here): downloads a URL into a file on a worker
// thread, reporting progress, success or failure to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * This stub's download returns nothing, unlike xUtils 2, whose download returns an HttpHandler
	 * for the running request.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int code = conn.getResponseCode();
					if (code / 100 != 2) {
						fail(main, callback, new HttpException(code + " " + conn.getResponseMessage(), null));
						return;
					}
					final long total = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
						byte[] buffer = new byte[8192];
						long current = 0;
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
							current += n;
							final long done = current;
							main.post(new Runnable() {
								@Override
								public void run() {
									callback.onLoading(total, done, false);
								}
							});
						}
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(new ResponseInfo<File>(new File(target)));
						}
					});
				} catch (IOException e) {
					fail(main, callback, new HttpException(e.toString(), e));
				}
			}
		}.start();
	}

	private static void fail(Handler main, final RequestCallBack<File> callback, final HttpException error) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(error, error.getMessage());
			}
		});
	}
}
