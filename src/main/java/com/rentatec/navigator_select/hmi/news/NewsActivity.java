/*
 * Lists the stored news messages, newest first, in a plain one-line list. The query's cursor is
 * kept for the activity's whole lifetime and is closed on destroy.
 */
package com.rentatec.navigator_select.hmi.news;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.provider.NaviContract;

/**
 * The stored messages from the content server (table "news", column "text").
 */
public class NewsActivity extends NavigatorBaseActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitle(R.string.TXT_STORED_NOTIFICATIONS);
        setToolbarNavigationType(ToolbarNavigationType.BACK);

        // Sorting by _ID descending puts the most recently inserted rows on top. The null
        // projection returns all columns, including the _id column that the cursor adapter
        // requires.
        cursor = getContentResolver().query(NaviContract.News.CONTENT_URI, null, null, null, NaviContract.News._ID + " DESC");
        ListView list = (ListView) findViewById(R.id.list);
        // Flags 0 register no content observer, so rows added while the screen is open appear only
        // when it is opened again.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[] { "text" }, new int[] { android.R.id.text1 }, 0));
    }

    @Override
    protected void onDestroy() {
        // The query may return null, and then there is nothing to close.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
