/*
 * Integer codes shared between the notification and MediaPlayerExo. REQ_ values go out as
 * "request_play_state" requests, and the others are player states that NotificationHelper switches
 * on and stores.
 */
package com.media.miplayer.utils;

public class PlayerStates {
    public static final int NONE = 0;
    public static final int REQ_PLAY = 1;
    public static final int REQ_STOP = 2;
    public static final int REQ_KILL = 3;
    public static final int REQ_KILL_ALL = 4;
    public static final int REQ_IMAGE_UPDATE = 5;
    public static final int PLAY_INITIATED = 6;
    public static final int PLAY_SUCCESSFUL = 7;
    public static final int PLAY_FAILED = 8;
    public static final int PLAY_BUFFERING = 9;
    public static final int STOP_SUCCESSFUL = 10;
    public static final int METADATA_UPDATE = 11;
    public static final int KILL_ENTIRE_APPLICATION = 12;
}
