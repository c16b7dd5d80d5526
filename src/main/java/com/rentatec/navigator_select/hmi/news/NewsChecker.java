package com.rentatec.navigator_select.hmi.news;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.rentatec.navigator_select.provider.NaviContract;

/**
 * Shows the news the content server delivered into the table "news" (column "text"); they stay
 * stored, so that the Messages screen (NewsActivity) lists them.
 */
public class NewsChecker {

    private final Context context;

    public NewsChecker(Context context) {
        this.context = context;
    }

    public boolean hasNews() {
        Cursor c = query();
        try {
            return c != null && c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void showNews() {
        Cursor c = query();
        if (c == null) {
            return;
        }
        try {
            int column = c.getColumnIndex("text");
            while (column >= 0 && c.moveToNext()) {
                Toast.makeText(context, c.getString(column), Toast.LENGTH_LONG).show();
            }
        } finally {
            c.close();
        }
    }

    private Cursor query() {
        return context.getContentResolver().query(NaviContract.News.CONTENT_URI, null, null, null, null);
    }
}
