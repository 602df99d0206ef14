/*
 * Gates entry to HomeActivity behind a transaction PIN, either checking it against a stored copy
 * or confirming it with a server login. On creation, if the PIN preferences file already holds
 * "editTextPin", the home screen opens at once. Otherwise, on the button tap, a typed PIN equal to
 * the stored one unlocks without the network. If it differs, the handler fills the shared keyNew
 * and valueNew lists with a "login" request and runs Pinvarify. Pinvarify posts the pairs to the
 * URL at index 0 and parses the reply on the UI thread, storing member data and opening the home
 * screen when ResponseCode contains "1".
 */
package com.BelteTor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PincodePermission extends AppCompatActivity {
    EditText edtPin;
    Button btnPin;
    SharedPreferences pref;
    /**
     * mmID, mymcode, mymob and bal are filled from the first element of the login reply's "login"
     * array before being written to preferences.
     */
    String deviceId,mmID,mymcode,bal,mymob,deviceIp;
    Intent intent;
    /**
     * reslogin keeps the raw reply body; urlForPin is set in the click handler and reused as index
     * 0 of the follow-up request in onPostExecute.
     */
    String resOperators,reslogin,resTbank,resFbank,resCircle,urlForPin;
    /**
     * keyNew and valueNew are parallel lists: the key at index x names the value at index x, and
     * index 0 holds the endpoint URL rather than a form field. They are final so the same
     * instances are refilled on each tap and handed to Pinvarify.
     */
    final ArrayList<String> keyNew = new ArrayList<>();
    final ArrayList<String> valueNew = new ArrayList<>();
    /**
     * jsonObject first holds the whole reply, then is reassigned to the first "login" element; old
     * points to that same element.
     */
    JSONObject jsonObject=null;
    JSONObject old;
    Context ctx;
    WifiManager wifiManager;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pincode_permission);

        edtPin=(EditText) findViewById(R.id.edtPin);
        btnPin=(Button) findViewById(R.id.btnPin);
        // This file holds the PIN plus "mcode" and "memberid"; ProfileActivity's sign-out clears
        // it, which forces the network path again.
        pref = getSharedPreferences(HomeActivity.PREFS_NAME, MODE_PRIVATE);
        intent = new Intent(this, HomeActivity.class);
        CheckDetails();
        if (pref.contains("editTextPin")){

            startActivity(intent);

        }
        btnPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A PIN that is empty after trimming stops here with focus moved back to the
                // field.
                if (!validatePinCode())
                {
                    return;
                }

                // The login preferences file is written by onPostExecute; its "mob" entry, when
                // present, replaces the default mobile sent below.
                SharedPreferences loginPreferences = PincodePermission.this.getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
                final String myIp = loginPreferences.getString("devip", "").toString();
                final String myDid = loginPreferences.getString("devid", "").toString();
                final String myCode = loginPreferences.getString("mcode", "").toString();
                String pin = edtPin.getText().toString();
                // With no stored PIN the default "" never matches, because validation has already
                // rejected an empty entry; only a match skips the network.
                if (pin.equals(pref.getString("editTextPin", "")))
                {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("editTextPin",pin);
                    editor.commit();
                    Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                    return;
                }
                wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
                String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
                String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                  urlForPin = getString(R.string.domain_name);
                // Clearing stops a second tap from appending another full set of pairs, which
                // would break the index pairing Pinvarify relies on.
                if (!valueNew.isEmpty()) {
                    valueNew.clear();
                    keyNew.clear();
                }

                // The order of these values must match the keys added below, e.g. index 1 "login"
                // pairs with "OPERATIONNAME" and index 4 the PIN with "transpin".
                valueNew.add(urlForPin);
                valueNew.add("login");
                valueNew.add(loginPreferences.getString("mob", getString(R.string.login_mobile)));
                valueNew.add(getString(R.string.login_password));
                valueNew.add(pin);
                valueNew.add(android_id);
                valueNew.add(ipAddress);
                valueNew.add(getResources().getString(R.string.long_code));

                keyNew.add("url");
                keyNew.add("OPERATIONNAME");
                keyNew.add("mobile");
                keyNew.add("password");
                keyNew.add("transpin");
                keyNew.add("deviceid");
                keyNew.add("loginip");
                keyNew.add("LongCode");
                Toast.makeText(getApplicationContext(),"" + keyNew, Toast.LENGTH_SHORT).show();
                // A fresh task is needed on every tap because an AsyncTask instance can be
                // executed only once; it receives the lists themselves, not copies.
                new Pinvarify(keyNew, valueNew).execute();

            }
        });
    }
    /**
     * Returns false only when the field is blank after trimming; any earlier error marker is
     * cleared first, and no new error text is set.
     */
    private boolean validatePinCode() {
        edtPin.setError(null);

        if (edtPin.getText().toString().trim().isEmpty()) {

            requestFocus(edtPin);
            return false;
        }

        return true;
    }
    /**
     * The keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {


        if (view.requestFocus()) {

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Back asks for confirmation; on API 16 and above the positive button closes every activity in
     * this task, below that only this one, and the negative button just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Want to Quit Your Application")
                .setMessage("You can Close Your Application by pressing ok button Or click cancel to stay continue..")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        } else {
                            finish();
                        }

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }
    /**
     * Sends one form POST built from the two lists given to the constructor; the execute arguments
     * are ignored.
     */
    public class Pinvarify extends AsyncTask<String, String, String> {
        HttpURLConnection connection;
        URL url = null;
        ArrayList<String> keyNew1;
        ArrayList<String> valueNew1;

        Pinvarify(ArrayList<String> keyNew1, ArrayList<String> valueNew1) {
            this.keyNew1 = keyNew1;
            this.valueNew1 = valueNew1;

        }


        protected String doInBackground(String... strings) {
            try {
                // A malformed URL throws MalformedURLException, an IOException, so it ends in the
                // "exception" result below.
                url = new URL(valueNew1.get(0));
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);
                Uri.Builder builder = new Uri.Builder();

                // index 0 holds the URL itself, the rest are form parameters
                for (int x = 1; x < valueNew1.size(); x++) {
                    // Each pair from index 1 onward becomes an encoded parameter, e.g. keys [url,
                    // OPERATIONNAME, mobile] with values [endpoint, login, m] give the body
                    // "OPERATIONNAME=login&mobile=m".
                    builder.appendQueryParameter(keyNew1.get(x), valueNew1.get(x));

                }
                String query = builder.build().getEncodedQuery();
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The query is written as UTF-8 in the request body rather than appended to the
                // URL.
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
                if (connection != null) {
                    connection.disconnect();
                }
                // Each failure path returns a plain text marker instead of JSON, so
                // onPostExecute's JSON parse fails and only its catch branch runs.
                return "exception";
            }
            try {
                int response_code = connection.getResponseCode();
                // Only HTTP 200 reads the body, and lines are joined without separators; any other
                // status yields "Connection Error".
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());
                } else {
                    return ("Connection Error");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return ("Network Error Try Again");
            } finally {
                // Runs on every exit from this block, including after the body has been returned.
                connection.disconnect();
            }
        }

        /**
         * Runs on the UI thread. It expects {"login":[{ResponseCode, Memberid, MyCode, Mobile,
         * Balance}], "news":[...], "lastseen":[...]}; any missing key or non-JSON result throws
         * JSONException and only dismisses the dialog if one exists.
         */
        protected void onPostExecute(String result) {
            reslogin = result;
            Toast.makeText(getApplicationContext(),"bugFree"+reslogin, Toast.LENGTH_SHORT).show();
            try {
                jsonObject = new JSONObject(reslogin);
                JSONArray jsonArray = jsonObject.getJSONArray("login");
                jsonObject = jsonArray.getJSONObject(0);
                old=jsonArray.getJSONObject(0);
                // The test is a substring match, so "1" or "11" passes while "0" does nothing
                // further.
                if (jsonObject.getString("ResponseCode").contains("1")) {
                    Toast.makeText(getApplicationContext(),"regLogin"+reslogin, Toast.LENGTH_SHORT).show();
                    mmID = jsonObject.getString("Memberid");
                    mymcode = jsonObject.getString("MyCode");
                    mymob = jsonObject.getString("Mobile");
                    bal = jsonObject.getString("Balance");
                    // the other screens read the member's data from these two preference files
                    JSONObject reply = new JSONObject(reslogin);
                    // "info" keeps the whole raw reply; commit writes synchronously, so the values
                    // are stored before HomeActivity starts.
                    getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE).edit()
                            .putString("info", reslogin).putString("news", reply.getJSONArray("news").toString())
                            .putString("lastseen", reply.getJSONArray("lastseen").toString())
                            .putString("mcode", mymcode).putString("mob", mymob).putString("bal", bal)
                            .putString("Memberid", mmID).commit();
                    // Saving the typed PIN here makes the next launch skip straight to the home
                    // screen through the check in onCreate.
                    getSharedPreferences(HomeActivity.PREFS_NAME, MODE_PRIVATE).edit()
                            .putString("mcode", mymcode).putString("memberid", mmID)
                            .putString("editTextPin", edtPin.getText().toString()).commit();
                    // The lists are refilled for an "optrs" request, again keeping keys and values
                    // aligned by index with the URL at index 0.
                    valueNew.clear();
                    keyNew.clear();
                    valueNew.add(urlForPin);
                    valueNew.add("optrs");
                    valueNew.add(old.getString("MyCode"));
                    valueNew.add(deviceId);
                    valueNew.add(deviceIp);
                    valueNew.add(getResources().getString(R.string.long_code));
                    keyNew.add("url");
                    keyNew.add("OPERATIONNAME");
                    keyNew.add("mcode");
                    keyNew.add("deviceid");
                    keyNew.add("loginip");
                    keyNew.add("LongCode");
                    Toast.makeText(getApplicationContext(),"bugFree"+keyNew, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(),HomeActivity.class));
                }

            } catch (JSONException e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        }
    }
    private void CheckDetails() {

    }
}
