/*
 * Fetches one page of SHOUTcast stations for the genre held statically by SCGenreStationsFragment
 * and passes them to that fragment. The constructor runs the task right away, and an OFFSET of -1
 * marks the first page, which triggers the fragment's start callback and is then requested as
 * offset 0. doInBackground turns each station element into a StationModel whose link is built from
 * the response's tunein base and the station id. onPostExecute reports the list with the Boolean
 * outcome, or an error when no station was collected.
 */
package com.media.miplayer.asynctasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.media.miplayer.R;
import com.media.miplayer.fragments.SCGenreStationsFragment;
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

public class GetGenreStationsAT extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetGenreStationsAT";

    private String response = null;
    private SCGenreStationsFragment fragment;
    private NetworkAPIHandler apiHandler;

    private List<StationModel> mList;
    private int OFFSET;
    private int pageSize;
    private int LAST_STATION_SIZE;

    public GetGenreStationsAT(SCGenreStationsFragment fragment, int OFFSET, int pageSize, int LAST_STATION_SIZE) {
        this.fragment = fragment;
        this.OFFSET = OFFSET;
        this.pageSize = pageSize;
        this.LAST_STATION_SIZE = LAST_STATION_SIZE;
        if (this.fragment != null) {
            execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        apiHandler = NetworkAPIHandler.getInstance();
        mList = new ArrayList<StationModel>();
        // Example: OFFSET -1 calls onStartCall and requests from 0; a later page such as 20 is
        // requested unchanged with no start callback.
        if (OFFSET == -1) {
            fragment.onStartCall();
            OFFSET = 0;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String url = AppApplication.getInstance().getString(R.string.api_shoutcast_station_by_genre, SCGenreStationsFragment.getGenre(), OFFSET, pageSize);
            response = apiHandler.get(url);

            if(!TextUtils.isEmpty(response)) {
                Document docElement = ParseXML.getDomElement(response);
                if (docElement != null) {
                    NodeList stationList = docElement.getElementsByTagName("station");

                    NodeList tunenodes = docElement.getElementsByTagName("tunein");
                    // Kept as "no" when the response carries no tunein element, so every link is
                    // still built, just from that value.
                    String streamBase = "no";
                    if (tunenodes.getLength() > 0) {
                        Element tunein = (Element) tunenodes.item(0);
                        streamBase = tunein.getAttribute("base");
                    }

                    // No station elements returns false with an empty list; an empty response or a
                    // null document falls through to true, also with an empty list, and both end
                    // in onError.
                    if (stationList.getLength() > 0) {
                        Element stationElement;
                        StationModel station;
                        for (int s = 0; s < stationList.getLength(); s++) {
                            // A cancel ends the loop early; a cancelled AsyncTask reports through
                            // onCancelled rather than onPostExecute.
                            if (isCancelled()) break;
                            stationElement = (Element) stationList.item(s);
                            station = new StationModel();
                            station.setStationName(stationElement.getAttribute("name"));
                            station.setStationId(stationElement.getAttribute("id"));
                            if (stationElement.hasAttribute("ct"))
                                station.setSong(stationElement.getAttribute("ct"));
                            if (stationElement.hasAttribute("genre"))
                                station.setStationGenre(stationElement.getAttribute("genre"));
                            // The pls template takes the tunein base first and the station id
                            // second, once per station.
                            String streamLink = AppApplication.getInstance().getString(R.string.api_shoutcast_pls_link, streamBase, station.getStationId());
                            station.setStreamLink(streamLink);
                            // 3: SHOUTcast directory
                            station.setDirectoryType(Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED);
                            mList.add(station);
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHandler.getInstance().sendErrorSCAllGenreTaskEvent(1);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (mList != null) {
            // Any non-empty list is delivered, even with result false; e.g. an exception on the
            // fifth station passes the first four with false.
            if (mList.size() > 0) {
                fragment.onComplete(mList, result);
            } else {
                fragment.onError();
            }
        } else {
            fragment.onError();

        }
    }

    /**
     * Acts only while RUNNING: aborts the pending request through apiHandler, then cancels the
     * task with interruption.
     */
    public void cancel() {
        try {
            if (this.getStatus() == Status.RUNNING) {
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
