/*
 * Reuses the Reports screen setup, then titles its action bar DTH.
 */
package com.BelteTor;

import android.os.Bundle;

public class DTH extends Reports {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("DTH");
    }
}
