/*
 * Shows the reports layout under an action bar titled "Reports", with no logic of its own.
 */
package com.BelteTor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Reports extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        getSupportActionBar().setTitle("Reports");
    }
}
