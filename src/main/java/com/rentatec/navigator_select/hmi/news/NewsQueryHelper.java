package com.rentatec.navigator_select.hmi.news;

import android.content.AsyncQueryHandler;
import android.content.Context;

import com.rentatec.navigator_select.provider.NaviContract;

/**
 * Starts the query for the stored news messages; the handler's listener gets the cursor under the
 * given token.
 */
public class NewsQueryHelper {

    public static void startQuery(AsyncQueryHandler handler, int token, Context context) {
        handler.startQuery(token, context, NaviContract.News.CONTENT_URI, new String[] { NaviContract.News._ID }, null, null, null);
    }
}
