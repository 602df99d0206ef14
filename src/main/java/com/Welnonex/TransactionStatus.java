/*
 * Looks up payment transactions by a numeric transaction id, a reference number or both, through
 * the SDK's PaymentInitialization.getTransactionStatus. The button reads and checks the inputs,
 * then hands them and the handler to the SDK. The answer comes back as a handler message: 1018
 * lists the records in the result view, 1019 shows the error text. The handler is built with the
 * activity, so its messages run on the main thread and may set views.
 */
package com.Welnonex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BelteTor.R;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.PaymentDetailsVO;

import java.util.ArrayList;

public class TransactionStatus extends AppCompatActivity implements PaymentTransactionConstants {

    private Button status;
    private EditText trxnId, refNo;
    private TextView result;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 1018: status list received
            if (msg.what == 1018) {
                // The cast is unchecked; msg.obj is taken to be a list of PaymentDetailsVO.
                ArrayList<PaymentDetailsVO> transactions = (ArrayList<PaymentDetailsVO>) msg.obj;
                String res = "";
                int count = 1;
                for (PaymentDetailsVO data : transactions) {
                    // Null entries are skipped but still counted, so the numbers are list
                    // positions: for [a, null, b] the text shows RECORD 1 and RECORD 3.
                    if (data != null)
                        res = res + "RECORD : " + count + "\n" + "Merchant Reference No : " + data.getTransactionVO().getMerchantRefInvoiceNo() + "\nTransaction Status : " + data.getTransactionVO().getStatus() + "\nTransaction Approved : " + data.getTransactionVO().isApproved() + "\nRRN : " + data.getHostResponse().getRRN() + "\n";
                    count++;
                }
                Log.d("list", transactions.toString());
                // Lets a long list scroll inside the TextView.
                result.setMovementMethod(new ScrollingMovementMethod());
                result.setText(res);

            }

            // 1019: status request failed, message text in obj
            if (msg.what == 1019)
                result.setText("" + msg.obj);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_status);

        status = (Button) findViewById(R.id.status);
        trxnId = (EditText) findViewById(R.id.trxnid);
        refNo = (EditText) findViewById(R.id.refno);
        result = (TextView) findViewById(R.id.result);

        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String trxn = trxnId.getText().toString();
                String ref = refNo.getText().toString();

                // One of the two fields is enough; only both empty stops the lookup.
                if (trxn.isEmpty() && ref.isEmpty()){
                    Toast.makeText(TransactionStatus.this,"Enter Transaction id",Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        PaymentInitialization initialization = new PaymentInitialization(getApplicationContext());
                        // When only a reference is given, 0 goes in as the transaction id.
                        long txn = 0;

                        if (!trxn.isEmpty())
                            txn = Long.parseLong(trxn);

                        // Returns before the answer arrives; the result reaches the handler later.
                        initialization.getTransactionStatus(handler,txn,ref);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        Toast.makeText(TransactionStatus.this,"Enter numeric transaction id",Toast.LENGTH_SHORT).show();
                    }catch (RuntimeException e){
                        // Other runtime errors from the SDK are only printed and the result view
                        // is left unchanged.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
