/*
 * Registers the app's native modules with React Native. Each call builds a fresh FlexModule,
 * OnDemandModule and TrackerModule around the React context it is given. MainApplication's host is
 * what asks this package for them.
 */
package com.solberia.flex;

import com.solberia.flex.onDemand.OnDemandModule;
import com.solberia.flex.tracker.TrackerModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class FlexPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new FlexModule(reactContext),
                new OnDemandModule(reactContext),
                new TrackerModule(reactContext));
    }
}
