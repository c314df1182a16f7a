// Stand-in for React Native's class of this name: the JS bridge cannot run on a JVM, so only the members this app calls are here.
// Without a JS engine, creating the context only creates the packages' native modules.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
    private final Context applicationContext;
    private final List<ReactPackage> packages;
    private volatile ReactContext currentReactContext;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        this.applicationContext = applicationContext;
        this.packages = packages;
    }

    /**
     * This runs on the caller's thread and sets the context before it returns, unlike React
     * Native, which loads it in the background.
     */
    public void createReactContextInBackground() {
        ReactApplicationContext reactContext = new ReactApplicationContext(applicationContext);
        for (ReactPackage reactPackage : packages) {
            reactContext.registerNativeModules(reactPackage.createNativeModules(reactContext));
        }
        currentReactContext = reactContext;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }
}
