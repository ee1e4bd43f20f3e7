/*
 * Polls a stream's header data for the current title, artist and bitrate and pushes each result to
 * an OnMetadataUpdate listener. The constructor starts polling only when both the listener and the
 * link are present. A single-thread scheduler runs the first poll at once and each next one 15
 * seconds after the previous ends. stopMetadata shuts the scheduler down and clears it, after
 * which isOnGoing is false and late polls deliver nothing.
 */
package com.media.miplayer.asynctasks;

import android.text.TextUtils;

import com.media.miplayer.interfaces.OnMetadataUpdate;
import com.media.miplayer.models.SongModel;
import com.media.miplayer.utils.ParsingHeaderData;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GetMetadataTask {
    /**
     * Seconds between the end of one poll and the start of the next, since scheduleWithFixedDelay
     * is used.
     */
    private static final int INTERVAL_TIME = 15;
    private String streamLink;
    private ParsingHeaderData headerData;
    private SongModel songModel;
    private OnMetadataUpdate onMetadataUpdate;
    private ScheduledExecutorService executorService;

    public GetMetadataTask(OnMetadataUpdate onMetadataUpdate, String streamLink) {
        this.onMetadataUpdate = onMetadataUpdate;
        this.streamLink = streamLink;
        if(this.onMetadataUpdate!=null && !TextUtils.isEmpty(streamLink)) {
            start();
        }
    }

    private void start() {
        if(executorService==null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }
        executorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    songModel = getDataForSC();
                    // A poll that ends after stopMetadata hands nothing on.
                    if(onMetadataUpdate!=null && songModel!=null && isOnGoing()) {
                        // onUpdate runs on the scheduler's thread, not the main thread.
                        onMetadataUpdate.onUpdate(songModel);
                    }
                } catch (Exception e) {
                    // Catching here keeps the schedule alive; an exception escaping run would stop
                    // all later polls.
                    e.printStackTrace();
                }
            }
        }, 0, INTERVAL_TIME, TimeUnit.SECONDS);
    }

    private SongModel getDataForSC() throws Exception{
        SongModel model = new SongModel();
        // Created once and reused by every later poll.
        if(headerData==null)
            headerData = new ParsingHeaderData();
        ParsingHeaderData.TrackData data = headerData.getTrackDetails(streamLink);
        model.setTitle(data.title.trim());
        model.setArtist(data.artist.trim());
        // Bitrate is set only when present; title and artist are always set, trimmed.
        if(!TextUtils.isEmpty(data.streamBitrate))
            model.setBitrate(data.streamBitrate.trim());
        return model;
    }


    public void stopMetadata() {
        try {
            if(executorService !=null) {
                executorService.shutdown();
                // shutdownNow interrupts a poll in progress, but a network read under way still
                // ends. Nulling the executor makes isOnGoing return false afterwards.
                executorService.shutdownNow();
                executorService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOnGoing() {
        try {
            if( executorService !=null) {
                return !executorService.isShutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
