/*
 * Builds the module through its package on a Robolectric application context, fills init options
 * from JVM system properties, then calls init, onEnterForeground and onExitForeground in that
 * order. Each call's promise outcome is printed to standard output.
 */
package com.evvinex.comscore;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Does React Native's part for the module, with Robolectric for the device; it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class ComscoreExample {

    @Test
    public void run() {
        // Sends Android log calls to standard output, so SDK logging appears beside the printed
        // outcomes.
        ShadowLog.stream = System.out;
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // If no returned module is named "Comscore", this stays null and the init call below
        // throws NullPointerException.
        ComscoreModule module = null;
        for (NativeModule nativeModule : new ComscorePackage().createNativeModules(context)) {
            if (nativeModule.getName().equals("Comscore")) {
                module = (ComscoreModule) nativeModule;
            }
        }

        JavaOnlyMap options = new JavaOnlyMap();
        // Only properties that are set become options; for example, -DcomScoreId=1234 alone gives
        // comScoreId "1234" and no app name.
        for (String key : new String[] {"comScoreId", "comScoreAppName"}) {
            if (System.getProperty(key) != null) {
                options.putString(key, System.getProperty(key));
            }
        }
        if (System.getProperty("persistentLabels") != null) {
            JavaOnlyMap labels = new JavaOnlyMap();
            // Pairs are comma-separated key=value. The split limit 2 keeps later equals signs in
            // the value, so "a=b=c" maps a to "b=c". A pair without '=' makes keyValue[1] throw.
            for (String pair : System.getProperty("persistentLabels").split(",")) {
                String[] keyValue = pair.split("=", 2);
                labels.putString(keyValue[0], keyValue[1]);
            }
            options.putMap("persistentLabels", labels);
        }

        module.init(options, outcome("init"));
        module.onEnterForeground(outcome("onEnterForeground"));
        module.onExitForeground(outcome("onExitForeground"));
    }

    private static Promise outcome(String call) {
        // Resolve prints the call name whatever value it gets. Rejections through the
        // four-argument overload print the throwable's message.
        return new PromiseImpl(args -> System.out.println(call + ": resolved"), null) {
            @Override
            public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
                System.out.println(call + ": rejected: " + throwable.getMessage());
            }
        };
    }
}
