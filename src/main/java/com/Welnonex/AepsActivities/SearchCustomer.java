/*
 * Collects a customer's mobile number, name, Aadhaar number, bank and biometric device for either
 * a balance inquiry or a withdrawal, then hands fingerprint capture to an external RD service app.
 * Typing a 10-character mobile number runs a customer search. If that search finds no first name,
 * regFlag becomes 2, and typing a 12-character Aadhaar number then runs customer registration. The
 * check button validates the form, sets ApiConstants.AepsService and asks the server for capture
 * options. The reply's values and the form's values are copied into ApiConstants statics, and
 * getPid launches the capture intent. onActivityResult stores the returned PID data and opens
 * BalanceInfo or Withdrawal; every network call blocks on GetResponce in a worker thread and posts
 * its UI changes through runOnUiThread.
 */
package com.Welnonex.AepsActivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.BelteTor.GetResponce;
import com.BelteTor.HomeActivity;
import com.BelteTor.R;
import com.BelteTor.SpinnerAdeptr;
import com.Utills.ApiConstants;
import com.Utills.CommonUtils;
import com.Utills.GoogleProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchCustomer extends AppCompatActivity implements View.OnClickListener {

    /**
     * The same string is sent as OperationName and read back as the key of the reply object in
     * getRdDataHash, so the request name and the reply key stay tied together.
     */
    public static final String GETRD = "getrd";
    public static final String SEARCH_CUSTOMER = "SearchCustomer";
    private EditText mobile, name, amount,adhar;
    /**
     * mCode and agent_id come from shared preferences, and LoginIp and deviceid come from the
     * system, all in initView. BankIIN and DeviceName stay null until the user picks a non-zero
     * spinner position.
     */
    private String mCode,BankIIN,DeviceName,LoginIp,agent_id,deviceid;
    private Button btn_chk_member;
    WifiManager wm;
    private LinearLayout ll_amount;
    private ImageView img_aeps;
    private Spinner spinner_device,spinner_bank;
    /**
     * Spinner position 0 of both lists is treated as "nothing chosen" by the listeners and by
     * validationCheck.
     */
    private List<String> deviceName;
    private List<String> bankName;
    /**
     * Parallel to bankName: the IIN at index i belongs to the bank name at index i, so both
     * resource arrays must keep the same order and length.
     */
    private List<String> bankiin;
    /**
     * Set in the getRd reply handler just before getPid, which restricts the capture intent to
     * this package.
     */
    private String devicePackageName;
    private RadioButton balanceInfo,withdrawal;
    private GoogleProgressDialog progressDialog;
    /**
     * 1 means the customer already has a name or was just registered. 2 means the last search
     * found no name, and only then does the Aadhaar watcher start a registration.
     */
    private int regFlag = 1;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_customer);
        getSupportActionBar().hide();
        System.out.println("flsdhkfsdf-1");
        initView();
    }


    @SuppressLint("WifiManagerLeak")
    private void initView() {
        mobile = findViewById(R.id.mobile);
        name = findViewById(R.id.name);
        amount = findViewById(R.id.amount);
        ll_amount = findViewById(R.id.ll_amount);
        img_aeps = findViewById(R.id.img_aeps);
        spinner_device = findViewById(R.id.spinner_device);
        balanceInfo = findViewById(R.id.balanceInfo);
        withdrawal = findViewById(R.id.withdrawal);
        spinner_bank = findViewById(R.id.spinner_bank);
        adhar = findViewById(R.id.adhar);
        btn_chk_member = findViewById(R.id.btn_chk_member);
        progressDialog = new GoogleProgressDialog(this);
        sharedPreferences = getSharedPreferences(HomeActivity.PREFS_NAME, MODE_PRIVATE);
        // A missing preference yields an empty string, not null, so these values are always safe
        // to add to the request lists.
        mCode = sharedPreferences.getString("mcode","").toString();
        agent_id = sharedPreferences.getString("memberid","").toString();
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        img_aeps.setAnimation(a);

        // Arrays.asList returns fixed-size lists backed by the resource arrays; the code only
        // reads them.
        deviceName = Arrays.asList(getResources().getStringArray(R.array.device_list));
        SpinnerAdeptr spinnerAdeptr = new SpinnerAdeptr(this, deviceName);
        spinner_device.setAdapter(spinnerAdeptr);
        bankName = Arrays.asList(getResources().getStringArray(R.array.aeps_bank_name));
        bankiin = Arrays.asList(getResources().getStringArray(R.array.aeps_bank_iin));
        SpinnerAdeptr bankadapter = new SpinnerAdeptr(this, bankName);
        spinner_bank.setAdapter(bankadapter);

        spinner_device.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing position 0 leaves the earlier DeviceName in place. Any other position
                // stores the selected label with "_PROTOBUF" appended, which getRdDataHash sends
                // as Device.
                if(i!=0){
                    DeviceName = spinner_device.getSelectedItem()+"_PROTOBUF";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i!=0){
                    // The IIN is taken by position, not by label, so it depends on bankiin lining
                    // up with bankName.
                    BankIIN = bankiin.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_chk_member.setOnClickListener(this);

        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The search fires on every change that leaves exactly 10 characters. Retyping one
                // digit of a full number therefore searches again, while 9 or 11 characters never
                // search.
                if (mobile.getText().toString().length() ==10) {
                    searchCustomer();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        adhar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Registration needs both a 12-character Aadhaar and regFlag 2. A registration
                // the server accepts sets regFlag back to 1, so later edits send no other.
                if (adhar.getText().toString().length() ==12 && regFlag ==2) {
                    registeration();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        balanceInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
              // Each radio listener acts only when its button becomes checked. Balance info hides
              // the amount row and withdrawal shows it.
              if (b){
                  ll_amount.setVisibility(View.GONE);
              }
            }
        });
        withdrawal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    ll_amount.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_chk_member) {
            // Only the check button is routed here, since initView registers this listener on no
            // other view.
            validationCheck();
        }
    }


    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first failure only. The request
     * goes out only when every check passes. If neither radio button is checked, nothing happens
     * at all.
     */
    private void validationCheck(){
        if(balanceInfo.isChecked()){
            // The service name is set before validation, so it changes even when a later check
            // fails. onActivityResult reads it to choose the next screen.
            ApiConstants.AepsService = "BALANCEINFO";
            if (TextUtils.isEmpty(mobile.getText().toString())) {
                Toast.makeText(this, "Please enter Mobile number", Toast.LENGTH_SHORT).show();
            }  else if (TextUtils.isEmpty(name.getText().toString())) {
                Toast.makeText(this, "Please enter Name", Toast.LENGTH_SHORT).show();

            }else if (TextUtils.isEmpty(adhar.getText().toString())) {
                Toast.makeText(this, "Please enter Aadhaar Card Number", Toast.LENGTH_SHORT).show();

            }
            else if (spinner_bank.getSelectedItemPosition()==0) {
                Toast.makeText(this, "Please Select Bank", Toast.LENGTH_SHORT).show();

            } else if (spinner_device.getSelectedItemPosition()==0) {
                Toast.makeText(this, "Please Select Device", Toast.LENGTH_SHORT).show();

            } else{
                getRdDataHash();
            }

        }else if(withdrawal.isChecked()){
            ApiConstants.AepsService = "WITHDRAWAL";
            if (TextUtils.isEmpty(mobile.getText().toString())) {
                Toast.makeText(this, "Please enter Mobile number", Toast.LENGTH_SHORT).show();
            }  else if (TextUtils.isEmpty(name.getText().toString())) {
                Toast.makeText(this, "Please enter Name", Toast.LENGTH_SHORT).show();

            }else if (TextUtils.isEmpty(adhar.getText().toString())) {
                Toast.makeText(this, "Please enter Aadhaar Card Number", Toast.LENGTH_SHORT).show();

            } else if (TextUtils.isEmpty(amount.getText().toString())) {
                Toast.makeText(this, "Please Enter Amount", Toast.LENGTH_SHORT).show();

            }else if (Double.parseDouble(amount.getText().toString()) < 100) {
                Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();

            }
            else if (spinner_bank.getSelectedItemPosition()==0) {
                Toast.makeText(this, "Please Select Bank", Toast.LENGTH_SHORT).show();

            } else if (spinner_device.getSelectedItemPosition()==0) {
                Toast.makeText(this, "Please Select Device", Toast.LENGTH_SHORT).show();

            } else{
                getRdDataHash();
            }
        }
    }

    /**
     * key and data are parallel lists, so key i names value i. Both must grow in the same order,
     * or GetResponce would pair names with the wrong values.
     */
    private void searchCustomer() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrlAEPS);
        data.add("search");
        data.add(mCode);
        data.add(deviceid);
        data.add(LoginIp);
        data.add( mobile.getText().toString());
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("CUSTOMER_MOBILE");
        // execute().get() blocks until the request finishes, so the call runs on its own thread.
        // Views are touched only inside runOnUiThread.
        new Thread() {
            public void run() {
                GetResponce request = new GetResponce(SearchCustomer.this, key, data);
                try {
                    String response = request.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);
                    final JSONObject result = new JSONObject(response);
                    // The reply's raw text decides the branch. If the word "status" appears
                    // anywhere in it, the reply is treated as a status message. Otherwise it is
                    // treated as a result carrying RESP_MSG and DATA.
                    if (response.contains("status")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // nextValue parses the "search" entry only to learn its type.
                                    // An object shows its own status, an array shows the status of
                                    // its first element, and any other type shows nothing.
                                    Object json = new JSONTokener(result.getString("search")).nextValue();
                                    if (json instanceof JSONObject) {
                                        JSONObject jsonObject = result.getJSONObject("search");
                                        Toast.makeText(SearchCustomer.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                                    } else if (json instanceof JSONArray) {
                                        JSONArray jArray = result.getJSONArray("search");
                                        JSONObject jsonObject = jArray.getJSONObject(0);
                                        Toast.makeText(SearchCustomer.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = result.getJSONObject("search");
                                    Toast.makeText(SearchCustomer.this, jsonObject.getString("RESP_MSG"), Toast.LENGTH_SHORT).show();
                                    // DATA is parsed the same way. Only an object can hold a
                                    // customer; any other value clears and unlocks the name field
                                    // and sets regFlag to 2.
                                    Object object = new JSONTokener(jsonObject.getString("DATA")).nextValue();
                                    if (object instanceof JSONObject) {
                                        JSONObject object1 = jsonObject.getJSONObject("DATA");
                                        if(object1!=null){
                                            // A found customer with an empty first name is handled
                                            // like an unknown one. A non-empty name is filled in
                                            // and locked, so the later request sends the stored
                                            // name.
                                            if (!TextUtils.isEmpty(object1.getString("SEDNER_FNAME"))) {
                                                name.setText(object1.getString("SEDNER_FNAME"));
                                                name.setEnabled(false);
                                                regFlag = 1;
                                            }else {
                                                name.setText("");
                                                name.setEnabled(true);
                                                regFlag = 2;
                                            }
                                            CommonUtils.hideSoftKeyboard(SearchCustomer.this);
                                        }

                                    }else {
                                        name.setText("");
                                        name.setEnabled(true);
                                        regFlag = 2;

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    failed(e);
                } catch (ExecutionException e) {
                    failed(e);
                } catch (JSONException e) {
                    failed(e);
                } catch (Exception e) {
                    failed(e);
                }
            }
        }.start();
    }


    /**
     * Sends eight key/value pairs, including the agent id and the chosen device string. On a
     * result reply it starts fingerprint capture through getPid. The device id here is
     * ApiConstants.deviceid, while searchCustomer sends the local ANDROID_ID.
     */
    private void getRdDataHash() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrlAEPS);
        data.add(GETRD);
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(LoginIp);
        data.add(agent_id);
        data.add( mobile.getText().toString());
        data.add(DeviceName);
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("Agentd_id");
        key.add("CUSTOMER_MOBILE");
        key.add("Device");
        new Thread() {
            public void run() {
                GetResponce request = new GetResponce(SearchCustomer.this, key, data);
                try {
                    String response = request.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);
                    final JSONObject result = new JSONObject(response);
                    // Same branching as in searchCustomer: a reply containing "status" only shows
                    // a toast, and any other reply goes on to capture.
                    if (response.contains("status")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Object json = new JSONTokener(result.getString(GETRD)).nextValue();
                                    if (json instanceof JSONObject) {
                                        JSONObject jsonObject = result.getJSONObject(GETRD);
                                        Toast.makeText(SearchCustomer.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                                    } else if (json instanceof JSONArray) {
                                        JSONArray jArray = result.getJSONArray(GETRD);
                                        JSONObject jsonObject = jArray.getJSONObject(0);
                                        Toast.makeText(SearchCustomer.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = result.getJSONObject(GETRD);
                                    Toast.makeText(SearchCustomer.this, jsonObject.getString("RESP_MSG"), Toast.LENGTH_SHORT).show();
                                    JSONObject object1 = jsonObject.getJSONObject("DATA");
                                        if(object1!=null){
                                            // pidOpt from the reply is passed unchanged to the
                                            // capture app when the first device type is chosen.
                                            // getString throws JSONException if the key is absent,
                                            // and the catch below then skips the capture.
                                            String pidopt = object1.getString("pidOpt");
                                            // These statics are filled before capture starts, so
                                            // they hold this request's form values when
                                            // onActivityResult opens the next screen. BankIIN is
                                            // null if no bank was ever picked.
                                            ApiConstants.Aadhar = adhar.getText().toString();
                                            ApiConstants.mobile = mobile.getText().toString();
                                            ApiConstants.AgentName = name.getText().toString();
                                            ApiConstants.amount = amount.getText().toString();
                                            ApiConstants.iin = BankIIN;
                                            // Only spinner positions 1 and 2 map to an RD service
                                            // package. Any other position starts no capture,
                                            // though validationCheck already blocks position 0.
                                            if(spinner_device.getSelectedItemPosition()==1){
                                                devicePackageName = "com.mantra.rdservice";
                                                System.out.println("xxxxpkg"+devicePackageName);
                                                getPid(pidopt);
                                            }else if(spinner_device.getSelectedItemPosition()==2){
                                                devicePackageName = "com.scl.rdservice";
                                                System.out.println("xxxxpkg"+devicePackageName);
                                                // This RD service is given fixed PID options instead of the server's
                                                String pid = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"1\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/></PidOptions>";
                                                getPid(pid);
                                            }

                                        }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    failed(e);
                } catch (ExecutionException e) {
                    failed(e);
                } catch (JSONException e) {
                    failed(e);
                } catch (Exception e) {
                    failed(e);
                }
            }
        }.start();
    }

    /**
     * Registers the searched mobile number with the name the user typed. The eight keys line up
     * with the data values in the same order.
     */
    private void registeration() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrlAEPS);
        data.add("custmerreg");
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(LoginIp);
        data.add(agent_id);
        data.add( mobile.getText().toString());
        data.add(name.getText().toString());
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("Agentd_id");
        key.add("CUSTOMER_MOBILE");
        key.add("CustmerName");
        new Thread() {
            public void run() {
                GetResponce request = new GetResponce(SearchCustomer.this, key, data);
                try {
                    String response = request.execute().get().toString();
                    progressDialog.dismiss();
                    Log.d("response", response);
                    final JSONObject result = new JSONObject(response);
                    if (response.contains("status")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Object json = new JSONTokener(result.getString("custmerreg")).nextValue();
                                    if (json instanceof JSONObject) {
                                        JSONObject jsonObject = result.getJSONObject("custmerreg");
                                        Toast.makeText(SearchCustomer.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                                    } else if (json instanceof JSONArray) {
                                        JSONArray jArray = result.getJSONArray("custmerreg");
                                        JSONObject jsonObject = jArray.getJSONObject(0);
                                        Toast.makeText(SearchCustomer.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = result.getJSONObject("custmerreg");
                                    Toast.makeText(SearchCustomer.this, jsonObject.getString("RESP_MSG"), Toast.LENGTH_SHORT).show();
                                    // Any reply without "status" counts as success here. The name
                                    // field is locked and regFlag returns to 1 without RESP_MSG
                                    // being checked.
                                    name.setEnabled(false);
                                    regFlag = 1;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (InterruptedException e) {
                    failed(e);
                } catch (ExecutionException e) {
                    failed(e);
                } catch (JSONException e) {
                    failed(e);
                } catch (Exception e) {
                    failed(e);
                }
            }
        }.start();
    }

    /** The request failed or its reply is no JSON: closes the dialog and tells the user. */
    private void failed(Exception e) {
        // Called from the worker threads. The dialog is dismissed directly, and the toast is
        // posted to the UI thread because a toast needs it.
        e.printStackTrace();
        progressDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SearchCustomer.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A null pidopt starts nothing. setPackage limits the intent to the chosen RD service app. If
     * that app is not installed, startActivityForResult throws and the user is asked to install it.
     */
    private void getPid(String pidopt) {
        if (pidopt != null) {
            try {
                Log.e("PidOptions", pidopt);
                Intent vIntent = new Intent();
                // The action names the standard RD service fingerprint capture. With the package
                // set, only that one app can receive the intent.
                vIntent.setPackage(devicePackageName);
                vIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                vIntent.putExtra("PID_OPTIONS", pidopt);
                // Request code 1. onActivityResult handles the result without looking at the
                // request code.
                startActivityForResult(vIntent, 1);
            } catch (Exception e) {
                Log.e("Error", e.toString());
                Toast.makeText(this, "Please install the RD service app", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Capture counts only when the app returns RESULT_OK with an intent. Cancelling or
        // returning no data shows the "not captured" message instead.
        if(resultCode==RESULT_OK && data!=null){
            ApiConstants.PidData = data.getStringExtra("PID_DATA");
            Log.d("pid", "PID data received");

            // A plain substring test on the PID XML. errCode="0" passes, while errCode="700" does
            // not, because the closing quote must follow the 0.
            if (ApiConstants.PidData.contains("errCode=\"0\"")) {
                // AepsService comes from validationCheck. Any value other than BALANCEINFO,
                // compared without regard to case, opens Withdrawal.
                if(ApiConstants.AepsService.equalsIgnoreCase("BALANCEINFO")){
                    startActivity(new Intent(SearchCustomer.this,BalanceInfo.class));
                }else{
                    startActivity(new Intent(SearchCustomer.this,Withdrawal.class));

                }

            } else {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }

        }else{
            Toast.makeText(this, getString(R.string.not_fingerprint_captured), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button behaves like back. The method returns true for every item, so no menu item
        // is passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
