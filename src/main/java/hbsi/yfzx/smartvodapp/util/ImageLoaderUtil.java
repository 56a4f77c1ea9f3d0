package hbsi.yfzx.smartvodapp.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class ImageLoaderUtil extends ImageLoader {
    /**
     * Path must be a String, or a ClassCastException is thrown. The image is requested twice: once
     * through the loader and once set directly.
     */
    @Override public void displayImage(Context context, Object path, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.displayImage((String) path,imageView);

        imageView.setImageURI(Uri.parse((String) path));

    }
}
