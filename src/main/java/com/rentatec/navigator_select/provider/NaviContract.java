/*
 * Defines the public contract of a content provider: one authority and, for each table, a nested
 * class holding its table name, its content Uri, its column names and the integer codes the
 * provider registers in its UriMatcher. Callers build Uris from CONTENT_URI, optionally adding a
 * numeric id or a verb segment, and the provider maps each Uri back to a table through those
 * codes. All codes share one matcher, so every MATCH_INT value must stay distinct across the
 * nested classes.
 */
package com.rentatec.navigator_select.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NaviContract
{
	/**
	 * Must equal the authority under which the provider is declared; every Uri below is built from
	 * it and the matcher keys on it.
	 */
	public static final String AUTHORITY = "com.rentatec.cruiser.provider.naviprovider";
	public static final String CONTENT_BASE_URI = "content://" + AUTHORITY + "/";

	public static final class Favourites implements BaseColumns
	{

		public static final String TABLE_NAME = "favourites";

		public static final Uri CONTENT_URI =
				Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

		/**
		 * Code 0 is the bare table Uri and code 1 is favourites/<id>; the provider turns that id
		 * into an _id filter.
		 */
		public static final int MATCH_INT = 0;
		public static final int MATCH_INT_WITH_ID = 1;

	}

	public static final class Recents implements BaseColumns
	{

		public static final String TABLE_NAME = "recents";

		public static final Uri CONTENT_URI =
				Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

		/**
		 * Filled by the provider with the current epoch milliseconds when an inserted recents row
		 * lacks it.
		 */
		public static final String TIME_STAMP = "time_stamp";

		public static final int MATCH_INT = 2;
		public static final int MATCH_INT_WITH_ID = 3;

	}

	public static final class DirectAccess implements BaseColumns
	{

		public static final String TABLE_NAME = "direct_access";

        public static final String VERB_EDIT = "edit";

        public static final String VERB_COUNT = "count";

		public static final Uri CONTENT_URI =
				Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

        /**
         * The edit and count Uris address the same table as CONTENT_URI; because "#" matches only
         * digits, these verbs never collide with direct_access/<n>.
         */
        public static final Uri EDIT_URI =
                Uri.withAppendedPath(CONTENT_URI, VERB_EDIT);

        public static final Uri COUNT_URI =
                Uri.withAppendedPath(CONTENT_URI, VERB_COUNT);

		/**
		 * The number in direct_access/<n> and direct_access/edit/<n> filters on this column, not
		 * on _id, and count queries group by it.
		 */
		public static final String ACCESSES = "accesses";

		public static final int MATCH_INT = 4;
		public static final int MATCH_INT_WITH_ID = 5;
        public static final int EDIT_MATCH_INT = 6;
        public static final int EDIT_MATCH_INT_WITH_ID = 7;
        /**
         * The count Uri has no id form; only this code makes the provider apply its projection map
         * and GROUP BY accesses.
         */
        public static final int COUNT_MATCH_INT = 8;
	}

	public static final class Cities implements BaseColumns
    {

		public static final String TABLE_NAME = "cities";

    	public static final Uri CONTENT_URI =
    	                          Uri.parse(CONTENT_BASE_URI + TABLE_NAME);
    	
    	/**
    	 * Parsed from the same string as CONTENT_URI, so the two Uris are equal.
    	 */
    	public static final Uri CONTENT_URI_ALT =
    	                          Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

		/**
		 * cities/<region> matches any single segment, and the provider turns it into an escaped
		 * filter on this column.
		 */
		public static final String REGION = "region";

		public static final int MATCH_INT = 20;
		public static final int MATCH_INT_WITH_RESTRICTION = 21;

	}
	
	 public static final class UserProfiles implements BaseColumns
	    {

			public static final String TABLE_NAME = "user_profiles";

	    	public static final Uri CONTENT_URI =
	    	                          Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

			public static final int MATCH_INT = 22;

		}
	 
	public static final class RoutePoints implements BaseColumns
    {

		public static final String TABLE_NAME = "route_points";

    	public static final Uri CONTENT_URI =
    	                          Uri.parse(CONTENT_BASE_URI + TABLE_NAME);
		
		public static final String COL_NAME1 = "line1";
		public static final String COL_NAME2 = "line2";
		public static final String COL_LOCATION = "location";
		public static final String COL_LONGITUDE = "longitude";
		public static final String COL_LATITUDE = "latitude";
		/**
		 * On insert the provider overwrites this with one above the table-wide maximum; an update
		 * of one point that sets it sends no change notification.
		 */
		public static final String SORT_ORDER = "sort_order";
		/**
		 * Receives the target route id when the provider copies points from one route to another.
		 */
		public static final String ROUTE_ID = "route_ID";

		public static final int MATCH_INT = 26;
		public static final int MATCH_INT_WITH_ID = 27;

	}
	
	public static class Routes implements BaseColumns
   {
       public static final String TABLE_NAME = "routes";

		public static final Uri CONTENT_URI =
                Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

       public static final int MATCH_INT = 28;
       public static final int MATCH_INT_WITH_ID = 29;
       /**
        * Matches routes/<source>/<target>; an insert there replaces the target route's points with
        * copies of the source route's points.
        */
       public static final int MATCH_INT_WITH_ID_INSERT = 30;

   }
	
	public static final class News implements BaseColumns
    {

		public static final String TABLE_NAME = "news";

    	public static final Uri CONTENT_URI =
    	                          Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

		public static final int MATCH_INT = 31;
		public static final int MATCH_INT_WITH_ID = 32;

	}
	
	public static final class UsefulFlags implements BaseColumns
    {

		public static final String TABLE_NAME = "useful_flags";

    	public static final Uri CONTENT_URI =
    	                          Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

		public static final int MATCH_INT = 33;
		public static final int MATCH_INT_WITH_ID = 34;

	}
	
	public static final class ContactCoordinates
    {

		public static final String TABLE_NAME = "contact_coordinates";

		public static final int MATCH_INT = 35;

	}
	
	public static final class GoogleProducts implements BaseColumns
    {

		public static final String TABLE_NAME = "google_products";

    	public static final Uri CONTENT_URI =
    	                          Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

		public static final int MATCH_INT = 36;
		public static final int MATCH_INT_WITH_ID = 37;

	}

	public static final class StatisticsInfos implements BaseColumns
	{

		public static final String TABLE_NAME = "statistics_infos";

		public static final Uri CONTENT_URI =
				Uri.parse(CONTENT_BASE_URI + TABLE_NAME);

		public static final int MATCH_INT = 38;

	}

	/**
	 * Like ContactCoordinates, reachable only through a Uri the caller builds from
	 * CONTENT_BASE_URI and TABLE_NAME.
	 */
	public static final class RealtimeSafetyCams
	{

		public static final String TABLE_NAME = "realtime_safety_cams";

		public static final int MATCH_INT = 39;

	}
	
	public static final class TripLogRoutes implements BaseColumns
	{
		
		public static final String BASE_COLUMN_ID = "_id";
		/**
		 * Names the column "type"; before each insert the provider deletes routes whose value here
		 * exceeds TripLogState.ACTIVE.
		 */
		public static final String STATUS = "type";

		public static final String TABLE_NAME = "trip_log_routes";
		public static final int MATCH_INT = 41;

		public static final Uri CONTENT_URI =
				Uri.parse(CONTENT_BASE_URI + TABLE_NAME);
		
		/**
		 * The id form takes the lower code here (40 against 41); the matcher needs only distinct
		 * codes, not an order.
		 */
		public static final int MATCH_INT_WITH_ID = 40;
	}

	public static final class TripLogRoutePositions implements BaseColumns
	{

        public static final String BASE_COLUMN_ID = "_id";

		/**
		 * Route id, latitude and longitude are the keys the provider's delete uses to find
		 * repeated positions within one route.
		 */
		public static final String COLUMN_ROUTE_ID = "route_id";
		public static final String COLUMN_LATITUDE = "latitude";
		public static final String COLUMN_LONGITUDE = "longitude";
		
		public static final String TABLE_NAME = "trip_log_route_positions";
		public static final int MATCH_INT = 43;

		public static final Uri CONTENT_URI =
				Uri.parse(CONTENT_BASE_URI + TABLE_NAME);
		
		public static final int MATCH_INT_WITH_ID = 42;
	}

	public static final class SegmentCounterColumns
	{
		/**
		 * Not a table: these names are only entries in the provider's projection map for
		 * direct_access count queries, passed through unchanged.
		 */
		public static final String PARENT_IDENTIFIER = "parent_identifier";
		public static final String SUB_IDENTIFIER = "sub_identifier";
	}

}
