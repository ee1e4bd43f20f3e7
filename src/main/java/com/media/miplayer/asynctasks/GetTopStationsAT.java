/*
 * Loads Shoutcast's top-N station list and falls back to the copy kept in the local database when
 * the download yields no stations. Creating the task with a non-null fragment starts it at once.
 * onPreExecute prepares the list and notifies the fragment, and doInBackground fills the list
 * through parse. onPostExecute saves the XML that produced the list through SyncLocalDBTask, then
 * hands the list to the fragment. The Boolean result is always false and unused, and success is
 * judged by the list size.
 */
package com.media.miplayer.asynctasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.media.miplayer.R;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.fragments.SCTopHitsFragment;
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

public class GetTopStationsAT extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Key under which the last good XML is saved and read back.
	 */
	private static final String TAG = "GetTopStationsAT";
	private SCTopHitsFragment callback;
	/**
	 * XML that produced the current list, either downloaded or read from the local copy;
	 * onPostExecute saves this text.
	 */
	private String xml = null;
	private List<StationModel> mShoutcastTempList;
	private NetworkAPIHandler apiHandler;
	private DbDataSource db;

	public GetTopStationsAT(SCTopHitsFragment callback) {
		this.callback = callback;
		if (callback != null) {
			execute();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		apiHandler = NetworkAPIHandler.getInstance();
		mShoutcastTempList = new ArrayList<StationModel>();
		callback.onStartCall();
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			xml = apiHandler.get(AppApplication.getInstance().getString(R.string.api_shoutcast_top_n_station,
					Constants.SHOUTCAST_TOP_N_STATION));
			// A null or empty download returns false here, before the stored-copy fallback below,
			// so that path ends in onError.
			if (!TextUtils.isEmpty(xml))
				parse(xml);
			else {
				return false;
			}

		} catch (Exception e) {
			// parse catches its own errors, so this catch sees only failures of building the URL
			// or of the request itself.
			e.printStackTrace();
			AnalyticsHandler.getInstance().sendErrorSCTopTaskEvent(1);
		}

		// Fall back to the last synced copy when nothing could be parsed
		try {
			// This runs after both a failed and an empty download, and parses the stored copy into
			// the same list. The copy becomes xml, so the sync after it keeps the copy.
			if (mShoutcastTempList.size() == 0) {
				if (db == null)
					db = new DbDataSource(AppApplication.getInstance());
				db.open();
				xml = db.getLastSync(TAG);
				// Errors from a missing or unreadable stored copy are caught inside parse, so the
				// list just stays empty and onError follows.
				parse(xml);
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsHandler.getInstance().sendErrorSCTopTaskEvent(1);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mShoutcastTempList != null) {
			if (mShoutcastTempList.size() > 0) {
				// Only a non-empty list is saved, so a reply with no stations never replaces the
				// stored copy; after the fallback, the stored copy is saved again.
				new SyncLocalDBTask(TAG, xml).execute();
				callback.onComplete(mShoutcastTempList);
			} else
				callback.onError();
		} else
			callback.onError();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public void cancel() {
		try {
			if (this.getStatus() == Status.RUNNING) {
				if (apiHandler != null) {
					// The shared network handler is cancelled first so a pending request can stop,
					// and then the task is cancelled with interruption.
					apiHandler.cancel();
				}
				cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends to the task's list rather than starting a new one, and returns that list. Each
	 * station's stream link is the playlist URL built from the tunein base, which is "" when the
	 * reply has no tunein element, and the station id. The loop stops early once the task is
	 * cancelled and keeps the stations already added.
	 */
	public List<StationModel> parse(String xml) throws Exception {
		try {
			Document doc = ParseXML.getDomElement(xml);
			if (doc != null) {
				NodeList nl = doc.getElementsByTagName("station");
				NodeList nlTune = doc.getElementsByTagName("tunein");
				String baseTune = "";
				if (nlTune.getLength() > 0) {
					Element e = (Element) nlTune.item(0);
					baseTune = e.getAttribute("base");
				}
				if (nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength() && !isCancelled(); i++) {
						Element e = (Element) nl.item(i);
						StationModel mStationDM = new StationModel();

						mStationDM.setStationName(e.getAttribute("name"));
						mStationDM.setStationId(e.getAttribute("id"));
						if (e.hasAttribute("ct"))
							mStationDM.setSong(e.getAttribute("ct").trim());
						if (e.hasAttribute("genre"))
							mStationDM.setStationGenre(e.getAttribute("genre").trim());
						mStationDM.setStreamLink(AppApplication.getInstance().getString(R.string.api_shoutcast_pls_link,
								baseTune, mStationDM.getStationId()));
						mStationDM.setDirectoryType(Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED);
						mShoutcastTempList.add(mStationDM);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mShoutcastTempList;
	}
}
