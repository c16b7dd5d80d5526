/*
 * Measures directory sizes and free space, and resolves a data folder path off the main thread.
 * FolderPathTask looks the folder up with StorageHelper.findFolder in doInBackground. It reports
 * to a Handler in onPostExecute, where message 0 carries the path and message 1 means no path was
 * found.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.rentatec.navigator_select.util.storage.StorageHelper;
import com.rentatec.navigator_select.util.storage.model.AndroidDataFolder;

import java.io.File;

public class StorageUtils
{
    // total size of all files in the specified directory, including subdirectories
    public static long directorySize(File directory)
    {
        long length = 0;

        if (directory != null && directory.isDirectory())
        {
            final File[] files = directory.listFiles();
            // listFiles returns null when the directory cannot be listed; the size gathered so
            // far, 0 here, is then returned.
            if (files == null)
            {
                return length;
            }
            // Example: files of 100 and 200 bytes plus a subfolder holding a 50-byte file give
            // 350, plus whatever length File reports for the subfolder entry itself.
            for (File file : files)
            {
                if (file.isFile())
                {
                    length += file.length();
                }
                else if (file.isDirectory())
                {
                    // add directory size and its content
                    length += file.length();
                    length += directorySize(file);
                }
            }
        }

        return length;
    }
    
    /**
     * Returns the number of bytes available on the file system behind the given
     * path, or 0 if it cannot be determined.
     */
    public static long availableBytes(final String path)
    {
        long result = 0;
        try
        {
            final StatFs stats = new StatFs(path);
            final long blockSize = stats.getBlockSize();
            // The int block count is widened to long by blockSize, so 1,000,000 blocks of 4096
            // bytes give 4,096,000,000 without overflow; any exception leaves result at 0.
            result = stats.getAvailableBlocks() * blockSize;
        }
        catch (final Exception e)
        {
            // There is nothing we can do here
        }

        return result;
    }
    
    public static class FolderPathTask extends AsyncTask<Long, Void, String>
    {
        private Handler handler;
        private Context context;
        
        @Override
        protected String doInBackground(Long... params)
        {
            return getFolderPath(params);
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            deliverPath(result);
        }

        public FolderPathTask(Context context, Handler handler)
        {
            this.handler = handler;
            this.context = context;
        }

        protected String getFolderPath(final Long... params)
        {
            String path = null;
            if (params != null)
            {
                // Only the first parameter is read, as the folder type; a folder that is not found
                // yields a null path.
                final long folderType = params[0];
                final AndroidDataFolder folder = StorageHelper.findFolder(this.context, folderType);
                if (folder != null)
                {
                    path = folder.getFile().getPath();
                }
            }
            return path;
        }

        protected void deliverPath(final String path)
        {
            // Runs on the main thread from onPostExecute, so the handler gets what 1 for no path
            // and what 0 with the path as obj.
            if (path == null)
            {
                this.handler.sendEmptyMessage(1);
            }
            else
            {
                final Message message = new Message();
                message.what = 0;
                message.obj = path;
                this.handler.sendMessage(message);
            }
            super.onPostExecute(path);
        }
    }
}
