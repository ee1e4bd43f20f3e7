/*
 * Fetches the station list for the fragment's current genre and turns each station element into a
 * StationModel of the Uber directory type. Constructing it with a non-null fragment starts it at
 * once. onPreExecute creates the list and notifies the fragment, and doInBackground downloads and
 * parses into that list. onPostExecute passes a non-empty list to onComplete and calls onError
 * otherwise. No stream link is set here; GetStreamTaskNew later resolves one from the station id.
 */
package com.media.miplayer.asynctasks;

import android.os.AsyncTask;

import com.media.miplayer.R;
import com.media.miplayer.fragments.UberStationsFragment;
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

public class GetUberStationsAT extends AsyncTask<Void, Void, Boolean> {
	private UberStationsFragment callback;
	private String xml = null;
	private List<StationModel> mTempDataModel;
	private NetworkAPIHandler apiHandler;

	/**
	 * Picks the extra error event on failure: 1 sends the music-task event, 2 sends the talk-task
	 * event, and any other value sends none.
	 */
	private int uberGenreType;

	public GetUberStationsAT(UberStationsFragment callback, int uberGenreType) {
		this.callback = callback;
		this.uberGenreType = uberGenreType;
		if (callback != null) {
			execute();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		apiHandler = NetworkAPIHandler.getInstance();
		mTempDataModel = new ArrayList<StationModel>();
		callback.onStartCall();
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			// getAPI reads the genre from the fragment here, on the worker thread.
			xml = apiHandler.get(getAPI());
			if (xml != null) {
				Document doc = ParseXML.getDomElement(xml);
				if (doc != null) {
					NodeList nList = doc.getElementsByTagName("station");
					if (nList.getLength() != 0) {
						// Stations parsed before an exception stay in the list and are still
						// delivered by onPostExecute.
						for (int i = 0; i < nList.getLength() && !isCancelled(); i++) {
							Element e = (Element) nList.item(i);
							StationModel mStationDM = new StationModel();
							mStationDM.setStationId(ParseXML.getValue(e, "station_id").trim());
							mStationDM.setStationName(ParseXML.getValue(e, "callsign").trim());
							mStationDM.setArtist(ParseXML.getValue(e, "artist").trim());
							mStationDM.setStationGenre(ParseXML.getValue(e, "genre").trim());
							mStationDM.setSong(ParseXML.getValue(e, "title").trim());
							mStationDM.setDirectoryType(Constants.STREAM_TYPE_UBER_STATION_ADDED);
							mTempDataModel.add(mStationDM);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsHandler.getInstance().sendErrorUberMusicTalkTaskEvent(1);
			switch (uberGenreType) {
				case 1:
					AnalyticsHandler.getInstance().sendErrorUBMusicTaskEvent(1);
					break;
				case 2:
					AnalyticsHandler.getInstance().sendErrorUBTalkTaskEvent(1);
					break;
				default:
					break;
			}
		}

		// The result is null and ignored; onPostExecute decides by list size alone.
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mTempDataModel != null) {
			if (mTempDataModel.size() > 0)
				callback.onComplete(mTempDataModel);
			else
				callback.onError();
		} else
			callback.onError();
	}

	private String getAPI() {
		// The genre is URL-encoded before it is placed in the request URL.
		return AppApplication.getInstance().getString(R.string.music_talk_api,
				AppApplication.getEncodedURL(callback.getGenre()));
	}

	public void cancel() {
		try {
			if (this.getStatus() == Status.RUNNING) {
				if (apiHandler != null) {
					// The network handler is cancelled before the task so a pending request can
					// stop as well.
					apiHandler.cancel();
				}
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
