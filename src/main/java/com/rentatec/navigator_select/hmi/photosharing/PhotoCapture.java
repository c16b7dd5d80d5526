/*
 * Launches an external camera app to capture a photo into a given file, which is exposed to that
 * app through a FileProvider content URI. It also supplies the app-private directory that photos
 * go into. The URI is kept in an instance field and returned, so the caller can pair it with the
 * activity result that carries the request code.
 */
package com.rentatec.navigator_select.hmi.photosharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.rentatec.navigator_select.hmi.NaviApp;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoCapture {

    private Activity activity;
    private Fragment fragment;

    private Uri photoUri;

    public PhotoCapture(Activity activity) {
        this.activity = activity;
        // The only constructor leaves fragment null, so takePicture always starts the camera from
        // the activity.
        this.fragment = null;
        this.photoUri = null;

    }

    private static final String TAG = PhotoCapture.class.getSimpleName();

    /**
     *
     * @param outputFile the destination file where the photo goes
     * @param requestCode requestCode to be send to return values
     * @return photo uri
     */
    public Uri takePicture(File outputFile, int requestCode) {
        Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // The URI is only refreshed when external storage is mounted; otherwise photoUri
                // keeps what the previous call left (null on first use), and that value goes into
                // the intent.
                photoUri = FileProvider.getUriForFile(NaviApp.instance(), "com.rentatec.cruiser.provider.fileprovider", outputFile);
            }
            else {
                Log.w(TAG, "No media is mounted!");
            }

            callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Indicate can return values
            callCameraApplicationIntent.putExtra("return-data", true);

            // Before Lollipop the capture intent does not pass its URI grant on automatically, so
            // read and write access is granted explicitly to every activity that can handle it.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(callCameraApplicationIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            // Start camera application with result
            if (fragment == null) {
                // Started from an activity
                activity.startActivityForResult(callCameraApplicationIntent, requestCode);
            }
            else {
                // Started from fragment
                fragment.startActivityForResult(callCameraApplicationIntent, requestCode);
            }
        }
        catch (ActivityNotFoundException anfe) {
            Log.d(TAG, "cannot take picture", anfe);
            // Null tells the caller that no camera app was found and that no result will arrive.
            photoUri = null;
        }
        return photoUri;
    }

    /**
     * Get directory to save photos
     *
     * @return photo directory
     */
    public static File getPhotoDirectory(Context context, String filename) {
        File photoDirectory;

        try {
            // A files directory of /x/files yields /x/files/photos; getCanonicalPath is the call
            // that can throw here.
            String photoDirectoryPath = NaviApp.instance().getFilesDir().getCanonicalPath() + File.separator + "photos";
            photoDirectory = new File(photoDirectoryPath);
            if (!photoDirectory.exists()) {
                photoDirectory.mkdirs();
            }
        }
        catch (IOException ioe) {
            // Null tells callers that the directory path could not be resolved.
            photoDirectory = null;
        }

        return photoDirectory;
    }
}
