/*
 * Shows the result of a recharge using only values passed in the starting Intent: number,
 * operator, service, amount, status and operator message. The "cat" extra selects the label shown
 * beside the number. Both the OK button and back go to HomeActivity and finish this screen.
 */
package com.BelteTor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class RechargeStatus extends Activity {
    TextView opmessage, mobile, opretor, amount, type, status, namecat;


    Button ok_btn;
    String optr, opmsg, Amount, mobileno, Ntype, cat, history_id, userid;
    HashMap<String, String> hashMap;
    String message = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finalrrecharge);
        mobile = (TextView) findViewById(R.id.mobile);
        amount = (TextView) findViewById(R.id.amount);
        type = (TextView) findViewById(R.id.type);
        status = (TextView) findViewById(R.id.status);
        opretor = (TextView) findViewById(R.id.opretor);
        opmessage = (TextView) findViewById(R.id.opmsg);
        namecat = (TextView) findViewById(R.id.namecat);
        ok_btn = (Button) findViewById(R.id.ok_btn);

        Intent intent = getIntent();

        // A missing "cat" extra is null and throws at the first equals call. An unmatched value
        // keeps the layout's own label, while "mob", for example, shows "Mobile Number".
        cat = intent.getStringExtra("cat");

        if (cat.equals("dth")) {
            namecat.setText("DTH Number");
        }
        if (cat.equals("mob")) {
            namecat.setText("Mobile Number");
        }
        if (cat.equals("datacard")) {
            namecat.setText("DataCard Number");
        }
        if (cat.equals("landline")) {
            namecat.setText("Landline Number");
        }
        if (cat.equals("electricity")) {
            namecat.setText("A/c Number");
        }
        mobile.setText(intent.getStringExtra("number"));
        opretor.setText(intent.getStringExtra("op_name"));
        type.setText(intent.getStringExtra("service_name"));
        amount.setText(intent.getStringExtra("amount"));
        status.setText(intent.getStringExtra("status"));
        opmessage.setText(intent.getStringExtra("opmessage"));

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeStatus.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Back returns to HomeActivity rather than whichever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
        super.onBackPressed();
    }
}
