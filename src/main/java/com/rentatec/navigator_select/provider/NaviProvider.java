/*
 * Serves the tables of NaviContract from one SQLite database through Android's ContentProvider
 * interface. Every operation maps its Uri through the shared UriMatcher: getTableName picks the
 * table, buildSelection adds any id or region filter taken from the path, and query, insert,
 * delete and update then run against the helper's database. insert adds per-table steps such as
 * timestamping recents, renumbering route points, copying points between routes and capping the
 * trip log, while delete has its own duplicate-position purge for trip log positions. Writes
 * notify observers of the Uri, which query registers on each cursor it returns.
 */
package com.rentatec.navigator_select.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.rentatec.navigator_select.hmi.tripLog.TripLogState;

import java.util.Calendar;
import java.util.HashMap;

public class NaviProvider extends ContentProvider
{
	/**
	 * Unmatched Uris give NO_MATCH (-1), which getTableName rejects with an exception; "#" accepts
	 * one numeric segment and "*" any one segment.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.Favourites.TABLE_NAME, NaviContract.Favourites.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.Favourites.TABLE_NAME + "/#", NaviContract.Favourites.MATCH_INT_WITH_ID);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.Recents.TABLE_NAME, NaviContract.Recents.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.Recents.TABLE_NAME + "/#", NaviContract.Recents.MATCH_INT_WITH_ID);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.DirectAccess.TABLE_NAME, NaviContract.DirectAccess.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.DirectAccess.TABLE_NAME + "/#", NaviContract.DirectAccess.MATCH_INT_WITH_ID);
        URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.DirectAccess.TABLE_NAME + "/" + NaviContract.DirectAccess.VERB_EDIT, NaviContract.DirectAccess.EDIT_MATCH_INT);
        URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.DirectAccess.TABLE_NAME + "/" + NaviContract.DirectAccess.VERB_EDIT + "/#", NaviContract.DirectAccess.EDIT_MATCH_INT_WITH_ID);
        URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.DirectAccess.TABLE_NAME + "/" + NaviContract.DirectAccess.VERB_COUNT, NaviContract.DirectAccess.COUNT_MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.Cities.TABLE_NAME, NaviContract.Cities.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.Cities.TABLE_NAME + "/*", NaviContract.Cities.MATCH_INT_WITH_RESTRICTION);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.UserProfiles.TABLE_NAME, NaviContract.UserProfiles.MATCH_INT);
        URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.RoutePoints.TABLE_NAME, NaviContract.RoutePoints.MATCH_INT);
        URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.RoutePoints.TABLE_NAME + "/#", NaviContract.RoutePoints.MATCH_INT_WITH_ID);
        URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.Routes.TABLE_NAME, NaviContract.Routes.MATCH_INT);
        // routes/<a>/<b> has one more segment than routes/<a>, so the two patterns never match the
        // same Uri.
        URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.Routes.TABLE_NAME + "/#/#", NaviContract.Routes.MATCH_INT_WITH_ID_INSERT);
        URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.Routes.TABLE_NAME + "/#", NaviContract.Routes.MATCH_INT_WITH_ID);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.News.TABLE_NAME, NaviContract.News.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.News.TABLE_NAME + "/#", NaviContract.News.MATCH_INT_WITH_ID);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.UsefulFlags.TABLE_NAME, NaviContract.UsefulFlags.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.UsefulFlags.TABLE_NAME + "/#", NaviContract.UsefulFlags.MATCH_INT_WITH_ID);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.ContactCoordinates.TABLE_NAME, NaviContract.ContactCoordinates.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.GoogleProducts.TABLE_NAME, NaviContract.GoogleProducts.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.GoogleProducts.TABLE_NAME + "/#", NaviContract.GoogleProducts.MATCH_INT_WITH_ID);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.StatisticsInfos.TABLE_NAME, NaviContract.StatisticsInfos.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.RealtimeSafetyCams.TABLE_NAME, NaviContract.RealtimeSafetyCams.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.TripLogRoutes.TABLE_NAME, NaviContract.TripLogRoutes.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.TripLogRoutes.TABLE_NAME + "/#", NaviContract.TripLogRoutes.MATCH_INT_WITH_ID);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.TripLogRoutePositions.TABLE_NAME, NaviContract.TripLogRoutePositions.MATCH_INT);
		URI_MATCHER.addURI(NaviContract.AUTHORITY, NaviContract.TripLogRoutePositions.TABLE_NAME + "/#", NaviContract.TripLogRoutePositions.MATCH_INT_WITH_ID);
	}

	// projection used for counting direct access entries grouped by accesses
	private static final HashMap<String, String> PROJECTION_MAP;
	static
	{
		final HashMap<String, String> projectionMap = new HashMap<String, String>();

		// SQLiteQueryBuilder rewrites requested columns through this map, so asking for _count
		// yields COUNT(*) AS _count; with GROUP BY accesses, the projection {accesses, _count}
		// returns one row per accesses value with its row count.
		projectionMap.put(BaseColumns._ID, BaseColumns._ID);
		projectionMap.put(BaseColumns._COUNT, "COUNT(*) AS " + BaseColumns._COUNT);
		projectionMap.put(NaviContract.DirectAccess.ACCESSES, NaviContract.DirectAccess.ACCESSES);
		projectionMap.put(NaviContract.SegmentCounterColumns.PARENT_IDENTIFIER, NaviContract.SegmentCounterColumns.PARENT_IDENTIFIER);
		projectionMap.put(NaviContract.SegmentCounterColumns.SUB_IDENTIFIER, NaviContract.SegmentCounterColumns.SUB_IDENTIFIER);

		PROJECTION_MAP = projectionMap;
	}

	/**
	 * Taken once in onCreate from the DatabaseHelper singleton; each operation asks it for a
	 * readable or writable database.
	 */
	private SQLiteOpenHelper dbHelper;

