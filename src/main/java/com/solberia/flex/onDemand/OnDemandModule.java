/*
 * Exposes the on-demand offer feature to JavaScript through the React Native bridge. It starts and
 * stops the polling service, returns the offer, canceled and capacity snapshots held by the shared
 * OnDemandOfferList as JSON strings under a "body" key, and lets the script drop a single offer.
 * After each poll, the service calls its static senders to push the same snapshots as device
 * events. Both paths therefore read one singleton store.
 */
package com.solberia.flex.onDemand;

import android.util.Log;

import com.solberia.flex.ServiceUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONException;

public class OnDemandModule extends ReactContextBaseJavaModule {

    private String TAG = "OnDemandModule";
    ReactContext mContext;

    private static final String BODY_KEY = "body";

    /**
     * Shared by every module instance and by the service's network callback. It starts as the
     * empty string, and a JSON array serializes to at least "[]", so the first offer event always
     * passes the duplicate check below.
     */
    private static String lastPublishedData = "";

    public OnDemandModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "OnDemandModule";
    }

    @ReactMethod
    public void startService(Integer interval, String url, ReadableMap headers) {
        // The map becomes a JSON string for the intent. When headers are null or conversion fails,
        // the empty string is passed instead; the service cannot parse it, so requests then go out
        // without headers.
        String headersJsonString = "";
        if (headers != null) {
            try {
                headersJsonString = ServiceUtils.convertMapToJson(headers).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Has no effect while the service is already running, so a new interval, url or headers
        // take hold only after stopService.
        OnDemandService.start(mContext, interval, url, headersJsonString);
    }

    @ReactMethod
    public void stopService() {
        // Both stored lists are emptied and persisted before the service stops. The capacity
        // object returned by getInform is left as it is.
        OnDemandOfferList.getInstance(mContext).clear();
        OnDemandService.stop(mContext);
    }

    @ReactMethod
    public void getLatestData(Promise promise) {
        WritableMap response = Arguments.createMap();
        response.putString(BODY_KEY, OnDemandOfferList.getInstance(mContext).getData());
        promise.resolve(response);
    }

    @ReactMethod
    public void getLatestCanceled(Promise promise) {
        WritableMap response = Arguments.createMap();
        response.putString(BODY_KEY, OnDemandOfferList.getInstance(mContext).getCanceled());
        promise.resolve(response);
    }

    @ReactMethod
    public void getInform(Promise promise) {
        WritableMap response = Arguments.createMap();
        response.putString(BODY_KEY, OnDemandOfferList.getInstance(mContext).getInform());
        promise.resolve(response);
    }

    @ReactMethod
    public void isServiceRunning(Promise promise) {
        // Resolves with a plain boolean from the running-services scan, not with a map like the
        // getters above.
        promise.resolve(OnDemandService.checkServiceRunning(mContext));
    }

    @ReactMethod
    public void cancelOffer(int offerId) {
        OnDemandOfferList.getInstance(mContext).cancel(offerId);
        // The event goes out only when the serialized list differs from the last one this class
        // emitted.
        sendOfferListUpdateEvent(mContext);
    }

    public static void sendOfferListUpdateEvent(ReactContext reactContext) {
        // check react context
        if (reactContext == null) {
            return;
        }
        // build event data
        WritableMap data = Arguments.createMap();
        data.putString(BODY_KEY, OnDemandOfferList.getInstance(reactContext.getApplicationContext()).getData());

        // prevent duplicate update:
        if (lastPublishedData.equals(data.getString(BODY_KEY))) {
            Log.e("TAG", "sendOfferListUpdateEvent: reject");
            return;
        }
        lastPublishedData = data.getString(BODY_KEY);

        // send event
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (emitter == null) {
            return;
        }
        emitter.emit("OnDemand-DataUpdate", data);
    }

    /**
     * Unlike the offer event, this one has no duplicate check. It fires after every poll that
     * reaches it, even when the canceled list is unchanged.
     */
    public static void sendCanceledListUpdateEvent(ReactContext reactContext) {
        // check react context
        if (reactContext == null) {
            return;
        }

        WritableMap data = Arguments.createMap();
        data.putString(BODY_KEY, OnDemandOfferList.getInstance(reactContext.getApplicationContext()).getCanceled());

        // send event
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (emitter == null) {
            return;
        }
        emitter.emit("OnDemand-CanceledUpdate", data);
    }

    /**
     * The service calls this only when the latest poll's first item was of type inform.
     */
    public static void sendInformCapacity(ReactContext reactContext) {
        // check react context
        if (reactContext == null) {
            return;
        }

        WritableMap data = Arguments.createMap();
        data.putString(BODY_KEY, OnDemandOfferList.getInstance(reactContext.getApplicationContext()).getInform());

        // send event
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (emitter == null) {
            return;
        }
        emitter.emit("OnDemand-InformUpdate", data);
    }
}
