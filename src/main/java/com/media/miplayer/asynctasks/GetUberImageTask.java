/*
 * Looks up the image URL for one station id while a spinner dialog is shown. doInBackground
 * downloads the station XML and takes the imageurl value of the first station element.
 * onPostExecute closes the dialog and passes that URL to the callback, or null when nothing was
 * found or an error occurred. Back dismisses the dialog and cancels the task; a cancelled
 * AsyncTask skips onPostExecute, so the callback then gets no call.
 */
package com.media.miplayer.asynctasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.media.miplayer.R;
import com.media.miplayer.interfaces.GetUberImageCallback;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.NetworkAPIHandler;
import com.media.miplayer.utils.ParseXML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetUberImageTask extends AsyncTask<Void, Void, Void> {

	private GetUberImageCallback callback;
	private ProgressDialog dialog;
	private FragmentActivity activity;
	private String stationId;
	private String xml = null;
	/**
	 * Stays null unless a station element is found, and that null is what the callback receives on
	 * any failure.
	 */
	private String imageUrl;
	private NetworkAPIHandler apiHandler;

	public GetUberImageTask(FragmentActivity activity, String stationId, GetUberImageCallback callback) {

		this.activity = activity;
		this.callback = callback;
		this.stationId = stationId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		apiHandler = NetworkAPIHandler.getInstance();
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);

		// Consumes every key; back also closes the dialog and cancels the task.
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
	protected Void doInBackground(Void... params) {

		try {
			xml = apiHandler.get(getAPI());

			// An empty station list or a reply that can't be parsed leaves imageUrl null; errors
			// are printed and swallowed.
			if (xml != null) {
				Document doc = ParseXML.getDomElement(xml);
				if (doc != null) {
					NodeList nList = doc.getElementsByTagName("station");
					if (nList.getLength() != 0) {
						Element e = (Element) nList.item(0);
						imageUrl = ParseXML.getValue(e, "imageurl").trim();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if dismissing the dialog failed, so every completed, uncancelled run reaches
		// the callback.
		callback.onComplete(imageUrl);
	}

	private String getAPI() {
		return AppApplication.getInstance().getString(R.string.uber_station_image_api, stationId);
	}

	public void cancel() {
		try {
			// Only a running task is cancelled, with interruption of the worker thread.
			if (this.getStatus() == Status.RUNNING) {
				cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
