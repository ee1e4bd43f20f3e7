package com.media.miplayer.models;

/**
 * Placeholder list item that marks where a native ad is shown.
 */
public class NativeAdTempModel {
}
