/*
 * Reuses the Reports screen setup unchanged, then titles its action bar Change Password.
 */
package com.BelteTor;

import android.os.Bundle;

public class ChangePassword extends Reports {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Change Password");
    }
}
