package com.BelteTor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import java.util.ArrayList;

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
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ctx.getString(R.string.domain_name));
        data.add("bal");
        data.add(ctx.getSharedPreferences(ctx.getString(R.string.sharedlogin), 0).getString("mcode", ""));
        data.add(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        data.add(Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()));
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        // get() blocks until the reply arrives, so the request waits on its own thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String response = new GetResponce(ctx, key, data).execute().get();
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
