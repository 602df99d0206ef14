/*
 * Builds a mobile recharge order. onCreate reads prepost to choose service type 1 or 2, then
 * fetches the operator list on a worker thread and keeps only operators of that type.
 * operatorNames feeds the spinner with a hint at index 0, while operatorlist holds the matching
 * OperatorBean one index lower, so the two lists must always be appended together. onClick checks
 * the fields and starts either TabPagerActivity to browse plans or OrderPage with the order's
 * extras.
 */
package com.BelteTor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.BeanClasses.OperatorBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects a mobile number, a prepaid or postpaid operator (as HomeActivity stored "prepost") and
 * an amount, then hands them to OrderPage.
 */
public class Mobile extends AppCompatActivity implements View.OnClickListener {
    private EditText mobileNumber, amount;
    private Spinner spinner_operator;
    private final List<OperatorBean> operatorlist = new ArrayList<>();
    /**
     * The spinner's adapter reads this same list, so appending to it and notifying the adapter is
     * what updates the spinner.
     */
    private final List<String> operatorNames = new ArrayList<>();
    private String servicetype, serviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Anything other than exactly "postpaid", including a missing value, counts as prepaid.
        boolean postpaid = getSharedPreferences(HomeActivity.PREFS_NAME, MODE_PRIVATE).getString("prepost", "prepaid").equals("postpaid");
        servicetype = postpaid ? "2" : "1";
        serviceName = postpaid ? "Postpaid" : "Prepaid";
        getSupportActionBar().setTitle(serviceName + " Mobile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mobileNumber = (EditText) findViewById(R.id.mobileNumber);
        amount = (EditText) findViewById(R.id.amount);
        spinner_operator = (Spinner) findViewById(R.id.spinner_operator);
        findViewById(R.id.browse_plans).setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
        operatorNames.add("Select Operator");
        spinner_operator.setAdapter(new SpinnerAdeptr(this, operatorNames));

        new Thread() {
            public void run() {
                try {
                    // get() blocks this worker thread until the reply arrives. A reply that is not
                    // JSON, such as "Connection Error", throws here and leaves only the hint in
                    // the spinner.
                    final JSONArray optrs = new JSONObject(GetResponce.forMember(Mobile.this, "optrs").execute().get()).getJSONArray("optrs");
                    // Both lists are changed on the UI thread, where the spinner adapter reads
                    // them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < optrs.length(); i++) {
                                JSONObject obj = optrs.optJSONObject(i);
                                // Entries that are not objects, or whose ServiceTypeID differs,
                                // are skipped. With servicetype "2", for example, an entry with
                                // ServiceTypeID "1" is ignored.
                                if (obj != null && obj.optString("ServiceTypeID").equals(servicetype)) {
                                    operatorlist.add(new OperatorBean(obj.optString("OperatorCode"), obj.optString("OperatorName"), servicetype, obj.optString("opcname")));
                                    operatorNames.add(obj.optString("OperatorName"));
                                }
                            }
                            ((SpinnerAdeptr) spinner_operator.getAdapter()).notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // position 0 of the spinner is the "Select Operator" hint
        int position = spinner_operator.getSelectedItemPosition();
        // Spinner position 3 maps to operatorlist index 2, for example, and position 0 means no
        // operator is chosen.
        OperatorBean operator = position > 0 ? operatorlist.get(position - 1) : null;
        // Browsing plans needs only an operator. The number and amount checks below apply only to
        // recharge.
        if (v.getId() == R.id.browse_plans) {
            if (operator == null) {
                Toast.makeText(this, "Select Operator", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, TabPagerActivity.class);
                intent.putExtra("op_code", operator.getOperatorCode());
                startActivity(intent);
            }
        } else if (mobileNumber.getText().length() != 10) {
            Toast.makeText(this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
        } else if (operator == null) {
            Toast.makeText(this, "Select Operator", Toast.LENGTH_SHORT).show();
        } else if (amount.getText().length() == 0) {
            Toast.makeText(this, "Enter Amount", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, OrderPage.class);
            // The "mob" category travels through OrderPage on to RechargeStatus.
            intent.putExtra("cat", "mob");
            intent.putExtra("number", mobileNumber.getText().toString());
            intent.putExtra("op_name", operator.getOperatorName());
            intent.putExtra("op_code", operator.getOperatorCode());
            intent.putExtra("servicetype", servicetype);
            intent.putExtra("service_name", serviceName);
            intent.putExtra("amount", amount.getText().toString());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, not only Home, so every item counts as handled.
        return true;
    }
}
