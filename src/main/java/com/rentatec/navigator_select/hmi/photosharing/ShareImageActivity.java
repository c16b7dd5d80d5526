/*
 * Builds a picture of a trip and sends it to an app the user picks. The background is the trip's
 * stored camera photo when its file exists, or else the route bitmap from the intent. composeImage
 * copies that background and paints the stats items on a translucent strip at the bottom, and
 * showImage keeps the result in image for both the preview and sharing. share writes the bitmap to
 * a PNG, wraps it in a content URI and opens AppPickerDialogFragment, whose callback
 * launchShareTarget starts the chosen activity.
 */
package com.rentatec.navigator_select.hmi.photosharing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.tripLog.StatsItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shares a picture of a trip: a camera photo (PhotoCapture) or else the trip's route image, with
 * the trip's figures drawn along its bottom edge.
 */
public class ShareImageActivity extends NavigatorBaseActivity implements AppPickerDialogFragment.AppPickerListener {
    /**
     * Request code for the camera result; onActivityResult acts only on this code with RESULT_OK.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final String TAG = ShareImageActivity.class.getSimpleName();

    private ArrayList<StatsItem> statsItems;
    private File photoFile;
    /**
     * The composed picture now on screen, which share compresses as it is. onCreate always sets it
     * through showImage, and composeImage never returns null.
     */
    private Bitmap image;

    public static Intent createIntent(Context context, ArrayList<StatsItem> items) {
        Intent intent = new Intent(context, ShareImageActivity.class);
        intent.putExtra("stats_items", items);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_image);
        statsItems = (ArrayList<StatsItem>) getIntent().getSerializableExtra("stats_items");
        // The file name depends on the route_id extra (-1 when it is absent), so each trip keeps
        // its own photo across visits to this screen.
        photoFile = new File(PhotoCapture.getPhotoDirectory(this, null),
                "trip_" + getIntent().getLongExtra("route_id", -1) + ".jpg");
        findViewById(R.id.share_image_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PhotoCapture(ShareImageActivity.this).takePicture(photoFile, REQUEST_PHOTO);
            }
        });
        findViewById(R.id.share_image_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        // A photo taken earlier wins over the route image. Here it is decoded at full size, while
        // a fresh photo in onActivityResult is decoded at half size.
        Bitmap photo = photoFile.exists() ? BitmapFactory.decodeFile(photoFile.getPath()) : null;
        showImage(photo != null ? photo : (Bitmap) getIntent().getParcelableExtra("route_image"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 halves each dimension: for example, a 4000x3000 photo decodes to
            // 2000x1500, a quarter of the pixels.
            options.inSampleSize = 2;
            showImage(BitmapFactory.decodeFile(photoFile.getPath(), options));
        }
    }

    private void showImage(Bitmap background) {
        image = composeImage(background);
        ((ImageView) findViewById(R.id.share_image_preview)).setImageBitmap(image);
    }

    /** Draws the figures, icon and text side by side, on a dark strip along the bottom. */
    private Bitmap composeImage(Bitmap background) {
        // Drawing on a Canvas needs a mutable bitmap, so the background is copied with mutable set
        // to true. Without a background, an 800x600 bitmap filled with dark gray is used instead.
        Bitmap result = background != null ? background.copy(Bitmap.Config.ARGB_8888, true)
                : Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (background == null) {
            canvas.drawColor(Color.DKGRAY);
        }
        // Worked for 800x600: the strip is 100 pixels high starting at y 500, the text size is
        // about 33.3 and the icons are 50 pixels square.
        int stripHeight = result.getHeight() / 6;
        int top = result.getHeight() - stripHeight;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0xB0 is 176 of 255, a mostly opaque black that still lets the picture show
        // through.
        paint.setColor(0xB0000000);
        canvas.drawRect(0, top, result.getWidth(), result.getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(stripHeight / 3f);
        int count = statsItems == null ? 0 : statsItems.size();
        for (int i = 0; i < count; i++) {
            // Each item gets an equal share of the width plus a margin of stripHeight/8. With
            // three items at width 800, integer division gives lefts of 12, 278 and 545.
            int left = i * result.getWidth() / count + stripHeight / 8;
            int iconSize = stripHeight / 2;
            Drawable icon = ContextCompat.getDrawable(this, statsItems.get(i).getIconResource());
            // The icon sits a quarter of the strip below its top, so it is vertically centered; at
            // strip height 100 it spans y 525 to 575.
            icon.setBounds(left, top + stripHeight / 4, left + iconSize, top + stripHeight / 4 + iconSize);
            icon.draw(canvas);
            // The text starts one margin to the right of the icon, and its baseline is half the
            // strip down plus a third of the text size, which roughly centers it. For the first
            // item that is x 74 and y about 561.
            canvas.drawText(statsItems.get(i).getText(), left + iconSize + stripHeight / 8,
                    top + stripHeight / 2 + paint.getTextSize() / 3, paint);
        }
        return result;
    }

    private void share() {
        try {
            // The file name is fixed, so each share overwrites the previous image.
            File file = new File(PhotoCapture.getPhotoDirectory(this, null), "trip_share.png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not affect the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this provider authority.
            Uri uri = FileProvider.getUriForFile(this, "com.rentatec.cruiser.provider.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI without having its own
            // access to the file.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            AppPickerDialogFragment picker = AppPickerDialogFragment.newInstance(intent);
            picker.show(getSupportFragmentManager(), picker.getTag());
        } catch (IOException e) {
            // A write failure is only logged, and no picker appears.
            Log.e(TAG, "cannot write the image to share", e);
        }
    }

    @Override
    public void launchShareTarget(ShareTarget target, Intent intent) {
        // Setting the class name makes the intent explicit, so it goes straight to the chosen
        // activity instead of being resolved again.
        intent.setClassName(target.getActivityInfo().packageName, target.getActivityInfo().name);
        startActivity(intent);
    }
}
