/*
 * Wraps the app's SQLite database for the favorites, recents, sync and launch-counter tables
 * defined in DBThread, mapping rows to and from StationModel. Callers must call open before any
 * query method, because each method uses the writable handle that open stores, and call close
 * afterwards. Favorites of user-added streams are matched by stream link and type; other favorites
 * are matched by station id or by link and type. Recents are matched by id and link together and
 * are ordered by last-played time.
 */
package com.media.miplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class DbDataSource {

    private SQLiteDatabase database;
    private DBThread dbHelper;
    /**
     * Order matters: getFavoriteStations reads the cursor by position 0 to 5 in this exact order.
     */
    private String[] allFavColumns = {
            DBThread.FAVORITE_MEDIA_LINK,
            DBThread.FAVORITE_STREAM_NAME,
            DBThread.FAVORITE_STREAM_ID,
            DBThread.FAVORITE_STREAM_GENRE,
            DBThread.FAVORITE_STREAM_TYPE,
            DBThread.FAVORITE_STATION_IMAGE
    };
    /**
     * Shared by every query method and replaced on each call.
     */
    Cursor cursor;

    public DbDataSource(Context context) {
        dbHelper = new DBThread(context);
    }

    public void open() throws SQLException {
        // Opening may first run DBThread's onCreate or onUpgrade when the database is new or
        // stored at an older version.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Reads the first counter row, adds one, writes that value to every row and returns it as
     * text. For a stored 4 it writes and returns "5"; with no counter row it writes nothing and
     * returns "0".
     */
    public String getIncrementedAppCounter() {
        int counter = 0;
        cursor = database.rawQuery("SELECT times_used FROM app_counter", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            counter = cursor.getInt(cursor.getColumnIndex(DBThread.COUNTER_TIMES_USED)) + 1;
            ContentValues args = new ContentValues();
            args.put(DBThread.COUNTER_TIMES_USED, counter);
            database.update(DBThread.TABLE, args, null, null);
        }
        return String.valueOf(counter);
    }

    public boolean addToFavorite(StationModel model) {
        // A station that isStationInFavorite already finds is refused with false and nothing is
        // inserted; otherwise the result is true only when insert does not report -1.
        if (!isStationInFavorite(model)) {
            ContentValues values = new ContentValues();
            values.put(DBThread.FAVORITE_MEDIA_LINK, model.getStreamLink());
            values.put(DBThread.FAVORITE_STREAM_NAME, model.getStationName());
            values.put(DBThread.FAVORITE_STREAM_ID, model.getStationId());
            values.put(DBThread.FAVORITE_STREAM_GENRE, model.getStationGenre());
            values.put(DBThread.FAVORITE_STREAM_TYPE, model.getDirectoryType());
            values.put(DBThread.FAVORITE_STATION_IMAGE, model.getImageLink());
            return database.insert(DBThread.TABLE_FAVLIST, null, values) != -1;
        } else return false;
    }

    public boolean isStationInFavorite(StationModel model) {
        // User-added streams match on link and type only.
        if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
            cursor = database.query(DBThread.TABLE_FAVLIST,
                    allFavColumns, DBThread.FAVORITE_MEDIA_LINK + " =? AND " + DBThread.FAVORITE_STREAM_TYPE + " =?",
                    new String[]{model.getStreamLink(), String.valueOf(model.getDirectoryType())}, null, null, null);
        } else {
            // A missing link is set to an empty string on the caller's model itself, because a
            // null selection argument cannot be bound.
            if (TextUtils.isEmpty(model.getStreamLink())) model.setStreamLink("");
            // SQL binds AND tighter than OR, so this finds a row with the same station id of any
            // type, or one with the same link and type.
            cursor = database.query(DBThread.TABLE_FAVLIST,
                    allFavColumns, DBThread.FAVORITE_STREAM_ID + " =? OR " + DBThread.FAVORITE_MEDIA_LINK + " =? AND " + DBThread.FAVORITE_STREAM_TYPE + " =?",
                    new String[]{model.getStationId(), model.getStreamLink(), String.valueOf(model.getDirectoryType())}, null, null, null);
        }
        cursor.moveToFirst();
        return cursor.getCount() > 0;
    }

    /**
     * @return - all recent(s)
     */
    public List<StationModel> getAllRecents() {
        List<StationModel> results = new ArrayList<>();
        // Newest first by last-played time, with no limit.
        cursor = database.query(DBThread.TABLE_RECENTS,
                DBThread.ALL_RECENTS, null, null, null, null, DBThread.RECENT_STREAM_LAST_PLAYED_DT + " DESC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StationModel model = new StationModel();
                model.setStationId(cursor.getString(cursor.getColumnIndex(DBThread.RECENT_STREAM_ID)));
                model.setStationName(cursor.getString(cursor.getColumnIndex(DBThread.RECENT_STREAM_NAME)));
                model.setStationGenre(cursor.getString(cursor.getColumnIndex(DBThread.RECENT_STREAM_GENRE)));
                model.setStreamLink(cursor.getString(cursor.getColumnIndex(DBThread.RECENT_MEDIA_LINK)));
                model.setDirectoryType(cursor.getInt(cursor.getColumnIndex(DBThread.RECENT_STREAM_TYPE)));
                model.setLastPlayedDT(cursor.getLong(cursor.getColumnIndex(DBThread.RECENT_STREAM_LAST_PLAYED_DT)));
                model.setImageLink(cursor.getString(cursor.getColumnIndex(DBThread.RECENT_STATION_IMAGE)));
                results.add(model);
                cursor.moveToNext();
            }
        }
        return results;
    }

    /**
     * Retrieve the 15 most recent recents
     *
     * @return List<StationModel>
     */
    public List<StationModel> getTopRecents() {
        List<StationModel> results = new ArrayList<>();
        cursor = database.query(DBThread.TABLE_RECENTS,
                DBThread.ALL_RECENTS, null, null, null, null, DBThread.RECENT_STREAM_LAST_PLAYED_DT + " DESC" + " LIMIT 15");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StationModel model = new StationModel();
                model.setStationId(cursor.getString(cursor.getColumnIndex(DBThread.RECENT_STREAM_ID)));
                model.setStationName(cursor.getString(cursor.getColumnIndex(DBThread.RECENT_STREAM_NAME)));
                model.setStationGenre(cursor.getString(cursor.getColumnIndex(DBThread.RECENT_STREAM_GENRE)));
                model.setStreamLink(cursor.getString(cursor.getColumnIndex(DBThread.RECENT_MEDIA_LINK)));
                model.setDirectoryType(cursor.getInt(cursor.getColumnIndex(DBThread.RECENT_STREAM_TYPE)));
                model.setLastPlayedDT(cursor.getLong(cursor.getColumnIndex(DBThread.RECENT_STREAM_LAST_PLAYED_DT)));
                model.setImageLink(cursor.getString(cursor.getColumnIndexOrThrow(DBThread.RECENT_STATION_IMAGE)));
                results.add(model);
                cursor.moveToNext();
            }
        }
        return results;
    }

    public boolean removeAllRecent() {
        // Returns true only when at least one row was deleted, so an already empty list gives
        // false.
        long result = database.delete(DBThread.TABLE_RECENTS, null, null);
        return result > 0;
    }

    public void removeRecentStation(StationModel model) {
        // Both id and link must match, so the same station id with a different link is left in
        // place.
        database.delete(DBThread.TABLE_RECENTS,
                DBThread.RECENT_STREAM_ID + " =? AND " + DBThread.RECENT_MEDIA_LINK + " =?",
                new String[]{model.getStationId(), model.getStreamLink()});
    }

    public String getLastSync(String type) {
        String lastSyncData = "";
        cursor = database.query(DBThread.TABLE_SYNC,
                DBThread.SYNC_COLUMNS, DBThread.SYNC_TYPE + " =?", new String[]{type}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // If several rows share the type, the data of the last row read wins; with no row the
            // result is an empty string.
            while (!cursor.isAfterLast()) {
                lastSyncData = cursor.getString(cursor.getColumnIndex(DBThread.SYNC_DATA));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return lastSyncData;
    }

    /**
     * Works as an upsert keyed on type: when the type exists, its data is replaced in every
     * matching row, and a new type gets one new row.
     */
    public void syncInDB(String type, String data) {
        // If entry not exist then insert new one
        cursor = database.query(DBThread.TABLE_SYNC,
                DBThread.SYNC_COLUMNS, DBThread.SYNC_TYPE + " = ?", new String[]{type}, null, null, null);
        int rows = cursor.getCount();
        cursor.close();
        if (rows > 0) {
            // update the data
            ContentValues values = new ContentValues();
            values.put(DBThread.SYNC_DATA, data);
            database.update(DBThread.TABLE_SYNC, values, DBThread.SYNC_TYPE + " = ?", new String[]{type});
        } else {
            // insert data
            ContentValues values = new ContentValues();
            values.put(DBThread.SYNC_TYPE, type);
            values.put(DBThread.SYNC_DATA, data);
            database.insert(DBThread.TABLE_SYNC, null, values);
        }
    }

    public List<StationModel> getFavoriteStations() {
        List<StationModel> stations = new ArrayList<>();
        cursor = database.query(DBThread.TABLE_FAVLIST,
                allFavColumns, null, null, null, null, "rowid DESC", null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop does not
        // run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            StationModel model = new StationModel();
            model.setStreamLink(cursor.getString(0));
            model.setStationName(cursor.getString(1));
            model.setStationId(cursor.getString(2));
            model.setStationGenre(cursor.getString(3));
            model.setDirectoryType(cursor.getInt(4));
            model.setImageLink(cursor.getString(5));
            stations.add(model);
            cursor.moveToNext();
        }
        return stations;
    }

    public boolean removeFavorite(StationModel model) {
        long result;
        // Uses the same conditions as isStationInFavorite, so for non-user types every row sharing
        // the station id is removed, along with rows that have the same link and type.
        if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED)
            result = database.delete(DBThread.TABLE_FAVLIST,
                    DBThread.FAVORITE_MEDIA_LINK + " =? AND " + DBThread.FAVORITE_STREAM_TYPE + " =?",
                    new String[]{model.getStreamLink(), String.valueOf(model.getDirectoryType())});
        else
            result = database.delete(DBThread.TABLE_FAVLIST,
                    DBThread.FAVORITE_STREAM_ID + " =? OR " + DBThread.FAVORITE_MEDIA_LINK + " =? AND " + DBThread.FAVORITE_STREAM_TYPE + " =?",
                    new String[]{model.getStationId(), model.getStreamLink(), String.valueOf(model.getDirectoryType())});
        return result > 0;
    }

    /**
     * Matches only on the old link, so every favorite with that link, of any type, gets the new
     * link and name while its id, genre, type and image stay as they were. Returns true when at
     * least one row changed.
     */
    public boolean updateStream(StationModel stationModel, String oldStreamLink) {
        ContentValues vals = new ContentValues();
        vals.put(DBThread.FAVORITE_MEDIA_LINK, stationModel.getStreamLink());
        vals.put(DBThread.FAVORITE_STREAM_NAME, stationModel.getStationName());
        long result = database.update(DBThread.TABLE_FAVLIST,
                vals, DBThread.FAVORITE_MEDIA_LINK + "=?", new String[]{oldStreamLink});
        return result > 0;
    }

    /**
     * Returns true when an entry with the same id and link already existed and only its
     * last-played time and image were refreshed, leaving its name, genre and type as stored.
     * Returns false when a new row was inserted instead.
     */
    public boolean addToRecents(StationModel model) {
        cursor = database.query(DBThread.TABLE_RECENTS,
                DBThread.ALL_RECENTS, DBThread.RECENT_STREAM_ID + " = ? AND " + DBThread.RECENT_MEDIA_LINK + " = ?",
                new String[]{model.getStationId(), model.getStreamLink()}, null, null, null);
        if (cursor.getCount() > 0) {
            // update the stream if it's already in our recents
            ContentValues values = new ContentValues();
            values.put(DBThread.RECENT_STREAM_LAST_PLAYED_DT, model.getLastPlayedDT());
            values.put(DBThread.RECENT_STATION_IMAGE, model.getImageLink());
            database.update(DBThread.TABLE_RECENTS,
                    values, DBThread.RECENT_STREAM_ID + " = ? AND " + DBThread.RECENT_MEDIA_LINK + " = ?",
                    new String[]{model.getStationId(), model.getStreamLink()});
            return true;
        } else {
            ContentValues values = new ContentValues();
            values.put(DBThread.RECENT_STREAM_ID, model.getStationId());
            values.put(DBThread.RECENT_STREAM_NAME, model.getStationName());
            values.put(DBThread.RECENT_MEDIA_LINK, model.getStreamLink());
            values.put(DBThread.RECENT_STREAM_GENRE, model.getStationGenre());
            values.put(DBThread.RECENT_STREAM_TYPE, model.getDirectoryType());
            values.put(DBThread.RECENT_STREAM_LAST_PLAYED_DT, model.getLastPlayedDT());
            values.put(DBThread.RECENT_STATION_IMAGE, model.getImageLink());
            database.insert(DBThread.TABLE_RECENTS, null, values);
            return false;
        }
    }

}
