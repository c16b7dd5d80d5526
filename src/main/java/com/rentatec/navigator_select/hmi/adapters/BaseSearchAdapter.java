package com.rentatec.navigator_select.hmi.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the items a kernel search node finds for the text typed into the input (the adapter's
 * filter). A search asks for at most the search limit; when that many came, a last row offers the
 * next ones (resumeSearch). Subclasses make and fill the result rows.
 */
public abstract class BaseSearchAdapter extends BaseAdapter implements Filterable {

    /** The row after the results that fetches the next ones. */
    private static final Object MORE_ROW = new Object();

    protected final Activity activity;
    protected final LayoutInflater inflater;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NK_ISearchResultItem> items = new ArrayList<NK_ISearchResultItem>();
    private NK_ISearchNode searchNode;
    private NK_ISearchListener listener;
    private int searchLimit = -1;
    private int foundInRequest;
    private boolean searchPending;
    private boolean moreAvailable;
    private boolean sosMode;
    private View emptyView;
    private EditText input;
    private Filter filter;
    /** The text the node searches for, null before a search. */
    private String query;

    public BaseSearchAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    protected abstract View newView(Context context, NK_ISearchResultItem item, ViewGroup parent);

    protected abstract void bindView(View view, Context context, NK_ISearchResultItem item);

    public void setSearchLimit(int limit) {
        searchLimit = limit;
    }

    public void setSearchNode(NK_ISearchNode node) {
        if (searchNode != null) {
            searchNode.detachListener(listener);
        }
        searchNode = node;
        query = null;
        if (searchNode != null) {
            listener = new NodeListener(node);
            searchNode.attachListener(listener);
        }
    }

    /** Starts a new search for the text; null searches for what the input holds. */
    public void setQuery(String query) {
        if (searchNode == null) {
            return;
        }
        if (query == null) {
            query = input != null ? input.getText().toString() : "";
        }
        this.query = query;
        items.clear();
        moreAvailable = false;
        foundInRequest = 0;
        searchPending = true;
        searchNode.setSearchString(query);
        searchNode.search(searchLimit);
        update();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        update();
    }

    public void setInput(EditText input) {
        this.input = input;
    }

    /** Emergency lists show the places found first only, without the row for more. */
    public void setSosMode(boolean sosMode) {
        this.sosMode = sosMode;
    }

    public boolean isSearchPending() {
        return searchPending;
    }

    /** A click on the row for more results fetches them here; result rows are left to the caller. */
    public boolean consumeClick(Object item) {
        if (item != MORE_ROW || searchNode == null) {
            return false;
        }
        foundInRequest = 0;
        searchPending = true;
        searchNode.resumeSearch(searchLimit);
        return true;
    }

    /** Takes the row for more away until the next results have come. */
    public void clearSelection() {
        moreAvailable = false;
        update();
    }

    private void update() {
        notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() && !searchPending ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getCount() {
        return items.size() + (moreAvailable ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : MORE_ROW;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= items.size()) {
            View view = convertView != null ? convertView
                    : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) view).setText(R.string.TXT_MORE_RESULTS);
            return view;
        }
        NK_ISearchResultItem item = items.get(position);
        View view = convertView != null ? convertView : newView(activity, item, parent);
        bindView(view, activity, item);
        return view;
    }

    @Override
    public Filter getFilter() {
        // one filter, so that the searches of fast typing are run one after the other
        if (filter != null) {
            return filter;
        }
        return filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = constraint;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // a text the node already searches for (sent another way meanwhile) is not searched again
                String text = constraint == null ? "" : constraint.toString();
                if (!text.equals(query)) {
                    setQuery(text);
                }
            }
        };
    }

    /** Takes the reports of one node; those of a node the list no longer shows are dropped. */
    private class NodeListener implements NK_ISearchListener {

        private final NK_ISearchNode node;

        NodeListener(NK_ISearchNode node) {
            this.node = node;
        }

        // the kernel reports on its own thread

        public void itemFound(final NK_ISearchResultItem item) {
            handler.post(new Runnable() {
                public void run() {
                    if (node == searchNode) {
                        items.add(item);
                        foundInRequest++;
                        update();
                    }
                }
            });
        }

        public void searchFinished(NK_ISearchResult result) {
            handler.post(new Runnable() {
                public void run() {
                    if (node == searchNode) {
                        searchPending = false;
                        moreAvailable = !sosMode && searchLimit > 0 && foundInRequest >= searchLimit;
                        update();
                    }
                }
            });
        }

        public void searchStarted() {
        }

        public void nextValidCharactersUpdated(NK_ICharacterSet set) {
        }

        public boolean synchronize(int value) {
            return false;
        }
    }
}
