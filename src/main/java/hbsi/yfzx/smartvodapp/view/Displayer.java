// Displayer: shows a loaded picture with rounded corners of the given radius; 0 shows it as it is.
package hbsi.yfzx.smartvodapp.view;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class Displayer implements BitmapDisplayer {
	private int radius;

	public Displayer(int radius) {
		this.radius = radius;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (radius == 0) {
			imageAware.setImageBitmap(bitmap);
		} else {
			new RoundedBitmapDisplayer(radius).display(bitmap, imageAware, loadedFrom);
		}
	}
}
