/*
 * Defines the app's SQLite schema and builds or migrates it through SQLiteOpenHelper. The schema
 * has a one-row launch counter, a favorites list, a recently played list and a table of sync data
 * keyed by type. It also exposes the table and column names that DbDataSource queries. onCreate
 * builds the version-4 schema from scratch, while onUpgrade applies only the steps a given older
 * version lacks.
 */
package com.media.miplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBThread extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "miplayer";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for databases stored at a lower version;
     * onUpgrade then needs a branch for each new old/new pair, since a pair it does not list
     * changes nothing.
     */
    private static final int DATABASE_VERSION = 4;

    public static final String TABLE = "app_counter";
    public static final String COUNTER_TIMES_USED = "times_used";

    public static final String TABLE_FAVLIST = "favlist";
    public static final String FAVORITE_MEDIA_LINK = "medialink";
    public static final String FAVORITE_STREAM_NAME = "streamname";
    public static final String FAVORITE_STREAM_ID = "streamid";
    public static final String FAVORITE_STREAM_GENRE = "streamgenre";
    public static final String FAVORITE_STREAM_TYPE = "streamtype";
    public static final String FAVORITE_STATION_IMAGE = "stationimage";

    public static final String TABLE_RECENTS = "recent_table";
    public static final String RECENT_STREAM_ID = "recent_streamid";
    public static final String RECENT_STREAM_NAME = "recent_streamname";
    public static final String RECENT_STREAM_GENRE = "recent_streamgenre";
    public static final String RECENT_MEDIA_LINK = "recent_medialink";
    public static final String RECENT_STREAM_TYPE = "recent_streamtype";
    public static final String RECENT_STREAM_LAST_PLAYED_DT = "recent_lastplayed";
    public static final String RECENT_STATION_IMAGE = "recent_stationimage";

    public static final String TABLE_SYNC = "local_sync_table";
    public static final String SYNC_TYPE = "local_sync_type";
    public static final String SYNC_DATA = "local_sync_data";

    /**
     * Scratch values used only in onCreate to check whether the counter table already holds a row.
     */
    private Cursor cursor;
    private int count;

    /**
     * Projection used by every recents query; DbDataSource reads these columns by name, so a
     * column added here is not loaded until a reader asks for it.
     */
    public static final String[] ALL_RECENTS = {
            RECENT_STREAM_ID, RECENT_STREAM_NAME, RECENT_STREAM_GENRE, RECENT_MEDIA_LINK, RECENT_STREAM_TYPE, RECENT_STREAM_LAST_PLAYED_DT, RECENT_STATION_IMAGE
    };

    public static final String[] SYNC_COLUMNS = {
            SYNC_TYPE, SYNC_DATA
    };

    private static final String CREATE = "create table if not exists " + TABLE + "( " +
            COUNTER_TIMES_USED + " integer);";

    private static final String FAVORITE_CREATE = "create table if not exists " + TABLE_FAVLIST + "( " +
            FAVORITE_MEDIA_LINK + " TEXT, " + FAVORITE_STREAM_NAME + " TEXT);";

    /**
     * Rows already in the favorites table get these defaults when the columns are added: -1 for
     * the id, 'USER' for the genre, 1 for the type and null for the image.
     */
    private static final String ALTER_FAVORITE_TABLE_ADD_STATION_ID = "ALTER TABLE " + TABLE_FAVLIST + " ADD COLUMN " +
            FAVORITE_STREAM_ID + " TEXT DEFAULT '-1';";

    private static final String ALTER_FAVORITE_TABLE_ADD_STATION_GENRE = "ALTER TABLE " + TABLE_FAVLIST + " ADD COLUMN " +
            FAVORITE_STREAM_GENRE + " TEXT DEFAULT 'USER';";

    private static final String ALTER_FAVORITE_TABLE_ADD_STATION_TYPE = "ALTER TABLE " + TABLE_FAVLIST + " ADD COLUMN " +
            FAVORITE_STREAM_TYPE + " INT NOT NULL DEFAULT 1;";

    private static final String ALTER_FAVORITE_TABLE_ADD_STATION_IMAGE = "ALTER TABLE " + TABLE_FAVLIST + " ADD COLUMN " +
            FAVORITE_STATION_IMAGE + " TEXT;";

    /**
     * The last-played time has no default and is NOT NULL, so every insert into recents must
     * supply it or it is rejected.
     */
    private static final String RECENT_CREATE = "create table if not exists " + TABLE_RECENTS + "( " +
            RECENT_STREAM_ID + " TEXT, " +
            RECENT_STREAM_NAME + " TEXT, " +
            RECENT_STREAM_GENRE + " TEXT, " +
            RECENT_MEDIA_LINK + " TEXT, " +
            RECENT_STREAM_TYPE + " INT NOT NULL DEFAULT 1, " +
            RECENT_STREAM_LAST_PLAYED_DT + " INTEGER NOT NULL);";

    private static final String ALTER_RECENT_TABLE_ADD_STATION_IMAGE = "ALTER TABLE " + TABLE_RECENTS + " ADD COLUMN " +
            RECENT_STATION_IMAGE + " TEXT;";

    private static final String SYNC_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_SYNC + "( " +
            SYNC_TYPE + " TEXT, " +
            SYNC_DATA + " TEXT);";


    public DBThread(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database does not exist yet, so it must
        // produce the full current schema by itself.
        db.execSQL(CREATE);
        // Initialize launch counter...
        cursor = db.rawQuery("SELECT times_used FROM app_counter", null);
        count = cursor.getCount();
        cursor.close();
        // Seeds the counter with a single row holding 0; the table was just created, so the count
        // check normally finds no rows.
        if (count == 0) {
            ContentValues values = new ContentValues();
            values.put(COUNTER_TIMES_USED, 0);
            db.insert(TABLE, null, values);
        }
        // The favorites table is created with two columns and then widened by the same ALTER
        // statements the upgrades use, so new and upgraded databases end with the same columns.
        // Each ALTER has to run after the create it depends on.
        db.execSQL(FAVORITE_CREATE);
        db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_ID);
        db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_GENRE);
        db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_TYPE);
        db.execSQL(RECENT_CREATE);
        db.execSQL(SYNC_CREATE);
        db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_IMAGE);
        db.execSQL(ALTER_RECENT_TABLE_ADD_STATION_IMAGE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch matches one exact old/new version pair. A skipped step leaves its table or
        // column missing, and each ALTER may run only once, since SQLite rejects adding a column
        // that already exists.
        if (oldVersion == 1 && newVersion == 3) {
            db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_ID);
            db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_GENRE);
            db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_TYPE);
            db.execSQL(RECENT_CREATE);
            db.execSQL(SYNC_CREATE);
        } else if (oldVersion == 2 && newVersion == 3) {
            db.execSQL(RECENT_CREATE);
            db.execSQL(SYNC_CREATE);
        } else if (oldVersion == 1 && newVersion == 4) {
            db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_ID);
            db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_GENRE);
            db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_TYPE);
            db.execSQL(RECENT_CREATE);
            db.execSQL(RECENT_CREATE);
            db.execSQL(SYNC_CREATE);
            db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_IMAGE);
            db.execSQL(ALTER_RECENT_TABLE_ADD_STATION_IMAGE);
        } else if (oldVersion == 2 && newVersion == 4) {
            db.execSQL(RECENT_CREATE);
            db.execSQL(SYNC_CREATE);
            db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_IMAGE);
            db.execSQL(ALTER_RECENT_TABLE_ADD_STATION_IMAGE);
        } else if (oldVersion == 3 && newVersion == 4) {
            db.execSQL(ALTER_FAVORITE_TABLE_ADD_STATION_IMAGE);
            db.execSQL(ALTER_RECENT_TABLE_ADD_STATION_IMAGE);
        }
    }
}
