/*
 * Exposes the contentlist table of the shared install database through a content provider. Each
 * call matches its URI against two patterns: the whole table, or one row by numeric id. A row URI
 * has its id ANDed into the caller's selection, and an unmatched URI makes getTableName throw.
 * Writes go to the writable database and then notify the resolver with the request URI, while
 * query cursors register that URI so observers hear of later changes. onCreate must run first,
 * since it sets the helper and resolver that every other method uses.
 */
package com.rentatec.navigator_select.service.util;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Provider for accessing the local database which stores the content list of installed items.
 */
public class InstallProvider extends ContentProvider
{
      private SQLiteOpenHelper   dbHelper; // database helper
      private ContentResolver    contentResolver; // resolver for content provider
            
      /**
       * Maps the install provider authority's URIs to codes: 0 for the contentlist path and 1 for
       * contentlist followed by a numeric id.
       */
      private static final UriMatcher    uriMatcher;
      private static final HashMap<String, String>    projectionMap;
      
      static
      {
            uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
            uriMatcher.addURI( "com.rentatec.cruiser.provider.install_provider" , "contentlist" , 0 );
            uriMatcher.addURI( "com.rentatec.cruiser.provider.install_provider" , "contentlist/#" , 1 );
            
            projectionMap = new HashMap<String, String>();
            projectionMap.put( "_id" , "_id" );            
            projectionMap.put( "_count" , "COUNT(*) AS _count" );
            projectionMap.put( "accesses" , "accesses" );
            projectionMap.put( "parent_identifier", "parent_identifier" );
            projectionMap.put( "sub_identifier" , "sub_identifier" );
      }

      /**
       * Returns B alone when A is empty, A alone when B is empty, and otherwise both wrapped in
       * parentheses, as in "(downloaded=0) AND (_id=7)"; if both are empty, B is returned
       * unchanged, so a null selection stays null.
       */
      private static String combineSelection( String selectionA , String selectionB )
      {
            if ( !TextUtils.isEmpty( selectionA ) )
            {
                  if ( TextUtils.isEmpty( selectionB ) )
                  {
                        selectionB = selectionA;
                  }
                  else
                  {
                        selectionB = "(" + selectionA + ")" + " AND " + "(" + selectionB + ")";
                  }
            }
            return selectionB;
      }

      @Override
      public int delete( Uri uri , String selection , String[] selectionArgs )
      {
            // Restricting the selection before deleting means a row URI removes at most that row
            // instead of every row matching the caller's filter.
            selection = buildSelection( uri , selection );		        
            String tableName = getTableName( uri );
            
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int rows = db.delete( tableName , selection , selectionArgs );
            
            contentResolver.notifyChange( uri , null );
            
            return rows;
      }
      
      @Override
      public String getType( Uri uri )
      {
            return "*/*";
      }
      
      @Override
      public Uri insert( Uri uri , ContentValues values )
      {
            String tableName = getTableName( uri );

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            
            uriMatcher.match( uri );
            long id= db.insert( tableName , null , values );
            
            contentResolver.notifyChange( uri , null );
            
            // The new row id is appended to the request URI; db.insert returns -1 on failure,
            // which then ends the returned URI.
            return Uri.parse( uri + "/" + id );
      }
      
      @Override
      public boolean onCreate()
      {
            // The helper is the process-wide singleton, so this provider shares its database with
            // any other code using InstallDatabaseHelper.getInstance.
            dbHelper = InstallDatabaseHelper.getInstance( getContext() );
            contentResolver = getContext().getContentResolver();
            
            return true;
      }
      
      @Override
      public Cursor query( Uri uri , String[] projection , String selection , String[] selectionArgs , String sortOrder )
      {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            /*
             * Append the selection with something that is specific for this URI, for example the row id if a single row
             * is requested.
             */
            selection = buildSelection( uri , selection );
            
            String tableName = getTableName( uri );
            
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            
            queryBuilder.setTables( tableName );
            // The projection is passed as given, with no grouping or having clause; a null
            // sortOrder adds no ORDER BY.
            Cursor cursor = queryBuilder.query( db , projection , selection , selectionArgs , null , null , sortOrder );
            // Registering the request URI lets the notifyChange calls in insert, update and delete
            // reach observers of this cursor.
            cursor.setNotificationUri( contentResolver, uri );
            
            return cursor;
      }
      
      @Override
      public int update( Uri uri , ContentValues values , String selection , String[] selectionArgs )
      {
            selection = buildSelection( uri , selection );
            String tablename = getTableName( uri );
            
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int rows = db.update( tablename , values , selection , selectionArgs );
            
            contentResolver.notifyChange( uri , null );
            
            return rows;
      }
      
      /**
       * Appends the appropriate instructions to the query.
       * 
       * @param uri The URI.
       * @param currentSelection The current selection (current where).
       * @return The appended.
       */
      private String buildSelection( Uri uri , String currentSelection )
      {
            switch ( uriMatcher.match( uri ) )
            {
            case 1:
                  // The # pattern guarantees that the last segment is numeric, so for
                  // .../contentlist/7 the term added is _id=7.
                  currentSelection = combineSelection( currentSelection , "_id" + "=" + uri.getLastPathSegment() );
                  break;
            case 0:
            default:
                  break;
            }
            return currentSelection;
      }
      
      private String getTableName( Uri uri )
      {
            switch ( uriMatcher.match( uri ) )
            {
            case 0:
            case 1:
                  return "contentlist";
            default:
                  // URIs matching neither pattern are rejected before any database is opened.
                  throw new UnsupportedOperationException();
            }
      }

}
