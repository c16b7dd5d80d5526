/*
 * Downloads an image from the URL passed to execute on a worker thread and decodes it into a
 * Bitmap. Back on the UI thread it shows the bitmap on the target widget and stores it in the
 * widget's memory cache, if there is one, under that URL. The url field is written by loadBitmap
 * and read by showBitmap, so showBitmap relies on loadBitmap having run first. A failed download
 * or undecodable data yields null, and the widget then gets the fallback background instead.
 */
package com.rentatec.navigator_select.hmi.flinc.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.rentatec.navigator_select.hmi.flinc.widget.ImageWidget;
import com.rentatec.navigator_select.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
  private ImageWidget target;
  private String url;
  private int fallbackBackground;

  @Override
  protected Bitmap doInBackground(String... args) {
    return loadBitmap(args);
  }
  
  @Override
  protected void onPostExecute(Bitmap result) {
    showBitmap(result);
  }
  
  public ImageLoadTask(ImageWidget target, int fallbackBackground) {
    this.target = target;
    this.fallbackBackground = fallbackBackground;
  }

  protected Bitmap loadBitmap(String... args) {
    url = args[0];
    Bitmap imageBitmap = null;

    try {
      // Both buffers are 4096 bytes, and the whole response is copied into memory before decoding.
      BufferedInputStream in = new BufferedInputStream(new URL(url).openStream(), 0x1000);
      ByteArrayOutputStream baos = null;
      BufferedOutputStream out = null;

      try {
        baos = new ByteArrayOutputStream();
        out = new BufferedOutputStream(baos, 0x1000);

        IoUtils.copy(in, out);
        out.flush();

        final byte[] data = baos.toByteArray();
        // decodeByteArray returns null for data it cannot decode, which showBitmap handles the
        // same way as a failed download.
        imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      } finally {
        if (out != null)
          IoUtils.closeQuietly(out);
        if (baos != null)
          IoUtils.closeQuietly(baos);

        IoUtils.closeQuietly(in);
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return imageBitmap;
  }
  
  protected void showBitmap(Bitmap result) {
    if (result != null) {
      target.setBitmapBackground(result);
      if(target.getMemoryCache() != null){
        target.getMemoryCache().put(url, result);
      }
    } else {
      target.setBackground(fallbackBackground);
    }
    
    super.onPostExecute(result);
  }
}
