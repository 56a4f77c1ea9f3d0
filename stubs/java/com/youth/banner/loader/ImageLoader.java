// Stand-in for the youth banner library's image loader (not served by any registry here): the Banner shows each page through it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

	public abstract void displayImage(Context context, Object path, ImageView imageView);
}