	/**
	 * Registers cursors for change notification and sends notifications after writes.
	 */
	private ContentResolver resolver;

	@Override
	public boolean onCreate()
	{
		// Runs before any query or write, so both fields are null until then.
		dbHelper = DatabaseHelper.getInstance(getContext());
		resolver = getContext().getContentResolver();
		return true;
	}

	/**
	 * Joins the caller's clause with a generated one, parenthesising both so an OR inside either
	 * stays contained: "a=1 OR b=2" and "_id=5" give "(a=1 OR b=2) AND (_id=5)". An empty caller
	 * clause returns the generated one, an empty generated clause returns the caller's, and when
	 * both are empty the generated value comes back as given.
	 */
	private static String mergeSelection(final String originalSelection, final String selection)
	{
		String result = selection;

		if (! TextUtils.isEmpty(originalSelection))
		{
			if (TextUtils.isEmpty(result))
			{
				result = originalSelection;
			}
			else
			{
				result = "(" + originalSelection + ") AND (" + selection + ")";
			}
		}

		return result;
	}

	private String buildSelection(final Uri uri, final String selection)
	{
		String actualSelection = selection;

		final int match = URI_MATCHER.match(uri);

		// Only id, edit-id and city-region codes add a filter; every other code, NO_MATCH
		// included, returns the caller's selection unchanged.
		switch (match)
		{
			case NaviContract.Favourites.MATCH_INT_WITH_ID :
			case NaviContract.Recents.MATCH_INT_WITH_ID :
            case NaviContract.RoutePoints.MATCH_INT_WITH_ID :
            case NaviContract.Routes.MATCH_INT_WITH_ID :
			case NaviContract.News.MATCH_INT_WITH_ID :
			case NaviContract.UsefulFlags.MATCH_INT_WITH_ID :
			case NaviContract.GoogleProducts.MATCH_INT_WITH_ID :
			case NaviContract.TripLogRoutes.MATCH_INT_WITH_ID :
			case NaviContract.TripLogRoutePositions.MATCH_INT_WITH_ID :
				// The "#" pattern guarantees the last segment is digits, so it is concatenated
				// directly: favourites/12 adds _id=12.
				actualSelection = mergeSelection(selection, BaseColumns._ID + "=" + uri.getLastPathSegment());
				break;

			case NaviContract.DirectAccess.MATCH_INT_WITH_ID :
			case NaviContract.DirectAccess.EDIT_MATCH_INT_WITH_ID :
				// Here the number is an accesses value, so direct_access/edit/3 filters accesses=3
				// and may affect several rows.
				actualSelection = mergeSelection(selection, NaviContract.DirectAccess.ACCESSES + "=" + uri.getLastPathSegment());
				break;

			case NaviContract.Cities.MATCH_INT_WITH_RESTRICTION :
				// The region comes from "*" and may be any text, so sqlEscapeString quotes it
				// before it enters the clause.
				actualSelection = mergeSelection(selection, NaviContract.Cities.REGION + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				break;
		}

		return actualSelection;
	}

	/**
	 * Each supported code names one table; any other code throws UnsupportedOperationException, so
	 * an unknown Uri fails before its database is used.
	 */
	private String getTableName(final Uri uri)
	{
		String tableName = null;

		final int match = URI_MATCHER.match(uri);

		switch (match)
		{
			case NaviContract.Favourites.MATCH_INT :
			case NaviContract.Favourites.MATCH_INT_WITH_ID :
				tableName = NaviContract.Favourites.TABLE_NAME;
				break;
			case NaviContract.Recents.MATCH_INT :
			case NaviContract.Recents.MATCH_INT_WITH_ID :
				tableName = NaviContract.Recents.TABLE_NAME;
				break;
			case NaviContract.DirectAccess.MATCH_INT :
			case NaviContract.DirectAccess.MATCH_INT_WITH_ID :
			case NaviContract.DirectAccess.COUNT_MATCH_INT :
			case NaviContract.DirectAccess.EDIT_MATCH_INT:
			case NaviContract.DirectAccess.EDIT_MATCH_INT_WITH_ID:
				tableName = NaviContract.DirectAccess.TABLE_NAME;
				break;

			case NaviContract.Cities.MATCH_INT :
			case NaviContract.Cities.MATCH_INT_WITH_RESTRICTION :
				tableName = NaviContract.Cities.TABLE_NAME;
				break;

			case NaviContract.UserProfiles.MATCH_INT:
				tableName = NaviContract.UserProfiles.TABLE_NAME;
				break;
			case NaviContract.RoutePoints.MATCH_INT:
			case NaviContract.RoutePoints.MATCH_INT_WITH_ID:
				tableName = NaviContract.RoutePoints.TABLE_NAME;
				break;
			case NaviContract.Routes.MATCH_INT :
			case NaviContract.Routes.MATCH_INT_WITH_ID :
			case NaviContract.Routes.MATCH_INT_WITH_ID_INSERT :
				tableName = NaviContract.Routes.TABLE_NAME;
				break;

			case NaviContract.News.MATCH_INT :
			case NaviContract.News.MATCH_INT_WITH_ID :
				tableName = NaviContract.News.TABLE_NAME;
				break;

			case NaviContract.UsefulFlags.MATCH_INT :
			case NaviContract.UsefulFlags.MATCH_INT_WITH_ID :
				tableName = NaviContract.UsefulFlags.TABLE_NAME;
				break;
				
			case NaviContract.ContactCoordinates.MATCH_INT:
				tableName = NaviContract.ContactCoordinates.TABLE_NAME;
				break;
				
			case NaviContract.GoogleProducts.MATCH_INT:
			case NaviContract.GoogleProducts.MATCH_INT_WITH_ID:
				tableName = NaviContract.GoogleProducts.TABLE_NAME;
				break;

			case NaviContract.StatisticsInfos.MATCH_INT:
				tableName = NaviContract.StatisticsInfos.TABLE_NAME;
				break;

			case NaviContract.RealtimeSafetyCams.MATCH_INT:
				tableName = NaviContract.RealtimeSafetyCams.TABLE_NAME;
				break;

			case NaviContract.TripLogRoutes.MATCH_INT:
				tableName = NaviContract.TripLogRoutes.TABLE_NAME;
				break;
			case NaviContract.TripLogRoutes.MATCH_INT_WITH_ID:
				tableName = NaviContract.TripLogRoutes.TABLE_NAME;
				break;
			case NaviContract.TripLogRoutePositions.MATCH_INT:
				tableName = NaviContract.TripLogRoutePositions.TABLE_NAME;
				break;
			case NaviContract.TripLogRoutePositions.MATCH_INT_WITH_ID:
				tableName = NaviContract.TripLogRoutePositions.TABLE_NAME;
				break;

			default :
				throw new UnsupportedOperationException();
		}

		return tableName;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
	{
		final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		final String actualSelection = buildSelection(uri, selection);

		final String groupBy;

		final int match = URI_MATCHER.match(uri);

		// Only direct_access/count is grouped; for it, requested column names pass through
		// PROJECTION_MAP.
		if (NaviContract.DirectAccess.COUNT_MATCH_INT == match)
		{
			queryBuilder.setProjectionMap(PROJECTION_MAP);
			groupBy = NaviContract.DirectAccess.ACCESSES;
		}
		else
		{
			groupBy = null;
		}

		final String tableName = getTableName(uri);

		final SQLiteDatabase database = dbHelper.getReadableDatabase();

		queryBuilder.setTables(tableName);

		// A null projection on the count Uri expands to every value of the map; on other Uris it
		// selects all columns.
		final Cursor cursor = queryBuilder.query(database, projection, actualSelection, selectionArgs, groupBy, null, sortOrder);

		// Ties the cursor to this Uri so a later notifyChange on it reaches the cursor's
		// observers.
		cursor.setNotificationUri(resolver, uri);

		return cursor;
	}

	@Override
	public String getType(final Uri uri)
	{
		// Every Uri reports the wildcard MIME type, including ones the matcher does not know.
		return "*/*";
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values)
	{
		// Resolved first so an unknown Uri throws before a writable database is opened.
		final String table = getTableName(uri);

		final SQLiteDatabase database = dbHelper.getWritableDatabase();

		long result;

		switch (URI_MATCHER.match(uri))
		{
			case NaviContract.Recents.MATCH_INT:
			case NaviContract.Recents.MATCH_INT_WITH_ID:
				// Fills a missing timestamp with the current epoch milliseconds, changing the
				// caller's ContentValues in place; with no break, recents then fall into the
				// replace below.
				if (! values.containsKey(NaviContract.Recents.TIME_STAMP))
				{
					values.put(NaviContract.Recents.TIME_STAMP, Calendar.getInstance().getTimeInMillis());
				}
			case NaviContract.Cities.MATCH_INT:
			case NaviContract.Cities.MATCH_INT_WITH_RESTRICTION:
				// replace inserts, or on a uniqueness conflict deletes the clashing row and
				// inserts anew; it returns the new row id, or -1 on failure.
				result = database.replace(table, null, values);
				break;
			case NaviContract.RoutePoints.MATCH_INT:
			case NaviContract.RoutePoints.MATCH_INT_WITH_ID:
				database.beginTransaction();
				try
				{
					result = database.insert(table, null, values);
					// The maximum covers the whole table, new row included: existing orders 0 to 4
					// and no supplied sort_order give 5, while a supplied 10 becomes 11. A failed
					// insert leaves result at -1, and the update then matches no row; the
					// transaction keeps insert and renumbering together.
					database.execSQL( "UPDATE " + table + " SET sort_order = (SELECT max(sort_order) FROM " + table + ") + 1 WHERE _id = " + result);
					database.setTransactionSuccessful();
				}
				finally
				{
					database.endTransaction();
				}
				break;
			case NaviContract.Routes.MATCH_INT_WITH_ID_INSERT:
			{
				// replaces the route points of the target route with copies of the source route's points
				database.beginTransaction();
				try
				{
					// The source id is the second-to-last segment; the "#" pattern makes both ids
					// digits, so they are spliced into the SQL.
					final String sourceRouteID = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
					final String targetRouteID = uri.getLastPathSegment();
					
					final StringBuilder columnsBuilder = new StringBuilder(NaviContract.RoutePoints.COL_NAME1).append(", ")
							.append(NaviContract.RoutePoints.COL_NAME2).append(", ")
							.append(NaviContract.RoutePoints.COL_LOCATION).append(", ")
							.append(NaviContract.RoutePoints.COL_LONGITUDE).append(", ")
							.append(NaviContract.RoutePoints.COL_LATITUDE).append(", ")
							.append(NaviContract.RoutePoints.SORT_ORDER);
					
					final CharSequence columns = columnsBuilder;
					
					final StringBuilder statementBuilder = new StringBuilder("INSERT INTO ").append(NaviContract.RoutePoints.TABLE_NAME).append(" (")
							.append(columns).append(", ")
							.append(NaviContract.RoutePoints.ROUTE_ID).append(") SELECT ").append(columns).append(", ")
							.append(targetRouteID).append(" FROM ").append(NaviContract.RoutePoints.TABLE_NAME)
							.append(" WHERE ").append(NaviContract.RoutePoints.ROUTE_ID).append(" = ").append(sourceRouteID)
							.append(";");

					// Clearing the target first makes the copy a replacement, not an append; when
					// source and target are the same route, its points are deleted before the copy
					// and none remain.
					database.delete(NaviContract.RoutePoints.TABLE_NAME, NaviContract.RoutePoints.ROUTE_ID + " = ?", new String[]{ targetRouteID } );
					// Copies both text lines, location, position and sort_order of each source
					// point, writing the target id into route_ID; other columns take their
					// defaults.
					database.execSQL(statementBuilder.toString());
					database.setTransactionSuccessful();
					// The target id becomes the row part of the returned Uri, so routes/3/8
					// returns routes/3/8/8.
					result = Integer.parseInt(targetRouteID);
				}
				finally
				{
					database.endTransaction();
				}

				break;
			}
			case NaviContract.TripLogRoutes.MATCH_INT:
			case NaviContract.TripLogRoutes.MATCH_INT_WITH_ID:
				database.beginTransaction();
				try
				{
					// remove routes whose state is beyond ACTIVE
					database.delete(NaviContract.TripLogRoutes.TABLE_NAME, NaviContract.TripLogRoutes.STATUS + " > ?", new String[]{TripLogState.ACTIVE.getValue() + ""});
					
					// cycle 100 routes max
					database.delete(NaviContract.TripLogRoutes.TABLE_NAME, NaviContract.TripLogRoutes.BASE_COLUMN_ID + " <= (" +
							"SELECT " + NaviContract.TripLogRoutes.BASE_COLUMN_ID +
							" FROM " + NaviContract.TripLogRoutes.TABLE_NAME +
							" ORDER BY " + NaviContract.TripLogRoutes.BASE_COLUMN_ID + " DESC LIMIT 99,1)", null);
					
					// With ids 1 to 150 present, the 100th-highest id is 51, so ids up to 51 are
					// deleted and 99 remain before this insert makes 100; with fewer than 100 rows
					// the subquery yields NULL and nothing is deleted.
					result = database.insert(table, null, values);
					database.setTransactionSuccessful();
				}
				finally
				{
					database.endTransaction();
				}
				break;
			default:
				// Every other matched table gets a plain insert; an id Uri such as favourites/5
				// inserts into the table without using the id.
				result = database.insert(table, null, values);
				break;
		}

		// Sent on every path, including an insert that failed with -1.
		resolver.notifyChange(uri, null);

		// Appends the row id to the request Uri as given: favourites yields favourites/12,
		// recents/3 yields recents/3/17, and a failed insert appends -1.
		return Uri.parse(uri + "/" + result);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		final String actualSelection = buildSelection(uri, selection);

		final String table = getTableName(uri);

		final SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		final String deletionWhere;
		// On both the table and the id Uri, the caller's selection and any Uri id are ignored, and
		// selectionArgs must hold just the route id for the one "?". Every member of a duplicate
		// group goes: two positions of route 7 at the same coordinates are both deleted, while a
		// position that occurs once stays.
		if (NaviContract.TripLogRoutePositions.TABLE_NAME.equalsIgnoreCase(table))
		{
			// deletes all positions of the given route that share latitude and longitude with another position of that route
			deletionWhere = NaviContract.TripLogRoutePositions.BASE_COLUMN_ID +
					" IN (SELECT " + NaviContract.TripLogRoutePositions.BASE_COLUMN_ID +
							" FROM " + table +
							" INNER JOIN (SELECT " +
									NaviContract.TripLogRoutePositions.COLUMN_LATITUDE + ", " +
									NaviContract.TripLogRoutePositions.COLUMN_LONGITUDE + ", " +
									NaviContract.TripLogRoutePositions.COLUMN_ROUTE_ID +
							" FROM " + table +
							" WHERE " + NaviContract.TripLogRoutePositions.COLUMN_ROUTE_ID + " = ?" +
							
							" GROUP BY " + NaviContract.TripLogRoutePositions.COLUMN_LATITUDE + ", " +
									NaviContract.TripLogRoutePositions.COLUMN_LONGITUDE + ", " +
									NaviContract.TripLogRoutePositions.COLUMN_ROUTE_ID +
							" HAVING COUNT(*) > 1) AS grp" +
									" ON " + table  + "." + NaviContract.TripLogRoutePositions.COLUMN_LATITUDE + " = grp." + NaviContract.TripLogRoutePositions.COLUMN_LATITUDE +
									" AND " + table  + "." + NaviContract.TripLogRoutePositions.COLUMN_LONGITUDE + " = grp." + NaviContract.TripLogRoutePositions.COLUMN_LONGITUDE +
									" AND " + table  + "." + NaviContract.TripLogRoutePositions.COLUMN_ROUTE_ID + " = grp." + NaviContract.TripLogRoutePositions.COLUMN_ROUTE_ID +
							")";
		}
		else
		{
			// Other tables delete by the merged selection, so a null selection on a table Uri
			// removes every row.
			deletionWhere = actualSelection;
		}

		final int affected = database.delete(table, deletionWhere, selectionArgs);

		// Observers are notified even when no row was removed.
		resolver.notifyChange(uri, null);

		return affected;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
	{
		// Id Uris narrow the update through buildSelection, so news/4 changes only _id=4 within
		// the caller's own clause.
		final String actualSelection = buildSelection(uri, selection);

		final String table = getTableName(uri);

		final SQLiteDatabase database = dbHelper.getWritableDatabase();

		final int affected = database.update(table, values, actualSelection, selectionArgs);

		// Skips notification only for a single route point update that sets sort_order; every
		// other update, even one changing no rows, notifies observers of the Uri.
		if ((NaviContract.RoutePoints.MATCH_INT_WITH_ID != URI_MATCHER.match(uri)) || ! values.containsKey(NaviContract.RoutePoints.SORT_ORDER))
		{
			resolver.notifyChange(uri, null);
		}
		
		return affected;
	}

}
