/*
 * Makes blocking OkHttp GET and POST requests and returns the body as a string or a stream. Each
 * request builds a new client with the timeouts held in static fields. The latest Call is kept so
 * that cancel can stop it. Calls block the thread, so they must run off Android's main thread.
 */
package com.media.miplayer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkAPIHandler {
    public static final String TAG = "NetworkAPIHandler";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * These timeouts are in seconds and are static. The two-argument getInstance changes them for
     * every later request from any instance.
     */
    private static int CONNECT_TIMEOUT = 5;
    private static int READ_TIMEOUT = 5;
    /**
     * Only the latest call is kept. A second request from the same instance replaces it, so cancel
     * stops only that request.
     */
    Call newCall;

    public static NetworkAPIHandler getInstance() {
        return new NetworkAPIHandler();
    }

    public static NetworkAPIHandler getInstance(int connectTimeOut, int readTimeOut) {
        NetworkAPIHandler networkAPIHandler = new NetworkAPIHandler();
        CONNECT_TIMEOUT = connectTimeOut;
        READ_TIMEOUT = readTimeOut;
        return networkAPIHandler;
    }

    public String post(String url, String json, MediaType mediaTypeparam) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        RequestBody body;
        // With no media type given, the body is sent as UTF-8 JSON, the same as the two-argument
        // post.
        if (mediaTypeparam != null) {
            body = RequestBody.create(mediaTypeparam, json);
        } else {
            body = RequestBody.create(JSON, json);
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        newCall = client.newCall(request);
        Response response = newCall.execute();
        // string() reads the whole body and closes it. The HTTP status is not checked, so error
        // bodies come back as text.
        return response.body().string();
    }

    public String post(String url, String json) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        newCall = client.newCall(request);
        Response response = newCall.execute();
        return response.body().string();
    }

    public String get(String url) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        newCall = client.newCall(request);
        Response response = newCall.execute();
        return response.body().string();
    }


    public InputStream getForIS(String url) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        newCall = client.newCall(request);
        Response response = newCall.execute();
        // The caller owns this stream and must close it to free the connection.
        return response.body().byteStream();
    }

    public void cancel() throws Exception {
        // Needs a request to have been started on this instance first; otherwise newCall is null
        // and this throws.
        if (!newCall.isCanceled()) {
            newCall.cancel();
        }
    }
}
