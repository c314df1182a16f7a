/*
 * Copies a fixed set of string extras from each received intent into a Response and reports the
 * outcome through a registered callback. Checks run in priority order: a timeout extra wins over
 * everything, then Mifare or barcode results, then print status. Only after those do the result
 * code and RRN decide whether a filled Response or null is delivered.
 */
package com.solberia.flex.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBroadCast extends BroadcastReceiver {
    /**
     * Callback through which results leave the receiver; it is given either a filled Response or
     * null.
     */
    public interface onResponse {
        void onResponseReceive(Response responses);
    }

    /**
     * Set by the code that registers this receiver; while it is unset each callback call throws and
     * the catch below only prints the trace.
     */
    private onResponse onResponse = null;

    public void setOnResponse(onResponse onResponse) {
        this.onResponse = onResponse;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Response response = new Response();
            response.ER = intent.getStringExtra("Error");
            response.TO = intent.getStringExtra("TimeOut");
            response.SC = intent.getStringExtra("SwipeCard");
            response.BR = intent.getStringExtra("BarCodeStatus");
            response.CP = intent.getStringExtra("CheckPaper");
            response.PS = intent.getStringExtra("PrintStatus");
            response.MI = intent.getStringExtra("MifareResult");
            response.RS = intent.getStringExtra("ResponseCode");

            response.GI = intent.getStringArrayExtra("GetInfo");
            response.PO = intent.getStringArrayExtra("PositionInfo");

            // Any TimeOut extra, whatever its value, reports null and skips every other check,
            // even when a result code is also present.
            if (response.TO != null) {

                onResponse.onResponseReceive(null);
                Log.e("MyBroadCastReceiver", "** onReceive : " + response);
            } else {
                // Mifare or barcode results end handling here without calling the callback.
                if (response.MI != null || response.BR != null) {
                    //card || BarCode
                } else {
                    if (response.PS != null) {
                        // A print status, finished or not, is consumed without reporting anything.
                        if (response.PS.equals("FINISHED")) {
                            //PrintStatus
                        }
                    } else {

                        Log.e("MyBroadCastReceiver", "** onReceive : " + response);
                        // Without a result code nothing is reported. The transaction details are
                        // read once the RRN is present, and a missing RRN reports null.
                        if (response.RS != null) {
                            response._RRN = intent.getStringExtra("RRN");
                            if (response._RRN != null) {
                                response.trxType = intent.getStringExtra("TransactionType");
                                response.CN = intent.getStringExtra("CardNumber");
                                response.SN = intent.getStringExtra("SerialNumber");
                                response.TN = intent.getStringExtra("TerminalNumber");
                                response.DT = intent.getStringExtra("DateTime");

                                onResponse.onResponseReceive(response);
                            } else {
                                onResponse.onResponseReceive(null);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An exception thrown by the listener itself is also caught here and does not
            // propagate out of onReceive.
            ex.printStackTrace();
        }
    }
}
