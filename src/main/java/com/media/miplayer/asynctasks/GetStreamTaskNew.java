/*
 * Resolves a station's playable stream link in the background and, when asked, also saves the
 * station as a favourite, showing a spinner dialog meanwhile. onPreExecute fills in a missing
 * Shoutcast link and shows the dialog. doInBackground picks a resolver by directory type and
 * writes the result back into the shared StationModel, and onPostExecute hands that model, or
 * null, to the callback. The resolvers share the streamLink field, and several paths report
 * failure by setting the model's link to null, while exceptions turn into a false result. Back
 * cancels the task, and a cancelled AsyncTask skips onPostExecute, so the callback then isn't
 * called.
 */
package com.media.miplayer.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.media.miplayer.R;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.interfaces.GetStreamTaskCallbackNew;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Constants;
import com.media.miplayer.utils.NetworkAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class GetStreamTaskNew extends AsyncTask<Void, Void, Boolean> {

	private GetStreamTaskCallbackNew callback;
	private ProgressDialog dialog;
	private Context activity;
	/**
	 * When true the station is also written to favourites, and onPostExecute returns the model
	 * whatever the result.
	 */
	private boolean addToDB;
	private StationModel stationModel;
	/**
	 * Holds the link found by the playlist scan or the redirect until the check that decides
	 * whether to store it; it starts null.
	 */
	private String streamLink;

	public GetStreamTaskNew(StationModel stationModel, Context activity, boolean addToDB, GetStreamTaskCallbackNew callback) {

		this.stationModel = stationModel;
		this.activity = activity;
		this.callback = callback;
		this.addToDB = addToDB;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A Shoutcast station with no link gets the playlist URL built from its station id, so the
		// resolver has a URL to work from.
		if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED && TextUtils.isEmpty(stationModel.getStreamLink()))
			stationModel.setStreamLink(AppApplication.getInstance().getString(R.string.api_shoutcast_pls_link,
					"/sbin/tunein-station.m3u", stationModel.getStationId()));

		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);

		// The listener returns true for every key, so the dialog consumes all keys; only back
		// dismisses it and cancels the task.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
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

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Both branches run the same resolvers for Shoutcast and Uber types and differ only
			// for other types. With addToDB the station is stored as given; without it, special
			// stations pass unchanged and anything else is treated as a Shoutcast playlist.
			if (addToDB) {
				if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED) {
					getStreamFromShoutcast();
				} else if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_UBER_STATION_ADDED) {
					getStreamFromUber();
				} else {
					if (addToDB) {
						DbDataSource db = new DbDataSource(activity);
						db.open();
						boolean isAdded = db.addToFavorite(stationModel);
						db.close();
						// A failed insert clears the link, but onPostExecute still passes the
						// model to the callback because addToDB is set.
						if (!isAdded) {
							stationModel.setStreamLink(null);
						}
					} else {
						stationModel.setStreamLink(null);
					}
				}
			} else {
				if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED) {
					getStreamFromShoutcast();
				} else if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_UBER_STATION_ADDED) {
					getStreamFromUber();
				} else if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SPECIAL_ADDED) {
					return true;
				} else {
					getStreamFromShoutcast();
				}
			}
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
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Without addToDB the callback gets the model only when the task succeeded and left a
			// non-empty link. For example, an Uber station with no redirect header ends with a
			// null link, so the toast shows and null is passed.
			if (!addToDB) {
				if (result) {
					if (!TextUtils.isEmpty(stationModel.getStreamLink())) {
						callback.onComplete(stationModel);
					} else {
						Toast.makeText(AppApplication.getInstance(), R.string.erroronaddtofavorite,
								Toast.LENGTH_SHORT).show();
						callback.onComplete(null);
					}
				} else {
					callback.onComplete(null);
				}
			} else {
				// With addToDB the model is returned even when result is false or its link was
				// cleared, so the callback has to check the link itself.
				callback.onComplete(stationModel);
			}
		} catch (Exception e) {
			// A failure while dismissing or inside the callback is reported as event 2, apart from
			// event 1 used in doInBackground.
			if (addToDB)
				Toast.makeText(AppApplication.getInstance(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
			AnalyticsHandler.getInstance().sendErrorGetPlsTaskEvent(2);

		}
	}

	/*
	 * Returns the part of a playlist line starting at "http", or an empty string if there is none.
	 */
	private String parseLine(String line) {
		if (line == null)
			return null;
		line = line.trim();
		if (line.indexOf("http") >= 0) {
			return line.substring(line.indexOf("http"));
		}
		return "";
	}

	public void cancel() {
		try {
			// Only a running task is cancelled, and cancel(true) also interrupts the worker
			// thread.
			if (this.getStatus() == Status.RUNNING) {
				cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Fetches the stream link from .pls file provided by shoutcast
	 */
	private void getStreamFromShoutcast() throws Exception {

		// A link containing ".pls" or ".m3u" is downloaded, and the first line holding "http"
		// becomes the link. Any other link is scanned itself, so a plain URL comes back trimmed.
		if (stationModel.getStreamLink().contains(".pls") || stationModel.getStreamLink().contains(".m3u")) {
			String xml = NetworkAPIHandler.getInstance().get(stationModel.getStreamLink());
			BufferedReader br = new BufferedReader(new StringReader(xml));
			String line;
			// Lines are scanned until the first one with a link. If none has one, the model keeps
			// its playlist URL and streamLink ends as "", or stays unchanged when the text has no
			// lines, so nothing is stored.
			while ((line = br.readLine()) != null) {
				streamLink = parseLine(line);
				if (!TextUtils.isEmpty(streamLink)) {
					stationModel.setStreamLink(streamLink);
					break;
				}
			}
		} else {
			BufferedReader br = new BufferedReader(new StringReader(stationModel.getStreamLink()));
			String line;
			while ((line = br.readLine()) != null) {
				streamLink = parseLine(line);
				if (!TextUtils.isEmpty(streamLink)) {
					stationModel.setStreamLink(streamLink);
					break;
				}
			}
		}

		if (!TextUtils.isEmpty(streamLink)) {
			if (addToDB) {
				DbDataSource db = new DbDataSource(activity);
				db.open();
				db.addToFavorite(stationModel);
				db.close();
			}
		}
	}

	/*
	 * Fetches the stream link from the redirect location returned for the station id
	 */
	private void getStreamFromUber() throws Exception {

		if (!TextUtils.isEmpty(stationModel.getStationId())) {
			// Redirects are not followed, so the Location header of the first reply is read as the
			// stream URL.
			Connection.Response response = Jsoup.connect(getUberStreamAPI()).followRedirects(false).execute();
			if (response.hasHeader("location")) {
				streamLink = response.header("location");
			}

			if (!TextUtils.isEmpty(streamLink)) {
				stationModel.setStreamLink(streamLink);
				if (addToDB) {
					DbDataSource db = new DbDataSource(activity);
					db.open();
					boolean isAdded = db.addToFavorite(stationModel);
					db.close();
					if (!isAdded) {
						stationModel.setStreamLink(null);
					}
				}
			} else {
				// No redirect target clears the link and reports the station id to analytics; with
				// an empty id only the link is cleared.
				stationModel.setStreamLink(null);
				AnalyticsHandler.getInstance().sendErrorUberStreamEvent(stationModel.getStationId());
			}
		} else {
			stationModel.setStreamLink(null);
		}
	}

	private String getUberStreamAPI() {
		return stationModel.getStationId().length() > 0 ? AppApplication.getInstance().getString(
				R.string.stream_api_using_station_id, stationModel.getStationId())
				: AppApplication.getInstance().getString(
				R.string.stream_api_using_callsign, stationModel.getStationId());
	}
}
