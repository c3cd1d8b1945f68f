/*
 * Exposes comScore analytics to JavaScript as a React Native module. init validates the options
 * map and turns its string-typed persistent labels into a Java map. It then registers a publisher
 * client with the Analytics configuration, optionally sets the application name, and starts
 * Analytics with the React application context. onEnterForeground and onExitForeground pass app
 * lifecycle changes to Analytics. Inside their try blocks the bridge methods resolve the promise
 * with null on success and reject it with the caught exception.
 */
package com.evvinex.comscore;

import android.util.Log;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.HashMap;
import java.util.Map;

public class ComscoreModule extends ReactContextBaseJavaModule {

    /**
     * Kept so init can hand the application context to Analytics.start.
     */
    private final ReactApplicationContext reactContext;

    public ComscoreModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void init(ReadableMap options, Promise promise) {
        // comScoreId is required: a null or empty value rejects the promise before any Analytics
        // call, so {comScoreId: ""} rejects with "comScoreId id is empty".
        String comscoreId = options.getString("comScoreId");

        // The empty default means a missing key skips setApplicationName later.
        String comScoreAppName = "";
        if (options.hasKey("comScoreAppName")) {
            comScoreAppName = options.getString("comScoreAppName");
        }

        // Null stands for no labels, and getPersistentLabels then returns an empty map.
        ReadableMap persistentLabels = null;
        if (options.hasKey("persistentLabels")) {
            persistentLabels = options.getMap("persistentLabels");
        }

        if (comscoreId == null || comscoreId.isEmpty()) {
            promise.reject(new Exception("comScoreId id is empty"));
            return;
        }

        // Read but not used by the publisher configuration
        options.getString("comScorePublisherSecret");

        Log.d(this.getName(), "comScoreId: " + comscoreId);

        try {
            // The client and application name are configured before Analytics.start, so they are
            // in place when tracking begins.
            PublisherConfiguration publisherConfiguration = new PublisherConfiguration.Builder()
                    .publisherId(comscoreId)
                    .persistentLabels(getPersistentLabels(persistentLabels))
                    .build();

            Analytics.getConfiguration().addClient(publisherConfiguration);

            if(comScoreAppName != null && !comScoreAppName.equals("")) {
                Analytics.getConfiguration().setApplicationName(comScoreAppName);
            }

            Analytics.start(this.reactContext);
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Copies only String-typed entries, so {a: "x", b: 5, c: null} yields {a=x}. A
     * NullPointerException while iterating is printed, and the entries collected so far are
     * returned.
     */
    private Map<String, String> getPersistentLabels(ReadableMap persistentLabels) {
        Map<String, String> finalPersistentLabels = new HashMap<>();

        if(persistentLabels != null) {
            try {
                ReadableMapKeySetIterator iterator = persistentLabels.keySetIterator();

                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();

                    ReadableType type = persistentLabels.getType(key);

                    // Numbers, booleans, nested maps and arrays are dropped rather than converted
                    // to strings.
                    if(type != ReadableType.String) {
                        continue;
                    }

                    if (!persistentLabels.isNull(key)) {
                        String value = persistentLabels.getString(key);
                        finalPersistentLabels.put(key, value);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return finalPersistentLabels;
    }

    @ReactMethod
    public void onEnterForeground(Promise promise) {
        try {
            Analytics.notifyEnterForeground();

            Log.d(getName(), "enter foreground");

            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void onExitForeground(Promise promise) {
        try {
            Analytics.notifyExitForeground();

            Log.d(getName(), "exit foreground");

            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this name, and the log calls above also use it as
        // their tag.
        return "Comscore";
    }
}
