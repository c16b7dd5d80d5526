package com.rentatec.navigator_select.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Xml;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.mapmanagement.MapManager;
import com.rentatec.navigator_select.service.util.InstallDatabaseHelper;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the install content list from the server (content_list) into install.db (table
 * contentlist) once, before the download screen takes its sizes (fetchContentList) or else at the
 * download's start, then downloads the content that is not downloaded yet into the data folder, one
 * file after the other, each from the place the server answers for it (content_url), and reports
 * to the download screen by the local broadcast com.rentatec.navigator_select.action.download:
 * progress ("download_size", "skipped_size", "elapsed_time") or a final "result" (100 with
 * "download_finished", -2 no network, -5 no storage, else the server's code). A file already there
 * in full counts as skipped. In the map manager's mode (download_files) every missing file is fetched, otherwise
 * only the content that is no map (is_map "0").
 */
public class DownloadHelper {

    public static final String ACTION = "com.rentatec.navigator_select.action.download";

    private final NaviApp app;
    private final boolean downloadFilesMode;
    private ChromiumServiceApi service;
    private boolean contentListed;

    public DownloadHelper(NaviApp app, boolean downloadFilesMode) {
        this.app = app;
        this.downloadFilesMode = downloadFilesMode;
    }

    public void setService(ChromiumServiceApi service) {
        this.service = service;
    }

    public long getCompressedSize() {
        return sum("file_size");
    }

    public long getUncompressedSize() {
        return sum("file_size_uncompressed");
    }

    /** Starts the download; false when it cannot start (no service connected or one runs). */
    public boolean start() {
        final MapManager manager = MapManager.getInstance();
        if (service == null || manager.isRunning()) {
            return false;
        }
        manager.setRunning(true);
        new Thread("DownloadHelper") {
            @Override
            public void run() {
                try {
                    report(download(manager));
                } finally {
                    manager.setRunning(false);
                }
            }
        }.start();
        return true;
    }

    public void cancel() {
        MapManager.getInstance().stop();
    }

    private String selection() {
        return downloadFilesMode ? "downloaded = 0" : "downloaded = 0 AND is_map = '0'";
    }

    private long sum(String column) {
        Cursor cursor = database().rawQuery("SELECT SUM(" + column + ") FROM contentlist WHERE " + selection(), null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private SQLiteDatabase database() {
        return InstallDatabaseHelper.getInstance(app).getWritableDatabase();
    }

    /** Columns of the content list that the server's content elements fill (as attributes). */
    private static final String[] CONTENT_COLUMNS = { "item_id", "mapping_info", "package_id", "file_name", "md5_sum",
            "install_xml", "file_size", "file_size_uncompressed", "is_map", "release_date", "unzipped_map_name", "url" };

    /** Sends query through the service and waits for the answer: its result code, its data in data[0]. */
    private int request(String query, final byte[][] data) throws RemoteException, InterruptedException {
        final int[] result = { -2 };
        final CountDownLatch answered = new CountDownLatch(1);
        service.sendRequest(query, "GET", new RemoteCallbacks.Stub() {
            @Override
            public void onResult(int statusCode, byte[] response) {
                result[0] = statusCode;
                data[0] = response;
                answered.countDown();
            }
        });
        answered.await(2, TimeUnit.MINUTES);
        return result[0];
    }

    /** Replaces the content list by the server's: one row per content element. */
    private void storeContentList(byte[] xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(xml), "UTF-8");
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            db.delete("contentlist", null, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "content".equals(parser.getName())) {
                    ContentValues row = new ContentValues();
                    for (String column : CONTENT_COLUMNS) {
                        if (parser.getAttributeValue(null, column) != null) {
                            row.put(column, parser.getAttributeValue(null, column));
                        }
                    }
                    db.insert("contentlist", null, row);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Fetches the server's content list into the local one (waits for the answer, so not on the
     * main thread); 100 when it is stored, else the server's code (-1 an unreadable answer).
     */
    public int fetchContentList() {
        byte[][] data = new byte[1][];
        try {
            int listed = request("content_list", data);
            if (listed != 100) {
                return listed;
            }
            storeContentList(data[0]);
        } catch (Exception e) {
            return -1;
        }
        contentListed = true;
        return 100;
    }

    private int download(MapManager manager) {
        File root = new File(NaviApp.getRootDir());
        if (!root.isDirectory() && !root.mkdirs()) {
            return -5;
        }
        int listed = contentListed ? 100 : fetchContentList();
        if (listed != 100) {
            return listed;
        }
        byte[][] data = new byte[1][];
        long start = System.currentTimeMillis();
        long downloaded = 0;
        long skipped = 0;
        Cursor cursor = database().query("contentlist", new String[] { "_id", "file_name", "url", "file_size_uncompressed", "item_id" },
                selection(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (manager.isStopRequested()) {
                    return 0;
                }
                File target = new File(root, cursor.getString(1));
                long size = cursor.getLong(3);
                ContentValues values = new ContentValues();
                if (target.length() == size && size > 0) {
                    skipped += size;
                } else {
                    String url = cursor.getString(2);
                    if (url == null || url.isEmpty()) {
                        int located = request("content_url&item_id=" + cursor.getString(4), data);
                        if (located != 100 || data[0] == null) {
                            return located == 100 ? -1 : located;
                        }
                        url = new String(data[0], "UTF-8").trim();
                        values.put("url", url);
                    }
                    downloaded += fetch(url, target, downloaded, skipped, start, manager);
                    if (manager.isStopRequested()) {
                        return 0;
                    }
                }
                values.put("downloaded", 1);
                database().update("contentlist", values, "_id = ?", new String[] { cursor.getString(0) });
                progress(downloaded, skipped, start);
            }
        } catch (IOException e) {
            return -2;
        } catch (Exception e) {
            return -1;
        } finally {
            cursor.close();
        }
        return 100;
    }

    /** Writes the file at url to target; returns the bytes written. */
    private long fetch(String url, File target, long before, long skipped, long start, MapManager manager) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        long written = 0;
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1 && !manager.isStopRequested()) {
                    out.write(buffer, 0, read);
                    written += read;
                    progress(before + written, skipped, start);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        return written;
    }

    private void progress(long downloaded, long skipped, long start) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("download_size", downloaded);
        intent.putExtra("skipped_size", skipped);
        intent.putExtra("elapsed_time", System.currentTimeMillis() - start);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    private void report(int result) {
        if (result == 0) {
            return;
        }
        Intent intent = new Intent(ACTION);
        intent.putExtra("result", result);
        intent.putExtra("download_finished", result == 100);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }
}
