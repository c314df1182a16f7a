/*
 * Keeps the on-demand state as one process-wide object: a list of open offers and a list of
 * cancellations, both persisted as JSON strings in private preferences, plus an in-memory capacity
 * object. The raw body of each poll is fed to addData, addDataCancelation and addInformCapacity in
 * turn. Every item of the body's data array is merged by id, with the later time string winning;
 * the result is then sorted newest first and written back. The bridge module reads the getters as
 * JSON text and calls cancel and clear.
 */
package com.solberia.flex.onDemand;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnDemandOfferList {

    private static OnDemandOfferList instance = null;

    /**
     * Lazily creates the single instance with the first caller's context. Context arguments passed
     * on later calls are ignored.
     */
    public static OnDemandOfferList getInstance(Context context) {
        if (instance == null) {
            instance = new OnDemandOfferList(context);
        }
        return instance;
    }

    public static final String MY_PREFS_NAME = "FLEX_ON_DEMAND_PREF";

    public static final String LIST_KEY = "LIST_KEY";
    public static final String CANCEL_KEY = "CANCEL_KEY";
    public static final String OBJECT_DATA_KEY = "data";
    public static final String ID_KEY = "id";
    public static final String TYPE_KEY = "type";
    public static final String TIME_KEY = "time";
    public static final String TYPE_NEW = "new";
    public static final String TYPE_INFORM = "inform";
    public static final String TYPE_DELETE = "cancel";
    public static final String TYPE_CATEGORY = "category";
    public static final String ON_DEMAND_RIDE_KEY = "on_demand_ride";

    private SharedPreferences preferences;

    /**
     * Holds the open offers, sorted newest first after each addData. cancel removes entries
     * without re-sorting.
     */
    private JSONArray list = new JSONArray();

    private JSONArray canceledList = new JSONArray();

    /**
     * Never written to preferences, so a new instance starts with an empty object.
     */
    private JSONObject informObj = new JSONObject();

    private OnDemandOfferList(Context context) {
        this.preferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        load();
    }

    // load offer list (and, if present, the canceled list) from preference
    private void load() {
        // The canceled list is read only when a stored offer list exists. sync always writes both
        // keys, each with at least "[]", so after any write both lists are restored. A stored
        // string that fails to parse leaves that list empty.
        String data = preferences.getString(LIST_KEY, "");
        if (data != null && !data.isEmpty()) {
            try {
                list = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String canceledData = preferences.getString(CANCEL_KEY, "");
            if (canceledData != null && !canceledData.isEmpty()) {
                try {
                    canceledList = new JSONArray(canceledData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sync() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LIST_KEY, list.toString());
        editor.putString(CANCEL_KEY, canceledList.toString());
        // apply queues the write without blocking the caller, which may be the network callback
        // thread. The getters keep reading the in-memory arrays.
        editor.apply();
    }

    public String getData() {
        return list.toString();
    }

    public String getCanceled() {
        return canceledList.toString();
    }

    public String getInform() {
        return informObj.toString();
    }

    public boolean addData(String serverData) {
        // Becomes true when any item is of type "new" or cancels a stored offer. The service uses
        // this result to decide on an alert.
        boolean newAdded = false;
        try {
            // Expects an object with a "data" array whose items each carry id, time and type. A
            // missing field or any other parse failure aborts the whole batch before list is
            // replaced, although the result may already be true.
            JSONObject response = new JSONObject(serverData);
            JSONArray newLists = (JSONArray) response.get(OBJECT_DATA_KEY);
            // Starts as an alias of list, but updateObject and removeObject return fresh arrays,
            // so list itself stays untouched until the final assignment.
            JSONArray updateList = list;
            for (int i = 0; i < newLists.length(); i++) {
                JSONObject object = newLists.getJSONObject(i);
                JSONArray updated = updateObject(updateList, object);

                // check for new offer
                String type = object.getString(TYPE_KEY);
                if (type.equals(TYPE_NEW)) {
                    newAdded = true;
                }
                // remove offer
                if (findObject(updateList, object)) {
                    updated = removeObject(updateList, object);
                    newAdded = true;
                }

                // A null from updateObject, returned after an inner parse failure, leaves the
                // running list as it was for this item.
                if (updated != null) updateList = updated;
            }
            list = getSortedList(updateList);
            sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newAdded;
    }

    private JSONArray removeObject(JSONArray list, JSONObject object) throws JSONException {
        JSONArray response = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // Ids compare with equals on the raw JSON values, so an integer 5 and a string "5" do
            // not match.
            if (!object.get(ID_KEY).equals(item.get(ID_KEY))) {
                response.put(item);
            }
        }
        return response;
    }

    private boolean findObject(JSONArray list, JSONObject object) throws JSONException {
        boolean response = false;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // True when any stored item has the incoming id and the incoming item is a cancel. The
            // stored item's own type is not checked.
            if (item.get(ID_KEY).equals(object.get(ID_KEY)) && object.get(TYPE_KEY).equals(TYPE_DELETE)) {
                response = true;
            }
        }
        return response;
    }

    public boolean addDataCancelation(String serverData) {
        // Builds the cancellation list from the same data array, and here every item must also
        // have a category field or the batch is dropped. Returns true when any item is a cancel in
        // the on_demand_ride category.
        boolean newAdded = false;
        try {
            JSONObject response = new JSONObject(serverData);
            JSONArray newLists = (JSONArray) response.get(OBJECT_DATA_KEY);
            JSONArray updateList = canceledList;
            for (int i = 0; i < newLists.length(); i++) {
                JSONObject object = newLists.getJSONObject(i);
                JSONArray updated = updateObjectCanceled(updateList, object);

                // check for new cancellation
                String type = object.getString(TYPE_KEY);
                String category = object.getString(TYPE_CATEGORY);
                if (type.equals(TYPE_DELETE) && category.equals(ON_DEMAND_RIDE_KEY)) {
                    newAdded = true;
                }

                if (updated != null) updateList = updated;
            }
            canceledList = getSortedList(updateList);
            sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newAdded;
    }

    public boolean addInformCapacity(String serverData) {
        try {
            JSONObject response = new JSONObject(serverData);
            JSONArray newInform = (JSONArray) response.get(OBJECT_DATA_KEY);
            // Only the first item of the data array is used. An empty array throws, so the method
            // returns false and leaves the stored object unchanged.
            JSONObject informCapacity = newInform.getJSONObject(0);
            // The object is stored before its type and payload are read, so a first item without a
            // payload is still kept even though the method returns false.
            this.informObj = informCapacity;
            String type = informCapacity.getString(TYPE_KEY);
            boolean isActive = informCapacity.getJSONObject("payload").getBoolean("is_active");
            // An inactive payload empties both lists and persists them, whatever the item's type.
            if(!isActive){
                clear();
            }
            return type.equalsIgnoreCase(TYPE_INFORM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void cancel(int offerId) {
        try {
            JSONArray updated = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject oldObject = list.getJSONObject(i);
                // getInt coerces a numeric string id, so "5" matches offerId 5 here, unlike the
                // equals check in removeObject.
                if (oldObject.getInt(ID_KEY) != offerId) updated.put(oldObject);
            }
            list = updated;
            sync();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray getSortedList(JSONArray list) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            objects.add(list.getJSONObject(i));
        }
        Collections.sort(objects, new JsonTimeComparator());
        // new JSONArray(Collection) wraps the sorted objects in their new order.
        return new JSONArray(objects);
    }

    /**
     * For a matching id the kept object is the stored one when the incoming time string is
     * smaller, else the incoming one. Times compare as strings, so they sort right only in a
     * fixed-width format such as "2020-01-02T10:00" versus "2020-01-02T09:00".
     */
    private JSONArray updateObject(JSONArray list, JSONObject newObject) throws JSONException {
        int objectId = newObject.getInt(ID_KEY);
        String objectTime = newObject.getString(TIME_KEY);
        try {
            JSONArray updated = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject oldObject = list.getJSONObject(i);
                if (oldObject.getInt(ID_KEY) != objectId) updated.put(oldObject);
                else {
                    String oldTime = oldObject.getString(TIME_KEY);
                    if (objectTime.compareTo(oldTime) < 0) {
                        newObject = oldObject;
                    }
                }
            }
            // Every stored entry with this id has been dropped, and at most one object, the newest
            // seen, goes back at the end. If that winner is a cancel, nothing is re-added and the
            // id leaves the list.
            String type = newObject.getString(TYPE_KEY);
            if (!type.equals(TYPE_DELETE)) updated.put(newObject);
            return updated;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private JSONArray updateObjectCanceled(JSONArray list, JSONObject newObject) throws JSONException {
        int objectId = newObject.getInt(ID_KEY);
        String objectTime = newObject.getString(TIME_KEY);
        try {
            JSONArray updated = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject oldObject = list.getJSONObject(i);
                if (oldObject.getInt(ID_KEY) != objectId) updated.put(oldObject);
                else {
                    String oldTime = oldObject.getString(TIME_KEY);
                    if (objectTime.compareTo(oldTime) < 0) {
                        newObject = oldObject;
                    }
                }
            }
            String type = newObject.getString(TYPE_KEY);
            String category = newObject.getString(TYPE_CATEGORY);
            // The reverse of updateObject: the winner is kept only when it is a cancel in the
            // on_demand_ride category. A later non-cancel item for the same id therefore removes
            // the id from this list.
            if (type.equals(TYPE_DELETE) && category.equals(ON_DEMAND_RIDE_KEY)) updated.put(newObject);
            return updated;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clear() {
        // The capacity object is not reset here.
        list = new JSONArray();
        canceledList = new JSONArray();
        sync();
    }

    public boolean isEmpty() {
        return list.length() == 0;
    }

    public boolean isEmptyCanceled() {
        return canceledList.length() == 0;
    }

    // sorts by time, newest first
    class JsonTimeComparator implements Comparator<JSONObject> {
        /**
         * An item without a time compares as the empty string. When a lacks one, both values stay
         * empty and the result is 0.
         */
        public int compare(JSONObject a, JSONObject b) {
            String A = "";
            String B = "";
            try {
                A = a.getString(TIME_KEY);
                B = b.getString(TIME_KEY);
            } catch (JSONException e) {
            }
            // Negating the String order puts larger times first: "10:00" sorts before "09:00", and
            // an empty time sorts after both.
            return -A.compareTo(B);
        }
    }
}
