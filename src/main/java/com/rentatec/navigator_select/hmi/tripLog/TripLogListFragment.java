/*
 * Shows the list of active trip-log routes, newest first, loaded through a CursorLoader from the
 * route content provider. Each row has a thumbnail and a formatted time label. onLoadFinished
 * turns the cursor into entries, rendering and saving a thumbnail from the stored positions when a
 * route has none yet, then installs a fresh adapter and refreshes the options menu. Deleting one
 * route or all of them first shows a confirmation dialog; the dialog's button result comes back to
 * onClick, keyed by the dialog tag, which starts an asynchronous delete on the content resolver.
 * Tapping a row opens the summary activity for that route.
 */
package com.rentatec.navigator_select.hmi.tripLog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.route.geo.Point2;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.provider.NaviContract.TripLogRoutePositions;
import com.rentatec.navigator_select.provider.NaviContract.TripLogRoutes;
import com.rentatec.navigator_select.util.AsyncDeleteHandler;
import com.rentatec.navigator_select.util.DialogFragmentUtil;

import java.util.ArrayList;
import java.util.List;

public class TripLogListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
      AdapterView.OnItemClickListener, DialogFragmentUtil.DialogCallback {

   /**
    * Key under which the delete-one dialog's argument bundle carries the route id from the row's
    * delete button to onClick.
    */
   private static final String KEY_TRIP_LOG_ROUTE_ID = "tripLogRouteId";

   private static final int ID_LOADER_ROUTE = 1;

   /**
    * Tokens passed to AsyncDeleteHandler to tell the two kinds of delete apart.
    */
   private static final int TOKEN_DELETE_ALL = 1;
   private static final int TOKEN_DELETE_ONE = 2;

   /**
    * Tags that identify which confirmation dialog a DialogCallback call belongs to; onClick
    * compares against them.
    */
   private static final String TAG_DIALOG_DELETE_ALL = "dialog delete all";
   private static final String TAG_DIALOG_DELETE_ONE = "dialog_delete_one";

   private ListView listView;

   private TextView emptyListMessageView;
   private TripLogListAdapter adapter;

   private boolean isInNavigation;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);

      // Registers this fragment as the loader callbacks; the route cursor arrives later in
      // onLoadFinished.
      getLoaderManager().initLoader(ID_LOADER_ROUTE, null, this);

      // Starts with an empty adapter so that onPrepareOptionsMenu sees zero entries, and disables
      // delete and export, until the first load finishes.
      adapter = new TripLogListAdapter(getActivity(), new ArrayList<TripLogEntry>());

      // True only when the hosting activity's intent action is exactly "isnavigation".
      isInNavigation = "isnavigation".equals(getActivity().getIntent().getAction());
   }

   @Override
   public void onResume() {
      super.onResume();
      // Relies on listView having been assigned in onCreateView, which runs before onResume.
      listView.setBackgroundColor(getResources().getColor(R.color.screen_background_gray));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.trip_log_list_layout, container, false);

      listView = (ListView) rootView.findViewById(R.id.list);
      listView.setOnItemClickListener(this);

      emptyListMessageView = (TextView) rootView.findViewById(R.id.empty);

      return rootView;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.trip_log_settings_menu, menu);
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);

      // Re-evaluated after every load, because onLoadFinished calls supportInvalidateOptionsMenu;
      // with no entries there is nothing to delete or export.
      if (adapter == null || adapter.getCount() < 1) {
         menu.findItem(R.id.delete_all).setEnabled(false);
         menu.findItem(R.id.save_all_for_export).setEnabled(false);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.save_all_for_export:
            // Export starts immediately with no confirmation.
            final GpxExportTask exportTask = new GpxExportTask(getActivity());
            exportTask.execute();
            break;
         case R.id.delete_all:
            // Only shows a confirmation here; the routes are deleted in onClick when the positive
            // button comes back with TAG_DIALOG_DELETE_ALL.
            final DialogFragment deleteAllDialog = DialogFragmentUtil.createDialog(getActivity(),
                  R.string.TXT_TRIP_LOGS_DELETE_ALL_DIALOG_TITLE,
                  R.string.TXT_REALLY_DELETE_ALL_TRIPLOGS,
                  R.string.TXT_SYSTEM_BTN_FRESHUPDATE_CONTINUE,
                  R.string.TXT_BTN_CANCEL);
            DialogFragmentUtil.showDialog(getActivity().getSupportFragmentManager(), deleteAllDialog, TAG_DIALOG_DELETE_ALL);
            break;
         default:
            return super.onOptionsItemSelected(item);
      }
      return true;
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Stays null for any loader id other than ID_LOADER_ROUTE.
      Loader<Cursor> tripLogLoader = null;

      switch (id) {
         case ID_LOADER_ROUTE:
            final String[] projection = new String[] {
                  "_id",
                  "name",
                  "total_time",
                  "trip_log_image"
            };

            // The single placeholder is bound to the ACTIVE state code; rows are sorted by
            // descending _id, so the most recently inserted route is listed first.
            final String selection = "type == ?";
            // only active routes get displayed here
            final String[] selectionArgs = new String[] {
                  "" + TripLogState.ACTIVE.getCode()
            };

            final String sortOrder = "_id DESC ";

            tripLogLoader = new CursorLoader(getActivity(), TripLogRoutes.CONTENT_URI,
                  projection, selection, selectionArgs, sortOrder);
            break;
         default:
            break;
      }

      return tripLogLoader;
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor result) {

      final List<TripLogEntry> entries = new ArrayList<TripLogEntry>();
      if (result != null) {
         // Thumbnail edge is 40dp converted to pixels and the path width is 2dp, both truncated by
         // the int cast; for example, density 1.5 gives 60 px and 3 px, and density 2 gives 80 px
         // and 4 px.
         final float px = 40.f * getContext().getResources().getDisplayMetrics().density;
         final int renderSize = (int) px;
         final int routeWidth = (int) (2.f * getContext().getResources().getDisplayMetrics().density);

         // On an empty cursor moveToFirst returns false, so entries stays empty and the empty-list
         // message is shown.
         if (result.moveToFirst()) {
            do {
               final long routeId = result.getLong(result.getColumnIndex("_id"));
               final String name = TripLogRecorder.formatTripTimeRange(
                     result.getString(result.getColumnIndex("name")),
                     result.getLong(result.getColumnIndex("total_time")),
                     getContext());

               Bitmap routeImage = TripLogRecorder
                     .bytesToBitmap(result.getBlob(result.getColumnIndex("trip_log_image")));
               // if the route does not already have a picture rendered
               if (routeImage == null) {
                  // Reads this route's stored positions so that a thumbnail can be drawn for a
                  // route whose image blob is missing.
                  final Cursor resultsQuery = getActivity().getContentResolver().query(
                        TripLogRoutePositions.CONTENT_URI,
                        new String[] {
                              "latitude",
                              "longitude",
                              "elevation",
                              "currentTime"
                        },
                        "route_id = " + routeId,
                        null, null);

                  final List<Point2> routePoints = TripLogRecorder.buildRouteSegments(resultsQuery,
                        new TripLogSummaryActivity.RouteBounds());
                  // A path needs at least two points; otherwise routeImage stays null, the row
                  // shows no picture, and the next load tries again.
                  if (routePoints.size() > 1) {
                     routeImage = RoutePathRenderer.renderRoute(renderSize,
                           routePoints, routeWidth,
                           getContext().getResources().getColor(R.color.color_accent));
                     // Stores the rendered image with the route so later loads read the blob and
                     // skip rendering.
                     TripLogRecorder.getInstance().saveTripImage(routeImage, routeId, getContext());
                  }
               }

               entries.add(new TripLogEntry(routeId, name, routeImage));
            } while (result.moveToNext());
         }
      }

      // Switches between the empty-list message and the list depending on whether any entry was
      // built.
      if (entries.size() == 0) {
         emptyListMessageView.setText(R.string.TXT_NOTRIPSSAVED);
         emptyListMessageView.setVisibility(View.VISIBLE);
         listView.setVisibility(View.GONE);
      } else {
         emptyListMessageView.setVisibility(View.GONE);
         listView.setVisibility(View.VISIBLE);
      }

      // A new adapter is built on every load instead of updating the old one; invalidating the
      // menu afterwards lets the enabled state of delete and export follow the new count.
      adapter = new TripLogListAdapter(getActivity(), entries);
      listView.setAdapter(adapter);
      getActivity().supportInvalidateOptionsMenu();
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader) {
      // Only replaces the field with an empty adapter, so menu checks see no entries; listView
      // keeps whatever adapter it already has.
      adapter = new TripLogListAdapter(getActivity(), new ArrayList<TripLogEntry>());
   }

   @Override
   public void onDismiss(String dialogTag) {
      // do nothing
   }

   @Override
   public void onCancel(String dialogTag) {
      // do nothing
   }

   @Override
   public void onClick(String dialogTag, int buttonIndex, Bundle arguments) {
      // Dispatches on the dialog tag; the negative button and any other button index do nothing.
      if (TAG_DIALOG_DELETE_ALL.equals(dialogTag)) {
         // delete all
         switch (buttonIndex) {
            case AlertDialog.BUTTON_POSITIVE:
               final String selection = "type == ?";
               // only active routes get deleted here
               final String[] selectionArgs = new String[] {
                     "" + TripLogState.ACTIVE.getCode()
               };

               final AsyncDeleteHandler deleteHandler = new AsyncDeleteHandler(getActivity().getContentResolver());
               deleteHandler.startDelete(TOKEN_DELETE_ALL, null,
                     TripLogRoutes.CONTENT_URI, selection, selectionArgs);
               break;
            case AlertDialog.BUTTON_NEGATIVE:
               // do nothing
               break;
         }
      } else if (TAG_DIALOG_DELETE_ONE.equals(dialogTag)) {
         // delete one
         switch (buttonIndex) {
            case AlertDialog.BUTTON_POSITIVE:
               // The route id was stored in the dialog's arguments by the row's delete button; -1
               // is used if the key is absent.
               final long routeId = arguments.getLong(KEY_TRIP_LOG_ROUTE_ID, -1);
               final String selection = "_id= ? ";
               final String[] selectionArgs = new String[] {
                     String.valueOf(routeId)
               };

               final AsyncDeleteHandler deleteHandler = new AsyncDeleteHandler(getActivity().getContentResolver());
               deleteHandler.startDelete(TOKEN_DELETE_ONE, null,
                     TripLogRoutes.CONTENT_URI, selection, selectionArgs);
               break;
            case AlertDialog.BUTTON_NEGATIVE:
               // do nothing
               break;
         }
      }
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Position indexes the current adapter's entries, which are in the loader's descending _id
      // order.
      TripLogEntry checkedEntry = adapter.getItem(position);

      Intent tripSummaryIntent = new Intent(getActivity(), TripLogSummaryActivity.class);
      // The summary activity receives the route id under the extra "route_id".
      tripSummaryIntent.putExtra("route_id", checkedEntry.getRouteId());
      startActivity(tripSummaryIntent);
   }

   /**
    * Passes 0 as the layout resource because getView inflates its own row layout.
    */
   class TripLogListAdapter extends ArrayAdapter<TripLogEntry> {

      public TripLogListAdapter(Context context, List<TripLogEntry> objects) {
         super(context, 0, objects);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // View-holder pattern: a row's child views are looked up once when it is first inflated,
         // then reused whenever the row is recycled.
         if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.trip_log_logs, null);

            final RowViewHolder holder = new RowViewHolder();
            holder.routeImage = (ImageView) convertView.findViewById(R.id.trip_log_route_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.trip_log_logs_name);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.trip_log_logs_delete);

            convertView.setTag(holder);
         }

         final TripLogEntry entry = getItem(position);
         final RowViewHolder holder = (RowViewHolder) convertView.getTag();
         holder.routeImage.setImageBitmap(entry.getImage());
         holder.nameView.setText(entry.getName());
         // The listener is set again on every bind, so a recycled row deletes the entry it
         // currently shows rather than the one it was first created for.
         holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               final DialogFragment deleteOneDialog = DialogFragmentUtil.createDialog(getActivity(),
                     R.string.TXT_TRIP_LOG_DELETE_DIALOG_TITLE,
                     R.string.TXT_TRIP_LOG_DELETE_DIALOG_MESSAGE,
                     R.string.TXT_SYSTEM_BTN_FRESHUPDATE_CONTINUE,
                     R.string.TXT_BTN_CANCEL);
               // The route id travels in the dialog's arguments so that onClick can read it back
               // when the positive button is pressed.
               deleteOneDialog.getArguments().putLong(KEY_TRIP_LOG_ROUTE_ID, entry.getRouteId());
               DialogFragmentUtil.showDialog(getActivity().getSupportFragmentManager(),
                     deleteOneDialog, TAG_DIALOG_DELETE_ONE);
            }
         });

         return convertView;
      }

      /**
       * Holds a row's child views, stored as the row's tag.
       */
      class RowViewHolder {

         TextView nameView;
         ImageView routeImage;
         ImageView deleteButton;
      }
   }
}
