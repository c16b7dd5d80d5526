package com.rentatec.navigator_select.hmi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rentatec.navigator_select.R;

public class AppCompatListActivity extends AppCompatActivity {
	
	protected ListView listView;
	protected ListAdapter listAdapter;
	private Handler handler = new Handler();
	private boolean listInitialized = false;
	
	private Runnable focusRunnable = new Runnable(){
		
		@Override
		public void run() {
			listView.focusableViewAvailable(listView);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onListItemClick((ListView) parent, view, position, id);
		}
	};

	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		/* Empty method to be overwritten in subclass */
	}
	
    /**
     * Makes sure the list exists before the state is restored.
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {    	
        // The list must exist before super restores state, so the ListView's saved state has a
        // view to go to.
        ensureList();
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() 
    {    	
    	// This drops a pending focus request so it does not run after the activity is destroyed.
    	handler.removeCallbacks(focusRunnable);
    	super.onDestroy();
    }

	/**
	 * This runs on every setContentView. The layout must contain android.R.id.list, or it throws.
	 */
	@Override
	public void onContentChanged() 
	{
        super.onContentChanged();
        View emptyView = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(android.R.id.list);
        if (listView == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }

        listView.setOnItemClickListener(itemClickListener);
        
     
        // when the content view is replaced, 
        // sets the adapter again on the new list
        if (listInitialized) {
            setListAdapter(listAdapter);
        }

        // The focus request is posted rather than run directly, so it runs after this call
        // returns.
        handler.post(focusRunnable);
        
        listInitialized = true;
    }

	public void setListAdapter(ListAdapter adapter) 
	{
        // ensureList may call setContentView, which re-enters onContentChanged before the new
        // adapter is assigned.
        synchronized (this) {
            ensureList();
            listAdapter = adapter;
            listView.setAdapter(adapter);
        }
    }
	
	/**
     * Get the ListView being used by the Activity.
     * @return the ListView
     * @throws RuntimeException if no ListView is found
     */
    public ListView getListView() 
    {
        ensureList();
        return listView;
    }
    
    /**
     * Get listAdapter
     * @return ListAdapter
     */
    public ListAdapter getListAdapter() 
    {
    	return listAdapter;
    }
	
    /**
    * Checks if the list has been initialized and initializes it if not
    */
    private void ensureList()
    {
        // setContentView triggers onContentChanged, which assigns listView.
        if (listView != null) return;
        setContentView(R.layout.list_content_simple);
    }
}
