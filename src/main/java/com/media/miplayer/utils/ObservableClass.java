package com.media.miplayer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holder for the preference Observable and its Observer callback.
 */
public class ObservableClass {

    /**
     * Shared by all Observables and filled once per process. Changes to keys in this set reach the
     * observer with invalidate set to true.
     */
    private static Set<String> CONTEXT_KEYS;

    /**
     * Forwards changes of chosen preference keys to one Observer. The listener is held in a field
     * because SharedPreferences keeps registered listeners only weakly, and a local instance could
     * be collected and stop firing.
     */
    public static class Observable {
        
        /**
         * will contain the keys associated with their resource id
         */
        private final Map<String, Integer> mSubscribedKeys = new HashMap<>();
        
        /**
         * the callback
         */
        private Observer mObserver;
        
        /**
         * listens for preference changes
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                // Only keys registered through subscribe are forwarded. Changes to all other keys
                // are ignored.
                if (mSubscribedKeys.containsKey(key)) {
                    notifyChanged(mSubscribedKeys.get(key),
                            CONTEXT_KEYS.contains(key));
                }
            }
        };
        
        /**
         * Subscribe to changes of the list of preferences specified by <b>keys</b>
         *
         * @param context  the caller context
         * @param observer the callback
         * @param keys     list all of the keys you're subscribing to
         */
        public void subscribe(Context context, @NonNull Observer observer,
                              @NonNull int... keys) {
            // Context keys are set up before the listener is registered, so the listener never
            // reads a null set.
            ensureContextKeys(context);
            setSubscription(context, keys);
            // Calling subscribe again replaces both the observer and the key list.
            mObserver = observer;
            PreferenceManager.getDefaultSharedPreferences(context)
                    .registerOnSharedPreferenceChangeListener(mListener);
        }
        
        /**
         * The context must reach the same default preferences that subscribe used, or the listener
         * stays registered.
         */
        public void unsubscribe(Context context) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .unregisterOnSharedPreferenceChangeListener(mListener);
        }
        
        /**
         * adds keys to the map<br>
         * map<'the preference key string', 'the global preference resource id'>
         *
         * @param context the context
         * @param keys    a list of preference key resource ids
         */
        private void setSubscription(Context context, int[] keys) {
            // Maps each resolved key string to its resource id. Duplicate ids collapse into a
            // single entry.
            mSubscribedKeys.clear();
            for (int key : keys) {
                mSubscribedKeys.put(context.getString(key), key);
            }
        }
        
        private void notifyChanged(int key, boolean invalidate) {
            if (mObserver != null)
                mObserver.onPreferenceChanged(key, invalidate);
        }
        
        /**
         * Adds the preference keys whose change may require the application
         * resources to be recreated.
         *
         * @param context the context
         */
        @SuppressLint("UseSparseArrays")
        private void ensureContextKeys(Context context) {
            if (CONTEXT_KEYS != null)
                return;
            CONTEXT_KEYS = new HashSet<>();
            // PREF_THEME is the literal key string, and it is matched against changed keys as is.
            CONTEXT_KEYS.add(PreferenceHelper.PREF_THEME);
        }
    }

    public interface Observer {
        void onPreferenceChanged(@StringRes int key, boolean invalidateTheme);
    }

}
