/*
 * Each asynchronous operation started through the inherited AsyncQueryHandler methods calls back
 * into the matching override, on the thread whose looper created the handler. Each override
 * forwards the token, cookie and result to the listener of its kind. The setters replace the
 * listener, one for each kind, and a null listener means the result is dropped.
 */
package com.rentatec.navigator_select.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs queries, inserts and deletes of the content provider off the main thread and hands the
 * results to the listeners set; a result with no listener is dropped (a query's cursor closed).
 */
public class AsyncDeleteHandler extends AsyncQueryHandler {

    /**
     * The listener receives the cursor, which may be null, and from then on is responsible for
     * closing it.
     */
    public interface QueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    public interface InsertListener {
        void onInsertComplete(int token, Object cookie, Uri uri);
    }

    public interface DeleteListener {
        void onDeleteComplete(int token, Object cookie, int result);
    }

    private QueryListener queryListener;
    private InsertListener insertListener;
    private DeleteListener deleteListener;

    public AsyncDeleteHandler(ContentResolver resolver) {
        super(resolver);
    }

    public void setQueryListener(QueryListener listener) {
        queryListener = listener;
    }

    public void setInsertListener(InsertListener listener) {
        insertListener = listener;
    }

    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (queryListener != null) {
            queryListener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (insertListener != null) {
            insertListener.onInsertComplete(token, cookie, uri);
        }
    }

    /**
     * result is the row count that the resolver's delete returned.
     */
    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (deleteListener != null) {
            deleteListener.onDeleteComplete(token, cookie, result);
        }
    }
}
