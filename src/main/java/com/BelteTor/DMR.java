/*
 * Reuses the Reports screen setup, then titles its action bar Money Transfer.
 */
package com.BelteTor;

import android.os.Bundle;

public class DMR extends Reports {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Money Transfer");
    }
}
