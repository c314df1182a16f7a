/*
 * Native module registered with React Native under the name FlexModule. Its one JavaScript method,
 * stopInterval, clears every pending callback and message on a main-looper handler and moves a
 * status field from 0 to 1. The activity-event callbacks it implements do nothing.
 */
package com.solberia.flex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class FlexModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    ReactContext mContext;

    @Override
    public String getName() {
        return "FlexModule";
    }

    public FlexModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    /**
     * Runs on the main looper; stopInterval drops whatever is still pending on it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    int status = 0;

    @ReactMethod()
    public void stopInterval() {
        Log.d("TAG", "stop: " + status);
        // A null token makes removeCallbacksAndMessages drop every pending callback and message.
        handler.removeCallbacksAndMessages(null);
        // status is written only here, so once it is 1 it stays 1; the log line above prints the
        // value held before this call.
        status = 1;
    }

    boolean isPosActive = false;

    /**
     * Activity results and new intents are accepted and ignored.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {


    }
}
