/*
 * Runs a station search on a background thread and hands the results to a SearchUberFragment.
 * Creating the task starts it when a fragment is given. onPreExecute gets the network handler,
 * prepares an empty list and tells the fragment a call has begun. doInBackground builds the query
 * URL, downloads XML and turns each station element into a StationModel, and onPostExecute passes
 * the gathered list to the fragment. cancel stops both the network request and the task.
 */
package com.media.miplayer.asynctasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.media.miplayer.R;
import com.media.miplayer.fragments.SearchUberFragment;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Constants;
import com.media.miplayer.utils.NetworkAPIHandler;
import com.media.miplayer.utils.ParseXML;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The network call for Search Uber(s)
 *
 */
public class SearchUberAT extends AsyncTask<Void, Void, Boolean> {

    /**
     * Set in onPreExecute; cancel checks it for null before aborting a request.
     */
    private NetworkAPIHandler apiHandler;
    private String xml = null;
    private SearchUberFragment callback;
    private String searchString;
    /**
     * Filled on the background thread and read in onPostExecute; stations parsed before an
     * exception or a cancellation stay in it.
     */
    private List<Object> mTempDataList;

    public SearchUberAT(SearchUberFragment callback, String searchString) {
        this.callback = callback;
        this.searchString = searchString;
        // The task starts itself only when there is a fragment to report to, so with a null
        // callback nothing runs and no callback is ever made.
        if (this.callback != null) execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        apiHandler = NetworkAPIHandler.getInstance();
        mTempDataList = new ArrayList<>();
        callback.onStartCall();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String url = getUberSearchApi();
            // An empty or null search string yields a null URL, so no request is made and an empty
            // list is reported.
            if (!TextUtils.isEmpty(url)) {
                xml = apiHandler.get(url);

                if (!TextUtils.isEmpty(xml)) {
                    Document doc = ParseXML.getDomElement(xml);
                    if (doc != null) {
                        NodeList items = doc.getElementsByTagName("station");
                        if (items.getLength() > 0) {
                            // Checking isCancelled on each pass stops parsing soon after cancel is
                            // called, keeping the stations read so far.
                            for (int i = 0; i < items.getLength() && !isCancelled(); i++) {
                                Element item = (Element) items.item(i);
                                StationModel model = new StationModel();
                                model.setStationName(ParseXML.getValue(item, "callsign").trim());
                                model.setArtist(ParseXML.getValue(item, "artist").trim());
                                model.setStationGenre(ParseXML.getValue(item, "genre").trim());
                                model.setSong(ParseXML.getValue(item, "title").trim());
                                model.setStationId(ParseXML.getValue(item, "station_id").trim());
                                // Every result gets the same directory type, which marks it as a
                                // station from this search.
                                model.setDirectoryType(Constants.STREAM_TYPE_UBER_STATION_ADDED);
                                mTempDataList.add(model);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in download or parsing is reported with error code 1 and then swallowed,
            // so the fragment still gets onComplete with whatever was parsed before the failure.
            AnalyticsHandler.getInstance().sendErrorUBSearchTaskEvent(1);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (mTempDataList != null) callback.onComplete(mTempDataList);
        else callback.onError();
    }

    private String getUberSearchApi() {
        String url = null;
        if (!TextUtils.isEmpty(searchString)) {
            // Both branches format the same search_api resource with the URL-encoded query; only
            // when the lower-cased country code is not "us" is the search_api_non_us_string
            // resource appended.
            url = AppApplication.getCountryCode().toLowerCase().equals("us") ?
                    AppApplication.getInstance().getString(R.string.search_api, AppApplication.getEncodedURL(searchString)) :
                    AppApplication.getInstance().getString(R.string.search_api, AppApplication.getEncodedURL(searchString))
                            + AppApplication.getInstance().getString(R.string.search_api_non_us_string);
        }
        return url;
    }

    public void cancel() {
        try {
            // Only a running task is stopped: the handler's request is aborted first, then the
            // task is cancelled with interruption, so onCancelled runs instead of onPostExecute
            // and the fragment gets neither onComplete nor onError.
            if (getStatus() == Status.RUNNING) {
                if (apiHandler != null) apiHandler.cancel();
                cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
