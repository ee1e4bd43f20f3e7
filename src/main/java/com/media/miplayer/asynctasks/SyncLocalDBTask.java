/*
 * Stores one piece of sync data under its type in the local database on a background thread. The
 * constructor only records the values and the caller must execute the task. After that,
 * onPreExecute builds the data source, and doInBackground opens it, saves the data and closes it.
 */
package com.media.miplayer.asynctasks;

import android.os.AsyncTask;

import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.utils.AppApplication;

/**
 * AsyncTask that just stores the sync data in the local database
 *
 */
public class SyncLocalDBTask extends AsyncTask<Void, Void, Void> {

    private String type;
    private String data;

    private DbDataSource db;

    public SyncLocalDBTask(String type, String data) {
        this.type = type;
        this.data = data;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        db = new DbDataSource(AppApplication.getInstance());
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            db.open();
            // Replaces the data of an existing row for this type or inserts a new one, so a later
            // sync of the same type overwrites the earlier one.
            db.syncInDB(type, data);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
