package hbsi.yfzx.smartvodapp.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class ImageLoaderUtil extends ImageLoader {
    /**
     * Path must be a String, or a ClassCastException is thrown. The image is requested through the
     * loader, and a local path is also set directly; a web address is left to the loader alone.
     */
    @Override public void displayImage(Context context, Object path, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.displayImage((String) path,imageView);

        if (!((String) path).startsWith("http")) {
            imageView.setImageURI(Uri.parse((String) path));
        }

    }
}
