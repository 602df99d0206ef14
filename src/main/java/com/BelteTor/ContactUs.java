/*
 * Reuses the Reports screen setup, then titles its action bar Contact Us.
 */
package com.BelteTor;

import android.os.Bundle;

public class ContactUs extends Reports {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Contact Us");
    }
}
