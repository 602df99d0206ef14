package com.BelteTor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

/**
 * Fetches the "bal" operation as HomeActivity.getBalance does and caches the balances in
 * LoginPrefs as "bal" and "aepsbal", the values HomeActivity shows when it starts.
 */
public class Balance {
    private final Context ctx;

    public Balance(Context ctx) {
        this.ctx = ctx;
    }

    public void onRestart() {
        // get() blocks until the reply arrives, so the request waits on its own thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String response = GetResponce.forMember(ctx, "bal").execute().get();
                    JSONObject jObj = new JSONObject(response).getJSONArray("bal").getJSONObject(0);
                    if (jObj.getString("ResponseCode").equalsIgnoreCase("1")) {
                        SharedPreferences.Editor editor = ctx.getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString("bal", jObj.getString("balance"));
                        editor.putString("aepsbal", jObj.getString("aepsbalance"));
                        editor.commit();
                    }
                } catch (Exception e) {
                    Log.d("Balance", e.toString());
                }
            }
        }.start();
    }
}
