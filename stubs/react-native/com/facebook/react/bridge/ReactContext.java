// Stand-in for React Native's class of this name: the JS bridge cannot run on a JVM, so only the members this app calls are here.
// It holds the native modules that the packages created, and hands getJSModule the JS modules that the JS side set.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReactContext extends ContextWrapper {
    final Map<Class<?>, NativeModule> nativeModules = new ConcurrentHashMap<>();
    private final Map<Class<?>, JavaScriptModule> jsModules = new ConcurrentHashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        return moduleInterface.cast(nativeModules.get(moduleInterface));
    }

    public <T extends JavaScriptModule> void setJSModule(Class<T> jsInterface, T module) {
        jsModules.put(jsInterface, module);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(jsModules.get(jsInterface));
    }
}
