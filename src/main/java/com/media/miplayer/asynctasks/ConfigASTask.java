/*
 * Loads the remote app configuration in the background while the splash screen waits. onPreExecute
 * reads the installed version code and prepares the network and database helpers. doInBackground
 * posts device details to one of two servers, then tries the other, then the last saved response,
 * and onPostExecute publishes any parsed model and tells the fragment to continue. parseData turns
 * the JSON into a ConfigModel and saves fresh responses for that fallback, and getLocalConfig
 * parses a bundled default file instead.
 */
package com.media.miplayer.asynctasks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.media.miplayer.R;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.fragments.SplashFragment;
import com.media.miplayer.models.ConfigModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.NetworkAPIHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.json.JSONObject;

public class ConfigASTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ConfigASTask";
    private SplashFragment callback;
    private NetworkAPIHandler apiHandler;
    /**
     * Stays null if every source fails; getLocalConfig loads the bundled default only while it is
     * still null.
     */
    private ConfigModel mConfigModel;
    private int lastServerUsed = 0;
    private DbDataSource db;

    /**
     * Compared with the config's CV field to flag a newer release.
     */
    private int currentVersion;

    /**
     * Runs at once when given a fragment; with null the task never executes.
     */
    public ConfigASTask(SplashFragment activityInstance) {
        callback = activityInstance;
        if (callback != null)
            execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        apiHandler = NetworkAPIHandler.getInstance(5, 5);
        db = new DbDataSource(AppApplication.getInstance());

        // If the lookup fails, currentVersion falls back to 100, so a CV of 101 would then mark a
        // new version.
        try {
            PackageInfo pInfo = AppApplication.getInstance().getPackageManager().getPackageInfo(AppApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            this.currentVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            currentVersion = 100;
        }
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // nextInt(2) + 1 picks server 1 or 2 at random.
            lastServerUsed = new Random().nextInt(2) + 1;

            if (lastServerUsed == 1) {
                mConfigModel = parseData(apiHandler.post(AppApplication.getInstance().getString(R.string.splash_config_api_server_1), getPostData()), true);
            } else {
                mConfigModel = parseData(apiHandler.post(AppApplication.getInstance().getString(R.string.splash_config_api_server_2), getPostData()), true);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure of the first attempt, network or JSON, is reported and the other server
            // is tried once: a failure on server 2 reports 2, then posts to server 1.
            try {
                AnalyticsHandler.getInstance().sendErrorCVTimeoutEvent(lastServerUsed);

                if (lastServerUsed == 1) {
                    lastServerUsed = 2;
                    mConfigModel = parseData(apiHandler.post(AppApplication.getInstance().getString(R.string.splash_config_api_server_2), getPostData()), true);
                } else {
                    lastServerUsed = 1;
                    mConfigModel = parseData(apiHandler.post(AppApplication.getInstance().getString(R.string.splash_config_api_server_1), getPostData()), true);
                }

            } catch (Exception ex) {
                // After both servers fail, the last saved response is parsed without saving it
                // again; if that fails too, mConfigModel stays unchanged.
                try {
                    AnalyticsHandler.getInstance().sendErrorCVTimeoutEvent(lastServerUsed);

                    db.open();
                    String syncData = db.getLastSync("ConfigASTask");
                    db.close();

                    mConfigModel = parseData(syncData, false);
                } catch (Exception exx) {
                    db.close();
                }
            }
        }

        // True on every path, so onPostExecute always advances the splash screen, with or without
        // a config.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            if (mConfigModel != null) {
                AppApplication.getInstance().setConfigData(mConfigModel);
            }

            callback.startNextActivity();
        }
    }

    /**
     * Rebuilt for each attempt; an exception here counts as that attempt failing.
     */
    private String getPostData() throws Exception {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("mobileModel", AppApplication.getMobileModel());
        jsonParam.put("mobileManufaturer", AppApplication.getMobileMake());
        jsonParam.put("mobileOs", AppApplication.getMobileOS());
        jsonParam.put("mobileDateTime", AppApplication.getMobileDT());
        jsonParam.put("appVersion", AppApplication.getAppVersion());
        jsonParam.put("countryCode", AppApplication.getCountryCode());
        jsonParam.put("appUsageCounter", AppApplication.getInstance().getAppCount());
        return jsonParam.toString();
    }

    /**
     * Returns true only when the bundled file was read, was non-empty and parsed; it returns false
     * if a model already exists or anything throws. Lines are concatenated without newlines before
     * parsing.
     */
    public boolean getLocalConfig(boolean needToSetGlobally) {
        if (mConfigModel == null) {
            try {
                StringBuilder buf = new StringBuilder();
                InputStream json = AppApplication.getInstance().getAssets().open("default_cv.txt");
                BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
                String str;

                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }

                in.close();

                if (!TextUtils.isEmpty(buf.toString().trim())) {
                    mConfigModel = parseData(buf.toString().trim(), false);

                    if (needToSetGlobally) {
                        AppApplication.getInstance().setConfigData(mConfigModel);
                    }

                    return true;
                }
            } catch (Exception e) {
                // unreadable or invalid default config: report failure
            }
        }

        return false;
    }

    /**
     * Throws if CV, ADCONF with ADBAN and INT, or IB with IBCODE, IBMessage and IBURL is missing,
     * or if CV isn't an integer, before anything is saved. Example: CV "120" against version 115
     * sets newVersion true.
     */
    private ConfigModel parseData(String data, boolean needtoSave) throws Exception {
        ConfigModel model = new ConfigModel();
        JSONObject jObj = new JSONObject(data);

        if (Integer.parseInt(jObj.getString("CV")) > this.currentVersion)
            model.setNewVersion(true);
        else
            model.setNewVersion(false);

        JSONObject adConf = jObj.getJSONObject("ADCONF");
        model.setAdBannerVisible(Boolean.parseBoolean(adConf.getString("ADBAN")));
        model.setAdInterstitial(adConf.getString("INT"));

        JSONObject ibCon = jObj.getJSONObject("IB");
        model.setIbCode(ibCon.getString("IBCODE"));
        model.setIbMessage(ibCon.getString("IBMessage"));
        model.setIbUrl(ibCon.getString("IBURL"));

        // Saved under the key the fallback reads, so the fallback gets the most recent server
        // reply that parsed.
        if (model != null && needtoSave) {
            db.open();
            db.syncInDB("ConfigASTask", data);
            db.close();
        }

        return model;
    }

    /**
     * Acts only while RUNNING: it aborts the request, then interrupts the task; AsyncTask then
     * calls onCancelled instead of onPostExecute, so the next screen is not started.
     */
    public void cancel() {
        try {
            if (this.getStatus() == Status.RUNNING) {
                if (apiHandler != null)
                    apiHandler.cancel();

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
