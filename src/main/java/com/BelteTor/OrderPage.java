/*
 * Displays the order extras of the starting intent. On Confirm it posts a "recharge" operation
 * with number, op_code, amount and servicetype on a worker thread. The first element of the
 * reply's recharge array supplies Status and OpMessage, which go to RechargeStatus together with
 * the display fields, and this page then finishes. Any failure, including a reply that is not
 * JSON, only shows a toast and leaves the page open.
 */
package com.BelteTor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Shows the order DataCard or Mobile hands over; Confirm sends the recharge and opens
 * RechargeStatus with the reply.
 */
public class OrderPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finalrrecharge);
        getSupportActionBar().setTitle("Confirm Order");
        // Final so the click listener and the worker thread can read the same extras later.
        final Intent order = getIntent();
        ((TextView) findViewById(R.id.namecat)).setText("Number");
        ((TextView) findViewById(R.id.mobile)).setText(order.getStringExtra("number"));
        ((TextView) findViewById(R.id.opretor)).setText(order.getStringExtra("op_name"));
        ((TextView) findViewById(R.id.type)).setText(order.getStringExtra("service_name"));
        ((TextView) findViewById(R.id.amount)).setText(order.getStringExtra("amount"));

        Button confirm = (Button) findViewById(R.id.ok_btn);
        confirm.setText("Confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get() blocks until the reply arrives, so the request waits on its own thread.
                new Thread() {
                    public void run() {
                        try {
                            // These fields are sent after the member fields that forMember adds,
                            // in the order written here.
                            String response = GetResponce.forMember(OrderPage.this, "recharge").with("number", order.getStringExtra("number"))
                                    .with("op_code", order.getStringExtra("op_code")).with("amount", order.getStringExtra("amount"))
                                    .with("servicetype", order.getStringExtra("servicetype")).execute().get();
                            // A missing recharge array, Status or OpMessage throws, and the catch
                            // below shows the toast instead.
                            JSONObject result = new JSONObject(response).getJSONArray("recharge").getJSONObject(0);
                            final Intent intent = new Intent(OrderPage.this, RechargeStatus.class);
                            intent.putExtra("cat", order.getStringExtra("cat"));
                            intent.putExtra("number", order.getStringExtra("number"));
                            intent.putExtra("op_name", order.getStringExtra("op_name"));
                            intent.putExtra("service_name", order.getStringExtra("service_name"));
                            intent.putExtra("amount", order.getStringExtra("amount"));
                            intent.putExtra("status", result.getString("Status"));
                            intent.putExtra("opmessage", result.getString("OpMessage"));
                            // Starting an activity and finishing this one are done on the UI
                            // thread, so the prepared intent is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(intent);
                                    // Finishing takes the order page off the back stack, so Back
                                    // from RechargeStatus does not return to an order that was
                                    // already sent.
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            // This catch runs on the worker thread, so the toast is posted to the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OrderPage.this, "request Failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
    }
}
