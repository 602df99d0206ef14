/*
 * Reuses the Reports screen setup, then titles its action bar My Commission.
 */
package com.BelteTor;

import android.os.Bundle;

public class MyCommission extends Reports {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("My Commission");
    }
}
