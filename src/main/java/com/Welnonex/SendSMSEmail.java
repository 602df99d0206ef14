/*
 * Builds a plain-text receipt from the HostResponse passed in the "response" extra and shows it.
 * Either button then hands that text to the device's SMS or e-mail app, addressed to whatever
 * recipient is typed. The receipt is built once in onCreate and kept in a field for onClick.
 */
package com.Welnonex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.BelteTor.R;
import com.pnsol.sdk.vo.HostResponse;

/**
 * Sends a receipt of the card transaction TransactionDetails hands over by SMS or e-mail, through
 * the phone's own apps.
 */
public class SendSMSEmail extends AppCompatActivity implements View.OnClickListener {
    private EditText recipient;
    private String receipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms_email);
        getSupportActionBar().setTitle("Send Receipt");
        // The extra must be present and be a HostResponse: a missing one gives null and fails on
        // the next line, and a wrong type fails the cast.
        HostResponse response = (HostResponse) getIntent().getSerializableExtra("response");
        receipt = "Card Holder Name : " + response.getCardHolderName() + "\nAmount : " + response.getAmount()
                + "\nRRN : " + response.getRRN() + "\nTransaction Id : " + response.getTransactionId();
        ((TextView) findViewById(R.id.receipt)).setText(receipt);
        recipient = (EditText) findViewById(R.id.recipient);
        findViewById(R.id.sms).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The recipient is read at tap time, so edits made after onCreate count; an empty field
        // gives a bare smsto: or mailto: URI.
        String to = recipient.getText().toString();
        Intent intent;
        if (v.getId() == R.id.sms) {
            // ACTION_SENDTO with an smsto: URI targets messaging apps, which take the text from
            // the sms_body extra.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
            intent.putExtra("sms_body", receipt);
        } else {
            // Only the sms and email buttons get this listener, so any view that is not the sms
            // button here is the email button.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Transaction Receipt");
            intent.putExtra(Intent.EXTRA_TEXT, receipt);
        }
        startActivity(intent);
    }
}
