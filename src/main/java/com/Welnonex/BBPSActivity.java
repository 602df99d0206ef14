/*
 * Reuses the Reports screen setup unchanged, then titles its action bar BBPS.
 */
package com.Welnonex;

import android.os.Bundle;

import com.BelteTor.Reports;

public class BBPSActivity extends Reports {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("BBPS");
    }
}
