/*
 * Shows a data card recharge form, fetches the operator list when it opens and hands a validated
 * request to OrderPage. initView binds the views, reads the saved mcode, device id and Wi-Fi IP,
 * then calls getOperators, which posts them on a background thread and fills the static
 * operatorlist on the UI thread with entries whose ServiceTypeID is 3. The chosen operator lives
 * in the static operatorName and operatorCode, which onResume shows and onBackPressed clears.
 * Tapping recharge checks the card number, operator and amount in turn before starting OrderPage.
 */
package com.BelteTor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Welnonex.SelectOperatorDataCardActivity;
import com.BeanClasses.OperatorBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCard extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
   private LinearLayout ll_operator,ll_main;
   private ImageView Img_contact,img_operator;
   private AppCompatButton btn_recharge;
   private TextView operator_text;
    private EditText dataCardNumber,amount;
   /**
    * Static, so the selection outlives this activity instance and can be read or set from outside
    * it; onBackPressed resets operatorCode so a later screen starts with no operator chosen.
    */
   public static String operatorName=null,operatorCode;
    private Context ctx=this;
    private ListView recentrecharge;
    private RelativeLayout layRecent;
    SharedPreferences.Editor editor;
    private WifiManager wm;
    private String mcode,devip,deviceid;
    /**
     * Static operator list; initView swaps in a new empty list on every create, so entries from an
     * earlier instance are dropped before the fetch refills it.
     */
    public static List<OperatorBean> operatorlist;
    private SharedPreferences sharedPreferences;
    String servicetype;
    String membertype;

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.activity_data);
        initView();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Data Card");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint("WifiManagerLeak")
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        dataCardNumber = (EditText) findViewById(R.id.dataCardNumber);
        Img_contact = (ImageView) findViewById(R.id.Img_contact);
        operator_text = (TextView) findViewById(R.id.operator_text);
        img_operator = (ImageView) findViewById(R.id.img_operator);
        ll_operator = (LinearLayout) findViewById(R.id.ll_operator);
        btn_recharge = (AppCompatButton) findViewById(R.id.btn_recharge);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        recentrecharge = (ListView) findViewById(R.id.recentrecharge);
        layRecent = (RelativeLayout) findViewById(R.id.layRecent);
        amount = (EditText) findViewById(R.id.amount);
        ll_operator.setOnClickListener(this);
        operator_text.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        operatorlist = new ArrayList<>();
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // getIpAddress returns the Wi-Fi IPv4 address as an int, and formatIpAddress turns it into
        // dotted text that is sent as loginip.
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        deviceid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        sharedPreferences = this.getSharedPreferences(this.getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Falls back to an empty string when no mcode has been saved under the login preferences.
        mcode = sharedPreferences.getString("mcode", "").toString();
        // Service type 3 is both the filter applied to fetched operators and the value forwarded
        // to OrderPage.
        servicetype = "3";
        // Must come last: getOperators copies mcode, deviceid and devip into the request at call
        // time, so they have to be read first.
        getOperators();

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.operator_text:
            case R.id.ll_operator:
                // The operator row and its label open the same selection screen; control returns
                // through onResume, which shows the chosen name.
                startActivity(new Intent(this,SelectOperatorDataCardActivity.class));
                break;
            case R.id.btn_recharge:
                // The card number must be 7 to 12 characters inclusive, e.g. a 5-digit entry falls
                // to the else branch and shows "Enter card Number".
                if (dataCardNumber.getText().length() >= 7  &&(dataCardNumber.getText().length() <= 12)) {
                    // A null code and an empty code both count as no operator chosen and give the
                    // same "Select Operator" message.
                    if (operatorCode != null) {
                        if (operatorCode.compareTo("") != 0) {
                            if ((amount.getText().length() != 0) && !amount.getText().toString().equals("")) {
                                try {
                                    // Promo fields are fixed at zero and payamt equals amount, so
                                    // the order page receives the entered amount with no discount.
                                    Intent intent = new Intent(ctx, OrderPage.class);
                                    intent.putExtra("cat","datacard");
                                    intent.putExtra("datacard", "mob");
                                    intent.putExtra("number", dataCardNumber.getText().toString());
                                    intent.putExtra("papply", "N");
                                    intent.putExtra("op_name", operatorName);
                                    intent.putExtra("op_code", operatorCode);
                                    intent.putExtra("promoCode", "0");
                                    intent.putExtra("promoamt", "0");
                                    intent.putExtra("servicetype", servicetype);
                                    intent.putExtra("promotype", "0");
                                    intent.putExtra("service_name", "Datacard");
                                    intent.putExtra("amount", amount.getText().toString());
                                    intent.putExtra("promomessage", "");
                                    intent.putExtra("payamt", amount.getText().toString());

                                    startActivity(intent);
                                } catch (Exception e) {

                                    Toast.makeText(ctx, "request Failed", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(ctx, "Enter Amount", Toast.LENGTH_SHORT).show();
                                amount.setFocusable(true);
                            }
                        } else {
                            Toast.makeText(ctx, "Select Operator", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(ctx, "Select Operator", Toast.LENGTH_SHORT).show();
                    }
                }
                 else {
                    Toast.makeText(ctx, "Enter card Number", Toast.LENGTH_SHORT).show();
                    dataCardNumber.setFocusable(true);
                }
        }
    }

    @SuppressLint("LongLogTag")
    private void getOperators() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);
        // key and data are parallel lists: the entry at each index of key names the value at the
        // same index of data, e.g. "OperationName" pairs with "optrs", so both must be added in
        // the same order.
        final List<String> key=new ArrayList<String>();
        final List<String> data=new ArrayList<String>();
        String domainName=getString(R.string.domain_name);
        data.add(domainName);
        data.add("optrs");
        data.add(mcode);
        data.add(deviceid);
        data.add(devip);
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");

        Log.d("params get operators and circle",domainName+"....optrs..."+mcode+"..."+deviceid+"..."+devip);
        // The network call runs on a separate thread so that waiting for the response does not
        // block the UI thread.
        new Thread(){
            public void run() {
                GetResponce request=new GetResponce(DataCard.this, key, data);
                try {
                    // get() waits on this background thread until the request's result is ready;
                    // the result is then turned into a string and parsed as JSON.
                    String s=request.execute().get().toString();
                    Log.d("response",s);
                    JSONObject jobj=new JSONObject(s);
                    // If the response has no "optrs" array, getJSONArray throws, the JSONException
                    // handler logs it and operatorlist stays empty.
                    final JSONArray optrs=jobj.getJSONArray("optrs");
                    // keep only data card operators (service type 3)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Runs on the UI thread, so operatorlist is only changed there; a bad
                            // entry throws inside the inner try and only that entry is skipped
                            // while the loop continues.
                            for(int i=0;i<optrs.length();i++){
                                JSONObject obj;
                                try {
                                    obj= optrs.getJSONObject(i);
                                    if(obj.getString("ServiceTypeID").equalsIgnoreCase("3")){
                                        // OperatorCode, OperatorName, ServiceTypeID and opcname
                                        // must all be present; a missing one skips the entry.
                                        OperatorBean operatorBean=new OperatorBean(obj.getString("OperatorCode"),obj.getString("OperatorName"),obj.getString("ServiceTypeID"),obj.getString("opcname"));
                                        operatorlist.add(operatorBean);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                        }
                    }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    // The dialog is not cancelable by the user, so it closes here on every outcome.
                    pd.cancel();
                }
            }
        }.start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the name only once a code is set, so the label keeps its layout text until an
        // operator has been chosen.
        if(operatorCode!=null){
            operator_text.setText(operatorName);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, clearing only the code; operatorName keeps its old
        // value, but onResume will not show it while the code is null.
        operatorCode=null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // The toolbar home arrow goes through onBackPressed so that it also clears the
                // operator selection.
                onBackPressed();
                break;
        }
        // Returns true for every menu item, marking the selection as handled even when it is not
        // the home item.
        return true;
    }
}
