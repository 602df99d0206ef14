/*
 * Runs as its own thread. It builds a form of url, OperationName mpos, memberid, type and json,
 * sends it through GetResponce, waits for the body, and then posts the outcome to the main looper.
 * The listener receives the body with status true, or, if waiting fails, a null body with status
 * false and the exception text.
 */
package com.WebServices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.BelteTor.GetResponce;
import com.BelteTor.R;
import com.Interfaces.WebServiceResponseEvents;

import java.util.ArrayList;

/**
 * Posts a card transaction's JSON to the backend's "mpos" operation and hands the reply to the
 * listener on the UI thread.
 */
public class WebServiceMpos extends Thread {
    private final Context context;
    private final String tag, json, memberid, type;
    private final WebServiceResponseEvents events;

    public WebServiceMpos(Context context, String tag, String json, String memberid, WebServiceResponseEvents events, int requestCode, String type) {
        this.context = context;
        this.tag = tag;
        this.json = json;
        this.memberid = memberid;
        this.events = events;
        this.type = type;
    }

    @Override
    public void run() {
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        data.add(context.getString(R.string.domain_name));
        data.add("mpos");
        data.add(memberid);
        data.add(type);
        data.add(json);
        key.add("url");
        key.add("OperationName");
        key.add("memberid");
        key.add("type");
        key.add("json");
        String response = null;
        String error = null;
        try {
            response = new GetResponce(context, key, data).execute().get();
        } catch (Exception e) {
            // Only failures while waiting land here. GetResponce's own failure strings, such as
            // "Connection Error", arrive as a normal result with status true.
            error = e.toString();
        }
        final String result = response;
        final String failure = error;
        // onResult always runs on the main thread, whichever thread started this one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                events.onResult(result, tag, failure == null, failure);
            }
        });
    }
}
