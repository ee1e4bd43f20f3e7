/*
 * Loads the SHOUTcast genre list in the background and hands it to a SCGenreFragment. The
 * constructor starts the task, onPreExecute prepares the shared list and reports the start,
 * doInBackground fetches the XML and parses it into that list, and onPostExecute judges the
 * outcome by whether the list holds anything. When the network fails before any genre is parsed,
 * the last response cached under TAG is parsed instead, and whichever XML succeeded is passed to
 * SyncLocalDBTask.
 */
package com.media.miplayer.asynctasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.media.miplayer.R;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.fragments.SCGenreFragment;
import com.media.miplayer.models.SCGenreDataModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.NetworkAPIHandler;
import com.media.miplayer.utils.ParseXML;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetGenreAT extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetGenreAT";

    private String result = null;
    private SCGenreFragment callback;
    private NetworkAPIHandler apiHandler;
    private DbDataSource db;

    private List<Object> mTempAsyncGenreData = null;

    /**
     * Executes immediately when callback is non-null; with a null callback the task never runs and
     * nothing is reported.
     */
    public GetGenreAT(SCGenreFragment callback) {
        this.callback = callback;
        if (this.callback != null) {
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        apiHandler = NetworkAPIHandler.getInstance();
        mTempAsyncGenreData = new ArrayList<Object>();
        callback.onStartCall();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String url = AppApplication.getInstance().getString(R.string.api_shoutcast_all_genre);
            result = apiHandler.get(url);
            parse(result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The cache is read only when nothing was parsed, so genres already collected from
                // the network are delivered as they are.
                if (mTempAsyncGenreData.size() == 0) {
                    // show data from last request; it becomes the result, so the sync keeps it
                    if (db == null)
                        db = new DbDataSource(AppApplication.getInstance());
                    db.open();
                    result = db.getLastSync(TAG);
                    parse(result);
                    db.close();
                    AnalyticsHandler.getInstance().sendErrorSCAllGenreTaskEvent(1);
                }
                return true;
            } catch (Exception ee) {
                AnalyticsHandler.getInstance().sendErrorSCAllGenreTaskEvent(1);
                return false;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (mTempAsyncGenreData != null) {
            // Success is judged only by the list size, not by the Boolean: a cache fallback that
            // yields 0 genres still returns true but ends in onError.
            if (mTempAsyncGenreData.size() > 0) {
                // Stored under TAG, the same key getLastSync reads in doInBackground.
                SyncLocalDBTask syncDBTask = new SyncLocalDBTask(TAG, this.result);
                syncDBTask.execute();
                callback.onComplete(mTempAsyncGenreData);
            } else {
                callback.onError();
            }
        } else {
            callback.onError();

        }
    }

    /**
     * Appends to mTempAsyncGenreData and returns that same list. An empty response or a null
     * document adds nothing without error, while a document without genre elements throws, which
     * sends doInBackground to the cache. Only genres whose getCountInt() is above zero are kept,
     * and a cancel ends the loop early.
     */
    public List<Object> parse(String response) throws Exception {
        if (!TextUtils.isEmpty(response)) {
            Document docElement = ParseXML.getDomElement(response);
            if (docElement != null) {
                NodeList genreList = docElement.getElementsByTagName("genre");
                if (genreList != null && genreList.getLength() > 0) {
                    SCGenreDataModel genre;
                    for (int s = 0; s < genreList.getLength(); s++) {
                        if (isCancelled()) break;
                        Element genreElement = (Element) genreList.item(s);
                        genre = new SCGenreDataModel();
                        genre.setGenreName(genreElement.getAttribute("name"));
                        genre.setCount(genreElement.getAttribute("count"));
                        if (genre.getCountInt() > 0) {
                            mTempAsyncGenreData.add(genre);
                        }
                    }
                } else {
                    throw new Exception("No Data");
                }
            }
        }
        return mTempAsyncGenreData;
    }

    /**
     * Acts only while the task is RUNNING: it aborts the HTTP request through apiHandler, then
     * cancels the task with interruption; errors are swallowed.
     */
    public void cancel() {
        try {
            if (this.getStatus() == Status.RUNNING) {
                if (apiHandler != null) apiHandler.cancel();
                cancel(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
