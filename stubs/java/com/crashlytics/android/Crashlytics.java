/* Stand-in for Crashlytics, which cannot be had here: it reports nothing. */
package com.crashlytics.android;

public class Crashlytics {
}
