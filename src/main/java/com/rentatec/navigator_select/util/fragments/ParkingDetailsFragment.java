/*
 * Shows a searchable list of POI results for a parent search result item and opens
 * DestinationOverviewActivity with the location of the row the user picks. Setup state comes from
 * a Bundle given through setBundle or restored from saved state. If that bundle holds
 * "no_parkings", only the empty view is shown and neither the kernel nor the list is wired.
 * Otherwise onActivityCreated calls initData, which wires list clicks and the text input, maps the
 * start code to an intent action, and builds a POI search node for the parent item that feeds a
 * GeoSearchAdapter. Typed text filters the adapter, and Enter or an IME action opens the first
 * row.
 */
package com.rentatec.navigator_select.util.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.DestinationOverviewActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.adapters.BaseSearchAdapter;
import com.rentatec.navigator_select.hmi.adapters.GeoSearchAdapter;
import com.rentatec.navigator_select.util.ParcelableResultItem;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResultItem;

public class ParkingDetailsFragment extends ListFragment {

  private View mRoot;
  private static final int SEARCH_LIMIT = 20;

  private BaseSearchAdapter mAdapter;
  private NK_INaviKernel mNaviKernel;
  private EditText mInput;

  private String mAction;
  private View mEmptyView;
  private ListView mListView;
  private NK_ISearchNode mSearchNode;
  private Bundle mBundle;
  private NaviApp mApp;
  private ParcelableResultItem mParcelableResultItem;
  private NK_ISearchResultItem mParentResultItem;

  /**
   * Sends each finished edit of the input to performFilter, so the adapter filter runs on the
   * whole current text after every change.
   */
  private class FilterTextWatcher implements TextWatcher
  {
    public void afterTextChanged(Editable s)
    {
      ParkingDetailsFragment.this.performFilter(s);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
  }

  private TextWatcher mTextWatcher = new FilterTextWatcher();

  private TextView.OnEditorActionListener mImeActionListener = new TextView.OnEditorActionListener()
  {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
      // With at least one result, Next, Done or Go opens the first entry.
      if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && mListView.getCount() != 0)
      {
        // Position 0 is the first visible row; the cast relies on the adapter's rows being search
        // result items.
        NK_ISearchResultItem result_item = (NK_ISearchResultItem) mListView.getItemAtPosition(0);
        startDestinationOverview(result_item);
        return true;
      }
      return false;
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mRoot = inflater.inflate(R.layout.poi_category, container, false);
    return mRoot;

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A bundle set through setBundle before creation takes precedence; saved state is used only
    // when none was given, as after re-creation.
    if(mBundle == null && savedInstanceState != null) {
      mBundle = savedInstanceState;
    }

    // The app and kernel are fetched only when there may be parkings to search, since the
    // no_parkings path in initData never uses them.
    if (mBundle == null || !mBundle.containsKey("no_parkings")) {
      mApp = (NaviApp) getActivity().getApplication();
      mNaviKernel = mApp.getKernel();
      mApp.initProductInfo();
    }
  }

  /**
   * Does nothing until setGeoAdapter has installed an adapter.
   */
  protected void performFilter(CharSequence constraint) {
    if (null != mAdapter) {
      mAdapter.getFilter().filter(constraint);
    }
  }

  protected void startDestinationOverview(NK_ISearchResultItem item) {
    Intent intent = new Intent(getActivity(), DestinationOverviewActivity.class);
    intent.setAction(mAction);

    // Only the first location of the item is passed on, as the bytes mApp.targetBytesFor returns,
    // under the "location" extra; the result comes back with request code 0.
    NK_ILocation mLoc = item.getLocations().getArrayObject(0);

    intent.putExtra("location", mApp.targetBytesFor(mLoc));
    startActivityForResult(intent, 0);
  }

  public void setSearchLimit(int limit) {
    mAdapter.setSearchLimit(limit);
  }

  /**
   * Needs setGeoAdapter to have run first, since it writes to mAdapter; the null query clears any
   * earlier text on the adapter.
   */
  public void setSearchNode(NK_ISearchNode searchNode) {
    mSearchNode = searchNode;

    mAdapter.setSearchNode(mSearchNode);
    mAdapter.setQuery((String) null);
  }

