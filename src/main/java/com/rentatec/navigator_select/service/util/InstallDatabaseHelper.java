/*
 * Owns the SQLite file install.db, which holds a single contentlist table; the table is created on
 * first open and rebuilt from scratch when an older schema version is opened.
 */
package com.rentatec.navigator_select.service.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for managing the local database that stores the content list of installed items. Singleton.
 */
public class InstallDatabaseHelper extends SQLiteOpenHelper
{
      private static final String      DATABASE_NAME       = "install.db";
      private static final int                  DATABASE_VERSION    = 5;
      
      private static InstallDatabaseHelper      instance;

      private InstallDatabaseHelper( Context context )
      {
            super( context , DATABASE_NAME , null , DATABASE_VERSION );
      }
      
      public static synchronized InstallDatabaseHelper getInstance( Context context )
      {
            // The context is used only when the first instance is built; later calls return that
            // instance whatever context they pass.
            if ( instance == null )
            {
                  instance = new InstallDatabaseHelper( context );
            }
            
            return instance;
      }
      
      @Override
      public void onCreate( SQLiteDatabase db )
      {
            createTable( db );
      }
      
      @Override
      public void onUpgrade( SQLiteDatabase db , int oldVersion , int newVersion )
      {
            // Upgrades keep no data: every row of contentlist is dropped and the table is
            // recreated empty, whatever the old version was.
            dropTable( db );
            createTable( db );
      }
      
      private void createTable( SQLiteDatabase db )
      {
            // downloaded defaults to 0 for rows inserted without it; _id is the integer primary
            // key that the provider's single-row URIs select by.
            db.execSQL( "CREATE TABLE contentlist (_id INTEGER PRIMARY KEY,item_id INTEGER,mapping_info TEXT,package_id INTEGER,file_name TEXT,md5_sum TEXT,install_xml TEXT,file_size INTEGER,file_size_uncompressed INTEGER,downloaded INTEGER DEFAULT 0,is_map TEXT,release_date TEXT,unzipped_map_name TEXT,url TEXT);" );
      }
      
      private void dropTable( SQLiteDatabase db )
      {
            db.execSQL( "DROP TABLE IF EXISTS contentlist" );
      }
      
}
