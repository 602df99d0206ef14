package com.Interfaces;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Receives the outcome of a web service call on the UI thread.
 */
public interface WebServiceResponseEvents {

    void onResult(String response, String tag, boolean status, String error);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
