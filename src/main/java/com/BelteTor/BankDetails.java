/*
 * Reuses the Reports screen setup, then titles its action bar Bank Details.
 */
package com.BelteTor;

import android.os.Bundle;

public class BankDetails extends Reports {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Bank Details");
    }
}
