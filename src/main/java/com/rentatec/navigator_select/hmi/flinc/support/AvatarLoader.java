package com.rentatec.navigator_select.hmi.flinc.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rentatec.navigator_select.util.images.BitmapCache;

/**
 * Downloads a user's avatar into the image view and the app's image cache, keyed by its URL; on a
 * failure the view keeps the picture it shows.
 */
public class AvatarLoader extends ImageLoadTask {

    private final ImageView avatar;
    private String url;

    public AvatarLoader(Context context, ImageView avatar) {
        super(null, 0);
        this.avatar = avatar;
    }

    @Override
    protected Bitmap loadBitmap(String... args) {
        url = args[0];
        return super.loadBitmap(args);
    }

    @Override
    protected void showBitmap(Bitmap result) {
        if (result != null) {
            avatar.setImageBitmap(result);
            BitmapCache.getInstance().put(url, result);
        }
    }
}
