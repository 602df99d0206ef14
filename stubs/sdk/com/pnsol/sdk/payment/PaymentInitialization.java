/*
 * Stand-in for the payment SDK: its calls after a card transaction (status, details, void, sale
 * completion). Each posts a JSON body to the payment host (the origin in the system property
 * payment.host, by default the stand-in at http://localhost:18089) on its own thread and hands the
 * reply to the handler: 1018 with the result, 1019 with the host's refusal, 1034 when the
 * transaction is still pending.
 */
package com.pnsol.sdk.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.PaymentDetailsVO;
import com.pnsol.sdk.vo.TransactionVO;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class PaymentInitialization {
    private static final ObjectMapper mapper = new ObjectMapper();

    public PaymentInitialization(Context context) {
    }

    public void getTransactionStatus(Handler handler, long transactionId, String referenceNumber) {
        Map<String, Object> request = new HashMap<>();
        request.put("transactionId", transactionId);
        request.put("referenceNumber", referenceNumber);
        post(handler, "transactionStatus", request, PaymentDetailsVO[].class);
    }

    public void initiateTransactionDetails(Handler handler, TransactionVO vo, byte[] signature) {
        Map<String, Object> request = new HashMap<>();
        request.put("transactionId", vo.getHostResponse().getTransactionId());
        request.put("signature", signature);
        post(handler, "transactionDetails", request, HostResponse.class);
    }

    public void initiateVoidTransaction(Handler handler, String rrn, String referenceNumber) {
        Map<String, Object> request = new HashMap<>();
        request.put("rrn", rrn);
        request.put("referenceNumber", referenceNumber);
        post(handler, "void", request, HostResponse.class);
    }

    public void initiateSaleCompletionTransaction(Handler handler, String amount, String rrn) {
        Map<String, Object> request = new HashMap<>();
        request.put("amount", amount);
        request.put("rrn", rrn);
        post(handler, "saleCompletion", request, HostResponse.class);
    }

    private void post(final Handler handler, final String path, final Map<String, Object> request, final Class<?> replyType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message;
                try {
                    URL url = new URL(System.getProperty("payment.host", "http://localhost:18089") + "/mpaysdk/V1.2/payment/" + path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    mapper.writeValue(out, request);
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (code == HttpURLConnection.HTTP_OK) {
                        Object reply = mapper.readValue(in, replyType);
                        message = Message.obtain(handler, 1018, reply instanceof Object[] ? new ArrayList<>(Arrays.asList((Object[]) reply)) : reply);
                    } else {
                        String text = mapper.readTree(in).path("message").getTextValue();
                        message = Message.obtain(handler, code == HttpURLConnection.HTTP_ACCEPTED ? 1034 : 1019, text);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    message = Message.obtain(handler, 1019, "Unable to reach the payment host");
                }
                handler.sendMessage(message);
            }
        }).start();
    }
}
