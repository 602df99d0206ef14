/*
 * Runs an AEPS request as soon as the screen opens and shows its receipt. initView binds the
 * views, reads the merchant code and member id from shared preferences, takes the Wi-Fi IP and the
 * Android ID, then calls balanceinfo. balanceinfo builds parallel key and value lists, lets a
 * subclass append fields through addFields and, on a worker thread, waits for GetResponce's reply.
 * The JSON reply is read under the key named by operation: it either shows a status toast or fills
 * the receipt views from its DATA object. Every thrown failure of the request ends in failed.
 */
package com.Welnonex.AepsActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.BelteTor.GetResponce;
import com.BelteTor.HomeActivity;
import com.BelteTor.R;
import com.Utills.ApiConstants;
import com.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BalanceInfo extends AppCompatActivity implements View.OnClickListener {
    private GoogleProgressDialog progressDialog;
    private WifiManager wm;
    private SharedPreferences sharedPreferences;
    /**
     * LoginIp, mCode, deviceid and agent_id are filled once in initView and sent as request values
     * in balanceinfo.
     */
    private String LoginIp;
    private String mCode;
    private String deviceid;
    private String agent_id;
    private TextView date,orderId,status,agent,mobile,amount,rrn,stan,remarks;
    private Button ok;
    public static final String BALANCE="balance";
    /** The AEPS operation this screen sends; Withdrawal sends its own with the same receipt. */
    protected String operation = "balinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_info);
        initView();

    }


    @SuppressLint("WifiManagerLeak")
    private void initView() {
        date=(TextView)findViewById(R.id.date);
        orderId=(TextView)findViewById(R.id.orderId);
        status=(TextView)findViewById(R.id.status);
        agent=(TextView)findViewById(R.id.agent);
        mobile=(TextView)findViewById(R.id.mobile);
        rrn=(TextView)findViewById(R.id.rrn);
        stan=(TextView)findViewById(R.id.stan);
        amount=(TextView)findViewById(R.id.amount);
        remarks=(TextView)findViewById(R.id.remarks);
        ok=(Button)findViewById(R.id.ok);
        ok.setOnClickListener(this);
        progressDialog=new GoogleProgressDialog(this);
        sharedPreferences = getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);
        // A missing preference is sent as an empty string rather than stopping the request.
        mCode= sharedPreferences.getString("mcode", "").toString();
        agent_id= sharedPreferences.getString("memberid", "").toString();
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        deviceid= Settings.Secure.getString(BalanceInfo.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The request starts straight away, with no user action.
        balanceinfo();
    }
    /**
     * Escapes a string for use inside a JSON string literal; null or empty input returns "".
     */
    public static String cleanForJSON(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }

        int sz = value.length();
        // The extra 4 only sizes the first buffer; the builder grows as escapes are added.
        StringBuilder sb = new StringBuilder(sz + 4);
        char ch;

        for (int i = 0; i < sz; i++) {
            ch = value.charAt(i);

            switch (ch) {
                case '"':
                case '\\':
                // Quote, backslash and slash each get a leading backslash, so a"b becomes a\"b.
                case '/':
                    sb.append('\\');
                    sb.append(ch);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (ch < ' ') {
                        String hexCode = "000" + String.format("%X", (int) ch);
                        sb.append("\\u" + hexCode.substring(hexCode.length() - 4));
                    } else {
                        sb.append(ch);
                    }
            }
        }

        return sb.toString();
    }
    /**
     * key.get(i) names data.get(i), so both lists must be added to in the same order and by the
     * same count, addFields included.
     */
    private void balanceinfo() {
        // The dialog is closed on the worker thread once the reply is in, or in failed.
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        // The biometric data is escaped with cleanForJSON before it joins the request values.
        String pid = cleanForJSON(ApiConstants.PidData);
        Log.d("pidx", "PID data ready");
        Toast.makeText(this, mCode+"-"+deviceid+"-"+LoginIp, Toast.LENGTH_LONG).show();
        data.add(ApiConstants.BaseUrlAEPS);
        data.add(operation);
        data.add(mCode);
        data.add(deviceid);
        data.add(LoginIp);
        data.add(agent_id);
        data.add(ApiConstants.iin);
        data.add(ApiConstants.Aadhar);
        data.add(ApiConstants.mobile);
        data.add(pid);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("Agentd_id");
        key.add("IIN");
        key.add("AadharNumber");
        key.add("mobileNumber");
        key.add("BiometricData");
        // Subclass fields come after BiometricData, as the last entries of both lists.
        addFields(key, data);
        // get() waits for the reply, so the wait runs on its own thread to keep the UI thread
        // free.
        Thread commThread = new Thread() {
            public void run() {
                GetResponce request = new GetResponce(BalanceInfo.this, key, data);
                try {
                    // A null result makes toString throw, which the final catch hands to failed.
                    String responce = request.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", responce);
                    // The reply is parsed before branching, so text that is not JSON ends in
                    // failed through JSONException.
                    final JSONObject result = new JSONObject(responce);
                    // The test runs on the raw text and is case-sensitive: the receipt's "Status"
                    // field alone does not match, but "status" anywhere, even inside a value,
                    // does.
                    if (responce.contains("status")) {
                        runOnUiThread(new Runnable() {

                            public void run() {

                                try {
                                    // The value is read as text and tokenized again to tell an
                                    // object from an array; any other value shows nothing.
                                    Object json = new JSONTokener(result.getString(operation)).nextValue();
                                    if (json instanceof JSONObject) {
                                        final JSONObject jsonObject = result.getJSONObject(operation);
                                        Toast.makeText(BalanceInfo.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                                    } else if (json instanceof JSONArray) {
                                        // For an array only the first element's status is shown.
                                        final JSONObject jsonObject = result.getJSONArray(operation).getJSONObject(0);
                                        Toast.makeText(BalanceInfo.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // Parse errors here are only printed; the dialog is already
                                    // closed and the user sees no message.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                            // getJSONObject throws when the key is missing, so a reply without it
                            // lands in the catch below.
                            final JSONObject jsonObject = result.getJSONObject(operation);
                                Toast.makeText(BalanceInfo.this, jsonObject.getString("RESP_MSG"), Toast.LENGTH_SHORT).show();
                                final JSONObject jsonData=jsonObject.getJSONObject("DATA");
                                if(jsonData!=null)
                                {
                                    date.setText(jsonData.getString("txnDate"));
                                    orderId.setText(jsonData.getString("RetailerTxnId"));
                                    agent.setText(ApiConstants.AgentName);
                                    mobile.setText(ApiConstants.mobile);
                                    amount.setText(jsonData.getString("BalanceAmountActual"));
                                    rrn.setText(jsonData.getString("RRN"));
                                    stan.setText(jsonData.getString("STAN"));
                                    remarks.setText(jsonObject.getString("RESP_MSG"));
                                    // Status is set only when the reply's Status is "2"; any other
                                    // value leaves the layout's text.
                                    if(jsonData.getString("Status").equalsIgnoreCase("2"))
                                        status.setText("Success");

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (InterruptedException e) {
                    // Every catch goes to failed, so the dialog is closed and the user told
                    // whichever step threw.
                    failed(e);
                } catch (ExecutionException e) {
                    failed(e);
                } catch (JSONException e) {
                    failed(e);
                } catch (Exception e) {
                    failed(e);
                }
            }
        };
        commThread.start();
    }

    /** The request failed or its reply is no JSON: closes the dialog and tells the user. */
    private void failed(Exception e) {
        // Called from the worker thread, so the toast is posted with runOnUiThread.
        e.printStackTrace();
        progressDialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BalanceInfo.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Adds the fields an operation needs beyond the balance enquiry's. */
    protected void addFields(ArrayList<String> key, ArrayList<String> data) {
    }

    @Override
    public void onClick(View v) {
        // Only the ok button is given this listener.
        int id=v.getId();
        if(id==R.id.ok)
        {
            onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so any item counts as handled, not only home.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
