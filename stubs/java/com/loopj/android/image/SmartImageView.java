// Stand-in for loopj's SmartImageView (not served by any registry here): an ImageView that loads the image at a URL.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {

	private String url;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Loads on a worker thread; a row reused for another URL in the meantime keeps the newer image.
	public void setImageUrl(final String url) {
		this.url = url;
		new Thread() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openConnection().getInputStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null && url.equals(SmartImageView.this.url)) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
