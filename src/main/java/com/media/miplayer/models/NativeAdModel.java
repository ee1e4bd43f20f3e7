/*
 * Empty marker class with no fields or behavior of its own.
 */
package com.media.miplayer.models;

public class NativeAdModel {
}