  /**
   * Must run after initData has looked up mEmptyView, mInput and mListView, because they are
   * handed to the adapter here. Sos mode is on only when mAction equals "search_sos", ignoring
   * case.
   */
  public void setGeoAdapter(BaseSearchAdapter search_adapter)  {
    mAdapter = search_adapter;

    mAdapter.setEmptyView(mEmptyView);
    mAdapter.setInput(mInput);
    mAdapter.setSosMode(!TextUtils.isEmpty(mAction) && "search_sos".equalsIgnoreCase(mAction));

    mListView.setAdapter(mAdapter);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Passes mBundle rather than savedInstanceState, so initData reads whatever bundle onCreate
    // settled on.
    initData(mBundle);

    // A transparent cache colour hint stops the list's scroll cache from painting a solid
    // background behind the rows.
    getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
  }

  public void initData(Bundle savedInstanceState) {
    mEmptyView = mRoot.findViewById(R.id.empty_view);

    if (mBundle != null && mBundle.containsKey("no_parkings")) {
      mEmptyView.setVisibility(View.VISIBLE);
    } else {

      mListView = getListView();

      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
          Object item = parent.getItemAtPosition(position);
          // Rows the adapter handles itself only clear the selection; every other row is cast to a
          // search result and opened.
          if (mAdapter.consumeClick(item)) {
            mAdapter.clearSelection();
          } else {
            startDestinationOverview((NK_ISearchResultItem) item);
          }
        }
      });

      mInput = (EditText) mRoot.findViewById(R.id.input);

      if (mInput != null) {
         mInput.setVisibility(View.VISIBLE);
      }

      // In landscape the keyboard action becomes Go, which mImeActionListener treats the same as
      // Next and Done.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        mInput.setImeOptions(EditorInfo.IME_ACTION_GO);
      }

      mInput.setFilters(new InputFilter[] {new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
          // While no adapter exists, or it is empty with no search pending, pure insertions are
          // rejected by returning an empty string. Example: typing "a" into an empty list gives
          // source length 1 and dstart equal to dend, so nothing is inserted; a backspace has an
          // empty source and passes, as does any edit once results exist.
          if (mAdapter == null || (mAdapter.isEmpty() && !mAdapter.isSearchPending()))
          {
            if (0 < source.length() && dstart == dend)
            {
              return "";
            }
          }
          return null;
        }
      }});
      mInput.addTextChangedListener(mTextWatcher);
      mInput.setOnEditorActionListener(mImeActionListener);
      mInput.setOnKeyListener(new View.OnKeyListener()
      {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
          // Only key-down of Enter counts, so one press opens the first row once, matching the IME
          // action path.
          if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && getListView().getCount() != 0)
          {
            NK_ISearchResultItem result_item = (NK_ISearchResultItem)getListView().getItemAtPosition(0);
            startDestinationOverview(result_item);
            return true;
          }
          return false;
        }
      });
    if (savedInstanceState != null)
    {
        int started_from = 0;

        FragmentActivity activity = getActivity();

      if (savedInstanceState.containsKey("parking_started_from")) {
        started_from = savedInstanceState.getInt("parking_started_from", 0);
      }

      // Start code 1 adds an interim stop, 2 starts a new route, and a missing or any other code
      // falls back to the clever-parking action.
      if (started_from == 1) {
        mAction = "android.intent.action.rentatec.ADD_INTERIM";
      } else if (started_from == 2) {
        mAction = "android.intent.action.rentatec.NEW_ROUTE";
      } else {
        mAction = "android.intent.action.rentatec.ACTION_ADD_CLEVER_PARKING";
      }

      setInputHint(R.string.TXT_TARGET);

      mParcelableResultItem = (ParcelableResultItem) savedInstanceState.getParcelable("result_item");

      if (mParcelableResultItem != null) {
        mParentResultItem = mParcelableResultItem.getResultItem();
      }

    // The adapter is installed before the limit and the node because both setters write to
    // mAdapter; the list shows at most 20 results. Without a parent item or a POI node no adapter
    // is set.
    if (null != mParentResultItem)
    {
      NK_ISearchNode poiNode = mNaviKernel.getLocationSearchFactory().createPoiSearch(mParentResultItem);
      if (null!= poiNode) {
          setGeoAdapter(new GeoSearchAdapter(activity, null));
          setSearchLimit(SEARCH_LIMIT);
          setSearchNode(poiNode);
      }
    }
    }
    }
  }

  public void setInputHint(int resId) {
    mInput.setHint(resId);
  }

  public void setBundle(Bundle bundle) {
      mBundle = bundle;
  }

  /**
   * Copies only the setup keys from mBundle, not live list state, so re-creation rebuilds the
   * search from the same parent item and start code.
   */
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (mBundle.containsKey("no_parkings")) {
      outState.putBoolean("no_parkings", true);
    } else {
      outState.putInt("parking_started_from", mBundle.getInt("parking_started_from"));
      outState.putParcelable("result_item", mBundle.getParcelable("result_item"));
    }
  }
}
