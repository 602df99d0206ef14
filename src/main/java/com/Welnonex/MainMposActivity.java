/*
 * Collects payment fields and, on Pay, creates a PaymentProcessor with the reader address, the
 * handler, the amount, the selected type, an order id built from the clock, the stored memberid
 * and the cash back. Results come back as messages on the handler. A message with what 1018
 * carries a Serializable result that opens TransactionDetails, and the obj of any other message is
 * shown as progress text. The Status button opens TransactionStatus independently of any payment.
 */
package com.Welnonex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.BelteTor.HomeActivity;
import com.BelteTor.R;

import java.io.Serializable;

import unnamed.PaymentProcessor;

/**
 * Takes a card payment on the Bluetooth card reader: amount, transaction type, cash back and the
 * reader's address; shows PaymentProcessor's progress and errors and opens TransactionDetails
 * with the result.
 */
public class MainMposActivity extends AppCompatActivity {
    private EditText amount, cashback, address;
    private Spinner type;
    private TextView progress;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 1018: the transaction's result; every other message carries a text
            if (msg.what == 1018) {
                Intent intent = new Intent(MainMposActivity.this, TransactionDetails.class);
                intent.putExtra("vo", (Serializable) msg.obj);
                // The spinner is read again when the result arrives, so the type selected at that
                // moment is what gets passed on.
                intent.putExtra("type", type.getSelectedItem().toString());
                startActivity(intent);
            } else {
                // String.valueOf shows "null" for a message that has no object.
                progress.setText(String.valueOf(msg.obj));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mpos);
        getSupportActionBar().setTitle("mPOS");
        amount = (EditText) findViewById(R.id.amount);
        cashback = (EditText) findViewById(R.id.cashback);
        address = (EditText) findViewById(R.id.address);
        type = (Spinner) findViewById(R.id.spinner_type);
        progress = (TextView) findViewById(R.id.progress);
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty amount is stopped here. Cash back and the reader address may be
                // blank.
                if (amount.getText().length() == 0) {
                    Toast.makeText(MainMposActivity.this, "Enter Amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clears the last run's text before new progress arrives.
                progress.setText("");
                // A memberid that was never stored is passed as an empty string.
                String memberid = getSharedPreferences(HomeActivity.PREFS_NAME, MODE_PRIVATE).getString("memberid", "");
                // The order id is ORD followed by the millisecond clock. No reference to the
                // processor is kept, so results reach this screen only through the handler.
                new PaymentProcessor(MainMposActivity.this, address.getText().toString(), handler, amount.getText().toString(),
                        type.getSelectedItem().toString(), "ORD" + System.currentTimeMillis(), null, memberid, cashback.getText().toString());
            }
        });
        findViewById(R.id.status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMposActivity.this, TransactionStatus.class));
            }
        });
    }
}
