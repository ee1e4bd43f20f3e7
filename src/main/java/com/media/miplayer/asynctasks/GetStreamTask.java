/*
 * Resolves a station's playable stream URL and, when addToDB is set, saves the station to
 * favorites, showing a cancellable spinner meanwhile. Unlike the other tasks here, the constructor
 * does not execute it; the caller must. onPreExecute fills a missing SHOUTcast link and shows the
 * dialog, doInBackground picks a resolver by directory type, and onPostExecute dismisses the
 * dialog and answers the callback with the station or null. The link lives both on stationModel
 * and in the streamLink field, which the resolvers write as they go.
 */
package com.media.miplayer.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.media.miplayer.R;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Constants;
import com.media.miplayer.utils.NetworkAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class GetStreamTask extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;
    private StationModel stationModel;
    private String streamLink;
    private GetStreamTaskCallback callback;
    private ProgressDialog dialog;
    private boolean addToDB;

    public GetStreamTask(StationModel stationModel, Activity activity, boolean addToDB, GetStreamTaskCallback callback) {
        this.stationModel = stationModel;
        this.activity = activity;
        this.callback = callback;
        this.addToDB = addToDB;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // directory types: 2 = Uber, 3 = SHOUTcast, 4 = local
        if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED) {
            // Only an empty SHOUTcast link is replaced, with a tunein .m3u link for the station
            // id; an existing link is kept.
            if (TextUtils.isEmpty(stationModel.getStreamLink())) {
                String url = AppApplication.getInstance().getString(R.string.api_shoutcast_pls_link, "/sbin/tunein-station.m3u", stationModel.getStationId());
                stationModel.setStreamLink(url);
            }
        }
        if (activity != null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(AppApplication.getInstance().getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCanceledOnTouchOutside(false);
            // Back dismisses the dialog and cancels the task; returning true consumes every key,
            // so other keys do nothing while it shows.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        try {
                            if (GetStreamTask.this.dialog.isShowing()) {
                                GetStreamTask.this.dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cancel();
                    }
                    return true;
                }
            });
            dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // With addToDB, SHOUTcast and Uber stations are resolved then saved; any other type is
            // saved as it is, and a failed save clears its link.
            if (addToDB) {
                if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED) {
                    getStreamFromShoutcast();
                } else if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_UBER_STATION_ADDED) {
                    getStreamFromUber();
                } else {
                    if (addToDB) {
                        DbDataSource db = new DbDataSource(activity);
                        db.open();
                        boolean dbProcess = db.addToFavorite(stationModel);
                        db.close();
                        if (!dbProcess)
                            stationModel.setStreamLink(null);
                    } else {
                        stationModel.setStreamLink(null);
                    }
                }
            } else {
                // Without addToDB, SPECIAL stations keep their link, and any type that is neither
                // Uber nor SPECIAL is resolved as SHOUTcast.
                if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED)
                    getStreamFromShoutcast();
                else if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_UBER_STATION_ADDED) {
                    getStreamFromUber();
                } else if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SPECIAL_ADDED) {
                    // local stations already carry a playable link
                } else {
                    getStreamFromShoutcast();
                }
            }
            // True means no exception, not that a link was found: a SHOUTcast resolve that matches
            // nothing leaves the link unchanged, and a failed Uber resolve nulls it, both
            // returning true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHandler.getInstance().sendErrorGetPlsTaskEvent(1);
            return false;
        }
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            // With addToDB the callback always gets stationModel, so it must check the link for a
            // null that marks a failed resolve or save. Without addToDB, a success with a link
            // passes the model, an empty link shows a toast and passes null, and a failure passes
            // null.
            if (!addToDB) {
                if (result) {
                    if (!TextUtils.isEmpty(stationModel.getStreamLink())) {
                        callback.onComplete(stationModel);
                    } else {
                        Toast.makeText(AppApplication.getInstance(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
                        callback.onComplete(null);
                    }
                } else {
                    callback.onComplete(null);
                }
            } else {
                callback.onComplete(stationModel);
            }
        } catch (Exception e) {
            // Reached when the callback or toast throws; event code 2 separates these errors from
            // the background ones reported with 1.
            if (addToDB)
                Toast.makeText(AppApplication.getInstance(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
            AnalyticsHandler.getInstance().sendErrorGetPlsTaskEvent(2);
        }
    }

    /**
     * Returns the text from the first "http" onward, "" when the line has none, and null for null;
     * e.g. a pls line File1= followed by a URL yields just the URL, and a [playlist] header yields
     * "".
     */
    private String parseLine(String line) {
        if (line == null)
            return null;
        line = line.trim();
        if (line.indexOf("http") >= 0) {
            line = line.substring(line.indexOf("http"));
            return line;
        }
        return "";
    }

    /**
     * Only a RUNNING task is cancelled; once cancelled, onPostExecute is skipped, so the callback
     * is not called.
     */
    public void cancel() {
        try {
            if (this.getStatus() == Status.RUNNING) {
                cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getStreamFromShoutcast() throws Exception {
        BufferedReader bufferedReader;
        String line;
        // A .pls or .m3u link is downloaded and its first line containing http wins. Any other link
        // is scanned itself. If nothing matches, the model's link is left unchanged.
        if (stationModel.getStreamLink().contains(".pls") || stationModel.getStreamLink().contains(".m3u")) {
            String plsFile = NetworkAPIHandler.getInstance().get(stationModel.getStreamLink());
            bufferedReader = new BufferedReader(new StringReader(plsFile));
            while ((line = bufferedReader.readLine()) != null) {
                streamLink = parseLine(line);
                if (!TextUtils.isEmpty(streamLink)) {
                    stationModel.setStreamLink(streamLink);
                    break;
                }
            }
        } else {
            bufferedReader = new BufferedReader(new StringReader(stationModel.getStreamLink()));
            while ((line = bufferedReader.readLine()) != null) {
                streamLink = parseLine(line);
                if (!TextUtils.isEmpty(streamLink)) {
                    stationModel.setStreamLink(streamLink);
                    break;
                }
            }
        }


        // Saved only with addToDB and when the last parsed line gave a link; streamLink holds the
        // last parseLine result, not necessarily the model's link.
        if (!TextUtils.isEmpty(streamLink) && addToDB) {
            DbDataSource dbDataSource = new DbDataSource(activity);
            dbDataSource.open();
            dbDataSource.addToFavorite(stationModel);
            dbDataSource.close();
        }
    }

    private void getStreamFromUber() throws Exception {
        if (!TextUtils.isEmpty(stationModel.getStationId())) {
            // the stream URL is taken from the redirect target
            Connection.Response response = Jsoup.connect(getUberStreamAPI()).followRedirects(false).execute();
            if (response.hasHeader("location"))
                streamLink = response.header("location");

            // Without a location header streamLink keeps its earlier value, null on a fresh task;
            // an empty value nulls the link and reports the station id.
            if (!TextUtils.isEmpty(streamLink)) {
                stationModel.setStreamLink(streamLink);
                if (addToDB) {
                    DbDataSource dbDataSource = new DbDataSource(activity);
                    dbDataSource.open();
                    boolean dbProcess = dbDataSource.addToFavorite(stationModel);
                    dbDataSource.close();
                    if (!dbProcess)
                        stationModel.setStreamLink(null);
                }
            } else {
                stationModel.setStreamLink(null);
                AnalyticsHandler.getInstance().sendErrorUberStreamEvent(stationModel.getStationId());
            }
        } else {
            stationModel.setStreamLink(null);
        }
    }

    /**
     * Builds the request URL from the station id: the id template when the id is non-empty,
     * otherwise the callsign template with that same value.
     */
    private String getUberStreamAPI() {
        if (stationModel.getStationId().length() > 0)
            return AppApplication.getInstance().getString(R.string.stream_api_using_station_id, stationModel.getStationId());
        return AppApplication.getInstance().getString(R.string.stream_api_using_callsign, stationModel.getStationId());
    }
}
