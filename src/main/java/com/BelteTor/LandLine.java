/*
 * Reuses the Reports screen setup, then titles its action bar Landline.
 */
package com.BelteTor;

import android.os.Bundle;

public class LandLine extends Reports {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Landline");
    }
}
