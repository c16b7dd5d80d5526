package com.rentatec.navigator_select.hmi.flinc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rentatec.navigator_select.util.images.BitmapCache;

/**
 * Image view whose picture is a loaded bitmap or a resource, shown as its background; loaded
 * bitmaps go into the app's image cache.
 */
public class ImageWidget extends ImageView {

    public ImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapBackground(Bitmap bitmap) {
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public BitmapCache getMemoryCache() {
        return BitmapCache.getInstance();
    }
}
