/*
 * A logging switch: show has an empty body, so messages are dropped.
 */
package com.media.miplayer.utils;

public class Logger {
    public static final boolean IS_TESTING_MODE = false;

    public static void show(String message) {
    }


}
