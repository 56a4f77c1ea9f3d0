// Stand-in for the youth banner library's Banner (not served by any registry here): one page per image, shown
// through the given ImageLoader, turning every delay while autoplay is on.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.List;

public class Banner extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ImageLoader imageLoader;
	private List<?> images;
	private boolean autoPlay;
	private int delayTime = 2000;
	private int current;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			show((current + 1) % getChildCount());
			handler.postDelayed(this, delayTime);
		}
	};

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Banner isAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		return this;
	}

	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	// This stand-in draws no indicator.
	public Banner setIndicatorGravity(int type) {
		return this;
	}

	public Banner setImages(List<?> images) {
		this.images = images;
		return this;
	}

	public Banner start() {
		handler.removeCallbacks(turn);
		removeAllViews();
		for (Object path : images) {
			ImageView imageView = new ImageView(getContext());
			addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageLoader.displayImage(getContext(), path, imageView);
		}
		show(0);
		if (autoPlay && getChildCount() > 1) {
			handler.postDelayed(turn, delayTime);
		}
		return this;
	}

	/**
	 * Pages change only on the timer, because nothing here reacts to touch; the library's Banner
	 * lets the user swipe between pages.
	 */
	private void show(int page) {
		current = page;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}
