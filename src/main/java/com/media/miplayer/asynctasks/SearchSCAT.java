/*
 * Runs one page of a Shoutcast station search for the fragment and returns the page as a list of
 * StationModel objects. Constructing it with a non-null fragment starts it at once. doInBackground
 * advances the paging offset, downloads the search XML and builds each station's playlist link
 * from the tunein base and id. onPostExecute hands the list and the Boolean result to onComplete.
 * The list can be empty with a true result, so the fragment receives both and decides.
 */
package com.media.miplayer.asynctasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.media.miplayer.R;
import com.media.miplayer.fragments.SearchSCFragment;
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

public class SearchSCAT extends AsyncTask<Void, Void, Boolean> {
	private SearchSCFragment callback;
	private String xml = null;
	private List<Object> mShoutcastTempList;
	private static final String TAG = "SearchSCAT";
	/**
	 * OFFSET is the start of the page to fetch and is advanced once per run by LAST_STATION_SIZE;
	 * PAGE_SIZE is the number of stations requested.
	 */
	private int OFFSET, PAGE_SIZE, LAST_STATION_SIZE;
	private NetworkAPIHandler apiHandler;
	/**
	 * The query of this task alone, so a newer search leaves an older task's query as it was.
	 */
	private String searchString;

	public SearchSCAT(int offset, int pageSize, int lastStationSize,
			String searchStr, SearchSCFragment callback) {
		this.callback = callback;
		this.OFFSET = offset;
		this.PAGE_SIZE = pageSize;
		this.LAST_STATION_SIZE = lastStationSize;
		searchString = searchStr;
		if (callback != null) {
			execute();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		apiHandler = NetworkAPIHandler.getInstance();
		callback.onStartCall();
		mShoutcastTempList = new ArrayList<Object>();
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			String searchApi = getShoutcastSearchApi();
			if (!TextUtils.isEmpty(searchApi)) {
				xml = apiHandler.get(searchApi);
				// An empty reply skips parsing and still returns true with an empty list.
				if (!TextUtils.isEmpty(xml)) {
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
									mStationDM.setSong(e.getAttribute("ct"));
								if (e.hasAttribute("genre"))
									mStationDM.setStationGenre(e.getAttribute("genre"));
								mStationDM.setStreamLink(AppApplication.getInstance().getString(
										R.string.api_shoutcast_pls_link, baseTune,
										mStationDM.getStationId()));
								mStationDM.setDirectoryType(Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED);
								mShoutcastTempList.add(mStationDM);
							}
						}
					} else {
						// A reply that can't be parsed into a document gives false, so onComplete
						// receives the empty list with false.
						return false;
					}
				}
			} else
				callback.onError();
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsHandler.getInstance().sendErrorSCSearchTaskEvent(1);

			// On an exception the stations parsed so far remain in the list and are delivered
			// together with false.
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The list is created in onPreExecute, so onComplete is the usual path, and result tells a
		// failed request apart from an empty page.
		if (mShoutcastTempList != null)
			callback.onComplete(mShoutcastTempList, result);
		else
			callback.onError();
	}

	/*
	 * Advances the paging offset and builds the search URL; an offset of -1 starts from the first page.
	 */
	private String getShoutcastSearchApi() {
		// An OFFSET of -1 marks the first page and becomes 0; otherwise the previous offset plus
		// the last page's size is used, so an offset of 20 plus 20 gives 40.
		if (OFFSET == -1)
			OFFSET = 0;
		else
			OFFSET = OFFSET + LAST_STATION_SIZE;

		if (searchString != null) {
			// The URL-encoded query is combined with the offset and the page size into the search
			// URL.
			return AppApplication.getInstance().getString(
					R.string.api_shoutcast_station_search,
					AppApplication.getEncodedURL(searchString), OFFSET,
					PAGE_SIZE);

		} else {
			callback.onError();
		}
		return null;
	}

	public void cancel() {
		try {
			if (this.getStatus() == Status.RUNNING) {
				if (apiHandler != null) {
					apiHandler.cancel();
				}
				cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
