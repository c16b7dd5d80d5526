/*
 * Creates and opens the app's SQLite database through one shared helper. getInstance builds that
 * helper once; on the first open of a device without the database, SQLiteOpenHelper calls
 * onCreate, which runs each CREATE TABLE statement in array order. The version stays at 1 and
 * onUpgrade does nothing, so a database already on a device keeps the tables it was created with.
 */
package com.rentatec.navigator_select.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database (rentatec.db) behind NaviProvider: the tables of NaviContract with the
 * columns their readers and writers use. statistics_infos keeps its column order, because readers
 * take its columns by index.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper opens the file of this name, so renaming it starts an empty database and
     * leaves the old data behind in the old file.
     */
    private static final String DATABASE_NAME = "rentatec.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate, so tables or columns added to CREATE_STATEMENTS reach those devices only if
     * onUpgrade creates them.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Columns of InstallDatabaseHelper's contentlist that the shops sum up: size, the map file and
     * whether the entry is a map ("0" for other content).
     */
    public static final String[] contentColumns = { "file_size", "unzipped_map_name", "is_map" };
    /**
     * This is the same array object as contentColumns, so a change to one element shows through
     * both names.
     */
    public static final String[] CONTENTLIST_PROJECTION = contentColumns;

    /**
     * onCreate runs these in this order, and SQLiteOpenHelper wraps onCreate in a transaction, so
     * one statement that fails leaves none of the tables created.
     */
    private static final String[] CREATE_STATEMENTS = {
        "CREATE TABLE favourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, geo_item BLOB, name TEXT, home INTEGER DEFAULT 0)",
        "CREATE TABLE recents (_id INTEGER PRIMARY KEY AUTOINCREMENT, geo_item BLOB, time_stamp INTEGER)",
        "CREATE TABLE direct_access (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_identifier INTEGER,"
                + " sub_identifier INTEGER, accesses INTEGER)",
        "CREATE TABLE cities (_id INTEGER PRIMARY KEY AUTOINCREMENT, region TEXT)",
        "CREATE TABLE user_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
        "CREATE TABLE routes (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, is_roundtrip INTEGER DEFAULT 0,"
                + " bending INTEGER, curvyness INTEGER, ferry_pref INTEGER, toll_pref INTEGER)",
        "CREATE TABLE route_points (_id INTEGER PRIMARY KEY AUTOINCREMENT, line1 TEXT, line2 TEXT, location BLOB,"
                + " longitude REAL, latitude REAL, sort_order INTEGER, route_ID INTEGER)",
        "CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT)",
        "CREATE TABLE useful_flags (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_started TEXT)",
        "CREATE TABLE contact_coordinates (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
        "CREATE TABLE google_products (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT, google_state INTEGER)",
        "CREATE TABLE statistics_infos (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, longitude REAL,"
                + " speed REAL, altitude REAL, year INTEGER, month INTEGER, day INTEGER, hour INTEGER,"
                + " minute INTEGER, second INTEGER, date1 INTEGER)",
        "CREATE TABLE realtime_safety_cams (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
        "CREATE TABLE trip_log_routes (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER,"
                + " travel_distance INTEGER, travel_time INTEGER, total_time INTEGER, average_speed INTEGER,"
                + " max_speed INTEGER, trip_log_image BLOB)",
        "CREATE TABLE trip_log_route_positions (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id INTEGER,"
                + " latitude REAL, longitude REAL, elevation INTEGER, currentTime INTEGER, type INTEGER)",
    };

    /**
     * Held for the life of the process, so every caller of getInstance shares one helper and its
     * open connection.
     */
    private static DatabaseHelper instance;

    /**
     * Synchronized so two threads that arrive before the first creation still get a single helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so the static field does
            // not keep an Activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement goes to execSQL on its own, because it takes one statement per call.
        for (String statement : CREATE_STATEMENTS) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
