/*
 * Performs an HTTP form POST on an AsyncTask background thread. key and data are parallel lists:
 * data[0] is the URL, and every later pair becomes a URL-encoded field. forMember seeds the lists
 * with the member's session fields, with() appends more, and execute() runs doInBackground;
 * callers such as Mobile and OrderPage then block on get() from their own worker threads. The
 * result is the body text, or on failure one of "exception", "Connection Error" or "Network Error
 * Try Again", so callers must expect text that is not JSON.
 */
package com.BelteTor;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts key[i]=data[i] for every i from 1 as a form to the URL in data[0] and returns the reply's
 * body, the same exchange PincodePermission.Pinvarify does.
 */
public class GetResponce extends AsyncTask<String, String, String> {
    Context ctx;
    /**
     * key.get(i) names data.get(i). Index 0 of both lists is the URL slot and is never sent as a
     * field.
     */
    List<String> key;
    List<String> data;

    public GetResponce(Context ctx, List<String> key, List<String> data) {
        this.ctx = ctx;
        this.key = key;
        this.data = data;
    }

    /**
     * A request to the backend for the logged-in member: the url, the operation, then mcode,
     * deviceid and loginip, as every member operation starts.
     */
    public static GetResponce forMember(Context ctx, String operation) {
        // The reported login IP is the Wi-Fi interface's address.
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<String> key = new ArrayList<>();
        List<String> data = new ArrayList<>();
        data.add(ctx.getString(R.string.domain_name));
        data.add(operation);
        // An mcode that was never stored is sent as an empty string, not left out.
        data.add(ctx.getSharedPreferences(ctx.getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("mcode", ""));
        data.add(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        data.add(Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()));
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        return new GetResponce(ctx, key, data);
    }

    /** Adds one more form field. */
    public GetResponce with(String name, String value) {
        // Adds to both lists together so their indices stay aligned. It returns this so calls can
        // chain, and it must be called before execute(), because doInBackground reads the lists.
        key.add(name);
        data.add(value);
        return this;
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(data.get(0));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            Uri.Builder builder = new Uri.Builder();
            // index 0 holds the URL itself, the rest are form parameters
            for (int x = 1; x < data.size(); x++) {
                builder.appendQueryParameter(key.get(x), data.get(x));
            }
            // For example, keys url, OperationName, mcode with data U, bal, M1 give
            // OperationName=bal&mcode=M1. Spaces and symbols are percent-encoded.
            String query = builder.build().getEncodedQuery();
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            connection.connect();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure while opening or writing the request returns "exception" and never reaches
            // the reply stage.
            if (connection != null) {
                connection.disconnect();
            }
            return "exception";
        }
        try {
            // Any status other than 200, including other 2xx codes, yields "Connection Error"
            // without reading the body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a body spread over several lines comes back
                    // joined into one line.
                    result.append(line);
                }
                return result.toString();
            } else {
                return "Connection Error";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "Network Error Try Again";
        } finally {
            // Runs on every path once the send has succeeded, including both early returns above.
            connection.disconnect();
        }
    }
}
